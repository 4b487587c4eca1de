/*
 * Hosts the app's drawer navigation. On creation it asks for camera and storage permissions, loads
 * the merchant and user profile from the "shop_info" preferences and the printer address from
 * "printer_info", and opens the main screen. Each drawer item builds a new fragment from those
 * cached fields and swaps it into the single fragment container under a fixed tag, which lets the
 * back key tell whether the main screen is showing. The Bluetooth controller's receiver is
 * registered in onCreate and unregistered in onDestroy, so the two calls must stay paired. Logging
 * out blanks the stored session and opens the login screen.
 */
package com.cylania.cylania;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.cylania.cylania.DataStructure.DatabaseHelper;
import com.cylania.cylania.Fragments.FacturaAfectaOneFragment;
import com.cylania.cylania.Fragments.GuiaOneFragment;
import com.cylania.cylania.Fragments.MainFragment;
import com.cylania.cylania.Fragments.MenuQRFragment;
import com.cylania.cylania.Fragments.StadisticsBXFragment;
import com.cylania.cylania.Fragments.StadisticsFXFragment;
import com.cylania.cylania.Fragments.StadisticsFragment;
import com.cylania.cylania.Fragments.StadisticsGXFragment;
import com.cylania.cylania.Fragments.SupportFragment;
import com.cylania.cylania.Fragments.TodaysBillsFragment;

/**
 * The single onFragmentInteraction(Uri) below is the only method this class supplies for the seven
 * fragment listener interfaces it implements.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SupportFragment.OnFragmentInteractionListener,
        MainFragment.OnFragmentInteractionListener,
        StadisticsFragment.OnFragmentInteractionListener,
        StadisticsFXFragment.OnFragmentInteractionListener,
        StadisticsBXFragment.OnFragmentInteractionListener,
        StadisticsGXFragment.OnFragmentInteractionListener,
        TodaysBillsFragment.OnFragmentInteractionListener{

    /**
     * Scratch handle reused by logout, olvidarImpresora, getUserInfo and getPrinterInfo, so it
     * holds whichever preferences file was opened last.
     */
    SharedPreferences sp;
    FragmentManager manager;
    private boolean comercio_habilitado;
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String usuario_id;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    /**
     * Read from "printer_info" under the key "pinter_mac", and "no_address" when nothing has been
     * saved.
     */
    private String printer_address;
    private String tipo_boleta;
    private NavigationView navigationView;
    /**
     * Taken from the application object rather than created here, so every activity of the process
     * shares the same controller and receiver.
     */
    private BluetoothController bluetoothController;
    /**
     * Request code for the camera permission; the storage request below uses 1024, so a result
     * handler can tell the two apart.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 123;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runtime permission prompts exist only from API 23 on, so older versions skip the
        // request. The rationale toast appears only when the system reports that the user has
        // already refused once.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(getApplicationContext(), "Esta aplicación necesita acceder a la cámara para funcionar", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }

        manager = getSupportFragmentManager();
        comercio_habilitado = false;


        // Must run before the header text and the MainFragment arguments below, since both read
        // the fields these calls fill.
        getUserInfo();
        getPrinterInfo();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        View headerView = navigationView.getHeaderView(0);
        TextView nav_title = (TextView) headerView.findViewById(R.id.nav_header_title);
        TextView nav_subtitle= (TextView) headerView.findViewById(R.id.nav_header_subtitle);
        nav_title.setText(nombre_usuario);
        nav_subtitle.setText(nombre_comercio);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Checks the first drawer item so the highlighted entry matches the main screen opened on
        // the next line.
        navigationView.getMenu().getItem(0).setChecked(true);
        MainFragment mainFragment = MainFragment.newInstance(nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, printer_address, tipo_boleta);
        openFragment(mainFragment, "MAIN");



        // The cast requires the manifest to declare BaseApplication as the application class,
        // otherwise it throws ClassCastException.
        bluetoothController = ((BaseApplication)getApplication()).bluetoothController;

        // The receiver hears the adapter switching on or off and a connected device dropping its
        // link.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothController.mReceiver,  filter);

        // Indeterminate and not cancelable, so once shown the dialog stays up until code dismisses
        // it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Mosayk update...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1024);


        }


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // openFragment stores the main screen under "MAIN". If it is visible, the default back
            // action finishes the activity; from any other screen, back returns to the main screen
            // instead.
            Fragment f = manager.findFragmentByTag("MAIN"); // fragment identified by its tag
            if (f != null && f.isVisible()) {
                super.onBackPressed();
            } else {
                navigationView.getMenu().getItem(0).setChecked(true);
                // A fresh instance is built because openFragment never adds to the back stack, so
                // there is no earlier main fragment to pop.
                Fragment mainFragment = MainFragment.newInstance(nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, printer_address, tipo_boleta);
                openFragment(mainFragment, "MAIN");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch passes a different subset of the cached profile fields and uses its own tag,
        // so findFragmentByTag can locate that screen.
        if (id == R.id.nav_suppport) {
            Fragment supportFragment = SupportFragment.newInstance(rut_comercio, auth_token, nombre_usuario, direccion);
            openFragment(supportFragment, "SUPPORT");
        } else if (id == R.id.nav_stadistics) {
            Fragment stadisticsFragment = StadisticsFragment.newInstance(rut_comercio, auth_token, usuario_id, nombre_comercio, nombre_usuario, direccion, ciudad, telefono);
            openFragment(stadisticsFragment, "STADISTICS");
        } else if (id == R.id.nav_main) {
            Fragment mainFragment = MainFragment.newInstance(nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, printer_address, tipo_boleta);
            openFragment(mainFragment, "MAIN");
        } else if (id == R.id.nav_daily_bills) {
            Fragment todaysBillsFragment = TodaysBillsFragment.newInstance(rut_comercio, usuario_id, nombre_comercio, nombre_usuario, auth_token, direccion, ciudad, telefono);
            openFragment(todaysBillsFragment, "TODAYS_BILLS");
        }else if (id == R.id.navqr) {
            Fragment  menuQRFragment = MenuQRFragment.newInstance(rut_comercio, usuario_id);
            openFragment(menuQRFragment, "MENUQR");
        }else if (id == R.id.factura_afecta) {
            Fragment  menuFacturaAfectaFragment = FacturaAfectaOneFragment.newInstance(rut_comercio, usuario_id, rut_usuario_comercio, nombre_comercio, nombre_usuario, direccion, ciudad, telefono, auth_token);
            Log.e("rut usuario", rut_usuario_comercio);
            openFragment(menuFacturaAfectaFragment, "FACTURAAFECTA");
        }else if (id == R.id.guia_despacho) {
            Fragment  menuGuiaDespachoFragment = GuiaOneFragment.newInstance(rut_comercio, usuario_id, rut_usuario_comercio, nombre_comercio, nombre_usuario, direccion, ciudad, telefono, auth_token);
            openFragment(menuGuiaDespachoFragment, "GUIADESPACHO");
        }  else if (id == R.id.nav_logout) {
            // logout finishes the activity, but the drawer close below still runs on the finishing
            // activity.
            logout();
        }

        // The drawer closes for every id, including ones no branch matches. Returning true shows
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * replace removes whatever fragment is in the container, and without addToBackStack the back
     * key cannot reach it again; onBackPressed handles returning to the main screen instead.
     * commit is asynchronous, so the new fragment is not findable until the transaction runs.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }


    /**
     * Clears the login values and wipes shop_info, then returns to LoginActivity. The check reads
     * the login flag written a few lines above, under the key DatabaseHelper.LOGGED.
     */
    private void logout() {
        // apply updates the in-memory values at once and writes to disk later, so the check
        // further down sees the new false value. The "shop_info" file, which getUserInfo reads, is
        // then cleared completely.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);

        sp.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();
        sp.edit().putString("name", "").apply();
        sp.edit().putString("employee","").apply();
        sp.edit().putString("rut_usuario","").apply();
        sp.edit().putString("rut", "").apply();
        sp.edit().putString("usuario_id", "").apply();
        sp.edit().putString("address","").apply();
        sp.edit().putString("city", "").apply();
        sp.edit().putString("phone", "").apply();
        sp.edit().putString("auth","").apply();
        sp.edit().putString(DatabaseHelper.MAC_IMPRESORA, "").apply();
        sp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
        Log.e("sp", String.valueOf(sp));
        finish();

        if (!getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean(DatabaseHelper.LOGGED, false)) {
            Intent ir = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(ir);
            finish();
            Log.e("destruida", DatabaseHelper.LOGGED);
        }

    }

    /**
     * This is not the lifecycle onDestroy. It ends the task and kills the process, so nothing
     * placed after killProcess would run.
     */
    protected void Destroy() {
        finishAndRemoveTask();
        DatabaseHelper.LOGGED = "false";
        Process.killProcess(Process.myPid());
    }

    /**
     * Writes the same "no_address" value that getPrinterInfo returns as its default, so afterwards
     * the printer reads as unset. The printer_address field keeps its old value until
     * getPrinterInfo runs again, which happens only in onCreate.
     */
    public void olvidarImpresora() {
        sp = getSharedPreferences("printer_info", Context.MODE_PRIVATE);
        sp.edit().putString("pinter_mac", "no_address").apply();
    }

    /**
     * The defaults mark missing values: "-" for the merchant name, rut and usuario_id, and a "no_"
     * placeholder for the rest. None of the fields ends up null, even after "shop_info" has been
     * cleared.
     */
    private void getUserInfo() {
        sp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        nombre_comercio = sp.getString("name","-");
        rut_usuario_comercio = sp.getString("rut_usuario", "no_user");
        Log.e("rut usuario c", rut_usuario_comercio);
        rut_comercio = sp.getString("rut", "-");
        usuario_id = sp.getString("usuario_id", "-");
        direccion = sp.getString("address", "no_address");
        ciudad = sp.getString("city", "no_city");
        telefono = sp.getString("phone", "no_phone");
        nombre_usuario = sp.getString("employee","no_user");
        auth_token = sp.getString("auth", "no_token");
    }

    private void getPrinterInfo() {
        sp = getSharedPreferences("printer_info", Context.MODE_PRIVATE);
        printer_address = sp.getString("pinter_mac", "no_address");

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothController.mReceiver);
    }

    /**
     * Forwarding to the superclass lets results reach fragments that started activities; this
     * class handles no request code itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
