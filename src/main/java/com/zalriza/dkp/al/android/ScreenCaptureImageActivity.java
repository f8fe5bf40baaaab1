/*
 * Obtains the user's permission for screen capture and passes it on. onCreate posts requestCapture
 * 10 ms later, which shows the system consent dialog, and onActivityResult reacts to the answer.
 * On cancel it moves ShortCutUI and EasyBox to their end-of-search state. On approval it hides the
 * EasyBox menu. From API 29 it forwards the result to ScreenCaptureImageService; below that it
 * creates the MediaProjection itself and stores it in TransBoxApplication. Closing always happens
 * through the overridden finish, without a transition animation.
 */
package com.zalriza.dkp.al.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zalriza.dkp.al.android.easybox.EasyBox;
import com.zalriza.dkp.al.android.shortcut.ShortCutUI;

// ・Intent を通してMediaProjection の取得(システムに対するキャプチャのリクエスト)を行う場合、
//   Activity であることが前提となっている（のでAndroid Service のままではいけない)

// アクティビティに許可を得る
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureImageActivity extends Activity {

    /**
     * Fetched in onCreate and used both to build the consent request and, below API 29, to turn
     * the approval into a MediaProjection.
     */
    private MediaProjectionManager projectionManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nop_layer);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                try { requestCapture(); }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        },10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results for any other request code are ignored.
        if (REQUEST_CODE == requestCode) {

            TransBoxApplication app = (TransBoxApplication)getApplicationContext();
            final ShortCutUI ui = app.getShortCutUi();
            final EasyBox box = app.getEasyBox();

            // ユーザーによりキャプチャがキャンセルされた時の処理
            if(resultCode == 0){
                // Result code 0 is Activity.RESULT_CANCELED. ShortCutUI and EasyBox are each
                // updated only when present, since either may be null.
                if(ui != null){
                    ui.dispatchWhen(ShortCutUI.When.SearchingEnd);
                }
                if(box != null){
                    box.setMode(EasyBox.Mode.SearchEnd);
                }
                finish();
            }
            // ユーザーによりキャプチャが許可された時の処理
            else if (Activity.RESULT_OK == resultCode) {
                // このタイミングで一時的にEasyBoxを非表示にしている
                if (box != null) {
                    box.hideMenu();
                }

                // ここからは、OSバージョンによって分岐
                if (Build.VERSION.SDK_INT >= 29) {
                    // Android 10 以上はフォアグラウンドサービスで取得する
                    final Intent intent = new Intent(this, ScreenCaptureImageService.class);

                    // 不要なサービスが動いている場合は明示的に停止する
                    try {stopService(intent);} catch (Exception e){}

                    // The service rebuilds the projection from this result code, which is
                    // RESULT_OK here, and from the permission Intent. It reads them back under the
                    // keys "code" and "data".
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data); // Intent
                    // A service started with startForegroundService must call startForeground
                    // promptly. ScreenCaptureImageService does this first thing in onStartCommand.
                    startForegroundService(intent);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },100);
                }
                else{
                    // Android 9 以下はここで直接取得する
                    final MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    // The projection is stored, and the activity finished, only when
                    // getMediaProjection returned one. The hand-over runs 100 ms later on the main
                    // thread.
                    if (mediaProjection != null) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                // 取得したmediaProjection をTransBoxApplication に渡す
                                try {
                                    app.setMediaProjection(mediaProjection);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },100);
                    }
                }
            }else{
                // Any result code other than 0 and RESULT_OK, for example RESULT_FIRST_USER, just
                // closes the screen.
                finish();
            }
        }
    }

    private final void requestCapture() {
        // createScreenCaptureIntent builds the system consent dialog. NO_HISTORY keeps that dialog
        // out of the back stack once the user leaves it.
        final Intent intent = projectionManager.createScreenCaptureIntent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // 許可を求めるダイアログを表示する
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void finish(){
        super.finish();
        // トランジションを無効化
        overridePendingTransition(0, 0);
    }

    /**
     * Tags the consent request so that onActivityResult can match its answer.
     */
    private static final int REQUEST_CODE = 100;
}
