/*
 * Checks on a background thread whether the device can reach the internet, then hands the result
 * to a callback on the main thread. start creates a checker and runs it on a new thread. run waits
 * 1.5 seconds and calls checkConnectivity. That method tries probeUrls[0] first and, on any other
 * answer, falls back to the other two URLs in an order chosen by the locale's country. probeUrl
 * returns 1 for a 204 or empty 200 reply, 2 for any other HTTP answer and 3 for a failed request,
 * and that code reaches ConnectivityCallback.onResult unchanged.
 */
package unnamed;

import android.os.Build;

import com.hi.security.application.SecurityApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class NetworkConnectivityChecker implements Runnable {

    /**
     * Receiver of the result code; when null, run still probes but reports nothing.
     */
    ConnectivityCallback listener;

    // Setting: the three probe URLs (own probe, then the CN and the other fallback); runs and
    // tests point them at a local server with -Dwifi.probe.urls=url1,url2,url3
    public static String[] probeUrls = System.getProperty("wifi.probe.urls",
            "http://probe.example/soft/generate_204.html,http://connect.rom.miui.com/generate_204,http://clients3.google.com/generate_204").split(",");

    public NetworkConnectivityChecker(ConnectivityCallback listener) {
        this.listener = listener;
    }

    /**
     * @return 1 可以上网; 2 返回非204; 3 请求失败
     */
    private int checkConnectivity() {
        int result = probeUrl(probeUrls[0]);

        // Any result other than 1 starts the fallbacks. From the second URL, a 2 is kept and only
        // a 3 moves on to the third. E.g. first gives 2, country "CN", probeUrls[1] gives 3,
        // probeUrls[2] gives 1: the method returns 1.
        if (result == 3 || result == 2) {

            Locale currentLocale = SecurityApplication.getAppContext().getResources().getConfiguration().locale;
            String country = currentLocale.getCountry();
            // A "CN" locale tries probeUrls[1] before probeUrls[2]; every other country uses the
            // reverse order.
            if (country.equals("CN")) {
                result = probeUrl(probeUrls[1]);
                if (result == 3) {
                    result = probeUrl(probeUrls[2]);
                }
            } else {
                result = probeUrl(probeUrls[2]);
                if (result == 3) {
                    result = probeUrl(probeUrls[1]);
                }
            }
        }

        return result;
    }

    private int probeUrl(String url) {
        int result = 3;
        HttpURLConnection urlConnection = null;
        if (Build.VERSION.SDK_INT >= 21) {
        }
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            // A redirect is not followed, so it shows up as its own 3xx code and gives 2 rather
            // than the status of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(6000);
            urlConnection.setReadTimeout(6000);
            urlConnection.setUseCaches(false);
            urlConnection.getInputStream();
            int code = urlConnection.getResponseCode();
            // A 200 whose Content-Length is 0 counts as 204. A missing length reads as -1 and
            // gives 2.
            if (code == 200) {
                int len = urlConnection.getContentLength();
                if (len == 0) {
                    code = 204;
                }
            }
            if (code == 204) {
                //可以上网
                result = 1;
            } else {
                result = 2;
            }
        } catch (IOException e) {
            // Any IOException, including hitting the 6-second connect or read timeout, gives 3.
            e.printStackTrace();
            result = 3;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (Build.VERSION.SDK_INT >= 21) {
            }
        }

        return result;
    }

    public static void start(ConnectivityCallback listener) {
        NetworkConnectivityChecker checker = new NetworkConnectivityChecker(listener);
        new Thread(checker).start();
    }

    @Override
    public void run() {
        try {
            // An interrupted sleep is only logged; the check still runs right away.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        final int result = checkConnectivity();
        // The probes run on the worker thread, and only the callback is posted to the main thread.
        SecurityApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    public interface ConnectivityCallback {
        void onResult(int authorityCheckResult);
    }
}
