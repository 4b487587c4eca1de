/*
 * Gathers an invoice's buyer, seller and item data from the launching Intent, asks a billing
 * server over Volley to issue the electronic invoice, and prints the reply on a Bluetooth receipt
 * printer as raw command bytes. onCreate reads the extras, opens a printer socket and builds the
 * item detail, then, when a payment-method extra is present, posts the invoice request. A reply
 * with code 200 stores the folio, date, issuer, document type and total, builds the QR URL and
 * calls printBill. printBill either falls back to email delivery when no printer socket exists or
 * schedules the printout as sections spaced by Handler delays; each section is written by a
 * thread-pool task through the shared socket field, which is reopened when it is null or
 * disconnected. The final section closes that socket, so every later write must reconnect.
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
 * Keeps every invoice value in mutable fields because the Volley callbacks, the delayed Handler
 * runnables and the pool tasks all read them after onCreate has returned.
 */
public class FacturaPrintingActivity extends AppCompatActivity {
    private static final String TAG = "BlutetoothPrinter";
    private static final String VERSION = "V1.1.1";


    /**
     * Document type from the 200 reply; it only feeds the QR URL.
     */
    private String dte;

    /**
     * Net amount in whole units: sent as monto, printed as NETO, and the base of the figure shown
     * with 19% added.
     */
    private int total;
    /**
     * Set to 1 whenever the metodo_pago extra exists, whatever its value; it stays 0 otherwise,
     * and only 1 triggers the invoice request.
     */
    private int metodo_pago;

    /**
     * Parallel arrays indexed together with productList; its length drives every loop, so the
     * price, unit-price and quantity arrays must be at least as long.
     */
    private String[] productList;
    /**
     * Per-line totals, printed in the Total Neto column only; they are not sent to the server.
     */
    private int[] productPricesList;
    private int[] productPricesUnitList;
    private int[] productPricesCantList;
    private Button print;
    /**
     * Static socket taken from the application's Bluetooth controller; here it only chooses the
     * print button label and is replaced in onActivityResult, while the printout itself goes
     * through socket.
     */
    private static BluetoothSocket btsocket;
    /**
     * Static stream assigned by printBill from socket; printCustom and printNewLine write through
     * it, so they need printBill to have reached that assignment first.
     */
    private static OutputStream outputStream;
    private String rut_comercio;
    private String nombre_comercio;
    private String rut_usuario_comercio;
    private String nombre_usuario;
    private String direccion;
    private String ciudad;
    private String telefono;
    /**
     * Sent as the Bearer token in the headers of both server requests.
     */
    private String auth_token;
    /**
     * Folio from the 200 reply; null until then, and it is used in the printed header, the email
     * dialog and the mail request.
     */
    private String numero_boleta;
    /**
     * URL built from the 200 reply fields; printed as a QR code and passed to the email dialog.
     */
    private String qr;
    private String fecha;
    /**
     * Issue date as returned by the server, printed on the receipt and placed in the QR URL.
     */
    private String fecha_local;
    /**
     * Server total as a string; printBill parses it with Integer.parseInt, so it must be a plain
     * integer string.
     */
    private String total_local;
    private String emisor;
    private String codigo_transaccion;
    private String rut_cliente;
    private String tipo_boleta;
    private String total_string;
    private String nombre_cliente;
    private String giro_cliente;
    private String comuna_cliente;
    private  String email_cliente;
    private String direccion_cliente;
    /**
     * Item list built once in onCreate and sent as a string inside the request body.
     */
    private JSONArray detalle;
    /**
     * Status line that each stage overwrites: requesting, waiting, printing, sending, finished or
     * error.
     */
    private TextView estado;




    private ListView mListView;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Printer socket shared by all pool tasks; LoadBluetoothPrinter replaces it, tasks reopen it
     * when it is null or disconnected, and printCustomIntegradoFin closes it.
     */
    private BluetoothSocket socket = null; // this socket is used for the printer
    private HandlerUtils.PrinterHandler mPrinterHandler;

    private TextView info;

    /**
     * Printer status codes; printerStatus starts at PRINTER_ERROR_UNKNOWN.
     */
    private final int PRINTER_NORMAL = 0;
    private final int PRINTER_PAPERLESS = 1;
    private final int PRINTER_THP_HIGH_TEMPERATURE = 2; // printer temperature is high
    private final int PRINTER_MOTOR_HIGH_TEMPERATURE = 3;
    private final int PRINTER_IS_BUSY = 4;
    private final int PRINTER_ERROR_UNKNOWN = 5;


    private int printerStatus = PRINTER_ERROR_UNKNOWN; // printer status

    private final String PRINTER_NORMAL_ACTION = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String PRINTER_PAPERLESS_ACTION = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String PRINTER_PAPEREXISTS_ACTION = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String PRINTER_THP_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String PRINTER_THP_NORMALTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String PRINTER_MOTOR_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String PRINTER_BUSY_ACTION = "com.iposprinter.iposprinterservice.BUSY_ACTION";
    private final String PRINTER_CURRENT_TASK_PRINT_COMPLETE_ACTION = "com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION";

    /*********Handler message ***********/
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

    private final int MULTI_THREAD_LOOP_PRINT = 1;
    private final int DEFAULT_LOOP_PRINT = 0;
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;


    /**
     * True only after LoadBluetoothPrinter has found an adapter; a missing adapter sets it back to
     * false.
     */
    private boolean isBluetoothOpen = false;


    private Random random = new Random();

    /**
     * Becomes true only when the mail endpoint replies 200; after that printBill skips both email
     * paths.
     */
    private boolean correoenviado =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factura_activity_printing);


        // Must run first: makeDetalle, the total display and the request all read the fields it
        // fills.
        getInfo();

        // A failure here only shows a toast; socket stays null, and printBill then takes the email
        // path.
        LoadBluetoothPrinter();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Local timestamp in dd/MM/yyyy HH:mm; the printed date comes from the server's
        // fecha_local instead.
        this.fecha = df.format(cal.getTime());

        // Needs product_names in the Intent, because makeDetalle reads productList.length.
        detalle = makeDetalle();
        Log.e("prodcutos", String.valueOf(this.detalle));

        BaseApplication applicationContext = (BaseApplication) getApplicationContext();
        // Only this null check on the controller's socket affects the screen, by relabelling the
        // print button.
        btsocket = applicationContext.bluetoothController.getSocket();

        ImageButton return_button = (ImageButton) findViewById(R.id.return_button);
        return_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){
                returnToMain();
            }
        }); // end return button

        TextView t_price = (TextView) findViewById(R.id.price);
        estado = (TextView) findViewById(R.id.mensaje_estado);

        NumberFormat formatter = NumberFormat.getIntegerInstance();

        // total plus 19% IVA
        total_string = "$" + formatter.format((int) (total * 0.19 + total));

        t_price.setText(total_string );

        print = (Button) findViewById(R.id.button3);

        // Stays disabled until a 200 reply enables it, so a manual print always has a folio and
        // total to reuse.
        this.print.setEnabled(false);

        print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reprints with the values stored by the last 200 reply, through the same email or
                // printer decision as the first print.
                printBill(numero_boleta, metodo_pago, qr, total_local);

            }
        });

        if (btsocket == null) { print.setText("REIMPRESIÓN"); }

        // Overwritten almost at once by solicitarFactura's waiting message when the request is
        // sent.
        estado.setText(R.string.estago_solicitando);


        // SOLICITAR FACTURA
        if  (metodo_pago == 1) {
                // Passing 1 makes the reply handler call printBill with metodo 1; the empty string
                // becomes info_medio_pago.
                solicitarFactura(1, "");
        }

    }



    /**
     * Rebuilds the printer connection in three steps, adapter, paired printer device and socket;
     * each failure shows a toast and returns early. An IOException from getSocket leaves socket
     * holding its previous value rather than clearing it.
     */
    public void LoadBluetoothPrinter() {

        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(FacturaPrintingActivity.this.getBaseContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        } else {
            isBluetoothOpen = true;
        }

        // Needs a non-null adapter, which the early return above guarantees.
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(FacturaPrintingActivity.this.getBaseContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Called on every printBill, so a reprint replaces the socket that
            // printCustomIntegradoFin closed.
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Toast.makeText(FacturaPrintingActivity.this.getBaseContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
    }


        /**
         * Copies each extra into its field only when present; absent extras leave the default,
         * null for strings and arrays and 0 for ints.
         */
        private void getInfo() {

        Intent intent = getIntent();
        if (intent.hasExtra("total")) { this.total =   intent.getIntExtra("total", 0); }
        // Only the presence of this extra counts: an Intent carrying metodo_pago=2 still sets the
        // field to 1.
        if (intent.hasExtra("metodo_pago")) {  this.metodo_pago = 1; }
        if (intent.hasExtra("product_names")) {  this.productList = intent.getStringArrayExtra("product_names"); }
        if (intent.hasExtra("product_prices")) {  this.productPricesList = intent.getIntArrayExtra("product_prices"); }
        if (intent.hasExtra("product_unit_prices")) {  this.productPricesUnitList = intent.getIntArrayExtra("product_unit_prices"); }
        if (intent.hasExtra("product_unit_cant")) {  this.productPricesCantList = intent.getIntArrayExtra("product_unit_cant"); }
        if (intent.hasExtra("rut_comercio")) {  this.rut_comercio = intent.getStringExtra("rut_comercio"); }
        if (intent.hasExtra("nombre_comercio")) {  this.nombre_comercio = intent.getStringExtra("nombre_comercio"); }
        if (intent.hasExtra("rut_usuario_comercio")) {  this.rut_usuario_comercio = intent.getStringExtra("rut_usuario_comercio"); }
        if (intent.hasExtra("nombre_usuario")) {  this.nombre_usuario = intent.getStringExtra("nombre_usuario"); }
        if (intent.hasExtra("direccion")) {  this.direccion = intent.getStringExtra("direccion"); }
        if (intent.hasExtra("ciudad")) {  this.ciudad = intent.getStringExtra("ciudad"); }
        if (intent.hasExtra("telefono")) {  this.telefono = intent.getStringExtra("telefono"); }
        if (intent.hasExtra("auth_token")) {  this.auth_token = intent.getStringExtra("auth_token"); }
        if (intent.hasExtra("codigo_transaccion")) {  this.codigo_transaccion = intent.getStringExtra("codigo_transaccion"); }
        if (intent.hasExtra("rut_cliente")) {  this.rut_cliente = intent.getStringExtra("rut_cliente"); Log.e("rut_clientev",  this.rut_cliente);}
        if (intent.hasExtra("email_cliente")) {  this.email_cliente = intent.getStringExtra("email_cliente"); }
        if (intent.hasExtra("tipo_boleta")) {  this.tipo_boleta = intent.getStringExtra("tipo_boleta"); }
        if (intent.hasExtra("nombre_cliente")) {  this.nombre_cliente = intent.getStringExtra("nombre_cliente"); }
        if (intent.hasExtra("giro_cliente")) {  this.giro_cliente = intent.getStringExtra("giro_cliente"); }
        if (intent.hasExtra("direccion_cliente")) {  this.direccion_cliente = intent.getStringExtra("direccion_cliente");  }
        if (intent.hasExtra("comuna_cliente")) {  this.comuna_cliente = intent.getStringExtra("comuna_cliente"); Log.e("comuna******",  this.comuna_cliente);}
    }


    /**
     * Posts the invoice request; the metodo_pago parameter shadows the field inside the reply
     * listener and is what reaches printBill, while extra_data becomes info_medio_pago.
     */
    private void solicitarFactura(int metodo_pago, String extra_data) {

        
        Map<String, String> params_d = new HashMap<String, String>();
        params_d.put("rut_comercio", this.rut_comercio);
        params_d.put("rut_usuario_comercio", this.rut_usuario_comercio);
        // The net total goes to the server, not the 19%-inclusive figure shown on screen.
        params_d.put("monto", Integer.toString(this.total));
        // The item array is serialised to text, so the body carries detalle as a JSON string value
        // rather than a nested array.
        params_d.put("detalle", detalle.toString());
        // Always "1", regardless of the metodo_pago argument.
        params_d.put("medio_de_pago", "1");
        params_d.put("info_medio_pago", extra_data);
        params_d.put("rut_receptor", this.rut_cliente);
        params_d.put("razon_social_receptor",  this.nombre_cliente);
        params_d.put("giro_receptor", this.giro_cliente);
        params_d.put("direccion_receptor", this.direccion_cliente);
        params_d.put("comuna_receptor", this.comuna_cliente);
        params_d.put("correo_receptor", this.email_cliente);




        // Builds the request body from the map; all values in it are strings.
        final JSONObject jsonObject = new JSONObject(params_d);
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, "https://api.shop-billing.example/dte/boleta/emitir_factura", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A reply without codigo throws JSONException, which the catch below turns
                    // into the error status.
                    String codigo = response.getString("codigo");


                    // The "response" object is read before the switch. A reply without it throws
                    // JSONException, which is caught and shown as an error, so neither branch runs.
                    JSONObject contenido = response.getJSONObject("response");

                    Log.e("Qr contenido", String.valueOf(response));
                    Log.e("Total", String.valueOf(total));
                    Log.e("rut_comercio", String.valueOf(rut_comercio));
                    Log.e("contenido", String.valueOf(contenido));


                    // Codes other than 200 and 420 match neither case and leave the waiting status
                    // on screen.
                    switch (codigo) {
                        case "200":
                            // Each getString throws JSONException if its key is missing, so a
                            // partial 200 reply shows the error status and prints nothing.
                            numero_boleta = contenido.getString("folio");
                            fecha_local = contenido.getString("fecha");
                            emisor = contenido.getString("emisor_completo");
                            dte = contenido.getString("dte");
                            total_local = contenido.getString("total");
                            estado.setText(R.string.estado_imprimiendo);

                            // Built from the five stored reply values in a fixed order: emisor,
                            // dte, folio, fecha and total.
                            qr =  "https://qr.shop-billing.example/qr?emisor="+emisor+"&dte="+dte+"&folio="+numero_boleta+"&fecha="+fecha_local+"&total="+total_local;
                            // Here metodo_pago is the method parameter, 1 when called from
                            // onCreate, so printBill takes its dialog branch if no printer socket
                            // exists.
                            printBill(numero_boleta, metodo_pago, qr, total_local);
                            // Enabled only after a successful reply, which makes the button a
                            // reprint of this document.
                            print.setEnabled(true);

                            break;
                        case "420":
                            String error = contenido.getString("error");
                            estado.setText(R.string.estado_error);
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    estado.setText(R.string.estado_error);
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure sets the same error status, whatever its type.
                estado.setText(R.string.estado_error);

                if (error instanceof TimeoutError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        };

        // Initial timeout of 0 ms, one retry and the default backoff multiplier.
        request_json.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(request_json);
        // Set right after enqueueing; the reply callbacks run later on the main thread and replace
        // it.
        estado.setText(R.string.estado_esperando_respuesta);

    }

    // The send button event

    protected void printBill(final String codigo, final int metodo, final String qr, final String total_local) {

        // Reloaded on every call so a reprint gets a new socket after the previous print closed
        // it; if the reload fails, socket keeps its previous value.
        LoadBluetoothPrinter();

        // With no local printer socket, the document is delivered by email instead of printed,
        // even while the shared socket is held: only the local printer prints it. metodo 2 posts to
        // the mail endpoint. Any other metodo opens the email dialog. Both are skipped once
        // correoenviado is true.
        if (this.socket == null) { // emitir por correo
            estado.setText(R.string.estado_enviando);

            // Example: from the 200 handler metodo is 1, so the first condition fails and the
            // email dialog opens instead.
            if (metodo == 2 && correoenviado == false) {
                enviar_boleta();
            } else if (correoenviado == false) {
                sendEmail();
            }

        } else if (this.socket != null) {

            try {
                try {
                    // Blocks the calling thread, the main thread when reached from the button or a
                    // Volley reply, for one second before the first write.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // CON ESTO IMPRIMIMOS


                outputStream = this.socket.getOutputStream();

                // Same ESC ! print-mode bytes that printCustom sends for size 0.
                byte[] printformat = new byte[]{0x1B,0x21,0x03};
                outputStream.write(printformat);



                // Sections are chained through Handlers on the calling thread's looper, starting
                // 500 ms after this call, with each later section 300 ms after the previous one,
                // so the last starts about 2000 ms in; every section hands its bytes to a pool
                // task rather than writing here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {


                        // Reset and one blank line come first, as their own pool task.
                        printCustomIntegradoInicio();

                        String msg = "";
                        msg += "R.U.T.:" + rut_comercio + "\n";
                        msg += "FACTURA ELECTRONICA\n";
                        msg += "Nº: " + codigo + "\n";
                        msg += nombre_comercio + "\n";
                        msg += "              \n";

                        // Seller header in size 1, centred.
                        printCustomIntegrado(msg, 1, 1);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                String msg = "";
                                msg += "DATOS DEL RECEPTOR \n";
                                msg += "RUT: " + rut_cliente + "\n";
                                msg += "Razón social: " + nombre_cliente + "\n";
                                msg += "Giro: " + giro_cliente + "\n";
                                msg += "Dirección: " + direccion_cliente + "\n";
                                msg += "Comuna: " + comuna_cliente + "\n";
                                msg += "Correo: " + email_cliente + "\n";
                                msg += "Emisión : " + fecha_local + "\n";
                                msg += "              \n";
                                msg += "Detalle compra: \n";

                                // Buyer block and issue date in size 0, left aligned.
                                printCustomIntegrado(msg, 0, 0);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        String msg = "";
                                        // Builds one text block for all items; productList.length
                                        // bounds the index into the other three arrays.
                                        for (int i = 0; i < productList.length; i++) {

                                            msg += "Item: " + productList[i] + "\n";
                                            msg += "Cant. Precio Un.  Total Neto\n";

                                            // The quantity is the one sent to the server.
                                            Integer cant = productPricesCantList[i];

                                            // Worked example: cant 2, unit price 5000, line total
                                            // 10000 gives "2     $5,000     $10,000" with
                                            // default-locale grouping.
                                            msg += NumberFormat.getIntegerInstance().format(cant) +"     $"+ NumberFormat.getIntegerInstance().format(productPricesUnitList[i]) + "     $" + NumberFormat.getIntegerInstance().format(productPricesList[i])+ "\n";


                                        }

                                        printCustomIntegrado(msg, 0, 0);

                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {

                                                // Pattern with grouping and up to two decimals;
                                                // integer amounts print without a decimal part.
                                                DecimalFormat formatea = new DecimalFormat("###,###.##");

                                                String neto = formatea.format(total);

                                                String msg = "";
                                                msg += "              \n";
                                                msg += "NETO $:         " + neto + "\n";

                                                // IVA is derived, not sent: total_local "11900"
                                                // minus total 10000 prints "1,900".
                                                String iva = formatea.format(Integer.parseInt(total_local)-total);


                                                msg += "IVA(19%) $:       " + iva + "\n";

                                                // Example: "11900" prints as "11,900"; a value that
                                                // is not an integer string makes parseInt throw
                                                // NumberFormatException.
                                                String totalF = formatea.format(Integer.parseInt(total_local));

                                                msg += "TOTAL $:        " + totalF  + "\n";

                                                // Totals block in size 1, right aligned.
                                                printCustomIntegrado(msg, 1, 2);

                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {

                                                        // imprimir sección QR

                                                        String msg = "Descarga en www.shop-billing.example";

                                                        printCustomIntegrado(msg, 0, 1);


                                                        // Queued as its own pool task after the caption; it
                                                        // reuses the qr parameter, which holds the URL built
                                                        // from the reply.
                                                        printQRcodeTest(qr);

                                                        new Handler().postDelayed(new Runnable() {
                                                            public void run() {


                                                                String msg = "";
                                                                msg += "Resolución 80 de 2014\n";
                                                                msg += "Verifique documento: www.sii.cl\n";

                                                                printCustomIntegrado(msg, 0, 1);

                                                                // Set when the closing text is queued, before the
                                                                // final feed task has run.
                                                                estado.setText(R.string.estado_impresion_finalizada);


                                                                // Feeds paper and closes socket, so any later print
                                                                // must reconnect.
                                                                printCustomIntegradoFin();

                                                            }
                                                        }, 300);
                                                    }
                                                }, 300);
                                            }
                                        }, 300);
                                    }
                                }, 300);
                            }
                        }, 300);
                    }
                }, 500);
                // Runs right after scheduling, before any delayed section; it only pushes the
                // print-mode bytes written above.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Covers getOutputStream, the mode write and the flush; failures in the delayed
                // sections are only logged inside their pool tasks.
                Toast.makeText(getApplicationContext(), "Error:" + e, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * print QR
     */
    private void printQRcodeTest(String qrdata) {
        // Sends the QR command sequence on a pool thread: character mode, character code system 1,
        // centre alignment, module size 8, correction level 48 and the cached data; it does not
        // flush the stream.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    //initialize printer
                    byte[] PRINTER_INIT = ESCUtil.init_printer();

                    //set chinese mode
                    byte[] SET_CHINESE_MODE = ESCUtil.selectChineseMode();
                    //set QR code print for mode
                    byte[] SELECT_CHAR_PAGE_FOR_QR = ESCUtil.selectCharCodeSystem((byte) 1);
                    byte[] ALIGN_LEFT = ESCUtil.alignMode((byte) 0);
                    byte[] ALIGN_CENTER = ESCUtil.alignMode((byte) 1);
                    byte[] ALIGN_RIGHT = ESCUtil.alignMode((byte) 2);

                    byte[] SET_LEFT_MARGIN = ESCUtil.printLeftMargin(0);


                    // Encodes the URL as GBK; an UnsupportedEncodingException skips the QR and is
                    // only logged.
                    byte[] QRcodeData = qrdata.getBytes("GBK");

                    byte[] NEXT_LINE = ESCUtil.nextLines(1);

                    byte[] FEED_PAPER = ESCUtil.performPrintAndFeedPaper((byte)160);

                    byte[][] result = new byte[][]{
                            SET_CHINESE_MODE,
                            SELECT_CHAR_PAGE_FOR_QR,
                            ALIGN_CENTER,
                            ESCUtil.setQRsize((byte) 8),
                            ESCUtil.setQRCorrectionLevel((byte) 48),
                            ESCUtil.cacheQRData(QRcodeData)
                    };

                    try {
                        // Same reconnect check as the other writers: a null or disconnected socket
                        // is replaced by a new one for the same device.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        // byteMerger joins the command arrays in listed order into one buffer,
                        // sent with a single write.
                        byte[] bytesEscPosQrCodeToPrint = ESCUtil.byteMerger(result);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(bytesEscPosQrCodeToPrint, 0, bytesEscPosQrCodeToPrint.length);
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
     * Sends only the printer reset followed by one line feed, as a pool task.
     */
    private void printCustomIntegradoInicio() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] PRINTER_INIT = ESCUtil.init_printer();


                byte[] FONT_S0 = ESCUtil.fontSizeSet((byte) (0x00));
                byte[] FONT_S1 = ESCUtil.fontSizeSet((byte) (0x01));

                byte[] FONT_F0 = ESCUtil.fontSizeSet((byte) (0x10));
                byte[] FONT_F1 = ESCUtil.fontSizeSet((byte) (0x11));

                byte[] HEIGHT_S = ESCUtil.setLineHeight((byte) (16));
                byte[] HEIGHT_M = ESCUtil.setLineHeight((byte) (26));
                byte[] HEIGHT_L = ESCUtil.setLineHeight((byte) (33));
                byte[] HEIGHT_LL = ESCUtil.setLineHeight((byte) (50));






                byte[] ALIGN_LEFT = ESCUtil.alignMode((byte) 0);
                byte[] ALIGN_CENTER = ESCUtil.alignMode((byte) 1);
                byte[] ALIGN_RIGHT = ESCUtil.alignMode((byte) 2);

                byte[] next_line =  ESCUtil.nextLines(1);

                byte[] BS = ESCUtil.performPrintAndFeedPaper((byte)200);

                byte[][] result = new byte[][]{
                        PRINTER_INIT,
                        next_line
                };


                try{
                    // Reopens the socket when LoadBluetoothPrinter failed or a previous print
                    // closed it; a reopen failure is only logged.
                    if (socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Ends a printout: reset, print-and-feed of 200, then close of socket on the same pool task.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] PRINTER_INIT = ESCUtil.init_printer();


                byte[] FONT_S0 = ESCUtil.fontSizeSet((byte) (0x00));
                byte[] FONT_S1 = ESCUtil.fontSizeSet((byte) (0x01));

                byte[] FONT_F0 = ESCUtil.fontSizeSet((byte) (0x10));
                byte[] FONT_F1 = ESCUtil.fontSizeSet((byte) (0x11));

                byte[] HEIGHT_S = ESCUtil.setLineHeight((byte) (16));
                byte[] HEIGHT_M = ESCUtil.setLineHeight((byte) (26));
                byte[] HEIGHT_L = ESCUtil.setLineHeight((byte) (33));
                byte[] HEIGHT_LL = ESCUtil.setLineHeight((byte) (50));






                byte[] ALIGN_LEFT = ESCUtil.alignMode((byte) 0);
                byte[] ALIGN_CENTER = ESCUtil.alignMode((byte) 1);
                byte[] ALIGN_RIGHT = ESCUtil.alignMode((byte) 2);

                byte[] next_line =  ESCUtil.nextLines(1);

                byte[] BS = ESCUtil.performPrintAndFeedPaper((byte)200);

                byte[][] result = new byte[][]{
                        PRINTER_INIT,
                        BS
                };


                try{
                    if (socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    // After this close, isConnected is false, so the next writer or
                    // LoadBluetoothPrinter must create a new socket.
                    socket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *
     * @param msg
     * @param size 0 = small, 1 = normal
     * @param align 0 = left, 1 = center, 2 = right
     */
    private void printCustomIntegrado(String msg, int size, int align) {
        // Runs as a pool task; only the six combinations of size 0 or 1 with align 0, 1 or 2 write
        // anything, and any other values send nothing. Size 0 sends fontSizeSet 0x47 and size 1
        // sends fontSizeSet 0x48.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Uses the platform default charset, UTF-8 on Android, so accented letters such as
                // those in "Razón" or "Nº" take more than one byte.
                byte[] text1 = msg.getBytes();

                byte[] next_line =  ESCUtil.nextLines(1);

                byte[] BS = ESCUtil.performPrintAndFeedPaper((byte)200);

                byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20};  // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10};  // 3- bold with large text

            // The bytes actually sent take their alignment from align_command in the matching
            // branch below.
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

            // Each branch sends its alignment, font size, the text and one line feed in that
            // order, merged into one write.
            if(size  == 0 && align == 0) {
                byte[] align_command = ESCUtil.alignMode((byte) 0);
                byte[] font_command = ESCUtil.fontSizeSet((byte) 0x47);
                byte[][] result_3 = new byte[][]{
                        align_command, font_command, text1,
                        next_line,

                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result_3);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    // Flushes after each section so the text leaves the stream before the next
                    // delayed section starts.
                    os.flush();


                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            else if(size  == 0 && align == 1) {

                byte[] align_command = ESCUtil.alignMode((byte) 1);
                byte[] font_command = ESCUtil.fontSizeSet((byte) 0x47);
                byte[][] result_3 = new byte[][]{
                        align_command, font_command, text1,
                        next_line,

                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result_3);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    os.flush();


                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            else if(size  == 0 && align == 2) {

                byte[] align_command = ESCUtil.alignMode((byte) 2);
                byte[] font_command = ESCUtil.fontSizeSet((byte) 0x47);
                byte[][] result_3 = new byte[][]{
                        align_command, font_command, text1,
                        next_line,

                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result_3);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    os.flush();


                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // A separate if chain; since size cannot be both 0 and 1, at most one of the two
            // chains writes.
            if(size  == 1 && align == 0) {
                byte[] align_command = ESCUtil.alignMode((byte) 0);
                byte[] font_command = ESCUtil.fontSizeSet((byte) 0x48);
                byte[][] result_3 = new byte[][]{
                        align_command, font_command, text1,
                        next_line,

                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result_3);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    os.flush();


                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            else if(size  == 1 && align == 1) {
                byte[] align_command = ESCUtil.alignMode((byte) 1);
                byte[] font_command = ESCUtil.fontSizeSet((byte) 0x48);
                byte[][] result_3 = new byte[][]{
                        align_command, font_command, text1,
                        next_line,

                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result_3);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    os.flush();


                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            else if(size  == 1 && align == 2) {
                byte[] align_command = ESCUtil.alignMode((byte) 2);
                byte[] font_command = ESCUtil.fontSizeSet((byte) 0x48);
                byte[][] result_3 = new byte[][]{
                        align_command, font_command, text1,
                        next_line,

                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }


                    byte[] tobyteArray = ESCUtil.byteMerger(result_3);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                    os.flush();


                } catch (IOException e) {
                    e.printStackTrace();
                }


            }


        }
        });
    }
    /**
     * Sends a reset followed by one line feed as a pool task, using the same reconnect check as
     * the other writers.
     */
    private void printNewLineIntegrado() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] printer_init = ESCUtil.init_printer();

                byte[] next_line = ESCUtil.nextLines(1);

                byte[][] result = new byte[][]{
                        printer_init, next_line
                };

                try{
                    if (socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] tobyteArray = ESCUtil.byteMerger(result);
                    OutputStream os = socket.getOutputStream();
                    os.write(tobyteArray, 0, tobyteArray.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Writes synchronously on the caller's thread through the static outputStream, so printBill
     * must have set it. Size 0 to 3 picks the ESC ! mode and align 0 to 2 the alignment command;
     * values outside those ranges send no mode or alignment bytes, leaving whatever the printer
     * last used.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20};  // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10};  // 3- bold with large text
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

            outputStream.write(msg.getBytes());
            // Byte 10 is the ASCII line feed that ends the printed line.
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void printNewLine() {
        try {
            // Writes a single FEED_LINE command through the static stream, with the same
            // precondition as printCustom.
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Pads between the two strings to a 38-character line; if they already make 38 or more
     * characters together, they are simply joined.
     */
    private String leftRightAlign(String left, String right) {
        String ans = left +right;
        if(ans.length() <38) {
            int n = (38 - left.length() - right.length());
            // Example: "NETO" and "1,900" total 9 characters, so n is 29 NUL chars turned into
            // spaces, giving 38 characters.
            ans = left + new String(new char[n]).replace("\0", " ") + right;
        }
        return ans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    try{
        // Takes the socket chosen in DeviceList; when it is non-null a test line is printed
        // through outputStream, not through btsocket, and any exception is only logged.
        btsocket = DeviceList.getSocket();
        if(btsocket != null){
            printCustom("hola", 1, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; returnToMain then also starts MainActivity.
        super.onBackPressed();
        returnToMain();
    }

    private void returnToMain(){
        // Finishing first removes this screen, so returning from MainActivity does not come back
        // to the invoice.
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    private void sendEmail(){

        // Passes seller, user, folio, token and QR URL to the dialog, which is shown with the tag
        // "EMAIL_SEND".
        DialogFragment emailFragment  = EmailSendDialog.newInstance(this.rut_comercio, this.nombre_usuario,
                this.numero_boleta, this.auth_token, this.qr, true);
        emailFragment.show(getSupportFragmentManager(), "EMAIL_SEND");


    }

    /**
     * Builds one JSON object per product with NmbItem, QtyItem and PrcItem; it returns null only
     * if a JSONException interrupts the loop.
     */
    private JSONArray makeDetalle() {
        try {
            JSONArray detalle = new JSONArray();
            // Requires productList to be set; the quantity and unit-price arrays must have at
            // least as many entries.
            for(int i = 0; i < this.productList.length; i++){
                JSONObject producto_detalle = new JSONObject();

                producto_detalle.put("NmbItem", this.productList[i]);
                // The quantity sent to the server comes from productPricesCantList, as does the
                // printed one.
                producto_detalle.put("QtyItem", this.productPricesCantList[i]);
                // Unit price without tax; the server's total is expected to include IVA, as the
                // printout derives IVA from it.
                producto_detalle.put("PrcItem", this.productPricesUnitList[i]);
                detalle.put(producto_detalle);
            }

            return detalle;
        } catch (JSONException e) {

        }

        return null;
    }

    /**
     * Posts the issued folio and the buyer's email to the mail endpoint with the same headers and
     * retry policy as the invoice request.
     */
    public void enviar_boleta(){


        Map<String, String> params_d = new HashMap<String, String>();
        // Uses the buyer email and the folio stored by the invoice reply, so it needs a prior 200
        // reply.
        params_d.put("correo", this.email_cliente);
        params_d.put("folio", this.numero_boleta);
        params_d.put("rut_comercio", this.rut_comercio);
        params_d.put("nombre_usuario_comercio", this.nombre_usuario);


        final JSONObject jsonObject = new JSONObject(params_d);
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, "https://api.shop-billing.example/dte/boleta/enviar_correo", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String codigo = response.getString("codigo");


                    switch (codigo) {
                        case "200":
                            estado.setText(R.string.estado_correo_enviado);
                            // The only place correoenviado becomes true; after it printBill sends
                            // no further email.
                            correoenviado = true;
                            break;
                        case "420":
                            estado.setText("Ocurrio un error al enviar la boleta");
                            break;



                    }
                } catch (Exception e) {
                    // Catches any exception from reading the reply, including a missing codigo,
                    // and shows the same message as a 420 reply.
                    estado.setText("Ocurrio un error al enviar la boleta");

                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                estado.setText("Ocurrio un error al enviar la boleta");

                if (error instanceof TimeoutError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        }
                ;

        // Same retry policy as the invoice request: a 0 ms initial timeout and one retry.
        request_json.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(request_json);

    }

}
