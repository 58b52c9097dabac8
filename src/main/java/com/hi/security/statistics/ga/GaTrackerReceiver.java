package com.hi.security.statistics.ga;

public class GaTrackerReceiver extends android.content.BroadcastReceiver {
}
