/*
 * Tests the today's-receipts screen end to end: each test seeds receipts by posting to the backend
 * as the sale screen would, logs in, opens the list and checks what the rows, printouts and
 * backend records show. The helpers run in a set order: open logs in and waits for the rows, row
 * and tap need the laid-out list it returns, and sendSummary counts the summaries before clicking.
 * Totals are checked per payment type, leaving voided receipts out, both for all users and for the
 * logged-in user's receipts only.
 */
package com.cylania.cylania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 16-21: today's receipts, reprint, e-mail, void and the day's summary. */
public class TodaysBillsTest extends AppTestBase {

    /**
     * RUTs must match accounts the backend knows, because requests without a session token are
     * matched to a shop and user by these values. Camila is the user the app logs in as, as the
     * printed "Solicitado por" line shows.
     */
    static final String SHOP = "76.543.210-3", CAMILA = "12.345.678-5", DIEGO = "15.678.432-K";

    private MainActivity main;

    /** Posts to the backend stand-in what the app sends. */
    static void post(String url, JSONObject body) throws Exception {
        // No bearer token is sent, so the backend takes the shop and user from rut_comercio and
        // rut_usuario_comercio in the body.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Issues a boleta (medio 1 cash, 2 app, 3 card) the way the sale screen does. */
    private void boleta(String user, int monto, int medio, String info) throws Exception {
        // Amounts go as strings, and detalle is a JSON string with one item priced at the full
        // amount. The backend refuses medio 2 or 3 with an empty info, so card and app receipts
        // must pass a code or name.
        post(backend.url() + "/dte/boleta/emitir", new JSONObject().put("rut_comercio", SHOP)
                .put("rut_usuario_comercio", user).put("monto", "" + monto).put("medio_de_pago", "" + medio)
                .put("info_medio_pago", info).put("detalle", "[{\"NmbItem\":\"Pan\",\"QtyItem\":\"1\",\"PrcItem\":\"" + monto + "\"}]"));
    }

    private void anular(String folio) throws Exception {
        // Voids by folio within the shop; the backend refuses a folio that is already voided.
        post(backend.url() + "/dte/boleta/anular", new JSONObject().put("rut_comercio", SHOP).put("folio", folio));
    }

    /** Logs in, opens today's receipts and waits for rows. */
    private RecyclerView open(int rows) {
        main = login();
        drawer(main, R.id.nav_daily_bills);
        return rows(rows);
    }

    private RecyclerView rows(int rows) {
        RecyclerView list = main.findViewById(R.id.billRecyclerView);
        // The adapter is set asynchronously, so this waits for the exact count; this also catches
        // the list shrinking or growing after a filter toggle.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Without measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null in row and tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** What row i shows: folio, amount, time, payment type and the voided mark. */
    private static String row(RecyclerView list, int i) {
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.bill_folio, R.id.bill_monto, R.id.bill_hora, R.id.bill_metodo_pago, R.id.bill_estado}) {
            shown.append(' ').append(((TextView) row.findViewById(id)).getText());
        }
        // trim drops the leading space and, for a receipt that is not voided, the trailing space
        // left by an empty status field, so such rows end at the payment type.
        return shown.toString().trim();
    }

    /** Taps row i and presses a button of the dialog it opens. */
    private void tap(RecyclerView list, int i, int button) {
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The row click opens a DialogFragment whose transaction runs on the main looper, which
        // dialog idles before looking it up by tag.
        dialog("METODOS_BOLETA").findViewById(button).performClick();
        // Runs the work the button posted, such as the void request or opening the e-mail dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String hora(JSONObject documento) {
        // created_at has the form "yyyy-MM-dd HH:mm:ss"; characters 11 to 15 are "HH:mm", so "…
        // 14:05:33" gives "14:05".
        return documento.optString("created_at").substring(11, 16);
    }

    private JSONObject sendSummary() {
        // The count taken before the click lets the wait tell a new summary from earlier ones, and
        // get(sent) returns exactly that new one.
        int sent = backend.resumenes().size();
        click(main, R.id.enviar_resumen);
        waitUntil(() -> backend.resumenes().size() > sent);
        return backend.resumenes().get(sent);
    }

    @Test
    public void listShowsTodaysReceiptsMineOrAll() throws Exception {
        boleta(CAMILA, 5000, 1, "");
        boleta(DIEGO, 1200, 3, "TX9");
        anular("2");
        RecyclerView list = open(2);
        String hora = hora(backend.documentos().get(0));
        assertEquals("1 $5,000 " + hora + " Efectivo", row(list, 0));
        assertEquals("2 $1,200 " + hora(backend.documentos().get(1)) + " Tarjeta ANULADA", row(list, 1));
        // This button toggles the list to the logged-in user's receipts: Diego's folio 2 drops
        // out. A second click restores both rows.
        click(main, R.id.imprimir_resumen_usuario);
        list = rows(1);
        assertEquals("1 $5,000 " + hora + " Efectivo", row(list, 0));
        click(main, R.id.imprimir_resumen_usuario);
        rows(2);
    }

    @Test
    public void reprintKeepsAmountAndCardCode() throws Exception {
        boleta(CAMILA, 1200, 3, "TX9");
        tap(open(1), 0, R.id.imprimir_button);
        waitUntil(() -> printed().contains("COPIA CLIENTE"));
        String out = printed();
        for (String line : new String[]{"Bol. Electronica : 1", "Transaccion : TX9", "Pan           $1,200",
                "IVA(19%): $192", "TOTAL:  1200", "Vendedor: Camila Rojas"}) {
            assertTrue(line + " in\n" + out, out.contains(line));
        }
    }

    @Test
    public void emailsReceiptFromList() throws Exception {
        boleta(CAMILA, 5000, 1, "");
        tap(open(1), 0, R.id.enviar_button);
        Dialog email = dialog("EMAIL_SEND");
        ((TextView) email.findViewById(R.id.email_address)).setText("cliente@correo.cl");
        email.findViewById(R.id.send_email).performClick();
        waitUntil(() -> backend.correos().size() == 1);
        assertEquals("cliente@correo.cl", backend.correos().get(0).optString("correo"));
        assertEquals("1", backend.correos().get(0).optString("folio"));
    }

    @Test
    public void voidMarksReceiptAndTakesItOutOfTotals() throws Exception {
        boleta(CAMILA, 5000, 1, "");
        boleta(CAMILA, 1500, 3, "TX1");
        RecyclerView list = open(2);
        tap(list, 0, R.id.anular_button);
        waitUntil(() -> backend.documentos().get(0).optInt("is_anulada") == 1);
        waitUntil(() -> row(list, 0).endsWith("ANULADA"));
        JSONObject resumen = sendSummary();
        // Folio 1 (5000 cash) is voided from the list, so cash falls to 0 while the 1500 card
        // receipt stays current.
        assertEquals("0", resumen.optString("total_efectivo"));
        assertEquals("1500", resumen.optString("total_tarjeta"));
        assertEquals("1", resumen.optString("cantidad_vigentes"));
        assertEquals("1", resumen.optString("cantidad_anuladas"));
    }

    @Test
    public void printsDaySummary() throws Exception {
        boleta(CAMILA, 5000, 1, "");
        boleta(DIEGO, 1500, 3, "TX1");
        anular("2");
        open(2);
        click(main, R.id.imprimir_resumen);
        waitUntil(() -> printed().contains("Boletas anuladas : 1"));
        String out = printed();
        String fecha = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        for (String line : new String[]{"Resumen boletas del dia:", "Fecha: " + fecha, "Solicitado por : Camila Rojas",
                "     1    $5,000  " + hora(backend.documentos().get(0)) + "  1", "  2(A)    $1,500", "Pago en Efectivo : 5000",
                "Pago con Tarjeta : 0", "Boletas vigentes : 1"}) {
            assertTrue(line + " in\n" + out, out.contains(line));
        }
    }

    @Test
    public void sendsDaySummary() throws Exception {
        boleta(CAMILA, 5000, 1, "");
        boleta(DIEGO, 2000, 2, "Juan Perez");
        open(2);
        JSONObject resumen = sendSummary();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), resumen.optString("fecha"));
        assertEquals("Camila Rojas", resumen.optString("solicitante"));
        JSONArray boletas = resumen.optJSONArray("boletas");
        assertEquals(2, boletas.length());
        assertEquals("$2,000", boletas.getJSONObject(1).optString("monto"));
        assertEquals("Pago App", boletas.getJSONObject(1).optString("metodo_pago"));
        assertEquals("5000", resumen.optString("total_efectivo"));
        assertEquals("2000", resumen.optString("total_app"));
        assertEquals("2", resumen.optString("cantidad_vigentes"));
    }

    /** Totals per payment type leave out receipts voided before and from the list, and follow the list shown. */
    @Test
    public void totalsFollowVoidsAndTheListShown() throws Exception {
        boleta(CAMILA, 1000, 1, "");
        boleta(CAMILA, 2000, 2, "Juan Perez");
        boleta(CAMILA, 4000, 3, "TX1");
        boleta(DIEGO, 8000, 1, "");
        boleta(DIEGO, 16000, 3, "TX2");
        // Folios 1–3 are Camila's and 4–5 are Diego's; folio 3 (card 4000) is voided here and
        // folio 2 (app 2000) from the list below. That leaves current folios 1, 4 and 5: cash
        // 1000+8000=9000, app 0, card 16000, 3 current and 2 voided.
        anular("3");
        RecyclerView list = open(5);
        tap(list, 1, R.id.anular_button);
        waitUntil(() -> row(list, 1).endsWith("ANULADA"));
        JSONObject todas = sendSummary();
        assertEquals("[9000, 0, 16000, 3, 2]", totals(todas));
        assertEquals("2(A)", todas.optJSONArray("boletas").getJSONObject(1).optString("folio"));
        // With only Camila's folios 1–3 shown, just folio 1 is current: cash 1000, no app or card,
        // 1 current and still 2 voided.
        click(main, R.id.imprimir_resumen_usuario);
        rows(3);
        assertEquals("[1000, 0, 0, 1, 2]", totals(sendSummary()));
    }

    private static String totals(JSONObject resumen) {
        // Joins the five figures in a fixed order (cash, app, card, current count, voided count)
        // so one assertEquals compares them all.
        return "[" + resumen.optString("total_efectivo") + ", " + resumen.optString("total_app") + ", "
                + resumen.optString("total_tarjeta") + ", " + resumen.optString("cantidad_vigentes") + ", "
                + resumen.optString("cantidad_anuladas") + "]";
    }
}
