package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the servers the app talks to, none of which can be had here: the billing (DTE)
 * backend that issues electronic boletas, boletas exentas, facturas and guías de despacho, lists,
 * voids, mails and reports them; the login and contract service; and the payment service behind
 * the QR charge. One small HTTP server on 127.0.0.1, state in memory only, nothing leaves the
 * machine (mails go to an outbox, see {@link #correos()}).
 *
 * <p>The app posts JSON to fixed {@code https://<host>/<path>} addresses; its request queue sends
 * them here, so only the path is routed on. Every answer the app treats as an answer is HTTP 200
 * with a string {@code codigo}: "200" done, "420" refused with {@code response.error} (and, for
 * the contract check, 418/419/417; for a charge not yet paid, 419).
 *
 * <p>Who calls: the bearer token handed out by {@code /login} names the shop and the user; a
 * request without a known token is taken for the shop ({@code rut_comercio}) and user
 * ({@code rut_usuario_comercio} or {@code nombre_usuario_comercio}) its body names. A body naming
 * another shop than the token's is refused. Accounts come from {@code backend/cuenta.json}.
 *
 * <p>Documents: folios count from 1 per shop and document type. Facturas and guías are sent with
 * the net {@code monto}; their total adds 19% IVA truncated to whole pesos, as the printing
 * screens show it. Boletas (afectas and exentas) are sent with their total.
 *
 * <p>Reports: periods are by the machine's local date: the day, the previous day, the week since
 * Monday, the calendar month and the previous calendar month; amounts are totals. Only boletas
 * (DTE 39) can be voided: a voided boleta stays in the day's list with {@code is_anulada} 1 but
 * counts in no {@code cant_} or {@code monto_} figure.
 */
public final class BackendStub {

    /** The document types: the path segment, the SII code and the word the report keys use. */
    private enum Tipo {
        BOLETA("boleta", "39", "boletas", false),
        BOLETA_EXENTA("boleta_exenta", "41", "boletas", false),
        FACTURA("factura", "33", "facturas", true),
        GUIA("guia_despacho", "52", "guias", true);

        final String path;
        final String dte;
        final String palabra;
        /** Callers send the net amount; the total adds IVA. */
        final boolean neto;

        Tipo(String path, String dte, String palabra, boolean neto) {
            this.path = path;
            this.dte = dte;
            this.palabra = palabra;
            this.neto = neto;
        }

        static Tipo dePath(String segmento) {
            for (Tipo tipo : values()) {
                if (tipo.path.equals(segmento)) {
                    return tipo;
                }
            }
            return null;
        }
    }

    private static final DateTimeFormatter CREADO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] RECEPTOR = {"rut_receptor", "razon_social_receptor", "giro_receptor",
            "direccion_receptor", "comuna_receptor", "correo_receptor"};
    private static final String[] PERIODOS = {"dia", "dia_anterior", "semana", "mes", "mes_anterior"};

    private final HttpServer server;
    private final JSONArray comercios;
    /** token -> {comercio, usuario} */
    private final Map<String, JSONObject[]> sesiones = new HashMap<>();
    private final List<JSONObject> documentos = new ArrayList<>();
    private final List<JSONObject> correos = new ArrayList<>();
    private final List<JSONObject> resumenes = new ArrayList<>();
    /** hash -> charge, in the order made */
    private final Map<String, JSONObject> cobros = new LinkedHashMap<>();
    /** "rut|dte" -> last folio given */
    private final Map<String, Integer> folios = new HashMap<>();

    private BackendStub(HttpServer server, JSONArray comercios) {
        this.server = server;
        this.comercios = comercios;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendStub start(int port) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackendStub stub = new BackendStub(server, leerCuentas());
            server.createContext("/", stub::atender);
            server.start();
            return stub;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("No se pudo iniciar el backend de prueba", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs until killed; the port is args[0], 8080 by default. */
    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend de prueba en " + stub.url());
    }

    /** The payer pays the charge made with this hash; the next {@code /pago/revisar_hash} says so. */
    public synchronized void marcarPagado(String hash, String nombre, String rut, String correo) {
        JSONObject cobro = cobros.get(hash);
        if (cobro == null) {
            throw new IllegalArgumentException("No hay cobro con hash " + hash);
        }
        try {
            cobro.put("pagado", true);
            cobro.put("pagador", obj("nombre", nombre, "rut", rut, "correo", correo));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every issued document as stored, oldest first. */
    public synchronized List<JSONObject> documentos() {
        return copias(documentos);
    }

    /** The outbox: one entry per mail the app asked for. */
    public synchronized List<JSONObject> correos() {
        return copias(correos);
    }

    /** The daily summaries the app sent. */
    public synchronized List<JSONObject> resumenes() {
        return copias(resumenes);
    }

    /** The charges, in the order made. */
    public synchronized List<JSONObject> cobros() {
        return copias(cobros.values());
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String cuerpo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                enviar(exchange, 405, obj("codigo", "405", "response", obj("error", "Solo POST")));
                return;
            }
            JSONObject pedido;
            try {
                pedido = cuerpo.isBlank() ? new JSONObject() : new JSONObject(cuerpo);
            } catch (JSONException e) {
                enviar(exchange, 200, error("El cuerpo no es JSON"));
                return;
            }
            JSONObject respuesta;
            synchronized (this) {
                respuesta = rutear(path, pedido, token(exchange.getRequestHeaders().getFirst("Authorization")));
            }
            if (respuesta == null) {
                enviar(exchange, 404, obj("codigo", "404", "response", obj("error", "Ruta desconocida: " + path)));
            } else {
                enviar(exchange, 200, respuesta);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            enviar(exchange, 500, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    private static void enviar(HttpExchange exchange, int estado, JSONObject cuerpo) throws IOException {
        byte[] bytes = cuerpo.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(estado, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String token(String autorizacion) {
        return autorizacion != null && autorizacion.startsWith("Bearer ")
                ? autorizacion.substring("Bearer ".length()).trim() : "";
    }

    private JSONObject rutear(String path, JSONObject pedido, String token) throws JSONException {
        switch (path) {
            case "/login":
                return login(pedido);
            case "/consultar/contrato/habilitado":
                return habilitado(pedido, token);
            case "/dte/boleta/emitir":
                return emitir(Tipo.BOLETA, pedido, token);
            case "/dte/boleta/emitir_boleta_exenta":
                return emitir(Tipo.BOLETA_EXENTA, pedido, token);
            case "/dte/boleta/emitir_factura":
                return emitir(Tipo.FACTURA, pedido, token);
            case "/dte/boleta/emitir_guia":
                return emitir(Tipo.GUIA, pedido, token);
            case "/dte/boleta/enviar_correo":
                return enviarCorreo(pedido, token);
            case "/dte/boleta/anular":
                return anular(pedido, token);
            case "/dte/boleta/resumen_diario":
                return guardarResumen(pedido, token);
            case "/pago/generar/cobrar":
                return cobrar(pedido, token);
            case "/pago/revisar_hash":
                return revisarHash(pedido, token);
            default:
                break;
        }
        String[] partes = path.split("/");
        Tipo tipo = partes.length == 4 && partes[1].equals("dte") ? Tipo.dePath(partes[2]) : null;
        if (tipo == null) {
            return null;
        }
        switch (partes[3]) {
            case "consulta_diaria":
                return consultaDiaria(tipo, pedido, token);
            case "reporte":
            case "resumen_diario":
                return reporte(tipo, pedido, token);
            case "imprimir_ultima":
                return imprimirUltima(tipo, pedido, token);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login and contract

    private JSONObject login(JSONObject pedido) throws JSONException {
        String numero = texto(pedido, "numero");
        String pin = texto(pedido, "pin");
        for (int i = 0; i < comercios.length(); i++) {
            JSONObject comercio = comercios.getJSONObject(i);
            JSONArray usuarios = comercio.getJSONArray("usuarios");
            for (int j = 0; j < usuarios.length(); j++) {
                JSONObject usuario = usuarios.getJSONObject(j);
                if (usuario.getString("numero").equals(numero) && usuario.getString("pin").equals(pin)) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    sesiones.put(token, new JSONObject[] {comercio, usuario});
                    return obj("codigo", "200",
                            "usuario_comercio", obj("nombre", usuario.getString("nombre"),
                                    "rut", usuario.getString("rut"), "id", usuario.getString("id")),
                            "comercio", obj("nombre", comercio.getString("nombre"),
                                    "rut_contribuyente", comercio.getString("rut_contribuyente"),
                                    "direccion", comercio.getString("direccion"),
                                    "numero", comercio.getString("numero")),
                            "access_token", obj("token", token));
                }
            }
        }
        return obj("codigo", "420", "error", "Usuario/PIN incorrectos");
    }

    /** 200 both enabled, 418 user disabled, 419 shop disabled, 417 both disabled. */
    private JSONObject habilitado(JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null || quien[1] == null) {
            return error("Comercio o usuario desconocido");
        }
        boolean comercio = quien[0].getBoolean("habilitado");
        boolean usuario = quien[1].getBoolean("habilitado");
        return obj("codigo", comercio && usuario ? "200" : comercio ? "418" : usuario ? "419" : "417");
    }

    // ---------------------------------------------------------------- documents

    private JSONObject emitir(Tipo tipo, JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        if (quien[1] == null) {
            return error("Usuario del comercio desconocido");
        }
        if (!quien[0].getBoolean("habilitado") || !quien[1].getBoolean("habilitado")) {
            return error("Comercio o usuario inhabilitado");
        }
        Long monto = entero(texto(pedido, "monto"));
        if (monto == null || monto <= 0) {
            return error("monto debe ser un entero positivo");
        }
        String detalle = texto(pedido, "detalle");
        String falla = revisarDetalle(detalle);
        if (falla != null) {
            return error(falla);
        }
        String medio = texto(pedido, "medio_de_pago");
        if (!medio.matches("[123]")) {
            return error("medio_de_pago debe ser 1, 2 o 3");
        }
        String info = texto(pedido, "info_medio_pago");
        if (!medio.equals("1") && info.isEmpty()) {
            return error("info_medio_pago es obligatorio para el medio de pago " + medio);
        }
        if (tipo.neto) {
            for (String campo : RECEPTOR) {
                if (!campo.equals("correo_receptor") && texto(pedido, campo).isEmpty()) {
                    return error(campo + " es obligatorio");
                }
            }
        }
        if (tipo == Tipo.GUIA && !texto(pedido, "indice_traslado").matches("[1-9]")) {
            return error("indice_traslado debe ser un código de 1 a 9");
        }

        // As FacturaPrintingActivity and GuiaPrintingActivity show it: (int) (neto * 0.19 + neto).
        long total = tipo.neto ? (long) (monto * 0.19 + monto) : monto;
        String rut = quien[0].getString("rut_contribuyente");
        int folio = folios.merge(rut + "|" + tipo.dte, 1, Integer::sum);
        LocalDateTime ahora = LocalDateTime.now();

        JSONObject documento = obj("tipo", tipo.path, "dte", tipo.dte, "folio", String.valueOf(folio),
                "rut_comercio", rut,
                "usuario_id", quien[1].getString("id"),
                "rut_usuario_comercio", quien[1].getString("rut"),
                "nombre_usuario", quien[1].getString("nombre"),
                "monto", monto, "monto_total", total, "detalle", detalle,
                "medio_de_pago", medio, "info_medio_pago", info,
                "created_at", ahora.format(CREADO), "is_anulada", 0);
        for (String campo : RECEPTOR) {
            documento.put(campo, texto(pedido, campo));
        }
        if (tipo == Tipo.GUIA) {
            documento.put("indice_traslado", texto(pedido, "indice_traslado"));
            documento.put("transporte", pedido.opt("transporte"));
        }
        documentos.add(documento);

        return ok(obj("folio", String.valueOf(folio), "fecha", ahora.toLocalDate().toString(),
                "emisor_completo", rut, "dte", tipo.dte, "total", String.valueOf(total)));
    }

    /** Null when detalle is a non-empty JSON list of items with a name, a quantity and a price. */
    private static String revisarDetalle(String detalle) {
        JSONArray items;
        try {
            items = new JSONArray(detalle);
        } catch (JSONException e) {
            return "detalle debe ser una lista JSON de ítems";
        }
        if (items.length() == 0) {
            return "detalle no tiene ítems";
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.isNull("NmbItem")) {
                return "el ítem " + (i + 1) + " no tiene NmbItem";
            }
            if (!texto(item, "QtyItem").matches("\\d+(\\.\\d+)?")) {
                return "el ítem " + (i + 1) + " no tiene una cantidad (QtyItem) válida";
            }
            if (entero(texto(item, "PrcItem")) == null) {
                return "el ítem " + (i + 1) + " no tiene un precio (PrcItem) entero";
            }
        }
        return null;
    }

    /** Today's documents of the type, oldest first, with every key the callers read. */
    private JSONObject consultaDiaria(Tipo tipo, JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        LocalDate hoy = LocalDate.now();
        JSONArray filas = new JSONArray();
        for (JSONObject documento : delComercio(tipo, quien[0], pedido)) {
            if (dia(documento).equals(hoy)) {
                filas.put(copia(documento));
            }
        }
        return obj("codigo", "200", "response", filas);
    }

    private JSONObject imprimirUltima(Tipo tipo, JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        List<JSONObject> lista = delComercio(tipo, quien[0], pedido);
        return lista.isEmpty() ? error("No hay documentos emitidos") : ok(copia(lista.get(lista.size() - 1)));
    }

    /** The ten figures: count and amount for the day, previous day, week, month, previous month. */
    private JSONObject reporte(Tipo tipo, JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        LocalDate hoy = LocalDate.now();
        LocalDate lunes = hoy.with(DayOfWeek.MONDAY);
        LocalDate mes = hoy.withDayOfMonth(1);
        LocalDate mesAnterior = mes.minusMonths(1);
        long[] cantidades = new long[PERIODOS.length];
        long[] montos = new long[PERIODOS.length];
        for (JSONObject documento : delComercio(tipo, quien[0], pedido)) {
            if (documento.getInt("is_anulada") == 1) {
                continue;
            }
            LocalDate dia = dia(documento);
            boolean[] en = {
                    dia.equals(hoy),
                    dia.equals(hoy.minusDays(1)),
                    !dia.isBefore(lunes),
                    !dia.isBefore(mes),
                    !dia.isBefore(mesAnterior) && dia.isBefore(mes)};
            for (int i = 0; i < en.length; i++) {
                if (en[i]) {
                    cantidades[i]++;
                    montos[i] += documento.getLong("monto_total");
                }
            }
        }
        JSONObject cifras = new JSONObject();
        for (int i = 0; i < PERIODOS.length; i++) {
            cifras.put("cant_" + tipo.palabra + "_" + PERIODOS[i], String.valueOf(cantidades[i]));
            cifras.put("monto_" + tipo.palabra + "_" + PERIODOS[i], String.valueOf(montos[i]));
        }
        return ok(cifras);
    }

    /** Voids a boleta (DTE 39) of the shop by folio. */
    private JSONObject anular(JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        String folio = texto(pedido, "folio");
        for (JSONObject documento : delComercio(Tipo.BOLETA, quien[0], new JSONObject())) {
            if (documento.getString("folio").equals(folio)) {
                if (documento.getInt("is_anulada") == 1) {
                    return error("La boleta " + folio + " ya está anulada");
                }
                documento.put("is_anulada", 1);
                return ok(obj("folio", folio));
            }
        }
        return error("No existe la boleta " + folio);
    }

    /** Records the mail of the shop's latest document with that folio in the outbox. */
    private JSONObject enviarCorreo(JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_comercio");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        String correo = texto(pedido, "correo");
        if (!correo.matches("[^@\\s]+@[^@\\s]+")) {
            return error("Correo inválido");
        }
        String folio = texto(pedido, "folio");
        String rut = quien[0].getString("rut_contribuyente");
        for (int i = documentos.size() - 1; i >= 0; i--) {
            JSONObject documento = documentos.get(i);
            if (documento.getString("rut_comercio").equals(rut) && documento.getString("folio").equals(folio)) {
                correos.add(obj("correo", correo, "folio", folio, "dte", documento.getString("dte"),
                        "tipo", documento.getString("tipo"), "rut_comercio", rut,
                        "solicitante", texto(pedido, "nombre_usuario_comercio"),
                        "enviado_at", LocalDateTime.now().format(CREADO)));
                return ok(obj("correo", correo, "folio", folio));
            }
        }
        return error("No existe el documento " + folio);
    }

    /** Stores the day's boleta summary as sent, with its list of boletas parsed. */
    private JSONObject guardarResumen(JSONObject pedido, String token) throws JSONException {
        if (quien(pedido, token, "rut_comercio") == null) {
            return error("Comercio desconocido");
        }
        if (texto(pedido, "fecha").isEmpty()) {
            return error("fecha es obligatoria");
        }
        JSONArray boletas;
        try {
            boletas = new JSONArray(texto(pedido, "boletas"));
        } catch (JSONException e) {
            return error("boletas debe ser una lista JSON");
        }
        JSONObject resumen = copia(pedido);
        resumen.put("boletas", boletas);
        resumen.put("recibido_at", LocalDateTime.now().format(CREADO));
        resumenes.add(resumen);
        return ok(obj("fecha", texto(pedido, "fecha"), "boletas", boletas.length()));
    }

    // ---------------------------------------------------------------- payments

    /** A new charge; one made again with the same hash replaces the old one. */
    private JSONObject cobrar(JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut");
        if (quien == null) {
            return error("Comercio desconocido");
        }
        String hash = texto(pedido, "hash");
        Long monto = entero(texto(pedido, "monto"));
        if (hash.isEmpty() || monto == null || monto <= 0) {
            return error("El cobro necesita hash y un monto positivo");
        }
        cobros.remove(hash);
        cobros.put(hash, obj("hash", hash, "rut", quien[0].getString("rut_contribuyente"),
                "nombre", quien[0].getString("nombre"), "monto", monto, "tipo", texto(pedido, "tipo"),
                "pagado", false, "creado_at", LocalDateTime.now().format(CREADO)));
        return ok(obj("hash", hash));
    }

    /** 200 with the payer once paid, 419 while pending, 420 for an unknown charge. */
    private JSONObject revisarHash(JSONObject pedido, String token) throws JSONException {
        JSONObject[] quien = quien(pedido, token, "rut_cobra");
        JSONObject cobro = cobros.get(texto(pedido, "hash"));
        if (quien == null || cobro == null
                || !cobro.getString("rut").equals(quien[0].getString("rut_contribuyente"))) {
            return error("Cobro desconocido");
        }
        if (!cobro.getBoolean("pagado")) {
            return obj("codigo", "419", "response", obj("estado", "pendiente"));
        }
        return ok(copia(cobro.getJSONObject("pagador")));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * {comercio, usuario or null} of the caller: the session's when the token is known (null when
     * the body names another shop), else the shop and user the body names; null for no shop.
     */
    private JSONObject[] quien(JSONObject pedido, String token, String claveRut) throws JSONException {
        String rut = texto(pedido, claveRut);
        JSONObject[] sesion = sesiones.get(token);
        if (sesion != null) {
            return rut.isEmpty() || rut.equals(sesion[0].getString("rut_contribuyente")) ? sesion : null;
        }
        JSONObject comercio = buscar(comercios, "rut_contribuyente", rut);
        if (comercio == null) {
            return null;
        }
        JSONArray usuarios = comercio.getJSONArray("usuarios");
        JSONObject usuario = buscar(usuarios, "rut", texto(pedido, "rut_usuario_comercio"));
        if (usuario == null) {
            usuario = buscar(usuarios, "nombre", texto(pedido, "nombre_usuario_comercio"));
        }
        return new JSONObject[] {comercio, usuario};
    }

    private static JSONObject buscar(JSONArray lista, String clave, String valor) throws JSONException {
        for (int i = 0; !valor.isEmpty() && i < lista.length(); i++) {
            if (lista.getJSONObject(i).getString(clave).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    /** The shop's documents of the type, oldest first, of one user when the body names usuario_id. */
    private List<JSONObject> delComercio(Tipo tipo, JSONObject comercio, JSONObject pedido) throws JSONException {
        String rut = comercio.getString("rut_contribuyente");
        String usuario = texto(pedido, "usuario_id");
        List<JSONObject> lista = new ArrayList<>();
        for (JSONObject documento : documentos) {
            if (documento.getString("dte").equals(tipo.dte) && documento.getString("rut_comercio").equals(rut)
                    && (usuario.isEmpty() || documento.getString("usuario_id").equals(usuario))) {
                lista.add(documento);
            }
        }
        return lista;
    }

    private static LocalDate dia(JSONObject documento) throws JSONException {
        return LocalDateTime.parse(documento.getString("created_at"), CREADO).toLocalDate();
    }

    /** The value as trimmed text; "" when missing or JSON null. */
    private static String texto(JSONObject objeto, String clave) {
        return objeto.isNull(clave) ? "" : objeto.optString(clave).trim();
    }

    private static Long entero(String texto) {
        try {
            return Long.parseLong(texto);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject obj(Object... claveValor) throws JSONException {
        JSONObject objeto = new JSONObject();
        for (int i = 0; i < claveValor.length; i += 2) {
            objeto.put((String) claveValor[i], claveValor[i + 1]);
        }
        return objeto;
    }

    private static JSONObject ok(JSONObject respuesta) throws JSONException {
        return obj("codigo", "200", "response", respuesta);
    }

    private static JSONObject error(String mensaje) throws JSONException {
        return obj("codigo", "420", "response", obj("error", mensaje));
    }

    private static JSONObject copia(JSONObject objeto) {
        try {
            return new JSONObject(objeto.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copias(Collection<JSONObject> objetos) {
        List<JSONObject> lista = new ArrayList<>();
        for (JSONObject objeto : objetos) {
            lista.add(copia(objeto));
        }
        return lista;
    }

    private static JSONArray leerCuentas() throws IOException, JSONException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/cuenta.json")) {
            if (in == null) {
                throw new IllegalStateException("Falta backend/cuenta.json en el classpath");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("comercios");
        }
    }
}
