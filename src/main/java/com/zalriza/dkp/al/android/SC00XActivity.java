/*
 * Shows box codes found in one or two images as tappable oval buttons over the layout, and opens a
 * follow-up screen by each code's type when one is tapped. onCreate picks a path: with no
 * first-image bytes it places codes already sent in a parcelable extra; otherwise it decodes the
 * images and, after a short delay, runs a Recognizer whose finish and error callbacks post their
 * UI work to the main looper. Both paths append to the shared searchedBoxCodes list. Each button
 * sits at the code's x and at its y minus the status bar height. Back presses are ignored until a
 * path calls allowBackPress.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.shortcut.Recognizer;
import com.zalriza.dkp.al.android.shortcut.SearchedBoxCode;
import com.zalriza.dkp.al.android.shortcut.SearchedBoxCodeListParcelable;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.StatusBarHeight;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.X012Activity;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SC00XActivity extends BasicAppCompatActivity {

    /**
     * Same instance as this; anonymous listeners and runnables use it because inside them this
     * means the inner object.
     */
    private Activity activity = this;
    /**
     * Handler() binds to the looper of the constructing thread, the main thread for an activity;
     * it is used only for the delayed start in onCreate.
     */
    private Handler handler = new Handler();

    /**
     * Both display paths append here and then walk the whole list, so every code in it gets a
     * button, not only the latest batch.
     */
    private List<SearchedBoxCode> searchedBoxCodes = new ArrayList<SearchedBoxCode>();

    /**
     * Stays false while recognition is pending, so back cannot leave a half-built screen; set true
     * at the end of each path.
     */
    private boolean backAllowed = false;

    /**
     * Created in onCreate before either path runs, because button listeners use it for the
     * invalid-code toast.
     */
    private Utility utility = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishWhenHomePressed();

        setContentView(R.layout.sc00x);

        Intent intent = getIntent();

        // Defaults to 1 when the extra is absent; it is passed unchanged to the Recognizer.
        final float scale = intent.getFloatExtra("INTENT_EXTRA_KEY_SCALE", 1);
        byte[] bitmap1Bytes = intent.getByteArrayExtra("INTENT_EXTRA_KEY_BITMAP1_BYTES");
        byte[] bitmap2Bytes = intent.getByteArrayExtra("INTENT_EXTRA_KEY_BITMAP2_BYTES");

        utility = new Utility(activity);

        // Without first-image bytes, the codes are read from the parcelable extra, with no
        // decoding and no delay.
        if (bitmap1Bytes == null) {
            loadParcelableResults();
            return;
        }

        final Bitmap bitmap1 = BitmapUtil.decodeSampled(bitmap1Bytes);
        final Bitmap bitmap2 = BitmapUtil.decodeSampled(bitmap2Bytes);

        // Recognition starts 100 ms later, after onCreate returns, so the loading layout can
        // appear first. If the first bitmap does not decode, nothing runs, the loading layout is
        // hidden and a tap or back closes the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two images go to one recognizer run. A first image alone goes through
                    // recognizeBitmap, which hands over a mutable copy.
                    if (bitmap1 != null && bitmap2 != null) {
                        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        bitmaps.add(bitmap1);
                        bitmaps.add(bitmap2);
                        // Box count 0 and no saved file, so nothing is deleted after a successful
                        // run.
                        runRecognition(bitmaps, 0, scale, null);
                    } else {
                        if (bitmap1 != null && bitmap2 == null) {
                            recognizeBitmap(bitmap1, 0, scale, null);
                        } else {
                            setLayoutClickToFinish();
                            hideLoadingLayout();
                            allowBackPress();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed until backAllowed is set, so the loading layout cannot be dismissed
        // with back while recognition runs.
        if (backAllowed) {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void finish() {
        // Zero resource ids passed right after super.finish mean this screen leaves with no exit
        // animation.
        super.finish();
        // override pending transition
        overridePendingTransition(0, 0);
    }

    /**
     * Copies the source with its own config as a mutable bitmap, so recognition works on a
     * separate bitmap. savedFile passes through; it is deleted only if codes are found.
     */
    private final void recognizeBitmap(Bitmap sourceBitmap, int recognizedBoxCount, float scale, File savedFile) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(sourceBitmap.copy(sourceBitmap.getConfig(), true));
        runRecognition(bitmaps, recognizedBoxCount, scale, savedFile);
    }

    private final void allowBackPress() {
        backAllowed = true;
    }

    // a tap anywhere on the layout closes the screen
    private final void setLayoutClickToFinish() {
        // layoutUpdate is the same RelativeLayout that receives the buttons. A tap on a button
        // goes to that button's listener, and a tap anywhere else closes the screen.
        RelativeLayout relate = (RelativeLayout) findViewById(R.id.layoutUpdate);
        relate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndRemoveTaskWhenPossible();
            }
        });
    }

    private final void hideLoadingLayout() {
        // GONE rather than INVISIBLE, so the loading view no longer takes space in the layout.
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadLayout);
        loadingLayout.setVisibility(LinearLayout.GONE);
    }

    // recognizes box codes in the bitmaps and shows a button for each one found
    private final void runRecognition(List<Bitmap> bitmaps, final int recognizedBoxCount, float scale, final File savedFile) {
        try {
            // Fetched once; it feeds the Recognizer and supplies the content resolver for the
            // media delete.
            final TransBoxApplication app = getTransBoxApplicationContext();

            // Both callers in this class pass a non-null list. A null list closes the screen with
            // no message.
            if (bitmaps != null) {
                // Every UI change in the callbacks is posted to the main looper, so the callbacks
                // work on whichever thread Recognizer calls them from.
                new Recognizer(app, bitmaps, scale).setListener(new Recognizer.RecognizerListener() {
                    @Override
                    public void onStart(Recognizer recognizer) {
                    }

                    @Override
                    public void onFinish(Recognizer recognizer) {
                        // Posts run in order on the main looper. On success that is: tap-to-close
                        // set, loading hidden, buttons placed by the post inside showResultBoxes,
                        // then back allowed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    setLayoutClickToFinish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideLoadingLayout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // A null or empty result list shows the no-code popup, and dismissing it
                        // closes the screen.
                        List<SearchedBoxCode> results = recognizer.getResults();

                        if (results != null && results.size() > 0) {
                            showResultBoxes(recognizedBoxCount, results);

                            // The saved file is removed only when codes were found; with no codes
                            // or on error it is kept.
                            if (savedFile != null) {
                                // delete saved bitmap file and its media entry
                                savedFile.delete();

                                try {
                                    // Removes media rows whose DATA column equals the file's
                                    // absolute path. The catch keeps a failed delete from skipping
                                    // the allowBackPress post below.
                                    app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {savedFile.getAbsolutePath()});
                                } catch (Exception eSaved) {
                                    eSaved.printStackTrace();
                                }
                            }
                        } else {
                            // The popup's dismiss listener, not a tap, is what closes the screen
                            // in this case.
                            showPopupNoti(activity, getResources().getString(R.string.recognizer_no_code), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishAndRemoveTaskWhenPossible();
                                }
                            });
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    allowBackPress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Recognizer recognizer, Exception e) {
                        // Mirrors the finish path: the screen becomes tap-to-close and the loading
                        // view is hidden before the failure popup appears.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    setLayoutClickToFinish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideLoadingLayout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The exception message is appended to fixed text. Dismissing the popup
                        // closes the screen, the same as in the no-code case.
                        showPopupNoti(activity, "Recognizer fail : " + e.getMessage(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finishAndRemoveTaskWhenPossible();
                            }
                        });

                        // Posted last, so back is allowed only after the posts before it have run.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    allowBackPress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Closes the screen directly, with no popup.
                finishAndRemoveTaskWhenPossible();
            }
        } catch (Exception e) {
            // Covers failures while creating or starting the Recognizer, before any callback runs.
            // The popup's dismissal closes the screen.
            e.printStackTrace();

            showPopupNoti(activity, e, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishAndRemoveTaskWhenPossible();
                }
            });
        }
    }

    // places a button over each recognized box code
    private final void showResultBoxes(int recognizedBoxCount, final List<SearchedBoxCode> result) {
        // Posted to the main looper because the caller is the Recognizer callback. It runs after
        // the two posts already queued by onFinish.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null list adds nothing and places no buttons.
                    if (result != null) {
                        searchedBoxCodes.addAll(result);

                        final TransBoxApplication app = getTransBoxApplicationContext();

                        RelativeLayout relate = (RelativeLayout) findViewById(R.id.layoutUpdate);

                        // Each button's top margin is shifted up by this height. For example, a
                        // code at y 300 with a 24-pixel status bar gets a top margin of 276.
                        int statusbarHeight = new StatusBarHeight().getHeight(SC00XActivity.this);

                        for (int i = 0; i < searchedBoxCodes.size(); i++) {
                            final SearchedBoxCode boxCode = searchedBoxCodes.get(i);

                            ImageView imgBtn = new ImageView(activity);
                            imgBtn.setImageResource(R.drawable.tb_oval_button);
                            imgBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The code is parsed on each tap, not when the button is
                                    // placed.
                                    final BoxGeneralInfo boxInfo = app.parseBoxGeneralInfo(boxCode.getCode());
                                    // Invalid codes show a toast. Type E opens X012Activity only
                                    // when isPcMobile is true and shows a notice otherwise. Type P
                                    // shows a notice when isPcMobile is true, or opens
                                    // SC00WActivity when a profile exists. Any other type, or P
                                    // with no profile, does nothing.
                                    if (boxInfo.isValid()) {
                                        if (boxInfo.getType().equals("E")) {
                                            if (app.isPcMobile()) {
                                                Intent intent = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                // Type E sends the parsed info's code, while type P
                                                // below sends the raw code formatted by
                                                // TransBoxUtil.
                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxInfo.getCode());
                                                intent.putExtra("EASYBOX", "YES");
                                                activity.startActivity(intent);
                                            } else {
                                                showNeedToGoToEnterpriseNoFinish();
                                            }
                                        } else if (boxInfo.getType().equals("P")) {
                                            if (app.isPcMobile()) {
                                                showNeedToGoToPrivateNoFinish();
                                            } else if (app.getTransBoxAl().getProfile() != null) {
                                                Intent intent = new Intent(SC00XActivity.this, SC00WActivity.class);

                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", TransBoxUtil.formatBoxInfoCode(boxCode.getCode(), activity));

                                                startActivity(intent);
                                            }
                                        }
                                    } else {
                                        utility.showShortCenteredToast(utility.getStringResource(R.string.txt_tb84));
                                    }
                                }
                            });

                            RelativeLayout.LayoutParams imgBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // x is used as the left margin unchanged. Only the vertical position
                            // is adjusted.
                            imgBtnLayoutParams.leftMargin = boxCode.getX();
                            imgBtnLayoutParams.topMargin = boxCode.getY() - statusbarHeight;
                            relate.addView(imgBtn, imgBtnLayoutParams);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // A failure while placing buttons shows a popup, and dismissing it closes the
                    // screen.
                    showPopupNoti(activity, e, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAndRemoveTaskWhenPossible();
                        }
                    });
                }
            }
        });
    }

    // load shortcut parcelable results
    private final void loadParcelableResults() {
        // Places buttons the same way as showResultBoxes, but runs directly on the UI thread
        // during onCreate, with no posting.
        try {
            final TransBoxApplication app = getTransBoxApplicationContext();

            Intent intent = getIntent();

            // A missing extra leaves no buttons. The screen still closes on a tap because the
            // listener is set just below.
            SearchedBoxCodeListParcelable paramParcelable = intent.getParcelableExtra("KEY_PARCELABLE_PARAM");

            // Set up before any button is placed, so the screen can be closed even if the parcel
            // is missing or placing the buttons fails.
            setLayoutClickToFinish();
            hideLoadingLayout();

            if (paramParcelable != null) {
                // A null codes list makes addAll throw. The exception is caught below, and back is
                // still allowed.
                searchedBoxCodes.addAll(paramParcelable.codes);

                int statusbarHeight = new StatusBarHeight().getHeight(this);

                for (int i = 0; i < searchedBoxCodes.size(); i++) {
                    final SearchedBoxCode boxCode = searchedBoxCodes.get(i);

                    ImageView imgBtn = new ImageView(this);
                    imgBtn.setImageResource(R.drawable.tb_oval_button);
                    imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final BoxGeneralInfo boxInfo = app.parseBoxGeneralInfo(boxCode.getCode());
                            if (boxInfo.isValid()) {
                                if (boxInfo.getType().equals("E")) {
                                    if (app.isPcMobile()) {
                                        Intent intent = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxInfo.getCode());
                                        intent.putExtra("EASYBOX", "YES");
                                        activity.startActivity(intent);
                                    } else {
                                        showNeedToGoToEnterpriseNoFinish();
                                    }
                                } else if (boxInfo.getType().equals("P")) {
                                    if (app.isPcMobile()) {
                                        showNeedToGoToPrivateNoFinish();
                                    } else if (app.getTransBoxAl().getProfile() != null) {
                                        Intent intent = new Intent(SC00XActivity.this, SC00WActivity.class);

                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", TransBoxUtil.formatBoxInfoCode(boxCode.getCode(), activity));

                                        startActivity(intent);
                                    }
                                }
                            } else {
                                utility.showShortCenteredToast(utility.getStringResource(R.string.txt_tb84));
                            }
                        }
                    });

                    RelativeLayout.LayoutParams imgBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imgBtnLayoutParams.leftMargin = boxCode.getX();
                    // Same offset as in showResultBoxes: the code's y minus the status bar height.
                    imgBtnLayoutParams.topMargin = boxCode.getY() - statusbarHeight;
                    ((RelativeLayout) findViewById(R.id.layoutUpdate)).addView(imgBtn, imgBtnLayoutParams);
                }
            }
        } catch (Exception e) {
            // Unlike showResultBoxes, a failure here shows no popup. The screen stays open,
            // closable by a tap or back.
            e.printStackTrace();
        } finally {
            // Runs on every outcome, so back always works once this method returns.
            allowBackPress();
        }
    }
}
