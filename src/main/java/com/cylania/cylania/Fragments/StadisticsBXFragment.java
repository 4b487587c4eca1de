/*
 * Shows exempt-receipt statistics for one merchant and one of its users, and prints them on a
 * Bluetooth printer. onCreate copies the arguments built by newInstance into fields. onCreateView
 * then calls addItemsOnSpinnerG and addItemsOnSpinnerU, which each queue four Volley POST requests
 * to the reporte, resumen_diario, imprimir_ultima and consulta_diaria URLs and put a waiting item
 * in four spinners. Each successful reply stores its values in string fields, rebuilds its
 * spinner's list and enables a print button. A print button calls imprimir, which gets a socket
 * through LoadBluetoothPrinter and queues one pool task per printed line from those same fields,
 * so a print started before a reply arrives uses the default "0" values.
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
 * Report values live in plain string fields. The response callbacks write them, and imprimir reads
 * them when a print button is clicked. The text of each printed line is built in imprimir before
 * its pool task is queued, so the pool tasks read no report fields. The tasks share only socket
 * and mBluetoothPrinterDevice, and they read those when they run, not when they are queued.
 */
public class StadisticsBXFragment extends Fragment {

    private TextView cant_boletas_dia_tv, monto_boletas_dia_tv, cant_boletas_semana_tv, monto_boletas_semana_tv, cant_boletas_mes_tv, monto_boletas_mes_tv;
    private TextView boletasmesanterior, ventasmesanterior, cant_emp, vent_emp, anterior_emp;
    private TextView boletasmesemp, ventasanterioremp, empleadoventasmesant, mesant16, mesant13;
    private TextView contenidos;
    /**
     * Values from the reporte URL. Fields ending in G come from requests that send only
     * rut_comercio; fields ending in U come from requests that also send usuario_id. Each starts
     * as "0" and is overwritten by the matching success callback. A JSON null is stored as "0" for
     * the amount and monthly keys, but not for the day counts.
     */
    String cant_boletas_diaG = "0", monto_boletas_diaG = "0", cant_boletas_semanaG = "0";
    String cant_boletas_mesG = "0", cant_boletas_mes_anteriorG = "0", monto_boletas_mesG = "0";
    String monto_boletas_mes_anteriorG = "0", monto_boletas_dia_anteriorG = "0",
            cant_boletas_dia_anteriorG = "0", cant_boletas_diaU = "0", monto_boletas_diaU = "0",
            cant_boletas_mesU = "0", cant_boletas_mes_anteriorU = "0", monto_boletas_mesU = "0",
            monto_boletas_mes_anteriorU = "0", monto_boletas_dia_anteriorU = "0", cant_boletas_dia_anteriorU = "0";
    /**
     * Unlike its neighbours this has no initializer, so it is null until the per-user reporte
     * reply sets it. That reply stores the string as returned, with no null check.
     */
    String cant_boletas_semanaU;
//MANTENEDOR DE BOLETA
    String cant_boletasE_diaG = "0", monto_boletasE_diaG = "0", cant_boletasE_semanaG = "0";
    String cant_boletasE_mesG = "0", cant_boletasE_mes_anteriorG = "0", monto_boletasE_mesG = "0";
    String monto_boletasE_mes_anteriorG = "0", monto_boletasE_semanaG = "0",
            cant_boletasE_dia_anteriorG = "0", monto_boletasE_dia_anteriorG = "0", cant_boletasE_diaU = "0", monto_boletasE_diaU = "0", cant_boletasE_semanaU = "0",
            cant_boletasE_mesU = "0", cant_boletasE_mes_anteriorU = "0", monto_boletasE_mesU = "0",
            monto_boletasE_mes_anteriorU = "0", monto_boletasE_semanaU = "0", cant_boletasE_dia_anteriorU = "0", monto_boletasE_dia_anteriorU = "0";
    /**
     * Values from the imprimir_ultima URL, filled field by field in the order the callback reads
     * them. If a key is missing, the JSONException stops the callback and the later fields keep
     * their earlier values.
     */
    String IUfolioG = "0", IUmonto_totalG = "0", IUrut_receptorG = "0", IUanuladaG = "0", IUmedio_de_pagoG = "0",
            IUrazon_social_receptorG = "0", IUgiro_receptorG = "0", IUdireccion_receptorG = "0",
            IUcomuna_receptorG = "0", IUdteG = "0", IUcorreo_receptorG = "0";
    String IUfolioU = "0", IUmonto_totalU = "0", IUrut_receptorU = "0", IUanuladaU = "0", IUmedio_de_pagoU = "0",
            IUrazon_social_receptorU = "0", IUgiro_receptorU = "0", IUdireccion_receptorU = "0",
            IUcomuna_receptorU = "0", IUdteU = "0", IUcorreo_receptorU = "0";

    /**
     * Values from the first element of the array returned by the consulta_diaria URL; later
     * elements are not read.
     */
    String folioG = "0", monto_totalG = "0", rut_receptorG = "0", anuladaG = "0", medio_de_pagoG = "0",
            razon_social_receptorG = "0", giro_receptorG = "0", direccion_receptorG = "0",
            comuna_receptorG = "0", dteG = "0", correo_receptorG = "0";
    String folioU = "0", monto_totalU = "0", rut_receptorU = "0", anuladaU = "0", medio_de_pagoU = "0",
            razon_social_receptorU = "0", giro_receptorU = "0", direccion_receptorU = "0",
            comuna_receptorU = "0", dteU = "0", correo_receptorU = "0";

    String boletasempv, ventasanteriorempv, mesantv13, mesantv16, empleadoventasmesantv, vent_empv, anterior_empv, cant_empv;
    int ventasmesempint, ventasmesempint13, ventasmesempint16;
    private Button general;
    private Button especifico;
    private Button Bexentas;
    private Button Bguias;
    private Button Bfacturas;
    /**
     * Host activity as listener, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Bearer token sent in the Authorization header of every request; it holds the same argument
     * value as auth_token.
     */
    private String auth;
    //datos usuario
    private String id_usuario, nombre_comercio,nombre_usuario, auth_token, usuario_id, ciudad, direccion, telefono, rut_comercio, fecha, numero_boleta;
    private AppCompatActivity activity;
    /**
     * Color resolved once in onCreate from the midOrange resource.
     */
    private int graphColor;
    //IMPRIMIR
    private static OutputStream outputStream;
    /**
     * Static socket copied from BluetoothController in onCreate; imprimir only tests it for null
     * and never writes through it.
     */
    private static BluetoothSocket btsocket;
    /**
     * Report type chosen by the last clicked button, either "general" or "especifico". imprimir
     * treats anything other than "general" as the per-user slip.
     */
    private String tipo;
    /**
     * spinner1 to spinner4 show the merchant-wide replies from reporte, resumen_diario,
     * imprimir_ultima and consulta_diaria, in that order. spinner5 to spinner8 show the per-user
     * replies in the same order.
     */
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    private Spinner spinner4;
    private Spinner spinner5;
    private Spinner spinner6;
    private Spinner spinner7;
    private Spinner spinner8;
    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private LinearLayout linear4;
    private LinearLayout info;
    /**
     * Bluetooth state filled by LoadBluetoothPrinter. mBluetoothPrinterDevice is also what the
     * print tasks pass to BluetoothUtil.getSocket when they find socket null or disconnected.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Printer socket used by imprimir and by every print task. It is replaced on each successful
     * LoadBluetoothPrinter call, and a pool task may replace it again when it reopens it. So each
     * task uses whatever socket the field holds when the task runs.
     */
    private BluetoothSocket socket = null;
    /**
     * Set by LoadBluetoothPrinter to whether a Bluetooth adapter was found, regardless of whether
     * a printer device was found.
     */
    private boolean isBluetoothOpen = false;


    BarChart moneyBarGraph;
    BarChart receiptsBarGraph;
    BarChart payTypesBarGraph;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment; all
     * data must arrive through the arguments set in newInstance.
     */
    public StadisticsBXFragment() {

    }

    /**
     * Packs the merchant, user and token values into the argument bundle that onCreate reads back,
     * so they come back with the bundle when the fragment is recreated.
     */
    public static Fragment newInstance(String rut_comercio, String auth_token, String usuario_id, String nombre_comercio, String nombre_usuario, String direccion, String ciudad, String telefono) {
        Fragment fragment = new StadisticsBXFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        // The user id is stored under two keys. onCreate reads "id" into id_usuario, which the
        // per-user requests send, and reads "usuario_id" into usuario_id.
        args.putString("id", usuario_id);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        // Repeats the put above with the same value, so the bundle still holds a single auth_token
        // entry.
        args.putString("auth_token", auth_token);


        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if newInstance was bypassed; in that case every user and token
        // field below stays null.
        Bundle args = getArguments();
        // The cast requires the host to be an AppCompatActivity. The result is kept for the title,
        // the application context and the request queue throughout the fragment.
        activity = (AppCompatActivity) getActivity();
        // Read once per onCreate; a socket that BluetoothController obtains later is not seen
        // until the fragment is created again.
        btsocket = BluetoothController.getSocket();
        if (args != null) {
            auth = args.getString("auth_token");
            id_usuario = args.getString("id");
            auth_token = args.getString("auth_token");
            nombre_comercio = args.getString("nombre_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            rut_comercio = args.getString("rut_comercio");
            usuario_id =  args.getString("usuario_id");
            ciudad =  args.getString("ciudad");
            direccion =  args.getString("direccion");
            telefono =  args.getString("telefono");
        }

       // Uses the activity assigned above, so this line must stay after the cast.
       graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    /**
     * Looks up the adapter, then the printer device, then a socket, stopping with a toast at the
     * first step that fails. With no adapter, isBluetoothOpen becomes false and socket is left as
     * it was. With no device, or an IOException from getSocket, socket is also left unchanged. On
     * success, socket is replaced and a success toast shows. imprimir calls this on every print,
     * so each click gets a new socket whenever the lookup succeeds.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
        } else {
            isBluetoothOpen = true;
            // Reached only when an adapter exists, so isBluetoothOpen is already true here even if
            // no printer device is found.
            mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);

            if (mBluetoothPrinterDevice == null) {
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            } else {

                try {
                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();

                    // Returning here skips the success toast; the socket field keeps the value it
                    // had before this call.
                    return;
                }

                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Inflates the layout, wires the two print buttons and starts all eight report requests. The
     * view it returns is the root that every response callback later searches for its spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stadistics_bx, container, false);
        // Sets the host activity's title each time the view is created.
        activity.setTitle("Reportes y estadísticas");

         info = (LinearLayout)view.findViewById(R.id.info);
         general =  (Button)view.findViewById(R.id.button5);
         especifico = (Button)view.findViewById(R.id.button6);
         Bexentas = (Button)view.findViewById(R.id.button7);
         Bguias = (Button)view.findViewById(R.id.button8);
         Bfacturas = (Button)view.findViewById(R.id.button9);
        // Both print buttons start disabled, and success callbacks enable them. general is enabled
        // by the first successful reply among several merchant-wide and per-user callbacks;
        // especifico is enabled only by the per-user reporte reply. Enabling does not wait for the
        // other replies, so a print may still read default values.
        general.setEnabled(false);
        especifico.setEnabled(false);
        // imprimir runs inside this click on the main thread, including its one-second pause and
        // the Bluetooth lookup.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipo = "general";
                imprimir(tipo);
            }
        });
        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipo = "especifico";
                imprimir(tipo);
            }
        });


        // Merchant-wide requests are queued before the per-user ones. Replies can still arrive in
        // any order, and each callback touches only its own spinner and fields.
        addItemsOnSpinnerG(view);
        addItemsOnSpinnerU(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other host fails at attach
        // time with a RuntimeException naming the context.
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
        // Dropping the listener here means the fragment holds no reference to the host through
        // mListener after it is detached.
        mListener = null;
    }

    /**
     * Queues the four merchant-wide requests, then puts a one-item waiting list in spinner1 to
     * spinner4. If replies are delivered on the main thread after this method returns, each
     * waiting list shows first and is later replaced by its callback. A reply with a code other
     * than "200", a JSONException or a network error leaves the waiting item in place.
     */
    public void addItemsOnSpinnerG(View v) {

         //BOLETA
        getReporteGSpinnerG(v);
        getReporteB_ESpinnerG(v);


        getReporteGuiaSpinnerG(v);



        getReporteFSpinnerG(v);




        // Waiting placeholder. The matching callback replaces the whole adapter rather than
        // editing this list.
        spinner1 = (Spinner) v.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);


        spinner2 = (Spinner) v.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        spinner3 = (Spinner) v.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        spinner4 = (Spinner) v.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list4);
        dataAdapter4.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);
    }




    /**
     * Per-user counterpart of addItemsOnSpinnerG: the same four URLs with usuario_id added to the
     * body, shown in spinner5 to spinner8 with the same waiting item until each reply arrives.
     */
    public void addItemsOnSpinnerU(View v) {

        //BOLETA
        getReporteGSpinnerU(v);
        getReporteB_ESpinnerU(v);


        getReporteGuiaSpinnerU(v);


        getReporteFSpinnerU(v);




            // spinner5 and spinner6 get their waiting lists here, after their requests are queued,
            // the same as spinner7 and spinner8 below.
            spinner5 = (Spinner) v.findViewById(R.id.spinner5);
            List<String> list5 = new ArrayList<String>();
            list5.add("Consultado Información, espere...");
            ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getAplicationContext(),
                    android.R.layout.simple_spinner_item, list5);
            dataAdapter5.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            spinner5.setAdapter(dataAdapter5);


            spinner6 = (Spinner) v.findViewById(R.id.spinner6);
            List<String> list6 = new ArrayList<String>();
            list6.add("Consultado Información, espere...");
            ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(getAplicationContext(),
                    android.R.layout.simple_spinner_item, list6);
            dataAdapter6.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            spinner6.setAdapter(dataAdapter6);

        spinner7 = (Spinner) v.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list7);
        dataAdapter7.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter7);

        spinner8 = (Spinner) v.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list8);
        dataAdapter8.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter8);

    }



    /**
     * Posts {"rut_comercio": ...} to the reporte URL and, on code "200", fills the reporte G
     * fields and spinner1. The reply is read as {"codigo": ..., "response": {...}}, where the
     * inner object holds counts and amounts for the day, the previous day, the week, the month and
     * the previous month.
     */
    private void getReporteGSpinnerG(View v){
        //BOLETA
        //Reporte general
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        // The callbacks capture v, the root view from onCreateView, and look spinner1 up again
        // from it when the reply arrives.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/reporte", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString turns a numeric code into text, so both "200" and 200 reach the
                    // "200" case. A missing codigo key throws JSONException, and nothing is shown.
                    String codigo = response.getString("codigo");
                    Log.e("reporteG", String.valueOf(response));
                    switch (codigo){

                        case "200":
                            spinner1 = (Spinner) v.findViewById(R.id.spinner1);
                            List<String> list =new ArrayList<String>();
                            JSONObject contenido = response.getJSONObject("response");
                            String contenidoS;

                            // The button is enabled before the fields are read, so it stays
                            // enabled even if a later key is missing and the catch below ends the
                            // callback.
                            general.setEnabled(true);

                            contenidoS = ("Información General  ↓");
                            list.add(contenidoS);
                            // Counts without a null check are stored and shown as returned; a JSON
                            // null comes back from getString as the text "null".
                            cant_boletas_diaG = contenido.getString("cant_boletas_dia");
                                contenidoS = ("Cantidad de boletas del día: " + contenido.getString("cant_boletas_dia"));
                                list.add(contenidoS);

                            monto_boletas_diaG = contenido.getString("monto_boletas_dia");
                            // A JSON null arrives as the string "null". The field is stored as "0"
                            // so that both the displayed line and imprimir see a number.
                            if(monto_boletas_diaG.equals("null")){
                                monto_boletas_diaG = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            }else{
                                // Formats with the default locale's grouping: for example,
                                // "1234567" shows as 1,234,567 in an English locale or 1.234.567
                                // in a Spanish one. parseInt accepts only a plain integer within
                                // int range. A value such as "1500.5" throws
                                // NumberFormatException, which the JSONException handler does not
                                // catch.
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaG)));
                                list.add(contenidoS);

                            }

                            cant_boletas_dia_anteriorG = contenido.getString("cant_boletas_dia_anterior");

                            contenidoS = ("Cant. boletas día anterior: " + cant_boletas_dia_anteriorG);
                            list.add(contenidoS);

                            monto_boletas_dia_anteriorG = contenido.getString("monto_boletas_dia_anterior");
                            if(monto_boletas_dia_anteriorG.equals("null")){
                                monto_boletas_dia_anteriorG = "0";
                                contenidoS = ("Ingresos dia anterior: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_dia_anteriorG)));
                                list.add(contenidoS);

                            }

                            // The week count is stored and shown as returned; only the
                            // resumen_diario callbacks null-check week values.
                            cant_boletas_semanaG = contenido.getString("cant_boletas_semana");

                                contenidoS = ("Cant. boletas semana: " + cant_boletas_semanaG);
                            list.add(contenidoS);

                            cant_boletas_mesG = contenido.getString("cant_boletas_mes");
                            if(cant_boletas_mesG.equals("null")){
                                cant_boletas_mesG = "0";
                                contenidoS = ("Cant. boletas último mes: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Cant. boletas último mes: " + contenido.getString("cant_boletas_mes"));
                                list.add(contenidoS);
                            }


                            // Monthly amounts are shown as returned, without the grouping used for
                            // the day amounts above; for example, 1234567 appears as 1234567.
                            monto_boletas_mesG = contenido.getString("monto_boletas_mes");
                            if(monto_boletas_mesG.equals("null")){
                                monto_boletas_mesG = "0";
                                contenidoS = ("Ingresos último mes: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Ingresos último mes: " + contenido.getString("monto_boletas_mes"));
                                list.add(contenidoS);
                            }


                            cant_boletas_mes_anteriorG = contenido.getString("cant_boletas_mes_anterior");
                            if(cant_boletas_mes_anteriorG.equals("null")){
                                cant_boletas_mes_anteriorG = "0";
                                contenidoS = ("Cant. boletas mes anterior: 0");
                                list.add(contenidoS);
                            }else{
                            contenidoS = ("Cant. boletas mes anterior: " + contenido.getString("cant_boletas_mes_anterior"));
                            list.add(contenidoS);
                            }

                            monto_boletas_mes_anteriorG = contenido.getString("monto_boletas_mes_anterior");
                            if(monto_boletas_mes_anteriorG.equals("null")){
                                monto_boletas_mes_anteriorG = "0";
                                contenidoS = ("Total en ventas mes anterior: 0");
                                list.add(contenidoS);
                            }else{
                            contenidoS = ("Total en ventas mes anterior: " + contenido.getString("monto_boletas_mes_anterior"));
                            list.add(contenidoS);
                            }

                                // A new adapter over the finished list replaces the waiting
                                // placeholder in one step.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                    android.R.layout.simple_spinner_item, list);
                                dataAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                                spinner1.setAdapter(dataAdapter);

                                break;
                        // Code "420" and every other code each show a toast only. spinner1 keeps
                        // its waiting item and the fields keep their earlier values.
                        case"420":

                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;
                        default:

                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    // A JSONException ends the callback. Fields assigned before the failing key
                    // keep their new values, the rest keep the old ones, and spinner1 is not
                    // updated.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every branch is empty, so timeouts and connection, auth, server, network and
                // parse failures change nothing on screen and leave both buttons as they were.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            // Headers are built when Volley sends the request, so the token used is whatever auth
            // holds at that moment.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer "+auth);
                return headers;
            }
        };

        // Queued on the shared VolleyQueue, obtained with the application context.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }



    /**
     * The same reporte request with usuario_id added, filling the U fields and spinner5. It is the
     * only callback that enables the especifico button.
     */
    private void getReporteGSpinnerU(View v){
        //BOLETA
        //Reporte usuario
        Map<String, String> params = new HashMap<String, String>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        Log.e("usuario_id",id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/reporte", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String codigo = response.getString("codigo");
                    Log.e("reporteU", String.valueOf(response));
                    switch (codigo) {
                        case "200":
                            spinner5 = (Spinner) v.findViewById(R.id.spinner5);
                            List<String> list = new ArrayList<String>();
                            JSONObject contenido = response.getJSONObject("response");
                            String contenidoS;
                            // The per-user print button becomes usable as soon as this reply
                            // succeeds, even if the other per-user replies have not arrived.
                            especifico.setEnabled(true);
                            contenidoS = ("Información General Usuario ↓");
                            list.add(contenidoS);

                            cant_boletas_diaU = contenido.getString("cant_boletas_dia");
                                contenidoS = ("Cantidad de boletas del día: " + contenido.getString("cant_boletas_dia"));
                                list.add(contenidoS);


                            monto_boletas_diaU = contenido.getString("monto_boletas_dia");
                            if(monto_boletas_diaU.equals("null")){
                                monto_boletas_diaU = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaU)));
                                list.add(contenidoS);

                            }

                            cant_boletas_dia_anteriorU = contenido.getString("cant_boletas_dia_anterior");

                                contenidoS = ("Cant. boletas día anterior: " +cant_boletas_dia_anteriorU);
                            list.add(contenidoS);

                            monto_boletas_dia_anteriorU = contenido.getString("monto_boletas_dia_anterior");
                            if(monto_boletas_dia_anteriorU.equals("null")){
                                monto_boletas_dia_anteriorU = "0";
                                contenidoS = ("Ingresos dia anterior: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_dia_anteriorU)));
                                list.add(contenidoS);

                            }


                                // Stored as returned; this is the field declared without a "0"
                                // default.
                                cant_boletas_semanaU = contenido.getString("cant_boletas_semana");

                                contenidoS = ("Cant. boletas semana: " +cant_boletas_semanaU);
                                list.add(contenidoS);


                            cant_boletas_mesU = contenido.getString("cant_boletas_mes");
                            if(cant_boletas_mesU.equals("null")){
                                cant_boletas_mesU = "0";
                                contenidoS = ("Cant. boletas último mes: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Cant. boletas último mes: " + contenido.getString("cant_boletas_mes"));
                                list.add(contenidoS);
                            }


                            monto_boletas_mesU = contenido.getString("monto_boletas_mes");
                            if(monto_boletas_mesU.equals("null")){
                                monto_boletas_mesU = "0";
                                contenidoS = ("Ingresos último mes: 0");
                                list.add(contenidoS);
                            }else{
                            contenidoS = ("Ingresos último mes: " + contenido.getString("monto_boletas_mes"));
                            list.add(contenidoS);
                            }


                            cant_boletas_mes_anteriorU = contenido.getString("cant_boletas_mes_anterior");
                            if(cant_boletas_mes_anteriorU.equals("null")){
                                cant_boletas_mes_anteriorU = "0";
                                contenidoS = ("Cant. boletas mes anterior: 0");
                                list.add(contenidoS);
                            }else{
                            contenidoS = ("Cant. boletas mes anterior: " + contenido.getString("cant_boletas_mes_anterior"));
                            list.add(contenidoS);}

                            monto_boletas_mes_anteriorU = contenido.getString("monto_boletas_mes_anterior");
                            if(monto_boletas_mes_anteriorU.equals("null")){
                                monto_boletas_mes_anteriorU = "0";
                                contenidoS = ("Total en ventas mes anterior: 0");
                                list.add(contenidoS);
                            }else{
                            contenidoS = ("Total en ventas mes anterior: " + contenido.getString("monto_boletas_mes_anterior"));
                            list.add(contenidoS);}

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                        android.R.layout.simple_spinner_item, list);
                                dataAdapter.setDropDownViewResource
                                        (android.R.layout.simple_spinner_dropdown_item);
                                spinner5.setAdapter(dataAdapter);

                                break;
                            case "420":

                                Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                                break;
                            default:

                                Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof NetworkError) {
                    } else if (error instanceof ParseError) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer "+auth);
                    return headers;
                }
            };

            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);


    }


    /**
     * Posts rut_comercio to the resumen_diario URL and fills the E G fields and spinner2. Unlike
     * the reporte reply, this one also carries a week amount, and both week values are
     * null-checked. These are the fields the general slip prints first.
     */
    private void getReporteB_ESpinnerG(View v){
        //MANTENEDOR DE BOLETA EXENTA
        //Resúmen diario
        Map<String, String> params;
        params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/resumen_diario", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    Log.e("resumen_diarioG", String.valueOf(response));
                    switch (codigo) {

                        case "200":
                            spinner2 = (Spinner) v.findViewById(R.id.spinner2);
                            List<String> list = new ArrayList<String>();
                            JSONObject contenido = response.getJSONObject("response");
                            String contenidoS;

                            // A successful merchant-wide summary also enables the general print
                            // button.
                            general.setEnabled(true);

                            contenidoS = ("Información Boleta Exenta Diaria General ↓");
                            list.add(contenidoS);
                            cant_boletasE_diaG = contenido.getString("cant_boletas_dia");
                            contenidoS = ("Cantidad de boletas del día: " + contenido.getString("cant_boletas_dia"));
                            list.add(contenidoS);

                            monto_boletasE_diaG = contenido.getString("monto_boletas_dia");
                            if (monto_boletasE_diaG.equals("null")) {
                                monto_boletasE_diaG = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                                list.add(contenidoS);

                            }

                            cant_boletasE_dia_anteriorG = contenido.getString("cant_boletas_dia_anterior");

                            contenidoS = ("Cant. boletas día anterior: " + cant_boletasE_dia_anteriorG);
                            list.add(contenidoS);

                            monto_boletasE_dia_anteriorG = contenido.getString("monto_boletas_dia_anterior");
                            if (monto_boletasE_dia_anteriorG.equals("null")) {
                                monto_boletasE_dia_anteriorG = "0";
                                contenidoS = ("Ingresos dia anterior: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)));
                                list.add(contenidoS);

                            }

                            // Both week values are stored as "0" when the reply holds a JSON null.
                            cant_boletasE_semanaG = contenido.getString("cant_boletas_semana");
                            if (cant_boletasE_semanaG.equals("null")) {
                                cant_boletasE_semanaG = "0";
                                contenidoS = ("Cant. boletasE de la semana: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Cant. boletas de la semana: " + cant_boletasE_semanaG);
                                list.add(contenidoS);
                            }

                            // The week amount is shown as returned, without grouping, unlike the
                            // day amounts above.
                            monto_boletasE_semanaG = contenido.getString("monto_boletas_semana");
                            if (monto_boletasE_semanaG.equals("null")) {
                                monto_boletasE_semanaG = "0";
                                contenidoS = ("Monto. boletas de la semana: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Monto. boletas de la semana: " + monto_boletasE_semanaG);
                                list.add(contenidoS);
                            }

                            cant_boletasE_mesG = contenido.getString("cant_boletas_mes");
                            if (cant_boletasE_mesG.equals("null")) {
                                cant_boletasE_mesG = "0";
                                contenidoS = ("Cant. boletas último mes: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Cant. boletas último mes: " + contenido.getString("cant_boletas_mes"));
                                list.add(contenidoS);
                            }


                            monto_boletasE_mesG = contenido.getString("monto_boletas_mes");
                            if (monto_boletasE_mesG.equals("null")) {
                                monto_boletasE_mesG = "0";
                                contenidoS = ("Ingresos último mes: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Ingresos último mes: " + contenido.getString("monto_boletas_mes"));
                                list.add(contenidoS);
                            }


                            cant_boletasE_mes_anteriorG = contenido.getString("cant_boletas_mes_anterior");
                            if (cant_boletasE_mes_anteriorG.equals("null")) {
                                cant_boletasE_mes_anteriorG = "0";
                                contenidoS = ("Cant. boletas mes anterior: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Cant. boletas mes anterior: " + contenido.getString("cant_boletas_mes_anterior"));
                                list.add(contenidoS);
                            }

                            monto_boletasE_mes_anteriorG = contenido.getString("monto_boletas_mes_anterior");
                            if (monto_boletasE_mes_anteriorG.equals("null")) {
                                monto_boletasE_mes_anteriorG = "0";
                                contenidoS = ("Total en ventas mes anterior: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Total en ventas mes anterior: " + contenido.getString("monto_boletas_mes_anterior"));
                                list.add(contenidoS);
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            spinner2.setAdapter(dataAdapter);

                            break;
                        case "420":

                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;
                        default:

                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer "+auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Per-user resumen_diario request. It fills the E U fields and spinner6, which the per-user
     * slip prints in its first section.
     */
    private void getReporteB_ESpinnerU(View v){
        //MANTENEDOR DE BOLETA EXENTA
        //Resúmen diario
            Map<String, String> params = new HashMap<>();
            params.put("rut_comercio", rut_comercio);
            params.put("usuario_id", id_usuario);
            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/resumen_diario", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String codigo = response.getString("codigo");
                        Log.e("resumen_diarioU", String.valueOf(response));
                        switch (codigo) {

                            case "200":
                                spinner6 = (Spinner) v.findViewById(R.id.spinner6);
                                List<String> list = new ArrayList<String>();
                                JSONObject contenido = response.getJSONObject("response");
                                String contenidoS;

                                // On success this enables the general button, not especifico;
                                // especifico depends on the per-user reporte reply alone.
                                general.setEnabled(true);

                                contenidoS = ("Información Boleta Exenta Diaria Usuario ↓");
                                list.add(contenidoS);
                                cant_boletasE_diaU = contenido.getString("cant_boletas_dia");
                                contenidoS = ("Cantidad de boletas del día: " + contenido.getString("cant_boletas_dia"));
                                list.add(contenidoS);

                                monto_boletasE_diaU = contenido.getString("monto_boletas_dia");
                                if (monto_boletasE_diaU.equals("null")) {
                                    monto_boletasE_diaU = "0";
                                    contenidoS = ("Ingreso por boletas del día: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                                    list.add(contenidoS);

                                }

                                cant_boletasE_dia_anteriorU = contenido.getString("cant_boletas_dia_anterior");

                                contenidoS = ("Cant. boletas día anterior: " + cant_boletasE_dia_anteriorU);
                                list.add(contenidoS);

                                monto_boletasE_dia_anteriorU = contenido.getString("monto_boletas_dia_anterior");
                                if (monto_boletasE_dia_anteriorU.equals("null")) {
                                    monto_boletasE_dia_anteriorU = "0";
                                    contenidoS = ("Ingresos dia anterior: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)));
                                    list.add(contenidoS);

                                }

                                cant_boletasE_semanaU = contenido.getString("cant_boletas_semana");
                                if (cant_boletasE_semanaU.equals("null")) {
                                    cant_boletasE_semanaU = "0";
                                    contenidoS = ("Cant. boletas de la semana: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Cant. boletas de la semana: " + cant_boletasE_semanaU);
                                    list.add(contenidoS);
                                }
                                monto_boletasE_semanaU = contenido.getString("monto_boletas_semana");
                                if (monto_boletasE_semanaU.equals("null")) {
                                    monto_boletasE_semanaU = "0";
                                    contenidoS = ("Monto. boletas de la semana: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Monto. boletas de la semana: " + monto_boletasE_semanaU);
                                    list.add(contenidoS);
                                }

                                cant_boletasE_mesU = contenido.getString("cant_boletas_mes");
                                if (cant_boletasE_mesU.equals("null")) {
                                    cant_boletasE_mesU = "0";
                                    contenidoS = ("Cant. boletas último mes: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Cant. boletas último mes: " + contenido.getString("cant_boletas_mes"));
                                    list.add(contenidoS);
                                }


                                monto_boletasE_mesU = contenido.getString("monto_boletas_mes");
                                if (monto_boletasE_mesU.equals("null")) {
                                    monto_boletasE_mesU = "0";
                                    contenidoS = ("Ingresos último mes: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Ingresos último mes: " + contenido.getString("monto_boletas_mes"));
                                    list.add(contenidoS);
                                }


                                cant_boletasE_mes_anteriorU = contenido.getString("cant_boletas_mes_anterior");
                                if (cant_boletasE_mes_anteriorU.equals("null")) {
                                    cant_boletasE_mes_anteriorU = "0";
                                    contenidoS = ("Cant. boletas mes anterior: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Cant. boletas mes anterior: " + contenido.getString("cant_boletas_mes_anterior"));
                                    list.add(contenidoS);
                                }

                                monto_boletasE_mes_anteriorU = contenido.getString("monto_boletas_mes_anterior");
                                if (monto_boletasE_mes_anteriorU.equals("null")) {
                                    monto_boletasE_mes_anteriorU = "0";
                                    contenidoS = ("Total en ventas mes anterior: 0");
                                    list.add(contenidoS);
                                } else {
                                    contenidoS = ("Total en ventas mes anterior: " + contenido.getString("monto_boletas_mes_anterior"));
                                    list.add(contenidoS);
                                }

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                        android.R.layout.simple_spinner_item, list);
                                dataAdapter.setDropDownViewResource
                                        (android.R.layout.simple_spinner_dropdown_item);
                                spinner6.setAdapter(dataAdapter);

                                break;
                            case "420":

                                Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                                break;
                            default:

                                Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof NetworkError) {
                    } else if (error instanceof ParseError) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer "+auth);
                    return headers;
                }
            };

            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Posts rut_comercio to the imprimir_ultima URL and fills the IU G fields and spinner3. Its
     * "response" is a single object describing one receipt.
     */
    private void getReporteGuiaSpinnerG(View v) {
        //IMPRIMIR ULTIMA
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/imprimir_ultima", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    Log.e("imprimir_ultimaG", String.valueOf(response));
                    switch (codigo) {

                        case "200":
                            spinner3 = (Spinner) v.findViewById(R.id.spinner3);
                            List<String> list = new ArrayList<String>();
                            // Re-parses the reply's text into a new JSONObject before reading
                            // "response"; the content read is the same as reading it from response
                            // directly.
                            JSONObject contenido = (new JSONObject(String.valueOf(response))).getJSONObject("response");
                            String contenidoS;

                            general.setEnabled(true);

                            contenidoS = ("Información Imprimir Ultima General ↓");
                            list.add(contenidoS);
                            // folio is read without a null check, so a JSON null would be stored
                            // and printed as "null".
                            IUfolioG = contenido.getString("folio");
                            Log.e("Folio",IUfolioG);
                            contenidoS = ("Folio: " + IUfolioG);
                            list.add(contenidoS);

                            IUmonto_totalG = contenido.getString("monto_total");
                            if (IUmonto_totalG.equals("null")) {
                                IUmonto_totalG = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalG)));
                                list.add(contenidoS);

                            }

                            IUmedio_de_pagoG = contenido.getString("medio_de_pago");

                            contenidoS = ("Medio de pago: " + IUmedio_de_pagoG);
                            list.add(contenidoS);

                            IUanuladaG = contenido.getString("is_anulada");
                            // Only the exact text "0" counts as not voided; "1", "null" or any
                            // other value shows SI.
                            if(IUanuladaG.equals("0")){
                                contenidoS = ("Anulada No");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Anulada: SI");
                                list.add(contenidoS);}

                            IUrut_receptorG = contenido.getString("rut_receptor");
                            // A JSON null rut_receptor is stored as "0", so both the spinner and
                            // the slip show "Rut receptor: 0".
                            if (IUrut_receptorG.equals("null")) {
                                IUrut_receptorG = "0";
                                contenidoS = ("Rut receptor: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Rut receptor: " + IUrut_receptorG);
                                list.add(contenidoS);

                            }

                            // The remaining receiver fields have no null check and are stored
                            // exactly as getString returns them.
                            IUrazon_social_receptorG = contenido.getString("razon_social_receptor");
                            contenidoS = ("Razon social : " + IUrazon_social_receptorG);
                            list.add(contenidoS);

                            IUgiro_receptorG = contenido.getString("giro_receptor");
                            contenidoS = ("Giro Receptor : " + IUgiro_receptorG);
                            list.add(contenidoS);

                            IUdireccion_receptorG = contenido.getString("direccion_receptor");
                            contenidoS = ("Direccion receptor: " + IUdireccion_receptorG);
                            list.add(contenidoS);

                            IUcomuna_receptorG = contenido.getString("comuna_receptor");

                            contenidoS = ("Comuna receptor: " + IUcomuna_receptorG);
                            list.add(contenidoS);

                            IUdteG = contenido.getString("dte");
                            contenidoS = ("Dte: " + IUdteG);
                            list.add(contenidoS);

                            IUcorreo_receptorG = contenido.getString("correo_receptor");
                            contenidoS = ("Correo receptor: " + IUcorreo_receptorG);
                            list.add(contenidoS);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            spinner3.setAdapter(dataAdapter);

                            break;
                        case "420":

                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;
                        default:

                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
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
     * Per-user imprimir_ultima request. It fills the IU U fields and spinner7 under the same rules
     * as the merchant-wide version.
     */
    private void getReporteGuiaSpinnerU(View v) {
        //IMPRIMIR ULTIMA
        //USUARIO
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/imprimir_ultima", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    Log.e("imprimir_ultimaU", String.valueOf(response));
                    switch (codigo) {

                        case "200":
                            spinner7 = (Spinner) v.findViewById(R.id.spinner7);
                            List<String> list = new ArrayList<String>();
                            JSONObject contenido = (new JSONObject(String.valueOf(response))).getJSONObject("response");
                            String contenidoS;

                            // Enables general, as the other per-user callbacks do, except the
                            // reporte one.
                            general.setEnabled(true);

                            contenidoS = ("Información Imprimir Ultima Usuario ↓");
                            list.add(contenidoS);
                            IUfolioU = contenido.getString("folio");
                            Log.e("Folio",IUfolioU);
                            contenidoS = ("Folio: " + IUfolioU);
                            list.add(contenidoS);

                            IUmonto_totalU = contenido.getString("monto_total");
                            if (IUmonto_totalU.equals("null")) {
                                IUmonto_totalU = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalU)));
                                list.add(contenidoS);

                            }

                            IUmedio_de_pagoU = contenido.getString("medio_de_pago");
                            contenidoS = ("Medio de pago: " + IUmedio_de_pagoU);
                            list.add(contenidoS);

                            IUanuladaU = contenido.getString("is_anulada");
                            if(IUanuladaU.equals("0")){
                                contenidoS = ("Anulada No");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Anulada: SI");
                                list.add(contenidoS);}

                            IUrut_receptorU = contenido.getString("rut_receptor");
                            if (IUrut_receptorU.equals("null")) {
                                IUrut_receptorU = "0";
                                contenidoS = ("Rut receptor: 0");
                                list.add(contenidoS);
                            } else {
                                contenidoS = ("Rut receptor: " + IUrut_receptorU);
                                list.add(contenidoS);

                            }

                            IUrazon_social_receptorU = contenido.getString("razon_social_receptor");
                            contenidoS = ("Razon social : " + IUrazon_social_receptorU);
                            list.add(contenidoS);

                            IUgiro_receptorU = contenido.getString("giro_receptor");
                            contenidoS = ("Giro Receptor : " + IUgiro_receptorU);
                            list.add(contenidoS);

                            IUdireccion_receptorU = contenido.getString("direccion_receptor");
                            contenidoS = ("Direccion receptor: " + IUdireccion_receptorU);
                            list.add(contenidoS);

                            IUcomuna_receptorU = contenido.getString("comuna_receptor");
                            contenidoS = ("Comuna receptor: " + IUcomuna_receptorU);
                            list.add(contenidoS);

                            IUdteU = contenido.getString("dte");
                            contenidoS = ("Dte: " + IUdteU);
                            list.add(contenidoS);

                            IUcorreo_receptorU = contenido.getString("correo_receptor");
                            contenidoS = ("Correo receptor: " + IUcorreo_receptorU);
                            list.add(contenidoS);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            spinner7.setAdapter(dataAdapter);

                            break;
                        case "420":

                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;
                        default:

                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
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
     * Posts rut_comercio to the consulta_diaria URL. Here "response" is an array, and only its
     * element 0 is read into the folio G fields and spinner4.
     */
    private void getReporteFSpinnerG(View v) {
        //Consulta diaria, primer registro
        Map<String, String> params = new HashMap<String, String>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/consulta_diaria", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    Log.e("consulta_diariaG", String.valueOf(response));
                    switch (codigo){
                        case "200":

                            spinner4 = (Spinner) v.findViewById(R.id.spinner4);
                            List<String> list =new ArrayList<String>();
                            // getJSONArray throws JSONException if "response" is an object or
                            // null, which ends the callback before anything is stored.
                            JSONArray contenido = response.getJSONArray("response");
                            // An empty array makes getJSONObject(0) throw JSONException. Because
                            // this comes before setEnabled below, an empty reply neither fills
                            // fields nor enables the general button.
                            JSONObject contenido2 = contenido.getJSONObject(0);
                            String contenidoS;

                            general.setEnabled(true);

                            contenidoS = ("Información Boleta Exenta General ↓");
                            list.add(contenidoS);
                            folioG = contenido2.getString("folio");
                            Log.e("Folio",folioG);
                            contenidoS = ("Folio: " + folioG);
                            list.add(contenidoS);

                            monto_totalG = contenido2.getString("monto_total");
                            if(monto_totalG.equals("null")){
                                monto_totalG = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)));
                                list.add(contenidoS);

                            }

                            medio_de_pagoG = contenido2.getString("medio_de_pago");

                            contenidoS = ("Medio de pago: " + medio_de_pagoG);
                            list.add(contenidoS);

                            anuladaG = contenido2.getString("is_anulada");
                            if(anuladaG.equals("0")){
                                contenidoS = ("Anulada No");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Anulada: SI");
                                list.add(contenidoS);}

                            rut_receptorG = contenido2.getString("rut_receptor");
                            if(rut_receptorG.equals("null")){
                                rut_receptorG = "0";
                                contenidoS = ("Rut receptor: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Rut receptor: " + rut_receptorG);
                                list.add(contenidoS);

                            }

                            razon_social_receptorG = contenido2.getString("razon_social_receptor");
                            contenidoS = ("Razon social : " + razon_social_receptorG);
                            list.add(contenidoS);

                            giro_receptorG = contenido2.getString("giro_receptor");
                            contenidoS = ("Giro Receptor : " + giro_receptorG);
                            list.add(contenidoS);

                            direccion_receptorG = contenido2.getString("direccion_receptor");
                            contenidoS = ("Direccion receptor: " + direccion_receptorG);
                            list.add(contenidoS);

                            comuna_receptorG = contenido2.getString("comuna_receptor");
                            contenidoS = ("Comuna receptor: " + comuna_receptorG);
                            list.add(contenidoS);

                            dteG = contenido2.getString("dte");
                            contenidoS = ("Dte: " + dteG);
                            list.add(contenidoS);

                            correo_receptorG = contenido2.getString("correo_receptor");
                            contenidoS = ("Correo receptor: " + correo_receptorG);
                            list.add(contenidoS);

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                    android.R.layout.simple_spinner_item, list);
                                dataAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                                spinner4.setAdapter(dataAdapter);

                                break;
                       case"420":

                           Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                           break;
                        default:

                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer "+auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Per-user consulta_diaria request. It reads element 0 into the U folio fields and spinner8,
     * with the same empty-array behaviour as the merchant-wide version.
     */
    private void getReporteFSpinnerU(View v) {
        //Consulta diaria del usuario, primer registro
        Map<String, String> params = new HashMap<String, String>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cajademo.example/dte/boleta_exenta/consulta_diaria", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    Log.e("consulta_diariaU", String.valueOf(response));
                    switch (codigo){
                        case "200":

                            spinner8 = (Spinner) v.findViewById(R.id.spinner8);
                            List<String> list =new ArrayList<String>();
                            JSONArray contenido = response.getJSONArray("response");
                            JSONObject contenido2 = contenido.getJSONObject(0);
                            String contenidoS;

                            // As with the merchant-wide reply, this runs only after element 0 was
                            // found, so an empty array leaves the button as it was.
                            general.setEnabled(true);

                            contenidoS = ("Información Boleta Exenta Usuario ↓");
                            list.add(contenidoS);

                            folioU = contenido2.getString("folio");
                            Log.e("Folio",folioU);
                            contenidoS = ("Folio: " + folioU);
                            list.add(contenidoS);

                            monto_totalU = contenido2.getString("monto_total");
                            if(monto_totalU.equals("null")){
                                monto_totalU = "0";
                                contenidoS = ("Ingreso por boletas del día: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)));
                                list.add(contenidoS);

                            }

                            medio_de_pagoU = contenido2.getString("medio_de_pago");
                            contenidoS = ("Medio de pago: " + medio_de_pagoU);
                            list.add(contenidoS);

                            anuladaU = contenido2.getString("is_anulada");
                            if(anuladaU.equals("0")){
                                contenidoS = ("Anulada No");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Anulada: SI");
                                list.add(contenidoS);}


                            rut_receptorU = contenido2.getString("rut_receptor");
                            if(rut_receptorU.equals("null")){
                                rut_receptorU = "0";
                                contenidoS = ("Rut receptor: 0");
                                list.add(contenidoS);
                            }else{
                                contenidoS = ("Rut receptor: " + rut_receptorU);
                                list.add(contenidoS);

                            }

                            razon_social_receptorU = contenido2.getString("razon_social_receptor");
                            contenidoS = ("Razon social : " + razon_social_receptorU);
                            list.add(contenidoS);

                            giro_receptorU = contenido2.getString("giro_receptor");
                            contenidoS = ("Giro Receptor : " + giro_receptorU);
                            list.add(contenidoS);

                            direccion_receptorU = contenido2.getString("direccion_receptor");
                            contenidoS = ("Direccion receptor: " + direccion_receptorU);
                            list.add(contenidoS);

                            comuna_receptorU = contenido2.getString("comuna_receptor");
                            contenidoS = ("Comuna receptor: " + comuna_receptorU);
                            list.add(contenidoS);

                            dteU = contenido2.getString("dte");
                            contenidoS = ("Dte: " + dteU);
                            list.add(contenidoS);

                            correo_receptorU = contenido2.getString("correo_receptor");
                            contenidoS = ("Correo receptor: " + correo_receptorU);
                            list.add(contenidoS);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            spinner8.setAdapter(dataAdapter);

                            break;
                        case"420":

                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;
                        default:

                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer "+auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
}




    /**
     * Only the local socket leads to printing. If only btsocket is set, the outer check passes and
     * the no-printer toast shows. Each printCustomIntegrado call queues its own task on the pool,
     * so the line order on paper depends on the pool running tasks in submission order.
     */
    protected void imprimir(String tipo) {
        // Runs the adapter, device and socket lookup every time, with its toasts, before the null
        // checks below.
        LoadBluetoothPrinter();
        if (btsocket != null || socket != null) {
            if (socket != null) {

                // If getOutputStream fails here the stream stays null, but the outer try below
                // asks again. An IOException there ends the whole print, and no line is queued.
                OutputStream opstream = null;
                try {
                    opstream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = opstream;
                try {
                    try {
                        // Sleeps one second on the calling thread. When reached from a button
                        // click this is the main thread, so the screen does not respond during the
                        // pause.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    outputStream = socket.getOutputStream();
                    // This command is written directly on this thread, so it reaches the socket
                    // before any of the pool tasks queued below.
                    byte[] printformat = {0x1B, 0x21, 0x03};
                    outputStream.write(printformat);

                    // Day, month and four-digit year, then 24-hour hours and minutes, in the
                    // default time zone. It is taken once, so every line of the slip shows the
                    // same time.
                    fecha = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
                    // Exactly "general" selects the merchant-wide fields. Any other type,
                    // including "especifico", prints the per-user fields with id_usuario in the
                    // heading.
                    if (tipo.equals("general")) {
                        // Each call only builds the line's text here and queues a task; the bytes
                        // reach the printer later, from the pool.
                        printCustomIntegrado("Resumen general boletas exentas:", 1, 1);

                        printCustomIntegrado(nombre_comercio, 1, 1);
                        printCustomIntegrado("Fecha: " + fecha, 0, 0);

                        printCustomIntegrado("Resumen boleta Exenta General:", 1, 1);
                        // The first section prints the resumen_diario values, not the reporte
                        // values shown in spinner1.
                        printCustomIntegrado("Boletas del dia: " + cant_boletasE_diaG, 1, 0);
                        if (monto_boletasE_diaG.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)), 1, 0);
                        }
                        printCustomIntegrado("Boletas del dia Anterior: " + cant_boletasE_dia_anteriorG, 1, 0);
                        if (monto_boletasE_dia_anteriorG.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)), 1, 0);
                        }
                        printCustomIntegrado("Boletas del Mes: " + cant_boletasE_mesG, 1, 0);
                        // parseInt needs these to be plain integers. The defaults and the
                        // callbacks' replacement of "null" give "0", which prints as "Ventas del
                        // Mes: 0".
                        printCustomIntegrado("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesG)), 1, 0);
                        printCustomIntegrado("Boletas del Mes Anterior: " + cant_boletasE_mes_anteriorG, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorG)), 1, 0);


                        // Second section: the imprimir_ultima receipt, printed with the same
                        // voided and receiver rules the callback used on screen.
                        printCustomIntegrado("Resumen boleta exenta ultima general:", 1, 1);
                        printCustomIntegrado("Folio: " + IUfolioG, 1, 0);
                        // The amount is printed as stored, without grouping, unlike the same value
                        // in spinner3.
                        printCustomIntegrado("Ingreso por boletas del día:" + IUmonto_totalG, 1, 0);
                        printCustomIntegrado("Medio de pago: " + IUmedio_de_pagoG, 1, 0);
                        if(IUanuladaG.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);
                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if (IUrut_receptorG.equals("null")) {
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Rut receptor: " + IUrut_receptorG, 1, 0);
                        }

                        printCustomIntegrado("Razon social : " + IUrazon_social_receptorG, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + IUgiro_receptorG, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + IUdireccion_receptorG, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + IUcomuna_receptorG, 1, 0);
                        printCustomIntegrado("Dte: " + IUdteG, 1, 0);
                        printCustomIntegrado("Correo receptor: " + IUcorreo_receptorG, 1, 0);


                        // Third section: element 0 of the consulta_diaria reply.
                        printCustomIntegrado("Resumen información boleta exenta diaria general:", 1, 1);
                        printCustomIntegrado("Folio: " + folioG, 1, 0);

                        if (monto_totalG.equals("null")) {
                            printCustomIntegrado("Ingreso por boletas del día: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)), 1, 0);
                        }
                        printCustomIntegrado("Medio de pago: " + medio_de_pagoG, 1, 0);
                        if(anuladaG.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);
                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if(rut_receptorG.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else{
                            printCustomIntegrado("Rut receptor: " +rut_receptorG, 1, 0);
                        }
                        printCustomIntegrado("Razon social : " + razon_social_receptorG, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + giro_receptorG, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + direccion_receptorG, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + comuna_receptorG, 1, 0);
                        printCustomIntegrado("Dte: " + dteG, 1, 0);
                        printCustomIntegrado("Correo receptor: " + correo_receptorG, 1, 0);

                        // The closing lines use size 0 with centre alignment. The two trailing
                        // newline strings add blank lines after the last text.
                        printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                        printCustomIntegrado("Somos CajaDemo. \n" + " \n" + " \n", 0, 1);

                    } else {

                        // Per-user slip: the same three sections built from the U fields, headed
                        // with id_usuario.
                        printCustomIntegrado("Resumen por usuario:" + id_usuario, 1, 1);

                        printCustomIntegrado(nombre_comercio, 1, 1);
                        printCustomIntegrado("Fecha: " + fecha, 0, 0);
                        printCustomIntegrado("Resumen boleta exenta usuario:", 1, 1);
                        printCustomIntegrado("Boletas del dia: " + cant_boletasE_diaU, 1, 0);
                        if (monto_boletasE_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)), 1, 0);
                        }
                        printCustomIntegrado("Boletas del dia Anterior: " + cant_boletasE_dia_anteriorU, 1, 0);
                        if (monto_boletasE_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)), 1, 0);
                        }
                        printCustomIntegrado("Boletas del Mes: " + cant_boletasE_mesU, 1, 0);
                        printCustomIntegrado("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesU)), 1, 0);
                        printCustomIntegrado("Boletas del Mes Anterior: " + cant_boletasE_mes_anteriorU, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorU)), 1, 0);


                        printCustomIntegrado("Resumen boleta exenta ultima usuario:", 1, 1);
                        printCustomIntegrado("Folio: " + IUfolioU, 1, 0);
                        printCustomIntegrado("Ingreso por boletas del día:" + IUmonto_totalU, 1, 0);
                        printCustomIntegrado("Medio de pago: " + IUmedio_de_pagoU, 1, 0);
                        if(IUanuladaU.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);
                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if (IUrut_receptorU.equals("null")) {
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Rut receptor: " + IUrut_receptorU, 1, 0);
                        }

                        printCustomIntegrado("Razon social : " + IUrazon_social_receptorU, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + IUgiro_receptorU, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + IUdireccion_receptorU, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + IUcomuna_receptorU, 1, 0);
                        printCustomIntegrado("Dte: " + IUdteU, 1, 0);
                        printCustomIntegrado("Correo receptor: " + IUcorreo_receptorU, 1, 0);


                        printCustomIntegrado("Resumen información boleta exenta diaria usuario:", 1, 1);
                        printCustomIntegrado("Folio: " + folioU, 1, 0);

                        if (monto_totalU.equals("null")) {
                            printCustomIntegrado("Ingreso por boletas del día: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)), 1, 0);
                        }
                        printCustomIntegrado("Medio de pago: " + medio_de_pagoU, 1, 0);
                        if(anuladaU.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);
                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if(rut_receptorU.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else{
                            printCustomIntegrado("Rut receptor: " +rut_receptorU, 1, 0);
                        }
                        printCustomIntegrado("Razon social : " + razon_social_receptorU, 1, 0);
                        printCustomIntegrado("Giro Receptor : " + giro_receptorU, 1, 0);
                        printCustomIntegrado("Direccion receptor: " + direccion_receptorU, 1, 0);
                        printCustomIntegrado("Comuna receptor: " + comuna_receptorU, 1, 0);
                        printCustomIntegrado("Dte: " + dteU, 1, 0);
                        printCustomIntegrado("Correo receptor: " + correo_receptorU, 1, 0);

                        printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                        printCustomIntegrado("Somos CajaDemo. \n" + " \n" + " \n", 0, 1);

                    }

                    // flush acts on the stream used for the direct write above. The queued line
                    // tasks fetch the stream from the socket field when they run, and may do so
                    // after this returns.
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Writes one line directly to the shared outputStream on the calling thread: a mode command
     * chosen by size, an alignment command chosen by align, the text bytes and a line end. A size
     * outside 0 to 3 writes no mode command, and an align outside 0 to 2 writes no alignment
     * command. In those cases the printer keeps its previous settings for that line.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
        try {
            switch (size) {
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }
            switch (align) {
                case 0:
                    //align left
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //align center
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //align right
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // getBytes uses the platform default charset, which on Android is UTF-8, so an
            // accented letter such as "í" is sent as two bytes.
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes PrinterCommands.FEED_LINE to the shared outputStream; like printCustom, it needs
     * imprimir to have set that stream first.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one task that sends a short command sequence. Each assignment to alineacion and
     * letratamano replaces the previous array. So the bytes sent are those from nextLines(1)
     * followed by those from performPrintAndFeedPaper(200).
     */
    private void printCustomIntegradoInicio(){


        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] alineacion;
                byte[] letratamano;
                byte[] printer_init = ESCUtil.init_printer();
                letratamano = ESCUtil.fontSizeSet((byte) 0x00);// selección de tamaño
                letratamano = ESCUtil.fontSizeSet((byte) 0x01);
                letratamano = ESCUtil.fontSizeSet((byte) 0x10);// selección de tamaño
                letratamano = ESCUtil.fontSizeSet((byte) 0x11);
                alineacion = ESCUtil.setLineHeight((byte) 0x10);// selección de altura de línea
                alineacion = ESCUtil.setLineHeight((byte) 0x1A);// selección de altura de línea
                alineacion = ESCUtil.setLineHeight((byte) 0x21);// selección de altura de línea
                alineacion = ESCUtil.setLineHeight((byte)0x32);// selección de altura de línea
                alineacion = ESCUtil.alignMode((byte) 0x00);// selección de alineación, izquierda.
                alineacion = ESCUtil.alignMode((byte) 0x01);// selección de alineación centro,
                alineacion = ESCUtil.alignMode((byte) 0x02);//selección de alineación derecha.
                alineacion = ESCUtil.nextLines(1);
                byte[] performPrint = ESCUtil.performPrintAndFeedPaper((byte) 200);// imprime y avanza el papel (200).
                byte[][] cmdBytes = {alineacion, performPrint};


                try {
                    // Reopens the socket from mBluetoothPrinterDevice when the field is null or
                    // not connected. An IOException from that or from the write is printed, and
                    // the task ends without output.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmdBytes);
            OutputStream OPStream = socket.getOutputStream();
            OPStream.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues a task that sends printer_init and then performPrintAndFeedPaper(200), and then
     * closes the stream and the socket. Queued after the line tasks, it ends the job. Any task
     * that runs after it finds the socket not connected and opens a new one through getSocket
     * before writing.
     */
    private void printCustomIntegradoFin(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] alineacion;
                byte[] letratamano;
                byte[] printer_init = ESCUtil.init_printer();
                letratamano = ESCUtil.fontSizeSet((byte) 0x00);// selección de tamaño
                letratamano = ESCUtil.fontSizeSet((byte) 0x01);
                letratamano = ESCUtil.fontSizeSet((byte) 0x10);// selección de tamaño
                letratamano = ESCUtil.fontSizeSet((byte) 0x11);
                alineacion = ESCUtil.setLineHeight((byte) 0x10);// selección de altura de línea
                alineacion = ESCUtil.setLineHeight((byte) 0x1A);// selección de altura de línea
                alineacion = ESCUtil.setLineHeight((byte) 0x21);// selección de altura de línea
                alineacion = ESCUtil.setLineHeight((byte)0x32);// selección de altura de línea
                alineacion = ESCUtil.alignMode((byte) 0x00);// selección de alineación, izquierda.
                alineacion = ESCUtil.alignMode((byte) 0x01);// selección de alineación centro,
                alineacion = ESCUtil.alignMode((byte) 0x02);//selección de alineación derecha.
                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] performPrint = ESCUtil.performPrintAndFeedPaper((byte) 200);// imprime y avanza el papel (200).
                byte[][] cmdBytes = {printer_init, performPrint};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream OPStream = socket.getOutputStream();
                    OPStream.write(data, 0, data.length);
                    // The field still refers to the closed socket after this; the isConnected
                    // check in later tasks detects that and replaces it.
                    OPStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Queues one task per line; msg, size and align are captured when the task is queued. Size 0
     * uses fontSizeSet(0x47) and size 1 uses fontSizeSet(0x48), each with alignMode 0, 1 or 2 from
     * align. Any other size or align, for example size 2, sends nothing for that line. For
     * example, ("Fecha: ...", 0, 0) sends alignMode(0x00), fontSizeSet(0x47), the text bytes and
     * nextLines(1).
     */
    private void printCustomIntegrado(String msg, int size, int align) {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Text bytes use the platform default charset, as in printCustom.
                byte[] title1 = msg.getBytes();
                byte[] nextLine = ESCUtil.nextLines(1);
                byte [] performPrint = ESCUtil.performPrintAndFeedPaper((byte) 200);// imprime y avanza el papel (200).

                byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
                byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
                byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
                byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
                switch (align) {
                    case 0:
                        //align left
                        ESCUtil.alignMode((byte) 0x00);
                        break;
                    case 1:
                        //align center
                        ESCUtil.alignMode((byte) 0x01);
                        break;
                    case 2:
                        //align right
                        ESCUtil.alignMode((byte) 0x02);// selección de alineación,
                        break;
                }
                // The size 0 chain and the size 1 chain below run one after the other. Since size
                // has a single value, at most one branch across the two chains sends anything.
                if (size == 0 && align == 0) {
                    byte[] alineacion = ESCUtil.alignMode((byte) 0x00);
                    byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = {alineacion, letratamano, title1, nextLine};

                    try {
                        // Each branch repeats the reopen check, so a socket closed by
                        // printCustomIntegradoFin, or lost between tasks, is replaced before
                        // writing.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream OPStream = socket.getOutputStream();
                        OPStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (size == 0 && align == 1) {
                        byte[] alineacion = ESCUtil.alignMode((byte) 0x01);
                        byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x47);
                        byte[][] cmdBytes = {alineacion, letratamano, title1, nextLine};

                        try {
                            if (socket == null || !socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                            }
                            byte[] data = ESCUtil.byteMerger(cmdBytes);
                            OutputStream OPStream = socket.getOutputStream();
                            OPStream.write(data, 0, data.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {

                        if (size == 0 && align == 2) {
                            byte[] alineacion = ESCUtil.alignMode((byte) 0x02);
                            byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x47);
                            byte[][] cmdBytes = {alineacion, letratamano, title1, nextLine};

                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                byte[] data = ESCUtil.byteMerger(cmdBytes);
                                OutputStream OPStream = socket.getOutputStream();
                                OPStream.write(data, 0, data.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                // Size 1, used for most report lines, takes the same path with fontSizeSet(0x48).
                if (size == 1 && align == 0) {
                    byte[] alineacion = ESCUtil.alignMode((byte) 0x00);
                    byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = {alineacion,letratamano, title1,nextLine};

                    try {
                        if(socket==null||!socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream OPStream = socket.getOutputStream();
                        OPStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (size == 1 && align == 1){
                        byte[] alineacion = ESCUtil.alignMode((byte) 0x01);
                        byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x48);
                        byte[][] cmdBytes = {alineacion,letratamano, title1,nextLine};

                        try {
                            if(socket==null||!socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                            }
                            byte[] data = ESCUtil.byteMerger(cmdBytes);
                            OutputStream OPStream = socket.getOutputStream();
                            OPStream.write(data, 0, data.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {

                        if (size == 1 && align == 2) {
                            byte[] alineacion = ESCUtil.alignMode((byte) 0x02);
                            byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x48);
                            byte[][] cmdBytes = {alineacion,letratamano, title1,nextLine};

                            try {
                                if(socket==null||!socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                byte[] data = ESCUtil.byteMerger(cmdBytes);
                                OutputStream OPStream = socket.getOutputStream();
                                OPStream.write(data, 0, data.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Queues a task that sends only nextLines(1), reopening the socket first if it is null or not
     * connected.
     */
    private void printNewLineIntegrado() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] printer_init = ESCUtil.init_printer();
                byte[] nextLine = ESCUtil.nextLines(1);
                byte[][] cmdBytes = {nextLine};


                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream OPStream = socket.getOutputStream();
                    OPStream.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }



    /**
     * Contract the host activity must implement; onAttach rejects any host that does not.
     */
    public interface  OnFragmentInteractionListener   {
        void onFragmentInteraction(Uri uri);
}
    /**
     * This returns the application context, which stays set while detached; every adapter built
     * in the response callbacks uses it.
     */
    private Context getAplicationContext(){
    // Valid only after onCreate has set activity; onCreateView and the response callbacks both run
    // after that.
    return activity.getApplicationContext();
}
}
