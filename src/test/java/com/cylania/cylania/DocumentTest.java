/*
 * Drives the factura and guía screens end to end: login, a drawer choice, the client fields, the
 * item rows and the send button, then starts the printing screen with the intent that send
 * produced. Results are checked in three places: the total the printing screen shows, the
 * documents and mails the backend recorded, and the text that reached the paired printer. Each
 * item call fills the item fields and presses enter, so each call adds one row. cliente fills the
 * six client fields and presses siguiente, which, with the RUT left blank, sets an error on that
 * field instead.
 */
package com.cylania.cylania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Jobs 25 and 26: facturas and guías de despacho, and the item entry they share. */
public class DocumentTest extends AppTestBase {

    /**
     * Client data in the order cliente fills it: RUT, razón social, giro, address, email and
     * comuna; the same values come back in the issued document and on the printout.
     */
    private static final String[] CLIENTE = {"77.123.456-7", "Ferretería Sur", "Ferretería",
            "Av. Matta 123", "compras@sur.cl", "Santiago"};

    @Test
    public void facturaIsIssuedShownAndPrinted() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.factura_afecta);
        click(main, R.id.button_siguiente);
        // Siguiente with no client data stops on the RUT field with this error.
        assertEquals("Ingrese el RUT", ((TextView) main.findViewById(R.id.rut_cliente)).getError().toString());
        cliente(main);
        // Cafe goes in the net price field: 3 × 1005 = 3,015 net.
        item(main, "Cafe", "3", R.id.precio_producto, "1005");
        // Te goes in the gross price field with a blank quantity: 1190 / 1.19 = 1,000 net at
        // quantity 1, so net 4,015, IVA 762 (762.85 truncated) and total 4,777.
        item(main, "Te", "", R.id.precio_producto2, "1190");
        Activity factura = start(FacturaPrintingActivity.class, emitir(main)).get();
        // Printing follows the backend's answer, so the test waits for this printed text before it
        // reads the screen and the printout.
        waitUntil(() -> printed().contains("Verifique documento"));
        assertEquals("$4,777", text(factura, R.id.price));
        // A new backend starts before each test, so this is the document this test issued.
        JSONObject doc = backend.documentos().get(0);
        assertEquals("factura 4015 77.123.456-7 Ferretería Sur Ferretería Av. Matta 123 Santiago compras@sur.cl",
                doc.get("tipo") + " " + doc.get("monto") + " " + doc.get("rut_receptor") + " "
                        + doc.get("razon_social_receptor") + " " + doc.get("giro_receptor") + " "
                        + doc.get("direccion_receptor") + " " + doc.get("comuna_receptor") + " " + doc.get("correo_receptor"));
        // Names keep a trailing space, the blank quantity is sent as 1, and the gross price is
        // sent as its net 1000.
        assertEquals("[{\"NmbItem\":\"Cafe \",\"QtyItem\":3,\"PrcItem\":1005},{\"NmbItem\":\"Te \",\"QtyItem\":1,\"PrcItem\":1000}]",
                doc.getString("detalle"));
        // Folio 1 is the first one the backend hands out; each line is checked only as a substring
        // of the printed text.
        assertPrinted("FACTURA ELECTRONICA\nNº: 1", "RUT: 77.123.456-7", "Razón social: Ferretería Sur",
                "Item: Cafe \nCant. Precio Un.  Total Neto\n3     $1,005     $3,015",
                "Item: Te \nCant. Precio Un.  Total Neto\n1     $1,000     $1,000",
                "NETO $:         4,015", "IVA(19%) $:       762", "TOTAL $:        4,777");
    }

    @Test
    public void facturaIsMailedWithoutPrinter() throws Exception {
        // With no bonded devices, the factura screen finds no printer of its own.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // A printer chosen in DeviceList holds the shared socket, but the factura prints only on its own.
        new BluetoothController().setSocket(printer.createRfcommSocketToServiceRecord(null));
        MainActivity main = login();
        drawer(main, R.id.factura_afecta);
        cliente(main);
        item(main, "Cafe", "", R.id.precio_producto, "1000");
        Activity factura = start(FacturaPrintingActivity.class, emitir(main)).get();
        // Without a printer, the screen offers to mail the factura through a dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.email_address)).setText("compras@sur.cl");
        dialog.findViewById(R.id.send_email).performClick();
        // The status changes only after the backend answers the mail request, on another thread.
        waitUntil(() -> text(factura, R.id.mensaje_estado).equals(factura.getString(R.string.estado_correo_enviado)));
        JSONObject correo = backend.correos().get(0);
        // The backend recorded the address typed, the document type and the folio.
        assertEquals("compras@sur.cl factura 1", correo.get("correo") + " " + correo.get("tipo") + " " + correo.get("folio"));
    }

    @Test
    public void unreachableServerShowsTheError() {
        MainActivity main = login();
        drawer(main, R.id.factura_afecta);
        cliente(main);
        item(main, "Cafe", "", R.id.precio_producto, "1000");
        // Both intents are built while the backend is up, since emitir needs the screen's check to
        // answer first.
        Intent factura = emitir(main);
        drawer(main, R.id.guia_despacho);
        cliente(main);
        item(main, "Saco cemento", "", R.id.precio_producto, "4500");
        Intent guia = emitir(main);
        // Once the backend is stopped, only the printing screens' own requests fail.
        backend.stop();
        Activity f = start(FacturaPrintingActivity.class, factura).get(), g = start(GuiaPrintingActivity.class, guia).get();
        // Each screen shows its own error string; the guía has a separate one.
        waitUntil(() -> text(f, R.id.mensaje_estado).equals(f.getString(R.string.estado_error))
                && text(g, R.id.mensaje_estado).equals(g.getString(R.string.estado_error_guia_despacho)));
    }

    @Test
    public void guiaIsIssuedWithItsTransferDataAndPrinted() throws Exception {
        MainActivity main = login();
        drawer(main, R.id.guia_despacho);
        ((Spinner) main.findViewById(R.id.tipo_traslado)).setSelection(4);
        // These fields, together with the spinner position 4 chosen above, make up the transfer
        // data sent as transporte.
        fill(main, R.id.direccion_traslado, "Los Aromos 45");
        fill(main, R.id.comuna_traslado, "Maipú");
        fill(main, R.id.patente_traslado, "KLPT-21");
        fill(main, R.id.rut_chofer, "12.345.678-5");
        fill(main, R.id.nombre_chofer, "Juan Pérez");
        cliente(main);
        item(main, "Saco cemento", "2", R.id.precio_producto, "4500");
        // A price typed as 3x1000- becomes quantity 3 at 1,000 each, or 3,000. The cement adds 2 ×
        // 4,500 = 9,000, giving net 12,000, IVA 2,280 and total 14,280.
        item(main, "Arena", "", R.id.precio_producto, "3x1000-");
        Activity guia = start(GuiaPrintingActivity.class, emitir(main)).get();
        waitUntil(() -> printed().contains("Verifique documento"));
        assertEquals("$14,280", text(guia, R.id.price));
        JSONObject doc = backend.documentos().get(0);
        // Spinner position 4 is expected to go out as indice_traslado 5 and to print as Traslados
        // internos.
        assertEquals("guia_despacho 12000 5 77.123.456-7 Ferretería Sur", doc.get("tipo") + " " + doc.get("monto") + " "
                + doc.get("indice_traslado") + " " + doc.get("rut_receptor") + " " + doc.get("razon_social_receptor"));
        // Parsing the value's text reads transporte whether it arrives as a nested object or as a
        // JSON string.
        JSONObject transporte = new JSONObject(doc.get("transporte").toString());
        assertEquals("KLPT-21 Los Aromos 45 Maipú 12.345.678-5 Juan Pérez", transporte.get("patente") + " "
                + transporte.get("DirDest") + " " + transporte.get("CmnaDest") + " "
                + transporte.getJSONObject("chofer").get("RUTChofer") + " " + transporte.getJSONObject("chofer").get("NombreChofer"));
        assertPrinted("GUIA DE DESPACHO ELECTRONICA\nNº: 1", "RUT: 77.123.456-7", "Tipo oper: Traslados internos",
                "Item: Saco cemento \nCant. Precio Un.  Total Neto\n2     $4,500     $9,000",
                "Item: Arena \nCant. Precio Un.  Total Neto\n3     $1,000     $3,000",
                "NETO $:         12,000", "IVA(19%) $:       2,280", "TOTAL $:        14,280");
    }

    /**
     * Item entry: a gross price becomes net per row (truncated), a quantity multiplies, a blank one
     * counts 1, a price in factors gives their product over the smallest, a removed row leaves the
     * total; the printing screen adds IVA, truncated.
     */
    @Test
    public void itemEntryRules() {
        MainActivity main = login();
        drawer(main, R.id.factura_afecta);
        cliente(main);
        // Three items at a gross 1000 each: the unit 1000 / 1.19 = 840.33 shows as 840, while the
        // row total 3000 / 1.19 = 2,521.008 truncates to 2,521, not 3 × 840 = 2,520.
        item(main, "A", "3", R.id.precio_producto2, "1000");
        item(main, "B", "2", R.id.precio_producto, "700");
        item(main, "C", "", R.id.precio_producto, "999");
        // 2x500- becomes quantity 2 at 500, total 1,000: the product 1,000 divided by the smallest
        // factor 2 gives the unit price.
        item(main, "D", "", R.id.precio_producto, "2x500-");
        RecyclerView list = main.findViewById(R.id.RecyclerView);
        // Measuring and laying out the list gives it child views; before that, getChildAt has no
        // rows to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("A |840|2,521", row(list, 0));
        assertEquals("B |700|1,400", row(list, 1));
        assertEquals("D |500|1,000", row(list, 3));
        // Removing row B (1,400) leaves rows A, C and D.
        list.getChildAt(1).findViewById(R.id.icon).performClick();
        // Net 4,520 plus IVA 858 (858.8 truncated) gives the 5,378 checked next.
        Activity factura = start(FacturaPrintingActivity.class, emitir(main)).get();
        assertEquals("$5,378", text(factura, R.id.price)); // 2,521 + 999 + 1,000 = 4,520 net
    }

    /**
     * Each line is checked only as a substring of everything printed so far, so the order among
     * the lines is not checked.
     */
    private void assertPrinted(String... lines) {
        String out = printed();
        for (String line : lines) {
            assertTrue(line, out.contains(line));
        }
    }

    /**
     * Joins a row's name, unit price and total with | so one assertion covers the whole row.
     */
    private static String row(RecyclerView list, int i) {
        return text(list.getChildAt(i), R.id.name) + "|" + text(list.getChildAt(i), R.id.price_unit) + "|"
                + text(list.getChildAt(i), R.id.price);
    }

    private static void cliente(MainActivity main) {
        int[] ids = {R.id.rut_cliente, R.id.nombre_cliente, R.id.giro_cliente, R.id.direccion_cliente,
                R.id.email_cliente, R.id.comuna_cliente};
        for (int i = 0; i < ids.length; i++) {
            fill(main, ids[i], CLIENTE[i]);
        }
        click(main, R.id.button_siguiente);
    }

    /**
     * A blank quantity counts as 1; priceField selects precio_producto for a net price or
     * precio_producto2 for a gross one.
     */
    private static void item(MainActivity main, String name, String quantity, int priceField, String price) {
        fill(main, R.id.nombre_producto, name);
        fill(main, R.id.cantidad_producto, quantity);
        fill(main, priceField, price);
        click(main, R.id.button_enter);
    }

    /** Taps send until the screen's enablement check has answered and the printing screen starts. */
    private Intent emitir(MainActivity main) {
        // The click sits inside the condition, so each poll presses send again until a start
        // appears; peek leaves the intent queued so that get can take it afterwards.
        waitUntil(() -> {
            main.findViewById(R.id.button_send).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    private static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Looks the view up under either an Activity or a View, so the same helper serves screens and
     * list rows.
     */
    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
