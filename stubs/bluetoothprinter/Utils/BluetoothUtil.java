package bluetoothprinter.Utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylania.cylania.DataStructure.DatabaseHelper;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the printer helper library's Bluetooth helpers, which no registry serves: the
 * adapter, the paired printer (the device whose address is DatabaseHelper.MAC_IMPRESORA) and a
 * connected RFCOMM socket to it.
 */
public class BluetoothUtil {

    /** The serial port profile, which Bluetooth receipt printers offer. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The paired device whose address is the printer's, or null when it is not paired. */
    public static BluetoothDevice getIposPrinterDevice(BluetoothAdapter adapter) {
        if (adapter == null || adapter.getBondedDevices() == null) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(DatabaseHelper.MAC_IMPRESORA)) {
                return device;
            }
        }
        return null;
    }

    public static BluetoothSocket getSocket(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
        return socket;
    }
}
