/*
 * Singleton that keeps scan counters and switches, persists all of them except the live scan count
 * through PreferenceStore, and derives a state code from them. init must run first, because
 * getInstance returns null until then; the constructor reloads the saved values. Setters that
 * affect the state call updateState, which writes the state only when it changes, and getState
 * recomputes before returning.
 */
package unnamed;

import android.content.Context;

/**
 * 扫描结果统计类
 */
public class ScanStateManager {

    /**
     * 扫描结果保存的键值
     */
    private static final String APP_STATE_KEY = "app_state_key";

    /**
     * 发现病毒个数保存的键值
     */
    private static final String APP_VIRUS_KEY = "app_virus_key";

    /**
     * 发现问题个数保存的键值
     */
    private static final String APP_PROBLEM_KEY = "app_problem_key";

    /**
     * 是否开启病毒扫描的键值
     */
    private static final String APP_SCAN_KEY = "app_scan_key";

    /**
     * 是否开启锁的键值
     */
    private static final String APP_LOCK_KEY = "app_lock_key";

    /**
     * 垃圾扫描发现的个数键值
     */
    private static final String APP_JUNK_FOUND_KEY = "app_junk_found_key";

    /**
     * ScanStateManager唯一实例
     */
    private static ScanStateManager instance = null;

    /**
     * 应用Context
     */
    private Context context;

    /**
     * 发现的病毒个数 默认是0个
     */
    private int virusCount = 0;

    /**
     * 实时扫描过的个数，不做持久化
     */
    private int scanCount = 0;

    /**
     * 当前状态
     */
    private int state;

    /**
     * 垃圾扫描发现垃圾的总数
     */
    private int junkFound = 0;

    /**
     * 发现的问题个数
     */
    private int problemCount = 0;

    /**
     * 是否开启了实时扫描 默认为false
     */
    private boolean scanEnabled = false;

    /**
     * 是否开启了锁 默认为false
     */
    private boolean lockEnabled = false;

    /**
     * 初始化唯一实例
     *
     * @param context
     */
    public static void init(Context context) {
        // Each call replaces the instance and rereads the stored values.
        instance = new ScanStateManager(context);
    }

    /**
     * 构造方法 private 单例模式
     *
     * @param context
     */
    private ScanStateManager(Context context) {
        this.context = context.getApplicationContext();
        // 读取上次保存的数据
        virusCount = readInt(APP_VIRUS_KEY, 0);
        problemCount = readInt(APP_PROBLEM_KEY, 0);
        // State defaults to 1 when nothing is saved, matching the starting value in updateState.
        state = readInt(APP_STATE_KEY, 1);
        scanEnabled = readBoolean(APP_SCAN_KEY, false);
        lockEnabled = readBoolean(APP_LOCK_KEY, false);
        junkFound = readInt(APP_JUNK_FOUND_KEY, 0);
    }

    /**
     * 获取实例，未调用init时为null
     *
     * @return
     */
    public static ScanStateManager getInstance() {
        return instance;
    }

    /**
     * 设置发现的病毒个数
     *
     * @param count
     */
    public void setVirusCount(int count) {
        // updateState runs before the count is saved, so the state it writes reflects the new
        // count.
        virusCount = count;
        // 及时更新实例状态
        updateState();
        writeInt(APP_VIRUS_KEY, virusCount);
    }

    /**
     * 设置已经扫描的个数
     *
     * @param count
     */
    public void setScanCount(int count) {
        scanCount = count;
        // 及时更新实例状态
        updateState();
    }

    /**
     * @param count
     */
    public void setProblemCount(int count) {
        // Only stored; the problem count plays no part in updateState.
        problemCount = count;
        writeInt(APP_PROBLEM_KEY, problemCount);
    }

    /**
     * 设置垃圾扫描发现的垃圾
     *
     * @param count
     */
    public void setJunkFound(int count) {
        junkFound = count;
        writeInt(APP_JUNK_FOUND_KEY, junkFound);
        // 及时更新实例状态
        updateState();
    }

    /**
     * Does not recompute the state; the new flag is picked up at the next updateState or getState.
     */
    public void enableScan() {
        scanEnabled = true;
        writeBoolean(APP_SCAN_KEY, scanEnabled);
    }

    public void enableLock() {
        lockEnabled = true;
        writeBoolean(APP_LOCK_KEY, lockEnabled);
    }

    /**
     * 发现一个病毒自加1
     */
    public void incrementVirus() {
        ++virusCount;
        updateState();
        writeInt(APP_VIRUS_KEY, virusCount);
    }

    /**
     * 消除一个病毒自减1
     */
    public void decrementVirus() {
        // The count can become negative; updateState treats any value of 0 or less as no virus.
        --virusCount;
        updateState();
        writeInt(APP_VIRUS_KEY, virusCount);
    }

    private void updateState() {
        // Result by case: scanning off gives 1; scanning on with isFull() true, no virus and
        // scanCount 0 gives 0; the same with scanCount 3 stays 1; scanning on with a virus or with
        // isFull() false gives 2.
        int state = 1;
        boolean isFull = AppComponents.getInstance().getScanStatus().isFull();

        // 如果开启了实时扫描
        if (scanEnabled) {

            if (isFull && virusCount <= 0) {
                if (scanCount <= 0) {
                    state = 0;
                }

            } else {
                state = 2;
            }
        }
        // 如果当前状态与已知状态相异，则即时更新状态
        if (state != this.state) {
            this.state = state;
            writeInt(APP_STATE_KEY, this.state);
        }
    }

    /**
     * Recomputes first, because the scan status from AppComponents may have changed since the last
     * setter call.
     */
    public int getState() {
        updateState();
        return state;
    }

    public int getVirusCount() {
        return virusCount;
    }

    /**
     * scanCount is never persisted, so it is 0 after each init.
     */
    public int getScanCount() {
        return scanCount;
    }

    public int getJunkFound() {
        return junkFound;
    }

    public int getProblemCount() {
        return problemCount;
    }

    public boolean isScanEnabled() {
        return scanEnabled;
    }

    private int readInt(String key, int def) {
        int count = def;
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // With no PreferenceStore instance the default is returned and writes are dropped.
        if (prefs != null) {
            count = prefs.getInt(key, def);
        }
        return count;
    }

    private void writeInt(String key, int value) {

        PreferenceStore prefs = PreferenceStore.getInstance(context);
        if (prefs != null) {
            // edit, put and commit are called in this order for each single value.
            prefs.edit();
            prefs.putInt(key, value);
            prefs.commit();
        }
    }

    private boolean readBoolean(String key, boolean def) {
        boolean value = def;
        PreferenceStore prefes = PreferenceStore.getInstance(context);
        if (prefes != null) {
            value = prefes.getBoolean(key, def);
        }
        return value;
    }

    private void writeBoolean(String key, boolean value) {
        PreferenceStore prefes = PreferenceStore.getInstance(context);
        if (prefes != null) {
            prefes.edit();
            prefes.putBoolean(key, value);
            prefes.commit();
        }
    }

}
