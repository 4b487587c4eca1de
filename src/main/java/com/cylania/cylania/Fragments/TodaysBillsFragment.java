package com.cylania.cylania.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylania.cylania.BaseApplication;
import com.cylania.cylania.Bill.BillAdapter;
import com.cylania.cylania.Bill.BillItem;
import com.cylania.cylania.EmailSendDialog;
import com.cylania.cylania.MetodosBoletasDialog;
import com.cylania.cylania.PrinterCommands;
import com.cylania.cylania.R;
import com.cylania.cylania.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an AppCompatActivity that implements OnFragmentInteractionListener, and the
 * app's Application object must be a BaseApplication; onAttach and onCreate cast to these and fail
 * otherwise.
 */
public class TodaysBillsFragment extends Fragment {

    /**
     * Host callback, set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;
    private AppCompatActivity activity;
    private FragmentManager manager;
    /**
     * Socket obtained from the application's bluetoothController in every onCreate; because it is
     * static, every instance shares the most recent value. When it is non-null, both print methods
     * use it ahead of the socket field.
     */
    private static BluetoothSocket btsocket;
    /**
     * Replaced by a new BillAdapter on every buildRecyclerView call; set_Anulada notifies
     * whichever adapter is current.
     */
    BillAdapter adapter;
    private String rut_comercio;
    private String usuario_id;
    private String auth_token;
    private String nombre_comercio;
    private String nombre_usuario;
    /**
     * Folio of the last receipt for which an annul request was sent; onAnularButtonPressed checks
     * it before sending another request.
     */
    private String anular;
    /**
     * Today's date as dd/MM/yyyy, assigned once in onCreate; the printouts, the summary upload and
     * the QR links read it, so it stays fixed while the fragment lives.
     */
    private String fecha;
    private String ciudad;
    private String direccion;
    private String telefono;
    RecyclerView recyclerView;
    /**
     * Receipts in the order the server returned them; clearData empties this same object in place
     * and each BillAdapter is built over it, so positions in the list map straight to indexes
     * here.
     */
    ArrayList<BillItem> billItems;
    ArrayList bills;
    /**
     * Most recent QR link, rebuilt before every print or email.
     */
    private String qr;


    // PRINTER
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Paired printer found by LoadBluetoothPrinter; the pool tasks reconnect to this device
     * whenever socket is null or not connected.
     */
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Socket for the second print route; it is closed by printCustomIntegradoFin at the end of
     * every integrated job and reopened on demand by the next task.
     */
    private BluetoothSocket socket = null;
    /**
     * True once BluetoothUtil returned an adapter, false when it returned null.
     */
    private boolean isBluetoothOpen = false;
    private Button imprimir_resumen2;
    /**
     * False while the list holds every user's receipts, true after the user-only fetch; the
     * imprimir_resumen_usuario button flips it on each press to alternate between the two queries.
     */
    private boolean CpUsuario = false;
    private Button enviar_resumen_button;
    /**
     * Starts as the literal "null" from onCreate and is overwritten with the folio of every
     * receipt received; the fetch callbacks compare against that literal to decide whether to
     * enable the summary buttons. clearData does not reset it.
     */
    private String numero_boleta;
    private Button imprimir_resumen_button;
    private Button imprimir_resumen_usuario_button;
    /**
     * cont_efectivo, cont_app and cont_tarjeta hold the summed monto_total of receipts that are
     * not annulled, one field per payment method, in the integer units the server sends.
     */
    private int cont_efectivo;
    private int cont_app;
    private int cont_tarjeta;
    /**
     * cont_vigentes and cont_anuladas count receipts rather than amounts; addBill raises them and
     * set_Anulada moves one from the first to the second.
     */
    private int cont_vigentes;
    private int cont_anuladas;


    RecyclerView.LayoutManager layoutManager;


    /**
     * Static stream used by printCustom and printNewLine; the btsocket route of each print method
     * assigns it before calling them, so those helpers rely on that order.
     */
    private static OutputStream outputStream;

    /**
     * Receives the three actions MetodosBoletasDialog offers for the selected receipt; the
     * arguments come from the BillItem fields passed in buildRecyclerView.
     */
    private MetodosBoletasDialog.BoletasListener metodos_boleta_listener = new MetodosBoletasDialog.BoletasListener() {
        @Override
        public void onImprimirButtonPressed(String folio, String monto, String hora, String metodo_pago,
                                            ArrayList<String> detalle, String extra_info) {
            // fecha is dd/MM/yyyy, so the split gives day, month and year at indexes 0, 1 and 2,
            // and the next line rebuilds it in year-month-day order for the QR query.
            String[] fechaconvert = fecha.split("/");
            String fechadef = fechaconvert[2] + "-" + fechaconvert[1] + "-" + fechaconvert[0];
            // Amounts are shown with the locale's thousand separators; they are stripped so the
            // query carries a bare integer. Example: "12.500" or "12,500" becomes "12500".
            String monto2 = monto.replaceAll("[^0-9]", "");
            // The link joins the merchant rut, a fixed dte parameter, the folio, the reordered
            // date and the digits-only total; printBill receives it and prints it as a QR code on
            // the integrated route.
            qr = "https://qr.billing.example/qr?emisor=" + rut_comercio + "&dte=39&folio=" + folio + "&fecha=" + fechadef + "&total=" + monto2;
            // printBill gets the digits-only amount because its integrated route parses it with
            // Integer.valueOf for the tax line.
            printBill(monto2, folio, metodo_pago, hora, detalle, extra_info, qr);
        }

        @Override
        public void onEnviarButtonPressed(String folio, String monto, String hora, String metodo_pago,
                                          ArrayList<String> detalle, String extra_info) {
            // Gets the amount exactly as displayed; sendEmail strips the dots itself before
            // building its own QR link.
            sendEmail(monto, folio, metodo_pago, hora, extra_info);
        }

        @Override
        public void onAnularButtonPressed(String folio) {
            // Compares anular with folio as String references; when they match, a toast is shown
            // and no request is sent.
            if (anular == folio) {
                Toast.makeText(getContext(), "Ya se anuló esta boleta!", Toast.LENGTH_LONG).show();
            } else {
                anular_boleta(folio);
                // Recorded as soon as the request is queued, before the server replies, so the
                // value is the same whether the annulment later succeeds or fails.
                anular = folio;
            }
        }
    };

    /**
     * Packs the eight strings into the arguments Bundle under the keys that onCreate reads back;
     * the framework restores arguments when it recreates the fragment, so the values survive that.
     */
    public static TodaysBillsFragment newInstance(String rut_comercio, String usuario_id, String nombre_comercio,
                                                  String nombre_usuario, String auth_token, String direccion, String ciudad, String telefono) {
        TodaysBillsFragment fragment = new TodaysBillsFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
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
        // Without arguments every merchant and user field stays null, and the requests and
        // printouts then carry null values.
        if (getArguments() != null) {
            auth_token = getArguments().getString("auth_token");
            nombre_comercio = getArguments().getString("nombre_comercio");
            nombre_usuario = getArguments().getString("nombre_usuario");
            rut_comercio = getArguments().getString("rut_comercio");
            usuario_id = getArguments().getString("usuario_id");
            ciudad = getArguments().getString("ciudad");
            direccion = getArguments().getString("direccion");
            telefono = getArguments().getString("telefono");
        }
        // Totals start at zero here and are zeroed again by clearData before every fetch.
        cont_efectivo = 0;
        cont_app = 0;
        cont_tarjeta = 0;
        cont_vigentes = 0;
        cont_anuladas = 0;
        // Cast to AppCompatActivity; onCreateView sets the title through it and the requests use
        // it for the Volley queue. manager is later used by sendEmail to show its dialog.
        activity = (AppCompatActivity) getActivity();
        manager = getFragmentManager();
        // The literal sentinel meaning no receipt has been received yet.
        numero_boleta = "null";
        BaseApplication myApp = (BaseApplication) activity.getApplicationContext();
        // Refreshes the shared static socket from the application's controller; this may be null
        // if that controller has no connection.
        btsocket = myApp.bluetoothController.getSocket();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");

        // The date is captured only here, so a fragment kept past midnight still labels its output
        // with the day it was created.
        fecha = df1.format(c.getTime());
        // PRINTER
        LoadBluetoothPrinter();
    }

    /**
     * Looks up the adapter, then a paired printer through BluetoothUtil, then opens a socket to
     * it, showing a toast when the adapter or the device is missing and another toast on success.
     * A failure returns early and leaves socket as it was, so a socket from an earlier call stays
     * in place. Both print methods call this again first, so a printer paired after onCreate is
     * picked up on the next print.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();// Get the Bluetooth adapter
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        } else {
            isBluetoothOpen = true;
        }
        // Returns the printer device that BluetoothUtil finds among the devices paired with this
        // phone.
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);//Get Bluetooth printer device that is paired with itself
        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // An IOException from opening the socket is only logged; no success toast is shown and
        // socket keeps its previous value.
        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_todays_bills, container, false);
        // Sets the host activity's title while the view is built.
        activity.setTitle("Boletas del día");
        imprimir_resumen_button = (Button) view.findViewById(R.id.imprimir_resumen);
        enviar_resumen_button = (Button) view.findViewById(R.id.enviar_resumen);
        imprimir_resumen_usuario_button = (Button) view.findViewById(R.id.imprimir_resumen_usuario);
        // All three summary buttons stay disabled until a fetch returns at least one receipt and
        // the callback enables them.
        imprimir_resumen_button.setEnabled(false);
        enviar_resumen_button.setEnabled(false);
        imprimir_resumen_usuario_button.setEnabled(false);
        // Looks up the same view id as imprimir_resumen_usuario_button, so this listener and the
        // enable and disable calls on that field act on one button.
        imprimir_resumen2 = (Button) view.findViewById(R.id.imprimir_resumen_usuario);
        imprimir_resumen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press loads only this user's receipts, the second loads everyone's
                // again, and so on; the flag flips as soon as the request is queued, not when the
                // response arrives.
                if(!CpUsuario){
                    getBoletasDiariasForUsuario(view);
                    CpUsuario = true;

                } else {
                    getBoletasDiarias(view);
                    CpUsuario = false;
                }

            }
        });
        imprimir_resumen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints whatever billItems and the totals hold at that moment, so it reflects the
                // last completed fetch.
                print_Resumen();
            }
        });
        enviar_resumen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled straight after queuing so a second tap cannot upload
                // twice; the response handler re-enables it only on code "420".
                enviar_resumen(v);
                enviar_resumen_button.setEnabled(false);
            }
        });
        // The list must exist before the first fetch because getBoletasDiarias calls clearData,
        // which reads its size.
        billItems = new ArrayList<>();
        getBoletasDiarias(view);

        return view;

    }


    /**
     * Forwards a Uri to the host activity when one is attached; with no listener the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Binds the host as the callback listener; a host that does not implement
     * OnFragmentInteractionListener makes attachment throw a RuntimeException.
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs after every successful fetch: it looks up the RecyclerView inside v and gives it a
     * fresh BillAdapter over billItems with a click handler that opens the actions dialog.
     */
    public void buildRecyclerView(View v){
        recyclerView = (RecyclerView) v.findViewById(R.id.billRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(v.getContext());

        BillAdapter.OnItemClickListener clickInterface = new BillAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // position indexes billItems directly, which holds as long as the adapter shows
                // this same list without filtering.
                BillItem boleta = billItems.get(position);
                // getState is true for annulled receipts, so tapping one opens no dialog and it
                // cannot be printed, emailed or annulled again from here.
                if(!boleta.getState()){
                    try{
                        // The dialog receives the folio (getName), value, time text (getFecha),
                        // payment label, detail lines and extra payment info, and hands them back
                        // through metodos_boleta_listener.
                        final MetodosBoletasDialog metodos_dialog = MetodosBoletasDialog.newInstance(boleta.getName(), boleta.getValue(),
                                boleta.getFecha(), boleta.getType(), boleta.getDetalle(), boleta.getExtra_info());
                        metodos_dialog.setListener(metodos_boleta_listener);
                        metodos_dialog.show(getFragmentManager(), "METODOS_BOLETA");

                    } catch (Exception e){
                        // Any exception while building or showing the dialog is logged under the
                        // tag "error" and the tap is ignored.
                        Log.e("error", String.valueOf(e));
                    }
                }
            }
        };
        adapter = new BillAdapter(billItems);
        adapter.setOnItemClickListener(clickInterface);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes index 0 once per original element, emptying the existing list object instead of
     * replacing it, so adapters built over billItems see the same, now empty, list. The totals are
     * zeroed so the following addBill calls rebuild them from nothing.
     */
    public void clearData(){
        int size = this.billItems.size();
        if(size > 0){
            for(int i = 0; i < size;i ++){
                this.billItems.remove(0);
            }
        }
        cont_efectivo = 0;
        cont_app = 0;
        cont_tarjeta = 0;
        cont_vigentes = 0;
        cont_anuladas = 0;
    }

    /**
     * Marks the receipt with the given folio as annulled and moves its effect out of the totals:
     * one fewer valid, one more annulled, and its amount taken off the matching method total. For
     * example, a 4500 receipt labelled "Efectivo" with cont_efectivo 10000, cont_vigentes 3 and
     * cont_anuladas 0 leaves 5500, 2 and 1.
     */
    private void set_Anulada(String folio){
        for(int i = 0; i < this.billItems.size(); i++){
            BillItem boleta = this.billItems.get(i);
            if(boleta.getName() == folio){

                boleta.setState(true);
                String type = boleta.getType();
                cont_anuladas += 1;
                cont_vigentes -= 1;

                // The labels matched here are the ones addBill stores, so a receipt with any other
                // label changes only the two counts.
                switch(type){
                    case "Efectivo": cont_efectivo -= boleta.getIntValue();
                    break;
                    case "Pago App": cont_app -= boleta.getIntValue();
                        break;
                    case "Tarjeta": cont_tarjeta -= boleta.getIntValue();
                        break;
                }
                // Redraws the list so the row shows its annulled state; this runs once for every
                // matching receipt.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns one server record into a BillItem and updates the totals. estado 1 means annulled: the
     * item is stored with state true, counted in cont_anuladas and left out of the amounts. Any
     * other estado counts as valid and adds value to the method total. Example: ("1", 4500, estado
     * 0) stores an "Efectivo" item, adds one to cont_vigentes and 4500 to cont_efectivo.
     */
    public void addBill(String code, int value, String type, String fecha, String detalle, String extra_info, int estado, String identidad){

        boolean state = false;
        if( estado == 1){
            state = true;
            cont_anuladas += 1;
        } else {
            cont_vigentes += 1;
        }

        // Payment codes "1", "2" and "3" map to the labels that set_Anulada, printBill and the
        // dialog later compare against; any other code has already been counted above but adds no
        // item, so the counts can then exceed the list size.
        switch (type){
            case "1":
                Log.e("case1", detalle);
                billItems.add(new BillItem(code, value, "Efectivo", fecha, detalle, identidad, extra_info, state));
                if(!state){
                    cont_efectivo += value;
                }
                break;
            case "2":
                Log.e("case2", detalle);
                billItems.add(new BillItem(code, value, "Pago App", fecha, detalle, identidad, extra_info, state));
                if(!state){
                    cont_app += value;
                }
                break;
            case "3":
                Log.e("case3", detalle);
                billItems.add(new BillItem(code, value, "Tarjeta", fecha, detalle, identidad, extra_info, state));
                if(!state){
                    cont_tarjeta += value;
                }
                break;
        }
    }

    /**
     * Uploads the day's summary: the per-receipt JSON from make_resumen_boletas plus the current
     * totals and counts, sent with the user's bearer token. It sends whatever the last fetch left
     * in billItems, which may be the user-only subset.
     */
    private void enviar_resumen(View v){
        JSONArray boletas = make_resumen_boletas();
        //Peticion
        Map<String, String> params = new HashMap<String, String>();
        // Every value goes in as a String, so the JSON body carries the totals as strings; for
        // example, cont_efectivo 5500 is sent as "5500".
        params.put("fecha", fecha);
        params.put("solicitante", nombre_usuario);
        params.put("rut_comercio", rut_comercio);
        // The receipt array is serialised to text and nested as a string field, not as a JSON
        // array.
        params.put("boletas", boletas.toString());
        params.put("total_efectivo", Integer.toString(cont_efectivo));
        params.put("total_app", Integer.toString(cont_app));
        params.put("total_tarjeta", Integer.toString(cont_tarjeta));
        params.put("cantidad_vigentes", Integer.toString(cont_vigentes));
        params.put("cantidad_anuladas", Integer.toString(cont_anuladas));
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.billing.example/dte/boleta/resumen_diario", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // Only codes "200" and "420" get a toast; any other code leaves the
                            // send button disabled.
                            String codigo = response.getString("codigo");
                            switch(codigo){
                                case "200": Toast.makeText(getContext(), "Resumen enviado con éxito", Toast.LENGTH_SHORT).show();
                                    break;
                                case "420": Toast.makeText(getContext(), "Hubo un error enviando el resumen, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                                    enviar_resumen_button.setEnabled(true);

                                    break;
                            }
                        } catch (Exception e){

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // None of the branches acts, so a network or server failure gives no feedback and
                // leaves the send button disabled until a new fetch enables it.
                if (error instanceof TimeoutError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            // Each request repeats these headers, with auth_token from the arguments as the bearer
            // credential.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type","application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        // DefaultRetryPolicy takes the initial timeout in ms, the maximum number of retries and
        // the backoff multiplier, so this sets 0, 1 and the default multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Requests every receipt the merchant issued today. clearData runs before the request is
     * queued, so billItems and the totals are empty until the response refills them.
     */
    private void getBoletasDiarias(final View v){
        clearData();
        Map<String, String> params = new HashMap<String, String>();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        // Shows a toast while the request is pending.
        Toast.makeText(v.getContext(), "Solicitando boletas generales...", Toast.LENGTH_SHORT).show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.billing.example/dte/boleta/consulta_diaria", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            String codigo = response.getString("codigo");
                            switch(codigo){
                                case "200":
                                    // Each element of "response" must carry every field read
                                    // below; a missing one throws JSONException, which stops the
                                    // loop and leaves the receipts read so far in billItems
                                    // without rebuilding the list.
                                    JSONArray jsonArray = response.getJSONArray("response");
                                    for(int j=0; j < jsonArray.length(); j++){
                                        JSONObject object = jsonArray.getJSONObject(j);
                                        String folio = object.getString("folio");
                                        // Overwriting the sentinel here is what later enables the
                                        // summary buttons; with an empty array it keeps its
                                        // previous value.
                                        numero_boleta = folio;
                                        int monto = object.getInt("monto_total");
                                        String tipo = object.getString("medio_de_pago");
                                        // This local fecha holds the receipt's created_at and
                                        // shadows the field, so the date used by the printouts is
                                        // not changed.
                                        String fecha = object.getString("created_at");
                                        String detalle = object.getString("detalle");
                                        int estado = object.getInt("is_anulada");
                                        String extra_info = object.getString("info_medio_pago");
                                        String identidad = object.getString("usuario_id");
                                        Log.e("DETALLE", detalle);
                                        // Appends the item and updates the totals in the same
                                        // step, in server order.
                                        addBill(folio,monto,tipo,fecha,detalle, extra_info, estado, identidad);

                                    }
                                    // Enables the buttons once any response has carried at least
                                    // one receipt; since numero_boleta is never reset, an empty
                                    // response after a full one still enables them.
                                    if(numero_boleta != "null"){
                                        imprimir_resumen_button.setEnabled(true);
                                        enviar_resumen_button.setEnabled(true);
                                        imprimir_resumen_usuario_button.setEnabled(true);
                                    }
                                    // A new adapter is attached after the list is filled, which is
                                    // how the screen shows the new data.
                                    buildRecyclerView(v);
                                    break;
                                // Code "420" leaves the list and totals empty after the earlier
                                // clearData; any other code is reported as unexpected.
                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON errors are only logged; any receipts added before the error
                            // stay in billItems but the list is not rebuilt.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // No branch acts, so a failed request leaves the cleared list with no message to
                // the user.
                if (error instanceof TimeoutError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type","application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        // The queue is obtained with the application context.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same endpoint and parsing as getBoletasDiarias, with usuario_id added to the body to filter
     * the result; on a non-200 code it also disables the general summary print button.
     */
    private void getBoletasDiariasForUsuario(final View v){
        clearData();
        Map<String, String> params = new HashMap<String, String>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", usuario_id);
        JSONObject jsonObject = new JSONObject(params);
        // The toast text includes the user id being queried.
        Toast.makeText(v.getContext(), "Solicitando boletas solo de este usuario..." + usuario_id, Toast.LENGTH_SHORT).show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.billing.example/dte/boleta/consulta_diaria", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            String codigo = response.getString("codigo");
                            switch(codigo){
                                case "200":
                                    JSONArray jsonArray = response.getJSONArray("response");
                                    for(int j=0; j < jsonArray.length(); j++){
                                        JSONObject object = jsonArray.getJSONObject(j);
                                        String folio = object.getString("folio");
                                        numero_boleta = folio;
                                        int monto = object.getInt("monto_total");
                                        String tipo = object.getString("medio_de_pago");
                                        String fecha = object.getString("created_at");
                                        String detalle = object.getString("detalle");
                                        int estado = object.getInt("is_anulada");
                                        String extra_info = object.getString("info_medio_pago");
                                        String identidad = object.getString("usuario_id");
                                        Log.e("DETALLE", detalle);
                                        addBill(folio,monto,tipo,fecha,detalle, extra_info, estado, identidad);

                                    }
                                    if(numero_boleta != "null"){
                                        imprimir_resumen_button.setEnabled(true);
                                        enviar_resumen_button.setEnabled(true);
                                        imprimir_resumen_usuario_button.setEnabled(true);
                                    }
                                    buildRecyclerView(v);
                                    break;
                                case "420":
                                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                                    // Unlike the all-users fetch, a failure here also disables the
                                    // summary print button, since clearData has emptied the data
                                    // it would print.
                                    imprimir_resumen_button.setEnabled(false);
                                    break;
                                default:
                                    Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                                    imprimir_resumen_button.setEnabled(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type","application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Builds the receipt's QR link and opens EmailSendDialog with the merchant, user, folio, token
     * and link. Only dots are removed from the amount here; for example, "12.500" becomes "12500".
     */
    private void sendEmail(String monto, String folio, String metodo_pago, String hora, String extra_info){
        String[] fechaconvert = fecha.split("/");
        // Same day/month/year reordering as in onImprimirButtonPressed.
        String fechadef = fechaconvert[2] + "-" +fechaconvert[1] + "-" + fechaconvert[0];
        String monto2 = monto.replaceAll("\\.","");
        qr = "https://qr.billing.example/qr?emisor=" + rut_comercio + "&dte=39&folio=" + folio + "&fecha=" + fechadef + "&total=" + monto2;
        final DialogFragment email_send = EmailSendDialog.newInstance(rut_comercio, nombre_usuario, folio, auth_token, qr, false);
        // Shown through the FragmentManager captured in onCreate.
        email_send.show(manager, "EMAIL_SEND");

    }

    /**
     * Asks the server to annul the receipt with this folio for the merchant. Only a "200" reply
     * changes local state, through set_Anulada; code "420", a malformed reply and any Volley error
     * all show the same failure toast.
     */
    public void anular_boleta(final String folio){
        Map<String, String> params = new HashMap<String, String>();
        params.put("folio", folio);
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.billing.example/dte/boleta/anular", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            String codigo = response.getString("codigo");
                            switch(codigo){
                                case "200": Toast.makeText(getContext(), "Boleta anulada con éxito", Toast.LENGTH_SHORT).show();
                                    // Local totals change only after the server confirms, so a
                                    // failed request leaves the list as it was.
                                    set_Anulada(folio);
                                    break;
                                case "420": Toast.makeText(getContext(), "Hubo un error anulando la boleta, inténtelo más tarde.", Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        } catch (Exception e){
                            // Any exception while reading the reply is reported with the same
                            // message as a "420".
                            Toast.makeText(getContext(), "Hubo un error anulando la boleta, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown before the error type is checked, so every failure kind shows
                // it.
                Toast.makeText(getContext(), "Hubo un error anulando la boleta, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                if (error instanceof TimeoutError) {

                } else if (error instanceof NoConnectionError) {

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
                headers.put("Content-Type","application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        // Same retry arguments as enviar_resumen: timeout 0, one retry, default backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }



    //*************PRINT BILLS******************//
    protected void print_Resumen() {
        // Reloads the printer first, then picks a route: the shared btsocket has priority, the
        // fragment's own socket is used otherwise, and with neither a toast reports that no
        // printer is connected.
        LoadBluetoothPrinter();
        if (btsocket == null && socket == null) {
            Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
        } else if(btsocket != null){
            // An IOException here leaves opstream null; the stream is fetched again inside the try
            // below, and that second result is the one the writes use.
            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            //print command
            try {
                try {
                    // Pauses the calling thread one second before writing; this runs on whatever
                    // thread invoked print_Resumen.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                outputStream = btsocket.getOutputStream();

                // The same three bytes that printCustom sends for size 0.
                byte[] printformat = { 0x1B, 0x21, 0x03 };
                outputStream.write(printformat);


                // Title lines use size 1 with center alignment; the body lines use size 0 with
                // left alignment.
                printCustom("Resumen boletas del dia:", 1, 1);
                printCustom(nombre_comercio, 1, 1);
                printNewLine();
                printCustom("Fecha: "+ fecha, 0, 0);
                printCustom("Solicitado por : " + nombre_usuario, 0, 0);
                printNewLine();
                // The header row goes through columnsAlign so it lines up with the padded rows.
                printCustom(columnsAlign("folio", " monto", "hora", "ID"), 0, 0);
                for(int i = 0; i < billItems.size(); i++){
                    BillItem billItem = billItems.get(i);
                    if(billItem.getState()){
                        // Annulled receipts are printed with "(A)" after the folio, and their
                        // amount still appears in the row even though it is left out of the totals
                        // below.
                        printCustom(columnsAlign(billItem.getName()+"(A)", "$"+billItem.getValue(), billItem.getFecha(), billItem.getIdentidad()),0,0);
                    } else {
                        printCustom(columnsAlign(billItem.getName(), "$"+billItem.getValue(), billItem.getFecha(), billItem.getIdentidad()),0,0);
                    }

                }
                printNewLine();

                // The totals are the running sums kept by addBill and set_Anulada, not recomputed
                // from the rows.
                printCustom("Pago en Efectivo : " + cont_efectivo, 0,0);
                printCustom("Pago con App : " + cont_app, 0,0);
                printCustom("Pago con Tarjeta : " + cont_tarjeta, 0,0);
                printNewLine();

                printCustom("Boletas vigentes : " + cont_vigentes, 0,0);
                printCustom("Boletas anuladas : " + cont_anuladas, 0,0);
                printNewLine();

                printNewLine();
                printNewLine();


                // The stream is flushed but not closed, so btsocket stays usable for the next job.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(socket != null){
            // Integrated route: each Handler binds to the calling thread's Looper, and every stage
            // is posted 100 ms after the previous stage ran, so the pool tasks are submitted in
            // ticket order with gaps between stages.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Submits the opening task, which writes a line feed and a feed command and
                    // reconnects the socket if needed.
                    printCustomIntegradoInicio();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            printCustomIntegrado("Resumen boletas del dia:", 1, 1);
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    printCustomIntegrado(nombre_comercio, 1, 1);
                                    printNewLineIntegrado();
                                    printCustomIntegrado("Fecha: "+ fecha, 0, 0);
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            printCustomIntegrado("Solicitado por : " + nombre_usuario, 0, 0);
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    printNewLineIntegrado();
                                                    new Handler().postDelayed(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            // The header and every row in this stage are
                                                            // submitted back to back, one pool task per line.
                                                            printCustomIntegrado(columnsAlign("folio", "monto", "hora", "ID"), 0, 0);
                                                            for(int i = 0; i < billItems.size(); i++){
                                                                BillItem billItem = billItems.get(i);
                                                                if(billItem.getState()){
                                                                    printCustomIntegrado(columnsAlign(billItem.getName()+"(A)", "$"+billItem.getValue(), billItem.getFecha(), billItem.getIdentidad()),0,0);
                                                                } else {
                                                                    printCustomIntegrado(columnsAlign(billItem.getName(), "$"+billItem.getValue(), billItem.getFecha(), billItem.getIdentidad()),0,0);
                                                                }

                                                            }
                                                            printNewLineIntegrado();
                                                            new Handler().postDelayed(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    // Each total line is followed by its own blank-line
                                                                    // task.
                                                                    printCustomIntegrado("Pago en Efectivo : " + cont_efectivo, 0,0);
                                                                    printNewLineIntegrado();
                                                                    new Handler().postDelayed(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            printCustomIntegrado("Pago con App : " + cont_app, 0,0);
                                                                            printNewLineIntegrado();
                                                                            new Handler().postDelayed(new Runnable()
                                                                            {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    printCustomIntegrado("Pago con Tarjeta : " + cont_tarjeta, 0,0);
                                                                                    printNewLineIntegrado();

                                                                                    new Handler().postDelayed(new Runnable()
                                                                                    {
                                                                                        @Override
                                                                                        public void run()
                                                                                        {
                                                                                            printCustomIntegrado("Boletas vigentes : " + cont_vigentes, 0,0);
                                                                                            printNewLineIntegrado();

                                                                                            new Handler().postDelayed(new Runnable()
                                                                                            {
                                                                                                @Override
                                                                                                public void run()
                                                                                                {
                                                                                                    printCustomIntegrado("Boletas anuladas : " + cont_anuladas, 0,0);
                                                                                                    printNewLineIntegrado();
                                                                                                    printNewLineIntegrado();
                                                                                                    printNewLineIntegrado();
                                                                                                    // The closing task writes its final commands and
                                                                                                    // then closes the stream and the socket, so the next
                                                                                                    // integrated job reconnects.
                                                                                                    printCustomIntegradoFin();
                                                                                                }
                                                                                            }, 100);
                                                                                        }
                                                                                    }, 100);
                                                                                }
                                                                            }, 100);
                                                                        }
                                                                    }, 100);
                                                                }
                                                            }, 100);
                                                        }
                                                    }, 100);
                                                }
                                            }, 100);
                                        }
                                    }, 100);
                                }
                            }, 100);

                        }
                    }, 100);

                }
            }, 100);
        }
    }

    /**
     * total is the bare amount, separators stripped. The btsocket path prints it as given, while
     * the integrated path parses it as an int for the tax line.
     */
    protected void printBill(String total, String folio, String metodo, String hora, ArrayList<String> detalle, String extra_info, String qr) {
        // Same route selection as print_Resumen: the shared btsocket first, then the fragment's
        // own socket, otherwise a toast.
        LoadBluetoothPrinter();
        if (btsocket == null && socket == null) {
            Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
        } else if(btsocket != null){
            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            //print command
            try {
                try {
                    // Same one-second pause on the calling thread as in the summary.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                outputStream = btsocket.getOutputStream();

                byte[] printformat = { 0x1B, 0x21, 0x03 };
                outputStream.write(printformat);


                //print title
                printCustom(nombre_comercio, 1, 1);
                // The header lines are centered: address, city and merchant rut.
                printCustom("DIR : " + direccion, 0,1);
                printCustom(ciudad, 0,1);

                printCustom("RUT : " + rut_comercio, 0,1);

                printNewLine();
                //add today's date
                printCustom("Telefono : " + telefono, 0,0);
                // Combines the fragment's date with the time text passed in from the selected
                // receipt.
                printCustom("Fecha : "+ fecha + " " + hora, 0,0);

                printCustom("Bol. Electronica : " + folio, 0,0);
                printCustom("Forma de pago : " + metodo, 0,0);
                // Chooses the client lines by payment label: the app payment shows extra_info as
                // the client, a card payment shows extra_info as the transaction and no client
                // data, and any other method shows no client data.
                if(metodo == "Pago App"){
                    printCustom(leftRightAlign("Cliente : ", extra_info), 0,0);
                } else if (metodo == "Tarjeta"){
                    printCustom("Transaccion : " + extra_info, 0,0);
                    printCustom(leftRightAlign("Cliente : ", "sin datos."), 0,0);
                } else{
                    printCustom(leftRightAlign("Cliente : ", "sin datos."), 0,0);
                }



                printNewLine();
                printCustom("Detalle compra :", 0,0);
                // Each entry of detalle is printed as its own line, in list order.
                for(int i=0; i < detalle.size(); i++){
                    printCustom(detalle.get(i), 0,0);
                }
                printNewLine();
                // leftRightAlign pads to 38 characters; "Total" and "$12500" take 11, so 27 spaces
                // go between them.
                printCustom(leftRightAlign("Total", "$"+total), 0,0);
                printNewLine();
                printNewLine();

                printCustom("Atendido por : " + nombre_usuario, 0,1);
                printCustom("Revisa tu boleta en: receipts.billing.example/boletas", 0,1);
                printCustom("Boleta autorizada res. SII No 80, del año 2014", 0,1);
                printNewLine();
                printCustom("Gracias por confiar en nosotros,", 0,1);
                printCustom("somos FacturaDemo.", 0,1);

                printNewLine();
                printCustom("-- COPIA CLIENTE --", 0,1);
                printNewLine();
                printNewLine();

                // Flushes without closing, as in print_Resumen.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(socket != null){
            // Integrated route for a single receipt, posted in 100 ms stages like the summary.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    printCustomIntegradoInicio();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            printCustomIntegrado(nombre_comercio, 1, 1);

                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This route prints fewer header lines than the btsocket
                                    // route: no city, phone, time or payment method.
                                    printCustomIntegrado("DIR : " + direccion, 0,1);
                                    printCustomIntegrado("RUT : " + rut_comercio, 0,1);
                                    printNewLineIntegrado();
                                    //add today's date
                                    printCustomIntegrado("Fecha : "+ fecha, 0,0);
                                    printCustomIntegrado("Bol. Electronica : " + folio, 0,0);

                                    // Only the "Tarjeta" label satisfies both tests, so only card
                                    // payments get the transaction line.
                                    if(metodo != "Pago App" && metodo == "Tarjeta"){
                                        printCustomIntegrado("Transaccion : " + extra_info, 0,0);
                                    }
                                    printNewLineIntegrado();
                                    printCustomIntegrado("Detalle compra :", 0,0);
                                    for(int i=0; i < detalle.size(); i++){
                                        // A newline is appended to every detail line in addition
                                        // to the line feed that printCustomIntegrado adds.
                                        printCustomIntegrado(detalle.get(i) + " \n", 0,0);
                                    }
                                    printNewLineIntegrado();

                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Derives the tax share from a gross total at 19%:
                                            // Integer.valueOf needs total to be digits only. For
                                            // "11900", 11900 / 1.19 is about 10000, the difference
                                            // is about 1900, the BigDecimal rounding at scale 0
                                            // with HALF_UP gives "1900", and the formatted line
                                            // reads IVA(19%): $1,900 or $1.900 depending on the
                                            // default locale.
                                            String montos = "   \n";
                                            String ivita = String.valueOf(Integer.valueOf(total)-(Integer.valueOf(total)/1.19));
                                            // Going through BigDecimal removes the floating-point
                                            // remainder of the division, so Integer.parseInt below
                                            // receives a whole number with no decimal part.
                                            BigDecimal bd = new BigDecimal(Double.valueOf(ivita));
                                            bd = bd.setScale(0, RoundingMode.HALF_UP);
                                            ivita = String.valueOf(bd);
                                            // DecimalFormat groups thousands with the default
                                            // locale's separator; the total on the next line is
                                            // printed unformatted.
                                            DecimalFormat formatea = new DecimalFormat("###,###.##");
                                            montos += "IVA(19%): $" + formatea.format(Integer.parseInt(ivita)) + " \n";
                                            montos += "TOTAL:  " + total + " \n";
                                            montos += "   \n";

                                            // Printed with size 1 and right alignment;
                                            // printCustomIntegrado has a branch for that pair.
                                            printCustomIntegrado(montos, 1, 2);

                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {

                                                    printNewLineIntegrado();
                                                    printNewLineIntegrado();

                                                    printCustomIntegrado("Vendedor: " + nombre_usuario + " ", 0,1);
                                                    printCustomIntegrado("Resolución SII 80 de 2014 ", 0,1);
                                                    printCustomIntegrado("Descarga en www.billing.example", 0,1);


                                                    new Handler().postDelayed(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            // The QR link passed in by onImprimirButtonPressed
                                                            // is sent as its own pool task in this stage.
                                                            printQRcodeTest(qr);

                                                            new Handler().postDelayed(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    printCustomIntegrado("-- COPIA CLIENTE --", 0,1);
                                                                    // Closes the socket after the customer copy marker,
                                                                    // ending this job.
                                                                    printCustomIntegradoFin();
                                                                }
                                                            }, 100);
                                                        }
                                                    }, 100);
                                                }
                                            }, 100);
                                        }
                                    }, 100);
                                }
                            }, 100);
                        }
                    }, 100);

                }
            }, 100);
        }
    }


    // Imprime QR en la impresora integrada
    private void printQRcodeTest(final String qrdata) {
        // Runs on a pool thread: encodes qrdata as GBK bytes and sends one command block holding
        // mode selection, code page, center alignment, QR size, error correction level and the
        // cached QR data.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                byte[] data;
                try {
                    byte[] initPrinter = ESCUtil.init_printer();
                    byte[] selectChinese = ESCUtil.selectChineseMode();
                    byte[] charCode = ESCUtil.selectCharCodeSystem((byte) 1);


                    byte[] align0 = ESCUtil.alignMode((byte) 0);
                    byte[] align1 = ESCUtil.alignMode((byte) 1);
                    byte[] align2 = ESCUtil.alignMode((byte) 2);
                    byte[] leftMargin = ESCUtil.printLeftMargin(0);

                    // getBytes("GBK") throws UnsupportedEncodingException when that charset is
                    // missing; the outer catch then logs it and nothing is sent.
                    byte[] QRcodeData = qrdata.getBytes("GBK");
                    byte[] nextLine = ESCUtil.nextLines(1);
                    byte[] perfo = ESCUtil.performPrintAndFeedPaper((byte) 0xA0);


                    //select GBK mode
                    //select align center
                    //select QR code size
                    //select QR error correction
                    //cache QR code data
                    byte[][] cmdBytes2 = {
                            selectChinese,
                            charCode,
                            align1,
                            ESCUtil.setQRsize((byte) 0x08),
                            ESCUtil.setQRCorrectionLevel((byte) 0x30),
                            ESCUtil.cacheQRData(QRcodeData),
                    };



                    // Reconnects before writing when the socket is null or closed, for example
                    // after the previous job's closing task; a failed reconnect or write is only
                    // logged.
                    try {
                        // Reconnect to the printer if the socket is missing or disconnected
                        if(socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                        }

                        // The command arrays are joined by ESCUtil.byteMerger in array order and
                        // written in one call.
                        data = ESCUtil.byteMerger(cmdBytes2);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    // Inicia tareas de la impresora integrada
    private void printCustomIntegradoInicio() {
        // Opening task of an integrated job: writes a single line feed and a print-and-feed
        // command to the socket, reconnecting first if needed.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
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

                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] perfo = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                // Only these two commands are sent in this task.
                byte[][] cmdBytes = {
                        nextLine,
                        perfo
                };

                // Reconnect check shared by all pool tasks; an IOException from getSocket or the
                // write is only logged and this task's output is lost.
                try {
                    // If printer socket not initialized or disconnected try restart.
                    if(socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Termina tareas de la impresora integrada
    private void printCustomIntegradoFin() {
        // Closing task of an integrated job: writes the printer init and feed commands, then
        // closes the output stream and the socket.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] initPrinter = ESCUtil.init_printer();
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
                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] perfo = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                // Sends the init command followed by the feed command.
                byte[][] cmdBytes = {
                        initPrinter,
                        perfo
                };

                try {
                    // If printer socket not initialized or disconnected try restart.
                    if(socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);

                    // Closing the stream and socket makes isConnected false, which is what makes
                    // the next job's first task reopen a socket to the same device.
                    out.close();

                    socket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    // Manda imprimir texto en la impresora integrada
    private void printCustomIntegrado(final String msg, final int size, final int align) {
        // Print normal text
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            // Sends one line of text as [alignment, font size, text bytes, line feed], with the
            // pair chosen by size and align; size 0 and size 1 with align 0, 1 or 2 each have a
            // branch, and any other combination sends nothing.
            @Override
            public void run() {

                // getBytes() with no argument uses the platform default charset.
                byte[] title1 = msg.getBytes();
                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] perfo = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
                byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
                byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text
                byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text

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
                // size 0: normal text, font size 71
                if(size==0&&align==0){
                    // Size 0 uses font value 0x47; the six branches differ only in these two
                    // command bytes.
                    byte[] alineacion = ESCUtil.alignMode((byte) 0);
                    byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmdBytes = {alineacion, letratamano, title1,nextLine};

                    try {
                        // Reconnect before writing, as in the other pool tasks.
                        if(socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                        }

                        byte[] data = ESCUtil.byteMerger(cmdBytes);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else
                if(size==0&&align==1){
                byte[] alineacion = ESCUtil.alignMode((byte) 1);
                byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x47);
                byte[][] cmdBytes = {alineacion, letratamano, title1,nextLine};

                try {
                    if(socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if(size==0&&align==2){
                byte[] alineacion = ESCUtil.alignMode((byte) 2);
                byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x47);
                byte[][] cmdBytes = {alineacion, letratamano, title1,nextLine};

                try {
                    if(socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
                // size 1: bold text, font size 72
                    if(size==1&&align==0){
                        // Size 1 uses font value 0x48, with the same reconnect-and-write steps as
                        // above.
                        byte[] alineacion = ESCUtil.alignMode((byte) 0);
                        byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x48);
                        byte[][] cmdBytes = {alineacion, letratamano, title1,nextLine};

                        try {
                            if(socket == null || !socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                            }

                            byte[] data = ESCUtil.byteMerger(cmdBytes);
                            OutputStream out = socket.getOutputStream();
                            out.write(data, 0, data.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(size==1&&align==1){
                        byte[] alineacion = ESCUtil.alignMode((byte) 1);
                        byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x48);
                        byte[][] cmdBytes = {alineacion, letratamano, title1,nextLine};

                        try {
                            if(socket == null || !socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                            }

                            byte[] data = ESCUtil.byteMerger(cmdBytes);
                            OutputStream out = socket.getOutputStream();
                            out.write(data, 0, data.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(size==1&&align==2){
                        byte[] alineacion = ESCUtil.alignMode((byte) 2);
                        byte[] letratamano = ESCUtil.fontSizeSet((byte) 0x48);
                        byte[][] cmdBytes = {alineacion, letratamano, title1,nextLine};

                        try {
                            if(socket == null || !socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                            }

                            byte[] data = ESCUtil.byteMerger(cmdBytes);
                            OutputStream out = socket.getOutputStream();
                            out.write(data, 0, data.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

            }
        });
    }


    // Imprime una linea en la impresora integrada
    private void printNewLineIntegrado(){
        // Pool task that writes a single line feed to the integrated printer, reconnecting if the
        // socket is null or closed.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                byte[] initPrinter = ESCUtil.init_printer();
                byte[] nextLine = ESCUtil.nextLines(1);

                // Only the line feed is sent.
                byte[][] cmdBytes = {
                        nextLine
                };

                try {
                    if(socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] data = ESCUtil.byteMerger(cmdBytes);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }



    // Imprime a impresora CHINA
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text
        // Writes straight to the static outputStream on the calling thread, so the btsocket route
        // must have set it first. Sizes 0 to 3 send their mode bytes; any other size sends none
        // and the printer keeps its last mode. Alignment 0, 1 or 2 sends the matching
        // PrinterCommands value, then the text in the default charset and a byte 10 line feed.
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
            // Encoded with the platform default charset, so characters outside it may not print as
            // written.
            outputStream.write(msg.getBytes());
            // line feed
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes PrinterCommands.FEED_LINE to the same static stream; like printCustom it relies on
     * outputStream having been set, and IOExceptions are only logged.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the gap between left and right with spaces so the line is 38 characters wide; when the
     * two together are 38 or longer they are joined with no gap and nothing is cut.
     */
    private String leftRightAlign(String left, String right) {
        String ans = left +right;
        if(ans.length() <38){
            int n = (38 - left.length() - right.length());
            // new String(new char[n]) holds n NUL characters, and replacing them with spaces
            // yields n spaces.
            ans = left + new String(new char[n]).replace("\0", " ") + right;
        }
        return ans;
    }

    /**
     * Right-aligns the folio in 6 characters and the amount in 8, then joins four columns with two
     * spaces. Example: "123" and "$4500" become "   123" and "   $4500", giving "   123     $4500
     * " plus the time, two spaces and the ID; longer values are kept whole and push the columns
     * right.
     */
    private String columnsAlign(String folio, String monto, String hora, String ID) {
        String _folio;
        if(folio.length() < 6){
            int n = 6 - folio.length();
            _folio = new String(new char[n]).replace("\0", " ") + folio;
        } else{
            _folio = folio;
        }
        String _monto;
        if(monto.length() < 8){
            int n = 8 - monto.length();
            _monto = new String(new char[n]).replace("\0", " ") + monto;
        } else {
            _monto = monto;
        }
        // Time and ID are not padded, so they line up only when their own lengths match.
        return _folio + "  " + _monto + "  " + hora + "  " + ID;
    }

    /**
     * Builds the per-receipt JSON for enviar_resumen in billItems order, each object holding
     * folio, monto as "$" plus the value, payment label and time. Annulled receipts get "(A)"
     * after the folio, the same marker the printed summary uses.
     */
    private JSONArray make_resumen_boletas(){
        try {
            JSONArray array = new JSONArray();
            for(int i=0; i<billItems.size(); i++){
                BillItem billItem = billItems.get(i);
                // GENERA EL OBJETO
                JSONObject object = new JSONObject();
                if(billItem.getState()){
                    object.put("folio", billItem.getName()+ "(A)");
                    // The amount is sent as text with a dollar sign, for example "$4500", not as a
                    // number.
                    object.put("monto", "$"+ billItem.getValue());
                    object.put("metodo_pago", billItem.getType());
                    object.put("hora", billItem.getFecha());
                } else {
                    object.put("folio", billItem.getName());
                    object.put("monto", "$"+ billItem.getValue());
                    object.put("metodo_pago", billItem.getType());
                    object.put("hora", billItem.getFecha());
                }
                array.put(object);
            }
            return array;
        } catch (JSONException e){
            // A JSONException makes the whole method return null instead of a partial array.
            return null;
        }
    }

    /**
     * Implemented by the host activity; onAttach casts to it and onButtonPressed calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
