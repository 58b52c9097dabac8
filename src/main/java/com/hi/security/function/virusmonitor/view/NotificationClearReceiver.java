/*
 * Uploads a statistics event when a virus notification is cleared. The event names the kind of
 * notification and, when the intent carries a virus record, the app concerned, built as a remark
 * by buildVirusKey.
 */
package com.hi.security.function.virusmonitor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hi.security.scan.result.bean.VirusBean;

import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;

/**
 * Reports the clearing of a virus notification.
 */
public class NotificationClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String operationId;
            // A missing type extra reads as 0 and maps to vir_bom_pop; every other value maps to
            // vir_not_pop.
            final int type = intent.getIntExtra("notification_key_type", 0);
            if (type == 0) {
                operationId = "vir_bom_pop";
            } else {
                operationId = "vir_not_pop";
            }

            Statistics101Bean event = new Statistics101Bean();
            event.operateId = operationId;
            event.entrance = "2";
            VirusBean virusBean = intent.getParcelableExtra("virus");
            if (virusBean != null) {
                String key = buildVirusKey(virusBean);
                event.remark = key;
            }
            StatisticsUploader.upload101Bean(event);
        }

    }

    /**
     * Creates report content.
     */
    public static String buildVirusKey(VirusBean bean) {
        String appPackage = bean.packageName;
        String appName = bean.appName;
        StringBuilder summary = new StringBuilder();

        if (bean.summary != null && bean.summary.length > 0) {
            for (String detail : bean.summary) {
                summary.append(detail).append(";");
            }
        }

        String sum = summary.toString();
        if (sum.length() > 0) {
            // Drops the separator left after the last entry: {"a", "b"} builds "a;b;" and becomes
            // "a;b". An absent or empty summary leaves the key ending in "#", and a null app name
            // is written as "null".
            sum = sum.substring(0, sum.length() - 1);
        }

        return appPackage
                + "#"
                + appName
                + "#"
                + sum;
    }

}
