/*
 * Talks to the scan server through Apache HttpClient. exchangeKey posts the client public key from
 * ClientKeyManager, and handleKeyExchangeResponse derives the shared secret with DhKeyHelper and
 * stores it in the preference store with its expiry and request time. requestScan turns the form
 * pairs into JSON, encrypts it with DesHelper under that stored secret and posts it; a response
 * interceptor decrypts a body marked with the "des" content encoding before parseScanResults
 * matches each returned MD5 to an installed app. requestScan only prints failures and returns a
 * disabled result, while exchangeKey lets most IOExceptions reach its caller.
 */
package unnamed;

import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirusScanClient {
    private static final String TAG = VirusScanClient.class.getSimpleName();

    public static ScanResult2 requestScan(ArrayList<BasicNameValuePair> postParams,List<InstalledAppInfo> allInstalledApps) {
        ScanResult2 scanResult = new ScanResult2();
        // Starts disabled, so every early return and every caught exception reports the scan as
        // not done.
        scanResult.setEnabled(false);

        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            JSONObject data = new JSONObject();

            // Flattens the pairs into one JSON object; org.json's put overwrites, so a repeated
            // name keeps its last value.
            for (BasicNameValuePair entry : postParams) {
                data.put(entry.getName(), entry.getValue());
            }

            PreferenceStore pref = AppComponents.getInstance().getPreferences();
            String passwords = pref.getString("dh_secret_secret", "");
            // Without a secret from an earlier key exchange nothing is sent.
            if (passwords.isEmpty()) {
                return scanResult;
            }

            Logger2.debug(TAG,"准备扫描的数据（未加密）： " + data);
            // The whole JSON text is UTF-8 encoded and then encrypted under the stored secret
            // string.
            byte[] byte_content = DesHelper.encrypt(data.toString().getBytes("utf-8"), passwords);

            Logger2.debug(TAG,"准备扫描的数据（加密）： " + new String(byte_content,"utf-8"));

            ByteArrayEntity entity = new ByteArrayEntity(byte_content);

            HttpPost post = new HttpPost(ScanServers.scanApi + "/api/v1/virus/scanner");
            addRequestHeaders(post);

            post.setEntity(entity);

            // http响应拦截器
            httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                // The interceptor runs on the response before execute returns, so resp below
                // already holds the decrypted entity when the server marked its body as "des".
                public void process(HttpResponse response, HttpContext context)
                        throws HttpException, IOException {

                    decryptResponse(response);

                }
            }, 0);

            HttpResponse resp = httpClient.execute(post);
            HttpEntity httpEntity = resp.getEntity();

            // A body of length 0 is skipped; an unknown length (-1) still passes.
            if (httpEntity != null && httpEntity.getContentLength() != 0) {
                String response = EntityUtils.toString(httpEntity, "utf-8");

                int statusCode = resp.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // An answer that is not the results JSON is a failure, not an empty (clean) one
                    scanResult.setResults(parseScanResults(allInstalledApps, response));
                    scanResult.setEnabled(scanResult.getResults() != null);
                } else {
                    // Any status other than 200 leaves the result disabled; the body is only
                    // logged.
                    Logger2.debug(TAG,"error -> " + response);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                // Each call builds its own client, so shutting its connection manager down here
                // releases that call's connections on every path.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return scanResult;
    }

    /**
     * Builds one LeveledScanResult for each result entry whose md5 matches an installed app. For
     * example, results for MD5s A and Z against apps with MD5s A and B give one result, for A, and
     * Z is dropped. A malformed entry is skipped by the inner catch, but a response that is not
     * JSON or has no "results" array returns null, which requestScan treats as failure.
     */
    private static List<LeveledScanResult> parseScanResults(List<InstalledAppInfo> list, String response) {

        List<LeveledScanResult> result = new ArrayList<>();
        try {
            JSONObject jsonResp = new JSONObject(response);
            JSONArray results = jsonResp.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                try {
                    JSONObject r = results.getJSONObject(i);
                    final String md5 = r.getString("md5");
                    String security_level = r.optString("security_level");
                    // A null score becomes -1.0, the same as ScanResult's unset value; it is
                    // truncated to int below, e.g. 7.9 becomes 7.
                    Double score = r.isNull("score")? -1.0 : r.getDouble("score");
                    final String level = r.optString("result");
                    List<String> summaryLines = new ArrayList<String>();
                    if (!r.isNull("summary")) {
                        JSONArray summary = r.getJSONArray("summary");
                        if(summary != null){
                            for (int ii = 0; ii < summary.length(); ii++) {
                                String temp = summary.get(ii).toString();
                                // Empty entries and the string "0" are dropped; payment risks
                                // below use the same filter.
                                if (temp != null && !"".equals(temp) && !"0".equals(temp)) {
                                    summaryLines.add(temp);
                                }
                            }
                        }

                    }

                    List<String> paymentriskArray = new ArrayList<String>();
                    if ( !r.isNull("paymentrisk") ) {
                        // optJSONArray gives null when paymentrisk is not an array, so a wrong
                        // type just leaves no payment risks. A non-array summary instead makes
                        // getJSONArray throw, and the whole entry is skipped.
                        JSONArray paymentrisk = r.optJSONArray("paymentrisk");
                        if(paymentrisk != null){
                            for (int ii = 0; ii < paymentrisk.length(); ii++) {
                                String temp = paymentrisk.get(ii).toString();
                                if (temp != null && !"".equals(temp) && !"0".equals(temp)) {
                                    paymentriskArray.add(temp);
                                }
                            }
                        }
                    }


                    for (InstalledAppInfo rawApk : list) {
                        // A fresh result is built for each app checked; only a matching one is
                        // kept.
                        LeveledScanResult apk = new LeveledScanResult(rawApk.getPackageName(), rawApk.getMd5());
                        // Apps with a null MD5 never match.
                        if (apk != null && apk.getMd5()!= null && apk.getMd5().equals(md5)) {
                            apk.setAppName(rawApk.getAppName());
                            apk.setFileSize(rawApk.getFileSize());
                            apk.setScore(score.intValue());
                            apk.setResult(level);
                            apk.setSummary(summaryLines.toArray(new String[summaryLines.size()]));
                            apk.setAppType(r.optInt("apptype"));
                            apk.setPaymentRisks(paymentriskArray.toArray(new String[paymentriskArray.size()]));

                            // An empty level keeps the default empty string.
                            if(!TextUtils.isEmpty(security_level)){
                                apk.setSecurityLevel(security_level);
                            }


                            result.add(apk);

                            // Stops at the first app with this MD5, so two installed apps sharing
                            // an MD5 give one result, for whichever comes first in the list.
                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Marks the body as JSON in the "des" encoding and asks for the same encoding back, which
     * decryptResponse looks for. The request gets 5 s to connect and 5 s per read.
     */
    private static void addRequestHeaders(HttpPost post) {
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Accept", "application/json");

        post.addHeader("Content-Encoding","des");
        post.addHeader("Accept-Encoding","des");

        String clientId = AccountUtils.getClientId(SecurityApplication.getAppContext());

        post.addHeader("clientId",clientId);

        HttpConnectionParams.setConnectionTimeout(post.getParams(), 5000);// 超时设置
        HttpConnectionParams.setSoTimeout(post.getParams(), 5000);// 读取超时

    }

    /**
     * Replaces the response entity with its decrypted bytes when the entity's content encoding
     * lists "des" in any letter case, using the secret stored when the response arrives.
     */
    private static void decryptResponse(HttpResponse response) {
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity != null && httpEntity.getContentLength() != 0) {

            Header contentEncoding = httpEntity.getContentEncoding();
            if (contentEncoding != null) {
                HeaderElement[] codecs = contentEncoding.getElements();
                for (HeaderElement codec : codecs) {
                    if ("des".equals(codec.getName().toLowerCase())) {
                        PreferenceStore preference = AppComponents.getInstance().getPreferences();
                        String old_secret = preference.getString("dh_secret_secret", "");
                        try {
                            // Reads the whole encrypted body into memory; the swapped-in entity
                            // lets requestScan's later EntityUtils.toString read plain text.
                            byte[] resolveEncrypt = EntityUtils.toByteArray(response.getEntity());
                            Logger2.debug(TAG,"服务器返回的数据（未解密）： " + new String(resolveEncrypt,"utf-8"));
                            byte[] resolveDecrypt = DesHelper.decrypt(resolveEncrypt, old_secret);
                            Logger2.debug(TAG,"服务器返回的数据（解密）： " + new String(resolveDecrypt,"utf-8"));
                            response.setEntity(new ByteArrayEntity(resolveDecrypt));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * 客户端请求生成秘钥接口
     * @throws IOException
     */
    public static void exchangeKey() throws IOException {

        // The keys are static fields, so these reads work even while getInstance returns null. An
        // empty key, as before the first generation, skips the exchange and leaves any stored
        // secret as it was.
        if(ClientKeyManager.getInstance().clientPublicKey.isEmpty() ||
                ClientKeyManager.getInstance().clientPrivateKey.isEmpty()){
            return;
        }

        Logger2.debug(TAG,"客户端公钥:" + ClientKeyManager.getInstance().clientPublicKey);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(ScanServers.scanApi + "/api/dhsecret/exchange");

            List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
            nameValues.add(new BasicNameValuePair("clientPublicKey", ClientKeyManager.getInstance().clientPublicKey));
            // The public key is sent as a UTF-8 form field, matching the Content-Type set below.
            HttpEntity entity = new UrlEncodedFormEntity(nameValues,"UTF-8");
            post.setEntity(entity);
            post.setHeader("Accept","application/json");
            post.setHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");

            String clientId = AccountUtils.getClientId(SecurityApplication.getAppContext());

            post.setHeader("clientId",clientId);

            // Up to 8 s to connect and 5 s per read.
            HttpConnectionParams.setConnectionTimeout(post.getParams(), 8000);// 设置超时
            HttpConnectionParams.setSoTimeout(post.getParams(), 5000);// 设置超时

            // An IOException from execute is not caught here; ScanRequester catches it.
            HttpResponse resp =  httpClient.execute(post);

            String response = EntityUtils.toString(resp.getEntity());

            handleKeyExchangeResponse(response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and failure, so the per-call client never keeps its
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Expects a JSON object whose "data" object holds serverPublicKey, expireTime and a Base64
     * dhsecret. The decoded dhsecret goes to DhKeyHelper.decryptSecret with the server key and the
     * client private key. The bytes it returns are read as a String in the platform charset and
     * stored as the secret requestScan encrypts with.
     */
    private static void handleKeyExchangeResponse(String response){

        try {

            JSONObject root = new JSONObject(response);

            JSONObject data = root.getJSONObject("data");

            PreferenceStore prefs = AppComponents.getInstance().getPreferences();
            // Without a preference store the response is parsed but nothing is stored.
            if(prefs != null){
                String server_public = data.getString("serverPublicKey");
                // ScanRequester compares this value directly with System.currentTimeMillis, so it
                // is used as epoch milliseconds.
                long expire_time = data.getLong("expireTime");

                String exchanged_KEY = data.getString("dhsecret");

                byte[] exchanged_secret = Base64Utils.decode(exchanged_KEY);

                byte[] secret = DhKeyHelper.decryptSecret(exchanged_secret, server_public,
                            ClientKeyManager.getInstance().clientPrivateKey);

                String realSecret = new String(secret);
                prefs.putString("dh_secret_secret", realSecret);
                // The times are stored only once the secret is, so a failed exchange falls back to the plaintext scan
                prefs.putLong("dh_secret_out_time", expire_time);
                // The request time lets ScanRequester treat a clock set back before this exchange
                // as a stale secret.
                prefs.putLong("dh_secret_request_time", System.currentTimeMillis());
            }

        } catch (JSONException e) {
            // A missing field or a failed decryption is only printed, and nothing is stored for
            // this response.
            e.printStackTrace();
        } catch (Exception e){

            e.printStackTrace();
        }

    }
}
