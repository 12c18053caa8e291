// The project's stand-in for the real server: server replacement for tests and the start command.
// HTTPS plumbing: keystore, listening socket, routing, replies and the multipart parser.
// The endpoints and the in-memory state live in DriverApi.
package driverserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String REST = "/dd/app/rest/";
    private static final String FILES = "/dd/app/files/";
    private static final String DOWNLOAD = "/dd/app/download/";

    private final HttpsServer server;
    private final ExecutorService executor;
    private final DriverApi api;

    private DriverServer(HttpsServer server, ExecutorService executor, DriverData data) {
        this.server = server;
        this.executor = executor;
        this.api = new DriverApi(data, this::baseUrl);
    }

    /** Loads the PKCS12 keystore and the data file, then listens on 127.0.0.1:port (0 = any free port). */
    public static DriverServer start(int port, String keystorePath, String password) {
        try {
            char[] pw = password.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystorePath)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            DriverData data;
            try (InputStream in = DriverServer.class.getResourceAsStream("/driverserver/data.json")) {
                if (in == null) throw new IOException("resource /driverserver/data.json not found");
                data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), DriverData.class);
            }

            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ExecutorService executor = Executors.newCachedThreadPool();
            https.setExecutor(executor);
            DriverServer s = new DriverServer(https, executor, data);
            https.createContext("/", s::handle);
            https.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("driver server could not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The SMS stand-in's outbox: the last code "sent" to this phone, or null. */
    public String lastSms(String phone) {
        return api.lastSms(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] bytes = path.startsWith(FILES) ? api.file(path.substring(FILES.length()))
                    : path.startsWith(DOWNLOAD) ? api.download(path.substring(DOWNLOAD.length())) : null;
            if (bytes != null) {
                send(ex, 200, path.startsWith(FILES) ? contentType(path) : "application/vnd.android.package-archive", bytes);
            } else if (path.startsWith(REST)) {
                String rest = path.substring(REST.length());
                int slash = rest.indexOf('/');
                String cmd = slash < 0 ? rest : rest.substring(0, slash);
                String arg = slash < 0 ? null : rest.substring(slash + 1);
                DriverApi.Request req = new DriverApi.Request(cmd, arg,
                        ex.getRequestHeaders().getFirst("X-Auth-Token"),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
                DriverApi.Reply reply = api.handle(req);
                if (reply == null) reply = new DriverApi.Reply(404, DriverApi.message(404, "Not Found"));
                sendJson(ex, reply.status(), reply.json());
            } else {
                sendJson(ex, 404, DriverApi.message(404, "Not Found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, DriverApi.message(500, "服务器内部错误"));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name.toLowerCase());
        return type != null ? type : "image/jpeg";
    }

    // ---- multipart/form-data ----

    /** The uploaded file of a multipart request. */
    record FilePart(String filename, byte[] data) {}

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Returns the part named "file" if it carries a filename, else null. */
    static FilePart filePart(String contentType, byte[] body) {
        if (contentType == null) return null;
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return null;
        byte[] delim = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int hEnd = indexOf(body, headEnd, start);
            if (hEnd < 0) break;
            int next = indexOf(body, delim, hEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.ISO_8859_1);
            int dataEnd = Math.max(next - 2, hEnd + 4); // drop the CRLF before the next delimiter
            Matcher name = NAME.matcher(headers);
            if (name.find() && name.group(1).equals("file")) {
                Matcher fn = FILENAME.matcher(headers);
                if (!fn.find()) return null;
                return new FilePart(fn.group(1), Arrays.copyOfRange(body, hEnd + 4, dataEnd));
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
