/*
 * Signs the user in to Firebase with a custom chat token held by the application context, then
 * loads that user's contact record and starts the chat layer with it. doLogin drives the flow:
 * without a token, or on certain sign-in error codes, it asks doTransBoxWork0121 for a new token
 * under request code 10070. onActivityResult and doWorkResult0121 then store the returned token
 * and call doLogin again. Success sets RESULT_OK and finishes the activity. Most failures show a
 * Toast, set RESULT_CANCELED and finish. The progress bar and its label are shown while sign-in
 * runs and hidden on every outcome that ends it.
 */
package com.zalriza.dkp.al.android.chat.ui.login.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.authentication.task.RefreshFirebaseInstanceIdTask;
import com.zalriza.dkp.al.android.chat.core.exception.ChatFieldNotFoundException;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.contacts.activites.ChkIsNeedContactSyncActivity;
import com.zalriza.dkp.al.android.chat.ui.conversations.listeners.OnNewConversationClickListener;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work0121Result;

import java.util.Map;

public class ChatLoginActivity extends BasicAppCompatActivity
{
	private static final String TAG = "ChatLoginActivity";

	private FirebaseAuth mAuth;
	public ProgressDialog mProgressDialog;
	private ProgressBar mProgressBar = null;
	private TextView mProgressBar_tv = null;
	/**
	 * Main-thread handler used to delay the first login attempt and the token retry.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Alias of this activity, used as the Toast and popup context inside the anonymous callbacks.
	 */
	private Activity mAct = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_main);
		mAuth = FirebaseAuth.getInstance();

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar_tv = (TextView) findViewById(R.id.progressBar_tv);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar_tv.setVisibility(View.GONE);

		// doLogin runs 100 ms after onCreate. Any exception it throws synchronously is only
		// printed and the activity stays open.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try
				{
					doLogin();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}, 100);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	private void doLogin()
	{
		final String ctk = getTransBoxApplicationContext().getChatToken();
		// A null or empty token skips sign-in and requests a token instead. The result comes back
		// through onActivityResult and re-enters doLogin.
		if ((ctk == null) || ((ctk != null) && (ctk.equals("")))) {
			doTransBoxWork0121("NO_CHAT_TOKEN");
			return;
		}

		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar_tv.setVisibility(View.VISIBLE);
		// Passing this activity ties the listener to its lifecycle, so onComplete runs on the main
		// thread while the activity is active.
		mAuth.signInWithCustomToken(ctk).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if (!task.isSuccessful())
				{
					mProgressBar.setVisibility(View.GONE);
					mProgressBar_tv.setVisibility(View.GONE);

					try
					{
						// Rethrowing the task's exception lets the catch clauses pick by type. The
						// three Firebase types expose getErrorCode, which
						// doActionAccordingToErrorCode maps to an action.
						throw task.getException();
					}
					catch(FirebaseAuthWeakPasswordException e)
					{
						doActionAccordingToErrorCode(e.getErrorCode());
					}
					catch(FirebaseAuthInvalidCredentialsException e)
					{
						doActionAccordingToErrorCode(e.getErrorCode());
					}
					catch(FirebaseAuthUserCollisionException e)
					{
						doActionAccordingToErrorCode(e.getErrorCode());
					}
					catch(Exception e)
					{
						// other sign-in failures end the login with RESULT_CANCELED
						Toast.makeText(mAct, mAct.getResources().getString(R.string.error_exception_e91_1_unable_to_do_work0121), Toast.LENGTH_LONG).show();
						setResult(RESULT_CANCELED);
						finish();
					}
				}
				else
				{
					final FirebaseUser currentUser = mAuth.getCurrentUser();
					final String uid = currentUser.getUid();
					// The chat is started and the activity finished only once the contact record
					// loads. On a lookup error the activity finishes with RESULT_CANCELED.
					lookUpContactById(uid, new OnUserLookUpComplete()
					{
						@Override
						public void onUserRetrievedSuccess(IChatUser user) {
							// The chat layer is configured with the static app id and started with
							// the decoded contact. The later ChatUI calls follow this start.
							ChatManager.Configuration configuration = new ChatManager.Configuration.Builder(ChatManager.Configuration.appId).build();
							ChatManager.start(ChatLoginActivity.this, configuration, user);

							RefreshFirebaseInstanceIdTask refreshTask = new RefreshFirebaseInstanceIdTask();
							refreshTask.execute();

							ChatUI.getInstance().setContext(ChatLoginActivity.this);
							ChatUI.getInstance().enableGroups(true);
							ChatUI.getInstance().setOnNewConversationClickListener(new
																						   OnNewConversationClickListener() {

								@Override
								public void onNewConversationClicked()
								{
									// No recipient is preselected, so the contact selection is opened.
									IChatUser recipient = null;

									if (recipient != null)
									{
										ChatUI.getInstance().openConversationMessagesActivity(recipient);
									}
									else
									{
										// Built from the application context; the flags start the
										// activity in a new task and clear any activities above an
										// existing instance of it.
										Intent intent = new Intent(getApplicationContext(), ChkIsNeedContactSyncActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								}
							});

							mProgressBar.setVisibility(View.GONE);
							mProgressBar_tv.setVisibility(View.GONE);
							// RESULT_OK is set only after the contact loads and the chat UI is
							// configured.
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onUserRetrievedError(Exception e)
						{
							mProgressBar.setVisibility(View.GONE);
							mProgressBar_tv.setVisibility(View.GONE);
							Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_USER_NOT_FOUND), Toast.LENGTH_LONG).show();
							setResult(RESULT_CANCELED);
							finish();
						}
					});

					try
					{
						// Any failure to enable disk persistence is swallowed, so it never changes
						// the login result.
						FirebaseDatabase.getInstance().setPersistenceEnabled(true);
					}
					catch (DatabaseException e)
					{
						// ignored
					}
					catch (Exception e)
					{
						// ignored
					}
				}
			}
		});
	}

	private void lookUpContactById(final String registeredUserFirebaseId, OnUserLookUpComplete onUserLookUpComplete) {

		DatabaseReference databaseReference;

		// A configured database URL takes precedence over the default instance. Either way the
		// path is /apps/<appId>/contacts/<uid>/<uid>, so for app id "a" and uid "u1" it reads
		// /apps/a/contacts/u1/u1.
		if (StringUtils.isValid(ChatManager.Configuration.firebaseUrl)) {
			//noinspection ConstantConditions
			databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl(ChatManager.Configuration.firebaseUrl).child("/apps/" + ChatManager.Configuration.appId + "/contacts/" + registeredUserFirebaseId + "/" + registeredUserFirebaseId);
		} else {
			databaseReference = FirebaseDatabase.getInstance().getReference().child("/apps/" + ChatManager.Configuration.appId + "/contacts/" + registeredUserFirebaseId + "/" + registeredUserFirebaseId);
		}

		// The node is read once; later changes to it do not call the callback again.
		databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// An empty node is reported to the error callback.
				if (dataSnapshot.getValue() != null) {
					IChatUser contact;

					try {
						contact = decodeContactSnapShop(dataSnapshot);
						onUserLookUpComplete.onUserRetrievedSuccess(contact);
					} catch (ChatFieldNotFoundException e) {

						onUserLookUpComplete.onUserRetrievedError(e);
					}

				} else {
					onUserLookUpComplete.onUserRetrievedError(new ChatFieldNotFoundException("Contact not found for id : " + registeredUserFirebaseId));
				}
			}

			@Override
			public void onCancelled(DatabaseError firError) {
				// Database cancellations, such as a denied read, go to the error callback as an
				// exception.
				onUserLookUpComplete.onUserRetrievedError(firError.toException());
			}
		});
	}

	/**
	 * The snapshot value is cast to a string map, so every field read here is expected as a
	 * string. Only uid is required; email, first name and image URL may be null and are set as-is.
	 */
	private static IChatUser decodeContactSnapShop(DataSnapshot dataSnapshot) throws ChatFieldNotFoundException {
		Map<String, String> values = (Map<String, String>) dataSnapshot.getValue();
		String uid = values.get("uid");

		if (uid == null) {
			throw new ChatFieldNotFoundException("Required uid field is null for contact id : " + uid);
		}

		String lastName = values.get("lastname");
		String firstName = values.get("firstname");
		String profilePicUrl = values.get("imageurl");
		String email = values.get("email");

		IChatUser contact = new ChatUser();
		contact.setId(uid);
		contact.setEmail(email);
		contact.setFullName(firstName);
		contact.setProfilePictureUrl(profilePicUrl);

		return contact;
	}

	// Callback for the contact lookup after sign-in
	private interface OnUserLookUpComplete {
		/**
		 * Called once the contact snapshot decodes into a user.
		 */
		void onUserRetrievedSuccess(IChatUser user);
		/**
		 * Called for a missing node, a missing uid field or a cancelled read.
		 */
		void onUserRetrievedError(Exception e);
	}

	/**
	 * Maps a sign-in error code to its action. The six codes that come from this app only break
	 * and do nothing. ERROR_INVALID_CUSTOM_TOKEN retries with a new token. The other listed
	 * Firebase codes show a matching message, set RESULT_CANCELED and finish. Any unlisted code
	 * takes no action here.
	 */
	private void doActionAccordingToErrorCode(final String errorCode)
	{
		switch(errorCode)
		{
			//TRANSBOX
			case "ERROR_USER_NOT_DOWNLOADED_FROM_TRANSBOX": break;
			case "NO_CHAT_TOKEN": break;
			case "ERROR_NO_INTENT_FOR_TRANSBOX": break;
			case "ERROR_CHAT_RESULT_INVALID": break;
			case "ERROR_GENERATING_CHAT_TOKEN": break;
			case "ERROR_NULL_CHAT_TOKEN": break;
			//FIREBASE
			case "ERROR_INVALID_CUSTOM_TOKEN":
			{
				// After one second the current token and this code are sent to doTransBoxWork0121.
				// Its result comes back through onActivityResult, which stores the new token and
				// calls doLogin again.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doTransBoxWork0121(errorCode);
					}
				}, 1000);
			}
			break;


			case "ERROR_CUSTOM_TOKEN_MISMATCH":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_CUSTOM_TOKEN_MISMATCH), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;


			case "ERROR_INVALID_CREDENTIAL":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_INVALID_CREDENTIAL), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;


			case "ERROR_INVALID_EMAIL":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_INVALID_EMAIL), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_WRONG_PASSWORD":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_WRONG_PASSWORD), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_USER_MISMATCH":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_USER_MISMATCH), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_REQUIRES_RECENT_LOGIN":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_REQUIRES_RECENT_LOGIN), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_EMAIL_ALREADY_IN_USE":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_EMAIL_ALREADY_IN_USE), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_CREDENTIAL_ALREADY_IN_USE":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_CREDENTIAL_ALREADY_IN_USE), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_USER_DISABLED":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_USER_DISABLED), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

			case "ERROR_USER_TOKEN_EXPIRED":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_USER_TOKEN_EXPIRED), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			case "ERROR_USER_NOT_FOUND":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_USER_NOT_FOUND), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			case "ERROR_INVALID_USER_TOKEN":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_INVALID_USER_TOKEN), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			case "ERROR_OPERATION_NOT_ALLOWED":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_OPERATION_NOT_ALLOWED), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			case "ERROR_WEAK_PASSWORD":
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_ERROR_WEAK_PASSWORD), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		}
	}

	//Do TransBox Work 0121
	private void doTransBoxWork0121(final String errorCode)
	{
		// param.first carries the token currently stored, which may be null or empty when called
		// for NO_CHAT_TOKEN, and param.second carries the reason code.
		com.zalriza.dkp.al.android.transboxwork.Work0121WorkerParam param = new com.zalriza.dkp.al.android.transboxwork.Work0121WorkerParam();
		param.first = getTransBoxApplicationContext().getChatToken();
		param.second = errorCode;
		// Request code 10070 is the one onActivityResult matches to route the result to
		// doWorkResult0121.
		doTransBoxWork(10070, param);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			switch (requestCode)
			{
			// Only request code 10070 is handled. Any other request code, and any result code
			// other than RESULT_OK or 2, falls through to the no-data popup below.
			case 10070:
			{
				switch (resultCode)
				{
				case RESULT_OK:
				{
					// The work result is read from the returned intent and wrapped in
					// Work0121Result before being handled. A parse failure is caught below and
					// shown as a popup.
					String _resultData = Worker.readResultFromIntent(data);
					Work0121Result w = new Work0121Result(_resultData);
					doWorkResult0121(w);
				}
				return;
				// Result code 2 finishes the activity without a popup or an explicit result.
				case 2:
					finish();
					return;

				}
			}
			}
			String errorCode = getResources().getString(R.string.no_data);
			showPopupNoti(mAct, errorCode, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Exceptions from reading or handling the result are printed and shown in a popup, and
			// the activity stays open.
			showPopupNoti(mAct, e, null);
		}
	}
	private void doWorkResult0121(Work0121Result work0121Result)
	{
		try
		{
			String value = work0121Result.getValue();
			// A null or empty token from the work ends the login with RESULT_CANCELED rather than
			// retrying, which keeps the retry loop from repeating without a token.
			if ((value == null) || ((value != null) && (value.equals(""))))
			{
				Toast.makeText(mAct, mAct.getResources().getString(R.string.error_exception_e91_1_unable_to_do_work0121), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
			else
			{
				// The token must be saved before doLogin, since doLogin reads it back from the
				// application context rather than taking it as an argument.
				getTransBoxApplicationContext().saveChatToken(value);
				doLogin();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showPopupNoti(mAct, e, null);
		}
	}
}
