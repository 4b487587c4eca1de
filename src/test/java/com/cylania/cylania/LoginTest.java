package com.cylania.cylania;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensMainScreenWithUserAndShop() {
        MainActivity main = login();
        TextView title = main.findViewById(R.id.nav_header_title);
        TextView subtitle = main.findViewById(R.id.nav_header_subtitle);
        assertEquals("Camila Rojas", title.getText().toString());
        assertEquals("Almacén La Esquina", subtitle.getText().toString());
        type(main, "25x300");
        click(main, R.id.button_enter);
        assertEquals("Pagar total $7,500", ((TextView) main.findViewById(R.id.button_send)).getText().toString());
        drawer(main, R.id.nav_suppport);
        assertEquals("Soporte", main.getTitle().toString());
    }
}
