/*
 * Delivers screen-on, screen-off and user-present broadcasts to one callback. The first
 * setCallback registers the receiver with the application context, and later calls only swap the
 * callback. release clears the callback and unregisters, and a later setCallback registers again.
 */
package com.hi.security.function.screenoffprotect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.ScreenStateCallback;

/**
 * Hears screen on, screen off and unlock at runtime (these broadcasts reach only registered
 * receivers) and passes them to one callback. release() unregisters.
 */
public class ScreenStateListener {
    private Context context;
    private ScreenStateCallback callback;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The callback is read once into a local so that the null check and the call see the
            // same object even if release runs in between.
            ScreenStateCallback cb = callback;
            if (cb == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                cb.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                cb.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                cb.onUserPresent();
            }
        }
    };

    public ScreenStateListener(Context context) {
        // Using the application context keeps the registration from holding an activity.
        this.context = context.getApplicationContext();
    }

    public void setCallback(ScreenStateCallback callback) {
        this.callback = callback;
        // The flag keeps a second setCallback from registering the same receiver twice.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void release() {
        callback = null;
        if (registered) {
            registered = false;
            // unregisterReceiver throws when the receiver is not registered; the failure is
            // printed and release still completes.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
