package com.zalriza.dkp.al.android.sc008;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC008Activity;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.work.result.Work00KResult;

/**
 * 1:1 question tab: the user picks a type, writes the question and sends it (request 10014 in
 * the host activity).
 */
public class TabFragmentFeedbackQuestion extends Fragment implements ActivityToTabFragmentFeedbackQuestion
{
	public TabFragmentToActivity host;

	private Utility utility = null;
	private Activity activity;
	private Context context;
	private View rootView = null;
	private Spinner typeSpinner = null;
	private EditText contentInput = null;
	private Button submitButton = null;
	private FragmentFeedBackListener feedbackListener = null;

	@Override
	public void onAttach(Context mContext)
	{
		super.onAttach(mContext);
		this.context = mContext;
		this.activity = getActivity();

		utility = new Utility(this.activity);
		host = (TabFragmentToActivity) context;
		((SC008Activity) context).feedbackBridge = this;

		feedbackListener = (SC008Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_tab_feedback, container, false);
			typeSpinner = (Spinner) rootView.findViewById(R.id.spinnerFeedbackType);
			contentInput = (EditText) rootView.findViewById(R.id.editTextFeedbackContent);
			submitButton = (Button) rootView.findViewById(R.id.buttonFeedbackSubmit);
			submitButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String content = contentInput.getText().toString().trim();
					if (content.length() < 1)
					{
						utility.showShortCenteredToast(utility.getStringResource(R.string.sc008_feedback_empty));
						return;
					}
					submitButton.setEnabled(false);
					feedbackListener.submitFeedback(String.valueOf(typeSpinner.getSelectedItemPosition() + 1), content);
				}
			});
		}
		return rootView;
	}

	// Result of request 10014; null when it failed.
	public void onWorkResult(Work00KResult result)
	{
		submitButton.setEnabled(true);
		if (result != null)
		{
			contentInput.setText("");
			utility.showShortCenteredToast(utility.getStringResource(R.string.sc008_feedback_sent));
		}
	}

	@Override
	public void onQueThreadResult(QueThreadInfoObj newestItem)
	{
	}

	@Override
	public void onActivityMessage(String msg)
	{
		if (msg.equals("hidekeyboard") && contentInput != null)
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
		}
	}

	public interface FragmentFeedBackListener
	{
		void submitFeedback(String type, String content);
	}
}
