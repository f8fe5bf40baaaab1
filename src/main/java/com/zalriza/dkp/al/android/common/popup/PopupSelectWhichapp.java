/*
 * Shows a titleless dialog on a transparent background with up to six text choices and a cancel
 * button. A choice row appears only when its constructor string is non-empty. Every click goes
 * through the single onClick, which posts the matching listener call 50 ms ahead on the handler
 * and then dismisses the dialog, so the dialog closes before the callback runs. Listeners are
 * supplied after construction through the setters.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

public class PopupSelectWhichapp extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Created on the thread that builds the dialog, so the delayed listener calls run on that
	 * thread's looper.
	 */
	private Handler handler = new Handler();
	
	private OnClickListenerSelect1Tv select1Listener;
	private OnClickListenerSelect2Tv select2Listener;
	private OnClickListenerSelect3Tv select3Listener;
	private OnClickListenerSelect4Tv select4Listener;
	private OnClickListenerSelect5Tv select5Listener;
	private OnClickListenerSelect6Tv select6Listener;
	private OnClickListenerCancelBt cancelListener;

	TextView select1View = null;
	TextView select2View = null;
	TextView select3View = null;
	TextView select4View = null;
	TextView select5View = null;
	TextView select6View = null;
	Context context;
	Button cancelButton;

	/**
	 * Any exception from the platform dismiss is swallowed, so a failed dismissal never reaches
	 * onClick or other callers.
	 */
	@Override public void dismiss() { 
		try {
			super.dismiss(); 
		} catch (Exception ex) {
		}
	}

	/**
	 * All six strings must be non-null, since each is compared with equals. An empty string leaves
	 * that choice hidden and without a click listener, so it can never fire.
	 */
	public PopupSelectWhichapp(Context context, String select1, String select2, String select3, String select4, String select5, String select6) {
		super(context);
		
		this.context = context;

		// The platform requires window features before content is set, so the title is dropped
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent color, so only the layout's own background shows around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.popup_selectwhichapp);

		select1View = (TextView)findViewById(R.id.select1);
		select2View = (TextView)findViewById(R.id.select2);
		select3View = (TextView)findViewById(R.id.select3);
		select4View = (TextView)findViewById(R.id.select4);
		select5View = (TextView)findViewById(R.id.select5);
		select6View = (TextView)findViewById(R.id.select6);

		LinearLayout select2Layout = (LinearLayout)findViewById(R.id.select2Ll);
		LinearLayout select3Layout = (LinearLayout)findViewById(R.id.select3Ll);
		LinearLayout select4Layout = (LinearLayout)findViewById(R.id.select4Ll);
		LinearLayout select5Layout = (LinearLayout)findViewById(R.id.select5Ll);
		LinearLayout select6Layout = (LinearLayout)findViewById(R.id.select6Ll);
		
		// Everything starts hidden and each non-empty choice is revealed below. Choice 1 has no
		// wrapping row layout, so only its text view is toggled.
		select1View.setVisibility(View.GONE);
		select2View.setVisibility(View.GONE);
		select3View.setVisibility(View.GONE);
		select4View.setVisibility(View.GONE);
		select5View.setVisibility(View.GONE);
		select6View.setVisibility(View.GONE);

		select2Layout.setVisibility(View.GONE);
		select3Layout.setVisibility(View.GONE);
		select4Layout.setVisibility(View.GONE);
		select5Layout.setVisibility(View.GONE);
		select6Layout.setVisibility(View.GONE);

		// Example: arguments "A", "B" and four empty strings show two rows, while choices 3 to 6
		// stay gone along with their rows.
		if (!select1.equals("")) {
			select1View.setText(select1);
			select1View.setVisibility(View.VISIBLE);
			select1View.setOnClickListener(this);
		}
		
		if (!select2.equals("")) {
			select2Layout.setVisibility(View.VISIBLE);
			select2View.setText(select2);
			select2View.setVisibility(View.VISIBLE);
			select2View.setOnClickListener(this);
		}
		
		if (!select3.equals("")) {
			select3Layout.setVisibility(View.VISIBLE);
			select3View.setText(select3);
			select3View.setVisibility(View.VISIBLE);
			select3View.setOnClickListener(this);
		}
		
		if (!select4.equals("")) {
			select4Layout.setVisibility(View.VISIBLE);
			select4View.setText(select4);
			select4View.setVisibility(View.VISIBLE);
			select4View.setOnClickListener(this);
		}
		
		if (!select5.equals("")) {
			select5Layout.setVisibility(View.VISIBLE);
			select5View.setText(select5);
			select5View.setVisibility(View.VISIBLE);
			select5View.setOnClickListener(this);
		}
		
		if (!select6.equals("")) {
			select6Layout.setVisibility(View.VISIBLE);
			select6View.setText(select6);
			select6View.setVisibility(View.VISIBLE);
			select6View.setOnClickListener(this);
		}
		
		// The cancel button is wired whatever the choice strings are.
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * There is one single-method interface per choice, so each slot has its own callback type and
	 * a listener cannot be passed to the wrong setter.
	 */
	public interface OnClickListenerSelect1Tv {
		void onSelected();
	}

	public interface OnClickListenerSelect2Tv {
		void onSelected();
	}

	public interface OnClickListenerSelect3Tv {
		void onSelected();
	}

	public interface OnClickListenerSelect4Tv {
		void onSelected();
	}

	public interface OnClickListenerSelect5Tv {
		void onSelected();
	}

	public interface OnClickListenerSelect6Tv {
		void onSelected();
	}

	public interface OnClickListenerCancelBt {
		void onCancelled();
	}

	/**
	 * Matches the clicked view by identity against the stored views, and an unmatched view does
	 * nothing. Each branch posts first and dismisses second, so the dialog closes at once and the
	 * listener runs about 50 ms later on the handler's thread. Any exception thrown by the
	 * listener is printed, not propagated.
	 */
	@Override
	public void onClick(View v) {
		if (v == select1View) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						select1Listener.onSelected();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (v == select2View) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						select2Listener.onSelected();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (v == select3View) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						select3Listener.onSelected();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (v == select4View) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						select4Listener.onSelected();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (v == select5View) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						select5Listener.onSelected();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (v == select6View) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						select6Listener.onSelected();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (v == cancelButton) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						cancelListener.onCancelled();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		}
	}

	/**
	 * Each choice listener and cancel has a setter here; a choice whose listener is not set only
	 * closes the dialog and prints the caught exception.
	 */
	public void setSelect1Listener(OnClickListenerSelect1Tv select1Listener) {
		this.select1Listener = select1Listener;
	}

	public void setSelect2Listener(OnClickListenerSelect2Tv select2Listener) {
		this.select2Listener = select2Listener;
	}

	public void setSelect3Listener(OnClickListenerSelect3Tv select3Listener) {
		this.select3Listener = select3Listener;
	}

	public void setSelect4Listener(OnClickListenerSelect4Tv select4Listener) {
		this.select4Listener = select4Listener;
	}

	public void setSelect5Listener(OnClickListenerSelect5Tv select5Listener) {
		this.select5Listener = select5Listener;
	}

	public void setSelect6Listener(OnClickListenerSelect6Tv select6Listener) {
		this.select6Listener = select6Listener;
	}

	public void setCancelListener(OnClickListenerCancelBt cancelListener) {
		this.cancelListener = cancelListener;
	}

}
