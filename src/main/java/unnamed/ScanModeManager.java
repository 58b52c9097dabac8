/*
 * Abstract base that keeps a named set of ConfigItem objects in step with a remote JSON document,
 * with subclasses supplying the URL and the parser. prepare starts the refresh cycle two seconds
 * later: start registers a broadcast receiver for the refresh action, and checkUpdate either
 * fetches now or sets an alarm for the rest of the interval. A successful fetch stores the raw
 * response under configKey and reparses it into configMap, and every fetch attempt records its
 * time under configUrl. release loads the cached or bundled default text the same way, both paths
 * post ConfigReadyEvent, and getConfig reads configMap under its lock.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ScanModeManager extends BasePresenter {

    private static final String TAG = "ScanModeManager";

    protected Context context;

    /**
     * 通过alarm 更新配置的Action
     */
    private String refreshAction;

    /**
     * 上次更新时间的key
     */
    private String configUrl;

    /**
     * 配置的键名
     */
    private String configKey;

    /**
     * 下一次更新的间隔时间
     */
    private long refreshIntervalMs = 4 * 60 * 60 * 1000;

    /**
     * 配置管理器
     */
    private PreferenceStore prefStore;

    /**
     * Maps ConfigItem.getName() to the latest parsed item; every access synchronizes on the map
     * because it is filled from the task given to SecurityApplication.execute and from release,
     * and read by getConfig.
     */
    private HashMap<String, ConfigItem> configMap = new HashMap<>();

    private ConfigChangeReceiver configReceiver;

    private AlarmManager alarmManager;

    /**
     * 构造配置管理器
     *
     * @param context Context
     */
    public ScanModeManager(Context context, String configKey, String configUrl, String refreshAction) {
        this.context = context;
        this.configKey = configKey;
        this.configUrl = configUrl;
        this.refreshAction = refreshAction;
        prefStore = AppComponents.getInstance().getPreferences();
    }

    /**
     * 初始化的时候调用
     * 这里重新更新。
     */
    public void start(long refreshIntervalMs) {
        // Only a positive value replaces the interval, so start(0) from prepare keeps the default
        // of four hours (14,400,000 ms).
        if (refreshIntervalMs > 0) {
            this.refreshIntervalMs = refreshIntervalMs;
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(refreshAction);
        configReceiver = new ConfigChangeReceiver();
        // Registered before checkUpdate, so the broadcast from any alarm it sets is received.
        context.registerReceiver(configReceiver, intentFilter);

        checkUpdate();
    }

    /**
     * 检查是否需要联网更新
     */
    private void checkUpdate() {
        Logger2.d(TAG, "checkToUpdate()");
        long lastUpdateTime = prefStore.getLong(configUrl, 0L);
        // A stored time of 0 means no fetch has been recorded for this configUrl.
        if (lastUpdateTime == 0) {
            // 没有更新过，开始联网更新
            fetchRemoteConfig();
            scheduleAlarm(refreshIntervalMs);
        } else {
            // Example with the four-hour interval: a last fetch one hour ago gives a diff of
            // 3,600,000, so there is no fetch and the alarm is set for 10,800,000 ms; a last fetch
            // five hours ago fetches now and sets a full four-hour alarm.
            long diff = System.currentTimeMillis() - lastUpdateTime;
            if (diff > refreshIntervalMs) {
                // 距离上次请求时间已经超过了，联网请求控制数据
                Logger2.d(TAG, "距离上次请求时间已经超过了，联网请求控制数据");
                fetchRemoteConfig();
                scheduleAlarm(refreshIntervalMs);
            } else {
                // 距离上次请求时间没有超过，设置定时闹钟
                Logger2.d(TAG, "距离上次请求时间没有超过，设置定时闹钟");
                scheduleAlarm(refreshIntervalMs - diff);
                ScanScheduler.getInstance(SecurityApplication.getAppContext()).update();
            }
        }
    }

    private void scheduleAlarm(long ms) {

        long timestamp = System.currentTimeMillis() + ms;
        Intent intent = new Intent(refreshAction);
        // The same action and request code 1 give the same PendingIntent each time, so
        // AlarmManager.set replaces any pending alarm rather than adding another.
        PendingIntent p = PendingIntent.getBroadcast(context, 1, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, p);
    }

    /**
     * 联网获取最新配置
     */
    private void fetchRemoteConfig() {

        String url = getRemoteUrl();
        if (TextUtils.isEmpty(url)) {
            // With no URL the failure event is posted at once, yet the timestamp below is still
            // written, so the next attempt waits a full interval.
            SecurityApplication.getEventBus().post(new ConfigLoadFailedEvent());
        } else {
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The raw text is saved before parsing, so release can load it on a
                            // later start.
                            prefStore.putString(configKey, response);
                            loadConfigs(response);
                            Logger2.d(TAG, "联网获取数据成功： " + response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger2.d(TAG, "联网获取数据失败： " + error.getMessage());
                    SecurityApplication.getEventBus().post(new ConfigLoadFailedEvent());
                }
            });
            request.setShouldCache(false);
            // Sets a 5000 ms initial timeout and up to 3 retries, with a backoff multiplier of 1.0
            // so the timeout does not grow.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            SecurityApplication.getRequestQueue().add(request);
        }

        // Written as soon as the request is queued and before any response, so a failed request
        // still counts as an update for checkUpdate.
        prefStore.putLong(configUrl, System.currentTimeMillis());
    }

    /**
     * 加载数据
     *
     * @param configText 配置数据
     */
    private void loadConfigs(final String configText) {
        SecurityApplication.execute(new Runnable() {

            @Override
            public void run() {
                // Items whose names already exist replace the old ones, and names missing from the
                // new text keep their earlier items; ConfigReadyEvent is posted even when nothing
                // was parsed.
                ArrayList<ConfigItem> items = parseConfigs(configText, false);
                if (items != null && items.size() > 0) {
                    for (ConfigItem item : items) {
                        synchronized (configMap) {
                            configMap.put(item.getName(), item);
                        }
                    }
                }

                SecurityApplication.postEvent(new ConfigReadyEvent(refreshAction));
            }
        });
    }


    @Override
    public void release() {
        // 从本地缓存读数据
        String configJson = prefStore.getString(configKey, "");
        boolean isDefaultConfig = false;
        // An empty cache falls back to the bundled raw resource, and parseConfigs is told that the
        // text is the default.
        if (TextUtils.isEmpty(configJson)) {
            configJson = readDefaultConfig();
            isDefaultConfig = true;
        }

        // If both sources are empty, nothing is loaded and no ConfigReadyEvent is posted.
        if (!TextUtils.isEmpty(configJson)) {
            ArrayList<ConfigItem> items = parseConfigs(configJson, isDefaultConfig);
            if (items != null && items.size() >= 1) {
                for (ConfigItem item : items) {
                    synchronized (configMap) {
                        configMap.put(item.getName(), item);
                    }
                }
            }
            Logger2.i(TAG, "本地缓存或者默认配置读取完成：" + configJson);
            SecurityApplication.postEvent(new ConfigReadyEvent(refreshAction));
        }
    }

    @Override
    public void prepare() {
        Timer t = new Timer();
        // start runs on the Timer's thread after a 2000 ms delay.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                start(0);
            }
        }, 2000);
    }

    @Override
    public void refresh() {

    }


    class ConfigChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Matches any action ending with refreshAction; each match fetches and sets a
                // fresh full-interval alarm, which keeps the cycle repeating.
                if (intent.getAction().endsWith(refreshAction)) {
                    Logger2.d(TAG, "接受到广播，开始联网更新");
                    fetchRemoteConfig();
                    scheduleAlarm(refreshIntervalMs);
                }
            }
        }
    }

    /**
     * 解析配置数据
     *
     * @param configText 配置的json字符串
     */
    protected abstract ArrayList<ConfigItem> parseConfigs(String configText, boolean isDefaultJson);

    /***
     * 获取业务远程url
     */
    protected abstract String getRemoteUrl();

    /**
     * 获取默认配置信息
     */
    private String readDefaultConfig() {
        String configStr = null;

        InputStream in = context.getResources().openRawResource(R.raw.remote_config_default);
        if (in != null) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            try {
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in the resource are
                    // dropped; an IOException during reading leaves the result null.
                    builder.append(line);
                }
                configStr = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return configStr;

    }

    /**
     * Returns null for any name not loaded yet, for example before release or a fetch has
     * finished.
     */
    public ConfigItem getConfig(String name) {
        synchronized (configMap) {
            return configMap.get(name);
        }
    }


}
