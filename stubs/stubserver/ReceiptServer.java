// Stand-in for the app's server (the real one can't be had). It answers the app's four POST
// endpoints (api/Authentication/Login, empProfile, getExpensiveTypes, submitExpensive) from the
// data files in stubs/server-data/ and keeps submitted receipts and their PDFs in a store folder.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every answer to a readable request is HTTP 200 with the encrypted JSON
 * {"is_error":…,"display_msg":{"message":…,"errCode":…},"res_data":…}; a body that can't be
 * decrypted or parsed gets 400 with the reason as plain text.
 *
 * Usage: java stubserver.ReceiptServer [port] [storeDir]
 * (defaults 8765 and target/server-store; data folder from -Dstubserver.data, default stubs/server-data).
 */
public final class ReceiptServer {

    /** Same port as server_base_url in src/main/res/values/config.xml. */
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_STORE_DIR = "target/server-store";
    public static final String DATA_DIR_PROPERTY = "stubserver.data";
    public static final String DEFAULT_DATA_DIR = "stubs/server-data";

    /** Name of the record file (one JSON object per line) inside the store folder. */
    public static final String RECORDS_FILE = "receipts.jsonl";
    /** Folder inside the store folder that holds the decoded PDFs. */
    public static final String PDF_DIR = "pdf";

    static final String OK = "00000";
    static final String DUPLICATE_SEQUENCE = "00001";
    static final String INVALID_RECEIPT = "00002";
    static final String UNKNOWN_EMPLOYEE = "00003";
    static final String LOGIN_FAILED = "00004";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonArray employees;
    private final JsonArray expenseTypes;
    private final JsonArray billers;
    private final File storeDir;

    private ReceiptServer(File dataDir, File storeDir) throws IOException {
        employees = readArray(new File(dataDir, "employees.json"), "employees");
        expenseTypes = readArray(new File(dataDir, "expense-types.json"), "expenseTypes");
        billers = readArray(new File(dataDir, "billers.json"), "billers");
        this.storeDir = storeDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File store = new File(args.length > 1 ? args[1] : DEFAULT_STORE_DIR);
        start(port, store);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/, store " + store.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port; stop it with stop(0). */
    public static HttpServer start(int port, File storeDir) throws IOException {
        ReceiptServer handler = new ReceiptServer(
                new File(System.getProperty(DATA_DIR_PROPERTY, DEFAULT_DATA_DIR)), storeDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler::handle);
        server.start();
        return server;
    }

    /** Each data file is an object with a note and one array member. */
    private JsonArray readArray(File file, String member) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonObject.class).getAsJsonArray(member);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "only POST is served");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            JsonObject request = parseObject(readBody(exchange.getRequestBody()));
            JsonObject reply;
            switch (path) {
                case "/api/Authentication/Login":
                    reply = login(request);
                    break;
                case "/empProfile":
                    reply = empProfile(request);
                    break;
                case "/getExpensiveTypes":
                    reply = expenseTypes(request);
                    break;
                case "/submitExpensive":
                    reply = submit(request);
                    break;
                default:
                    send(exchange, 404, "no endpoint " + path);
                    return;
            }
            send(exchange, 200, ServerCrypto.encrypt(gson.toJson(reply)));
        } catch (BadRequest e) {
            send(exchange, 400, e.getMessage());
        } catch (Exception e) {
            send(exchange, 500, "server error: " + e);
        }
    }

    private JsonObject login(JsonObject request) throws BadRequest {
        String email = field(request, "email_id");
        String password = field(request, "password");
        JsonObject employee = employeeByEmail(email);
        if (employee == null || !password.equals(text(employee, "password"))) {
            return reply(true, "The email or password is not correct.", LOGIN_FAILED, null);
        }
        return reply(false, "Signed in.", OK, null);
    }

    private JsonObject empProfile(JsonObject request) throws BadRequest {
        String email = decryptedField(request, "email");
        JsonObject employee = employeeByEmail(email);
        if (employee == null) {
            return reply(true, "No employee is registered with " + email + ".", UNKNOWN_EMPLOYEE, null);
        }
        JsonObject profile = employee.deepCopy();
        profile.remove("password");
        return reply(false, "Employee profile found.", OK, profile);
    }

    private JsonObject expenseTypes(JsonObject request) throws BadRequest {
        String email = decryptedField(request, "email");
        if (employeeByEmail(email) == null) {
            return reply(true, "No employee is registered with " + email + ".", UNKNOWN_EMPLOYEE, null);
        }
        JsonObject lists = new JsonObject();
        lists.add("expsniveTypes", expenseTypes.deepCopy());
        lists.add("billersList", billers.deepCopy());
        return reply(false, "Lists found.", OK, lists);
    }

    private synchronized JsonObject submit(JsonObject request) throws BadRequest, IOException {
        String data = decryptedField(request, "data");
        JsonArray receipts;
        try {
            receipts = gson.fromJson(data, JsonArray.class);
        } catch (JsonParseException e) {
            throw new BadRequest("data is not a JSON array: " + e.getMessage());
        }
        if (receipts == null || receipts.size() == 0) {
            throw new BadRequest("data holds no receipts");
        }

        List<JsonObject> accepted = new ArrayList<>();
        List<byte[]> pdfs = new ArrayList<>();
        for (int i = 0; i < receipts.size(); i++) {
            if (!receipts.get(i).isJsonObject()) {
                throw new BadRequest("receipt " + (i + 1) + " is not a JSON object");
            }
            JsonObject receipt = receipts.get(i).getAsJsonObject();
            String invalid = invalidField(receipt);
            byte[] pdf = invalid == null ? pdf(receipt) : null;
            if (invalid == null && pdf == null) {
                invalid = "pdfFile";
            }
            if (invalid != null) {
                return reply(true, "Receipt " + (i + 1) + " has an invalid " + invalid + ".", INVALID_RECEIPT, null);
            }
            accepted.add(receipt);
            pdfs.add(pdf);
        }

        Set<String> seen = storedSequenceNumbers();
        for (JsonObject receipt : accepted) {
            String key = text(receipt, "empId") + "/" + text(receipt, "seqNum");
            if (!seen.add(key)) {
                return reply(true, "Sequence number " + text(receipt, "seqNum")
                        + " was already submitted.", DUPLICATE_SEQUENCE, null);
            }
        }

        File pdfDir = new File(storeDir, PDF_DIR);
        if (!pdfDir.isDirectory() && !pdfDir.mkdirs()) {
            throw new IOException("cannot create " + pdfDir);
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < accepted.size(); i++) {
            JsonObject record = accepted.get(i).deepCopy();
            record.remove("pdfFile");
            String pdfName = text(record, "empId") + "-" + text(record, "seqNum") + ".pdf";
            Files.write(new File(pdfDir, pdfName).toPath(), pdfs.get(i));
            record.addProperty("storedPdf", PDF_DIR + "/" + pdfName);
            lines.append(gson.toJson(record)).append('\n');
        }
        Files.write(new File(storeDir, RECORDS_FILE).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return reply(false, accepted.size() + " receipt(s) submitted", OK, null);
    }

    /** The first field of the receipt that fails its check, or null. */
    private String invalidField(JsonObject receipt) {
        if (employeeById(text(receipt, "empId")) == null) {
            return "empId";
        }
        if (!text(receipt, "seqNum").matches("\\d+")) {
            return "seqNum";
        }
        try {
            new BigDecimal(text(receipt, "amount"));
        } catch (NumberFormatException e) {
            return "amount";
        }
        for (String name : new String[] {"currency", "date", "transDate", "expensiveDescription"}) {
            if (text(receipt, name).trim().isEmpty()) {
                return name;
            }
        }
        String paymentType = text(receipt, "paymentType");
        if (!paymentType.equals("C") && !paymentType.equals("O")) {
            return "paymentType";
        }
        if (paymentType.equals("O")) {
            for (String name : new String[] {"expensiveType", "merchant"}) {
                if (text(receipt, name).trim().isEmpty()) {
                    return name;
                }
            }
        }
        return null;
    }

    /** The decoded pdfFile when it holds a PDF, else null. */
    private static byte[] pdf(JsonObject receipt) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text(receipt, "pdfFile"));
            String head = new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1);
            return head.equals("%PDF-") ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Set<String> storedSequenceNumbers() throws IOException {
        Set<String> keys = new HashSet<>();
        File records = new File(storeDir, RECORDS_FILE);
        if (records.isFile()) {
            for (String line : Files.readAllLines(records.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    JsonObject record = gson.fromJson(line, JsonObject.class);
                    keys.add(text(record, "empId") + "/" + text(record, "seqNum"));
                }
            }
        }
        return keys;
    }

    private JsonObject employeeByEmail(String email) {
        for (JsonElement element : employees) {
            JsonObject employee = element.getAsJsonObject();
            if (text(employee, "email").equalsIgnoreCase(email.trim())) {
                return employee;
            }
        }
        return null;
    }

    private JsonObject employeeById(String id) {
        for (JsonElement element : employees) {
            JsonObject employee = element.getAsJsonObject();
            if (text(employee, "EMPLID").equals(id)) {
                return employee;
            }
        }
        return null;
    }

    private JsonObject reply(boolean isError, String message, String errCode, JsonElement resData) {
        JsonObject displayMessage = new JsonObject();
        displayMessage.addProperty("message", message);
        displayMessage.addProperty("errCode", errCode);
        JsonObject reply = new JsonObject();
        reply.addProperty("is_error", isError);
        reply.add("display_msg", displayMessage);
        reply.add("res_data", resData);
        return reply;
    }

    /** A string member, or "" when it is missing or not a plain value. */
    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static String field(JsonObject request, String name) throws BadRequest {
        JsonElement value = request.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            throw new BadRequest("missing " + name);
        }
        return value.getAsString();
    }

    private static String decryptedField(JsonObject request, String name) throws BadRequest {
        String value = field(request, name);
        try {
            return ServerCrypto.decrypt(value);
        } catch (Exception e) {
            throw new BadRequest("cannot decrypt " + name + ": " + e.getMessage());
        }
    }

    private JsonObject parseObject(String body) throws BadRequest {
        try {
            JsonElement element = gson.fromJson(body, JsonElement.class);
            if (element != null && element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            throw new BadRequest("body is not JSON: " + e.getMessage());
        }
        throw new BadRequest("body is not a JSON object");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }
}
