/*
 * Shows a dialog that works out the change owed for a cash sale, then hands the sale on for
 * printing. newInstance packs the total, product lists, shop, user and token data into the
 * fragment arguments, and onCreateDialog reads them back into fields. The Calculate button
 * subtracts the total from the typed cash amount and shows the result. Continuar closes the
 * dialog, finishes the host activity and calls payWithCash, which passes the same fields to
 * PrintingActivity.
 */
package com.cylania.cylania;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.NumberFormat;

public class ChangeCalculatorDialog extends DialogFragment {
    private int totalPrice;
    private String[] product_names;
    private int[] product_prices;
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario  ;
    private String rut_usuario_comercio ;
    private String direccion ;
    private String ciudad ;
    private String telefono  ;
    private String auth_token   ;
    private String tipo_boleta;

    /**
     * Data goes through the arguments Bundle rather than straight into fields so it survives the
     * fragment being re-created; onCreateDialog is where the fields are filled.
     */
    public static ChangeCalculatorDialog newInstance(
            int totalPrice,
            String[] product_names,
            int[] product_prices,
            String nombre_comercio,
            String rut_comercio,
            String nombre_usuario  ,
            String rut_usuario_comercio ,
            String direccion ,
            String ciudad ,
            String telefono  ,
            String auth_token    ,
            String tipo_boleta
    ) {
        ChangeCalculatorDialog frag = new ChangeCalculatorDialog();
        Bundle args = new Bundle();
        args.putInt("total", totalPrice);
        args.putStringArray("product_names", product_names);
        args.putIntArray("product_prices", product_prices);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario",nombre_usuario);
        args.putString("rut_usuario_comercio",rut_usuario_comercio);
        args.putString("direccion",direccion);
        args.putString("ciudad",ciudad);
        args.putString("telefono",telefono);
        args.putString("auth_token",auth_token);
        args.putString("tipo_boleta",tipo_boleta);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        // Without arguments every field keeps its default: total 0, arrays and strings null, and
        // those nulls are passed on to PrintingActivity.
        if (bundle != null){
            this.totalPrice = bundle.getInt("total");
            this.product_names = bundle.getStringArray("product_names");
            this.product_prices = bundle.getIntArray("product_prices");
            this.nombre_comercio = bundle.getString("nombre_comercio");
            this.rut_comercio = bundle.getString("rut_comercio");
            this.nombre_usuario = bundle.getString("nombre_usuario");
            this.rut_usuario_comercio = bundle.getString("rut_usuario_comercio");
            this.direccion = bundle.getString("direccion");
            this.ciudad= bundle.getString("ciudad");
            this.telefono = bundle.getString("telefono");
            this.auth_token = bundle.getString("auth_token");
            this.tipo_boleta= bundle.getString("tipo_boleta");

        }

        // The host must be an AppCompatActivity, or this cast throws; the same activity is
        // finished when the user continues.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.change_calculator_dialog, null);

        Button calculate = (Button) dialogLayout.findViewById(R.id.calculate);
        final EditText value = (EditText) dialogLayout.findViewById(R.id.cash_total);
        value.requestFocus();
        final TextView change = (TextView) dialogLayout.findViewById(R.id.change_value);

        calculate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                if(!value.getText().toString().isEmpty()) {
                    // Throws NumberFormatException for non-numeric text or for values beyond the
                    // long range, and the dialog has no catch.
                    long cash_total = Long.parseLong(value.getText().toString());
                    // The change is cash minus total, with no lower bound: cash 10000 and total
                    // 7500 gives 2500, while cash 7000 gives -500. Using long keeps large cash
                    // amounts from overflowing int.
                    long vuelto = cash_total - totalPrice;
                    // Formats with the default locale's integer grouping, so 12500 shows as 12,500
                    // or 12.500 depending on the device.
                    change.setText(NumberFormat.getIntegerInstance().format(vuelto));
                }
            }

        });

        // Add action buttons
        builder.setView(dialogLayout)
                .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity is finished before PrintingActivity starts, so leaving
                        // the printing screen does not return to it.
                        ChangeCalculatorDialog.this.getDialog().cancel();
                        activity.finish();
                        payWithCash();
                    }
                })
                .setTitle(R.string.change_dialog_title);
        return builder.create();
    }

    /**
     * Always sends metodo_pago 1; every other extra uses the same key as the arguments Bundle, and
     * the receiving activity must read these exact names.
     */
    public void payWithCash() {
        final int metodo_pago = 1;
        Intent printing_activity = new Intent(getContext(), PrintingActivity.class);
        printing_activity.putExtra("total", totalPrice);
        printing_activity.putExtra("metodo_pago",metodo_pago);
        printing_activity.putExtra("product_names", product_names);
        printing_activity.putExtra("product_prices", product_prices);
        printing_activity.putExtra("rut_comercio", rut_comercio);
        printing_activity.putExtra("nombre_comercio", nombre_comercio);
        printing_activity.putExtra("rut_usuario_comercio", rut_usuario_comercio);
        printing_activity.putExtra("nombre_usuario", nombre_usuario);
        printing_activity.putExtra("direccion", direccion);
        printing_activity.putExtra("ciudad", ciudad);
        printing_activity.putExtra("telefono", telefono);
        printing_activity.putExtra("auth_token", auth_token);
        printing_activity.putExtra("tipo_boleta", tipo_boleta);
        startActivity(printing_activity);
    }

}
