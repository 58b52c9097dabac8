/*
 * Per-app scan record with package, version and verdict fields that the scan tasks fill and store.
 */
package unnamed;

public class AppScanInfo {
	public String packageName;
	public int versionCode;
	public String versionName;
	public long lastUpdateTime;
	public String category;
	public String md5;
	
	public int riskLevel;
	
	public boolean pending = false;
}
