// Stand-in for the dubbing server (the SDK's login, voice list, speaker and file host, not in this repository).
package dubbing.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPS on loopback, answering from stubs/server/dubbing-data.json. Every API call carries the
 * header {@code Authorization: DubbingSdk <token>,avc="<device id>"}, and the token must be listed
 * in the data file. Answers are JSON {"code":0,"msg":"ok",...}; a refusal carries the HTTP status
 * as its code.
 * <ul>
 * <li>POST /api/login: the login.</li>
 * <li>GET /api/voice/list: data {"voices":[{id,name,cover,localFileName,url,binFileIds}],
 * "models":[{id,bid,name,length,url}]}, the urls pointing at /files/ here.</li>
 * <li>POST /api/voice/speaker with body {"param":"<voice id>"}: data {"voiceId":id}.</li>
 * <li>POST /api/heartbeat: the login is still valid.</li>
 * <li>GET /files/&lt;name&gt;: the listed file, its name's bytes repeated to its listed length.</li>
 * </ul>
 */
public final class DubbingServer {
    /** The SDK's setting for the server's base address. */
    public static final String URL_PROPERTY = "dubbing.server.url";
    /** The PKCS12 keystore holding the server's certificate (password changeit). */
    public static final String KEYSTORE_PROPERTY = "dubbing.server.keystore";
    private static final String DATA_FILE = "stubs/server/dubbing-data.json";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String SCHEME = "DubbingSdk ";

    private static HttpsServer server;

    private DubbingServer() {
    }

    /**
     * Starts the server on a free loopback port, once, sets {@link #URL_PROPERTY} to its base
     * address and returns it.
     */
    public static synchronized String start() throws Exception {
        if (server != null) {
            return System.getProperty(URL_PROPERTY);
        }
        JSONObject data = new JSONObject(
                new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String base = "https://" + loopback.getHostAddress() + ":" + https.getAddress().getPort();
        Map<String, Integer> files = new HashMap<>();
        JSONArray voices = data.getJSONArray("voices");
        for (int i = 0; i < voices.length(); i++) {
            files.put(voices.getJSONObject(i).getString("fileName"), voices.getJSONObject(i).getInt("length"));
        }
        JSONArray models = data.getJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            files.put(models.getJSONObject(i).getString("name"), models.getJSONObject(i).getInt("length"));
        }
        https.createContext("/", exchange -> handle(exchange, data, files, base));
        https.start();
        server = https;
        System.setProperty(URL_PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(URL_PROPERTY);
        }
    }

    private static void handle(HttpExchange exchange, JSONObject data, Map<String, Integer> files,
                               String base) throws IOException {
        try {
            // One exchange a connection: the JDK's HTTPS server can miss a request that follows
            // on a kept-alive connection.
            exchange.getResponseHeaders().set("Connection", "close");
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/")) {
                Integer length = files.get(path.substring("/files/".length()));
                if (length == null) {
                    answer(exchange, 404, "file not found", null);
                } else {
                    sendFile(exchange, path.substring("/files/".length()), length);
                }
                return;
            }
            boolean get = path.equals("/api/voice/list");
            if (!path.equals("/api/login") && !path.equals("/api/heartbeat")
                    && !path.equals("/api/voice/speaker") && !get) {
                answer(exchange, 404, "not found", null);
            } else if (!method.equals(get ? "GET" : "POST")) {
                answer(exchange, 405, "method not allowed", null);
            } else if (!knownToken(data, exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, "invalid token", null);
            } else if (get) {
                answer(exchange, 200, "ok", lists(data, base));
            } else if (path.equals("/api/voice/speaker")) {
                selectSpeaker(exchange, data);
            } else {
                answer(exchange, 200, "ok", null);
            }
        } catch (JSONException e) {
            answer(exchange, 500, e.getMessage(), null);
        } finally {
            exchange.close();
        }
    }

    /** The token is the part of the header between the scheme and the first comma. */
    private static boolean knownToken(JSONObject data, String authorization) throws JSONException {
        if (authorization == null || !authorization.startsWith(SCHEME)) {
            return false;
        }
        String token = authorization.substring(SCHEME.length());
        int comma = token.indexOf(',');
        if (comma >= 0) {
            token = token.substring(0, comma);
        }
        JSONArray tokens = data.getJSONArray("tokens");
        for (int i = 0; i < tokens.length(); i++) {
            if (tokens.getString(i).equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject lists(JSONObject data, String base) throws JSONException {
        JSONArray voices = new JSONArray();
        JSONArray dataVoices = data.getJSONArray("voices");
        for (int i = 0; i < dataVoices.length(); i++) {
            JSONObject v = dataVoices.getJSONObject(i);
            voices.put(new JSONObject()
                    .put("id", v.getInt("id"))
                    .put("name", v.getString("name"))
                    .put("cover", v.getString("cover"))
                    .put("localFileName", v.getString("fileName"))
                    .put("url", base + "/files/" + v.getString("fileName"))
                    .put("binFileIds", v.getJSONArray("binFileIds")));
        }
        JSONArray models = new JSONArray();
        JSONArray dataModels = data.getJSONArray("models");
        for (int i = 0; i < dataModels.length(); i++) {
            JSONObject m = dataModels.getJSONObject(i);
            models.put(new JSONObject()
                    .put("id", m.getInt("id"))
                    .put("bid", m.getInt("bid"))
                    .put("name", m.getString("name"))
                    .put("length", m.getInt("length"))
                    .put("url", base + "/files/" + m.getString("name")));
        }
        return new JSONObject().put("voices", voices).put("models", models);
    }

    private static void selectSpeaker(HttpExchange exchange, JSONObject data)
            throws IOException, JSONException {
        int voiceId;
        try {
            voiceId = Integer.parseInt(new JSONObject(readBody(exchange)).getString("param"));
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 400, "bad request", null);
            return;
        }
        JSONArray voices = data.getJSONArray("voices");
        for (int i = 0; i < voices.length(); i++) {
            if (voices.getJSONObject(i).getInt("id") == voiceId) {
                answer(exchange, 200, "ok", new JSONObject().put("voiceId", voiceId));
                return;
            }
        }
        answer(exchange, 404, "voice not found", null);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String msg, JSONObject data)
            throws IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", status == 200 ? 0 : status).put("msg", msg);
            if (data != null) {
                answer.put("data", data);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange exchange, String name, int length) throws IOException {
        byte[] pattern = name.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = pattern[i % pattern.length];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
