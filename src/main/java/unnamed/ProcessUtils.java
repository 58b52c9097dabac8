/*
 * Finds which app is in the foreground, with a different strategy by API level. Below 21,
 * getTopActivity reads the top task from ActivityManager. From 21 on, it reads MOVE_TO_FOREGROUND
 * events from UsageStatsManager for the last 10 s. When none are found and daily usage stats are
 * empty, it falls back to running-process importance on API 21 and then to a /proc scan, where the
 * app process with oom_score_adj 0 and the lowest oom_score wins. The shared lastCheckTime makes
 * empty windows return null for 15 minutes after each check that found stats present, while empty
 * stats trigger the fallback on every call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class ProcessUtils {
    /**
     * Accepts only all-digit names, which under /proc are the per-process directories.
     */
    private static FilenameFilter pidDirFilter = new FilenameFilter() {
        private Pattern pattern = Pattern.compile("^[0-9]+$");

        public boolean accept(File dir, String filename) {
            return pattern.matcher(filename).matches();
        }
    };

    /**
     * Time of the last check that found usage stats present; starting at 0 means the first call
     * always passes the 15-minute test.
     */
    private static long lastCheckTime = 0L;
    /**
     * Computed once, when the class loads.
     */
    private static final boolean isPreLollipop = Build.VERSION.SDK_INT < 21;

    public static String getForegroundPackage(Context context) {
        File procDir = new File("/proc");
        File[] files = procDir.listFiles(pidDirFilter);

        // Lowest oom_score seen so far among candidates, and the uid it belonged to; -1 means no
        // candidate was found.
        int minOomScore = Integer.MAX_VALUE;
        int foregroundUid = -1;

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException ex) {
                continue;
            }

            try {
                // 分析/proc/<pid>/cgroup文件，看看是不是forground进程
                String cgData = readFile(String.format("/proc/%d/cgroup", pid));
                // Only processes whose cgroup file has exactly two lines are considered: the first
                // is taken as the cpu entry and the second as the memory entry.
                String[] lines = cgData.split("\n");
                if (lines.length != 2) {
                    continue;
                }

                String cpuSub = lines[0];
                String memSub = lines[1];

                // The memory entry must end with this pid, which also rejects lines that do not
                // follow the uid_/pid_ layout.
                if (!memSub.endsWith(Integer.toString(pid))) {
                    continue;
                }

                // 如果进程在后台组中，则跳过
                if (cpuSub.endsWith("bg_non_interactive")) {
                    continue;
                }

                // format: uid_<uid>/pid_<pid>
                String uidStr = memSub.split(":")[2].split("/")[1].replace("uid_", "");
                int uid = Integer.parseInt(uidStr);

                // 排除系统层级的进程
                if (uid >= 1000 && uid <= 1038) {
                    continue;
                }

                // 计算appId
                int appId = uid - 10000;
                // Example: uid 10050 gives appId 50, while uid 1010123 gives 1000123, reduced by
                // 100000 until it is at most 100000, ending at 123. Any uid below 10000 that was
                // not skipped above goes negative and is dropped below.
                while (appId > 100000) {
                    appId -= 100000;
                }

                // 排除系统的UID
                if (appId < 0) {
                    continue;
                }

                // 只考虑oom_score_adj为0（或无法读取）的进程，取其中oom_score最小者
                File oomScoreAdjFile = new File(String.format("/proc/%d/oom_score_adj", pid));
                if (oomScoreAdjFile.canRead()) {
                    // Any non-zero adjustment excludes the process; an unreadable file leaves it
                    // in.
                    int oomAdj = Integer.parseInt(readFile(oomScoreAdjFile.getAbsolutePath()));
                    if (oomAdj != 0) {
                        continue;
                    }
                }

                int oomscore = Integer.parseInt(readFile(String.format("/proc/%d/oom_score", pid)));
                // The strict comparison keeps the first process seen when two share the lowest
                // score.
                if (oomscore < minOomScore) {
                    minOomScore = oomscore;
                    foregroundUid = uid;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (foregroundUid == -1) {
            return "";
        }

        // A uid can map to several packages; only the first one is returned.
        String[] packages = context.getPackageManager().getPackagesForUid(foregroundUid);
        if (packages == null || packages.length == 0) {
            return "";
        }

        return packages[0];
    }

    private static String readFile(String fileStr) throws IOException {
        // Joins all lines with '\n' and adds no trailing newline, so a single-line value such as
        // an oom_score parses directly.
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(fileStr));
        try {
            sb.append(reader.readLine());
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append('\n');
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    public static boolean hasNoUsageStats(Context context) {
        // Below API 21 this reports false, and any exception also gives false, so only an actual
        // null or empty result counts as no stats.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }

        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context
                    .USAGE_STATS_SERVICE);
            Calendar beginCal = Calendar.getInstance();
            long endTime = beginCal.getTimeInMillis();
            // The query window covers the past year of daily buckets.
            beginCal.add(Calendar.YEAR, -1);
            long beginTime = beginCal.getTimeInMillis();
            List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager
                    .INTERVAL_DAILY, beginTime, endTime);
            return statsList == null || statsList.isEmpty();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    private static ComponentName getTopActivityLegacy(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for the top task only.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.get(0).topActivity;
        } else {
            return null;
        }
    }

    @TargetApi(21)
    private static ComponentName getTopActivityFromUsageEvents(Context context) {
        String packageName = "";
        String className = "";
        try {
            long endTime = System.currentTimeMillis();
            // Only the last 10 s of events are read.
            long beginTime = endTime - 10 * 1000;
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context
                    .USAGE_STATS_SERVICE);
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // The loop keeps overwriting, so the last MOVE_TO_FOREGROUND event in the window
                // wins.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                    className = event.getClassName();
                }
            }

            if (!TextUtils.isEmpty(packageName)) {
                return new ComponentName(packageName, className);
            }

            // Within 15 minutes of the last check that found stats present, an empty event window
            // returns null without any fallback.
            if (endTime - lastCheckTime > 60 * 1000 * 15) { // 超过15分钟
                if (hasNoUsageStats(context)) {
                    if (Build.VERSION.SDK_INT == 21) {
                        ActivityManager am = (ActivityManager)
                                context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
                        // On API 21, the first foreground process that carries exactly one package is
                        // taken as the foreground app.
                        for (ActivityManager.RunningAppProcessInfo info : appInfos) {
                            // 前台符合只有一个APP
                            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    && info.pkgList.length == 1) {
                                return new ComponentName(info.pkgList[0], "");
                            }
                        }
                    }

                    // The /proc scan may return "", which yields a ComponentName with an empty
                    // package; getTopActivity answers that with the legacy task lookup.
                    String foreground = getForegroundPackage(context);
                    return new ComponentName(foreground, "");
                } else {
                    // Stats exist, so for the next 15 minutes empty windows return null without
                    // repeating this check.
                    lastCheckTime = endTime;
                }
            } else {
                return null;
            }
        } catch (Throwable ignored) {
            // Any Throwable, including one from the /proc scan, ends in null.
            ignored.printStackTrace();
        }

        return null;
    }

    public static ComponentName getTopActivity(Context context) {
        if (isPreLollipop) {
            return getTopActivityLegacy(context);
        } else {
            ComponentName componentName = getTopActivityFromUsageEvents(context);
            // A null from the usage-events path is returned as is, without trying the legacy
            // lookup.
            if (componentName == null) {
                return null;
            }

            String packageName = componentName.getPackageName();
            // An empty package comes only from the /proc fallback, and it is retried with
            // getRunningTasks.
            if (packageName == null || packageName.isEmpty()) {
                return getTopActivityLegacy(context);
            } else {
                return componentName;
            }
        }
    }

    public static void openUsageAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Falls back to the general settings screen when no activity handles the usage-access
            // action; failures from startActivity are printed and ignored.
            if (!hasUsageAccessSettings(context)) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasUsageAccessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // CATEGORY_DEFAULT matches the category that startActivity adds to implicit intents, so
        // this check resolves the same activities the launch would.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }
}
