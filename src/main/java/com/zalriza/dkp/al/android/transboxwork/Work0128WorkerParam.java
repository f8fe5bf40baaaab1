/*
 * Holds the session key for Work0128Worker and writes it to a Parcel as one string.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0128WorkerParam implements Parcelable {

	public String sessionKey = null;

	public Work0128WorkerParam() {

	}

	private Work0128WorkerParam(Parcel in) {
		// readString returns null when null was written, so an unset sessionKey comes back as
		// null.
		sessionKey = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sessionKey);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Work0128WorkerParam> CREATOR = new Parcelable.Creator<Work0128WorkerParam>() {
		public Work0128WorkerParam createFromParcel(Parcel in) {
			return new Work0128WorkerParam(in);
		}

		public Work0128WorkerParam[] newArray(int size) {
			return new Work0128WorkerParam[size];
		}
	};

}
