/*
 * Static constants shared across the app: the server base URL and string keys for stored shop,
 * printer, login and user data. Two of the fields are not final and can be reassigned at runtime.
 */
package com.cylania.cylania.DataStructure;

public class DatabaseHelper {

    public static final String SERVER_URL = "https://server.example/";

    public static final String SHOP_INFO = "shop_info";
    public static final String PRINTER_INFO = "printer_info";

    /**
     * Not final, so any code can reassign it, and later readers see the new value.
     */
    public static String MAC_IMPRESORA = "00:AA:11:BB:22:CC";

    public static String LOGGED = "logged";

    public static final String RUT = "rut";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String AUTH = "auth";

    public static final String LOGIN = "login";

    public static final String RUT_USUARIO = "rut_usuario";
    public static final String EMPLOYEE = "employee";
    public static final String USUARIO_ID = "usuario_id";

    /**
     * Stored entries are keyed by this exact text, so changing it would leave existing entries
     * unreadable.
     */
    public static final String PRINTER_ADDRESS = "pinter_mac";
}
