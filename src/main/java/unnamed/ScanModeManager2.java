/*
 * Limits how many scan requests are allowed per day. init creates the singleton, checking for an
 * existing one again under the class lock, and its constructor registers a receiver for date
 * changes on the application context. getRequestMode counts each call in the preference store and
 * answers "no_request" once 30 calls are recorded, and the receiver sets that count back to zero
 * when the date changes. getInstance throws until init has run.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hi.security.application.SecurityApplication;

/**
 * 扫描模式管理器
 */
public class ScanModeManager2 {

    private final String requestTimesKey = "request_scan_times";

    private final int maxRequestTimes = 30;

    private static ScanModeManager2 instance;

    private ScanModeManager2(){
        initListenerMapping();
    }

    public static void init(){
        if(instance == null){

            synchronized (ScanModeManager2.class){

                if(instance == null){
                    instance = new ScanModeManager2();
                }

            }

        }
    }

    private void initListenerMapping(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        SecurityApplication.getAppContext().registerReceiver(dateChangedReceiver, filter);
    }



    public static ScanModeManager2 getInstance() throws NullPointerException{
        if(instance == null)
            throw new NullPointerException("You Need Init ScanModeManager First!");

        return instance;
    }

    public String getRequestMode(String apiKey){
        String mode = "gomo_only";

        if("no_request".equals(mode)){
            return mode;
        }

        PreferenceStore prefs  = AppComponents.getInstance().getPreferences();
        // Without a preference store the call is allowed and is not counted.
        if(prefs == null)
            return mode;

        int times = prefs.getInt(requestTimesKey, 0);
        // E.g. with a stored count of 29 the call is counted as 30 and returns "gomo_only"; the
        // next call reads 30 and returns "no_request" without counting.
        if(times >= maxRequestTimes){
            mode = "no_request";
            return  mode;
        }

        ++times;
        prefs.putInt(requestTimesKey, times);

        return mode;
    }

    private final BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;


            String action = intent.getAction();

            if(Intent.ACTION_DATE_CHANGED.equals(action) ){
                AppComponents components = AppComponents.getInstance();
                if(components != null){
                    // Reads the preferences through the component holder just checked for null.
                    PreferenceStore prefs = AppComponents.getInstance().getPreferences();
                    if(prefs == null)
                        return;

                    // Zero gives the new day a fresh budget of 30 requests.
                    prefs.putInt(requestTimesKey, 0);
                }
            }

        }
    };
}
