package com.hi.security.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.hi.security.application.SecurityApplication;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host runs it (robolectric.properties): Robolectric binds a service without
 * running it and hands over no binder, so a bind of one of the app's services creates the
 * service, as Android does, and hands its binder to the connection, on the main thread.
 */
public class HostApplication extends SecurityApplication {
    private final Map<ComponentName, IBinder> binders = new HashMap<>();

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A bind from any thread, answered on the main thread as Android does
            new Handler(Looper.getMainLooper()).post(() -> bindService(service, conn, flags));
            return true;
        }
        ComponentName component = service.getComponent();
        if (component != null && !binders.containsKey(component)) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                binders.put(component, Robolectric.buildService(type, service).create().get().onBind(service));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(service, component, binders.get(component));
        }
        return super.bindService(service, conn, flags);
    }
}
