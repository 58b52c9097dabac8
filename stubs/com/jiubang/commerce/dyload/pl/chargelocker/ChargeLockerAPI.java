// Stand-in for the charge lock-screen SDK (com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI).
// The lock screen is not available, so its switch can't be shown and stays off.
package com.jiubang.commerce.dyload.pl.chargelocker;

import android.content.Context;

public class ChargeLockerAPI {
    private static boolean lockerSwitch = false;

    public static boolean canShowUserLockerSwitch(Context context) {
        return false;
    }

    public static boolean getLockerSwitch(Context context) {
        return lockerSwitch;
    }

    public static void setLockerSwitch(Context context, boolean on) {
        lockerSwitch = on;
    }

    /** Back to the SDK's default: off. */
    public static void reSetLockerSwitch(Context context) {
        lockerSwitch = false;
    }
}
