/*
 * Holds one product's name, unit, value and type, and gives unit and value both as ints and as
 * text grouped by the default locale; for example, a value of 1500 reads "1,500" in an English
 * locale.
 */
package com.cylania.cylania.Product;

import java.text.NumberFormat;

public class ProductItem {
    private String name;
    private int unit;
    private int value;
    private int type;

    public ProductItem(String name, int unit, int value, int type){
        this.name = name;
        this.unit = unit;
        this.value = value;
        this.type = type;
    }

    public String getName(){
        return name;
    }

    public String getValue(){

        return NumberFormat.getIntegerInstance().format(value);
    }

    public String getUnit(){

        return NumberFormat.getIntegerInstance().format(unit);
    }

    /**
     * Raw numbers for arithmetic, since the text forms carry separators.
     */
    public int getIntUnit(){
        return unit;
    }

    public int getIntValue(){
        return value;
    }

    public int getType(){
        return type;
    }

}
