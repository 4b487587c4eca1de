/*
 * Runs the payment flow end to end: a sale is rung up, then paid either through the PAY dialog and
 * a method dialog (payBy) or by the clear_all key (payDirect). The intent that payment starts
 * launches PrintingActivity through receipt(). receipt() waits for a new customer copy in the
 * printed output and then resets the printer socket so a later receipt in the same test can
 * connect. Each test then checks what the backend recorded (documents and mails) and what was
 * printed. printed() keeps growing within a test, so the helpers count copies or take offsets
 * rather than compare whole outputs.
 */
package com.cylania.cylania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.util.Collections;

public class PaymentTest extends AppTestBase {

    /** Drops the activities started so far (e.g. permission requests). */
    static void forgetStarted(MainActivity main) {
        // getNextStartedActivity removes one pending intent per call, so looping until null
        // empties the queue and a later call sees only activities started afterwards.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // not part of these jobs
        }
    }

    /** Logs in and rings up one $5,000 line. */
    static MainActivity sale(AppTestBase test) {
        MainActivity main = test.login();
        // Typing 5000 and pressing Enter puts one line of $5,000 on the ticket, the amount every
        // test here asserts.
        type(main, "5000");
        click(main, R.id.button_enter);
        return main;
    }

    /** Presses the key until the enablement check lets it through (clear_all starts the receipt). */
    static Intent payDirect(MainActivity main) {
        // A one-element array lets the lambda store the intent it found, since a captured local
        // cannot be reassigned.
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            // Each attempt presses the key again, because presses made before the enablement check
            // answers start nothing.
            click(main, R.id.clear_all);
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** Pagar, then the payment method's button; returns the dialog it opens. */
    static Dialog payBy(MainActivity main, int method, String tag) {
        waitUntil(() -> {
            click(main, R.id.button_send);
            // As in payDirect, the send key is pressed until the PAY dialog fragment exists.
            return dialog(main, "PAY") != null;
        });
        // Idling the main looper after the click lets the method dialog's fragment transaction
        // run, so the lookup by tag can find it.
        dialog(main, "PAY").findViewById(method).performClick();
        idle();
        return dialog(main, tag);
    }

    static Dialog dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        // Yields null when no fragment has that tag; the cast assumes any fragment under the tag
        // is a DialogFragment.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as posted fragment commits and click
        // follow-ups.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int copies() {
        // The -1 limit keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences even when the text ends with the marker, e.g. "x COPIA CLIENTE y COPIA
        // CLIENTE" gives 3 pieces, that is 2 copies.
        return printed().split("COPIA CLIENTE", -1).length - 1;
    }

    /** Opens the receipt screen and waits until it has printed and hung up. */
    private PrintingActivity receipt(Intent intent) throws Exception {
        // The count is taken first because printed() accumulates over the test, so only a rise
        // shows that this receipt printed.
        int before = copies();
        PrintingActivity printing = start(PrintingActivity.class, intent).get();
        waitUntil(() -> copies() > before);
        // This must come after the wait, or the next receipt in the same test would find the
        // socket still refused.
        printerTakesNewConnection();
        return printing;
    }

    /**
     * The app closes the socket after each receipt and opens a new one for the next; Robolectric
     * hands out one socket per run and refuses to connect it once closed, so reopen it here.
     */
    private void printerTakesNewConnection() throws Exception {
        // Waiting until the app has closed the socket keeps the reset below from running before
        // the app's own close.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(null);
        waitUntil(() -> !socket.isConnected());
        // Reflection sets the shadow's private state field back to its INIT constant; the raw
        // Class cast is needed because the enum type is known only from the field at run time.
        Field state = ShadowBluetoothSocket.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(shadowOf(socket), Enum.valueOf((Class) state.getType(), "INIT"));
    }

    private JSONObject document() {
        // Asserting exactly one document also makes each caller check that the payment was not
        // issued twice.
        assertEquals(1, backend.documentos().size());
        return backend.documentos().get(0);
    }

    static void noPrinter() {
        // With no bonded devices the app finds no printer to pair with.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
    }

    @Test
    public void cashSaleShowsChangeThenIssuesAndPrintsTheBoleta() throws Exception {
        MainActivity main = sale(this);
        // Paying in cash opens the CHANGE dialog, where the tendered amount is entered.
        Dialog change = payBy(main, R.id.cash_pay_button, "CHANGE");
        ((TextView) change.findViewById(R.id.cash_total)).setText("7000");
        // 7000 tendered against the 5000 total gives 2000 change, shown with a grouping comma.
        change.findViewById(R.id.calculate).performClick();
        assertEquals("2,000", ((TextView) change.findViewById(R.id.change_value)).getText().toString());
        ((AlertDialog) change).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the change dialog starts PrintingActivity from MainActivity; waitForStarted
        // hands over that intent.
        PrintingActivity printing = receipt(waitForStarted(main));

        assertEquals("$5,000", ((TextView) printing.findViewById(R.id.price)).getText().toString());
        assertTrue(printing.findViewById(R.id.button3).isEnabled());
        JSONObject boleta = document();
        // Type, amount and payment-method codes are checked as the backend received them.
        assertEquals("39", boleta.optString("dte"));
        assertEquals(5000, boleta.optLong("monto"));
        assertEquals("1", boleta.optString("medio_de_pago"));
        String out = printed();
        for (String text : new String[]{"Almacén La Esquina", "RUT:76.543.210-3", "Boleta Electrónica : 1",
                "ítem 1              $5,000", "TOTAL:  $5,000", "Vendedor: Camila Rojas", "&folio=1&"}) {
            // The expected fragment doubles as the failure message, so a failure names the missing
            // text.
            assertTrue(text, out.contains(text));
        }
    }

    @Test
    public void directCashKeyIssuesTheBoletaInCash() throws Exception {
        // The direct key sends the same payment-method code as the cash dialog.
        receipt(payDirect(sale(this)));
        assertEquals("1", document().optString("medio_de_pago"));
        assertTrue(printed().contains("Boleta Electrónica : 1"));
    }

    @Test
    public void cardSaleSendsAndPrintsTheTransactionCode() throws Exception {
        MainActivity main = sale(this);
        Dialog card = payBy(main, R.id.card_pay_button, "CARD");
        ((TextView) card.findViewById(R.id.transaction_code)).setText("TX-778");
        // Saving the typed code sends it with the document as info_medio_pago and prints it on the
        // receipt.
        card.findViewById(R.id.save_transaction).performClick();
        receipt(waitForStarted(main));
        assertEquals("3", document().optString("medio_de_pago"));
        assertEquals("TX-778", document().optString("info_medio_pago"));
        assertTrue(printed().contains("Transaccion : TX-778"));
    }

    @Test
    public void exemptReceiptIsIssuedAndPrintsTheExemptTotal() throws Exception {
        MainActivity main = sale(this);
        // The type is toggled before paying, so the document goes out as exempt and its printout
        // has no IVA line.
        click(main, R.id.boleta_excenta);
        receipt(payDirect(main));
        assertEquals("41", document().optString("dte"));
        assertTrue(printed().contains("Boleta Exenta : 1"));
        assertTrue(printed().contains("Total Exento    $5,000"));
        assertFalse(printed().contains("IVA"));
    }

    @Test
    public void withoutPrinterTheReceiptIsMailedToTheAddressGiven() throws Exception {
        noPrinter();
        // start() is used instead of receipt() because nothing prints here and receipt() would
        // wait for a copy forever.
        PrintingActivity printing = start(PrintingActivity.class, payDirect(sale(this))).get();
        waitUntil(() -> dialog(printing, "EMAIL_SEND") != null);
        Dialog email = dialog(printing, "EMAIL_SEND");
        TextView address = email.findViewById(R.id.email_address);
        // The first send, with an empty address, only sets the field error and mails nothing.
        email.findViewById(R.id.send_email).performClick();
        assertEquals("Ingrese un correo", String.valueOf(address.getError()));
        address.setText("cliente@correo.cl");
        email.findViewById(R.id.send_email).performClick();
        TextView estado = printing.findViewById(R.id.mensaje_estado);
        waitUntil(() -> estado.getText().toString().equals(printing.getString(R.string.estado_correo_enviado)));
        assertEquals(1, backend.correos().size());
        assertEquals("cliente@correo.cl", backend.correos().get(0).optString("correo"));
        assertEquals("1", backend.correos().get(0).optString("folio"));
        // No printer was bonded, so printed output stays empty.
        assertEquals("", printed());
    }

    @Test
    public void unreachableServerShowsTheError() throws Exception {
        Intent intent = payDirect(sale(this));
        // The backend is stopped after the sale intent exists, so only PrintingActivity's request
        // fails.
        backend.stop();
        PrintingActivity printing = start(PrintingActivity.class, intent).get();
        TextView estado = printing.findViewById(R.id.mensaje_estado);
        waitUntil(() -> estado.getText().toString().equals(printing.getString(R.string.estado_error)));
    }

    @Test
    public void reprintPrintsTheSameReceiptAgain() throws Exception {
        PrintingActivity printing = receipt(payDirect(sale(this)));
        // After the reprint there are two customer copies of the same receipt.
        click(printing, R.id.button3);
        waitUntil(() -> copies() == 2);
        // Three pieces means the header appears twice, once per copy.
        assertEquals(3, printed().split("Boleta Electrónica : 1", -1).length);
        // Still one document, so reprinting does not issue a new boleta.
        assertEquals(1, backend.documentos().size());
    }

    /** The IVA is the total less total/1.19 rounded to whole pesos; both lines use grouping. */
    @Test
    public void afectaReceiptPrintsIvaAndTotalLines() throws Exception {
        Intent intent = payDirect(sale(this));
        // Each pair is total and IVA: 100/1.19 rounds to 84, leaving 16; 5000/1.19 rounds to 4202,
        // leaving 798; 1190000/1.19 is 1000000, leaving 190000.
        int[][] cases = {{100, 16}, {5000, 798}, {1190000, 190000}};
        for (int[] c : cases) {
            // The same intent is reused with its total and single price overwritten; each
            // receipt() call waits for its own new copy.
            receipt(intent.putExtra("total", c[0]).putExtra("product_prices", new int[]{c[0]}));
            // %% yields a literal percent sign and %,d groups digits, so 1190000 prints as
            // 1,190,000, each value followed by a space before the newline.
            String lines = String.format("IVA(19%%): $%,d \nTOTAL:  $%,d \n", c[1], c[0]);
            assertTrue(lines, printed().contains(lines));
        }
    }
}
