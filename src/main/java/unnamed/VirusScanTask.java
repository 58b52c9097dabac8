/*
 * Runs the virus scan of changed apps as a background task. It waits for hash data to be ready,
 * gathers the cached entries of the apps ScanResultManager reports as changed, sends them to the
 * cloud in batches, and turns the answers into results and a ScanResultEvent of type 0. Each stage
 * checks ScanResultManager.isScanning() and stops quietly while it reports true. onPostExecute
 * then records the elapsed time and uploads statistics, marking whether this was the first scan.
 * virusCount is shared between the stages; it holds the number of changed apps that had a cached
 * entry, not the number of viruses.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirusScanTask extends AsyncTaskBase<Void,Void,Void>{

    private static final String TAG = VirusScanTask.class.getSimpleName();
    /**
     * Set in doInBackground to the number of apps sent to the scan, and read by reportNoVirus and
     * onPostExecute.
     */
    private int virusCount;
    private long startTime;
    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // 等待md5准备完成，最多等待目标数量*0.7秒
            int sleep = (int) (ScanResultManager.getInstance().getTargetCount() * 1000 * 0.7);
            while (!CloudScanHelper.md5Ready && sleep > 0) {
                Thread.sleep(1000);
                sleep -= 1000;
            }
            // One more second is slept on every run, even when md5Ready was already true.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger2.log(TAG,"开始准备扫描：");
        final ScanResultManager scanResultManager = ScanResultManager.getInstance();
        if(!scanResultManager.isScanning()){
            HashMap<String, AppInfoEntry> md5AppsMap = new HashMap<>(); // 方便根据包名查询，AppInfoEntry
            Context ctx = SecurityApplication.getAppContext();
            List<InstalledAppInfo> totalScannedApp = new ArrayList<>();
            List<PackageInfo> changedApps =scanResultManager.getChangedApps();
            List<InstalledAppInfo> unknownApps = new ArrayList<>();
            for(PackageInfo pi:changedApps){
                // Apps with no cached entry are left out of the scan entirely and are not counted.
                AppInfoEntry appInfoEntry = CloudScanHelper.getCachedScanResult(pi.packageName,pi.applicationInfo.publicSourceDir);
                if(appInfoEntry!=null) {
                    // versionCode, versionName, firstInstallTime and lastUpdateTime are set
                    // here. scanOnline reads them back.
                    appInfoEntry.versionCode = pi.versionCode;
                    appInfoEntry.versionName = pi.versionName;
                    appInfoEntry.firstInstallTime = pi.firstInstallTime;
                    appInfoEntry.lastUpdateTime = pi.lastUpdateTime;
                    totalScannedApp.add(appInfoEntry);
                    md5AppsMap.put(pi.packageName, appInfoEntry);
                }
            }
            virusCount = totalScannedApp.size();
            // With nothing to send, a clean result with scannedCount 0 is stored and an event with
            // zero viruses is posted.
            if(virusCount == 0) {
                reportNoVirus();
                SecurityApplication.getEventBus().post(new ScanResultEvent(0, 0, 0));
            }else if(!scanResultManager.isScanning()){
                // Type-0 results from any earlier scan are cleared before new ones are added.
                scanResultManager.removeResults(0);
                String remoteScanMode = ScanModeManager2.getInstance().getRequestMode("one_key_scan");
                int virusApknum=0;
                // Only two request modes change the flow; any other mode leaves virusApknum at 0
                // and carries on as a scan with no findings.
                switch (remoteScanMode){
                    case"no_request":
                        reportNoVirus();
                        SecurityApplication.getEventBus().post(new ScanResultEvent(0, 0, 0));
                        return null;
                    case"gomo_only":
                        virusApknum = scanOnline(1, totalScannedApp, md5AppsMap, unknownApps);
                        break;
                }
                Logger2.log(TAG, "联网扫描完成");
                if(!scanResultManager.isScanning()){
                    // The clean result is stored only when the network is up, and not for the -1
                    // that a failed batch returns; the event still carries virusApknum, so
                    // listeners can receive -1.
                    if(virusApknum == 0 && NetworkUtil.isNetworkAvailable(ctx)){
                        reportNoVirus();
                    }
                    SecurityApplication.getEventBus().post(new ScanResultEvent(0, virusApknum, 0));
                    Logger2.log(TAG, "发送扫描完成事件");
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        final ScanResultManager scanResultManager = ScanResultManager.getInstance();
        if(!scanResultManager.isScanning()){
            PreferenceStore store = AppComponents.getInstance().getPreferences();
            // Defaults to true, so the first completed scan reads true and flips the flag; later
            // scans read false.
            boolean first = store.getBoolean("key_first_time_scan_virus",true);
            if(first){
                store.putBoolean("key_first_time_scan_virus",false);
            }
            long costTime = System.currentTimeMillis() - startTime;
            scanResultManager.setSize(0, costTime);
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "exa_scan_suc";
            // entrance carries the scanned app count and remark the duration in milliseconds.
            bean.entrance = String.valueOf(virusCount);
            //tab识别是否是首次扫描
            bean.tab = first? "1" : "0";
            bean.remark = String.valueOf(costTime);
            StatisticsUploader.upload101Bean(bean);
        }

    }
    /**
     * Replaces any type-0 results with one VirusBean of kind 0 that carries the scanned count.
     */
    private void reportNoVirus(){
        ScanResultManager scanResultManager = ScanResultManager.getInstance();
        scanResultManager.removeResults(0);
        VirusBean vb = new VirusBean();
        vb.kind = 0;
        vb.scannedCount = virusCount;
        scanResultManager.addResult(vb);
    }

    /**
     * ######################
     * 方法: scanOnline
     * 功能描述: 请求服务器进行扫描
     * @return int 病毒数量
     * ######################
     */
    private int scanOnline(int scanModel, List<InstalledAppInfo> apps, HashMap<String, AppInfoEntry> packageMap, List<InstalledAppInfo> unknownApps) {
        // Sends the apps in batches of 200 and sorts each answered package into unknown, virus or
        // safe. Viruses become VirusBeans, and safe apps go into the shared cache and the store;
        // afterwards each group is reported with its size.
        int virusNum = 0; //用来记录发现的病毒数量
        ScanResultManager scanResultManager = ScanResultManager.getInstance();
        if(scanResultManager.isScanning()){
            return virusNum;
        }
        CloudScanHelper.reportScanRequest(apps.size(), "1");
        Context ctx = SecurityApplication.getAppContext();
        ScanRequester requester = new ScanRequester(ctx);
        String androidId = CloudScanHelper.getAndroidId(ctx);
        String[] whitelist = WhitelistUtils.getWhitelist(ctx);
        HashMap<String, AppScanInfo> appCache = scanResultManager.getAppInfoCache();
        List<AppScanInfo> uploadItems = new ArrayList<>();
        List<VirusBean> virusItems = new ArrayList<>();
        int successNum = 0;
        // The loop runs size/200 + 1 passes; 450 apps give the slices 0-200, 200-400 and 400-450.
        for (int n = 0; n < apps.size() / 200 + 1; n++) {
            int size = n * 200 + 200;
            if (size > apps.size())
                size = apps.size();
            // When the count is an exact multiple of 200 the last pass would be empty: with 400
            // apps, pass 2 gets size 400, equal to 2*200, and stops.
            if (n * 200 == size)
                break;
            // 请求服务器，获取扫描结果列表
            ScanResult2 results = requester.queryScan(androidId,
                    apps.subList(n * 200, size), scanModel);
            // A disabled result stops all later batches, and successNum then stays below the batch
            // count.
            if (!results.isEnabled()) {
                Logger2.log(TAG, "云扫描失败");
                break;
            } else {
                Logger2.log(TAG, "网络扫描成功扫描");
            }
            successNum++;
            for (LeveledScanResult result : results.getResults()) {
                // Trimmed so the name matches the keys of packageMap; answers for packages that
                // are not in the map are ignored.
                String pkgName = result.getPackageName().trim();
                AppInfoEntry entry = packageMap.get(pkgName);
                if (entry != null) {

                    // Unknown results go out through the caller's list and are reported below;
                    // they are neither counted nor cached.
                    if ("UNKNOW".equals(result.getSecurityLevel())) {
                        //把未知的app缓存出来
                        unknownApps.add(entry);
                    } else if (CloudScanHelper.isVirusLevel(result.getScore())) {
                        boolean whitelisted = false;
                        //跳过白名单中的应用
                        if (whitelist != null) {
                            for (String whitelistedPackage : whitelist) {
                                if (TextUtils.equals(whitelistedPackage, pkgName)) {
                                    whitelisted = true;
                                    break;
                                }
                            }
                        }
                        if (!whitelisted) {
                            virusNum++;
                            VirusBean vb = new VirusBean();
                            vb.appName = AppUtils.getAppName(ctx, pkgName);
                            vb.virusName = result.getResult();
                            vb.installTime = entry.firstInstallTime;
                            vb.packageName = pkgName;
                            vb.versionCode = entry.versionCode;
                            vb.versionName = entry.versionName;
                            vb.virusType = result.getCategory();
                            vb.summary = result.getSummary();
                            vb.level = result.getScore();
                            vb.md5 = result.getMd5();
                            virusItems.add(vb);
                            // In mode 3 findings are counted and reported but not added as
                            // results; the call in doInBackground passes 1.
                            if (scanModel != 3) {
                                scanResultManager.addResult(vb);
                            } else {
                                Logger2.log(TAG, "GO扫描发现病毒，但是仅作为统计");
                            }
                        }
                    } else {
                        if (entry != null) {
                            AppScanInfo cacheItem = new AppScanInfo();
                            cacheItem.packageName = pkgName;
                            cacheItem.versionCode = entry.versionCode;
                            cacheItem.lastUpdateTime = entry.lastUpdateTime;
                            cacheItem.md5 = result.getMd5();
                            cacheItem.riskLevel = result.getScore();
                            cacheItem.versionName = entry.versionName;
                            // pending marks an entry that replaces one already in the shared
                            // cache.
                            if (appCache.get(pkgName) != null) {
                                cacheItem.pending = true;
                            }
                            appCache.put(pkgName, cacheItem);
                            uploadItems.add(cacheItem);
                        }
                    }
                }
            }
        }
        // 保存安全应用的扫描结果
        if (!uploadItems.isEmpty()) {
            // A new list is passed, so the store does not share this method's list.
            AppComponents.getInstance().getAppDataStore().saveSafeApps(new ArrayList<>(uploadItems));
        }
        if (!uploadItems.isEmpty()) {
            Logger2.log(TAG, "上传GO安全App数据：" + uploadItems.size());
            CloudScanHelper.reportSafeApp(uploadItems.size(), "1");
        }
        if (!virusItems.isEmpty()) {
            Logger2.log(TAG, "上传GO病毒App数据：" + virusItems.size());
            CloudScanHelper.reportVirusApp(virusItems.size(), "1");
        }
        if (!unknownApps.isEmpty()) {
            Logger2.log(TAG, "上传GO未知App数据：" + unknownApps.size());
            CloudScanHelper.reportUnknownApps("1", unknownApps);
        }
        // -1 when a batch failed, so the scan shows as failed, not as clean
        return successNum < (apps.size() + 199) / 200 ? -1 : virusNum;
    }
}
