/*
 * Hosts the app's main four-tab screen and routes events and background results into its
 * fragments. onCreate either sends a logged-out user elsewhere and finishes, or builds the tabs
 * and pages and creates all four fragments at once. It then hands any box code or file from the
 * launching intent to the decode fragment, listens for manage broadcasts, and starts the
 * overlay-permission check, the update check and push registration. The update check goes onto an
 * XQueThread. Its answer comes back through onUpdateResponse, while dispatchThreadResult passes
 * other results to the manage or address fragment. The downloadNoticeShowing flag links the
 * PC-download popup to the update popup, so at most one of them is shown at start.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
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
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.CustomViewPager;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.common.popup.PopupCloseNotShow;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.push.FCMMessaging;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.X001.XActToFragAddr;
import com.zalriza.dkp.al.android.x.X001.XActToFragDe;
import com.zalriza.dkp.al.android.x.X001.XActToFragEn;
import com.zalriza.dkp.al.android.x.X001.XActToFragManage;
import com.zalriza.dkp.al.android.x.X001.XFragAddr;
import com.zalriza.dkp.al.android.x.X001.XFragDe;
import com.zalriza.dkp.al.android.x.X001.XFragEn;
import com.zalriza.dkp.al.android.x.X001.XFragManage;
import com.zalriza.dkp.al.android.x.X001.XFragPagerAdapter;
import com.zalriza.dkp.al.android.x.X001.XFragToAct;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.db.XDBHelper;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0103_1;
import com.zalriza.dkp.al.android.x.tb01.value.OsType;

import java.io.File;
import java.util.Locale;

public class X001Activity extends XBasicAppCompatActivity implements XFragToAct {
  
    // 주요 데이터
    private XProgress progress;
    /**
     * Holds four pages whose indexes match the tabs: 0 En, 1 De, 2 Manage, 3 Addr. Tab taps and
     * swipes are kept in step in both directions.
     */
    private CustomViewPager viewPager;
    /**
     * The activity pushes results to its fragments through these four fields. dispatchThreadResult
     * and onActivityResult call them without a null check, so they must be set before those calls
     * arrive.
     */
    public XActToFragEn actToFragEn;
    public XActToFragDe actToFragDe;
    public XActToFragManage actToFragManage;
    public XActToFragAddr actToFragAddr;
    private String pendingTask = "";
    private Activity activity = this;
    private Utility utility = null;
    /**
     * All four handlers are made when the field is set up, so they post to the looper of the
     * thread that builds the activity. cancelHandler delays the progress dismiss, backHandler
     * clears the exit flag and startHandler delays push registration.
     */
    private Handler cancelHandler = new Handler();
    private Handler backHandler = new Handler();
    private Handler startHandler = new Handler();
    private Handler handler = new Handler();
    /**
     * Created only on the logged-in path of onCreate. Otherwise it stays null, and the stop and
     * cancel calls in onDestroy throw and are swallowed.
     */
    private XQueThread queThread = null;
    /**
     * Set by the first back press and cleared 3000 ms later, so only a second press inside that
     * window leaves the screen.
     */
    private boolean exitPending = false;
    private boolean updateChecked = false;
    private boolean permissionAsked = false;
    private boolean overlayAsked = false;
    private boolean dialogShown = false;
    /**
     * Page index from the KEY_SETITEM extra. Only 0 to 3 move the pager. Any other value leaves it
     * on its default page.
     */
    private int selectedItem = 0;
    /**
     * Box code and box file come from the launching intent. When both are non-empty, the code wins
     * and the file is ignored.
     */
    private String boxCode = null;
    private String boxFile = null;
    private RelativeLayout noticeLayout = null;
    private TextView noticeText = null;
    private ImageButton noticeCloseButton = null;
    private XFragEn fragEn = null;
    private XFragDe fragDe = null;
    private XFragManage fragManage = null;
    private XFragAddr fragAddr = null;
    /**
     * Size limit in megabytes. isFileTooLarge turns it into bytes: 49 * 1024 * 1024 = 51,380,224.
     */
    private long maxBoxSize = 49L;

    /**
     * When a dialog using this listener is cancelled, the progress dismiss waits 100 ms. A failure
     * in that dismiss is only printed.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }, 100);
        }
    };

    /**
     * True only while the PC-download popup is open. onUpdateResponse drops the update notice
     * while it is true, and nothing in this class shows that notice again later.
     */
    private boolean downloadNoticeShowing = false;
    /**
     * Chooses what to do by the TYPE extra. The three MANAGE_* types are passed to the manage
     * fragment with a null value. The two bell types show or hide the bell view. A null or unknown
     * TYPE is ignored.
     */
    BroadcastReceiver manageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("TYPE");
            String value = intent.getStringExtra("VALUE");
            // Every branch checks type for null before equals, so a broadcast without TYPE does
            // nothing.
            if (type!=null && type.equals("MANAGE_DELETE")) {
                if (fragManage!=null) {
                    fragManage.onManageEvent("MANAGE_DELETE", null);
                }
            } else if (type!=null && type.equals("MANAGE_UPDATE_BOXSTATUS")) {
                if (fragManage!=null) {
                    fragManage.onManageEvent("MANAGE_UPDATE_BOXSTATUS", null);
                }
            } else if (type!=null && type.equals("MANAGE_INSERT_ONE")) {
                if (fragManage!=null) {
                    fragManage.onManageEvent("MANAGE_INSERT_ONE", null);
                }
            } else if (type!=null && type.equals("XALARMBELL_DISAPPEAR")) {
                // A receiver registered without a Handler runs on the main thread, so touching the
                // view here is allowed.
                hideAlarmBell();
            } else if (type!=null && type.equals("XALARMBELL_APPEAR")) {
                showAlarmBell();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.e01_000_activity_x001);
        // FLAG_SECURE blocks screenshots and hides the window's content from the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // All three session flags are reset on every creation, even on the logged-out path, before
        // the login check runs.
        TransBoxApplication.sessionStarted = false; TransBoxApplication.sessionUnlocked = false; TransBoxApplication.sessionAuthorized = false;
        if (((TransBoxApplication) this.getApplicationContext()).isLoggedOut()) {
            openGotoScreen("com.zalriza.dkp.al.android.x.X001Activity");
            // When finish() is called inside onCreate, Android goes straight to onDestroy and
            // skips onStart and onResume. That is why utility and queThread can stay unset on this
            // path.
            finish();
        } else {
            TextView titleText = (TextView) activity.findViewById(R.id.titleText);
            utility = new Utility(activity);
            new XDBHelper(activity.getApplicationContext());
            // queThread is tied to this activity. checkUpdate later puts its update item on this
            // queue.
            queThread = new XQueThread(activity, activity.getApplicationContext());

            // 이전 액티비티 post data
            Intent intent = getIntent();
            selectedItem = intent.getIntExtra("KEY_SETITEM", 0);
            boxFile = utility.nullToEmpty(intent.getStringExtra("KEY_BOXFILE"));
            boxCode = utility.nullToEmpty(intent.getStringExtra("KEY_BOXCODE"));

            // 메뉴
            ImageButton btnSocial = (ImageButton) activity.findViewById(R.id.btnSocial);
            btnSocial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are removed instead of a second copy being stacked on
                    // top.
                    Intent intent = new Intent(activity, X021Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            ImageButton btnSetting = (ImageButton) activity.findViewById(R.id.btnSetting);
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, X003Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            noticeLayout = (RelativeLayout) activity.findViewById(R.id.noticelayout);
            noticeText = (TextView) activity.findViewById(R.id.noticetext);
            noticeCloseButton = (ImageButton) activity.findViewById(R.id.noticeclosebtn);
            noticeCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeLayout.setVisibility(View.GONE);
                }
            });
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 아무일도 하지 않음.
                    // 클릭되지 않도록 하기 위함.
                }
            });
            noticeLayout.setVisibility(View.GONE);

            // tab 정의
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            // The order of the tabs must match the adapter positions and the fragment casts below.
            // Reordering one without the others breaks the casts or sends taps to the wrong page.
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.flipboxcolorxxxhdpi));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.boxcodecolorxxxhdpi));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ingcolorxxxhdpi));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.deccolorxxxhdpi));

            TabLayout.Tab tab1 = tabLayout.getTabAt(0);
            if (tab1 != null) { tab1.setCustomView(R.layout.e01_000_com_tab_1_en_layout); }
            TabLayout.Tab tab2 = tabLayout.getTabAt(1);
            if (tab2 != null) { tab2.setCustomView(R.layout.e01_000_com_tab_2_de_layout); }
            TabLayout.Tab tab3 = tabLayout.getTabAt(2);
            if (tab3 != null) { tab3.setCustomView(R.layout.e01_000_com_tab_3_table_layout); }
            TabLayout.Tab tab4 = tabLayout.getTabAt(3);
            if (tab4 != null) { tab4.setCustomView(R.layout.e01_000_com_tab_4_address_layout); }
            // 좌우 스와이핑  
            viewPager = (CustomViewPager) findViewById(R.id.pager);
            // 4 is the page count and must equal the number of tabs added above.
            final XFragPagerAdapter adapter = new XFragPagerAdapter(getSupportFragmentManager(), 4);
            viewPager.setAdapter(adapter);
            viewPager.setPagingEnabled(true);
            // This listener moves the tab strip when the user swipes. The tab listener below moves
            // the pager when the user taps a tab.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() { // 탭선택
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        int selectedIndex = tab.getPosition();
                        viewPager.setCurrentItem(selectedIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getPosition() != 0 && tab.getPosition() != 1 && tab.getPosition() != 2) {
                        tab.getPosition();
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // 프래그먼트를 미리 생성해 둠
            adapter.startUpdate(viewPager);
            fragEn = (XFragEn) adapter.instantiateItem(viewPager, 0);
            fragDe = (XFragDe) adapter.instantiateItem(viewPager, 1);
            fragManage = (XFragManage) adapter.instantiateItem(viewPager, 2);
            fragAddr = (XFragAddr) adapter.instantiateItem(viewPager, 3);
            adapter.finishUpdate(viewPager);

            // Only indexes 0 to 3 are handled. For example, KEY_SETITEM 5 leaves the pager where
            // it started.
            if (selectedItem == 0) { viewPager.setCurrentItem(0); } 
            else if (selectedItem == 1) { viewPager.setCurrentItem(1); } 
            else if (selectedItem == 2) { viewPager.setCurrentItem(2); } 
            else if (selectedItem == 3) { viewPager.setCurrentItem(3); }

            // The decode fragment only stores the code or file here. This activity does not open
            // the box directly.
            if (!boxCode.equals("")) { // 고유코드에 의함.
                fragDe.setPendingBoxCode(boxCode);
            } else if (!boxFile.equals("")) { // 파일에 의함.
                fragDe.setPendingBoxFile(boxFile);
            }

            // Registered only on the logged-in path. onDestroy unregisters it inside a try, so the
            // logged-out path, where it was never registered, does not crash.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
            registerReceiver(manageReceiver, filter);

            // checkOverlayPermission returns true after it has shown the overlay dialog. The
            // PC-download notice is therefore shown only when no overlay dialog is up, so the two
            // never stack.
            if (!checkOverlayPermission()) { showDownloadNotice(); }

            // The update answer arrives later through onUpdateResponse. By then
            // downloadNoticeShowing may be true, and in that case the update notice is skipped.
            checkUpdate();

            // Push registration runs 50 ms after onCreate on the main handler. An exception from
            // it is printed and does not stop the screen.
            startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        registerPush();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }, 50);
        }
    }

    private void registerPush()
    {
        FCMMessaging.registerPushWithServerIfStale(activity, 24);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void hideAlarmBell()
    {
        ImageView alarmBell = (ImageView) activity.findViewById(R.id.alarmbell);
        alarmBell.setVisibility(View.GONE);
    }

    private void showAlarmBell()
    {
        ImageView alarmBell = (ImageView) activity.findViewById(R.id.alarmbell);
        alarmBell.setVisibility(View.VISIBLE);
    }

    /**
     * Results are routed by target name only. Names other than XFragManage and XFragAddr,
     * including X001Activity, are ignored here.
     */
    public void dispatchThreadResult(XQueThreadInfoObj result) {
        if (result.getTargetName().equals("XFragManage")) { actToFragManage.showQueue(result); } 
        else if (result.getTargetName().equals("XFragAddr")) { actToFragAddr.showAddress(result); }
    }

    /**
     * Returns true, and shows the dialog, only on API 23 or higher when the overlay permission is
     * missing. Below API 23 it always returns false.
     */
    private boolean checkOverlayPermission() {
        boolean permissionNeeded = false;
        if (!utility.canDrawOverlay(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionNeeded = true;
            showOverlayPermissionDialog();
        }
        return permissionNeeded;

    }
    /**
     * Closing the notice opens the overlay settings. Cancelling it does nothing, so cancelling
     * alone does not send the user to settings.
     */
    private void showOverlayPermissionDialog() {
        String message = activity.getResources().getString(R.string.x1_settings_permission_notice);
        showPopupNotice(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                openOverlaySettings();
            }
        }, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ;
            }
        });
    }
    /**
     * If the package-scoped intent fails to start, it opens the general settings screen. A
     * second failure is silently ignored, and the toast is shown only on the first path.
     */
    private void openOverlaySettings() {
        // On API levels below 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                startActivity(intent);
                // The toast is shown after startActivity returns, so it appears over the settings
                // screen the user is taken to.
                utility.showLongCenteredToast(activity.getResources().getString(R.string.scrzero_toast_permission));
            } catch (Exception error) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception error1) {
                    ;
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from overlay settings. If overlay drawing is
        // allowed and the shortcut service is running, the service is stopped and started again.
        // Any error is swallowed.
        if (utility.canDrawOverlay(activity)) {
            try {
                if (ShortCutMenuService.isRunning(activity)) {
                    ShortCutMenuService.stopShortCutService(activity);
                    ShortCutMenuService.restart(this);
                    ;
                }
            } catch (Exception error) { ; }
        }
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try, so a failure in one, such as a receiver that was
        // never registered or a null queThread, does not skip the others or super.onDestroy.
        try { unregisterReceiver(manageReceiver); } catch (Exception error) {}
        try { queThread.stop(); } catch (Exception error) {}
        try { queThread.cancel(); }  catch (Exception error) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: pressing at 0 s and again at 2 s leaves the screen. Pressing at 0 s and again
        // at 4 s shows the toast again, because the flag was cleared at 3 s.
        if (exitPending) {
            super.onBackPressed();
        } else {
            utility.showShortToast(activity.getResources().getString(R.string.page_back_toast));
            exitPending = true;
            backHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        resetBackPressed();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }, 3000);
        }
    }
    private void resetBackPressed() { exitPending = false; }

    /**
     * Opens the file chooser for .BOX files with request code 106, but only once storage
     * permission is in place. If the permission is missing, the granted branch of
     * onRequestPermissionsResult calls this method again.
     */
    public void restartToMain() {
        boolean permissionOk = ensurePermission(this.storageRequestCode);
        if (permissionOk) {
            try {
                Intent intent = new Intent(activity, FileChooserActivity.class);
                intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".BOX");
                startActivityForResult(intent, 106);
            } catch(Exception error) { ; }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so only a confirmed pick from the chooser started in
        // restartToMain goes on. A null data intent or file name throws, and the error is only
        // printed.
        if (106 == requestCode && -1 == resultCode) {
            try {
                String chosenFile = data.getStringExtra("FileName");
                // A true result means the file was too large. The size popup has already been
                // shown, and the file is not passed on.
                boolean isCanceled = isFileTooLarge(chosenFile);
                if(!isCanceled) {
                    File file = new File(chosenFile);
                    // The decode fragment receives the file path with the kind "boxfile".
                    actToFragDe.showBox("boxfile", file.getPath());
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for an oversized file and shows the limit popup. If length() throws, the size
     * stays 0 and the file passes. With the 49 MB limit, a file of 51,380,225 bytes is rejected.
     * The method still returns true even if the popup itself fails to show.
     */
    private boolean isFileTooLarge(String chosenFile) {
        File fileObj = new File(chosenFile);
        long sizeOfFile = 0;
        try {
            sizeOfFile = fileObj.length();
        } catch (Exception error) {
            ;
        }
        boolean isOversize = true;
        // maxBoxSize is in MB (the notice shows it so); File.length() is in bytes. A missing file
        // reports 0 and passes, and a file of exactly maxBoxSize MB is still accepted.
        if (maxBoxSize * 1024L * 1024L < sizeOfFile) {
            try {
                // The placeholder in the message is replaced with the limit in MB, for example
                // "49".
                PopupNoti popup = new PopupNoti((Activity) activity, ResourceStringUtil.replacePlaceholder(
                        this.getResources().getString(R.string.scr06_ocrerror1), String.valueOf(maxBoxSize)));
                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) { ;
                    }
                });
                popup.setCancelable(false);
                popup.show();
            } catch (Exception error) { ;
            }
        }else{
            isOversize = false;
        }
        return isOversize;
    }

    private void dismissProgress() {
        // The dismiss is posted to the UI thread, so this method can be called from any thread. A
        // null or already-gone progress dialog is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progress.dismiss();
                } catch (Exception error) { ; }
            }
        });
    }

    /**
     * The target "X001Activity" and action "CHECK_UPDATE" must match the strings onUpdateResponse
     * checks, or the answer is ignored. If enqueue throws, no update check takes place.
     */
    private void checkUpdate() {
        pendingTask = "CHECK_UPDATE";
        try {
            XQueThreadInfoObj item = new XQueThreadInfoObj();
            item.setTargetName("X001Activity");
            item.setAction("CHECK_UPDATE");
            item.target = this;
            queThread.enqueue(item);
        } catch (Exception e) { ; }
    }

    public final RequestService01_0103_1 buildUpdateRequest() throws Exception {
        // If the package lookup fails, the exception goes to the caller. language is the
        // lowercased code of the device's default locale, such as "en".
        int appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        String language = Locale.getDefault().getLanguage().toLowerCase();
        RequestService01_0103_1 request = new RequestService01_0103_1(
                OsType.ANDROID,  // Android
                String.valueOf(appVersion),  //App version
                language //Device language
        );
        return request;
    }

    /**
     * A CLIENT_ERROR status, or a response that is not a success, becomes an exception that is
     * only printed. The error key is "x1_01_01_03_1_" followed by the server's code. Results for
     * any other target or action are ignored.
     */
    public void onUpdateResponse(XQueThreadInfoObj result) {
        try {
            try {
                if (result.getStatus().equals("CLIENT_ERROR")) {
                    String error = result.getError().getMessage(); throw new Exception(error);
                }
                if (result.getTargetName().equals("X001Activity") && result.getAction().equals("CHECK_UPDATE")) {
                    RequestService01_0103_1 resObj = (RequestService01_0103_1) result.result;
                    if (!resObj.response.isSuccess()) {
                        String error = "x1_01_01_03_1_" + resObj.response.code;
                        throw new Exception(error);
                    }
                    // The response fields are used as follows: token is the latest version code,
                    // enabled means the update is forced, message is extra text and code is the
                    // URL to open.
                    String appVersion = resObj.token;
                    boolean confirm = resObj.enabled;
                    String message = resObj.message;
                    String url = resObj.code;

                    // PC 다운로드 안내가 보이는 중인지 아닌지 체크
                    if (!downloadNoticeShowing) { showUpdateNotice(appVersion, confirm, message, url); }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Example: installed version 41 with server version "42" shows a popup. Server version "41" or
     * lower, or a null version, shows nothing. A version that is not a number throws
     * NumberFormatException, which the catch in onUpdateResponse prints.
     */
    final public void showUpdateNotice(String appVersion, boolean confirm, String message, String url) throws Exception {
        int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        if (appVersion != null && currentVersion < Integer.parseInt(appVersion)) { // 확인 버전
            // For a forced update, the popup cannot be cancelled, and closing it opens the URL
            // with the flag set to true. The user cannot get past it without being sent to the
            // URL.
            if (confirm){ // 강제
                // A non-empty server message is added after a blank line below the fixed heading.
                // A null or empty message shows only the heading.
                if (message!=null && !message.equals("")) {
                    message = activity.getResources().getString(R.string.x1_update_noti) + "\n\n" + message;
                    final String string = message;
                    // The popup is built through the main looper, so it lands on the UI thread
                    // whichever thread delivered the response.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PopupNoti popup = new PopupNoti(activity, string);
                                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        TransBoxUtil.openUrlOrMarket(activity, url, true);
                                    }
                                });
                                popup.setCancelable(false);
                                popup.show();
                            } catch (Exception error) { error.printStackTrace(); }
                        }
                    });
                } else {
                    String string = activity.getResources().getString(R.string.x1_update_noti);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PopupNoti popup = new PopupNoti(activity, string);
                                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        TransBoxUtil.openUrlOrMarket(activity, url, true);
                                    }
                                });
                                popup.setCancelable(false);
                                popup.show();
                            } catch (Exception error) { error.printStackTrace(); }
                        }
                    });
                }
            } else { // 옵션
                // For an optional update, only Yes opens the URL, with the flag set to false. No
                // does nothing, and so does the cancel listener.
                if (message!=null && !message.equals("")) {
                    message = activity.getResources().getString(R.string.x1_update_question) + "\n\n" + message;
                    final String string = message;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PopupQuestion popup = new PopupQuestion(activity, string);
                                popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                    @Override
                                    public void onClickButtonNo() { ; }
                                });
                                popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                    @Override
                                    public void onClickButtonYes() {
                                        TransBoxUtil.openUrlOrMarket(activity, url, false);
                                    }
                                });
                                popup.setCancelable(false);
                                popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) { ; }
                                });
                                popup.show();
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    });
                } else {
                    String string = activity.getResources().getString(R.string.x1_update_question);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PopupQuestion popup = new PopupQuestion(activity, string);
                                popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                    @Override
                                    public void onClickButtonNo() { ; }
                                });
                                popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                    @Override
                                    public void onClickButtonYes() {
                                        TransBoxUtil.openUrlOrMarket(activity, url, false);
                                    }
                                });
                                popup.setCancelable(false);
                                popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) { ; }
                                });
                                popup.show();
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    private void showDownloadNotice() {
        // The popup is shown only when the stored value exists and is not "YES". The popup also
        // receives the same preference key.
        String status = ((TransBoxApplication) activity.getApplicationContext()).getPrefString("PCDOWNLOADNOTI");
        if (status!=null && !status.equals("YES")) { // 아직 YES 처리되지 않음
            // The flag is set before show so that an update response handled later is held back.
            // Both close and cancel clear it.
            downloadNoticeShowing = true;
            String message = getResources().getString(R.string.x1_noti_pcdownload);
            PopupCloseNotShow popup = new PopupCloseNotShow(activity, message, "PCDOWNLOADNOTI");
            popup.setCloseListener(new PopupCloseNotShow.OnClickListenerButtonClose() {
                @Override
                public void onClose() { downloadNoticeShowing = false; }
            });
            popup.setCancelable(false);
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { downloadNoticeShowing = false; }
            });
            popup.show();
        } else { // 안보이도록... 값이 없거나 YES 처리되어있음
            downloadNoticeShowing = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception error) {
        }
        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception error) {
        }
        // This branch handles only the storage request code. Other request codes go to the
        // superclass.
        if (this.storageRequestCode == requestCode) {
            int permissionCheckStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permissionGrantedStorage = permissionCheckStorage == PackageManager.PERMISSION_GRANTED;
            // If storage is granted, control goes to restartToMain, which opens the chooser again.
            // If it is denied, the WRITE_EXTERNAL_STORAGE entry picks the follow-up message.
            if (!permissionGrantedStorage) {
                boolean permissionForCameraAsked = false;
                boolean permissionForCameraAlways = false;
                for (String permission : permissions) {
                    if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // shouldShowRequestPermissionRationale returns false both before the first
                        // request and after "don't ask again". cameraRationaleShown decides
                        // between the two. If it is false, the first-time question is shown. If it
                        // is true, the fixed notice is shown.
                        boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (neverAskAgain) {
                            if (ActivityCompat.checkSelfPermission(this, permission)==PackageManager.PERMISSION_GRANTED) {
                            } else {
                                if (this.cameraRationaleShown == false) {
                                    permissionForCameraAsked = true;
                                } else {
                                    permissionForCameraAlways = true;
                                }
                            }
                        } else {
                            // A true rationale means the user denied the permission but can still
                            // be asked, and this case gets the fixed notice.
                            permissionForCameraAlways = true;
                        }
                    }
                }
                // If both flags are true, the fixed notice takes priority over the first-time
                // question.
                if (permissionForCameraAlways) {
                    String message = activity.getResources().getString(R.string.scralb_permission_storage);
                    showNotice((Activity) this, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) { ; }
                    });
                } else if (permissionForCameraAsked) {
                    String message = activity.getResources().getString(R.string.scralb_permission_storage_first);
                    this.showOptionalPermissionQuestion(message);
                }
            } else {
                restartToMain();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
