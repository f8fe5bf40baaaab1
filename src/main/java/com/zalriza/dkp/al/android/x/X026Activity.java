package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040i_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Account search (opened by X018 for a result): lists my contacts, searches every account by a
 * keyword, and leaves the checked account ids (e-mails) with the application as X018 expects.
 */
public class X026Activity extends XBasicAppCompatActivity {

    /** The search keyword of GET_ACCOUNTDATA. */
    public static class CallThreadParam {
        public String keyword;
    }

    private Activity activity = this;
    private XQueThread queThread = null;
    private XProgress progressDialog;
    private String requestName = "";

    private final List<AccountSearch> accountList = new ArrayList<AccountSearch>();
    private final HashSet<String> checkedIds = new HashSet<String>();
    private ResultAdapter adapter;
    private TextView emptyText;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x026);

        queThread = new XQueThread(activity, activity.getApplicationContext());

        ((ImageButton) findViewById(R.id.x026BackBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.x026SearchEdit);
        ((Button) findViewById(R.id.x026SearchBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchEdit.getText().toString().trim();
                if (keyword.length() == 0) return;
                CallThreadParam param = new CallThreadParam();
                param.keyword = keyword;
                sendRequest("GET_ACCOUNTDATA", param);
            }
        });
        ((Button) findViewById(R.id.x026OkBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        emptyText = (TextView) findViewById(R.id.x026EmptyText);
        adapter = new ResultAdapter(activity);
        ((ListView) findViewById(R.id.x026ListView)).setAdapter(adapter);

        sendRequest("GET_DATA", null);
    }

    private void sendRequest(String action, CallThreadParam param) {
        dismissProgress();
        requestName = action;
        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.dialog_message7), "", false, false, null);

        XQueThreadInfoObj info = new XQueThreadInfoObj();
        info.setTargetName("X026Activity");
        info.setAction(action);
        info.target = this;
        info.param = param;
        queThread.enqueue(info);
    }

    // GET_DATA: all my contacts.
    public final RequestService01_0902_2 createContactListRequest() throws Exception {
        return new RequestService01_0902_2(((TransBoxApplication) getApplicationContext()).requireUserName(), -1, -1, 10000, null, 0, ContactGroupType.ALL);
    }

    // GET_ACCOUNTDATA: every account matching the keyword.
    public final RequestService01_040i_0 requestAccountSearches(CallThreadParam param) throws Exception {
        return new RequestService01_040i_0(((TransBoxApplication) getApplicationContext()).requireUserName(), param.keyword);
    }

    public void handleThreadResult(XQueThreadInfoObj info) {
        try {
            if (info.getStatus().equals("CLIENT_ERROR")) {
                throw new Exception(info.getError().getMessage());
            }
            List<AccountSearch> found;
            if (info.getAction().equals("GET_DATA")) {
                RequestService01_0902_2 r = (RequestService01_0902_2) info.result;
                if (!r.jsonResult.isSuccess()) throw new Exception("x1_01_09_02_2_" + r.jsonResult.code);
                found = r.accounts;
            } else {
                RequestService01_040i_0 r = (RequestService01_040i_0) info.result;
                if (!r.result.isSuccess()) throw new Exception("x1_01_04_0i_0_" + r.result.code);
                found = r.accountSearches;
            }
            dismissProgress();
            accountList.clear();
            if (found != null) accountList.addAll(found);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(accountList.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            handleServerResult(activity, "X026Activity", requestName, e.getMessage());
        }
    }

    private void confirmSelection() {
        if (checkedIds.isEmpty()) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(new HashSet<String>(checkedIds));
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            queThread.stop();
        } catch (Exception e) {
        }
        dismissProgress();
        super.onDestroy();
    }

    private class ResultAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ResultAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = inflater.inflate(R.layout.li_x027, parent, false);
            final AccountSearch account = accountList.get(position);
            ((TextView) convertView.findViewById(R.id.tr_x027_1_8)).setText(account.getName());
            ((TextView) convertView.findViewById(R.id.tr_x027_1_10)).setText(account.getNickname());
            ((TextView) convertView.findViewById(R.id.tr_x027_1_11)).setText(account.getTag());
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.li_x027CheckBox);
            cb.setChecked(checkedIds.contains(account.getName()));
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) checkedIds.add(account.getName());
                    else checkedIds.remove(account.getName());
                }
            });
            return convertView;
        }
    }
}
