package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.transboxwork.Work010WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.HcEncryptCatagory;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.result.Work010Result;

import java.util.ArrayList;
import java.util.List;

/**
 * HC picker opened for a result (request 11) by the box-creation screens and by EasyBox. It loads
 * the HC categories (10064, Work010: the first is "typeyourowntext") and, on OK, saves the chosen
 * category (getHc03Seq / getHcCataContent) with the user it is sent as (getHcUserInstallSeq /
 * getHcUserName = the own profile) and returns RESULT_OK. "None" clears the HC values.
 */
public class SC027Activity extends BasicAppCompatActivity {

	private final List<HcEncryptCatagory> categories = new ArrayList<HcEncryptCatagory>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc027);

		final TransBoxApplication app = (TransBoxApplication) getApplicationContext();
		listView = (ListView) findViewById(R.id.sc027_lv_category);
		try {
			((TextView) findViewById(R.id.sc027_tv_user)).setText(app.getTransBoxAl().getProfile().getDisplayName());
		} catch (Exception e) {
		}

		findViewById(R.id.sc027_bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = listView.getCheckedItemPosition();
				if (pos < 0 || pos >= categories.size()) return;
				String seq = "";
				String name = "";
				try {
					TransBoxProfile profile = app.getTransBoxAl().getProfile();
					seq = profile.getUserId();
					name = profile.getDisplayName();
				} catch (Exception e) {
				}
				app.saveHc03Seq(categories.get(pos).getFirstKey());
				app.saveHcCataContent(categories.get(pos).getSecondKey());
				app.saveHcUserInstallSeq(seq);
				app.saveHcUserName(name);
				app.saveHcDefaultChk(true);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});
		findViewById(R.id.sc027_bt_none).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.saveHc03Seq("");
				app.saveHcCataContent("");
				app.saveHcUserInstallSeq("");
				app.saveHcUserName("");
				app.saveHcDefaultChk(false);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});

		doTransBoxWork(10064, new Work010WorkerParam());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 10064 || resultCode != Activity.RESULT_OK) return;
		try {
			categories.clear();
			categories.addAll(new Work010Result(Worker.readResultFromIntent(data)).toCategories(this));
			List<String> labels = new ArrayList<String>();
			String current = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
			int checked = 0;
			for (int i = 0; i < categories.size(); i++) {
				String content = categories.get(i).getSecondKey();
				labels.add("typeyourowntext".equals(content) ? getString(R.string.sc027_own_text_hint) : content);
				if (categories.get(i).getFirstKey().equals(current)) checked = i;
			}
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
			if (labels.size() > 0) listView.setItemChecked(checked, true);
		} catch (Exception e) {
			showPopupNoti(this, e, null);
		}
	}
}
