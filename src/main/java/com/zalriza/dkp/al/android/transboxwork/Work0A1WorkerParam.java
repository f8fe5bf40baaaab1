/*
 * Holds the code and the data-key request sequence for Work0A1Worker, both as strings, and moves
 * them across a Parcel.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0A1WorkerParam implements Parcelable {

	public String transBoxCode = null;
	/**
	 * Stored and parcelled as a String, so a null sequence is written and read back as null.
	 */
	public String dataKeyRequestSeq = null;

	public Work0A1WorkerParam() {

	}

	/**
	 * transBoxCode must be read before dataKeyRequestSeq to match writeToParcel.
	 */
	private Work0A1WorkerParam(Parcel in) {
		transBoxCode = in.readString();
		dataKeyRequestSeq = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transBoxCode);
		// This write order fixes the read order in the private constructor, so a new field must be
		// appended to both in the same place.
		dest.writeString(dataKeyRequestSeq);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Work0A1WorkerParam> CREATOR = new Parcelable.Creator<Work0A1WorkerParam>() {
		public Work0A1WorkerParam createFromParcel(Parcel in) {
			return new Work0A1WorkerParam(in);
		}

		public Work0A1WorkerParam[] newArray(int size) {
			return new Work0A1WorkerParam[size];
		}
	};

}
