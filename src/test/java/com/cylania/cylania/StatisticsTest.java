/*
 * Checks the statistics screen, its three per-type screens and their printouts against documents
 * seeded at the backend. Documents are posted over HTTP the way the app sends them, and some are
 * backdated by editing BackendStub's stored list through reflection. A test seeds first, then logs
 * in into main and opens a screen. open() waits until none of the eight spinners still says
 * "espere". Expected period figures come from periods(), which depends on whether today is a
 * Monday or the first of the month, because the week and month windows shift on those days.
 */
package com.cylania.cylania;

import static com.cylania.cylania.TodaysBillsTest.CAMILA;
import static com.cylania.cylania.TodaysBillsTest.DIEGO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import backend.BackendStub;

/** Jobs 22-24: the statistics screen, its printouts and the per-type screens. */
public class StatisticsTest extends AppTestBase {

    /**
     * Path suffixes appended to the issuing URL, one per document type.
     */
    private static final String BOLETA = "", EXENTA = "_boleta_exenta", GUIA = "_guia", FACTURA = "_factura";
    /**
     * The buttons that open the three per-type screens, in the order
     * periodFiguresLandUnderTheirLabels pairs with its words.
     */
    private static final int[] SUB_SCREENS = {R.id.button7, R.id.button8, R.id.button9};

    /**
     * Assigned only after seeding, so the login and the screens see the documents.
     */
    private MainActivity main;

    /** Issues a document (cash, net amount for facturas and guías) at the backend as the app does. */
    private void issue(String tipo, String user, int monto) throws Exception {
        // The amount is sent as a string, and the detail is a JSON string of one item priced at
        // the whole amount.
        JSONObject body = new JSONObject().put("rut_comercio", TodaysBillsTest.SHOP).put("rut_usuario_comercio", user)
                .put("monto", "" + monto).put("medio_de_pago", "1").put("indice_traslado", "1")
                .put("detalle", "[{\"NmbItem\":\"Pan\",\"QtyItem\":\"1\",\"PrcItem\":\"" + monto + "\"}]");
        // Each receiver field gets the same placeholder, so facturas and guías have a receiver.
        for (String campo : new String[]{"rut", "razon_social", "giro", "direccion", "comuna"}) {
            body.put(campo + "_receptor", "Cliente");
        }
        TodaysBillsTest.post(backend.url() + "/dte/boleta/emitir" + tipo, body);
    }

    /** Issues a document dated on another day: the stand-in dates by its clock, so it is moved there. */
    @SuppressWarnings("unchecked")
    private void issue(String tipo, int monto, LocalDate dia) throws Exception {
        issue(tipo, CAMILA, monto);
        Field stored = BackendStub.class.getDeclaredField("documentos");
        stored.setAccessible(true);
        List<JSONObject> documentos = (List<JSONObject>) stored.get(backend);
        // The last stored document is the one just issued; its created_at is rewritten as the date
        // at 10:00:00.
        documentos.get(documentos.size() - 1).put("created_at", dia + " 10:00:00");
    }

    /** The items spinner n shows, one a line. */
    private String spinner(int n) {
        return spinner(main.getWindow().getDecorView(), n);
    }

    private String spinner(View screen, int n) {
        // Spinner ids are found by name, spinner1 to spinner8.
        Adapter items = ((Spinner) screen.findViewById(main.getResources().getIdentifier("spinner" + n, "id", main.getPackageName()))).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            // Each adapter item's toString is one line of the result.
            shown.append(items.getItem(i)).append('\n');
        }
        return shown.toString();
    }

    /** Opens the statistics screen, or one of its per-type screens, and waits for all eight spinners. */
    private void open(int subScreen) {
        // A subScreen of 0 means the main statistics screen only; otherwise the button is clicked
        // there and the per-type screen is awaited as well.
        drawer(main, R.id.nav_stadistics);
        loaded();
        if (subScreen != 0) {
            click(main, subScreen);
            loaded();
        }
    }

    private void loaded() {
        loaded(main.getWindow().getDecorView());
    }

    private void loaded(View screen) {
        waitUntil(() -> {
            for (int n = 1; n <= 8; n++) {
                // A spinner still showing "espere" has not got its report yet.
                if (spinner(screen, n).contains("espere")) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Presses a print button and returns what it printed. */
    private String print(int button) {
        // Only output after the previous length is returned, so earlier prints do not count; three
        // space lines mark the end of a printout.
        int from = printed().length();
        click(main, button);
        waitUntil(() -> printed().substring(from).contains("\n \n \n"));
        return printed().substring(from);
    }

    /** The lines appear in this order, each whole. */
    private static void assertInOrder(String shown, String... lines) {
        int at = 0;
        for (String line : lines) {
            // The search resumes from the previous match, so the lines must appear in the given
            // order; the "\n" forces a match to end a line.
            at = shown.indexOf(line + "\n", at);
            assertTrue(line + " in order in\n" + shown, at >= 0);
        }
    }

    private static String today() {
        // Same pattern as the printout's date line, e.g. "Fecha: 05/03/2024".
        return "Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    @Test
    public void spinnersShowCountsOfBusinessAndUser() throws Exception {
        issue(BOLETA, CAMILA, 5000);
        issue(BOLETA, DIEGO, 2000);
        issue(EXENTA, DIEGO, 3000);
        issue(GUIA, CAMILA, 1000);
        issue(FACTURA, DIEGO, 10000);
        main = login();
        open(0);
        assertInOrder(spinner(1), "Cantidad de boletas del día: 2", "Ingreso por boletas del día: 7,000");
        assertInOrder(spinner(2), "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 3,000");
        // Guía and factura figures add 19% to the net amount: 1000 gives 1,190 and 10000 gives
        // 11,900.
        assertInOrder(spinner(3), "Cantidad de Guias del día: 1", "Ingreso por guias del día: 1,190");
        assertInOrder(spinner(4), "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 11,900");
        // Spinners 5 to 8 repeat the four types counting only CAMILA's documents, so Diego's
        // exenta and factura show 0.
        assertInOrder(spinner(5), "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 5,000");
        assertInOrder(spinner(6), "Cantidad de boletas del día: 0", "Ingreso por boletas del día: 0");
        assertInOrder(spinner(7), "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 1,190");
        assertInOrder(spinner(8), "Cantidad de boletas del día: 0", "Ingreso por boletas del día: 0");
    }

    @Test
    public void printsBusinessAndUserSummaries() throws Exception {
        issue(BOLETA, CAMILA, 5000);
        issue(BOLETA, DIEGO, 2000);
        main = login();
        open(0);
        // The general summary groups its amount as 7,000.
        assertInOrder(print(R.id.button5), "Resumen General:", "Almacén La Esquina", "Boletas del dia: 2", "Ventas del dia: 7,000");
        assertTrue(printed().contains(today()));
        // The per-user printout lists CAMILA's single 5000 sale without grouping.
        assertInOrder(print(R.id.button6), "Resumen por usuario:1", "Boletas del dia: 1", "Ventas del dia: 5000");
    }

    @Test
    public void perTypeScreensShowAndPrintLastAndFirstDocuments() throws Exception {
        String[] tipos = {EXENTA, GUIA, FACTURA};
        for (String tipo : tipos) {
            issue(tipo, CAMILA, 1000);
            issue(tipo, DIEGO, 3000);
        }
        main = login();
        for (int screen : SUB_SCREENS) {
            open(screen);
            // On a per-type screen spinner 2 counts both users' documents and spinner 6 only
            // CAMILA's.
            assertTrue(spinner(2), spinner(2).contains("del día: 2\n"));
            assertTrue(spinner(6), spinner(6).contains("del día: 1\n"));
            // Spinners 3 and 4 hold the business's last and first folios, and spinners 7 and 8 the
            // user's, which are both folio 1.
            assertTrue(spinner(3) + spinner(4), spinner(3).contains("Folio: 2\n") && spinner(4).contains("Folio: 1\n"));
            assertTrue(spinner(7) + spinner(8), spinner(7).contains("Folio: 1\n") && spinner(8).contains("Folio: 1\n"));
            String general = print(R.id.button5);
            assertInOrder(general, "Folio: 2", "Folio: 1");
            assertTrue(general, general.contains(today()));
            assertInOrder(print(R.id.button6), "Resumen por usuario:1", "Folio: 1", "Folio: 1");
        }
    }

    /**
     * Each period's figures land under its label, on the screen and on paper, for every type:
     * one document today, two yesterday, one last month.
     */
    @Test
    public void periodFiguresLandUnderTheirLabels() throws Exception {
        LocalDate hoy = LocalDate.now();
        for (String tipo : new String[]{BOLETA, EXENTA, GUIA, FACTURA}) {
            // Per type: one document today, two of 2000 yesterday and one of 8000 on the first of
            // last month.
            issue(tipo, 1000, hoy);
            issue(tipo, 2000, hoy.minusDays(1));
            issue(tipo, 2000, hoy.minusDays(1));
            issue(tipo, 8000, hoy.withDayOfMonth(1).minusMonths(1));
        }
        main = login();
        open(0);
        for (int n = 1; n <= 8; n++) {
            // (n-1)%4 < 2 picks 1000 for spinners 1, 2, 5 and 6 and 1190 for the rest; n%4 != 1 is
            // false only for spinners 1 and 5, which show no week amount.
            assertEquals("spinner" + n, figures((n - 1) % 4 < 2 ? 1000 : 1190, n % 4 != 1), figures(spinner(n)));
        }
        // Commas are stripped because the expected lines are built ungrouped; the general printout
        // has four blocks, two Boletas then Guias and Facturas.
        assertInOrder(print(R.id.button5).replace(",", ""), lines("Boletas", 1000, "Boletas", 1000, "Guias", 1190, "Facturas", 1190));
        String[] words = {"Boletas", "Guias", "Facturas"};
        for (int i = 0; i < 3; i++) {
            open(SUB_SCREENS[i]);
            int unit = i == 0 ? 1000 : 1190;
            assertEquals(figures(unit, false), figures(spinner(1)));
            assertEquals(figures(unit, true), figures(spinner(2)));
            assertInOrder(print(R.id.button5).replace(",", ""), lines(words[i], unit));
        }
    }

    /** The figures a spinner shows, in order. */
    private static String figures(String shown) {
        // The regex drops lines without a colon and everything up to ": " on the rest, e.g.
        // "Cantidad...: 2\nIngreso...: 7,000\n" becomes "2 7000".
        return shown.replaceAll("(?m)^[^:\n]*\n|^.*: ", "").replace(",", "").replace('\n', ' ').trim();
    }

    /** Day, previous day, week (count, and amount where shown), month, previous month: count then amount. */
    private static String figures(int unit, boolean weekAmount) {
        int[] n = periods();
        // E.g. on a Wednesday that is not the first, unit 1000 with week amount: "1 1000 2 4000 3
        // 5000 3 5000 1 8000".
        return "1 " + unit + " 2 " + 4 * unit + " " + n[0] + (weekAmount ? " " + n[1] * unit : "") + " " + n[2] + " "
                + n[3] * unit + " " + n[4] + " " + n[5] * unit;
    }

    /** The printout lines of each block: word, unit amount. */
    private static String[] lines(Object... blocks) {
        int[] n = periods();
        // Each block takes two arguments and prints eight lines, hence four lines per argument;
        // block i/2 lands at offset i*4.
        String[] lines = new String[blocks.length * 4];
        for (int i = 0; i < blocks.length; i += 2) {
            String w = (String) blocks[i];
            int u = (Integer) blocks[i + 1];
            String[] block = {w + " del dia: 1", "Ventas del dia: " + u, w + " del dia Anterior: 2", "Ventas del dia Anterior: " + 4 * u,
                    w + " del Mes: " + n[2], "Ventas del Mes: " + n[3] * u, w + " del Mes Anterior: " + n[4], "Ventas del Mes Anterior: " + n[5] * u};
            System.arraycopy(block, 0, lines, i * 4, 8);
        }
        return lines;
    }

    /** Week count and amount units, month count and units, previous month count and units. */
    private static int[] periods() {
        LocalDate hoy = LocalDate.now();
        boolean lunes = hoy.getDayOfWeek() == DayOfWeek.MONDAY, primero = hoy.getDayOfMonth() == 1;
        // The week holds today's document and yesterday's two (3 documents, 1 + 4 = 5 units)
        // unless today is Monday, leaving 1 and 1. The month works the same way against the first.
        // The previous month holds the 8-unit document, plus yesterday's two on the first, giving
        // 3 documents and 12 units.
        return new int[]{lunes ? 1 : 3, lunes ? 1 : 5, primero ? 1 : 3, primero ? 1 : 5, primero ? 3 : 1, primero ? 12 : 8};
    }

    /** Leaving a statistics screen before its reports answer: the late answers land on the screen left, and the app goes on. */
    @Test
    public void leavingBeforeTheReportsAnswer() throws Exception {
        for (String tipo : new String[]{EXENTA, GUIA, FACTURA}) {
            issue(tipo, CAMILA, 1000);
        }
        main = login();
        for (int screen : new int[]{0, R.id.button7, R.id.button8, R.id.button9}) {
            if (screen != 0) {
                open(0);
            }
            View left;
            // The screen is opened and left while the backend's lock is held.
            synchronized (backend) { // the backend answers once the screen is left
                if (screen == 0) {
                    drawer(main, R.id.nav_stadistics);
                } else {
                    click(main, screen);
                }
                // The view is captured before switching away, so the wait below reads the spinners
                // of the screen that was left.
                left = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
                drawer(main, R.id.nav_main);
            }
            // The test passes if the late answers fill the left screen's spinners and the app
            // keeps running.
            loaded(left);
        }
    }

    /** The printer is off while the app's printer connection still holds its socket: printing says no printer is connected. */
    @Test
    public void printingWithThePrinterOffSaysSo() throws Exception {
        for (String tipo : new String[]{EXENTA, GUIA, FACTURA}) {
            issue(tipo, CAMILA, 1000);
        }
        BluetoothSocket held = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The app's controller is handed a socket that is then closed, so printing meets a held
        // but closed connection.
        new BluetoothController().setSocket(held);
        held.close(); // the printer went off
        main = login();
        for (int screen : SUB_SCREENS) {
            open(screen);
            click(main, R.id.button5);
            // Each per-type screen's print button reports the missing printer in a toast.
            assertEquals("No tiene una impresora conectada", ShadowToast.getTextOfLatestToast());
        }
    }
}
