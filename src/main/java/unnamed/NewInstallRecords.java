/*
 * Keeps today's newly installed packages in one preference string of the form
 * timestamp@pkg;flag#pkg;flag#, where flag 0 is unread and 1 is read. recordNewInstall appends an
 * unread entry and starts a fresh string when the stored timestamp is from an earlier day.
 * markNewInstallRead flips an entry's flag, and getNewInstalls returns today's unread names.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewInstallRecords {

    public static void recordNewInstall(@NonNull String packageName) {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        // When nothing is stored, the default is the current time followed by @ with no entries.
        String packListStr = prefStore.getString(
                "msg_flow_new_install_list", System.currentTimeMillis() + "@");

        long timestamp = Long.valueOf(packListStr.split("@")[0]);
        StringBuilder listBuilder = new StringBuilder();
        // On the same day, "T@a;0#" becomes "T@a;0#b;0#" for package b and keeps T. On a later day
        // the old entries are dropped and the string restarts as "now@b;0#".
        if (isSameDay(new Date(timestamp), new Date())) {
            listBuilder.append(packListStr)
                    .append(packageName)
                    .append(";")
                    .append(0)
                    .append("#");
        } else {
            listBuilder.append(System.currentTimeMillis())
                    .append("@")
                    .append(packageName)
                    .append(";")
                    .append(0)
                    .append("#");
        }
        prefStore.putString("msg_flow_new_install_list",
                listBuilder.toString());
    }

    public static void markNewInstallRead(@NonNull String packageName) {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        String packListStr = prefStore.getString(
                "msg_flow_new_install_list", System.currentTimeMillis() + "@");
        if (packListStr.contains(packageName)) {
            // String.replace changes every occurrence of name;0 to name;1. The string is saved
            // only when the name appears in it.
            String newPackListStr = packListStr.replace(
                    packageName + ";" + 0,
                    packageName + ";" + 1);
            prefStore.putString("msg_flow_new_install_list",
                    newPackListStr);
        }
    }

    public static List<String> getNewInstalls() {
        List<String> newInstalls = new ArrayList<>();

        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        String packListStr = prefStore.getString(
                "msg_flow_new_install_list", System.currentTimeMillis() + "@");
        String[] records = packListStr.split("@");

        long timestamp = Long.valueOf(records[0]);
        // A stored string from another day, or one with no entries such as "T@" (which splits to
        // one element), yields an empty list.
        if (isSameDay(new Date(timestamp), new Date()) && records.length > 1){
            if (!TextUtils.isEmpty(records[1])) {
                String[] packageNames = records[1].split("#");

                // Walking backwards returns the newest entries first: "T@a;0#b;1#c;0#" gives [c,
                // a].
                for (int i = packageNames.length - 1; i >= 0; i--) {
                    String recordStr = packageNames[i];
                    if (recordStr.contains(";0")) {
                        newInstalls.add(recordStr.replace(";0", ""));
                    }
                }
            }
        }

        return newInstalls;
    }

    private static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

}
