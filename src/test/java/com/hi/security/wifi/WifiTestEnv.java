package com.hi.security.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import unnamed.AppComponents;
import unnamed.NetworkConnectivityChecker;
import unnamed.NetworkSpeedTester;
import unnamed.WifiPingTester;
import unnamed.WifiStateMonitor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the Wi-Fi jobs: a local HTTP server on 127.0.0.1 that the probe, speed-test and
 * ping settings point at, the phone's Wi-Fi state through Robolectric's shadows, and a pump that
 * runs the main looper while background threads work.
 */
class WifiTestEnv {
    final HttpServer server;
    final String base;

    WifiTestEnv() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/generate_204", new Reply(204, 0, 1, 0));
        server.createContext("/portal", new Reply(200, 2048, 1, 0));
        // 1 MB after 0.3 s: timed on the test clock whatever its pace, and well above the slow band
        server.createContext("/data", new Reply(200, 1024 * 1024, 1, 300));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkConnectivityChecker.probeUrls = new String[]{base + "/generate_204", base + "/generate_204", base + "/generate_204"};
        NetworkSpeedTester.domesticUrls = NetworkSpeedTester.foreignUrls = new String[]{base + "/data"};
        WifiStateMonitor.ipPrefixSetting = "127.0.0.";
        // animations advance only with the test's clock, in step with the download and probe threads
        ShadowChoreographer.setPaused(true);
        reset(AppComponents.class);
        AppComponents.init(RuntimeEnvironment.getApplication());
        reset(WifiStateMonitor.class);
        reset(WifiPingTester.class);
    }

    void stop() {
        ShadowChoreographer.setPaused(false);
        server.stop(0);
    }

    void probeAnswers(String path) {
        NetworkConnectivityChecker.probeUrls = new String[]{base + path, base + path, base + path};
    }

    /** Answers with the code and a body of the given size, sent in equal pieces with a pause before each. */
    static class Reply implements HttpHandler {
        final int code;
        final int size;
        final int pieces;
        final long pauseMs;

        Reply(int code, int size, int pieces, long pauseMs) {
            this.code = code;
            this.size = size;
            this.pieces = pieces;
            this.pauseMs = pauseMs;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            ex.sendResponseHeaders(code, size == 0 ? -1 : size);
            OutputStream out = ex.getResponseBody();
            byte[] piece = new byte[size / pieces];
            try {
                for (int i = 0; i < pieces; i++) {
                    Thread.sleep(pauseMs);
                    out.write(piece);
                    out.flush();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.close();
        }
    }

    /** Wi-Fi connected to ssid; a password network when psk is true (saved as a WPA-PSK config). */
    static void connect(String ssid, boolean psk, int rssi) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int networkId = 7;
        if (psk) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            networkId = wm.addNetwork(config);
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        setWifiNetwork(NetworkInfo.State.CONNECTED);
    }

    static void disconnect() {
        setWifiNetwork(NetworkInfo.State.DISCONNECTED);
    }

    static NetworkInfo setWifiNetwork(NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean up = state == NetworkInfo.State.CONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(up ? info : null);
        return info;
    }

    /**
     * Runs the main looper in 100 ms steps until the activity starts another. Threads get a
     * quarter of the time in real time; while the view liveView is shown (a download test runs)
     * the clock keeps real time, since the test times its downloads on it.
     */
    static Intent pumpUntilStarted(Activity activity, long maxMs, int liveView) throws InterruptedException {
        for (long t = 0; t < maxMs; t += 100) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            View live = activity.findViewById(liveView);
            Thread.sleep(live != null && live.getVisibility() == View.VISIBLE ? 100 : 25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static void pump(long ms) throws InterruptedException {
        Thread.sleep(ms / 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The singletons keep the first test's context; each test starts them afresh. */
    static void reset(Class<?> singleton) {
        try {
            Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
