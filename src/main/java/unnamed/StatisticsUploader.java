/*
 * Formats statistics records as fields joined by || and hands them to the StatisticsManager SDK
 * under a type and id, such as 101/681 for operations and 102/682 for device state. Records
 * reaching dispatchStatistic before AppComponents is initialized, or before privacy consent unless
 * bypassed, are stored as PendingUpload entries in the singleton's list. The first
 * LocaleChangedEvent and the first PrivacyAgreedEvent each flush that list. Every entry then runs
 * the same checks again, so one still blocked goes back into the list. uploadBean and
 * uploadInfoBean send directly, without this buffering.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.gostaticsdk.beans.OptionBean;
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

public class StatisticsUploader {
    /**
     * Created when the class loads, so the event subscriptions in the constructor exist before the
     * first record is dispatched.
     */
    private static final StatisticsUploader instance = new StatisticsUploader();

    private final List<PendingUpload> pendingUploads = new ArrayList<PendingUpload>();

    /**
     * Each subscriber unregisters itself on its first event, so each event type triggers at most
     * one flush.
     */
    private StatisticsUploader() {

        // Flush the pending uploads once either event arrives
        SecurityApplication.getEventBus().register(new EventSubscriber<LocaleChangedEvent>() {
            @Override
            public void onEventMainThread(LocaleChangedEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                flushPendingUploads();
            }
        });

        SecurityApplication.getEventBus().register(new EventSubscriber<PrivacyAgreedEvent>() {
            @Override
            public void onEventMainThread(PrivacyAgreedEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                flushPendingUploads();
            }
        });
    }

    private void flushPendingUploads() {
        // Copying and clearing first is needed because send() may add the entry back when its
        // checks still fail; appending to the list being iterated would throw
        // ConcurrentModificationException.
        List<PendingUpload> uploads = new ArrayList<PendingUpload>(pendingUploads);
        pendingUploads.clear();
        for (PendingUpload pendingUpload : uploads) {
            pendingUpload.send();
        }
    }

    /**
     * It can only be used to upload data items for statistics
     *
     * @param optionId
     */
    public static void uploadOperate(String optionId) {
        Statistics101Bean bean101 = Statistics101Bean.create();
        bean101.operateId = optionId;
        upload101Bean(bean101);
    }

    public static void uploadOperateWithEntrance(String optionId, String entrance) {
        Statistics101Bean bean101 = Statistics101Bean.create();
        bean101.operateId = optionId;
        bean101.entrance = entrance;
        upload101Bean(bean101);
    }

    /**
     * Upload statistic 101
     *
     * @param bean101
     */
    public static void upload101Bean(Statistics101Bean bean101) {
        upload101(bean101, false);
    }

    /**
     * An empty operateId drops the record. The nine fields go in a fixed order with a literal 1 in
     * the fourth slot; for operateId x and all other fields empty, the result is
     * 681||||x||1||||||||||.
     */
    public static void upload101(Statistics101Bean bean101, boolean bypassPrivacy) {
        if (!bean101.operateId.equals("")) {
            StringBuffer statisticsBean = new StringBuffer();
            statisticsBean.append(681).append("||");
            statisticsBean.append(bean101.statisticsObject).append("||");
            statisticsBean.append(bean101.operateId).append("||");
            statisticsBean.append("1").append("||");
            statisticsBean.append(bean101.entrance).append("||");
            statisticsBean.append(bean101.tab).append("||");
            statisticsBean.append(bean101.location).append("||");
            statisticsBean.append(bean101.relativeObject).append("||");
            statisticsBean.append(bean101.remark);

            dispatchStatistic(101, 681, statisticsBean.toString(), bypassPrivacy);
        }
    }

    /**
     * Sends straight to the SDK as type 103, id 584, without the initialization and privacy checks
     * that dispatchStatistic applies, so nothing is buffered.
     */
    public static void uploadBean(StatisticsBean statisticsBean) {
        final StatisticsManager instace = StatisticsManager.getInstance(SecurityApplication.getAppContext());
        instace.uploadStaticDataForOptions(103, 584,
                statisticsBean.getData(),
                null,
                new OptionBean(3, true));
    }

    /**
     * Upload device status
     * Virus upload, network status upload, installation application information upload, screen status upload
     */
    public static void uploadDeviceStatus() {
        // The installed-app list is skipped, not buffered, when consent is missing at call time;
        // the other three records go through dispatchStatistic and wait in the list instead.
        uploadVirusInfo();
        uploadNetworkState();
        if (PrivacyUtil.isPrivacyAgreed()) {
            uploadInstalledApps();
        }
        uploadScreenState();
    }

    /**
     * Upload the screen switch setting
     */
    private static void uploadScreenState() {
        StatisticsBean102 bean102 = StatisticsBean102.create();
        // The screen_switch value comes from the traffic monitoring setting: 1 when enabled, 2
        // when not.
        if (AppComponents.getInstance().getProtectionSettings().isTrafficMonitoringEnabled()) {
            bean102.data = "screen_switch;1";
        } else {
            bean102.data = "screen_switch;2";
        }
        upload102Bean(bean102);
    }

    /**
     * Empty data drops the record, as happens when no virus entry is found. The layout is 682,
     * data, type and two empty fields, so a VPN-on network record becomes 682||1||2||||.
     */
    private static void upload102Bean(StatisticsBean102 bean102) {
        if (!bean102.data.equals("")) {
            StringBuffer statisticsBean = new StringBuffer();
            statisticsBean.append(682).append("||");
            statisticsBean.append(bean102.data).append("||");
            statisticsBean.append(bean102.type).append("||");
            statisticsBean.append("").append("||");
            statisticsBean.append("");
            dispatchStatistic(102, 682, statisticsBean.toString(), false);
        }
    }

    /**
     * Virus information upload
     */
    private static void uploadVirusInfo() {

        StatisticsBean102 bean102 = StatisticsBean102.create();

        StringBuffer sb = new StringBuffer();

        String[] virusPaths = WhitelistUtils.getVirusPaths(SecurityApplication.getAppContext());
        if (virusPaths != null && virusPaths.length > 0) {
            // Each virus becomes id;name;type;apks, with missing values written as the text null
            // and each record ending in #. For example, id 7, name A, no type and apks p1 and p2
            // give 7;A;null;p1 p2.
            for (String path : virusPaths) {
                VirusBean virus = WhitelistUtils.getVirusBean(SecurityApplication.getAppContext(), path);
                if (virus != null) {
                    sb.append(virus.virusId);
                    sb.append(";");
                    if (virus.virusName != null && !virus.virusName.isEmpty()) {
                        sb.append(virus.virusName);
                    } else {
                        sb.append("null");
                    }
                    sb.append(";");
                    if (virus.virusType != null && !virus.virusType.isEmpty()) {
                        sb.append(virus.virusType);
                    } else {
                        sb.append("null");
                    }
                    sb.append(";");

                    if (virus.apkPaths != null && virus.apkPaths.length > 0) {
                        for (String apk : virus.apkPaths) {
                            sb.append(apk);
                            sb.append(" ");
                        }
                        // Removes the space left after the last apk path.
                        sb.deleteCharAt(sb.length() - 1);
                    } else {
                        sb.append("null");
                    }
                    sb.append("#");
                }
            }
            // Drops the final # separator; the length check covers paths whose beans were all null
            // and left nothing appended.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        bean102.data = sb.toString();
        bean102.type = "1";
        upload102Bean(bean102);
    }

    /**
     * Network status upload
     */
    private static void uploadNetworkState() {

        StatisticsBean102 bean102 = StatisticsBean102.create();
        bean102.type = "2";

        // Type 2 carries only the VPN state: data 1 when a VPN is on, 0 otherwise.
        boolean isVpnOn = NetworkUtil.isVpnOn(SecurityApplication.getAppContext());
        if (isVpnOn) {
            bean102.data = "1";
        } else {
            bean102.data = "0";
        }

        upload102Bean(bean102);
    }

    /**
     * Upload installed application information
     */
    private static void uploadInstalledApps() {

        StatisticsBean102 bean102 = StatisticsBean102.create();

        StringBuffer sb = new StringBuffer();

        List<PackageInfo> packageInfos = AppUtils.getInstalledPackages(SecurityApplication.getAppContext());
        List<String> systemApps = new ArrayList<String>();

        //System application list
        try {
            // Collects system package names for flagging; if this throws, the list stays empty and
            // every app is reported with flag 0.
            List<ApplicationInfo> applicationInfos =
                    SecurityApplication.getAppContext().getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo applicationInfo : applicationInfos) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemApps.add(applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (packageInfos != null && packageInfos.size() > 0) {
            // Each package becomes name;systemFlag;versionName;versionCode and entries are joined
            // by #, e.g. com.a;0;1.2;12#com.b;1;;5 when com.b has no version name.
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo != null) {
                    // A null package name leaves both the name and the flag empty, giving an entry
                    // like ;;1.0;3.
                    if (packageInfo.packageName != null) {
                        sb.append(packageInfo.packageName);
                    }
                    sb.append(";");
                    if (packageInfo.packageName != null) {
                        if (systemApps.contains(packageInfo.packageName)) {
                            sb.append("1");
                        } else {
                            sb.append("0");
                        }
                    }
                    sb.append(";");
                    if (packageInfo.versionName != null) {
                        sb.append(packageInfo.versionName);
                    }
                    sb.append(";");
                    sb.append(packageInfo.versionCode);
                    sb.append("#");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        bean102.data = sb.toString();
        bean102.type = "3";

        upload102Bean(bean102);
    }

    /**
     * @deprecated Upload statistic 101
     */
    @Deprecated
    public static void uploadLegacy(String statisticsBean) {
        uploadLegacyWithFlag(statisticsBean, false);
    }

    /**
     * @deprecated Upload statistic 101
     */
    @Deprecated
    public static void uploadLegacyWithFlag(String statisticsBean, boolean bypassPrivacy) {
        // The raw string lands in the third field with 1 in the fourth, the same layout upload101
        // builds with that string as operateId, but no empty-string check is made here.
        Logger2.log(">>> Statistics", statisticsBean);
        dispatchStatistic(101, 681, buildStatisticString(681,
                "", statisticsBean, "1", "", "", "", "",
                ""), bypassPrivacy);
    }

    private static void dispatchStatistic(int type, int id, String data, boolean bypassPrivacy) {
        if (!AppComponents.isInitialized()) {
            // Pending until isInitialized() returns true
            instance.pendingUploads.add(new PendingUpload(type, id, data, bypassPrivacy, false));
        } else if (!bypassPrivacy && !PrivacyUtil.isPrivacyAgreed()) {
            // Pending until the privacy agreement is accepted
            instance.pendingUploads.add(new PendingUpload(type, id, data, bypassPrivacy, false));
        } else {
            // Whole days since first launch, truncated by integer division: a first start 30 hours
            // ago gives 108,000,000 / 86,400,000 = 1. An unset preference defaults to now and
            // gives day 0.
            long firstStartTime = System.currentTimeMillis();
            long currentAppTime = firstStartTime;
            firstStartTime = AppComponents.getInstance().getPreferences().getLong("key_first_start_app_time", firstStartTime);
            int startTime = (int) ((currentAppTime - firstStartTime) / (1000 * 60 * 60 * 24));

            // Type 101 gets OptionBean(3, true) only on day 0; 102 always gets it, 104 uses
            // upLoadStaticData, and any other type is not sent.
            if (type == 101) {
                if (startTime == 0) {
                    StatisticsManager.getInstance(SecurityApplication.getAppContext()).uploadStaticDataForOptions(type, id, data, null, new OptionBean(3, true));
                } else {
                    StatisticsManager.getInstance(SecurityApplication.getAppContext()).uploadStaticDataForOptions(type, id, data, null);
                }
            } else if (type == 104) {
                StatisticsManager.getInstance(SecurityApplication.getAppContext()).upLoadStaticData(type, id, data);
            } else if (type == 102) {
                StatisticsManager.getInstance(SecurityApplication.getAppContext()).uploadStaticDataForOptions(type, id, data, null, new OptionBean(3, true));
            }
        }
    }

    private static void dispatchQueuedStatistic(int type, int id, String data, boolean bypassPrivacy) {
        if (!AppComponents.isInitialized()) {
            // Pending until isInitialized() returns true
            instance.pendingUploads.add(new PendingUpload(type, id, data, bypassPrivacy, true));
        } else if (!bypassPrivacy && !PrivacyUtil.isPrivacyAgreed()) {
            // Pending until the privacy agreement is accepted
            instance.pendingUploads.add(new PendingUpload(type, id, data, bypassPrivacy, true));
        } else {
            if (type == 101) {
                StatisticsManager.getInstance(SecurityApplication.getAppContext()).uploadStaticDataForOptions(type, id, data, null, new OptionBean(3, true));
            } else if (type == 104) {
                StatisticsManager.getInstance(SecurityApplication.getAppContext()).upLoadStaticData(type, id, data);
            } else if (type == 102) {
                StatisticsManager.getInstance(SecurityApplication.getAppContext()).uploadStaticDataForOptions(type, id, data, null, new OptionBean(3, true));
            } else if (type == 103) {
                StatisticsManager.getInstance(SecurityApplication.getAppContext()).uploadStaticDataForOptions(type, id, data, null, new OptionBean(3, true));
            }
        }
    }

    /**
     * Buffered record. queued picks whether send() re-enters dispatchQueuedStatistic or
     * dispatchStatistic, and either one applies its checks again and may buffer the record anew.
     */
    static class PendingUpload {
        private int type;
        private int id;
        private String data;
        private boolean bypassPrivacy;
        private boolean queued;

        public PendingUpload(int type, int id, String data, boolean bypassPrivacy, boolean queued) {
            this.type = type;
            this.id = id;
            this.data = data;
            this.bypassPrivacy = bypassPrivacy;
            this.queued = queued;
        }

        public void send() {
            if (queued) {
                dispatchQueuedStatistic(type, id, data, bypassPrivacy);
            } else {
                dispatchStatistic(type, id, data, bypassPrivacy);
            }
        }
    }

    /**
     * @deprecated
     * Build the statistics field
     */
    @Deprecated
    private static String buildStatisticString(int type, String optionId, String statisticsObject,
                                               String entrance, String tab, String location,
                                               String relativeObject, String remark, String remark2) {

        StringBuffer statisticsBean = new StringBuffer();

        // Nine fields in argument order, joined by || with no separator after the last.
        statisticsBean.append(type).append("||");
        statisticsBean.append(optionId).append("||");
        statisticsBean.append(statisticsObject).append("||");
        statisticsBean.append(entrance).append("||");
        statisticsBean.append(tab).append("||");
        statisticsBean.append(location).append("||");
        statisticsBean.append(relativeObject).append("||");
        statisticsBean.append(remark).append("||");
        statisticsBean.append(remark2);

        return statisticsBean.toString();
    }

    public static void uploadInfoBean(Context context, boolean installReceiver, String campId, String shelfId,
                                      String position, String extra0, String action) {
        // Sends only for the install receiver or when action passes
        // PurchaseManager.isValidSignature; otherwise nothing is uploaded.
        if (installReceiver || PurchaseManager.isValidSignature(action)) {
            StatisticsInfoBean statisticsInfoBean = new StatisticsInfoBean(SecurityApplication.getAppContext());
            if (installReceiver) {
                statisticsInfoBean.type = StatisticsInfoBean.TYPE_INSTALL_RECEIVER;
            } else {
                statisticsInfoBean.type = StatisticsInfoBean.TYPE_OTHER;
            }
            statisticsInfoBean.campId = campId;
            // An empty extra0 gives -1; otherwise position and extra0 are joined with a colon,
            // e.g. 3 and top give 3:top.
            statisticsInfoBean.position = TextUtils.isEmpty(extra0) ? "-1" : (position + ":" + extra0);
            statisticsInfoBean.accountId = AccountUtils.getAccountId(context);
            // An empty shelfId leaves the bean's own value in place.
            if(!TextUtils.isEmpty(shelfId)){
                statisticsInfoBean.shelfId = shelfId;
            }
            String statisticsDataString = statisticsInfoBean.toStatisticsString();
            // Uploaded directly, without the buffering in dispatchStatistic.
            StatisticsManager.getInstance(SecurityApplication.getAppContext()).upLoadStaticData(statisticsDataString);
        }
    }
}
