package bluetoothprinter.Utils;

/**
 * Stand-in for the printer helper library's ESC/POS command builder, which no registry serves.
 * Each method returns the ESC/POS bytes of one command.
 */
public class ESCUtil {

    private static final byte ESC = 0x1B;
    private static final byte FS = 0x1C;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    /** ESC @: clears the buffer and resets the printer. */
    public static byte[] init_printer() {
        return new byte[]{ESC, 0x40};
    }

    /** FS &: double-byte (Chinese) character mode. */
    public static byte[] selectChineseMode() {
        return new byte[]{FS, 0x26};
    }

    /** ESC t n: character code table. */
    public static byte[] selectCharCodeSystem(byte table) {
        return new byte[]{ESC, 0x74, table};
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] alignMode(byte align) {
        return new byte[]{ESC, 0x61, align};
    }

    /** GS L nL nH: left margin in dots. */
    public static byte[] printLeftMargin(int margin) {
        return new byte[]{GS, 0x4C, (byte) (margin & 0xFF), (byte) ((margin >> 8) & 0xFF)};
    }

    /** As many line feeds as asked. */
    public static byte[] nextLines(int lines) {
        byte[] result = new byte[lines];
        java.util.Arrays.fill(result, LF);
        return result;
    }

    /** ESC J n: prints the buffer and feeds n dots. */
    public static byte[] performPrintAndFeedPaper(byte feed) {
        return new byte[]{ESC, 0x4A, feed};
    }

    /** GS ! n: character width (high nibble) and height (low nibble). */
    public static byte[] fontSizeSet(byte size) {
        return new byte[]{GS, 0x21, size};
    }

    /** ESC 3 n: line spacing in dots. */
    public static byte[] setLineHeight(byte height) {
        return new byte[]{ESC, 0x33, height};
    }

    /** GS ( k, function 167: QR module size. */
    public static byte[] setQRsize(int size) {
        return new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size};
    }

    /** GS ( k, function 169: QR error correction level, 48 (L) to 51 (H). */
    public static byte[] setQRCorrectionLevel(int level) {
        return new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) level};
    }

    /**
     * GS ( k, function 180 stores the QR data and function 181 prints it: callers send no separate
     * print command, so both are here.
     */
    public static byte[] cacheQRData(byte[] data) {
        int length = data.length + 3;
        byte[] store = new byte[]{GS, 0x28, 0x6B, (byte) (length & 0xFF), (byte) ((length >> 8) & 0xFF), 0x31, 0x50, 0x30};
        byte[] print = new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
        return byteMerger(new byte[][]{store, data, print});
    }

    /** The commands joined in order. */
    public static byte[] byteMerger(byte[][] commands) {
        int length = 0;
        for (byte[] command : commands) {
            length += command.length;
        }
        byte[] result = new byte[length];
        int position = 0;
        for (byte[] command : commands) {
            System.arraycopy(command, 0, result, position, command.length);
            position += command.length;
        }
        return result;
    }
}
