/*
 * Startup screen that clears three static flags on TransBoxApplication, hides the status bar and,
 * after 100 ms, prepares the core and its config before requesting work 10001 through
 * doTransBoxWork. The result comes back in onActivityResult, is parsed into Work004Result and
 * passed to handleWorkResult, which takes one route: a forced-update notice opening noticeUrl, an
 * optional-update question, SC001Activity for blocking states, or finishing, launching
 * SC005Activity first when the core's getPki() is null. questionShown is the only state kept
 * across calls; it lets handleWorkResult run again on the same result once the question is
 * declined.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work004WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work004Result;

public class SC018Activity extends BasicAppCompatActivity {
	
	private Activity activity = this;
	
	private Handler handler = new Handler();
	
	/**
	 * Set when the optional-update question is declined or cancelled, so re-running
	 * handleWorkResult goes past that branch.
	 */
	private boolean questionShown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc018);
		
		TransBoxApplication.fromEasyBox = false;
		TransBoxApplication.easyBoxDone = false;
		TransBoxApplication.easyBoxResultReady = false;
		hideStatusBar();
		
		// Runs on the main thread 100 ms after onCreate; a failure here is only printed.
		handler.postDelayed(new Runnable() {
			public void run() {
				try{
					runStartup();
				}catch(Exception e){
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
		super.onBackPressed();
	}
		
	private void runStartup() {
		try {
			TransBoxApplication ctx = this.getTransBoxApplicationContext();
			// The core is initialised only when not already ready, so later launches reuse it.
			if(ctx.isTransBoxReady() == false) ctx.initTransBoxAl();
			
			TransBoxAl transBoxCore = ctx.getTransBoxAl();
			transBoxCore.initConfigFile();
			transBoxCore.loadConfig();
			
			requestWork();
			
		} catch(Exception e) {
			// Any failure stops startup with a popup, and no work is requested.
			e.printStackTrace();
			this.showPopupNoti(this, e, null);
		}
	}
	
	private void requestWork() {
		Work004WorkerParam param = new Work004WorkerParam();
		param.enabled = true;
		// The request code must match the check in onActivityResult.
		this.doTransBoxWork(10001, param);
	}
	
	private void handleWorkResult(final Work004Result result) {
		try {
			final boolean isRequiredUpdate = result.getB();
			final boolean isOptionalUpdate = result.getC();
			final boolean isForcedUpdate = result.getB();
			final String noticeUrl = result.getH();

			final boolean forceLock = result.getD();

			final boolean isLoginRequired = result.getI();
			final boolean isRequiredSetup = result.getF();
			final boolean isPinSetup = result.getE();

			final boolean isSetup = result.getG();

			// Branches are checked in order: forced update, optional update (asked once), any blocking
			// state, then normal entry.
			if(isForcedUpdate) {
				final String msg = this.getResources().getString(R.string.msg_get_notice_10o);

				try {
					PopupNoti noti = new PopupNoti(this, msg);
					noti.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Opening the URL happens only when the notice is dismissed; this
							// activity is not finished here.
							TransBoxUtil.openUrlOrMarket(activity, noticeUrl, true);
						}
					});
					noti.setCancelable(false);
					noti.show();
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(!questionShown && isOptionalUpdate) {
				final String msg = this.getResources().getString(R.string.msg_get_notice_10p);
				
				final PopupQuestion question = new PopupQuestion(this, msg);
				question.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
					@Override
					public void onClickButtonNo() {
						// Marks the question answered, then re-evaluates the same result, which
						// now falls through to the later branches.
						questionShown = true;
						handleWorkResult(result);
					}
				});
				question.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
					@Override
					public void onClickButtonYes() {
						// Yes only opens the URL; the result is not re-evaluated.
						TransBoxUtil.openUrlOrMarket(activity, noticeUrl, true);
					}
				});
				question.setCancelable(false);
				question.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						questionShown = true;
						handleWorkResult(result);
					}
				});
				question.show();
				
			} else if(isRequiredUpdate || forceLock || isLoginRequired || isRequiredSetup || isPinSetup || isSetup) {
				// Any one of these flags sends the user to SC001Activity and closes this screen.
				startActivity(new Intent(this, SC001Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			
			} else {
				// When the core is null, or getPki() is non-null, this activity just finishes
				// without launching anything.
				TransBoxAl core = this.getTransBoxCore();
				if(core != null) {
					if(core.getPki() == null) {
						Intent intent = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("INTENT_EXTRA_KEY_NEED_WORK_00O", true);
						startActivity(intent);
					}
				}
				
				finish();
			}
		} catch(Exception e) {
			e.printStackTrace();
			this.showPopupNoti(this, e, null);
		}
	}
		
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only request 10001 is handled: RESULT_OK is parsed, result code 2 closes quietly,
			// and every other case shows the no-data popup.
			if(requestCode == 10001) {
				if(resultCode == Activity.RESULT_OK) {
					final String output = Worker.readResultFromIntent(data);
					handleWorkResult(new Work004Result(output));
					return;
				} else if(resultCode == 2) {
					this.finish();
					return;
				}
			}
			this.showPopupNoti(this, this.getResources().getString(R.string.msg_error_no_data), null);
		} catch(Exception e) {
			e.printStackTrace();
			showPopupNoti(this, e, null);
		}
	}
}
