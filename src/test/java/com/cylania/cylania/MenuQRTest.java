/*
 * Covers the QR screen and the app payment that uses it. pickQr opens the gallery through an
 * ACTION_PICK intent and answers it with IMAGE; the app stores that address in its SQLite table
 * and shows the picture. A sale paid by app then shows the same picture in its QR dialog while the
 * backend records a charge. Once the backend marks the charge paid, the app starts the printing
 * screen, which issues a boleta and, with no printer, mails it. Permission answers are given by
 * replying to the request intent the app starts.
 */
package com.cylania.cylania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylania.cylania.DataStructure.PagoCashDBSQLite;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class MenuQRTest extends AppTestBase {

    /** The gallery's answer: an image address (one of the app's own pictures, which Robolectric can open). */
    private static final Uri IMAGE = Uri.parse("android.resource://com.cylania.cylania/drawable/volver");

    /** Drawer "QR", the pick button, and the gallery answering with IMAGE. */
    private static void pickQr(MainActivity main) {
        drawer(main, R.id.navqr);
        click(main, R.id.button);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Hands the gallery's result back as if the user had picked IMAGE.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(IMAGE));
        PaymentTest.idle();
    }

    /** The user answers the app's last permission request on the system's dialog. */
    private static void answerPermission(MainActivity main, int result) {
        // The permission request shows up as a started activity with the request action. Its names
        // are granted in the application only for a granted answer, so later permission checks
        // agree with the result sent back.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(main.getApplication()).grantPermissions(names);
        }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        PaymentTest.idle();
    }

    private static void assertShowsImage(ImageView view) {
        // Passes only if the view's drawable was created from the volver resource that IMAGE
        // points to.
        assertEquals(R.drawable.volver, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedQrImageIsStoredAndShown() {
        MainActivity main = login();
        pickQr(main);
        assertShowsImage(main.findViewById(R.id.imageView));
        assertEquals("Se ha guardado en la base de datos la dirección de la imagen, no la elimine del almacenamiento del dispositivo",
                ShadowToast.getTextOfLatestToast());
        // Reads the table straight from the app's database; moveToLast picks the newest stored
        // row.
        try (Cursor row = new PagoCashDBSQLite(main, "bdpagocash", null, 1).getReadableDatabase()
                .rawQuery("select image from menuqr", null)) {
            row.moveToLast();
            assertEquals(IMAGE.toString(), row.getString(0));
        }
    }

    @Test(timeout = 90000)
    public void appSaleShowsTheQrAndIssuesTheBoletaOncePaid() {
        MainActivity main = login();
        pickQr(main);
        // The user lets the app read the picture, as the QR screen asks.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        drawer(main, R.id.nav_main);
        type(main, "5000");
        click(main, R.id.button_enter);
        Dialog qr = PaymentTest.payBy(main, R.id.app_pay_button, "APP_PAY");
        assertShowsImage(qr.findViewById(R.id.qr_imageView));
        // The charge reaches the backend on another thread, so the test waits for it.
        waitUntil(() -> !backend.cobros().isEmpty());
        JSONObject cobro = backend.cobros().get(0);
        assertEquals(5000, cobro.optLong("monto"));
        PaymentTest.forgetStarted(main);
        // Marks the charge paid with the payer's name, RUT and email; the app picks this up and
        // starts the printing screen.
        backend.marcarPagado(cobro.optString("hash"), "Juan Pérez", "12.345.678-5", "juan@correo.cl");
        Intent intent = waitForStarted(main);
        PaymentTest.noPrinter();
        start(PrintingActivity.class, intent);
        waitUntil(() -> !backend.correos().isEmpty());
        JSONObject boleta = backend.documentos().get(0);
        assertEquals(5000, boleta.optLong("monto"));
        // The boleta carries medio de pago 2 and the payer's RUT, and it is mailed to the payer's
        // address with folio 1.
        assertEquals("2", boleta.optString("medio_de_pago"));
        assertEquals("12.345.678-5", boleta.optString("info_medio_pago"));
        assertEquals("juan@correo.cl", backend.correos().get(0).optString("correo"));
        assertEquals("1", backend.correos().get(0).optString("folio"));
    }

    /** Reading the picture not yet allowed: the QR dialog asks, opens at once, and shows it once allowed. */
    @Test(timeout = 60000)
    public void appSaleAsksToReadTheQrAndShowsItOnceAllowed() {
        MainActivity main = login();
        pickQr(main);
        // Denies the storage read that the QR screen asks for after the pick.
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        drawer(main, R.id.nav_main);
        type(main, "5000");
        click(main, R.id.button_enter);
        Dialog qr = PaymentTest.payBy(main, R.id.app_pay_button, "APP_PAY");
        // The dialog still opens and, lacking the permission, asks again with this toast.
        assertEquals("Este permiso le permite ver el QR configurado", ShadowToast.getTextOfLatestToast());
        // Granting now makes the open dialog show the picture, and the charge is still made.
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        assertShowsImage(qr.findViewById(R.id.qr_imageView));
        waitUntil(() -> !backend.cobros().isEmpty());
    }

    /**
     * A charge made and cancelled, then another in the same minute: the cancelled one's countdown
     * (and polling) stops, and paying it starts nothing.
     */
    @Test(timeout = 90000)
    public void cancelledQrChargeIsNotTakenForTheNextOne() {
        MainActivity main = PaymentTest.sale(this);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog qr = PaymentTest.payBy(main, R.id.app_pay_button, "APP_PAY");
        // Waits for the first charge before cancelling its dialog.
        waitUntil(() -> backend.cobros().size() == 1);
        TextView timer = qr.findViewById(R.id.timer);
        ((AlertDialog) qr).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The timer text right after the cancel, kept for comparison later.
        String shown = timer.getText().toString();
        PaymentTest.payBy(main, R.id.app_pay_button, "APP_PAY");
        waitUntil(() -> backend.cobros().size() == 2);
        PaymentTest.forgetStarted(main);
        // Pays the first, cancelled charge. Four seconds of idling follow, enough for a running
        // countdown to change the timer or for polling to start printing.
        backend.marcarPagado(backend.cobros().get(0).optString("hash"), "Juan Pérez", "12.345.678-5", "juan@correo.cl");
        long end = System.currentTimeMillis() + 4000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Neither happened: the timer text is unchanged and no activity started.
        assertEquals(shown, timer.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
