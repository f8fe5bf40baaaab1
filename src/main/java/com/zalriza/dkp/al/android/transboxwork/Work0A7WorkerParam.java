/*
 * Carries the one key string that Work0A7Worker sends, and lets Android flatten it into a Parcel
 * and rebuild it. The key is the only value written and read, so the two sides stay in step.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0A7WorkerParam implements Parcelable {
	/**
	 * Null until the caller sets it; writeString and readString carry a null through the Parcel
	 * unchanged.
	 */
	public String key = null;
	
	public Work0A7WorkerParam() {
	}
	
	private Work0A7WorkerParam(Parcel in) {
		this.key = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
	}
	
	public static final Parcelable.Creator<Work0A7WorkerParam> CREATOR = new Parcelable.Creator<Work0A7WorkerParam>() {
		@Override
		public Work0A7WorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0A7WorkerParam readFromParcel(Parcel in) {
			return new Work0A7WorkerParam(in);
		}

		@Override
		public Work0A7WorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0A7WorkerParam[] newArrayOfSize(int size) {
			return new Work0A7WorkerParam[size];
		}
	};
}
