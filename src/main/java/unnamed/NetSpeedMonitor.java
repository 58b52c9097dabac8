package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Samples the device's total received and sent bytes once a second and reports the rates in
 * bytes per second to its listener, on the looper it was given.
 */
public class NetSpeedMonitor implements Runnable {
    private static final long INTERVAL = 1000;

    public interface Listener {
        void onSpeedUpdate(double downSpeed, double upSpeed);
    }

    private final Handler handler;
    private final Listener listener;
    private long lastRx;
    private long lastTx;
    private long lastTime;
    private boolean running;

    public NetSpeedMonitor(Looper looper, Listener listener) {
        this.handler = new Handler(looper);
        this.listener = listener;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastRx = TrafficStats.getTotalRxBytes();
        lastTx = TrafficStats.getTotalTxBytes();
        lastTime = SystemClock.elapsedRealtime();
        handler.postDelayed(this, INTERVAL);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = SystemClock.elapsedRealtime();
        double seconds = Math.max(1, now - lastTime) / 1000.0;
        // TrafficStats answers -1 where unsupported; no traffic is shown then
        double down = (rx < 0 || lastRx < 0) ? 0 : Math.max(0, rx - lastRx) / seconds;
        double up = (tx < 0 || lastTx < 0) ? 0 : Math.max(0, tx - lastTx) / seconds;
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        if (listener != null) {
            listener.onSpeedUpdate(down, up);
        }
        handler.postDelayed(this, INTERVAL);
    }
}
