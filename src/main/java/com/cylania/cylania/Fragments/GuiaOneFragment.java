package com.cylania.cylania.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylania.cylania.R;

/*Primer paso de la guía de despacho: datos del cliente (receptor), tipo de traslado y datos del
 * transporte. Luego se pasa a GuiaThreeFragment, donde se ingresan los productos.*/
public class GuiaOneFragment extends Fragment {

    //Tipos de traslado del SII; la posición i del spinner corresponde al código i+1
    //(los mismos textos de GuiaPrintingActivity)
    private static final String[] TIPOS_TRASLADO = {
            "1 - Operación constituye venta",
            "2 - Ventas por efectuar",
            "3 - Consignaciones",
            "4 - Entrega gratuita",
            "5 - Traslados internos",
            "6 - Otros traslados no venta",
            "7 - Guía de devolución",
            "8 - Traslado para exportación. (No venta)",
            "9 - Venta para exportación"
    };

    private AppCompatActivity activity;
    private FragmentManager manager;

    private String rut_comercio, usuario_id, rut_usuario_comercio, nombre_comercio, nombre_usuario,
            direccion, ciudad, telefono, auth_token;

    private EditText rut_cliente, nombre_cliente, giro_cliente, direccion_cliente, email_cliente, comuna_cliente;
    private EditText direccion_traslado, comuna_traslado, patente_traslado, rut_chofer, nombre_chofer;
    private Spinner tipo_traslado;
    private Button siguiente;

    public GuiaOneFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(String rut_comercio, String usuario_id, String rut_usuario_comercio,
                                       String nombre_comercio, String nombre_usuario, String direccion,
                                       String ciudad, String telefono, String auth_token) {
        GuiaOneFragment fragment = new GuiaOneFragment();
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
        View view = inflater.inflate(R.layout.fragment_guia_one, container, false);
        activity = (AppCompatActivity) getActivity();
        manager = activity.getSupportFragmentManager();
        activity.setTitle("Guía de despacho");

        rut_cliente = (EditText) view.findViewById(R.id.rut_cliente);
        nombre_cliente = (EditText) view.findViewById(R.id.nombre_cliente);
        giro_cliente = (EditText) view.findViewById(R.id.giro_cliente);
        direccion_cliente = (EditText) view.findViewById(R.id.direccion_cliente);
        email_cliente = (EditText) view.findViewById(R.id.email_cliente);
        comuna_cliente = (EditText) view.findViewById(R.id.comuna_cliente);

        tipo_traslado = (Spinner) view.findViewById(R.id.tipo_traslado);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, TIPOS_TRASLADO);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipo_traslado.setAdapter(adapter);

        direccion_traslado = (EditText) view.findViewById(R.id.direccion_traslado);
        comuna_traslado = (EditText) view.findViewById(R.id.comuna_traslado);
        patente_traslado = (EditText) view.findViewById(R.id.patente_traslado);
        rut_chofer = (EditText) view.findViewById(R.id.rut_chofer);
        nombre_chofer = (EditText) view.findViewById(R.id.nombre_chofer);

        siguiente = (Button) view.findViewById(R.id.button_siguiente);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siguientePaso();
            }
        });

        return view;
    }

    /*Revisa los datos del receptor y abre el ingreso de productos. El correo y los datos del
     * transporte son opcionales; se entregan como texto vacío si no se ingresan.*/
    private void siguientePaso() {
        // Se revisan de abajo hacia arriba para que el foco quede en el primer campo vacío
        boolean completo = requerido(comuna_cliente, "Ingrese la comuna");
        completo = requerido(direccion_cliente, "Ingrese la dirección") && completo;
        completo = requerido(giro_cliente, "Ingrese el giro") && completo;
        completo = requerido(nombre_cliente, "Ingrese la razón social") && completo;
        completo = requerido(rut_cliente, "Ingrese el RUT") && completo;
        if (!completo) {
            return;
        }

        int posicion = tipo_traslado.getSelectedItemPosition();
        if (posicion < 0) {
            posicion = 0;
        }
        String codigo_traslado = String.valueOf(posicion + 1);

        // El orden de GuiaThreeFragment.newInstance es distinto al de este fragmento:
        // nombre_comercio primero, luego rut_comercio.
        Fragment guiaThreeFragment = GuiaThreeFragment.newInstance(
                texto(nombre_comercio), texto(rut_comercio), texto(usuario_id), texto(rut_usuario_comercio),
                texto(nombre_usuario), texto(direccion), texto(ciudad), texto(telefono), texto(auth_token),
                codigo_traslado,
                texto(rut_cliente), texto(nombre_cliente), texto(giro_cliente), texto(direccion_cliente),
                texto(email_cliente), texto(comuna_cliente));

        // GuiaThreeFragment.newInstance no recibe los datos del transporte, pero onCreateView los lee
        // de sus argumentos: se agregan aquí.
        Bundle args = guiaThreeFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("direccion_traslado", texto(direccion_traslado));
        args.putString("comuna_traslado", texto(comuna_traslado));
        args.putString("patente_traslado", texto(patente_traslado));
        args.putString("rut_chofer", texto(rut_chofer));
        args.putString("nombre_chofer", texto(nombre_chofer));
        guiaThreeFragment.setArguments(args);

        openFragment(guiaThreeFragment, "GUIATHREE");
    }

    private static boolean requerido(EditText campo, String error) {
        if (texto(campo).isEmpty()) {
            campo.setError(error);
            campo.requestFocus();
            return false;
        }
        campo.setError(null);
        return true;
    }

    private static String texto(EditText campo) {
        return campo.getText().toString().trim();
    }

    private static String texto(String valor) {
        return valor == null ? "" : valor;
    }

    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }
}
