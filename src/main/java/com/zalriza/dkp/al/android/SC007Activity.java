/*
 * Shows the current profile: its display name, the avatar string in the number field, and a
 * rounded avatar image, with confirm, cancel and back buttons that close the screen. On creation
 * it saves "MO" as the chosen app and broadcasts the CHOICE_APP_KILL action. If the core has no
 * stored photo path for the box id, a Work00RWorker fetches it and then loads the image. Otherwise
 * the image is set at once, with a bundled default bitmap as the fallback. Progress dismissal runs
 * through the UI thread from handleThreadInfo and from the delayed cancel listener.
 */
package com.zalriza.dkp.al.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorkerParam;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.TransBoxProfile;

public class SC007Activity extends BasicAppCompatActivity {

    private android.app.Activity activity = this;
    private Utility utility = null;

    private Handler handler = new Handler();

    private ImageView imageView = null;

    private RelativeLayout layout;
    private Progress progressDialog;

    /**
     * When the dialog is cancelled, the progress dismissal is posted 100 ms later. Any exception
     * it throws is printed.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc007);

        this.finishNoWhenHomePressed();
        // Runs before any views are set up, so the choice is saved and the broadcast is sent even
        // if a later step throws.
        getTransBoxApplicationContext().saveIsChoiceApp("MO");

        Intent msgIntent = new Intent();
        msgIntent.setAction("CHOICE_APP_KILL");
        //发送
        activity.sendBroadcast(msgIntent);

        utility = new Utility(activity);

        TextView tvHeader = (TextView)findViewById(R.id.tvHeader);
        tvHeader.setText(utility.getStringResource(R.string.sc007_title));

        // 关闭
        ImageButton btBack = (ImageButton) activity.findViewById(R.id.button_back);
        // Back and cancel both go through cancelAndFinish, while confirm uses okAndFinish.
        btBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SC007Activity.this.cancelAndFinish();
            }
        });

        // 取消
        Button btCancel = (Button) activity.findViewById(R.id.button_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SC007Activity.this.cancelAndFinish();
            }
        });

        layout = (RelativeLayout) findViewById(R.id.my_avatar_layout);
        imageView = (ImageView) findViewById(R.id.my_avatar);

        // 确认
        Button btConfirm = (Button) activity.findViewById(R.id.button_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 戻る
                SC007Activity.this.okAndFinish();
            }
        });

        final TransBoxAl core = getTransBoxCore();

        TransBoxProfile profile = core.getProfile();
        // With no profile, the name, number and avatar are left as in the layout, and
        // setProfileShown is not called.
        if (profile != null) {

            getTransBoxApplicationContext().setProfileShown(true);

            String displayName = profile.getDisplayName();
            String avatar = profile.getAvatar();

            TextView tvBoxName = (TextView) findViewById(R.id.textView_name);
            tvBoxName.setText(displayName);

            TextView tvBoxNo = (TextView) findViewById(R.id.textView_top_cometNo);
            tvBoxNo.setText(avatar);

            try {
                // The same key is used both to look up the stored photo path and as the worker's
                // parameter. The later lookup in the handler finds the path the worker stored for
                // it.
                final String boxId = core.getConfigData().getKeyC();
                String avatarPath = core.loadPhotoPath(boxId);
                if(avatarPath == null){
                    Work00RWorkerParam param = new Work00RWorkerParam();
                    param.value = boxId;

                    // This handler is created in onCreate on the main thread, so handleMessage
                    // runs there and can safely update imageView.
                    Work00RWorker worker = new Work00RWorker(getTransBoxApplicationContext(), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            // Only message code 3 reloads the path and sets the image. Any other
                            // message leaves the view unchanged.
                            if(msg.what == 3){
                                try {
                                    String avatarPath = core.loadPhotoPath(boxId);
                                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sc007_default_avatar);
                                    TransBoxUtil.setRoundedImageFromBase64(imageView, avatarPath, defaultBitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, param);
                    worker.start();

                } else {
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sc007_default_avatar);
                    TransBoxUtil.setRoundedImageFromBase64(imageView, avatarPath, defaultBitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any thread info dismisses the progress dialog, whatever its action or content.
     */
    public void handleThreadInfo(final QueThreadInfoObj info) {
        dismissProgress();
    }

    private void dismissProgress() {
        // Posts to the UI thread so that callers on any thread can dismiss the dialog. Exceptions
        // from dismiss are ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
