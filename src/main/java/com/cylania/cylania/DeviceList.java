package com.cylania.cylania;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cylania.cylania.DataStructure.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lista los dispositivos Bluetooth vinculados. Al elegir uno se guarda su direccion como la
 * impresora (printer_info / pinter_mac), se conecta en un hilo aparte y el socket se entrega a
 * BluetoothController; solo cuando la conexion termina bien se responde RESULT_OK y se cierra.
 */
public class DeviceList extends AppCompatActivity {

    /*UUID del perfil de puerto serie (SPP) que usan las impresoras termicas*/
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /*Ultimo socket conectado desde esta pantalla; lo leen las actividades de impresion*/
    private static BluetoothSocket mbtSocket;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled in the same order as the adapter's rows, so the tapped list position indexes this
     * list directly.
     */
    private final ArrayList<BluetoothDevice> dispositivos = new ArrayList<>();
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private TextView estado;
    /**
     * True while a connection thread runs. Taps are ignored until success or failure clears it, so
     * only one socket is opened at a time.
     */
    private boolean conectando = false;

    public static BluetoothSocket getSocket() {
        return mbtSocket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setTitle("Impresoras");
        // Canceled is the default result. Leaving with back or after a failed connection reports
        // RESULT_CANCELED; only conexionExitosa changes it to RESULT_OK.
        setResult(RESULT_CANCELED);

        estado = (TextView) findViewById(R.id.device_list_estado);
        ListView lista = (ListView) findViewById(R.id.paired_devices);
        lista.setEmptyView(findViewById(R.id.no_devices));

        mPairedDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lista.setAdapter(mPairedDevicesArrayAdapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!conectando) {
                    seleccionarDispositivo(dispositivos.get(position));
                }
            }
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "El dispositivo no tiene Bluetooth", Toast.LENGTH_LONG).show();
            // Without an adapter nothing is loaded, so the list stays empty and shows its empty
            // view.
            return;
        }
        cargarVinculados();
    }

    /*Llena la lista con nombre y direccion de cada dispositivo vinculado*/
    private void cargarVinculados() {
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            String nombre = device.getName();
            if (nombre == null || nombre.isEmpty()) {
                nombre = "Sin nombre";
            }
            dispositivos.add(device);
            mPairedDevicesArrayAdapter.add(nombre + "\n" + device.getAddress());
        }
    }

    /*Guarda la impresora elegida y la conecta fuera del hilo principal*/
    private void seleccionarDispositivo(final BluetoothDevice device) {
        conectando = true;
        final String direccion = device.getAddress();

        SharedPreferences preferences = getSharedPreferences(DatabaseHelper.PRINTER_INFO, Context.MODE_PRIVATE);
        // The address is saved before connecting, so it stays the stored printer even if the
        // connection then fails.
        preferences.edit().putString(DatabaseHelper.PRINTER_ADDRESS, direccion).apply();

        estado.setText("Conectando con " + direccion + "…");

        Thread conexion = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(obtenerUuid(device));
                    // connect blocks until it succeeds or throws, which is why it runs on its own
                    // thread and not on the main one.
                    socket.connect();
                    final BluetoothSocket conectado = socket;
                    // The socket is handed to the UI thread only after connect returned without
                    // error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            conexionExitosa(conectado);
                        }
                    });
                } catch (IOException e) {
                    Log.e("DeviceList", "Error al conectar: " + e);
                    // socket is null only when creating it threw; a socket whose connect failed is
                    // closed before failure is reported.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            conexionFallida();
                        }
                    });
                }
            }
        });
        conexion.start();
    }

    /*Primer UUID que informa el dispositivo, o el de SPP si no informa ninguno*/
    private UUID obtenerUuid(BluetoothDevice device) {
        ParcelUuid[] uuids = device.getUuids();
        // The first reported UUID is used as it is. A null list, an empty one or a null first
        // entry falls back to SPP.
        if (uuids != null && uuids.length > 0 && uuids[0] != null) {
            return uuids[0].getUuid();
        }
        return SPP_UUID;
    }

    private void conexionExitosa(BluetoothSocket socket) {
        // Kept static so print screens can read the socket after this activity has finished; the
        // application's controller gets the same socket.
        mbtSocket = socket;
        ((BaseApplication) getApplication()).bluetoothController.setSocket(socket);
        conectando = false;
        Toast.makeText(this, "Impresora conectada", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /*La direccion queda guardada; el usuario puede intentar de nuevo o elegir otra*/
    private void conexionFallida() {
        conectando = false;
        estado.setText("No se pudo conectar con la impresora");
        Toast.makeText(this, "No se pudo conectar con la impresora", Toast.LENGTH_LONG).show();
    }
}
