/*
 * Logs a shop user in with a number and a 4-digit PIN and stores the session for later screens.
 * onCreate first asks for the printer MAC when DatabaseHelper.MAC_IMPRESORA is empty, then skips
 * straight to MainActivity if the "login" preferences mark the user as logged in. Otherwise the
 * button sends the number and PIN as JSON through the shared Volley queue. A complete response is
 * copied into the "shop_info" preferences and opens MainActivity, while any failure goes to
 * login_error.
 */
package com.cylania.cylania;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylania.cylania.DataStructure.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText userEditText, password;
    AppCompatActivity activity;
    Button login_button;
    String user_value, password_value;
    SharedPreferences sp;
    @Override
    public void onBackPressed() {
        // Not calling **super**, disables back button in current screen.
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;

        // The MAC typed here goes only into the static DatabaseHelper.MAC_IMPRESORA field, not
        // into the "printer_info" preferences that BluetoothController reads.
        if(DatabaseHelper.MAC_IMPRESORA.isEmpty()) {

            ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AppTheme );
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

            final LayoutInflater inflater = getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.macb_dialog, null);
            // The id cash_total is looked up in the macb_dialog layout, so that layout must define
            // a field with this id.
            final EditText value = (EditText) dialogLayout.findViewById(R.id.cash_total);
            value.requestFocus();
            builder.create();


            // Add action buttons
            builder.setView(dialogLayout)
                    .setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (!value.getText().toString().isEmpty()) {
                                String mac = value.getText().toString();
                                DatabaseHelper.MAC_IMPRESORA = mac;
                                Log.e("MAC_IMPRESORA", DatabaseHelper.MAC_IMPRESORA);
                                if (mac.isEmpty()) {
                                    Toast.makeText(getBaseContext(), "Debe ingresar su MAC BLUETOOTH IMPRESORA", Toast.LENGTH_SHORT
                                    ).show();
                                }
                            } else {
                                Toast.makeText(getBaseContext(), "Debe ingresar su MAC BLUETOOTH IMPRESORA", Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
                    .setTitle(R.string.macb_dialog_title);

            Log.e("si", "edit se esta ejecutando");

            // show does not block, so onCreate goes on to the login check and can open
            // MainActivity while this dialog is still up.
            builder.show();
        }

        sp = getSharedPreferences("login",MODE_PRIVATE);
        // The flag is read under DatabaseHelper.LOGGED, while a successful login writes the
        // literal "logged", so the skip works only when both name the same key. goToMainActivity
        // does not return early, so the rest of onCreate still runs.
        if(sp.getBoolean(DatabaseHelper.LOGGED,false))
            goToMainActivity();

        password = (EditText)findViewById(R.id.password);
        userEditText = (EditText)findViewById(R.id.user);
        // Limits the user number to 9 characters.
        userEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
        login_button = (Button)findViewById(R.id.login_button);

        // Limits the PIN to 4 characters.
        password.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});

        login_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                password_value = password.getText().toString();
                user_value = userEditText.getText().toString();
                // Empty fields are ignored without any message.
                if (!password_value.isEmpty() && !user_value.isEmpty()) {
                    login(user_value, password_value);
                }
            }

        });
    }

    private void login(String user, String pass) {
        // The body is sent as {"numero": user, "pin": pass}.
        Map<String, String> params = new HashMap<>();
        params.put("numero", user);
        params.put("pin", pass);

        JSONObject parameters;
        parameters = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/login", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String nombre,rut_usuario,rut_comercio,nombre_comercio, direccion_comercio, numero, token, usuario_id;
                try{
                    // The response must hold usuario_comercio, comercio and access_token objects
                    // with every key read here; any missing key throws JSONException and ends in
                    // login_error.
                    JSONObject usuario_comercio = response.getJSONObject("usuario_comercio");
                    nombre = usuario_comercio.getString("nombre");
                    rut_usuario = usuario_comercio.getString("rut");
                    usuario_id = usuario_comercio.getString("id");

                    JSONObject comercio = response.getJSONObject("comercio");
                    nombre_comercio = comercio.getString("nombre");
                    rut_comercio = comercio.getString("rut_contribuyente");
                    direccion_comercio = comercio.getString("direccion");
                    numero = comercio.getString("numero");

                    JSONObject access_token = response.getJSONObject("access_token");
                    token = access_token.getString("token");

                    // An empty nombre saves nothing, does not navigate and shows no error, so the
                    // screen stays as it is.
                    if(!nombre.isEmpty()) {
                        sp = getSharedPreferences("login", MODE_PRIVATE);
                        sp.edit().putBoolean("logged", true).apply();

                        // Each value is committed in its own apply. The city is always the same
                        // fixed text, whatever the response holds, and the token stored as "auth"
                        // is what later requests read.
                        sp = getSharedPreferences("shop_info", MODE_PRIVATE);
                        sp.edit().putString("name", nombre_comercio).apply();
                        sp.edit().putString("employee", nombre).apply();
                        sp.edit().putString("rut_usuario", rut_usuario).apply();
                        sp.edit().putString("rut", rut_comercio).apply();
                        sp.edit().putString("usuario_id",usuario_id).apply();
                        sp.edit().putString("address", direccion_comercio).apply();
                        sp.edit().putString("city", "Vina del Mar, Valparaiso").apply();
                        sp.edit().putString("phone", numero).apply();
                        sp.edit().putString("auth", token).apply();
                        goToMainActivity();
                    }

                } catch (JSONException e) {
                    // A malformed or incomplete response shows the error, as do network and HTTP
                    // errors in the error listener.
                    login_error();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                login_error();
                // These branches are empty, so every kind of network, HTTP or parse error gets the
                // same login_error handling.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        });
        // Volley delivers both listeners on the main thread, which lets them touch views and start
        // activities directly.
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * finish removes the login screen from the back stack, so back from MainActivity does not
     * return here.
     */
    public void goToMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Shows the same message for wrong credentials, bad responses and network failures, both as
     * the PIN field error and as an alert dialog.
     */
    private void login_error()
    {
        password.setError("Usuario/PIN incorrectos.");
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setMessage(R.string.login_error_message).setTitle(R.string.login_error);
        AlertDialog alertDialog = alert_builder.create();
        alertDialog.show();
    }
}
