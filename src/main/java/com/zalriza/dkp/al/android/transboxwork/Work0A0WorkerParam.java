/*
 * Makes the lookup code parcelable so it can be handed to Work0A0Worker, writing it as a single
 * string.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the lookup transBoxCode; null is kept through the parcel round trip.
 */
public class Work0A0WorkerParam implements Parcelable {

	public String transBoxCode = null;

	public Work0A0WorkerParam() {

	}

	private Work0A0WorkerParam(Parcel in) {
		transBoxCode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transBoxCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcelable contract looks up this static CREATOR field to rebuild instances.
	 * createFromParcel uses the private constructor, so its read order must follow writeToParcel.
	 */
	public static final Parcelable.Creator<Work0A0WorkerParam> CREATOR = new Parcelable.Creator<Work0A0WorkerParam>() {
		public Work0A0WorkerParam createFromParcel(Parcel in) {
			return new Work0A0WorkerParam(in);
		}

		public Work0A0WorkerParam[] newArray(int size) {
			return new Work0A0WorkerParam[size];
		}
	};

}
