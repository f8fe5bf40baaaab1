/*
 * Lets the user type a code and hands it to the host activity's openShare when the button is
 * pressed. A help link opens SC00TActivity with an FAQ sequence extra chosen by the app language.
 * Text given through setPendingText before the views exist is copied into the input when initViews
 * runs. onAttach needs an SC009Activity host implementing FragmentToActivity and registers this
 * fragment as its unboxingBridge.
 */
package com.zalriza.dkp.al.android.sc009;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.SC00TActivity;
import com.zalriza.dkp.al.android.common.Utility;

public class FragmentUnboxing extends Fragment implements
		ActivityToFragmentUnboxing {
	public FragmentToActivity activityListener;

	private Activity activity;
	private Context context;
	private Utility utility = null;
	private Handler handler = new Handler();

	private View rootView = null;

	private Button submitButton = null;
	private EditText codeInput = null;
	private TextView helpLink = null;

	/**
	 * Text held until initViews copies it into the input once and then clears it.
	 */
	private String pendingText = null;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
		utility = new Utility(activity);
		activityListener = (FragmentToActivity) this.context;
		((SC009Activity) this.context).unboxingBridge = this;
		unboxingListener = (SC009Activity) this.context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.unboxing, container, false);
			initViews();
		}

		return rootView;
	}

	private void initViews() {
		codeInput = (EditText) rootView.findViewById(R.id.edittext1);
		codeInput.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				if(view.getId() == R.id.edittext1) {
					// While a finger is on the field, parent views may not intercept the touch, so
					// the field can scroll its own text; the hold is released on ACTION_UP.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					if ((event.getAction() & MotionEvent.ACTION_MASK)
							== MotionEvent.ACTION_UP) {
						view.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				// Returning false lets the EditText still handle the event itself.
				return false;
			}
			
		});

		submitButton = (Button) rootView.findViewById(R.id.button1);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed code goes to the host unchanged; an empty field is passed on as an
				// empty string.
				activityListener.openShare(codeInput.getText().toString());
			}
		});

		helpLink = (TextView) rootView.findViewById(R.id.textView1);
		utility.setHtmlText(helpLink, getResources().getString(R.string.help_link_text));

		helpLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFaq();

			}
		});

		// Runs once per fragment instance, because initViews is only called while rootView is
		// null, so after that setPendingText only stores the text.
		if (pendingText != null && !pendingText.equals("")) {
			codeInput.setText(pendingText);
			pendingText = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void openFaq() {
		Intent intent = new Intent(activity, SC00TActivity.class);
		// CLEAR_TOP brings back an FAQ screen already in the task instead of stacking a second
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Korean gets one FAQ sequence value; English and every other language share the other.
		if (utility.getAppLanguage().equals("ko")) {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "9");
		} else if (utility.getAppLanguage().equals("en")) {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "13");
		} else {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "13");
		}
		startActivity(intent);

	}

	public final void clearInput() {
		// Does nothing if the views have not been built yet.
		if (codeInput != null) {
			codeInput.setText("");
		}
	}

	public final void setPendingText(String s) {
		// Null is ignored, so it cannot clear text that is already pending.
		if (s != null) {
			pendingText = s;
		}
	}

	private boolean enabled = true;

	private FragmentUnboxingListener unboxingListener = null;

	public interface FragmentUnboxingListener {

	}
	
	
}
