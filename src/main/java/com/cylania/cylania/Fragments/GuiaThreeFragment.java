/*
 * Lets the user build a list of priced product rows and hands them to GuiaPrintingActivity once
 * the server reports that the shop and its user are enabled. onCreateView copies the merchant,
 * client and transfer data out of the fragment arguments, resets both enablement flags to false
 * and starts the esta_habilitado POST, whose reply sets the flags, shows a dialog or finishes the
 * activity. Each press of the enter button parses the price field through updateProducts, which
 * appends ProductItem rows to productItems (the list the RecyclerView adapter displays) and adds
 * their values to totalPrice. Deleting a row through the adapter takes its value back out. The
 * send button runs payWithCashDirect, which turns the rows into parallel arrays and starts the
 * printing activity only when totalPrice is positive and both flags are true.
 */
package com.cylania.cylania.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetoothprinter.Utils.BluetoothUtil;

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
import com.cylania.cylania.DataStructure.DatabaseHelper;
import com.cylania.cylania.GuiaPrintingActivity;
import com.cylania.cylania.Product.ProductAdapter;
import com.cylania.cylania.Product.ProductItem;
import com.cylania.cylania.R;
import com.cylania.cylania.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuiaThreeFragment extends Fragment {

    private AppCompatActivity activity;
    private String auth_token;
    private String nombre_usuario;
    private MainFragment.OnFragmentInteractionListener mListener;
    /**
     * Both flags are set to false in onCreateView, and only the server reply handled in
     * esta_habilitado sets them to true. payWithCashDirect does nothing until both are true.
     */
    private boolean comercio_habilitado;
    private boolean usuario_habilitado;


    private int graphColor;
    /**
     * Parallel arrays that getProductList rebuilds just before sending, so index i of each array
     * describes productItems.get(i).
     */
    String[] productList;
    int[] productPriceList;
    int[] productPriceUnitList;
    int[] productCantUnitList;
    ProductAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * The adapter is built on this same list instance, so rows added or removed here appear once
     * the adapter is notified.
     */
    ArrayList<ProductItem> productItems;
    Button button_enter;
    Button button_send;
    /**
     * Running sum of the value of every row in productItems. addProduct raises it and
     * removeProduct lowers it, keeping the two in step.
     */
    int totalPrice;

    private String nombre_comercio;
    private String rut_comercio;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String id_usuario;
    private String auth;
    private String usuario_id;

    /**
     * Input fields: the price expression parsed by updateProducts, the row name, and the quantity,
     * which is reset to "1" after a row is added.
     */
    private TextView precio_producto, nombre_producto, cantidad_producto;

    private String rut_clienteV;
    private String nombre_clienteV;
    private String giro_clienteV;
    private String direccion_clienteV;
    private String email_clienteV;
    private String comuna_clienteV;

    /**
     * The tipo_traslado and the transfer fields below are read from the arguments in onCreateView
     * and forwarded unchanged as extras by payWithCashDirect.
     */
    private String tipo_traslado;
    private String direccion_traslado;
    private String comuna_traslado;
    private String patente_traslado;
    private String rut_chofer;
    private String nombre_chofer;
    private String numero_boleta;
    private String fecha;
    private String tipo;

    public GuiaThreeFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the values into the argument bundle under the keys onCreateView reads back. usuario_id
     * is stored under both "id" and "usuario_id", and the client values go under keys without the
     * V suffix, e.g. rut_clienteV under "rut_cliente".
     */
    public static Fragment newInstance(String nombre_comercio, String rut_comercio, String usuario_id,
                                       String rut_usuario_comercio, String nombre_usuario, String direccion,
                                       String ciudad, String telefono, String auth_token,String tipo_traslado,
                                       String rut_clienteV,String nombre_clienteV,String giro_clienteV,
                                       String direccion_clienteV,String email_clienteV,String comuna_clienteV) {
        GuiaThreeFragment fragment = new GuiaThreeFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("id", usuario_id);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("rut_cliente", rut_clienteV);
        args.putString("nombre_cliente",nombre_clienteV);
        args.putString("giro_cliente", giro_clienteV);
        args.putString("direccion_cliente", direccion_clienteV);
        args.putString("email_cliente", email_clienteV);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("comuna_cliente", comuna_clienteV);
        args.putString("tipo_traslado", tipo_traslado);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * This takes an inflater and container as well as the state, so it is an overload of the
     * framework's single-Bundle onCreate. It reads the color through the activity field, which
     * must already be set, as onCreateView does.
     */
    public void onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }


    /**
     * Parses the price field into rows. The text is split on '+', and each term becomes at most
     * one row. Within a term, '-' keeps only the first piece, and an 'x' inside that piece
     * multiplies its factors. The quantity field scales a plain term. After each added row, the
     * name, price and quantity fields are reset.
     */
    public void updateProducts() {

        // isSub stays false, so every `i != 0 || !isSub` check below passes for every term.
        boolean isSub = false;
        String screen_text = precio_producto.getText() + "";
        String[] terms;
        Integer multiplica;

        // An empty quantity counts as 1 and is written back into the field.
        if (TextUtils.isEmpty(cantidad_producto.getText().toString())) {
            cantidad_producto.setText("1");
            multiplica = 1;
        }else{
            // The quantity text must be a plain integer. Otherwise Integer.valueOf throws
            // NumberFormatException, which nothing in this method catches.
            multiplica = Integer.valueOf(cantidad_producto.getText()+"");
        }



        if(multiplica != null && !multiplica.equals("null")) {
            // Each '+' term becomes its own row, e.g. "500+200" with quantity 1 adds a 500 row and
            // then a 200 row. The quantity was read once before the loop, so it applies to every
            // term even though the field is reset to "1" after the first row.
            terms = screen_text.split("\\+");
            for (int i = 0; i < terms.length; i++) {
                // Only the piece before the first '-' (k == 0) produces a row, e.g. "1000-200"
                // adds a single row of 1000.
                if (terms[i].contains("-")) {
                    String[] pieces = terms[i].split("\\-");
                    for (int k = 0; k < pieces.length; k++) {
                        if (k == 0) {
                            if (pieces[k].contains("x")) {
                                // In "3x500", the smallest factor (3) is kept as cantNum, the
                                // product of all factors (1500) becomes the row value and their
                                // quotient (500) the unit price.
                                String[] factors = pieces[k].split("x");
                                int productSum = 1;
                                int cantNum = 0;
                                for (String s : factors) {
                                    if (cantNum == 0) {
                                        cantNum = Integer.parseInt(s);
                                    } else if (cantNum > Integer.parseInt(s)) {
                                        cantNum = Integer.parseInt(s);
                                    }
                                    productSum *= Integer.parseInt(s);
                                }

                                if (i != 0 || !isSub) {
                                    // Clearing the inputs after each row also blanks the name, so
                                    // any later term in the same input gets a name of just " ".
                                    addProduct(productSum / cantNum, productSum, cantNum);
                                    nombre_producto.setText("");
                                    cantidad_producto.setText("1");
                                    precio_producto.setText("");
                                }
                            } else {
                                // A single number is both the unit price and the value, so
                                // getProductList later derives a quantity of 1 for it.
                                int sumaNum = Integer.parseInt(pieces[k]);
                                int cantNum = Integer.parseInt(pieces[k]);

                                if (i != 0 || !isSub) {
                                    addProduct(cantNum, sumaNum);
                                    nombre_producto.setText("");
                                    cantidad_producto.setText("1");
                                    precio_producto.setText("");
                                }
                            }
                        } else {
                            if (pieces[k].contains("x")) {
                                String[] factors = pieces[k].split("x");
                                int productSum = 1;
                                for (String s : factors) {
                                    productSum *= Integer.parseInt(s);
                                }
                            } else {
                                int sumaNum = Integer.parseInt(pieces[k]);
                            }
                        }
                    }
                } else {
                    // A plain term with a quantity of 2 or more becomes unit = term and value =
                    // term × quantity, e.g. "500" with quantity 3 gives addProduct(500, 1500, 3).
                    if (multiplica >= 2) {
                        int sumaNum = Integer.parseInt(terms[i]) * multiplica;
                        int productSum = Integer.parseInt(terms[i]);
                        int cantNum = multiplica;
                        Log.e("multiplica", String.valueOf(sumaNum));

                        if (i != 0 || !isSub) {
                            addProduct(productSum, sumaNum, cantNum);
                            nombre_producto.setText("");
                            cantidad_producto.setText("1");
                            precio_producto.setText("");
                        }
                    } else {
                        // With a quantity of 1, the term is both unit price and value, e.g. "800"
                        // gives addProduct(800, 800).
                        int sumaNum = Integer.parseInt(terms[i]);
                        int cantNum = Integer.parseInt(terms[i]);
                        addProduct(cantNum, sumaNum);
                        nombre_producto.setText("");
                        cantidad_producto.setText("1");
                        precio_producto.setText("");
                    }
                }
                String pagarcant = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
                String pagar = "Pagar total " + pagarcant;
                // Runs once per '+' term, after that term's row (if any) was added, so the list
                // redraws during the loop.
                adapter.notifyDataSetChanged();
            }
        }else{
            // Mirrors the branch above, but adds rows without resetting the name, price or
            // quantity fields.
            terms = screen_text.split("\\+");
            for (int i = 0; i < terms.length; i++) {
                if (terms[i].contains("-")) {
                    String[] pieces = terms[i].split("\\-");
                    for (int k = 0; k < pieces.length; k++) {
                        if (k == 0) {
                            if (pieces[k].contains("x")) {
                                String[] factors = pieces[k].split("x");
                                int productSum = 1;
                                int cantNum = 0;
                                for (String s : factors) {
                                    if (cantNum == 0) {
                                        cantNum = Integer.parseInt(s);
                                    } else if (cantNum > Integer.parseInt(s)) {
                                        cantNum = Integer.parseInt(s);
                                    }
                                    productSum *= Integer.parseInt(s);
                                }

                                if (i != 0 || !isSub)
                                    addProduct(productSum / cantNum, productSum, cantNum);
                            } else {
                                int sumaNum = Integer.parseInt(pieces[k]);
                                int cantNum = Integer.parseInt(pieces[k]);

                                if (i != 0 || !isSub)
                                    addProduct(cantNum, sumaNum);
                            }
                        } else {
                            if (pieces[k].contains("x")) {
                                String[] factors = pieces[k].split("x");
                                int productSum = 1;
                                for (String s : factors) {
                                    productSum *= Integer.parseInt(s);
                                }
                            } else {
                                int sumaNum = Integer.parseInt(pieces[k]);
                            }
                        }
                    }
                } else {
                    if (multiplica >= 2) {
                        String[] factors = terms[i].split("x");
                        int productSum = 1;
                        Log.e("miltiplica","si");
                        int cantNum = multiplica;
                        // Here the row value is the quantity itself, e.g. quantity 3 gives
                        // addProduct(3, 3, 3).
                        productSum*=multiplica;
                        int sumaNum = productSum;
                        Log.e("multiplica",String.valueOf(productSum));
                        if (i != 0 || !isSub)
                            addProduct(sumaNum, productSum, cantNum);
                    } else {
                        int sumaNum = Integer.parseInt(terms[i]);
                        int cantNum = Integer.parseInt(terms[i]);
                        addProduct(cantNum, sumaNum);
                    }
                }
            }
            String pagarcant = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
            String pagar = "Pagar total " + pagarcant;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds value to totalPrice and appends a type-0 row named after the current name field, with a
     * space added to the end.
     */
    public void addProduct(int unit, int value) {
        totalPrice += value;
        String producto = nombre_producto.getText() + "";
        productItems.add(new ProductItem(producto + " ", unit, value, 0));
    }

    /**
     * Same as the two-argument form. cant is not stored; getProductList derives the quantity again
     * as value / unit, e.g. 1500 / 500 = 3.
     */
    public void addProduct(int unit, int value, int cant) {
        totalPrice += value;
        String producto = nombre_producto.getText() + "";
        productItems.add(new ProductItem(producto + " ", unit, value, 0));
    }

    /**
     * productItems must already exist, because the adapter keeps that list. onCreateView creates
     * it before calling this.
     */
    public void buildRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.RecyclerView);
        layoutManager = new LinearLayoutManager(view.getContext());// Linear layout manager for vertical scrolling
        // Tells the RecyclerView that its own size does not depend on how many rows the adapter
        // holds.
        recyclerView.setHasFixedSize(true);
        adapter = new ProductAdapter(productItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The delete action on a row routes to removeProduct with the adapter position, which is
        // also the index in productItems.
        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void OnDeleteClick(int position) {
                removeProduct(position);
            }
        });
    }

    /**
     * Converts the rows into the four parallel arrays sent as extras, sized to the current row
     * count, so an empty list gives empty arrays.
     */
    public void getProductList() {
        productList = new String[productItems.size()];
        productPriceUnitList = new int[productItems.size()];
        productCantUnitList = new int[productItems.size()];
        productPriceList = new int[productItems.size()];
        for (int i = 0; i < productItems.size(); i++) {
            ProductItem productItem = productItems.get(i);
            productList[i] = productItem.getName();
            productPriceUnitList[i] = productItem.getIntUnit();
            // Integer division recovers the quantity, e.g. value 1500 with unit 500 gives 3. A row
            // with unit 0 would throw ArithmeticException here.
            productCantUnitList[i] = productItem.getIntValue() / productItem.getIntUnit();
            productPriceList[i] = productItem.getIntValue();
        }
    }


    /**
     * Removes the row at position and reverses its effect on totalPrice. Type-0 rows, which are
     * the only kind addProduct creates, are subtracted.
     */
    public void removeProduct(int position) {
        ProductItem item = productItems.get(position);
        productItems.remove(position);
        if (item.getType() == 0) {
            totalPrice -= item.getIntValue();
        } else {
            totalPrice += item.getIntValue();
        }
        String pagarcant = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
        String pagar = "Pagar total " + pagarcant;

        // The list is already shortened at this point, so the adapter animates just that one
        // removal.
        adapter.notifyItemRemoved(position);

    }

    /**
     * State for a Bluetooth printer connection, filled step by step by LoadBluetoothPrinter.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    private BluetoothSocket socket = null;
    private static OutputStream outputStream = null;
    private static BluetoothSocket btsocket = null;


    private boolean isBluetoothOpen = false;

    /**
     * Gets the adapter, then the printer device, then a socket. Each failure shows a toast and
     * returns early, so later fields keep their previous values.
     */
    public void LoadBluetoothPrinter() {

        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }
        // This is set to true as soon as an adapter exists, even if finding the device or opening
        // the socket fails below.
        isBluetoothOpen = true;

        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // An IOException is logged and ends the method without the success toast.
        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();


    }

    private TextView monto_boletas_mes_tv;
    private TextView cant_boletas_mes_tv;
    private TextView monto_boletas_semana_tv;
    private TextView cant_boletas_semana_tv;
    private TextView monto_boletas_dia_tv;
    private TextView cant_boletas_dia_tv;
    private TextView mesant16;
    private TextView mesant13;
    private TextView empleadoventasmesant;
    private TextView vent_emp;
    private TextView cant_emp;
    private TextView anterior_emp;
    private TextView ventasmesanterior;
    private TextView ventasanterioremp;
    private TextView boletasmesemp;
    private TextView boletasmesanterior;
    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private LinearLayout linear4;
    private LinearLayout info;
    private TextView contenidos;
    String mesantv16;
    int ventasmesempint16;
    String mesantv13;
    int ventasmesempint13;
    int ventasmesempint;
    String empleadoventasmesantv;
    String vent_empv;
    String cant_empv;
    String anterior_empv;
    String ventasanteriorempv;
    String boletasempv;

    String cant_boletas_semana;
    String cant_boletas_mes;
    String monto_boletas_semana;
    String monto_boletas_dia;
    String cant_boletas_dia;

    int monto_boletas_mes;
    int monto_boletas_mes_anterior;
    String cant_boletas_mes_anterior;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_factura_afecta_two, container, false);

        // Without arguments, every copied field stays null, including rut_comercio and
        // nombre_usuario, which the enablement request sends.
        Bundle bundle = getArguments();
        if (bundle != null) {
            auth = bundle.getString("auth_token");
            id_usuario = bundle.getString("id");
            auth_token = bundle.getString("auth_token");
            nombre_comercio = bundle.getString("nombre_comercio");
            nombre_usuario= bundle.getString("nombre_usuario");
            rut_comercio = bundle.getString("rut_comercio");
            usuario_id = bundle.getString("usuario_id");
            ciudad = bundle.getString("ciudad");
            direccion = bundle.getString("direccion");
            telefono = bundle.getString("telefono");
            rut_clienteV=bundle.getString("rut_cliente");
            nombre_clienteV= bundle.getString("nombre_cliente");
            Log.e("nombre cliente",nombre_clienteV);
            giro_clienteV=bundle.getString("giro_cliente");
            direccion_clienteV=bundle.getString("direccion_cliente");
            email_clienteV=bundle.getString("email_cliente");
            comuna_clienteV=bundle.getString("comuna_cliente");
            rut_usuario_comercio= bundle.getString("rut_usuario_comercio");

            tipo_traslado= bundle.getString("tipo_traslado");
            direccion_traslado= bundle.getString("direccion_traslado");
            comuna_traslado= bundle.getString("comuna_traslado");
            patente_traslado= bundle.getString("patente_traslado");
            rut_chofer= bundle.getString("rut_chofer");
            nombre_chofer= bundle.getString("nombre_chofer");
        }
        // activity must be set before esta_habilitado, which uses it for the request queue, the
        // dialogs and finish().
        activity = (AppCompatActivity) getActivity();
        productItems = new ArrayList<>();
        // Sending stays blocked until the server's reply sets both flags.
        comercio_habilitado = false;
        usuario_habilitado = false;
        // This runs after rut_comercio and nombre_usuario are read, because the request body is
        // built from them when this is called.
        esta_habilitado();
        // productItems was created just above, so the adapter and updateProducts share one list.
        buildRecyclerView(view);
        button_enter = view.findViewById(R.id.button_enter);
        button_send = view.findViewById(R.id.button_send);
        precio_producto = view.findViewById(R.id.precio_producto);
        nombre_producto = view.findViewById(R.id.nombre_producto);
        cantidad_producto = view.findViewById(R.id.cantidad_producto);
        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty price field is ignored; otherwise a blank quantity is filled with 1
                // before parsing.
                if (precio_producto.getText().toString().isEmpty() == false) {
                    if (TextUtils.isEmpty(cantidad_producto.getText().toString())) {
                        cantidad_producto.setText("1");
                    }
                    updateProducts();
                }
            }
        });

        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless totalPrice > 0 and both enablement flags are true.
                payWithCashDirect();
            }
        });
        return view;
    }




    /**
     * Builds the intent for GuiaPrintingActivity from totalPrice, the row arrays, and the
     * merchant, client and transfer fields. It starts the activity only if the guard passes.
     */
    public void payWithCashDirect() {

        Log.e("datos necesarios",String.valueOf(totalPrice)+comercio_habilitado+ usuario_habilitado);

        // Nothing happens if the server has not answered yet, the request failed, or it returned
        // any code but 200, since the flags then stay false.
        if (totalPrice>0 && comercio_habilitado && usuario_habilitado) {
            // The arrays are rebuilt at each send, so rows deleted since the last send are not
            // included.
            getProductList();
            Intent intent = new Intent(getContext(), GuiaPrintingActivity.class);
            intent.putExtra("total", totalPrice);
            // The payment method is always sent as 1 from this screen.
            intent.putExtra("metodo_pago", 1);
            intent.putExtra("product_names", productList);
            intent.putExtra("product_prices", productPriceList);
            intent.putExtra("product_unit_prices", productPriceUnitList);
            intent.putExtra("product_unit_cant", productCantUnitList);
            intent.putExtra("rut_comercio", rut_comercio);
            intent.putExtra("nombre_comercio", nombre_comercio);
            intent.putExtra("rut_usuario_comercio", rut_usuario_comercio);
            intent.putExtra("nombre_usuario", nombre_usuario);
            intent.putExtra("direccion", direccion);
            intent.putExtra("ciudad", ciudad);
            intent.putExtra("telefono", telefono);
            intent.putExtra("auth_token", auth_token);
            intent.putExtra("rut_cliente", rut_clienteV);
            intent.putExtra("nombre_cliente",nombre_clienteV);
            intent.putExtra("giro_cliente", giro_clienteV);
            intent.putExtra("direccion_cliente", direccion_clienteV);
            intent.putExtra("comuna_cliente", comuna_clienteV);
            intent.putExtra("email_cliente", email_clienteV);

            // Transfer fields that were missing from the arguments are sent as null extras.
            intent.putExtra("tipo_traslado", tipo_traslado);
            intent.putExtra("direccion_traslado", direccion_traslado);
            intent.putExtra("comuna_traslado", comuna_traslado);
            intent.putExtra("patente_traslado", patente_traslado);
            intent.putExtra("rut_chofer", rut_chofer);
            intent.putExtra("nombre_chofer", nombre_chofer);

            startActivity(intent);
        }
    }

    //Consulta si el comercio y su usuario están habilitados
    public void esta_habilitado(){
        // Sends rut_comercio and nombre_usuario as a JSON POST, and sets the two flags from the
        // "codigo" string in the reply.
        Map<String, String> body = new HashMap<>();
        body.put("rut_comercio", rut_comercio);
        body.put("nombre_usuario_comercio", nombre_usuario);

        Log.e("rut_comercio",rut_comercio);
        Log.e("nombre_usuario_comercio",nombre_usuario);

        final JSONObject json = new JSONObject(body);
        JsonObjectRequest request;
        // Volley delivers the reply or the error through the listeners below. The request object
        // overrides getHeaders to add the bearer token.
        request = new JsonObjectRequest(Request.Method.POST, "https://api.payments.example/consultar/contrato/habilitado", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without "codigo", or any exception while handling it, is caught and
                // ignored, leaving the flags as they were.
                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // "200" is the only code that sets both flags to true, which is what
                            // lets payWithCashDirect send.
                            Log.e("200","200");
                            comercio_habilitado = true;
                            usuario_habilitado = true;
                            break;
                        //Comercio deshabilitado
                        case "419":
                            // Shop disabled: the user flag stays true, but sending is blocked. The
                            // dialog has no listener, so the session stays open.
                            Log.e("419","419");
                            comercio_habilitado = false;
                            usuario_habilitado = true;
                            AlertDialog.Builder alert_builder1 = new AlertDialog.Builder(activity);
                            alert_builder1.setMessage(R.string.comercio_inhabilitado_message)
                                    .setTitle(R.string.comercio_inhabilitado_title);
                            AlertDialog alert1 = alert_builder1.create();
                            alert1.show();
                            break;
                        //Usuario del comercio deshabilitado
                        case "418":
                            // User disabled: closing the dialog, by dismissing or cancelling it,
                            // calls logout.
                            Log.e("418","418");
                            comercio_habilitado = true;
                            usuario_habilitado = false;
                            AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
                            alert_builder.setMessage(R.string.usuario_inhabilitado_message)
                                    .setTitle(R.string.usuario_inhabilitado_title)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            logout();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    logout();
                                }
                            });
                            AlertDialog alertDialog = alert_builder.create();
                            alertDialog.show();
                            break;
                        //Comercio y usuario deshabilitado
                        case "417":
                            // Shop and user both disabled: both flags are false, and closing the
                            // dialog calls logout.
                            Log.e("417","417");
                            comercio_habilitado = false;
                            usuario_habilitado = false;
                            AlertDialog.Builder alert_builder3 = new AlertDialog.Builder(activity);
                            alert_builder3.setMessage(R.string.todo_inhabilitado_message)
                                    .setTitle(R.string.todo_inhabilitado_title)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            logout();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    logout();
                                }
                            });
                            AlertDialog alertDialog3 = alert_builder3.create();
                            alertDialog3.show();
                            break;
                        case "420":
                            // Both flags are set to false, and the activity is finished at once,
                            // without a dialog or clearing preferences.
                            Log.e("420","420");
                            comercio_habilitado = false;
                            usuario_habilitado = false;
                            activity.finish();
                            break;
                    }
                } catch (Exception ignored) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No branch here changes any state, so after a failed request both flags keep
                // their false value from onCreateView.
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
                // The JSON headers and the bearer token are read from auth_token each time Volley
                // builds the request.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer "+auth_token);
                return headers;
            }
        };
        // Sets an initial timeout of 0 ms, one retry, and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        // Queues the request in the shared queue, obtained through the activity.
        VolleyQueue.getInstance(activity).addToRequestQueue(request);
    }
    //Cerrar la sesión del usuario
    private void logout(){
        // Sets the LOGGED flag in the "login" preferences to false, erases the "shop_info"
        // preferences, and finishes the activity. apply() writes the preferences in the
        // background.
        SharedPreferences sp = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        sp.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();
        activity.getSharedPreferences("shop_info", Context.MODE_PRIVATE).edit().clear().apply();
        activity.finish();
    }




}
