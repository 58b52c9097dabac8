/*
 * Counts reachable hosts on the current Wi-Fi subnet and posts each new count as an IntBox event.
 * Eight concurrent PingTasks ping every address of the prefix except the local and gateway ones.
 * startPingScan reposts the cached count when the same BSSID was scanned within the last five
 * minutes. Otherwise it fills a shared address queue, sets the count to 1 and starts the tasks,
 * which poll the queue until it is empty or stopped is set. While a sweep runs, the tester is
 * registered with WifiStateMonitor, so a disconnect clears the cache and halts the tasks; stop
 * also halts them and unregisters.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiPingTester implements WifiStateMonitor.WifiStateListener {

    private static WifiPingTester instance = null;

    private final int cpuCount = Runtime.getRuntime().availableProcessors();
    private final int corePoolSize = cpuCount + 1;
    private final int maxPoolSize = cpuCount * 2 + 1;
    private final int keepAliveSeconds = 1;
    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "WifiPingTester #" + counter.getAndIncrement());
        }
    };
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    public final Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
            keepAliveSeconds, TimeUnit.SECONDS, workQueue, threadFactory);

    private Queue<String> ipQueue = null;
    private volatile boolean stopped = false;
    private volatile boolean scanning = false;
    /**
     * A new counter is created for each sweep. Each PingTask keeps its own reference, so a task
     * left over from an older sweep cannot clear scanning for a newer one.
     */
    private volatile AtomicInteger remainingTasks = null;
    private int reachableCount = 0;
    private String lastBssid = "";
    private long lastScanTime = 0;

    public static synchronized WifiPingTester getInstance() {
        if (instance == null) {
            instance = new WifiPingTester();
        }
        return instance;
    }

    public WifiPingTester() {

    }

    public void stop() {
        WifiStateMonitor.getInstance().removeListener(this);
        this.stopped = true;
        this.scanning = false;
    }

    public void startPingScan() {

        WifiStateMonitor wifiStateMonitor = WifiStateMonitor.getInstance();

        boolean needDetect = false;

        if (!wifiStateMonitor.isWifiConnected()) {
            // No connection, or no BSSID, resets the count to 0 without posting anything.
            reachableCount = 0;
        } else {

            WifiInfo wifiInfo = wifiStateMonitor.wifiManager.getConnectionInfo();
            if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getBSSID())) {
                reachableCount = 0;
            } else {
                long currentTime = System.currentTimeMillis();
                // 300000 ms is five minutes; within that window on the same access point, the old
                // count is reposted and no sweep runs.
                if (wifiInfo.getBSSID().equals(lastBssid) && (currentTime - lastScanTime) <= 300000L) {
                    SecurityApplication.getEventBus().post(new IntBox(reachableCount));
                } else {
                    lastBssid = wifiInfo.getBSSID();
                    lastScanTime = currentTime;
                    needDetect = true;
                }

            }
        }

        if (needDetect) {
            this.stopped = false;
            this.scanning = true;
            // Must equal the number of tasks started below; each task decrements it once, and the
            // last one to finish clears scanning.
            remainingTasks = new AtomicInteger(8);
            WifiStateMonitor.getInstance().addListener(this);

            String ipPrefix = wifiStateMonitor.getIpPrefix();
            String localAddress = wifiStateMonitor.getIpAddress();
            String gatewayAddress = wifiStateMonitor.getGatewayAddress();

            ipQueue = new LinkedList<String>();
            reachableCount = 1;

            for (int i = 0; i < 256; i++) {
                String targetAddress = ipPrefix + i;
                if (!targetAddress.equals(localAddress) && !targetAddress.equals(gatewayAddress)) {
                    ipQueue.offer(targetAddress);
                }
            }

            for (int i = 0; i < 8; i++) {
                PingTask pingTask = new PingTask();
                pingTask.executeOnExecutor(executor);
            }
        }

    }

    public boolean isScanning() {
        return this.scanning;
    }

    public int getReachableCount() {
        return this.reachableCount;
    }

    class PingTask extends AsyncTaskBase<Void, Void, Void> {

        private String currentAddress = null;
        private final AtomicInteger remaining = remainingTasks;

        @Override
        protected Void doInBackground(Void... params) {
            // Each address waits up to 1000 ms, so eight tasks sweeping 254 unreachable addresses
            // take about 32 seconds. Setting stopped ends each task after its current address.
            while (!stopped && (currentAddress = nextAddress()) != null) {
                try {
                    InetAddress test = InetAddress.getByName(currentAddress);
                    if (test.isReachable(1000)) {
                        // Incrementing under the tester's lock gives each concurrent hit its own
                        // count value.
                        synchronized (WifiPingTester.this) {
                            SecurityApplication.getEventBus().post(new IntBox(++reachableCount));
                        }
                    }
                } catch (SocketException _e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (remaining.decrementAndGet() == 0 && remaining == remainingTasks) {
                scanning = false;
            }
            return null;
        }

        public String nextAddress() {
            // The queue is a LinkedList shared by all eight tasks, so every poll locks on it; null
            // means the queue is empty.
            synchronized (ipQueue) {
                return ipQueue.poll();
            }
        }
    }

    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
        //Wifi connection lost, clear all cache
        lastBssid = "";
        lastScanTime = 0;

        stopped = true;
        scanning = false;
    }


}
