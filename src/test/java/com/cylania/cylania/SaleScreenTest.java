/*
 * Exercises the sale screen's keypad, ticket list, receipt-type toggle and enablement check under
 * Robolectric. Keys are typed and clicked on MainActivity, and the ticket is read back from the
 * RecyclerView rows through lines(). lines() forces a layout first, and delete() relies on that
 * layout to find a row's holder. loginAs signs in a given account through LoginActivity and starts
 * MainActivity from the intent that login produced. dialog() reads the message of the dialog on
 * screen, which is how the enablement warnings are checked.
 */
package com.cylania.cylania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The sale screen: the ticket (job 4), the receipt type (job 5) and the enablement check (job 6). */
public class SaleScreenTest extends AppTestBase {

    @Test
    public void ringUpTicket() {
        MainActivity main = login();
        // A lone 0 followed by Enter adds no line and empties the screen.
        click(main, R.id.button_0);
        click(main, R.id.button_enter);
        assertEquals("", text(main, R.id.numeric_screen));
        assertEquals(List.of(), lines(main));
        // 25 then 000 gives 25000; the 9 typed after it is removed by C, so the line is 25,000.
        type(main, "25");
        click(main, R.id.button_000);
        type(main, "9");
        click(main, R.id.button_c);
        ((TextView) main.findViewById(R.id.button_edit)).setText("Queso");
        // The name typed into the edit field labels the line as Queso instead of a numbered item.
        click(main, R.id.button_enter);
        // 2x1 then 00 reads 2x100: quantity 2 at 100 each, shown as (2) with 200.
        type(main, "2x1");
        click(main, R.id.button_00);
        click(main, R.id.button_enter);
        // A leading minus enters a discount line, and its amount is shown without the sign.
        enter(main, "-500");
        assertEquals(List.of("Queso 25,000", "ítem 2 (2) 200", "descuento 500"), lines(main));
        // 25000 + 200 - 500 = 24700.
        assertEquals("Pagar total $24,700", text(main, R.id.button_send));
        // Removing adapter position 1 drops the 200 item: 24700 - 200 = 24500.
        delete(main, 1);
        assertEquals(List.of("Queso 25,000", "descuento 500"), lines(main));
        assertEquals("$24,500", text(main, R.id.total_screen));
        assertEquals("Pagar total $24,500", text(main, R.id.button_send));
    }

    @Test
    public void toggleReceiptType() {
        MainActivity main = login();
        TextView type = main.findViewById(R.id.boleta_excenta);
        // Each click flips both the label and the background colour; two clicks return to AFECTA.
        click(main, R.id.boleta_excenta);
        assertEquals("EXENTA", type.getText().toString());
        assertEquals(main.getColor(R.color.rosado), ((ColorDrawable) type.getBackground()).getColor());
        click(main, R.id.boleta_excenta);
        assertEquals("AFECTA", type.getText().toString());
        assertEquals(main.getColor(R.color.greenwather), ((ColorDrawable) type.getBackground()).getColor());
    }

    @Test
    public void disabledShopWarnsAndBlocksEnabledOnePays() {
        // Account 2001 gets the disabled-shop warning. After it is dismissed the pay keys do
        // nothing: no PAY fragment, no started activity, and the screen stays open.
        MainActivity main = loginAs("2001", "1111");
        waitUntil(() -> dialog() != null);
        assertEquals(main.getString(R.string.comercio_inhabilitado_message), dialog());
        ShadowDialog.getLatestDialog().dismiss();
        enter(main, "1000");
        click(main, R.id.button_send);
        click(main, R.id.clear_all);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PAY"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // The enabled account's send key is retried because it opens PAY only once the enablement
        // check has answered.
        MainActivity enabled = loginAs(USER, PIN);
        enter(enabled, "1000");
        waitUntil(() -> {
            click(enabled, R.id.button_send);
            return enabled.getSupportFragmentManager().findFragmentByTag("PAY") != null;
        });
    }

    /** 418 and 417 warn and log out; 420 (a stored login the backend no longer knows) closes. */
    @Test
    public void enablementCodesThatLogOutOrClose() {
        Context app = RuntimeEnvironment.getApplication();
        // Each row is user, PIN and the prefix of the warning's string resource name, looked up by
        // name with getIdentifier.
        for (String[] account : new String[][]{{"1003", "9999", "usuario"}, {"2002", "2222", "todo"}}) {
            MainActivity main = loginAs(account[0], account[1]);
            waitUntil(() -> dialog() != null);
            int message = main.getResources().getIdentifier(account[2] + "_inhabilitado_message", "string", main.getPackageName());
            assertEquals(main.getString(message), dialog());
            // The activity is still open while the warning shows; it finishes only after dismissal
            // and an idle looper.
            assertFalse(main.isFinishing());
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(main.getMainLooper()).idle();
            assertTrue(main.isFinishing());
            // The default true makes a missing "logged" flag fail, so the flag must have been
            // written as false; shop_info must be emptied as well.
            assertFalse(app.getSharedPreferences("login", 0).getBoolean("logged", true));
            assertTrue(app.getSharedPreferences("shop_info", 0).getAll().isEmpty());
        }
        app.getSharedPreferences("shop_info", 0).edit().putString("rut", "99.999.999-9")
                .putString("employee", "Nadie").putString("auth", "vencido").commit();
        // Shop data with an unknown auth value is written straight to preferences, then
        // MainActivity is launched without logging in.
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(stale::isFinishing);
    }

    @Test
    public void ticketArithmetic() {
        MainActivity main = login();
        // 3x500 is one item (3) of 1,500; 1000-2x100 gives an item of 1,000 and a discount of 200;
        // total 1500 + 1000 - 200 - 300 = 2000.
        enter(main, "3x500");
        enter(main, "1000-2x100");
        enter(main, "-300");
        assertEquals(List.of("ítem 1 (3) 1,500", "ítem 2 1,000", "descuento 200", "descuento 300"), lines(main));
        assertEquals("Pagar total $2,000", text(main, R.id.button_send));
        // Deleting the 200 discount gives 2200; then deleting ítem 1 and adding 500-100 gives 700
        // + 500 - 100 = 1100.
        delete(main, 2);
        assertEquals("Pagar total $2,200", text(main, R.id.button_send));
        delete(main, 0);
        enter(main, "500-100");
        // The new item is numbered 3, not 2: numbering does not reuse the number of a deleted
        // line.
        assertEquals(List.of("ítem 2 1,000", "descuento 300", "ítem 3 500", "descuento 100"), lines(main));
        assertEquals("$1,100", text(main, R.id.total_screen));
        // Paying merges the discounts into one line at the end, the total unchanged.
        Intent[] sale = new Intent[1];
        // Paying with clear_all merges the 300 and 100 discounts into one 400 line at the end.
        waitUntil(() -> {
            click(main, R.id.clear_all);
            return (sale[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals(1100, sale[0].getIntExtra("total", 0));
        // The names carry trailing padding in the intent, while lines() trims them.
        assertArrayEquals(new String[]{"ítem 2   ", "ítem 3   ", "descuento "}, sale[0].getStringArrayExtra("product_names"));
        assertArrayEquals(new int[]{1000, 500, 400}, sale[0].getIntArrayExtra("product_prices"));
        assertEquals(List.of("ítem 2 1,000", "ítem 3 500", "descuento 400"), lines(main));
        assertEquals("Pagar total $1,100", text(main, R.id.button_send));
    }

    @Test
    public void keyGuards() {
        MainActivity main = login();
        // Tracing x--x0: x is refused on an empty screen, the first minus is taken, and the second
        // minus, the x and the 0 after it are refused, as is 000, leaving "-".
        type(main, "x--x0");
        click(main, R.id.button_000);
        assertEquals("-", text(main, R.id.numeric_screen));
        click(main, R.id.button_c);
        // After 5x, a minus, a second x and a 0 are refused; the later 2 is taken and the x after
        // it refused, giving 5x2.
        type(main, "5x-x0");
        assertEquals("5x", text(main, R.id.numeric_screen));
        type(main, "2x");
        assertEquals("5x2", text(main, R.id.numeric_screen));
        assertEquals(List.of(), lines(main));
        // A factor stops growing once past 6 characters, a plain number once past 8.
        type(main, "0000000");
        // The factor 2 grows to 2000000, 7 characters; the next zero is refused and the error is
        // set, and Enter rings 5 × 2,000,000 = 10,000,000.
        TextView screen = main.findViewById(R.id.numeric_screen);
        assertEquals("5x2000000", screen.getText().toString());
        assertEquals("Valor ingresado superará valor máximo de boleta.", screen.getError().toString());
        click(main, R.id.button_enter);
        // The plain number stops at 123456789, 9 characters, so the trailing 0 is dropped.
        type(main, "1234567890");
        assertEquals("123456789", screen.getText().toString());
        click(main, R.id.button_enter);
        assertEquals(List.of("ítem 1 (5) 10,000,000", "ítem 2 123,456,789"), lines(main));
        assertEquals("Pagar total $133,456,789", text(main, R.id.button_send));
        // Enter leaves a lone minus; the number after it stops growing like any plain number.
        type(main, "-");
        // Enter on a lone minus adds nothing and leaves the minus; the digits then form
        // -123456789, so 133,456,789 - 123,456,789 = 10,000,000.
        click(main, R.id.button_enter);
        type(main, "1234567890");
        assertEquals("-123456789", screen.getText().toString());
        click(main, R.id.button_enter);
        assertEquals("Pagar total $10,000,000", text(main, R.id.button_send));
    }

    /** Types the keys, then Enter. */
    private static void enter(Activity main, String keys) {
        type(main, keys);
        click(main, R.id.button_enter);
    }

    static MainActivity loginAs(String user, String pin) {
        // Stored login state is cleared so each call signs in afresh through the login form.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(pin);
        login.findViewById(R.id.login_button).performClick();
        // MainActivity is started from the exact intent LoginActivity launched, so it gets
        // whatever extras login passed.
        return start(MainActivity.class, waitForStarted(login)).get();
    }

    /** The message of the dialog on screen, or null. */
    static String dialog() {
        // getLatestDialog can return a dismissed dialog, so one that is not showing counts as
        // none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ticket's lines as shown: name and amount. */
    private static List<String> lines(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.RecyclerView);
        // Measuring and laying the list out at 480 by 4000 pixels binds its rows as child views;
        // only the rows laid out are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View line = list.getChildAt(i);
            lines.add(((TextView) line.findViewById(R.id.name)).getText().toString().trim() + " "
                    + ((TextView) line.findViewById(R.id.price)).getText());
        }
        return lines;
    }

    /** Taps the delete icon of a ticket line. */
    private static void delete(MainActivity main, int position) {
        // lines() is called for its layout, without which findViewHolderForAdapterPosition finds
        // no holder.
        lines(main);
        RecyclerView list = main.findViewById(R.id.RecyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon).performClick();
        // Idling applies the removal and the total update before the caller reads the screen.
        shadowOf(main.getMainLooper()).idle();
    }
}
