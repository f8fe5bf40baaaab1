/*
 * Shows a settings screen for a shortcut menu: a toggle that starts or stops ShortCutMenuService,
 * plus nine collapsible help rows whose images load only when a row is first expanded. The
 * toggle's on/off state is held as a string in the button's tag. onResume writes that tag from
 * ShortCutMenuService.isRunning, and the click listener reads it to choose the next state. Turning
 * the shortcut on guides the user through permissions in a fixed order: overlay permission first
 * on API 23 and above, then the accessibility settings popup once overlay drawing is allowed.
 * Shortly after creation, a delayed check repeats part of that prompt sequence, depending on an
 * intent extra and the toggle state.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;

public class SC00PActivity extends BasicAppCompatActivity {

    /**
     * Values stored in shortcutToggleButton's tag. The click handler and the delayed startup check
     * both compare the tag with TAG_ON using equals, so any change here must keep enableShortcut
     * and disableShortcut writing these same constants.
     */
    private static String TAG_ON = "on";
    private static String TAG_OFF = "off";

    private Activity activity = this;
    private Utility utility = null;
    private QueThread queThread = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. Runnables posted through it can therefore touch views directly.
     */
    private Handler handler = new Handler();

    /**
     * Reset to false each time the accessibility popup opens and set to true by its cancel
     * listener. The dismiss listener opens accessibility settings only when this flag is still
     * false, which keeps a cancelled popup from sending the user to settings.
     */
    private boolean cancelled = false;

    private LinearLayout topLayout;
    private ImageButton shortcutToggleButton;
    private LinearLayout itemRowOne;
    private LinearLayout itemRowTwo;
    private LinearLayout itemRowThree;
    private LinearLayout itemRowFour;
    private LinearLayout itemRowFive;
    private LinearLayout itemRowSix;
    private LinearLayout itemRowSeven;
    private LinearLayout itemRowEight;
    private LinearLayout itemRowNine;

    private ImageView arrowOne;
    private ImageView arrowTwo;
    private ImageView arrowThree;
    private ImageView arrowFour;
    private ImageView arrowFive;
    private ImageView arrowSix;
    private ImageView arrowSeven;
    private ImageView arrowEight;
    private ImageView arrowNine;

    private ImageView itemContentOne;
    private ImageView itemContentTwo;
    private ImageView itemContentThree;
    private ImageView itemContentFour;
    private ImageView itemContentFive;
    private ImageView itemContentSix;
    private ImageView itemContentSeven;
    /**
     * Second image under row seven, loaded, shown and hidden together with itemContentSeven.
     */
    private ImageView itemContentSevenExtra;
    private ImageView itemContentEight;
    private ImageView itemContentNine;

    /**
     * Hidden together with row five when the SIM country code matches
     * TransBoxApplication.extraLabel.
     */
    private View extraItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc00n_activity);

        //유틸 생성
        utility = new Utility(activity);

        //큐 생성
        queThread = new QueThread(activity, activity.getApplicationContext());

        Intent intent = getIntent();
        // Defaults to false when the extra is absent. When true, the delayed startup check skips
        // the toggle and overlay checks and goes straight to the accessibility popup if the
        // service is not enabled.
        boolean showAccerssibilityPopup = intent.getBooleanExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", false);

        TextView titleText = (TextView) findViewById(R.id.titletext);
        titleText.setText(getResources().getString(R.string.str_shortcut_btn));

        ImageButton backButton = (ImageButton) activity.findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        topLayout = (LinearLayout) activity.findViewById(R.id.toplayout);
        shortcutToggleButton = (ImageButton) activity.findViewById(R.id.shortcut_btn);
        shortcutToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // By the time the user can tap, onResume has written either TAG_ON or TAG_OFF
                // here, so the tag reflects the state last drawn by enableShortcut or
                // disableShortcut.
                String stateTag = (String) view.getTag();
                if ( stateTag.equals(TAG_ON) ) {
                    disableShortcut();
                } else {
                    // The service is turned on before any permission check, so the toggle shows
                    // "on" even while overlay or accessibility permission is still missing. The
                    // checks below only prompt the user to grant them.
                    enableShortcut();

                    // 오버레이 퍼미션 확인 후 접근성 보안설정에 진입하게...
                    if (!Utility.canDrawOverlay(activity)) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            showOverlayPermissionDialog();
                        }
                    } else {
                        if (!TransBoxAccessibilityService.isEnabled(SC00PActivity.this)) {
                            showAccessibilityDialog();
                        }
                    }
                }
            }
        });

        itemRowOne = (LinearLayout) activity.findViewById(R.id.itemrow_one);
        itemRowTwo = (LinearLayout) activity.findViewById(R.id.itemrow_two);
        itemRowThree = (LinearLayout) activity.findViewById(R.id.itemrow_three);
        itemRowFour = (LinearLayout) activity.findViewById(R.id.itemrow_four);
        itemRowFive = (LinearLayout) activity.findViewById(R.id.itemrow_five);
        itemRowSix = (LinearLayout) activity.findViewById(R.id.itemrow_six);
        itemRowSeven = (LinearLayout) activity.findViewById(R.id.itemrow_seven);
        itemRowEight = (LinearLayout) activity.findViewById(R.id.itemrow_eight);
        itemRowNine = (LinearLayout) activity.findViewById(R.id.itemrow_nine);

        arrowOne = (ImageView) activity.findViewById(R.id.arrow_img_one);
        arrowTwo = (ImageView) activity.findViewById(R.id.arrow_img_two);
        arrowThree = (ImageView) activity.findViewById(R.id.arrow_img_three);
        arrowFour = (ImageView) activity.findViewById(R.id.arrow_img_four);
        arrowFive = (ImageView) activity.findViewById(R.id.arrow_img_five);
        arrowSix = (ImageView) activity.findViewById(R.id.arrow_img_six);
        arrowSeven = (ImageView) activity.findViewById(R.id.arrow_img_seven);
        arrowEight = (ImageView) activity.findViewById(R.id.arrow_img_eight);
        arrowNine = (ImageView) activity.findViewById(R.id.arrow_img_nine);

        itemContentOne = (ImageView) activity.findViewById(R.id.itemconent_one);
        itemContentTwo = (ImageView) activity.findViewById(R.id.itemconent_two);
        itemContentThree = (ImageView) activity.findViewById(R.id.itemconent_three);
        itemContentFour = (ImageView) activity.findViewById(R.id.itemconent_four);
        itemContentFive = (ImageView) activity.findViewById(R.id.itemconent_five);
        itemContentSix = (ImageView) activity.findViewById(R.id.itemconent_six);
        itemContentSeven = (ImageView) activity.findViewById(R.id.itemconent_seven);
        itemContentSevenExtra = (ImageView) activity.findViewById(R.id.itemconent_sevenextra);
        itemContentEight = (ImageView) activity.findViewById(R.id.itemconent_eight);
        itemContentNine = (ImageView) activity.findViewById(R.id.itemconent_nine);

        extraItemView = activity.findViewById(R.id.extraview);

        // All nine rows follow one pattern. The content image starts GONE, and its drawable is set
        // only on the first expand, when getDrawable() is null. Collapsing keeps the drawable, so
        // expanding again does not reload it. The arrow switches between the dark icon (open) and
        // the gray icon (closed).
        itemRowOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentOne.getVisibility() ) {
                    if ( itemContentOne.getDrawable() == null ) {
                        itemContentOne.setImageResource(R.drawable.sc00n_img_1);
                    }
                    itemContentOne.setVisibility(View.VISIBLE);
                    arrowOne.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentOne.setVisibility(View.GONE);
                    arrowOne.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentTwo.getVisibility() ) {
                    if ( itemContentTwo.getDrawable() == null ) {
                        itemContentTwo.setImageResource(R.drawable.sc00n_img_2);
                    }
                    itemContentTwo.setVisibility(View.VISIBLE);
                    arrowTwo.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentTwo.setVisibility(View.GONE);
                    arrowTwo.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentThree.getVisibility() ) {
                    if ( itemContentThree.getDrawable() == null ) {
                        itemContentThree.setImageResource(R.drawable.sc00n_img_3);
                    }
                    itemContentThree.setVisibility(View.VISIBLE);
                    arrowThree.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentThree.setVisibility(View.GONE);
                    arrowThree.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentFour.getVisibility() ) {
                    if ( itemContentFour.getDrawable() == null ) {
                        itemContentFour.setImageResource(R.drawable.sc00n_img_4);
                    }
                    itemContentFour.setVisibility(View.VISIBLE);
                    arrowFour.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentFour.setVisibility(View.GONE);
                    arrowFour.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowFive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentFive.getVisibility() ) {
                    if ( itemContentFive.getDrawable() == null ) {
                        itemContentFive.setImageResource(R.drawable.sc00n_img_5);
                    }
                    itemContentFive.setVisibility(View.VISIBLE);
                    arrowFive.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentFive.setVisibility(View.GONE);
                    arrowFive.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowSix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentSix.getVisibility() ) {
                    if ( itemContentSix.getDrawable() == null ) {
                        itemContentSix.setImageResource(R.drawable.sc00n_img_6);
                    }
                    itemContentSix.setVisibility(View.VISIBLE);
                    arrowSix.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentSix.setVisibility(View.GONE);
                    arrowSix.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowSeven.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only itemContentSeven's visibility decides the branch; itemContentSevenExtra
                // simply follows it in both directions.
                if (  (View.GONE) == itemContentSeven.getVisibility() ) {
                    if ( itemContentSeven.getDrawable() == null ) {
                        itemContentSeven.setImageResource(R.drawable.sc00n_img_7_1);
                    }
                    itemContentSeven.setVisibility(View.VISIBLE);
                    // Loaded lazily like the main image, so both images under row seven are in
                    // place before either is shown.
                    if ( itemContentSevenExtra.getDrawable() == null ) {
                        itemContentSevenExtra.setImageResource(R.drawable.sc00n_img_7_2);
                    }
                    itemContentSevenExtra.setVisibility(View.VISIBLE);
                    arrowSeven.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentSeven.setVisibility(View.GONE);
                    itemContentSevenExtra.setVisibility(View.GONE);
                    arrowSeven.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowEight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentEight.getVisibility() ) {
                    if ( itemContentEight.getDrawable() == null ) {
                        itemContentEight.setImageResource(R.drawable.sc00n_img_8);
                    }
                    itemContentEight.setVisibility(View.VISIBLE);
                    arrowEight.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentEight.setVisibility(View.GONE);
                    arrowEight.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        itemRowNine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (  (View.GONE) == itemContentNine.getVisibility() ) {
                    if ( itemContentNine.getDrawable() == null ) {
                        itemContentNine.setImageResource(R.drawable.sc00n_img_9);
                    }
                    itemContentNine.setVisibility(View.VISIBLE);
                    arrowNine.setImageResource(R.drawable.sc00n_arrow_down);
                } else {
                    itemContentNine.setVisibility(View.GONE);
                    arrowNine.setImageResource(R.drawable.sc00n_arrow_down_gray);
                }
            }
        });

        //국가 코드가 지정된 값과 같을 경우 다섯번째 항목이 보이지 않도록 설정
        try {
            String countryCode = utility.getSimCountryCode();

            if ( countryCode != null ) {
                if ( countryCode.equals(TransBoxApplication.extraLabel) ) {
                    // Row five's header, arrow, content and the extra view are hidden together so
                    // the section disappears as a whole.
                    itemRowFive.setVisibility(View.GONE);
                    arrowFive.setVisibility(View.GONE);
                    itemContentFive.setVisibility(View.GONE);
                    extraItemView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {}

        if (showAccerssibilityPopup) {
            // The 300 ms delay lets the layout appear before any dialog opens. If accessibility is
            // already enabled, nothing is shown.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        if (!TransBoxAccessibilityService.isEnabled(SC00PActivity.this)) {
                            showAccessibilityDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } else {
            // The delayed check repeats the toggle-click permission sequence, but only when the
            // shortcut is already on. For example, if the service is running but overlay drawing
            // is not allowed, the overlay dialog appears. A missing tag would throw on equals, and
            // the catch below would only print it.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        if ( ((String) shortcutToggleButton.getTag()).equals(TAG_ON) ) {
                            if (!Utility.canDrawOverlay(activity)) {
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    showOverlayPermissionDialog();
                                }
                            } else {
                                if (!TransBoxAccessibilityService.isEnabled(SC00PActivity.this)) {
                                    showAccessibilityDialog();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        }
    }

    /**
     * Settings are opened from the dismiss listener, so the overlay settings screen opens whenever
     * this notice is dismissed. The cancel listener passed here does nothing.
     */
    private void showOverlayPermissionDialog() {
        String message = (activity.getResources()).getString(R.string.str_need_to_grant_popup_permission);
        showPopupNoti(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                openOverlayPermissionSettings();
            }
        }, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                }
        );
    }

    private void openOverlayPermissionSettings() {
        // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23, so on older versions this
        // method does nothing. The "package:" URI points the settings screen at this app's own
        // entry.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                startActivity(intent);

                String guideMsg = (activity.getResources()).getString(R.string.str_guide_no_popup_permission);
                // The guide toast is raised right after startActivity, so it appears as the
                // settings screen opens. It is skipped if startActivity throws.
                utility.showShortCenteredToast(guideMsg);
            } catch (Exception e) {
                // Falls back to the general settings screen. If it fails too, the error is
                // silently ignored.
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception ex) {}
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 단축메뉴가 현재 동작중인지 확인해서 단축메뉴 on/off 버튼에 표시
        if ( ShortCutMenuService.isRunning(activity) ) {
            enableShortcut();
        } else {
            disableShortcut();
        }
    }

    /**
     * No results are expected: the settings screens are opened with startActivity, so the body is
     * empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // 접근성 보안설정 안내 팝업
    private void showAccessibilityDialog() {
        // Cleared so that a popup cancelled earlier does not stop this one from opening settings
        // when it is dismissed.
        cancelled = false;

        String message = getResources().getString(R.string.str_phone_accessibility_setting);
        showPopupNoti(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if ( !cancelled ) {
                    // 접근성 보안설정에 들어가기 전에 상태 저장
                    try {
                        // Any exception from getTransBoxApplicationContext or getEasyBox is
                        // swallowed, so the accessibility settings intent below is still started.
                        getTransBoxApplicationContext().getEasyBox().skipNextShow();
                    } catch (Exception e) {}

                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                }
            }
        }, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        // Cancelling the popup closes this whole screen rather than leaving it
                        // open without accessibility enabled. finish is posted 100 ms later
                        // through a new Handler on the current thread, so it runs after the
                        // dialog's callbacks have returned.
                        cancelled = true;
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    }
                }
        );
    }

    private void enableShortcut() {
        // The image and tag are updated before the service calls, so the toggle state is correct
        // even if setVisible or restart throws. onResume and the click handler depend on the tag
        // reading TAG_ON afterwards.
        shortcutToggleButton.setImageResource(R.drawable.sc00n_button_on);
        shortcutToggleButton.setTag(TAG_ON);
        boolean enabled = true;
        ShortCutMenuService.setVisible(SC00PActivity.this, enabled);
        ShortCutMenuService.restart(SC00PActivity.this);
    }

    /**
     * Mirrors enableShortcut, but also sets TransBoxApplication.amFlag to false before hiding and
     * stopping the service.
     */
    private void disableShortcut() {
        shortcutToggleButton.setImageResource(R.drawable.sc00n_button_off);
        shortcutToggleButton.setTag(TAG_OFF);
        if (TransBoxApplication.amFlag) {
            TransBoxApplication.amFlag = false;
        }
        boolean enabled = false;
        ShortCutMenuService.setVisible(SC00PActivity.this, enabled);
        ShortCutMenuService.stopShortCutService(SC00PActivity.this);
    }

    /**
     * This screen takes no action on QueThread updates.
     */
    public void handleQueThreadInfo(QueThreadInfoObj queThreadInfoObj) {}

}
