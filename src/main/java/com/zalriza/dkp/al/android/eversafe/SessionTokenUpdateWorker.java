/*
 * Keeps the device's Settings.Secure ANDROID_ID in a static field and a session token on each
 * worker instance. getAndroidId reads the id lazily and reads it again while the cached value is
 * empty, so it always returns a non-null string. createToken and refreshToken put a fresh blank
 * token on the worker. The inner task's completion callback then fills or clears that token,
 * mirrors the outcome into the application's pending credentials and raises the finished flag.
 */
package com.zalriza.dkp.al.android.eversafe;

import android.content.Context;
import android.provider.Settings;

import com.zalriza.dkp.al.android.TransBoxApplication;

import kr.co.zalvevik.eversafe.EversafeHelper;

/**
 * Holds the Eversafe session token and the device's android id.
 */
public class SessionTokenUpdateWorker {

    private GetTokenTask tokenTask = null;
    private SessionToken token = null;
    /**
     * Raised to true by the task's onPostExecute and onCancelled callbacks.
     */
    private boolean finished = false;

    public SessionTokenUpdateWorker() {
    }

    /**
     * Static cache shared by every caller: null means it has never been read, and an empty string
     * means the read failed or returned nothing.
     */
    public static String androidId;

    public static final void initAndroidId(Context context) {
        try {
            // Any exception leaves androidId as it was, so it can stay null and getAndroidId will
            // read it again.
            androidId = Settings.Secure.getString(TransBoxApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
        }
    }

    public static String getAndroidId() {
        if (null == androidId) {  // not yet called
            try {
                androidId = Settings.Secure.getString(TransBoxApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            catch (Exception e) {
                androidId = "";
            }
            // Normalising null to an empty string means the next call takes the retry branch
            // instead of the first-read branch.
            if (null == androidId) { androidId = ""; }
        }
        else if (androidId.equals("")) {  // called, but empty
            // Retry.
            try {
                androidId = Settings.Secure.getString(TransBoxApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            catch (Exception e) {
                androidId = "";
            }
            if (null == androidId) { androidId = ""; }
        }

        return androidId;
    }


    public SessionToken createToken() {
        SessionToken token = new SessionToken();

        // The task callbacks write through owner.token, so the object returned here is the one
        // that later receives the session values.
        this.token = token;
        return token;
    }

    /**
     * Like createToken, this replaces the worker's token with a new blank one and returns it.
     */
    public SessionToken refreshToken(int timeout) {
        SessionToken token = new SessionToken();

        this.token = token;
        return token;
    }

    public static final void doNothing() { }

    /**
     * Wrapper of GetSessionTokenTask.
     */
    private class GetTokenTask extends EversafeHelper.GetSessionTokenTask {

        /**
         * This is the worker whose token and finished flag the callbacks write to, so it must be
         * set before the task completes.
         */
        SessionTokenUpdateWorker owner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only "ok" stores the session id and token. "fail", "timeover", "cancelled",
            // "invalid" and any exception blank both fields and clear the pending credentials. Any
            // other result string leaves the token untouched.
            try {
                if ("ok".equals(result)) {
                    owner.token.sessionId = super.session_id;
                    owner.token.authToken = super.token;

                    // 마지막 얻은 시간과 토큰을 저장한다.
                    TransBoxApplication.instance.updateLastSeenTime();
                    TransBoxApplication.instance.setPendingCredentials(super.session_id, super.token);
                }
                else if ("fail".equals(result)) {
                    owner.token.sessionId = "";
                    owner.token.authToken = "";
                    TransBoxApplication.instance.setPendingCredentials("", "");  // 진행 중인 값이 없음.
                }
                else if ("timeover".equals(result)) {
                    owner.token.sessionId = "";
                    owner.token.authToken = "";
                    TransBoxApplication.instance.setPendingCredentials("", "");  // 진행 중인 값이 없음.
                }
                else if ("cancelled".equals(result)) {
                    owner.token.sessionId = "";
                    owner.token.authToken = "";
                    TransBoxApplication.instance.setPendingCredentials("", "");
                }
                else if ("invalid".equals(result)) {
                    owner.token.sessionId = "";
                    owner.token.authToken = "";
                    TransBoxApplication.instance.setPendingCredentials("", "");
                }
            }
            catch (Exception e) {
                owner.token.sessionId = "";
                owner.token.authToken = "";
                TransBoxApplication.instance.setPendingCredentials("", "");
            }

            // This runs whatever the result, including unrecognised strings and the exception
            // path.
            owner.finished = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation leaves the token as it was but still marks the worker finished.
            owner.finished = true;
        }

    }

}
