package com.hi.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hi.security.application.SecurityApplication;

import unnamed.HomeKeyEvent;

/**
 * Registered by a screen for CLOSE_SYSTEM_DIALOGS; posts a HomeKeyEvent with the screen's source
 * when the system closes its dialogs for the Home key.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private final int source;

    public HomeKeyEventReceiver(int source) {
        this.source = source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            SecurityApplication.postEvent(new HomeKeyEvent(source));
        }
    }
}
