/*
 * Exercises the login screen against the backend: an empty or wrong PIN, a backend that is down, a
 * device without Bluetooth, a stored login that skips the form, and a logout that clears what
 * login saved.
 */
package com.cylania.cylania;

import static com.cylania.cylania.SaleScreenTest.dialog;
import static com.cylania.cylania.SaleScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Log in (job 1), resume a stored login (job 2) and log out (job 3). */
public class LoginTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user)).setText(USER);
        click(login, R.id.login_button);
        // With only the user filled in, one second of looper runs must bring no dialog.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(dialog());
        ((TextView) login.findViewById(R.id.password)).setText("0000");
        click(login, R.id.login_button);
        waitUntil(() -> dialog() != null);
        // A wrong PIN gets this dialog and starts no activity.
        assertEquals("Usuario/PIN incorrectos.", dialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        MainActivity main = login();
        assertEquals("Camila Rojas", text(main, R.id.nav_header_title));
        assertEquals("Almacén La Esquina", text(main, R.id.nav_header_subtitle));
        // Login keeps the shop's RUT and address in the shop_info preferences.
        SharedPreferences shop = app.getSharedPreferences("shop_info", 0);
        assertEquals("76.543.210-3", shop.getString("rut", null));
        assertEquals("Av. Valparaíso 1234", shop.getString("address", null));
    }

    @Test
    public void logInWithServerDownSaysSo() {
        backend.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user)).setText(USER);
        ((TextView) login.findViewById(R.id.password)).setText(PIN);
        click(login, R.id.login_button);
        waitUntil(() -> dialog() != null);
        // A stopped backend gets the same text as a wrong PIN.
        assertEquals("Usuario/PIN incorrectos.", dialog());
    }

    /** On a device without Bluetooth the app starts and the printer button says Bluetooth is off. */
    @Test
    public void logInWithoutBluetooth() {
        // Robolectric then reports no Bluetooth support, and the application's onCreate runs again
        // under that condition.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ((BaseApplication) app).onCreate();
        assertEquals("Bluetooth apagado", text(login(), R.id.printer_state));
    }

    @Test
    public void storedLoginGoesStraightToMainScreen() {
        // Logging out and then in again leaves a stored login, so a new login screen at once
        // starts the main screen and finishes itself.
        drawer(login(), R.id.nav_logout);
        login();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("Camila Rojas", text(start(MainActivity.class, next).get(), R.id.nav_header_title));
    }

    @Test
    public void logOut() {
        MainActivity main = login();
        drawer(main, R.id.nav_logout);
        assertTrue(main.isFinishing());
        // getBoolean defaults to true here, so this assertion passes only if logged is stored as
        // false.
        assertFalse(app.getSharedPreferences("login", 0).getBoolean("logged", true));
        assertTrue(app.getSharedPreferences("shop_info", 0).getAll().isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        LoginActivity login = start(LoginActivity.class, next).get();
        // After logout, the login screen stays open and starts nothing.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
