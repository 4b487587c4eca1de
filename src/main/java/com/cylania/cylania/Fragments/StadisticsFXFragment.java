/*
 * Shows invoice report figures for one merchant and for one of its users in eight spinners, and
 * prints them as a summary on a Bluetooth receipt printer. onCreate copies the merchant, user and
 * token strings out of the arguments bundle. onCreateView then queues eight authenticated Volley
 * POST requests, two for each of four endpoints: one sends only rut_comercio and the other also
 * sends usuario_id. A successful response fills one spinner, copies its values into the
 * package-level String fields below (turning some JSON nulls into "0") and enables a print button.
 * The print buttons call imprimir, which looks up the printer through LoadBluetoothPrinter and
 * sends one line per printCustomIntegrado call from those same fields, so a print shows only what
 * has already arrived.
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class StadisticsFXFragment extends Fragment {

    /**
     * Bearer token that getHeaders sends with every report request. onCreate reads it from the
     * "auth_token" argument, the same key that fills auth_token, so both fields always hold the
     * same value. With no arguments it stays null and the header becomes "Bearer null".
     */
    private String auth;
    /**
     * User id read from the "id" argument. The four per-user requests send it as usuario_id, and
     * the per-user printed summary puts it in its first line.
     */
    private String id_usuario;
    private LinearLayout grafico1,grafico2,grafico3,linear4;
    private LinearLayout info;
    private AppCompatActivity activity;
    private int graphColor;

    //Bluetooth printer
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so every instance of this fragment shares it, and each onCreate overwrites it with
     * the socket BluetoothController holds at that moment.
     */
    private static BluetoothSocket btsocket;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Printer socket set by LoadBluetoothPrinter. Each printCustomIntegrado-family task checks it
     * and asks BluetoothUtil for a new one when it is null or no longer connected.
     * printCustomIntegradoFin closes it.
     */
    private BluetoothSocket socket = null;
    private boolean isBluetoothOpen = false;
    /**
     * Static stream that imprimir uses for its first format bytes and its final flush, and that
     * printCustom and printNewLine write to. The printCustomIntegrado tasks do not use it; each
     * takes its own stream from socket.
     */
    private static OutputStream outputStream;




    private OnFragmentInteractionListener mListener;

    /**
     * Printed as the second header line of both the general and the per-user summary.
     */
    private String nombre_comercio;
    /**
     * Holds the same value as id_usuario, because newInstance stores id_usuario under both "id"
     * and "usuario_id".
     */
    private String usuario_id;
    private String rut_comercio;
    private String auth_token;
    private String nombre_usuario;
    private String telefono;
    private String direccion;
    private String ciudad;


    /**
     * spinner1 to spinner4 show merchant-wide results from reporte, resumen_diario,
     * imprimir_ultima and consulta_diaria, in that order. spinner5 to spinner8 show the per-user
     * results of the same four endpoints in the same order.
     */
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    private Spinner spinner4;
    private Button Bfacturas;
    private Button Bexentas;
    private Button Bguias;
    /**
     * Starts disabled in onCreateView. Seven response handlers switch it on when their codigo is
     * "200": every one except the per-user reporte handler. So a successful per-user response
     * alone is enough to make the general print available.
     */
    private Button general;
    /**
     * Switched on only by the "200" branch of getReporteGSpinnerU.
     */
    private Button especifico;
    /**
     * Set by imprimir at print time and printed as the date line.
     */
    private String fecha;
    /**
     * Set by the button listeners to "general" or "especifico" just before imprimir is called.
     */
    private String tipo;
    private String numero_boleta;
    private Spinner spinner5;
    private Spinner spinner6;
    private Spinner spinner7;
    private Spinner spinner8;

    public StadisticsFXFragment() {
    }

    /**
     * Puts the eight strings into the arguments bundle. Android keeps the bundle when it recreates
     * the fragment, which it does not do for constructor fields. id_usuario is stored under both
     * "id" and "usuario_id", and auth_token is put twice with the same value. onCreate reads each
     * key back.
     */
    public static Fragment newInstance(String rut_comercio,String auth_token,String id_usuario,String nombre_comercio, String usuario_nombre, String direccion, String ciudad, String telefono) {
        StadisticsFXFragment fragment = new StadisticsFXFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio",rut_comercio);
        args.putString("auth_token",auth_token);
        args.putString("id",id_usuario);
        args.putString("usuario_id",id_usuario);
        args.putString("nombre_comercio",nombre_comercio);
        args.putString("nombre_usuario",usuario_nombre);
        args.putString("auth_token",auth_token);
        args.putString("direccion",direccion);
        args.putString("ciudad",ciudad);
        args.putString("telefono",telefono);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onAttach, so getActivity is set here. The cast requires the host to be an
     * AppCompatActivity, otherwise it throws ClassCastException. Every report request and adapter
     * later reaches the application context through the activity field stored here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        activity = (AppCompatActivity) getActivity();
        // Runs on every onCreate, so creating a new instance replaces the static socket that
        // existing instances also see.
        btsocket = BluetoothController.getSocket();



        // Without arguments every String field stays null. The header then reads "Bearer null" and
        // the request bodies carry null values.
        if (args != null) {
            auth = args.getString("auth_token");
            id_usuario = args.getString("id");
            auth_token=args.getString("auth_token");
            nombre_comercio=args.getString("nombre_comercio");
            nombre_usuario=args.getString("nombre_usuario");
            rut_comercio=args.getString("rut_comercio");
            usuario_id=args.getString("usuario_id");
            ciudad=args.getString("ciudad");
            direccion=args.getString("direccion");
            telefono=args.getString("telefono");
        }
        // Uses activity, which is assigned above; moved before that assignment it would throw
        // NullPointerException.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);


    }

    /**
     * Resolves the adapter, the printer device and the socket, in that order, stopping at the
     * first one missing. isBluetoothOpen reflects only whether an adapter was found. A socket
     * IOException leaves socket as it was and shows the printer-not-found message.
     */
    public void LoadBluetoothPrinter() {
        // imprimir calls this on every print, so each press looks up the adapter and device again.
        // A successful socket lookup replaces the previous reference in socket.
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        } else {
            isBluetoothOpen = true;
        }
        // The device lookup depends on the adapter found above. When it fails, socket keeps
        // whatever an earlier call left in it.
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the path that obtained a socket reaches this toast, so every successful print press
        // shows it before the lines go out.
        Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates the layout, wires both print buttons and queues all eight requests. The buttons
     * start disabled, so imprimir cannot run before at least one matching response has arrived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stadistics_fx, container, false);


        // The title is set on the host activity, so it stays after this fragment is replaced,
        // unless another screen sets its own.
        activity.setTitle("Reportes y estadísticas");



        info = (LinearLayout)v.findViewById(R.id.info);

        general = (Button) v.findViewById(R.id.button5);
        especifico = (Button) v.findViewById(R.id.button6);
        Bexentas = (Button) v.findViewById(R.id.button7);
        Bguias = (Button) v.findViewById(R.id.button8);
        Bfacturas = (Button) v.findViewById(R.id.button9);

        // Response handlers re-enable these buttons. The error listeners do nothing, so if every
        // request fails the buttons stay disabled and no message appears.
        general.setEnabled(false);
        especifico.setEnabled(false);

        // Both listeners run imprimir on the UI thread, so its one-second sleep and its first
        // direct write hold the screen while a print starts.
        general.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                tipo="general";
                imprimir(tipo);


            }

        });
        // Any value other than "general" sends imprimir to the per-user branch, which reads the U
        // fields.
        especifico.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                tipo="especifico";
                imprimir(tipo);


            }

        });

        // Each call queues its four requests before installing placeholder adapters. With Volley's
        // default delivery on the main thread, no response handler can run before onCreateView
        // returns, so a filled adapter replaces the placeholder and never the other way round.
        addItemsOnSpinnerG(v);
        addItemsOnSpinnerU(v);



        return v;
    }

    // Method to add items in Spinner dynamically
    public void addItemsOnSpinnerG(View v) {

        // Queues the four merchant-wide requests. Each listener keeps v so it can look its spinner
        // up again when the response arrives, possibly long after this method returned.
        getReporteGSpinnerG(v);
        getReporteB_ESpinnerG(v);
        getReporteGuiaSpinnerG(v);
        getReporteFSpinnerG(v);






        // This one placeholder entry stays on screen until the matching request succeeds. It stays
        // for good if the request fails, returns "420" or another codigo, or fails to parse.
        spinner1 = (Spinner) v.findViewById(R.id.spinner1);
        List<String> list1 = new ArrayList<String>();
        list1.add( "Consultado Información, espere...");
        // Uses the application context through getAplicationContext, so the adapter does not
        // depend on the fragment still being attached.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list1);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter1);

        spinner2 = (Spinner) v.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add( "Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        spinner3 = (Spinner) v.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        // spinner4 also keeps the placeholder when consulta_diaria answers with an empty array,
        // because reading element 0 then throws JSONException inside the handler.
        spinner4 = (Spinner) v.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add( "Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list4);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);

    }

    // Method to add items in Spinner dynamically
    public void addItemsOnSpinnerU(View v) {

        // Queues the same four endpoints with usuario_id added to each body. Their handlers fill
        // spinner5 to spinner8 and the U fields that the per-user print reads.
        getReporteGSpinnerU(v);
        getReporteB_ESpinnerU(v);
        getReporteGuiaSpinnerU(v);
        getReporteFSpinnerU(v);

        // The placeholders for the per-user spinners follow the same rules as the merchant-wide
        // ones above.
        spinner5 = (Spinner) v.findViewById(R.id.spinner5);
        List<String> list5 = new ArrayList<String>();
        list5.add( "Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list5);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);

        spinner6 = (Spinner) v.findViewById(R.id.spinner6);
        List<String> list6 = new ArrayList<String>();
        list6.add( "Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list6);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapter6);

        spinner7 = (Spinner) v.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add( "Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list7);
        dataAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter7);

        spinner8 = (Spinner) v.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add( "Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(this.getAplicationContext(),
                android.R.layout.simple_spinner_item, list8);
        dataAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter8);

    }

    /**
     * The host context must implement OnFragmentInteractionListener. Any other host makes
     * attachment throw RuntimeException before onCreate runs, so the fragment can only be used
     * inside such an activity.
     */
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

    /**
     * Only mListener is cleared. The activity field set in onCreate stays, and
     * getAplicationContext depends on that when responses arrive after detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Values shared between the response handlers and imprimir. Each starts as "0", so a print
     * made before its response arrives shows zeros. Fields ending in G are written by the
     * ...SpinnerG handlers, those ending in U by the ...SpinnerU ones. The cant_facturas_ and
     * monto_facturas_ fields come from reporte and appear in spinner1 and spinner5, but imprimir
     * does not print them.
     */
    String cant_facturas_diaG="0";
    String monto_facturas_diaG="0";
    String cant_facturas_semanaG="0" ;
    String cant_facturas_mesG="0";
    String cant_facturas_mes_anteriorG="0";
    String monto_facturas_mesG="0";
    String monto_facturas_mes_anteriorG="0";
    String monto_facturas_dia_anteriorG="0";
    String cant_facturas_dia_anteriorG="0";
    String cant_facturas_diaU="0";
    String monto_facturas_diaU="0";
    String cant_facturas_semanaU="0" ;
    String cant_facturas_mesU="0";
    String cant_facturas_mes_anteriorU="0";
    String monto_facturas_mesU="0";
    String monto_facturas_mes_anteriorU="0";
    String monto_facturas_dia_anteriorU="0";
    String cant_facturas_dia_anteriorU="0";
    /**
     * Hold the resumen_diario counts and amounts, read from that response's cant_facturas_ and
     * monto_facturas_ keys. imprimir prints them as the first block of each summary, after the
     * header lines.
     */
    String cant_boletasE_diaG="0";
    String monto_boletasE_diaG="0";
    String cant_boletasE_semanaG="0" ;
    String cant_boletasE_mesG="0";
    String cant_boletasE_mes_anteriorG="0";
    String monto_boletasE_mesG="0";
    String monto_boletasE_mes_anteriorG="0";
    String monto_boletasE_semanaG="0";
    String cant_boletasE_dia_anteriorG="0", monto_boletasE_dia_anteriorG="0";
    String cant_boletasE_diaU="0";
    String monto_boletasE_diaU="0";
    String cant_boletasE_semanaU="0" ;
    String cant_boletasE_mesU="0";
    String cant_boletasE_mes_anteriorU="0";
    String monto_boletasE_mesU="0";
    String monto_boletasE_mes_anteriorU="0";
    String monto_boletasE_semanaU="0";
    String cant_boletasE_dia_anteriorU="0", monto_boletasE_dia_anteriorU="0";
    /**
     * Hold the single record returned by imprimir_ultima. imprimir prints them as the second block
     * of each summary.
     */
    String IUfolioG="0";
    String IUmonto_totalG="0";
    String IUrut_receptorG="0";
    String IUanuladaG="0";
    String IUmedio_de_pagoG="0";
    String IUrazon_social_receptorG="0";
    String IUgiro_receptorG="0";
    String IUdireccion_receptorG="0";
    String IUcomuna_receptorG="0";
    String IUdteG="0";
    String IUcorreo_receptorG="0";
    String IUfolioU="0";
    String IUmonto_totalU="0";
    String IUrut_receptorU="0";
    String IUanuladaU="0";
    String IUmedio_de_pagoU="0";
    String IUrazon_social_receptorU="0";
    String IUgiro_receptorU="0";
    String IUdireccion_receptorU="0";
    String IUcomuna_receptorU="0";
    String IUdteU="0";
    String IUcorreo_receptorU="0";

    /**
     * Hold the first element of the consulta_diaria array. imprimir prints them as the third and
     * last block before the closing lines.
     */
    String folioG="0";
    String monto_totalG="0";
    String rut_receptorG="0";
    String anuladaG="0";
    String medio_de_pagoG="0";
    String razon_social_receptorG="0";
    String giro_receptorG="0";
    String direccion_receptorG="0";
    String comuna_receptorG="0";
    String dteG="0";
    String correo_receptorG="0";
    String folioU="0";
    String monto_totalU="0";
    String rut_receptorU="0";
    String anuladaU="0";
    String medio_de_pagoU="0";
    String razon_social_receptorU="0";
    String giro_receptorU="0";
    String direccion_receptorU="0";
    String comuna_receptorU="0";
    String dteU="0";
    String correo_receptorU="0";


    //Métodos para conseguir reportes G y U


    private void getReporteGSpinnerG(final View v) {
        // Posts a body with only rut_comercio to the reporte endpoint. On codigo "200" it fills
        // spinner1 and the merchant-wide cant_facturas_ and monto_facturas_ fields;
        // addItemsOnSpinnerG calls it.
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/reporte", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString turns its value into text, so codigo sent as the number
                            // 200 or as the string "200" matches the same case. A missing codigo
                            // throws JSONException and leaves the spinner and the fields
                            // untouched.
                            String codigo = response.getString("codigo");
                            // Writes the whole response body to logcat at error priority every
                            // time a response arrives.
                            Log.e("reporteG", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    // Looked up again through v instead of reusing the field. v is
                                    // the view inflated in onCreateView, so this finds the same
                                    // spinner as long as that view hierarchy exists.
                                    spinner1 = (Spinner) v.findViewById(R.id.spinner1);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido= response.getJSONObject("response");


                                    // The button is enabled before any value is read. If a later
                                    // getString throws, the button is already on while the fields
                                    // from that key onward keep their earlier values.
                                    general.setEnabled(true);


                                    list.add( "Información General  ↓");
                                    // Stored without a null check, so a JSON null arrives as the
                                    // text "null", is shown as "null" and stays "null" in the
                                    // field.
                                    cant_facturas_diaG=contenido.getString("cant_facturas_dia");
                                    list.add( "Cantidad de Facturas del día: " + contenido.getString("cant_facturas_dia"));
                                        monto_facturas_diaG=contenido.getString("monto_facturas_dia");
                                        // JSONObject.getString turns a JSON null into the string
                                        // "null", which is why the check compares text. For
                                        // example {"monto_facturas_dia": null} stores "0" and
                                        // shows 0. A value of 125000 goes through the
                                        // default-locale integer format and shows as 125,000 in an
                                        // English locale.
                                        if (monto_facturas_diaG.equals("null")){
                                            monto_facturas_diaG="0";
                                            list.add( "Ingreso por Facturas del día: 0");
                                        }
                                        else{
                                            // Integer.parseInt accepts only whole numbers from
                                            // -2,147,483,648 to 2,147,483,647. A value such as
                                            // "125000.5", or a larger total, throws
                                            // NumberFormatException, which the JSONException catch
                                            // below does not handle.
                                            list.add( "Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaG)));
                                        }
                                    cant_facturas_dia_anteriorG=contenido.getString("cant_facturas_dia_anterior");
                                    list.add( "Cant. Facturas día anterior: " +cant_facturas_dia_anteriorG);
                                        monto_facturas_dia_anteriorG=contenido.getString("monto_facturas_dia_anterior");
                                        if (monto_facturas_dia_anteriorG.equals("null")){
                                            monto_facturas_dia_anteriorG="0";
                                            list.add( "Ingresos dia anterior: 0");
                                        }
                                        else{
                                            list.add( "Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_dia_anteriorG)));
                                        }
                                        // The week count has no null check in this handler, unlike
                                        // the resumen_diario ones, so a JSON null shows and stays
                                        // as "null".
                                        cant_facturas_semanaG=contenido.getString("cant_facturas_semana");
                                        list.add( "Cant. Facturas semana: "+cant_facturas_semanaG);
                                    cant_facturas_mesG=contenido.getString("cant_facturas_mes");

                                        // The month values are appended as received, without the
                                        // integer formatting used for the day values. A total of
                                        // 1250000 therefore shows as 1250000 here but as 1,250,000
                                        // in the day rows of an English locale.
                                        if (cant_facturas_mesG.equals("null")){
                                            cant_facturas_mesG="0";
                                            list.add( "Cant. Facturas último mes: 0");
                                        }
                                        else{

                                            list.add( "Cant. Facturas último mes: " + contenido.getString("cant_facturas_mes"));
                                        }
                                    monto_facturas_mesG=contenido.getString("monto_facturas_mes");

                                        if (monto_facturas_mesG.equals("null")){
                                            monto_facturas_mesG="0";
                                            list.add( "Ingresos último mes: 0");
                                        }
                                        else{
                                            list.add( "Ingresos último mes: " + contenido.getString("monto_facturas_mes"));
                                        }
                                    cant_facturas_mes_anteriorG=contenido.getString("cant_facturas_mes_anterior");
                                        if (cant_facturas_mes_anteriorG.equals("null")){
                                            cant_facturas_mes_anteriorG="0";
                                            list.add( "Cant. Facturas mes anterior: 0");
                                        }else {
                                            list.add("Cant. Facturas mes anterior: " + contenido.getString("cant_facturas_mes_anterior"));
                                        }
                                    monto_facturas_mes_anteriorG=contenido.getString("monto_facturas_mes_anterior");
                                        if (monto_facturas_mes_anteriorG.equals("null")){
                                            monto_facturas_mes_anteriorG="0";
                                            list.add( "Total en ventas mes anterior: 0");
                                        }else {
                                            list.add("Total en ventas mes anterior: " + contenido.getString("monto_facturas_mes_anterior"));
                                        }


                                    // A new adapter over the freshly built list replaces the
                                    // placeholder. Rows appear in the order of the list.add calls
                                    // above, with the header row first.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner1.setAdapter(dataAdapter);
                                    break;
                                // Only "420" gets its own message. Any other codigo except "200"
                                // shows the generic message, and the spinner keeps its
                                // placeholder.
                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed to the log. Fields assigned before
                            // the failing key keep their new values, and the spinner keeps its
                            // previous adapter.
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every branch is empty. Timeouts, missing connections, auth and server errors and
                // parse errors all leave the placeholder and the button state as they were, and
                // show nothing to the user.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }

        }) {


            // Volley asks for the headers when it performs the request, so the Bearer value
            // reflects auth at send time. Accept and Content-Type declare JSON in both directions.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        // Queued through the VolleyQueue singleton, which is given the application context rather
        // than the activity.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Per-user version of getReporteGSpinnerG: it also sends usuario_id, fills spinner5 and the U
     * fields, and its "200" branch is the only place that enables especifico.
     */
    private void getReporteGSpinnerU(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);
        postParam.put("usuario_id", id_usuario);
        // Logs the id being sent, at error priority, before each per-user reporte request.
        Log.e("usuario_id", id_usuario);


        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/reporte", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("reporteU", String.valueOf(response));




                            switch (codigo) {
                                case "200":
                                    spinner5 = (Spinner) v.findViewById(R.id.spinner5);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido= response.getJSONObject("response");

                                    // The per-user print depends on this request succeeding. Yet
                                    // the summary it prints reads the boletasE, IU and plain U
                                    // fields filled by the other three per-user requests, so those
                                    // may still be "0" when especifico becomes pressable.
                                    especifico.setEnabled(true);


                                    list.add( "Información General Usuario ↓");
                                    cant_facturas_diaU=contenido.getString("cant_facturas_dia");
                                    list.add( "Cantidad de Facturas del día: " + contenido.getString("cant_facturas_dia"));
                                    monto_facturas_diaU=contenido.getString("monto_facturas_dia");
                                    if (monto_facturas_diaU.equals("null")){
                                        monto_facturas_diaU="0";
                                        list.add( "Ingreso por Facturas del día: 0");
                                    }
                                    else{
                                        list.add( "Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaU)));
                                    }
                                    cant_facturas_dia_anteriorU=contenido.getString("cant_facturas_dia_anterior");
                                    list.add( "Cant. Facturas día anterior: " +cant_facturas_dia_anteriorU);
                                    monto_facturas_dia_anteriorU=contenido.getString("monto_facturas_dia_anterior");
                                    if (monto_facturas_dia_anteriorU.equals("null")){
                                        monto_facturas_dia_anteriorU="0";
                                        list.add( "Ingresos dia anterior: 0");
                                    }
                                    else{
                                        list.add( "Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_dia_anteriorU)));
                                    }
                                    // Same rules as the merchant-wide handler: the week count is
                                    // not null-checked, and the month values are shown without
                                    // formatting.
                                    cant_facturas_semanaU=contenido.getString("cant_facturas_semana");
                                    list.add( "Cant. Facturas semana: "+cant_facturas_semanaU);
                                    cant_facturas_mesU=contenido.getString("cant_facturas_mes");

                                    if (cant_facturas_mesU.equals("null")){
                                        cant_facturas_mesU="0";
                                        list.add( "Cant. Facturas último mes: 0");
                                    }
                                    else{

                                        list.add( "Cant. Facturas último mes: " + contenido.getString("cant_facturas_mes"));
                                    }
                                    monto_facturas_mesU=contenido.getString("monto_facturas_mes");

                                    if (monto_facturas_mesU.equals("null")){
                                        monto_facturas_mesU="0";
                                        list.add( "Ingresos último mes: 0");
                                    }
                                    else{
                                        list.add( "Ingresos último mes: " + contenido.getString("monto_facturas_mes"));
                                    }
                                    cant_facturas_mes_anteriorU=contenido.getString("cant_facturas_mes_anterior");
                                    if (cant_facturas_mes_anteriorU.equals("null")){
                                        cant_facturas_mes_anteriorU="0";
                                        list.add( "Cant. Facturas mes anterior: 0");
                                    }else {
                                        list.add("Cant. Facturas mes anterior: " + contenido.getString("cant_facturas_mes_anterior"));
                                    }
                                    monto_facturas_mes_anteriorU=contenido.getString("monto_facturas_mes_anterior");
                                    if (monto_facturas_mes_anteriorU.equals("null")){
                                        monto_facturas_mes_anteriorU="0";
                                        list.add( "Total en ventas mes anterior: 0");
                                    }else {
                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_facturas_mes_anterior"));
                                    }


                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are silent here too, so if this request fails especifico stays disabled
                // however the other per-user requests end.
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Requests resumen_diario for the merchant and fills spinner2 plus the boletasE G fields,
     * which the general print reads. addItemsOnSpinnerG calls it.
     */
    private void getReporteB_ESpinnerG(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/resumen_diario", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("resumen_diarioG", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    spinner2 = (Spinner) v.findViewById(R.id.spinner2);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido= response.getJSONObject("response");


                                    general.setEnabled(true);


                                    list.add( "Información Facturas Exenta Diaria General ↓");
                                    // The response uses cant_facturas_ keys, but the values go
                                    // into the boletasE fields, which imprimir prints under the
                                    // exempt-invoice headings.
                                    cant_boletasE_diaG=contenido.getString("cant_facturas_dia");
                                    list.add( "Cantidad de Facturas del día: " + contenido.getString("cant_facturas_dia"));
                                    monto_boletasE_diaG=contenido.getString("monto_facturas_dia");
                                    if (monto_boletasE_diaG.equals("null")){
                                        monto_boletasE_diaG="0";
                                        list.add( "Ingreso por Facturas del día: 0");
                                    }
                                    else{
                                        list.add( "Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                                    }
                                    cant_boletasE_dia_anteriorG=contenido.getString("cant_facturas_dia_anterior");
                                    list.add( "Cant. Facturas día anterior: " +cant_boletasE_dia_anteriorG);
                                    monto_boletasE_dia_anteriorG=contenido.getString("monto_facturas_dia_anterior");
                                    if (monto_boletasE_dia_anteriorG.equals("null")){
                                        monto_boletasE_dia_anteriorG="0";
                                        list.add( "Ingresos dia anterior: 0");
                                    }
                                    else{
                                        list.add( "Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)));
                                    }
                                    // Unlike the reporte handlers, this one null-checks the week
                                    // count, and this endpoint also supplies
                                    // monto_facturas_semana.
                                    cant_boletasE_semanaG=contenido.getString("cant_facturas_semana");

                                    if (cant_boletasE_semanaG.equals("null")){
                                        cant_boletasE_semanaG="0";
                                        list.add( "Cant. boletasE de la semana: 0");
                                    }
                                    else{
                                        list.add( "Cant. Facturas de la semana: "+cant_boletasE_semanaG);
                                    }
                                    // Stored and shown in spinner2, but imprimir does not print
                                    // the weekly amount.
                                    monto_boletasE_semanaG=contenido.getString("monto_facturas_semana");

                                    if (monto_boletasE_semanaG.equals("null")){
                                        monto_boletasE_semanaG="0";
                                        list.add( "Monto. Facturas de la semana: 0");
                                    }
                                    else{
                                        list.add( "Monto. Facturas de la semana: "+monto_boletasE_semanaG);
                                    }
                                    cant_boletasE_mesG=contenido.getString("cant_facturas_mes");

                                    if (cant_boletasE_mesG.equals("null")){
                                        cant_boletasE_mesG="0";
                                        list.add( "Cant. Facturas último mes: 0");
                                    }
                                    else{

                                        list.add( "Cant. Facturas último mes: " + contenido.getString("cant_facturas_mes"));
                                    }
                                    // Turning a JSON null into "0" here is what lets imprimir pass
                                    // the month amounts straight to Integer.parseInt with no check
                                    // of its own. Any other non-numeric text would still make that
                                    // call throw at print time.
                                    monto_boletasE_mesG=contenido.getString("monto_facturas_mes");

                                    if (monto_boletasE_mesG.equals("null")){
                                        monto_boletasE_mesG="0";
                                        list.add( "Ingresos último mes: 0");
                                    }
                                    else{
                                        list.add( "Ingresos último mes: " + contenido.getString("monto_facturas_mes"));
                                    }
                                    cant_boletasE_mes_anteriorG=contenido.getString("cant_facturas_mes_anterior");
                                    if (cant_boletasE_mes_anteriorG.equals("null")){
                                        cant_boletasE_mes_anteriorG="0";
                                        list.add( "Cant. Facturas mes anterior: 0");
                                    }else {
                                        list.add("Cant. Facturas mes anterior: " + contenido.getString("cant_facturas_mes_anterior"));
                                    }
                                    monto_boletasE_mes_anteriorG=contenido.getString("monto_facturas_mes_anterior");
                                    if (monto_boletasE_mes_anteriorG.equals("null")){
                                        monto_boletasE_mes_anteriorG="0";
                                        list.add( "Total en ventas mes anterior: 0");
                                    }else {
                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_facturas_mes_anterior"));
                                    }

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Per-user variant of getReporteB_ESpinnerG for spinner6 and the boletasE U fields. It enables
     * the general button, not especifico. addItemsOnSpinnerU calls it.
     */
    private void getReporteB_ESpinnerU(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);
        // usuario_id is the only difference in the body from the merchant-wide resumen_diario
        // request.
        postParam.put("usuario_id", id_usuario);



        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/resumen_diario", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("resumen_diarioU", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    spinner6 = (Spinner) v.findViewById(R.id.spinner6);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject contenido= response.getJSONObject("response");


                                    // Enables general, not especifico, even though this is
                                    // per-user data. When only per-user responses succeed, general
                                    // becomes pressable and the general print shows the G fields
                                    // at their initial "0".
                                    general.setEnabled(true);


                                    list.add( "Información Facturas Exenta Diaria Usuario ↓");
                                    cant_boletasE_diaU=contenido.getString("cant_facturas_dia");
                                    list.add( "Cantidad de Facturas del día: " + contenido.getString("cant_facturas_dia"));
                                    monto_boletasE_diaU=contenido.getString("monto_facturas_dia");
                                    if (monto_boletasE_diaU.equals("null")){
                                        monto_boletasE_diaU="0";
                                        list.add( "Ingreso por Facturas del día: 0");
                                    }
                                    else{
                                        list.add( "Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                                    }
                                    cant_boletasE_dia_anteriorU=contenido.getString("cant_facturas_dia_anterior");
                                    list.add( "Cant. Facturas día anterior: " +cant_boletasE_dia_anteriorU);
                                    monto_boletasE_dia_anteriorU=contenido.getString("monto_facturas_dia_anterior");
                                    if (monto_boletasE_dia_anteriorU.equals("null")){
                                        monto_boletasE_dia_anteriorU="0";
                                        list.add( "Ingresos dia anterior: 0");
                                    }
                                    else{
                                        list.add( "Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)));
                                    }
                                    // The week count and week amount follow the same null rule as
                                    // the merchant-wide handler, so both are stored as "0" when
                                    // the server sends null.
                                    cant_boletasE_semanaU=contenido.getString("cant_facturas_semana");

                                    if (cant_boletasE_semanaU.equals("null")){
                                        cant_boletasE_semanaU="0";
                                        list.add( "Cant. Facturas de la semana: 0");
                                    }
                                    else{
                                        list.add( "Cant. Facturas de la semana: "+cant_boletasE_semanaU);
                                    }
                                    monto_boletasE_semanaU=contenido.getString("monto_facturas_semana");

                                    if (monto_boletasE_semanaU.equals("null")){
                                        monto_boletasE_semanaU="0";
                                        list.add( "Monto. Facturas de la semana: 0");
                                    }
                                    else{
                                        list.add( "Monto. Facturas de la semana: "+monto_boletasE_semanaU);
                                    }
                                    cant_boletasE_mesU=contenido.getString("cant_facturas_mes");

                                    if (cant_boletasE_mesU.equals("null")){
                                        cant_boletasE_mesU="0";
                                        list.add( "Cant. Facturas último mes: 0");
                                    }
                                    else{

                                        list.add( "Cant. Facturas último mes: " + contenido.getString("cant_facturas_mes"));
                                    }
                                    monto_boletasE_mesU=contenido.getString("monto_facturas_mes");

                                    if (monto_boletasE_mesU.equals("null")){
                                        monto_boletasE_mesU="0";
                                        list.add( "Ingresos último mes: 0");
                                    }
                                    else{
                                        list.add( "Ingresos último mes: " + contenido.getString("monto_facturas_mes"));
                                    }
                                    cant_boletasE_mes_anteriorU=contenido.getString("cant_facturas_mes_anterior");
                                    if (cant_boletasE_mes_anteriorU.equals("null")){
                                        cant_boletasE_mes_anteriorU="0";
                                        list.add( "Cant. Facturas mes anterior: 0");
                                    }else {
                                        list.add("Cant. Facturas mes anterior: " + contenido.getString("cant_facturas_mes_anterior"));
                                    }
                                    monto_boletasE_mes_anteriorU=contenido.getString("monto_facturas_mes_anterior");
                                    if (monto_boletasE_mes_anteriorU.equals("null")){
                                        monto_boletasE_mes_anteriorU="0";
                                        list.add( "Total en ventas mes anterior: 0");
                                    }else {
                                        list.add("Total en ventas mes anterior: " + contenido.getString("monto_facturas_mes_anterior"));
                                    }

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Posts rut_comercio to imprimir_ultima and, on "200", fills spinner3 and the IU G fields read
     * by the second block of the general print. The "response" member must be a JSON object; an
     * array there throws JSONException.
     */
    private void getReporteGuiaSpinnerG(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/imprimir_ultima", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("imprimir_ultimaG", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    spinner3 = (Spinner) v.findViewById(R.id.spinner3);
                                    List<String> list = new ArrayList<String>();
                                    // Parses the response's own text into a new JSONObject before
                                    // reading it. The content is the same, and a failure here
                                    // would also end in the JSONException catch.
                                    response= new JSONObject(String.valueOf(response));
                                    JSONObject  contenido= response.getJSONObject("response");

                                    general.setEnabled(true);


                                    list.add( "Información Imprimir Ultima General ↓");
                                        // The folio is stored as text without a null check and is
                                        // also written to the log.
                                        IUfolioG =contenido.getString("folio");
                                        Log.e("Folio", IUfolioG);
                                        list.add( "Folio: "+ IUfolioG);
                                    // The spinner formats the total, but imprimir prints
                                    // IUmonto_totalG as stored. In an English locale 125000 shows
                                    // as 125,000 on screen and as 125000 on paper.
                                    IUmonto_totalG =contenido.getString("monto_total");
                                    if (IUmonto_totalG.equals("null")){
                                        IUmonto_totalG ="0";
                                        list.add( "Ingreso por Facturas del día: 0");
                                    }
                                    else{
                                        list.add( "Ingreso por Facturas del día: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalG)));
                                    }
                                    IUmedio_de_pagoG =contenido.getString("medio_de_pago");
                                    list.add( "Medio de pago: "+ IUmedio_de_pagoG);
                                    IUanuladaG =contenido.getString("is_anulada");
                                    // Only the exact text "0" counts as not cancelled. "1",
                                    // "false", or a JSON null read as "null" all show SI, here and
                                    // on the printout.
                                    if (IUanuladaG.equals("0")){
                                        list.add( "Anulada No");

                                    }else{
                                        list.add( "Anulada: SI");

                                    }
                                    // A null receiver rut is stored as "0". The print path's
                                    // "null" check on this field therefore never matches after a
                                    // successful response, and it prints "Rut receptor: 0" through
                                    // the other branch.
                                    IUrut_receptorG=contenido.getString("rut_receptor");
                                    if (IUrut_receptorG.equals("null")){
                                        IUrut_receptorG="0";
                                        list.add( "Rut receptor: 0");
                                    }else{
                                        list.add( "Rut receptor: "+ IUrut_receptorG);
                                    }
                                    // The remaining receiver fields are copied without null
                                    // checks, so a JSON null shows, and prints, as the word null.
                                    IUrazon_social_receptorG =contenido.getString("razon_social_receptor");
                                    list.add( "Razon social : "+ IUrazon_social_receptorG);
                                    IUgiro_receptorG =contenido.getString("giro_receptor");
                                    list.add( "Giro Receptor : "+ IUgiro_receptorG);
                                    IUdireccion_receptorG =contenido.getString("direccion_receptor");
                                    list.add( "Direccion receptor: "+ IUdireccion_receptorG);
                                    IUcomuna_receptorG =contenido.getString("comuna_receptor");
                                    list.add( "Comuna receptor: "+ IUcomuna_receptorG);
                                    IUdteG =contenido.getString("dte");
                                    list.add( "Dte: "+ IUdteG);
                                    IUcorreo_receptorG =contenido.getString("correo_receptor");
                                    list.add( "Correo receptor: "+ IUcorreo_receptorG);



                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Per-user imprimir_ultima request: it also sends usuario_id and fills spinner7 and the IU U
     * fields, with the same parsing rules as the merchant-wide version.
     */
    private void getReporteGuiaSpinnerU(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);
        postParam.put("usuario_id", id_usuario);

        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/imprimir_ultima", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("imprimir_ultimaU", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    spinner7 = (Spinner) v.findViewById(R.id.spinner7);
                                    List<String> list = new ArrayList<String>();
                                    response= new JSONObject(String.valueOf(response));
                                    JSONObject  contenido= response.getJSONObject("response");

                                    // Enables general, not especifico, like the other per-user
                                    // handlers except the reporte one.
                                    general.setEnabled(true);


                                    list.add( "Información Imprimir Ultima Usuario ↓");
                                    IUfolioU =contenido.getString("folio");
                                    Log.e("Folio", IUfolioU);
                                    list.add( "Folio: "+ IUfolioU);
                                    IUmonto_totalU =contenido.getString("monto_total");
                                    if (IUmonto_totalU.equals("null")){
                                        IUmonto_totalU ="0";
                                        list.add( "Ingreso por Facturas del día: 0");
                                    }
                                    else{
                                        list.add( "Ingreso por Facturas del día: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalU)));
                                    }
                                    IUmedio_de_pagoU =contenido.getString("medio_de_pago");
                                    list.add( "Medio de pago: "+ IUmedio_de_pagoU);
                                    IUanuladaU =contenido.getString("is_anulada");
                                    if (IUanuladaU.equals("0")){
                                        list.add( "Anulada No");

                                    }else{
                                        list.add( "Anulada: SI");

                                    }
                                    IUrut_receptorU=contenido.getString("rut_receptor");
                                    if (IUrut_receptorU.equals("null")){
                                        IUrut_receptorU="0";
                                        list.add( "Rut receptor: 0");
                                    }else{
                                        list.add( "Rut receptor: "+ IUrut_receptorU);
                                    }
                                    IUrazon_social_receptorU =contenido.getString("razon_social_receptor");
                                    list.add( "Razon social : "+ IUrazon_social_receptorU);
                                    IUgiro_receptorU =contenido.getString("giro_receptor");
                                    list.add( "Giro Receptor : "+ IUgiro_receptorU);
                                    IUdireccion_receptorU =contenido.getString("direccion_receptor");
                                    list.add( "Direccion receptor: "+ IUdireccion_receptorU);
                                    IUcomuna_receptorU =contenido.getString("comuna_receptor");
                                    list.add( "Comuna receptor: "+ IUcomuna_receptorU);
                                    IUdteU =contenido.getString("dte");
                                    list.add( "Dte: "+ IUdteU);
                                    IUcorreo_receptorU =contenido.getString("correo_receptor");
                                    list.add( "Correo receptor: "+ IUcorreo_receptorU);



                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Posts rut_comercio to consulta_diaria, whose "response" member is an array. Only its first
     * element is read, into spinner4 and the plain G receipt fields that the last block of the
     * general print uses.
     */
    private void getReporteFSpinnerG(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/consulta_diaria", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("consulta_diariaG", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    spinner4 = (Spinner) v.findViewById(R.id.spinner4);
                                    List<String> list = new ArrayList<String>();
                                    // An empty array makes getJSONObject(0) throw JSONException
                                    // before any field changes or the button is enabled, so
                                    // spinner4 keeps its placeholder. With two or more elements,
                                    // only the first is read.
                                    JSONArray  contenido1= response.getJSONArray("response");
                                    JSONObject contenido= contenido1.getJSONObject(0);

                                    general.setEnabled(true);


                                    list.add( "Información Facturas Exenta General ↓");
                                    folioG =contenido.getString("folio");
                                    Log.e("Folio", folioG);
                                    // Field order follows the imprimir_ultima handler exactly, so
                                    // spinner3 and spinner4 list their rows in the same sequence.
                                    list.add( "Folio: "+folioG);
                                        monto_totalG=contenido.getString("monto_total");
                                        if (monto_totalG.equals("null")){
                                            monto_totalG="0";
                                            list.add( "Ingreso por Facturas del día: 0");
                                        }
                                        else{
                                            list.add( "Ingreso por Facturas del día: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)));
                                        }
                                        medio_de_pagoG=contenido.getString("medio_de_pago");
                                        list.add( "Medio de pago: "+medio_de_pagoG);
                                        anuladaG=contenido.getString("is_anulada");
                                        if (anuladaG.equals("0")){
                                            list.add( "Anulada No");

                                        }else{
                                            list.add( "Anulada: SI");

                                        }
                                        rut_receptorG=contenido.getString("rut_receptor");
                                        if (rut_receptorG.equals("null")){
                                            rut_receptorG="0";
                                            list.add( "Rut receptor: 0");
                                        }else{
                                            list.add( "Rut receptor: "+rut_receptorG);
                                        }
                                        razon_social_receptorG =contenido.getString("razon_social_receptor");
                                        list.add( "Razon social : "+razon_social_receptorG);
                                        giro_receptorG =contenido.getString("giro_receptor");
                                        list.add( "Giro Receptor : "+giro_receptorG);
                                        direccion_receptorG =contenido.getString("direccion_receptor");
                                        list.add( "Direccion receptor: "+direccion_receptorG);
                                        comuna_receptorG =contenido.getString("comuna_receptor");
                                        list.add( "Comuna receptor: "+comuna_receptorG);
                                        dteG =contenido.getString("dte");
                                        list.add( "Dte: "+dteG);
                                        correo_receptorG =contenido.getString("correo_receptor");
                                        list.add( "Correo receptor: "+correo_receptorG);



                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner4.setAdapter(dataAdapter);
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
                }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Per-user consulta_diaria request: it also sends usuario_id and reads the first array element
     * into spinner8 and the plain U fields.
     */
    private void getReporteFSpinnerU(final View v) {
        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("rut_comercio", rut_comercio);
        postParam.put("usuario_id", id_usuario);



        JSONObject parameters = new JSONObject(postParam);

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/dte/factura/consulta_diaria", parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("consulta_diariaU", String.valueOf(response));



                            switch (codigo) {
                                case "200":
                                    spinner8 = (Spinner) v.findViewById(R.id.spinner8);
                                    List<String> list = new ArrayList<String>();
                                    // The empty-array rule of the merchant-wide request holds here
                                    // too: no element means no field changes and spinner8 keeps
                                    // its placeholder.
                                    JSONArray  contenido1= response.getJSONArray("response");
                                    JSONObject contenido= contenido1.getJSONObject(0);

                                    general.setEnabled(true);


                                    list.add( "Información Facturas Exenta Usuario ↓");
                                    folioU =contenido.getString("folio");
                                    Log.e("Folio", folioU);
                                    list.add( "Folio: "+folioU);
                                    monto_totalU=contenido.getString("monto_total");
                                    if (monto_totalU.equals("null")){
                                        monto_totalU="0";
                                        list.add( "Ingreso por Facturas del día: 0");
                                    }
                                    else{
                                        list.add( "Ingreso por Facturas del día: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)));
                                    }
                                    medio_de_pagoU=contenido.getString("medio_de_pago");
                                    list.add( "Medio de pago: "+medio_de_pagoU);
                                    anuladaU=contenido.getString("is_anulada");
                                    if (anuladaU.equals("0")){
                                        list.add( "Anulada No");

                                    }else{
                                        list.add( "Anulada: SI");

                                    }
                                    rut_receptorU=contenido.getString("rut_receptor");
                                    if (rut_receptorU.equals("null")){
                                        rut_receptorU="0";
                                        list.add( "Rut receptor: 0");
                                    }else{
                                        list.add( "Rut receptor: "+rut_receptorU);
                                    }
                                    razon_social_receptorU =contenido.getString("razon_social_receptor");
                                    list.add( "Razon social : "+razon_social_receptorU);
                                    giro_receptorU =contenido.getString("giro_receptor");
                                    list.add( "Giro Receptor : "+giro_receptorU);
                                    direccion_receptorU =contenido.getString("direccion_receptor");
                                    list.add( "Direccion receptor: "+direccion_receptorU);
                                    comuna_receptorU =contenido.getString("comuna_receptor");
                                    list.add( "Comuna receptor: "+comuna_receptorU);
                                    dteU =contenido.getString("dte");
                                    list.add( "Dte: "+dteU);
                                    correo_receptorU =contenido.getString("correo_receptor");
                                    list.add( "Correo receptor: "+correo_receptorU);



                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAplicationContext(),
                                            android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner8.setAdapter(dataAdapter);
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
                }, new com.android.volley.Response.ErrorListener() {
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

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;


            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Prints the summary for the chosen type. Any value other than "general" falls into the
     * per-user branch. Nothing is written unless the local printer socket is set: a socket from
     * BluetoothController alone passes the outer check and shows the no-printer toast.
     */
    protected void imprimir(String tipo){
        // The printer lookup runs on every print. If this lookup fails but an earlier one
        // succeeded, socket keeps the earlier value and printing still goes ahead with it.
        LoadBluetoothPrinter();
        if (btsocket != null || socket!=null) {

            // Only the local printer socket is used for printing
            if (socket!=null){
                OutputStream opstream = null;
                try {
                    // If this throws, opstream stays null and the static outputStream is set to
                    // null. The second getOutputStream call below then runs in its own try.
                    opstream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = opstream;

                try {
                    // Pauses the calling thread for one second before any byte is written. When
                    // the call comes from the buttons, that is the UI thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Takes the stream again. If this throws, the catch at the end skips the whole
                    // summary and nothing reaches the printer from this call.
                    outputStream = socket.getOutputStream();
                    byte[] printformat = new byte[] { 0x1B, 0x21, 0x03 };
                    // This first command is written directly on the calling thread, unlike the
                    // summary lines, which each printCustomIntegrado call hands to
                    // ThreadPoolManager.
                    outputStream.write(printformat);

                    // Day/month/year with 24-hour hours and minutes, in the device's default time
                    // zone and taken when the button is pressed.
                    fecha = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
                    // tipo must not be null or equals throws NullPointerException; both listeners
                    // pass a literal.
                    if ( tipo.equals("general")){
                        // size and align are always 0 or 1 in these calls. printCustomIntegrado
                        // maps each pair to a font-size command and an alignment command, and
                        // writes nothing for a size above 1.
                        printCustomIntegrado("Resumen general Facturas exentas:", 1, 1);
                        printCustomIntegrado(nombre_comercio,1, 1);
                        printCustomIntegrado("Fecha: " + fecha,0,0);

                        //datos Boletas Exentas General
                        printCustomIntegrado("Resumen Facturas Exenta General:", 1, 1);
                        // First block, resumen_diario values stored by getReporteB_ESpinnerG. The
                        // counts print as stored, so a count the handler left as "null" prints as
                        // null.
                        printCustomIntegrado("Facturas del dia: " + cant_boletasE_diaG, 1,0);
                        if (monto_boletasE_diaG.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)), 1, 0);
                        }
                        printCustomIntegrado("Facturas del dia Anterior: " + cant_boletasE_dia_anteriorG, 1,0);
                        if (monto_boletasE_dia_anteriorG.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1,0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorG)), 1,0);
                        }

                        printCustomIntegrado("Facturas del Mes: " + cant_boletasE_mesG, 1,0);
                        // No null check: the handler has already turned a JSON null into "0", and
                        // a field still at its initial "0" also parses. For example "1250000"
                        // prints as 1,250,000 in an English locale.
                        printCustomIntegrado("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesG)), 1,0);
                        printCustomIntegrado("Facturas del Mes Anterior: " + cant_boletasE_mes_anteriorG, 1,0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorG)), 1,0);

                        //datos resumen ultima General
                        printCustomIntegrado("Resumen Facturas exenta ultima general:", 1, 1);
                        // Second block, imprimir_ultima values stored by getReporteGuiaSpinnerG.
                        // The total is appended as stored, without the integer formatting used in
                        // the first block.
                        printCustomIntegrado("Folio: " +IUfolioG, 1,0);
                        printCustomIntegrado("Ingreso por Facturas del día:" +IUmonto_totalG, 1,0);
                        printCustomIntegrado("Medio de pago: " +IUmedio_de_pagoG, 1,0);
                        if (IUanuladaG.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);

                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if (IUrut_receptorG.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else{
                            printCustomIntegrado("Rut receptor: " +IUrut_receptorG, 1, 0);
                        }

                        printCustomIntegrado("Razon social : " +IUrazon_social_receptorG, 1, 0);
                        printCustomIntegrado("Giro Receptor : " +IUgiro_receptorG, 1, 0);
                        printCustomIntegrado("Direccion receptor: " +IUdireccion_receptorG, 1, 0);
                        printCustomIntegrado("Comuna receptor: " +IUcomuna_receptorG, 1, 0);
                        printCustomIntegrado("Dte: " +IUdteG, 1, 0);
                        printCustomIntegrado("Correo receptor: " +IUcorreo_receptorG, 1, 0);

                        //datos Facturas Exentas Diarias General
                        printCustomIntegrado("Resumen información Facturas exenta diaria general:", 1, 1);
                        // Third block, the first consulta_diaria record stored by
                        // getReporteFSpinnerG. Its total is formatted, unlike the one in the block
                        // above.
                        printCustomIntegrado("Folio: " + folioG, 1, 0);
                        if (monto_totalG.equals("null")) {
                            printCustomIntegrado("Ingreso por Facturas del día: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)), 1, 0);
                        }
                        printCustomIntegrado("Medio de pago: " +medio_de_pagoG, 1, 0);
                        if (anuladaG.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);

                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);

                        }
                        if (rut_receptorG.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else{
                            printCustomIntegrado("Rut receptor: " +rut_receptorG, 1, 0);
                        }

                        printCustomIntegrado("Razon social : " +razon_social_receptorG, 1, 0);
                        printCustomIntegrado("Giro Receptor : " +giro_receptorG, 1, 0);
                        printCustomIntegrado("Direccion receptor: " +direccion_receptorG, 1, 0);
                        printCustomIntegrado("Comuna receptor: " +comuna_receptorG, 1, 0);
                        printCustomIntegrado("Dte: " +dteG, 1, 0);
                        printCustomIntegrado("Correo receptor: " +correo_receptorG, 1, 0);

                        // The closing lines use size 0 and centre alignment. The newlines inside
                        // the last message add blank lines after it, on top of the line advance
                        // each call appends.
                        printCustomIntegrado("Gracias por confiar en nosotros,",0,1);
                        printCustomIntegrado("Somos CobroFacil. \n \n \n",0,1);

                    }
                    else{

                        //info especifica
                        printCustomIntegrado("Resumen por usuario:"+ id_usuario, 1, 1);
                        printCustomIntegrado(nombre_comercio,1, 1);
                        printCustomIntegrado("Fecha: " + fecha,0,0);

                        //datos Boletas Exentas Especifico
                        printCustomIntegrado("Resumen Facturas exenta usuario:", 1, 1);
                        // The per-user blocks mirror the general ones field for field, reading the
                        // U fields written by the ...SpinnerU handlers instead of the G ones.
                        printCustomIntegrado("Facturas del dia: " + cant_boletasE_diaU, 1,0);
                        if (monto_boletasE_diaU.equals("null")) {
                            printCustomIntegrado("Ventas del dia: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)), 1, 0);
                        }
                        printCustomIntegrado("Facturas del dia Anterior: " + cant_boletasE_dia_anteriorU, 1,0);
                        if (monto_boletasE_dia_anteriorU.equals("null")) {
                            printCustomIntegrado("Ventas del dia Anterior: 0", 1,0);
                        } else {
                            printCustomIntegrado("Ventas del dia Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_dia_anteriorU)), 1,0);
                        }

                        printCustomIntegrado("Facturas del Mes: " + cant_boletasE_mesU, 1,0);
                        // Relies on the handler's "0" substitution for the month amounts, as in
                        // the general branch.
                        printCustomIntegrado("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesU)), 1,0);
                        printCustomIntegrado("Facturas del Mes Anterior: " + cant_boletasE_mes_anteriorU, 1,0);
                        printCustomIntegrado("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorU)), 1,0);

                        //datos resumen ultima Especifico
                        printCustomIntegrado("Resumen Facturas exenta ultima usuario:", 1, 1);
                        printCustomIntegrado("Folio: " +IUfolioU, 1,0);
                        printCustomIntegrado("Ingreso por Facturas del día:" +IUmonto_totalU, 1,0);
                        printCustomIntegrado("Medio de pago: " +IUmedio_de_pagoU, 1,0);
                        if (IUanuladaU.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);

                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);
                        }
                        if (IUrut_receptorU.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else{
                            printCustomIntegrado("Rut receptor: " +IUrut_receptorU, 1, 0);
                        }

                        printCustomIntegrado("Razon social : " +IUrazon_social_receptorU, 1, 0);
                        printCustomIntegrado("Giro Receptor : " +IUgiro_receptorU, 1, 0);
                        printCustomIntegrado("Direccion receptor: " +IUdireccion_receptorU, 1, 0);
                        printCustomIntegrado("Comuna receptor: " +IUcomuna_receptorU, 1, 0);
                        printCustomIntegrado("Dte: " +IUdteU, 1, 0);
                        printCustomIntegrado("Correo receptor: " +IUcorreo_receptorU, 1, 0);

                        //datos Facturas Exentas Diarias Especifico
                        printCustomIntegrado("Resumen información Facturas exenta diaria usuario:", 1, 1);
                        printCustomIntegrado("Folio: " + folioU, 1, 0);
                        if (monto_totalU.equals("null")) {
                            printCustomIntegrado("Ingreso por Facturas del día: 0", 1, 0);
                        } else {
                            printCustomIntegrado("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)), 1, 0);
                        }
                        printCustomIntegrado("Medio de pago: " +medio_de_pagoU, 1, 0);
                        if (anuladaU.equals("0")){
                            printCustomIntegrado("Anulada No", 1, 0);

                        }else{
                            printCustomIntegrado("Anulada: SI", 1, 0);

                        }
                        if (rut_receptorU.equals("null")){
                            printCustomIntegrado("Rut receptor: 0", 1, 0);
                        }else{
                            printCustomIntegrado("Rut receptor: " +rut_receptorU, 1, 0);
                        }

                        printCustomIntegrado("Razon social : " +razon_social_receptorU, 1, 0);
                        printCustomIntegrado("Giro Receptor : " +giro_receptorU, 1, 0);
                        printCustomIntegrado("Direccion receptor: " +direccion_receptorU, 1, 0);
                        printCustomIntegrado("Comuna receptor: " +comuna_receptorU, 1, 0);
                        printCustomIntegrado("Dte: " +dteU, 1, 0);
                        printCustomIntegrado("Correo receptor: " +correo_receptorU, 1, 0);

                        printCustomIntegrado("Gracias por confiar en nosotros,",0,1);
                        printCustomIntegrado("Somos CobroFacil. \n \n \n",0,1);



                    }


                    // Flushes on the calling thread right after the lines have been handed to
                    // ThreadPoolManager. The tasks write through their own
                    // socket.getOutputStream() streams, not through this field.
                    outputStream.flush();

                } catch (IOException e) {
                    // An IOException from the first write or from flush is only logged. The user
                    // sees no message, while lines already handed to ThreadPoolManager may still
                    // print.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Writes one line synchronously to the static outputStream: a mode command chosen by size 0 to
     * 3, an alignment from PrinterCommands chosen by align 0 to 2, the text bytes and byte 10, an
     * ASCII line feed. A size or align outside those ranges just skips that command. outputStream
     * must already be set, as imprimir does, or the first write throws NullPointerException.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text
        try {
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
            // getBytes uses the platform default charset, UTF-8 on Android, so each accented
            // letter such as í takes two bytes.
            outputStream.write(msg.getBytes());
            outputStream.write(10);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes PrinterCommands.FEED_LINE to the static outputStream and has the same precondition as
     * printCustom: outputStream must be set.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands one task to ThreadPoolManager. The task makes sure socket is connected and writes the
     * merged goto_next_line and perform_print arrays; those two are the only bytes that reach the
     * printer.
     */
    private void printCustomIntegradoInicio() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Initialize printer
                ESCUtil.init_printer();

                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 16);
                ESCUtil.fontSizeSet((byte) 17);

                ESCUtil.setLineHeight((byte) 16);
                ESCUtil.setLineHeight((byte) 26);
                ESCUtil.setLineHeight((byte) 33);
                ESCUtil.setLineHeight((byte) 50);

                ESCUtil.alignMode((byte) 0);
                ESCUtil.alignMode((byte) 1);
                ESCUtil.alignMode((byte) 2);

                byte[] goto_next_line = ESCUtil.nextLines(1);
                byte[] perform_print = ESCUtil.performPrintAndFeedPaper((byte) -56);
                byte[][] cmdBytes = {goto_next_line, perform_print};

                try {
                    // Reconnects through BluetoothUtil when socket was never set or has been
                    // closed, for instance by printCustomIntegradoFin. mBluetoothPrinterDevice
                    // must already be set by LoadBluetoothPrinter.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                    OutputStream outputStream = socket.getOutputStream();

                    outputStream.write(bytes, 0, bytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Hands one task to ThreadPoolManager. The task writes init_printer followed by perform_print
     * and then closes both the stream and the socket.
     */
    private void printCustomIntegradoFin() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Initialize printer
                byte[] init_printer = ESCUtil.init_printer();

                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 16);
                ESCUtil.fontSizeSet((byte) 17);

                ESCUtil.setLineHeight((byte) 16);
                ESCUtil.setLineHeight((byte) 26);
                ESCUtil.setLineHeight((byte) 33);
                ESCUtil.setLineHeight((byte) 50);

                ESCUtil.alignMode((byte) 0);
                ESCUtil.alignMode((byte) 1);
                ESCUtil.alignMode((byte) 2);

                ESCUtil.nextLines(1);
                byte[] perform_print = ESCUtil.performPrintAndFeedPaper((byte) -56);
                byte[][] cmdBytes = {init_printer, perform_print};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                    OutputStream outputStream = socket.getOutputStream();

                    outputStream.write(bytes, 0, bytes.length);
                    // Closing affects the shared socket field. Any task that runs after this one
                    // finds isConnected false and gets a new socket from BluetoothUtil before
                    // writing.
                    outputStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Hands one task to ThreadPoolManager for each line. The task writes one buffer: the alignment
     * command for align, a font-size command chosen by size, the text, and one line advance. Only
     * size 0 or 1 with align 0, 1 or 2 writes anything; any other pair produces no output. Each
     * task checks socket itself, so lines reach the printer in whatever order ThreadPoolManager
     * runs the tasks.
     */
    private void printCustomIntegrado(String msg, int size, int align) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // msg can be read inside the Runnable because the parameter is never reassigned.
                // getBytes uses the default charset, as in printCustom.
                byte[] title1 = msg.getBytes();

                // goto_next_line goes at the end of every buffer below, so each message ends on
                // its own line.
                byte[] goto_next_line = ESCUtil.nextLines(1);
                ESCUtil.performPrintAndFeedPaper((byte) -56);

                byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text

                byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text

                byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text

                byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text

                // The arrays built in this switch are discarded. The alignment that reaches the
                // printer is the one merged into cmdBytes below.
                switch (align){

                    case 0:
                        //left align

                        ESCUtil.alignMode((byte) 0);
                        break;

                    case 1:
                        //center align
                        ESCUtil.alignMode((byte) 1);
                        break;

                    case 2:
                        //right align
                        ESCUtil.alignMode((byte) 2);
                        break;

                }
                // The outer case picks the fontSizeSet argument, 71 for size 0 and 72 for size 1.
                // Within each case, the three align branches differ only in the alignMode
                // argument.
                switch (size){
                    case 0:
                        if (align==0){
                            byte[] alineacion=ESCUtil.alignMode((byte) 0);
                            byte[] letratamano=ESCUtil.fontSizeSet((byte) 71);



                            byte[][] cmdBytes = {alineacion, letratamano, title1,goto_next_line};
                            try {
                                // Reconnects before writing when socket is null or closed. If
                                // getSocket or the write throws, the exception is logged and this
                                // line is lost.
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }

                                byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                                // A local stream taken from the current socket, separate from the
                                // static outputStream field that imprimir uses.
                                OutputStream outputStream = socket.getOutputStream();

                                outputStream.write(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        else if (align==1){
                            byte[] alineacion=ESCUtil.alignMode((byte) 1);
                            byte[] letratamano=ESCUtil.fontSizeSet((byte) 71);


                            byte[][] cmdBytes = {alineacion, letratamano, title1,goto_next_line};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }

                                byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                                OutputStream outputStream = socket.getOutputStream();

                                outputStream.write(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        else if (align==2){
                            byte[] alineacion=ESCUtil.alignMode((byte) 2);
                            byte[] letratamano=ESCUtil.fontSizeSet((byte) 71);


                            byte[][] cmdBytes = {alineacion, letratamano, title1,goto_next_line};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }

                                byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                                OutputStream outputStream = socket.getOutputStream();

                                outputStream.write(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }



                        }

                        break;
                    // imprimir uses size 1 for section headers, the merchant name and data rows,
                    // and size 0 for the date and closing lines.
                    case 1:
                        if (align==0){
                            byte[] alineacion=ESCUtil.alignMode((byte) 0);
                            byte[] letratamano=ESCUtil.fontSizeSet((byte) 72);

                            byte[][] cmdBytes = {alineacion, letratamano, title1,goto_next_line};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }

                                byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                                OutputStream outputStream = socket.getOutputStream();

                                outputStream.write(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        else if (align==1){
                            byte[] alineacion=ESCUtil.alignMode((byte) 1);
                            byte[] letratamano=ESCUtil.fontSizeSet((byte) 72);

                            byte[][] cmdBytes = {alineacion, letratamano, title1,goto_next_line};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }

                                byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                                OutputStream outputStream = socket.getOutputStream();

                                outputStream.write(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        else if (align==2){
                            byte[] alineacion=ESCUtil.alignMode((byte) 2);
                            byte[] letratamano=ESCUtil.fontSizeSet((byte) 72);

                            byte[][] cmdBytes = {alineacion, letratamano, title1,goto_next_line};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }

                                byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                                OutputStream outputStream = socket.getOutputStream();

                                outputStream.write(bytes, 0, bytes.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                        }

                        break;
                }



            }
        });
    }
    /**
     * Hands one task to ThreadPoolManager. The task reconnects socket if needed and writes a
     * buffer that holds only goto_next_line, one line advance.
     */
    private void printNewLineIntegrado() {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                // Initialize printer
                byte[] init_printer = ESCUtil.init_printer();

                byte[] goto_next_line = ESCUtil.nextLines(1);
                byte[][] cmdBytes = {goto_next_line};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] bytes = ESCUtil.byteMerger(cmdBytes);

                    OutputStream outputStream = socket.getOutputStream();

                    outputStream.write(bytes, 0, bytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Returns the application context, which stays set once the fragment is detached, so adapters
     * built in late responses still get a context.
     */
    private Context getAplicationContext() {
        // Relies on the activity field from onCreate; called before onCreate it throws
        // NullPointerException.
        return activity.getApplicationContext();
    }

    /**
     * Callback that the host activity must implement. onAttach enforces it and keeps the host in
     * mListener until onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
