/*
 * Chooses between an encrypted and a plaintext scan request for a list of installed apps.
 * queryScan first renews the shared secret through VirusScanClient.exchangeKey when the stored
 * validity window has passed or the clock reads earlier than the stored request time, then reads
 * that window again. Inside the window the app records go as a form to
 * VirusScanClient.requestScan, which encrypts them; otherwise ScanResultManager builds a plaintext
 * request for the given scan mode.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 扫描工具类
 */

public class ScanRequester {
    private static final String TAG = ScanRequester.class.getSimpleName();
    private Context context;
    private Locale locale;

    public ScanRequester(Context context) {
        this.context = context;
    }


    public ScanResult2 queryScan(String token,List<InstalledAppInfo> list,int scanMode) {
        long expire_time = AppComponents.getInstance().getPreferences().getLong("dh_secret_out_time", 0L);
        long request_time = AppComponents.getInstance().getPreferences().getLong("dh_secret_request_time", 0L);
        // A clock earlier than the stored request time also counts as stale. With nothing stored
        // both read 0, so any real current time exceeds the expiry and starts an exchange.
        if(System.currentTimeMillis() > expire_time || System.currentTimeMillis() < request_time) {
            try {
                VirusScanClient.exchangeKey();
            } catch (Throwable t) {
                // Failures are only printed; the window check below then decides the path.
                t.printStackTrace();
            }
        }

        // Read again because a successful exchange writes new times into the same preferences.
        long new_expire_time = AppComponents.getInstance().getPreferences().getLong("dh_secret_out_time", 0L);
        long new_request_time = AppComponents.getInstance().getPreferences().getLong("dh_secret_request_time", 0L);

        ScanResult2 scanRequest = null;
        if (System.currentTimeMillis() <= new_expire_time && System.currentTimeMillis() >= new_request_time) {
            Logger2.debug(TAG,"进行加密传输");
            JSONArray array = new JSONArray();
            for (InstalledAppInfo apk : list) {
                array.put(apk.toJson());
            }


            // When the context is null the locale field keeps any value from an earlier call, and
            // the locale is left out of the request if it was never set.
            if (context != null) {
                locale = context.getResources().getConfiguration().locale;
            }


            ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            data.add(new BasicNameValuePair("devid", token));
            data.add(new BasicNameValuePair("action", "QUERY"));

            if (locale != null) {
                data.add(new BasicNameValuePair("locale", locale.toString()));
            }


            // The app list travels as the JSON text of an array, one toJson object per app.
            data.add(new BasicNameValuePair("data", array.toString()));


            scanRequest = VirusScanClient.requestScan(data, list);


        } else {
            Logger2.debug(TAG,"进行明文传输");
            // Also the path taken when no key pair exists yet, since exchangeKey then returns
            // without storing a secret.
            scanRequest = ScanResultManager.buildRequest(scanMode).queryAppInfo(list);
        }
        return scanRequest;
    }
}
