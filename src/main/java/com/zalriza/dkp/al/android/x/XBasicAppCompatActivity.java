/*
 * A base AppCompat activity that other screens extend to share lifecycle wiring, runtime
 * permission requests, server-result routing, notice popups and content-provider updates. onCreate
 * registers a receiver for the in-app "KILL_ALL" broadcast, while onResume and onPause add and
 * remove a receiver for the system close-dialogs broadcast; that receiver calls killApp while
 * closeDialogEnabled is set, and killApp clears the session flags and broadcasts "KILL_ALL" so
 * every live activity of this class finishes. ensurePermission shares permissionPending and
 * pendingRequestCode with the two permission popups: their Yes button opens the settings screen
 * and sets permissionPending, and the next onResume reruns ensurePermission with the saved code.
 * handleServerResult turns a server response text into a move to X000Activity, a finish, or a
 * notice popup that showPopupNotice posts to the main looper.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion.OnClickListenerButtonNo;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion.OnClickListenerButtonYes;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.co.db.XDBProvider;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class XBasicAppCompatActivity extends AppCompatActivity
{
    /**
     * Request codes used both as the ensurePermission selector and as the code passed to
     * requestPermissions. They are protected and non-final, so subclasses may change them, but
     * they must stay distinct: ensurePermission picks its branch by the first equal value in a
     * chain of comparisons.
     */
    protected int smsRequestCode = 10;
    protected int cameraAudioRequestCode = 11;
    protected int cameraRequestCode = 12;
    protected int cameraStorageRequestCode = 13;
    protected int phoneStateRequestCode = 14;
    protected int storageRequestCode = 15;
    protected int cameraAudioStorageRequestCode = 16;
    protected int contactsRequestCode = 17;
    /**
     * Set by every branch of ensurePermission that starts a request, not only the camera ones:
     * true when shouldShowRequestPermissionRationale returned true for any permission that branch
     * checked, false otherwise. Nothing in this class reads it.
     */
    protected boolean cameraRationaleShown = false;
    /**
     * Set to true by the Yes button of either permission popup just before the settings screen
     * opens. onResume reads it to rerun ensurePermission, and ensurePermission clears it when the
     * permissions turn out to be granted.
     */
    protected boolean permissionPending = false;
    /**
     * The last code passed to ensurePermission on API 23+ with a target of 26+. Its starting value
     * 0 matches no request code, so ensurePermission(0) falls into the final else and returns
     * true.
     */
    protected int pendingRequestCode = 0;
    /**
     * When false, the close-system-dialogs receiver ignores the broadcast instead of calling
     * killApp; toggled through enableCloseDialog and disableCloseDialog.
     */
    protected boolean closeDialogEnabled = true;
    /**
     * When true, onPause leaves the close-system-dialogs receiver registered, so the broadcast can
     * still reach killApp while this activity is paused. onResume resets it to false on every
     * resume.
     */
    protected boolean receiverSuppressed = false;

    /**
     * Registered in onResume and removed in onPause (unless suppressed) and in onDestroy, so it
     * normally listens only while the activity is in the foreground. ACTION_CLOSE_SYSTEM_DIALOGS
     * is the system broadcast asking temporary system dialogs to close, and receiving it here ends
     * the whole app through killApp.
     */
    private BroadcastReceiver closeSystemDialogsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String reason = intent.getAction();

                if ( reason != null )
                {
                    // The constant is on the left of equals, so a null action would be harmless
                    // here as well; the outer null check only skips the comparison.
                    if ( Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(reason) )
                    {
                        // disableCloseDialog lets a subclass keep running across this broadcast,
                        // for example while it has deliberately opened another app's screen.
                        if ( closeDialogEnabled )
                        {
                            killApp();
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // Any exception from the handler is printed rather than rethrown, so a failure
                // here cannot crash the broadcast dispatch on the main thread.
                e.printStackTrace();
            }
        }
    };

    /**
     * Cast from the application context in onCreate; getApp returns null until then. The cast
     * throws ClassCastException if the manifest's application class is not TransBoxApplication.
     */
    private TransBoxApplication app;

    public final TransBoxApplication getApp()
    {
        return this.app;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first, then the base theme style is applied with force set to true,
        // so its attributes replace those of the manifest theme; a subclass must call
        // setContentView after this method for inflated views to pick up the style.
        super.onCreate(savedInstanceState);

        /* 기본 테마 스타일을 적용한다 */
        getTheme().applyStyle(R.style.AppBaseThemeTwoNoTransparent, true);

        // Stored once per instance; all later getApp calls, including those inside popups and
        // receivers, read this field.
        this.app = (TransBoxApplication) getApplicationContext();

        try
        {
            // Removing any earlier registration first keeps the receiver from being registered
            // twice; on a fresh instance unregisterReceiver throws IllegalArgumentException, which
            // the empty catch absorbs.
            unregisterReceiver(killAllReceiver);
        }
        catch ( Exception e )
        {

        }



        try
        {
            IntentFilter filter = new IntentFilter();
            // The same action string that killApp broadcasts; each instance that has passed
            // onCreate and not yet reached onDestroy finishes when it arrives, including paused
            // and stopped ones.
            filter.addAction("KILL_ALL");

            // From API 33 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            if ( android.os.Build.VERSION.SDK_INT >= 33 )
            {
                registerReceiver(killAllReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                registerReceiver(killAllReceiver, filter);
            }

        }
        catch ( Exception e )
        {

        }
    }

    /**
     * Returns true when the permissions for rc are already granted, or when no runtime check
     * applies (API below 23, app target below 26, or an rc that matches no branch). Otherwise it
     * requests only the missing permissions and returns false, and the answer arrives later
     * through the activity's permission-result callback. Example: rc equal to
     * cameraAudioRequestCode with CAMERA granted and RECORD_AUDIO denied requests just
     * RECORD_AUDIO and returns false.
     */
    protected boolean ensurePermission(int rc)
    {

        // Runtime permissions exist from API 23; on older releases they are granted at install
        // time, so the method returns true without checking.
        if ( android.os.Build.VERSION.SDK_INT >= 23 )
        {
            // TransBoxApplication.targetSdkVersion is a static value of the application class;
            // below 26 this method skips every check and returns true.
            if ( TransBoxApplication.targetSdkVersion >= 26 )
            {
                // Stored before the branch is chosen so that onResume can repeat the same check
                // after the user returns from the settings screen opened by a permission popup.
                pendingRequestCode = rc;

                if ( rc == phoneStateRequestCode )
                {
                    boolean existChk = false;

                    // The cast is only a retyping of this; the permission helpers below take an
                    // Activity.
                    Activity currentActivity = (Activity) this;

                    int perm_READ_PHONE_STATE = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_PHONE_STATE);

                    if ( perm_READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk = true;
                    }

                    if ( !existChk )
                    {
                        String[] PERMISSIONS =
                                {
                                        Manifest.permission.READ_PHONE_STATE
                                };

                        try
                        {
                            // skipNextShow is called on the application's EasyBox before every
                            // permission dialog and settings screen; the empty catch lets the
                            // request go on even if the call throws, for example when getApp() is
                            // still null.
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS,
                                        phoneStateRequestCode
                                );

                        // False tells the caller to wait: the permission dialog runs
                        // asynchronously and its result comes back through the permission-result
                        // callback, not through this return value.
                        return false;
                    }
                    else
                    {
                        // When the user comes back from settings with the permission now granted,
                        // requesting it again makes the system deliver a granted result to the
                        // permission callback without showing a dialog, so code that waits on that
                        // callback continues. The flag is cleared first so this happens once.
                        if ( permissionPending )
                        {
                            permissionPending = false;

                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.READ_PHONE_STATE},
                                            phoneStateRequestCode
                                    );
                        }

                        return true;
                    }
                }
                else if ( rc == smsRequestCode )
                {
                    boolean existChk = false;
                    Activity currentActivity = (Activity) this;

                    int perm_RECEIVE_SMS = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECEIVE_SMS);

                    if ( perm_RECEIVE_SMS == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk = true;
                    }

                    if ( !existChk )
                    {
                        String[] PERMISSIONS =
                                {
                                        Manifest.permission.RECEIVE_SMS
                                };

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS,
                                        smsRequestCode
                                );

                        return false;
                    }
                    else
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;

                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.RECEIVE_SMS},
                                            smsRequestCode
                                    );
                        }

                        return true;
                    }
                }
                else if ( rc == cameraRequestCode )
                {
                    boolean existChk = false;
                    boolean b1 = false;

                    Activity currentActivity = (Activity) this;

                    int perm_CAMERA = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA);

                    if ( perm_CAMERA == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk = true;
                    }

                    // True when the user has denied this permission before without choosing not to
                    // be asked again; false on the first request and after a permanent denial. It
                    // is read before the request because the dialog's outcome can change it.
                    b1 = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.CAMERA);


                    if ( !existChk )
                    {
                        String[] PERMISSIONS =
                                {
                                        Manifest.permission.CAMERA
                                };

                        if ( b1 )
                        {
                            cameraRationaleShown = true;
                        }
                        else
                        {
                            cameraRationaleShown = false;
                        }

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS,
                                        cameraRequestCode
                                );

                        return false;
                    }
                    else
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;

                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.CAMERA},
                                            cameraRequestCode
                                    );
                        }

                        return true;
                    }
                }
                else if ( rc == storageRequestCode )
                {
                    boolean existChk = false;
                    boolean b1 = false;

                    Activity currentActivity = (Activity) this;

                    int perm_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ( perm_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk = true;
                    }

                    b1 = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


                    if ( !existChk )
                    {
                        String[] PERMISSIONS =
                                {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };

                        if ( b1 )
                        {
                            cameraRationaleShown = true;
                        }
                        else
                        {
                            cameraRationaleShown = false;
                        }

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS,
                                        storageRequestCode
                                );

                        return false;
                    }
                    else
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;

                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storageRequestCode
                                    );
                        }

                        return true;
                    }
                }
                else if ( rc == cameraAudioRequestCode )
                {
                    // camera
                    boolean existChk_Camera = false;
                    boolean b1_Camera = false;

                    Activity currentActivity = (Activity) this;

                    int perm_CAMERA = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA);

                    if ( perm_CAMERA == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Camera = true;
                    }

                    b1_Camera = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.CAMERA);


                    // audio
                    boolean existChk_Audio = false;
                    boolean b1_Audio = false;

                    int perm_RECORD_AUDIO = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO);

                    if ( perm_RECORD_AUDIO == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Audio = true;
                    }

                    b1_Audio = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.RECORD_AUDIO);

                    // Both granted: nothing to ask, apart from the repeat request when the user
                    // has just returned from the settings screen.
                    if
                    (
                            existChk_Camera == true
                                    &&
                                    existChk_Audio == true
                    )
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;
                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                                            cameraAudioRequestCode
                                    );
                        }
                        return true;
                    }
                    else
                    {

                        // The three else-if arms below cover all three combinations left once
                        // both-granted is excluded, so the array is always assigned before it is
                        // used.
                        String[] PERMISSIONS_REQUEST = null;

                        if
                        (
                                existChk_Camera == true
                                        &&
                                        existChk_Audio == false
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.RECORD_AUDIO
                                    };
                        }
                        else if
                        (
                                existChk_Camera == false
                                        &&
                                        existChk_Audio == true
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA
                                    };
                        }
                        else if
                        (
                                existChk_Camera == false
                                        &&
                                        existChk_Audio == false

                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO
                                    };
                        }

                        // The rationale flag is true if either permission would show a rationale,
                        // because both go out in one request.
                        if ( b1_Camera || b1_Audio )
                        {
                            cameraRationaleShown = true;
                        }
                        else
                        {
                            cameraRationaleShown = false;
                        }

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        // permission 체크
                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS_REQUEST,
                                        cameraAudioRequestCode
                                );

                        return false;
                    }
                }
                else if ( rc == cameraAudioStorageRequestCode )
                {
                    // camera
                    boolean existChk_Camera = false;
                    boolean b1_Camera = false;

                    Activity currentActivity = (Activity) this;

                    int perm_CAMERA = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA);

                    if ( perm_CAMERA == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Camera = true;
                    }

                    b1_Camera = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.CAMERA);


                    // audio
                    boolean existChk_Audio = false;
                    boolean b1_Audio = false;

                    int perm_RECORD_AUDIO = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO);

                    if ( perm_RECORD_AUDIO == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Audio = true;
                    }

                    b1_Audio = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.RECORD_AUDIO);

                    // storage
                    boolean existChk_Storage = false;
                    boolean b1_Storage = false;

                    int perm_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ( perm_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Storage = true;
                    }

                    b1_Storage = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


                    if
                    (
                            existChk_Camera == true
                                    &&
                                    existChk_Audio == true
                                    &&
                                    existChk_Storage == true
                    )
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;
                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            cameraAudioStorageRequestCode
                                    );
                        }
                        return true;
                    }
                    else
                    {
                        // Each of the seven arms below is a distinct combination of the three
                        // flags, so exactly one of them assigns this array.
                        String[] PERMISSIONS_REQUEST = null;

                        if
                        (
                                existChk_Camera == true
                                        &&
                                        existChk_Audio == true
                                        &&
                                        existChk_Storage == false
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                        }
                        else if
                        (
                                existChk_Camera == true
                                        &&
                                        existChk_Audio == false
                                        &&
                                        existChk_Storage == true
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.RECORD_AUDIO
                                    };
                        }
                        else if
                        (
                                existChk_Camera == true
                                        &&
                                        existChk_Audio == false
                                        &&
                                        existChk_Storage == false
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                        }
                        else if
                        (
                                existChk_Camera == false
                                        &&
                                        existChk_Audio == true
                                        &&
                                        existChk_Storage == true
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA
                                    };
                        }
                        else if
                        (
                                existChk_Camera == false
                                        &&
                                        existChk_Audio == true
                                        &&
                                        existChk_Storage == false
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                        }
                        else if
                        (
                                existChk_Camera == false
                                        &&
                                        existChk_Audio == false
                                        &&
                                        existChk_Storage == true
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO
                                    };
                        }
                        else if
                        (
                                existChk_Camera == false
                                        &&
                                        existChk_Audio == false
                                        &&
                                        existChk_Storage == false
                        )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                        }

                        // True when any of the three permissions would show a rationale.
                        if ( b1_Camera || b1_Audio || b1_Storage )
                        {
                            cameraRationaleShown = true;
                        }
                        else
                        {
                            cameraRationaleShown = false;
                        }

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        // permission 체크
                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS_REQUEST,
                                        cameraAudioStorageRequestCode
                                );

                        return false;
                    }
                }
                else if ( rc == cameraStorageRequestCode )
                {
                    // camera
                    boolean existChk_Camera = false;
                    boolean b1_Camera = false;

                    Activity currentActivity = (Activity) this;

                    int perm_CAMERA = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA);

                    if ( perm_CAMERA == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Camera = true;
                    }

                    b1_Camera = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.CAMERA);


                    // storage
                    boolean existChk_Storage = false;
                    boolean b1_Storage = false;

                    int perm_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ( perm_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk_Storage = true;
                    }

                    b1_Storage = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


                    if ( existChk_Camera == true && existChk_Storage == true )
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;
                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            cameraStorageRequestCode
                                    );
                        }
                        return true;
                    }
                    else
                    {
                        // After both-granted is excluded, the three arms below cover every
                        // remaining combination.
                        String[] PERMISSIONS_REQUEST = null;

                        if ( existChk_Camera == true && existChk_Storage == false )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                        }
                        else if ( existChk_Camera == false && existChk_Storage == true )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA
                                    };
                        }
                        else if ( existChk_Camera == false && existChk_Storage == false )
                        {
                            PERMISSIONS_REQUEST = new String[]
                                    {
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };
                        }

                        if ( b1_Camera || b1_Storage )
                        {
                            cameraRationaleShown = true;
                        }
                        else
                        {
                            cameraRationaleShown = false;
                        }

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        // permission 체크
                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS_REQUEST,
                                        cameraStorageRequestCode
                                );

                        return false;
                    }
                }
                else if ( rc == contactsRequestCode )
                {
                    boolean existChk = false;
                    boolean b1 = false;

                    Activity currentActivity = (Activity) this;

                    int perm_READ_CONTACTS = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_CONTACTS);

                    if ( perm_READ_CONTACTS == PackageManager.PERMISSION_GRANTED )
                    {
                        existChk = true;
                    }

                    b1 = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.READ_CONTACTS);


                    if ( !existChk )
                    {
                        String[] PERMISSIONS =
                                {
                                        Manifest.permission.READ_CONTACTS
                                };

                        if ( b1 )
                        {
                            cameraRationaleShown = true;
                        }
                        else
                        {
                            cameraRationaleShown = false;
                        }

                        try
                        {
                            getApp().getEasyBox().skipNextShow();
                        }
                        catch ( Exception e )
                        {

                        }

                        ActivityCompat.requestPermissions
                                (
                                        currentActivity,
                                        PERMISSIONS,
                                        contactsRequestCode
                                );

                        return false;
                    }
                    else
                    {
                        if ( permissionPending )
                        {
                            permissionPending = false;

                            ActivityCompat.requestPermissions
                                    (
                                            currentActivity,
                                            new String[]{Manifest.permission.READ_CONTACTS},
                                            contactsRequestCode
                                    );
                        }

                        return true;
                    }
                }
                else
                {
                    // A code that matches none of the branches needs no runtime permission here,
                    // so it counts as granted; pendingRequestCode still holds that code.
                    return true;
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }


    /**
     * Popup for a permission the screen cannot work without. No and cancel both finish the
     * activity. Yes sets permissionPending and opens this app's settings page, so the onResume
     * that follows the user's return reruns ensurePermission(pendingRequestCode). The popup is
     * shown at once on the calling thread, so this must run on the main thread.
     */
    protected void showPermissionQuestion(String Message)
    {
        PopupQuestion popup = new PopupQuestion(XBasicAppCompatActivity.this, Message);

        popup.setNoListener(new OnClickListenerButtonNo()
        {
            public void onClickButtonNo()
            {
                try
                {
                    popup.dismiss();
                }
                catch ( Exception e )
                {

                }

                // Finishing after the dismiss closes the screen that needed the permission instead
                // of leaving it open without it.
                XBasicAppCompatActivity.this.finish();
            }
        });

        popup.setYesListener(new OnClickListenerButtonYes()
        {
            public void onClickButtonYes()
            {
                // Set before startActivity, because onResume runs when the user comes back from
                // settings and is where the flag is read.
                permissionPending = true;

                try
                {
                    getApp().getEasyBox().skipNextShow();
                }
                catch ( Exception e )
                {

                }

                try
                {
                    // The "package:" URI selects this app's details page. NEW_TASK opens it in its
                    // own task, NO_HISTORY keeps that settings activity from staying on the stack
                    // once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the
                    // recent-apps list.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(android.net.Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    XBasicAppCompatActivity.this.startActivity(intent);
                }
                catch ( ActivityNotFoundException e )
                {
                    // Opens the general application list instead when no activity handles the app
                    // details action.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    XBasicAppCompatActivity.this.startActivity(intent);
                }
            }
        });

        // With cancelable false the back key and outside touches do not cancel the popup, so the
        // cancel listener below runs only if cancel() is called on the dialog in code.
        popup.setCancelable(false);
        popup.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                XBasicAppCompatActivity.this.finish();
            }
        });

        popup.show();
    }


    /**
     * Same flow as showPermissionQuestion for a permission the screen can work without: No only
     * dismisses the popup and cancel does nothing, so the activity stays open either way; Yes
     * still opens settings and sets permissionPending.
     */
    protected void showOptionalPermissionQuestion(String Message)
    {
        PopupQuestion popup = new PopupQuestion(XBasicAppCompatActivity.this, Message);

        popup.setNoListener(new OnClickListenerButtonNo()
        {
            public void onClickButtonNo()
            {
                try
                {
                    popup.dismiss();
                }
                catch ( Exception e )
                {

                }
            }
        });

        popup.setYesListener(new OnClickListenerButtonYes()
        {
            public void onClickButtonYes()
            {
                // Set before leaving so that the next onResume repeats the check with
                // pendingRequestCode.
                permissionPending = true;

                try
                {
                    getApp().getEasyBox().skipNextShow();
                }
                catch ( Exception e )
                {

                }

                try
                {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(android.net.Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    XBasicAppCompatActivity.this.startActivity(intent);
                }
                catch ( ActivityNotFoundException e )
                {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    XBasicAppCompatActivity.this.startActivity(intent);
                }
            }
        });

        popup.setCancelable(false);
        popup.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {

            }
        });

        popup.show();
    }


    /**
     * Resolves v_key as the name of a string resource and returns its text with every "{{0}}"
     * replaced by the key itself. An unknown name makes getIdentifier return 0, getString(0) then
     * throws Resources.NotFoundException, and the catch returns the key unchanged; for example, a
     * key "abc" with no such resource returns "abc".
     */
    public String getStringByKey(String v_key)
    {
        try
        {
            // Concatenating with "" turns a null key into the text "null", which is then looked up
            // as a resource name.
            int id = getResources().getIdentifier("" + v_key, "string", getPackageName());
            String s = getString(id);

            if ( s != null )
            {
                s = s.replace("{{0}}", v_key);
                return s;
            }
            else
            {
                return v_key;
            }
        }
        catch ( Exception e )
        {
            return v_key;
        }
    }


    /**
     * Placeholder substitution is left to ResourceStringUtil.replacePlaceholder; this method only
     * loads the template from the resource id first, and an unknown id throws
     * Resources.NotFoundException to the caller.
     */
    public String getFormattedResource(int resId, String v)
    {
        return ResourceStringUtil.replacePlaceholder(getResources().getString(resId), v);
    }

    public String formatTemplate(String template, String arg)
    {
        return ResourceStringUtil.replacePlaceholder(template, arg);
    }


    /**
     * Sends a navigation target to X000Activity through the GOTOWHERE_KEY extra; null or an empty
     * string does nothing. CLEAR_TOP finishes any activities above an existing X000Activity in the
     * task, so callers such as handleServerResult leave those screens through this call.
     */
    public void openGotoScreen(String v_gotoWhere)
    {
        if ( v_gotoWhere != null && !v_gotoWhere.equals("") )
        {
            Intent intent = new Intent(XBasicAppCompatActivity.this, X000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("GOTOWHERE_KEY", v_gotoWhere);
            startActivity(intent);
        }
    }


    @Override
    protected void onResume()
    {
        // Runs the superclass first, then the listeners, the close-dialogs receiver and finally
        // any pending permission recheck.
        super.onResume();


        try
        {
            // Paired with deactivateListeners in onPause, so the application's listeners are
            // active only while some activity of this class is resumed.
            getApp().activateListeners();
        }
        catch ( Exception e )
        {

        }


        try
        {
            // Removing first avoids a double registration when the previous onPause skipped
            // unregistering because receiverSuppressed was true.
            unregisterReceiver(closeSystemDialogsReceiver);
        }
        catch ( Exception ee )
        {

        }

        try
        {
            // If registration throws, the empty catch leaves this activity without the
            // close-dialogs check until the next resume.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeSystemDialogsReceiver, filter);
        }
        catch ( Exception e )
        {

        }


        // Suppression lasts at most until the next resume, so suppressReceiver must be called
        // again before each pause it should cover.
        receiverSuppressed = false;


        // After ensurePermission runs, the flag is cleared whatever it returned, so a permission
        // still denied leads to one new request and no further retries until a popup's Yes sets
        // the flag again. Example: returning from settings with CAMERA still denied requests
        // CAMERA once and returns false.
        if ( permissionPending )
        {
            ensurePermission(pendingRequestCode);
            permissionPending = false;
        }
    }


    @Override
    protected void onPause()
    {
        // Listeners are deactivated on every pause; the close-dialogs receiver is removed only
        // when suppression is off.
        super.onPause();

        try
        {
            getApp().deactivateListeners();
        }
        catch ( Exception e )
        {

        }

        // While suppressed, the receiver stays registered during the pause and onResume's
        // unregister-then-register clears it up.
        if ( !receiverSuppressed )
        {
            try
            {
                unregisterReceiver(closeSystemDialogsReceiver);
            }
            catch ( Exception ee )
            {

            }
        }
    }

    /**
     * Registered in onCreate and removed only in onDestroy, so it keeps listening while the
     * activity is paused or stopped; this is what lets killApp close every live activity of this
     * class, not just the visible one.
     */
    BroadcastReceiver killAllReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // finishAndRemoveTask exists from API 21, so from API 21 on the task is also
                // removed from recents.
                if ( android.os.Build.VERSION.SDK_INT >= 21 )
                {
                    // finishAndRemoveTask, available from API 21, also removes the task from the
                    // recent-apps list; older releases only finish this activity.
                    finishAndRemoveTask();
                }
                else
                {
                    finish();
                }
            }
            catch ( Exception e )
            {

            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Both receivers are removed before super.onDestroy; removing one that is not registered
        // throws IllegalArgumentException, which the empty catches absorb.
        try
        {
            unregisterReceiver(closeSystemDialogsReceiver);
        }
        catch ( Exception ee )
        {

        }

        try
        {
            unregisterReceiver(killAllReceiver);
        }
        catch ( Exception ee )
        {

        }

        super.onDestroy();
    }
/* error result start */

    private final void handleErrorResponse(Context context, String phyFragmentName, String logiScreenIdx, String szText)
    {
        // Tests run in order and the first match wins; every code is matched as a substring
        // anywhere in szText, since lastIndexOf returns -1 only when the text is absent. The
        // second group shows the resource named by the whole szText and then finishes, except on
        // the five listed fragment names; the next two groups show fixed resource messages;
        // anything else shows szText as a resource message and finishes only for the three listed
        // activities.
        if
        (
                szText.lastIndexOf("NEEDLOGIN") > -1
                        ||
                        szText.lastIndexOf("W01CM0003") > -1
        )
        {
            openGotoScreen("FINISH_SELF");
        }
        else if
        (
                (
                        szText.lastIndexOf("W01CM000N") > -1
                                ||
                                szText.lastIndexOf("W01CM000A") > -1
                                ||
                                szText.lastIndexOf("W01CM000B") > -1
                                ||
                                szText.lastIndexOf("W01CM0000") > -1
                                ||
                                szText.lastIndexOf("xnotinopermission") > -1
                                ||
                                szText.lastIndexOf("W01CM0004") > -1
                                ||
                                szText.lastIndexOf("W01CM0005") > -1
                                ||
                                szText.lastIndexOf("W01CM0006") > -1
                                ||
                                szText.lastIndexOf("W01CM0007") > -1
                                ||
                                szText.lastIndexOf("W01CM000G") > -1
                                ||
                                szText.lastIndexOf("W01CM000A") > -1
                                ||
                                szText.lastIndexOf("W01CM000B") > -1
                                ||
                                szText.lastIndexOf("W01CM000C") > -1
                                ||
                                szText.lastIndexOf("W01CM000N") > -1
                                ||
                                szText.lastIndexOf("W01060900") > -1
                                ||
                                szText.lastIndexOf("W01060901") > -1
                                ||
                                szText.lastIndexOf("x1_01_0d_00_0_") > -1
                )
                        &&
                        phyFragmentName != null
                        &&
                        (
                                !phyFragmentName.equals("XFragAddr")
                                        &&
                                        !phyFragmentName.equals("XFragManage")
                                        &&
                                        !phyFragmentName.equals("XFragEnDe")
                                        &&
                                        !phyFragmentName.equals("XFragDe")
                                        &&
                                        !phyFragmentName.equals("XFragEn")
                        )
        )
        {
            // 메시지 키에 해당하는 string resource 를 출력하고, 닫으면 화면 종료
            showResourceMessageThenFinish(context, szText);
        }
        else if (szText.lastIndexOf("W0106040d") > -1
                ||
                szText.lastIndexOf("W01060a03") > -1
        )
        {
            // Uses a fixed resource name instead of szText, so the message does not depend on the
            // server text.
            showResourceMessage(context, "xnotiotherkeyrestoreneed");
        }
        else if
        (
                szText.lastIndexOf("W0106040f") > -1
                        ||
                        szText.lastIndexOf("W01CM000M") > -1
                        ||
                        szText.lastIndexOf("W01CM000P") > -1
                        ||
                        szText.lastIndexOf("W01040m01") > -1
                        ||
                        szText.lastIndexOf("W01040l01") > -1
                        ||
                        szText.lastIndexOf("W01040502") > -1
                        ||
                        szText.lastIndexOf("W01040o03") > -1
        )
        {
            // 메시지 출력 후 닫으면 FINISH_SELF 화면으로 이동
            showResourceMessageThenExit(context, "xnotiyourkeyrestoreneed");
        }
        else
        {
            // phyFragmentName and logiScreenIdx are non-null here, because handleServerResult, the
            // only caller shown, returns early when any argument is null.
            if
            (
                    phyFragmentName.equals("X005Activity")
                            ||
                            phyFragmentName.equals("X012Activity")
                            ||
                            phyFragmentName.equals("X018Activity")
            )
            {
                // For these three activities a GET_DATA response closes the screen after the
                // message; other steps keep it open.
                if
                (
                        logiScreenIdx.equals("GET_DATA")
                                ||
                                logiScreenIdx.equals("GET_DATA")
                                ||
                                logiScreenIdx.equals("GET_DATA")
                )
                {
                    showResourceMessageThenFinish(context, szText);
                }
                else
                {
                    showResourceMessage(context, szText);
                }
            }
            else
            {
                // 메시지만 출력하고 화면은 유지
                showResourceMessage(context, szText);
            }
        }
    }


    /**
     * Returns silently if any argument is null. "NEEDLOGIN" anywhere in szText sends the app to
     * X000Activity with FINISH_SELF; "W01CM0003" does the same and also finishes this activity for
     * certain screen and step pairs; any other text goes to handleErrorResponse. Example:
     * phyFragmentName "X016Activity" with logiScreenIdx "GET_LIST" only navigates, while any other
     * step on that screen also finishes it.
     */
    public final void handleServerResult(Context context, String phyFragmentName, String logiScreenIdx, String szText)
    {
        if (phyFragmentName == null || logiScreenIdx == null || szText == null)
        {
            return;
        }

        if (szText.lastIndexOf("NEEDLOGIN") > -1)
        {
            openGotoScreen("FINISH_SELF");
        }
        else if (szText.lastIndexOf("W01CM0003") > -1)
        {
            // Navigation starts before the per-screen finish calls below; the finish only matters
            // for the screens and steps listed.
            openGotoScreen("FINISH_SELF");

            // A list load or list refresh keeps this screen open; any other step on it finishes
            // it.
            if (phyFragmentName.equals("XFragManage"))
            {
                // 리스트 조회가 아닌 경우에만 화면 종료
                if
                (
                        !logiScreenIdx.equals("GET_LIST")
                                &&
                                !logiScreenIdx.equals("GET_LIST_UP")
                )
                {
                    try
                    {
                        // finish is wrapped like the other calls here, so a failure while closing
                        // does not stop the result handling.
                        finish();
                    }
                    catch ( Exception e )
                    {

                    }
                }
            }
            else if (phyFragmentName.equals("XFragAddr"))
            {
                if ( logiScreenIdx.equals("GET_DATA") )
                {
                }
            }
            else if (phyFragmentName.equals("X005Activity"))
            {
                if ( logiScreenIdx.equals("GET_DATA") )
                {
                    try
                    {
                        finish();
                    }
                    catch ( Exception e )
                    {

                    }
                }
            }
            else if (phyFragmentName.equals("X012Activity"))
            {
                if ( logiScreenIdx.equals("GET_DATA") )
                {
                    try
                    {
                        finish();
                    }
                    catch ( Exception e )
                    {

                    }
                }
            }
            else if (phyFragmentName.equals("X016Activity"))
            {
                if ( !logiScreenIdx.equals("GET_LIST") && !logiScreenIdx.equals("GET_LIST_UP") )
                {
                    try
                    {
                        finish();
                    }
                    catch ( Exception e )
                    {

                    }
                }
            }
            else if (phyFragmentName.equals("X018Activity"))
            {
                if
                (
                        logiScreenIdx.equals("GET_DATA")
                )
                {
                    try
                    {
                        finish();
                    }
                    catch ( Exception e )
                    {

                    }
                }
            }
        }
        else
        {
            handleErrorResponse(context, phyFragmentName, logiScreenIdx, szText);
        }

    }


    /**
     * Looks up the string resource named by v_message and shows it with "{{0}}" replaced by that
     * name. An unknown name makes getString(0) throw Resources.NotFoundException, and the notice
     * then shows the unknown-error resource, two newlines and the raw v_message; for example,
     * "abc" with no such resource shows that error text followed by "abc".
     */
    private void showResourceMessage(Context context, String v_message)
    {
        try
        {
            int id = getResources().getIdentifier("" + v_message, "string", getPackageName());
            String s = getString(id);

            if ( s != null )
            {
                s = s.replace("{{0}}", v_message);
                showNotice(context, s, null);
            }
        }
        catch ( Exception e )
        {
            showNotice(context, getResources().getString(R.string.xnotiunknownerror) + "\n\n" + v_message, null);
        }
    }


    /**
     * Same lookup and fallback as showResourceMessage, but the popup's dismiss listener finishes
     * this activity on both paths, so the screen closes once the user closes the message.
     */
    private void showResourceMessageThenFinish(Context context, String v_message)
    {
        try
        {
            int id = getResources().getIdentifier("" + v_message, "string", getPackageName());
            String s = getString(id);

            if ( s != null )
            {
                s = s.replace("{{0}}", v_message);

                showNotice
                        (
                                context,
                                s,
                                new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        finish();
                                    }
                                }
                        );
            }
        }
        catch ( Exception e )
        {
            showNotice
                    (
                            context,
                            getResources().getString(R.string.xnotiunknownerror) + "\n\n" + v_message,
                            new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    finish();
                                }
                            }
                    );
        }
    }

    /**
     * On the success path, dismissing the popup navigates to X000Activity with FINISH_SELF and
     * then finishes this activity; on the fallback path for an unknown resource name the dismiss
     * only finishes this activity.
     */
    private void showResourceMessageThenExit(Context context, String v_message)
    {
        try
        {
            int id = getResources().getIdentifier("" + v_message, "string", getPackageName());
            String s = getString(id);

            if ( s != null )
            {
                s = s.replace("{{0}}", v_message);

                showNotice
                        (
                                context,
                                s,
                                new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        openGotoScreen("FINISH_SELF");

                                        finish();
                                    }
                                }
                        );
            }
        }
        catch ( Exception e )
        {
            showNotice
                    (
                            context,
                            getResources().getString(R.string.xnotiunknownerror) + "\n\n" + v_message,
                            new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    finish();
                                }
                            }
                    );
        }
    }


    /**
     * Shorthand for a non-cancelable notice with no cancel listener; the dismiss listener may be
     * null.
     */
    public final void showNotice(Context context, String v_message, OnDismissListener dismissListener)
    {
        showPopupNotice(context, v_message, dismissListener, false, null);
    }


    /**
     * Posts the popup to the main looper, so it can be called from background threads such as
     * network callbacks; even from the main thread the popup appears only after the current
     * message finishes. Exceptions while building or showing it, such as
     * WindowManager.BadTokenException for a finished activity, are printed instead of thrown.
     */
    public final void showPopupNotice(Context context, String v_message, OnDismissListener dismissListener, boolean cancelable, OnCancelListener cancelListener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    PopupNoti popup = new PopupNoti(context, v_message);
                    popup.setOnDismissListener(dismissListener);
                    popup.setCancelable(cancelable);
                    popup.setOnCancelListener(cancelListener);
                    popup.show();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts a non-cancelable notice built from the generalerrorformat resource with the
     * exception's toString() as its argument, which is the exception class name followed by its
     * message when there is one.
     */
    protected final void showExceptionNotice(Context context, Exception e, OnDismissListener dismissListener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String szError = formatTemplate(getResources().getString(R.string.generalerrorformat), e.toString());
                    PopupNoti popup = new PopupNoti(context, szError);
                    popup.setOnDismissListener(dismissListener);
                    popup.setCancelable(false);
                    popup.show();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a short toast with a fixed resource text centred on screen; for apps targeting API 30
     * or higher the system ignores setGravity on text toasts, so there it appears at the default
     * position.
     */
    protected final void showCenteredToast()
    {
        Toast toast = Toast.makeText(XBasicAppCompatActivity.this, getResources().getString(R.string.xnotimanagementpasswordruleup), Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns the first min(20, length/3) characters: 90 characters give 20, 30 give 10, and
     * anything shorter than 3 gives an empty string. Null input returns null.
     */
    protected final String shortenText(String text)
    {
        if (text != null)
        {
            int maxLength = 20;
            int minLength = text.length() / 3;

            return text.substring(0, Math.min(maxLength, minLength));
        }
        else
        {
            return null;
        }
    }



/* error result end */

/* crypt start */

    protected final AesCbcCrypt createCipher() throws Exception
    {
        // A fresh 32-byte key and 16-byte IV are drawn from SecureRandom on every call; 32 bytes
        // is the AES-256 key length and 16 bytes the AES block size. This method keeps the bytes
        // nowhere but in the returned AesCbcCrypt, so each call yields an independent key and IV.
        byte[] keyBytes = new byte[32];
        byte[] ivBytes = new byte[16];

        SecureRandom random = new SecureRandom();
        random.nextBytes(keyBytes);
        random.nextBytes(ivBytes);

        return new AesCbcCrypt(keyBytes, ivBytes);
    }

/* crypt end */

/* db start */

    public final void requestDeleteBox(String calledWhere, long idx)
    {
        // Sends a single-row array to bulkInsert on XDBProvider.deleteUri, carrying the caller tag
        // under WHERE_CALL and the item sequence under BoxListItemSeq; what the row does is
        // decided by XDBProvider. The broadcast afterwards carries TYPE MANAGE_DELETE so receivers
        // registered for the manage action learn of the change.
        List<ContentValues> arr = new ArrayList<ContentValues>();

        ContentValues initialValues = new ContentValues();
        initialValues.put("WHERE_CALL", calledWhere);
        initialValues.put("BoxListItemSeq", idx);

        arr.add(initialValues);

        // The list holds exactly one row here; copying it into an array matches the
        // ContentValues[] parameter of bulkInsert.
        ContentValues[] arrayInitialValues = new ContentValues[arr.size()];
        arr.toArray(arrayInitialValues);
        getContentResolver().bulkInsert(XDBProvider.deleteUri, arrayInitialValues);

        Intent intent = new Intent();
        intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
        intent.putExtra("TYPE", "MANAGE_DELETE");
        sendBroadcast(intent);
    }


    public final void updateBoxStatusTwo(String calledWhere, String boxCode)
    {
        // Same single-row bulkInsert pattern on XDBProvider.updateBoxStatusUri with BoxStatus "2".
        // boxCode is trimmed first, so a null boxCode throws NullPointerException before the
        // provider is called.
        List<ContentValues> arr = new ArrayList<ContentValues>();

        ContentValues initialValues = new ContentValues();
        initialValues.put("WHERE_CALL", calledWhere);
        initialValues.put("BoxStatus", "2");
        initialValues.put("BoxCode", boxCode.trim());

        arr.add(initialValues);

        ContentValues[] arrayInitialValues = new ContentValues[arr.size()];
        arr.toArray(arrayInitialValues);
        getContentResolver().bulkInsert(XDBProvider.updateBoxStatusUri, arrayInitialValues);

        // Broadcast on the same manage action as the delete, but with TYPE
        // MANAGE_UPDATE_BOXSTATUS.
        Intent intent = new Intent();
        intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
        intent.putExtra("TYPE", "MANAGE_UPDATE_BOXSTATUS");
        sendBroadcast(intent);
    }


    public final void updateBoxStatusFour(String calledWhere, String boxCode)
    {
        // Identical to updateBoxStatusTwo except that BoxStatus is "4"; the same null rule for
        // boxCode applies.
        List<ContentValues> arr = new ArrayList<ContentValues>();

        ContentValues initialValues = new ContentValues();
        initialValues.put("WHERE_CALL", calledWhere);
        initialValues.put("BoxStatus", "4");
        initialValues.put("BoxCode", boxCode.trim());

        arr.add(initialValues);

        ContentValues[] arrayInitialValues = new ContentValues[arr.size()];
        arr.toArray(arrayInitialValues);
        getContentResolver().bulkInsert(XDBProvider.updateBoxStatusUri, arrayInitialValues);

        Intent intent = new Intent();
        intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
        intent.putExtra("TYPE", "MANAGE_UPDATE_BOXSTATUS");
        sendBroadcast(intent);
    }

/* db end */


    protected void setFullScreen()
    {
        // Older releases hide the status bar through a window flag; newer ones set
        // SYSTEM_UI_FLAG_FULLSCREEN on the decor view instead.
        if ( android.os.Build.VERSION.SDK_INT < 16 ) // API 16 미만
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else // API 16 이상
        {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    protected final void enableCloseDialog()
    {
        // Re-enables the killApp call from the close-system-dialogs receiver.
        closeDialogEnabled = true;
    }


    protected final void disableCloseDialog()
    {
        // Makes the close-system-dialogs receiver ignore the broadcast until enableCloseDialog is
        // called.
        closeDialogEnabled = false;
    }

    public final void suppressReceiver()
    {
        // Keeps the close-dialogs receiver registered through the next onPause only, since
        // onResume resets the flag.
        receiverSuppressed = true;
    }


    protected final void unsuppressReceiver()
    {
        // Clearing before a pause makes onPause remove the receiver as usual.
        receiverSuppressed = false;
    }


    public final void killApp()
    {
        // The three static session flags are cleared before anything closes.
        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        try
        {
            Intent intent = new Intent();
            intent.setAction("KILL_ALL");
            // Every live activity of this class, this one included, finishes through its
            // killAllReceiver; the direct finish below does not wait for that broadcast.
            sendBroadcast(intent);
        }
        catch ( Exception e )
        {

        }

        try
        {
            if ( android.os.Build.VERSION.SDK_INT >= 21 )
            {
                // From API 21 the task is also removed from recent apps; older releases only
                // finish this activity.
                finishAndRemoveTask();
            }
            else
            {
                finish();
            }
        }
        catch ( Exception e )
        {

        }
    }

    protected final void finishTask()
    {
        // Same finish as the end of killApp, without clearing the session flags or broadcasting
        // "KILL_ALL", so other activities of this class stay open.
        try
        {
            if ( android.os.Build.VERSION.SDK_INT >= 21 )
            {
                finishAndRemoveTask();
            }
            else
            {
                finish();
            }
        }
        catch ( Exception e )
        {

        }
    }


    private final void restartToMain()
    {
        // Clears the same session flags as killApp but restarts instead of closing everything.
        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        Intent intent = new Intent(this, X000Activity.class);
        // CLEAR_TOP finishes the activities above an existing X000Activity in the task, which
        // includes this one when it sits above it; NO_ANIMATION suppresses the transition. This
        // method does not call finish itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public final void showExitDialog()
    {
        // Posted to the main looper so it can be called from any thread. The dismiss listener
        // finishes this activity, No also finishes it directly, and Yes calls restartToMain to go
        // back to X000Activity with the session flags cleared.
        new Handler(Looper.getMainLooper()).post
                (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    TransBoxUtil.showPopupQuestion
                                            (
                                                    XBasicAppCompatActivity.this,
                                                    getResources().getString(R.string.xnoticonfirmrestart),
                                                    new DialogInterface.OnDismissListener()
                                                    {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog)
                                                        {
                                                            try
                                                            {
                                                                finish();
                                                            }
                                                            catch ( Exception e )
                                                            {

                                                            }
                                                        }
                                                    },
                                                    false,
                                                    null,
                                                    new OnClickListenerButtonNo()
                                                    {
                                                        public void onClickButtonNo()
                                                        {
                                                            try
                                                            {
                                                                finish();
                                                            }
                                                            catch ( Exception e )
                                                            {

                                                            }
                                                        }
                                                    },
                                                    new OnClickListenerButtonYes()
                                                    {
                                                        public void onClickButtonYes()
                                                        {
                                                            restartToMain();
                                                        }
                                                    }
                                            );
                                }
                                catch ( Exception e )
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
    }
}
