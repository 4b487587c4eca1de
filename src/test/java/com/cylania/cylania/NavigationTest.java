/*
 * Checks the printer button's states and what changes them, the support screen's shop data, and
 * the drawer with Back. The printer paired in the base setup is chosen in DeviceList, and its MAC
 * is saved in printer_info. Bluetooth broadcasts sent to the main screen then move the button
 * between connected, disconnected and off. A reopened main screen connects the saved MAC on a tap,
 * and when that fails it offers to forget the MAC and search again.
 */
package com.cylania.cylania;

import static com.cylania.cylania.SaleScreenTest.dialog;
import static com.cylania.cylania.SaleScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.cylania.cylania.DataStructure.DatabaseHelper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Choosing the printer (job 7), the support screen (job 27) and the drawer and Back (job 28). */
public class NavigationTest extends AppTestBase {

    @Test
    public void choosePrinter() {
        MainActivity main = login();
        assertEquals("Conectar impresora", text(main, R.id.printer_state));
        click(main, R.id.printer_state);
        // The button starts DeviceList for a result.
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceList devices = start(DeviceList.class, choose).get();
        ListView list = devices.findViewById(R.id.paired_devices);
        // Only the printer bonded in setup is listed, as name and MAC on two lines.
        assertEquals(1, list.getCount());
        assertEquals("Impresora\n" + DatabaseHelper.MAC_IMPRESORA, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        waitUntil(devices::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        // Choosing it saves the MAC under the key pinter_mac.
        assertEquals(DatabaseHelper.MAC_IMPRESORA,
                main.getSharedPreferences("printer_info", 0).getString("pinter_mac", null));
        assertEquals("Impresora conectada", text(main, R.id.printer_state));

        // An ACL disconnect for the printer resets the button. Turning the adapter off and
        // broadcasting STATE_OFF then shows Bluetooth apagado.
        disconnect(main, printer);
        assertEquals("Conectar impresora", text(main, R.id.printer_state));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Bluetooth apagado", text(main, R.id.printer_state));

        // Opened again, the sale screen connects the saved printer with the printer button.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Looks up the saved MAC as the adapter's remote device, whose UUIDs are set only further
        // down.
        BluetoothDevice saved = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DatabaseHelper.MAC_IMPRESORA);
        main = start(MainActivity.class, new Intent(main, MainActivity.class)).get();
        assertEquals("Conectar impresora", text(main, R.id.printer_state));
        // Until it reports its service UUIDs, the saved printer can't be reached.
        click(main, R.id.printer_state);
        waitUntil(() -> dialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(saved).setUuids(printer.getUuids());
        click(main, R.id.printer_state);
        // Copied to an effectively final variable so that the lambda can read it.
        MainActivity reopened = main;
        waitUntil(() -> text(reopened, R.id.printer_state).equals("Impresora conectada"));
        assertNull(dialog());

        // A saved printer that can't be reached offers to forget it and search again.
        disconnect(main, printer);
        // Closing a socket on the printer makes the next tap fail to connect.
        closeSocket();
        click(main, R.id.printer_state);
        waitUntil(() -> dialog() != null);
        assertEquals("¿Desea olvidarla y realizar una nueva busqueda?", dialog());
        assertEquals("Conectar impresora", text(main, R.id.printer_state));
        // Cleared so that the next activity started for a result is the one the dialog's positive
        // button starts.
        shadowOf(main).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(DeviceList.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Forgetting replaces the saved MAC with no_address.
        assertEquals("no_address", main.getSharedPreferences("printer_info", 0).getString("pinter_mac", null));
    }

    /**
     * Turns an IOException into a failed assertion, so choosePrinter needs no throws clause.
     */
    private void closeSocket() {
        try {
            printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the looper after the broadcast so the button text has updated before the caller checks
     * it.
     */
    private static void disconnect(MainActivity main, BluetoothDevice device) {
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void supportShowsShopData() {
        MainActivity main = login();
        drawer(main, R.id.nav_suppport);
        assertEquals("Soporte", main.getTitle().toString());
        // The shop RUT, the user name and the address are the values the backend returned at
        // login.
        assertEquals("RUT comercio: 76.543.210-3", text(main, R.id.soporte_rut));
        assertEquals("Usuario: Camila Rojas", text(main, R.id.soporte_usuario));
        assertEquals("Dirección: Av. Valparaíso 1234", text(main, R.id.soporte_direccion));
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsToSale() {
        MainActivity main = login();
        List<String> titles = new ArrayList<>();
        // Each item is opened and then Back is pressed; each time the title must return to Menú
        // with the MAIN fragment visible and the activity still open.
        for (int item : new int[]{R.id.nav_suppport, R.id.nav_stadistics, R.id.nav_daily_bills, R.id.navqr,
                R.id.factura_afecta, R.id.guia_despacho}) {
            drawer(main, item);
            titles.add(main.getTitle().toString());
            main.onBackPressed();
            shadowOf(main.getMainLooper()).idle();
            assertEquals("Menú", main.getTitle().toString());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("MAIN").isVisible());
            assertFalse(main.isFinishing());
        }
        assertEquals(List.of("Soporte", "Reportes y estadísticas", "Boletas del día", "Menu de opciones QR",
                "Factura afecta", "Guía de despacho"), titles);
        drawer(main, R.id.nav_main);
        assertEquals("Menú", main.getTitle().toString());
        // From the sale screen itself, Back closes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
