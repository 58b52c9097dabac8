package com.hi.security.function.trafficmonitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.hi.security.abtest.ABTest;
import com.hi.security.application.SecurityApplication;

import java.util.Map;

import unnamed.AppComponents;
import unnamed.Logger2;
import unnamed.TrafficCounter;
import unnamed.TrafficRecord;
import unnamed.ValueHolder;

public class TrafficMonitorService extends Service {

	/**
	 * The service binder.
	 */
	public class TrafficMonitorBinder extends Binder {
		
		/**
		 * Stop monitoring traffic statistics.
		 */
		public void stop() {
			// stop() always marks the counter stopped, even if it was already stopped, so the next
			// start() resumes counting.
			stopped = true;
			trafficStats.stop();
			Logger2.log("TrafficMonitorService", "stop traffic monitor statistics");
		}
		
		/**
		 * Start monitoring traffic statistics.
		 */
		public void start() {
			// start() acts only while stopped, so repeated calls never start the counter twice.
			if (stopped) {
				stopped = false;
				trafficStats.start();
				Logger2.log("TrafficMonitorService", "start traffic monitor statistics");
			}
		}

		/**
		 * 
		 * @return Returns a mapping of package stats.
		 */
		public Map<String, TrafficRecord> getAppTraffic() {
			return trafficStats.getTrafficMap();
		}
		
		/**
		 * 
		 * @param type the counter type (0, 1 or 2).
		 * @return Returns the number of bytes received, or -1 for an unknown type. 
		 */
		public long getRxBytes(int type) {
			// Type 0 is today, 1 is the last minute and 2 is the total. Any other value returns
			// -1, which callers must not read as zero traffic.
			if (type == 1) {
				return trafficStats.getMinuteRxBytes();
			} else if (type == 0) {
				return trafficStats.getTodayRxBytes();
			} else if (type == 2) {
				return trafficStats.getTotalRxDelta();
			}
			return -1;
		}
		
		/**
		 * 
		 * @param type the counter type (0, 1 or 2).
		 * @return Returns the number of bytes sent, or -1 for an unknown type.
		 */
		public long getTxBytes(int type) {
			if (type == 1) {
				return trafficStats.getMinuteTxBytes();
			} else if (type == 0) {
				return trafficStats.getTodayTxBytes();
			} else if (type == 2) {
				return trafficStats.getTotalTxDelta();
			}
			return -1;
		}
	}
	
	/**
	 * Create service intent.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, TrafficMonitorService.class);
	}
	
	/**
	 * Start service if enabled and the user is in one of the test groups.
	 */
	public static void startMonitorIfEnabled(Context context) {
		boolean isTrafficMonitorEnabled = AppComponents.getInstance().getProtectionSettings().isTrafficMonitoringEnabled();
		// Membership in either test group "c" or "b" is enough, but the setting must also be on.
		boolean isInTrafficGroup = ABTest.getInstance().isTestUser("c")
				|| ABTest.getInstance().isTestUser("b");

		if (isTrafficMonitorEnabled && isInTrafficGroup) {
			context.startService(createIntent(context));
		}
	}
	
	private boolean stopped;
	private TrafficCounter trafficStats;
	public TrafficMonitorBinder binder;
	private boolean started;
	private NetworkStateChangeReceiver networkReceiver;
	private int networkType;
	private final Handler handler = new Handler();
	// Once a minute: the counter's windows move and, while counting, the apps are sampled.
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			trafficStats.onTick();
			handler.postDelayed(this, 60 * 1000);
		}
	};

	/**
	 * Posts the active network type (-1 with none) on the bus when connectivity changes.
	 */
	public static class NetworkStateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			SecurityApplication.getEventBus().post(new ValueHolder(info == null ? -1 : info.getType()));
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		binder = new TrafficMonitorBinder();
		started = false;
		// The counter is treated as stopped until restore() reports saved state.
		stopped = true;
		trafficStats = new TrafficCounter();
		// This registration and the receiver below are both undone in onDestroy, so each must stay
		// paired with its unregister call.
		SecurityApplication.getEventBus().register(this);
		
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkStateChangeReceiver();
		registerReceiver(networkReceiver, filter);
		
		// A successful restore resumes the count from the cache, so the counter is running and a
		// later start() from the binder keeps it.
		if (trafficStats.restore()) {
			stopped = false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		ensureStarted();
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ensureStarted();
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tick);
		SecurityApplication.getEventBus().unregister(this);
		unregisterReceiver(networkReceiver);
	}
	
	public void onEventMainThread(ValueHolder holder) {
		// The event bus calls this on the main thread and it keeps only the latest value.
		networkType = holder.getValue();
	}
	
	private void ensureStarted() {
		// This runs its body at most once per service instance, whether the service is reached
		// through onBind or onStartCommand.
		if (!started) {
			started = true;
			tick.run();
		}
	}
	
}
