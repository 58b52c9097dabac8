/*
 * Base class for app lock screens that finishes the activity when a LockerClosedEvent arrives on
 * the application event bus. The listener is registered in onCreate and unregistered in onDestroy,
 * matching the activity's lifetime.
 */
package com.hi.security.function.applock.activity;

import android.os.Bundle;

import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

import unnamed.EventSubscriber;
import unnamed.LockerClosedEvent;

public class AppLockerBaseActivity extends BaseActivity
{
    /**
     * Kept separate from the activity itself, which subclasses such as the settings screen also
     * register on the bus.
     */
    private final EventSubscriber<LockerClosedEvent> finishListener = new EventSubscriber<LockerClosedEvent>() {
        @Override
        public void onEventMainThread(LockerClosedEvent lockerClosedEvent) {
            AppLockerBaseActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityApplication.getEventBus().register(this.finishListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this.finishListener);
    }
}
