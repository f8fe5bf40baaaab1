package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A box sent again without encryption (kept in TransBoxWorkActivity.retainedArWorkParam), under the names SC01BActivity sets.
 */
public class Work0ARWorkerParam implements Parcelable {

    public String transBoxCode = null;
    public String periodCode = null;
    public String alarmFlag = null;
    public String aesKey = null;
    public String memoOne = null;
    public String memoTwo = null;
    public String memoThree = null;
    public String memoFour = null;
    public String memoFive = null;
    public String text = null;
    public List<String> images = new ArrayList<String>();
    public List<String> videos = new ArrayList<String>();
    public List<String> docNames = new ArrayList<String>();
    public List<String> docs = new ArrayList<String>();
    public List<String> audioNames = new ArrayList<String>();
    public List<String> audios = new ArrayList<String>();

    public Work0ARWorkerParam() {
    }

    private Work0ARWorkerParam(Parcel parcel) {
        transBoxCode = parcel.readString();
        periodCode = parcel.readString();
        alarmFlag = parcel.readString();
        aesKey = parcel.readString();
        memoOne = parcel.readString();
        memoTwo = parcel.readString();
        memoThree = parcel.readString();
        memoFour = parcel.readString();
        memoFive = parcel.readString();
        text = parcel.readString();
        parcel.readStringList(images);
        parcel.readStringList(videos);
        parcel.readStringList(docNames);
        parcel.readStringList(docs);
        parcel.readStringList(audioNames);
        parcel.readStringList(audios);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
        parcel.writeString(periodCode);
        parcel.writeString(alarmFlag);
        parcel.writeString(aesKey);
        parcel.writeString(memoOne);
        parcel.writeString(memoTwo);
        parcel.writeString(memoThree);
        parcel.writeString(memoFour);
        parcel.writeString(memoFive);
        parcel.writeString(text);
        parcel.writeStringList(images);
        parcel.writeStringList(videos);
        parcel.writeStringList(docNames);
        parcel.writeStringList(docs);
        parcel.writeStringList(audioNames);
        parcel.writeStringList(audios);
    }

    public static final Creator<Work0ARWorkerParam> CREATOR = new Creator<Work0ARWorkerParam>() {
        @Override
        public Work0ARWorkerParam createFromParcel(Parcel parcel) {
            return new Work0ARWorkerParam(parcel);
        }

        @Override
        public Work0ARWorkerParam[] newArray(int size) {
            return new Work0ARWorkerParam[size];
        }
    };
}
