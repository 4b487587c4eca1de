package bluetoothprinter.Utils;

/**
 * Stand-in for the printer helper library's handler utilities, which no registry serves. The app
 * only declares fields of the nested type and never creates or calls one.
 */
public class HandlerUtils {

    public interface PrinterHandler {
    }
}
