/*
 * Carries one app's notification-filter entry (package name, display label and on/off flag) and
 * lets Android pass it between components as a Parcel.
 */
package com.hi.security.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationAppBean implements Parcelable {
	public String packageName;
	public String label;
	public boolean enabled;

	/**
	 * Reads the fields in the same order writeToParcel writes them, and enabled comes back true
	 * for any nonzero byte.
	 */
	protected NotificationAppBean(Parcel in) {
		packageName = in.readString();
		label = in.readString();
		enabled = in.readByte() != 0;
	}

	public NotificationAppBean() {
	}

	public static final Creator<NotificationAppBean> CREATOR = new Creator<NotificationAppBean>() {

		@Override
		public NotificationAppBean createFromParcel(Parcel parcel) {
			return new NotificationAppBean(parcel);
		}

		@Override
		public NotificationAppBean[] newArray(int size) {
			return new NotificationAppBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(label);
		// The flag travels as byte 1 or 0.
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return packageName + ":" + label + " " + enabled ;
	}
}
