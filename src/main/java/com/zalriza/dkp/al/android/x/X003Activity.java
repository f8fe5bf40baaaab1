/*
 * Shows a user info and settings screen. onCreate wires the navigation rows and picks the mode
 * row's label and click action from the application's pc-mobile flag and stored registration
 * state. It also restores two image toggles from stored integer flags, shows or hides the account
 * row from the stored user token, and fills in a storage usage line. onResume then rebuilds the
 * profile block and the shortcut status rows each time the screen comes back to the front, so
 * changes made on other screens appear without recreating the activity. The toggles and the mode
 * row keep their state in the application object, not in fields of this activity.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.SC028Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.tb01.value.AccountType;

import org.apache.commons.io.FileUtils;

public class X003Activity extends XBasicAppCompatActivity {

    private String title = "";
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * writing X003Activity.this.
     */
    private Activity activity = this;
    /**
     * Stays null until onCreate runs; restartToMain and the SIM check both depend on it, and they
     * are safe because onResume always runs after onCreate.
     */
    private Utility utility = null;

    /**
     * The shortcut views are kept as fields because updateShortcutStatus changes their text,
     * colour, visibility and click handling on every resume.
     */
    private RelativeLayout homeMenuLayout = null;
    private RelativeLayout shortcutLayout = null;
    private LinearLayout shortcutDetailLayout = null;
    private TextView shortcutStatusText = null;
    /**
     * Created in onCreate and released in onDestroy; restartToMain uses it for the profile
     * picture.
     */
    private PictureLoader pictureLoader = null;

    /**
     * Kept as a field because its click listener reads the button's own tag to decide which way to
     * switch.
     */
    private ImageButton modeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x003);
        utility = new Utility(activity);

        // The cache folder and option strings are passed to the loader exactly as written.
        pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");

        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(getResources().getString(R.string.btn_title_user_info));

        ImageButton backBtn = (ImageButton) activity.findViewById(R.id.title_mode_cancel_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        homeMenuLayout = (RelativeLayout) activity.findViewById(R.id.moveToMainLayout);
        homeMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP means that if X019Activity is already in the back stack,
                // the activities above it, this one included, are finished instead of a second
                // copy being stacked.
                Intent intent = new Intent(activity, X019Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        shortcutLayout = (RelativeLayout) activity.findViewById(R.id.layShortcut);
        // Both shortcut rows start hidden. updateShortcutStatus, called from onResume, makes them
        // visible in either branch, so nothing half-filled is shown before the status is known.
        shortcutLayout.setVisibility(View.GONE);
        shortcutDetailLayout = (LinearLayout) activity.findViewById(R.id.layShortcutDetail);
        shortcutDetailLayout.setVisibility(View.GONE);
        shortcutStatusText = (TextView) activity.findViewById(R.id.txtShortcutStatus);

        RelativeLayout pcMobileLayout = (RelativeLayout) activity.findViewById(R.id.pcMobile);
        TextView pcMobileText = (TextView) activity.findViewById(R.id.txtPcBtn);
        TextView pcMobileBracketText = (TextView) activity.findViewById(R.id.txtCont);
        LinearLayout pcMobileDetailLayout = (LinearLayout) activity.findViewById(R.id.pcMobileDetail);

        // The mode is read only once, at creation. In pc-mobile mode the row offers to leave that
        // mode and the bracket text is hidden. Otherwise the row switches to the home screen.
        if(((TransBoxApplication)getApplicationContext()).isPcMobile()){
            pcMobileText.setText(activity.getResources().getString(R.string.btn_title_new_change));
            pcMobileBracketText.setVisibility(View.GONE);
            // The stored registration state only chooses which confirmation message is shown: not
            // stored uses alertS027A, stored uses alertS025A. The confirm steps in both dialogs
            // are identical.
            if(! getApp().isRegisterCompleteStored()){
                pcMobileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showLogoutDialogB2b();

                    }
                });
            } else{
                pcMobileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showLogoutDialogB2c();
                    }
                });
            }
        } else {
            pcMobileText.setText(activity.getResources().getString(R.string.btn_title_new_normal));
            pcMobileBracketText.setVisibility(View.VISIBLE);

            // Outside pc-mobile mode, a tap saves the MODENOTI preference as YES and only then
            // opens X000Activity.
            pcMobileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TransBoxApplication)activity.getApplicationContext()).savePrefString("MODENOTI", "YES");
                    openHome();
                }
            });
        }

        // different label when the SIM country matches
        if(!getApp().isPcMobile()) {
            try {
                String simCountry = utility.getSimCountryCode();
                // The null check comes before equals, so a device with no SIM country keeps the
                // default label.
                if (simCountry != null && simCountry.equals(TransBoxApplication.extraLabel)) {
                    pcMobileBracketText.setText(getResources().getString(R.string.inf_user_info_title_box_info));
                }
            } catch (Exception e) {}
        }
        // An ImageButton cannot report which drawable it shows, so each toggle stores the drawable
        // id in its tag and reads it back on click.
        final ImageButton shortcutToggleButton = (ImageButton) activity.findViewById(R.id.toggleButton);
        shortcutToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the tag is the activate image, the button saves flag 1 and shows the main
                // image; any other tag saves 2 and shows activate. For example, stored flag 2 sets
                // the activate tag below, so the first tap saves 1.
                int imgId = shortcutToggleButton.getTag() == null ? 0 : (int) shortcutToggleButton.getTag();
                if(imgId == R.drawable.btn_message_setting_activate) {

                    ((TransBoxApplication)getApplicationContext()).saveShortUrlFlag(1);
                    shortcutToggleButton.setImageResource(R.drawable.btn_message_setting_main);
                    shortcutToggleButton.setTag(R.drawable.btn_message_setting_main);
                } else {

                    ((TransBoxApplication)getApplicationContext()).saveShortUrlFlag(2);
                    shortcutToggleButton.setImageResource(R.drawable.btn_message_setting_activate);
                    shortcutToggleButton.setTag(R.drawable.btn_message_setting_activate);
                }
            }
        });
        // Matches the image and tag to the stored flag when the screen opens. Any value other than
        // 1 or 2 leaves the image from the layout unchanged.
        switch(((TransBoxApplication)getApplicationContext()).getShortUrlFlag()) {
            case 1:
                shortcutToggleButton.setImageResource(R.drawable.btn_message_setting_main);
                shortcutToggleButton.setTag(R.drawable.btn_message_setting_main);
                break;
            case 2:
                shortcutToggleButton.setImageResource(R.drawable.btn_message_setting_activate);
                shortcutToggleButton.setTag(R.drawable.btn_message_setting_activate);
                break;
        }

        // Same tag-driven switch as the shortcut toggle, but it saves through saveAlertYesNo
        // instead of saveShortUrlFlag.
        modeButton = (ImageButton) activity.findViewById(R.id.modeButton);
        modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the activate image, so the button saves 1 and shows the main image;
                // otherwise it saves 2 and shows activate.
                int imgId = modeButton.getTag() == null ? 0 : (int) modeButton.getTag();
                if(imgId == R.drawable.btn_message_setting_activate) {
                    ((TransBoxApplication)getApplicationContext()).saveAlertYesNo(1);
                    modeButton.setImageResource(R.drawable.btn_message_setting_main);
                    modeButton.setTag(R.drawable.btn_message_setting_main);
                } else {
                    ((TransBoxApplication)getApplicationContext()).saveAlertYesNo(2);
                    modeButton.setImageResource(R.drawable.btn_message_setting_activate);
                    modeButton.setTag(R.drawable.btn_message_setting_activate);
                }
            }
        });
        // Restores the alert toggle from saveAlertYesNo's stored value on creation, using the same
        // 1 and 2 mapping.
        switch(((TransBoxApplication)getApplicationContext()).getAlertYesNo()) {
            case 1:
                modeButton.setImageResource(R.drawable.btn_message_setting_main);
                modeButton.setTag(R.drawable.btn_message_setting_main);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.btn_message_setting_activate);
                modeButton.setTag(R.drawable.btn_message_setting_activate);
                break;
        }

        // settings button
        RelativeLayout settinginfo = (RelativeLayout)activity.findViewById(R.id.setting);
        // Opens X032Activity through openNextScreen.
        settinginfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openNextScreen();
            }
        });

        // My info
        RelativeLayout myinfoBtn = (RelativeLayout)activity.findViewById(R.id.myinfoBtn);
        LinearLayout myinfoLayoutBtn = (LinearLayout)activity.findViewById(R.id.myinfoLayout);

        // checking is that b2b or b2c
        String userInfo = "";
        try{
            // The token is compared as a string with each account type code. A B2C member sees the
            // my-info row, which opens X033Activity. A B2B member and every other value hide both
            // views. An exception leaves the visibility from the layout.
            userInfo = ((TransBoxApplication) activity.getApplicationContext()).requireUserToken();

            // Compared with String.valueOf of the code, so a match needs the token to be exactly
            // the code's decimal form.
            if(userInfo != null && userInfo.equals(String.valueOf(AccountType.B2C_MEMBER.getCode()))) {

                myinfoBtn.setVisibility(View.VISIBLE);
                myinfoBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, X033Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                myinfoLayoutBtn.setVisibility(View.VISIBLE);
            } else if(userInfo != null && userInfo.equals(String.valueOf(AccountType.B2B_MEMBER.getCode()))) {

                myinfoBtn.setVisibility(View.GONE);
                myinfoLayoutBtn.setVisibility(View.GONE);
            } else {

                myinfoBtn.setVisibility(View.GONE);
                myinfoLayoutBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {}

        // Both stored sizes are parsed as decimal longs outside any try block, so they must be
        // numeric strings when this screen is created.
        long storage_max = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeMax());
        long storage_use = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeUse());

        String unlimitedWordsReplacement=activity.getResources().getString(R.string.fmt_ct_usage_title);
        // A maximum of 0 stands for no limit. The first placeholder then gets the
        // replace_unlimited text instead of a size. For example, max 0 and use 2048 give
        // {unlimited text, FileUtils.byteCountToDisplaySize(2048)}, while max 4096 gives
        // {FileUtils.byteCountToDisplaySize(4096), FileUtils.byteCountToDisplaySize(2048)}.
        if(storage_max == 0) {
            String[] storageStringData = {activity.getResources().getString(R.string.replace_unlimited),
                    FileUtils.byteCountToDisplaySize(storage_use)};

            // Fills the fmt_ct_usage_title template with the two strings in array order: the limit
            // first, then the used amount.
            unlimitedWordsReplacement = ResourceStringUtil.replacePlaceholders(unlimitedWordsReplacement, storageStringData);
        } else {
            String[] storageStringData = {FileUtils.byteCountToDisplaySize(storage_max),
                    FileUtils.byteCountToDisplaySize(storage_use)};

            unlimitedWordsReplacement = ResourceStringUtil.replacePlaceholders(unlimitedWordsReplacement, storageStringData);
        }

        TextView storageSizeUsage = (TextView)activity.findViewById(R.id.storageSizeUsage);
        storageSizeUsage.setText(unlimitedWordsReplacement);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // update user info
        restartToMain();
        // The toggle label depends only on menu visibility, while updateShortcutStatus checks
        // three conditions. The two calls update separate views, so their order does not matter.
        updateShortcutText();
        updateShortcutStatus();
    }

    /**
     * reload screen with new data
     */
    private void restartToMain()
    {
        // Looks the views up again on each call and reads every value fresh from the application
        // object, because this runs on every resume, not only at creation.
        RelativeLayout   userInfoLayout = (RelativeLayout)activity.findViewById(R.id.userInfoLayout);

        ImageView userImage = (ImageView)activity.findViewById(R.id.userImage);

        TextView actName = (TextView)activity.findViewById(R.id.u_acct_nm);
        TextView e_mail = (TextView)activity.findViewById(R.id.e_mail);
        TextView department = (TextView)activity.findViewById(R.id.department);

        // my info
        String nusrseq = "";
        try{
            // The user id is what fills the e_mail view. If requireUserId throws, the view shows
            // the empty string.
            nusrseq = ((TransBoxApplication) getApplicationContext()).requireUserId();
        } catch (Exception e) {}

        // account
        String u_acct_seq = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getAccountSeq());
        String u_acct_fnm = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getAccountFirstName());
        String u_acct_lnm = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getAccountLastName());

        // department
        String u_dept_nm = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getDepartmentName());
        // The check covers both null and empty, so either becomes "---". For example, an empty
        // department and organization "Sales" display as "--- / Sales".
        if(u_dept_nm == null || (u_dept_nm != null && u_dept_nm.equals(""))) {
            u_dept_nm = "---";
        }

        // organization
        String u_org_nm = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getOrganizationName());
        if(u_org_nm == null || (u_org_nm != null && u_org_nm.equals(""))) {
            u_org_nm = "---";
        }

        // The view is reset to the default thumbnail on every refresh before the loader is asked
        // for this account's picture. The picture's address ends with the trimmed account
        // sequence.
        userImage.setImageResource(R.drawable.btn_main_user_thumnil);

        pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + u_acct_seq.trim(), activity, userImage);

        // First and last name are joined with one space, so an account with neither name shows
        // just a space.
        actName.setText(u_acct_fnm + " " + u_acct_lnm);
        e_mail.setText(nusrseq);
        department.setText(u_dept_nm + " / " + u_org_nm);

        // moving to my info screen
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(activity, X030Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * show confirm dialog for leaving the current mode
     */
    private void showLogoutDialogB2b() {

        // Any exception while building or showing the popup is swallowed, and the screen simply
        // stays as it is.
        try {
            String messageLabel = getResources().getString(R.string.alertS027A);
            PopupQuestion popuWindow = new PopupQuestion(activity, messageLabel);

            // The No handler and the cancel handler are empty, so declining changes nothing
            // stored.
            popuWindow.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                @Override
                public void onClickButtonNo() {

                }
            });
            popuWindow.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                @Override
                public void onClickButtonYes() {


                    ((TransBoxApplication)getApplicationContext()).savePcMobile(false);
                    try {
                        TransBoxApplication.instance.reservedHookW();
                    } catch (Exception e) {}

                    ((TransBoxApplication)getApplicationContext()).getTB01App().clearSession();

                    // redirect to SC000
                    Intent intent = new Intent(activity, SC000Activity.class);
                    // CLEAR_TASK together with NEW_TASK starts SC000Activity as the root of a
                    // fresh task and removes this screen from the back stack, before killApp is
                    // called.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // start activity SC000
                    startActivity(intent);
                    // kill app
                    killApp();
                }
            });
            popuWindow.setCancelable(false);
            popuWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {

                }
            });

            popuWindow.show();

        } catch (Exception e) {}
    }

    /**
     * show confirm dialog for leaving the current mode
     */
    private void showLogoutDialogB2c() {

        try {
            // Same confirm sequence as showLogoutDialogB2b; only the alertS025A message differs.
            String messageLabel = getResources().getString(R.string.alertS025A);
            PopupQuestion popuWindow = new PopupQuestion(activity, messageLabel);

            popuWindow.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                @Override
                public void onClickButtonNo() {

                }
            });
            popuWindow.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                @Override
                public void onClickButtonYes() {

                    ((TransBoxApplication)getApplicationContext()).savePcMobile(false);

                    try {
                        TransBoxApplication.instance.reservedHookW();
                    } catch (Exception e) {}

                    ((TransBoxApplication)getApplicationContext()).getTB01App().clearSession();

                    // redirect to SC000
                    Intent intent = new Intent(activity, SC000Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // start activity SC000
                    startActivity(intent);
                    // kill app
                    killApp();
                }
            });
            popuWindow.setCancelable(false);
            popuWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {

                }
            });

            popuWindow.show();

        } catch (Exception e) {}
    }

    private void openHome() {
        // CLEAR_TOP returns to an existing X000Activity in the back stack rather than stacking
        // another copy.
        Intent intent = new Intent(activity, X000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from releasing the loader are ignored so that super.onDestroy always
            // runs.
            pictureLoader.destroy();
        } catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void updateShortcutStatus()
    {
        // The shortcut counts as enabled only when overlay drawing is allowed, the accessibility
        // service is on and the menu is visible. Evaluation stops at the first false check.
        boolean enabled = Utility.canDrawOverlay(activity) && TransBoxAccessibilityService.isEnabled(this) &&
            ShortCutMenuService.isVisible(activity);

        if (enabled) {
            shortcutStatusText.setTextColor(activity.getResources().getColor(R.color.shortcutActivateStatus));
            // While enabled, isOnWhichApp chooses between the activated and inactivated text.
            if (((TransBoxApplication)getApplicationContext()).isOnWhichApp()) {

                shortcutStatusText.setText(getResources().getString(R.string.inf_user_info_status_app_activated));
            } else {

                shortcutStatusText.setText(getResources().getString(R.string.inf_user_info_status_app_inactivated));
            }

            shortcutLayout.setVisibility(View.VISIBLE);
            shortcutDetailLayout.setVisibility(View.VISIBLE);

            // The row opens SC028Activity only while the shortcut is enabled.
            shortcutLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SC028Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
        else
        {
            shortcutStatusText.setTextColor(activity.getResources().getColor(R.color.shortcutDeactivateStatus));
            shortcutStatusText.setText(activity.getResources().getString(R.string.txt_common_disabled));

            // Both branches show the rows; only colour, text and click behaviour differ.
            shortcutLayout.setVisibility(View.VISIBLE);
            shortcutDetailLayout.setVisibility(View.VISIBLE);
            // Clearing the listener removes one left by an earlier resume in which the shortcut
            // was enabled, so the disabled row does nothing when tapped.
            shortcutLayout.setOnClickListener(null);
        }
    }

    private void updateShortcutText()
    {
        // Unlike the status text, this label follows menu visibility alone, so it can read
        // activated even while overlay or accessibility is off.
        if (ShortCutMenuService.isVisible(activity))
        {
            setShortcutOnText();
        }
        else
        {
            setShortcutOffText();
        }
    }

    private void setShortcutOnText()
    {
        TextView toggleStatus = (TextView) activity.findViewById(R.id.toggleStatus);
        toggleStatus.setText(getResources().getText(R.string.inf_user_info_status_app_activated));
    }

    private void setShortcutOffText()
    {
        TextView toggleStatus = (TextView) activity.findViewById(R.id.toggleStatus);
        toggleStatus.setText(getResources().getText(R.string.inf_user_info_status_app_inactivated));
    }

    private void openNextScreen() {
        // CLEAR_TOP reuses an existing X032Activity in the back stack instead of stacking a new
        // one.
        Intent intent = new Intent(activity, X032Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
