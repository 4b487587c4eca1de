/*
 * Asks the cashier for a card transaction code. Once a non-empty code is entered, it closes itself
 * and the hosting activity and opens PrintingActivity with the sale data and that code. The sale
 * data travels through the fragment arguments set by newInstance and is read back when the dialog
 * is built.
 */
package com.cylania.cylania;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class TransactionCodeDialog extends DialogFragment {

    private int totalPrice;
    private String nombre_comercio;
    private String rut_comercio;
    private String rut_usuario_comercio;
    private String nombre_usuario;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    private String tipo_boleta;
    private String[] product_names;
    private int[] product_prices;




    /**
     * Stores the sale under argument keys that onCreateDialog reads back; the total uses the key
     * "total", so both places must change together.
     */
    public static TransactionCodeDialog newInstance(int totalPrice, String[] product_names, int[] product_prices,
                               String nombre_comercio, String rut_comercio, String nombre_usuario,
                               String rut_usuario_comercio, String direccion, String ciudad, String telefono,
                               String auth_token, String tipo_boleta) {

        TransactionCodeDialog transactionCodeDialog = new TransactionCodeDialog();
        Bundle args = new Bundle();

        args.putInt("total", totalPrice);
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

        transactionCodeDialog.setArguments(args);
        return transactionCodeDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        // Arguments are read here rather than in onCreate, so the fields are filled only once the
        // dialog is built; payWithCard relies on that.
        Bundle args = getArguments();
        if(args != null) {
            totalPrice = args.getInt("total");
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

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.card_transaction_dialog, null);

        Button save_transaction = view.findViewById(R.id.save_transaction);
        // Declared final so the click listener below can read it.
        final EditText value = view.findViewById(R.id.transaction_code);


        save_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code does nothing and keeps the dialog open; this button lives in the
                // inflated layout rather than being a builder button, so a click does not dismiss
                // the dialog by itself.
                if (!value.getText().toString().isEmpty()) {
                    String codigo_transaccion = value.getText().toString();
                    // Closes this dialog and finishes the host activity before starting the
                    // printing screen, so the host is not left on the back stack behind it.
                    getDialog().cancel();
                    getActivity().finish();
                    payWithCard(codigo_transaccion);
                }
            }
        });

        builder.setView(view)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TransactionCodeDialog.this.getDialog().cancel();
                    }
                })
                .setTitle("Ingresa el c\u00f3digo de la transacci\u00f3n:");

        return builder.create();

    }

    /**
     * Opens the printing screen for a card payment, with 3 as metodo_pago and the entered
     * transaction code; unlike the app payment in QRDialog, no customer data is sent.
     */
    public void payWithCard(String codigo_transaccion){

        Intent intent = new Intent(getContext(), PrintingActivity.class);
        intent.putExtra("total", totalPrice);
        intent.putExtra("metodo_pago", 3);
        intent.putExtra("codigo_transaccion", codigo_transaccion);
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
        intent.putExtra("tipo_boleta", tipo_boleta);
        startActivity(intent);

    }
}
