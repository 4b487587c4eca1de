package com.cylania.cylania.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.cylania.cylania.R;

/*Primer paso de la guía de despacho: datos del cliente (receptor), tipo de traslado y datos del
 * transporte. Luego se pasa a GuiaThreeFragment, donde se ingresan los productos.*/
public class GuiaOneFragment extends FacturaAfectaOneFragment {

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

    /**
     * Transport fields are optional: siguientePaso never checks them and passes "" when they are
     * empty.
     */
    private EditText direccion_traslado, comuna_traslado, patente_traslado, rut_chofer, nombre_chofer;
    private Spinner tipo_traslado;

    public GuiaOneFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(String rut_comercio, String usuario_id, String rut_usuario_comercio,
                                       String nombre_comercio, String nombre_usuario, String direccion,
                                       String ciudad, String telefono, String auth_token) {
        return argumentos(new GuiaOneFragment(), rut_comercio, usuario_id, rut_usuario_comercio,
                nombre_comercio, nombre_usuario, direccion, ciudad, telefono, auth_token);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must also contain every client field and the button that iniciar looks up,
        // or iniciar fails.
        View view = inflater.inflate(R.layout.fragment_guia_one, container, false);
        iniciar(view, "Guía de despacho");

        // The items are in a fixed order and the code sent is position + 1, so reordering or
        // removing an entry changes the code sent.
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
        return view;
    }

    /*Abre el ingreso de productos. El correo y los datos del transporte son opcionales; se
     * entregan como texto vacío si no se ingresan.*/
    @Override
    protected void siguientePaso() {
        if (!clienteCompleto()) {
            return;
        }
        // Example: "5 - Traslados internos" sits at position 4 and is sent as "5".
        String codigo_traslado = String.valueOf(tipo_traslado.getSelectedItemPosition() + 1);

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
        // These keys are added to the arguments bundle before the transaction is committed.
        args.putString("direccion_traslado", texto(direccion_traslado));
        args.putString("comuna_traslado", texto(comuna_traslado));
        args.putString("patente_traslado", texto(patente_traslado));
        args.putString("rut_chofer", texto(rut_chofer));
        args.putString("nombre_chofer", texto(nombre_chofer));

        openFragment(guiaThreeFragment, "GUIATHREE");
    }
}
