/*
 * Takes a sale passed in by the launching Intent, asks a remote API to issue an AFECTA or EXENTA
 * receipt for it, and then prints that receipt on a paired Bluetooth printer or, when no printer
 * socket exists, sends it by email. onCreate reads the extras, opens the printer socket, builds
 * the item detail and sends the Volley request. A successful response stores the folio and QR text
 * and calls printBill. printBill posts a chain of 100 ms delayed steps on the main Handler, and
 * each step hands a command-writing task to ThreadPoolManager. All those tasks share the socket
 * field, reopen it when it is disconnected, and the last task closes it, while the reprint button
 * stays disabled until a response has filled the receipt fields.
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
import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * One instance handles one sale: most fields are filled once from the Intent in onCreate, and the
 * receipt fields are filled by the issue response before any printing or email can start.
 */
public class PrintingActivity extends AppCompatActivity{

    /**
     * productList and productPricesList are parallel arrays, so index i of each describes one
     * item; every loop runs to productList.length, so the price array must be at least that long.
     */
    private String[] productList;
    private int[] productPricesList;
    /**
     * Amount from the "total" extra, or 0 when absent; it is sent as "monto", shown on screen,
     * printed, and used to derive the IVA line in printBill.
     */
    private int total;
    /**
     * 1, 2 or 3 picks the extra payment data in onCreate's switch; it stays 0 when the extra is
     * absent, because getInfo only assigns fields whose extra exists, and 0 sends no request.
     */
    private int metodo_pago;
    private String rut_comercio;
    private String rut_usuario_comercio;
    private String nombre_usuario;
    private String nombre_comercio;
    private String direccion;
    private String telefono;
    private String ciudad;
    /**
     * Sent as a Bearer Authorization header by every request this activity makes.
     */
    private String auth_token;
    private String codigo_transaccion;
    private String rut_cliente;
    private String correo_cliente;
    /**
     * "AFECTA" or "EXENTA" selects the endpoint, the detail shape and the printed labels; any
     * other value sends no request, and a missing value makes the equals call in makeDetalle
     * throw.
     */
    private String tipo_boleta;
    /**
     * Built only from a code 200 response; it is printed as a QR code and passed to the email
     * dialog.
     */
    private String qr;
    /**
     * Set once in onCreate as "$" plus the grouped total; it is reused for the total lines of the
     * receipt.
     */
    private String total_string;
    private TextView info;
    private ListView mListView;

    /**
     * Local time when the screen opened, in day/month/year 24-hour format; it is printed on the
     * receipt, while fecha_local is the server's date used in the QR text.
     */
    private String fecha;
    /**
     * numero_boleta through total_local stay null until a code 200 response fills them.
     */
    private String numero_boleta;
    private String fecha_local;
    private String emisor;
    private String dte;
    private String total_local;

    private TextView estado;

    /**
     * Built once in onCreate and sent to the server as JSON text.
     */
    private JSONArray detalle;

    private static final String TAG = "BlutetoothPrinter";
    private static final String VERSION = "V1.1.1";

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;

    //reImpresion
    Button print;

    /**
     * Static, so it outlives this activity instance; only onActivityResult assigns it, and
     * printBill uses it only to choose between printing and email.
     */
    private static BluetoothSocket btsocket;

    /**
     * Static stream that printBill takes from socket; printCustom and printNewLine write to it
     * directly.
     */
    private static OutputStream outputStream;

    /**
     * Socket from LoadBluetoothPrinter; every print task reuses it, reopens it with getSocket when
     * it is null or disconnected, and printCustomIntegradoFin closes it.
     */
    private BluetoothSocket socket = null;
    private HandlerUtils.PrinterHandler mPrinterHandler;

    //normal
    private final int PRINTER_NORMAL = 0;
    //printer paper is exhausted
    private final int PRINTER_PAPERLESS  = 1;
    //Thermal head temperature is too high
    private final int PRINTER_THP_HIGH_TEMPERATURE = 2;
    //Platen temperature is too high
    private final int PRINTER_MOTOR_HIGH_TEMPERATURE = 3;
    //printer is busy
    private final int PRINTER_IS_BUSY = 4;
    //printer error, cannot continue
    private final int PRINTER_ERROR_UNKNOWN = 5;
    /**
     * Starts at the unknown-error value.
     */
    private int printerStatus = PRINTER_ERROR_UNKNOWN;
    //print status
    private final String PRINTER_NORMAL_ACTION = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String PRINTER_PAPERLESS_ACTION = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String PRINTER_PAPEREXISTS_ACTION = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String PRINTER_THP_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String PRINTER_THP_NORMALTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String PRINTER_MOTOR_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String PRINTER_BUSY_ACTION = "com.iposprinter.iposprinterservice.BUSY_ACTION";
    private final String PRINTER_CURRENT_TASK_PRINT_COMPLETE_ACTION = "com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION";
    //Message sent to the UI thread
    private final int MSG_TEST = 1;
    private final int MSG_IS_NORMAL = 2;
    private final int MSG_IS_BUSY = 3;
    private final int MSG_PAPER_LESS = 4;
    private final int MSG_PAPER_EXISTS = 5;
    private final int MSG_THP_HIGH_TEMP = 6;
    private final int MSG_THP_TEMP_NORMAL = 7;
    private final int MSG_MOTOR_HIGH_TEMP = 8;
    private final int MSG_MOTOR_HIGH_TEMP_INIT_PRINTER = 9;
    private final int MSG_CURRENT_TASK_PRINT_COMPLETE  = 10;

    private final int MULTI_THREAD_LOOP_PRINT = 1;

    private final int DEFAULT_LOOP_PRINT = 0;

    /**
     * Starts at the default loop mode.
     */
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;

    private boolean isBluetoothOpen = false;
    private Random random = new Random();

    /**
     * Becomes true only when enviar_boleta gets code 200; printBill then skips both email paths.
     */
    private boolean correoenviado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printing);

        // Runs first because makeDetalle, the price label and the payment switch all read the
        // fields it fills.
        getInfo();
        // Opens the printer socket early so the success or failure toast appears on entry;
        // printBill opens it again anyway.
        LoadBluetoothPrinter();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        fecha = df1.format(calendar.getTime());

        // Must be built before solicitarBoleta, which serializes detalle into the request body.
        detalle = makeDetalle(tipo_boleta);

        // Fails with a ClassCastException if the application object is not a BaseApplication.
        final BaseApplication applicationContext = ((BaseApplication) getApplicationContext());

        ImageButton return_button = (ImageButton) findViewById(R.id.return_button);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen and starts MainActivity, whatever state the request or the
                // printing is in.
                returnToMain();
            }
        });

        TextView t_price = (TextView) findViewById(R.id.price);
        estado = (TextView) findViewById(R.id.mensaje_estado);
        // The assignment inside the argument also stores the label for printing; for example, a
        // total of 12500 becomes "$12,500" under a default locale that groups with commas.
        t_price.setText(total_string = "$" + NumberFormat.getIntegerInstance().format(total));


        //////////// BOTON REIMPRESION
        print = (Button) findViewById(R.id.button3);
        // Kept disabled until a code 200 response fills numero_boleta and qr, so a reprint never
        // runs with those fields still null.
        print.setEnabled(false);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reprint repeats the full printBill path with the stored folio and QR, which
                // reloads the printer, or it takes the email path if there is no socket and
                // nothing has been sent yet.
                printBill(numero_boleta, metodo_pago, qr);
            }
        });
        // The static btsocket is null unless onActivityResult stored a DeviceList socket earlier.
        if (btsocket == null) {print.setText("REIMPRESIÓN");}

        /////////// SOLICITAR BOLETA
        estado.setText(R.string.estago_solicitando);

        // Chooses what goes in info_medio_pago: 1 sends null, 2 sends rut_cliente and 3 sends
        // codigo_transaccion; any other value sends no request, and the status keeps the
        // requesting message.
        switch(metodo_pago) {
            case 1 :
                //Efectivo
                solicitarBoleta(1,null, this.tipo_boleta);
                break;
            case 2 :
                //Rut
                solicitarBoleta(2,rut_cliente, this.tipo_boleta);
                break;
            case 3 :
                //Mach
                solicitarBoleta(3,codigo_transaccion, this.tipo_boleta);
                break;
            default :
                //nada
                break;
        }
    }

    /**
     * Fills mBluetoothAdapter, mBluetoothPrinterDevice and socket, showing one toast per outcome;
     * isBluetoothOpen only records whether an adapter exists. If no device is found, or getSocket
     * throws, socket keeps whatever value it had before, and the success toast is skipped.
     */
    public void LoadBluetoothPrinter(){
        //Get BluetoothAdapter
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null)
        {
            // No adapter, so no device lookup is attempted and socket is left as it was.
            Toast.makeText(getBaseContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
        }
        else
        {
            isBluetoothOpen = true;

            //judge is paired or not
            mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);

            if (mBluetoothPrinterDevice == null)
            {
                Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            }
            else {
                try {
                    //get printer socket
                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                }
                catch(IOException e){
                    // The return skips the success toast; socket is not reassigned because the
                    // assignment never completed.
                    e.printStackTrace();
                    return;
                }
                Toast.makeText(getBaseContext(),  R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getInfo(){
        // Each extra is read only when present, so a missing extra leaves the field at 0 or null
        // rather than at the fallback given to getIntExtra.
        Intent intent = getIntent();
        if(intent.hasExtra("total")){ total = intent.getIntExtra("total", 0);}
        if(intent.hasExtra("metodo_pago")){ metodo_pago = intent.getIntExtra("metodo_pago", 1);}
        if(intent.hasExtra("product_names")){ productList = intent.getStringArrayExtra("product_names"); }
        if(intent.hasExtra("product_prices")){productPricesList = intent.getIntArrayExtra("product_prices"); }
        if(intent.hasExtra("rut_comercio")){rut_comercio = intent.getStringExtra("rut_comercio"); }
        if(intent.hasExtra("nombre_comercio")){nombre_comercio = intent.getStringExtra("nombre_comercio"); }
        if(intent.hasExtra("rut_usuario_comercio")){rut_usuario_comercio = intent.getStringExtra("rut_usuario_comercio"); }
        if(intent.hasExtra("nombre_usuario")){nombre_usuario = intent.getStringExtra("nombre_usuario"); }
        if(intent.hasExtra("direccion")){direccion = intent.getStringExtra("direccion"); }
        if(intent.hasExtra("ciudad")){ciudad= intent.getStringExtra("ciudad"); }
        if(intent.hasExtra("telefono")){telefono= intent.getStringExtra("telefono"); }
        if(intent.hasExtra("auth_token")){auth_token = intent.getStringExtra("auth_token"); }
        if(intent.hasExtra("codigo_transaccion")){codigo_transaccion = intent.getStringExtra("codigo_transaccion"); }
        if(intent.hasExtra("rut_cliente")){rut_cliente = intent.getStringExtra("rut_cliente"); }
        if(intent.hasExtra("correo_cliente")){correo_cliente = intent.getStringExtra("correo_cliente"); }
        if(intent.hasExtra("tipo_boleta")){tipo_boleta = intent.getStringExtra("tipo_boleta"); }
    }

    /**
     * The metodo_pago parameter shadows the field, though onCreate passes the same value. Both
     * branches build the same base body and headers and differ only in endpoint and extra receptor
     * fields. tipo_boleta must not be null, and any value other than the two handled ones returns
     * without a request.
     */
    private void solicitarBoleta(final int metodo_pago, final String extra_data, final String tipo_boleta){

        if(tipo_boleta.equals("AFECTA")){
            Log.e("***************",tipo_boleta);
            final Map<String, String> params = new HashMap<>();
            params.put("rut_comercio",rut_comercio);
            params.put("rut_usuario_comercio",rut_usuario_comercio);
            // Every value in the body is a string, including the amount.
            params.put("monto",Integer.toString(total));
            // The detail array travels as JSON text in a string field, not as a nested array.
            params.put("detalle",detalle.toString());
            params.put("medio_de_pago",Integer.toString(metodo_pago));
            // null for payment method 1.
            params.put("info_medio_pago",extra_data);

            JSONObject jsonObject = new JSONObject(params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.receipts.example/dte/boleta/emitir",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // org.json coerces a numeric code to text here, so a numeric 200
                                // still matches the "200" case.
                                String codigo = response.getString("codigo");
                                // Read before the switch, so a missing "response" object goes to
                                // the catch block whatever the code is.
                                final JSONObject content = response.getJSONObject("response");
                                Log.e("Qr contenido",String.valueOf(response));
                                switch(codigo) {
                                    case "200":
                                        numero_boleta = content.getString("folio");
                                        fecha_local = content.getString("fecha");
                                        emisor = content.getString("emisor_completo");
                                        dte = content.getString("dte");
                                        total_local = content.getString("total");
                                        estado.setText(R.string.estado_imprimiendo);
                                        // Built by plain concatenation of the server values as
                                        // returned, with no encoding applied.
                                        qr = "https://qr.receipts.example/qr?emisor="+emisor+"&dte="+dte+"&folio="+numero_boleta+"&fecha="+fecha_local+"&total="+total_local;
                                        // The first print starts as soon as the receipt is issued;
                                        // printBill takes the email path instead if there is no
                                        // socket.
                                        printBill(numero_boleta, metodo_pago, qr);
                                        // Enabled only after the receipt fields are set, which
                                        // keeps the reprint precondition.
                                        print.setEnabled(true);
                                        break;
                                    case "420":
                                        // The server's own error text is shown in the toast.
                                        String error = content.getString("error");
                                        estado.setText(R.string.estado_error);
                                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                        break;
                                    // Any other code leaves the waiting status on screen.
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged, and the status stays at
                                // waiting.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every kind of failure sets the same error status; the type checks
                            // below add nothing further.
                            estado.setText(R.string.estado_error);
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                //------------------ mensaje si no hay internet -----------------------------------
                            } else if (error instanceof AuthFailureError) {
                                //------------------ mensaje si falla la autenticacion ----------------------------
                            } else if (error instanceof ServerError) {
                                //------------------ mensaje si el servidor no responde----------------------------
                            } else if (error instanceof NetworkError) {
                                //------------------ mensaje si no hay internet -----------------------------------
                            } else if (error instanceof ParseError) {
                                //------------------ mensaje si no se puede conectar al servidor-------------------
                            }
                        }
                    }){

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    // Built each time Volley sends the request, so it reads auth_token at send
                    // time.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type","application/json");
                    headers.put("Authorization", "Bearer "+auth_token);
                    return headers;
                }

            };
            // Arguments are the initial timeout in milliseconds (0), the maximum number of retries
            // (1) and Volley's default backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley delivers the listeners on the main thread, where they can update estado and
            // call printBill.
            VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
            // Shown right after queuing; the response listener overwrites it later.
            estado.setText(R.string.estado_esperando_respuesta);
        }else if(tipo_boleta.equals("EXENTA")){
            // The exenta request repeats the AFECTA body and adds the fixed receptor fields below.
            Log.e("***************",tipo_boleta);

            final Map<String, String> params = new HashMap<>();
            params.put("rut_comercio",rut_comercio);
            params.put("rut_usuario_comercio",rut_usuario_comercio);
            params.put("monto",Integer.toString(total));
            params.put("detalle",detalle.toString());
            params.put("medio_de_pago",Integer.toString(metodo_pago));
            params.put("info_medio_pago",extra_data);

            // The receptor data are constant placeholder values for every exenta receipt.
            params.put("rut_receptor", "66.666.666-6");
            params.put("razon_social_receptor", "Sin razón social informada");
            params.put("giro_receptor", "Sin giro informado");
            params.put("direccion_receptor", "Sin dirección informada");
            params.put("comuna_receptor", "SANTIAGO");

            JSONObject jsonObject = new JSONObject(params);


            // Only the endpoint differs; the response handling that follows matches the AFECTA
            // branch.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.receipts.example/dte/boleta/emitir_boleta_exenta",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String codigo = response.getString("codigo");
                                final JSONObject content = response.getJSONObject("response");
                                Log.e("Qr contenido",String.valueOf(response));
                                switch(codigo) {
                                    case "200":
                                        numero_boleta = content.getString("folio");
                                        fecha_local = content.getString("fecha");
                                        emisor = content.getString("emisor_completo");
                                        dte = content.getString("dte");
                                        total_local = content.getString("total");
                                        estado.setText(R.string.estado_imprimiendo);
                                        qr = "https://qr.receipts.example/qr?emisor="+emisor+"&dte="+dte+"&folio="+numero_boleta+"&fecha="+fecha_local+"&total="+total_local;
                                        // Starts printing exactly as in the AFECTA branch.
                                        printBill(numero_boleta, metodo_pago, qr);
                                        print.setEnabled(true);
                                        break;
                                    case "420":
                                        String error = content.getString("error");
                                        estado.setText(R.string.estado_error);
                                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same single error status for every failure type.
                            estado.setText(R.string.estado_error);
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                //------------------ mensaje si no hay internet -----------------------------------
                            } else if (error instanceof AuthFailureError) {
                                //------------------ mensaje si falla la autenticacion ----------------------------
                            } else if (error instanceof ServerError) {
                                //------------------ mensaje si el servidor no responde----------------------------
                            } else if (error instanceof NetworkError) {
                                //------------------ mensaje si no hay internet -----------------------------------
                            } else if (error instanceof ParseError) {
                                //------------------ mensaje si no se puede conectar al servidor-------------------
                            }
                        }
                    }){

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type","application/json");
                    headers.put("Authorization", "Bearer "+auth_token);
                    return headers;
                }

            };
            // Same retry policy as the AFECTA request: zero initial timeout and one retry.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the shared VolleyQueue singleton.
            VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
            estado.setText(R.string.estado_esperando_respuesta);
        }

    }

    /**
     * codigo is the folio, metodo is the payment method and qr is the QR text. Both callers run on
     * the main thread: the Volley listener and the reprint button. So the Handlers created below
     * use the main looper, and the sleep pauses that thread.
     */
    protected void printBill(final String codigo, final int metodo, final String qr) {

        Log.e("marcador","codgo "+codigo+" metodo "+metodo+" qr "+qr);
        // Reopens the printer on every call, because printCustomIntegradoFin closed the previous
        // socket at the end of the last print.
        LoadBluetoothPrinter();
        // With no socket of either kind, the receipt is emailed instead of printed.
        if (btsocket == null && socket == null) {
            estado.setText(R.string.estado_enviando);
            // Method 2 asks the server to mail correo_cliente; other methods open the email
            // dialog. Only enviar_boleta sets correoenviado, so the dialog can open again on each
            // reprint.
            if(metodo == 2 && !correoenviado){
                enviar_boleta();
            } else if(!correoenviado){
                sendEmail();
            }
        } else {
            // If only btsocket exists, nothing is printed or sent.
            if (socket != null){
                OutputStream opstream = null;
                try {
                    try{
                        // Waits one second after reopening the socket before taking its stream.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) { e.printStackTrace(); }
                    opstream = socket.getOutputStream();
                    // Stored in the static field so printCustom and printNewLine can write to the
                    // same stream.
                    outputStream = opstream;
                    //print format
                    byte[] printformat = { 0x1B,0x21,0x03};
                    // Written synchronously, before any step of the delayed chain.
                    outputStream.write(printformat);
                    // each line is queued with a short delay after the previous one
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            printCustomIntegradoInicio();
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    // The store name uses size 1, centered.
                                    printCustomIntegrado(nombre_comercio,1,1);
                                    new Handler().postDelayed(new Runnable(){
                                        public void run() {
                                            printCustomIntegrado("DIR:"+direccion,0,1);
                                            new Handler().postDelayed(new Runnable(){
                                                public void run() {
                                                    printCustomIntegrado("RUT:"+rut_comercio,0,1);
                                                    new Handler().postDelayed(new Runnable(){
                                                        public void run() {
                                                            printCustomIntegrado("Fecha : "+fecha,0,0);
                                                            new Handler().postDelayed(new Runnable(){
                                                                public void run() {
                                                                    // The folio label depends on tipo_boleta; any other
                                                                    // value prints no folio line.
                                                                    if(tipo_boleta.equals("EXENTA")){
                                                                        printCustomIntegrado("Boleta Exenta : "+codigo,0,0);
                                                                    } else if(tipo_boleta.equals("AFECTA")){
                                                                        printCustomIntegrado("Boleta Electrónica : "+codigo,0,0);
                                                                    }
                                                                    new Handler().postDelayed(new Runnable(){
                                                                        public void run() {
                                                                            // Only payment method 3 prints the transaction code.
                                                                            if(metodo == 3){
                                                                                printCustomIntegrado("Transaccion : "+codigo_transaccion,0,0);
                                                                            }
                                                                            new Handler().postDelayed(new Runnable(){
                                                                                public void run() {
                                                                                    printCustomIntegrado("Detalle compra :",0,0);
                                                                                    new Handler().postDelayed(new Runnable(){
                                                                                        public void run() {
                                                                                            // All product lines are submitted in the same step,
                                                                                            // each as name, spaces, "$" and the price grouped by
                                                                                            // the default locale.
                                                                                            for (int i = 0; i < productList.length; i++) {
                                                                                                printCustomIntegrado(productList[i]+"           $"+NumberFormat.getIntegerInstance().format(productPricesList[i]),0,0);
                                                                                            }
                                                                                            new Handler().postDelayed(new Runnable(){
                                                                                                public void run() {
                                                                                                    if(tipo_boleta.equals("EXENTA")){
                                                                                                        // Exento receipts print a single total line with no
                                                                                                        // tax breakdown.
                                                                                                        printCustomIntegrado("Total Exento    "+total_string,1,2);
                                                                                                    } else if(tipo_boleta.equals("AFECTA")){
                                                                                                        String montos = "   \n";
                                                                                                        // total/1.19 is a double division, so ivita holds
                                                                                                        // the tax as a decimal string; for example, 1000
                                                                                                        // gives 1000 - 840.336... = 159.66...
                                                                                                        String ivita = String.valueOf(total-total/1.19);
                                                                                                        BigDecimal bd = new BigDecimal(Double.valueOf(ivita));
                                                                                                        // Rounds to a whole number half up, so 159.66
                                                                                                        // becomes 160; for a total of 1190, any floating
                                                                                                        // error near 190 also rounds to 190.
                                                                                                        bd = bd.setScale(0, RoundingMode.HALF_UP);
                                                                                                        ivita = String.valueOf(bd);
                                                                                                        DecimalFormat formatea = new DecimalFormat("###,###.##");
                                                                                                        // With scale 0 the string has no decimal point, so
                                                                                                        // parseInt succeeds; the pattern then groups
                                                                                                        // thousands, so 1596 prints as "1,596" where commas
                                                                                                        // group.
                                                                                                        montos = montos + "IVA(19%): $" + formatea.format(Integer.parseInt(ivita)) + " \n";
                                                                                                        montos = montos + "TOTAL:  " + total_string + " \n";
                                                                                                        montos = montos + "   \n";
                                                                                                        // montos begins and ends with a blank line around
                                                                                                        // the IVA and TOTAL lines.
                                                                                                        printCustomIntegrado(montos,1,2);
                                                                                                    }
                                                                                                    new Handler().postDelayed(new Runnable(){
                                                                                                        public void run() {
                                                                                                            printCustomIntegrado("Vendedor: "+nombre_usuario+" ",0,1);
                                                                                                            new Handler().postDelayed(new Runnable(){
                                                                                                                public void run() {
                                                                                                                    printCustomIntegrado("Resolución SII 80 de 2014 ",0,1);
                                                                                                                    new Handler().postDelayed(new Runnable(){
                                                                                                                        public void run() {
                                                                                                                            printCustomIntegrado("Descarga en www.receipts.example",0,1);
                                                                                                                            new Handler().postDelayed(new Runnable(){
                                                                                                                                public void run() {
                                                                                                                                    // Sent as its own pool task, between the download
                                                                                                                                    // line and the footer.
                                                                                                                                    printQRcodeTest(qr);
                                                                                                                                    new Handler().postDelayed(new Runnable(){
                                                                                                                                        public void run() {
                                                                                                                                            printCustomIntegrado("-- COPIA CLIENTE --",0,1);
                                                                                                                                            // Marks the status as finished when the last step is
                                                                                                                                            // submitted, not when the printer confirms it.
                                                                                                                                            estado.setText(R.string.estado_impresion_finalizada);
                                                                                                                                            // Final step: it resets the printer, feeds paper and
                                                                                                                                            // closes the socket.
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
                                            }, 100);
                                        }
                                    }, 100);

                                }
                            }, 100);

                        }
                    }, 100);
                    // Runs immediately after the first post is scheduled, before any delayed step,
                    // so it only flushes the format bytes.
                    outputStream.flush();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    // Reached when getting the stream or writing the format bytes fails; the
                    // delayed chain is not scheduled in that case.
                    Toast.makeText(getApplicationContext(), "Error:" + e, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs on the pool and writes one merged byte array. Only the six arrays listed in bb are
     * sent, in this order: mode, character code system 1, center alignment, QR size 8, correction
     * level 48, and the cached QR data.
     */
    private void printQRcodeTest(final String qrdata) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] command1 = ESCUtil.init_printer();
                    byte[] command2 = ESCUtil.selectChineseMode();
                    byte[] command4 = ESCUtil.selectCharCodeSystem((byte) 1);
                    byte[] command5 = ESCUtil.alignMode((byte) 0);
                    byte[] command6 = ESCUtil.alignMode((byte) 1);
                    byte[] command7 = ESCUtil.alignMode((byte) 2);

                    byte[] command8 = ESCUtil.printLeftMargin(0);
                    // The QR text is encoded as GBK before it is cached; an unsupported charset is
                    // caught at the outer catch.
                    byte[] command9 = qrdata.getBytes("GBK");
                    byte[] command10 = ESCUtil.nextLines(1);
                    byte[] command11 = ESCUtil.performPrintAndFeedPaper((byte) 160);
                    byte[] command12 = ESCUtil.setQRsize(8);
                    byte[] command14 = ESCUtil.setQRCorrectionLevel(48);
                    byte[] command13 = ESCUtil.cacheQRData(command9);

                    byte[][] bb = new byte[][]{
                            command2,
                            command4,
                            command6,
                            command12,
                            command14,
                            command13,
                    };

                    try {
                        //connect
                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Of the commands built here, only the printer reset and one line feed are sent, which starts
     * each receipt from a known state.
     */
    private void printCustomIntegradoInicio() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] command1 = ESCUtil.init_printer();

                byte[] command2 = ESCUtil.fontSizeSet((byte) 0);
                byte[] command3 = ESCUtil.fontSizeSet((byte) 1);
                byte[] command4 = ESCUtil.fontSizeSet((byte) 16);
                byte[] command5 = ESCUtil.fontSizeSet((byte) 17);
                byte[] command6 = ESCUtil.setLineHeight((byte) 16);
                byte[] command7 = ESCUtil.setLineHeight((byte) 26);
                byte[] command70 = ESCUtil.setLineHeight((byte) 33);
                byte[] command71 = ESCUtil.setLineHeight((byte) 50);
                byte[] command8 = ESCUtil.alignMode((byte) 0);
                byte[] command9 = ESCUtil.alignMode((byte) 1);
                byte[] command10 = ESCUtil.alignMode((byte) 2);
                byte[] command11 = ESCUtil.nextLines(1);

                byte[] command12 = ESCUtil.performPrintAndFeedPaper((byte) 200);

                byte[][] bb = new byte[][]{
                        command1,
                        command11,
                };

                try {

                    // The same reopen-on-disconnect check runs in every print task.
                    if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                    {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] data = ESCUtil.byteMerger(bb);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends a printer reset followed by a 200-unit print-and-feed, then closes the socket. The
     * next print therefore depends on the reopen in LoadBluetoothPrinter or in the tasks.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] command1 = ESCUtil.init_printer();

                byte[] command2 = ESCUtil.fontSizeSet((byte) 0);
                byte[] command3 = ESCUtil.fontSizeSet((byte) 1);
                byte[] command4 = ESCUtil.fontSizeSet((byte) 16);
                byte[] command5 = ESCUtil.fontSizeSet((byte) 17);
                byte[] command6 = ESCUtil.setLineHeight((byte) 16);
                byte[] command7 = ESCUtil.setLineHeight((byte) 26);
                byte[] command70 = ESCUtil.setLineHeight((byte) 33);
                byte[] command71 = ESCUtil.setLineHeight((byte) 50);
                byte[] command8 = ESCUtil.alignMode((byte) 0);
                byte[] command9 = ESCUtil.alignMode((byte) 1);
                byte[] command10 = ESCUtil.alignMode((byte) 2);
                byte[] command11 = ESCUtil.nextLines(1);

                byte[] command12 = ESCUtil.performPrintAndFeedPaper((byte) 200);

                // Only the reset and the paper feed are sent.
                byte[][] bb = new byte[][]{
                        command1,
                        command12,
                };

                try {

                    if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                    {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] data = ESCUtil.byteMerger(bb);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);
                    // Closed on the pool thread after the last write; socket stays non-null but
                    // disconnected, which is the state the reopen checks look for.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues one line of text. size picks the fontSizeSet argument (0 gives 71, 1 gives 72) and
     * align is passed to alignMode. Each handled combination sends alignment, font size, text and
     * one line feed in a single write followed by a flush.
     */
    private void printCustomIntegrado(final String msg, final int size,
                              final int align) {
        //String to print
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Encoded with the platform default charset, which is UTF-8 on Android, so
                // accented letters become several bytes.
                byte[] bytesTitle1 = msg.getBytes();
                byte[] command1 = ESCUtil.nextLines(1);
                byte[] command2 = ESCUtil.performPrintAndFeedPaper((byte) 200);

                byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
                byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
                byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
                byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text

                if(align == 0){
                    byte[]align_command = ESCUtil.alignMode((byte) 0);
                } else if(align == 1){
                    byte[]align_command = ESCUtil.alignMode((byte) 1);
                } else if(align == 2) {
                    byte[]align_command = ESCUtil.alignMode((byte) 2);
                }

                // The size 0 branches, one for each alignment.
                if(size == 0 && align == 0){
                    byte[]align_command = ESCUtil.alignMode((byte) 0);
                    byte[]font_command = ESCUtil.fontSizeSet((byte) 71);
                    byte[][] bb8 = new byte[][]{
                            align_command,
                            font_command,
                            bytesTitle1,
                            command1,
                    };
                    try {

                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb8);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                        out.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(size == 0 && align == 1){
                    byte[]align_command = ESCUtil.alignMode((byte) 1);
                    byte[]font_command = ESCUtil.fontSizeSet((byte) 71);
                    byte[][] bb8 = new byte[][]{
                            align_command,
                            font_command,
                            bytesTitle1,
                            command1,
                    };
                    try {

                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb8);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                        out.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(size == 0 && align == 2) {
                    byte[]align_command = ESCUtil.alignMode((byte) 2);
                    byte[]font_command = ESCUtil.fontSizeSet((byte) 71);
                    byte[][] bb8 = new byte[][]{
                            align_command,
                            font_command,
                            bytesTitle1,
                            command1,
                    };
                    try {

                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb8);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                        out.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The size 1 branches follow the same pattern with font argument 72.
                if (size == 1 && align == 0) {
                    byte[]align_command = ESCUtil.alignMode((byte) 0);
                    byte[]font_command = ESCUtil.fontSizeSet((byte) 72);
                    byte[][] bb8 = new byte[][]{
                            align_command,
                            font_command,
                            bytesTitle1,
                            command1,
                    };
                    try {

                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb8);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                        out.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 1 && align == 1) {
                    byte[]align_command = ESCUtil.alignMode((byte) 1);
                    byte[]font_command = ESCUtil.fontSizeSet((byte) 72);
                    byte[][] bb8 = new byte[][]{
                            align_command,
                            font_command,
                            bytesTitle1,
                            command1,
                    };
                    try {

                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb8);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                        out.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 1 && align == 2) {
                    byte[]align_command = ESCUtil.alignMode((byte) 2);
                    byte[]font_command = ESCUtil.fontSizeSet((byte) 72);
                    byte[][] bb8 = new byte[][]{
                            align_command,
                            font_command,
                            bytesTitle1,
                            command1,
                    };
                    try {

                        if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                        {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }

                        byte[] data = ESCUtil.byteMerger(bb8);
                        OutputStream out = socket.getOutputStream();
                        out.write(data, 0, data.length);
                        out.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Queues a printer reset followed by one blank line on the shared socket.
     */
    private void printNewLineIntegrado() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] command1 = ESCUtil.init_printer();
                byte[] command2 = ESCUtil.nextLines(1);
                byte[][] bb2 = new byte[][]{
                        command1,
                        command2,
                };
                try {
                    if (socket == null || !socket.isConnected())//socket disconnected,socket is the bluetooth socket used to print
                    {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] data = ESCUtil.byteMerger(bb2);
                    OutputStream out = socket.getOutputStream();
                    out.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes synchronously on the calling thread to the static outputStream, so printBill must
     * already have stored a stream. A size outside 0–3 sends no mode bytes and an align outside
     * 0–2 sends no alignment; the text and the 0x0A line end are always written.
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
            // Default-charset bytes, as in printCustomIntegrado.
            outputStream.write(msg.getBytes());
            outputStream.write(0x0A);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //print new line
    private void printNewLine() {
        try {
            // Uses the same static stream as printCustom, so it has the same precondition.
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //pad with spaces between both texts up to 38 characters
    private String leftRightAlign(String left, String right) {
        // For example, "Pan" and "$500" total 7 characters, so 31 spaces go between them to make
        // 38; at 38 or more characters the plain concatenation is returned unchanged.
        String ans = left +right;
        if(ans.length() <38){
            int n = (38 - left.length() - right.length());
            // n NUL characters are turned into n spaces.
            ans = left + new String(new char[n]).replace("\0", " ") + right;
        }
        return ans;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Runs for any request code or result; the socket from DeviceList is kept in the
            // static btsocket for later printBill calls.
            btsocket = DeviceList.getSocket();
            if(btsocket != null){
                // Writes test text through printCustom, which uses the stream stored by printBill
                // rather than btsocket's own stream; failures, including a null stream, end in the
                // catch.
                printCustom("hola",1,0);

            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; returnToMain then also opens MainActivity.
        super.onBackPressed();
        returnToMain();
    }
    private void returnToMain(){
        // finish only marks the activity to close, so the lines after it still run.
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }


    private void sendEmail(){
        Log.e("qr",qr);
        // Reached only from printBill after a code 200 response, so numero_boleta and qr are
        // already set; the dialog is shown under the tag "EMAIL_SEND".
        DialogFragment email_send = EmailSendDialog.newInstance(rut_comercio, nombre_usuario, numero_boleta, auth_token, qr, true);
        email_send.show(getSupportFragmentManager(), "EMAIL_SEND");
    }

    /**
     * Builds one JSON object per product with quantity "1" and the integer price. For example,
     * ["Pan"] with [500] gives [{"NmbItem":"Pan","QtyItem":"1","PrcItem":500}] for AFECTA. It
     * returns null for an unknown type or a JSONException, and it throws if tipo_boleta or
     * productList is null.
     */
    private JSONArray makeDetalle(String tipo_boleta) {

        if(tipo_boleta.equals("AFECTA")){
            try{
                JSONArray afecta = new JSONArray();
                for (int i = 0; i < productList.length; i++) {
                    JSONObject producto_detalle = new JSONObject();
                    producto_detalle.put("NmbItem", productList[i]);
                    producto_detalle.put("QtyItem", "1");
                    producto_detalle.put("PrcItem", productPricesList[i]);
                    afecta.put(producto_detalle);
                }
                return afecta;
            }catch (JSONException e){
                return null;
            }

        } else if(tipo_boleta.equals("EXENTA")){
            try{
                JSONArray exenta = new JSONArray();
                for (int i = 0; i < productList.length; i++) {
                    JSONObject producto_detalle = new JSONObject();
                    // Exenta items also carry IndExe "1"; otherwise the shape matches AFECTA.
                    producto_detalle.put("IndExe", "1");
                    producto_detalle.put("NmbItem", productList[i]);
                    producto_detalle.put("QtyItem", "1");
                    producto_detalle.put("PrcItem", productPricesList[i]);
                    exenta.put(producto_detalle);
                }
                return exenta;
            }catch (JSONException e){
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Asks the server to email the receipt for numero_boleta to correo_cliente. Only a code 200
     * response sets correoenviado, and nothing is shown before the response.
     */
    public void enviar_boleta(){
        final Map<String, String> params = new HashMap<>();
        // correo_cliente is null if the extra was absent.
        params.put("correo",correo_cliente);
        params.put("folio", numero_boleta);
        params.put("rut_comercio",rut_comercio);
        params.put("nombre_usuario_comercio",nombre_usuario);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.receipts.example/dte/boleta/enviar_correo",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String codigo = response.getString("codigo");
                            switch(codigo) {
                                case "200":
                                    estado.setText(R.string.estado_correo_enviado);
                                    // Blocks both email paths in later printBill calls, including
                                    // reprints.
                                    correoenviado = true;
                                    break;
                                case "420":
                                    // Code 420 shows a fixed message; other codes leave the status
                                    // as it was.
                                    estado.setText("Ocurrio un error al enviar la boleta");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure type shows the same message.
                        estado.setText("Ocurrio un error al enviar la boleta");
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            //------------------ mensaje si no hay internet -----------------------------------
                        } else if (error instanceof AuthFailureError) {
                            //------------------ mensaje si falla la autenticacion ----------------------------
                        } else if (error instanceof ServerError) {
                            //------------------ mensaje si el servidor no responde----------------------------
                        } else if (error instanceof NetworkError) {
                            //------------------ mensaje si no hay internet -----------------------------------
                        } else if (error instanceof ParseError) {
                            //------------------ mensaje si no se puede conectar al servidor-------------------
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                // Same headers as the issue requests.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type","application/json");
                headers.put("Authorization", "Bearer "+auth_token);
                return headers;
            }

        };
        // Same policy as the issue requests: zero initial timeout and one retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
