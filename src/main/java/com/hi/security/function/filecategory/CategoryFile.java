/*
 * Parcelable record of one file in a category listing, holding its type, name, parent, path, size,
 * modified time and selection flag; writeToParcel and the private Parcel constructor must keep the
 * same field order.
 */
package com.hi.security.function.filecategory;

import android.os.Parcel;
import android.os.Parcelable;

import com.hi.security.function.clean.file.FileType;

/**
 * 分类子文件
 *
 */
public class CategoryFile implements Parcelable {
	//类型
	public FileType type;
	// 名字
	public String name;
	// 父类
	public String parent;
	// 路径
	public String path;
	// 大小
	public long size;
	// 上次修改时间
	public long lastModifyTime;
	// 是否选择
	public boolean selected;
	
	public CategoryFile() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The type comes back by ordinal,
	 * so writer and reader need the same FileType constant order, and an out-of-range ordinal
	 * throws.
	 */
	private CategoryFile(Parcel in) {
		name = in.readString();
		parent = in.readString();
		path = in.readString();
		size = in.readLong();
		lastModifyTime = in.readLong();
		// selected travels as one byte, 1 for true and 0 for false.
		selected = in.readByte() == 1;
		type = FileType.values()[in.readInt()];
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(parent);
		dest.writeString(path);
		dest.writeLong(size);
		dest.writeLong(lastModifyTime);
		dest.writeByte((byte) (selected ? 1 : 0));
		// The enum is written by ordinal, so type must be non-null before writing.
		dest.writeInt(type.ordinal());
	}
	
	@Override
	public String toString() {
		return "CategoryFile [mType=" + type + ", mName=" + name + ", mParent="
				+ parent + ", mPath=" + path + ", mSize=" + size
				+ ", mLastModifyTime=" + lastModifyTime + "]";
	}
	
	public static final Parcelable.Creator<CategoryFile> CREATOR
			= new Parcelable.Creator<CategoryFile>() {
		public CategoryFile createFromParcel(Parcel in) {
			return new CategoryFile(in);
		}
	
		public CategoryFile[] newArray(int size) {
			return new CategoryFile[size];
		}
	};
}
