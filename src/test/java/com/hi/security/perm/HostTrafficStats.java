/*
 * A Robolectric shadow of TrafficStats whose counters are static fields: use adds bytes to one
 * uid's pair and to the totals, the shadowed getters read them back, and reset clears everything
 * between tests. Mobile counters stay at zero.
 */
package com.hi.security.perm;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's traffic counters, per app uid and in total, which a test advances.
 */
@Implements(TrafficStats.class)
public class HostTrafficStats {
    /**
     * Per uid a two-slot array: index 0 holds received bytes, index 1 sent bytes.
     */
    private static final Map<Integer, long[]> uids = new HashMap<>();
    private static long totalRx;
    private static long totalTx;

    @Resetter
    public static void reset() {
        uids.clear();
        totalRx = 0;
        totalTx = 0;
    }

    /** The app with this uid sends and receives bytes. */
    public static void use(int uid, long rx, long tx) {
        // The first call for a uid creates a zeroed pair and later calls add to it, so use(10401,
        // 5000, 5000) twice gives 10000 received.
        long[] bytes = uids.get(uid);
        if (bytes == null) {
            bytes = new long[2];
            uids.put(uid, bytes);
        }
        bytes[0] += rx;
        bytes[1] += tx;
        totalRx += rx;
        totalTx += tx;
    }

    @Implementation
    protected static long getTotalRxBytes() {
        return totalRx;
    }

    @Implementation
    protected static long getTotalTxBytes() {
        return totalTx;
    }

    @Implementation
    protected static long getMobileRxBytes() {
        return 0;
    }

    @Implementation
    protected static long getMobileTxBytes() {
        return 0;
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        long[] bytes = uids.get(uid);
        // A uid never passed to use reads as 0.
        return bytes == null ? 0 : bytes[0];
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        long[] bytes = uids.get(uid);
        return bytes == null ? 0 : bytes[1];
    }
}
