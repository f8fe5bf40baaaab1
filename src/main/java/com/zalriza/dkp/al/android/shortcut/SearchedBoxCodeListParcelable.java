/*
 * Wraps a list of SearchedBoxCode so it can be passed through a Parcel. writeToParcel writes codes
 * as a typed list, and CREATOR rebuilds it through the private constructor using
 * SearchedBoxCode.CREATOR, so element order survives the round trip.
 */
package com.zalriza.dkp.al.android.shortcut;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchedBoxCodeListParcelable implements Parcelable {

    public static final Parcelable.Creator<SearchedBoxCodeListParcelable> CREATOR = new Parcelable.Creator<SearchedBoxCodeListParcelable>() {
        @Override
        public SearchedBoxCodeListParcelable createFromParcel(Parcel source) {
            return new SearchedBoxCodeListParcelable(source);
        }

        @Override
        public SearchedBoxCodeListParcelable[] newArray(int size) {
            return new SearchedBoxCodeListParcelable[size];
        }
    };

    /**
     * The only constructor, so instances come only from CREATOR; the field initializer has already
     * run, so entries are appended to an empty list.
     */
    private SearchedBoxCodeListParcelable(Parcel in) {
        in.readTypedList(codes, SearchedBoxCode.CREATOR);
    }

    public final List<SearchedBoxCode> codes = new ArrayList<SearchedBoxCode>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(codes);
    }
}
