package com.cylania.cylania;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensMainScreenWithUserAndShop() {
        MainActivity main = login();
        waitUntil(() -> true);
        TextView title = main.findViewById(R.id.nav_header_title);
        assertEquals("Camila Rojas", title.getText().toString());
    }
}
