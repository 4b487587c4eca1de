package com.cylania.cylania;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendStub;

/**
 * The app's start here: the backend stand-in on 127.0.0.1 (port from -Dport, default any free
 * one), and the launcher activity under Robolectric, Android's stand-in, pointed at it. It prints
 * the texts the screen shows and writes its picture to target/login.png. Not part of the test run:
 * `mvn test -Dtest=StartApp` (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Port 0 lets the system pick any free port; url() reports the one taken.
        BackendStub backend = BackendStub.start(Integer.getInteger("port", 0));
        // Set before the activity is built, so the app's requests reach this backend.
        System.setProperty(VolleyQueue.SERVER_PROPERTY, backend.url());
        System.out.println("Backend stand-in: " + backend.url());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        printTexts(root);
        // The decor view has a size only after setup() has laid it out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            // Quality is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/login.png");
        backend.stop();
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint instead.
            System.out.println("[" + (text.length() > 0 ? text.getText() : text.getHint()) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
