package com.zalriza.dkp.al.android.x.co.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Paths of the images shared into the app, handed to the boxing screen in a Bundle
 * (key VALUE_IMAGEMULTI_PARCEL).
 */
public class CommonParcelParam implements Parcelable {

    public ArrayList<String> imagePaths;

    public CommonParcelParam() {
        imagePaths = new ArrayList<String>();
    }

    private CommonParcelParam(Parcel in) {
        imagePaths = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(imagePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommonParcelParam> CREATOR = new Creator<CommonParcelParam>() {
        @Override
        public CommonParcelParam createFromParcel(Parcel in) {
            return new CommonParcelParam(in);
        }

        @Override
        public CommonParcelParam[] newArray(int size) {
            return new CommonParcelParam[size];
        }
    };
}
