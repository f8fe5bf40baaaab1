/*
 * Carries no values. writeToParcel writes nothing and the Parcel constructor reads nothing, so a
 * round trip through a Parcel yields a new empty instance.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AFWorkerParam implements Parcelable {
	
	public Work0AFWorkerParam() {
	}
	
	private Work0AFWorkerParam(Parcel in) {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel and to size arrays of them.
	 */
	public static final Parcelable.Creator<Work0AFWorkerParam> CREATOR = new Parcelable.Creator<Work0AFWorkerParam>() {
		@Override
		public Work0AFWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0AFWorkerParam readFromParcel(Parcel in) {
			return new Work0AFWorkerParam(in);
		}

		@Override
		public Work0AFWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0AFWorkerParam[] newArrayOfSize(int size) {
			return new Work0AFWorkerParam[size];
		}
	};
}
