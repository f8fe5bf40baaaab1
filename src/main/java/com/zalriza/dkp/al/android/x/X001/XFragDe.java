/*
 * Tab fragment where the user enters or loads a box code and opens it. On attach it registers
 * itself with the host X001Activity, so the activity can push a code or a file path through
 * showBox. Values set before the view exists are held as pending and applied when the view is
 * built. The decrypt button checks the length and the parsed box type. For an openable box it
 * waits 50 ms, starts X005Activity with the code and the shown file name, and clears both fields.
 */
package com.zalriza.dkp.al.android.x.X001;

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
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.x.X001Activity;
import com.zalriza.dkp.al.android.x.X005Activity;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

public class XFragDe extends Fragment implements XActToFragDe {
	private String placeholder = "";
	private Utility utility = null;
	private Handler handler = new Handler();

	private View rootView = null;
	private TextView fileNameView = null;
	private Button decryptButton = null;
	private EditText codeInput = null;

	private Button backButton = null;

	private Context context;
	private Activity activity;

	public XFragToAct listener;
	/**
	 * Hold a code or file path set before initViews; each is cleared once applied, and a code wins
	 * over a file.
	 */
	private String pendingBoxCode = null;
	private String pendingBoxFile = null;

	public XFragDe() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
		utility = new Utility(activity);

		// Both casts throw ClassCastException if the host is not an X001Activity that also
		// implements XFragToAct.
		listener = (XFragToAct) this.context;
		((X001Activity) context).actToFragDe = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept, so initViews runs only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_x001_tab_de, container, false);
			
			initViews();
		}
		return rootView;
	}
	
	private void initViews() {
		codeInput = (EditText) rootView.findViewById(R.id.x001deCodeInput);
		// Keep the parent from stealing scroll gestures while the input is touched
		codeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				if (view.getId() == R.id.x001deCodeInput) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
					// Interception is allowed again on ACTION_UP; returning false still lets the
					// EditText handle the touch itself.
					if ((arg1.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						view.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return false;
			}
		});
		
		fileNameView = (TextView) rootView.findViewById(R.id.x001deFileNameValue);
		
		backButton = (Button) rootView.findViewById(R.id.x001deBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((X001Activity) context).restartToMain();
			}
		});
		
		decryptButton = (Button) rootView.findViewById(R.id.x001deAddOrDecryptButton);
		decryptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrypt(codeInput.getText().toString());
			}
		});

		if (pendingBoxCode != null && !pendingBoxCode.equals("")) {
			codeInput.setText(pendingBoxCode);
			pendingBoxCode = null;
		} else if (pendingBoxFile != null && !pendingBoxFile.equals("")) {
			// If the file yields no code, the pending path is still dropped and the fields stay
			// unchanged.
			String boxCode = utility.extractYhLyText(utility.readFileAsString(pendingBoxFile));
			if (boxCode != null) {
				codeInput.setText(boxCode);
				// Keeps only the part after the last slash, so "/sdcard/box/a.txt" shows "a.txt";
				// a path with no slash is shown whole.
				String fileName = pendingBoxFile.substring(pendingBoxFile.lastIndexOf("/") + 1);
				fileNameView.setText(fileName);
			}
			pendingBoxFile = null;
		}
	}
	
	@Override
	public final void showBox(String inputType, String inputValue) {
		// Needs the views built; before that, the setPending methods hold the value instead. Input
		// types other than these two are ignored.
		if (inputType.equals("boxcode")) {
			codeInput.setText(utility.extractYhLyText(inputValue));
			fileNameView.setText("");
		} else if (inputType.equals("boxfile")) {// 为文件格式。
			String boxcode = utility.extractYhLyText(utility.readFileAsString(inputValue));
			if (boxcode != null) {
				codeInput.setText(boxcode);
				String fileName = inputValue.substring(inputValue.lastIndexOf("/") + 1);
				fileNameView.setText(fileName);
			} else {
				fileNameView.setText("");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void decrypt(String boxContent) {
			// Trimmed content shorter than 24 characters is rejected without parsing; for example,
			// a 20-character paste shows the invalid-box toast.
			if (boxContent != null && boxContent.trim().length() < 24) {
				utility.showShortCenteredToast(utility.getStringResource(R.string.x_decrypt_invalidbox));
			} else {
				BoxGeneralInfo boxGeneralInfo = ((TransBoxApplication) activity.getApplicationContext()).parseBoxGeneralInfo(boxContent);
				if (boxGeneralInfo.isValid()) {
					// A valid box of type "E" is opened and type "P" only shows a toast; any other
					// type does nothing.
					if (boxGeneralInfo.getType().equals("E")) {
						final String boxcode = boxGeneralInfo.getCode();
						// This is the file name shown on screen, not the full path. It is empty
						// when the code was typed or pushed as text.
						final String boxfile = fileNameView.getText().toString().trim();
						this.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									openBox(boxcode, boxfile);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 50);
					} else if (boxGeneralInfo.getType().equals("P")) {
						utility.showShortCenteredToast(utility.getStringResource(R.string.x_secretpassword_invalidbox));
					}
				} else {
					utility.showShortCenteredToast(utility.getStringResource(R.string.x_decrypt_iserrorbox));
				}
			}
	}
	
	private void openBox(String boxcode, String boxfile) {
		// FLAG_ACTIVITY_CLEAR_TOP reuses an X005Activity already in the task, closing the
		// activities above it, instead of stacking a new one.
		Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxcode);
		intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_BOXFILE", boxfile);
		startActivity(intent);

		// The fields are cleared so the form is empty when the user returns.
		fileNameView.setText("");
		codeInput.setText("");
	}

	public final void setPendingBoxCode(String code) {
		// Null is ignored, so an earlier pending value is not erased.
		if (code != null) {
			pendingBoxCode = code;
		}
	}

	public final void setPendingBoxFile(String filePath) {
		if (filePath != null) {
			pendingBoxFile = filePath;
		}
	}
}
