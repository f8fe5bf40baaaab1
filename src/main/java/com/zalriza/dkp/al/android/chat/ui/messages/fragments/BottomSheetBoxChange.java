/*
 * A bottom sheet dialog that shows and edits three stored box settings: a life-end choice, an
 * anti-camera flag and a lock type. onCreate reads the recipient and channel type from the
 * arguments that newInstance packs, then onCreateView inflates the layout, wires the views and
 * loads the stored values into them. Each toggle or popup choice is written to TransBoxApplication
 * at once, so the save button only has to close the sheet. Closing by cancel or dismiss is
 * reported to the registered OnCloseListenerBoxChange.
 */
package com.zalriza.dkp.al.android.chat.ui.messages.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnAttachDocumentsClickListener;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;

/**
 * @explain：底部工具条
 */
public class BottomSheetBoxChange extends BottomSheetDialogFragment {

    /**
     * Callback the host registers to learn that the sheet has closed, whether by cancel, by the
     * save button or by any other dismiss.
     */
    public interface OnCloseListenerBoxChange {
        void onCloseBoxChange();
    }
    /**
     * Called without a null check from onCancel and onDismiss, so it must be set before the sheet
     * can close.
     */
    private OnCloseListenerBoxChange mOnCloseListenerBoxChange;
    public void setOnCloseListenerBoxChange(OnCloseListenerBoxChange listener){
        mOnCloseListenerBoxChange = listener;
    }
    /**
     * A dialog cancel is followed by a dismiss, so on a cancel the listener can run here and again
     * in onDismiss and must tolerate repeat calls.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mOnCloseListenerBoxChange.onCloseBoxChange();
        super.onCancel(dialog);
    }

    /**
     * Runs for every dismiss, including the save button's getDialog().dismiss(), so the host hears
     * about each close path.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mOnCloseListenerBoxChange.onCloseBoxChange();
        super.onDismiss(dialog);
    }
    /** BOTTOM_SHEET_ATTACH_RECIPIENT */
    private static final String BOTTOM_SHEET_ATTACH_RECIPIENT = "BOTTOM_SHEET_ATTACH_RECIPIENT";

    /** BOTTOM_SHEET_ATTACH_CHANNEL_TYPE */
    private static final String BOTTOM_SHEET_ATTACH_CHANNEL_TYPE = "BOTTOM_SHEET_ATTACH_CHANNEL_TYPE";

    /** LOG TAG */
    private static final String DEBUG_TAG = BottomSheetBoxChange.class.getName();

    /** recipient */
    private IChatUser recipient;

    /** channelType */
    private String channelType;
    /**
     * Key of the current life-end choice: one of MANUAL, 1YEAR, 1MONTH, 1WEEK, 1DAY, 1HOUR, 10MIN
     * or SOON. This default is replaced by the stored value in updateBoxLockTypeView.
     */
    private String mLifeEndType="MANUAL";
    private TextView mBoxlifeendTv2 = null;
    private ImageButton mAntiCameraIt = null;
    private ImageButton mBoxsetIt = null;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs it; the
     * popup callbacks use it to defer setLifeEnd.
     */
    private Handler mHandler = new Handler();
    /**
     * newInstance
     *
     * @param recipient
     * @param channelType
     * @return A new instance
     */
    public static BottomSheetBoxChange newInstance(final IChatUser recipient, final String channelType) {
        // Arguments go into a Bundle rather than fields so they survive fragment recreation;
        // onCreate reads them back, so the fragment must be built through this method or
        // getArguments() has nothing to read.
        BottomSheetBoxChange newFragment = new BottomSheetBoxChange();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BOTTOM_SHEET_ATTACH_RECIPIENT, recipient);
        arguments.putString(BOTTOM_SHEET_ATTACH_CHANNEL_TYPE, channelType);
        newFragment.setArguments(arguments);
        return newFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recipient and channel type are only forwarded to the attach-documents listener; this
        // sheet's settings do not depend on them.
        recipient = (IChatUser) getArguments().getSerializable(BOTTOM_SHEET_ATTACH_RECIPIENT);
        channelType = getArguments().getString(BOTTOM_SHEET_ATTACH_CHANNEL_TYPE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_boxchange, container, false);
        // Order matters: registerViews fills the view fields that initViews then writes into, so
        // swapping the calls would leave those fields null.
        registerViews(view);
        initViews();
        initListeners();
        return view;
    }

    /**
     * Register the Views
     *
     * @param view
     */
    private void registerViews(final View view) {
        // Tapping this row opens the life-end chooser; the chosen label is shown in
        // mBoxlifeendTv2.
        RelativeLayout boxlifeend = (RelativeLayout) view.findViewById(R.id.chat_input_attachPhotoTake_ll);
        boxlifeend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showlifeend();
            }
        });
        mBoxlifeendTv2 = (TextView)view.findViewById(R.id.boxlifeend_tv2);

        mAntiCameraIt = (ImageButton) view.findViewById(R.id.anticamara_ib);
        mAntiCameraIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag holds the mipmap id of the image it currently shows and serves
                // as the toggle state. It is first set in updateBoxLockTypeView, then flipped here
                // along with the stored Y/N value.
                if (((Integer) mAntiCameraIt.getTag()) == R.mipmap.check_off){
                    mAntiCameraIt.setImageResource(R.mipmap.check_on);
                    mAntiCameraIt.setTag(R.mipmap.check_on);

                    TransBoxApplication transBoxApplication = (TransBoxApplication) getActivity().getApplicationContext();
                    transBoxApplication.saveAntiCamera("Y");
                }else{
                    mAntiCameraIt.setImageResource(R.mipmap.check_off);
                    mAntiCameraIt.setTag(R.mipmap.check_off);

                    TransBoxApplication transBoxApplication = (TransBoxApplication) getActivity().getApplicationContext();
                    transBoxApplication.saveAntiCamera("N");
                }
            }
        });

        mBoxsetIt = (ImageButton) view.findViewById(R.id.boxlocktype_ib);
        mBoxsetIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag-as-state toggle as the anti-camera button, but the stored value is
                // numeric: on maps to lock type 2, off to 1, matching the switch in
                // updateBoxLockTypeView.
                if (((Integer) mBoxsetIt.getTag()) == R.mipmap.check_off){
                    mBoxsetIt.setImageResource(R.mipmap.check_on);
                    mBoxsetIt.setTag(R.mipmap.check_on);

                    TransBoxApplication transBoxApplication = (TransBoxApplication) getActivity().getApplicationContext();
                    transBoxApplication.saveLastBoxLockType(2);
                }else{
                    mBoxsetIt.setImageResource(R.mipmap.check_off);
                    mBoxsetIt.setTag(R.mipmap.check_off);

                    TransBoxApplication transBoxApplication = (TransBoxApplication) getActivity().getApplicationContext();
                    transBoxApplication.saveLastBoxLockType(1);
                }
            }
        });

        Button saveButton = (Button)view.findViewById(R.id.boxset_bt);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings were already saved by each toggle, so this only closes the sheet, which
                // goes through onDismiss and the close listener.
                getDialog().dismiss();
            }
        });
    }

    /**
     * Initialise the Views
     */
    private void initViews() {
        // Runs once per view creation, so the controls always start from the stored settings
        // rather than from what they held before.
        updateBoxLockTypeView();
    }

    /**
     * 弹出选择框
     */
    private void showlifeend(){
        // The eight labels map in order to the eight select listeners below, and each listener
        // passes its matching key to setLifeEnd; for example the fourth label, 1 week, goes with
        // select 4 and the key 1WEEK.
        final PopupSelect popupSelect = new PopupSelect(getActivity(),getString(R.string.boxlifeend_manual)
                                                        ,getString(R.string.boxlifeend_1year)
                                                        ,getString(R.string.boxlifeend_1month)
                                                        ,getString(R.string.boxlifeend_1week)
                                                        ,getString(R.string.boxlifeend_1day)
                                                        ,getString(R.string.boxlifeend_1hour)
                                                        ,getString(R.string.boxlifeend_10min)
                                                        ,getString(R.string.boxlifeend_soon)
                                                        ,""
                                                        ,"");
        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                // The choice is applied 50 ms later through mHandler instead of inside the click
                // callback. Any exception is printed and swallowed, so the label and stored value
                // then stay as they were.
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("MANUAL");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("1YEAR");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            @Override
            public void onClickSelect3Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("1MONTH");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            @Override
            public void onClickSelect4Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("1WEEK");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            @Override
            public void onClickSelect5Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("1DAY");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            @Override
            public void onClickSelect6Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("1HOUR");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect7Listener(new PopupSelect.OnClickListenerSelect7Tv() {
            @Override
            public void onClickSelect7Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("10MIN");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        popupSelect.setSelect8Listener(new PopupSelect.OnClickListenerSelect8Tv() {
            @Override
            public void onClickSelect8Tv() {
                mHandler.postDelayed( new Runnable() {
                    public void run() {
                        try{
                            setLifeEnd("SOON");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } , 50);
            }
        });
        // Cancel leaves mLifeEndType, the label and the stored value unchanged.
        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
            }
        });
        popupSelect.setCancelable(false);
        popupSelect.show();
    }

    /**
     * Updates the in-memory key, the visible label and the stored value together. A key outside
     * the eight known ones still gets stored, but the label keeps its old text.
     */
    private void setLifeEnd(String selectType){
        mLifeEndType = selectType;
        if (mLifeEndType.equals("MANUAL")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_manual));
        }else if (mLifeEndType.equals("1YEAR")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1year));
        }else if (mLifeEndType.equals("1MONTH")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1month));
        }else if (mLifeEndType.equals("1WEEK")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1week));
        }else if (mLifeEndType.equals("1DAY")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1day));
        }else if (mLifeEndType.equals("1HOUR")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1hour));
        }else if (mLifeEndType.equals("10MIN")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_10min));
        }else if (mLifeEndType.equals("SOON")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_soon));
        }
        // Saved on each choice rather than when the sheet closes, so a choice stays even if the
        // sheet is cancelled.
        TransBoxApplication transBoxApplication = (TransBoxApplication) getActivity().getApplicationContext();
        transBoxApplication.saveLastLifeEnd(mLifeEndType);
    }
    /**
     * 初始化Box设置的选项
     */
    private void updateBoxLockTypeView() {
        // Reads all three settings from the application object; this needs an attached activity,
        // which holds during onCreateView.
        TransBoxApplication transBoxApplication = (TransBoxApplication) getActivity().getApplicationContext();

        mLifeEndType = transBoxApplication.getLastLifeEnd();
        if (mLifeEndType.equals("MANUAL")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_manual));
        }else if (mLifeEndType.equals("1YEAR")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1year));
        }else if (mLifeEndType.equals("1MONTH")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1month));
        }else if (mLifeEndType.equals("1WEEK")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1week));
        }else if (mLifeEndType.equals("1DAY")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1day));
        }else if (mLifeEndType.equals("1HOUR")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_1hour));
        }else if (mLifeEndType.equals("10MIN")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_10min));
        }else if (mLifeEndType.equals("SOON")){
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_soon));
        }else{
            // An unknown stored value shows as MANUAL and resets the in-memory key, but storage
            // keeps the old value until the user picks again; for example a stored 2WEEK displays
            // as manual while still stored as 2WEEK.
            mLifeEndType="MANUAL";
            mBoxlifeendTv2.setText(getResources().getString(R.string.boxlifeend_manual));
        }

        // Switching on a String uses equals, so only exactly Y or N changes the button; any other
        // value leaves the layout's default image and tag in place.
        String saveantiCamera = transBoxApplication.getAntiCamera();
        switch (saveantiCamera){
            case "Y":
                mAntiCameraIt.setImageResource(R.mipmap.check_on);
                mAntiCameraIt.setTag(R.mipmap.check_on);
                break;
            case "N":
                mAntiCameraIt.setImageResource(R.mipmap.check_off);
                mAntiCameraIt.setTag(R.mipmap.check_off);
                break;
        }

        /**
         * 1 -> mBoxsetIt : off
         * 2 -> mBoxsetIt : on
         */
        int saveBoxLockType = transBoxApplication.getLastBoxLockType();
        // Only lock types 1 and 2 are handled; any other stored number leaves the button as the
        // layout defines it.
        switch (saveBoxLockType){
            case 1:
                mBoxsetIt.setImageResource(R.mipmap.check_off);
                mBoxsetIt.setTag(R.mipmap.check_off);
                break;
            case 2:
                mBoxsetIt.setImageResource(R.mipmap.check_on);
                mBoxsetIt.setTag(R.mipmap.check_on);
                break;
        }
    }

    /**
     * Goes through the image picker, whose result is delivered to the activity rather than to this
     * fragment.
     */
    private void onAttachImagesActionListener() {
        showFilePickerDialog();
    }

    private void onAttachAudioActionListener() {

    }

    /**
     * 视频选择窗口
     */    
    private void onAttachVideoSeleActionListener() {

    }

    private void onAttachPdfActionListener() {

    }

    /**
     * 照片拍摄窗口
     */
    private void onAttachPhotoTakeActionListener() {

    }
    /**
     * 照片选择窗口
     */
    private void onAttachPhotoSeleActionListener() {

    }
    /**
     * 视频拍摄窗口
     */
    private void onAttachVideoTakeActionListener() {

    }

    /**
     * Handle [attach documents] func
     */
    private void onAttachDocumentsActionListener() {
        // The handler comes from the shared ChatUI instance and may be absent; the sheet is
        // dismissed either way.
        final OnAttachDocumentsClickListener onAttachDocumentsClickListener =
                ChatUI.getInstance().getOnAttachDocumentsClickListener();
        if (onAttachDocumentsClickListener != null) {
            // The last argument is passed as null here, and recipient and channelType come from
            // the fragment arguments.
            onAttachDocumentsClickListener.onAttachDocumentsClicked(recipient, channelType, null);
        }
        getDialog().dismiss();
    }

    /**
     * Show Files dialog.
     */
    private void showFilePickerDialog() {
        Intent intent = new Intent();
        // From API level 19, ACTION_OPEN_DOCUMENT opens the system document picker; older devices
        // fall back to ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        // Restricts the picker to items on the device, CATEGORY_OPENABLE limits it to items that
        // can be opened as a stream, and the MIME type limits it to images.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // The activity, not this fragment, starts the request, so the result goes to the
        // activity's onActivityResult under its request code REQUEST_SHEET_IMAGE.
        getActivity().startActivityForResult(intent, MessageListActivity.REQUEST_SHEET_IMAGE);
        // The sheet closes as soon as the picker is launched, so its close listener runs before
        // any image result comes back.
        getDialog().dismiss();
    }

    /**
     * Initialise the Listeners
     */
    private void initListeners() {
        // do nothing
    }

}
