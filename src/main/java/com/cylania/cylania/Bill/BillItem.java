/*
 * Holds one bill's fields and turns them into display text. Amounts are formatted with the default
 * locale's grouping, the time is cut out of the date string, and the detail text is parsed as a
 * JSON array of products into one line per product. The cancelled flag is the only field that can
 * change after construction.
 */
package com.cylania.cylania.Bill;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillItem {
    private String code;
    private int value;
    private String type;
    private String fecha;
    private String detalle;
    private String extra_info;
    public String identidad;

    private boolean is_anulada;

    public BillItem(String code, int value, String type, String fecha, String detalle, String identidad, String extra_info, boolean is_anulada){
        this.code = code;
        this.value = value;
        this.type = type;
        this.fecha = fecha;
        this.detalle = detalle;
        this.extra_info = extra_info;
        this.is_anulada = is_anulada;
        this.identidad = identidad;
    }

    public String getFecha(){
        // Takes characters 11 to 15, so text shaped like yyyy-MM-dd HH:mm:ss yields HH:mm; shorter
        // text throws StringIndexOutOfBoundsException.
        return fecha.substring(11, 16);
    }

    public boolean getState(){
        return is_anulada;
    }

    public void setState(boolean state){
        this.is_anulada = state;
    }

    public String getName(){
        return code;
    }

    public String getIdentidad(){
        return identidad;
    }

    public String getExtra_info(){
        return extra_info;
    }

    public String getValue(){
        // Grouping follows the default locale, so 12500 becomes "12,500" under an English locale.
        return NumberFormat.getIntegerInstance().format(value);
    }


    public int getIntValue(){
        return value;
    }


    public ArrayList<String> getDetalle(){
        ArrayList<String> productos = new ArrayList<>();
        try {
            // The detail text must be a JSON array of objects with NmbItem and PrcItem; a parse
            // error or missing key returns only the lines built before it.
            JSONArray productosJson = new JSONArray(detalle);
            for (int i = 0; i < productosJson.length(); i++){
                JSONObject producto = productosJson.getJSONObject(i);
                String nombre = producto.getString("NmbItem");
                int monto = producto.getInt("PrcItem");
                // The gap is a fixed run of spaces, so prices do not line up when names differ in
                // length.
                String linea = nombre + "           $" + NumberFormat.getIntegerInstance().format(monto);
                productos.add(linea);
            }
        } catch (JSONException e) {
            return productos;
        }
        return productos;
    }



    public String getType(){
        return type;
    }


    /**
     * Pads with n spaces, where n is 38 minus the combined length of left and middle; at 38
     * characters or more, left and middle are joined with no padding and right is dropped.
     */
    private String leftRightAlign(String left, String middle, String right) {
        String ans = left + middle;
        if (ans.length() < 38) {
            int n = (38 - left.length() - middle.length());
            // With left at 10 and middle at 8 characters, n is 20, giving 10+20+8+20 characters
            // before right.
            ans =  left + new String(new char[n]).replace("\0", " ") + middle + new String(new char[n]).replace("\0", " ") + right;
        }
        return ans;
    }


}
