/*
 * Runs a point-of-sale calculator screen. A keypad builds an expression of amounts on a text
 * screen, where "x" multiplies and "-" marks discounts. The enter key turns that expression into
 * product and discount rows in a RecyclerView and keeps a running totalPrice; removing a row
 * through the adapter's delete click reverses that row's effect on the total. Before paying,
 * getProductList merges every discount row into one and copies names and values into parallel
 * arrays, which go to PayMethodDialog or PrintingActivity. Payment only goes ahead once the reply
 * to the enablement request started in onCreate has set both flags, and the shared
 * BluetoothController drives the printer button's color and its reconnect prompts.
 */
package com.cylania.cylania.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.cylania.cylania.BluetoothController;
import com.cylania.cylania.DataStructure.DatabaseHelper;
import com.cylania.cylania.DeviceList;
import com.cylania.cylania.MainActivity;
import com.cylania.cylania.PayMethodDialog;
import com.cylania.cylania.PrintingActivity;
import com.cylania.cylania.Product.ProductAdapter;
import com.cylania.cylania.Product.ProductItem;
import com.cylania.cylania.R;
import com.cylania.cylania.VolleyQueue;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * onCreate must run before onCreateView, because it sets activity and application, which the view
 * setup, updatePrinterState and the button listeners all use.
 */
public class MainFragment extends Fragment {
    /**
     * Host callback, set in onAttach and cleared in onDetach; onButtonPressed checks it for null
     * before calling it.
     */
    private OnFragmentInteractionListener mListener;

    // Info tendero
    private String auth_token;
    /**
     * These shop and user values are copied from the arguments in onCreate and passed unchanged to
     * the payment dialog or the printing activity; rut_comercio and nombre_usuario also form the
     * body of the enablement request.
     */
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String tipo_boleta;
    /**
     * "no_address", the default given in onCreate, makes the printer button open DeviceList to
     * choose a device instead of reconnecting to a stored one.
     */
    private String printer_address;
    /**
     * Both flags start false and only the enablement response sets them; payWithCash and
     * payWithCashDirect do nothing until both are true, so the pay buttons stay inert while the
     * request is pending or after it fails.
     */
    private boolean comercio_habilitado;
    private boolean usuario_habilitado;
    /**
     * Set true only when the printer button starts a connection, and cleared by the next Bluetooth
     * status callback, so the "printer not found" dialog appears only for a failed attempt the
     * user started.
     */
    private boolean conectando_impresora;

    // Producto
    String nombre_producto = null;

    private AppCompatActivity activity;
    private FragmentManager manager;

    private BluetoothAdapter bluetoothAdapter;

    private BaseApplication application;

    // Botones
    Button button_0;
    Button button_00;
    Button button_000;
    Button button_1;
    Button button_2;
    Button button_3;
    Button button_4;
    Button button_5;
    Button button_6;
    Button button_7;
    Button button_8;
    Button button_9;
    Button button_clear;
    Button button_sub;
    Button button_mult;
    Button button_send;
    Button button_send_direct;
    Button button_enter;
    Button button_printer_state;
    Button button_boleta_state;
    ImageView button_c;
    /**
     * Optional label for the next entry; pressing a digit from 1 to 9 shows it, and the enter key
     * reads, hides and empties it.
     */
    TextView text_view_edit_item;

    // Recycler View
    ArrayList<ProductItem> productItems;
    /**
     * Created in buildRecyclerView with productItems; each change to that list in this class is
     * followed by a notify call on this adapter.
     */
    ProductAdapter adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    // Productos y precios
    String[] productList;
    /**
     * Parallel to productList: entry i holds getIntValue of row i. getProductList rebuilds both
     * arrays just before each payment.
     */
    int[] productPriceList;

    // Text views
    TextView numeric_screen;
    /**
     * Shows totalPrice as "$" followed by the grouped integer; it is updated together with the pay
     * button text.
     */
    TextView total_screen;

    // Variables de estado
    int totalPrice;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Puts every value into the arguments bundle under the same keys onCreate reads back, so the
     * values come back if the system recreates the fragment from its arguments.
     */
    public static MainFragment newInstance(String nombre_comercio, String rut_comercio, String nombre_usuario,
                                           String rut_usuario_comercio, String direccion, String ciudad,
                                           String telefono, String auth_token, String printer_address,
                                           String tipo_boleta) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("auth_token", auth_token);
        args.putString("printer_address", printer_address);
        args.putString("tipo_boleta", tipo_boleta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tipo_boleta and printer_address fall back to "AFECTA" and "no_address" when their
        // argument is null or missing; the other fields stay null in that case, and they all stay
        // null if there are no arguments at all.
        Bundle args = getArguments();
        if (args != null) {
            auth_token = args.getString("auth_token");
            rut_comercio = args.getString("rut_comercio");
            nombre_comercio = args.getString("nombre_comercio");
            rut_usuario_comercio = args.getString("rut_usuario_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            direccion = args.getString("direccion");
            ciudad = args.getString("ciudad");
            telefono = args.getString("telefono");
            tipo_boleta = args.getString("tipo_boleta", "AFECTA");
            printer_address = args.getString("printer_address", "no_address");
        }

        // Assumes the host is an AppCompatActivity; other code here also casts it to MainActivity
        // and casts its application context to BaseApplication.
        activity = (AppCompatActivity) getActivity();

        // Starts the asynchronous enablement request. It reads rut_comercio, nombre_usuario,
        // auth_token and activity, so it has to come after the arguments are read and activity is
        // set.
        esta_habilitado();

        manager = getFragmentManager();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        application = (BaseApplication) activity.getApplicationContext();

        // Volley delivers the reply on the main thread after onCreate has returned, so these
        // resets run before the response handler can set the flags; any reply it does not handle
        // leaves both false.
        comercio_habilitado = false;
        usuario_habilitado = false;

        // Escuchar cuando el bluetooth cambie de estado
        application.bluetoothController.setBluetoothListener(new BluetoothController.BluetoothListener() {
            @Override
            public void onBluetoothChange(final boolean status) {
                // Llega tambien desde el hilo de la conexion: la pantalla cambia en el hilo principal
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each status change refreshes the button. The failure dialog also needs
                        // an attempt the user started and a false status, and the attempt flag is
                        // cleared either way, so a later disconnect does not reopen the dialog.
                        updatePrinterState();
                        if (conectando_impresora && !status) {
                            impresoraNoEncontrada();
                        }
                        conectando_impresora = false;
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        activity.setTitle("Menú");

        // Declarar elementos relevantes
        productItems = new ArrayList<>();

        // The total and the row list start fresh each time the view is built; buildRecyclerView
        // needs productItems to exist first, because it hands that list to the adapter.
        totalPrice = 0;

        // Construir recyclerview
        this.buildRecyclerView(view);

        // Tipo de boleta
        tipo_boleta = "AFECTA";

        // Teclado numerico
        button_1 = view.findViewById(R.id.button_1);
        button_2 = view.findViewById(R.id.button_2);
        button_3 = view.findViewById(R.id.button_3);
        button_4 = view.findViewById(R.id.button_4);
        button_5 = view.findViewById(R.id.button_5);
        button_6 = view.findViewById(R.id.button_6);
        button_7 = view.findViewById(R.id.button_7);
        button_8 = view.findViewById(R.id.button_8);
        button_9 = view.findViewById(R.id.button_9);
        button_0 = view.findViewById(R.id.button_0);
        button_00 = view.findViewById(R.id.button_00);
        button_000 = view.findViewById(R.id.button_000);


        button_c = view.findViewById(R.id.button_c);
        button_sub = view.findViewById(R.id.button_sub);
        button_mult = view.findViewById(R.id.button_mult);

        button_send = view.findViewById(R.id.button_send);
        button_send_direct = view.findViewById(R.id.clear_all);
        button_enter = view.findViewById(R.id.button_enter);
        text_view_edit_item = view.findViewById(R.id.button_edit);

        numeric_screen = view.findViewById(R.id.numeric_screen);
        total_screen = view.findViewById(R.id.total_screen);

        button_printer_state = view.findViewById(R.id.printer_state);
        button_boleta_state = view.findViewById(R.id.boleta_excenta);

        // Color boton impresora
        this.updatePrinterState();

        // Lógica boton numero 1
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Digits 1 to 9 show the name field, so an entry can be labelled before enter is
                // pressed; the zero keys do not show it.
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("1");
            }
        });

        // Lógica boton numero 2
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("2");
            }
        });

        // Lógica boton numero 3
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("3");
            }
        });

        // Lógica boton numero 4
        button_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("4");
            }
        });

        // Lógica boton numero 5
        button_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("5");
            }
        });

        // Lógica boton numero 6
        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("6");
            }
        });

        // Lógica boton numero 7
        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("7");
            }
        });

        // Lógica boton numero 8
        button_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("8");
            }
        });

        // Lógica boton numero 9
        button_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("9");
            }
        });

        // Lógica boton numero 0
        button_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeros are refused on an empty screen or right after an operator, so no amount
                // starts with 0: on "5x" the 0 key does nothing, and on "5x2" it gives "5x20".
                String valor = numeric_screen.getText().toString();
                if (!(valor.isEmpty()) && !(valor.endsWith("+")) && !(valor.endsWith("-")) && !(valor.endsWith("x"))) {
                    actualizarPantallaCalculadora("0");
                }
            }
        });

        // Lógica boton numero 00
        button_00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the single 0 key; "00" and "000" can only extend an amount that
                // already has a leading nonzero digit.
                String valor = numeric_screen.getText().toString();
                if (!(valor.isEmpty()) && !(valor.endsWith("+")) && !(valor.endsWith("-")) && !(valor.endsWith("x"))) {
                    actualizarPantallaCalculadora("00");
                }
            }
        });

        // Lógica boton numero 000
        button_000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valor = numeric_screen.getText().toString();
                if (!(valor.isEmpty()) && !(valor.endsWith("+")) && !(valor.endsWith("-")) && !(valor.endsWith("x"))) {
                    actualizarPantallaCalculadora("000");
                }
            }
        });

        // Lógica boton resta
        button_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A minus is allowed on an empty screen, where it makes the first amount a
                // discount in updateProducts, but never twice in a row or right after "x".
                if (!(numeric_screen.getText().toString().endsWith("-")) && !(numeric_screen.getText().toString().endsWith("x"))) {
                    String valor = numeric_screen.getText().toString() + "-";
                    numeric_screen.setText(valor);
                }
            }
        });

        // Lógica boton multiplica
        button_mult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valor = numeric_screen.getText().toString();
                // "x" needs a number before it and cannot follow another operator. A term, and
                // each piece after a "-", can hold only one "x".
                if (!(valor.isEmpty()) && !(valor.endsWith("-")) && !(valor.endsWith("x"))) {
                    if (!(valor.contains("x"))) {
                        valor = valor + "x";
                        numeric_screen.setText(valor);
                    } else if (valor.contains("-")) {
                        // Example: "5x100" already has an "x" and no "-", so the key is refused;
                        // "5x100-3" splits into a last piece "3" with no "x", so the screen
                        // becomes "5x100-3x".
                        String[] pieces = valor.split("\\-");
                        if (!pieces[pieces.length - 1].contains("x")) {
                            valor = valor + "x";
                            numeric_screen.setText(valor);
                        }
                    }
                }

            }
        });

        // Lógica boton agregar item
        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty screen, or a lone minus, is ignored because updateProducts reads the
                // first character and would fail on an empty string.
                if (!(numeric_screen.getText().toString().isEmpty()) && !numeric_screen.getText().toString().equals("-")) {
                    // The typed name becomes nombre_producto, and the first product row added by
                    // updateProducts takes it; an empty field leaves the default "ítem N" label.
                    String nombre = String.valueOf(text_view_edit_item.getText());
                    if (nombre.isEmpty()) {
                        nombre_producto = null;
                    } else {
                        nombre_producto = nombre;
                    }
                    // Hidden and emptied so the next entry starts without a name until a digit key
                    // shows the field again.
                    text_view_edit_item.setVisibility(View.INVISIBLE);
                    text_view_edit_item.setText("");
                    updateProducts();
                }
            }
        });

        // Lógica boton borrar último numero
        button_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valor = numeric_screen.getText().toString();
                if (!(valor.isEmpty())) {
                    numeric_screen.setText(valor.substring(0,valor.length()-1));
                }
                // Clearing the error removes the length warning set by
                // actualizarPantallaCalculadora, even when there was nothing left to delete.
                numeric_screen.setError(null);
            }
        });

        // Lógica boton para iniciar Bluetooth
        button_printer_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: with Bluetooth off, the system is asked to turn it on; with it on
                // but no connection, DeviceList opens when no printer is stored, and otherwise the
                // stored printer is reconnected; when already connected, nothing happens.
                if (!(bluetoothAdapter.isEnabled())) {
                    // Activar Bluetooth
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 0);
                } else if (!(application.bluetoothController.checkBluetoothStatus())) {
                    if (printer_address.equals("no_address")) {
                        // Started from the activity rather than the fragment, so the activity
                        // receives the result with the chosen device.
                        Intent BTIntent = new Intent(activity.getApplicationContext(), DeviceList.class);
                        activity.startActivityForResult(BTIntent, 0);
                    } else {
                        // The connection runs on a thread; the listener hears its outcome and
                        // shows impresoraNoEncontrada when it fails.
                        conectando_impresora = true;
                        application.bluetoothController.connectBluetooth();
                    }
                }
            }
        });

        // Lógica boton estado factura
        button_boleta_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle changes the button text, tipo_boleta and the background color
                // together.
                updateBoletaState();
            }
        });

        // Lógica boton pagar con efectivo
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWithCash();
            }
        });

        // Lógica boton pagar directo con efectivo
        button_send_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes straight to PrintingActivity with metodo_pago 1 instead of showing
                // PayMethodDialog.
                payWithCashDirect();
            }
        });

        // Green matches the "AFECTA" value tipo_boleta is given earlier in this method, whatever
        // the argument held; updateBoletaState then flips text, field and color together.
        button_boleta_state.setBackgroundColor(getResources().getColor(R.color.greenwather));

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener fails here at attach time,
        // not at a later callback.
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
        // Cleared so the fragment keeps no reference to the activity after it is detached.
        mListener = null;
    }

    // Actualizar los productos y totas según la calculadora
    public void updateProducts() {
        // Parses the whole screen expression, clears the screen and adds one row per amount: the
        // first piece of each term becomes a product and the pieces after a "-" become discounts,
        // while a leading "-" makes the first piece a discount as well. The enter key makes sure
        // the text is neither empty nor a lone "-".
        boolean hay_resta_inicial = false;
        String screen_text = this.numeric_screen.getText().toString();
        this.numeric_screen.setText("");

        // Example: "-300" becomes "300" with the flag set, which gives addDiscount(300, 300) and
        // lowers the total by 300.
        if (screen_text.substring(0,1).equals("-")) {
            screen_text = screen_text.substring(1);
            hay_resta_inicial = true;
        }

        // The text is split on "+" into terms; each term is then checked first for "-" and then
        // for "x".
        String[] terms = screen_text.split("\\+");

        // Agregar productos al recycler view
        for (int i=0; i<terms.length; i++) {
            // Example: "1000-200" is one term whose pieces are "1000" and "200", giving
            // addProduct(1000, 1000) and addDiscount(200, 200), so the total rises by 800.
            if (terms[i].contains("-")) {
                // Java's split drops trailing empty strings, so a trailing operator is ignored:
                // "1000-" yields the single piece "1000", and "5x" later yields the single factor
                // "5".
                String[] pieces = terms[i].split("\\-");
                for (int k=0; k<pieces.length; k++) {
                    // Only the first piece of a term can be a product; every later piece came
                    // after a "-" and is always a discount.
                    if (k == 0) {
                        if (pieces[k].contains("x")) {
                            String[] factors = pieces[k].split("x");
                            int price = 1;
                            // menor keeps the smallest factor and is shown as the quantity in the
                            // row label, so "3x1500" gives a row labelled "(3)" priced 4500.
                            int menor = 0;
                            int value_final = 0;
                            for (String s : factors) {
                                int factor = Integer.parseInt(s);
                                Log.e("cuanto multiplica1",String.valueOf(factor));
                                if (menor == 0) {
                                    menor = factor;
                                } else if (menor > factor) {
                                    menor = factor;
                                }
                                price = price * factor;
                            }
                            // With a leading "-", the full product of the first piece is
                            // subtracted as a discount; in this branch the value argument stays 0.
                            if (i == 0 && hay_resta_inicial) {
                                addDiscount(value_final, price);
                            } else {
                                addProduct(value_final, price, menor);
                            }
                        } else {
                            // A plain piece uses the same number as both value and price.
                            int price = Integer.parseInt(pieces[k]);
                            int value_final = Integer.parseInt(pieces[k]);
                            if (i == 0 && hay_resta_inicial) {
                                addDiscount(value_final, price);
                            } else {
                                addProduct(value_final, price);
                            }
                        }
                    } else {
                        // Example: "1000-2x50" subtracts the product of the later piece, so the
                        // row is a discount of 100 and the total rises by 900.
                        if (pieces[k].contains("x")) {
                            String[] factors = pieces[k].split("x");
                            int price = 1;
                            int value_final = 0;
                            for (String s : factors) {
                                int factor = Integer.parseInt(s);
                                Log.e("cuanto multiplica2",String.valueOf(factor));
                                price = price * factor;
                            }
                            addDiscount(value_final, price);
                        } else {
                            int price = Integer.parseInt(pieces[k]);
                            int value_final = Integer.parseInt(pieces[k]);
                            addDiscount(value_final, price);
                        }
                    }
                }
            } else if (terms[i].contains("x")) {
                String[] factors = terms[i].split("x");
                int price = 1;
                int menor = 0;
                int value_final = 0;
                for (String s : factors) {
                    int factor = Integer.parseInt(s);
                    Log.e("cuanto multiplica3",String.valueOf(factor));
                    if (menor == 0) {
                        menor = factor;
                    } else if (menor > factor) {
                        menor = factor;
                    }
                    // value_final is captured before each multiplication, so it ends as the
                    // product of every factor except the last: "5x1000" gives value 5, price 5000
                    // and quantity 5.
                    value_final = price;
                    price = price * factor;
                }
                if (i == 0 && hay_resta_inicial) {
                    addDiscount(value_final, price);
                } else {
                    addProduct(value_final, price, menor);
                }
            } else {
                // A plain term such as "2500" adds a product with value and price 2500, unless it
                // is the first term after a leading "-".
                int price = Integer.parseInt(terms[i]);
                int value_final = Integer.parseInt(terms[i]);
                if (i == 0 && hay_resta_inicial) {
                    addDiscount(value_final, price);
                } else {
                    addProduct(value_final, price);
                }
            }
        }

        // Actualizar textos
        String valor = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
        // The pay button and the total label show the same formatted figure; 12500 appears as
        // "$12,500", with a separator that depends on the locale.
        String texto_boton = "Pagar total " + valor;
        this.button_send.setText(texto_boton);
        this.total_screen.setText(valor);
        // A full refresh is used because one call may have added several rows.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds price to the total and appends a type 0 row. A stored name is used once and then
     * cleared; otherwise the label is "ítem" plus the row count plus one, and that count includes
     * discount rows.
     */
    public void addProduct(int value, int price) {
        this.totalPrice = this.totalPrice + price;
        if (this.nombre_producto != null) {
            this.productItems.add(new ProductItem(nombre_producto + "   ", value, price, 0));
        } else {
            this.productItems.add(new ProductItem("ítem " + Integer.toString(productItems.size() + 1) + "   ", value, price, 0));
        }
        nombre_producto = null;
    }

    /**
     * Same as the two-argument form but adds the quantity in parentheses, for example "ítem 2 (3)"
     * when one row already exists.
     */
    public void addProduct(int value, int price, int cant) {
        this.totalPrice = this.totalPrice + price;
        if (this.nombre_producto != null) {
            this.productItems.add(new ProductItem(nombre_producto + " (" + Integer.toString(cant) + ")", value, price, 0));
        } else {
            this.productItems.add(new ProductItem("ítem " + Integer.toString(productItems.size() + 1) + " (" + Integer.toString(cant) + ")", value, price, 0));
        }

        nombre_producto = null;
    }

    /**
     * Discount rows are type 1 with a fixed label and subtract price from the total;
     * nombre_producto is left alone, so a pending name still goes to the next product row.
     */
    public void addDiscount(int value, int price) {
        this.totalPrice = this.totalPrice - price;
        this.productItems.add(new ProductItem("descuento ", value, price, 1));
    }

    /**
     * Replaces every discount row with a single row worth the sum of their getIntValue, so the
     * payment data carries one discount line.
     */
    private void descuentoTotal() {
        ArrayList<Integer> descuentos = new ArrayList<Integer>();
        int total_descuentos = 0;

        // Recolectar todos los descuentos
        int i = this.productItems.size() - 1;
        // Walking from the end records the indices in descending order, so removing them one at a
        // time below never shifts an index that is still waiting to be removed.
        while (i > -1) {
            ProductItem productItem = this.productItems.get(i);
            if (productItem.getType() == 1) {
                descuentos.add(i);
                total_descuentos = total_descuentos + productItem.getIntValue();
            }
            i--;
        }

        // Si hay algún descuento
        if (descuentos.isEmpty() == false) {
            // Eliminar todos los descuentos
            for (int k : descuentos) {
                // removeProduct adds each discount's getIntValue back to totalPrice and refreshes
                // the labels; the merged discount added afterwards subtracts the sum once.
                this.removeProduct(k);
            }

            // Añadir el descuento total
            this.addDiscount(0, total_descuentos);

            // Actualizar los valores en la interfaz
            String valor = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
            String texto_boton = "Pagar total " + valor;
            this.button_send.setText(texto_boton);
            this.total_screen.setText(valor);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has to run just before a payment is built: it first merges the discounts, then rebuilds
     * productList and productPriceList in row order from getName and getIntValue, so index i
     * matches across both arrays.
     */
    public void getProductList() {
        this.descuentoTotal();

        this.productList = new String[this.productItems.size()];
        this.productPriceList = new int[this.productItems.size()];

        for (int i = 0; i < this.productItems.size(); i++) {
            ProductItem productItem = this.productItems.get(i);
            this.productList[i] = productItem.getName();
            this.productPriceList[i] = productItem.getIntValue();
        }
    }

    /**
     * Reverses a row's effect on the total: type 0 rows subtract their getIntValue and any other
     * type adds it back. position must be a valid index in productItems, or the get call throws.
     */
    public void removeProduct(int position) {
        ProductItem productItem = this.productItems.get(position);
        this.productItems.remove(position);

        // Solucionar descuentos
        if (productItem.getType() == 0) {
            this.totalPrice = this.totalPrice - productItem.getIntValue();
        } else {
            this.totalPrice = this.totalPrice + productItem.getIntValue();
        }

        String valor = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
        String texto_boton = "Pagar total " + valor;

        this.button_send.setText(texto_boton);
        this.total_screen.setText(valor);
        // Only the removed row is notified; descuentoTotal, which removes several rows, follows up
        // with a full refresh.
        this.adapter.notifyItemRemoved(position);
    }

    /**
     * Needs productItems to exist already. The adapter's delete click passes the row position to
     * removeProduct, so the total stays in step with the list.
     */
    public void buildRecyclerView(View v) {
        this.recyclerView = v.findViewById(R.id.RecyclerView);
        layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setHasFixedSize(true);
        this.adapter = new ProductAdapter(productItems);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);

        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void OnDeleteClick(int position) {
                removeProduct(position);
            }
        });
    }

    /**
     * Does nothing unless the total is positive and the enablement reply has set both flags; the
     * dialog receives the merged product arrays, the shop data, the token and tipo_boleta.
     */
    public void payWithCash() {
        if(totalPrice > 0 && comercio_habilitado && usuario_habilitado) {
            this.getProductList();

            DialogFragment pay = (DialogFragment) PayMethodDialog.newInstance(totalPrice, productList,
                    productPriceList, nombre_comercio, rut_comercio, nombre_usuario,
                    rut_usuario_comercio, direccion, ciudad, telefono, auth_token,
                    tipo_boleta);
            // Shown with the fragment manager stored in onCreate, under the tag "PAY".
            pay.show(this.manager, "PAY");
        }
    }

    /**
     * Same guard and same data as payWithCash, sent as extras to PrintingActivity so that no
     * payment-method dialog appears.
     */
    public void payWithCashDirect() {
        if(totalPrice > 0 && comercio_habilitado && usuario_habilitado) {
            this.getProductList();
            Intent intent = new Intent(this.getContext(), PrintingActivity.class);
            intent.putExtra("total", totalPrice);
            intent.putExtra("metodo_pago", 1);
            intent.putExtra("product_names", productList);
            intent.putExtra("product_prices", productPriceList);
            intent.putExtra("rut_comercio", rut_comercio);
            intent.putExtra("nombre_comercio", nombre_comercio);
            intent.putExtra("rut_usuario_comercio", rut_usuario_comercio);
            intent.putExtra("nombre_usuario", nombre_usuario);
            intent.putExtra("direccion", direccion);
            intent.putExtra("ciudad", ciudad);
            intent.putExtra("telefono", telefono);
            intent.putExtra("auth_token", auth_token);
            intent.putExtra("tipo_boleta",tipo_boleta);
            startActivity(intent);
        }
    }

    /**
     * Appends the pressed digits unless the current text already breaks a length limit: more than
     * 8 characters for a plain amount or piece, or more than 6 for a factor of a multiplication.
     * Otherwise it sets an error on the screen, which the delete key clears.
     */
    private void actualizarPantallaCalculadora(String valor_recibido) {
        // Verificar que el texto no supere el largo máximo permitido
        String text = this.numeric_screen.getText().toString();
        boolean estado = true;
        // With a "-", each factor of a piece containing "x" is measured, and each plain piece as a
        // plain number.
        if (text.contains("-") ) {
            String[] pieces = text.split("\\-");
            for (int k=0; k<pieces.length; k++) {
                // A piece without "x" blocks further digits once it has more than 8 characters,
                // for example "123456789" after "500-".
                if (!pieces[k].contains("x") && pieces[k].length() > 8) {
                    estado = false;
                }
                if (k == 0) {
                    if (pieces[k].contains("x")) {
                        // Each factor is measured on its own: "1234567x2" has a 7-character
                        // factor, so no more digits are accepted.
                        String[] factors = pieces[k].split("x");
                        for (String p : factors) {
                            if (p.length() > 6) {
                                estado = false;
                            }
                        }
                    }
                } else {
                    if (pieces[k].contains("x")) {
                        String[] factors = pieces[k].split("x");
                        for (String p : factors) {
                            if (p.length() > 6) {
                                estado = false;
                            }
                        }
                    }
                }
            }
        } else if (text.contains("x") ) {
            String[] factors = text.split("x");
            for (String p : factors) {
                if (p.length() > 6) {
                    estado = false;
                }
            }
        } else if (this.numeric_screen.getText().toString().length() > 8) {
            estado = false;
        }

        // The limits are checked on the text before appending, so "12345678" (8 characters) still
        // accepts "000" and becomes 11 digits; only the press after that is refused.
        if (estado) {
            String valor = this.numeric_screen.getText().toString() + valor_recibido;
            this.numeric_screen.setText(valor);
        } else {
            this.numeric_screen.setError("Valor ingresado superará valor máximo de boleta.");
        }
    }

    /**
     * Offers to forget the stored printer and choose a new one. "Si" calls
     * MainActivity.olvidarImpresora and then opens DeviceList from the activity; with no negative
     * button, dismissing the dialog keeps the stored printer.
     */
    private void impresoraNoEncontrada() {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setTitle("No se ha encontrado la impresora")
                .setMessage("¿Desea olvidarla y realizar una nueva busqueda?")
                .setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) activity).olvidarImpresora();
                        Intent BTIntent = new Intent(activity.getApplicationContext(), DeviceList.class);
                        activity.startActivityForResult(BTIntent, 0);
                    }
                }).show();
    }

    /**
     * Three states: connected shows ON in green; not connected but checkAdapter() true shows OFF
     * in the accent color; otherwise BT_OFF in red. Called when the view is built and on every
     * Bluetooth listener callback.
     */
    private void updatePrinterState() {
        boolean status = application.bluetoothController.checkBluetoothStatus();
        if (status) {
            button_printer_state.setText(R.string.printer_state_ON);
            button_printer_state.setBackgroundColor(Color.GREEN);
        } else {
            if (application.bluetoothController.checkAdapter()) {
                button_printer_state.setText(R.string.printer_state_OFF);
                button_printer_state.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.colorAccent));
            } else {
                button_printer_state.setText(R.string.printer_state_BT_OFF);
                button_printer_state.setBackgroundColor(Color.RED);
            }
        }

    }

    /**
     * The toggle is decided by the button's current text, not by tipo_boleta; any text other than
     * "AFECTA" or "EXENTA" leaves the button, the field and the color unchanged.
     */
    private void updateBoletaState() {
        String text = (String) this.button_boleta_state.getText();
        if (text.equals("AFECTA")) {
            this.button_boleta_state.setText("EXENTA");
            this.tipo_boleta = "EXENTA";
            this.button_boleta_state.setBackgroundColor(getResources().getColor(R.color.rosado));
        } else if (text.equals("EXENTA")) {
            this.button_boleta_state.setText("AFECTA");
            this.tipo_boleta = "AFECTA";
            this.button_boleta_state.setBackgroundColor(getResources().getColor(R.color.greenwather));
        }
    }

    /**
     * Posts rut_comercio and nombre_usuario as a JSON body with the bearer token, then sets the
     * two enablement flags from the "codigo" field of the reply and shows a dialog or closes the
     * activity where the code calls for it.
     */
    public void esta_habilitado() {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", this.rut_comercio);
        params.put("nombre_usuario_comercio", this.nombre_usuario);

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.cobros.example/consultar/contrato/habilitado", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply with no "codigo" field throws and the catch below swallows
                            // it; a code outside the cases listed falls through the switch. Either
                            // way both flags stay false.
                            String codigo = response.getString("codigo");

                            switch (codigo) {
                                // 200: shop and user both enabled, with no dialog.
                                case "200":
                                    comercio_habilitado = true;
                                    usuario_habilitado = true;
                                    break;
                                // 418: the shop is enabled but the user is not; dismissing or
                                // cancelling the dialog calls logout.
                                case "418":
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
                                // 419: the shop is disabled and the user enabled; the dialog only
                                // informs and does not log out, and payments stay blocked because
                                // comercio_habilitado is false.
                                case "419":
                                    comercio_habilitado = false;
                                    usuario_habilitado = true;

                                    AlertDialog.Builder alert_builder1 = new AlertDialog.Builder(activity);
                                    alert_builder1.setMessage(R.string.comercio_inhabilitado_message)
                                            .setTitle(R.string.comercio_inhabilitado_title);
                                    AlertDialog alertDialog1 = alert_builder1.create();
                                    alertDialog1.show();
                                    break;
                                // 417: both disabled; the dialog logs out when it is closed, as
                                // with 418.
                                case "417":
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
                                // 420: both disabled; the activity is closed with no dialog and
                                // without clearing the stored login.
                                case "420":
                                    comercio_habilitado = false;
                                    usuario_habilitado = false;
                                    activity.finish();
                                    break;
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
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
            // Built each time the request asks for headers; auth_token goes out as a Bearer token
            // next to the JSON content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };

        // Volley's retry policy: an initial timeout of 0 ms, at most one retry, and the default
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleyQueue.getInstance(this.activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Marks the user as logged out in the "login" preferences, clears "shop_info" and closes the
     * host activity; apply writes in the background, so finish does not wait for the disk.
     */
    private void logout() {
        // Limpiar la información guardada de usuario (para desloguear)
        SharedPreferences sp = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        sp.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();
        sp = activity.getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        activity.finish();
    }

    /**
     * The host activity must implement this, and onAttach enforces it; its only callback receives
     * a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
