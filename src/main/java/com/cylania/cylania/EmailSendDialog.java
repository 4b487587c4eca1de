/*
 * Builds an email dialog from its fragment arguments, checks that the typed address is not blank,
 * and posts the folio to the email service with the bearer token. The dialog closes as soon as the
 * request is queued, so the response handlers work only with the activity and application context
 * captured beforehand. A "200" or "420" code shows a Toast and, for screens opened right after
 * issuing, also updates the activity's status text. Any other code and every network failure end
 * in a Toast only.
 */
package com.cylania.cylania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pide un correo y envia a esa direccion el documento del folio dado. Con desde_emision en true
 * (pantallas de impresion, recien emitido el documento) el resultado tambien se muestra en el
 * texto de estado de la actividad (R.id.mensaje_estado); desde la lista de boletas del dia
 * (false) solo se avisa con un Toast.
 */
public class EmailSendDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; any key that is missing leaves its field null.
     */
    private String rut_comercio;
    private String nombre_usuario;
    private String folio;
    private String auth_token;
    private String qr;
    private boolean desde_emision;

    /**
     * The values go in an arguments Bundle rather than a constructor, so the framework can
     * recreate the fragment with them.
     */
    public static EmailSendDialog newInstance(String rut_comercio, String nombre_usuario, String folio,
                                              String auth_token, String qr, boolean desde_emision) {
        EmailSendDialog emailSendDialog = new EmailSendDialog();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("folio", folio);
        args.putString("auth_token", auth_token);
        args.putString("qr", qr);
        args.putBoolean("desde_emision", desde_emision);
        emailSendDialog.setArguments(args);
        return emailSendDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        // Arguments are read here and not in onCreate, so the fields are only valid once the
        // dialog has been built.
        Bundle args = getArguments();
        if (args != null) {
            rut_comercio = args.getString("rut_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            folio = args.getString("folio");
            auth_token = args.getString("auth_token");
            qr = args.getString("qr");
            desde_emision = args.getBoolean("desde_emision");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The root is null because AlertDialog supplies the parent when it shows the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.email_send_dialog, null);

        TextView folio_text = view.findViewById(R.id.email_folio);
        final EditText correo = view.findViewById(R.id.email_address);
        Button enviar = view.findViewById(R.id.send_email);

        folio_text.setText("Folio: " + folio);

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces count as empty.
                String direccion = correo.getText().toString().trim();
                // Sin direccion no se envia nada y el dialogo sigue abierto.
                if (direccion.isEmpty()) {
                    correo.setError("Ingrese un correo");
                    return;
                }
                enviar_correo(direccion);
                // The dialog closes right after queuing; the request keeps running and reports
                // through the captured activity and context.
                dismiss();
            }
        });

        builder.setView(view)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without sending anything.
                        EmailSendDialog.this.getDialog().cancel();
                    }
                })
                .setTitle("Enviar documento por correo");

        return builder.create();
    }

    /**
     * Envia el folio al servicio de correo. La respuesta llega despues de cerrar el dialogo, por
     * eso se guardan aqui la actividad y el contexto de la aplicacion.
     */
    private void enviar_correo(String direccion) {
        final Activity activity = getActivity();
        // Toasts use the application context so they still work after the dialog and its views are
        // gone.
        final Context context = activity.getApplicationContext();
        Log.e("qr", String.valueOf(qr));

        // Only the address, folio, merchant RUT and user name go in the body; the token goes in
        // the Authorization header.
        Map<String, String> params = new HashMap<>();
        params.put("correo", direccion);
        params.put("folio", folio);
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio", nombre_usuario);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.billing.example/dte/boleta/enviar_correo",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "codigo" throws JSONException, which the catch
                            // below only logs, so the user sees no message.
                            String codigo = response.getString("codigo");
                            switch (codigo) {
                                case "200":
                                    Toast.makeText(context, "Correo enviado", Toast.LENGTH_SHORT).show();
                                    mostrarEstado(activity, context.getString(R.string.estado_correo_enviado));
                                    break;
                                // "420" is a code inside a successful HTTP response, not an HTTP
                                // error, so it is handled here and not in the error listener.
                                case "420":
                                    Toast.makeText(context, "Ocurrio un error al enviar el correo", Toast.LENGTH_LONG).show();
                                    mostrarEstado(activity, "Ocurrio un error al enviar la boleta");
                                    break;
                                default:
                                    Toast.makeText(context, "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The branches do nothing, so every failure type ends in the same Toast
                        // below.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            //------------------ mensaje si no hay internet -----------------------------------
                        } else if (error instanceof AuthFailureError) {
                            //------------------ mensaje si falla la autenticacion ----------------------------
                        } else if (error instanceof ServerError) {
                            //------------------ mensaje si el servidor no responde----------------------------
                        } else if (error instanceof NetworkError) {
                            //------------------ mensaje si no hay internet -----------------------------------
                        } else if (error instanceof ParseError) {
                            //------------------ mensaje si no se puede conectar al servidor-------------------
                        }
                        Toast.makeText(context, "No ha sido posible enviar el correo", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this for each attempt; the token is read from the field at that
                // moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        // Sin reintentos, para no enviar el mismo correo dos veces.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With Volley's 2500 ms default timeout the limit above is 10 s, with no retries; the
        // queue is built from the application context.
        VolleyQueue.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /*Solo desde las pantallas de impresion: el resultado queda en su texto de estado*/
    private void mostrarEstado(Activity activity, String mensaje) {
        // Does nothing for the daily bill list, or when the activity is gone or closing, because
        // the response can arrive after the user has left.
        if (!desde_emision || activity == null || activity.isFinishing()) {
            return;
        }
        View estado = activity.findViewById(R.id.mensaje_estado);
        // The check covers both a missing view (null) and a view that is not a TextView.
        if (estado instanceof TextView) {
            ((TextView) estado).setText(mensaje);
        }
    }
}
