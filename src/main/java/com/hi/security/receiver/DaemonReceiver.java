/*
 * Receives broadcasts and ignores them, because its onReceive has an empty body.
 */
package com.hi.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
