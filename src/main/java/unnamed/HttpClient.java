/*
 * Sends an already encoded form body by HTTP POST, maps the status code to an exception, and turns
 * the JSON answer into LeveledScanResult objects. encodeParams builds such a body from a map; post
 * writes it, readAll reads the whole reply as UTF-8, and parse pairs each result with the
 * InstalledAppInfo that has the same md5. The connection is disconnected on every path, including
 * thrown exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transport of the plaintext scan (AppInfoClient): posts a form and reads the
 * {"results":[...]} answer, matching each result to the app sent with the same MD5.
 */
public class HttpClient {

    /**
     * Both are in milliseconds, as HttpURLConnection takes them; zero means no timeout.
     */
    private int connectTimeout;
    private int socketTimeout;

    public HttpClient(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    /**
     * Status 200 gives the results; 400 a refused MD5, 401/403 a refused key, 429 too many
     * requests, anything else a server error.
     */
    public List<LeveledScanResult> post(String url, byte[] body, List<InstalledAppInfo> infoList)
            throws IOException, JSONException, ServerException, TokenException, RateLimitException, Md5Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written before getResponseCode, which sends the request and waits
            // for the status.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code == 400) {
                throw new Md5Exception();
            } else if (code == 401 || code == 403) {
                throw new TokenException();
            } else if (code == 429) {
                throw new RateLimitException();
            } else if (code != 200) {
                throw new ServerException();
            }
            return parse(readAll(conn.getInputStream()), infoList);
        } finally {
            conn.disconnect();
        }
    }

    private static List<LeveledScanResult> parse(String text, List<InstalledAppInfo> infoList) throws JSONException {
        JSONArray results = new JSONObject(text).getJSONArray("results");
        List<LeveledScanResult> list = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.getJSONObject(i);
            // getString throws JSONException if a result has no md5, which fails the whole parse.
            String md5 = r.getString("md5");
            // A result whose md5 matches no app is dropped, and when several apps share an md5
            // only the first in infoList is used, so the list can be shorter than results and
            // follows their order.
            for (InstalledAppInfo app : infoList) {
                if (md5.equals(app.getMd5())) {
                    LeveledScanResult res = new LeveledScanResult(app.getPackageName(), md5);
                    res.setAppName(app.getAppName());
                    res.setFileSize(app.getFileSize());
                    // A score that is absent or JSON null becomes -1; a non-numeric one throws
                    // JSONException.
                    res.setScore(r.isNull("score") ? -1 : r.getInt("score"));
                    res.setResult(r.optString("result"));
                    res.setSummary(toArray(r.optJSONArray("summary")));
                    res.setPaymentRisks(toArray(r.optJSONArray("paymentrisk")));
                    res.setAppType(r.optInt("apptype"));
                    // optString gives an empty string when security_level is absent, and the
                    // result then keeps its own default level.
                    if (!r.optString("security_level").isEmpty()) {
                        res.setSecurityLevel(r.optString("security_level"));
                    }
                    list.add(res);
                    break;
                }
            }
        }
        return list;
    }

    private static String[] toArray(JSONArray array) throws JSONException {
        // A missing array yields an empty one rather than null, so the setters never receive null.
        if (array == null) {
            return new String[0];
        }
        String[] items = new String[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getString(i);
        }
        return items;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    /**
     * k1=v1&k2=v2 with each key and value URL-encoded.
     */
    public static StringBuilder encodeParams(Map<String, String> params, String encoding) throws IOException {
        // A null value is sent as an empty one, and pairs follow the map's iteration order: {a=1,
        // b=null} gives a=1&b=.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encoding));
        }
        return sb;
    }
}
