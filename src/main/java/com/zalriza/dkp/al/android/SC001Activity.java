/*
 * Runs the device setup sequence. A tap on the start button loads the TransBox configuration and
 * requests a status report. The report's flags are copied into one CurrentInitStatus, and
 * dispatchStatus resolves them one at a time, opening a screen under its own request code for each
 * flag still set. onActivityResult clears the matching flag and calls dispatchStatus again, so the
 * loop moves forward until no flag remains; the activity then hands off to another screen and
 * finishes. The status object is saved in the instance-state bundle so a recreated activity keeps
 * its progress, and a broadcast receiver lets another component close this screen.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.sc001.CurrentInitStatus;
import com.zalriza.dkp.al.android.transboxwork.Work004WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work005WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work004Result;
import com.zalriza.dkp.al.android.work.result.Work005Result;

public class SC001Activity extends BasicAppCompatActivity {

    private Activity activity = this;
    /**
     * Shared progress record for the whole sequence: filled by applyStatusResult, changed by the
     * onActivityResult cases, read by dispatchStatus, and swapped for the bundled copy when the
     * activity is recreated.
     */
    CurrentInitStatus initStatus = new CurrentInitStatus();

    /**
     * True only when onCreate received a saved bundle. It keeps the PIN-lock screen from launching
     * again on recreation, and together with TransBoxApplication.alFlag it makes onActivityResult
     * restart the sequence.
     */
    boolean restoredFromState = false;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // This key must match the one read in onCreate, or the saved status is lost on
            // recreation.
            savedInstanceState.putParcelable("mcurrentInitStatus", this.initStatus);
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc001_activity);

        // A non-null bundle means the activity is being recreated. If reading the parcel fails,
        // the exception is only printed and the fresh default status stays in place.
        if (savedInstanceState != null) {
            this.restoredFromState = true;
            try {
                this.initStatus = (CurrentInitStatus) savedInstanceState.getParcelable("mcurrentInitStatus");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.restoredFromState = false;
        }

        // The PIN-lock screen is shown only on a fresh start with PIN lock on, when the core is
        // ready and already has a PKI.
        if ((getTransBoxApplicationContext() == null ||
                (getTransBoxApplicationContext().isTransBoxReady() && getTransBoxApplicationContext().getTransBoxAl().getPki() != null)) &&
                getTransBoxApplicationContext().isPinLockOn() && !this.restoredFromState) {
            // Unregistering first avoids registering the same receiver twice. The exception thrown
            // when it was not registered is ignored.
            try {
                unregisterReceiver(this.killReceiver);
            } catch (Exception e) {
            }
            // Whatever sends the "PINASKTYPE_KILL" broadcast can close this screen through
            // killReceiver.
            IntentFilter filterKILL = new IntentFilter();
            filterKILL.addAction("PINASKTYPE_KILL");
            registerReceiver(this.killReceiver, filterKILL);

            // Started without a request code, so its outcome never reaches onActivityResult here.
            Intent intentSC005Activity = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentSC005Activity.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
            startActivity(intentSC005Activity);
        }

        // The sequence starts only from this tap, never on its own in onCreate.
        Button button = (Button) findViewById(R.id.btnStart);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInit();
            }
        });

        // Written as soon as the screen is created, before the sequence finishes. commit() writes
        // synchronously.
        TransBoxApplication.prefs.edit().putBoolean("ISINITIALIZEDONE", true).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // The exception for a receiver that was never registered, as when PIN lock was off, is
        // ignored.
        try {
            unregisterReceiver(this.killReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any matching broadcast simply finishes this activity. The intent's contents are not read.
     */
    BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // alFlag is cleared first so the restart happens once. The result that arrived is dropped,
        // and the whole sequence begins again from the status request.
        if (this.restoredFromState && TransBoxApplication.alFlag) { // 비정상 종료로 인해 프로세스가 메모리에서 사라졌었으면 내부 변수를 다시 읽어야 함.
            TransBoxApplication.alFlag = false;
            startInit();
            return;
        }

        try {

            // Each case pairs with one launcher below. A return means the result was handled. A
            // break falls through to the invalid-activity popup, for example code 10001 with any
            // result code other than RESULT_OK or 2.
            switch (requestCode) {
                case 10001: {
                    if (resultCode == Activity.RESULT_OK) {
                        // The worker's result string is read from the intent and parsed into a
                        // Work004Result. A parse exception reaches the catch below and is shown as
                        // a popup.
                        String resultString = Worker.readResultFromIntent(intent);
                        Work004Result work004Result = new Work004Result(resultString);
                        applyStatusResult(work004Result);
                        return;
                    } else if (resultCode == 2) {
                        return;
                    }
                }
                break;
                case 10002: {
                    if (resultCode == Activity.RESULT_OK) {
                        String resultString = Worker.readResultFromIntent(intent);
                        Work005Result work005Result = new Work005Result(resultString);
                        // handleWork005Result does not inspect the parsed result.
                        handleWork005Result(work005Result);
                        return;
                    } else if (resultCode == 2) {
                        finish();
                        return;
                    }
                }
                break;
                // Returning from SC003Activity clears both the PIN and LDAP flags, whichever was
                // set. SC013Activity opens next instead of a dispatch, and the loop resumes only
                // when that screen returns under 9993.
                case 9998: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (this.initStatus.setPinRequired) {
                            this.initStatus.setPinRequired = false;
                            this.initStatus.instLDAPRequired = false;
                        } else if (this.initStatus.instLDAPRequired) {
                            this.initStatus.setPinRequired = false;
                            this.initStatus.instLDAPRequired = false;
                        }
                        openSC013Activity();
                    }
                    return;
                }
                // Certificate installation succeeded, so its flag is cleared before the next
                // dispatch. Any other result leaves the flag set and stops the loop here.
                case 9997:
                    if (resultCode == Activity.RESULT_OK) {
                        this.initStatus.instCertRequired = false;
                        dispatchStatus(this.initStatus);
                    }
                    return;
                // No flag is cleared before this dispatch.
                case 9996: {
                    if (resultCode == Activity.RESULT_OK) {
                        dispatchStatus(this.initStatus);
                    }
                    return;
                }
                // The flag is cleared before SC007Activity opens. When 9994 then dispatches, the
                // selection step is skipped and the loop moves on to the LDAP check or the final
                // hand-off.
                case 9995: {
                    if (resultCode == Activity.RESULT_OK) {
                        this.initStatus.selectCertRequired = false;
                        openSC007Activity();
                    }
                    return;
                }
                case 9994: {
                    if (resultCode == Activity.RESULT_OK) {
                        dispatchStatus(this.initStatus);
                    }
                    return;
                }
                // Clearing approveRequired on RESULT_OK lets the next dispatch go past the
                // approval step. SC002Activity's close button sets no result, so it arrives as
                // RESULT_CANCELED and the loop stops.
                case 9999: {
                    if (resultCode == Activity.RESULT_OK) {
                        this.initStatus.approveRequired = false;
                        dispatchStatus(this.initStatus);
                    }
                    return;
                }
                // RESULT_OK opens SC009Activity and closes this screen. Result code 2 only closes
                // it.
                case 10046: {
                    if (resultCode == Activity.RESULT_OK) {
                        openSC009Activity();
                        finish();
                        return;
                    } else if (resultCode == 2) {
                        finish();
                        return;
                    }
                }
                break;
                // This case goes on only when the result is RESULT_CANCELED. Every other result
                // returns with no further action.
                case 9993: {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        dispatchStatus(this.initStatus);
                    }
                    return;
                }

            }

            // Reached for an unlisted request code, or for a listed one whose result code was not
            // handled.
            showPopupNoti(this, this.getResources().getString(R.string.error_0007_invalidactivity), null);
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(this, e, null);
        }
    }

    /**
     * The core is initialized only when it is not ready, but the config file is prepared and
     * reloaded on every call. Any exception is shown as a popup and stops the sequence before the
     * status request.
     */
    private void startInit() {
        try {
            TransBoxApplication transBoxApplication = getTransBoxApplicationContext();
            if (!transBoxApplication.isTransBoxReady()) {
                transBoxApplication.initTransBoxAl();
            }
            TransBoxAl transBoxAl = transBoxApplication.getTransBoxAl();
            transBoxAl.initConfigFile();
            transBoxAl.loadConfig();
            requestInitStatus();
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(this, e, null);
        }
    }

    /**
     * The status report comes back through onActivityResult under 10001.
     */
    private void requestInitStatus() {
        Work004WorkerParam work004WorkerParam = new Work004WorkerParam();
        work004WorkerParam.enabled = true;
        doTransBoxWork(10001, work004WorkerParam);
    }

    /**
     * All nine values overwrite the earlier status, so any flag cleared before is set again when
     * the report says so. Then the dispatch loop starts over from the top.
     */
    private void applyStatusResult(final Work004Result work004Result) {
        try {
            boolean isDeviceOk = work004Result.getA();
            boolean isForceUpdateRequired = work004Result.getB();
            boolean isAppUpdateRequired = work004Result.getC();
            String updateUrl = work004Result.getH();
            boolean isApproveRequired = work004Result.getD();
            boolean isSetPinRequired = work004Result.getE();
            boolean isInstCertRequired = work004Result.getF();
            boolean isSelectCertRequired = work004Result.getG();
            boolean isInstLDAPRequired = work004Result.getI();
            this.initStatus.deviceOk = isDeviceOk;
            this.initStatus.appUpdateRequired = isAppUpdateRequired;
            this.initStatus.forceUpdateRequired = isForceUpdateRequired;
            this.initStatus.approveRequired = isApproveRequired;
            this.initStatus.setPinRequired = isSetPinRequired;
            this.initStatus.instCertRequired = isInstCertRequired;
            this.initStatus.selectCertRequired = isSelectCertRequired;
            this.initStatus.instLDAPRequired = isInstLDAPRequired;
            this.initStatus.updateUrl = updateUrl;
            dispatchStatus(this.initStatus);
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(this, e, null);
        }
    }

    /**
     * The result comes back under 10002.
     */
    private void requestWork005() {
        Work005WorkerParam work005WorkerParam = new Work005WorkerParam();
        doTransBoxWork(10002, work005WorkerParam);
    }

    /**
     * Setting deviceOk to false is what moves dispatch forward. deviceOk is checked before every
     * other flag, so if it stayed true the next dispatch would request Work005 again.
     */
    private void handleWork005Result(final Work005Result work005Result) {
        this.initStatus.deviceOk = false;
        dispatchStatus(this.initStatus);
    }

    /**
     * Once the forced-update question is declined or cancelled, both update branches are skipped
     * for the rest of this activity's life. The field is not saved in the bundle, so recreation
     * resets it.
     */
    private boolean promptDismissed = false;

    /**
     * Resolves the first step still pending, in fixed priority order. Example: with both update
     * flags false, deviceOk false, approveRequired true and setPinRequired true, SC002Activity
     * opens under 9999. On RESULT_OK approveRequired is cleared, and the next call opens
     * SC003Activity under 9998.
     */
    private void dispatchStatus(final CurrentInitStatus status) {
        final String statusText = status.updateUrl;
        // This notice cannot be cancelled. Dismissing it only opens the update URL, passing true,
        // and nothing here continues the sequence afterwards.
        if (!promptDismissed && status.appUpdateRequired) { // 1. 애플리케이션 업데이트
            final String message = getResources().getString(R.string.initstep_01_appupdate);
            try {
                PopupNoti popupNoti = new PopupNoti(this, message);
                popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        TransBoxUtil.openUrlOrMarket(activity, statusText, true);
                    }
                });
                popupNoti.setCancelable(false);
                popupNoti.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!promptDismissed && status.forceUpdateRequired) {
            final String message = getResources().getString(R.string.initstep_01_appupdatesp);
            PopupQuestion popupQuestion = new PopupQuestion(this, message);
            popupQuestion.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                @Override
                public void onClickButtonNo() {
                    promptDismissed = true;
                    dispatchStatus(status);
                }
            });
            popupQuestion.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                @Override
                public void onClickButtonYes() {
                    TransBoxUtil.openUrlOrMarket(activity, statusText, false);
                }
            });
            popupQuestion.setCancelable(false);
            popupQuestion.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    promptDismissed = true;
                    dispatchStatus(status);
                }
            });
            popupQuestion.show();
        } else if (status.deviceOk) {
            requestWork005();
        } else if (status.approveRequired) {
            openSC002Activity();
        } else if (status.setPinRequired) {
            openSC003Activity();
        } else if (status.instCertRequired) {
            openSC004Activity();
        } else if (status.selectCertRequired) {
            openSC006Activity();
        } else if (status.instLDAPRequired) {
            try {
                final String message = getResources().getString(R.string.initstep_selectappupdateldap);
                PopupNoti popupNoti = new PopupNoti(this, message);
                popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        openSC003WithoutSkip();
                    }
                });
                popupNoti.setCancelable(false);
                popupNoti.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every flag is clear here, so registration is saved as complete. The next screen
            // depends on whether the core has a PKI; SC005 answers on 9996.
            getTransBoxApplicationContext().saveRegisterComplete(true);
            if (getTransBoxCore().getPki() == null) {
                openSC005Activity();
            } else {
                startActivity(new Intent(this, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }

    /**
     * Each launcher's request code matches an onActivityResult case: 9999 for SC002Activity, 9998
     * for both SC003 launchers, 9997 for SC004Activity, 9996 for SC005Activity, 9995 for
     * SC006Activity, 9994 for SC007Activity and 9993 for SC013Activity.
     */
    private void openSC002Activity() {
        startActivityForResult(new Intent(this, SC002Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                9999);
    }

    private void openSC003Activity() {
        startActivityForResult(new Intent(this, SC003Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                9998);
    }

    /**
     * Same request code as openSC003Activity, so both return through the same 9998 case.
     */
    private void openSC003WithoutSkip() {
        Intent intentSC003Activity = new Intent(this, SC003Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentSC003Activity.putExtra("SHOW_SKIP", false);
        startActivityForResult(intentSC003Activity, 9998);
    }

    private void openSC004Activity() {
        Intent intentSC004Activity = new Intent(this, SC004Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentSC004Activity.putExtra("KEY_REQUEST_TYPE", 1);
        startActivityForResult(intentSC004Activity, 9997);
    }

    private void openSC005Activity() {
        Intent intentSC005Activity = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentSC005Activity.putExtra("INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL", true);
        startActivityForResult(intentSC005Activity, 9996);
    }

    private void openSC006Activity() {
        startActivityForResult(new Intent(this, SC006Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                9995);
    }

    private void openSC007Activity() {
        startActivityForResult(new Intent(this, SC007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                9994);
    }

    /**
     * Started without a request code, so no result comes back here.
     */
    private void openSC009Activity() {
        startActivity(new Intent(this, SC009Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void openSC013Activity() {
        startActivityForResult(new Intent(this, SC013Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                9993);
    }

}
