package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's server (its real one cannot be reached here), on the JDK alone, for
 * the paths the app calls:
 * - POST /app-admin/w/FileUploadController/uploadFileType: keeps the multipart "file" part
 *   (a token header is required) and answers its fileUrl, from which GET /files/NAME serves it;
 * - GET /app-admin/r/appVersion/getAppVersion/{id}: version and downloadpath from its settings;
 * - GET /shop-pay/r/shopPay/verifyPayType/{code}: true for an order code held as paid.
 * Settings: the public fields (the start command sets them from -Dserver.version and
 * -Dserver.paid, a comma-separated list of paid order codes).
 */
public final class AppServer {
    public final HttpServer http;
    public final File storage;
    public final String base;
    public volatile String version = "1.0";
    public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger stored = new AtomicInteger();

    public AppServer(int port, File storage) throws IOException {
        this.storage = storage;
        storage.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    public String downloadPath() {
        return base + "/files/kfwtapp-" + version + ".apk";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/app-admin/w/FileUploadController/uploadFileType") && exchange.getRequestMethod().equals("POST")) {
                upload(exchange);
            } else if (path.startsWith("/app-admin/r/appVersion/getAppVersion/")) {
                send(exchange, 200, "{\"version\":\"" + version + "\",\"downloadpath\":\"" + downloadPath() + "\"}", "application/json");
            } else if (path.startsWith("/shop-pay/r/shopPay/verifyPayType/")) {
                String code = path.substring("/shop-pay/r/shopPay/verifyPayType/".length());
                send(exchange, 200, String.valueOf(paidOrders.contains(code)), "application/json");
            } else if (path.startsWith("/files/") && new File(storage, name(path)).isFile()) {
                byte[] body = Files.readAllBytes(new File(storage, name(path)).toPath());
                send(exchange, 200, body, "application/octet-stream");
            } else {
                send(exchange, 404, "{\"code\":404}", "application/json");
            }
        } finally {
            exchange.close();
        }
    }

    private static String name(String path) {
        return new File(path.substring("/files/".length())).getName();
    }

    private void upload(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (token == null || token.isEmpty()) {
            send(exchange, 401, "{\"code\":401,\"msg\":\"no token\"}", "application/json");
            return;
        }
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = readAll(exchange.getRequestBody());
        Part file = at < 0 ? null : filePart(body, ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1));
        if (file == null) {
            send(exchange, 400, "{\"code\":400,\"msg\":\"no file part\"}", "application/json");
            return;
        }
        String kept = stored.incrementAndGet() + "-" + new File(file.name).getName();
        Files.write(new File(storage, kept).toPath(), file.content);
        String url = base + "/files/" + kept;
        send(exchange, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"size\":" + file.content.length + "},\"fileUrl\":\""
                + url + "\",\"endpoint\":\"" + base + "\",\"bucket\":\"AppDFS\"}", "application/json");
    }

    private static final class Part {
        String name;
        byte[] content;
    }

    /** The part named "file" of a multipart body: its file name and its bytes. */
    private static Part filePart(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int fileName = headers.indexOf("filename=\"");
            if (headers.contains("name=\"file\"") && fileName >= 0) {
                Part part = new Part();
                part.name = headers.substring(fileName + 10, headers.indexOf('"', fileName + 10));
                part.content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
