/*
 * Adds a security level string to a ScanResult; it starts as an empty string, not null.
 */
package unnamed;

public class LeveledScanResult extends ScanResult {

    private String securityLevel = "";

    public LeveledScanResult(String packageName) {
        super(packageName);
    }

    public LeveledScanResult(String packageName, String md5) {
        super(packageName, md5);
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }
}
