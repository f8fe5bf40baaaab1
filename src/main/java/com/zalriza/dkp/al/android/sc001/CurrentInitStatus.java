package com.zalriza.dkp.al.android.sc001;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The steps still open in the start-up chain, kept across a re-creation of the screen
 * ("mcurrentInitStatus"). SC000 reads the first set of names, SC001 the second.
 */
public class CurrentInitStatus implements Parcelable {

    // SC000
    public boolean needToUpdateApp = false;
    public boolean needToInstallGc = false;
    public boolean settingPermission = false;
    public boolean needToChooseAppLang = false;
    public boolean needToChoosePinLock = false;
    public boolean needPinCheck = false;
    public boolean needAppLocaleChoice = false;
    public boolean needToJoin = false;
    public String gcMarketLink = null;

    // SC001
    public boolean deviceOk = false;
    public boolean appUpdateRequired = false;
    public boolean forceUpdateRequired = false;
    public boolean approveRequired = false;
    public boolean setPinRequired = false;
    public boolean instCertRequired = false;
    public boolean selectCertRequired = false;
    public boolean instLDAPRequired = false;
    public String updateUrl = null;

    public CurrentInitStatus() {
    }

    protected CurrentInitStatus(Parcel in) {
        needToUpdateApp = in.readByte() != 0;
        needToInstallGc = in.readByte() != 0;
        settingPermission = in.readByte() != 0;
        needToChooseAppLang = in.readByte() != 0;
        needToChoosePinLock = in.readByte() != 0;
        needPinCheck = in.readByte() != 0;
        needAppLocaleChoice = in.readByte() != 0;
        needToJoin = in.readByte() != 0;
        deviceOk = in.readByte() != 0;
        appUpdateRequired = in.readByte() != 0;
        forceUpdateRequired = in.readByte() != 0;
        approveRequired = in.readByte() != 0;
        setPinRequired = in.readByte() != 0;
        instCertRequired = in.readByte() != 0;
        selectCertRequired = in.readByte() != 0;
        instLDAPRequired = in.readByte() != 0;
        gcMarketLink = in.readString();
        updateUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (needToUpdateApp ? 1 : 0));
        dest.writeByte((byte) (needToInstallGc ? 1 : 0));
        dest.writeByte((byte) (settingPermission ? 1 : 0));
        dest.writeByte((byte) (needToChooseAppLang ? 1 : 0));
        dest.writeByte((byte) (needToChoosePinLock ? 1 : 0));
        dest.writeByte((byte) (needPinCheck ? 1 : 0));
        dest.writeByte((byte) (needAppLocaleChoice ? 1 : 0));
        dest.writeByte((byte) (needToJoin ? 1 : 0));
        dest.writeByte((byte) (deviceOk ? 1 : 0));
        dest.writeByte((byte) (appUpdateRequired ? 1 : 0));
        dest.writeByte((byte) (forceUpdateRequired ? 1 : 0));
        dest.writeByte((byte) (approveRequired ? 1 : 0));
        dest.writeByte((byte) (setPinRequired ? 1 : 0));
        dest.writeByte((byte) (instCertRequired ? 1 : 0));
        dest.writeByte((byte) (selectCertRequired ? 1 : 0));
        dest.writeByte((byte) (instLDAPRequired ? 1 : 0));
        dest.writeString(gcMarketLink);
        dest.writeString(updateUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrentInitStatus> CREATOR = new Creator<CurrentInitStatus>() {
        @Override
        public CurrentInitStatus createFromParcel(Parcel in) {
            return new CurrentInitStatus(in);
        }

        @Override
        public CurrentInitStatus[] newArray(int size) {
            return new CurrentInitStatus[size];
        }
    };
}
