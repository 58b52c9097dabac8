/*
 * Sends a batch of installed-app descriptions to a region-specific scanning server and returns the
 * outcome as a ScanResult2. The Builder collects the context, region, key and timeouts. The
 * private constructor resolves the server URL from the per-instance region map, reads the app id
 * and writes the settings to ClientConfig. queryAppInfo checks its inputs, serializes each entry
 * to JSON and posts form-encoded parameters through HttpClient. It saves INTL and CHN results to
 * the scan engine and turns every failure into a disabled result carrying its own code from
 * setRetryCount.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the app info query API.
 *
 */
public class AppInfoClient {

    private Context context;
    private Region region;
    /**
     * Resolved once in the constructor from serverUrls. A region with no entry, a null region
     * included, leaves it null, and every query then returns code 3 without any network call.
     */
    private String serverUrl;
    private String apiKey;
    private String appId;

    /**
     * Copied from the Builder and handed to each HttpClient that queryAppInfo creates.
     */
    int connectTimeout;
    int socketTimeout;

    private final Map<Region, String> serverUrls = new HashMap<>();

    // Filled per instance, so each client reads the current host settings
    {
        // Instance initializers run before the constructor body, so this map is complete when the
        // constructor looks up the region. GO and GODH share one scanner host but use different
        // paths.
        serverUrls.put(Region.INTL, ScanServers.intl + "/v2/");
        serverUrls.put(Region.CHN, ScanServers.chn + "/v2/");
        serverUrls.put(Region.GO, ScanServers.scanner + "/api/virus/scanner");
        serverUrls.put(Region.GODH, ScanServers.scanner + "/api/v1/virus/scanner");
    }

    /**
     * The Builder class used to construct an instance of AppInfoClient with the
     * necessary parameters Context, Region and API key.
     */
    public static class Builder {
        private Context context;
        private Region region;
        private String apiKey;


        /**
         * These defaults apply when the setters are not called. Whatever values end up here are
         * also written to ClientConfig by the constructor.
         */
        int connectTimeout = 3000;
        int socketTimeout = 5000;


        /**
         * Provide the application context
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Provide the region
         */
        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        /**
         * Provide the API key
         */
        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * Provide the connection timeout used in call to the scanning server
         */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Provide the socket read timeout used in call to the scanning server
         */
        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        /**
         * Construct an instance of AppInfoClient with the provided context,
         * region and API key
         *
         * @return An instance of AppInfoClient
         */
        public AppInfoClient build() {
            // Nothing is validated here; a missing region or key only shows up later as a disabled
            // result from queryAppInfo.
            return new AppInfoClient(this);
        }

    }

    private AppInfoClient(Builder builder) {
        this.context = builder.context;
        this.region = builder.region;
        this.serverUrl = serverUrls.get(region);
        this.apiKey = builder.apiKey;
        this.appId = ClientConfig.getAid(context);
        this.connectTimeout = builder.connectTimeout;
        this.socketTimeout = builder.socketTimeout;
        // persist the region, API key and timeouts
        ClientConfig.saveRegion(builder.context, builder.region);
        ClientConfig.putString(builder.context, "client_token", builder.apiKey);
        ClientConfig.putInt(builder.context, "client_connection_timeout", builder.connectTimeout);
        ClientConfig.putInt(builder.context, "client_socket_timeout", builder.socketTimeout);
    }

    /**
     * Query package info detail for a list of app entries
     *
     * @param infoList input list of InstalledAppInfo
     * @return the query result with its status code and the returned entries
     */
    public ScanResult2 queryAppInfo(List<InstalledAppInfo> infoList) {
        // Every return path hands back this object. Failures set enabled to false and a distinct
        // code through setRetryCount, so callers can tell the cases apart.
        ScanResult2 result = new ScanResult2();

        // The checks run in this order, so with both the URL and the key missing the result
        // carries 3, not 7.
        if (serverUrl == null) {
            result.setEnabled(false);
            result.setRetryCount(3);
            return result;
        }

        if (apiKey == null) {
            result.setEnabled(false);
            result.setRetryCount(7);
            return result;
        }

        if (infoList == null) {
            result.setEnabled(false);
            result.setRetryCount(2);
            return result;
        }

        JSONArray infoJarray = new JSONArray();
        // This loop sits outside the try block, so an exception thrown while serializing reaches
        // the caller instead of becoming a status code.
        for (InstalledAppInfo appInfoEntry : infoList) {
            JSONObject infoJobject = appInfoEntry.toJson();

            infoJarray.put(infoJobject);
        }

        try {
            Map<String, String> postParameters = new HashMap<>();
            postParameters.put("apikey", apiKey);
            postParameters.put("aid", appId);
            postParameters.put("verbose", "1");

            // The locale parameter is sent only when a context exists. A null configuration locale
            // falls back to Locale.US, which prints as en_US.
            if (context != null) {
                Log.e("TL", "Locale = " + context.getResources().getConfiguration().locale);
                Locale current = context.getResources().getConfiguration().locale;
                if (current != null) {
                    postParameters.put("locale", current.toString());
                } else {
                    postParameters.put("locale", Locale.US.toString());
                }
            }

            // The whole batch goes out as one form field holding the JSON array text.
            postParameters.put("data", infoJarray.toString());
            new StringBuilder("Post to ").append(postParameters.toString());
            new StringBuilder("apikey =  ").append(postParameters.get("apikey"));
            new StringBuilder("aid =  ").append(postParameters.get("aid"));
            new StringBuilder("locale =  ").append(postParameters.get("locale"));
            new StringBuilder("verbose =  ").append(postParameters.get("verbose"));
            new StringBuilder("data = ").append(postParameters.get("data"));

            List<LeveledScanResult> sResults = new ArrayList<>();

            HttpClient httpClient = new HttpClient(connectTimeout, socketTimeout);

            // GO regions post to the base URL, others to the query endpoint
            String url = (region == Region.GO || region == Region.GODH)? serverUrl: (serverUrl + Endpoint.query.name());

            // For INTL this posts to ScanServers.intl + "/v2/query", because Endpoint.query.name()
            // is "query". For GO it posts to the scanner path unchanged.
            sResults = httpClient.post(url,
                    HttpClient.encodeParams(postParameters, "UTF-8")
                            .toString().getBytes(), infoList);

            // An empty input list still sends a request with data "[]". It then falls into the
            // else branch with code 6, the same code a null response gives.
            if (sResults != null && infoList.size() > 0) {
                result.setEnabled(true);
                result.setResults(sResults);

                // The loop copies the entries into a List<ScanResult> because saveResults takes
                // that type; the returned result keeps the original list.
                List<ScanResult> scanResults = new ArrayList<>();
                for (LeveledScanResult res : sResults) {
                    scanResults.add(res);
                }

                // Only INTL and CHN results are stored in the scan engine. GO and GODH results
                // reach the caller through the returned object alone.
                if (!(region == Region.GO || region == Region.GODH)) {
                    ScanEngineHolder.getInstance(context).getEngine().saveResults(scanResults);
                }
                new StringBuilder("AppInfo number :").append(ScanEngineHolder.getInstance(context).getEngine().getCount());

            } else {
                result.setEnabled(false);
                result.setRetryCount(6);
            }

        } catch (ServerException ex) {
            // The specific handlers come before the catch-all, so each maps to its own code:
            // server 6, token 7, network 4, JSON 5, rate limit 9, MD5 8.
            Log.e("TL", "========== Server ERROR ========");
            result.setEnabled(false);
            result.setRetryCount(6);
        } catch (TokenException ex) {
            Log.e("TL", "========== Token ERROR ========");
            result.setEnabled(false);
            result.setRetryCount(7);
        } catch (IOException ex) {
            Log.e("TL", "========== NETWORK ERROR ========");
            result.setEnabled(false);
            result.setRetryCount(4);
            ex.printStackTrace();
        } catch (JSONException ex) {
            Log.e("TL", "========== JSON ERROR ========");
            result.setEnabled(false);
            result.setRetryCount(5);
        } catch (RateLimitException ex) {
            Log.e("TL", "========== Rate Exceed ERROR ========");
            result.setEnabled(false);
            result.setRetryCount(9);
        } catch (Md5Exception ex) {
            Log.e("TL", "========== MD5 INVALID ERROR ========");
            result.setEnabled(false);
            result.setRetryCount(8);

        } catch (Exception ex) {
            // something goes wrong
            result.setEnabled(false);
            // Any other exception, runtime ones included, ends here with code 1.
            result.setRetryCount(1);
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * API endpoints
     *
     */
    public enum Endpoint {
        /**
         * where the query endpoint is
         */
        query,
        /**
         * where the legit endpoint is
         */
        legit
    }
}
