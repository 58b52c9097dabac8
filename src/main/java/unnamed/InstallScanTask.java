/*
 * Scans one package and always posts an ItemResult carrying the result and notifyResult on the
 * application event bus. doInBackground builds a scan entry through CloudScanHelper and, under the
 * install_scan request mode, asks scanInstalledApp for a cloud verdict. scanInstalledApp uses only
 * the first returned result: a safe verdict is stored through AppDataStore, and the verdict is
 * reported with entrance "3".
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

public class InstallScanTask extends AsyncTaskBase<Void, Void, Void> {

	private static final String TAG = InstallScanTask.class.getSimpleName();

	private PackageInfo packageInfo;
	
	// 随扫描结果一起发送的标志
	private boolean notifyResult;

	public InstallScanTask(PackageInfo packageInfo, boolean notifyResult) {
		this.packageInfo = packageInfo;
		this.notifyResult = notifyResult;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<InstalledAppInfo> installedAppList = new ArrayList<InstalledAppInfo>();
		
		LeveledScanResult scanResult;
		// Without a package or its applicationInfo, the posted ItemResult holds a
		// LeveledScanResult for a null package.
		if (packageInfo != null && packageInfo.applicationInfo != null) {
			AppInfoEntry installedAppTemp = CloudScanHelper.scanPackage(packageInfo.packageName,
					packageInfo.applicationInfo.publicSourceDir);
			installedAppTemp.versionCode = packageInfo.versionCode;
			installedAppTemp.versionName = packageInfo.versionName;
			installedAppTemp.firstInstallTime = packageInfo.firstInstallTime;
			installedAppTemp.lastUpdateTime = packageInfo.lastUpdateTime;
			installedAppList.add(installedAppTemp);
			
			String requestType = ScanModeManager2.getInstance().getRequestMode("install_scan");
			Logger2.log(TAG, "扫描请求模式：" + requestType);
			// Kept when the cloud is not asked. gomo_only replaces it with the cloud result, which
			// is null when the query fails or returns nothing.
			scanResult = new LeveledScanResult(installedAppTemp.getPackageName());
			switch (requestType) {
			case "gomo_only":
				scanResult = scanInstalledApp(1, installedAppList);
				break;
			case "no_request":
				// 只本地扫描
			default:
				break;
			}
		} else {
			scanResult = new LeveledScanResult(null);
		}
		ItemResult itemResult = new ItemResult(scanResult, notifyResult);
		SecurityApplication.getEventBus().post(itemResult);
		return null;
	}

	/**
	 * Returns null when the query is not enabled or returns no results; otherwise it returns the
	 * first result. Version data come from the task's packageInfo, not from the result.
	 */
	private LeveledScanResult scanInstalledApp(int scanRequestType, List<InstalledAppInfo> installedAppList) {
		Context context = SecurityApplication.getAppContext();
		List<LeveledScanResult> items = new ArrayList<LeveledScanResult>();
		String deviceId = CloudScanHelper.getAndroidId(context);
		CloudScanHelper.reportScanRequest(1, "3");
		List<AppScanInfo> safeAppList = new ArrayList<AppScanInfo>();
		List<VirusBean> virusBeanList = new ArrayList<VirusBean>();
		ScanRequester requester = new ScanRequester(context);
		ScanResult2 result = requester.queryScan(deviceId, installedAppList, scanRequestType);
		LeveledScanResult scanResult = null;
		if (result.isEnabled()) {
			Logger2.log(TAG, "云扫描成功扫描");
		} else {
			Logger2.log(TAG, "云扫描失败");
			return scanResult;
		}

		items = result.getResults();
		// 网络请求带规范返回结果的
		if (items.size() > 0) {
			scanResult = items.get(0);
			// A virus verdict is built only into a local bean whose count is reported below; this
			// method does not add it to ScanResultManager.
			if (CloudScanHelper.isVirusLevel(scanResult.getScore())) {
				VirusBean bean = new VirusBean();
				bean.packageName = scanResult.getPackageName();
				bean.versionCode = packageInfo.versionCode;
				bean.versionName = packageInfo.versionName;
				bean.virusType = scanResult.getCategory();
				bean.level = scanResult.getScore();
				bean.virusName = scanResult.getResult();
				bean.summary = scanResult.getSummary();
				bean.summary = scanResult.getSummary();
				virusBeanList.add(bean);
				if (scanRequestType == 3) {
					Logger2.log(TAG, "GO扫描发现病毒，但是仅作为统计");
				}
			} else {
				AppScanInfo scanInfo = new AppScanInfo();
				scanInfo.packageName = scanResult.getPackageName();
				scanInfo.versionCode = packageInfo.versionCode;
				scanInfo.versionName = packageInfo.versionName;
				scanInfo.lastUpdateTime = packageInfo.lastUpdateTime;
				scanInfo.category = scanResult.getCategory();
				scanInfo.riskLevel = scanResult.getScore();
				safeAppList.add(scanInfo);
			}
		}

		if (!safeAppList.isEmpty()) {
			AppDataStore appDataManager = AppComponents.getInstance().getAppDataStore();
			// The single safe record is passed to refreshSafeAppFlag and then saved through
			// saveSafeApps.
			appDataManager.refreshSafeAppFlag(safeAppList.get(0));
			appDataManager.saveSafeApps(safeAppList);
		}

		if (items.size() > 0) {
			LeveledScanResult rs = items.get(0);
			// The UNKNOW level is checked before the score, so an unknown result is reported with
			// the one-entry list rather than as safe or virus.
			if ("UNKNOW".equals(rs.getSecurityLevel())) {
				Logger2.log(TAG, "上传GO未知App数据：1");
				CloudScanHelper.reportUnknownApps("3", installedAppList);
			} else if (CloudScanHelper.isVirusLevel(rs.getScore())) {// 发现病毒App
				Logger2.log(TAG, "上传GO病毒App数据：" + virusBeanList.size());
				CloudScanHelper.reportVirusApp(virusBeanList.size(), "3");
			} else {// 安全App
				Logger2.log(TAG, "上传GO安全App数据：" + safeAppList.size());
				CloudScanHelper.reportSafeApp(safeAppList.size(), "3");
			}
		}
		return items.size() > 0 ? items.get(0) : null;

	}

}
