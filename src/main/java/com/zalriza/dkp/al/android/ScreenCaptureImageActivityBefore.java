/*
 * Acts as an invisible relay that launches ScreenCaptureImageActivity. It shows an empty layout
 * and finishes itself 10 ms after resuming. From onDestroy it posts a launch of the capture
 * activity 100 ms later. The launch goes through the application context, so
 * FLAG_ACTIVITY_NEW_TASK is set on both branches.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class ScreenCaptureImageActivityBefore extends Activity {

    private TransBoxApplication app;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nop_layer);
        app = (TransBoxApplication)getApplicationContext();
    }

    @Override
    protected void onStart() { super.onStart(); }

    protected void onResume() {
        super.onResume();
        // 表示されたらすぐに閉じる
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    @Override
    protected void onDestroy() {
        // The posted Runnable runs after this activity is destroyed. For that reason startCapture
        // uses only the application object, which was stored in onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // キャプチャ許可を求めるActivityを起動する
                try {
                    startCapture();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 100); // 一瞬の間を持たせる
        super.onDestroy();
    }

    private void startCapture(){
        Intent intent = new Intent(app, ScreenCaptureImageActivity.class);

        // When getActive() is false, CLEAR_TASK is added as well, so the task that the capture
        // activity joins is emptied before it starts.
        if(app.getActive()){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        app.startActivity(intent);
    }

    // finishメソッドが呼び出されたときトランジションを無効化
    public void finish(){
        super.finish();
        overridePendingTransition(0, 0);
    }

}
