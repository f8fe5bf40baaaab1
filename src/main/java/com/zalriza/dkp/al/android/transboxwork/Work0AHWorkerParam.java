/*
 * Carries no values. writeToParcel writes nothing and the private constructor reads nothing, so
 * every round trip produces a new empty object.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AHWorkerParam implements Parcelable {
	
	public Work0AHWorkerParam() {
	}
	
	private Work0AHWorkerParam(Parcel in) {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	/**
	 * Android calls this creator to rebuild an instance from a Parcel and to allocate arrays.
	 */
	public static final Parcelable.Creator<Work0AHWorkerParam> CREATOR = new Parcelable.Creator<Work0AHWorkerParam>() {
		@Override
		public Work0AHWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0AHWorkerParam readFromParcel(Parcel in) {
			return new Work0AHWorkerParam(in);
		}

		@Override
		public Work0AHWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0AHWorkerParam[] newArrayOfSize(int size) {
			return new Work0AHWorkerParam[size];
		}
	};
}
