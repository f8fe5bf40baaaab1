/*
 * Edits the account's first and last name: onCreate fills the two fields from the names stored in
 * the application. The submit button checks that both fields are non-blank after trimming, and
 * submitName then enqueues an "UPDATE_NAME" job on XQueThread. buildRequest turns the trimmed
 * names into a signed request. On success, onQueThreadResult saves the names from that request
 * back into the application and closes the screen; every failure goes to handleServerResult. A
 * progress dialog covers the time from startRequest to the result.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040l_0;

import org.spongycastle.util.encoders.Base64;

public class X031Activity extends XBasicAppCompatActivity {

	// Request
	private String currentRequest = "";

	// Common variable
	private Activity activity = this;
	private Utility utility = null;
	private XQueThread queThread = null;
	/**
	 * Used only by cancelListener to post delayed dismissals.
	 */
	private Handler handler = new Handler();

	// View
	private XProgress progressDialog;

	private EditText lastNameEdit = null;
	private EditText firstNameEdit = null;

    private LinearLayout formLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_x031);

		// Initialize Object
		utility = new Utility(activity);
		queThread = new XQueThread(activity, activity.getApplicationContext());

		// Title string
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(utility.getStringResource(R.string.x031_title_str));

		//////////////////////////////////////////////////////////////////////////////////////////////
		// Back Button
		ImageButton backButton = (ImageButton) activity.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//////////////////////////////////////////////////////////////////////////////////////////////
		// Submit Button
		Button submitButton = (Button) activity.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                submitName();
			}
		});

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Form
        formLayout = (LinearLayout) activity.findViewById(R.id.form_layout);
        formLayout.setVisibility(View.VISIBLE);

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Basic setting
        String tempFirstName = utility.nullToEmpty( ((TransBoxApplication) getApplicationContext()).getAccountFirstName());
        String tempLastName = utility.nullToEmpty( ((TransBoxApplication) getApplicationContext()).getAccountLastName());

        // Control
        lastNameEdit = (EditText) findViewById(R.id.last_name_edit);
        firstNameEdit = (EditText) findViewById(R.id.first_name_edit);

        // Set values
        lastNameEdit.setText(tempLastName);
        // The cursor moves to the end only when there is text; e.g. a stored last name "Lee" puts
        // it after the final "e". Any failure while setting the selection is ignored.
        if (tempLastName != null && tempLastName.length() > 0) {
            try {
                lastNameEdit.setSelection(lastNameEdit.getText().length()); // Cursor last position
            } catch (Exception e) {
                // Ignore
            }
        }
        firstNameEdit.setText(tempFirstName);
        if (tempFirstName != null && tempFirstName.length() > 0) {
            try {
                firstNameEdit.setSelection(firstNameEdit.getText().length()); // Cursor last position
            } catch (Exception e) {
                // Ignore
            }
        }
	}

	/**
	 * Checks the last name before the first name, so with both blank only the last-name toast
	 * shows and focus goes to the last name. Whitespace-only input counts as blank because the
	 * trimmed text is measured.
	 */
	private boolean validateInput() {

	    boolean result = false;

	    // Last name length check
        if(utility.getTrimmedText(lastNameEdit).length() < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.x031_last_name_error_str));
            lastNameEdit.requestFocus();
            return result;

        // First name length check
        } else if(utility.getTrimmedText(firstNameEdit).length() < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.x030_first_name_hint_str));
            firstNameEdit.requestFocus();
            return result;
        }

        result = true;

        return result;
    }

    /**
     * No request is made when validation fails; the trimmed values sent are the same ones that
     * were validated.
     */
    private void submitName() {

        // Input validation
        if(!validateInput()) return;

        try {
            // Create parameter
            CallThreadParam p = new CallThreadParam();
            p.firstName = utility.getTrimmedText(firstNameEdit);
            p.lastName = utility.getTrimmedText(lastNameEdit);

            startRequest("UPDATE_NAME", p);

        } catch (Exception e) {

            // Error
            showNotice(
                    activity, activity.getResources().getString(R.string.common_error_notice_str),
                    null);
        }
    }

	/**
	 * Posted to the UI thread; a null dialog or a failed dismiss is caught and ignored.
	 */
	private void dismissProgress() {
		// Close dialog
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// Just ignore this exception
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

	/**
	 * Stops and cancels the queue before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		// Stop request queue
		queThread.stop();
		queThread.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Records requestCode for handleServerResult, replaces the progress dialog, and enqueues a job
	 * tagged "X031Activity" with this action, both of which onQueThreadResult checks. Any enqueue
	 * exception is ignored.
	 */
	private void startRequest(String requestCode, CallThreadParam p) {

		// Dismiss progress
		dismissProgress();

		// Remember request and show progress
		currentRequest = requestCode;
		progressDialog = XProgress.createProgress(
				activity,
				getResources().getString(R.string.common_progress_str),
				"",
				false, true, cancelListener);

		// ---------------------------------------------------------------------------------------
		// Create parameter
		// ---------------------------------------------------------------------------------------
		try {

			// Make thread request info
			XQueThreadInfoObj tReq = new XQueThreadInfoObj();
			tReq.setTargetName("X031Activity");
			tReq.setAction(requestCode);
			tReq.target = this;
			tReq.param = p;

			this.queThread.enqueue(tReq);

		} catch (Exception e) {
			// Just ignore
		}
	}

	/**
	 * Looks up the private key by the tb01 session's user id. The request carries the user name,
	 * both names, the timestamp and the Base64 RSA output.
	 */
	public final RequestService01_040l_0 buildRequest(CallThreadParam p) throws Exception {

        // Application
        TransBoxApplication app = (TransBoxApplication) getApplicationContext();

        // Get TB tb01
        TB01App tb01 = app.getTB01App();

        // Try get key from TB tb01
        AccountKey accKey = tb01.getKeyInfo(tb01.getSession().userId);

        // Timestamp
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000); // Unit second

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Make sign information

        // Sign hash(first name + last name + timestamp)
        byte[] signHash = ShaCrypt.sha256(
                (p.firstName + ";" + p.lastName + ";" + timeStamp).getBytes("utf-8"));

        // Sign signHash with my private key
        byte[] sign = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(
                signHash, accKey.getPrivateKey());
        // Example: first "Ana", last "Lee" at 1234567 ms give the text "Ana;Lee;1234", which is
        // UTF-8 encoded, SHA-256 hashed and passed with the private key to the RSA class; its
        // output is Base64 encoded.
        String signBase64 = Base64.toBase64String(sign);

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Service request
        RequestService01_040l_0 request = new RequestService01_040l_0(
                ((TransBoxApplication) getApplicationContext()).requireUserName(),
                p.firstName,
                p.lastName,
                timeStamp,
                signBase64
        );

        return request;
	}

	/**
	 * Each failure throws with a message for handleServerResult: the client error text, the
	 * invalid-result string, or "x1_01_04_0l_0_" plus the code, e.g. code 3 gives
	 * "x1_01_04_0l_0_3". The finally block dismisses the progress dialog either way.
	 */
	public void onQueThreadResult(XQueThreadInfoObj t) {

        try {

            // Decide fault type when client error exists
            if (t.getStatus().equals("CLIENT_ERROR")) {
                String message = t.getError().getMessage();
                throw new Exception(message);
            }

            // Check result
            if (!t.getTargetName().equals("X031Activity")
                    || !t.getAction().equals("UPDATE_NAME")) {

                // Invalid result
                String errorString = getResources().getString(R.string.invalid_server_result_str);
                throw new Exception(errorString);

            }

            // Parse result
            RequestService01_040l_0 request = (RequestService01_040l_0) t.result;

            // Check result code
            if (!request.result.isSuccess()) {
                String errorString = "x1_01_04_0l_0_" + request.result.code;
                throw new Exception(errorString);
            }

            // Update last name and first name in account info
            ((TransBoxApplication) getApplicationContext()).saveAccountFirstName(request.inputB);
            ((TransBoxApplication) getApplicationContext()).saveAccountLastName(request.inputC);

            // Close activity
            finish();

        } catch (Exception e) {

            e.printStackTrace();

            // Common exception process by Server result
            handleServerResult(activity, "X031Activity", currentRequest, e.getMessage());

        } finally {

			// Dismiss progress
			dismissProgress();

		}
	}

	/**
	 * Dismissal is delayed 100 ms on the handler; this listener leaves the queued job alone.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						dismissProgress();
					} catch (Exception e) {
						// Just ignore ui exception
						e.printStackTrace();
					}
				}
			}, 100);
		}
	};

    /**
     * Holds the trimmed names from submitName, which buildRequest reads.
     */
    public class CallThreadParam {
        public String firstName;
        public String lastName;
    }

}
