package com.cylania.cylania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import com.cylania.cylania.DataStructure.DatabaseHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Starts the backend stand-in on 127.0.0.1 and points the app at it, pairs a printer on
 * Robolectric's Bluetooth and collects what the app prints, the way each job's test needs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String USER = "1001";
    protected static final String PIN = "1234";

    protected BackendStub backend;
    protected BluetoothDevice printer;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Thread drain;

    @Before
    public void startBackendAndPrinter() throws IOException {
        // The app keeps the printer socket in a static field, which lives on from one test to the next.
        new BluetoothController().setSocket(null);
        backend = BackendStub.start(0);
        System.setProperty(VolleyQueue.SERVER_PROPERTY, backend.url());
        Application app = RuntimeEnvironment.getApplication();
        // As a user would; the main screen's own requests then start no activity of their own.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The printer sits at the address the app looks for in DatabaseHelper.
        printer = ShadowBluetoothDevice.newInstance(DatabaseHelper.MAC_IMPRESORA);
        shadowOf(printer).setName("Impresora");
        // The Serial Port Profile UUID; a device that reports no UUIDs can't be connected (see
        // NavigationTest.choosePrinter).
        shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Bonded, so it is listed in DeviceList and can be found by its address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // The UUID asked for doesn't matter: the shadow device hands back the same socket, so this
        // sink carries what the app writes.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Read constantly on another thread, because the sink is a pipe and its writer blocks once
        // the pipe's buffer is full.
        drain = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = sink.read(buffer)) != -1; ) {
                    // Shared with printed(), which reads from the test thread while this one
                    // writes.
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the pipe closes when the test ends
            }
        });
        // A daemon, so a thread still blocked in read() can't keep the test JVM from exiting.
        drain.setDaemon(true);
        drain.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Cleared so that a later test without this setup sends requests to the addresses written
        // in the app.
        System.clearProperty(VolleyQueue.SERVER_PROPERTY);
    }

    /** What the printer has received so far, as text. */
    protected String printed() {
        synchronized (printed) {
            // Decoded as UTF-8 with the ESC/POS control bytes left in. Tests only check that lines
            // are contained.
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 15-second real-time budget for each wait.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs 100 ms of looper time per round, so delayed tasks such as timers advance.
            // Replies posted from network threads are picked up in the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met right at the deadline still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in the array.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs in from the launcher the way a user does, and opens the main screen it leads to. */
    protected MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user)).setText(USER);
        ((TextView) login.findViewById(R.id.password)).setText(PIN);
        login.findViewById(R.id.login_button).performClick();
        // Robolectric only records the started intent, so the main screen is built from it here.
        return start(MainActivity.class, waitForStarted(login)).get();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Chooses a drawer item, as a tap on it does. */
    protected static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Lets the fragment transaction that the item starts take effect before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the sale screen's keys: digits, '-' and 'x'. */
    protected static void type(Activity main, String keys) {
        for (char key : keys.toCharArray()) {
            // Digits map to button_0 through button_9 by resource name. Only '-' and 'x' are other
            // keys.
            int id = key == '-' ? R.id.button_sub : key == 'x' ? R.id.button_mult
                    : main.getResources().getIdentifier("button_" + key, "id", main.getPackageName());
            click(main, id);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
