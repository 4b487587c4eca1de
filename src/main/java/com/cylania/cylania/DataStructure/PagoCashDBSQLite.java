package com.cylania.cylania.DataStructure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos local de la app. Guarda en la tabla menuqr la direccion (URI en texto) de la
 * imagen del QR de pago elegida en MenuQRFragment, que QRDialog muestra al cobrar con App.
 */
public class PagoCashDBSQLite extends SQLiteOpenHelper {

    /*Tabla con una fila por cada imagen de QR elegida; la ultima fila es la vigente*/
    private static final String CREAR_TABLA_MENUQR =
            "CREATE TABLE IF NOT EXISTS menuqr (id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT NOT NULL DEFAULT '')";

    /**
     * Callers supply the file name and version; raising the version runs onUpgrade.
     */
    public PagoCashDBSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREAR_TABLA_MENUQR);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS menuqr");
        onCreate(db);
    }
}
