package com.zalriza.dkp.al.android.common.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payload of the in-app broadcasts (Bundle key KEY_PARCELABLE_PARAM): public String fields.
 */
public class ObjParcelable implements Parcelable {

	public String type = null;
	public String key = null;
	public String action = null;
	public String command = null;
	public String value = null;
	public String code = null;
	public String boxCode = null;
	public String data = null;
	public String count = null;
	public String keyRequestCount = null;
	public String kind = null;
	public String position = null;
	public String plusMiner = null;

	public ObjParcelable() {
	}

	protected ObjParcelable(Parcel in) {
		type = in.readString();
		key = in.readString();
		action = in.readString();
		command = in.readString();
		value = in.readString();
		code = in.readString();
		boxCode = in.readString();
		data = in.readString();
		count = in.readString();
		keyRequestCount = in.readString();
		kind = in.readString();
		position = in.readString();
		plusMiner = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(key);
		dest.writeString(action);
		dest.writeString(command);
		dest.writeString(value);
		dest.writeString(code);
		dest.writeString(boxCode);
		dest.writeString(data);
		dest.writeString(count);
		dest.writeString(keyRequestCount);
		dest.writeString(kind);
		dest.writeString(position);
		dest.writeString(plusMiner);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ObjParcelable> CREATOR = new Creator<ObjParcelable>() {
		@Override
		public ObjParcelable createFromParcel(Parcel in) {
			return new ObjParcelable(in);
		}

		@Override
		public ObjParcelable[] newArray(int size) {
			return new ObjParcelable[size];
		}
	};
}
