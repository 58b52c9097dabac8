/*
 * Receives broadcasts and does nothing with them; onReceive has an empty body.
 */
package com.hi.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonHelperReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
