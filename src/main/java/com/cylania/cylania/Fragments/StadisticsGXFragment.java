/*
 * Loads report and summary figures for one commerce and for one of its users, shows them as
 * read-only lists in eight spinners, and prints them to a Bluetooth receipt printer on request.
 * When the view is created, eight JSON POST requests go out through Volley: four carry only
 * rut_comercio and four also carry the user id. Each success callback fills one spinner and stores
 * the raw strings in a group of G (commerce) or U (user) fields. Those fields are the state shared
 * with imprimir. When the general or especifico button is tapped, imprimir opens a socket through
 * BluetoothUtil and queues one ThreadPoolManager task per text line, and each task writes ESC
 * command bytes and text to the shared socket.
 */
package com.cylania.cylania.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;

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
import com.github.mikephil.charting.charts.BarChart;
import com.cylania.cylania.BluetoothController;
import com.cylania.cylania.PrinterCommands;
import com.cylania.cylania.R;
import com.cylania.cylania.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. newInstance stores the arguments, onAttach checks the host,
 * onCreate reads the arguments and caches the activity, and onCreateView builds the UI and fires
 * the requests, which in turn need the cached activity and the parsed arguments.
 */
public class StadisticsGXFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the shown code does not call it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so it is shared by every instance of this fragment. imprimir assigns it from the
     * current socket, and printCustom and printNewLine write to it directly, so those two need
     * imprimir to have run first.
     */
    private static OutputStream outputStream;
    /**
     * Static. It is copied from BluetoothController in every onCreate and is only tested by
     * imprimir's outer condition, which lets a print reach the "no printer" toast even when socket
     * is null.
     */
    private static BluetoothSocket btsocket;
    /**
     * Filled from the argument bundle in onCreate. auth and auth_token hold the same token; auth
     * is the one put into every request's Authorization header.
     */
    private String rut_comercio, auth_token, nombre_comercio, nombre_usuario, auth, fecha, id_usuario, direccion, telefono;
    /**
     * tipo holds "general" or "especifico", set by the button tapped just before imprimir runs.
     */
    private String ciudad, usuario_id, tipo, numero_boleta;
    /**
     * The hosting activity, cast once in onCreate. onCreateView, getAplicationContext and every
     * request enqueue read it, so it must be set before any of them run.
     */
    private AppCompatActivity activity;
    private TextView cant_guias_dia_tv,cant_guias_semana_tv,cant_guias_mes_tv,monto_guias_dia_tv,monto_guias_semana_tv,monto_guias_mes_tv;
    private TextView boletasmesemp,boletasmesanterior,ventasmesanterior,cant_emp,vent_emp,anterior_emp,empleadoventasmesant,ventasanterioremp,mesant16,mesant13,contenidos;
    /**
     * spinner1 to spinner4 show commerce-wide data and spinner5 to spinner8 show per-user data.
     * Each is looked up again inside its response callback from the same root view.
     */
    private Spinner spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,spinner8;
    /**
     * Bluetooth state is resolved step by step in LoadBluetoothPrinter: adapter, then printer
     * device, then socket.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Shared by imprimir on the calling thread and by the print tasks on pool threads. A task
     * reconnects and replaces it when it is null or not connected.
     */
    private BluetoothSocket socket = null;
    /**
     * True once an adapter was found, even if no printer device or socket could be obtained
     * afterwards.
     */
    private boolean isBluetoothOpen = false;
    //otros
    BarChart receiptsBarGraph, moneyBarGraph, payTypesBarGraph;
    private LinearLayout info, linear4, grafico1, grafico2, grafico3;
    /**
     * Resolved from R.color.midOrange in onCreate.
     */
    private int graphColor;
    String cant_empv, vent_empv, anterior_empv, empleadoventasmesantv, ventasanteriorempv, mesantv16, mesantv13, boletasempv;
    /**
     * Figures from the per-commerce reporte response, shown in spinner1. Each holds "0" until that
     * response arrives, and a JSON null is stored as "0" for the amount and month values.
     */
    String cant_guias_diaG = "0", monto_guias_diaG = "0", cant_guias_semanaG = "0";
    String cant_guias_mesG = "0", cant_guias_mes_anteriorG = "0", monto_guias_mesG = "0";
    String monto_guias_mes_anteriorG = "0", monto_guias_dia_anteriorG = "0", cant_guias_dia_anteriorG = "0";
    /**
     * Same figures as the G group but from the per-user reporte response, shown in spinner5.
     * monto_guias_diaU on the last line has no initial value, so it is null until the response
     * arrives.
     */
    String cant_guias_diaU = "0", cant_guias_semanaU = "0";
    String cant_guias_mesU = "0", cant_guias_mes_anteriorU = "0", monto_guias_mesU = "0";
    String monto_guias_mes_anteriorU = "0", monto_guias_dia_anteriorU = "0", cant_guias_dia_anteriorU = "0";
    String monto_guias_diaU;
    //general y especificos
    private Button general, especifico,Bexentas,Bguias,Bfacturas;
    /**
     * Per-commerce resumen_diario values. The response keys are named cant_guias_* and
     * monto_guias_*, but they are stored here. The general printout reads this group, so its lines
     * show "0" for any value whose response has not arrived.
     */
    String cant_boletasE_diaG = "0", monto_boletasE_diaG = "0", cant_boletasE_semanaG = "0";
    String cant_boletasE_mesG = "0", cant_boletasE_mes_anteriorG = "0", monto_boletasE_mesG = "0";
    String monto_boletasE_mes_anteriorG = "0", monto_boletasE_semanaG = "0", cant_boletasE_dia_anteriorG = "0", monto_boletasE_dia_anteriorG = "0";
    /**
     * Per-user resumen_diario values, filled by getReporteB_ESpinnerU and printed by the
     * especifico branch of imprimir.
     */
    String cant_boletasE_diaU = "0", monto_boletasE_diaU = "0", cant_boletasE_semanaU = "0";
    String cant_boletasE_mesU = "0", cant_boletasE_mes_anteriorU = "0", monto_boletasE_mesU = "0";
    String monto_boletasE_mes_anteriorU = "0", monto_boletasE_semanaU = "0", cant_boletasE_dia_anteriorU = "0", monto_boletasE_dia_anteriorU = "0";
    //IU imprimir_ultimas
    String IUfolioG="0", IUmonto_totalG="0", IUrut_receptorG="0", IUanuladaG="0", IUmedio_de_pagoG="0", IUrazon_social_receptorG="0";
    String IUgiro_receptorG="0", IUdireccion_receptorG="0", IUcomuna_receptorG="0", IUdteG="0", IUcorreo_receptorG="0";
    //IU imprimir_ultimas -usuario
    String IUfolioU="0", IUmonto_totalU="0", IUrut_receptorU="0", IUanuladaU="0", IUmedio_de_pagoU="0", IUrazon_social_receptorU="0";
    String IUgiro_receptorU="0", IUdireccion_receptorU="0", IUcomuna_receptorU="0", IUdteU="0", IUcorreo_receptorU="0";
    /**
     * Fields of the first element of the per-commerce consulta_diaria array, printed in the
     * general printout's last section.
     */
    String folioG="0", monto_totalG="0", rut_receptorG="0", anuladaG="0", medio_de_pagoG="0", razon_social_receptorG="0";
    String giro_receptorG="0", direccion_receptorG="0", comuna_receptorG="0", dteG="0", correo_receptorG="0";
    /**
     * Fields of the first element of the per-user consulta_diaria array, used by the especifico
     * printout.
     */
    String folioU="0", monto_totalU="0", rut_receptorU="0", anuladaU="0", medio_de_pagoU="0", razon_social_receptorU="0";
    String giro_receptorU="0", direccion_receptorU="0", comuna_receptorU="0", dteU="0", correo_receptorU="0";
    int ventasmesempint, ventasmesempint13, ventasmesempint16;

    /**
     * Packs the eight values into the argument bundle that onCreate reads back. usuario_id is
     * stored under both "id" and "usuario_id", and auth_token is put twice under the same key, so
     * the second put only writes the same value again. The key strings here must match the
     * getString calls in onCreate exactly, or those fields stay null.
     */
    public static Fragment newInstance(String rut_comercio, String auth_token, String usuario_id,
            String nombre_comercio, String nombre_usuario, String direccion, String ciudad, String telefono) {
        Fragment fragment = new StadisticsGXFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("id", usuario_id);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("auth_token", auth_token);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        // The bundle must be attached before the fragment is added, because onCreate reads it
        // through getArguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Cached here because later code runs from callbacks that have no activity parameter. The
        // cast assumes the host is an AppCompatActivity and throws ClassCastException otherwise.
        activity = (AppCompatActivity) getActivity();
        // Read again on every onCreate, so a socket held by BluetoothController at that moment is
        // the one imprimir's outer check sees.
        btsocket = BluetoothController.getSocket();
        // Without arguments every string field stays null. The requests then send a null
        // rut_comercio, and the Authorization header becomes "Bearer null" through string
        // concatenation.
        if (args != null) {
            auth = args.getString("auth_token");
            // id_usuario is the value the per-user requests actually send and the one the user
            // printout header shows; usuario_id holds the same text from the other key.
            id_usuario = args.getString("id");
            auth_token = args.getString("auth_token");
            nombre_comercio = args.getString("nombre_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            rut_comercio = args.getString("rut_comercio");
            usuario_id = args.getString("usuario_id");
            ciudad = args.getString("ciudad");
            direccion = args.getString("direccion");
            telefono = args.getString("telefono");
        }
        // Needs activity to be set by the cast above, so this line must stay after it.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);

    }

    /**
     * Resolves the adapter, then the printer device, then a socket, and stops with a toast at the
     * first step that fails. imprimir calls it at the start of every print, so each print asks
     * BluetoothUtil for a new socket when all three steps succeed. If the socket step fails,
     * socket keeps whatever value it had before, which may be an older socket.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            // Marks the whole chain as unavailable; mBluetoothPrinterDevice and socket are left
            // unchanged.
            isBluetoothOpen = false;
        } else {
            isBluetoothOpen = true;
            // The device lookup is delegated to BluetoothUtil with the adapter found above; a null
            // result ends the chain with the failure toast.
            mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
            if (null == mBluetoothPrinterDevice) {
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Replaces the shared socket field. Print tasks later test and may replace
                    // this same field from pool threads.
                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
                    // Returning here skips the success toast, so the user sees exactly one toast
                    // per attempt.
                    return;
                }
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stadistics_gx, container, false);
        // The title is set again each time the view is recreated, for example after returning from
        // the back stack.
        activity.setTitle("Reportes y estad\u00edsticas");
        // info is looked up but not otherwise used in the shown code.
        info = view.findViewById(R.id.info);

        general = view.findViewById(R.id.button5);
        especifico = view.findViewById(R.id.button6);

        Bexentas = view.findViewById(R.id.button7);
        Bguias = view.findViewById(R.id.button8);
        Bfacturas = view.findViewById(R.id.button9);


        // Both print buttons start disabled. general is enabled by any successful commerce
        // response and also by the per-user resumen_diario, imprimir_ultima and consulta_diaria
        // responses. especifico is enabled only by the per-user reporte response. A print can
        // therefore start while some of the fields it reads still hold their defaults.
        general.setEnabled(false);
        especifico.setEnabled(false);


        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is written first and then passed along; imprimir's parameter of the
                // same name shadows the field inside that method.
                tipo = "general";
                imprimir(tipo);

            }
        });

        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than "general" makes imprimir print the per-user summary, so
                // "especifico" only selects by not being "general".
                tipo = "especifico";
                imprimir(tipo);

            }
        });

        // Commerce requests are queued before the per-user ones, but the callbacks may finish in
        // any order, and each one only touches its own spinner and field group.
        addItemsOnSpinnerG(view);
        addItemsOnSpinnerU(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach keeps the fragment from holding the detached
        // activity through the listener.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Commerce-wide requests: guia reporte fills spinner1, resumen_diario fills spinner2,
     * imprimir_ultima fills spinner3, consulta_diaria fills spinner4.
     */
    public void addItemsOnSpinnerG(View v) {
        // The four requests are queued before the placeholder adapters below are set. With
        // Volley's usual delivery on the main thread, no response can be handled before this
        // method returns, so each response replaces its placeholder rather than the reverse.
        getReporteGSpinnerG(v);
        getReporteB_ESpinnerG(v);
        getReporteGuiaSpinnerG(v);
        getReporteFSpinnerG(v);

        // The single placeholder line stays visible whenever the matching request fails, returns a
        // codigo other than "200", or throws while parsing.
        spinner1 = v.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        list.add("Consultado Informaci\u00f3n, espere...");
        // The adapters are built on the application context from getAplicationContext, not on the
        // view's own context.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        spinner2 = v.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        spinner3 = v.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        spinner4 = v.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list4);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);
    }

    /**
     * Per-user requests, the same as addItemsOnSpinnerG but with usuario_id: spinner5 to
     * spinner8 are filled from responses.
     */
    public void addItemsOnSpinnerU(View v) {
        // Same order as the commerce method; each of these four sends id_usuario as usuario_id
        // next to rut_comercio.
        getReporteGSpinnerU(v);
        getReporteB_ESpinnerU(v);
        getReporteGuiaSpinnerU(v);
        getReporteFSpinnerU(v);

        // The placeholders for spinner5 to spinner8 behave like those of spinner1 to spinner4:
        // they stay until the matching response succeeds.
        spinner5 = v.findViewById(R.id.spinner5);
        List<String> list5 = new ArrayList<String>();
        list5.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list5);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);

        spinner6 = v.findViewById(R.id.spinner6);
        List<String> list6 = new ArrayList<String>();
        list6.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list6);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapter6);

        spinner7 = v.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list7);
        dataAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter7);

        spinner8 = v.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add("Consultado Informaci\u00f3n, espere...");
        ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list8);
        dataAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter8);
    }

    /**
     * Posts {"rut_comercio": ...} to the reporte endpoint. On codigo "200" it reads the "response"
     * object into the guia G fields and builds a ten-line list for spinner1: one heading plus nine
     * figures. Any JSONException stops the parse part-way, leaving the earlier fields updated and
     * the placeholder on screen.
     */
    private void getReporteGSpinnerG(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // JSONObject built from the map becomes the request body; Volley sends it as JSON with the
        // POST.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString also accepts a numeric codigo and returns its text, so 200
                            // and "200" both match the case below. A body without codigo throws
                            // JSONException straight to the catch.
                            String codigo = response.getString("codigo");

                            // The full response, including every figure, is written to the log at
                            // error level on each call.
                            Log.e("reporteG", String.valueOf(response));

                            switch (codigo) {
                                case "200":
                                    // The same spinner is looked up again through the root view
                                    // passed in when the request was built.
                                    spinner1 = v.findViewById(R.id.spinner1);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    // The button is enabled before the figures are read. If a
                                    // later getString throws, general stays enabled while the
                                    // fields hold a mix of new and default values.
                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n General  \u2193");

                                    // Stored without a null check, so a JSON null here is kept and
                                    // later shown as the text "null".
                                    cant_guias_diaG = contenido.getString("cant_guias_dia");

                                    list.add("Cantidad de Guias del d\u00eda: " + contenido.getString("cant_guias_dia"));
                                    monto_guias_diaG = contenido.getString("monto_guias_dia");

                                    // org.json's getString renders a JSON null as the text "null",
                                    // which is why the check compares strings. Storing "0" means
                                    // every later reader gets a string that parses as a number.
                                    if (monto_guias_diaG.equals("null")) {

                                        monto_guias_diaG = "0";

                                        list.add("Ingreso por Guias del d\u00eda: 0");

                                    } else {

                                        // Grouped with the default locale, for example "150000"
                                        // becomes "150,000" in English or "150.000" in Chilean
                                        // Spanish. parseInt accepts only whole numbers up to
                                        // 2147483647; anything else throws NumberFormatException,
                                        // which the JSONException catch below does not intercept.
                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaG)));

                                    }

                                    // The previous-day count has no null check, unlike the
                                    // previous-day amount read next.
                                    cant_guias_dia_anteriorG = contenido.getString("cant_guias_dia_anterior");

                                    list.add("Cant. Guias d\u00eda anterior: " + cant_guias_dia_anteriorG);
                                    monto_guias_dia_anteriorG = contenido.getString("monto_guias_dia_anterior");

                                    if (monto_guias_dia_anteriorG.equals("null")) {
                                        monto_guias_dia_anteriorG = "0";

                                        list.add("Ingresos dia anterior: 0");

                                    } else {

                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_dia_anteriorG)));
                                    }

                                    // The weekly count is stored and shown as received, with no
                                    // null substitution.
                                    cant_guias_semanaG = contenido.getString("cant_guias_semana");
                                    list.add("Cant. Guias semana: " + cant_guias_semanaG);
                                    cant_guias_mesG = contenido.getString("cant_guias_mes");

                                    // From here on the month figures are null-checked but shown
                                    // without grouping: "150000" stays "150000", unlike the daily
                                    // amounts above.
                                    if (cant_guias_mesG.equals("null")) {
                                        cant_guias_mesG = "0";

                                        list.add("Cant. Guias \u00faltimo mes: 0");

                                    } else {

                                        list.add("Cant. Guias \u00faltimo mes: " + contenido.getString("cant_guias_mes"));
                                    }

                                    monto_guias_mesG = contenido.getString("monto_guias_mes");

                                    if (monto_guias_mesG.equals("null")) {

                                        monto_guias_mesG = "0";

                                        list.add("Ingresos \u00faltimo mes: 0");

                                    } else {

                                        list.add("Ingresos \u00faltimo mes: " + contenido.getString("monto_guias_mes"));
                                    }

                                    cant_guias_mes_anteriorG = contenido.getString("cant_guias_mes_anterior");

                                    if (cant_guias_mes_anteriorG.equals("null")) {
                                        cant_guias_mes_anteriorG = "0";

                                        list.add("Cant. Guias mes anterior: 0");

                                    } else {

                                        list.add("Cant. Guias mes anterior: " + contenido.getString("cant_guias_mes_anterior"));
                                    }

                                    monto_guias_mes_anteriorG = contenido.getString("monto_guias_mes_anterior");

                                    if (monto_guias_mes_anteriorG.equals("null")) {

                                        monto_guias_mes_anteriorG = "0";

                                        list.add("Total en ventas mes anterior: 0");

                                    } else {

                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_guias_mes_anterior"));

                                    }

                                    // A new adapter replaces the placeholder; the list holds
                                    // exactly the lines added above in the order added.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner1.setAdapter(dataAdapter);

                                    break;

                                // A "420" code and any other code both leave the fields and the
                                // spinner as they were and show a toast on the view's context.
                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        // The singleton queue is built on the application context, so the request does not depend
        // on the activity once it has been enqueued.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Same endpoint and parsing as getReporteGSpinnerG, but the body also carries usuario_id taken
     * from id_usuario. The result goes into the guia U fields and spinner5, and this is the only
     * callback that enables especifico.
     */
    private void getReporteGSpinnerU(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // The per-user value sent is id_usuario, read from the "id" key in onCreate.
        params.put("usuario_id", id_usuario);
        Log.e("usuario_id", id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("reporteU", String.valueOf(response));

                            switch (codigo) {
                                case "200":

                                    spinner5 = v.findViewById(R.id.spinner5);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    // The only place especifico becomes enabled, and it happens
                                    // before any figure is parsed.
                                    especifico.setEnabled(true);

                                    list.add("Informaci\u00f3n General Usuario \u2193");

                                    cant_guias_diaU = contenido.getString("cant_guias_dia");

                                    list.add("Cantidad de Guias del d\u00eda: " + contenido.getString("cant_guias_dia"));
                                    // Assigning here turns monto_guias_diaU from its initial null
                                    // into the text from the body.
                                    monto_guias_diaU = contenido.getString("monto_guias_dia");

                                    if (monto_guias_diaU.equals("null")) {
                                        monto_guias_diaU = "0";
                                        list.add("Ingreso por Guias del d\u00eda: 0");

                                    } else {

                                        // Same grouping and parse rules as the commerce version: a
                                        // whole number up to 2147483647 is formatted with the
                                        // default locale's separators.
                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaU)));

                                    }

                                    cant_guias_dia_anteriorU = contenido.getString("cant_guias_dia_anterior");

                                    list.add("Cant. Guias d\u00eda anterior: " + cant_guias_dia_anteriorU);
                                    monto_guias_dia_anteriorU = contenido.getString("monto_guias_dia_anterior");

                                    if (monto_guias_dia_anteriorU.equals("null")) {
                                        monto_guias_dia_anteriorU = "0";

                                        list.add("Ingresos dia anterior: 0");

                                    } else {

                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_dia_anteriorU)));

                                    }

                                    // The weekly count is stored as received, so a JSON null here
                                    // is kept and shown as "null".
                                    cant_guias_semanaU = contenido.getString("cant_guias_semana");
                                    list.add("Cant. Guias semana: " + cant_guias_semanaU);

                                    cant_guias_mesU = contenido.getString("cant_guias_mes");

                                    if (cant_guias_mesU.equals("null")) {
                                        cant_guias_mesU = "0";

                                        list.add("Cant. Guias \u00faltimo mes: 0");

                                    } else {

                                        list.add("Cant. Guias \u00faltimo mes: " + contenido.getString("cant_guias_mes"));
                                    }

                                    monto_guias_mesU = contenido.getString("monto_guias_mes");

                                    if (monto_guias_mesU.equals("null")) {
                                        monto_guias_mesU = "0";

                                        list.add("Ingresos \u00faltimo mes: 0");

                                    } else {

                                        list.add("Ingresos \u00faltimo mes: " + contenido.getString("monto_guias_mes"));

                                    }

                                    cant_guias_mes_anteriorU = contenido.getString("cant_guias_mes_anterior");

                                    if (cant_guias_mes_anteriorU.equals("null")) {
                                        cant_guias_mes_anteriorU = "0";

                                        list.add("Cant. Guias mes anterior: 0");

                                    } else {

                                        list.add("Cant. Guias mes anterior: " + contenido.getString("cant_guias_mes_anterior"));
                                    }

                                    monto_guias_mes_anteriorU = contenido.getString("monto_guias_mes_anterior");

                                    if (monto_guias_mes_anteriorU.equals("null")) {
                                        monto_guias_mes_anteriorU = "0";

                                        list.add("Total en ventas mes anterior: 0");

                                    } else {

                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_guias_mes_anterior"));

                                    }

                                    // The per-user list also has ten lines: a heading plus nine
                                    // figures.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner5.setAdapter(dataAdapter);

                                    break;

                                // Same code handling as the commerce request: the per-user fields
                                // and spinner5 stay unchanged on any code other than "200".
                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * resumen_diario report for the commerce, called from addItemsOnSpinnerG. It fills spinner2
     * and the boletasE G fields that the "general" printout reads.
     */
    private void getReporteB_ESpinnerG(View v) {
        // The body holds only rut_comercio, so the totals cover the whole commerce.
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/resumen_diario", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("resumen_diarioG", String.valueOf(response));

                            switch (codigo) {

                                case "200":

                                    // spinner2 is the target here; the list replaces its
                                    // placeholder only if parsing reaches the end.
                                    spinner2 = v.findViewById(R.id.spinner2);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    // Any successful commerce resumen_diario response enables
                                    // general, even if the other commerce requests have not
                                    // answered.
                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n Guias Exenta Diaria General \u2193");

                                    // The response keys are named cant_guias_* and monto_guias_*,
                                    // but the values are stored in the boletasE G fields, which
                                    // the general printout reads.
                                    cant_boletasE_diaG = contenido.getString("cant_guias_dia");

                                    list.add("Cantidad de Guias del d\u00eda: " + contenido.getString("cant_guias_dia"));
                                    monto_boletasE_diaG = contenido.getString("monto_guias_dia");

                                    if (monto_boletasE_diaG.equals("null")) {

                                        monto_boletasE_diaG = "0";

                                        list.add("Ingreso por Guias del d\u00eda: 0");

                                    } else {

                                        // Daily amounts are grouped with the default locale, for
                                        // example "2500" becomes "2,500" in English.
                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));

                                    }

                                    cant_boletasE_dia_anteriorG = contenido.getString("cant_guias_dia_anterior");

                                    list.add("Cant. Guias d\u00eda anterior: " + cant_boletasE_dia_anteriorG);

                                    monto_boletasE_dia_anteriorG = contenido.getString("monto_guias_dia_anterior");

                                    if (monto_boletasE_dia_anteriorG.equals("null")) {

                                        monto_boletasE_dia_anteriorG = "0";

                                        list.add("Ingresos dia anterior: 0");

                                    } else {

                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)));

                                    }

                                    // Unlike the reporte parse, the weekly count here is
                                    // null-checked and stored as "0" for a JSON null.
                                    cant_boletasE_semanaG = contenido.getString("cant_guias_semana");

                                    if (cant_boletasE_semanaG.equals("null")) {

                                        cant_boletasE_semanaG = "0";

                                        list.add("Cant. boletasE de la semana: 0");

                                    } else {

                                        list.add("Cant. Guias de la semana: " + cant_boletasE_semanaG);

                                    }

                                    // The weekly amount is read only from this endpoint and is
                                    // shown ungrouped; imprimir does not print it.
                                    monto_boletasE_semanaG = contenido.getString("monto_guias_semana");

                                    if (monto_boletasE_semanaG.equals("null")) {

                                        monto_boletasE_semanaG = "0";

                                        list.add("Monto. Guias de la semana: 0");

                                    } else {

                                        list.add("Monto. Guias de la semana: " + monto_boletasE_semanaG);

                                    }

                                    // The month count and month amount are stored with "0" in
                                    // place of a JSON null. imprimir parses the month amount
                                    // without its own null check, relying on this substitution.
                                    cant_boletasE_mesG = contenido.getString("cant_guias_mes");

                                    if (cant_boletasE_mesG.equals("null")) {

                                        cant_boletasE_mesG = "0";

                                        list.add("Cant. Guias \u00faltimo mes: 0");

                                    } else {

                                        list.add("Cant. Guias \u00faltimo mes: " + contenido.getString("cant_guias_mes"));
                                    }

                                    monto_boletasE_mesG = contenido.getString("monto_guias_mes");

                                    if (monto_boletasE_mesG.equals("null")) {
                                        monto_boletasE_mesG = "0";

                                        list.add("Ingresos \u00faltimo mes: 0");

                                    } else {

                                        list.add("Ingresos \u00faltimo mes: " + contenido.getString("monto_guias_mes"));

                                    }

                                    cant_boletasE_mes_anteriorG = contenido.getString("cant_guias_mes_anterior");

                                    if (cant_boletasE_mes_anteriorG.equals("null")) {

                                        cant_boletasE_mes_anteriorG = "0";

                                        list.add("Cant. Guias mes anterior: 0");

                                    } else {

                                        list.add("Cant. Guias mes anterior: " + contenido.getString("cant_guias_mes_anterior"));
                                    }

                                    // The previous-month amount follows the same rule; imprimir
                                    // feeds it straight to parseInt, so it must be a whole number
                                    // for the printout to succeed.
                                    monto_boletasE_mes_anteriorG = contenido.getString("monto_guias_mes_anterior");

                                    if (monto_boletasE_mes_anteriorG.equals("null")) {

                                        monto_boletasE_mes_anteriorG = "0";

                                        list.add("Total en ventas mes anterior: 0");

                                    } else {

                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_guias_mes_anterior"));

                                    }

                                    // spinner2 ends with eleven lines: a heading plus ten figures
                                    // including the weekly amount.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner2.setAdapter(dataAdapter);

                                    break;

                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Per-user resumen_diario request. The body adds usuario_id from id_usuario, and the result
     * fills the boletasE U fields that the especifico printout reads, plus spinner6.
     */
    private void getReporteB_ESpinnerU(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/resumen_diario", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("resumen_diarioU", String.valueOf(response));

                            switch (codigo) {
                                case "200":

                                    spinner6 = v.findViewById(R.id.spinner6);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    // This per-user callback enables general, not especifico;
                                    // especifico still waits for the per-user reporte response.
                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n Guias Exenta Diaria Usuario \u2193");

                                    // Same key-to-field mapping as the commerce version: the
                                    // cant_guias_* keys go into the boletasE U fields.
                                    cant_boletasE_diaU = contenido.getString("cant_guias_dia");

                                    list.add("Cantidad de Guias del d\u00eda: " + contenido.getString("cant_guias_dia"));
                                    monto_boletasE_diaU = contenido.getString("monto_guias_dia");

                                    if (monto_boletasE_diaU.equals("null")) {
                                        monto_boletasE_diaU = "0";

                                        list.add("Ingreso por Guias del d\u00eda: 0");

                                    } else {

                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));

                                    }

                                    cant_boletasE_dia_anteriorU = contenido.getString("cant_guias_dia_anterior");

                                    list.add("Cant. Guias d\u00eda anterior: " + cant_boletasE_dia_anteriorU);
                                    monto_boletasE_dia_anteriorU = contenido.getString("monto_guias_dia_anterior");

                                    if (monto_boletasE_dia_anteriorU.equals("null")) {
                                        monto_boletasE_dia_anteriorU = "0";

                                        list.add("Ingresos dia anterior: 0");

                                    } else {

                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)));

                                    }

                                    cant_boletasE_semanaU = contenido.getString("cant_guias_semana");

                                    if (cant_boletasE_semanaU.equals("null")) {

                                        cant_boletasE_semanaU = "0";

                                        list.add("Cant. Guias de la semana: 0");

                                    } else {

                                        list.add("Cant. Guias de la semana: " + cant_boletasE_semanaU);

                                    }

                                    monto_boletasE_semanaU = contenido.getString("monto_guias_semana");

                                    if (monto_boletasE_semanaU.equals("null")) {

                                        monto_boletasE_semanaU = "0";

                                        list.add("Monto. Guias de la semana: 0");

                                    } else {

                                        list.add("Monto. Guias de la semana: " + monto_boletasE_semanaU);

                                    }

                                    // The month values are stored with "0" for a JSON null; the
                                    // user printout parses monto_boletasE_mesU and
                                    // monto_boletasE_mes_anteriorU without another check.
                                    cant_boletasE_mesU = contenido.getString("cant_guias_mes");

                                    if (cant_boletasE_mesU.equals("null")) {
                                        cant_boletasE_mesU = "0";

                                        list.add("Cant. Guias \u00faltimo mes: 0");

                                    } else {

                                        list.add("Cant. Guias \u00faltimo mes: " + contenido.getString("cant_guias_mes"));
                                    }

                                    monto_boletasE_mesU = contenido.getString("monto_guias_mes");

                                    if (monto_boletasE_mesU.equals("null")) {
                                        monto_boletasE_mesU = "0";

                                        list.add("Ingresos \u00faltimo mes: 0");

                                    } else {

                                        list.add("Ingresos \u00faltimo mes: " + contenido.getString("monto_guias_mes"));

                                    }

                                    cant_boletasE_mes_anteriorU = contenido.getString("cant_guias_mes_anterior");

                                    if (cant_boletasE_mes_anteriorU.equals("null")) {
                                        cant_boletasE_mes_anteriorU = "0";

                                        list.add("Cant. Guias mes anterior: 0");

                                    } else {

                                        list.add("Cant. Guias mes anterior: " + contenido.getString("cant_guias_mes_anterior"));
                                    }

                                    monto_boletasE_mes_anteriorU = contenido.getString("monto_guias_mes_anterior");

                                    if (monto_boletasE_mes_anteriorU.equals("null")) {
                                        monto_boletasE_mes_anteriorU = "0";

                                        list.add("Total en ventas mes anterior: 0");

                                    } else {

                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_guias_mes_anterior"));

                                    }

                                    // spinner6 gets the same eleven lines as spinner2, for this
                                    // user.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner6.setAdapter(dataAdapter);

                                    break;

                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Requests the latest single document for the commerce from imprimir_ultima. On "200" it
     * copies its fields into the IU G group and lists them in spinner3. The "response" value must
     * be an object here; an array throws JSONException and nothing is stored.
     */
    private void getReporteGuiaSpinnerG(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/imprimir_ultima", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("imprimir_ultimaG", String.valueOf(response));

                            switch (codigo) {

                                case "200":

                                    spinner3 = v.findViewById(R.id.spinner3);
                                    List<String> list = new ArrayList<String>();
                                    // The response is rebuilt from its own text before reading;
                                    // the values read are the same as those in response.
                                    JSONObject json = new JSONObject(String.valueOf(response));
                                    JSONObject contenido = json.getJSONObject("response");

                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n Imprimir Ultima General \u2193");

                                    // The folio is stored without a null check and also logged at
                                    // error level.
                                    IUfolioG = contenido.getString("folio");

                                    Log.e("Folio", IUfolioG);

                                    list.add("Folio: " + IUfolioG);

                                    // Only the total is null-checked and grouped here. The
                                    // printout later prints IUmonto_totalG as stored, without
                                    // grouping.
                                    IUmonto_totalG = contenido.getString("monto_total");

                                    if (IUmonto_totalG.equals("null")) {

                                        IUmonto_totalG = "0";

                                        list.add("Ingreso por Guias del d\u00eda: 0");

                                    } else {

                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalG)));

                                    }

                                    IUmedio_de_pagoG = contenido.getString("medio_de_pago");

                                    list.add("Medio de pago: " + IUmedio_de_pagoG);

                                    // Only the exact text "0" counts as not voided. "1", "null" or
                                    // any other value shows "Anulada: SI", both here and in the
                                    // printout.
                                    IUanuladaG = contenido.getString("is_anulada");

                                    if (IUanuladaG.equals("0")) {

                                        list.add("Anulada No");

                                    } else {

                                        list.add("Anulada: SI");

                                    }

                                    // A JSON null receiver RUT is stored as "0", so the printout's
                                    // own "null" check on this field then takes its else branch
                                    // with "0".
                                    IUrut_receptorG = contenido.getString("rut_receptor");

                                    if (IUrut_receptorG.equals("null")) {

                                        IUrut_receptorG = "0";

                                        list.add("Rut receptor: 0");

                                    } else {

                                        list.add("Rut receptor: " + IUrut_receptorG);
                                    }

                                    // The remaining receiver fields are stored as received; a JSON
                                    // null stays as the text "null" in both the spinner and the
                                    // printout.
                                    IUrazon_social_receptorG = contenido.getString("razon_social_receptor");

                                    list.add("Razon social : " + IUrazon_social_receptorG);

                                    IUgiro_receptorG = contenido.getString("giro_receptor");

                                    list.add("Giro Receptor : " + IUgiro_receptorG);

                                    IUdireccion_receptorG = contenido.getString("direccion_receptor");

                                    list.add("Direccion receptor: " + IUdireccion_receptorG);

                                    IUcomuna_receptorG = contenido.getString("comuna_receptor");

                                    list.add("Comuna receptor: " + IUcomuna_receptorG);

                                    IUdteG = contenido.getString("dte");

                                    list.add("Dte: " + IUdteG);

                                    IUcorreo_receptorG = contenido.getString("correo_receptor");

                                    list.add("Correo receptor: " + IUcorreo_receptorG);

                                    // spinner3 ends with eleven lines: a heading plus ten document
                                    // fields.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner3.setAdapter(dataAdapter);

                                    break;

                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Per-user version of getReporteGuiaSpinnerG. It sends usuario_id from id_usuario, fills the
     * IU U fields and spinner7, and enables general.
     */
    private void getReporteGuiaSpinnerU(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/imprimir_ultima", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("imprimir_ultimaU", String.valueOf(response));

                            switch (codigo) {

                                case "200":

                                    spinner7 = v.findViewById(R.id.spinner7);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject json = new JSONObject(String.valueOf(response));
                                    JSONObject contenido = json.getJSONObject("response");

                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n Imprimir Ultima Usuario \u2193");

                                    IUfolioU = contenido.getString("folio");

                                    Log.e("Folio", IUfolioU);

                                    list.add("Folio: " + IUfolioU);

                                    // Same rule as the commerce version: "null" becomes "0",
                                    // otherwise the spinner shows the grouped amount while the
                                    // stored string stays ungrouped.
                                    IUmonto_totalU = contenido.getString("monto_total");

                                    if (IUmonto_totalU.equals("null")) {
                                        IUmonto_totalU = "0";

                                        list.add("Ingreso por Guias del d\u00eda: 0");

                                    } else {

                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalU)));
                                    }

                                    IUmedio_de_pagoU = contenido.getString("medio_de_pago");

                                    list.add("Medio de pago: " + IUmedio_de_pagoU);

                                    // Any value other than the exact text "0" is shown as voided.
                                    IUanuladaU = contenido.getString("is_anulada");

                                    if (IUanuladaU.equals("0")) {
                                        list.add("Anulada No");
                                    } else {
                                        list.add("Anulada: SI");
                                    }

                                    IUrut_receptorU = contenido.getString("rut_receptor");

                                    if (IUrut_receptorU.equals("null")) {
                                        IUrut_receptorU = "0";
                                        list.add("Rut receptor: 0");
                                    } else {

                                        list.add("Rut receptor: " + IUrut_receptorU);
                                    }

                                    IUrazon_social_receptorU = contenido.getString("razon_social_receptor");

                                    list.add("Razon social : " + IUrazon_social_receptorU);

                                    IUgiro_receptorU = contenido.getString("giro_receptor");

                                    list.add("Giro Receptor : " + IUgiro_receptorU);

                                    IUdireccion_receptorU = contenido.getString("direccion_receptor");

                                    list.add("Direccion receptor: " + IUdireccion_receptorU);

                                    IUcomuna_receptorU = contenido.getString("comuna_receptor");

                                    list.add("Comuna receptor: " + IUcomuna_receptorU);

                                    IUdteU = contenido.getString("dte");

                                    list.add("Dte: " + IUdteU);

                                    IUcorreo_receptorU = contenido.getString("correo_receptor");

                                    list.add("Correo receptor: " + IUcorreo_receptorU);

                                    // spinner7 ends with eleven lines for this user's latest
                                    // document.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner7.setAdapter(dataAdapter);

                                    break;

                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Requests the daily query for the commerce. Here "response" is an array and only its first
     * element is read into the plain G fields and spinner4.
     */
    private void getReporteFSpinnerG(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/consulta_diaria", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("consulta_diariaG", String.valueOf(response));

                            switch (codigo) {

                                case "200":

                                    spinner4 = v.findViewById(R.id.spinner4);
                                    List<String> list = new ArrayList<String>();
                                    // getJSONArray throws if "response" is an object or missing,
                                    // so the whole parse is skipped in that case.
                                    JSONArray array = response.getJSONArray("response");
                                    // An empty array throws JSONException at index 0. The catch
                                    // then logs it, and general is not enabled by this response.
                                    JSONObject contenido = array.getJSONObject(0);

                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n Guias Exenta General \u2193");

                                    // Every field below comes from element 0 only; any further
                                    // elements are ignored by both the spinner and the printout.
                                    folioG = contenido.getString("folio");

                                    Log.e("Folio", folioG);

                                    list.add("Folio: " + folioG);

                                    monto_totalG = contenido.getString("monto_total");

                                    // "null" becomes "0"; otherwise the spinner shows the amount
                                    // grouped, for example "48000" as "48,000" in English, while
                                    // monto_totalG keeps the raw text the printout parses again.
                                    if (monto_totalG.equals("null")) {
                                        monto_totalG = "0";
                                        list.add("Ingreso por Guias del d\u00eda: 0");
                                    } else {
                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)));
                                    }

                                    medio_de_pagoG = contenido.getString("medio_de_pago");

                                    list.add("Medio de pago: " + medio_de_pagoG);

                                    // Same voided rule as imprimir_ultima: only "0" reads as not
                                    // voided.
                                    anuladaG = contenido.getString("is_anulada");

                                    if (anuladaG.equals("0")) {
                                        list.add("Anulada No");
                                    } else {
                                        list.add("Anulada: SI");
                                    }

                                    // A JSON null RUT is stored as "0" and shown as "Rut receptor:
                                    // 0".
                                    rut_receptorG = contenido.getString("rut_receptor");

                                    if (rut_receptorG.equals("null")) {
                                        rut_receptorG = "0";
                                        list.add("Rut receptor: 0");
                                    } else {
                                        list.add("Rut receptor: " + rut_receptorG);
                                    }

                                    razon_social_receptorG = contenido.getString("razon_social_receptor");

                                    list.add("Razon social : " + razon_social_receptorG);

                                    giro_receptorG = contenido.getString("giro_receptor");

                                    list.add("Giro Receptor : " + giro_receptorG);

                                    direccion_receptorG = contenido.getString("direccion_receptor");

                                    list.add("Direccion receptor: " + direccion_receptorG);

                                    comuna_receptorG = contenido.getString("comuna_receptor");

                                    list.add("Comuna receptor: " + comuna_receptorG);

                                    dteG = contenido.getString("dte");

                                    list.add("Dte: " + dteG);

                                    correo_receptorG = contenido.getString("correo_receptor");

                                    list.add("Correo receptor: " + correo_receptorG);

                                    // spinner4 ends with eleven lines: a heading plus ten fields
                                    // of the first document.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner4.setAdapter(dataAdapter);

                                    break;

                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Per-user daily query. It adds usuario_id from id_usuario, reads only the first array element
     * into the plain U fields and spinner8, and enables general.
     */
    private void getReporteFSpinnerU(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/dte/guia_despacho/consulta_diaria", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");

                            Log.e("consulta_diariaU", String.valueOf(response));

                            switch (codigo) {

                                case "200":

                                    spinner8 = v.findViewById(R.id.spinner8);
                                    List<String> list = new ArrayList<String>();
                                    JSONArray array = response.getJSONArray("response");
                                    // As in the commerce version, an empty array throws here and
                                    // leaves the U fields at their previous values.
                                    JSONObject contenido = array.getJSONObject(0);

                                    general.setEnabled(true);

                                    list.add("Informaci\u00f3n Guias Exenta Usuario \u2193");

                                    folioU = contenido.getString("folio");

                                    Log.e("Folio", folioU);

                                    list.add("Folio: " + folioU);

                                    monto_totalU = contenido.getString("monto_total");

                                    // Same null-to-"0" rule; the printout parses monto_totalU
                                    // again unless it is "null", which it can no longer be after
                                    // this branch.
                                    if (monto_totalU.equals("null")) {
                                        monto_totalU = "0";
                                        list.add("Ingreso por Guias del d\u00eda: 0");
                                    } else {
                                        list.add("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)));
                                    }

                                    medio_de_pagoU = contenido.getString("medio_de_pago");

                                    list.add("Medio de pago: " + medio_de_pagoU);

                                    anuladaU = contenido.getString("is_anulada");

                                    if (anuladaU.equals("0")) {
                                        list.add("Anulada No");
                                    } else {
                                        list.add("Anulada: SI");
                                    }

                                    rut_receptorU = contenido.getString("rut_receptor");

                                    if (rut_receptorU.equals("null")) {
                                        rut_receptorU = "0";
                                        list.add("Rut receptor: 0");
                                    } else {
                                        list.add("Rut receptor: " + rut_receptorU);
                                    }

                                    razon_social_receptorU = contenido.getString("razon_social_receptor");

                                    list.add("Razon social : " + razon_social_receptorU);

                                    giro_receptorU = contenido.getString("giro_receptor");

                                    list.add("Giro Receptor : " + giro_receptorU);

                                    direccion_receptorU = contenido.getString("direccion_receptor");

                                    list.add("Direccion receptor: " + direccion_receptorU);

                                    comuna_receptorU = contenido.getString("comuna_receptor");

                                    list.add("Comuna receptor: " + comuna_receptorU);

                                    dteU = contenido.getString("dte");

                                    list.add("Dte: " + dteU);

                                    correo_receptorU = contenido.getString("correo_receptor");

                                    list.add("Correo receptor: " + correo_receptorU);

                                    // spinner8 ends with eleven lines for this user's first daily
                                    // document.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner8.setAdapter(dataAdapter);

                                    break;

                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError ||
                        error instanceof ServerError || error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Prints the chosen summary. Nothing is printed unless the instance field socket is set; a
     * non-null btsocket alone passes the outer check and shows the no-printer toast. The headers
     * and print layout are kept in this order because each line is queued as a separate task on
     * ThreadPoolManager.
     */
    protected void imprimir(String tipo) {
        // Runs on every print, shows one toast about the outcome, and may replace socket before
        // the checks below.
        LoadBluetoothPrinter();

        // The outer test passes when either socket exists. Only the instance socket leads to
        // printing, so a non-null static btsocket on its own ends at the toast in the else branch.
        if (btsocket != null || socket != null) {
            if (socket != null) {

                OutputStream opstream = null;
                try {
                    // If this lookup fails, outputStream is set to null for a moment; the second
                    // lookup inside the next try then either succeeds or jumps to the IOException
                    // catch at the end.
                    opstream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = opstream;

                try {
                    // Blocks the calling thread for one second. The click listeners call imprimir
                    // on the main thread, so the UI does not respond during that time.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    outputStream = socket.getOutputStream();
                    // These three bytes are the same ones printCustom sends for size 0, written
                    // here synchronously on this thread before any line task is queued.
                    byte[] printformat = {0x1B, 0x21, 0x03};
                    outputStream.write(printformat);

                    // Formats the device's current local time as day/month/four-digit year and
                    // 24-hour hour:minute, using the default time zone.
                    fecha = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
                    // Exactly "general" selects the commerce summary; every other value, including
                    // null handling aside, selects the per-user branch.
                    if (tipo.equals("general")) {

                        //GENERAL
                        printCustomIntegrado("Resumen general Guias exentas:", 1, 1);
                        printCustomIntegrado(nombre_comercio, 1, 1);
                        // Size 0 with align 0 selects the branch that sends the left align command
                        // and the size-0 font command.
                        printCustomIntegrado("Fecha: " + fecha, 0, 0);
                        printCustomIntegrado("Resumen Guias Exenta General:", 1, 1);
                        // Values come from the commerce resumen_diario fields, so before that
                        // response they print as "0".
                        printCustomIntegrado("Guias del dia: " + cant_boletasE_diaG, 1, 0);
                        if (monto_boletasE_diaG.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            // The daily amount is grouped with the default locale, for example
                            // "2500" prints as "2,500" in English.
                            printCustomIntegrado("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)), 1, 0);
                        }
                        printCustomIntegrado("Guias del dia Anterior: " + cant_boletasE_dia_anteriorG, 1, 0);
                        if (monto_boletasE_dia_anteriorG.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)), 1, 0);
                        }
                        printCustomIntegrado("Guias del Mes: " + cant_boletasE_mesG, 1, 0);
                        // The month amounts are parsed without a null check here. The callbacks
                        // store "0" for a JSON null, but a decimal or out-of-range value throws
                        // NumberFormatException, which the IOException catch below does not
                        // intercept.
                        printCustomIntegrado("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesG)), 1, 0);
                        printCustomIntegrado("Guias del Mes Anterior: " + cant_boletasE_mes_anteriorG, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorG)), 1, 0);

                        //IU imprimir_ultima general
                        printCustomIntegrado("Resumen Guias exenta ultima general:", 1, 1);
                        // This section reads the IU G fields filled by the commerce
                        // imprimir_ultima response, or their "0" defaults.
                        printCustomIntegrado("Folio: " + IUfolioG, 1, 0);
                        // The total is printed as stored, so "48000" prints as "48000" without
                        // grouping, unlike the spinner.
                        printCustomIntegrado("Ingreso por Guias del d\u00eda:" +IUmonto_totalG, 1, 0);
                        printCustomIntegrado("Medio de pago: " + IUmedio_de_pagoG, 1, 0);
                        if (IUanuladaG.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);
                        }else {
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        // The callback already stored "0" for a JSON null, so this branch prints
                        // the stored value either way.
                        if(IUrut_receptorG.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else {
                            printCustomIntegrado("Rut receptor: " + IUrut_receptorG, 1, 0);
                        }
                        printCustomIntegrado("Razon social : " + IUrazon_social_receptorG, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + IUgiro_receptorG, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + IUdireccion_receptorG, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + IUcomuna_receptorG, 1, 0);
                        printCustomIntegrado("Dte: " + IUdteG, 1, 0);
                        printCustomIntegrado("Correo receptor: " + IUcorreo_receptorG, 1, 0);

                        //F consulta diara general
                        printCustomIntegrado("Resumen informaci\u00f3n Guias exenta diaria general:", 1, 1);
                        // This section prints the first consulta_diaria document for the commerce
                        // from the plain G fields.
                        printCustomIntegrado("Folio: " + folioG, 1, 0);
                        if (monto_totalG.equals("null")) {
                            printCustomIntegrado("Ingreso por Guias del d\u00eda: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)), 1, 0);
                        }
                        printCustomIntegrado("Medio de pago: " + medio_de_pagoG, 1, 0);
                        if (anuladaG.equals("0")) {
                            printCustomIntegrado("Anulada No", 1, 0);
                        } else {
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if (rut_receptorG.equals("null")) {
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Rut receptor: " + rut_receptorG, 1, 0);
                        }
                        printCustomIntegrado("Razon social : " + razon_social_receptorG, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + giro_receptorG, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + direccion_receptorG, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + comuna_receptorG, 1, 0);
                        printCustomIntegrado("Dte: " + dteG, 1, 0);
                        printCustomIntegrado("Correo receptor: " + correo_receptorG, 1, 0);
                        // The closing lines use size 0 with align 1, which takes the branch that
                        // sends the center align command and the size-0 font command.
                        printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                        // The trailing newlines go out as text bytes after the message and move
                        // the paper on past the last line.
                        printCustomIntegrado("Somos Cobrix. \n \n \n", 0, 1);

                    } else {

                        //USUARIO
                        printCustomIntegrado("Resumen por usuario:" + id_usuario, 1, 1);
                        printCustomIntegrado(nombre_comercio, 1, 1);
                        printCustomIntegrado("Fecha: " + fecha, 0, 0);
                        printCustomIntegrado("Resumen Guias exenta usuario:", 1, 1);
                        // The per-user section reads the boletasE U fields from the per-user
                        // resumen_diario response.
                        printCustomIntegrado("Guias del dia: " + cant_boletasE_diaU, 1, 0);
                        if (monto_boletasE_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)), 1, 0);
                        }
                        printCustomIntegrado("Guias del dia Anterior: " + cant_boletasE_dia_anteriorU, 1, 0);
                        if (monto_boletasE_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)), 1, 0);
                        }
                        printCustomIntegrado("Guias del Mes: " + cant_boletasE_mesU, 1, 0);
                        // Same parse rule as the commerce branch: the month amounts go to parseInt
                        // without a null check.
                        printCustomIntegrado("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesU)), 1, 0);
                        printCustomIntegrado("Guias del Mes Anterior: " + cant_boletasE_mes_anteriorU, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorU)), 1, 0);

                        printCustomIntegrado("Resumen Guias exenta ultima usuario:", 1, 1);
                        // The IU U fields print as stored; the total is not grouped here either.
                        printCustomIntegrado("Folio: " + IUfolioU, 1, 0);
                        printCustomIntegrado("Ingreso por Guias del d\u00eda:" +IUmonto_totalU , 1, 0);
                        printCustomIntegrado("Medio de pago: " + IUmedio_de_pagoU, 1, 0);
                        if (IUanuladaU.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);
                        }else {
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if(IUrut_receptorU.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else {
                            printCustomIntegrado("Rut receptor: " + IUrut_receptorU, 1, 0);
                        }
                        printCustomIntegrado("Razon social : " + IUrazon_social_receptorU, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + IUgiro_receptorU, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + IUdireccion_receptorU, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + IUcomuna_receptorU, 1, 0);
                        printCustomIntegrado("Dte: " + IUdteU, 1, 0);
                        printCustomIntegrado("Correo receptor: " + IUcorreo_receptorU, 1, 0);

                        //F consulta diara usuario
                        printCustomIntegrado("Resumen informaci\u00f3n Guias exenta diaria usuario:", 1, 1);
                        // The last section prints the first per-user consulta_diaria document from
                        // the plain U fields.
                        printCustomIntegrado("Folio: " + folioU, 1, 0);
                        if (monto_totalU.equals("null")) {
                            printCustomIntegrado("Ingreso por Guias del d\u00eda: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ingreso por Guias del d\u00eda: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)), 1, 0);
                        }
                        printCustomIntegrado("Medio de pago: " + medio_de_pagoU, 1, 0);
                        if (anuladaU.equals("0")) {
                            printCustomIntegrado("Anulada No", 1, 0);
                        } else {
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if (rut_receptorU.equals("null")) {
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Rut receptor: " + rut_receptorU, 1, 0);
                        }
                        printCustomIntegrado("Razon social : " + razon_social_receptorU, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + giro_receptorU, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + direccion_receptorU, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + comuna_receptorU, 1, 0);
                        printCustomIntegrado("Dte: " + dteU, 1, 0);
                        printCustomIntegrado("Correo receptor: " + correo_receptorU, 1, 0);
                        printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                        printCustomIntegrado("Somos Cobrix. \n \n \n", 0, 1);
                    }

                    // flush acts on the stream written on this thread. The queued line tasks get
                    // the stream again through socket.getOutputStream in their own runs.
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when only btsocket is non-null, for example when LoadBluetoothPrinter
                // found no printer but BluetoothController holds a socket.
                Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes synchronously to the static outputStream: an optional size command, an optional align
     * command, the text, then a line feed byte. A size outside 0 to 3 or an align outside 0 to 2
     * skips that command. outputStream must already be set by imprimir, or the first write throws
     * NullPointerException.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config modes
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] wu = new byte[]{0x1B, 0x21, 0x20};  // 2- double width
        byte[] hu = new byte[]{0x1B, 0x21, 0x10};  // 3- double height
        // One IOException skips the remaining writes of this call and is only logged, so a line
        // can reach the printer with its mode bytes but without its text.
        try {
            switch (size) {
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(wu);
                    break;
                case 3:
                    outputStream.write(hu);
                    break;
            }
            switch (align) {
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // String.getBytes uses the platform charset, which is UTF-8 on Android, so an accented
            // letter such as í becomes two bytes.
            outputStream.write(msg.getBytes());
            // write(int) sends a single byte, here value 10, the line feed that ends the line.
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes PrinterCommands.FEED_LINE to the static outputStream on the calling thread, with the
     * same precondition as printCustom.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a task that sends nextLines(1) followed by performPrintAndFeedPaper to the shared
     * socket, reconnecting first if needed. Only the two arrays placed in cmdBytes are written.
     */
    private void printCustomIntegradoInicio() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] printer_init = ESCUtil.init_printer();
                byte[] font_size_set_test1 = ESCUtil.fontSizeSet((byte) 0x00);
                byte[] font_size_set_test2 = ESCUtil.fontSizeSet((byte) 0x01);
                byte[] font_size_set_test3 = ESCUtil.fontSizeSet((byte) 0x10);
                byte[] font_size_set_test4 = ESCUtil.fontSizeSet((byte) 0x11);
                byte[] set_line_height_test1 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] set_line_height_test2 = ESCUtil.setLineHeight((byte) 0x1A);
                byte[] set_line_height_test3 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] set_line_height_test4 = ESCUtil.setLineHeight((byte) 0x32);
                byte[] left_test = ESCUtil.alignMode((byte) 0x00);
                byte[] center_test = ESCUtil.alignMode((byte) 0x01);
                byte[] right_test = ESCUtil.alignMode((byte) 0x02);
                byte[] nextLinesIntegrado = ESCUtil.nextLines(1);
                // 200 does not fit in a signed byte, so the cast gives -56, the same bit pattern
                // as the 0xC8 that printCustomIntegrado passes.
                byte[] performPrintAndFeedPaper = ESCUtil.performPrintAndFeedPaper((byte) 200);//(0xC8);
                byte[][] cmdBytes = new byte[][]{nextLinesIntegrado, performPrintAndFeedPaper};

                try {
                    // The check and the reconnect run on a pool thread and assign the shared
                    // field, so later tasks and imprimir see the new socket.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    // ESCUtil.byteMerger receives the command arrays and its single result is
                    // written in one call.
                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream printerOutStream = socket.getOutputStream();
                    printerOutStream.write(data, 0, data.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Queues a task that sends the printer_init bytes and the feed command, then closes the output
     * stream and the socket. After the close, socket.isConnected() is false, so the next queued
     * task makes a new one through BluetoothUtil.
     */
    private void printCustomIntegradoFin() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] printer_init = ESCUtil.init_printer();
                byte[] font_size_set_test1 = ESCUtil.fontSizeSet((byte) 0x00);
                byte[] font_size_set_test2 = ESCUtil.fontSizeSet((byte) 0x01);
                byte[] font_size_set_test3 = ESCUtil.fontSizeSet((byte) 0x10);
                byte[] font_size_set_test4 = ESCUtil.fontSizeSet((byte) 0x11);
                byte[] set_line_height_test1 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] set_line_height_test2 = ESCUtil.setLineHeight((byte) 0x1A);
                byte[] set_line_height_test3 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] set_line_height_test4 = ESCUtil.setLineHeight((byte) 0x32);
                byte[] left_test = ESCUtil.alignMode((byte) 0x00);
                byte[] center_test = ESCUtil.alignMode((byte) 0x01);
                byte[] right_test = ESCUtil.alignMode((byte) 0x02);
                byte[] nextLinesIntegrado = ESCUtil.nextLines(1);
                byte[] performPrintAndFeedPaper = ESCUtil.performPrintAndFeedPaper((byte) 200);//(0xC8);
                // Unlike the opening task, this one starts with printer_init instead of a line
                // advance.
                byte[][] cmdBytes = new byte[][]{printer_init, performPrintAndFeedPaper};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream printerOutStream = socket.getOutputStream();
                    printerOutStream.write(data, 0, data.length);
                    // Closing the stream and then the socket ends the connection; an IOException
                    // on either step is only logged.
                    printerOutStream.close();
                    socket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Queues one task per line. The task picks an align command and a font-size command from size
     * and align, then writes align, font size, text bytes and nextLines(1) as one buffer. Only
     * size 0 or 1 combined with align 0, 1 or 2 writes anything; any other pair queues a task that
     * sends nothing. For example, ("Folio: 12", 1, 0) sends the left align command,
     * fontSizeSet(0x48), the text and one line advance.
     */
    private void printCustomIntegrado(final String msg, final int size, final int align) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Encoded with the platform charset, UTF-8 on Android, so accented text costs
                // extra bytes on the wire.
                byte[] printDataByteTitle1 = msg.getBytes();
                byte[] nextLinesIntegrado = ESCUtil.nextLines(1);
                byte[] performPrintAndFeedPaper = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);
                //Print config modes
                byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
                byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
                byte[] wu = new byte[]{0x1B, 0x21, 0x20};  // 2- double width
                byte[] hu = new byte[]{0x1B, 0x21, 0x10};  // 3- double height

                switch (align) {
                    case 0:
                        //left align
                        ESCUtil.alignMode((byte) 0x00);
                        break;
                    case 1:
                        //center align
                        ESCUtil.alignMode((byte) 0x01);
                        break;
                    case 2:
                        //right align
                        ESCUtil.alignMode((byte) 0x02);
                        break;
                }

                // The size-0 branches use fontSizeSet(0x47), and the size-1 branches further down
                // use 0x48.
                if (size == 0 && align == 0) {
                    byte[] left_test = ESCUtil.alignMode((byte) 0x00);
                    byte[] font_size3 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = new byte[][]{left_test, font_size3, printDataByteTitle1, nextLinesIntegrado};

                    try {
                        // Every branch reconnects if the shared socket is null or disconnected, so
                        // a line queued after the closing task still finds a socket.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        // The four parts are merged and written in one call, so align, font, text
                        // and line advance reach the stream together.
                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream printerOutStream = socket.getOutputStream();
                        printerOutStream.write(data, 0, data.length);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 0 && align == 1) {

                    byte[] center_test = ESCUtil.alignMode((byte) 0x01);
                    byte[] font_size3 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = new byte[][]{center_test, font_size3, printDataByteTitle1, nextLinesIntegrado};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream printerOutStream = socket.getOutputStream();
                        printerOutStream.write(data, 0, data.length);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 0 && align == 2) {

                    byte[] right_test = ESCUtil.alignMode((byte) 0x02);
                    byte[] font_size3 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = new byte[][]{right_test, font_size3, printDataByteTitle1, nextLinesIntegrado};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream printerOutStream = socket.getOutputStream();
                        printerOutStream.write(data, 0, data.length);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A second if chain handles size 1; at most one branch of the two chains matches
                // any given pair.
                if (size == 1 && align == 0) {
                    byte[] left_test = ESCUtil.alignMode((byte) 0x00);
                    byte[] font_size3 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = new byte[][]{left_test, font_size3, printDataByteTitle1, nextLinesIntegrado};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream printerOutStream = socket.getOutputStream();
                        printerOutStream.write(data, 0, data.length);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 1 && align == 1) {

                    byte[] center_test = ESCUtil.alignMode((byte) 0x01);
                    byte[] font_size3 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = new byte[][]{center_test, font_size3, printDataByteTitle1, nextLinesIntegrado};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream printerOutStream = socket.getOutputStream();
                        printerOutStream.write(data, 0, data.length);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 1 && align == 2) {

                    byte[] right_test = ESCUtil.alignMode((byte) 0x02);
                    byte[] font_size3 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = new byte[][]{right_test, font_size3, printDataByteTitle1, nextLinesIntegrado};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream printerOutStream = socket.getOutputStream();
                        printerOutStream.write(data, 0, data.length);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Queues a task that sends one nextLines(1) line advance to the shared socket, reconnecting
     * first when needed.
     */
    private void printNewLineIntegrado() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] printer_init = ESCUtil.init_printer();
                byte[] nextLinesIntegrado = ESCUtil.nextLines(1);
                byte[][] cmdBytes = new byte[][]{nextLinesIntegrado};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream printerOutStream = socket.getOutputStream();
                    printerOutStream.write(data, 0, data.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Returns the application context, which stays set while the fragment is not attached. The
     * adapters built in the response callbacks depend on it.
     */
    private Context getAplicationContext() {
        // Depends on activity cached in onCreate, so it works only after onCreate has run.
        return activity.getApplicationContext();
    }

}
