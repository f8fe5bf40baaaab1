package com.zalriza.dkp.al.android.common;

/**
 * Keys of the static preferences (TransBoxApplication.prefs) and of the TinyDB lists.
 */
public class Constant {

    // name of the static preferences file
    public static final String transboxKey = "com.zalriza.dkp.al.android";

    // SMS verification in progress (SC003, SC029)
    public static final String smsAuthStatusKey = "SMS_AUTH_STATUS";
    public static final String smsAuthRemainTimeKey = "SMS_AUTH_REMAIN_TIME";
    public static final String smsAuthValidTimeKey = "SMS_AUTH_VALID_TIME";
    public static final String smsAuthPhoneNumberKey = "SMS_AUTH_PHONE_NUMBER";
    public static final String smsAuthSequenceKey = "SMS_AUTH_SEQUENCE";
    public static final String smsAuthCountryCodeKey = "SMS_AUTH_COUNTRY_CODE";
    public static final String smsAuthCountryNumberKey = "SMS_AUTH_COUNTRY_NUMBER";
    public static final String smsAuthCountryNameKey = "SMS_AUTH_COUNTRY_NAME";

    // SMS verification in progress, PC-mobile (X002)
    public static final String xSmsAuthStatusKey = "X_SMS_AUTH_STATUS";
    public static final String xSmsAuthRemainTimeKey = "X_SMS_AUTH_REMAIN_TIME";
    public static final String xSmsAuthValidTimeKey = "X_SMS_AUTH_VALID_TIME";
    public static final String xSmsAuthAccountIdKey = "X_SMS_AUTH_ACCOUNT_ID";
    public static final String xSmsAuthTypeKey = "X_SMS_AUTH_TYPE";
    public static final String xSmsAuthTokenKey = "X_SMS_AUTH_TOKEN";
    public static final String xSmsAuthSentToKey = "X_SMS_AUTH_SENT_TO";

    // e-mail verification in progress (X029 writes AUTH_STATE, X000 reads xEmailAuthStatusKey: one key)
    public static final String AUTH_STATE = "X_EMAIL_AUTH_STATE";
    public static final String xEmailAuthStatusKey = AUTH_STATE;
    public static final String AUTH_TOKEN = "X_EMAIL_AUTH_TOKEN";
    public static final String SAVED_TIME = "X_EMAIL_AUTH_SAVED_TIME";
    public static final String REMAINING_TIME = "X_EMAIL_AUTH_REMAINING_TIME";

    // sign-up form kept while the e-mail is verified (X029)
    public static final String SIGNUP_EMAIL = "SIGNUP_EMAIL";
    public static final String SIGNUP_FIRST_NAME = "SIGNUP_FIRST_NAME";
    public static final String SIGNUP_LAST_NAME = "SIGNUP_LAST_NAME";
    public static final String SIGNUP_PASSWORD = "SIGNUP_PASSWORD";
    public static final String SIGNUP_PHOTO_PATH = "SIGNUP_PHOTO_PATH";

    // TinyDB: last recipients and life end type; the user's own keys are set at login (X000, X002)
    public static String tinySavedAuthListKey = "TINYSAVED_AUTHLIST";
    public static String tinySavedDestructionTypeKey = "TINYSAVED_DESTRUCTION_TYPE";
    public static final String RECENT_RECIPIENTS = "RECENT_RECIPIENTS";
    public static final String LIFE_END_TYPE = "LIFE_END_TYPE";
    public static final String CONTACT_HISTORY_KEY = "CONTACT_HISTORY";
    public static final String LIFE_END_TYPE_KEY = "LIFE_END_TYPE_X023";

    // crop shape for PictureChoose.startCrop
    public static final String rectTypeKey = "RECT";
}
