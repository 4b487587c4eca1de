/*
 * Shows a payment QR screen for a sale total and waits up to a minute for a remote service to
 * confirm the customer's payment. When the dialog is built, it makes a per-charge hash and shows a
 * QR image whose location is read from the local menuqr table, asking for storage read permission
 * first if needed. It then registers the charge with the service. If the service accepts the
 * charge, a one-minute countdown polls the service with the same hash every second, and a
 * confirmed payment stops the countdown and opens PrintingActivity with the customer's data. The
 * hash, the sale data from the arguments and the database opened in onCreate are shared across
 * these steps.
 */
package com.cylania.cylania;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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
import com.google.zxing.WriterException;
import com.cylania.cylania.DataStructure.PagoCashDBSQLite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QRDialog extends DialogFragment {

    private String nombre_comercio;
    private String rut_comercio;
    /**
     * Customer fields stay null until a successful consultar_pago fills them; payWithApp forwards
     * them.
     */
    private String nombre_cliente;
    private String rut_cliente;
    private String correo_cliente;
    private String rut_usuario_comercio;
    private String nombre_usuario;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    private String tipo_boleta;
    /**
     * Sale total, shown formatted in the title, sent as the charge amount and passed on unchanged
     * to the next screens.
     */
    private int totalPrice;
    private ImageView qrImageView;
    /**
     * Passed on unchanged to ChangeCalculatorDialog and PrintingActivity; nothing here reads their
     * contents.
     */
    private String[] product_names;
    private int[] product_prices;
    private AppCompatActivity activity;
    /**
     * Charge identifier made in generarQR; the same value is sent when the charge is created and
     * on every poll, so it must not change while the timer runs.
     */
    private String hash;
    private TextView timer;
    /**
     * Opened in onCreate and closed in onDestroy; ObtenerQR reads from it.
     */
    SQLiteDatabase db;
    private Bitmap bitmap;
    private QRGEncoder qrgEncoder;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * results carrying it.
     */
    private static final int PETICION_LECTURA = 102;
    /**
     * Becomes true once the storage permission is found granted; ObtenerQR reads the table only
     * when it is true.
     */
    boolean permiso = false;


    /**
     * Packs the sale and merchant data into the argument bundle, which Android keeps when it
     * recreates the fragment; these keys must match the ones read back in onCreate.
     */
    public static QRDialog newInstance(int totalPrice, String[] product_names, int[] product_prices,
                                       String nombre_comercio, String rut_comercio, String nombre_usuario,
                                       String rut_usuario_comercio, String direccion, String ciudad, String telefono,
                                       String auth_token, String tipo_boleta) {

        QRDialog qrDialog = new QRDialog();
        Bundle args = new Bundle();

        args.putInt("totalPrice", totalPrice);
        args.putStringArray("product_names", product_names);
        args.putIntArray("product_prices", product_prices);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("auth_token", auth_token);
        args.putString("tipo_boleta", tipo_boleta);

        qrDialog.setArguments(args);
        return qrDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity; the dialog builder, the layout
        // inflater and the Volley queue all use this reference.
        activity = (AppCompatActivity) getActivity();

        Bundle args = getArguments();

        if (args != null) {
            totalPrice = args.getInt("totalPrice");
            product_names = args.getStringArray("product_names");
            product_prices = args.getIntArray("product_prices");
            nombre_comercio = args.getString("nombre_comercio");
            rut_comercio = args.getString("rut_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            rut_usuario_comercio = args.getString("rut_usuario_comercio");
            direccion = args.getString("direccion");
            ciudad = args.getString("ciudad");
            telefono = args.getString("telefono");
            auth_token = args.getString("auth_token");
            tipo_boleta = args.getString("tipo_boleta");
        }
        // Opened here because onCreate runs before onCreateDialog, where generarQR leads to
        // ObtenerQR querying the menuqr table.
        PagoCashDBSQLite basededatos = new PagoCashDBSQLite(getContext(), "bdpagocash", null, 1);
        db = basededatos.getWritableDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling once the fragment is gone; the timer is built with the fragment, so it is
        // never null here.
        countDownTimer.cancel();
        db.close();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.qr_dialog, null);

        TextView title = view.findViewById(R.id.qr_title);
        qrImageView = view.findViewById(R.id.qr_imageView);

        // Runs after qrImageView is looked up, since ObtenerQR sets the image on it.
        generarQR();

        // Formats totalPrice with the default locale's digit grouping, so 12500 may show as
        // "12,500" or "12.500", and fills it into the title string resource.
        String text = getString(R.string.QR_dialog_title, NumberFormat.getIntegerInstance().format(totalPrice));

        title.setText(text);

        timer = view.findViewById(R.id.timer);
        // Placeholder text before the first tick; the countdown starts only after the charge
        // request returns code 200.
        timer.setText("Tiempo restante:\n01:00");

        builder.setView(view)
                .setNegativeButton(R.string.cancelar_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        QRDialog.this.getDialog().cancel();
                    }
                });

        Dialog dialog = builder.create();
        // A touch outside does not dismiss the dialog; only the cancel button or the pay button
        // closes it.
        dialog.setCanceledOnTouchOutside(false);

        Button complete_pay = view.findViewById(R.id.save_transaction);
        complete_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the same sale data to the change calculator and then cancels this dialog,
                // which ends the fragment and so stops the poll timer in onDestroy.
                DialogFragment change = ChangeCalculatorDialog.newInstance(totalPrice, product_names, product_prices,
                        nombre_comercio, rut_comercio, nombre_usuario,
                        rut_usuario_comercio,
                        direccion, ciudad, telefono, auth_token, tipo_boleta);

                change.show(getFragmentManager(), "CHANGE");

                QRDialog.this.getDialog().cancel();
            }
        });


        return dialog;

    }

    /**
     * Runs for 60 seconds and ticks every second; each tick refreshes the label and sends one
     * status poll, so a charge is checked about 60 times at most.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Takes the seconds left within the current minute: for 45000 ms this is 45 - 0 = 45,
            // shown as "00:45"; for 7000 ms it is 7, which the branch below pads to "00:07".
            long segundos = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.
                    toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
            if (segundos < 10) {
                timer.setText("Tiempo restante:\n"+String.format("00:0%d", segundos));
            } else {
                timer.setText("Tiempo restante:\n"+String.format("00:%d", segundos));
            }


            // Polls on every tick; replies arrive asynchronously, so several requests may be in
            // flight at once.
            consultar_pago();

        }

        @Override
        public void onFinish() {
        }
    };



    /**
     * Makes the charge hash, shows the configured QR image and registers the charge; the hash has
     * to be set before generarCobro because that request body carries it.
     */
    private void generarQR() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("d/MM/yyyy HH:mm");

        // The charge is identified by the MD5 of the current date and minute and a random UUID,
        // so that each charge has its own hash.
        hash = md5(mdformat.format(calendar.getTime()) + UUID.randomUUID());

        Map<String, String> params = new HashMap<>();
        params.put("tipo", "comercio");
        params.put("rut", rut_comercio);
        params.put("nombre", nombre_comercio);
        params.put("monto", Integer.toString(totalPrice));
        params.put("hash", hash);
        JSONObject jsonObject = new JSONObject(params);
        String dataString = "PGCSH-" + jsonObject.toString();
        // ObtenerQR may only ask for permission and return, so the image then loads later from
        // onRequestPermissionsResult, while the charge request goes out regardless.
        ObtenerQR();
        generarCobro(totalPrice);

    }

    /**
     * Encodes the given text as a 300-pixel QR bitmap and shows it; empty text leaves the image
     * unchanged.
     */
    public void generateQR(String data) {
        if (data.length() > 0) {
            int dimen = 300;
            qrgEncoder = new QRGEncoder(data, null, "TEXT_TYPE", dimen);
            try {
                bitmap = qrgEncoder.encodeAsBitmap();

                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
            }
        }
    }

    /**
     * Reads the image column of every row in menuqr and sets each one as the image URI, so the
     * last row read is the one left showing; with no rows the view stays as inflated.
     */
    public void ObtenerQR(){
        // With no recorded grant, solicitarpermiso either asks the user or, if the permission is
        // already granted, sets the flag and calls back here.
        if(permiso==false) {
            solicitarpermiso();
        } else {
            //ACA LEE LA IMAGEN

            Cursor fila = db.rawQuery
                    ("select image from menuqr", null);

            if (fila.moveToFirst()) {
                do {
                    String imagen = fila.getString(0);
                    qrImageView.setImageURI(Uri.parse(imagen));
                } while(fila.moveToNext());
            }
            fila.close();
        }
    }

    /**
     * If the storage read permission is already granted, sets permiso and re-enters ObtenerQR,
     * which then reads the table; the recursion goes only one level deep because the flag is now
     * true.
     */
    private void solicitarpermiso(){
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager
                .PERMISSION_GRANTED) {
            // The image is read in onRequestPermissionsResult once the user allows it.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PETICION_LECTURA);
            Toast.makeText(getContext(),
                    "Este permiso le permite ver el QR configurado", Toast.LENGTH_LONG).show();
        }else{
            permiso=true;
            ObtenerQR();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks only the first grant result. On success, ObtenerQR goes back through
        // solicitarpermiso, which now finds the permission granted and sets permiso before the
        // read; a denial leaves the image unloaded.
        if (requestCode == PETICION_LECTURA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ObtenerQR();
        }
    }

    /**
     * Opens the printing screen for an app payment, with 2 as metodo_pago and the customer data
     * that consultar_pago filled in.
     */
    public void payWithApp(){

        Intent intent = new Intent(getContext(), PrintingActivity.class);
        intent.putExtra("total", totalPrice);
        intent.putExtra("metodo_pago", 2);
        intent.putExtra("product_names", product_names);
        intent.putExtra("product_prices", product_prices);
        intent.putExtra("rut_comercio", rut_comercio);
        intent.putExtra("nombre_comercio", nombre_comercio);
        intent.putExtra("rut_usuario_comercio", rut_usuario_comercio);
        intent.putExtra("nombre_usuario", nombre_usuario);
        intent.putExtra("direccion", direccion);
        intent.putExtra("ciudad", ciudad);
        intent.putExtra("telefono", telefono);
        intent.putExtra("auth_token", auth_token);
        intent.putExtra("rut_cliente", rut_cliente);
        intent.putExtra("nombre_cliente", nombre_cliente);
        intent.putExtra("correo_cliente", correo_cliente);
        intent.putExtra("tipo_boleta", tipo_boleta);

        startActivity(intent);

    }

    /**
     * Posts the charge (rut, amount, type and hash) with the bearer token; only a "200" reply
     * starts the countdown, so without one no polling takes place.
     */
    public void generarCobro(int money){

        Map<String, String> params = new HashMap<>();
        params.put("rut", rut_comercio);
        params.put("monto", Integer.toString(money));
        params.put("tipo", "comercio");
        params.put("hash", hash);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/pago/generar/cobrar",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A charge answered after the dialog was closed starts no countdown.
                if (!isAdded()) return;
                try {
                    String codigo = response.getString("codigo");
                    switch (codigo) {
                        case "200":
                            // Starts the one-minute poll for this hash.
                            countDownTimer.start();
                            break;
                        case "420":
                            // Code "420" closes the dialog and tells the user the charge could not
                            // be made; any other code is ignored.
                            QRDialog.this.getDialog().cancel();
                            Toast.makeText(getContext(), "Hubo un error generando el cobro.", Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            // Sent with each attempt; the token comes from the fragment arguments.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        };


        // Allows a single retry with a backoff multiplier of 1.0; the status poll uses the same
        // policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks whether the charge with this hash has been paid to this merchant; a "200" reply carries
     * the customer's nombre, rut and correo under "response". Other codes, "419" and "420"
     * included, change nothing, so polling goes on until the timer ends.
     */
    public void consultar_pago(){
        Map<String, String> params = new HashMap<>();
        params.put("rut_cobra", rut_comercio);
        params.put("hash", hash);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/pago/revisar_hash",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    switch (codigo) {
                        case "200":
                            JSONObject response_data = response.getJSONObject("response");
                            nombre_cliente = response_data.getString("nombre");
                            rut_cliente = response_data.getString("rut");
                            correo_cliente = response_data.getString("correo");
                            // Cancelled before launching, so later ticks send no more polls.
                            countDownTimer.cancel();
                            payWithApp();
                            break;
                        case "419":
                            break;
                        case "420":
                            break;
                    }

                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        };


        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32
     * lowercase hex characters.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



}
