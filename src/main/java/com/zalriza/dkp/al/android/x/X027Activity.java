/*
 * Shows the address book entries of one contact group named in the launch intent, lets the user
 * filter and tick them, and saves the ticked names in the application. onCreate wires the views
 * and queues a "GET_DATA" request through XQueThread. onQueResult builds the list adapter from the
 * response and stretches the ListView to fit every row. Typing in the search box filters the
 * adapter by the field picked in the search-type popup. The OK button stores the distinct ticked
 * names and returns RESULT_OK, or RESULT_CANCELED when nothing is ticked.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 주소록 클래스
 * 선택한 주소 목록을 애플리케이션에 저장하고 결과를 돌려준다.
 */

public class X027Activity extends XBasicAppCompatActivity {

    /**
     * Action of the request last sent by requestData; onQueResult passes it to handleServerResult
     * when a request fails.
     */
    private String requestName = "";

    private Activity activity = this;

    private XQueThread queThread = null;

    private Utility utility = null;

    private XProgress progressDialog;

    private Handler handler = new Handler();

    /**
     * Set in onQueResult and passed to the adapter as its filtered list, so the adapter's filter
     * methods clear and refill this same list in place.
     */
    private ArrayList<AccountSearch> accountList;

    /**
     * Null until the first successful response, so code that runs earlier (typing, onDestroy,
     * confirmSelection) has to allow for a null adapter.
     */
    private ListAdapterAddressUsersList adapter;

    private ListView listView;

    private ScrollView scrollView = null;

    private Button hiddenButton = null;

    private TextView emptyText = null;

    private RelativeLayout listLayout = null;

    private ImageButton unusedImageButton = null;

    private EditText searchEdit = null;

    private ImageButton clearButton = null;

    /**
     * One of the four search keys checked in afterTextChanged; any other value is treated as a
     * name search.
     */
    private String searchType = "XBYSEARCHNAME";

    private TextView searchTypeText = null;

    /**
     * Read from the launch intent; when contactGroupType equals the ALL code,
     * createAccountSearchRequest sends 0 instead of this value.
     */
    private long contactGroupSeq;

    private int contactGroupType;

    private String contactGroupName = "";

    /**
     * Passed to the progress dialog, so cancelling the loading dialog closes the whole screen.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // The dialog dismiss and finish run 100 ms later, each in its own try so a failing
            // dismiss does not stop finish.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
            }, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_x027);

        utility = new Utility(activity);

        queThread = new XQueThread(activity, activity.getApplicationContext());

        Intent intent = getIntent();
        // Both numeric extras fall back to 0 when the caller leaves them out; the group name may
        // be null.
        contactGroupSeq = intent.getLongExtra("CONTACTGROUPSEQ", 0);
        contactGroupName = intent.getStringExtra("CONTACTGROUPNAME");
        contactGroupType = intent.getIntExtra("CONTACTGROUPTYPE", 0);

        {
            TextView barTitleTv = (TextView) activity.findViewById(R.id.x027TitleTv);
            // A null or empty group name gives the generic title string instead.
            if (contactGroupName == null || contactGroupName.equals("")) {
                barTitleTv.setText(activity.getResources().getString(R.string.addressbook_string6));
            } else {
                barTitleTv.setText(contactGroupName);
            }
        }
        {
            ImageButton backBt = (ImageButton) activity.findViewById(R.id.x027BackBt);
            backBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Button okBt = (Button) activity.findViewById(R.id.x027OkBt);
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
            okBt.setVisibility(View.VISIBLE);

        }

        listLayout = (RelativeLayout) activity.findViewById(R.id.x027ListLayout);
        // Kept invisible until onQueResult has filled the list, so an empty list frame is not
        // shown during loading.
        listLayout.setVisibility(View.INVISIBLE);

        hiddenButton = (Button) activity.findViewById(R.id.hiddenButton);
        hiddenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHiddenButtonClick();
            }
        });
        hiddenButton.setVisibility(View.GONE);

        emptyText = (TextView) activity.findViewById(R.id.x027EmptryText);
        emptyText.setVisibility(View.GONE);

        searchEdit = (EditText) activity.findViewById(R.id.searchEdit);
        clearButton = (ImageButton) activity.findViewById(R.id.clearButton);
        // Clears the search text on any touch event; returning false lets the button's own touch
        // handling go on. The cleared text fires afterTextChanged, which restores the full list.
        clearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchEdit.setText("");
                return false;
            }
        });
        clearButton.setVisibility(View.INVISIBLE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The text is lowercased here and again inside each filter method, with the
                    // default locale both times.
                    String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                    // Before the data arrives adapter is null; the exception is caught, so the
                    // clear-button update below is skipped too.
                    if ((searchType != null) && searchType.equals("XBYSEARCHNAME")) {
                        adapter.filterByName(text);
                    } else if ((searchType != null) && searchType.equals("XBYSEARCHEMAIL")) {
                        adapter.filterByEmail(text);
                    } else if ((searchType != null) && searchType.equals("XBYSEARCHDEPARTMENT")) {
                        adapter.filterByDepartment(text);
                    } else if ((searchType != null) && searchType.equals("XBYSEARCHORANIZATION")) {
                        adapter.filterByOrganization(text);
                    } else {
                        adapter.filterByName(text);
                    }

                    // The clear button is shown only while the box holds at least one character.
                    if (text.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        });

        initSearchType();

        // Runs last, after the search views exist, because the response handler uses them.
        requestData("GET_DATA");
    }

    private void requestData(String requestName) {

        // Closes any dialog left over from an earlier request before a new one replaces the
        // progressDialog field.
        dismissProgress();

        this.requestName = requestName;

        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.dialog_message7), "", false, true, cancelListener);

        try {

            XQueThreadInfoObj queThreadInfoObj = new XQueThreadInfoObj();

            queThreadInfoObj.setTargetName("X027Activity");         //리퀘스트 액티비티 이름.
            queThreadInfoObj.setAction(requestName);         //리퀘스트 코드.
            queThreadInfoObj.target = this;            //이 해당 클래스에서 콜백으로 요청 결과를 받기 위해.

            // The queued object names this activity and the action; onQueResult only handles
            // results whose target name and action match these strings.
            queThread.enqueue(queThreadInfoObj);      //데이터를 큐에 넣어주는 구간.

        } catch (Exception e) {
        }
    }

    public final RequestService01_0902_2 createAccountSearchRequest() throws Exception {
        long groupSeq;
        ContactGroupType type;
        // Loading all contacts ignores the stored group number and sends 0 with the ALL type; any
        // other code is turned into its ContactGroupType.
        if (contactGroupType == ContactGroupType.ALL.getCode()) {
            groupSeq = 0;
            type = ContactGroupType.ALL;
        } else {
            groupSeq = contactGroupSeq;
            type = ContactGroupType.fromCode(contactGroupType);
        }

        // Fails with a ClassCastException if the application object is not a TransBoxApplication.
        return new RequestService01_0902_2(((TransBoxApplication) getApplicationContext()).requireUserName(), -1, -1, 10000, null, groupSeq, type);
    }

    public void onQueResult(final XQueThreadInfoObj queThreadInfoObj) {
        try {
            try {
                // A client error is turned into an exception so it takes the same reporting path
                // as a failed server result below.
                if (queThreadInfoObj.getStatus().equals("CLIENT_ERROR")) {
                    //에러일 경우.
                    throw new Exception(queThreadInfoObj.getError().getMessage());
                }

                // Results for any other target or action fall through untouched, and the progress
                // dialog is left as it is.
                if (queThreadInfoObj.getTargetName().equals("X027Activity")) {

                    if (queThreadInfoObj.getAction().equals("GET_DATA")) {
                        RequestService01_0902_2 responseObj = (RequestService01_0902_2) queThreadInfoObj.result;

                        // A response the server marks as unsuccessful becomes an exception whose
                        // message is the fixed prefix plus the server's result code.
                        if (!responseObj.jsonResult.isSuccess()) {
                            throw new Exception("x1_01_09_02_2_" + responseObj.jsonResult.code);
                        }

                        dismissProgress();

                        accountList = new ArrayList<AccountSearch>();
                        // A new list is built so the adapter owns its own list, which the filters
                        // clear and refill.
                        accountList.addAll(responseObj.accounts);

                        hiddenButton.setVisibility(View.GONE);

                        if (accountList.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }

                        // Creating a new adapter also creates a new PictureLoader and an empty
                        // checkedItems map, so ticks from an earlier load are not kept.
                        adapter = new ListAdapterAddressUsersList(activity.getApplicationContext(), accountList);

                        listView = (ListView) activity.findViewById(R.id.x027ListView);
                        listView.setAdapter(adapter); //アダプタをセット
                        adapter.notifyDataSetChanged();

                        // Called after setAdapter because the height is computed from the
                        // adapter's rows.
                        adjustListHeight(listView);

                        listLayout.setVisibility(View.VISIBLE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any failure above closes the dialog and hands the message and current action to
                // handleServerResult.
                dismissProgress();

                handleServerResult(activity, "X027Activity", requestName, e.getMessage());

            }

        } catch (Exception e) {
            // Rethrows without change; the outer try adds no handling.
            throw e;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Each cleanup has its own try so that, for example, a null adapter when no data ever
        // arrived does not skip the remaining steps.
        try {
            queThread.stop();
        } catch (Exception e) {
        }
        try {
            queThread.cancel();
        } catch (Exception e) {
        }
        try {
            adapter.pictureLoader.destroy();
        } catch (Exception e) {
        }
        try {
            adapter.checkedItems.clear();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onHiddenButtonClick() {


    }

    /**
     * Makes the ListView exactly as tall as all its rows, so every row is laid out without the
     * list scrolling. For 3 rows of 100 px and a 2 px divider: 300 + 2 * (3 - 1) = 304 px. With no
     * rows the height is 0; Math.max keeps the divider count from becoming -1.
     */
    private void adjustListHeight(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) // 지정된 리스트뷰에 listAdapter 설정이 안되어있을시 오류 방지
            return;

        int totalHeight = 0; // 리스트뷰의 전체 높이를 구하기위한 변수
        for (int index = 0; index < listAdapter.getCount(); index++) // 지정한 리스트뷰에 등록되어있는 listAdapter의 count를 가져온다.
        {
            // Passing null as convertView inflates a fresh row for every item, so the cost grows
            // with the number of accounts.
            View listItem = listAdapter.getView(index, null, listView); // 리스트뷰에 등록할 뷰를 가져온다.

            // Both arguments are 0, which means an unspecified measure spec, so each row reports
            // its natural size.
            listItem.measure(0, 0); // 리스트에 담을 뷰에 크기를 자동으로 측정하여 설정해준다.

            totalHeight += listItem.getMeasuredHeight(); // 반복문을 통해 설정된 뷰 높이를 반복문이 진행될수록 증가시킨다.
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams(); // 리스트뷰의 아부 설정값을 불러와 params 변수에 등록

        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)); // 리스트뷰의 전체 높이에 각각 항목사이에 구분선의 크기만큼 계산하여 반환

        listView.setLayoutParams(params); // 계산된 params 값을 리스트뷰에 설정

        listView.requestLayout(); // 적용
    }

    /**
     * Keeps two lists: allAccounts, a copy of every loaded account, and filteredList, the list
     * shown, which each filter rebuilds from allAccounts. Ticks are kept in checkedItems, keyed by
     * an account's index in allAccounts.
     */
    public class ListAdapterAddressUsersList extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        public PictureLoader pictureLoader;

        private List<AccountSearch> filteredList;
        private ArrayList<AccountSearch> allAccounts;

        @Override
        public Object getItem(int pos) {
            return getAccount(pos);
        }

        public class ViewHolder {
            ImageView photo;
            TextView nameText;
            TextView emailText;
            TextView detailText;
            CheckBox checkBox;
        }

        public ListAdapterAddressUsersList(Context context, ArrayList<AccountSearch> filteredList) {
            this.context = context;
            this.filteredList = filteredList;
            inflater = LayoutInflater.from(this.context);

            // A separate copy is needed because filteredList is cleared on every filter; without
            // it the unfiltered data would be lost.
            this.allAccounts = new ArrayList<>();
            this.allAccounts.addAll(this.filteredList);

            // One loader per adapter; onDestroy calls its destroy method.
            pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        /**
         * アイテム数を取得
         *
         * @return アイテム数
         */
        @Override
        public int getCount() {
            return filteredList.size();
        }

        /**
         * アイテムを取得
         *
         * @param position 取得したいアイテムの位置
         * @return position で指定したアイテムのデータ
         */
        public AccountSearch getAccount(int position) {
            return filteredList.get(position);
        }

        /**
         * アイテムIDを取得
         *
         * @param position 取得したいアイテムの位置
         * @return position で指定したアイテムのID
         */
        @Override
        public long getItemId(int position) {
            // The id is only the position in the filtered list, so it changes when the filter
            // changes.
            return position;
        }

        /**
         * アイテムのビューを取得
         * <p/>
         * ・ここでビューを生成して返却する
         *
         * @param position    ビューを取得したいアイテムの位置
         * @param convertView 再利用可能なビュー
         * @param parent      親ビュー
         * @return position で指定したアイテムのビュー
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused; the holder stored in the view's tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.li_x027, parent, false);

                holder.photo = (ImageView) convertView.findViewById(R.id.li_x027PhotoIv);

                holder.nameText = (TextView) convertView.findViewById(R.id.tr_x027_1_8);
                holder.emailText = (TextView) convertView.findViewById(R.id.tr_x027_1_10);
                holder.detailText = (TextView) convertView.findViewById(R.id.tr_x027_1_11);

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.li_x027CheckBox);

                convertView.setTag(holder); // 컨버트 뷰에 대한 데이터 저장
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AccountSearch account = filteredList.get(position);
            // indexOf finds the account by equals in the unfiltered list, so the same account gets
            // the same key under every filter.
            final Integer key = Integer.valueOf(allAccounts.indexOf(account));

            // The default icon is set first so a reused row does not keep another account's photo
            // while the new one loads.
            holder.photo.setImageResource(R.drawable.translate_icon_d);
            // The photo address is the application's base URL, a fixed path and the account's
            // sequence value.
            pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + account.getAccountSeqValue(), activity, holder.photo);


            // User の値セット
            String emailTmp = account.getEmail();
            final String name = account.getName();
            String tag = account.getTag();
            // A null or empty tag or nickname is shown as "---"; for a null tag and nickname "abc"
            // the detail text reads "--- / abc".
            if ((tag == null) || ((tag != null) && (tag.equals("")))) {
                tag = "---";
            }
            String nickname = account.getNickname();
            if ((nickname == null) || ((nickname != null) && (nickname.equals("")))) {
                nickname = "---";
            }

            // The name view gets the email and the email view gets the name.
            holder.nameText.setText(emailTmp);

            holder.emailText.setText(name);

            // 詳細欄

            holder.detailText.setText(tag + " / " + nickname);


            // The checkbox tag holds a color resource id, and the click handler uses it rather
            // than isChecked to tell ticked from unticked rows.
            holder.checkBox.setVisibility(View.VISIBLE);
            // A row counts as checked when checkedItems holds a non-empty value for its account.
            // The state is re-applied on every bind because convertView may be a recycled row that
            // still shows another item's state.
            if (( checkedItems.get(key) == null ) || ((checkedItems.get(key) != null) && checkedItems.get(key).equals(""))) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.line2));
                holder.checkBox.setTag(Integer.valueOf(R.color.line2));
            } else {
                holder.checkBox.setChecked(true);
                holder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.txt2));
                holder.checkBox.setTag(Integer.valueOf(R.color.txt2));
            }



            // The listener is replaced on every bind, so it always refers to this row's current
            // key and name.
            final ViewHolder finalHolder = holder;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A txt2 tag means ticked, so a click unticks; any other tag ticks. The state
                    // is set explicitly so the box, color, tag and map all stay in step.
                    if (finalHolder.checkBox.getTag() != null) {
                        if (((Integer)finalHolder.checkBox.getTag()).intValue() == R.color.txt2) {
                            finalHolder.checkBox.setChecked(false);
                            finalHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.line2));
                            finalHolder.checkBox.setTag(Integer.valueOf(R.color.line2));

                            // The key is the account's position in the unfiltered list, so an entry
                            // stays with the same account whatever filter is applied.
                            checkedItems.remove(key);
                        } else {
                            finalHolder.checkBox.setChecked(true);
                            finalHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.txt2));
                            finalHolder.checkBox.setTag(Integer.valueOf(R.color.txt2));

                            checkedItems.put(key, name);
                        }
                    } else {
                        // A row with no tag is treated as unticked and becomes ticked.
                        finalHolder.checkBox.setChecked(true);
                        finalHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.txt2));
                        finalHolder.checkBox.setTag(Integer.valueOf(R.color.txt2));

                        checkedItems.put(key, name);
                    }
                }
            });


            return convertView;
        }

        /**
         * Maps an account's index in allAccounts to its name; a key is present only while that
         * account is ticked.
         */
        public HashMap<Integer, String> checkedItems = new HashMap<Integer, String>();


        /**
         * Matches the search text against the account's email, not its name. An empty text
         * restores every account; otherwise the accounts whose lowercased email contains the text
         * are kept in their original order.
         */
        public void filterByName(String searchText) {
            searchText = searchText.toLowerCase(Locale.getDefault());

            // filteredList is the activity's accountList, so this clears that list as well.
            filteredList.clear();
            if (searchText.length() == 0) {
                filteredList.addAll(allAccounts);
            } else {
                for (AccountSearch obj : allAccounts) {
                    if (obj.getEmail().toLowerCase(Locale.getDefault()).contains(searchText)) {//nullpo
                        filteredList.add(obj);
                    }
                }
            }
            // Refreshes the rows and recomputes the ListView height, because adjustListHeight sets
            // a fixed height that must follow the new row count.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();

                        adjustListHeight(listView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Matches against the account's name. Searching "ki" keeps an account named "Kim" because
         * "kim" contains "ki".
         */
        public void filterByEmail(String searchText) {
            searchText = searchText.toLowerCase(Locale.getDefault());

            filteredList.clear();
            if (searchText.length() == 0) {
                filteredList.addAll(allAccounts);
            } else {
                for (AccountSearch obj : allAccounts) {
                    // Unlike the tag and nickname filters, this one does not check for a null
                    // value before lowercasing it.
                    if (obj.getName().toLowerCase(Locale.getDefault()).contains(searchText)) {//nullpo
                        filteredList.add(obj);
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();

                        adjustListHeight(listView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Matches against the account's tag, the same value shown first in the detail text.
         */
        public void filterByDepartment(String searchText) {
            searchText = searchText.toLowerCase(Locale.getDefault());

            filteredList.clear();
            if (searchText.length() == 0) {
                filteredList.addAll(allAccounts);
            } else {
                for (AccountSearch obj : allAccounts) {
                    // Accounts with a null tag never match a non-empty search.
                    if (obj.getTag() != null && obj.getTag().toLowerCase(Locale.getDefault()).contains(searchText)) {
                        filteredList.add(obj);
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();

                        adjustListHeight(listView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Matches against the account's nickname, the value shown after the slash in the detail
         * text; a null nickname never matches a non-empty search.
         */
        public void filterByOrganization(String searchText) {
            searchText = searchText.toLowerCase(Locale.getDefault());

            filteredList.clear();
            if (searchText.length() == 0) {
                filteredList.addAll(allAccounts);
            } else {
                for (AccountSearch obj : allAccounts) {
                    if (obj.getNickname() != null && obj.getNickname().toLowerCase(Locale.getDefault()).contains(searchText)) {
                        filteredList.add(obj);
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();

                        adjustListHeight(listView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Dismisses on the UI thread; an exception, such as when no dialog was ever created, is
     * ignored, so this can be called at any time.
     */
    private void dismissProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
    }

    //SearchType 상태값 변경.
    private void setSearchType(String pSearchTypeStr) {
        // The type is stored before the text is cleared, so the text watcher that fires on the
        // cleared text already sees the new type and shows the full list.
        searchType = pSearchTypeStr;

        searchEdit.setText("");

        if (pSearchTypeStr.equals("XBYSEARCHNAME")) {
            searchTypeText.setText(getResources().getString(R.string.input_search_name1));
        } else if (pSearchTypeStr.equals("XBYSEARCHEMAIL")) {
            searchTypeText.setText(getResources().getString(R.string.input_search_mail1));
        } else if (pSearchTypeStr.equals("XBYSEARCHDEPARTMENT")) {
            searchTypeText.setText(getResources().getString(R.string.input_search_dept1));
        } else if (pSearchTypeStr.equals("XBYSEARCHORANIZATION")) {
            searchTypeText.setText(getResources().getString(R.string.input_search_org1));
        } else {
            // An unknown key falls back to name search, with its label.
            searchType = "XBYSEARCHNAME";

            searchTypeText.setText(getResources().getString(R.string.input_search_name1));
        }

    }

    //SearchType 버튼 클릭
    private void showSearchTypePopup() {
        // Only the first three entries carry labels, mapped below to the name, email and
        // department search types.
        PopupSelect myPopupSelect = new PopupSelect(activity, getResources().getString(R.string.input_search_name1), getResources().getString(R.string.input_search_mail1), getResources().getString(R.string.input_search_dept1), "", "", "", "", "", "", "");

        myPopupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                // The search type is changed 50 ms after the choice instead of inside the click
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setSearchType("XBYSEARCHNAME");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);

            }
        });

        myPopupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setSearchType("XBYSEARCHEMAIL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);

            }
        });

        myPopupSelect.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            @Override
            public void onClickSelect3Tv() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setSearchType("XBYSEARCHDEPARTMENT");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);

            }
        });

        myPopupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {

            }
        });

        // The popup cannot be dismissed by cancelling; its cancel button does nothing.
        myPopupSelect.setCancelable(false);
        myPopupSelect.show();
    }

    //SearchType 초기화
    private void initSearchType() {
        RelativeLayout searchTypeButtonLayout = (RelativeLayout) activity.findViewById(R.id.relative2);
        searchTypeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchTypePopup();
            }
        });

        searchTypeText = (TextView) activity.findViewById(R.id.searchTypeText);

        searchTypeText.setText(getResources().getString(R.string.input_search_name1));

        // Resets to name search, matching the field's starting value and label.
        searchType = "XBYSEARCHNAME";
    }

    private void confirmSelection() {

        // With no adapter or no ticks the screen closes with RESULT_CANCELED and nothing is saved.
        if (adapter != null && adapter.checkedItems.size() > 0) {
            Intent intent = new Intent();
            TransBoxApplication app = (TransBoxApplication) getApplicationContext();
            // Only the ticked names are saved, as a set, so equal names collapse: ticks {0:"A",
            // 3:"A", 5:"B"} give {"A", "B"}. The returned intent carries no extras.
            app.saveSelectedAddressList(new HashSet<String>(adapter.checkedItems.values()));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }

    }

}
