/*
 * Looks up installed packages through PackageManager. getPackageInfoOrNull returns null when the
 * package is not installed. isSystemApp builds on it and is true only for an installed package
 * whose FLAG_SYSTEM bit is set, so an uninstalled name reads as not system.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {
	public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS
					| PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return packageInfo;
	}

	public static boolean isSystemApp(Context context, String packageName) {
		PackageInfo packageInfo = getPackageInfoOrNull(context, packageName);
		return packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
