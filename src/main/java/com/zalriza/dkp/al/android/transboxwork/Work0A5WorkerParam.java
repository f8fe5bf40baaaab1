/*
 * Holds the query for Work0A5Worker and parcels it as one string.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0A5WorkerParam implements Parcelable {

	public String query = null;

	public Work0A5WorkerParam() {

	}

	private Work0A5WorkerParam(Parcel in) {
		// A null query written by writeToParcel is read back as null, so the worker receives
		// exactly the value that was set.
		query = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(query);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Work0A5WorkerParam> CREATOR = new Parcelable.Creator<Work0A5WorkerParam>() {
		public Work0A5WorkerParam createFromParcel(Parcel in) {
			return new Work0A5WorkerParam(in);
		}

		public Work0A5WorkerParam[] newArray(int size) {
			return new Work0A5WorkerParam[size];
		}
	};
}
