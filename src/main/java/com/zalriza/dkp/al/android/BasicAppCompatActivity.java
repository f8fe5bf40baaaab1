package com.zalriza.dkp.al.android;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupNotiClose;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.X000Activity;

/**
 * Handle exception to application and common method
 */
public class BasicAppCompatActivity extends AppCompatActivity {
    private TransBoxApplication mTransBoxApplicationContext;

    protected int PERMISSIONS_TYPE_RECEIVE_SMS = 10;
    protected int PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO = 11;
    protected int PERMISSIONS_TYPE_CAMERA = 12;
    protected int PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE = 13;
    protected int PERMISSIONS_TYPE_READ_PHONE_STATE = 14;
    protected int PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE = 15;
    protected int PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE = 16;
    protected int PERMISSIONS_TYPE_READ_CONTACTS = 17;

    protected boolean mShouldShow = false;
    protected boolean mGotoPermission = false;

    protected int CURRENT_PERMISSION_TYPE = 0;

    protected boolean checkPermission(int kind) {

        try {

            int nLevel = Build.VERSION.SDK_INT;
            // Runtime requests happen only when the device is on API 23 or later and the app
            // targets API 26 or later. In every other case the method reports the permission as
            // granted without asking.
            if (nLevel < Build.VERSION_CODES.M || TransBoxApplication.targetSdkVersion < Build.VERSION_CODES.O) {
                // no runtime permission check needed
                return true;
            }

            // This is remembered so that onResume can run the same check again after the user
            // comes back from the settings screen.
            CURRENT_PERMISSION_TYPE = kind;

            if (kind == PERMISSIONS_TYPE_READ_PHONE_STATE) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this, permission.READ_PHONE_STATE);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    String[] permissions = {permission.READ_PHONE_STATE};
                    try {
                        // The listener is told before the system dialog opens. Any failure in it
                        // is ignored so that the request still goes out.
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    // A false return means the request is still pending. The outcome reaches
                    // onRequestPermissionsResult with this kind as the request code.
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_READ_PHONE_STATE);
                    return false;
                }
                // mGotoPermission is set only by the Yes button of the go-to-settings popups. If
                // the permission was granted in settings, it is requested once more and the flag
                // is cleared.
                if (mGotoPermission) {
                    mGotoPermission = false;
                    String[] permissions = {permission.READ_PHONE_STATE};
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_READ_PHONE_STATE);
                }
                return true;
            }

            if (kind == PERMISSIONS_TYPE_RECEIVE_SMS) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this, permission.RECEIVE_SMS);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    String[] permissions = {permission.RECEIVE_SMS};
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_RECEIVE_SMS);
                    return false;
                }
                if (mGotoPermission) {
                    mGotoPermission = false;
                    String[] permissions = {permission.RECEIVE_SMS};
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_RECEIVE_SMS);
                }
                return true;
            }

            if (kind == PERMISSIONS_TYPE_CAMERA) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.CAMERA);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                // The rationale flag is read before the request. Once the request is shown, the
                // system may report a different value.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.CAMERA);
                if (!isGranted) {
                    String[] permissions = {permission.CAMERA};
                    if (shouldShow) {
                        // mShouldShow is left for the result handler. It records whether the
                        // system would show a rationale for this permission.
                        mShouldShow = true;
                    } else {
                        mShouldShow = false;
                    }
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA);
                    return false;
                }
                if (mGotoPermission) {
                    mGotoPermission = false;
                    String[] permissions = {permission.CAMERA};
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA);
                }
                return true;
            }

            if (kind == PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.WRITE_EXTERNAL_STORAGE);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.WRITE_EXTERNAL_STORAGE);
                if (!isGranted) {
                    String[] permissions = {permission.WRITE_EXTERNAL_STORAGE};
                    if (shouldShow) {
                        mShouldShow = true;
                    } else {
                        mShouldShow = false;
                    }
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE);
                    return false;
                }
                if (mGotoPermission) {
                    mGotoPermission = false;
                    String[] permissions = {permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE);
                }
                return true;
            }

            if (kind == PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.CAMERA);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.CAMERA);
                int permissionResult_audio = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.RECORD_AUDIO);
                boolean isGranted_audio = permissionResult_audio == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow_audio = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.RECORD_AUDIO);
                // Only the permissions still missing are requested. For example, if camera is
                // granted and audio is not, the array is {RECORD_AUDIO}.
                if (!(isGranted == true && isGranted_audio == true)) {
                    String[] permissions = null;
                    if (isGranted == true && isGranted_audio == false) {
                        permissions = new String[]{permission.RECORD_AUDIO};
                    } else if (isGranted == false && isGranted_audio == true) {
                        permissions = new String[]{permission.CAMERA};
                    } else if (isGranted == false && isGranted_audio == false) {
                        permissions = new String[]{permission.CAMERA, permission.RECORD_AUDIO};
                    }
                    // The rationale flag is true if any one of the checked permissions would show
                    // a rationale.
                    if (shouldShow || shouldShow_audio) {
                        mShouldShow = true;
                    } else {
                        mShouldShow = false;
                    }
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO);
                    return false;
                } else {
                    if (mGotoPermission) {
                        mGotoPermission = false;
                        String[] permissions = {permission.CAMERA, permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO);
                    }
                    return true;
                }
            }


            if (kind == PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.CAMERA);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.CAMERA);

                int permissionResult_audio = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.RECORD_AUDIO);
                boolean isGranted_audio = permissionResult_audio == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow_audio = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.RECORD_AUDIO);

                int permissionResult_write = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.WRITE_EXTERNAL_STORAGE);
                boolean isGranted_write = permissionResult_write == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow_write = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.WRITE_EXTERNAL_STORAGE);
                // With three permissions there are eight grant states. The seven branches below
                // cover every state except all granted, so the array is never null when it is
                // requested.
                if (!(isGranted == true && isGranted_audio == true && isGranted_write == true)) {
                    String[] permissions = null;
                    if (isGranted == true && isGranted_audio == true && isGranted_write == false) {
                        permissions = new String[]{permission.WRITE_EXTERNAL_STORAGE};
                    } else if (isGranted == true && isGranted_audio == false && isGranted_write == true) {
                        permissions = new String[]{permission.RECORD_AUDIO};
                    } else if (isGranted == true && isGranted_audio == false && isGranted_write == false) {
                        permissions = new String[]{permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE};
                    } else if (isGranted == false && isGranted_audio == true && isGranted_write == true) {
                        permissions = new String[]{permission.CAMERA};
                    } else if (isGranted == false && isGranted_audio == true && isGranted_write == false) {
                        permissions = new String[]{permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE};
                    } else if (isGranted == false && isGranted_audio == false && isGranted_write == true) {
                        permissions = new String[]{permission.CAMERA, permission.RECORD_AUDIO};
                    } else if (isGranted == false && isGranted_audio == false && isGranted_write == false) {
                        permissions = new String[]{permission.CAMERA, permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE};
                    }
                    // Same as for two permissions: one rationale among the three is enough to set
                    // mShouldShow.
                    if (shouldShow || shouldShow_audio || shouldShow_write) {
                        mShouldShow = true;
                    } else {
                        mShouldShow = false;
                    }
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE);
                    return false;
                } else {
                    if (mGotoPermission) {
                        mGotoPermission = false;
                        String[] permissions = {permission.CAMERA, permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
            }

            if (kind == PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.CAMERA);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.CAMERA);

                int permissionResult_write = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.WRITE_EXTERNAL_STORAGE);
                boolean isGranted_write = permissionResult_write == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow_write = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.WRITE_EXTERNAL_STORAGE);

                // The camera-plus-storage pair follows the same scheme as camera-plus-audio. Only
                // the missing ones are requested.
                if (!(isGranted == true && isGranted_write == true)) {
                    String[] permissions = null;
                    if (isGranted == true && isGranted_write == false) {
                        permissions = new String[]{permission.WRITE_EXTERNAL_STORAGE};
                    } else if (isGranted == false && isGranted_write == true) {
                        permissions = new String[]{permission.CAMERA};
                    } else if (isGranted == false && isGranted_write == false) {
                        permissions = new String[]{permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE};
                    }
                    if (shouldShow || shouldShow_write) {
                        mShouldShow = true;
                    } else {
                        mShouldShow = false;
                    }
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE);
                    return false;
                } else {
                    if (mGotoPermission) {
                        mGotoPermission = false;
                        String[] permissions = {permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
            }

            if (kind == PERMISSIONS_TYPE_READ_CONTACTS) {
                int permissionResult = ContextCompat.checkSelfPermission(BasicAppCompatActivity.this,
                        permission.READ_CONTACTS);
                boolean isGranted = permissionResult == PackageManager.PERMISSION_GRANTED;
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BasicAppCompatActivity.this,
                        permission.READ_CONTACTS);
                if (!isGranted) {
                    String[] permissions = {permission.READ_CONTACTS};
                    if (shouldShow) {
                        mShouldShow = true;
                    } else {
                        mShouldShow = false;
                    }
                    try {
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_READ_CONTACTS);
                    return false;
                }
                if (mGotoPermission) {
                    mGotoPermission = false;
                    String[] permissions = {permission.READ_CONTACTS};
                    ActivityCompat.requestPermissions(BasicAppCompatActivity.this, permissions, PERMISSIONS_TYPE_READ_CONTACTS);
                }
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        // A kind that matches none of the types above also returns true and requests nothing.
        return true;

    }

    /**
     * The dialog is built on the main looper, so this can be called from any thread. It uses a
     * system window type, so it can show without a live activity window. API 26 and later needs
     * TYPE_APPLICATION_OVERLAY; older releases use TYPE_SYSTEM_ALERT.
     */
    public final void showPopupNotiClose(final Context context, final String s, final DialogInterface.OnDismissListener dismissListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    PopupNotiClose p = new PopupNotiClose(context, s);
                    p.setOnDismissListener(dismissListener);
                    p.setCancelable(cancelable);
                    p.setOnCancelListener(cancelListener);
                    if (Build.VERSION.SDK_INT >= 26) {
                        p.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        p.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    p.show();
                } catch (final Exception e) {
                    e.printStackTrace();
                    // If the first show throws, a second dialog is tried with TYPE_TOAST. If that
                    // also fails, only the stack trace is printed.
                    try {
                        final PopupNotiClose p = new PopupNotiClose(context, s);
                        p.setOnDismissListener(dismissListener);
                        p.setCancelable(cancelable);
                        p.setOnCancelListener(cancelListener);
                        p.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                        p.show();
                    } catch (final Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        };
        h.post(r);
    }

    /**
     * Asks the user to open settings. No and cancel both finish this activity. Yes sets
     * mGotoPermission, so onResume checks the permission again on return.
     */
    protected void isShowGotoPermission(String showMessage) {
        final PopupQuestion q = new PopupQuestion(this, showMessage);
        q.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
            public void onClickButtonNo() {
                try {
                    q.dismiss();
                } catch (Exception e) {
                }
                BasicAppCompatActivity.this.finish();
            }
        });

        q.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
            public void onClickButtonYes() {
                BasicAppCompatActivity.this.mGotoPermission = true;
                try {
                    BasicAppCompatActivity.this.getTransBoxApplicationContext().getEasyBox().skipNextShow();
                } catch (Exception e) {
                }
                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + BasicAppCompatActivity.this.getPackageName()));
                    // NEW_TASK and NO_HISTORY keep the settings screen out of this task and its
                    // back stack. Returning from it resumes this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    BasicAppCompatActivity.this.startActivity(intent);
                } catch ( ActivityNotFoundException e ) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    BasicAppCompatActivity.this.startActivity(intent);
                }
            }
        });

        // The popup cannot be cancelled by back or outside touch. The cancel listener finishes the
        // activity if a cancel comes anyway.
        q.setCancelable(false);
        q.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                BasicAppCompatActivity.this.finish();
            }
        });
        q.show();
    }

    /**
     * Same flow as isShowGotoPermission, but No and cancel leave the activity open.
     */
    protected void isShowGotoPermissionNotFinish(String showMessage) {
        final PopupQuestion q = new PopupQuestion(this, showMessage);
        q.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
            public void onClickButtonNo() {
                try {
                    q.dismiss();
                } catch (Exception e) {
                }
            }
        });

        q.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
            public void onClickButtonYes() {
                BasicAppCompatActivity.this.mGotoPermission = true;
                try {
                    BasicAppCompatActivity.this.getTransBoxApplicationContext().getEasyBox().skipNextShow();
                } catch (Exception e) {
                }
                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + BasicAppCompatActivity.this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    BasicAppCompatActivity.this.startActivity(intent);
                } catch ( ActivityNotFoundException e ) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    BasicAppCompatActivity.this.startActivity(intent);
                }
            }
        });

        q.setCancelable(false);
        q.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {

            }
        });
        q.show();
    }

    private QueThread queThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One queue thread per activity instance. It is stopped in onDestroy.
        queThread = new QueThread(this, getApplicationContext());

        // This cast holds only while the manifest declares TransBoxApplication as the application
        // class.
        mTransBoxApplicationContext = (TransBoxApplication) getApplicationContext();
        // Unregistering first prevents a double registration. The exception thrown when the
        // receiver is not yet registered is ignored.
        try { unregisterReceiver(receiverKillAll); } catch (Exception e) { }
        // KILL_ALL is sent by HomeKeyKilAll and by the private-mode switch. Every activity of this
        // type then finishes. From API 33 the receiver is not exported, so only this app reaches it.
        try { IntentFilter aFilter = new IntentFilter(); aFilter.addAction("KILL_ALL"); if (android.os.Build.VERSION.SDK_INT >= 33) { registerReceiver(receiverKillAll, aFilter, Context.RECEIVER_NOT_EXPORTED); } else { registerReceiver(receiverKillAll, aFilter); } } catch (Exception e) { }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are active only between onResume and onPause.
        getTransBoxApplicationContext().activateListeners();
        // Home Key and Recent Apps Key
        try { unregisterReceiver(receiver); } catch (Exception e) { }
        try { IntentFilter aFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); registerReceiver(receiver, aFilter); } catch (Exception e) { }
        // The keep flag is reset on every resume. Callers must set it again before each pause they
        // want it to cover.
        keepHomeRecFlag = false;
        // The user is returning from the settings screen opened by the Yes button. The last
        // requested kind is checked again.
        if (mGotoPermission) {
            checkPermission(CURRENT_PERMISSION_TYPE);
            mGotoPermission = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try { getTransBoxApplicationContext().deactivateListeners(); } catch (Exception e) { }
        // Home Key and Recent Apps Key
        if (!keepHomeRecFlag) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) { }
        }
    }

    @Override
    protected void onDestroy() {
        // The worker is stopped before the receivers are removed and before super.onDestroy.
        destroyQueThread();
        // Either receiver may already be unregistered. Those exceptions are ignored.
        try { unregisterReceiver(receiver); } catch (Exception e) { }
        try { unregisterReceiver(receiverKillAll); } catch (Exception e) { }
        super.onDestroy();
    }

    /**
     * Queues one item carrying view and param. Items run in the order
     * enqueued.
     */
    protected void doQueThreadTransBoxWork(String action, String commandCode, Object view, Object param) {
        QueThreadInfoObj qFO = new QueThreadInfoObj();
        qFO.setAction(action);
        qFO.setCommand(commandCode);
        qFO.view = view;
        qFO.param = param;
        queThread.enqueue(qFO);
    }

    protected void doQueThreadTransBoxWork(String action, String commandCode, Object view) {
        doQueThreadTransBoxWork(action, commandCode, view, null);
    }

    private void destroyQueThread() {
        try {
            if (queThread != null) {
                queThread.stopWorker();
                queThread.requestStop();
            }
        } catch (Exception e) { }
    }


    public final TransBoxApplication getTransBoxApplicationContext() {
        return this.mTransBoxApplicationContext;
    }

    public final TransBoxAl getTransBoxCore() {
        return mTransBoxApplicationContext.getTransBoxAl();
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws. The name itself
     * is returned in that case. Any "{{0}}" in a found string is replaced with the name.
     */
    public String getWebApiResultStringByName(String name) {
        // look up the string resource by name; fall back to the name itself
        try {
            int i = getResources().getIdentifier(name, "string", this.getPackageName());
            String result = getString(i);

            if (result != null) {
                result = result.replace("{{0}}", name);
                return result;
            }
        } catch (Exception e) { }

        return name;
    }

    public String replaceReservedMarkOnce(final int resId, final String errorCode) {
        String s = getResources().getString(resId);
        return ResourceStringUtil.replacePlaceholder(s, errorCode);
    }

    public String replaceReservedMarkOnce(final String s, final String errorCode) {
        return ResourceStringUtil.replacePlaceholder(s, errorCode);
    }

    public String replaceReservedMark(String s, String[] errorCodeList) {
        return ResourceStringUtil.replacePlaceholders(s, errorCodeList);
    }


    public final void showPopupNoti(Context context, String s, DialogInterface.OnDismissListener dismissListener) {
        showPopupNoti(context, s, dismissListener, false, null);
    }

    public final void showPopupNoti(final Context context, final String s, final DialogInterface.OnDismissListener dismissListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    PopupNoti p = new PopupNoti(context, s);
                    p.setOnDismissListener(dismissListener);
                    p.setCancelable(cancelable);
                    p.setOnCancelListener(cancelListener);
                    p.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        h.post(r);
    }

    /**
     * Shows the exception in the common error popup.
     */
    protected final void showPopupNoti(final Context context, final Exception exception, final DialogInterface.OnDismissListener dismissListener) {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The exception text fills the placeholder in common_errorfmt. This popup
                    // cannot be cancelled.
                    String message = replaceReservedMarkOnce(getResources().getString(R.string.common_errorfmt), exception.toString());

                    PopupNoti p = new PopupNoti(context, message);
                    p.setOnDismissListener(dismissListener);
                    p.setCancelable(false);
                    p.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        h.post(r);
    }

    protected final void goToSC00D(String transBoxCode) {
        goToSC00D(0, transBoxCode);
    }

    protected final void goToSC00D(int requestCode, String transBoxCode) {
        goToSC00D(requestCode, transBoxCode, null, null, null);
    }

    /**
     * Starts SC00DActivity; a request code of 0 starts it without expecting a result.
     */
    protected final void goToSC00D(int requestCode, String transBoxCode, String keyRequestInstallSeq, String keyRequestProfileName, String keyRequestSeq) {
        // CLEAR_TOP reuses an existing SC00DActivity in the stack and drops the activities above
        // it.
        Intent intent = new Intent(this, SC00DActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
        intent.putExtra("INTENT_EXTRA_KEY_KEY_REQUEST_INSTALL_SEQ", keyRequestInstallSeq);
        intent.putExtra("INTENT_EXTRA_KEY_KEY_REQUEST_PROFILE_NAME", keyRequestProfileName);
        intent.putExtra("INTENT_EXTRA_KEY_KEY_REQUEST_SEQ", keyRequestSeq);
        // Only this path marks the start as coming from SC009. goToSC00DFromSC00Y omits this
        // extra.
        intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009", true);
        // A request code of 0 starts the activity with no result expected. Any other code expects
        // one in onActivityResult.
        if (requestCode == 0) {
            startActivity(intent);	
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    protected final void goToSC00DFromSC00Y(int requestCode, String transBoxCode, String keyRequestInstallSeq, String keyRequestProfileName, String keyRequestSeq) {
        Intent intent = new Intent(this, SC00DActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
        intent.putExtra("INTENT_EXTRA_KEY_KEY_REQUEST_INSTALL_SEQ", keyRequestInstallSeq);
        intent.putExtra("INTENT_EXTRA_KEY_KEY_REQUEST_PROFILE_NAME", keyRequestProfileName);
        intent.putExtra("INTENT_EXTRA_KEY_KEY_REQUEST_SEQ", keyRequestSeq);
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * TransBoxWorkActivity showing(start)
     */
    protected final void doTransBoxWork(int requestCode) {
        doTransBoxWork(requestCode, null);
    }

    /**
     * TransBoxWorkActivity showing(start)
     */
    protected final void doTransBoxWork(int requestCode, Parcelable p) {
        // The parcelable is wrapped in a bundle under KEY_PARCELABLE_PARAM. It may be null.
        Bundle b = new Bundle();
        b.putParcelable("KEY_PARCELABLE_PARAM", p);
        Intent intent = new Intent(this, TransBoxWorkActivity.class);
        // NO_HISTORY keeps TransBoxWorkActivity off the back stack once it is left. Its result
        // still comes back under the same request code, which is also passed as KEY_REQ_ID.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("KEY_REQ_ID", requestCode);
        intent.putExtra("KEY_BUNDLE_PARAM", b);
        startActivityForResult(intent, requestCode);
    }

    protected final void doTransBoxWorkWithGuide(int requestCode, Parcelable p) {
        Bundle b = new Bundle();
        b.putParcelable("KEY_PARCELABLE_PARAM", p);
        Intent intent = new Intent(this, TransBoxWorkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("KEY_REQ_ID", requestCode);
        intent.putExtra("KEY_BUNDLE_PARAM", b);
        // Same as doTransBoxWork, plus GUIDE_SHOW set to true.
        intent.putExtra("GUIDE_SHOW", true);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Hide status bar to use full screen mode.
     */
    protected void hideStatusBar() {
        // API levels below 16 lack SYSTEM_UI_FLAG_FULLSCREEN, so the window flag is used there.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    protected void cancelAndFinish() { finish(Activity.RESULT_CANCELED); }

    protected void okAndFinish() { finish(Activity.RESULT_OK); }

    protected void finish(int resultCode) {
        // An empty intent is set so the caller always receives non-null result data.
        setResult(resultCode, new Intent());
        finish();
    }

    /**
     * getHandlerForTransboxWork
     */
    public final Handler getHandlerForTransBoxWork() {
        return mHandlerForTransBoxWork;
    }
    /**
     * Shows the popups requested after TransBox work.
     */
    protected Handler mHandlerForTransBoxWork = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        String s = (String) msg.obj;
                        showPopupNoti(BasicAppCompatActivity.this, s, null);
                        break;
                    }
                    case 2: {
                        String s = getResources().getString(R.string.sc009_common_msg_appauth_failure);
                        showPopupNoti(BasicAppCompatActivity.this, s, new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface arg0) {
                                        Intent intent = new Intent(BasicAppCompatActivity.this, SC003Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("SHOW_SKIP", false);
                                        BasicAppCompatActivity.this.startActivity(intent);
                                    }
                        });
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When true, a home or recents press ends the session and closes every activity.
     */
    protected boolean finishWhenHomePressedFlag = true;
    protected final void finishWhenHomePressed() { finishWhenHomePressedFlag = true; }
    protected final void finishNoWhenHomePressed() { finishWhenHomePressedFlag = false; }

    // keeps the home key receiver registered while paused, e.g. for startActivityForResult
    protected boolean keepHomeRecFlag = false;
    protected final void keepHomeRecTrue() { keepHomeRecFlag = true; }
    protected final void keepHomeRecFalse() { keepHomeRecFlag = false; }

    /**
     * The session flags are cleared before the broadcast, so later screens see no active session.
     * The KILL_ALL broadcast also reaches this activity's own receiver.
     */
    public final void HomeKeyKilAll() {

        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        // ask all activities to finish
        try {
            Intent intent = new Intent();
            intent.setAction("KILL_ALL");
            sendBroadcast(intent);
        } catch (Exception e) { }

        // finishAndRemoveTask is used from API 21 on. Older releases just finish.
        try { if (android.os.Build.VERSION.SDK_INT >= 21) { finishAndRemoveTask(); } else { finish(); } } catch (Exception e) { }

    }

    BroadcastReceiver receiverKillAll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try { if (android.os.Build.VERSION.SDK_INT >= 21) { finishAndRemoveTask(); } else { finish(); } } catch (Exception e) { }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action != null) {
                    // The action is checked against null and against the registered action before
                    // acting.
                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && finishWhenHomePressedFlag) {
                        HomeKeyKilAll();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    protected final void finishAndRemoveTaskWhenPossible() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        } catch (Exception e) {

        }
    }

    public final void showNeedToGoToPrivateNoFinish() {
        // The message is chosen on the calling thread. Without a stored registration, the register
        // prompt is shown instead.
        final String message = !getTransBoxApplicationContext().isRegisterCompleteStored()
                ? getResources().getString(R.string.needtoregister)
                : getResources().getString(R.string.needtogoprivate);
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() { @Override
        public void run() { try {
                    TransBoxUtil.showPopupQuestion(BasicAppCompatActivity.this, message, new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) { }
                    }, false, null, new PopupQuestion.OnClickListenerButtonNo() {
                        public void onClickButtonNo() { }
                    }, new PopupQuestion.OnClickListenerButtonYes() {
                        public void onClickButtonYes() {
                            startSC000ActivityChangeToPrivate();
                        }
                    });
        }
        catch (Exception e) { e.printStackTrace(); }
        } };
        h.post(r);
    }

    public final void showNeedToGoToEnterpriseNoFinish() {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() { @Override
        public void run() { try {
                    final String message = getResources().getString(R.string.needtogoenterprise);
                    TransBoxUtil.showPopupQuestion(BasicAppCompatActivity.this, message, new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) { }
                    }, false, null, new PopupQuestion.OnClickListenerButtonNo() {
                        public void onClickButtonNo() { }
                    }, new PopupQuestion.OnClickListenerButtonYes() {
                        public void onClickButtonYes() {
                            startX000ActivityChangeToEnterprise();
                        }
                    });
        }
        catch (Exception e) { e.printStackTrace(); }
        } };
        h.post(r);
    }


    /**
     * In the Finish variants, any close of the popup finishes this activity, including dismiss
     * after Yes.
     */
    public final void showNeedToGoToPrivateFinish() {
        final String message = !getTransBoxApplicationContext().isRegisterCompleteStored()
                ? getResources().getString(R.string.needtoregister)
                : getResources().getString(R.string.needtogoprivate);
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() { @Override
        public void run() { try {
                    TransBoxUtil.showPopupQuestion(BasicAppCompatActivity.this, message, new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) { try { finish(); } catch (Exception e) { } }
                    }, false, null, new PopupQuestion.OnClickListenerButtonNo() {
                        public void onClickButtonNo() { try { finish(); } catch (Exception e) { } }
                    }, new PopupQuestion.OnClickListenerButtonYes() {
                        public void onClickButtonYes() {
                            startSC000ActivityChangeToPrivate();
                        }
                    });
        }
        catch (Exception e) { e.printStackTrace(); }
        } };
        h.post(r);
    }

    public final void showNeedToGoToEnterpriseFinish() {
        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() { @Override
        public void run() { try {
                    final String message = getResources().getString(R.string.needtogoenterprise);
                    TransBoxUtil.showPopupQuestion(BasicAppCompatActivity.this, message, new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) { try { finish(); } catch (Exception e) { } }
                    }, false, null, new PopupQuestion.OnClickListenerButtonNo() {
                        public void onClickButtonNo() { try { finish(); } catch (Exception e) { } }
                    }, new PopupQuestion.OnClickListenerButtonYes() {
                        public void onClickButtonYes() {
                            startX000ActivityChangeToEnterprise();
                        }
                    });
        }
        catch (Exception e) { e.printStackTrace(); }
        } };
        h.post(r);
    }

    private final void startX000ActivityChangeToEnterprise() {

        // The session flags are cleared before the new screen starts.
        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        Intent intent = new Intent(this, X000Activity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                );
        startActivity(intent);
    }


    /**
     * The session is cleared and private mode is reset before SC000Activity starts in a new,
     * cleared task.
     */
    private final void startSC000ActivityChangeToPrivate() {

        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        ((TransBoxApplication)this.getApplicationContext()).savePcMobile(false);
        ((TransBoxApplication)this.getApplicationContext()).getTB01App().clearSession();

        Intent intent = new Intent(this, SC000Activity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                );
        startActivity(intent);

        // The flags are cleared again after the start. KILL_ALL then closes the activities left
        // from the old task.
        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;
        // finish the remaining activities
        try { Intent intent2 = new Intent(); intent2.setAction("KILL_ALL"); sendBroadcast(intent2); } catch (Exception e) { }
    }


}
