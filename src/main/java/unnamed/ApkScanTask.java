/*
 * Finds APK files on every storage volume, checks them with a cloud scan, and reports progress and
 * the outcome as ScanItem events on the application event bus. doInBackground first walks the
 * directories listed in the raw apkpath resource under each storage root. If a network is
 * available, it then walks each whole root again, skipping those listed directories.
 * scanInstalledApks parses each collected archive, builds entries through CloudScanHelper and,
 * when the request mode allows, hands them to scanWithCloud in pages. The walk state, the
 * collected paths and cloudFailed are instance fields shared by these steps.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.result.bean.VirusBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * APK扫描任务。
 */
public class ApkScanTask extends AsyncTaskBase<Void, Void, Void> {

	/**
	 * Polled by every loop in the walk and the cloud scan, so work stops at the next check. It is
	 * volatile so the background thread sees a write made on the caller's thread.
	 */
	private volatile boolean cancelled = false;

	private static final String TAG = ApkScanTask.class.getSimpleName();

	// 发现的APK文件列表
	private ArrayList<String> apkPaths = new ArrayList<String>();
	// 需要搜索的目录
	private ArrayList<String> searchDirs = new ArrayList<String>();
	
	// 所有搜索的APK路径
	private HashMap<String, Boolean> seenApkPaths = new HashMap<String, Boolean>();
	// 所有搜索到的目录
	private HashMap<String, Boolean> scannedDirs = new HashMap<String, Boolean>();
	
	/**
	 * Counts every regular file visited in both passes, APK or not, and drives the progress
	 * throttling in scanDirectory.
	 */
	private int scannedCount;
	//标识第一次扫描
	private boolean isFirstTimeScan;
	// Set when a cloud query fails, which then reads as no network rather than as clean
	private boolean cloudFailed;

	/**
	 * Sets the flag before cancelling the base task, because the loops here poll only this flag.
	 */
	public void cancel() {
		cancelled = true;
		this.cancel(true);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Clears virus beans left from an earlier run, since scanWithCloud adds to this shared
		// manager.
		ScanResultManager manager = ScanResultManager.getInstance();
		manager.getVirusBeans().clear();
		Context context = SecurityApplication.getAppContext();

		// Must run before the loop below, which joins each storage root with every loaded
		// directory name.
		loadSearchDirs(context);
		ArrayList<String> storages = new ArrayList<String>();
		// 读取所有存储卡
		Set<String> allStorages = StorageUtil.getFilePaths(context);
		// The first pass runs with isFirstTimeScan true, so every subdirectory under a listed
		// directory is walked. It is cleared afterwards so that the second pass skips directories
		// recorded in scannedDirs.
		scannedCount = 0;
		isFirstTimeScan = true;
		for (String storage : allStorages) {
			// 扫描APK文件
			if (cancelled) {
				Logger2.log(TAG, "扫描已结束");
				break;
			}
			File f = new File(storage);
			if (f.exists()) {
				storages.add(storage);
				for (String s : searchDirs) {
					String dir = storage + File.separator + s;
					f = new File(dir);
					if (f.exists()) {
						scanDirectory(dir, 0);
						// Recorded after its walk. scanDirectory builds child paths the same way,
						// so root R and entry D give R/D in both places, and the second pass skips
						// it.
						scannedDirs.put(dir, true);
					}
				}
			}
		}
		isFirstTimeScan = false;
		if (cancelled) {
			Logger2.log(TAG, "扫描已结束");
			return null;
		}
		// Without a network the cloud step cannot run, so the task posts ScanItem(3, 0, 0), the
		// event also sent after a failed cloud query, and ends before the whole-root pass.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			SecurityApplication.getEventBus().post(new ScanItem(3, 0, 0));
			return null;
		}
		// Second pass over each whole root. Listed directories are skipped, and APKs already seen
		// are not added again.
		for (String path : storages) {
			scanDirectory(path, 0);
		}
		scanInstalledApks(context);
		return null;
	}

	/**
	 * Recursive depth-first walk that appends unseen APK paths to apkPaths. level starts at 0, and
	 * a child is entered only while level is 22 or less, so directory levels 0 through 23 are
	 * listed (24 in all).
	 */
	private void scanDirectory(String dir, int level) {
		File f = new File(dir);
		//有些路径获取列表返回null
		String[] files = f.list();
		// list() returns null for a path that is not a readable directory; such a path is ignored.
		if (files == null) {
			return;
		}
		// Drops one trailing separator so that joined child paths have no doubled separator.
		if (dir.endsWith(File.separator)) {
			dir = dir.substring(0, dir.length() - 1);
		}
		for (String file : files) {
			if (cancelled) {
				return;
			}
			String path = dir + File.separator + file;
			f = new File(path);
			if (f != null && f.exists()) {
				if (f.isDirectory()) {
					// In the second pass, a directory recorded in scannedDirs is skipped together
					// with its whole subtree.
					if (isFirstTimeScan || scannedDirs.get(path) == null) {
						if (level <= 22) {//这是层级
							scanDirectory(path, level + 1);
						}
					}
				} else {
					if (file.toLowerCase().endsWith(".apk")) {
						String lowercasePath = path.toLowerCase();
						// Deduplicated by lower-cased path, so a file found in both passes, or
						// paths that differ only in case, give one entry; apkPaths keeps the first
						// spelling seen.
						if (seenApkPaths.get(lowercasePath) == null) {
							apkPaths.add(path);
							seenApkPaths.put(lowercasePath, true);
						}
					}
					scannedCount++;
					// 只上报前20个及之后每第9个文件的进度
					if (scannedCount < 20 || (scannedCount % 9 == 0)) {
						// Example: counts 1 to 19 are posted, then 27, 36, 45 and so on; 20 to 26
						// are not.
						SecurityApplication.getEventBus().post(new ScanItem(scannedCount, path));
					}
				}
			}
		}
	}

	/**
	 * 从文件仲加载需要搜索的文件夹
	 * 
	 * @param context
	 */
	private void loadSearchDirs(Context context) {
		// Each non-empty line is trimmed and appended. A line of only spaces passes the empty
		// check and becomes an empty entry, which makes the storage root itself a listed
		// directory. On a read error the lines read so far are kept.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.apkpath)));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					searchDirs.add(line.trim());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析找到的APK文件并进行云扫描
	 */
	private void scanInstalledApks(Context context) {
		// Parses every collected path as a package archive and keeps one archive per package name
		// and version code. It then builds a scan entry for each and, depending on the deep_scan
		// request mode, runs scanWithCloud and posts the final ScanItem.
		PackageManager pm = context.getPackageManager();
		ArrayList<PackageInfo> installedApps = new ArrayList<PackageInfo>();
		// 防止重复的（包名+版本号）存放到列表中
		HashMap<String, PackageInfo> dupPackages = new HashMap<String, PackageInfo>();
		for (String apkPath : apkPaths) {
			if (cancelled) {
				break;
			}
			// getPackageArchiveInfo returns null for a file that does not parse as a package, and
			// that file is skipped.
			PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
			if (pi != null) {
				ApplicationInfo appInfo = pi.applicationInfo;
				// On API level 8 and later the archive path is written into applicationInfo;
				// publicSourceDir is what scanPackage later hashes and sizes.
				if (Build.VERSION.SDK_INT >= 8) {
					appInfo.sourceDir = apkPath;
					appInfo.publicSourceDir = apkPath;
				}
				// Example: two copies of the same package at version 5 share the key pkg-5, and
				// only the first path found is kept.
				String key = pi.packageName + "-" + pi.versionCode;
				if (dupPackages.get(key) == null) {
					installedApps.add(pi);
					dupPackages.put(key, pi);
				}
			}
		}

		AppComponents.getInstance().getAppDataStore().removeFullDiskApps(installedApps);
		List<InstalledAppInfo> appInfoList = new ArrayList<InstalledAppInfo>();
		HashMap<String, AppInfoEntry> appInfoMap = new HashMap<String, AppInfoEntry>();
		ArrayList<InstalledAppInfo> unknownApps = new ArrayList<InstalledAppInfo>();
		for (PackageInfo info : installedApps) {
			if (cancelled) {
				break;
			}
			AppInfoEntry entry = CloudScanHelper.scanPackage(info.packageName, info.applicationInfo.publicSourceDir);
			// versionCode and versionName go into the entry. scanWithCloud and
			// buildUnknownAppPayload read them from there.
			entry.versionCode = info.versionCode;
			entry.versionName = info.versionName;
			entry.firstInstallTime = info.firstInstallTime;
			entry.lastUpdateTime = info.lastUpdateTime;
			appInfoList.add(entry);
			// Keyed by package name only, so two archives of one package with different versions
			// both stay in the list, but the map keeps the later entry. scanWithCloud looks
			// results up through this map.
			appInfoMap.put(info.packageName, entry);
		}

		if (cancelled) {
			Logger2.log(TAG, "扫描已结束");
			return;
		}
		int virusCount = 0;
		
		String requestType = ScanModeManager2.getInstance().getRequestMode("deep_scan");
		Logger2.log(TAG, "扫描请求模式：" + requestType);
		
		// gomo_only runs the cloud scan with request type 1, and no_request posts an empty result
		// and stops. Any other value skips the cloud and continues with virusCount 0.
		switch (requestType) {
		case "gomo_only":
			virusCount += scanWithCloud(1, appInfoList, appInfoMap, unknownApps);
			break;
		case "no_request":
			// 只本地扫描
			if (cancelled) {
				Logger2.log(TAG, "扫描已结束");
				return;
			}
			SecurityApplication.getEventBus().post(new ScanItem(4, 0, 0));
			return;
		}
		if (cancelled) {
			Logger2.log(TAG, "扫描已结束");
			return;
		}

		// With no virus found, a missing network or a failed cloud query posts ScanItem(3, 0, 0);
		// otherwise the result carries the number of scanned entries.
		if (virusCount == 0) {// 当所有包查询出来是安全包时
			if (!NetworkUtil.isNetworkAvailable(context) || cloudFailed) {
				SecurityApplication.getEventBus().post(new ScanItem(3, 0, 0));
			} else {
				SecurityApplication.getEventBus().post(new ScanItem(4, 0, appInfoList.size()));
			}
		} else {
			SecurityApplication.getEventBus().post(new ScanItem(4, virusCount, appInfoList.size()));
		}	
	}

	/**
	 * Sends entries to the cloud in pages of up to 200 and sorts each result into virus, safe or
	 * unknown. It then saves the safe apps and uploads counts with entrance "2". A page whose
	 * result is not enabled sets cloudFailed and ends paging, but earlier pages are still saved
	 * and reported. Returns the virus count, or 0 when cancelled.
	 */
	private int scanWithCloud(int scanRequestType, List<InstalledAppInfo> appInfoList,
			HashMap<String, AppInfoEntry> appInfoMap, List<InstalledAppInfo> unknownApps) {
		Context context = SecurityApplication.getAppContext();
		ScanRequester requester = new ScanRequester(context);
		ScanResultManager manager = ScanResultManager.getInstance();

		int virusCount = 0;

		List<VirusBean> virusBeans = new ArrayList<VirusBean>();
		
		String deviceId = CloudScanHelper.getAndroidId(context);
		
		List<AppScanInfo> safeApps = new ArrayList<AppScanInfo>();

		
		// Keyed by package-versionCode: a key already seen as a virus is not stored as safe, and
		// each key is stored as safe at most once.
		HashMap<String, Boolean> contains = new HashMap<String, Boolean>();
		HashMap<String, Boolean> virusContains = new HashMap<String, Boolean>();
		
		int scanCount = appInfoList.size();
		CloudScanHelper.reportScanRequest(scanCount, "2");
		// 每次请求最多200个应用
		int maxPageIndex = scanCount > 0 ? (scanCount / 200) + 1 : 0;

		// Example: 450 entries give 3 pages: 0-200, 200-400 and 400-450. 400 entries also give 3
		// pages, but the third has start equal to end and stops the loop. 0 entries give no pages.
		for (int i = 0; i < maxPageIndex && !cancelled; i++) {
			int startIndex = i * 200;
			int endIndex = startIndex + 200;
			if (endIndex > scanCount) {
				endIndex = scanCount;
			}
			if (startIndex == endIndex) {
				break;
			}
			
			ScanResult2 result = requester.queryScan(deviceId, appInfoList.subList(startIndex, endIndex), scanRequestType);

			if (result.isEnabled()) {
				Logger2.log(TAG, "网络扫描成功扫描");
			} else {
				Logger2.log(TAG, "云扫描失败");
				cloudFailed = true;
				break;
			}

			List<LeveledScanResult> items = result.getResults();
			for (LeveledScanResult scanResult : items) {
				String packageName = scanResult.getPackageName().trim();
				// Looked up with the untrimmed name, while keys and beans use the trimmed one; a
				// result whose package is not in the map is skipped.
				AppInfoEntry entryInfo = appInfoMap.get(scanResult.getPackageName());
				if (entryInfo == null) {//怪异情况
					continue;
				}
				// UNKNOW results feed the unknown-app report and count as neither virus nor safe.
				if ("UNKNOW".equals(scanResult.getSecurityLevel())) {
					unknownApps.add(entryInfo);
					continue;
				}
				String key = packageName + "-" + entryInfo.versionCode;
				if (CloudScanHelper.isVirusLevel(scanResult.getScore())) {
					virusCount++;
					// 创建VirusBean
					VirusBean bean = new VirusBean();
					bean.appName = AppUtils.getArchiveAppName(context, scanResult.getAppName());
					bean.virusName = scanResult.getResult();
					bean.packageName = packageName;
					bean.versionCode = entryInfo.versionCode;
					bean.versionName = entryInfo.versionName;
					bean.summary = scanResult.getSummary();
					bean.apkPaths = new String[]{scanResult.getAppName()};
					bean.level = scanResult.getScore();
					bean.source = entryInfo.getSource();
	
					// Type 3 results are counted and reported but not added to ScanResultManager;
					// the only caller shown passes 1.
					if (scanRequestType != 3) {
						manager.addVirusBean(bean);
					} else {
						Logger2.log(TAG, "GO扫描发现病毒，但是仅作为统计");
					}
	
					virusBeans.add(bean);
	
					virusContains.put(key, true);
				} else {
					if (virusContains.get(key) == null) {
						if (contains.get(key) == null) {
							AppScanInfo info = new AppScanInfo();
							info.packageName = packageName;
							info.versionCode = entryInfo.versionCode;
							info.pending = false;
							safeApps.add(info);
	
							contains.put(key, true);
						}
					}
				}
			}
		}

		// On cancel nothing is saved or reported; the caller then sees cancelled and returns
		// without posting.
		if (cancelled) {
			return 0;
		}
		if (!safeApps.isEmpty()) {
			AppDataStore appDataManager = AppComponents.getInstance().getAppDataStore();
			appDataManager.saveFullDiskApps(safeApps);
		}
		// 汇报统计数据
		if (!safeApps.isEmpty()) {
			Logger2.log(TAG, "上传GO安全App数据：" + safeApps.size());
			CloudScanHelper.reportSafeApp(safeApps.size(), "2");
		}
		
		if (!virusBeans.isEmpty()) {
			Logger2.log(TAG, "上传GO病毒App数据：" + virusBeans.size());
			CloudScanHelper.reportVirusApp(virusBeans.size(), "2");
		}

		if (!unknownApps.isEmpty()) {
			Logger2.log(TAG, "上传GO未知App数据：" + unknownApps.size());
			CloudScanHelper.reportUnknownApps("2", unknownApps);
		}
		return virusCount;
	}
}
