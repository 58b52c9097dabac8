/*
 * Builds the per-app entries sent to the cloud scan by hashing APK files and reading the install
 * source and signing certificates, and uploads scan statistics. An MD5 comes from the scan
 * engine's cache when present; otherwise it comes from a file digest kept in md5Cache, keyed by
 * package name joined directly to the APK path. precomputeAllMd5 and precomputeMd5Delayed fill
 * md5Cache on Timer threads. getCachedScanResult reads only from md5Cache and schedules a
 * recompute on a miss, while scanPackage hashes at once. Every access to md5Cache is synchronized
 * on the map.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.hi.security.application.SecurityApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装执行云扫描的辅助方法
 */
public class CloudScanHelper {
	/**
	 * Fetched when the class loads; scanPackage and cacheMd5ForApk fetch it again if it is still
	 * null.
	 */
	private static ScanEngine scanEngine = ScanEngineHolder.getInstance(SecurityApplication.getAppContext()).getEngine();
	private static HashMap<String, String> md5Cache = new HashMap<String, String>();
	/**
	 * Cleared while precomputeAllMd5 hashes, and set once it has passed over every changed app.
	 */
	public static volatile boolean md5Ready = false;

	/**
	 * 获取ANDROID_ID，取不到时返回"DEVICE_ID"
	 */
	public static String getAndroidId(Context context) {
		String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (result == null) {
			result = "DEVICE_ID";
		}
		return result;
	}

	/**
	 * 获取应用列表。会重复尝试3次
	 */
	public static List<PackageInfo> getInstalledPackagesWithRetry(Context context) {
		int tryCount = 0;
		// tryCount++ < 3 allows exactly three attempts (tryCount 0, 1, 2). Each failure sleeps 100
		// ms, the last one too, and an empty list is returned after the third failure.
		while (tryCount++ < 3) {
			try {
				PackageManager pm = context.getPackageManager();
				//getInstalledPackages可能抛出异常，需要catch住
				return pm.getInstalledPackages(0);
			} catch (RuntimeException ignored) {
			}
			try {
				Thread.sleep(100);
			} catch (Exception ignored) {
			}
		}
		return new ArrayList<PackageInfo>();
	}

	/**
	 * 生成云扫描条目，包括计算MD5，查询是否系统应用、来源和签名。
	 * 
	 * @param packageName
	 *            应用包名
	 * @param appSource
	 *            应用APK文件目录
	 * @return 返回扫描条目
	 */
	public static AppInfoEntry scanPackage(String packageName, String appSource) {
		AppInfoEntry scanEntry = new AppInfoEntry(packageName);

		// A null name or path gives an entry carrying only the package name, with no MD5, size or
		// certificates.
		if (packageName == null || appSource == null) {
			return scanEntry;
		}

		if (scanEngine == null) {
			scanEngine = ScanEngineHolder.getInstance(SecurityApplication.getAppContext()).getEngine();
		}
		String md5 = scanEngine.getCachedMd5(packageName, appSource);
		File file = new File(appSource);
		// The file is hashed only when the engine has no cached MD5; md5, file size and app name
		// (the APK path) are set on the entry either way.
		if (md5 == null) {
			try {
				// A missing file gives null, and a read error is thrown and caught below; either
				// way md5 stays null and is set as null. A computed value is stored only in
				// md5Cache.
				md5 = computeFileDigest(file, "MD5");
				if (md5 != null) {
					synchronized (md5Cache) {
						md5Cache.put(packageName + appSource, md5);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		scanEntry.setMd5(md5);
		// File.length() gives 0 for a file that does not exist.
		scanEntry.setFileSize(file.length());
		scanEntry.setAppName(appSource);

		try {
			// isSystemApp is false for a package that is not installed, as with an APK found only
			// on disk; the catch covers other failures.
			scanEntry.setTrusted(PackageUtil.isSystemApp(SecurityApplication.getAppContext(), packageName));
		} catch (Exception e) {
			scanEntry.setTrusted(false);
			Log.w("TL", "App is not installed");
		}
		try {
			Context context = SecurityApplication.getAppContext();
			// getInstallerPackageName throws for a package that is not installed, which leaves the
			// source unset.
			String installPackage = context.getPackageManager().getInstallerPackageName(packageName);
			scanEntry.setSource(installPackage);
		} catch (Exception e) {
			Log.w("TL", "Exception while apk have not been installed on device");
		}

		// Certificates are read from the installed package, so an archive that is not installed
		// gets an empty list.
		fillCertificates(scanEntry);

		return scanEntry;
	}

	/**
	 * 从缓存中取出计算后的MD5值用户执行云扫描。如果没有找到，返回null，并稍后重新计算MD5值
	 * 
	 * @param packageName
	 *            应用包名
	 * @param appSource
	 *            应用APK文件目录
	 * @return 返回扫描结果
	 */
	public static AppInfoEntry getCachedScanResult(String packageName, String appSource) {
		// Never hashes on the calling thread. A cache miss schedules precomputeMd5Delayed and
		// returns null, so callers must handle null and ask again later. A hit fills the same
		// fields as scanPackage.
		AppInfoEntry scanEntry = new AppInfoEntry(packageName);

		if (packageName == null || appSource == null) {
			return scanEntry;
		}

		String md5;
		synchronized (md5Cache) {
			md5 = md5Cache.get(packageName + appSource);
		}
		File file = new File(appSource);
		if (md5 == null) {
		  // 重新缓存MD5值
		  precomputeMd5Delayed(packageName, appSource);
			return null;
		} else {
			scanEntry.setMd5(md5);
			scanEntry.setFileSize(file.length());
			scanEntry.setAppName(appSource);
		}

		try {
			scanEntry.setTrusted(PackageUtil.isSystemApp(SecurityApplication.getAppContext(), packageName));
		} catch (Exception e) {
			scanEntry.setTrusted(false);
			Log.w("TL", "App is not installed");
		}
		try {
			Context context = SecurityApplication.getAppContext();
			String installPackage = context.getPackageManager().getInstallerPackageName(packageName);
			scanEntry.setSource(installPackage);
		} catch (Exception e) {
			Log.w("TL", "Exception while apk have not been installed on device");
		}

		fillCertificates(scanEntry);

		return scanEntry;
	}

	/**
	 * 执行文件的摘要算法
	 * 
	 * @param file
	 *            APK文件
	 * @param algorithm
	 *            算法类型。"MD5"表示计算MD5值
	 * @return 返回算法计算后的字符串
	 */
	private static String computeFileDigest(File file, String algorithm) {
		MessageDigest digest;
		try {
			// Returns null when the algorithm is unavailable or the file cannot be opened. An
			// IOException while reading is rethrown as a RuntimeException after the stream is
			// closed.
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e1) {
			Log.e("TL", "Exception while getting Digest", e1);
			return null;
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			Log.e("TL", "Exception while getting FileInputStream", e1);
			return null;
		}

		byte[] buffer = new byte[8192];
		int length;
		try {
			while ((length = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, length);
			}
			byte[] hash = digest.digest();
			// Signum 1 keeps the number positive, and toString(16) drops leading zeros, so %32s
			// pads back to 32 characters. For example, a digest whose hex begins 0a yields 31
			// digits, gets one leading '0' back, and is then upper-cased.
			BigInteger bi = new BigInteger(1, hash);
			String output = bi.toString(16);
			output = String.format("%32s", output).replace(' ', '0').toUpperCase(Locale.US);
			return output;
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				Log.e("TL", "Exception on closing MD5 input stream " + e);
			}
		}
	}

	/**
	 * 查询应用签名并填入到扫描结果中。
	 * 
	 * @param scanEntry
	 *            扫描结果
	 */
	public static void fillCertificates(AppInfoEntry scanEntry) {
		String packageName = scanEntry.getPackageName();
		ArrayList<CertificateInfo> certificates = new ArrayList<CertificateInfo>();
		try {
			// Each signature of the installed package is parsed as X.509, keeping the issuer, the
			// validity start and end in seconds (milliseconds / 1000), and the serial in hex. An
			// exception ends the loop, and whatever was collected so far, possibly nothing, is
			// still set on the entry.
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			PackageInfo packageInfo = SecurityApplication.getAppContext().getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			for (Signature sign : packageInfo.signatures) {
				byte[] signature = sign.toByteArray();
				InputStream input = new ByteArrayInputStream(signature);
				X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
				CertificateInfo ci = new CertificateInfo();
				ci.setIssuer(cert.getIssuerDN().toString());
				ci.setStart(cert.getNotBefore().getTime() / 1000);
				ci.setExpire(cert.getNotAfter().getTime() / 1000);
				ci.setSerial(cert.getSerialNumber().toString(16));
				certificates.add(ci);
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TL", "[ackage name not found");
		} catch (CertificateException e) {
			Log.e("TL", "certificate error");
		} catch (Exception e) {
			e.printStackTrace();
		}
		scanEntry.setCertificates(certificates);
	}

	/**
	 * 是否病毒级别
	 */
	public static boolean isVirusLevel(int level) {
		// Example: score 7 is a virus and 6 is not; both scan tasks use this threshold.
		return level >= 7;
	}

	/**
	 * 扫描统计
	 * 
	 * @param scanCount
	 * @param entrance
	 */
	public static void reportScanRequest(int scanCount, String entrance) {
		// Each report fills a bean with a fixed operation id, the count as a string and the
		// entrance; the disk scan passes "2" and the install scan passes "3".
		Statistics101Bean sBean = new Statistics101Bean();
		sBean.operateId = "t000_goscan_req";
		sBean.statisticsObject = String.valueOf(scanCount);
		sBean.entrance = entrance;
		StatisticsUploader.upload101Bean(sBean);
	}

	/**
	 * 安全App统计
	 * 
	 * @param safeAppCount
	 * @param entrance
	 */
	public static void reportSafeApp(int safeAppCount, String entrance) {
		Statistics101Bean sBean = new Statistics101Bean();
		sBean.operateId = "t000_goscan_safe";
		sBean.statisticsObject = String.valueOf(safeAppCount);
		sBean.entrance = entrance;
		StatisticsUploader.upload101Bean(sBean);
	}

	/**
	 * 病毒App统计
	 * 
	 * @param virusAppCount
	 * @param entrance
	 */
	public static void reportVirusApp(int virusAppCount, String entrance) {
		Statistics101Bean sBean = new Statistics101Bean();
		sBean.operateId = "t000_goscan_virus";
		sBean.statisticsObject = String.valueOf(virusAppCount);
		sBean.entrance = entrance;
		StatisticsUploader.upload101Bean(sBean);
	}

	/**
	 * 未知App统计
	 * 
	 * @param unknownApps
	 * @param entrance
	 */
	public static void reportUnknownApps(String entrance, List<InstalledAppInfo> unknownApps) {
		Statistics101Bean sBean = new Statistics101Bean();
		sBean.operateId = "t000_goscan_null";
		sBean.entrance = entrance;
		// Unknown apps send their details in remark instead of a count in statisticsObject.
		sBean.remark = buildUnknownAppPayload(unknownApps);
		StatisticsUploader.upload101Bean(sBean);
	}

	/**
	 * One record per app: package#versionCode#versionName#MD5#0#0#0#0#0, with records joined by
	 * ';'. Items that are not AppInfoEntry are skipped, and an empty list gives "". versionCode and
	 * versionName are as set by the scan tasks.
	 */
	private static String buildUnknownAppPayload(List<InstalledAppInfo> unknownApps) {
		ArrayList<String> payloadList = new ArrayList<String>();
		ArrayList<String> appList = new ArrayList<String>();
		for (InstalledAppInfo appInfo : unknownApps) {
			if (appInfo instanceof AppInfoEntry) {
				AppInfoEntry entry = (AppInfoEntry) appInfo;
				// appList is reused: it is cleared for each entry and joined into a new string
				// before the next entry.
				appList.clear();
				appList.add(entry.getPackageName());
				appList.add(String.valueOf(entry.versionCode));
				appList.add(entry.versionName);
				appList.add(appInfo.getMd5());
				appList.add("0");
				appList.add("0");
				appList.add("0");
				appList.add("0");
				appList.add("0");
				payloadList.add(TextUtils.join("#", appList));
			}
		}
		return TextUtils.join(";", payloadList);
	}

	/**
	 * 开始缓存MD5值
	 */
	public static void precomputeAllMd5() {
		// Runs once, with no delay, on a new Timer thread; cancel() ends that thread after every
		// changed app is hashed.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Logger2.log("CloudScanTask", "开始MD5预编码");
				md5Ready = false;
				Collection<PackageInfo> packages = ScanResultManager.getInstance().getChangedApps();
				for (PackageInfo info : packages) {
					cacheMd5ForApk(info.packageName, info.applicationInfo.publicSourceDir);
				}
				md5Ready = true;
				Logger2.log("CloudScanTask", "所有MD5编码完毕");
				timer.cancel();
			}

		}, 0);
	}

	/**
	 * 延迟1秒缓存某个应用的MD5
	 * 
	 * @param packageName
	 * @param appSource
	 */
	public static void precomputeMd5Delayed(final String packageName, final String appSource) {
		// Waits 1000 ms on a new Timer thread; cancel in finally ends that thread even if caching
		// throws.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					cacheMd5ForApk(packageName, appSource);
				} finally {
					timer.cancel();
				}
			}

		}, 1000);
	}

	/**
	 * 缓存对应的MD5
	 * @param packageName
	 * @param appSource
	 */
	private static void cacheMd5ForApk(String packageName, String appSource) {
		// The lock is released between the containsKey check and the put, so two calls for one key
		// may both compute, and the later put overwrites the earlier one. The engine's cached MD5
		// is preferred; a digest failure leaves the key absent.
		String key = packageName + appSource;
		synchronized (md5Cache) {
			if (md5Cache.containsKey(key)) {
				return;
			}
		}
		if (scanEngine == null) {
			scanEngine = ScanEngineHolder.getInstance(SecurityApplication.getAppContext()).getEngine();
		}
		String md5 = scanEngine.getCachedMd5(packageName, appSource);
		if (md5 != null) {
			synchronized (md5Cache) {
				md5Cache.put(key, md5);
			}
		} else {
			File file = new File(appSource);
			try {
				md5 = computeFileDigest(file, "MD5");
				if (md5 != null) {
					synchronized (md5Cache) {
						md5Cache.put(packageName + appSource, md5);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
