/*
 * Entrance tab fragment offering five tiles. Each tile starts X007Activity with an "EncrytionType"
 * extra of MESSAGES, PHOTO, VIDEO, MUSIC or PDF. On attach it registers itself with the host
 * X001Activity as actToFragEn. The inflated view is cached, so the click listeners are wired only
 * once per fragment instance.
 */
package com.zalriza.dkp.al.android.x.X001;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.x.X001Activity;
import com.zalriza.dkp.al.android.x.X007Activity;

public class XFragEn extends Fragment implements XActToFragEn {
	private String placeholder = "";
	private Utility utility = null;
	private Handler handler = new Handler();

	private View rootView = null;
	private LinearLayout messagesLayout = null;
	private LinearLayout photoLayout = null;
	private LinearLayout videoLayout = null;
	private LinearLayout musicLayout = null;
	private LinearLayout pdfLayout = null;
	
	private Context context;
	private Activity activity;

	public XFragToAct listener;

	public XFragEn() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
		utility = new Utility(activity);

		// Throws ClassCastException when the host is not an X001Activity that implements
		// XFragToAct.
		listener = (XFragToAct) this.context;
		((X001Activity) context).actToFragEn = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing rootView keeps the pager's view recreation from inflating and wiring the tiles
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_x001_tab_en, container, false);
			
			initViews();
		}
		return rootView;
	}
	
	private void initViews() {
		// The tiles differ only in the extra value. The key string is used exactly as spelled, so
		// any reader of the extra must use the same spelling.
		messagesLayout = (LinearLayout) rootView.findViewById(R.id.x001entrancemessageslayout);
		messagesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing X007Activity to the top of the task,
				// closing those above it, instead of stacking another.
				Intent intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EncrytionType", "MESSAGES");
				startActivity(intent);
			}
		});
		photoLayout = (LinearLayout) rootView.findViewById(R.id.x001entrancephotolayout);
		photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EncrytionType", "PHOTO");
				startActivity(intent);
			}
		});
		videoLayout = (LinearLayout) rootView.findViewById(R.id.x001entrancevideolayout);
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EncrytionType", "VIDEO");
				startActivity(intent);
			}
		});
		musicLayout = (LinearLayout) rootView.findViewById(R.id.x001entrancemusiclayout);
		musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EncrytionType", "MUSIC");
				startActivity(intent);
			}
		});
		pdfLayout = (LinearLayout) rootView.findViewById(R.id.x001entrancepdflayout);
		pdfLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EncrytionType", "PDF");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
