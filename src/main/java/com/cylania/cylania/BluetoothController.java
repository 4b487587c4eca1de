/*
 * Keeps one Bluetooth link to a printer whose MAC address is stored in the "printer_info"
 * preferences, and reports changes through a single BluetoothListener. connectBluetooth reads the
 * address, refreshes the adapter through checkBluetooth and checkAdapter, then opens an RFCOMM
 * socket on a background thread. The socket, adapter, device and application are static, so every
 * instance and the static getSocket share one connection. checkBluetoothStatus and the mReceiver
 * broadcast handler read and clear that same socket, and setSocket can replace it from outside.
 */
package com.cylania.cylania;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class BluetoothController {

    /**
     * Static and set only by the Application-taking constructor, so connectBluetooth on any
     * instance needs at least one such instance to have been built first, or the preferences
     * lookup fails on null.
     */
    private static Application application;
    private boolean connected;
    private BluetoothListener bluetoothListener;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothDevice bluetoothDevice;
    private static BluetoothSocket bluetoothSocket;
    private SharedPreferences preferences;


    /**
     * Creates a controller without starting a connection; it shares the static socket and
     * application with instances built the other way.
     */
    public BluetoothController() {

    }

    public BluetoothController(Application application) {
        this.application = application;
        connectBluetooth();
    }

    /**
     * Returns before the background thread finishes, so the result is always false, whether or not
     * the connection later succeeds. The listener hears the real outcome, true or false.
     */
    public boolean connectBluetooth(){
        connected = false;
        preferences = application.getSharedPreferences("printer_info", Context.MODE_PRIVATE);
        // The key is "pinter_mac" as written, and "no_address" is the fallback that means no
        // printer was saved; with it no connection is attempted.
        String printer_mac = preferences.getString("pinter_mac", "no_address");
        // Refreshes bluetoothAdapter; its checks only print, so the real gate is checkAdapter
        // below.
        checkBluetooth();
        if (checkAdapter()) {
            if (
                    !printer_mac.equals("no_address")
            ) {
                // The saved text goes straight to getRemoteDevice, which throws
                // IllegalArgumentException for a malformed address; that happens on the caller's
                // thread, outside the catch in the worker.
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(printer_mac);
                if (bluetoothDevice != null) {
                    // connect blocks until it succeeds or fails, so it runs off the calling
                    // thread; the listener is then called on this worker thread, not the UI
                    // thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Uses the first service UUID the device reports. getUuids can
                                // return null or an empty array; that throws and, like a failed
                                // connection, is caught below.
                                UUID uuid = bluetoothDevice.getUuids()[0].getUuid();
                                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                                bluetoothSocket.connect();
                                if (bluetoothListener != null) {
                                    bluetoothListener.onBluetoothChange(true);
                                }
                                connected = true;

                            } catch (IOException | RuntimeException e) {
                                // A socket may exist even when connect failed, so it is closed and
                                // cleared to keep getSocket and checkBluetoothStatus from seeing a
                                // dead socket.
                                try {
                                    if (bluetoothSocket != null) {
                                        bluetoothSocket.close();
                                    }
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                bluetoothSocket = null;
                                if (bluetoothListener != null) {
                                    bluetoothListener.onBluetoothChange(false);
                                }

                                connected = false;
                            }
                        }
                    });
                    thread.start();
                }
            }
        }

        return connected;
    }

    /**
     * Static so other classes can reach the shared printer socket without holding this controller;
     * it returns null before any success or after a failure or disconnect.
     */
    public static BluetoothSocket getSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothListener(BluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }

    /**
     * Stores the socket before notifying the listener, so a listener that checks the connection
     * at once sees the new socket.
     */
    public void setSocket(BluetoothSocket socket) {
        bluetoothSocket = socket;
        if (bluetoothListener != null) {
            bluetoothListener.onBluetoothChange(true);
        }
    }

    /**
     * Always replaces the cached adapter with the default one, so a change in Bluetooth support or
     * state is seen on the next connect.
     */
    private void checkBluetooth(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
            System.out.println("Bt dsbld");

            //BT is disabled
        }
        if(bluetoothAdapter == null){
            System.out.println("Bt null");
            //Device doesn't support Bluetooth

        }

    }

    public boolean checkAdapter() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Returns true only when Bluetooth is on and the shared socket reports connected. Otherwise, and
     * on a device without Bluetooth, it returns false.
     */
    public boolean checkBluetoothStatus(){
        boolean isBtOn = checkAdapter();
        if(isBtOn) {
            if (bluetoothSocket != null){
                return bluetoothSocket.isConnected();
            }
            else{
                return false;
            }
        }
        else{
            return isBtOn;
        }
    }

    /**
     * Turns broadcasts into listener calls. Both off states report false and both on states report
     * true; any other adapter state, and any other action, changes nothing.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A broadcast without EXTRA_STATE yields ERROR, which matches no case and
                        // is ignored.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                if (bluetoothListener != null) {
                                    bluetoothListener.onBluetoothChange(false);
                                }
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                if (bluetoothListener != null) {
                                    bluetoothListener.onBluetoothChange(false);
                                }
                                break;
                            case BluetoothAdapter.STATE_ON:
                                if (bluetoothListener != null) {
                                    bluetoothListener.onBluetoothChange(true);
                                }
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                if (bluetoothListener != null) {
                                    bluetoothListener.onBluetoothChange(true);
                                }
                                break;
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        // Clears the shared socket on any ACL disconnect broadcast, without
                        // closing it and without checking which device disconnected, so later
                        // status checks report false.
                        bluetoothSocket = null;
                        if (bluetoothListener != null) {
                            bluetoothListener.onBluetoothChange(false);
                        }
                        break;
                }
            }
        }
    };

    /**
     * One callback carries both adapter on/off changes and connection outcomes, so true can mean
     * either Bluetooth turned on or the printer connected.
     */
    public interface BluetoothListener {
        void onBluetoothChange(boolean status);
    }
}
