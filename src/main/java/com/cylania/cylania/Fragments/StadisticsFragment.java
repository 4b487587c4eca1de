/*
 * Shows sales reports for one merchant, fetched with Volley, and prints them on a Bluetooth
 * receipt printer. Building the view queues eight POST requests: receipts, exempt receipts,
 * dispatch guides and invoices, each once for the whole merchant and once for one user. Each
 * response fills one spinner with readable lines and stores the raw figures in string fields.
 * imprimir reads those fields when a print button is pressed and sends the general or per-user
 * summary line by line as ESCUtil command bytes. Only a successful per-user invoice response
 * enables the buttons.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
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

public class StadisticsFragment extends Fragment{
    //bluetoothprinter
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Printer device found by LoadBluetoothPrinter; the print tasks also use it to open a new
     * socket when socket is null or disconnected.
     */
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Socket shared by every print path. imprimir writes through its stream directly, and each
     * queued print task checks it and replaces it when it is null or not connected.
     */
    private BluetoothSocket socket = null;
    /**
     * Set true when BluetoothUtil returns an adapter and false when it returns none, even if no
     * printer device is then found.
     */
    private boolean isBluetoothOpen = false;

    private static BluetoothSocket btsocket;

    /**
     * Static, so every instance of this fragment shares it. imprimir assigns it from socket before
     * any text is written; printCustom and printNewLine write to it and need imprimir to have run
     * first.
     */
    private static OutputStream outputStream;

    /**
     * Host callback, set in onAttach and cleared in onDetach, so it is non-null only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    //Strings
    private String auth_token;
    /**
     * Read from the "id" argument. newInstance stores the same usuario_id value under that key, so
     * it equals usuario_id. It is sent as "usuario_id" in the per-user requests and printed in the
     * per-user report header.
     */
    private String id_usuario;
    private String nombre_usuario;
    private String nombre_comercio;
    private String rut_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String usuario_id;
    private String numero_boleta;
    /**
     * Print timestamp, rebuilt on each imprimir call from the device clock, so two prints show
     * their own times.
     */
    private String fecha;


    /**
     * Report kind chosen by the last print button press. imprimir compares its argument only with
     * "general"; any other value prints the per-user report.
     */
    private String tipo;
    /**
     * Print and navigation buttons. onCreateView disables all five, and only getReporteFSpinnerU
     * enables them, after a successful response.
     */
    private Button general, especifico ,Bexentas,Bguias,Bfacturas;

    /**
     * Support fragment manager of the host activity, taken in onCreate and used by openFragment to
     * swap the screen.
     */
    private FragmentManager manager;

    private TextView cant_boletas_dia_tv, monto_boletas_dia_tv,
            cant_boletas_semana_tv,cant_boletas_mes_tv, monto_boletas_mes_tv
            ,monto_boletas_semana_tv,cant_emp,vent_emp,anterior_emp,ventasmesanterior,ventasanterioremp,boletasmesanterior
            ,boletasmesemp,mesant16,mesant13, empleadoventasmesant, contenidos;

    String cant_empv,vent_empv,anterior_empv,ventasanteriorempv,boletasempv,mesantv16,mesantv13,empleadoventasmesantv;
    int ventasmesempint, ventasmesempint16, ventasmesempint13;

    /**
     * Host activity cast in onCreate. It supplies the title, the application context for adapters
     * and toasts, and the Volley queue context.
     */
    private AppCompatActivity activity;
    //Spinners
    private Spinner spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,spinner8;
    /**
     * Holds the same "auth_token" argument as auth_token. The request headers read this copy to
     * build the Bearer Authorization value.
     */
    private String auth;
    /**
     * Chart views used by the three chart builders. Each builder calls methods on its chart, so
     * the field must hold a view before that builder runs.
     */
    BarChart moneyBarGraph,receiptsBarGraph,payTypesBarGraph;
    private LinearLayout linear4,info,grafico1,grafico2,grafico3;
    /**
     * Colour resolved once in onCreate from R.color.midOrange and applied to the bars of all three
     * charts.
     */
    private int graphColor;


    /**
     * Packs the merchant, session and contact strings into the fragment arguments so they can be
     * restored from the Bundle. usuario_id is stored under both "id" and "usuario_id". The second
     * "auth_token" put writes the same value again.
     */
    public static Fragment newInstance(String rut_comercio, String auth_token, String usuario_id, String nombre_comercio, String nombre_usuario, String direccion, String ciudad, String telefono)
    {
        Fragment fragment = new StadisticsFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio" , rut_comercio);
        args.putString("auth_token" , auth_token);
        args.putString("id" , usuario_id);
        args.putString("usuario_id" , usuario_id);
        args.putString("nombre_comercio" , nombre_comercio);
        args.putString("nombre_usuario" , nombre_usuario);
        args.putString("auth_token" , auth_token);
        args.putString("direccion" , direccion);
        args.putString("ciudad" , ciudad);
        args.putString("telefono" , telefono);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments can be null when the fragment is created without newInstance. Then every
        // string field stays null, and the report requests send a null rut_comercio.
        Bundle args = getArguments();
        // The host must be an AppCompatActivity; any other activity type makes this cast throw
        // ClassCastException before any field is filled.
        activity = (AppCompatActivity) getActivity();
        // The manager is taken from the activity, not from getParentFragmentManager, so
        // openFragment replaces content in the activity's own container.
        manager = activity.getSupportFragmentManager();
        if(args!=null)
        {
            auth = args.getString("auth_token");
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

        // Resolved against the application context so the colour does not depend on this
        // fragment's view, which does not exist yet in onCreate.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }
    //Funcion de conexion bluetooth con la impresora.
    public void LoadBluetoothPrinter() {
        // A fresh lookup of adapter, device and socket runs on every print, so a printer paired
        // after the screen opened is still found. If getSocket throws, the method returns after a
        // toast and socket keeps its previous value, possibly null.
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
        } else {
            isBluetoothOpen = true;
            // BluetoothUtil picks the printer from the adapter; a null result means no matching
            // device, and the method only shows a toast without touching socket.
            mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
            if (mBluetoothPrinterDevice == null) {
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Only socket creation is inside this try. The success toast below appears
                    // only when getSocket returns without throwing.
                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_stadistics, container, false);
        // The title is set each time the view is created, so coming back to this screen restores
        // it after the detail screens change it.
        activity.setTitle("Reportes y estadísticas");
        info = (LinearLayout) view.findViewById(R.id.info);
        general = (Button) view.findViewById(R.id.button5);
        especifico = (Button) view.findViewById(R.id.button6);
        Bexentas = (Button) view.findViewById(R.id.button7);
        Bguias = (Button) view.findViewById(R.id.button8);
        Bfacturas = (Button) view.findViewById(R.id.button9);

        // Each of the three detail buttons builds its fragment from the same eight strings this
        // fragment received and puts it in place of this one under the tag "STADISTICS".
        Bexentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment stadisticsFragmentBX = StadisticsBXFragment.newInstance (rut_comercio, auth_token, usuario_id,nombre_comercio,nombre_usuario,direccion,ciudad,telefono);
                openFragment(stadisticsFragmentBX, "STADISTICS");
            }
        });

        Bguias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment stadisticsFragmentGX = StadisticsGXFragment.newInstance (rut_comercio, auth_token, usuario_id,nombre_comercio,nombre_usuario,direccion,ciudad,telefono);
                openFragment(stadisticsFragmentGX, "STADISTICS");
            }
        });
        Bfacturas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment stadisticsFragmentFX = StadisticsFXFragment.newInstance (rut_comercio, auth_token, usuario_id,nombre_comercio,nombre_usuario,direccion,ciudad,telefono);
                openFragment(stadisticsFragmentFX, "STADISTICS");
            }
        });

        //DESATIVAR LOS BOTONES
        general.setEnabled (false);
        // These stay disabled until the per-user invoice request succeeds. If that request returns
        // 420, fails, or its JSON cannot be read, the buttons remain disabled for the life of this
        // view.
        especifico.setEnabled (false);
        Bexentas.setEnabled(false);
        Bguias.setEnabled(false);
        Bfacturas.setEnabled(false);


        //Imprime el reporte General cuando el usuario hace click en este boton.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tipo is set before the call, but imprimir uses its own parameter. The field only
                // keeps the last choice.
                tipo = "general";
                imprimir(tipo);
            }
        });
        //Imprime el reporte especifico del usuario sobre que hace click en este boton.
        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any string other than "general" selects the per-user branch in imprimir, so this
                // value sends the id_usuario-based figures to the printer.
                tipo = "especifico";
                imprimir(tipo);
            }
        });

        // The merchant-wide requests are queued before the per-user ones. Both methods take the
        // inflated view so the callbacks can find their spinners after onCreateView returns.
        addItemsOnSpinnerG(view);
        addItemsOnSpinnerU(view);
        return view;
    }
    private void openFragment(Fragment fragment, String tag)
    {
        // No addToBackStack call is made, so Back does not bring this fragment back after the
        // swap; it is removed from R.id.fragment_container.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener interface; otherwise attaching fails at
        // once with a RuntimeException naming the context.
        if (context instanceof StadisticsFragment.OnFragmentInteractionListener) {
            mListener = (StadisticsFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the activity is kept after the fragment is detached.
        mListener = null;
    }

    /**
     * Callback contract required of the host activity by onAttach; it passes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    // add items into spinner dynamically
    public void addItemsOnSpinnerG(View v) {
        // llamados a getters para informacion de los reportes del punto de venta
        getReporteGSpinnerG(v);
        // The four merchant-wide requests are only queued here. Their responses arrive later,
        // after the placeholder adapters below are set, and each then replaces its spinner's
        // adapter.
        getReporteB_ESpinnerG(v);
        getReporteGuiaSpinnerG(v);
        getReporteFSpinnerG(v);

        // Each of the four spinners gets a one-item list with a waiting message, so it shows
        // something until its report arrives or stays like this if the request fails.
        spinner1 = (Spinner) v.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        list.add("Consultado Información, espere...");

        // The adapter uses the application context from getAplicationContext, the same context the
        // response callbacks use when they build the filled adapters.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        spinner2 = (Spinner) v.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        spinner3 = (Spinner) v.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        spinner4 = (Spinner) v.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list4);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);
    }

    /**
     * Same pattern as addItemsOnSpinnerG for spinner5 to spinner8. The four requests here add
     * usuario_id, so their figures cover only one user.
     */
    public void addItemsOnSpinnerU(View v) {
        // llamados a getters para informacion de los reportes del punto de venta
        getReporteGSpinnerU(v);
        getReporteB_ESpinnerU(v);
        getReporteGuiaSpinnerU(v);
        getReporteFSpinnerU(v);


        // The per-user placeholders match the merchant-wide ones, so the user cannot tell which
        // group is still loading until the texts change.
        spinner5 = (Spinner) v.findViewById(R.id.spinner5);
        List<String> list5 = new ArrayList<String>();
        list5.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list5);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);

        spinner6 = (Spinner) v.findViewById(R.id.spinner6);
        List<String> list6 = new ArrayList<String>();
        list6.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list6);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapter6);

        spinner7 = (Spinner) v.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list7);
        dataAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter7);

        spinner8 = (Spinner) v.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add("Consultado Información, espere...");

        ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(getAplicationContext(),
                android.R.layout.simple_spinner_item, list8);
        dataAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter8);
    }

    /**
     * Merchant-wide receipt figures stored as the server's strings. imprimir reads them; they
     * start at "0" so a print before the response arrives prints zeros.
     */
    String cant_boletas_diaG = "0";
    String monto_boletas_diaG = "0";
    String cant_boletas_semanaG = "0";
    String cant_boletas_mesG = "0";
    String cant_boletas_mes_anteriorG = "0";
    String monto_boletas_mesG = "0";
    String monto_boletas_mes_anteriorG = "0";
    String monto_boletas_dia_anteriorG = "0";
    String cant_boletas_dia_anteriorG = "0";

    /**
     * Asks for the merchant-wide receipt report and fills spinner1. The body holds only
     * rut_comercio, which tells it apart from getReporteGSpinnerU, and the callback also stores
     * the figures in the G fields for imprimir.
     */
    private void getReporteGSpinnerG (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        // JSONObject built from the map gives a body such as {"rut_comercio":"<value>"}; a null
        // rut_comercio is stored by this constructor as JSON null.
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/boleta/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "codigo" is missing; the catch
                            // below then prints the trace and the spinner keeps its placeholder.
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    // The spinner is looked up again in the captured view rather
                                    // than relying on the field, so the callback uses the spinner
                                    // of the view that started the request.
                                    spinner1 = (Spinner) v.findViewById(R.id.spinner1);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");
                                    list.add("Información General  ↓");
                                    // The day count is stored and shown as received, with no
                                    // "null" check. A JSON null here shows as the text "null" in
                                    // the spinner and on the printout.
                                    cant_boletas_diaG = contenido.getString("cant_boletas_dia");
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_boletas_dia"));
                                    monto_boletas_diaG = contenido.getString("monto_boletas_dia");
                                    // org.json returns the text "null" from getString when the
                                    // value is JSON null, so this compare finds missing amounts
                                    // and turns them into "0".
                                    if (monto_boletas_diaG.equals("null")) {
                                        monto_boletas_diaG = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        // Integer.parseInt needs a whole number in int range.
                                        // "1250000" formats as 1,250,000 or 1.250.000 depending on
                                        // the default locale. A decimal or a value over 2147483647
                                        // throws NumberFormatException, which the JSONException
                                        // catch below does not cover.
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaG)));
                                    }
                                    cant_boletas_dia_anteriorG = contenido.getString("cant_boletas_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_boletas_dia_anteriorG);
                                    monto_boletas_dia_anteriorG = contenido.getString("monto_boletas_dia_anterior");
                                    if(monto_boletas_dia_anteriorG.equals("null"))
                                    {   monto_boletas_dia_anteriorG="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_dia_anteriorG)));}
                                    cant_boletas_semanaG = contenido.getString("cant_boletas_semana");
                                    list.add("Cant. boletas semana: "+cant_boletas_semanaG);
                                    cant_boletas_mesG = contenido.getString("cant_boletas_mes");
                                    // Month figures are checked for "null" but shown without
                                    // grouping, so 1250000 appears as 1250000 here while the day
                                    // amount above is grouped.
                                    if(cant_boletas_mesG.equals("null"))
                                    {   cant_boletas_mesG="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_boletas_mes"));}
                                    monto_boletas_mesG = contenido.getString("monto_boletas_mes");
                                    if(monto_boletas_mesG.equals("null"))
                                    {   monto_boletas_mesG="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_boletas_mes"));}
                                    cant_boletas_mes_anteriorG = contenido.getString("cant_boletas_mes_anterior");
                                    if(cant_boletas_mes_anteriorG.equals("null"))
                                    {   cant_boletas_mes_anteriorG="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_boletas_mes_anterior"));}
                                    monto_boletas_mes_anteriorG = contenido.getString("monto_boletas_mes_anterior");
                                    if(monto_boletas_mes_anteriorG.equals("null"))
                                    {   monto_boletas_mes_anteriorG="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_boletas_mes_anterior"));}



                                    // A new adapter replaces the placeholder one, so the list
                                    // shows the header line first and the figures below it.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner1.setAdapter(dataAdapter);
                                    break;
                                // Code "420" from the server is shown as a request failure toast;
                                // the spinner keeps its placeholder and the G fields keep their
                                // previous values.
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                // Any other code shows a generic error toast and leaves spinner
                                // and fields unchanged.
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A missing key stops the parse at that point. Fields read before it
                            // keep their new values, but the spinner keeps its placeholder because
                            // setAdapter is never reached.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each error type gets its own branch, but every branch is empty. A timeout, lost
                // connection or server error shows nothing and leaves the placeholder in place.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built on each call to getHeaders and read auth at that moment. The
                // token goes in as "Bearer " followed by its value.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };
        // The request goes onto the app-wide queue reached through VolleyQueue with the
        // application context, so it does not depend on this fragment's lifetime.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Per-user receipt figures, filled by getReporteGSpinnerU and printed by the per-user branch
     * of imprimir.
     */
    String cant_boletas_diaU = "0";
    String monto_boletas_diaU = "0";
    String cant_boletas_semanaU = "0";
    String cant_boletas_mesU = "0";
    String cant_boletas_mes_anteriorU = "0";
    String monto_boletas_mesU = "0";
    String monto_boletas_mes_anteriorU = "0";
    String monto_boletas_dia_anteriorU = "0";
    String cant_boletas_dia_anteriorU = "0";

    /**
     * Same flow as getReporteGSpinnerG against the same endpoint. The added usuario_id limits the
     * figures to one user, and the results go to spinner5 and the U fields.
     */
    private void getReporteGSpinnerU (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        // The value sent comes from the "id" argument, which newInstance fills with the same value
        // as "usuario_id".
        params.put("usuario_id",id_usuario);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/boleta/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    spinner5 = (Spinner) v.findViewById(R.id.spinner5);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");
                                    // The header line tells the user which spinner holds the
                                    // per-user view of receipts.
                                    list.add("Información General Usuario ↓");
                                    cant_boletas_diaU = contenido.getString("cant_boletas_dia");
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_boletas_dia"));
                                    monto_boletas_diaU = contenido.getString("monto_boletas_dia");
                                    if (monto_boletas_diaU.equals("null")) {
                                        monto_boletas_diaU = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        // Same parse and grouping rule as the merchant-wide
                                        // receipt report: the amount must be a whole number in int
                                        // range.
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaU)));
                                    }
                                    cant_boletas_dia_anteriorU = contenido.getString("cant_boletas_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_boletas_dia_anteriorU);
                                    monto_boletas_dia_anteriorU = contenido.getString("monto_boletas_dia_anterior");
                                    if(monto_boletas_dia_anteriorU.equals("null"))
                                    {   monto_boletas_dia_anteriorU="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_dia_anteriorU)));}
                                    cant_boletas_semanaU = contenido.getString("cant_boletas_semana");
                                    list.add("Cant. boletas semana: "+cant_boletas_semanaU);
                                    cant_boletas_mesU = contenido.getString("cant_boletas_mes");
                                    if(cant_boletas_mesU.equals("null"))
                                    {   cant_boletas_mesU="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_boletas_mes"));}
                                    monto_boletas_mesU = contenido.getString("monto_boletas_mes");
                                    if(monto_boletas_mesU.equals("null"))
                                    {   monto_boletas_mesU="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_boletas_mes"));}
                                    cant_boletas_mes_anteriorU = contenido.getString("cant_boletas_mes_anterior");
                                    if(cant_boletas_mes_anteriorU.equals("null"))
                                    {   cant_boletas_mes_anteriorU="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_boletas_mes_anterior"));}
                                    monto_boletas_mes_anteriorU = contenido.getString("monto_boletas_mes_anterior");
                                    if(monto_boletas_mes_anteriorU.equals("null"))
                                    {   monto_boletas_mes_anteriorU="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_boletas_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // This replaces only spinner5. The buttons are not enabled
                                    // here; only the invoice callback enables them.
                                    spinner5.setAdapter(dataAdapter);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Merchant-wide exempt-receipt figures. Unlike the plain receipt group, they also hold a week
     * amount, which the response includes under "monto_boletas_semana".
     */
    String cant_boletasE_diaG = "0";
    String monto_boletasE_diaG = "0";
    String cant_boletasE_semanaG = "0";
    String cant_boletasE_mesG = "0";
    String cant_boletasE_mes_anteriorG = "0";
    String monto_boletasE_mesG = "0";
    String monto_boletasE_mes_anteriorG = "0";
    String monto_boletasE_semanaG = "0";
    String cant_boletasE_dia_anteriorG = "0", monto_boletasE_dia_anteriorG = "0";

    /**
     * Asks for the merchant-wide exempt-receipt report and fills spinner2. Compared with the plain
     * receipt report, the week count is checked for "null" and the week amount is read as well.
     */
    private void getReporteB_ESpinnerG (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        final JSONObject jsonObject = new JSONObject(params);
        // This endpoint answers with the same key names as the plain receipt report, so the
        // parsing below reads "cant_boletas_*" and "monto_boletas_*" keys.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/boleta_exenta/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    spinner2 = (Spinner) v.findViewById(R.id.spinner2);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");
                                    list.add("Información Boleta Exenta General ↓");
                                    cant_boletasE_diaG = contenido.getString("cant_boletas_dia");
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_boletas_dia"));
                                    monto_boletasE_diaG = contenido.getString("monto_boletas_dia");
                                    if (monto_boletasE_diaG.equals("null")) {
                                        monto_boletasE_diaG = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                                    }
                                    cant_boletasE_dia_anteriorG = contenido.getString("cant_boletas_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_boletasE_dia_anteriorG);
                                    monto_boletasE_dia_anteriorG = contenido.getString("monto_boletas_dia_anterior");
                                    if(monto_boletasE_dia_anteriorG.equals("null"))
                                    {   monto_boletasE_dia_anteriorG="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)));}
                                    // The week count is turned from "null" into "0" here. The
                                    // plain receipt report shows it as received.
                                    cant_boletasE_semanaG = contenido.getString("cant_boletas_semana");
                                    if(cant_boletasE_semanaG.equals("null"))
                                    {   cant_boletasE_semanaG="0";
                                        list.add("Cant. boletasE de la semana: 0");}
                                    else{
                                        list.add("Cant. boletas de la semana: "+cant_boletasE_semanaG);}
                                    // The week amount is shown without grouping, like the month
                                    // amounts. Only the day and previous-day amounts go through
                                    // NumberFormat.
                                    monto_boletasE_semanaG = contenido.getString("monto_boletas_semana");
                                    if(monto_boletasE_semanaG.equals("null"))
                                    {   monto_boletasE_semanaG="0";
                                        list.add("Monto. boletas de la semana: 0");}
                                    else{
                                        list.add("Monto. boletas de la semana: "+monto_boletasE_semanaG);}

                                    cant_boletasE_mesG = contenido.getString("cant_boletas_mes");
                                    if(cant_boletasE_mesG.equals("null"))
                                    {   cant_boletasE_mesG="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_boletas_mes"));}
                                    monto_boletasE_mesG = contenido.getString("monto_boletas_mes");
                                    if(monto_boletasE_mesG.equals("null"))
                                    {   monto_boletasE_mesG="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_boletas_mes"));}
                                    cant_boletasE_mes_anteriorG = contenido.getString("cant_boletas_mes_anterior");
                                    if(cant_boletasE_mes_anteriorG.equals("null"))
                                    {   cant_boletasE_mes_anteriorG="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_boletas_mes_anterior"));}
                                    monto_boletasE_mes_anteriorG = contenido.getString("monto_boletas_mes_anterior");
                                    if(monto_boletasE_mes_anteriorG.equals("null"))
                                    {   monto_boletasE_mes_anteriorG="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_boletas_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // Only spinner2 changes; the exempt-receipt fields are printed
                                    // under their own heading in the general report.
                                    spinner2.setAdapter(dataAdapter);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Per-user exempt-receipt figures, printed by the per-user branch of imprimir under their own
     * heading.
     */
    String cant_boletasE_diaU = "0";
    String monto_boletasE_diaU = "0";
    String cant_boletasE_semanaU = "0";
    String cant_boletasE_mesU = "0";
    String cant_boletasE_mes_anteriorU = "0";
    String monto_boletasE_mesU = "0";
    String monto_boletasE_mes_anteriorU = "0";
    String monto_boletasE_semanaU = "0";
    String cant_boletasE_dia_anteriorU = "0", monto_boletasE_dia_anteriorU = "0";

    /**
     * This handles exempt receipts for the user and fills spinner6.
     */
    private void getReporteB_ESpinnerU (final View v){
        // Body holds rut_comercio and usuario_id, the same pair sent by the other per-user
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        params.put("usuario_id",id_usuario);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/boleta_exenta/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    spinner6 = (Spinner) v.findViewById(R.id.spinner6);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    list.add("Información Boleta Exenta Usuario ↓");
                                    cant_boletasE_diaU = contenido.getString("cant_boletas_dia");
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_boletas_dia"));
                                    monto_boletasE_diaU = contenido.getString("monto_boletas_dia");
                                    if (monto_boletasE_diaU.equals("null")) {
                                        monto_boletasE_diaU = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                                    }
                                    cant_boletasE_dia_anteriorU = contenido.getString("cant_boletas_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_boletasE_dia_anteriorU);
                                    monto_boletasE_dia_anteriorU = contenido.getString("monto_boletas_dia_anterior");
                                    if(monto_boletasE_dia_anteriorU.equals("null"))
                                    {   monto_boletasE_dia_anteriorU="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)));}
                                    // A JSON null week count becomes "0" both in the field and in
                                    // the spinner line, so the printout never shows "null" for it.
                                    cant_boletasE_semanaU = contenido.getString("cant_boletas_semana");
                                    if(cant_boletasE_semanaU.equals("null"))
                                    {   cant_boletasE_semanaU="0";
                                        list.add("Cant. boletas de la semana: 0");}
                                    else{
                                        list.add("Cant. boletas de la semana: "+cant_boletasE_semanaU);}
                                    monto_boletasE_semanaU = contenido.getString("monto_boletas_semana");
                                    if(monto_boletasE_semanaU.equals("null"))
                                    {   monto_boletasE_semanaU="0";
                                        list.add("Monto. boletas de la semana: 0");}
                                    else{
                                        list.add("Monto. boletas de la semana: "+monto_boletasE_semanaU);}

                                    cant_boletasE_mesU = contenido.getString("cant_boletas_mes");
                                    if(cant_boletasE_mesU.equals("null"))
                                    {   cant_boletasE_mesU="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_boletas_mes"));}
                                    monto_boletasE_mesU = contenido.getString("monto_boletas_mes");
                                    if(monto_boletasE_mesU.equals("null"))
                                    {   monto_boletasE_mesU="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_boletas_mes"));}
                                    cant_boletasE_mes_anteriorU = contenido.getString("cant_boletas_mes_anterior");
                                    if(cant_boletasE_mes_anteriorU.equals("null"))
                                    {   cant_boletasE_mes_anteriorU="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_boletas_mes_anterior"));}
                                    monto_boletasE_mes_anteriorU = contenido.getString("monto_boletas_mes_anterior");
                                    if(monto_boletasE_mes_anteriorU.equals("null"))
                                    {   monto_boletasE_mes_anteriorU="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_boletas_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner6.setAdapter(dataAdapter);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Merchant-wide dispatch-guide figures. They use "guias" key names, so a response shaped like
     * the receipt reports would fail to parse.
     */
    String cant_guias_diaG = "0";
    String monto_guias_diaG = "0";
    String cant_guias_semanaG = "0";
    String cant_guias_mesG = "0";
    String cant_guias_mes_anteriorG = "0";
    String monto_guias_mesG = "0";
    String monto_guias_mes_anteriorG = "0";
    String monto_guias_semanaG = "0";
    String cant_guias_dia_anteriorG = "0", monto_guias_dia_anteriorG = "0";

    /**
     * Asks for the merchant-wide dispatch-guide report and fills spinner3. The steps match the
     * exempt-receipt report, with keys named "cant_guias_*" and "monto_guias_*".
     */
    private void getReporteGuiaSpinnerG (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/guia_despacho/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    spinner3 = (Spinner) v.findViewById(R.id.spinner3);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    list.add("Información Guía General ↓");
                                    // A missing "cant_guias_dia" key throws JSONException at this
                                    // first read, so the header line added just before never
                                    // reaches the spinner.
                                    cant_guias_diaG = contenido.getString("cant_guias_dia");
                                    list.add("Cantidad de Guias del día: "+contenido.getString("cant_guias_dia"));
                                    monto_guias_diaG = contenido.getString("monto_guias_dia");
                                    if (monto_guias_diaG.equals("null")) {
                                        monto_guias_diaG = "0";
                                        list.add("Ingreso por guias del día: 0");
                                    } else {
                                        // The day guide amount is parsed as an int and grouped
                                        // with NumberFormat, so it must be a whole number in int
                                        // range.
                                        list.add("Ingreso por guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaG)));
                                    }
                                    cant_guias_dia_anteriorG = contenido.getString("cant_guias_dia_anterior");
                                    list.add("Cant. guias día anterior: "+cant_guias_dia_anteriorG);
                                    monto_guias_dia_anteriorG = contenido.getString("monto_guias_dia_anterior");
                                    if(monto_guias_dia_anteriorG.equals("null"))
                                    {   monto_guias_dia_anteriorG="0";
                                        list.add("Ingresos guias dia anterior: 0");}
                                    else{
                                        list.add("Ingresos guias dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_dia_anteriorG)));}
                                    cant_guias_semanaG = contenido.getString("cant_guias_semana");
                                    if(cant_guias_semanaG.equals("null"))
                                    {   cant_guias_semanaG="0";
                                        list.add("Cant. guias de la semana: 0");}
                                    else{
                                        list.add("Cant. guias de la semana: "+cant_guias_semanaG);}
                                    monto_guias_semanaG = contenido.getString("monto_guias_semana");
                                    if(monto_guias_semanaG.equals("null"))
                                    {   monto_guias_semanaG="0";
                                        list.add("Monto. guias de la semana: 0");}
                                    else{
                                        list.add("Monto. guias de la semana: "+monto_guias_semanaG);}

                                    cant_guias_mesG = contenido.getString("cant_guias_mes");
                                    if(cant_guias_mesG.equals("null"))
                                    {   cant_guias_mesG="0";
                                        list.add("Cant. guias último mes: 0");}
                                    else{
                                        list.add("Cant. guias último mes: "+contenido.getString("cant_guias_mes"));}
                                    monto_guias_mesG = contenido.getString("monto_guias_mes");
                                    if(monto_guias_mesG.equals("null"))
                                    {   monto_guias_mesG="0";
                                        list.add("Ingresos guias último mes: 0");}
                                    else{
                                        list.add("Ingresos guias último mes: "+contenido.getString("monto_guias_mes"));}
                                    cant_guias_mes_anteriorG = contenido.getString("cant_guias_mes_anterior");
                                    if(cant_guias_mes_anteriorG.equals("null"))
                                    {   cant_guias_mes_anteriorG="0";
                                        list.add("Cant. guias mes anterior: 0");}
                                    else{
                                        list.add("Cant. guias mes anterior: "+contenido.getString("cant_guias_mes_anterior"));}
                                    monto_guias_mes_anteriorG = contenido.getString("monto_guias_mes_anterior");
                                    if(monto_guias_mes_anteriorG.equals("null"))
                                    {   monto_guias_mes_anteriorG="0";
                                        list.add("Total en guias mes anterior: 0");}
                                    else{
                                        list.add("Total en guias mes anterior: "+contenido.getString("monto_guias_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // Only spinner3 is replaced; guide figures are read by
                                    // imprimir from the fields, not from the spinner.
                                    spinner3.setAdapter(dataAdapter);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Per-user dispatch-guide figures, printed under the guide heading of the per-user branch of
     * imprimir.
     */
    String cant_guias_diaU = "0";
    String monto_guias_diaU = "0";
    String cant_guias_semanaU = "0";
    String cant_guias_mesU = "0";
    String cant_guias_mes_anteriorU = "0";
    String monto_guias_mesU = "0";
    String monto_guias_mes_anteriorU = "0";
    String monto_guias_semanaU = "0";
    String cant_guias_dia_anteriorU = "0", monto_guias_dia_anteriorU = "0";

    /**
     * Same flow as getReporteGuiaSpinnerG plus usuario_id, filling spinner7 and the U guide
     * fields.
     */
    private void getReporteGuiaSpinnerU (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        params.put("usuario_id",id_usuario);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/guia_despacho/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    spinner7 = (Spinner) v.findViewById(R.id.spinner7);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    list.add("Información Guía Usuario ↓");
                                    cant_guias_diaU = contenido.getString("cant_guias_dia");
                                    // The values come from the guide keys while the labels keep
                                    // the receipt wording, so the spinner text reads as receipts
                                    // although the numbers are guide figures.
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_guias_dia"));
                                    monto_guias_diaU = contenido.getString("monto_guias_dia");
                                    if (monto_guias_diaU.equals("null")) {
                                        monto_guias_diaU = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaU)));
                                    }
                                    cant_guias_dia_anteriorU = contenido.getString("cant_guias_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_guias_dia_anteriorU);
                                    monto_guias_dia_anteriorU = contenido.getString("monto_guias_dia_anterior");
                                    if(monto_guias_dia_anteriorU.equals("null"))
                                    {   monto_guias_dia_anteriorU="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_dia_anteriorU)));}
                                    cant_guias_semanaU = contenido.getString("cant_guias_semana");
                                    if(cant_guias_semanaU.equals("null"))
                                    {   cant_guias_semanaU="0";
                                        list.add("Cant. boletas de la semana: 0");}
                                    else{
                                        list.add("Cant. boletas de la semana: "+cant_guias_semanaU);}
                                    monto_guias_semanaU = contenido.getString("monto_guias_semana");
                                    if(monto_guias_semanaU.equals("null"))
                                    {   monto_guias_semanaU="0";
                                        list.add("Monto. boletas de la semana: 0");}
                                    else{
                                        list.add("Monto. boletas de la semana: "+monto_guias_semanaU);}

                                    cant_guias_mesU = contenido.getString("cant_guias_mes");
                                    if(cant_guias_mesU.equals("null"))
                                    {   cant_guias_mesU="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_guias_mes"));}
                                    monto_guias_mesU = contenido.getString("monto_guias_mes");
                                    if(monto_guias_mesU.equals("null"))
                                    {   monto_guias_mesU="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_guias_mes"));}
                                    cant_guias_mes_anteriorU = contenido.getString("cant_guias_mes_anterior");
                                    if(cant_guias_mes_anteriorU.equals("null"))
                                    {   cant_guias_mes_anteriorU="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_guias_mes_anterior"));}
                                    monto_guias_mes_anteriorU = contenido.getString("monto_guias_mes_anterior");
                                    if(monto_guias_mes_anteriorU.equals("null"))
                                    {   monto_guias_mes_anteriorU="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_guias_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // spinner7 is replaced only after all eleven values were read;
                                    // a missing key leaves the placeholder.
                                    spinner7.setAdapter(dataAdapter);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Merchant-wide invoice figures, filled from "cant_facturas_*" and "monto_facturas_*" keys and
     * printed under the invoice heading.
     */
    String cant_facturas_diaG = "0";
    String monto_facturas_diaG = "0";
    String cant_facturas_semanaG = "0";
    String cant_facturas_mesG = "0";
    String cant_facturas_mes_anteriorG = "0";
    String monto_facturas_mesG = "0";
    String monto_facturas_mes_anteriorG = "0";
    String monto_facturas_semanaG = "0";
    String cant_facturas_dia_anteriorG = "0", monto_facturas_dia_anteriorG = "0";

    /**
     * Asks for the merchant-wide invoice report and fills spinner4; unlike the other report
     * methods, it also logs the whole response at error level.
     */
    private void getReporteFSpinnerG (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/factura/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    // The full response body is written to logcat under the tag
                                    // "Factura general" before parsing, on each successful call.
                                    Log.e("Factura general", String.valueOf (response));
                                    spinner4 = (Spinner) v.findViewById(R.id.spinner4);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    // The lines below keep the receipt wording while reading
                                    // invoice keys, so the spinner labels say receipts for invoice
                                    // figures.
                                    list.add("Información Factura General ↓");
                                    cant_facturas_diaG = contenido.getString("cant_facturas_dia");
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_facturas_dia"));
                                    monto_facturas_diaG = contenido.getString("monto_facturas_dia");
                                    if (monto_facturas_diaG.equals("null")) {
                                        monto_facturas_diaG = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaG)));
                                    }
                                    cant_facturas_dia_anteriorG = contenido.getString("cant_facturas_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_facturas_dia_anteriorG);
                                    monto_facturas_dia_anteriorG = contenido.getString("monto_facturas_dia_anterior");
                                    if(monto_facturas_dia_anteriorG.equals("null"))
                                    {   monto_facturas_dia_anteriorG="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_dia_anteriorG)));}
                                    cant_facturas_semanaG = contenido.getString("cant_facturas_semana");
                                    if(cant_facturas_semanaG.equals("null"))
                                    {   cant_facturas_semanaG="0";
                                        list.add("Cant. boletas de la semana: 0");}
                                    else{
                                        list.add("Cant. boletas de la semana: "+cant_facturas_semanaG);}
                                    monto_facturas_semanaG = contenido.getString("monto_facturas_semana");
                                    if(monto_facturas_semanaG.equals("null"))
                                    {   monto_facturas_semanaG="0";
                                        list.add("Monto. boletas de la semana: 0");}
                                    else{
                                        list.add("Monto. boletas de la semana: "+monto_facturas_semanaG);}

                                    cant_facturas_mesG = contenido.getString("cant_facturas_mes");
                                    if(cant_facturas_mesG.equals("null"))
                                    {   cant_facturas_mesG="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_facturas_mes"));}
                                    monto_facturas_mesG = contenido.getString("monto_facturas_mes");
                                    if(monto_facturas_mesG.equals("null"))
                                    {   monto_facturas_mesG="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_facturas_mes"));}
                                    cant_facturas_mes_anteriorG = contenido.getString("cant_facturas_mes_anterior");
                                    if(cant_facturas_mes_anteriorG.equals("null"))
                                    {   cant_facturas_mes_anteriorG="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_facturas_mes_anterior"));}
                                    monto_facturas_mes_anteriorG = contenido.getString("monto_facturas_mes_anterior");
                                    if(monto_facturas_mes_anteriorG.equals("null"))
                                    {   monto_facturas_mes_anteriorG="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_facturas_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // Only spinner4 changes. Enabling the buttons is left to the
                                    // per-user invoice callback.
                                    spinner4.setAdapter(dataAdapter);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Per-user invoice figures, the last group printed by the per-user branch of imprimir.
     */
    String cant_facturas_diaU = "0";
    String monto_facturas_diaU = "0";
    String cant_facturas_semanaU = "0";
    String cant_facturas_mesU = "0";
    String cant_facturas_mes_anteriorU = "0";
    String monto_facturas_mesU = "0";
    String monto_facturas_mes_anteriorU = "0";
    String monto_facturas_semanaU = "0";
    String cant_facturas_dia_anteriorU = "0", monto_facturas_dia_anteriorU = "0";

    /**
     * Per-user invoice report for spinner8. Its success branch is the only place where the print
     * and navigation buttons are enabled.
     */
    private void getReporteFSpinnerU (final View v){
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        params.put("usuario_id",id_usuario);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://reportes.example/dte/factura/reporte", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch (codigo){
                                case "200":
                                    spinner8 = (Spinner) v.findViewById(R.id.spinner8);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido = response.getJSONObject("response");

                                    list.add("Información Factura Usuario ↓");
                                    cant_facturas_diaU = contenido.getString("cant_facturas_dia");
                                    list.add("Cantidad de boletas del día: "+contenido.getString("cant_facturas_dia"));
                                    monto_facturas_diaU = contenido.getString("monto_facturas_dia");
                                    if (monto_facturas_diaU.equals("null")) {
                                        monto_facturas_diaU = "0";
                                        list.add("Ingreso por boletas del día: 0");
                                    } else {
                                        list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaU)));
                                    }
                                    cant_facturas_dia_anteriorU = contenido.getString("cant_facturas_dia_anterior");
                                    list.add("Cant. boletas día anterior: "+cant_facturas_dia_anteriorU);
                                    monto_facturas_dia_anteriorU = contenido.getString("monto_facturas_dia_anterior");
                                    if(monto_facturas_dia_anteriorU.equals("null"))
                                    {   monto_facturas_dia_anteriorU="0";
                                        list.add("Ingresos dia anterior: 0");}
                                    else{
                                        list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_dia_anteriorU)));}
                                    cant_facturas_semanaU = contenido.getString("cant_facturas_semana");
                                    if(cant_facturas_semanaU.equals("null"))
                                    {   cant_facturas_semanaU="0";
                                        list.add("Cant. boletas de la semana: 0");}
                                    else{
                                        list.add("Cant. boletas de la semana: "+cant_facturas_semanaU);}
                                    monto_facturas_semanaU = contenido.getString("monto_facturas_semana");
                                    if(monto_facturas_semanaU.equals("null"))
                                    {   monto_facturas_semanaU="0";
                                        list.add("Monto. boletas de la semana: 0");}
                                    else{
                                        list.add("Monto. boletas de la semana: "+monto_facturas_semanaU);}

                                    cant_facturas_mesU = contenido.getString("cant_facturas_mes");
                                    if(cant_facturas_mesU.equals("null"))
                                    {   cant_facturas_mesU="0";
                                        list.add("Cant. boletas último mes: 0");}
                                    else{
                                        list.add("Cant. boletas último mes: "+contenido.getString("cant_facturas_mes"));}
                                    monto_facturas_mesU = contenido.getString("monto_facturas_mes");
                                    if(monto_facturas_mesU.equals("null"))
                                    {   monto_facturas_mesU="0";
                                        list.add("Ingresos último mes: 0");}
                                    else{
                                        list.add("Ingresos último mes: "+contenido.getString("monto_facturas_mes"));}
                                    cant_facturas_mes_anteriorU = contenido.getString("cant_facturas_mes_anterior");
                                    if(cant_facturas_mes_anteriorU.equals("null"))
                                    {   cant_facturas_mes_anteriorU="0";
                                        list.add("Cant. boletas mes anterior: 0");}
                                    else{
                                        list.add("Cant. boletas mes anterior: "+contenido.getString("cant_facturas_mes_anterior"));}
                                    monto_facturas_mes_anteriorU = contenido.getString("monto_facturas_mes_anterior");
                                    if(monto_facturas_mes_anteriorU.equals("null"))
                                    {   monto_facturas_mes_anteriorU="0";
                                        list.add("Total en ventas mes anterior: 0");}
                                    else{
                                        list.add("Total en ventas mes anterior: "+contenido.getString("monto_facturas_mes_anterior"));}

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // The adapter is set before the buttons are enabled, so the
                                    // last spinner already shows its figures when printing becomes
                                    // possible.
                                    spinner8.setAdapter(dataAdapter);

                                    // All five buttons are enabled together here, whichever of the
                                    // other seven responses have arrived. A print can therefore
                                    // run while some fields still hold their "0" defaults or
                                    // previous values.
                                    general.setEnabled (true);
                                    especifico.setEnabled (true);
                                    Bexentas.setEnabled(true);
                                    Bguias.setEnabled(true);
                                    Bfacturas.setEnabled(true);
                                    break;
                                // On 420 the buttons stay disabled, since the enabling lines above
                                // run only in the "200" branch.
                                case "420":
                                    Toast.makeText(v.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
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
        }
        ) {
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
     * Builds a three-bar chart from the "efectivo", "app" and "tarjeta" counts. getInt throws
     * JSONException for a missing or non-numeric key; then the chart is left unchanged.
     */
    private void graficoMetodosDePago(JSONObject object) {
        try{
            final int cant_efectivo = object.getInt("efectivo");
            final int cant_app = object.getInt("app");
            final int cant_tarjeta = object.getInt("tarjeta");

            ArrayList<BarEntry> typesBarEntries = new ArrayList<>();
            // The x positions 0, 1 and 2 must match the cases in MetodoPagoXAxis, which turns them
            // into the bar labels.
            typesBarEntries.add(new BarEntry(0, cant_efectivo, "Efectivo"));
            typesBarEntries.add(new BarEntry(1, cant_app, "App"));
            typesBarEntries.add(new BarEntry(2, cant_tarjeta, "Tarjeta"));

            BarDataSet typesBarDataSet = new BarDataSet(typesBarEntries, "Metodo de pago");

            // Bar values are shown as whole numbers by truncating the float, so a count of 7 shows
            // as "7" and not "7.0".
            typesBarDataSet.setValueFormatter(new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    int val = (int) value;
                    return String.valueOf(val);
                }
            });


            XAxis xAxis = payTypesBarGraph.getXAxis();
            xAxis.setValueFormatter(MetodoPagoXAxis);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Granularity 1 keeps axis labels on whole positions, so MetodoPagoXAxis is asked only
            // for 0, 1 and 2 within the bar range.
            xAxis.setGranularity(1f);

            YAxis yAxisL = payTypesBarGraph.getAxisLeft();
            YAxis yAxisR = payTypesBarGraph.getAxisRight();

            yAxisL.setDrawLabels(false);
            yAxisL.setDrawGridLines(false);
            yAxisL.setDrawZeroLine(true);
            yAxisR.setDrawLabels(false);
            yAxisR.setDrawGridLines(false);

            // All bars share the single colour read in onCreate.
            typesBarDataSet.setColors(new int[] {graphColor});
            typesBarDataSet.setValueTextSize(10f);

            BarData typesBarData = new BarData(typesBarDataSet);

            // Data is set before invalidate so the redraw uses it. Description and legend are
            // disabled after invalidate, so they take effect on the next draw.
            payTypesBarGraph.setData(typesBarData);
            payTypesBarGraph.setFitBars(true);
            payTypesBarGraph.invalidate();
            payTypesBarGraph.getDescription().setEnabled(false);
            payTypesBarGraph.getLegend().setEnabled(false);



        }
        catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Maps a whole x position to its payment label: 0 gives "Efectivo", 1 "App", 2 "Tarjeta". A
     * fractional value such as 0.5 fails the equality check and gets "", as does any other
     * integer.
     */
    IndexAxisValueFormatter MetodoPagoXAxis = new IndexAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            int val = (int) value;
            // Casting 1.5f to int gives 1, and 1 - 1.5 is not zero, so only values that are
            // already whole numbers get a label.
            if (val - value != 0) return "";
            switch (val) {
                case 0:
                    return "Efectivo";
                case 1:
                    return "App";
                case 2:
                    return "Tarjeta";
                default:
                    return "";
            }
        }
    };
    /**
     * Labels a whole x position with its number, so 3.0 gives "3" and 2.5 gives "". The money and
     * receipt charts place day i at x = i + 1, so the labels start at 1.
     */
    IndexAxisValueFormatter DiasXAxis = new IndexAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            int val = (int) value;
            if (val - value != 0.0) return "";
            return String.valueOf(val);
        }
    };

    /**
     * Turns an array of daily amounts into bars at x = 1, 2, 3 and so on. A JSON null entry
     * becomes a zero-height bar, and any other entry must be readable by getInt.
     */
    private void graficoGananciasDiarias(JSONArray ganancias){
        try{
            ArrayList<String> xLabel = new ArrayList<>();

            ArrayList<BarEntry> moneyBarEntries = new ArrayList<>();
            for(int i = 0; i < ganancias.length() ; i++){
                // For an array like [15750, null, 8200], the null item reads as the text "null"
                // and gives the bar at x = 2 a height of 0.
                if (ganancias.getString(i).equals("null")){
                    moneyBarEntries.add(new BarEntry(i+1, 0));
                }
                else{
                    moneyBarEntries.add(new BarEntry(i+1, ganancias.getInt(i)));
                }

                xLabel.add(Integer.toString(i));
            }

            BarDataSet moneyBarDataSet = new BarDataSet(moneyBarEntries, "Dinero");
            moneyBarDataSet.setColor(graphColor);
            moneyBarDataSet.setValueTextSize(10f);
            // Bar labels show the amount in thousands, truncated: 15750 shows as "15" and 999 as
            // "0".
            moneyBarDataSet.setValueFormatter(new IndexAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    int val = (int) (value/1000);
                    return Integer.toString(val);
                }
            });

            BarData moneyBarData = new BarData(moneyBarDataSet);
            moneyBarGraph.setData(moneyBarData);
            moneyBarGraph.setFitBars(true);

            XAxis xAxis = moneyBarGraph.getXAxis();
            YAxis yAxisL = moneyBarGraph.getAxisLeft();
            YAxis yAxisR = moneyBarGraph.getAxisRight();

            // DiasXAxis labels each bar with its position, which is its day number counting from
            // 1.
            xAxis.setValueFormatter(DiasXAxis);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setDrawGridLines(false);

            yAxisL.setDrawLabels(false);
            yAxisL.setDrawGridLines(false);
            yAxisL.setDrawZeroLine(true);
            yAxisR.setDrawLabels(false);
            yAxisR.setDrawGridLines(false);

            moneyBarGraph.invalidate();
            moneyBarGraph.getDescription().setEnabled(false);
            moneyBarGraph.getLegend().setEnabled(false);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one bar per daily receipt count at x = i + 1. Unlike the money chart, a JSON null
     * entry makes getInt throw, and the catch leaves the chart as it was.
     */
    private void graficoBoletasDiarias(JSONArray boletas) {
        try {

            ArrayList<BarEntry> receiptsBarEntries = new ArrayList<>();
            for (int i = 0; i < boletas.length(); i++) {
                receiptsBarEntries.add(new BarEntry(i + 1, boletas.getInt(i)));
            }

            BarDataSet receiptBarDataSet = new BarDataSet(receiptsBarEntries, "Boletas");
            receiptBarDataSet.setColor(graphColor);
            receiptBarDataSet.setValueTextSize(10f);
            receiptBarDataSet.setValueFormatter(new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    int val = (int) value;
                    return String.valueOf(val);
                }
            });

            BarData receiptBarData = new BarData(receiptBarDataSet);
            receiptsBarGraph.setData(receiptBarData);
            receiptsBarGraph.setFitBars(true);

            XAxis xAxis = receiptsBarGraph.getXAxis();
            xAxis.setValueFormatter(DiasXAxis);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);

            YAxis yAxisL = receiptsBarGraph.getAxisLeft();
            YAxis yAxisR = receiptsBarGraph.getAxisRight();

            yAxisL.setDrawLabels(false);
            yAxisL.setDrawGridLines(false);
            yAxisL.setDrawZeroLine(true);
            yAxisR.setDrawLabels(false);
            yAxisR.setDrawGridLines(false);

            receiptsBarGraph.invalidate();
            receiptsBarGraph.getLegend().setEnabled(false);
            receiptsBarGraph.getDescription().setEnabled(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Finds the printer again through LoadBluetoothPrinter, then writes the chosen summary from
     * the stored report fields. Only when socket is non-null does anything reach the printer. Each
     * line is passed to printCustomIntegrado, which queues a task on ThreadPoolManager instead of
     * writing in this call.
     */
    protected void imprimir (String tipo) {
        LoadBluetoothPrinter();
        // After LoadBluetoothPrinter, socket is non-null only if a device was found and getSocket
        // has succeeded in this call or an earlier one.
        if (btsocket != null || socket != null) {
            if (socket != null) {
                OutputStream opstream = null;
                try {
                    opstream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If getOutputStream throws, the trace is printed and opstream stays null. The
                // second fetch below replaces this value anyway.
                outputStream = opstream;
                try {
                    try {
                        // Runs on the thread that called imprimir; from the button listeners that
                        // is the main thread, which is held for one second here.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The stream is fetched again after the pause. An IOException here skips the
                    // whole report and goes to the outer catch.
                    outputStream = socket.getOutputStream();

                    // These three bytes are written straight to the stream in this call, before
                    // any queued line task.
                    byte[] printformat = {27, 33, 3};
                    outputStream.write(printformat);

                    //Al hacer click en el boton de general, imprime en un POS el reporte general del usuario el cual hizo la petición del reporte.
                    //Las lineas se envian al POS con la libreria ESCUtil.java dentro de printCustomIntegrado.

                    fecha = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
                    // Only the exact string "general" selects the merchant-wide branch; a null
                    // tipo would throw NullPointerException here.
                    if (tipo.equals("general")) {

                        // The size and alignment numbers follow printCustomIntegrado: size 0 or 1,
                        // align 0 left, 1 centre, 2 right. Headings use (1, 1) and figure lines
                        // use (1, 0).
                        printCustomIntegrado("Resumen General:", 1, 1);
                        printCustomIntegrado(nombre_comercio, 1, 1);

                        printCustomIntegrado("Fecha: " + fecha, 0, 0);


                                                    /*BOLETAS*/
                        printCustomIntegrado("Resumen boletas General:", 1, 1);
                        printCustomIntegrado("Boletas del dia: " + cant_boletas_diaG, 1, 0);
                        if(monto_boletas_diaG.equals("null")){
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        }
                        else{
                            // Only the day and previous-day receipt amounts are grouped with
                            // NumberFormat on paper. The month amounts below print as stored,
                            // without separators.
                            printCustomIntegrado("Ventas del dia: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaG)), 1, 0);
                        }
                        printCustomIntegrado("Boletas del dia Anterior: "+cant_boletas_dia_anteriorG, 1, 0);
                        if (monto_boletas_dia_anteriorG.equals("null")){
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        }
                        else{
                            printCustomIntegrado("Ventas del dia Anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_dia_anteriorG)), 1, 0);
                        }

                        printCustomIntegrado("Boletas del Mes: "+cant_boletas_mesG, 1, 0);
                        // Month figures print as stored. Since the callback turned JSON null into
                        // "0", a missing month amount prints as 0.
                        printCustomIntegrado("Ventas del Mes: "+monto_boletas_mesG, 1, 0);
                        printCustomIntegrado("Boletas del Mes Anterior: "+cant_boletas_mes_anteriorG, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: "+monto_boletas_mes_anteriorG, 1, 0);

                                                  /*BOLETAS EXENTAS*/
                        printCustomIntegrado("Resumen boleta Exenta General:", 1, 1);
                        printCustomIntegrado("Boletas del dia: " + cant_boletasE_diaG, 1, 0);
                        if(monto_boletasE_diaG.equals("null")){
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        }
                        else{
                            // Exempt-receipt, guide and invoice amounts all print as stored, with
                            // no grouping, unlike the receipt day amounts above.
                            printCustomIntegrado("Ventas del dia: "+monto_boletasE_diaG, 1, 0);
                        }
                        printCustomIntegrado("Boletas del dia Anterior: "+cant_boletasE_dia_anteriorG, 1, 0);
                        if (monto_boletasE_dia_anteriorG.equals("null")){
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        }
                        else{
                            printCustomIntegrado("Ventas del dia Anterior: "+monto_boletasE_dia_anteriorG, 1, 0);
                        }
                        printCustomIntegrado("Boletas del Mes: "+cant_boletasE_mesG, 1, 0);
                        printCustomIntegrado("Ventas del Mes: "+monto_boletasE_mesG, 1, 0);
                        printCustomIntegrado("Boletas del Mes Anterior: "+cant_boletasE_mes_anteriorG, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: "+monto_boletasE_mes_anteriorG, 1, 0);

                                                    /*GUIAS*/
                        printCustomIntegrado("Resumen Guia General:", 1, 1);
                        printCustomIntegrado("Guias del dia: " + cant_guias_diaG, 1, 0);
                        if(monto_guias_diaG.equals("null")){
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        }
                        else{
                            printCustomIntegrado("Ventas del dia: "+ monto_guias_diaG, 1, 0);
                        }
                        printCustomIntegrado("Guias del dia Anterior: "+cant_guias_dia_anteriorG, 1, 0);
                        if (monto_guias_dia_anteriorG.equals("null")){
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        }
                        else{
                            printCustomIntegrado("Ventas del dia Anterior: "+monto_guias_dia_anteriorG, 1, 0);
                        }
                        printCustomIntegrado("Guias del Mes: "+cant_guias_mesG, 1, 0);
                        printCustomIntegrado("Ventas del Mes: "+monto_guias_mesG, 1, 0);
                        printCustomIntegrado("Guias del Mes Anterior: "+cant_guias_mes_anteriorG, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: "+monto_guias_mes_anteriorG, 1, 0);
                                                   /*FACTURA*/
                        printCustomIntegrado("Resumen Factura General:", 1, 1);
                        printCustomIntegrado("Facturas del dia: " + cant_facturas_diaG, 1, 0);
                        if(monto_facturas_diaG.equals("null")){
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        }
                        else{
                            printCustomIntegrado("Ventas del dia: "+monto_facturas_diaG, 1, 0);
                        }
                        printCustomIntegrado("Facturas del dia Anterior: "+cant_facturas_dia_anteriorG, 1, 0);
                        if (monto_facturas_dia_anteriorG.equals("null")){
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        }
                        else{
                            printCustomIntegrado("Ventas del dia Anterior: "+monto_facturas_dia_anteriorG, 1, 0);
                        }
                        printCustomIntegrado("Facturas del Mes: "+cant_facturas_mesG, 1, 0);
                        printCustomIntegrado("Ventas del Mes: "+monto_facturas_mesG, 1, 0);
                        printCustomIntegrado("Facturas del Mes Anterior: "+cant_facturas_mes_anteriorG, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: "+monto_facturas_mes_anteriorG, 1, 0);

                        // The closing lines are centred at size 0. The trailing newlines in the
                        // last string add blank paper after the report.
                        printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                        printCustomIntegrado("Somos TiendaNorte. \n \n \n", 0, 1);
                    }

                    else {



                        // The per-user header adds id_usuario after the label, so the printout
                        // shows which user the figures belong to.
                        printCustomIntegrado("Resumen por usuario:"+id_usuario, 1, 1);
                        printCustomIntegrado(nombre_comercio, 1, 1);
                        printCustomIntegrado("Fecha: " + fecha, 0, 0);


                        printCustomIntegrado("Resumen boletas General:", 1, 1);
                        // In this branch every amount, including the receipt day amount, prints as
                        // stored, with no NumberFormat grouping.
                        printCustomIntegrado("Boletas del dia: " + cant_boletas_diaU, 1, 0);
                        if (monto_boletas_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + monto_boletas_diaU, 1, 0);
                        }
                        printCustomIntegrado("Boletas del dia Anterior: " + cant_boletas_dia_anteriorU, 1, 0);
                        if (monto_boletas_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + monto_boletas_dia_anteriorU, 1, 0);
                        }
                        printCustomIntegrado("Boletas del Mes: " + cant_boletas_mesU, 1, 0);
                        printCustomIntegrado("Ventas del Mes: " + monto_boletas_mesU, 1, 0);
                        printCustomIntegrado("Boletas del Mes Anterior: " + cant_boletas_mes_anteriorU, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + monto_boletas_mes_anteriorU, 1, 0);


                        printCustomIntegrado("Resumen boleta Exenta General:", 1, 1);
                        printCustomIntegrado("Boletas del dia: " + cant_boletasE_diaU, 1, 0);
                        if (monto_boletasE_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + monto_boletasE_diaU, 1, 0);
                        }
                        printCustomIntegrado("Boletas del dia Anterior: " + cant_boletasE_dia_anteriorU, 1, 0);
                        if (monto_boletasE_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + monto_boletasE_dia_anteriorU, 1, 0);
                        }
                        printCustomIntegrado("Boletas del Mes: " + cant_boletasE_mesU, 1, 0);
                        printCustomIntegrado("Ventas del Mes: " + monto_boletasE_mesU, 1, 0);
                        printCustomIntegrado("Boletas del Mes Anterior: " + cant_boletasE_mes_anteriorU, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + monto_boletasE_mes_anteriorU, 1, 0);

                        printCustomIntegrado("Resumen Guia General:", 1, 1);
                        printCustomIntegrado("Uuias del dia: " + cant_guias_diaU, 1, 0);
                        if (monto_guias_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + monto_guias_diaU, 1, 0);
                        }
                        printCustomIntegrado("Guias del dia Anterior: " + cant_guias_dia_anteriorU, 1, 0);
                        if (monto_guias_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + monto_guias_dia_anteriorU, 1, 0);
                        }
                        printCustomIntegrado("Guias del Mes: " + cant_guias_mesU, 1, 0);
                        printCustomIntegrado("Ventas del Mes: " + monto_guias_mesU, 1, 0);
                        printCustomIntegrado("Guias del Mes Anterior: " + cant_guias_mes_anteriorU, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + monto_guias_mes_anteriorU, 1, 0);

                        printCustomIntegrado("Resumen Factura General:", 1, 1);
                        printCustomIntegrado("Facturas del dia: " + cant_facturas_diaU, 1, 0);
                        if (monto_facturas_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + monto_facturas_diaU, 1, 0);
                        }
                        printCustomIntegrado("Facturas del dia Anterior: " + cant_facturas_dia_anteriorU, 1, 0);
                        if (monto_facturas_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + monto_facturas_dia_anteriorU, 1, 0);
                        }
                        printCustomIntegrado("Facturas del Mes: " + cant_facturas_mesU, 1, 0);
                        printCustomIntegrado("Ventas del Mes: " + monto_facturas_mesU, 1, 0);
                        printCustomIntegrado("Facturas del Mes Anterior: " + cant_facturas_mes_anteriorU, 1, 0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + monto_facturas_mes_anteriorU, 1, 0);

                        printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                        printCustomIntegrado("Somos TiendaNorte. \n \n \n", 0, 1);
                    }
                    // flush acts on the stream written here directly. The report lines are written
                    // by queued tasks through socket's stream, which may happen after this flush.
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
     * Writes one line through the static outputStream: a mode prefix chosen by size, an alignment
     * command from PrinterCommands, the text, then a line feed. A size outside 0 to 3 or an align
     * outside 0 to 2 skips that prefix and writes only the rest.
     */
    private void printCustom(String msg, int size, int align) {
     //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normalsize text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text
        try {
            // outputStream must already be set by imprimir; if it is still null, the first write
            // throws NullPointerException, which the IOException catch does not handle.
            switch (size){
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

            switch (align){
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
            // getBytes without a charset uses the platform default, which is UTF-8 on Android, so
            // accented letters in the text become two bytes each.
            outputStream.write(msg.getBytes());
            // Byte 10 is the ASCII line feed that ends the line after the text.
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes PrinterCommands.FEED_LINE through the static stream; like printCustom it needs
     * imprimir to have set outputStream.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a task that sends one next-line command followed by a print-and-feed command. Of the
     * local arrays it builds, only those two go into cmdBytes.
     */
    private void printCustomIntegradoInicio() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                byte[] printer_init = ESCUtil.init_printer();

                /* Set font size */
                byte[] font_size_0 = ESCUtil.fontSizeSet((byte) 0x00);
                byte[] font_size_1 = ESCUtil.fontSizeSet((byte) 0x01);
                byte[] font_size_10 = ESCUtil.fontSizeSet((byte) 0x10);
                byte[] font_size_11 = ESCUtil.fontSizeSet((byte) 0x11);

                /* Set font height*/
                byte[] lineHeight_16 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] lineHeight_26 = ESCUtil.setLineHeight((byte) 0x1A);
                byte[] lineHeight_33 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] lineHeight_50 = ESCUtil.setLineHeight((byte) 0x32);

                /* Align "mode"*/
                byte[] left_align = ESCUtil.alignMode((byte) 0x00);
                byte[] center_align = ESCUtil.alignMode((byte) 0x01);
                byte[] right_align = ESCUtil.alignMode((byte) 0x02);

                byte[] next_line = ESCUtil.nextLines(0x01);
                byte[] print_feed_02 = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                // Only the arrays listed here are merged and sent, in this order; to send a font
                // or alignment change, add its array to this list.
                byte[][] cmdBytes= {next_line, print_feed_02};
                try{
                    // A null or disconnected socket is replaced with a new one for
                    // mBluetoothPrinterDevice; if that device is null, the outcome depends on
                    // BluetoothUtil.getSocket.
                    if(socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmdBytes);

                    OutputStream os = socket.getOutputStream();
                    os.write(data, 0, data.length);
                }catch (IOException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues a task that sends the printer init and a print-and-feed command, then closes the
     * stream and the socket. A later print task sees a closed, unconnected socket and opens a new
     * one.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                byte[] printer_init = ESCUtil.init_printer();

                /* Set font size */
                byte[] font_size_0 = ESCUtil.fontSizeSet((byte) 0x00);
                byte[] font_size_1 = ESCUtil.fontSizeSet((byte) 0x01);
                byte[] font_size_10 = ESCUtil.fontSizeSet((byte) 0x10);
                byte[] font_size_11 = ESCUtil.fontSizeSet((byte) 0x11);

                /* Set font height*/
                byte[] lineHeight_16 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] lineHeight_26 = ESCUtil.setLineHeight((byte) 0x1A);
                byte[] lineHeight_33 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] lineHeight_50 = ESCUtil.setLineHeight((byte) 0x32);

                /* Align "mode"*/
                byte[] left_align = ESCUtil.alignMode((byte) 0x00);
                byte[] center_align = ESCUtil.alignMode((byte) 0x01);
                byte[] right_align = ESCUtil.alignMode((byte) 0x02);

                byte[] next_line = ESCUtil.nextLines(0x01);
                byte[] print_feed_02 = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                // The init command comes before the feed, so both are sent as one merged byte
                // array in this order.
                byte[][] cmdBytes= {printer_init, print_feed_02};
                try{
                    if(socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmdBytes);

                    OutputStream os = socket.getOutputStream();
                    os.write(data, 0, data.length);

                    // Closing here ends the connection, so this task belongs after the last line
                    // of a printout; any line task that runs later reconnects first.
                    os.close();
                    socket.close();


                }catch (IOException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues a task that prints one line through socket. The size picks the font byte given to
     * ESCUtil.fontSizeSet, the align picks ESCUtil.alignMode, and the bytes go out as alignment,
     * font, text, line break. Only sizes 0 and 1 with aligns 0 to 2 write anything.
     */
    private void printCustomIntegrado(String msg, int size, int align) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                // The text is turned into bytes inside the task with the platform default charset,
                // UTF-8 on Android.
                byte[] title1 = msg.getBytes();

                byte[] next_line_01 = ESCUtil.nextLines(0x01);

                byte[] print_feed_02 = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                byte[] left_line_01 = {0x1B, 0x21, 0x03};
                byte[] left_line_02 = {0x1B, 0x21, 0x08};
                byte[] left_line_03 = {0x1B, 0x21, 0x20};
                byte[] left_line_04 = {0x1B, 0x21, 0x10};

                switch (align){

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

                // The size 0 branches all use the same font byte and differ only in the alignment
                // command placed first in cmdBytes.
                if (size==0 && align==0){

                    byte[] left_align = ESCUtil.alignMode((byte) 0x00);

                    byte[] font_size_7 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = {left_align,font_size_7, title1, next_line_01};
                    try {
                        // Each line task checks and, when needed, replaces the shared socket
                        // itself, so a line queued after printCustomIntegradoFin closed the socket
                        // still gets a connection.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);

                        OutputStream os = socket.getOutputStream();
                        os.write(data, 0, data.length);

                        // se hace flush sin cerrar el stream
                        os.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                else if(size==0 && align==1){

                    byte[] center_align = ESCUtil.alignMode((byte) 0x01);

                    byte[] font_size_7 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = {center_align,font_size_7, title1, next_line_01};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);

                        OutputStream os = socket.getOutputStream();
                        os.write(data, 0, data.length);

                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                else if(size==0 && align==2){

                    byte[] right_align = ESCUtil.alignMode((byte) 0x02);

                    byte[] font_size_7 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = {right_align,font_size_7, title1, next_line_01};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);

                        OutputStream os = socket.getOutputStream();
                        os.write(data, 0, data.length);

                        os.flush();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // This chain starts with a new if, not else if, so it is checked after the size 0
                // chain; since size cannot be both 0 and 1, at most one branch in the method
                // writes.
                if (size==1 && align==0){

                    byte[] left_align = ESCUtil.alignMode((byte) 0x00);

                    // Size 1 lines use a different font byte from size 0, and it is the one used
                    // for headings and figure lines in imprimir.
                    byte[] font_size_8 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = {left_align,font_size_8, title1, next_line_01};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);

                        OutputStream os = socket.getOutputStream();
                        os.write(data, 0, data.length);

                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                else if(size==1 && align==1){

                    byte[] center_align = ESCUtil.alignMode((byte) 0x01);

                    byte[] font_size_8 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = {center_align,font_size_8, title1, next_line_01};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);

                        OutputStream os = socket.getOutputStream();
                        os.write(data, 0, data.length);

                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                else if(size==1 && align==2){

                    byte[] right_align = ESCUtil.alignMode((byte) 0x02);

                    byte[] font_size_8 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmdBytes = {right_align,font_size_8, title1, next_line_01};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(cmdBytes);

                        OutputStream os = socket.getOutputStream();
                        os.write(data, 0, data.length);

                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Queues a task that sends one next-line command through socket, reconnecting first if needed.
     * The init array it builds is not included in cmdBytes.
     */
    private void printNewLineIntegrado() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                byte[] printer_init = ESCUtil.init_printer();

                byte[] next_line = ESCUtil.nextLines(0x01);
                byte[][] cmdBytes= {next_line};
                try{
                    if(socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmdBytes);

                    OutputStream os = socket.getOutputStream();
                    os.write(data, 0, data.length);
                }catch (IOException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * This returns the application context, which stays set after the fragment is detached, so a
     * report answering after the user left still builds its adapter.
     */
    private Context getAplicationContext() {
        // activity is set once in onCreate, so this needs onCreate to have run; the application
        // context it returns is the same for every screen of the app.
        return activity.getApplicationContext();
    }


}
