/*
 * Bundles a user id, push token and device token for push registration before login, and parcels
 * them. The no-argument constructor sets empty-string defaults. The readString and writeString
 * calls share one order, userId, pushToken, deviceToken, which both sides must keep.
 */
package com.zalriza.dkp.al.android.x.co.wt;

import android.os.Parcel;
import android.os.Parcelable;

public class XWorkPushRegBeforeLoginParam implements Parcelable {

    public String userId;
    public String pushToken;
    public String deviceToken;

    public XWorkPushRegBeforeLoginParam() {
        super();

        userId = "";
        pushToken = "";
        deviceToken = "";
    }

    /**
     * 引数のパーセルからフィールドを復元するコンストラクタ。
     *
     * @param in パーセル
     */
    private XWorkPushRegBeforeLoginParam(Parcel in) {
        // Each field takes whatever the parcel holds, including null if null was written.
        userId = in.readString();
        pushToken = in.readString();
        deviceToken = in.readString();
    }

    /**
     * パーセルにフィールドを書き込みます。
     *
     * @param dest パーセル
     * @param flag 詳細はAPIリファレンス参照
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Changing the order or count of writes here needs the same change in the Parcel
        // constructor, or fields are read into the wrong slots.
        dest.writeString(userId);
        dest.writeString(pushToken);
        dest.writeString(deviceToken);
    }

    /**
     * 未使用。
     *
     * @return 0
     * @see android.os.Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * パーセルからインスタンスを生成するクリエータです。
     *
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<XWorkPushRegBeforeLoginParam> CREATOR = new Parcelable.Creator<XWorkPushRegBeforeLoginParam>() {
        public XWorkPushRegBeforeLoginParam createFromParcel(Parcel in) {
            return new XWorkPushRegBeforeLoginParam(in);
        }

        public XWorkPushRegBeforeLoginParam[] newArray(int size) {
            return new XWorkPushRegBeforeLoginParam[size];
        }
    };
}
