/*
 * Issues an electronic dispatch guide for the sale passed in the launching Intent, then prints it
 * or sends it by email. getInfo copies the extras into fields. onCreate builds the item detail
 * and, when a payment method extra was present, solicitarFactura posts the guide to the billing
 * API with Volley. A 200 response fills the folio, date, issuer, document and total fields, builds
 * the QR text and calls printBill, which the print button also calls. printBill uses the
 * integrated printer socket from LoadBluetoothPrinter, or else the shared classic socket btsocket,
 * or else email. The integrated path chains Handler callbacks 50 ms apart, each handing a byte
 * block built with ESCUtil to the thread pool, and closes the socket at the end.
 */
package com.cylania.cylania;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;
import bluetoothprinter.Utils.HandlerUtils;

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

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the state shared between the request callbacks, the print button and the delayed
 * print steps. Most are set once by getInfo or by the 200 response, then only read.
 */
public class GuiaPrintingActivity extends AppCompatActivity {

    private TextView info, estado;
    private Button print;

    /**
     * Stays 0 unless getInfo finds a metodo_pago extra, in which case it becomes 1. Only 1
     * triggers the server request in onCreate. printBill separately treats 2 and 3 as app and card
     * payments.
     */
    private int metodo_pago;

    /**
     * Net amount from the Intent. The amount shown on screen adds 19% to it, while the printed IVA
     * is the server total minus this value.
     */
    private int total;

    /**
     * Intent extras copied by getInfo, plus numero_boleta (the folio from the server) and
     * total_string (set in onCreate). Any extra that was absent stays null.
     */
    private String auth_token,codigo_transaccion,numero_boleta,rut_comercio,rut_usuario_comercio, nombre_comercio, nombre_usuario, direccion, telefono, ciudad, total_string,
    nombre_cliente, rut_cliente, email_cliente, tipo_boleta, giro_cliente, direccion_cliente, comuna_cliente,tipo_traslado, direccion_traslado, comuna_traslado, 
    patente_traslado, rut_chofer, nombre_chofer, transporte;

    //imagen QR
    private String qr, dte, fecha_local, emisor, total_local;

    /**
     * Item array from makeDetalle, serialized to a string inside the request body; null if
     * building it threw.
     */
    private JSONArray detalle;

    /**
     * Parallel arrays indexed by the same i: line totals here, unit prices and quantities next,
     * and names in productList. Every loop runs to productList.length, so the three int arrays
     * must be at least that long.
     */
    private int[] productPricesList;
    private int[] productPricesUnitList;
    private int[] productPricesCantList;
    private String[] productList;

    /**
     * Classic printer socket, static so it is shared across instances. onCreate takes it from
     * BaseApplication's controller, and onActivityResult replaces it with the one from DeviceList.
     */
    private static BluetoothSocket btsocket;
    /**
     * Stream that the classic helpers printCustom and printNewLine write to. Only printBill's
     * classic branch assigns it, so those helpers depend on that branch having run first.
     */
    private static OutputStream outputStream;

    private static final String TAG = "BlutetoothPrinter";
    private static final String VERSION = "V1.1.1";

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;

    /**
     * Socket to the integrated printer device. When non-null, printBill chooses the integrated
     * layout over btsocket. Pool tasks reopen it when it is null or disconnected, and
     * printCustomIntegradoFin closes it.
     */
    private BluetoothSocket socket = null;

    //Printer_server connect status
    private final int PRINTER_NORMAL = 0;
    private final int PRINTER_PAPERLESS = 1;
    private final int PRINTER_THP_HIGH_TEMPERATURE = 2;
    private final int PRINTER_MOTOR_HIGH_TEMPERATURE = 3;
    private final int PRINTER_IS_BUSY = 4;
    private final int PRINTER_ERROR_UNKNOWN = 5;

    private int printerStatus = PRINTER_ERROR_UNKNOWN;

    //Actions from printer_server callback
    private final String PRINTER_NORMAL_ACTION = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String PRINTER_PAPERLESS_ACTION = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String PRINTER_PAPEREXISTS_ACTION = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String PRINTER_THP_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String PRINTER_THP_NORMALTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String PRINTER_MOTOR_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String PRINTER_BUSY_ACTION = "com.iposprinter.iposprinterservice.BUSY_ACTION";
    private final String PRINTER_CURRENT_TASK_PRINT_COMPLETE_ACTION = "com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION";

    private HandlerUtils.PrinterHandler mPrinterHandler;

    // Printer handler message codes
    private final int MSG_TEST = 1;
    private final int MSG_IS_NORMAL = 2;
    private final int MSG_IS_BUSY = 3;
    private final int MSG_PAPER_LESS = 4;
    private final int MSG_PAPER_EXISTS = 5;
    private final int MSG_THP_HIGH_TEMP = 6;
    private final int MSG_THP_TEMP_NORMAL = 7;
    private final int MSG_MOTOR_HIGH_TEMP = 8;
    private final int MSG_MOTOR_HIGH_TEMP_INIT_PRINTER = 9;
    private final int MSG_CURRENT_TASK_PRINT_COMPLETE = 10;

    // loop print flag
    private final int MULTI_THREAD_LOOP_PRINT = 1;
    private final int DEFAULT_LOOP_PRINT = 0;
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;

    private ListView mListView;
    /**
     * Local time formatted once in onCreate with the pattern dd/MM/yyyy HH:mm. Only the classic
     * receipt prints it; the integrated layout prints the server date instead.
     */
    private String fecha;
    /**
     * True once an adapter was obtained, even if no printer device was found afterwards.
     */
    private boolean isBluetoothOpen = false;

    private Random random = new Random();

    // indica si ya se envió el correo con la boleta
    private boolean correoenviado = false;
    /**
     * Operation label derived from tipo_traslado in solicitarFactura and printed in the receptor
     * block. Codes outside 1 to 9 keep the prior value, which starts empty.
     */
    String oper = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factura_guia_printing);

        // getInfo must run before makeDetalle and the total display, because both read the arrays
        // and the total it fills.
        getInfo();

        // Looks up the integrated printer first; the socket it leaves decides which branch
        // printBill takes.
        LoadBluetoothPrinter();

        //Obtenemos fecha local con Calendar
        Calendar objCalendar  = Calendar.getInstance();
        SimpleDateFormat df1  = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // Obtenemos fecha local
        fecha = df1.format(objCalendar.getTime());

        //Formateo array productos
        detalle = makeDetalle();

        // btsocket comes from the application-wide controller, so a classic printer connected on
        // another screen is reused here.
        BaseApplication applicationContext = (BaseApplication) getApplicationContext();
        btsocket = applicationContext.bluetoothController.getSocket();

        // Regresa a pantalla principal
        ImageButton back = (ImageButton) findViewById(R.id.return_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });

        // Muestra el precio final
        TextView total_text = (TextView) findViewById(R.id.price);
        // estado must be found before solicitarFactura runs, because its last line and both of its
        // callbacks write to it.
        estado = (TextView) findViewById(R.id.mensaje_estado);

        NumberFormat formatter1= NumberFormat.getIntegerInstance();
        // Adds 19% and truncates to int. For example, total 10000 gives 11900.0, shown as $11,900
        // where the locale groups with commas. This string is also the total line of the classic
        // receipt.
        total_string = "$"+formatter1.format((int) (total + (total * 0.19)));
        total_text.setText(total_string);

        print = (Button) findViewById(R.id.button3);
        // Stays disabled until a 200 response, so a manual print always has the folio, QR and
        // server total that printBill reads.
        print.setEnabled(false);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printBill(numero_boleta,metodo_pago,qr);
            }     }); 
        //reimprimir boleta
        if(btsocket == null){
            // Without a classic socket the button is relabelled as a reprint. Only the label
            // changes; a click still calls printBill with the same arguments.
            print.setText("REIMPRESIÓN");
        }

        estado.setText(R.string.estago_solicitando_guia);

        // metodo_pago is 1 only when the extra was present. Otherwise no request is sent, the
        // status stays on the requesting message and the button stays disabled.
        if (metodo_pago == 1) {
            solicitarFactura(metodo_pago,"");
        }
        
    }

    //for Bluetooth printer
    public void LoadBluetoothPrinter() {
        // Called from onCreate and again at the start of every printBill. Each failure returns
        // early without touching socket, so a socket from an earlier call stays in place; only a
        // successful lookup replaces it.
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null){
            Toast.makeText(getBaseContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        } else {
            isBluetoothOpen = true;
        }

        // A null device ends here with a toast and no change to socket.
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null){
            Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        } else {
            try {
                // An IOException only logs and returns, leaving the earlier socket and showing no
                // toast.
                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
        }

    }

    //Get info from main screen

    private void getInfo() {
        // Each field is set only when its extra exists, so an absent extra leaves null, zero or
        // the previous value.
        Intent i = getIntent();

        if(i.hasExtra("total")){
            total = i.getIntExtra("total",0);
        }

        if(i.hasExtra("metodo_pago")){
            // Any metodo_pago extra sets 1 whatever its value; the extra's own value is never
            // read.
            metodo_pago = 1;
        }

        if(i.hasExtra("product_names")){
            productList = i.getStringArrayExtra("product_names");
        }

        if(i.hasExtra("product_prices")){
            productPricesList = i.getIntArrayExtra("product_prices");
        }

        if(i.hasExtra("product_prices")){
            productPricesUnitList = i.getIntArrayExtra("product_unit_prices");
        }
        if(i.hasExtra("product_unit_cant")){
            productPricesCantList = i.getIntArrayExtra("product_unit_cant");
        }

        if(i.hasExtra("rut_comercio")){
            rut_comercio = i.getStringExtra("rut_comercio");
        }

        if(i.hasExtra("nombre_comercio")){
            nombre_comercio = i.getStringExtra("nombre_comercio");
        }

        if(i.hasExtra("rut_usuario_comercio")){
            rut_usuario_comercio = i.getStringExtra("rut_usuario_comercio");
        }

        if(i.hasExtra("nombre_usuario")){
            nombre_usuario = i.getStringExtra("nombre_usuario");
        }

        if(i.hasExtra("direccion")){
            direccion = i.getStringExtra("direccion");
        }

        if(i.hasExtra("ciudad")){
            ciudad = i.getStringExtra("ciudad");
        }

        if(i.hasExtra("telefono")){
            telefono = i.getStringExtra("telefono");
        }

        if(i.hasExtra("auth_token")){
            auth_token = i.getStringExtra("auth_token");
        }

        if(i.hasExtra("codigo_transaccion")){
            codigo_transaccion = i.getStringExtra("codigo_transaccion");
        }

        if(i.hasExtra("rut_cliente")){
            rut_cliente = i.getStringExtra("rut_cliente");
        }

        if(i.hasExtra("email_cliente")){
            email_cliente = i.getStringExtra("email_cliente");
        }

        if(i.hasExtra("tipo_boleta")){
            tipo_boleta = i.getStringExtra("tipo_boleta");
        }
        if(i.hasExtra("nombre_cliente")){
            nombre_cliente = i.getStringExtra("nombre_cliente");
        }
        if(i.hasExtra("giro_cliente")){
            giro_cliente = i.getStringExtra("giro_cliente");
        }
        if(i.hasExtra("direccion_cliente")){
            direccion_cliente = i.getStringExtra("direccion_cliente");
        }
        if(i.hasExtra("comuna_cliente")){
            comuna_cliente = i.getStringExtra("comuna_cliente");
        }
        if(i.hasExtra("tipo_traslado")){
            tipo_traslado = i.getStringExtra("tipo_traslado");
        }
        if(i.hasExtra("direccion_traslado")){
            direccion_traslado = i.getStringExtra("direccion_traslado");
        }
        if(i.hasExtra("comuna_traslado")){
            comuna_traslado = i.getStringExtra("comuna_traslado");
        }

       if(i.hasExtra("patente_traslado")){
            patente_traslado = i.getStringExtra("patente_traslado");
        }
        if(i.hasExtra("rut_chofer")){
            rut_chofer = i.getStringExtra("rut_chofer");
        }
        if(i.hasExtra("nombre_chofer")){
            nombre_chofer = i.getStringExtra("nombre_chofer");
        }
    }


    // get boleta from Server

    private void solicitarFactura(int metodo_pago, String extra_data) {
        //Chofer
        JSONObject infochofer = new JSONObject();
        // infochofer is nested under transporte as chofer. The driver RUT is also sent on its own
        // as RUTTrans.
        try {
            infochofer.put("RUTChofer", rut_chofer);
            infochofer.put("NombreChofer", nombre_chofer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Tipo Operacion:
        //1 Venta
        //2 Ventas por efectuar
        //3 Consignaciones
        //4 Entrega gratuita
        //5 Traslados internos
        //6 Otros traslados no venta
        //7 Guía de devolución
        //8 Traslado para exportación. (No venta)
        //9 Venta para exportación
        if (tipo_traslado.equals("1")){
            // Codes are compared as exact strings, so "01" or " 1" match none of the cases and
            // leave oper unchanged. tipo_traslado must be non-null when this runs.
            oper="Operación constituye venta";
        }else {
            if (tipo_traslado.equals("2")){
                oper = "Ventas por efectuar";
            }else{
                if (tipo_traslado.equals("3")){
                    oper = "Consignaciones";
                }else{
                    if (tipo_traslado.equals("4")){
                        oper = "Entrega gratuita";
                    }else {
                        if (tipo_traslado.equals("5")){
                            oper = "Traslados internos";
                        }else {
                            if (tipo_traslado.equals("6")){
                                oper = "Otros traslados no venta";
                            }else {
                                if (tipo_traslado.equals("7")){
                                    oper = "Guía de devolución";
                                }else {
                                    if (tipo_traslado.equals("8")){
                                        oper = "Traslado para exportación. (No venta)";
                                    }else {
                                        if (tipo_traslado.equals("9")){
                                            oper = "Venta para exportación";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Logged at error level for every code, including one that matched nothing and left oper
        // as it was.
        Log.e("tipo operacion",oper);

        //Traslado
        JSONObject transporte = new JSONObject();
        // Plate, driver and destination address and comuna for the transfer; sent as a string
        // under the transporte key below.
        try {
            transporte.put("patente", patente_traslado);
            transporte.put("RUTTrans", rut_chofer);
            transporte.put("chofer", infochofer);
            transporte.put("DirDest", direccion_traslado);
            transporte.put("CmnaDest", comuna_traslado);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every value is a string. detalle and transporte are serialized with toString, so the
        // server receives them as JSON text inside string fields, not as nested objects.
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("rut_usuario_comercio",rut_usuario_comercio);
        // monto is the net total, without the 19% that the screen adds.
        params.put("monto", Integer.toString(total));
        params.put("detalle", detalle.toString());
        // medio_de_pago is always "1" and extra_data goes into info_medio_pago; onCreate passes an
        // empty string here.
        params.put("medio_de_pago", "1");
        params.put("info_medio_pago", extra_data);
        // parametros guia
        params.put("rut_receptor", rut_cliente);
        params.put("razon_social_receptor", nombre_cliente);
        params.put("giro_receptor", giro_cliente);
        params.put("direccion_receptor", direccion_cliente);
        params.put("comuna_receptor", comuna_cliente);
        params.put("correo_receptor", email_cliente);
        params.put("indice_traslado", tipo_traslado);
        params.put("transporte", transporte.toString());

        JSONObject jsonObject = new JSONObject(params);

        // Posts the guide to the emission endpoint. Volley runs both listeners on the main thread,
        // which is why they can set view text and call printBill directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.billing.example/dte/boleta/emitir_guia", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing codigo or response key throws JSONException, which is only logged
                    // and leaves the waiting status in place.
                    String code = response.getString("codigo");
                    JSONObject resp = response.getJSONObject("response");

                    // Only 200 and 420 are handled; any other code leaves the status on the
                    // waiting message and the print button disabled.
                    switch (code) {
                        case "200":
                            // folio, fecha, emisor_completo, dte and total are all required here.
                            // total must also parse as an integer, because the integrated layout
                            // computes the IVA from it.
                            numero_boleta = resp.getString("folio");
                            fecha_local = resp.getString("fecha");
                            emisor = resp.getString("emisor_completo");
                            dte = resp.getString("dte");
                            total_local = resp.getString("total");

                            estado.setText(R.string.estado_imprimiendo);

                            // The QR text joins the five response values as query parameters in
                            // this fixed order; printQRcodeTest later receives exactly this
                            // string.
                            qr = "https://docs.billing.example/qr?emisor="+emisor+"&dte="+dte+"&folio="+numero_boleta+"&fecha="+fecha_local+"&total="+total_local;

                            DecimalFormat formatea = new DecimalFormat("###,###.##");

                            String iva = formatea.format(Integer.parseInt(total_local)-total);

                            // Prints right away. numero_boleta is passed as codigo, so both
                            // printed layouts show the server folio.
                            printBill(numero_boleta,metodo_pago,qr);

                            // Enabled only after the fields above are set, so a manual reprint
                            // reuses the same folio, QR and totals.
                            print.setEnabled(true);
                            break;
                        case "420":
                            // On 420 the server's error text goes to a toast, while the status
                            // line shows the generic guide error.
                            String msg_error = resp.getString("error");
                            estado.setText(R.string.estado_error_guia_despacho);
                            Toast.makeText(getApplicationContext(),msg_error ,Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport, HTTP or parse failure sets the error status. The button stays
                // disabled, so nothing can be printed for this request.
                estado.setText(R.string.estado_error_guia_despacho);

                if(error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError){

                }
            }
        }){
            // Each attempt sends JSON accept and content headers and the auth_token extra as a
            // Bearer token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };

        // Add the request to Volley request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above allows one retry, so after a timeout Volley may send the
        // same POST a second time.
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);

        // Runs before either listener, because Volley delivers the response only after this method
        // returns; a later callback overwrites this waiting message.
        estado.setText(R.string.estado_esperando_respuesta);

    }

    //Print Bill
    protected void printBill(final String codigo, final int metodo, final String qr) {

        // Refreshes socket on every call. Because socket is checked before btsocket below, the
        // integrated printer wins whenever both are available.
        LoadBluetoothPrinter();

        // metodo 2 prints Pago App and 3 prints Tarjeta. Any other value, including the 1 that
        // getInfo sets, prints Efectivo.
        String paymethod = "Efectivo";


        if (metodo == 2  ){
            paymethod = "Pago App";
        }
        else if (metodo == 3){
            paymethod = "Tarjeta";
        }

        // si no hay disponiblidad de impresora bth, se envia la info por correo
        if (btsocket == null && socket == null){
            // With no printer, the document goes by email. metodo 2 asks the server via
            // enviar_boleta, and other methods open EmailSendDialog. correoenviado blocks repeats,
            // but only enviar_boleta sets it, so the dialog can open again on each press.
            estado.setText(R.string.estado_enviando);
            if (metodo == 2 && !correoenviado){
                enviar_boleta();
            }
            else if(!correoenviado){
                sendEmail();
            }
        }
        // si solo hay disponiblidad de impresora clasica, se imprime en ella; la impresora
        // integrada, cuando la hay, imprime la guia completa
        else if (socket == null){
            // btsocket is non-null here, since the first branch took the case where both sockets
            // are null and this branch requires socket to be null.
            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            try {

                try {
                    // Pauses the calling thread for one second before writing. Both callers here,
                    // the button click and the Volley response, run on the main thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //obtenemos el socket para imprimir
                outputStream = btsocket.getOutputStream();

                // prepara mensaje a imprimir
                byte[] printformat = {0x1B, 0x21, 0x03};
                outputStream.write(printformat);

                // Each printCustom call writes a style, an alignment, the text and a newline byte,
                // so this header line uses size 1 and centred alignment.
                printCustom(nombre_comercio,1,1);
                printCustom("DIR:"+ direccion, 0, 1);
                printCustom("RUT : "+ rut_comercio,0,1);
                printNewLine();
                printCustom("Telefono : "+ telefono,0,0);
                printCustom("Fecha : "+ fecha,0,0);
                printCustom("Bol. Electronica : "+ codigo,0,0);
                printCustom("Forma de pago : "+ paymethod,0,0);
                // Client line: metodo 2 shows rut_cliente; metodo 3 adds the transaction code and
                // shows no client data; any other method shows no client data.
                if (metodo ==2 ){
                    printCustom(leftRightAlign("Cliente : ",rut_cliente), 0, 0);
                }
                else if(metodo == 3) {
                    printCustom("Transaccion : " + codigo_transaccion,0,0);
                    printCustom(leftRightAlign("Cliente : ","sin datos."),0,0);

                }
                else{
                    printCustom(leftRightAlign("Cliente : ","sin datos."),0,0);
                }
                printNewLine();
                printCustom("Detalle compra :", 0, 0);
                // The classic receipt lists names with the line totals from productPricesList
                // only; unit prices and quantities appear only in the integrated layout.
                for(int i = 0; i < productList.length; i++) {
                    printCustom(leftRightAlign(productList[i],"$"+NumberFormat.getIntegerInstance().format(productPricesList[i])), 0, 0);
                }
                printNewLine();
                // The total printed here is total_string, the net plus 19% from onCreate, not the
                // total returned by the server.
                printCustom(leftRightAlign("Total",total_string),0,0);
                printNewLine();
                printNewLine();

                printCustom("Atendido por : "+ nombre_usuario,0,1);
                printCustom("Revisa tu boleta en: docs.billing.example/boletas",0,1);
                printCustom("Boleta autorizada res. SII No 80, del año 2014",0,1);
                printNewLine();
                printCustom("Gracias por confiar en nosotros,",0,1);
                printCustom("somos Billing.",0,1);
                printNewLine();
                printCustom("-- COPIA CLIENTE --",0,1);
                printNewLine();
                printNewLine();
                estado.setText(R.string.estado_impresion_finalizada);

                // vacía el stream
                outputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (socket != null){
            // Integrated layout: each block is built in a Handler callback 50 ms after the
            // previous one and handed to the pool. The order is start, header, receptor, items,
            // totals, download line with QR, closing text and end. The delays space out the
            // submissions; the actual writes happen on pool threads.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    printCustomIntegradoInicio();

                    // dato de encabezado
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The header uses codigo, so it shows the server folio, and is sent at
                            // size 1 centred. The line of spaces adds a gap before the next block.
                            String intro = "";
                            intro = intro + "R.U.T.:"+ rut_comercio +"\n";
                            intro = intro + "GUIA DE DESPACHO ELECTRONICA"+"\n";
                            intro = intro + "Nº: " + codigo +"\n";
                            intro = intro + nombre_comercio+"\n";
                            intro = intro + "              \n";
                            printCustomIntegrado(intro,1,1);

                            // imprime datos de receptor
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Uses fecha_local from the response rather than the device
                                    // time, and oper from solicitarFactura.
                                    String intro = "";
                                    intro = intro + "DATOS DEL RECEPTOR \n";
                                    intro = intro + "RUT: "+ rut_cliente +"\n";
                                    intro = intro + "Emisión : "+ fecha_local +"\n";
                                    intro = intro + "Razón Social : "+ nombre_cliente+"\n";
                                    intro = intro + "Giro : "+ giro_cliente +"\n";
                                    intro = intro + "Dirección : "+ direccion_cliente +"\n";
                                    intro = intro + "Contacto : "+ email_cliente +"\n";
                                    intro = intro + "Tipo oper: "+ oper +"\n";
                                    intro = intro + "              \n";
                                    printCustomIntegrado(intro,0,0);


                                    // imprime lista de productos
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            // This extra nested delay adds a second 50 ms, so the
                                            // item list is queued 100 ms after the receptor block.
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    String productoslist = "";
                                                    //list products
                                                    for (int i = 0; i < productList.length; i++) {
                                                        productoslist = productoslist + "Item: " + productList[i] + "\n";
                                                        productoslist = productoslist + "Cant. Precio Un.  Total Neto" + "\n";
                                                        // The quantity is the one sent to the server.
                                                        Integer cant = productPricesCantList[i];
                                                        productoslist = productoslist + NumberFormat.getIntegerInstance().format(cant) + "     $" + NumberFormat.getIntegerInstance().format(productPricesUnitList[i])+ "     $" + NumberFormat.getIntegerInstance().format(productPricesList[i]) + "\n";
                                                    }
                                                    printCustomIntegrado(productoslist,0,0);

                                            // imprime totales
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    // Example: total 10000 and total_local "11900" print
                                                    // NETO 10,000, IVA 1,900 and TOTAL 11,900, grouped
                                                    // by the default locale. The IVA is the server total
                                                    // minus the net, not a separately computed 19%.
                                                    DecimalFormat formatea = new DecimalFormat("###,###.##");
                                                    String totalF = formatea.format((total));
                                                    String totales ="";
                                                    totales = totales + "              \n";
                                                    totales = totales + "NETO $:"+ "         "+totalF +  "\n";
                                                    String ivaF = formatea.format(Integer.parseInt(total_local)-total);
                                                    Log.e("ivaF",ivaF);
                                                    totales = totales + "IVA(19%) $:"+ "       "+ ivaF +  "\n";
                                                    String totalLF = formatea.format((Integer.parseInt(total_local)));
                                                    totales = totales + "TOTAL $:"+ "        "+totalLF +"\n";
                                                    // Totals go out at size 1 with align 2, which is the
                                                    // right-aligned branch of printCustomIntegrado.
                                                    printCustomIntegrado(totales, 1, 2);

                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            printCustomIntegrado("Descarga en www.billing.example", 0, 1);
                                                            // The QR is queued in the same callback, directly
                                                            // after the download line's text task.
                                                            printQRcodeTest(qr);
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            String fin = "";
                                                            fin = fin + "Resolución 80 de 2014"+"\n";
                                                            fin = fin + "Verifique documento: www.sii.cl"+"\n";
                                                            printCustomIntegrado(fin, 0, 1);
                                                            // Fin closes the socket, so it has to be the last
                                                            // task queued; any later integrated write reopens
                                                            // the socket through the isConnected check.
                                                            printCustomIntegradoFin();
                                                        }
                                                    }, 50);
                                                        }
                                                    }, 50);

                                                }
                                            }, 50);

                                                }
                                            }, 50);
                                        }
                                    }, 50);

                                }
                            }, 50);

                        }
                    }, 50);

                }
            }, 50);

        }
    }

    private void printQRcodeTest(String qrdata) {

        // Runs on the pool. The QR settings and the cached data are merged into one buffer and
        // written in a single call.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                try {
                    byte[] init_printer = ESCUtil.init_printer();

                    byte[] senChineseMode= ESCUtil.selectChineseMode();
                    byte[] sendCharCodeSystem = ESCUtil.selectCharCodeSystem((byte) 1);
                    byte[] alignLeft = ESCUtil.alignMode((byte)0x00);
                    byte[] alignCenter = ESCUtil.alignMode((byte)0x01);
                    byte[] alignRight = ESCUtil.alignMode((byte)0x02);
                    byte[] horizontalCoordinatePrint = ESCUtil.printLeftMargin(0);

                    //Distributing two-dimensional code
                    byte[] QRcodeData = qrdata.getBytes("GBK");

                    byte[] nextLine = ESCUtil.nextLines(1);
                    byte[] cutpapertype1= ESCUtil.performPrintAndFeedPaper((byte) 0xa0);


                    // The order of the settings matters: mode and character system, centring, then
                    // QR size and correction level, all sent before the data is cached.
                    byte[][] cmdBytes=new byte[][] {
                            senChineseMode, sendCharCodeSystem, alignCenter,
                            ESCUtil.setQRsize(8), ESCUtil.setQRCorrectionLevel(0x30), ESCUtil.cacheQRData(QRcodeData)
                    };

                    try {
                        // Reconnects when the socket is missing or no longer connected, for
                        // example after printCustomIntegradoFin closed it.
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 自定义集成方式打印
     */
    private void printCustomIntegradoInicio() {
        // First task of an integrated print: it resets the printer with init_printer and feeds one
        // line on the integrated socket.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] init_printer = ESCUtil.init_printer();
                //Setting text size
                byte[] text_size0 = ESCUtil.fontSizeSet((byte) 0x00);//0bit,3bit == 0为正常，3bit：0正常，1放大
                byte[] text_size1 = ESCUtil.fontSizeSet((byte)0x01);//0bit,3bit == 0为正常，3bit：0正常，1放大
                byte[] text_sizeX1 = ESCUtil.fontSizeSet((byte) 0x10);//4bit,7bit == 0为正常，4bit：0正常，1放大
                byte[] text_sizeY2 = ESCUtil.fontSizeSet((byte) 0x11);//4bit,7bit == 0为正常，4bit：0正常，1放大

                byte[] line_height16 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] line_height26 = ESCUtil.setLineHeight((byte) 0x1a);
                byte[] line_height33 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] line_height50 = ESCUtil.setLineHeight((byte) 0x32);
                //Setting alignment
                byte[] alignLeft = ESCUtil.alignMode((byte)0x00);
                byte[] alignCenter = ESCUtil.alignMode((byte)0x01);
                byte[] alignRight = ESCUtil.alignMode((byte)0x02);

                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] cutpapertype1= ESCUtil.performPrintAndFeedPaper((byte) 200);
                byte[][] cmdBytes=new byte[][] {
                        init_printer,
                        nextLine
                };
                try {
                    // Same reconnect rule as the other pool tasks: a null or disconnected socket
                    // is reopened from mBluetoothPrinterDevice.
                    if (socket == null || !socket.isConnected()){
                        socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data= ESCUtil.byteMerger(cmdBytes);
                    OutputStream out=socket.getOutputStream();
                    out.write(data,0,data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 自定义集成方式打印
     */
    private void printCustomIntegradoFin() {
        // Last task of an integrated print: it sends init_printer and
        // performPrintAndFeedPaper(200) in one write, then closes the socket.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] init_printer = ESCUtil.init_printer();
                //Setting text size
                byte[] text_size0 = ESCUtil.fontSizeSet((byte) 0x00);//0bit,3bit == 0为正常，3bit：0正常，1放大
                byte[] text_size1 = ESCUtil.fontSizeSet((byte)0x01);//0bit,3bit == 0为正常，3bit：0正常，1放大
                byte[] text_sizeX1 = ESCUtil.fontSizeSet((byte) 0x10);//4bit,7bit == 0为正常，4bit：0正常，1放大
                byte[] text_sizeY2 = ESCUtil.fontSizeSet((byte) 0x11);//4bit,7bit == 0为正常，4bit：0正常，1放大

                byte[] line_height16 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] line_height26 = ESCUtil.setLineHeight((byte) 0x1a);
                byte[] line_height33 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] line_height50 = ESCUtil.setLineHeight((byte) 0x32);
                //Setting alignment
                byte[] alignLeft = ESCUtil.alignMode((byte)0x00);
                byte[] alignCenter = ESCUtil.alignMode((byte)0x01);
                byte[] alignRight = ESCUtil.alignMode((byte)0x02);

                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] cutpapertype1= ESCUtil.performPrintAndFeedPaper((byte) 200);
                byte[][] cmdBytes=new byte[][] {
                        init_printer,
                        cutpapertype1
                };
                try {
                    if (socket == null || !socket.isConnected()){
                        socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data= ESCUtil.byteMerger(cmdBytes);
                    OutputStream out=socket.getOutputStream();
                    out.write(data,0,data.length);
                    // Closing the socket here is the reason every integrated helper checks
                    // isConnected and reopens it before writing.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 自定义集成方式打印
     */
    private void printCustomIntegrado(String msg,int size, int align) {
        // Pool task that writes msg with an alignment and font setting chosen by size and align,
        // all in one buffer. Only size 0 or 1 with align 0, 1 or 2 writes anything; any other pair
        // queues a task that sends nothing.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Uses the platform default charset, whereas the QR path uses GBK.
                byte[] send = msg.getBytes();

                byte[] nextLine = ESCUtil.nextLines(1);
                byte[] cutpapertype1= ESCUtil.performPrintAndFeedPaper((byte) 200);

                byte[] fontSize1 = {0x1B,0x21,0x03};
                byte[] fontSize2 = {0x1B,0x21,0x08};
                byte[] fontSize3 = {0x1B,0x21,0x20};
                byte[] fontSize4 = {0x1B,0x21,0x10};

                byte[] text_size1;
                byte[] alignLeft;
                byte[] alignCenter;
                byte[] alignRight;

                if(align == 0) {
                    alignLeft = ESCUtil.alignMode((byte) 0x00);
                } else if(align == 1) {
                    alignCenter = ESCUtil.alignMode((byte) 0x01);
                } else if(align == 2) {
                    alignRight = ESCUtil.alignMode((byte) 0x02);
                }

                // Size 0 uses fontSizeSet 0x47. Each branch sends alignment, font setting, text
                // and one line feed, reopening the socket first if needed.
                if(size == 0 && align == 0) {
                    text_size1 = ESCUtil.fontSizeSet((byte) 0x47);
                    alignLeft = ESCUtil.alignMode((byte) 0x00);
                    byte[][] cmdBytes = new byte[][]{
                            alignLeft, text_size1, send, nextLine
                    };

                    try {
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(size == 0 && align == 1) {
                    text_size1 = ESCUtil.fontSizeSet((byte) 0x47);
                    alignCenter = ESCUtil.alignMode((byte) 0x01);
                    byte[][] cmdBytes = new byte[][]{
                            alignCenter, text_size1, send, nextLine
                    };

                    try {
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(size == 0 && align == 2) {
                    text_size1 = ESCUtil.fontSizeSet((byte) 0x47);
                    alignRight = ESCUtil.alignMode((byte) 0x02);
                    byte[][] cmdBytes = new byte[][]{
                            alignRight, text_size1, send, nextLine
                    };

                    try {
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The size 1 branches mirror the size 0 ones and change only the font value to
                // 0x48; the header and totals use this size.
                if(size == 1 && align == 0) {
                    text_size1 = ESCUtil.fontSizeSet((byte) 0x48);
                    alignLeft = ESCUtil.alignMode((byte) 0x00);
                    byte[][] cmdBytes = new byte[][]{
                            alignLeft, text_size1, send, nextLine
                    };

                    try {
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(size == 1 && align == 1) {
                    text_size1 = ESCUtil.fontSizeSet((byte) 0x48);
                    alignCenter = ESCUtil.alignMode((byte) 0x01);
                    byte[][] cmdBytes = new byte[][]{
                            alignCenter, text_size1, send, nextLine
                    };

                    try {
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(size == 1 && align == 2) {
                    text_size1 = ESCUtil.fontSizeSet((byte) 0x48);
                    alignRight = ESCUtil.alignMode((byte) 0x02);
                    byte[][] cmdBytes = new byte[][]{
                            alignRight, text_size1, send, nextLine
                    };

                    try {
                        if (socket == null || !socket.isConnected()){
                            socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data= ESCUtil.byteMerger(cmdBytes);
                        OutputStream out=socket.getOutputStream();
                        out.write(data,0,data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }
    private void printNewLineIntegrado() {
        // Pool task that sends a reset and one line feed, reconnecting first when needed.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                //Printer status reset
                byte[] init_printer = ESCUtil.init_printer();
                byte[] nextLine = ESCUtil.nextLines(1);
                byte[][] cmdBytes=new byte[][] {
                        init_printer,
                        nextLine
                };
                try {
                    if (socket == null || !socket.isConnected()){
                        socket= BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data= ESCUtil.byteMerger(cmdBytes);
                    OutputStream out=socket.getOutputStream();
                    out.write(data,0,data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // print text
    private void printCustom(String msg, int size, int align) {
        //0: left
        //1: center
        //2 : right
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
        // Writes straight to the static outputStream on the calling thread, so printBill's classic
        // branch must have set it. A size outside 0 to 3 or an align outside 0 to 2 sends no
        // command for that setting.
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


            // The text is written in the platform default charset, then byte 10 ends the line.
            outputStream.write(msg.getBytes());
            outputStream.write(10);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //print new line
    private void printNewLine() {
        try {
            // Writes to the same stream as printCustom, so it also needs the classic branch to
            // have set outputStream.
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // alinea el primer texto a la izquierda y el segundo a la derecha en 38 columnas
    private String leftRightAlign(String left, String right) {
        // Pads with spaces so right ends at column 38. For example, "Total" (5) plus "$11,900" (7)
        // gets 26 spaces. If the pair is already 38 or more characters, it is returned joined with
        // no padding and no truncation.
        String ans = left +right;

        if(ans.length() < 38){
            int n = (38 - left.length() - right.length());
            // new char[n] is filled with NUL characters; replacing them yields n spaces.
            ans = left + new String(new char[n]).replace("\0", " ") + right;
        }
        return ans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Takes the socket from DeviceList for any request and result code. If one exists, it
            // prints hola in bold, left aligned, through printCustom, which writes to the stream
            // set by an earlier classic print. Any exception is only logged.
            btsocket = DeviceList.getSocket();
            if (btsocket != null){
                printCustom("hola",1,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; returnToMain then starts MainActivity
        // again.
        returnToMain();
    }

    private void returnToMain() {
        // Finishes first, then launches a new MainActivity with no intent flags.
        finish();
        Intent menu = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(menu);

    }

    //Enviar correo con boleta
    private void sendEmail() {
        // Passes the folio and QR from the 200 response together with the commerce data and token.
        // correoenviado is not changed here, so the dialog can be shown again.
        DialogFragment enviar_email = EmailSendDialog.newInstance(rut_comercio,nombre_usuario,numero_boleta,auth_token,qr,true);
        enviar_email.show(getSupportFragmentManager(),"EMAIL_SEND");

    }
    private  JSONArray makeDetalle(){
        // Builds one object per product with name, quantity and unit price, but no line total. A
        // JSONException discards the whole array and returns null.
        try{
            JSONArray array = new JSONArray();

            // Example: names {"A"}, quantities {2} and unit prices {500} give
            // [{"NmbItem":"A","QtyItem":2,"PrcItem":500}].
            for(int i = 0; i < productList.length; i++) {
                JSONObject producto_detalle = new JSONObject();
                producto_detalle.put("NmbItem", productList[i]);
                producto_detalle.put("QtyItem", productPricesCantList[i]);
                producto_detalle.put("PrcItem", productPricesUnitList[i]);
                array.put(producto_detalle);
            }     
            return array;
        }
        catch (JSONException e){
            return null;
        }
    }

    public void enviar_boleta(){
        // Asks the server to mail folio numero_boleta to email_cliente. printBill calls this only
        // when there is no printer, metodo is 2 and nothing has been sent yet.
        Map<String, String> params = new HashMap<>();
        params.put("correo", email_cliente);
        params.put("folio", numero_boleta);
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio", nombre_usuario);

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.billing.example/dte/boleta/enviar_correo", jsonObject, new Response.Listener<JSONObject>()  {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("codigo");
                    switch (code){
                        case "200":
                            estado.setText(R.string.estado_correo_enviado);
                            // Set only on a 200. A 420, any other code or a failure leaves it
                            // false, so the next printBill without a printer sends again.
                            correoenviado = true;
                            break;
                        case "420":
                            estado.setText("Ocurrio un error al enviar la boleta");
                            break;
                    }

                }
                catch (Exception e){
                    // Catches any exception from reading codigo, not only JSONException, and shows
                    // the same failure text.
                    estado.setText("Ocurrio un error al enviar la boleta");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                estado.setText("Ocurrio un error al enviar la boleta");

                if(error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError){

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };

        // Add the request to Volley request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same zero-timeout, one-retry policy and the same Bearer headers as the guide
        // request.
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


}
