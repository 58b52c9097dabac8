package scanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import unnamed.Base64Utils;
import unnamed.DesHelper;
import unnamed.DhKeyHelper;

/**
 * Stands in for the cloud scan servers (scanapi / scanner hosts) and the remote config server.
 * Speaks their protocol on 127.0.0.1: the DH key exchange, the DES-encrypted scan, the plaintext
 * scan and the config GET. Verdicts come from a signature list it reads, one line per MD5:
 * "MD5 score security_level result [summary line...]" (fields split by '|' after the MD5 and
 * score, "#" starts a comment). An MD5 not listed is safe (score 0, "SAFE").
 * Run: java scanserver.ScanServer PORT SIGNATURE_FILE [CONFIG_FILE]
 */
public class ScanServer {

    private static final long SECRET_LIFETIME = 23 * 60 * 60 * 1000L;

    private final Map<String, String[]> signatures = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String config = "{}";
    private HttpServer server;
    private int port;
    // Requests answered, by path
    public final Map<String, Integer> hits = new HashMap<>();

    public ScanServer(File signatureFile) throws IOException {
        load(signatureFile);
    }

    /**
     * Reads the signature list again, replacing the one read before.
     */
    public synchronized void load(File signatureFile) throws IOException {
        signatures.clear();
        for (String line : Files.readAllLines(signatureFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            signatures.put(parts[0].trim().toUpperCase(), parts);
        }
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free one the first time, later starts reuse it.
     */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/dhsecret/exchange", new Handler() {
            String answer(HttpExchange ex, byte[] body) throws Exception {
                return exchange(ex.getRequestHeaders().getFirst("clientId"), form(body).get("clientPublicKey"));
            }
        });
        server.createContext("/api/v1/virus/scanner", new Handler() {
            String answer(HttpExchange ex, byte[] body) throws Exception {
                String secret = secrets.get(ex.getRequestHeaders().getFirst("clientId"));
                if (secret == null) {
                    throw new StatusException(401);
                }
                JSONObject request = new JSONObject(new String(DesHelper.decrypt(body, secret), "UTF-8"));
                byte[] reply = DesHelper.encrypt(judge(request.getString("data")).getBytes("UTF-8"), secret);
                ex.getResponseHeaders().add("Content-Encoding", "des");
                send(ex, 200, reply);
                return null;
            }
        });
        server.createContext("/api/virus/scanner", new Handler() {
            String answer(HttpExchange ex, byte[] body) throws Exception {
                Map<String, String> params = form(body);
                if (params.get("apikey") == null) {
                    throw new StatusException(401);
                }
                return judge(params.get("data"));
            }
        });
        server.createContext("/api/v1/config", new Handler() {
            String answer(HttpExchange ex, byte[] body) {
                return config;
            }
        });
        server.start();
        this.port = server.getAddress().getPort();
    }

    /**
     * Starts again on the port of the first start.
     */
    public void start() throws IOException {
        start(port);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * http://127.0.0.1:port, the base every host setting points at.
     */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    private String exchange(String clientId, String clientPublicKey) throws Exception {
        Map<String, Object> keys = DhKeyHelper.generateKeyPair(clientPublicKey);
        String serverPublic = DhKeyHelper.getPublicKey(keys);
        // An ASCII secret of 16 characters; its first 8 bytes are the DES key
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            secret.append((char) ('a' + random.nextInt(26)));
        }
        byte[] wrapped = DhKeyHelper.encryptSecret(secret.toString().getBytes("UTF-8"), clientPublicKey,
                DhKeyHelper.getPrivateKey(keys));
        secrets.put(clientId, secret.toString());
        JSONObject data = new JSONObject();
        data.put("serverPublicKey", serverPublic);
        data.put("expireTime", System.currentTimeMillis() + SECRET_LIFETIME);
        data.put("dhsecret", Base64Utils.encode(wrapped));
        return new JSONObject().put("data", data).toString();
    }

    /**
     * One result per app item sent, judged by its MD5.
     */
    String judge(String dataArray) throws Exception {
        JSONArray apps = new JSONArray(dataArray);
        JSONArray results = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            String md5 = apps.getJSONObject(i).optString("MD5", "");
            if (!md5.matches("[0-9A-Fa-f]{32}")) {
                throw new StatusException(400);
            }
            String[] sig = signatures.get(md5.toUpperCase());
            JSONObject r = new JSONObject();
            r.put("md5", md5);
            r.put("score", sig == null ? 0 : Integer.parseInt(sig[1].trim()));
            r.put("security_level", sig == null ? "SAFE" : sig[2].trim());
            r.put("result", sig == null ? "safe" : sig[3].trim());
            JSONArray summary = new JSONArray();
            for (int k = 4; sig != null && k < sig.length; k++) {
                summary.put(sig[k].trim());
            }
            r.put("summary", summary);
            r.put("apptype", 0);
            results.put(r);
        }
        return new JSONObject().put("results", results).toString();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static class StatusException extends Exception {
        final int status;

        StatusException(int status) {
            this.status = status;
        }
    }

    abstract class Handler implements HttpHandler {
        /**
         * The JSON answer, or null when the handler has sent its own.
         */
        abstract String answer(HttpExchange ex, byte[] body) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getHttpContext().getPath();
            synchronized (ScanServer.this) {
                hits.put(path, hits.containsKey(path) ? hits.get(path) + 1 : 1);
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                String json = answer(ex, buffer.toByteArray());
                if (json != null) {
                    ex.getResponseHeaders().add("Content-Type", "application/json");
                    send(ex, 200, json.getBytes("UTF-8"));
                }
            } catch (StatusException e) {
                send(ex, e.status, new byte[0]);
            } catch (Exception e) {
                send(ex, 500, new byte[0]);
            } finally {
                ex.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ScanServer server = new ScanServer(new File(args[1]));
        if (args.length > 2) {
            server.setConfig(new String(Files.readAllBytes(new File(args[2]).toPath()), StandardCharsets.UTF_8));
        }
        server.start(Integer.parseInt(args[0]));
        System.out.println("scan server on " + server.url());
    }
}
