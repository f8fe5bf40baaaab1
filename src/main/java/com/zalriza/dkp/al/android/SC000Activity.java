/*
 * Acts as the launch screen that decides where the app goes next and walks the user through the
 * required start-up screens. onCreate resets the session flags, may open the PIN screen, and then
 * either opens the PC-mobile main screen or the setup screen after a delay, or calls
 * initializeApp. initializeApp loads the configuration and requests work 10001. The work result
 * fills initStatus, and handleInitStatus checks its flags in a fixed order, opening one screen per
 * pending flag with its own request code. onActivityResult clears the flag for the screen that
 * returned and calls handleInitStatus again, so the chain advances one step per result. initStatus
 * survives recreation through onSaveInstanceState, and the chat path ends in checkChatLogin, which
 * opens SC009Activity or ChatLoginActivity.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.authentication.ChatAuthentication;
import com.zalriza.dkp.al.android.chat.ui.login.activities.ChatLoginActivity;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.sc001.CurrentInitStatus;
import com.zalriza.dkp.al.android.transboxwork.Work004WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work005WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00OWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00OWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work004Result;
import com.zalriza.dkp.al.android.work.result.Work005Result;
import com.zalriza.dkp.al.android.work.result.Work00GResult;
import com.zalriza.dkp.al.android.x.X000Activity;
import com.zalriza.dkp.al.android.x.X001Activity;

import java.util.HashSet;

/**
 * Drives start-up as a chain of child screens; the mutable fields below carry that chain's
 * progress between callbacks.
 */
public class SC000Activity extends BasicAppCompatActivity {

    private int retryCount = 0;
    /**
     * Kept so the anonymous listeners further down can hand the activity to
     * TransBoxUtil.openUrlOrMarket and Intent constructors without qualifying this.
     */
    private Activity activity = this;
    /**
     * Looked up and hidden in onCreate, so this screen shows no layout content while it routes.
     */
    private RelativeLayout rootLayout = null;

    /**
     * Created in onCreate on the main thread and used for every delayed start-up step, including
     * the re-run of initializeApp from onActivityResult.
     */
    private Handler handler;

    /**
     * Holds only the 2-second PC-mobile or setup runnable so onDestroy can cancel it; the 100 ms
     * initializeApp runnables are not stored here and are not cancelled.
     */
    private Runnable startupTask;

    /**
     * Counts RESULT_CANCELED answers from ChatLoginActivity; the third cancel gives up on chat
     * login and moves on to SC009Activity.
     */
    private int cancelCount = 0;


    /**
     * Handed to ChatAuthentication in onCreate; every auth state change it receives re-runs
     * checkChatLogin.
     */
    private ChatAuthentication.OnAuthStateChangeListener authStateListener = new ChatAuthentication.OnAuthStateChangeListener() {
        @Override
        public void onAuthStateChanged(FirebaseUser firebaseUser) {
            checkChatLogin();
        }
    };

    private boolean nullExceptionReset = false;

    /**
     * True when onCreate received a saved state; it skips the PIN screen and the start-up tasks
     * and changes how onActivityResult treats the next result.
     */
    boolean isRestored = false;


    /**
     * Closes this activity when a PINASKTYPE_KILL broadcast arrives; registered only while the PIN
     * lock screen is launched from onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pcontext, Intent intent) {
            finish();
        }
    };

    /**
     * Flags that handleInitStatus reads to pick the next start-up screen; filled from the work
     * 10001 result and cleared one by one as screens report success.
     */
    CurrentInitStatus initStatus = new CurrentInitStatus();
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {

            // Saved under the same key that onCreate reads back, so a recreated activity resumes
            // the chain with the same pending flags; any exception is only printed.
            outState.putParcelable("mcurrentInitStatus", initStatus);

            super.onSaveInstanceState(outState);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc000);
        // The tenant and auth listener are set up before the early return below, because the
        // chat-login path depends on them alone.
        ChatAuthentication.getInstance().setTenant(ChatManager.Configuration.appId);
        ChatAuthentication.getInstance().createAuthListener(authStateListener);

        // Runs once: when both temporary values are "N", the selected apps are replaced by an
        // empty set and the clear-others flag is saved as "Y", so the next launch skips this
        // block.
        if(getTransBoxApplicationContext().getTmpIsNewOne().equals("N") && getTransBoxApplicationContext().getTmpIsClearOthersKey().equals("N")){
            HashSet<String> tmp = new HashSet<>();
            getTransBoxApplicationContext().saveSelectedApps(tmp);
            getTransBoxApplicationContext().saveTmpIsClearOthersKey("Y");
        }

        rootLayout = findViewById(R.id.root_layout_for_scman_act);
        rootLayout.setVisibility(View.GONE);

        // Read from the launching intent.
        nullExceptionReset = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_NULLEXCEPTION_RESET", false);

        // The chat-login launch only attaches the auth listener and returns, with no session reset
        // and no start-up task; checkChatLogin then runs from the auth callback.
        if(getIntent().getBooleanExtra("INTENT_EXTRA_KEY_NEED_CHATLOGIN",false)) {
            registerAuthListener();
            return;
        }
        if(savedInstanceState != null) {
            isRestored = true;
            try {
                // On a failed read the freshly constructed initStatus is kept and the exception is
                // only printed.
                initStatus = (CurrentInitStatus) savedInstanceState.getParcelable("mcurrentInitStatus");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            isRestored = false;
        }
        // Every launch that gets past the chat-login check starts with the session marked as not
        // started, not unlocked and not authorized.
        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        this.hideStatusBar();

        // Clear a remaining EVERSAFE_EVENT status
        if (TransBoxApplication.prefs.getString("EVERSAFE_STATUS", "").equals("EVERSAFE_EVENT")){
            // commit writes synchronously, so the cleared status is stored before the Android ID
            // is initialised again.
            TransBoxApplication.prefs.edit().putString("EVERSAFE_STATUS", "EVERSAFE_NORMAL").commit();
            SessionTokenUpdateWorker.initAndroidId(TransBoxApplication.instance);
        }

        // The no-argument Handler binds to the main looper here, so all posted start-up steps run
        // on the UI thread.
        handler = new Handler();

        final TransBoxApplication transBoxApp = this.getTransBoxApplicationContext();

        // TransBoxAl must be ready before its locale is read just below.
        if (!transBoxApp.isTransBoxReady()) {
            transBoxApp.initTransBoxAl();
        }

        // Keeps appLanguage in step with the TransBoxAl locale: for example, appLanguage "ko" and
        // locale language "EN" give "en". Nothing changes when appLanguage is null.
        if (TransBoxApplication.appLanguage != null){
            String defaultLang = transBoxApp.getTransBoxAl().getLocale().getLanguage();
            if (defaultLang != null && !TransBoxApplication.appLanguage.equals(defaultLang.toLowerCase())) {
                TransBoxApplication.appLanguage = defaultLang.toLowerCase();
            }
        }

        /********************************************************************************
         Pin Lock 작업 - Start
         *******************************************************************************/
        if(transBoxApp.isPinLockOn() && !isRestored) {
            try {
                // Unregistering first avoids a second registration of the same receiver; the
                // exception thrown when it is not registered is ignored.
                unregisterReceiver(killReceiver);
            } catch(Exception e) {

            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("PINASKTYPE_KILL");
            registerReceiver(killReceiver, filter);

            // Started with startActivity and not for a result, so the start-up work below still
            // runs while the PIN screen is shown.
            Intent intent = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
            startActivity(intent);
        }
        /********************************************************************************
         Pin Lock 작업 - End
         *******************************************************************************/

        /********************************************************************************
         App 초기화 작업 - Start
         *******************************************************************************/
        if(!isRestored) {

            // PC-mobile builds skip the init chain entirely: after 2000 ms the security provider
            // is updated and goToMainScreen routes to the X screens.
            if (this.getTransBoxApplicationContext().isPcMobile()) {
                startupTask = new Runnable() {
                    @Override
                    public void run() {
                /********************************************************************************
                 PC Mobile App 작업 - Start
                 *******************************************************************************/
                        try {

                            Context context = getApplicationContext();
                            try {
                                // A repairable Play services failure only posts a notification,
                                // and a missing Play services is ignored; in both cases navigation
                                // continues.
                                ProviderInstaller.installIfNeeded(context);
                            } catch (GooglePlayServicesRepairableException e) {
                                GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
                            } catch (GooglePlayServicesNotAvailableException e) {

                            }
                            goToMainScreen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                /********************************************************************************
                 PC Mobile App 작업 - End
                 *******************************************************************************/
                    }
                };
                handler.postDelayed(startupTask, 2000L);
            }else {

                // When ISINITIALIZEDONE is unset, the verification and chat flags are blanked and
                // the setup screen opens after 2 seconds instead of the init chain.
                if (!Boolean.valueOf(TransBoxApplication.prefs.getBoolean("ISINITIALIZEDONE", false))) {
                    // SC001 에서의 초기 설정 화면이 처음으로 보여지는 경우

                    transBoxApp.saveIsVeri("");
                    transBoxApp.saveIsChatReady("");
                    transBoxApp.saveIsChatStart("");

                    startupTask = new Runnable() {
                        @Override
                        public void run() {
                /********************************************************************************
                 SC001 에서의 초기 설정 화면 보여주기 - Start
                 *******************************************************************************/
                            try {
                                Context context = getApplicationContext();
                                try {
                                    ProviderInstaller.installIfNeeded(context);
                                } catch (GooglePlayServicesRepairableException e) {
                                    GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
                                } catch (GooglePlayServicesNotAvailableException e) {

                                }
                                goToSetupScreen();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                /********************************************************************************
                 SC001 에서의 초기 설정 화면 보여주기 - End
                 *******************************************************************************/
                        }
                    };

                    handler.postDelayed(startupTask, 2000L);
                } else {

                    // Already-initialised installs go straight to initializeApp after 100 ms; this
                    // runnable is not kept in startupTask, so onDestroy does not cancel it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                initializeApp();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                }
            }
        }

        /********************************************************************************
         App 초기화 작업 - End
         *******************************************************************************/

    }

    private void registerAuthListener() {
        // Removing first keeps a single listener attached even when this is called more than once,
        // for example from both onCreate and handleInitStatus.
        ChatAuthentication.getInstance().removeAuthStateListener();


        ChatAuthentication.getInstance().getFirebaseAuth().addAuthStateListener(ChatAuthentication.getInstance().getAuthListener());



    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        // The auth listener is detached whenever the activity stops and is not re-attached in
        // onStart, so chat checks happen only while this screen is in front.
        ChatAuthentication.getInstance().removeAuthStateListener();
        super.onStop();

    }


    @Override
    protected void onResume() {

        super.onResume();


    }

    @Override
    protected void onDestroy() {

        // Cancels a pending 2-second start-up task so it cannot start another screen or call
        // finish after this activity is gone.
        if (handler != null && startupTask != null) {
            handler.removeCallbacks(startupTask);
        }

        // The kill receiver is unregistered whenever the activity is destroyed.
        try {
            // Throws when the receiver was never registered, for example on the restore and chat
            // paths; the exception is ignored.
            unregisterReceiver(killReceiver);
        } catch(Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * PC Mobile App 작업 - Start
     */

    private void goToMainScreen() {

        // Acts only for PC-mobile builds. A logged-out user goes to X000Activity with
        // GOTOWHERE_KEY naming X001Activity and WHERE_CALL naming this class, any other user goes
        // straight to X001Activity, and both branches finish this activity.
        if(getTransBoxApplicationContext().isPcMobile()) {
            if(getTransBoxApplicationContext().isLoggedOut()) {
                final Intent intent = new Intent(activity, X000Activity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("GOTOWHERE_KEY", "com.zalriza.dkp.al.android.x.X001Activity");
                intent.putExtra("WHERE_CALL", "SC000Activity");
                startActivity(intent);
                finish();
            }else {
                startActivity(new Intent(this, X001Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }

    /**
     * PC Mobile App 작업 - End
     */


    private void goToSetupScreen() {
  /*
  TransBox 초기 설정 화면 - Start
   */
        Intent intent = new Intent(this, SC001Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens the setup screen and closes this one, so back navigation does not return here.
        startActivity(intent);
        finish();
  /*
  TransBox 초기 설정 화면 - End
  */
    }

    /**
     * A signed-in Firebase user marks chat as started, opens SC009Activity and finishes. Otherwise
     * chat start is saved as "N" and ChatLoginActivity opens under 48983. The listener is removed
     * in both branches, so no further auth event re-enters here while the login screen is up.
     */
    private void checkChatLogin() {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            ChatAuthentication.getInstance().removeAuthStateListener();
            getTransBoxApplicationContext().saveIsChatStart("Y");

                goToSC009Screen();

            finish();
        } else {

            ChatAuthentication.getInstance().removeAuthStateListener();
            getTransBoxApplicationContext().saveIsChatStart("N");
            startActivityForResult(new Intent(this, ChatLoginActivity.class), 48983);
            return;
        }
    }

    /**
     * Routes every child result by request code back into the start-up chain; each handled case
     * returns, and only a break falls through to the undefined-work popup.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a restore with alFlag set, the whole init is run again and this result is
        // ignored whatever its request code. The flag is cleared first so this happens only once.
        if(isRestored && TransBoxApplication.alFlag) {
            // Cleared before posting so a second result after the same restore takes the normal
            // switch below.
            TransBoxApplication.alFlag = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        initializeApp();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);


        }else{
            try {
                switch (requestCode) {

                     // Chat login result. OK re-checks the login, and each cancel raises
                     // cancelCount: counts 1 and 2 retry through checkChatLogin, and count 3
                     // (greater than 2) opens SC009Activity and finishes.
                     case 48983:

                        switch (resultCode) {
                            case RESULT_OK:
                                checkChatLogin();
                                break;
                            case RESULT_CANCELED:
                                cancelCount++;
                                if(cancelCount > 2) {
                                    goToSC009Screen();
                                    finish();
                                }else {
                                    checkChatLogin();
                                }
                                break;
                        }
                        return;

                    // On OK, a non-empty value from getZ is saved with saveIsVeri, then the same
                    // four "Y" checks as the end of handleInitStatus choose between chat login and
                    // SC009Activity. Result code 2 finishes, and any other result falls through to
                    // the undefined-work popup.
                    case 10046:

                        switch (resultCode) {
                            case RESULT_OK:

                                final Work00GResult result00G = new Work00GResult(Worker.readResultFromIntent(data));
                                String isV = result00G.getZ();
                                if (isV != null && !isV.equals("")) {
                                    getTransBoxApplicationContext().saveIsVeri(isV);
                                }
                                String verified = getTransBoxApplicationContext().getVerified();
                                String contacts = getTransBoxApplicationContext().hasContactsPermission();
                                String chatStart = getTransBoxApplicationContext().getIsChatStart();
                                String chatReady = getTransBoxApplicationContext().getIsChatReady();
                                if (verified.equals("Y") && contacts.equals("Y") && chatStart.equals("Y") && chatReady.equals("Y")) {


                                    registerAuthListener();
                                } else {
                                    goToSC009Screen();

                                    finish();
                                }
                                return;

                            case 2:
                                finish();
                                return;

                            default:
                                break;
                        }

                        break;

                    // Result from SC013Activity: only a cancel resumes the chain, and any other
                    // result leaves the activity waiting.
                    case 9993:

                        switch (resultCode) {

                            case RESULT_CANCELED:
                                handleInitStatus(initStatus);
                                break;
                            default:
                                break;
                        }

                        return;

                    // Result from SC003Activity. On OK both the PIN-lock and join flags are
                    // cleared whichever of them was set, then SC013Activity opens, and its cancel
                    // under 9993 continues the chain.
                    case 9998:

                        switch (resultCode) {

                            case RESULT_OK:
                                    if (initStatus.needToChoosePinLock){
                                        initStatus.needToChoosePinLock = false;
                                        initStatus.needToJoin = false;
                                    }
                                    else if (initStatus.needToJoin) {
                                        initStatus.needToChoosePinLock = false;
                                        initStatus.needToJoin = false;
                                    }
                                goToSC013Screen();
                                break;

                            default:
                                break;
                        }

                        return;


                    // Result from SC002Activity: on OK the language flag is cleared, so the next
                    // pass moves on to the PIN-lock check.
                    case 9999:
                        switch (resultCode) {

                            case RESULT_OK:
                                initStatus.needToChooseAppLang = false;
                                handleInitStatus(initStatus);
                                break;

                            default:
                                break;
                        }

                        return;


                    // Result from SC004Activity: on OK the PIN-check flag is cleared before the
                    // chain resumes.
                    case 9997:
                        switch (resultCode) {

                            case RESULT_OK:
                                initStatus.needPinCheck = false;
                                handleInitStatus(initStatus);
                                break;

                            default:
                                break;
                        }

                        return;

                    // Result from SC005Activity. No flag is cleared, so the chain again reaches
                    // its final branch and checks the session key again.
                    case 9996:
                        switch (resultCode) {

                            case RESULT_OK:
                                handleInitStatus(initStatus);
                                break;

                            default:
                                break;
                        }

                        return;

                    // Result from SC006Activity: on OK the locale flag is cleared and
                    // SC007Activity opens, and its OK under 9994 resumes the chain.
                    case 9995:
                        switch (resultCode) {

                            case RESULT_OK:
                                initStatus.needAppLocaleChoice = false;
                                goToSC007Screen();
                                break;

                            default:
                                break;
                        }

                        return;

                    case 9994:

                        switch (resultCode) {

                            case RESULT_OK:
                                handleInitStatus(initStatus);
                                break;

                            default:
                                break;
                        }

                        return;

                    // Result of the work requested by requestWork004. OK applies it, result code 2
                    // returns without any popup, and any other code falls through to the
                    // undefined-work popup.
                    case 10001:
                        switch (resultCode) {
                            case RESULT_OK:

                                final String work004Result = Worker.readResultFromIntent(data);

                                applyWork004Result(new Work004Result(work004Result));
                                return;

                            case 2:
                                return;

                            default:
                                break;
                        }

                        break;

                    // Result of the work requested by requestWork005. OK clears the update flag
                    // through applyWork005Result, and result code 2 closes this activity.
                    case 10002:
                        switch (resultCode) {
                            case RESULT_OK:

                                applyWork005Result(new Work005Result(Worker.readResultFromIntent(data)));

                                return;

                            case 2:

                                finish();

                                return;

                            default:
                                break;
                        }

                        break;


                    default:
                        break;
                }
                // Request or result code not handled above
                showPopupNoti(this, this.getResources().getString(R.string.SC000Activity_UNDEFINED_WORK_CALLED), null);
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while handling a result is shown to the user as a popup instead of
                // crashing.
                showPopupNoti(this, e, null);
            }
        }



    }

    private void initializeApp() {

        // A failed security provider update is printed or notified, but the configuration steps
        // still run.
        Context context = getApplicationContext();
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();

            GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        try {

            final TransBoxApplication transBoxApp = this.getTransBoxApplicationContext();

            if (!transBoxApp.isTransBoxReady()) {
                transBoxApp.initTransBoxAl();
            }

            final TransBoxAl transBoxAl = transBoxApp.getTransBoxAl();
            // The config file is prepared before loadConfig reads it; both must finish before the
            // work request, which relies on the loaded config.
            transBoxAl.initConfigFile();

            transBoxAl.loadConfig();

            requestWork004();

        } catch(Exception e) {
            e.printStackTrace();
            showPopupNoti(this, e, null);
        }

    }

    private void requestWork004() {
        Work004WorkerParam param = new Work004WorkerParam();
        param.enabled = true;
        // The outcome comes back through onActivityResult under request code 10001.
        doTransBoxWork(10001, param);
    }

    private void applyWork004Result(final Work004Result wkResult) {

        try {

            // Each getter feeds one initStatus field: getA update, getB settings permission, getC
            // install, getD language, getE PIN lock, getF PIN check, getG locale choice, getI
            // join, and getH the market link.
            boolean needtoupdateapp = wkResult.getA();

            boolean settingpermission = wkResult.getB();

            boolean needtoinstallgc = wkResult.getC();

            String gcMarketLink = wkResult.getH();

            boolean needtochooseapplang = wkResult.getD();

            boolean needtochoosepinlock = wkResult.getE();

            boolean needpincheck = wkResult.getF();

            boolean needapplocalechoice = wkResult.getG();

            boolean needtojoin = wkResult.getI();

            // Keep every flag so the remaining steps continue after each screen returns
            initStatus.needToUpdateApp = needtoupdateapp;
            initStatus.needToInstallGc = needtoinstallgc;

            initStatus.settingPermission = settingpermission;
            initStatus.needToChooseAppLang = needtochooseapplang;
            initStatus.needToChoosePinLock = needtochoosepinlock;
            initStatus.needPinCheck = needpincheck;
            initStatus.needAppLocaleChoice = needapplocalechoice;
            initStatus.needToJoin = needtojoin;
            initStatus.gcMarketLink = gcMarketLink;

            handleInitStatus(initStatus);

        } catch (Exception e) {
            e.printStackTrace();
            this.showPopupNoti(this, e, null);
        }
    }

    private void requestWork005() {

        Work005WorkerParam param = new Work005WorkerParam();
        // The outcome comes back under request code 10002 and is handled by applyWork005Result.
        doTransBoxWork(10002, param);
    }

    private void applyWork005Result(final Work005Result wkResult) {
        // The result content is not read; clearing the update flag alone lets the next
        // handleInitStatus pass move past the update step.
        initStatus.needToUpdateApp = false;
        handleInitStatus(initStatus);
    }

    /**
     * Once set by No or cancel on the settings question, both the install popup and the settings
     * question are skipped for the rest of this instance. It is not saved with initStatus, so a
     * recreated activity asks again.
     */
    private boolean questionDismissed = false;

    /**
     * Checks pending work in a fixed order: install popup, settings question, app update,
     * language, PIN lock, PIN check, locale, join, then completion. Each step shows one screen or
     * popup and returns, and the result handler calls this again.
     */
    private void handleInitStatus(final CurrentInitStatus status) {

        // The market link is captured once so the popup and question listeners open the same value
        // that was set when they were built.
        final String statusValue = status.gcMarketLink;

        // The popup cannot be cancelled, and dismissing it opens the market link. The chain does
        // not continue from here, because nothing on this path calls handleInitStatus again.
        if (!questionDismissed && status.needToInstallGc) {

            final String installText = this.getResources().getString(R.string.SC000Activity_QUESTION_INSTALL);
            try {
                final PopupNoti popup = new PopupNoti(this, installText);

                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        TransBoxUtil.openUrlOrMarket(activity, statusValue, true);
                    }
                });

                popup.setCancelable(false);
                popup.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return;
        }

        // No or cancel sets questionDismissed and re-runs this method, which then skips both
        // popups. Yes opens the stored link and does not resume the chain.
        if (!questionDismissed && status.settingPermission) {

            final PopupQuestion question = new PopupQuestion(this,
                    this.getResources().getString(R.string.SC000Activity_QUESTION_SETTING));

            question.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                @Override
                public void onClickButtonNo() {
                    questionDismissed = true;
                    handleInitStatus(status);
                }
            });

            question.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                @Override
                public void onClickButtonYes() {
                    TransBoxUtil.openUrlOrMarket(activity, statusValue, false);
                }
            });

            question.setCancelable(false);
            question.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    questionDismissed = true;
                    handleInitStatus(status);
                }
            });

            question.show();

            return;

        }


        // The update step goes through work 10002, and its OK result clears needToUpdateApp before
        // coming back here.
        if (status.needToUpdateApp) {
            requestWork005();
        } else {

            // Only the first pending flag acts. For example, with language false and both PIN lock
            // and PIN check true, SC003Activity opens first; after its OK and SC013's cancel, the
            // next pass opens SC004Activity.
            if (status.needToChooseAppLang) {
                goToSC002Screen();

            } else if (status.needToChoosePinLock) {
                goToSC003Screen();
            } else if (status.needPinCheck) {

                goToSC004Screen();
            } else if (status.needAppLocaleChoice) {

                goToSC006Screen();
            } else if (status.needToJoin) {
                // A pending join shows a message first; dismissing it reopens SC003Activity
                // without the skip option, under the same 9998 code that clears needToJoin.
                try {
                    final String joinText = this.getResources().getString(R.string.SC010Activity_NAVMSG_FAILURE_CONTENT);
                    final PopupNoti popup = new PopupNoti(this, joinText);

                    popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            goToSC003NoSkip();
                        }
                    });

                    popup.setCancelable(false);
                    popup.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }else  {
                // Reached only when every flag is clear, so registration is marked complete before
                // the session and chat checks.
                getTransBoxApplicationContext().saveRegisterComplete(true);
                // Without a session key the PIN screen opens on 9996, and its OK result resumes
                // the chain.
                if(getTransBoxCore().getPki() == null) {
                    goToSC005Screen();

                }else {
                    try {
                        // The worker is started and not awaited, and its exceptions are ignored;
                        // the chat checks below run at once.
                        new Work00OWorker(this.getTransBoxApplicationContext(), new Handler(),
                                new Work00OWorkerParam()).start();

                    } catch(Exception e) {

                    }
                    String verified = getTransBoxApplicationContext().getVerified();
                    String contacts = getTransBoxApplicationContext().hasContactsPermission();
                    String chatStart = getTransBoxApplicationContext().getIsChatStart();
                    String chatReady = getTransBoxApplicationContext().getIsChatReady();
                    // All four stored values must be exactly "Y" to try chat login through the
                    // auth listener; any other value opens SC009Activity and closes this screen.
                    if(verified.equals("Y") && contacts.equals("Y") && chatStart.equals("Y") && chatReady.equals("Y")) {


                        registerAuthListener();
                    }else {

                        goToSC009Screen();
                        finish();
                    }
                }
            }
        }

    }




    private void goToSC002Screen() {

        final Intent intent = new Intent(this, SC002Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Its OK result under 9999 clears the language flag.
        startActivityForResult(intent, 9999);
    }

    private void goToSC003Screen() {

        final Intent intent = new Intent(this, SC003Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The plain and no-skip variants share request code 9998, so both are handled by the same
        // result branch.
        startActivityForResult(intent, 9998);
    }

    private void goToSC003NoSkip() {

        final Intent intent = new Intent(this, SC003Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Hides the skip option so the user must complete this step.
        intent.putExtra("SHOW_SKIP", false);

        startActivityForResult(intent, 9998);
    }

    private void goToSC004Screen() {

        final Intent intent = new Intent(this, SC004Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request type 1 is passed to SC004Activity, and its OK under 9997 clears the PIN-check
        // flag.
        intent.putExtra("KEY_REQUEST_TYPE", 1);
        startActivityForResult(intent, 9997);
    }

    private void goToSC005Screen() {

        final Intent intent = new Intent(this, SC005Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Asks SC005Activity to act on a cancel by itself; only its OK result returns through
        // 9996.
        intent.putExtra("INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL", true);
        startActivityForResult(intent, 9996);
    }

    private void goToSC006Screen() {

        // Its OK under 9995 clears the locale flag and then opens SC007Activity.
        startActivityForResult(new Intent(this, SC006Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 9995);
    }

    private void goToSC007Screen() {

        // Its OK under 9994 resumes the chain with the flags unchanged.
        startActivityForResult(new Intent(this, SC007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 9994);
    }

    private void goToSC009Screen() {

        // Started without a result code, so nothing returns here from SC009Activity; callers
        // finish this activity right after when they leave the flow.
        startActivity(new Intent(this, SC009Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void goToSC013Screen() {

        // Opened after SC003's OK; only its RESULT_CANCELED under 9993 continues the start-up
        // chain.
        startActivityForResult(new Intent(this, SC013Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 9993);
    }


}
