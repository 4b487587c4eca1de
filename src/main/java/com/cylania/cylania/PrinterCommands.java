package com.cylania.cylania;

/**
 * ESC/POS commands written straight to the printer's stream.
 */
public class PrinterCommands {

    /**
     * ESC a n sets justification for the lines that follow: n 0 is left, 1 center, 2 right.
     */
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    public static final byte[] FEED_LINE = {0x0A};
}
