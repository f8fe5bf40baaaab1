/*
 * Holds two long ids and an int count for Work0A6Worker and parcels them as primitives in a fixed
 * order.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0A6WorkerParam implements Parcelable {

	/**
	 * The worker sends these zero defaults unchanged if the caller sets nothing.
	 */
	public long fromId = 0L;
	public long toId = 0L;
	public int count = 0;

	public Work0A6WorkerParam() {

	}

	private Work0A6WorkerParam(Parcel in) {
		// The order long, long, int must mirror writeToParcel, because a mismatch would misread
		// every later value.
		fromId = in.readLong();
		toId = in.readLong();
		count = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fromId);
		dest.writeLong(toId);
		dest.writeInt(count);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Work0A6WorkerParam> CREATOR = new Parcelable.Creator<Work0A6WorkerParam>() {
		public Work0A6WorkerParam createFromParcel(Parcel in) {
			return new Work0A6WorkerParam(in);
		}

		public Work0A6WorkerParam[] newArray(int size) {
			return new Work0A6WorkerParam[size];
		}
	};
}
