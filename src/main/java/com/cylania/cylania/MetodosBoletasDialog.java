/*
 * Shows an action dialog for one receipt (print, send, cancel) and reports each press to a
 * BoletasListener supplied by the caller. The receipt data travels through the fragment arguments
 * set in newInstance, is copied into fields in onCreate, and the button handlers pass it back
 * unchanged. Send and cancel each reach the listener at most once per dialog instance and show a
 * toast on later presses, while print can repeat. setListener must be called before any button is
 * pressed.
 */
package com.cylania.cylania;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class MetodosBoletasDialog extends DialogFragment {
    private AppCompatActivity activity;
    private String numero_boleta;
    private String monto;
    private String hora;

    private String extra_info;
    private String metodo_pago;
    private ArrayList<String> detalle;
    /**
     * Not kept in the arguments bundle, so if the framework recreates the fragment the listener is
     * lost and must be set again.
     */
    public BoletasListener listener;
    /**
     * These one-shot flags live only in fields, not in saved state, so a recreated dialog starts
     * with both false again.
     */
    private boolean enviar;
    private boolean anular = false;

    public void setListener(BoletasListener _listener){
        this.listener = _listener;
    }

    public static MetodosBoletasDialog newInstance(String numero_boleta, String monto, String hora, String metodo_pago, ArrayList<String> detalle, String extra_info) {
        MetodosBoletasDialog metodosBoletasDialog = new MetodosBoletasDialog();
        Bundle args = new Bundle();
        args.putString("numero_boleta", numero_boleta);
        args.putString("monto", monto);
        args.putString("hora", hora);
        args.putStringArrayList("detalle", detalle);
        args.putString("metodo_pago", metodo_pago);
        args.putString("extra_info", extra_info);
        metodosBoletasDialog.setArguments(args);
        return metodosBoletasDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Kept for onCreateDialog, which uses it to build the dialog and inflate the layout. The
        // host must be an AppCompatActivity or this cast throws.
        activity = (AppCompatActivity) getActivity();
        if (args != null) {
            this.numero_boleta = args.getString("numero_boleta");
            this.monto = args.getString("monto");
            this.hora = args.getString("hora");
            this.metodo_pago = args.getString("metodo_pago");
            this.detalle = args.getStringArrayList("detalle");
            this.extra_info = args.getString("extra_info");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.metodos_boletas_dialog, null);

        Button imprimir_button = view.findViewById(R.id.imprimir_button);
        Button enviar_button = view.findViewById(R.id.enviar_button);
        Button anular_button = view.findViewById(R.id.anular_button);

        anular_button.setEnabled(true);

        imprimir_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImprimirButtonPressed(numero_boleta, monto, hora, metodo_pago, detalle, extra_info);
            }
        });

        enviar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set only after the listener returns, so if the listener throws, a
                // later press tries again.
                if (!enviar) {
                    listener.onEnviarButtonPressed(numero_boleta, monto, hora, metodo_pago, detalle, extra_info);
                    enviar = true;
                }else{
                    Toast.makeText(getContext(), "El envio fue realizado previamente.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        anular_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!anular) {
                    listener.onAnularButtonPressed(numero_boleta);
                    anular = true;
                }else{
                    Toast.makeText(getContext(), "Ya se realizó.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(view).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel runs the dialog's cancel callbacks and then dismisses it.
                MetodosBoletasDialog.this.getDialog().cancel();
            }
        }).setTitle("Boleta: " + numero_boleta);


        return builder.create();
    }

    /**
     * Send and print receive the full receipt data, while cancel receives only the receipt number.
     */
    public interface BoletasListener {
        void onEnviarButtonPressed(String numero_boleta, String monto, String hora, String metodo_pago, ArrayList<String> detalle, String extra_info);
        void onImprimirButtonPressed(String numero_boleta, String monto, String hora, String metodo_pago, ArrayList<String> detalle, String extra_info);
        void onAnularButtonPressed(String numero_boleta);
    }
}
