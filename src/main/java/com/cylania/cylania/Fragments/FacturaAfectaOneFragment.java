/*
 * First step of the invoice: reads the merchant data from the arguments, binds the client fields,
 * and on "siguiente" checks the required ones before it opens the products step in
 * fragment_container. The order of calls is onCreate (arguments), then onCreateView, then iniciar,
 * which needs the host activity. GuiaOneFragment inherits argumentos, iniciar, clienteCompleto,
 * texto and openFragment and overrides onCreateView and siguientePaso, so changes to these
 * protected members also reach the dispatch guide.
 */
package com.cylania.cylania.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylania.cylania.R;

/*Primer paso de la factura afecta: se ingresan los datos del cliente (receptor) y se pasa a
 * FacturaAfectaTwoFragment, donde se ingresan los productos.*/
public class FacturaAfectaOneFragment extends Fragment {

    /**
     * Set in iniciar; subclasses use it as the context for their own views, so they must call
     * iniciar first.
     */
    protected AppCompatActivity activity;
    private FragmentManager manager;

    /**
     * Any of these can be null when its argument is missing; texto(String) turns null into ""
     * before it is passed on.
     */
    protected String rut_comercio, usuario_id, rut_usuario_comercio, nombre_comercio, nombre_usuario,
            direccion, ciudad, telefono, auth_token;

    protected EditText rut_cliente, nombre_cliente, giro_cliente, direccion_cliente, email_cliente, comuna_cliente;
    private Button siguiente;

    public FacturaAfectaOneFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(String rut_comercio, String usuario_id, String rut_usuario_comercio,
                                       String nombre_comercio, String nombre_usuario, String direccion,
                                       String ciudad, String telefono, String auth_token) {
        return argumentos(new FacturaAfectaOneFragment(), rut_comercio, usuario_id, rut_usuario_comercio,
                nombre_comercio, nombre_usuario, direccion, ciudad, telefono, auth_token);
    }

    /*Los datos del comercio y del usuario van en los argumentos; GuiaOneFragment los guarda igual.*/
    static Fragment argumentos(Fragment fragment, String rut_comercio, String usuario_id, String rut_usuario_comercio,
                               String nombre_comercio, String nombre_usuario, String direccion,
                               String ciudad, String telefono, String auth_token) {
        // These key names are the ones onCreate reads back; renaming one on only one side leaves
        // the field null.
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("usuario_id", usuario_id);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("auth_token", auth_token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            rut_comercio = args.getString("rut_comercio");
            usuario_id = args.getString("usuario_id");
            rut_usuario_comercio = args.getString("rut_usuario_comercio");
            nombre_comercio = args.getString("nombre_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            direccion = args.getString("direccion");
            ciudad = args.getString("ciudad");
            telefono = args.getString("telefono");
            auth_token = args.getString("auth_token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_factura_afecta_one, container, false);
        iniciar(view, "Factura afecta");
        return view;
    }

    /*Busca los campos del cliente y el botón siguiente, comunes con la guía de despacho.*/
    protected void iniciar(View view, String titulo) {
        // The host must be an AppCompatActivity or this cast throws ClassCastException.
        activity = (AppCompatActivity) getActivity();
        manager = activity.getSupportFragmentManager();
        activity.setTitle(titulo);

        rut_cliente = (EditText) view.findViewById(R.id.rut_cliente);
        nombre_cliente = (EditText) view.findViewById(R.id.nombre_cliente);
        giro_cliente = (EditText) view.findViewById(R.id.giro_cliente);
        direccion_cliente = (EditText) view.findViewById(R.id.direccion_cliente);
        email_cliente = (EditText) view.findViewById(R.id.email_cliente);
        comuna_cliente = (EditText) view.findViewById(R.id.comuna_cliente);
        siguiente = (Button) view.findViewById(R.id.button_siguiente);

        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siguientePaso();
            }
        });
    }

    /*Revisa los datos del receptor. El correo es opcional: sin impresora, el documento se envía a
     * la dirección que se pide en ese momento.*/
    protected boolean clienteCompleto() {
        // Se revisan de abajo hacia arriba para que el foco quede en el primer campo vacío
        boolean completo = requerido(comuna_cliente, "Ingrese la comuna");
        // requerido runs before the && so every empty field gets its error even after an earlier
        // one failed; with comuna and nombre empty, both get an error and focus ends on nombre,
        // the last requestFocus call.
        completo = requerido(direccion_cliente, "Ingrese la dirección") && completo;
        completo = requerido(giro_cliente, "Ingrese el giro") && completo;
        completo = requerido(nombre_cliente, "Ingrese la razón social") && completo;
        return requerido(rut_cliente, "Ingrese el RUT") && completo;
    }

    /*Abre el ingreso de productos con los datos del receptor.*/
    protected void siguientePaso() {
        // When a field is missing, the form stays put with its errors shown.
        if (!clienteCompleto()) {
            return;
        }

        // El orden de FacturaAfectaTwoFragment.newInstance es distinto al de este fragmento:
        // nombre_comercio primero, luego rut_comercio.
        Fragment facturaAfectaTwoFragment = FacturaAfectaTwoFragment.newInstance(
                texto(nombre_comercio), texto(rut_comercio), texto(usuario_id), texto(rut_usuario_comercio),
                texto(nombre_usuario), texto(direccion), texto(ciudad), texto(telefono), texto(auth_token),
                texto(rut_cliente), texto(nombre_cliente), texto(giro_cliente), texto(direccion_cliente),
                texto(email_cliente), texto(comuna_cliente));
        openFragment(facturaAfectaTwoFragment, "FACTURAAFECTATWO");
    }

    /**
     * A filled field has its old error cleared, so a corrected field loses the message on the next
     * try.
     */
    private static boolean requerido(EditText campo, String error) {
        if (texto(campo).isEmpty()) {
            campo.setError(error);
            campo.requestFocus();
            return false;
        }
        campo.setError(null);
        return true;
    }

    /**
     * Trims so that a field with only spaces counts as empty in requerido and is passed on
     * trimmed.
     */
    protected static String texto(EditText campo) {
        return campo.getText().toString().trim();
    }

    protected static String texto(String valor) {
        return valor == null ? "" : valor;
    }

    /**
     * The transaction is not added to the back stack, so Back does not return to this step, and
     * commit runs it asynchronously.
     */
    protected void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }
}
