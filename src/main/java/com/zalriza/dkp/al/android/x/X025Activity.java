package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.X026.GroupSeqType;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0900_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0901_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0905_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0906_1;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ContactGroup;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Members of one contact group (opened by XFragAddr with CONTACTGROUPSEQ, CONTACTGROUPNAME,
 * CONTACTGROUPTYPE; seq 0 = every contact). Adds members picked in X027, deletes the checked
 * ones, and moves or copies them into another of my groups.
 */
public class X025Activity extends XBasicAppCompatActivity {

    /** One account job of the queue: the member and, for a move or copy, the group it goes to. */
    public static class CallThreadParam {
        public String accountId;
        public long accountSeq;
        public GroupSeqType targetGroup;
    }

    private Activity activity = this;
    private XQueThread queThread = null;
    private XProgress progressDialog;
    private String requestName = "";

    private long contactGroupSeq;
    private int contactGroupType;
    private String contactGroupName = "";

    private final List<AccountSearch> accountList = new ArrayList<AccountSearch>();
    private final List<AccountSearch> checkedList = new ArrayList<AccountSearch>();
    private MemberAdapter adapter;
    private TextView emptyText;
    private boolean copyMode;
    // XQueThread runs the newest job first and drops one queued in the same millisecond, so the
    // per-account jobs go one at a time: the next is queued when the last one's result is in.
    private final java.util.ArrayDeque<CallThreadParam> pendingParams = new java.util.ArrayDeque<CallThreadParam>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x025);

        queThread = new XQueThread(activity, activity.getApplicationContext());

        Intent intent = getIntent();
        contactGroupSeq = intent.getLongExtra("CONTACTGROUPSEQ", 0);
        contactGroupName = intent.getStringExtra("CONTACTGROUPNAME");
        contactGroupType = intent.getIntExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());

        TextView titleTv = (TextView) findViewById(R.id.x025TitleTv);
        titleTv.setText(contactGroupName == null || contactGroupName.equals("") ? getResources().getString(R.string.addressbook_string6) : contactGroupName);

        ((ImageButton) findViewById(R.id.x025BackBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Seq 0 is the list of every contact, and company and department groups come from the
        // organization: nothing can be added to or deleted from them, and a member can only be
        // copied from them.
        boolean ownGroup = contactGroupSeq != 0 && contactGroupType == ContactGroupType.ALL.getCode();
        Button addBt = (Button) findViewById(R.id.x025AddBt);
        Button deleteBt = (Button) findViewById(R.id.x025DeleteBt);
        Button moveBt = (Button) findViewById(R.id.x025MoveBt);
        Button copyBt = (Button) findViewById(R.id.x025CopyBt);
        addBt.setVisibility(ownGroup ? View.VISIBLE : View.GONE);
        deleteBt.setVisibility(ownGroup ? View.VISIBLE : View.GONE);
        moveBt.setVisibility(ownGroup ? View.VISIBLE : View.GONE);
        addBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, X027Activity.class);
                it.putExtra("CONTACTGROUPSEQ", 0L);
                it.putExtra("CONTACTGROUPNAME", getResources().getString(R.string.X352));
                it.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
                startActivityForResult(it, 10);
            }
        });
        deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectChecked()) {
                    for (AccountSearch account : checkedList) {
                        CallThreadParam param = new CallThreadParam();
                        param.accountSeq = account.getAccountSeq();
                        param.accountId = account.getName();
                        pendingParams.add(param);
                    }
                    runPending("ACCOUNTDELETE");
                }
            }
        });
        moveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectChecked()) {
                    copyMode = false;
                    sendRequest("GET_GROUP", null);
                }
            }
        });
        copyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectChecked()) {
                    copyMode = true;
                    sendRequest("GET_GROUP", null);
                }
            }
        });

        emptyText = (TextView) findViewById(R.id.x025EmptyText);
        adapter = new MemberAdapter(activity);
        ((ListView) findViewById(R.id.x025ListView)).setAdapter(adapter);

        sendRequest("GET_DATA", null);
    }

    private boolean collectChecked() {
        checkedList.clear();
        for (int i = 0; i < accountList.size(); i++) {
            if (adapter.checked.contains(Integer.valueOf(i))) checkedList.add(accountList.get(i));
        }
        if (checkedList.isEmpty()) {
            showNotice(activity, getResources().getString(R.string.x025_none_checked), null);
            return false;
        }
        return true;
    }

    private void sendRequest(String action, CallThreadParam param) {
        dismissProgress();
        requestName = action;
        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.dialog_message7), "", false, false, null);

        XQueThreadInfoObj info = new XQueThreadInfoObj();
        info.setTargetName("X025Activity");
        info.setAction(action);
        info.target = this;
        info.param = param;
        queThread.enqueue(info);
    }

    /** Queues the next per-account job of action, or reloads the members when none is left. */
    private void runPending(String action) {
        CallThreadParam next = pendingParams.poll();
        if (next != null) sendRequest(action, next);
        else sendRequest("GET_DATA", null);
    }

    private String sessionKey() throws Exception {
        return ((TransBoxApplication) getApplicationContext()).requireUserName();
    }

    // GET_DATA: the group's members.
    public final RequestService01_0902_2 createMemberListRequest() throws Exception {
        return new RequestService01_0902_2(sessionKey(), -1, -1, 10000, null, contactGroupSeq, ContactGroupType.fromCode(contactGroupType));
    }

    // ACCOUNTADD: the account (e-mail) joins this group.
    public final RequestService01_0900_0 buildAccountAddRequest(CallThreadParam param) throws Exception {
        return new RequestService01_0900_0(sessionKey(), String.valueOf(contactGroupSeq), param.accountId);
    }

    // ACCOUNTDELETE: the account leaves this group.
    public final RequestService01_0901_0 buildAccountDeleteRequest(CallThreadParam param) throws Exception {
        return new RequestService01_0901_0(sessionKey(), String.valueOf(contactGroupSeq), String.valueOf(param.accountSeq), param);
    }

    // GET_GROUP: my groups, to pick where the checked members go.
    public final RequestService01_0905_0 buildGetGroupRequest() throws Exception {
        return new RequestService01_0905_0(sessionKey());
    }

    // GROUPMOVE: leaves this group, joins the target.
    public final RequestService01_0906_1 buildGroupMoveRequest(CallThreadParam param) throws Exception {
        return new RequestService01_0906_1(sessionKey(), param.accountSeq, contactGroupSeq, param.targetGroup.seqValue);
    }

    // GROUPCOPY: joins the target and stays here.
    public final RequestService01_0906_1 buildGroupCopyRequest(CallThreadParam param) throws Exception {
        return new RequestService01_0906_1(sessionKey(), param.accountSeq, 0, param.targetGroup.seqValue);
    }

    public void handleResult(XQueThreadInfoObj info) {
        try {
            if (info.getStatus().equals("CLIENT_ERROR")) {
                throw new Exception(info.getError().getMessage());
            }
            String action = info.getAction();
            if (action.equals("GET_DATA")) {
                RequestService01_0902_2 r = (RequestService01_0902_2) info.result;
                if (!r.jsonResult.isSuccess()) throw new Exception("x1_01_09_02_2_" + r.jsonResult.code);
                dismissProgress();
                accountList.clear();
                accountList.addAll(r.accounts);
                adapter.checked.clear();
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(accountList.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (action.equals("ACCOUNTADD")) {
                RequestService01_0900_0 r = (RequestService01_0900_0) info.result;
                if (!r.jsonResult.isSuccess()) throw new Exception("x1_01_09_00_0_" + r.jsonResult.code);
                runPending(action);
            } else if (action.equals("ACCOUNTDELETE")) {
                RequestService01_0901_0 r = (RequestService01_0901_0) info.result;
                if (!r.jsonResult.isSuccess()) throw new Exception("x1_01_09_01_0_" + r.jsonResult.code);
                runPending(action);
            } else if (action.equals("GET_GROUP")) {
                RequestService01_0905_0 r = (RequestService01_0905_0) info.result;
                if (!r.jsonResult.isSuccess()) throw new Exception("x1_01_09_05_0_" + r.jsonResult.code);
                dismissProgress();
                showGroupChoice(r.groupsC);
            } else if (action.equals("GROUPMOVE") || action.equals("GROUPCOPY")) {
                RequestService01_0906_1 r = (RequestService01_0906_1) info.result;
                if (!r.jsonResult.isSuccess()) throw new Exception("x1_01_09_06_1_" + r.jsonResult.code);
                runPending(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pendingParams.clear();
            dismissProgress();
            handleServerResult(activity, "X025Activity", requestName, e.getMessage());
        }
    }

    /** The checked members go to the group picked here (this group itself is not offered). */
    private void showGroupChoice(List<ContactGroup> groups) {
        final List<GroupSeqType> targets = new ArrayList<GroupSeqType>();
        List<String> names = new ArrayList<String>();
        if (groups != null) {
            for (ContactGroup g : groups) {
                if (g.getGroupSeq() == contactGroupSeq) continue;
                GroupSeqType t = new GroupSeqType();
                t.seqValue = g.getGroupSeq();
                t.seqIndex = targets.size();
                targets.add(t);
                names.add(g.getName());
            }
        }
        if (targets.isEmpty()) {
            showNotice(activity, getResources().getString(R.string.x025_no_group), null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(copyMode ? R.string.x025_copy : R.string.x025_move)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (AccountSearch account : checkedList) {
                            CallThreadParam param = new CallThreadParam();
                            param.accountSeq = account.getAccountSeq();
                            param.accountId = account.getName();
                            param.targetGroup = targets.get(which);
                            pendingParams.add(param);
                        }
                        runPending(copyMode ? "GROUPCOPY" : "GROUPMOVE");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // X027 leaves the picked account ids (e-mails) with the application.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Set<String> picked = ((TransBoxApplication) getApplicationContext()).getSelectedAddressList();
            if (picked == null || picked.isEmpty()) return;
            for (String id : picked) {
                CallThreadParam param = new CallThreadParam();
                param.accountId = id;
                pendingParams.add(param);
            }
            runPending("ACCOUNTADD");
        }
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

    private class MemberAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        final java.util.HashSet<Integer> checked = new java.util.HashSet<Integer>();

        MemberAdapter(Context context) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = inflater.inflate(R.layout.li_x027, parent, false);
            AccountSearch account = accountList.get(position);
            ((TextView) convertView.findViewById(R.id.tr_x027_1_8)).setText(account.getName());
            ((TextView) convertView.findViewById(R.id.tr_x027_1_10)).setText(account.getNickname());
            ((TextView) convertView.findViewById(R.id.tr_x027_1_11)).setText(account.getTag());
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.li_x027CheckBox);
            cb.setChecked(checked.contains(Integer.valueOf(position)));
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) checked.add(Integer.valueOf(position));
                    else checked.remove(Integer.valueOf(position));
                }
            });
            return convertView;
        }
    }
}
