/*
 * Lets the cashier choose how a sale is paid and hands the whole sale to the matching next dialog:
 * cash to ChangeCalculatorDialog, app payment to QRDialog, card to TransactionCodeDialog. The
 * total, product lists, merchant and user profile and receipt type arrive as arguments, are read
 * back in onCreateDialog, and are forwarded unchanged in the same parameter order to whichever
 * dialog is picked. Each choice shows the next dialog and then cancels this one, so the flow
 * continues in the next dialog and never returns here.
 */
package com.cylania.cylania;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PayMethodDialog extends DialogFragment {

    /**
     * The sale total as an int; it is 0 if the arguments lack the "total" key.
     */
    private int totalPrice;
    private int[] product_prices;
    private String[] product_names;
    private FragmentManager manager;
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    private String tipo_boleta;

    /**
     * Declared to return Fragment although it builds a DialogFragment, so callers must cast the
     * result before calling show.
     */
    public static Fragment newInstance(int totalPrice, String[] product_names, int[] product_prices, String nombre_comercio, String rut_comercio, String nombre_usuario, String rut_usuario_comercio, String direccion, String ciudad, String telefono, String auth_token, String tipo_boleta) {
        PayMethodDialog payMethodDialog = new PayMethodDialog();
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
        payMethodDialog.setArguments(args);
        return payMethodDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // For a dialog fragment this is the manager it was added to, so the next dialogs open in
        // the same place. It is captured here because the click handlers use it after the dialog
        // is built.
        manager = getFragmentManager();
        Bundle args = getArguments();
        // Without arguments, every field keeps its default (0 or null), and those defaults are
        // what gets forwarded.
        if (args != null) {
            this.totalPrice = args.getInt("total");
            this.product_names = args.getStringArray("product_names");
            this.product_prices = args.getIntArray("product_prices");
            this.nombre_comercio = args.getString("nombre_comercio");
            this.rut_comercio = args.getString("rut_comercio");
            this.nombre_usuario = args.getString("nombre_usuario");
            this.rut_usuario_comercio = args.getString("rut_usuario_comercio");
            this.direccion = args.getString("direccion");
            this.ciudad = args.getString("ciudad");
            this.telefono = args.getString("telefono");
            this.auth_token = args.getString("auth_token");
            this.tipo_boleta = args.getString("tipo_boleta");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View view = activity.getLayoutInflater().inflate(R.layout.pay_method_dialog, null);

        Button cash_pay = (Button) view.findViewById(R.id.cash_pay_button);
        cash_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown on the captured manager first, then this dialog is
                // cancelled, so the screen moves straight from one dialog to the next.
                DialogFragment change = ChangeCalculatorDialog.newInstance(totalPrice, product_names, product_prices, nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, tipo_boleta);
                change.show(manager, "CHANGE");
                PayMethodDialog.this.getDialog().cancel();
            }
        });

        Button app_pay = (Button) view.findViewById(R.id.app_pay_button);
        app_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same forwarding as the cash branch, but the sale goes to the QR payment dialog
                // under the tag "APP_PAY".
                DialogFragment apppay = QRDialog.newInstance(totalPrice, product_names, product_prices, nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, tipo_boleta);
                apppay.show(manager, "APP_PAY");
                PayMethodDialog.this.getDialog().cancel();
            }
        });

        Button card_pay = (Button) view.findViewById(R.id.card_pay_button);
        card_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card branch forwards to the transaction code dialog under the tag "CARD".
                DialogFragment card = TransactionCodeDialog.newInstance(totalPrice, product_names, product_prices, nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, tipo_boleta);
                card.show(manager, "CARD");
                PayMethodDialog.this.getDialog().cancel();
            }
        });

        // "Cancelar" closes the dialog without opening any payment dialog, so the sale goes no
        // further from here.
        builder.setView(view).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PayMethodDialog.this.getDialog().cancel();
            }
        }).setTitle("Método de pago");

        return builder.create();
    }
}
