/*
 * Runs one background job picked by an integer request ID from the launching intent, shows a
 * waiting screen while it runs, and then closes with a result for the caller. onCreate reads the
 * ID and an optional guide flag, chooses the theme and which views are visible, and loads a
 * Parcelable parameter from a nested bundle. Fifty milliseconds later it builds the matching
 * worker with the application, the shared workHandler and that parameter. workHandler turns
 * message codes 0 to 4 into the outcome: a string or file-name result, an error popup, a return to
 * SC003Activity, or listener registration with the application. A broadcast receiver updates the
 * status text during compression, and static fields hold results and parameters that outlive any
 * one instance.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.textshimmer.Shimmer;
import com.zalriza.dkp.al.android.common.textshimmer.ShimmerTextView;
import com.zalriza.dkp.al.android.transboxwork.Work004Worker;
import com.zalriza.dkp.al.android.transboxwork.Work004WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work005Worker;
import com.zalriza.dkp.al.android.transboxwork.Work005WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work006Worker;
import com.zalriza.dkp.al.android.transboxwork.Work006WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work007Worker;
import com.zalriza.dkp.al.android.transboxwork.Work007WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0091Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0091WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work009Worker;
import com.zalriza.dkp.al.android.transboxwork.Work009WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00A2Worker;
import com.zalriza.dkp.al.android.transboxwork.Work00A2WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00A3Worker;
import com.zalriza.dkp.al.android.transboxwork.Work00A3WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00AWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00AWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00BWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00BWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00CWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00CWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00EWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00EWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00GWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00GWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00KWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00KWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00LWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00LWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00MWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00MWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00OWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00OWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00QWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00QWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00TWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00TWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00UWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00UWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00VWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00VWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00WWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00WWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00XWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00XWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00YWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00YWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00ZWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00ZWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work010Worker;
import com.zalriza.dkp.al.android.transboxwork.Work010WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work011Worker;
import com.zalriza.dkp.al.android.transboxwork.Work011WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0121Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0121WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0122Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0122WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0124Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0124WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0125Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0125WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0126Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0126WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0128Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0128WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A0Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A0WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A1Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A1WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A2Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A2WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A4Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A4WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A5Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A5WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A6Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A6WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A7Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A7WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A8Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A8WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A9Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A9WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AAWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AAWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ABWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ABWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ACWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ACWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ADWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ADWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AEWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AEWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AFWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AFWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AHWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AHWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AIWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AIWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AJWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AJWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AKWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AKWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ALWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ALWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ALifeWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ALifeWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AMWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AMWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ANWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ANWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AOWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AOWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0APWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0APWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AQWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AQWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ARWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ARWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ASWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ASWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ATWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ATWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0Q1Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0Q1WorkerParam;
import com.zalriza.dkp.al.android.util.secure.TransBoxSecureRandom;

/**
 * 요청 ID에 맞는 Worker를 실행하고, 작업 결과를 돌려준 후 종료한다.
 */
public class TransBoxWorkActivity extends BasicAppCompatActivity implements TransBoxApplication.Listener {

	/**
	 * Lets the handler, the receiver and the delayed runnable reach the activity for resources and
	 * popups without writing TransBoxWorkActivity.this.
	 */
	private Activity hostActivity = this;
	/**
	 * The 10000 here is replaced in onCreate. Because KEY_REQ_ID is read with a default of 0, an
	 * intent without that extra leaves 0, which matches no dispatch case, so the runnable just
	 * finishes the activity.
	 */
	private int requestId = 10000;	// Default = 10000
	/**
	 * Read from GUIDE_SHOW. It only has an effect for IDs 10011 to 10013, and only while the
	 * progress UI is shown.
	 */
	private boolean guideShown = false;	// 대기 가이드 이미지를 노출할 지 여부
	
	/**
	 * Filled from KEY_PARCELABLE_PARAM inside the KEY_BUNDLE_PARAM bundle and otherwise left null.
	 * Casting null to a worker's param type succeeds in Java, so a null value goes straight into
	 * the worker constructor.
	 */
	private Parcelable requestParam = null;
	private RelativeLayout backgroundLayout = null;
	private ProgressBar progressBar = null;
	/**
	 * Cleared in onCreate for the IDs that run behind a transparent theme. When false, the
	 * progress bar and status text are hidden and the guide-image branch is skipped entirely.
	 */
	private boolean showProgressUi = true;
	
	private TextView statusText = null;
	private ImageView guideImage = null;
	private ShimmerTextView shimmerStatusText;
	private Shimmer loadingShimmer;
	
	/**
	 * Set to the wall-clock time in milliseconds at the moment the delayed runnable begins
	 * dispatching.
	 */
	private long workStartTime = 0;
	
	/**
	 * Built with the no-argument Handler constructor while the activity's fields are set up, so it
	 * uses the looper of the thread that creates the activity and handles messages there. The same
	 * instance is passed to the workers and also carries the 50 ms postDelayed from onCreate.
	 * msg.what picks the outcome, and msg.obj may carry a String.
	 */
	private Handler workHandler = new Handler() {public void handleMessage(Message msg) {
		switch (msg.what) {

		// 작업종료
		case 0:
			// On success, the static parameter retained for 10059 or 10057 is cleared. The next
			// launch with that ID therefore gets whatever has been stored since, or null. The
			// error branches 1 and 2 and the file branch 3 leave both fields untouched.
			switch (requestId) {

			case 10059:
				retainedAtWorkParam = null;
				break;

			case 10057:
				retainedArWorkParam = null;
				break;

			default:
				break;
			}
			
			// This same Intent object is passed to setResult and then receives KEY_STRING_RESULT
			// below. When msg.obj is null or not a String, the caller gets RESULT_OK with an
			// intent that has no extras.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			
			if (msg.obj != null && msg.obj instanceof String) {
				String arg = (String)msg.obj;
				
				// For these IDs the string is not put in the intent. It goes into the static
				// pendingResultText, replacing any value not yet read, and is read later through
				// appendPendingResult. For example, a 10053 result "A" leaves KEY_STRING_RESULT
				// absent and sets pendingResultText to "A"; for 10001 the same "A" goes to the
				// caller under KEY_STRING_RESULT.
				switch (requestId) {
				case 10053:
				case 10054:	
				case 10057:	// for Work0AR
				case 10058:	// pin update 
				case 10059:	// for Work0AT
				case 10062:	// for Todo 전송
					pendingResultText = arg;	//잠깐 보관 하고 있다가 다음에 다시 사용함.
					break;
					
				default:
					intent.putExtra("KEY_STRING_RESULT", arg);
					break;
				}
			}
			
			// Called before finishing, so the 10023-specific call runs on this success branch and
			// on the file branch. It does not run after an error popup or a dispatch exception.
			releaseAppResources();
			finishWorkActivity();
			break;
			
		// 작업중 예외발생
		case 1:
			// The popup shows the message the worker sent. The activity stays open until the user
			// dismisses it, then closes with result code 2, the same code used when dispatching
			// throws in the runnable.
			String excMsg = (String)msg.obj;
			showPopupNoti(hostActivity, excMsg, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(2);
					finish();
				}
			});
			break;
			
		// 자동로그인 작업중 예외발생
		case 2:
			// msg.obj is ignored here; the popup always shows the ict_error_5 string resource.
			excMsg = getResources().getString(R.string.ict_error_5);
			showPopupNoti(hostActivity, excMsg, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing SC003Activity forward and removes
					// the activities above it; SHOW_SKIP false is passed along. This activity then
					// ends with RESULT_FIRST_USER, which the caller can tell apart from RESULT_OK
					// and from 2.
					Intent reloadIntent = (new Intent(TransBoxWorkActivity.this, SC003Activity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					reloadIntent.putExtra("SHOW_SKIP", false);
					startActivity(reloadIntent);
					setResult(RESULT_FIRST_USER);
					finish();
				}
			});
			break;
			
		// 파일 작업결과 리턴
		case 3:
			// Same shape as the success branch, but the String is returned under KEY_FILE_RESULT
			// for every ID. It is never held in pendingResultText, and the retained static
			// parameters are not cleared.
			intent = new Intent();
			setResult(RESULT_OK, intent);
			
			if (msg.obj != null && msg.obj instanceof String) {
				String fileName = (String) msg.obj;
				intent.putExtra("KEY_FILE_RESULT", fileName);
			}
			
			releaseAppResources();
			finishWorkActivity();
			break;
			
		case 4:
			// Passes the activity itself to the application, which keeps a reference to this
			// instance until onDestroy removes it.
			getTransBoxApplicationContext().addListener(TransBoxWorkActivity.this);
			break;
		}
	}};
	
	// 압축 시작/종료 상태를 화면에 표시한다.
	BroadcastReceiver compressStatusReceiver = new BroadcastReceiver() {

	       @Override
	       public void onReceive(Context context, Intent intent) {
	    	   
	             // Type alone decides the text shown. Both extras are read as strings, and a
	             // missing extra yields null.
	             String type = intent.getStringExtra("Type"); 
	             String value = intent.getStringExtra("Value"); 
	             
                 // A Type other than the two compress values, or none at all, leaves the text as
                 // it is. Both the plain and the shimmer text are set, because onCreate makes only
                 // one of them visible, depending on the request ID and the guide flag.
                 if (type != null && type.equals("COMPRESS_START")) {
                	 statusText.setText(hostActivity.getResources().getString(R.string.ui_kor_trans18));
    				 shimmerStatusText.setText(hostActivity.getResources().getString(R.string.ui_kor_trans18));
                 } else if (type != null && type.equals("COMPRESS_FINISH")) {
                	 statusText.setText(hostActivity.getResources().getString(R.string.ui_lan_make));
    				 shimmerStatusText.setText(hostActivity.getResources().getString(R.string.ui_lan_make));
                 }
	       }
	 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			requestId = getIntent().getIntExtra("KEY_REQ_ID", 0);
		} catch (Exception e) {
			// ignore
		}
		
		try {
			guideShown = getIntent().getBooleanExtra("GUIDE_SHOW", false);
		} catch (Exception e) {
			guideShown = false;
		}
		
		// These IDs run with no visible progress. The transparent theme is set here, before
		// super.onCreate and setContentView, because Android applies a theme only to views
		// inflated after setTheme is called.
		if( requestId == 10034   /* Work0A4 */ || 
			requestId == 10036   /* Work0A6 */ ||
			requestId == 10038   /* Work0A8 */ ||
			requestId == 10019   /* Work00Q */ ||
			requestId == 10020   /* Work00Q */ ||
			requestId == 10021   /* Work00Q */ ||
			requestId == 10024   /* Work00T */ ||
			requestId == 10025   /* [바우처 보기] 		Work00U */ ||
			requestId == 10043 ) {

			showProgressUi = false;

			setTheme(R.style.AppTransparentTheme);
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transbox_work);
		
        // Listens for the compress broadcast action for as long as the activity lives, and
        // onDestroy unregisters it. If registration fails, the exception is swallowed and the
        // status text simply never changes.
        try {
            IntentFilter filterChat = new IntentFilter();
            filterChat.addAction("com.zalriza.dkp.al.android.each.receiver.compress");
            registerReceiver(compressStatusReceiver, filterChat);
        } 
        catch (Exception e) { }
		
		// Progress layout
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		// Captured once here and read by the delayed runnable, so each worker in the switch
		// receives this same application object; case 10046 also fetches it again for its waiting
		// worker.
		TransBoxApplication application = getTransBoxApplicationContext();
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		statusText = (TextView) findViewById(R.id.statusText);
		
		// Until a later branch changes them, the views keep the visibility the layout gives them;
		// this step only handles the hidden case.
		if (!showProgressUi) {
			progressBar.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		}

		guideImage = (ImageView) findViewById(R.id.guideImage);	
		shimmerStatusText = (ShimmerTextView) findViewById(R.id.shimmerStatusText);
		// For 10011, 10012 and 10013, the guide layout replaces the progress bar only when
		// GUIDE_SHOW is true; without it, those IDs keep the layout's own visibility. Every other
		// ID gets a transparent background with the progress bar and status text visible and the
		// guide views gone.
		if (showProgressUi) {
			switch (requestId) {

				case 10011:
				case 10012:
				case 10013:

					if (guideShown) {
						// nextInt can return any int, negatives included, and Java's % keeps the
						// sign of the left operand, so slot % 6 lies between -5 and 5. Values 1 to
						// 5 pick wait_redbox01 to 05, and 0 or any negative falls to the default
						// image. For example, slot 13 gives 1 and wait_redbox01, while slot -7
						// gives -1 and wait_bolg.
						int slot = TransBoxSecureRandom.getRandom().nextInt();
						switch (slot % 6) {
						case 1: guideImage.setImageResource(R.drawable.wait_redbox01);	break;
						case 2: guideImage.setImageResource(R.drawable.wait_redbox02);	break;
						case 3: guideImage.setImageResource(R.drawable.wait_redbox03);	break;
						case 4: guideImage.setImageResource(R.drawable.wait_redbox04);	break;
						case 5: guideImage.setImageResource(R.drawable.wait_redbox05);	break;
						default: guideImage.setImageResource(R.drawable.wait_bolg);		break;
						}
	
						try {
							// ContextCompat.getColor resolves the color across API levels. If it
							// throws, the layout's own background stays.
							backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.guide_red));
						} catch (Exception ex) {
							// ignore
						}
	
						progressBar.setVisibility(View.GONE);
						statusText.setVisibility(View.GONE);
						guideImage.setVisibility(View.VISIBLE);
						shimmerStatusText.setVisibility(View.VISIBLE);
						// The animated shimmer text takes the place of the hidden status text;
						// finish stops the animation.
						startShimmer();
					}
					break;
	
				default:
					try {
						backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
					} catch (Exception ex) {
						// ignore
					}
	
					progressBar.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.VISIBLE);
					guideImage.setVisibility(View.GONE);
					shimmerStatusText.setVisibility(View.GONE);
					break;
			}
		}
		
		// Load request parameters
		try {
			// If KEY_BUNDLE_PARAM is missing, getBundleExtra returns null and the chained
			// getParcelable throws. The trace is printed and requestParam stays null, and the
			// later casts pass that null on to the worker.
			Parcelable parcelable = getIntent().getBundleExtra("KEY_BUNDLE_PARAM").getParcelable("KEY_PARCELABLE_PARAM");
			requestParam = parcelable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// (###) 추가된 ID로 작업을 추가하려면 아래에 새로운 조건을 추가한다.
		workHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs on workHandler's thread 50 ms after posting, so onCreate has already
				// returned and the theme, views and requestParam are set when a worker is built.
				// Only the request ID decides which worker class is created and started.
				try {
					workStartTime = System.currentTimeMillis();
					
					// Each case casts requestParam to its worker's param type. A caller that sends
					// the wrong Parcelable type for an ID causes a ClassCastException, and the
					// catch below prints it and closes the activity with result code 2.
					switch (requestId) {
					// No worker is started and the activity stays open. This is also the only ID
					// for which onBackPressed lets the user leave.
					case 10000: // 기본값
						break;

					case 10001:	// 문서 공유 전송 Worker
						Work004Worker work004worker = new Work004Worker(application, workHandler, (Work004WorkerParam) requestParam);
						work004worker.start();
						break;
						
					case 10002: // 멀티 이미지 공유 전송 Worker
						Work005Worker work005worker = new Work005Worker(application, workHandler, (Work005WorkerParam) requestParam);
						work005worker.start();
						break;
						
					case 10003: // 개인 설정 페이지 제출 Worker
						Work006Worker work006worker = new Work006Worker(application, workHandler, (Work006WorkerParam) requestParam);
						work006worker.start();
						break;
						
					case 10004: // 단일 파일 공유 전송 Worker
						Work007Worker work007worker = new Work007Worker(application, workHandler, (Work007WorkerParam) requestParam);
						work007worker.start();
						break;
						
					case 10005: // 멀티 파일 공유 전송 Worker
						Work009Worker work009worker = new Work009Worker(application, workHandler, (Work009WorkerParam) requestParam);
						work009worker.start();
						break;
						
					case 10006: // 연락처 전송 Worker
						Work00AWorker work00aworker = new Work00AWorker(application, workHandler, (Work00AWorkerParam) requestParam);
						work00aworker.start();
						break;
						
					case 10007: // [백업] 업데이트 Worker
						Work00BWorker work00bworker = new Work00BWorker(application, workHandler, (Work00BWorkerParam) requestParam);
						work00bworker.start();
						break;
						
					case 10008: // [백업] 직접 백업 Worker
						Work00CWorker work00cworker = new Work00CWorker(application, workHandler, (Work00CWorkerParam) requestParam);
						work00cworker.start();
						break;
						
					case 10009: // [백업] 직접 복구 Worker
						Work00EWorker work00eworker = new Work00EWorker(application, workHandler, (Work00EWorkerParam) requestParam);
						work00eworker.start();
						break;
						
					case 10010: // [백업] 지우기 Worker
						// Work00GWorker is also built for 10046 and 10061. The two boolean
						// arguments, here true and false, are the only difference between the
						// three IDs.
						Work00GWorker work00gworker = new Work00GWorker(application, workHandler, (Work00GWorkerParam) requestParam, true, false);
						work00gworker.start();
						break;

					case 10011: // [백업] 최적화 Off
						
						// 10011 and 10012 set both texts to ui_lan_make before starting. Since
						// this runs after onCreate, it replaces whatever text the layout showed
						// first.
						statusText.setText(hostActivity.getResources().getString(R.string.ui_lan_make));
						shimmerStatusText.setText(hostActivity.getResources().getString(R.string.ui_lan_make));
						
						Work00HWorker work00hworker = new Work00HWorker(application, workHandler, (Work00HWorkerParam) requestParam);
						work00hworker.start();
						break;

					case 10012: // [백업] 최적화 On
						
						statusText.setText(hostActivity.getResources().getString(R.string.ui_lan_make));
						shimmerStatusText.setText(hostActivity.getResources().getString(R.string.ui_lan_make));

						Work00IWorker work00iworker = new Work00IWorker(application, workHandler, (Work00HWorkerParam) requestParam);
						work00iworker.start();
						break;
					
					case 10013: // [백업] 초기화
						
						// 10013 shows ui_lan_working instead of the ui_lan_make text the two cases
						// above use.
						statusText .setText(hostActivity.getResources().getString(R.string.ui_lan_working));
						shimmerStatusText.setText(hostActivity.getResources().getString(R.string.ui_lan_working));

						Work00JWorker work00jworker = new Work00JWorker(application, workHandler, (Work00JWorkerParam) requestParam);
						work00jworker.start();
						break;
						
					case 10014: // [백업] 직접 보내기 시작 Worker
						Work00KWorker work00kworker = new Work00KWorker(application, workHandler, (Work00KWorkerParam) requestParam);
						work00kworker.start();
						break;
						
					case 10015: // [백업] 파일 장치로 받기 시작 Worker
						Work00LWorker work00lworker = new Work00LWorker(application, workHandler, (Work00LWorkerParam) requestParam);
						work00lworker.start();
						break;
						
					case 10016: // [백업] 직접 보내기 데이터 수신 Worker
						Work00MWorker work00mworker = new Work00MWorker(application, workHandler, (Work00MWorkerParam) requestParam);
						work00mworker.start();
						break;
						
					case 10017:	// [알림] 업데이트 다음에 하기 Worker
						Work00OWorker work00oworker = new Work00OWorker(application, workHandler, (Work00OWorkerParam) requestParam);
						work00oworker.start();
						break;
						
					case 10018: // CertificateManagement를 위한 1회용 Worker 
						Work00PWorker work00PWorker = new Work00PWorker(application, workHandler, (Work00PWorkerParam) requestParam);
						work00PWorker.start();
						break;
						
					case 10019: // 이미지 전송 Worker
					case 10020:
					case 10021:
						Work00QWorker work00QWorker = new Work00QWorker(application, workHandler, (Work00QWorkerParam) requestParam);
						work00QWorker.start();
						break;

					case 10022: // 파일 전송 Worker
						Work00RWorker work00rworker = new Work00RWorker(application, workHandler, (Work00RWorkerParam) requestParam);
						work00rworker.start();
						break;
						
					case 10023: // 연락처 받기 Worker
						Work00SWorker work00sworker = new Work00SWorker(application, workHandler, (Work00SWorkerParam) requestParam);
						work00sworker.start();
						break;
						
					case 10024: // TODO 전송 Worker
						Work00TWorker work00tworker = new Work00TWorker(application, workHandler, (Work00TWorkerParam) requestParam);
						work00tworker.start();
						break;
						
					case 10025: // 바우처 띄우기 Worker
						Work00UWorker work00uworker = new Work00UWorker(application, workHandler, (Work00UWorkerParam) requestParam);
						work00uworker.start();
						break;
						
					case 10026: // [긴급매체] 디폴트 이미지 받기 Worker
						Work00VWorker work00vworker = new Work00VWorker(application, workHandler, (Work00VWorkerParam) requestParam);
						work00vworker.start();
						break;
						
					case 10027: // 메일 보내기 Worker
						Work00WWorker work00wworker = new Work00WWorker(application, workHandler, (Work00WWorkerParam) requestParam);
						work00wworker.start();
						break;
						
					case 10028: // [업데이트] 업데이트 Worker
						Work00XWorker work00xworker = new Work00XWorker(application, workHandler, (Work00XWorkerParam) requestParam);
						work00xworker.start();
						break;
						
					case 10029:	// [개인설정] PIN 변경 Worker
						Work00YWorker work00yworker = new Work00YWorker(application, workHandler, (Work00YWorkerParam) requestParam);
						work00yworker.start();
						break;
						
					case 10030:	// [백업] 리플쏘기 Worker
						Work00ZWorker work00zworker = new Work00ZWorker(application, workHandler, (Work00ZWorkerParam) requestParam);
						work00zworker.start();
						break;
						
					case 10031:	// [백업] 백업폴더에서 받기
						Work0A0Worker work0a0worker = new Work0A0Worker(application, workHandler, (Work0A0WorkerParam) requestParam);
						work0a0worker.start();
						break;
						
					case 10032: // [백업] 공유폴더에서 받기
						Work0A1Worker work0a1worker = new Work0A1Worker(application, workHandler, (Work0A1WorkerParam) requestParam);
						work0a1worker.start();
						break;
						
					case 10033: // 한번에 모든 값 제출 
						Work0A2Worker work0a2worker = new Work0A2Worker(application, workHandler, (Work0A2WorkerParam) requestParam);
						work0a2worker.start();
						break;
						
					case 10034: // 메시지 보내기(그룹)
						Work0A4Worker work0A4Worker = new Work0A4Worker(application, workHandler, (Work0A4WorkerParam) requestParam);
						work0A4Worker.start();
						break;
						
					case 10035: // [메시지] 새로 만들기
						Work0A5Worker work0a5worker = new Work0A5Worker(application, workHandler, (Work0A5WorkerParam) requestParam);
						work0a5worker.start();
						break;
						
					case 10036: // 메일 보내기(그룹)
						Work0A6Worker work0A6Worker = new Work0A6Worker(application, workHandler, (Work0A6WorkerParam) requestParam);
						work0A6Worker.start();
						break;
						
					case 10037:	// [메시지] 받기
						Work0A7Worker work0a7worker = new Work0A7Worker(application, workHandler, (Work0A7WorkerParam) requestParam);
						work0a7worker.start();
						break;
						
					case 10038: // [Location] 위치요청
						Work0A8Worker work0A8Worker = new Work0A8Worker(application, workHandler, (Work0A8WorkerParam) requestParam);
						work0A8Worker.start();
						break;
						
					case 10039:	// [문자] 즉시 보내기 (공유함 비공유)
						Work0A9Worker work0a9worker = new Work0A9Worker(application, workHandler, (Work0A9WorkerParam) requestParam);
						work0a9worker.start();
						break;
						
					case 10040:	// [파일] 받기
						Work0AAWorker work0aaworker = new Work0AAWorker(application, workHandler, (Work0AAWorkerParam) requestParam);
						work0aaworker.start();
						break;
						
					case 10041: // [문자] 그룹(분리,일반)
						Work0ABWorker work0abworker = new Work0ABWorker(application, workHandler, (Work0ABWorkerParam) requestParam);
						work0abworker.start();
						break;
						
					case 10042: // [파일] 그룹(분리)
						Work0ACWorker work0acworker = new Work0ACWorker(application, workHandler, (Work0ACWorkerParam) requestParam);
						work0acworker.start();
						break;
						
					case 10043:
						Work0ADWorker work0adworker = new Work0ADWorker(application, workHandler, (Work0ADWorkerParam) requestParam);
						work0adworker.start();
						break;
						
					case 10044:	//받는 위치	
						Work0AEWorker work0aeworker = new Work0AEWorker(application, workHandler, (Work0AEWorkerParam) requestParam);
						work0aeworker.start();
						break;
						
					case 10045:	//[매체] 분배  (음성메세지, 동영상 파일)
						Work0AFWorker work0afworker = new Work0AFWorker(application, workHandler, (Work0AFWorkerParam) requestParam);
						work0afworker.start();
						break;
					
					case 10046:	// [백업] 초기화 및 직접 복구 Worker
						// This first worker gets its own new Handler, which has no handleMessage
						// override, and an empty Work00OWorkerParam, so messages it posts are not
						// handled here. Completion is reported only through the Work00GWorker
						// started next, which uses workHandler.
						Work00OWorker work00oworkerWait = new Work00OWorker(getTransBoxApplicationContext(), new Handler(), new Work00OWorkerParam());
						work00oworkerWait.start();
						
						Work00GWorker work00gworkerReset = new Work00GWorker(application, workHandler, (Work00GWorkerParam) requestParam, false, false);
						work00gworkerReset.start();
						break;
						
					case 10047:	//[백업] 백업하기 / 백업기기 전환 / 일반백업
						Work0AHWorker work0ahworker = new Work0AHWorker(application, workHandler, (Work0AHWorkerParam) requestParam);
						work0ahworker.start();					
						break;
						
					case 10048:	// [백업] 백업폴더에서 받기(원본)
						Work0AIWorker work0aiworker = new Work0AIWorker(application, workHandler, (Work0AIWorkerParam) requestParam);
						work0aiworker.start();					
						break;
						
					case 10049:	// [백업] 공유폴더에서 받기(원본)
						Work0AJWorker work0ajworker = new Work0AJWorker(application, workHandler, (Work0AJWorkerParam) requestParam);
						work0ajworker.start();					
						break;
						
					case 10050:	// [매체] Solo모드 재생
						Work0AKWorker work0akworker = new Work0AKWorker(application, workHandler, (Work0AKWorkerParam) requestParam);
						work0akworker.start();					
						break;

					case 10051: // [매체] 수신 (매체 정보 수신해서 로컬에 저장)
						Work0ALWorker work0alworker = new Work0ALWorker(application, workHandler, (Work0ALWorkerParam) requestParam);
						work0alworker.start();					
						break;

					case 10052: // [매체] 리스트 작업 
						Work0AMWorker work0amworker = new Work0AMWorker(application, workHandler, (Work0AMWorkerParam) requestParam);
						work0amworker.start();					
						break;
						
					case 10053: // IC 단순 조회 
						Work0ANWorker work0anworker = new Work0ANWorker(application, workHandler, (Work0ANWorkerParam) requestParam);
						work0anworker.start();					
						break;
						
					case 10054:	// IC Client, Command, Header 멀티
						// Work0AOWorker is shared with 10062, which passes false, true instead of
						// true, false. Both IDs keep their string result in pendingResultText
						// rather than in the result intent.
						Work0AOWorker work0aoworker = new Work0AOWorker(application, workHandler, (Work0AOWorkerParam) requestParam, true, false);
						work0aoworker.start();					
						break;
						
					case 10055: // IC Client 구하기 (ID 복구)
						Work0APWorker work0apworker = new Work0APWorker(application, workHandler, (Work0APWorkerParam) requestParam);
						work0apworker.start();					
						break;
						
					case 10056: // [백업] TMS 콜 수행
						Work0AQWorker work0aqworker = new Work0AQWorker(application, workHandler, (Work0AQWorkerParam) requestParam);
						work0aqworker.start();					
						break;
						
					case 10057:	// TMS TMS_MOBILE_LIST
						// Unlike most cases, this ignores requestParam and uses the static
						// retainedArWorkParam. workHandler clears that field when 10057 succeeds.
						Work0ARWorker work0arworker = new Work0ARWorker(application, workHandler, retainedArWorkParam);
						work0arworker.start();					
						break;
						
					case 10058: // TMS_MOBILE_FILE_LIST
						Work0ASWorker work0asworker = new Work0ASWorker(application, workHandler, (Work0ASWorkerParam) requestParam);
						work0asworker.start();					
						break;
						
					case 10059: // TMS TMS_MOBILE_PUSH_LIST
						// Likewise reads the static retainedAtWorkParam rather than requestParam;
						// a successful 10059 sets it back to null.
						Work0ATWorker work0atworker = new Work0ATWorker(application, workHandler, retainedAtWorkParam);
						work0atworker.start();					
						break;

					case 10060: // 이동시간 측정 Worker 
						Work0ALifeWorker work0ALifeWorker = new Work0ALifeWorker(application, workHandler, (Work0ALifeWorkerParam) requestParam);
						work0ALifeWorker.start();
						break;

					case 10061:	// [백업] 초기화 및 직접 복구 Worker
						Work00GWorker work0061Todo = new Work00GWorker(application, workHandler, (Work00GWorkerParam) requestParam, false, true);
						work0061Todo.start();					
						break;
						
					case 10069:	//[매체] 매체 분배 완료 보고 (2016매체포맷)
						Work0Q1Worker work0q1worker = new Work0Q1Worker(application, workHandler, (Work0Q1WorkerParam) requestParam);
						work0q1worker.start();
						break;

					case 10070:	
						Work0121Worker work0121Worker = new Work0121Worker(application, workHandler, (Work0121WorkerParam) requestParam);
						work0121Worker.start();
						break;
						
					case 10062:	//[Todo]
						Work0AOWorker todoAckWorker = new Work0AOWorker(application, workHandler, (Work0AOWorkerParam) requestParam, false, true);
						todoAckWorker.start();					
						break;
						
					case 10067:	// [매체] 매체파일 삭제를 명령합니다. (2016매체 분배포맷 & 그룹형 매체)
						Work0091Worker work0091worker = new Work0091Worker(application, workHandler, (Work0091WorkerParam) requestParam);
						work0091worker.start();					
						break;
						
					case 10063: // 동시수신 매체 정보 수신
						// Work010Worker serves both 10063 and 10064 and differs only in the order
						// of its two boolean flags.
						Work010Worker work010workerSync = new Work010Worker(application, workHandler, (Work010WorkerParam) requestParam, true, false);
						work010workerSync.start();
						break;

					case 10064:	 // 통합수신 매체 정보 수신
						Work010Worker work010worker = new Work010Worker(application, workHandler, (Work010WorkerParam) requestParam, false, true);
						work010worker.start();					
						break;
						
					case 10065:	 // 광고분배
						Work011Worker work011worker = new Work011Worker(application, workHandler, (Work011WorkerParam) requestParam);
						work011worker.start();					
						break;
						
					case 10066:	// 3분 확인시 TEAMS 요청 처리 worker
						Work00A2Worker work00A2worker = new Work00A2Worker(application, workHandler, (Work00A2WorkerParam) requestParam);
						work00A2worker.start();					
						break;

					case 10068:
						Work00A3Worker work00A3worker = new Work00A3Worker(application, workHandler, (Work00A3WorkerParam) requestParam);
						work00A3worker.start();
						break;

					case 10071:	
						// Work0122Worker serves 10071, 10072 and 10076, with the flag pairs
						// false/true, true/false and false/false respectively.
						Work0122Worker work0122WorkerIc = new Work0122Worker(application, workHandler, (Work0122WorkerParam) requestParam, false, true);
						work0122WorkerIc.start();					
						break;

					case 10072:	
						Work0122Worker work0122WorkerComm = new Work0122Worker(application, workHandler, (Work0122WorkerParam) requestParam, true, false);
						work0122WorkerComm.start();					
						break;

					case 10073:	
						Work0124Worker work0124WorkerComm = new Work0124Worker(application, workHandler, (Work0124WorkerParam) requestParam);
						work0124WorkerComm.start();					
						break;

					case 10074:
						Work0125Worker work0125Worker = new Work0125Worker(application, workHandler, (Work0125WorkerParam) requestParam);
						work0125Worker.start();
						break;
						
					case 10075:	// 주소록 관련 작업 수행
						Work0126Worker work0126WorkerAddr = new Work0126Worker(application, workHandler, (Work0126WorkerParam) requestParam);
						work0126WorkerAddr.start();		
						break;
						
					case 10076:	// [백업] IC 전송
						Work0122Worker work0122WorkerGen = new Work0122Worker(application, workHandler, (Work0122WorkerParam) requestParam, false, false);
						work0122WorkerGen.start();					
						break;

					case 10077:	//광고 분배 시간대 수신 목록 보고
						Work0128Worker work0128Worker = new Work0128Worker(application, workHandler, (Work0128WorkerParam) requestParam);
						work0128Worker.start();				
						break;									
					// Unknown IDs, including 0 from a missing KEY_REQ_ID, close the activity
					// without calling setResult, so the caller receives the default
					// RESULT_CANCELED.
					default :
						finish();
						break;
					}
				} catch (Exception e) {
					// Any exception thrown while building or starting a worker ends the activity
					// here with result code 2. releaseAppResources is skipped on this path.
					e.printStackTrace();
					setResult(2);
					finish();
				}
			}
		}, 50);
	}
	
	@Override
	public void onBackPressed() {
		// 기본 요청일 때만 뒤로가기를 허용한다.
		if (10000 == requestId) {
			// Every other ID ignores the back key, so the activity is closed by the handler, the
			// runnable's default and catch branches, or a dismissed popup.
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		
		// The handler, the runnable and the popups all close the activity through this override,
		// so the shimmer is cancelled first. overridePendingTransition(0, 0) right after
		// super.finish suppresses the exit animation.
		stopShimmer();
		
		super.finish();
		
        	overridePendingTransition(0, 0);
	}

	private void releaseAppResources () {

		// Only ID 10023 makes this call. Any exception from it is swallowed, so finishing still
		// goes ahead.
		if (requestId == 10023) {
			try {
				TransBoxApplication.instance.reservedHookW();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	/**
	 * Public wrapper used by the success and file-result branches; it only calls finish.
	 */
	public void finishWorkActivity () {
		finish();
	}
	
	// 즉시 리턴되지 않고 잠깐 보관하고 있다가 다음번에 진입시 처리를 위해서...
	private static String pendingResultText = null;
	/**
	 * Appends the held string and then clears it, so each stored result is read once. The field is
	 * static, so the value outlives the instance that stored it. When nothing is held, append
	 * receives a null String and writes the four characters null.
	 */
	public static final void appendPendingResult(StringBuilder sb) {
		sb.append(pendingResultText);
		pendingResultText = null;
	}

	// 재진입 예약되어 있는 항목
	public static Work0ARWorkerParam retainedArWorkParam = null;
	/**
	 * Static so that a value stored before a launch is still there when a later instance
	 * dispatches 10057 or 10059.
	 */
	public static Work0ATWorkerParam retainedAtWorkParam = null;
	
	private void startShimmer() {
		try {
            // A running shimmer is cancelled before a new one replaces the reference, so the old
            // animation is not left running on the text.
            if (loadingShimmer != null && loadingShimmer.isAnimating()) {
            	loadingShimmer.cancel();
            }
            
            loadingShimmer = new Shimmer();
            
            // The animation lasts 5000 ms and starts after a 100 ms delay, with a repeat count of
            // 0. Any failure is ignored and the text stays static.
            loadingShimmer.setDuration(5000L).setStartDelay(100L).setRepeatCount(0); 
            loadingShimmer.start(shimmerStatusText);
        } catch (Exception e) {
            // ignore
        }
    }

    private void stopShimmer() {
        try {
            // Cancels only an animation that is running; a null or finished shimmer is left alone,
            // and exceptions are ignored.
            if (loadingShimmer != null && loadingShimmer.isAnimating()) {
            	loadingShimmer.cancel();
            }
        } catch (Exception e) {
            // ignore
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Throws if the receiver was never registered because registration failed in onCreate,
			// and that exception is ignored.
			unregisterReceiver(compressStatusReceiver);
		} catch (Exception e) {
			// ignore
		}
		// Undoes the registration done by handler message 4; it runs even when no message 4 ever
		// arrived.
		getTransBoxApplicationContext().removeListener(this);
	}

	// registered through message 4; the work in progress goes on whether the app comes to the front or not
	@Override
	public void onStarted() {
	}

	/**
	 * Required by TransBoxApplication.Listener and left empty, as onStarted is.
	 */
	@Override
	public void onStopped() {
	}
}
