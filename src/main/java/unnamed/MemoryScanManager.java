/*
 * Scans running processes for memory held by non-system apps and kills those processes on request,
 * through one shared instance. startScan runs the process scan off the UI thread. On completion it
 * fills items with the non-system entries, totals their size into junkSize, and publishes the
 * count and size through ScanResultManager and the event bus. cleanJunk later walks the same items
 * list, kills each package and clears the list, so it only acts after a finished scan has left
 * entries in it.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存扫描
 */
public class MemoryScanManager {
    /**
     * Lazily created by getInstance; the synchronized method keeps two threads from creating
     * separate managers.
     */
    private static MemoryScanManager instance;
    private static String TAG = "MemoryScanMananger";

    /**
     * Set in onPreExecute and cleared in onPostExecute; while it is true, startScan does nothing.
     */
    private boolean scanning = false;
    // 扫描到的内存大小，不管系统程序
    private long scannedSize = 0;
    // 内存垃圾的大小，就是非系统程序占用的
    private long junkSize = 0;
    private Context context = SecurityApplication.getAppContext();
    /**
     * Holds only the cleanable, non-system entries from the last scan; cleanJunk empties it after
     * killing them.
     */
    private ArrayList<MemoryCleanItem> items = new ArrayList<MemoryCleanItem>();

    private MemoryScanManager() {
    }

    public static synchronized MemoryScanManager getInstance() {
        if (instance == null) {
            instance = new MemoryScanManager();
        }
        return instance;
    }

    public void startScan() {
        if (!scanning) {
            final ProcessScanner scanner = ProcessScanner.getInstance(context);
            new AsyncTaskBase<Void, Void, List<MemoryInfo>>(){

                private long startTime;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs before the background work, so results and totals from a
                    // previous scan are wiped before new ones are counted.
                    items.clear();
                    scannedSize = 0;
                    junkSize = 0;
                    scanning = true;
                    startTime = System.currentTimeMillis();
                }

                @Override
                protected List<MemoryInfo> doInBackground(Void... params) {
                    return ProcessScanner.scanMemory(SecurityApplication.getAppContext(),
                            scanner.getRunningProcesses());
                }

                @Override
                protected void onPostExecute(List<MemoryInfo> memItems) {
                    ScanResultManager sm = ScanResultManager.getInstance();
                    // If the result manager reports a scan in progress, the new results are
                    // dropped: items stays empty from onPreExecute and no event is posted.
                    if (sm.isScanning()) {
                        scanning = false;
                        return;
                    }

                    if (memItems != null) {
                        int size = 0;
                        for (MemoryInfo info : memItems) {
                            MemoryCleanItem item = new MemoryCleanItem(info);
                            if (!info.isSystemApp) {
                                /**
                                 * 默认清理非系统程序，其余扫描结果只显示不清理
                                 */
                                item.setChecked(true);
                                item.setCleanable(true);
                                // Multiplying by 1024L makes the product a long, so a large
                                // memorySize cannot overflow int; for example 2048 becomes
                                // 2,097,152.
                                junkSize += info.memorySize * 1024L;
                                items.add(item);
                                size++;
                            } else {
                                // System entries are counted in scannedSize but never added to
                                // items, so cleanJunk cannot kill them.
                                item.setCleanable(false);
                            }
                            scannedSize += info.memorySize * 1024L;
                        }
                        // size counts only the non-system entries, so the stored stats match what
                        // cleanJunk will kill.
                        ScanStats st = ScanResultManager.getInstance().getOrCreateJunk();
                        st.count = size;
                        st.cacheSize = junkSize;
                    }
                    scanning = false;
                    // The size is capped at Integer.MAX_VALUE before the cast to int.
                    SecurityApplication.getEventBus().post(new ScanResultEvent(3, (int)Math.min(junkSize, Integer.MAX_VALUE), 0));
                    // The time elapsed since onPreExecute is stored under the same type 3 that the
                    // event uses.
                    sm.setSize(3, System.currentTimeMillis() - startTime);
                }

            }.executeOnExecutor(AsyncTaskBase.EXECUTOR, new Void[0]);

        }
    }

    public void cleanJunk() {
        // With an empty list, from no scan or an earlier clean, nothing is killed and no
        // completion event or timestamp is written.
        if (items.size() != 0) {
            BoostSettings settings = AppComponents.getInstance().getBoostSettings();
            ProcessScanner scanner = ProcessScanner.getInstance(context);
            SafeAppChecker checker = SafeAppChecker.getInstance();
            BoostRecorder recorder = BoostRecorder.getInstance();
            if (settings.isBoostProtectEnabled() && settings.isAutoBoostEnabled()) {
                // The running packages are recorded before any process is killed, so the recorder
                // sees the state as it was before cleaning.
                recorder.recordProcesses(scanner.getRunningPackages(false));
                long size = 0;
                /**
                 * 判断是否自动清理，缓存所有结果，记录
                 */
                for (MemoryCleanItem item : items) {
                    if (null != item) {
                        String pkgName = item.getInfo().packageName;
                        // Apps the checker reports as safe go through killSafeProcess; all others
                        // go through killProcess.
                        if (checker.isSafeApp(item.getInfo())) {
                            scanner.killSafeProcess(pkgName);
                        } else {
                            scanner.killProcess(pkgName);
                        }
                        // 清理完成更新最近使用的时间
                        CoreAppChecker.recordTime(pkgName);
                        // Only this branch totals the freed size for the recorder; the one-tap
                        // branch below kills without counting.
                        size += item.getInfo().memorySize * 1024L;
                    }
                }
                recorder.setCleanedSize(size);
                recorder.commit();
            } else {
                /**
                 * 一键清理
                 */
                for (MemoryCleanItem item : items) {
                    if (null != item) {
                        String pkgName = item.getInfo().packageName;
                        ProcessScanner.getInstance(context).killProcess(pkgName);
                        // 清理完成更新最近使用的时间
                        CoreAppChecker.recordTime(pkgName);
                    }
                }
            }
            // Clearing the list makes a second cleanJunk call do nothing until the next scan.
            items.clear();
            SecurityApplication.getEventBus().post(new ScanCompleteEvent(3));

            AppComponents.getInstance().getPreferences()
                    .putLong("key_boost_protect_last_boost_time",
                            System.currentTimeMillis());
        }
    }

}
