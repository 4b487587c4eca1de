/*
 * Reads the merchant RUT, user name and address from its arguments in onCreate and shows them
 * under fixed labels when the view is built, with "-" for any value that is missing or blank. A
 * host that implements OnFragmentInteractionListener is kept from onAttach until onDetach.
 */
package com.cylania.cylania.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cylania.cylania.R;

/*Pantalla de soporte: muestra la información de contacto del soporte junto a los datos del comercio
 * (RUT, usuario y dirección) que se deben indicar al pedir ayuda. No hace consultas al servidor.*/
public class SupportFragment extends Fragment {

    private AppCompatActivity activity;
    private OnFragmentInteractionListener mListener;
    /**
     * Filled in onCreate from the arguments set by newInstance; each stays null if its key is
     * missing.
     */
    private String rut_comercio;
    private String auth_token;
    private String nombre_usuario;
    private String direccion;

    private TextView rut_tv, usuario_tv, direccion_tv;

    public SupportFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go in a Bundle so the fragment can be recreated by the framework with the same
     * values.
     */
    public static Fragment newInstance(String rut_comercio, String auth_token, String nombre_usuario, String direccion) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("direccion", direccion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            rut_comercio = args.getString("rut_comercio");
            auth_token = args.getString("auth_token");
            nombre_usuario = args.getString("nombre_usuario");
            direccion = args.getString("direccion");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // The host must be an AppCompatActivity for this cast; it is used to set the screen title.
        activity = (AppCompatActivity) getActivity();
        activity.setTitle("Soporte");

        rut_tv = (TextView) view.findViewById(R.id.soporte_rut);
        usuario_tv = (TextView) view.findViewById(R.id.soporte_usuario);
        direccion_tv = (TextView) view.findViewById(R.id.soporte_direccion);

        // valor lets a null or blank value show as a dash instead of the text "null" or an empty
        // space.
        rut_tv.setText("RUT comercio: " + valor(rut_comercio));
        usuario_tv.setText("Usuario: " + valor(nombre_usuario));
        direccion_tv.setText("Dirección: " + valor(direccion));

        return view;
    }

    //Muestra "-" cuando falta el dato
    private static String valor(String dato) {
        // Only blank is checked with trim; a non-blank value is shown untrimmed, e.g. "  Centro"
        // keeps its leading spaces while "   " becomes "-".
        return (dato == null || dato.trim().isEmpty()) ? "-" : dato;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted and leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
