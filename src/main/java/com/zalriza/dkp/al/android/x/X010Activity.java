/*
 * Shows a menu screen whose rows open other activities, and a paste field that turns a code or
 * message into navigation. Once the field holds 24 or more characters, handleInputCode runs 1000
 * ms after the last edit. It parses the text and either opens a matching screen or shows a popup.
 * onCreate resets shared static flags on TransBoxApplication, wires every listener and records the
 * foreground package when launched with INTENT_FROM_EASYBOX. onResume rebinds the accessibility
 * row to match the accessibility service's current state. Most actions first check isLoggedOut and
 * call openGotoScreen("FINISH_SELF") instead of proceeding.
 */
package com.zalriza.dkp.al.android.x;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.SC00WActivity;
import com.zalriza.dkp.al.android.SC028Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.detectors.AppChecker;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionNotShow;
import com.zalriza.dkp.al.android.common.popup.PopupSelectWhichapp;
import com.zalriza.dkp.al.android.easybox.EasyBox;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class X010Activity extends XBasicAppCompatActivity {

    /**
     * Value of the INTENT_EXTRA_KEY_INPUT_TEXT extra, set to "" when absent or empty, and passed
     * on unchanged to X011Activity by restartToMain.
     */
    private String inputText;
    private String placeholderText = "";

    /**
     * Same object as this, kept so anonymous listeners can reach the activity; the casts back to
     * X010Activity depend on it holding this instance.
     */
    private Activity activity = this;

    private boolean fromEasyBox = false;

    /**
     * Built in onCreate. Later used for the toast in stopEasyBoxAndExit and for parseTextMessage
     * in handleInputCode.
     */
    private Utility utility = null;
    private LinearLayout accessibilityRow = null;
    private TextView statusText = null;

    /**
     * Created without an explicit looper, so it binds to the looper of the thread that builds the
     * activity. It carries the 100 ms delays after a which-app choice.
     */
    private Handler handler = new Handler();
    private EditText inputField = null;

    /**
     * Shared by the text watcher and onDestroy. Each edit cancels it and sets it to null, and a
     * fresh Timer is made only when the text reaches 24 characters, so it may be null between
     * edits.
     */
    private Timer timer = new Timer();
    /**
     * Debounce delay: handleInputCode runs this many milliseconds after the last qualifying edit,
     * not on each keystroke.
     */
    private final long delayMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit writes the reset synchronously before initAndroidId runs, so an EVERSAFE_EVENT
        // status is acted on once and later creations see EVERSAFE_NORMAL.
        String evStatus = TransBoxApplication.prefs.getString("EVERSAFE_STATUS", "");
        if (evStatus.equals("EVERSAFE_EVENT")) {
            TransBoxApplication.prefs.edit().putString("EVERSAFE_STATUS", "EVERSAFE_NORMAL").commit();
            SessionTokenUpdateWorker.initAndroidId(TransBoxApplication.instance);
        }


        enableCloseDialog();

        setContentView(R.layout.x010activity);

        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays,
        // including the pasted code.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // These three static flags are cleared on every creation so EasyBox state from an earlier
        // run does not leak into this menu. resetAndOpenMainMenu and resetAndRestartApp clear the
        // same three.
        TransBoxApplication.fromEasyBox = false;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;

        TextView textView = (TextView)activity.findViewById(R.id.x010_activity_tvPh);

        utility = new Utility(activity);

        // Normalised so restartToMain never forwards null.
        inputText = getIntent().getStringExtra("INTENT_EXTRA_KEY_INPUT_TEXT");
        if (inputText == null || inputText.isEmpty()) {
            inputText = "";
        }


        ImageButton backIcon = (ImageButton)findViewById(R.id.x010_activity_ibtBa);
        LinearLayout easyBoxRow = (LinearLayout) findViewById(R.id.x010_activity_llEa);
        LinearLayout restartRow = (LinearLayout) findViewById(R.id.x010_activity_llRe);
        LinearLayout helpRow = (LinearLayout) findViewById(R.id.x010_activity_llHe);
        LinearLayout optionRow = (LinearLayout) findViewById(R.id.x010_activity_llOp);
        LinearLayout extraRow = (LinearLayout) findViewById(R.id.x010_activity_llEx);
        LinearLayout shortcutRow = (LinearLayout) findViewById(R.id.x010_activity_llSh);
        LinearLayout appSelectRow = (LinearLayout) findViewById(R.id.x010_activity_llAs);
        LinearLayout accessibilityLayout = (LinearLayout) findViewById(R.id.x010_activity_sp_llRow);

        // Kept as fields because onResume replaces this row's listener and the status text on
        // every resume.
        this.accessibilityRow = (LinearLayout) findViewById(R.id.x010_activity_sp_llRow);
        this.statusText = (TextView) findViewById(R.id.x010_activity_sp_tvStatus);
        // Kept as a field because handleInputCode reads its text after the debounce delay.
        inputField = (EditText)findViewById(R.id.x010_activity_tvTx);


        LinearLayout spareLayout = (LinearLayout)findViewById(R.id.x010_activity_llSpare);


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTask();
            }
        });

        // Acts only when the application holds an EasyBox: it schedules a search with 500 and ends
        // the task. With no EasyBox the click does nothing and the menu stays open.
        easyBoxRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyBox easyBox = ((TransBoxApplication)getApplicationContext()).getEasyBox();
                if (easyBox != null) {
                    easyBox.scheduleSearch(500);
                    finishTask();
                }
            }
        });

        // This row and the next three follow one pattern. A logged-out user goes to
        // openGotoScreen("FINISH_SELF"). Otherwise the target screen starts and this activity
        // finishes, which disables the exit animation.
        restartRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
                    ((X010Activity)activity).openGotoScreen("FINISH_SELF");
                } else {
                    restartToMain();
                    finish();
                }
            }
        });

        helpRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
                    ((X010Activity)activity).openGotoScreen("FINISH_SELF");
                } else {
                    openShortcutSetupScreen();
                    finish();
                }
            }
        });

        shortcutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
                    ((X010Activity)activity).openGotoScreen("FINISH_SELF");
                } else {
                    openShortcutHelpScreen();
                    finish();
                }
            }
        });

        optionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
                    ((X010Activity)activity).openGotoScreen("FINISH_SELF");
                } else {
                    openShortcutOptionScreen();
                    finish();
                }
            }
        });

        extraRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
                    ((X010Activity)activity).openGotoScreen("FINISH_SELF");
                } else {
                    openShortcutExtraScreen();
                    finish();
                }
            }
        });



        // Three outcomes. On a pc-mobile install that is logged out, X000Activity starts with
        // GOTOWHERE_KEY naming X001Activity so it can continue there. On a logged-in pc-mobile
        // install, X001Activity opens directly. On any other install, the login state is saved as
        // false and the task ends without opening a screen.
        appSelectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TransBoxApplication)getApplicationContext()).isPcMobile()) {
                    if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {

                        Intent i = new Intent(activity, X000Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        i.putExtra("GOTOWHERE_KEY", "com.zalriza.dkp.al.android.x.X001Activity");
                        startActivity(i);

                        finishTask();
                    } else {
                        Intent i = new Intent(activity, X001Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(i);

                        finishTask();
                    }
                } else {
                    ((TransBoxApplication)getApplicationContext()).saveLoginState(false);

                    finishTask();
                }
            }
        });



        // The EasyBox row is hidden below API 21.
        if (21 > Build.VERSION.SDK_INT) {
            easyBoxRow.setVisibility(View.GONE);
        }


        // Suppresses the soft keyboard so the field takes pasted input. API 21 and later call the
        // method directly, and older versions reach it by reflection. Any failure is swallowed and
        // leaves the default keyboard behaviour.
        int buildSdk = Build.VERSION.SDK_INT;
        try {
            if (buildSdk >= 21) {
                inputField.setShowSoftInputOnFocus(false);
            } else {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(inputField, Boolean.FALSE);
            }
        } catch (final Exception e) {
        }

        // A tap clears the field so the next paste starts from empty. Clearing fires
        // onTextChanged, which cancels any pending run. The resulting length of 0 schedules
        // nothing.
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                inputField.setText("");
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // onTextChanged always runs before afterTextChanged, so a pending run is cancelled
            // before any new one is scheduled. A cancelled Timer cannot be reused, so it is
            // dropped here and replaced later.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                try {
                    // Process the input automatically once it is long enough
                    if (editable.length() >= 24) {
                        // Example: pasting 30 characters schedules handleInputCode for 1000 ms
                        // later. Adding a character within that second cancels it and starts a new
                        // 1000 ms wait. Deleting down to 23 characters cancels it with nothing new
                        // scheduled.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // The TimerTask runs on the Timer's own background thread, so
                                    // the work is moved to the UI thread before it touches views
                                    // or starts activities.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                handleInputCode();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }, delayMillis);
                    }
                } catch (Exception e) {
                }
            }
        });



        // eValue becomes the foreground package name only when usage access is not needed and a
        // non-empty name is found. In every other case it becomes "".
        fromEasyBox = getIntent().getBooleanExtra("INTENT_FROM_EASYBOX", false);
        if (fromEasyBox) {
            if (needsUsageAccessPermission()) {
                TransBoxApplication.eValue = "";
            } else {
                String packageName = new AppChecker().getForegroundPackage(activity);
                if (packageName != null && !packageName.equals("")) {
                    TransBoxApplication.eValue = packageName;
                } else {
                    TransBoxApplication.eValue = "";
                }
            }
        }

        // Lets a KILL_AFTER_SELECTAPP broadcast end this task; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KILL_AFTER_SELECTAPP");
        registerReceiver(killReceiver, intentFilter);

        // Switches any EasyBox to MenuNormal while this menu is open; a failure there is ignored.
        EasyBox easyBox = getApp().getEasyBox();
        if(easyBox!= null) {
            try{
                easyBox.setMode(EasyBox.Mode.MenuNormal);
            }catch (Exception ex) {
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The old listener is removed before one of the two below is set, so the row never
            // keeps a handler that does not match the service state. Running on each resume lets a
            // return from system settings update the row.
            accessibilityRow.setOnClickListener(null);
        } catch (Exception e) {
        }

        // Enabled: the status reads "on" and a tap offers the which-app dialog. Disabled: the
        // status reads "off" and a tap goes through showAccessibilityPrompt.
        boolean enableAccess = TransBoxAccessibilityService.isEnabled(activity.getApplicationContext());
        if (enableAccess) {
            statusText.setText(getResources().getString(R.string.accessibility_on));

            accessibilityRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWhichAppDialog();
                }
            });
        } else {
            statusText.setText(getResources().getString(R.string.accessibility_off));

            accessibilityRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAccessibilityPrompt();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // finishReceiver is never registered in this class, so its unregister call relies on the
        // surrounding catch.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(killReceiver);
        } catch (Exception e) {
        }

        // Cancelling here stops a pending handleInputCode from firing after the activity is gone;
        // timer may already be null if the last edit left fewer than 24 characters.
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
        }
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Registered in onCreate for KILL_AFTER_SELECTAPP; it ends the whole task rather than only
     * this activity.
     */
    BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishTask();
        }
    };

    /**
     * Every finish in this class passes through here, so it always closes with no exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Opens X011Activity, carrying the received inputText. CLEAR_TOP returns to an existing
     * instance in the task, and the other flags keep it out of recents with no animation.
     */
    private final void restartToMain() {
        final Intent intent = new Intent(this, X011Activity.class);
        intent.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", inputText);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Opens X013Activity with the same reuse, recents and animation flags as the other small
     * openers below.
     */
    private final void openShortcutSetupScreen() {
        final Intent i = new Intent(this, X013Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private final void openShortcutHelpScreen() {
        final Intent i = new Intent(this, X014Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private final void openShortcutOptionScreen() {
        final Intent i = new Intent(this, X023Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private final void openShortcutExtraScreen() {
        final Intent i = new Intent(this, X024Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }


    /**
     * Opens SC028Activity with INTENT_EXTRA_KEY_FROMEASYBOX set to true; reached only from the
     * first choice in the which-app dialog.
     */
    private final void openSc028FromEasyBox() {
        final Intent i = new Intent(this, SC028Activity.class);
        i.putExtra("INTENT_EXTRA_KEY_FROMEASYBOX",true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }


    /**
     * True only when the brand does not start with "lge", the API is 21 or later, and AppOps does
     * not report usage stats as allowed. Brands starting with "lge" and API levels below 21 always
     * return false.
     */
    private boolean needsUsageAccessPermission() {
        // LGE devices do not require usage access
        if (isLgeDevice()) {
            return false;
        }

        if (this.isLollipopOrLater()) {
            boolean hasPermission = this.hasUsageStatsPermission(this);
            return !hasPermission;
        } else {
            return false;
        }
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The brand is trimmed and lower-cased first, so " LGE" matches. A null brand or any exception
     * returns false.
     */
    private boolean isLgeDevice() {
        try {
            String brand = Build.BRAND;
            if (brand != null) {
                brand = brand.trim().toLowerCase();
                return brand.startsWith("lge");
            } else {
                return false;
            }

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * checkOpNoThrow returns a mode instead of throwing on denial. Only MODE_ALLOWED counts as
     * granted, and every other mode, MODE_DEFAULT included, counts as not granted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Shows a non-cancelable which-app dialog. Choice one opens SC028Activity from EasyBox; choice
     * two turns EasyBox off and ends the task. Each choice runs 100 ms later through handler, and
     * the cancel button does nothing.
     */
    private final void showWhichAppDialog() {

        PopupSelectWhichapp d = new PopupSelectWhichapp(
                activity,
                getResources().getString(R.string.which_app_notify),
                getResources().getString(R.string.which_app_message),
                "",
                "",
                "",
                "");


        d.setSelect1Listener(new PopupSelectWhichapp.OnClickListenerSelect1Tv() {

            @Override
            public void onSelected() {
                X010Activity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            openSc028FromEasyBox();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);


            }
        });

        d.setSelect2Listener(new PopupSelectWhichapp.OnClickListenerSelect2Tv() {
            @Override
            public void onSelected() {
                X010Activity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            stopEasyBoxAndExit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);


            }
        });

        d.setCancelListener(new PopupSelectWhichapp.OnClickListenerCancelBt() {
            @Override
            public void onCancelled() {
            }
        });

        d.setCancelable(false);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        d.show();

    }

    /**
     * Turns off EasyBox when one exists: it clears its which-app settings, shows a toast and stops
     * the shortcut service. The task ends whether or not an EasyBox was found.
     */
    private void stopEasyBoxAndExit() {
        EasyBox easyBox = getApp().getEasyBox();
        if (easyBox != null) {
            easyBox.turnOff();
            easyBox.resetWhichAppSettings();

            utility.showLongCenteredToast(activity.getResources().getString(R.string.easybox_auto_disabled));

            ShortCutMenuService.stopShortCutService(activity);
        }

        finishTask();
    }

    /**
     * A WHICHAPPNOTI preference that is null or "YES" skips the prompt and stops EasyBox at once.
     * Any other value shows the prompt. No stops EasyBox. Yes opens X019Activity asking it to show
     * its accessibility popup and leaves this menu open.
     */
    private void showAccessibilityPrompt() {
        String whichapp_noti = ((TransBoxApplication)activity.getApplicationContext()).getPrefString("WHICHAPPNOTI");
        if (whichapp_noti == null || whichapp_noti.equals("YES")) {
            stopEasyBoxAndExit();
        } else {
            String title = getResources().getString(R.string.accessibility_guide);

            PopupQuestionNotShow p = new PopupQuestionNotShow(
                    activity,
                    title,
                    "WHICHAPPNOTI");

            p.setNoListener(new PopupQuestionNotShow.OnClickListenerButtonNo() {
                @Override
                public void onNo() {
                    stopEasyBoxAndExit();
                }
            });

            p.setYesListener(new PopupQuestionNotShow.OnClickListenerButtonYes() {
                @Override
                public void onYes() {
                    Intent i = new Intent(activity, X019Activity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", true);
                    activity.startActivity(i);
                }
            });

            p.setCancelable(false);
            p.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // intentionally empty
                }
            });
            p.show();
        }
    }


    /**
     * Routing after the debounce. A valid code of type "E" opens X012Activity on pc-mobile,
     * otherwise the no-code popup. A valid code of type "P" shows the event popup on pc-mobile,
     * otherwise opens SC00WActivity with the raw text. Any other valid type does nothing. Invalid
     * input goes through parseTextMessage.
     */
    private void handleInputCode() {
        if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
            ((X010Activity)activity).openGotoScreen("FINISH_SELF");
        } else {

            String output = inputField.getText().toString();
            BoxGeneralInfo boxInfo = getApp().parseBoxGeneralInfo(output);
            boolean result = boxInfo.isValid();

            if (result) {
                String targetSection = boxInfo.getType();
                if (targetSection.equals("E")) {
                    if (getApp().isPcMobile()) {

                        final Intent intentA = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Only the parsed code is forwarded here, while the "P" branch below
                        // forwards the whole field text.
                        intentA.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxInfo.getCode());
                        intentA.putExtra("EASYBOX", "YES");
                        activity.startActivity(intentA);

                        finish();

                    } else {
                        showNoCodePopup();
                    }

                } else if (targetSection.equals("P")) {
                    if (getApp().isPcMobile()) {
                        showEventPopup();
                    } else {
                        final Intent intentA = new Intent(activity, SC00WActivity.class);
                        intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intentA.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", output);

                        activity.startActivity(intentA);

                        finish();
                    }
                }
            } else {
                // A parsed message opens SC00WActivity with its four fields on a non-pc-mobile
                // install and shows the event popup on pc-mobile. A null result shows the
                // NO_CODE_ERROR notice.
                Obj obj = utility.parseTextMessage(output);

                if (obj != null) {
                    if (getApp().isPcMobile()) {
                        showEventPopup();
                    } else {
                        final Intent intentA = new Intent(activity, SC00WActivity.class);
                        intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intentA.putExtra("INTENT_EXTRA_KEY_HCSAY_HC02SQ", obj.getHc02Sq());
                        intentA.putExtra("INTENT_EXTRA_KEY_HCSAY_HCCRSQ", obj.getHcCrSq());
                        intentA.putExtra("INTENT_EXTRA_KEY_HCSAY_HCRESQ", obj.getHcReSq());
                        intentA.putExtra("INTENT_EXTRA_KEY_HCSAY_HCTEXT", obj.getHcText());

                        activity.startActivity(intentA);
                        finish();
                    }
                } else {
                    try {
                        // This already runs on the UI thread; posting to the main looper shows the
                        // notice after the current task returns.
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TransBoxUtil.showPopupNoti(activity,
                                            getResources().getString(R.string.NO_CODE_ERROR),
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                }
                                            },
                                            false,
                                            null
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * Non-cancelable question about a missing valid code. Yes resets the EasyBox flags and reopens
     * the main menu; No, dismiss and cancel do nothing.
     */
    private final void showNoCodePopup() {
        try {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PopupQuestion popupD = new PopupQuestion(activity, activity.getResources().getString(R.string.MESSAGE_NO_VALID_CODE_ERROR_POPUP));

                        popupD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });

                        popupD.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                            @Override
                            public void onClickButtonNo() {
                                // intentionally empty
                            }
                        });

                        popupD.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                            @Override
                            public void onClickButtonYes() {
                                resetAndOpenMainMenu();
                            }
                        });

                        popupD.setCancelable(false);
                        popupD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        });
                        popupD.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * The message asks for event and terms activation when registration completion is not stored,
     * and for activation alone otherwise. Yes resets and restarts the app; No does nothing.
     */
    private final void showEventPopup() {
        String message = null;

        if (!getApp().isRegisterCompleteStored()) { // NOT YET REGISTER COMPLETED
            message = getResources().getString(R.string.MESSAGE_EVENT_AND_TERM_ACTIVATION_IS_REQUIRED_POPUP);
        } else {
            message = getResources().getString(R.string.MESSAGE_ACTIVATION_IS_REQUIRED_POPUP);
        }


        try {
            final String message2 = message;

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PopupQuestion popupD = new PopupQuestion(activity, message2);

                        popupD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });

                        popupD.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                            @Override
                            public void onClickButtonNo() {
                                // intentionally empty
                            }
                        });

                        popupD.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                            @Override
                            public void onClickButtonYes() {
                                resetAndRestartApp();
                            }
                        });

                        popupD.setCancelable(false);
                        popupD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        });
                        popupD.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Clears the EasyBox flags, then starts X000Activity in a new task cleared to the top with no
     * animation, and finishes this activity.
     */
    private final void resetAndOpenMainMenu() {
        TransBoxApplication.fromEasyBox = false;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;

        Intent intent = new Intent(activity, X000Activity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.startActivity(intent);
        finish();
    }

    /**
     * Order matters. Pc-mobile is saved as false and the session cleared before SC000Activity
     * starts with CLEAR_TASK and NEW_TASK, which replaces the whole task. A KILL_ALL broadcast
     * then goes out to any listening screens, and a failure to send it is ignored.
     */
    private final void resetAndRestartApp() {

        TransBoxApplication.fromEasyBox = false;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;



        getApp().savePcMobile(false);
        getApp().getTB01App().clearSession();

        Intent intent = new Intent(activity, SC000Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        TransBoxApplication.fromEasyBox = false;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;
        try {
            Intent i = new Intent();
            i.setAction("KILL_ALL");
            activity.sendBroadcast(i);
        } catch (Exception e) {
        }

        finish();
    }
}
