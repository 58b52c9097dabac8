package com.hi.security.scan.result.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ScanResultItem;

/**
 * A virus found by a scan (result type 0). With kind 0 the bean is no virus but the summary of a
 * clean scan, carrying only scannedCount.
 */
public class VirusBean extends ScanResultItem implements Parcelable {
    // 1 a found virus, 0 the "no virus" summary
    public int kind = 1;
    public String appName;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String md5;
    // The cloud score; 7 or more is a virus
    public int level;
    public String virusId;
    public String virusName;
    public String virusType;
    // Lines describing the threat
    public String[] summary;
    public long installTime;
    // Apps sent to the cloud in the scan (summary bean only)
    public int scannedCount;
    // Installer package (deep scan)
    public String source;
    // Set once the user cancelled its uninstall
    public boolean checked;
    public String[] apkPaths;

    public VirusBean() {
        super(0);
    }

    protected VirusBean(Parcel in) {
        super(0);
        kind = in.readInt();
        appName = in.readString();
        packageName = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        md5 = in.readString();
        level = in.readInt();
        virusId = in.readString();
        virusName = in.readString();
        virusType = in.readString();
        summary = in.createStringArray();
        installTime = in.readLong();
        scannedCount = in.readInt();
        source = in.readString();
        checked = in.readInt() != 0;
        apkPaths = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(md5);
        dest.writeInt(level);
        dest.writeString(virusId);
        dest.writeString(virusName);
        dest.writeString(virusType);
        dest.writeStringArray(summary);
        dest.writeLong(installTime);
        dest.writeInt(scannedCount);
        dest.writeString(source);
        dest.writeInt(checked ? 1 : 0);
        dest.writeStringArray(apkPaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VirusBean> CREATOR = new Creator<VirusBean>() {
        @Override
        public VirusBean createFromParcel(Parcel in) {
            return new VirusBean(in);
        }

        @Override
        public VirusBean[] newArray(int size) {
            return new VirusBean[size];
        }
    };
}
