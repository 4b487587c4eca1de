/*
 * Builds the item list for a sale. The user types a product name, a quantity and either a net
 * price or a total price that is divided by 1.19, and updateProducts parses the price text into
 * rows. The rows go into productItems, which a RecyclerView shows, while totalPrice keeps their
 * running sum. When the view is created, esta_habilitado posts to a backend and sets two flags
 * from the code in the reply. The send button starts FacturaPrintingActivity only when the total
 * is positive and both flags are true, passing the rows as parallel arrays plus merchant and
 * client data from the fragment arguments. Some reply codes show a dialog that logs out by
 * clearing shared preferences, and a separate method looks up a Bluetooth printer and opens a
 * socket to it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cylania.cylania.FacturaPrintingActivity;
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

/**
 * All state lives in instance fields. onCreateView fills the arguments, flags and views; the price
 * parser and the row methods update productItems and totalPrice; payWithCashDirect reads them all.
 * The Bluetooth fields are set only by LoadBluetoothPrinter.
 */
public class FacturaAfectaTwoFragment extends Fragment {

    private MainFragment.OnFragmentInteractionListener mListener;
    private String rut_comercio, ciudad, direccion, auth_token, nombre_comercio,id_usuario,telefono,
            nombre_usuario,rut_usuario_comercio,usuario_id,auth,tipo,numero_boleta,fecha,rut_clienteV,nombre_clienteV,giro_clienteV,
            direccion_clienteV,comuna_clienteV, email_clienteV;
    /**
     * Both start false in onCreateView, and only the server reply handled in esta_habilitado can
     * change them; payWithCashDirect requires both to be true.
     */
    private boolean comercio_habilitado,usuario_habilitado;
    Button button_enter,button_send;
    private TextView nombre_producto,cantidad_producto,precio_producto_neto,precio_producto_total;
    private LinearLayout grafico1, info, grafico3, grafico2, linear4;
    private TextView vent_emp,contenidos,cant_emp,empleadoventasmesant,anterior_emp,boletasmesemp,ventasanterioremp,
            ventasmesanterior,boletasmesanterior,cant_boletas_dia_tv,monto_boletas_dia_tv,
            cant_boletas_semana_tv,monto_boletas_semana_tv,cant_boletas_mes_tv,monto_boletas_mes_tv,mesant13,mesant16;
    String boletasempv,cant_boletas_mes,anterior_empv,empleadoventasmesantv,cant_empv,vent_empv,ventasanteriorempv,
            mesantv13,mesantv16,cant_boletas_mes_anterior,cant_boletas_dia,cant_boletas_semana,
            monto_boletas_dia,monto_boletas_semana;
    int ventasmesempint,ventasmesempint13,ventasmesempint16,monto_boletas_mes_anterior,monto_boletas_mes;
    private AppCompatActivity activity;
    /**
     * Set by LoadBluetoothPrinter; the socket stays null if no adapter or printer is found or if
     * opening it throws.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    private BluetoothSocket socket = null;
    private static BluetoothSocket btsocket;
    private boolean isBluetoothOpen = false;
    private static OutputStream outputStream;
    private int graphColor;
    /**
     * 0 when the current entry came from the net price field, 1 when it came from the total field.
     * updateProducts sets it and addProduct reads it to decide whether to divide by 1.19.
     */
    int dividetotal=0;

    ProductAdapter adapter;
    /**
     * Rows in entry order. totalPrice has to stay equal to the signed sum of their values as
     * addProduct and removeProduct change the list.
     */
    ArrayList<ProductItem> productItems;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Running sum in whole units. addProduct raises it and removeProduct lowers it, and nothing in
     * this class resets it.
     */
    int totalPrice;
    String[] productList;
    /**
     * Rebuilt by getProductList just before sending; index i in each array describes row i of
     * productItems.
     */
    int[] productPriceList,productCantUnitList,productPriceUnitList;

    public FacturaAfectaTwoFragment() {
        // Required empty public constructor
    }

    /**
     * Every parameter is a String, so a call that swaps two of them still compiles; pass them in
     * the declared order. The same id is stored under both "id" and "usuario_id", and the client
     * values go under keys without the V suffix, which are the keys onCreateView reads back.
     */
    public static Fragment newInstance(String nombre_comercio, String rut_comercio, String id, String rut_usuario_comercio,
                                       String nombre_usuario, String direccion, String ciudad, String telefono, String auth_token,
                                       String rut_clienteV, String nombre_clienteV, String giro_clienteV, String direccion_clienteV,
                                       String email_clienteV, String comuna_clienteV) {
        FacturaAfectaTwoFragment fragment = new FacturaAfectaTwoFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("id", id);
        args.putString("usuario_id", id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario",nombre_usuario);
        args.putString("direccion",direccion);
        args.putString("ciudad",ciudad);
        args.putString("telefono",telefono);
        args.putString("rut_cliente",rut_clienteV);
        args.putString("nombre_cliente",nombre_clienteV);
        args.putString("giro_cliente",giro_clienteV);
        args.putString("direccion_cliente",direccion_clienteV);
        args.putString("email_cliente",email_clienteV);
        args.putString("rut_usuario_comercio",rut_usuario_comercio);
        args.putString("comuna_cliente",comuna_clienteV);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    /**
     * Reads whichever price field is filled, then parses it as terms split on "+", each optionally
     * "a-b" and each factor on "x". Example: net "2x500" gives min 2 and monto 1000, then
     * addProduct(500, 1000, 2).
     */
    public void updateProducts(){
        Integer multiplica;
        String screen_text = "";

        // If both fields hold text, the total field wins because it is read second, and
        // dividetotal ends as 1.
        if (!precio_producto_neto.getText().toString().isEmpty()) {
            screen_text = "" + precio_producto_neto.getText();
            dividetotal =0;
        }
        if (!precio_producto_total.getText().toString().isEmpty()) {
                screen_text = "" + precio_producto_total.getText();
                dividetotal =1;
            }

        // An empty quantity becomes 1 so that the Integer.valueOf below has a number to parse; a
        // quantity that is not an integer makes it throw NumberFormatException.
        if(TextUtils.isEmpty(cantidad_producto.getText().toString())){
            cantidad_producto.setText("1");
        }
        multiplica = Integer.valueOf("" +cantidad_producto.getText());

        if (multiplica != null && !multiplica.equals("null")){
            //con multiplicacion
            String token_precio[] = screen_text.split("\\+");

            String total_inputScreen = "$";
            String pagar = "Pagar total ";
            int min = 0;
            int monto = 0;
            boolean vacio = false;

            // Each '+'-separated term becomes a row. With quantity 1, "500+300" gives rows of 500
            // and 300 and adds 800 to totalPrice. A term that is not an integer, outside the '-'
            // and 'x' forms, makes Integer.parseInt throw.
            for (int producto = 0; producto < token_precio.length; producto++) {

                // The term is split on '-', and rows are added only for the first segment (n ==
                // 0).
                if (token_precio[producto].contains("-")) {
                    String resta[] = token_precio[producto].split("\\-");

                    for (int n = 0; n < resta.length; n++) {

                        if (n == 0) {
                            //opera multiplica en restar
                            if (resta[n].contains("x")) {

                                // The factors are multiplied into monto while min keeps the
                                // smallest one. min is passed as the quantity and monto / min as
                                // the unit price. Example: "3x2-1" gives factors 3 and 2, so min
                                // is 2 and monto is 6, and the call is addProduct(3, 6, 2). The
                                // quantity field is not applied on this path.
                                String producto_multiplicado[] = resta[n].split("x");
                                int factor = 1;
                                min = 0;
                                monto = 1;

                                for(String multiTerm : producto_multiplicado){

                                    factor = Integer.parseInt(multiTerm);

                                    if (min == 0){
                                        min = factor;
                                    } else {
                                        if (min > factor){
                                                min = factor;
                                        }
                                    }
                                    monto = factor * monto;
                                }


                                // vacio is never set to true in this method, so this branch always
                                // calls addProduct, with monto / min as the unit price.
                                if (producto == 0 && vacio == true) {
                                }else {
                                    addProduct(monto / min, monto, min);

                                     // Clearing the fields here means every later term of the same
                                     // entry gets an empty product name. The loop still sees the
                                     // later terms because screen_text and multiplica were read
                                     // before it started.
                                     nombre_producto.setText("");
                                    cantidad_producto.setText("1");
                                    precio_producto_neto.setText("");
                                    precio_producto_total.setText("");
                                }


                            } else {

                                // A plain first segment is used as both the unit price and the
                                // value, which gives a single-unit row; for example, "800-100"
                                // adds a row of 800.
                                int valor = Integer.parseInt(resta[n]);
                                int quantityR = Integer.parseInt(resta[n]);

                                if (producto == 0 && vacio == true) {

                                } else {
                                    addProduct(quantityR, valor);

                                     nombre_producto.setText("");
                                    cantidad_producto.setText("1");
                                    precio_producto_neto.setText("");
                                    precio_producto_total.setText("");
                                }


                            }
                        }else{
                            //segundo valor negativo
                            if (resta[n].contains("x")) {
                                //opera multiplica negativo
                                String producto_multiplicado[] = resta[n].split("x");
                                int factor = 1;
                                min = 1;
                                for (String multiTerm : producto_multiplicado) {
                                    factor = Integer.parseInt(multiTerm);
                                    min = factor * min;
                                }
                            } else {
                                int quantityN = Integer.parseInt(resta[n]);

                            }

                        }
                    }


                } else {
                    //precio normal
                    if (multiplica >=2){

                        // With a quantity of 2 or more, the plain term is the unit price: quantity
                        // 3 and "500" give addProduct(500, 1500, 3). Every term of a '+' entry is
                        // multiplied by the same quantity.
                        min = multiplica;
                        int montoEntero = Integer.parseInt(token_precio[producto])*multiplica;
                        int unit = Integer.parseInt(token_precio[producto]);

                        if (producto == 0 && vacio == true) {
                        }else {
                            //operacion para suma
                            addProduct(unit, montoEntero, min);

                                nombre_producto.setText("");
                            cantidad_producto.setText("1");
                            precio_producto_neto.setText("");
                            precio_producto_total.setText("");
                        }



                    }else{
                        //NORMAL
                        int valor = Integer.parseInt(token_precio[producto]);
                        // With quantity 1, the term is both the unit price and the value.
                        int quantity2 = Integer.parseInt(token_precio[producto]);

                        addProduct(quantity2, valor);

                            nombre_producto.setText("");
                        cantidad_producto.setText("1");
                        precio_producto_neto.setText("");
                        precio_producto_total.setText("");
                    }

                }
                total_inputScreen = total_inputScreen + NumberFormat.getIntegerInstance().format(totalPrice);
                pagar = pagar+total_inputScreen;
                // Runs once per term, so the list refreshes after each row is added.
                adapter.notifyDataSetChanged();
            }

        } else{
            //sin multiplicacion
            String token_precio[] = screen_text.split("\\+");

            String total_inputScreen = "$";
            String pagar = "Pagar total ";

            int quantity = 1;
            int min = 0;
            int monto = 0;
            boolean vacio = false;

            for (int producto = 0; producto < token_precio.length; producto++) {

                if (token_precio[producto].contains("-")) {

                    String resta[] = token_precio[producto].split("\\-");

                    for (int n = 0; n < resta.length; n++) {

                        if (n == 0) {
                            //opera multiplica en restar
                            if (resta[n].contains("x")) {
                                String producto_multiplicado[] = resta[n].split("x");
                                int factor = 1;
                                min = 0;
                                monto = 1;

                                for(String multiTerm : producto_multiplicado){

                                    factor = Integer.parseInt(multiTerm);

                                    if (min == 0){
                                        min = factor ;
                                    } else {
                                        if (min > factor){
                                            min = factor;
                                        }
                                    }
                                    monto = factor * monto;
                                }


                                if (producto == 0 && vacio == true){
                                }else {
                                    addProduct(monto / min, monto, min);
                                }

                            } else {

                                int valor = Integer.parseInt(resta[n]);
                                int quantityR = Integer.parseInt(resta[n]);

                                if (producto == 0 && vacio == true) {

                                } else {
                                    addProduct(quantityR, valor);
                                }


                            }

                        }
                        else {
                            //segundo valor negativo
                            if (resta[n].contains("x")) {

                                //opera multiplica negativo
                                String producto_multiplicado[] = resta[n].split("x");
                                int factor = 1;
                                min = 1;

                                for (String multiTerm : producto_multiplicado) {
                                    factor = Integer.parseInt(multiTerm);
                                    min = factor * min;

                                }

                            } else {
                                int quantityN = Integer.parseInt(resta[n]);

                            }

                        }
                    }


                } else {

                    //precio normal
                    if (multiplica >= 2) {
                        String multiplicate[] = token_precio[producto].split("x");
                        int quantity3 = 1;
                        min = 0;
                        int montoEntero = 0;

                        quantity = multiplica;
                            if (min == 0) {
                                min = quantity;
                            } else {
                                if (min > quantity) {
                                    min = quantity;
                                }
                            }

                            montoEntero = quantity3 * multiplica;
                        int quantity2 = Integer.valueOf(montoEntero);

                        if (producto == 0 && vacio == true){
                        }else {
                            //operacion para suma
                            addProduct(quantity2, montoEntero, min);
                        }

                    } else {
                        //NORMAL
                        int valor = Integer.parseInt(token_precio[producto]);
                        int quantity2 = Integer.parseInt(token_precio[producto]);

                        addProduct(quantity2, valor);


                    }

                }
            }
            total_inputScreen = total_inputScreen + NumberFormat.getIntegerInstance().format(totalPrice);
            pagar = pagar+total_inputScreen;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a row of type 0 from the current product name. With dividetotal 0 the numbers are
     * stored as given; with 1, unit and value are each divided by 1.19 and truncated, and
     * totalPrice grows by the converted value. Example: a value of 1000 becomes 840.
     */
    public void addProduct(int unit,int value){
        String producto = ""+nombre_producto.getText();
        if (dividetotal == 0){
            productItems.add(new ProductItem(producto+" ",unit,value,0));
            totalPrice = totalPrice + value;
        }
        if (dividetotal == 1){
            // price entered with tax included: convert to net
            int prod_neto = (int) (Float.valueOf(unit)/1.19);
            // Because unit and value are truncated separately, unit times quantity need not equal
            // value: unit 333 and value 999 become 279 and 839, and 279 × 3 = 837.
            int prod_total = (int) (Float.valueOf(value)/1.19);
            totalPrice=totalPrice+prod_total;
            productItems.add(new ProductItem(producto+" ",prod_neto,prod_total,0));
        }

    }
    /**
     * Same as the two-argument version. cant is accepted but not stored in the row.
     */
    public void addProduct(int unit,int value,int cant){
        // The row holds no quantity field; getProductList later recovers the quantity as value /
        // unit, so (500, 1500, 3) stores unit 500 and value 1500 and adds 1500 to totalPrice.
        if (dividetotal == 0){
            totalPrice = totalPrice + value;
            String producto = "" + nombre_producto.getText();
            productItems.add(new ProductItem(producto + " ", unit, value, 0));
        }
        if (dividetotal == 1){
            String producto = "" + nombre_producto.getText();
            int prod_neto = (int) (Float.valueOf(unit)/1.19);
            int prod_total = (int) (Float.valueOf(value)/1.19);
            totalPrice=totalPrice+prod_total;

            productItems.add(new ProductItem(producto + " ", prod_neto, prod_total, 0));
        }
    }

    /**
     * Builds the adapter over productItems, so onCreateView must create that list first. A row's
     * delete button calls removeProduct with the row's position.
     */
    public void buildRecyclerView(View v){
        recyclerView = (RecyclerView) v.findViewById(R.id.RecyclerView);
        layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setHasFixedSize(true);
        adapter = new ProductAdapter(productItems);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void OnDeleteClick(int position) {
                removeProduct(position);
            }
        });
    }
    /**
     * The quantity is derived as value / unit with integer division, which needs each unit to be
     * non-zero: unit 500 and value 1500 give 3.
     */
    public void getProductList(){
        productList = new String[productItems.size()];
        productCantUnitList = new int[productItems.size()];
        productPriceUnitList = new int[productItems.size()];
        productPriceList = new int[productItems.size()];
        for(int i=0;i<productItems.size();i++){
            ProductItem product = productItems.get(i);
            productList[i] = product.getName();
            productCantUnitList[i] = product.getIntValue()/product.getIntUnit();
            productPriceUnitList[i] = product.getIntUnit();
            productPriceList[i] = product.getIntValue();
        }
    }

    /**
     * Removes the row and undoes its effect on totalPrice. Type 0 rows, the only kind addProduct
     * creates, are subtracted; rows of any other type have their value added back. The position
     * must be a valid index, or get throws IndexOutOfBoundsException.
     */
    public void removeProduct(int position){
        ProductItem removedItem = productItems.get(position);
        productItems.remove(position);

        if(removedItem.getType()==0) {
            totalPrice = totalPrice - removedItem.getIntValue();
        } else{
            totalPrice = totalPrice + removedItem.getIntValue();
        }

        String total_inputScreen = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
        String pagar = "Pagar total "+total_inputScreen;
        adapter.notifyItemRemoved(position);
    }

    /**
     * Looks up the adapter and then the printer through BluetoothUtil and opens a socket, showing
     * a toast on each failure and on success. isBluetoothOpen only records whether an adapter was
     * found. An IOException while opening the socket prints the stack trace and returns with no
     * toast.
     */
    public void LoadBluetoothPrinter(){
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();

        if (null == mBluetoothAdapter) {
            Toast.makeText(getContext(),
                    R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG)
                    .show();
            isBluetoothOpen = false;
            return;
        } else {
            isBluetoothOpen = true;
        }

        mBluetoothPrinterDevice = BluetoothUtil
                .getIposPrinterDevice(mBluetoothAdapter);

        if (null == mBluetoothPrinterDevice) {
            Toast.makeText(getContext(),
                    R.string.get_BluetoothPrinterDevice_fail,
                    Toast.LENGTH_LONG).show();
            return;
        }

        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(getContext(),
                R.string.get_BluetoothPrinterDevice_success,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads back the arguments written by newInstance; if there are none, every string field
        // stays null.
        View v = inflater.inflate(R.layout.fragment_factura_afecta_two, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // auth and auth_token read the same key, and id_usuario and usuario_id get the same
            // value because newInstance stores it under both keys.
            auth = bundle.getString("auth_token");
            id_usuario = bundle.getString("id");
            auth_token = bundle.getString("auth_token");
            nombre_comercio = bundle.getString("nombre_comercio");
            nombre_usuario = bundle.getString("nombre_usuario");
            rut_comercio = bundle.getString("rut_comercio");
            usuario_id = bundle.getString("usuario_id");
            ciudad = bundle.getString("ciudad");
            direccion = bundle.getString("direccion");
            telefono = bundle.getString("telefono");
            rut_clienteV = bundle.getString("rut_cliente");
            nombre_clienteV = bundle.getString("nombre_cliente");
            giro_clienteV = bundle.getString("giro_cliente");
            direccion_clienteV = bundle.getString("direccion_cliente");
            email_clienteV = bundle.getString("email_cliente");
            comuna_clienteV = bundle.getString("comuna_cliente");
            rut_usuario_comercio = bundle.getString("rut_usuario_comercio");
        }

        // Must be set before esta_habilitado, which hands it to the request queue and later uses
        // it for dialogs, logout and finish.
        activity = (AppCompatActivity) getActivity();

        // The list must exist before buildRecyclerView builds the adapter over it.
        productItems = new ArrayList<>();

        // Both flags stay false until the reply arrives, so until then the send button does
        // nothing.
        comercio_habilitado = false;
        usuario_habilitado = false;

        // Sends the status request; the reply is handled later in its callback, after the rest of
        // this method has run.
        esta_habilitado();

        buildRecyclerView(v);

        button_enter = (Button) v.findViewById(R.id.button_enter);
        button_send = (Button) v.findViewById(R.id.button_send);
        precio_producto_neto = (TextView) v.findViewById(R.id.precio_producto);
        precio_producto_total = (TextView) v.findViewById(R.id.precio_producto2);
        nombre_producto = (TextView) v.findViewById(R.id.nombre_producto);
        cantidad_producto = (TextView) v.findViewById(R.id.cantidad_producto);

        // A focus change in either direction clears the other price field. Moving from one field
        // to the other therefore erases the value left behind, so only one price is entered at a
        // time.
        precio_producto_neto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                precio_producto_total.setText("");
            }
        });
        precio_producto_total.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                precio_producto_neto.setText("");
            }
        });

        // Runs updateProducts when either price field has text. updateProducts clears both fields
        // once it adds a row, so after a normal entry the second check finds them empty and the
        // entry is not added twice.
        button_enter.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!precio_producto_neto.getText().toString().isEmpty()) {
                    if(TextUtils.isEmpty(cantidad_producto.getText().toString())) {
                        cantidad_producto.setText("1");
                    }
                    updateProducts();
                }
                if (!precio_producto_total.getText().toString().isEmpty()) {
                    if(TextUtils.isEmpty(cantidad_producto.getText().toString())) {
                        cantidad_producto.setText("1");
                    }
                    updateProducts();
                }
            }
        });

        button_send.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithCashDirect();
            }
        });

        return v;
    }
    /**
     * Does nothing unless the total is positive and both flags from esta_habilitado are true.
     * Otherwise it rebuilds the arrays and starts FacturaPrintingActivity with the total,
     * metodo_pago 1, the four row arrays, and the merchant and client data taken from the
     * arguments.
     */
    public void payWithCashDirect(){

        if(totalPrice > 0 && comercio_habilitado && usuario_habilitado) {

            getProductList();
            Intent intent = new Intent(getContext(), FacturaPrintingActivity.class);
            intent.putExtra("total", totalPrice);
            intent.putExtra("metodo_pago",1);
            intent.putExtra("product_names",productList);
            intent.putExtra("product_prices",productPriceList);
            intent.putExtra("product_unit_prices",productPriceUnitList);
            intent.putExtra("product_unit_cant",productCantUnitList);
            intent.putExtra("rut_comercio",rut_comercio);
            intent.putExtra("nombre_comercio",nombre_comercio);
            intent.putExtra("rut_usuario_comercio",rut_usuario_comercio);
            intent.putExtra("nombre_usuario",nombre_usuario);
            intent.putExtra("direccion",direccion);
            intent.putExtra("ciudad",ciudad);
            intent.putExtra("telefono",telefono);
            intent.putExtra("auth_token",auth_token);
            intent.putExtra("rut_cliente",rut_clienteV);
            intent.putExtra("nombre_cliente",nombre_clienteV);
            intent.putExtra("giro_cliente",giro_clienteV);
            intent.putExtra("direccion_cliente",direccion_clienteV);
            intent.putExtra("comuna_cliente",comuna_clienteV);
            intent.putExtra("email_cliente",email_clienteV);
            startActivity(intent);
        }
    }

    /**
     * POSTs rut_comercio and nombre_usuario as a JSON body, sends auth_token as a Bearer header,
     * and sets the two flags from the string in the reply's "codigo" field.
     */
    public void esta_habilitado(){

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio",nombre_usuario);
        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/consultar/contrato/habilitado", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the reply has no "codigo", getString throws JSONException, the empty
                    // catch swallows it and the flags stay unchanged; codes the switch does not
                    // list also leave them unchanged.
                    String codigo_respuesta = response.getString("codigo");

                    switch (codigo_respuesta){
                        // The only case that sets both flags to true, and so the only one that
                        // lets payWithCashDirect proceed.
                        case "200":{
                            comercio_habilitado = true;
                            usuario_habilitado = true;
                        } break;

                        // Both flags become false, and dismissing or cancelling the dialog calls
                        // logout.
                        case "417":{
                            comercio_habilitado = false;
                            usuario_habilitado = false;

                            AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
                            alert_builder.setMessage(R.string.todo_inhabilitado_message)
                                    .setTitle(R.string.todo_inhabilitado_title)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            logout();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            logout();
                                        }
                                    });
                            AlertDialog alertDialog = alert_builder.create();
                            alertDialog.show();

                        } break;

                        // Only the user flag becomes false; as with 417, the dialog calls logout
                        // when it is dismissed or cancelled.
                        case "418":{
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
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            logout();
                                        }
                                    });
                            AlertDialog alertDialog = alert_builder.create();
                            alertDialog.show();
                        } break;

                        // Only the merchant flag becomes false. This dialog has no listeners, so
                        // the screen stays open, but sending remains blocked.
                        case "419":{
                            comercio_habilitado = false;
                            usuario_habilitado = true;

                            AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
                            alert_builder.setMessage(R.string.comercio_inhabilitado_message)
                                    .setTitle(R.string.comercio_inhabilitado_title);
                            AlertDialog alertDialog = alert_builder.create();
                            alertDialog.show();

                        } break;

                        // Both flags become false and the host activity closes at once, without a
                        // dialog and without clearing the stored login.
                        case "420":{
                            comercio_habilitado = false;
                            usuario_habilitado = false;
                            activity.finish();
                        }break;

                    }

                } catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every branch is empty, so a failed request leaves both flags at false and
                // sending stays blocked on this screen.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Built on each call, so the Bearer value uses whatever auth_token holds when
                // Volley asks for the headers.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer "+auth_token);
                return headers;
            }
        };
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // getInstance receives the activity, so activity has to be assigned before this method
        // runs.
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonRequest);
    }
    /**
     * Marks the user as logged out in the "login" preferences, wipes everything in "shop_info",
     * then closes the host activity. apply updates the in-memory values at once and writes to disk
     * in the background.
     */
    private void logout(){
        SharedPreferences shared = activity.getSharedPreferences("login",Context.MODE_PRIVATE);
        shared.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();

        shared = activity.getSharedPreferences("shop_info",Context.MODE_PRIVATE);
        shared.edit().clear().apply();

        activity.finish();
    }
}
