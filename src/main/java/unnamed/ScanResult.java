/*
 * Holds one app's scan outcome: its identity (package name and MD5), display data, and the
 * server's score, result, category, summary and payment risks. The score starts at -1 until set.
 * Ordering goes through compareByScore, which puts higher scores first, while equals compares
 * package names only.
 */
package unnamed;

import java.util.List;

/**
 * The scan result of an app, including the information of app, score and result.
 */
public class ScanResult implements Comparable {

    @Override
    public int compareTo(Object another){
        // Any object that is not a ScanResult makes this cast throw ClassCastException.
        ScanResult res = (ScanResult) another;
        return compareByScore(res);
    }

    private String packageName;
    private String md5;
    private String appName;
    private long fileSize;

    private int score;
    private String result;
    private String category;

    private int appType;                // 应用的类别
    private String[] summary;
    private String[] paymentRisks;


    private List<CertificateInfo> certificates;
    private boolean trusted;



    public ScanResult(String packageName) {
        // The MD5 defaults to an empty string.
        this(packageName, "");
    }

    public ScanResult(String packageName, String md5) {
        this.packageName = packageName;
        this.md5 = md5;
        // -1 marks a result with no score yet; VirusScanClient also maps a null server score to
        // -1.
        setScore(-1);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMd5() {
        return md5;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAppType(int appType){
        this.appType = appType;
    }

    public String[] getSummary() {
        return summary;
    }

    public void setSummary(String[] summary) {
        this.summary = summary;
    }

    public String[] getPaymentRisks() {
        return paymentRisks;
    }

    public void setPaymentRisks(String[] paymentRisks) {
        this.paymentRisks = paymentRisks;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public void setCertificates(List<CertificateInfo> certificates) {
        this.certificates = certificates;
    }

    public int compareByScore(ScanResult other) {
        // Subtracting this score from the other gives descending order, e.g. this 20 against other
        // 80 gives 60, so the 80 sorts first.
        return this == other ? 0 : other.score - this.score;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScanResult)) return false;
        ScanResult that = (ScanResult) o;
        // Two results for the same package are equal even with different MD5s or scores; this
        // result's package name must not be null.
        return this.packageName.equals(that.packageName);
    }

}
