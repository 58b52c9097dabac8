/*
 * A sticky started service that owns the runtime package receiver and the screen-state listener
 * for its whole life. onCreate registers the receiver and maps screen on and off to
 * ScreenStateEvent posts on the event bus; user-present triggers a due ad request. It then starts
 * the permission and traffic watchers and creates TrafficMonitor if it is missing. onStartCommand
 * acts only on CMD_NOTIFICATION_LISTENER. onDestroy undoes the receiver and the listener set up in
 * onCreate.
 */
package com.hi.security.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

import com.hi.security.application.SecurityApplication;
import com.hi.security.function.permissionalarm.AppInOutService;
import com.hi.security.function.permissionalarm.DetectionService;
import com.hi.security.function.screenoffprotect.ScreenStateListener;
import com.hi.security.function.trafficmonitor.TrafficMonitorService;
import com.hi.security.notification.NotificationBlockService;
import com.hi.security.receiver.PackageChangeReceiver;

import unnamed.FakeFullAdController;
import unnamed.ScreenStateCallback;
import unnamed.ScreenStateEvent;
import unnamed.TrafficMonitor;

/**
 * The background guard, started by the Application: holds the runtime receivers (package changes,
 * screen state posted as ScreenStateEvent), starts the watchers (permission alarm, screen-off
 * traffic) and runs commands sent with createIntent.
 */
public class GuardService extends Service {
    public static final String EXTRA_COMMAND = "extra_command";
    /** Ask the system to reconnect the notification listener. */
    public static final int CMD_NOTIFICATION_LISTENER = 9;

    private ScreenStateListener screenStateListener;
    private PackageChangeReceiver packageReceiver;

    /**
     * The extras are added first and the command last, so any EXTRA_COMMAND inside extras is
     * overwritten by the command argument.
     */
    public static Intent createIntent(Context context, int command, Bundle extras) {
        Intent intent = new Intent(context, GuardService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_COMMAND, command);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageReceiver = new PackageChangeReceiver();
        // Registered at runtime, so package changes reach PackageChangeReceiver only while this
        // service is alive.
        registerReceiver(packageReceiver, PackageChangeReceiver.createFilter());
        screenStateListener = new ScreenStateListener(this);
        screenStateListener.setCallback(new ScreenStateCallback() {
            @Override
            public void onScreenOn() {
                SecurityApplication.getEventBus().post(new ScreenStateEvent(true));
            }

            @Override
            public void onScreenOff() {
                SecurityApplication.getEventBus().post(new ScreenStateEvent(false));
            }

            @Override
            public void onUserPresent() {
                FakeFullAdController.getInstance().requestIfDue();
            }
        });
        AppInOutService.start(this);
        DetectionService.start(this);
        TrafficMonitorService.startMonitorIfEnabled(this);
        // Creates the monitor only when none exists, so an existing instance is kept if the
        // service is created again.
        if (TrafficMonitor.getInstance() == null) {
            TrafficMonitor.initialize(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a START_STICKY restart delivers, or a missing extra maps to 0, which
        // matches no command.
        int command = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND, 0);
        // requestRebind exists only from API 24, so older devices ignore this command.
        if (command == CMD_NOTIFICATION_LISTENER && Build.VERSION.SDK_INT >= 24) {
            NotificationListenerService.requestRebind(new ComponentName(this, NotificationBlockService.class));
        }
        // Asks the system to recreate the service after it is killed, redelivering no intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must be unregistered before the
        // service is gone, or it leaks.
        unregisterReceiver(packageReceiver);
        screenStateListener.release();
    }
}
