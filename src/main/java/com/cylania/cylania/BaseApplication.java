/*
 * Creates one BluetoothController when the application starts, which at once tries to connect to
 * the saved printer.
 */
package com.cylania.cylania;

import android.app.Application;

public class BaseApplication extends Application {

    public BluetoothController bluetoothController;

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothController = new BluetoothController(this);
    }

}
