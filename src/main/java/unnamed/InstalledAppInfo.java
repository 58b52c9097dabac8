/*
 * Describes one installed app: the package name is fixed at construction, and the display name,
 * MD5, file size, trust flag, certificate list and source are set afterwards. toJson writes only
 * package name, MD5, size and source, which is the per-app record ScanRequester puts into the scan
 * request.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备上已安装的应用
 * 包括了从包名到签名等 基础属性信息
 */
public class InstalledAppInfo {

    private String packageName;
    private String appName;
    private String md5;
    private long fileSize;
    private boolean trusted;

    private List<CertificateInfo> certificates;
    private String source;

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public InstalledAppInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The trust flag, app name and certificates are not written. org.json's put with a null value
     * removes the key, so an unset MD5 or source is simply absent from the object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName);
            json.put("MD5", md5);
            json.put("size", fileSize);
            json.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public List<CertificateInfo> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CertificateInfo> certificates) {
        this.certificates = certificates;
    }
}
