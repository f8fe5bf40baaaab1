/*
 * Carries the key for Work0AAWorker and lets Android flatten and rebuild it through a Parcel. The
 * key is the only value written and read, so the order cannot drift.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AAWorkerParam implements Parcelable {
	/**
	 * Starts null; writeString and readString carry the null through a Parcel.
	 */
	public String key = null;
	
	public Work0AAWorkerParam() {
	}
	
	private Work0AAWorkerParam(Parcel in) {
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

	public static final Parcelable.Creator<Work0AAWorkerParam> CREATOR = new Parcelable.Creator<Work0AAWorkerParam>() {
		@Override
		public Work0AAWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0AAWorkerParam readFromParcel(Parcel in) {
			return new Work0AAWorkerParam(in);
		}

		@Override
		public Work0AAWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0AAWorkerParam[] newArrayOfSize(int size) {
			return new Work0AAWorkerParam[size];
		}
	};

}
