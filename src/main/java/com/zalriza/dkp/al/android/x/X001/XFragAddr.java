/*
 * Shows contact groups in three sections, each with its own list and adapter, and runs group load,
 * add and delete requests through a queue thread. initViews wires the views and enqueues the first
 * GET_DATA request. Each enqueued XQueThreadInfoObj names the action and carries this fragment as
 * its target, and showAddress takes the finished object back and casts its result to the matching
 * request type. A successful load rebuilds all three adapters and re-applies the current search
 * text, while a successful add or delete enqueues a fresh load. Failures become exceptions whose
 * message goes to the host activity's handleServerResult, and progressDialog and the layout
 * visibilities are state that every request and result step sets.
 */
package com.zalriza.dkp.al.android.x.X001;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.X001Activity;
import com.zalriza.dkp.al.android.x.X025Activity;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0903_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0904_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0905_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ContactGroup;
import com.zalriza.dkp.al.android.x.tb01.value.AccountType;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * showAddress is the XActToFragAddr method, and onAttach stores this fragment in the host's
 * actToFragAddr field.
 */
public class XFragAddr extends Fragment implements XActToFragAddr {

	public XFragToAct hostCallback;
	private Activity activity;
	private Context context;
	private String actionName = "";
	private XQueThread queueThread = null;
	private XProgress progressDialog;
	private Utility utility = null;
	/**
	 * Created when the fragment object is built, so it posts to that thread's looper;
	 * cancelListener uses it to delay its close steps by 100 ms.
	 */
	private Handler handler = new Handler();
	private ScrollView contentScroll = null;
	private Button compRetryButton = null;
	private TextView compEmptyText = null;
	/**
	 * Backing list for compAdapter. The adapter keeps this same list as its items and filterByName
	 * clears and refills it, so after a search it holds only the matches.
	 */
	private ArrayList<ContactGroup> compGroups;
	private ListAdapterCompList compAdapter;
	private ListView compListView;
	private Button departRetryButton = null;
	private TextView departEmptyText = null;
	private ArrayList<ContactGroup> departGroups;
	private ListAdapterDepartList departAdapter;
	private ListView departListView;
	private Button privateRetryButton = null;
	private TextView privateEmptyText = null;
	private ArrayList<ContactGroup> privateGroups;
	private ListAdapterPrivateList privateAdapter;
	private ListView privateListView;
	/**
	 * The label maps are handed to the adapters, which keep them in their public labels field.
	 */
	private HashMap<Integer, String> compLabels = new HashMap<Integer, String>();
	private HashMap<Integer, String> departLabels = new HashMap<Integer, String>();
	private HashMap<Integer, String> privateLabels = new HashMap<Integer, String>();
	private ArrayList<ObjSerializable> serializableItems = new ArrayList<ObjSerializable>();
	private TextView groupTitleText = null;
	private LinearLayout compSectionLayout = null;
	private LinearLayout departSectionLayout = null;
	private TextView privateTitleText = null;
	private LinearLayout privateSectionLayout = null;
	private LinearLayout sectionLayoutExtra = null;
	private LinearLayout errorLayout = null;
	private LinearLayout loadingLayout = null;
	private LinearLayout emptyStateLayout = null;
	private Button reloadButton = null;
	private RelativeLayout contentLayout = null;
	private ImageButton searchButton = null;
	private EditText searchEdit = null;
	private ImageButton clearSearchButton = null;
	private String searchNameKey = "XBYSEARCHNAME";
	private TextView searchResultText = null;
	/**
	 * Inflated once and kept, so onCreateView returns the same view tree each time it is called on
	 * this instance.
	 */
	private View rootView = null;
	
	/**
	 * Both casts need the host to be X001Activity and to implement XFragToAct; any other host
	 * throws ClassCastException here.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		this.activity = getActivity();
		utility = new Utility(activity);
		hostCallback = (XFragToAct)this.context;
		((X001Activity)this.context).actToFragAddr = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and wires the views. Later calls reuse rootView, so
		// initViews and its first GET_DATA request run once per fragment instance.
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_001, container, false);
            initViews();
        }
        return rootView;
	}

	/**
	 * Finds and wires every view, hides the state layouts and the content, and only then enqueues
	 * GET_DATA, so the result handler finds every field it touches already set.
	 */
	private void initViews() {
		utility = new Utility(activity);
		// One queue thread per view creation; onDestroy stops and cancels it.
		queueThread = new XQueThread(activity, activity.getApplicationContext()); //큐에 있는 작업을 수행할 쓰레드를 하나 만든다.
		//오류 시 보여줄 레이아웃
		errorLayout = (LinearLayout) rootView.findViewById(R.id.XID01ERRORLAYOUT);
		errorLayout.setVisibility(View.GONE);
		//로딩 레이아웃
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.XID01LOADINGLAYOUT);
		loadingLayout.setVisibility(View.GONE);
		emptyStateLayout = (LinearLayout) rootView.findViewById(R.id.XID01EMPTYSTATELAYOUT);
		emptyStateLayout.setVisibility(View.GONE);
		//새로고침 버튼
		reloadButton = (Button) rootView.findViewById(R.id.XID01RELOADBUTTON);
		// Reload shows the loading layout rather than a progress dialog and sends GET_DATA through
		// sendRequest, which opens no dialog.
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyStateLayout.setVisibility(View.GONE);
				sendRequest("GET_DATA");
			}
		});
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.XID01CONTENTLAYOUT);
		// It stays invisible until a GET_DATA result succeeds in showAddress.
		contentLayout.setVisibility(View.INVISIBLE); //컨텐츠 최상위 레이아웃 안보이게 한다.
		
		groupTitleText = (TextView) rootView.findViewById(R.id.XID01GROUPTITLETEXT);
		compSectionLayout = (LinearLayout) rootView.findViewById(R.id.XID01COMPLAYOUT); //사내메신저 구분 리스트 레이아웃
		departSectionLayout = (LinearLayout) rootView.findViewById(R.id.XID01DEPARTLAYOUT); //부서메신저 구분 리스트 레이아웃
		privateTitleText = (TextView) rootView.findViewById(R.id.XID01PRIVATETITLETEXT);
		privateSectionLayout = (LinearLayout) rootView.findViewById(R.id.XID01PRIVATELAYOUT);
		sectionLayoutExtra = (LinearLayout) rootView.findViewById(R.id.XID01SECTIONLAYOUTEXTRA);
		// If requireUserToken returns the B2C_MEMBER code as a string, every section header and
		// section layout is hidden. A null token, any other value or any exception leaves them
		// visible.
		try{
			TransBoxApplication appobj = (TransBoxApplication) activity.getApplicationContext(); //공용 오브젝트
			String userType = appobj.requireUserToken(); //사용자 타입
			if(userType != null){
				if(userType.equals(String.valueOf(AccountType.B2C_MEMBER.getCode()))){
					groupTitleText.setVisibility(View.GONE); //B2C 회원이면 구분 헤더와 레이아웃을 안보이게 한다.
					compSectionLayout.setVisibility(View.GONE);
					departSectionLayout.setVisibility(View.GONE);
					privateTitleText.setVisibility(View.GONE);
					privateSectionLayout.setVisibility(View.GONE);
					sectionLayoutExtra.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception ex){ //사용자 타입 체크하는 예외상황시
			
		}
		//사내메신저 리스트의 재시도 버튼
		compRetryButton = (Button) rootView.findViewById(R.id.XID01COMPRETRYBUTTON);
		// The handler shows a cancellable progress dialog with empty texts; canceling it closes
		// the host activity through cancelListener.
		compRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCompRetryProgress();
			}
		});
		compRetryButton.setVisibility(View.GONE);
		//사내메신저 리스트 정보 없을때
		compEmptyText = (TextView) rootView.findViewById(R.id.XID01COMPEMPTYTEXT);
		compEmptyText.setVisibility(View.GONE);
		//부서메신저 리스트의 재시도 버튼
		departRetryButton = (Button) rootView.findViewById(R.id.XID01DEPARTRETRYBUTTON);
		departRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDepartRetryProgress();
			}
		});
		departRetryButton.setVisibility(View.GONE);
		//부서메신저 리스트 정보 없을때
		departEmptyText = (TextView) rootView.findViewById(R.id.XID01DEPARTEMPTYTEXT);
		departEmptyText.setVisibility(View.GONE);
		//1:1 리스트의 재시도 버튼
		privateRetryButton = (Button) rootView.findViewById(R.id.XID01PRIVATERETRYBUTTON);
		privateRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivateRetryProgress();
			}
		});
		privateRetryButton.setVisibility(View.GONE);
		//1:1 리스트 정보 없을때
		privateEmptyText = (TextView) rootView.findViewById(R.id.XID01PRIVATEEMPTYTEXT);
		privateEmptyText.setVisibility(View.GONE);
		//검색창
		searchEdit = (EditText) rootView.findViewById(R.id.XID01SEARCHEDIT); //이름 검색창
		//검색어 지우기 버튼
		clearSearchButton = (ImageButton) rootView.findViewById(R.id.XID01CLEARSEARCHIMAGEBUTTON);
		// onTouch runs for every touch event on the button, not only a tap, and returning false
		// lets normal click handling go on. Clearing the text fires afterTextChanged, which hides
		// the button again.
		clearSearchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				searchEdit.setText(""); //그룹명 검색창의 글자 지우기
				return false;
			}
		});
		clearSearchButton.setVisibility(View.INVISIBLE);
		//검색창 텍스트 변경 처리
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable text) {
				// Before the first successful GET_DATA the three adapters are null, so the first
				// filterByName call throws and the catch ends this handler. showAddress re-applies
				// any typed text once the adapters exist.
				try{
					//입력된 텍스트를 구한다.
					String textVal = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
					compAdapter.filterByName(textVal);
					departAdapter.filterByName(textVal);
					privateAdapter.filterByName(textVal);
					//입력된 글자가 0이 아니면 삭제 이미지를 보이게 한다.
					if(textVal.length() > 0){
						clearSearchButton.setVisibility(View.VISIBLE);
					}
					else{ //입력된 글자가 0이면 삭제 이미지를 안보이게 한다.
						clearSearchButton.setVisibility(View.INVISIBLE);
					}
				}
				catch(Exception ex){
				}
			}
		});
		//그룹 추가하기 버튼
		Button addButton = (Button) rootView.findViewById(R.id.XID01ADDBUTTON);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupGroupAdd popup = new PopupGroupAdd(activity, "");
				popup.setNoListener(new PopupGroupAdd.OnClickListenerButtonNo() {
					@Override
					public void onCancel() {
						//취소버튼 눌렀을 때
						try{
							popup.dismiss();
						}
						catch(Exception ex){
						}
					}
				});
				popup.setYesListener(new PopupGroupAdd.OnClickListenerButtonYes() {
					@Override
					public void onConfirm(String groupName) {
						//확인버튼 눌렀을 때
						CallThreadParam cp = new CallThreadParam();
						cp.name = groupName;
						sendRequestWithParam("GROUP_ADD", cp);
						try{
							popup.dismiss();
						}
						catch(Exception ex){
						}
					}
				});
				// Not cancelable, so the back key does not close it and only the two buttons do;
				// the empty cancel listener therefore has nothing to handle.
				popup.setCancelable(false);
				popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
				popup.show();
			}
		});
		//친구목록 배경눌렀을 때 핸들러 등록
		RelativeLayout friendBackLayout = (RelativeLayout) rootView.findViewById(R.id.XID01FRIENDBACKLAYOUT);
		friendBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens X025Activity with group seq 0, the X352 string as the name and the code of
				// ContactGroupType.ALL, the same three extras a row sends for one group.
				// FLAG_ACTIVITY_CLEAR_TOP reuses a running instance in the task and closes the
				// activities above it.
				Intent it1 = new Intent(activity, X025Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it1.putExtra("CONTACTGROUPSEQ", 0l);
				it1.putExtra("CONTACTGROUPNAME", activity.getResources().getString(R.string.X352));
				it1.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
				startActivity(it1);
			}
		});
		// The GET_DATA result fills the lists and reveals contentLayout.
		sendRequest("GET_DATA");
	}

	/**
	 * Each cleanup step has its own try, so a null queue or adapter, as when no load ever
	 * succeeded, does not skip the steps after it; super.onDestroy runs last.
	 */
	@Override
	public void onDestroy() {
		try{
			queueThread.stop(); // 쓰레드 종료
		}
		catch(Exception ex){
		}
		try{
			queueThread.cancel(); // 쓰레드 cancel
		}
		catch(Exception ex){
		}
		try{
			// Destroys the PictureLoader that each current adapter created in its constructor.
			compAdapter.imageLoader.destroy();
		}
		catch(Exception ex){
		}
		try{
			departAdapter.imageLoader.destroy();
		}
		catch(Exception ex){
		}
		try{
			privateAdapter.imageLoader.destroy();
		}
		catch(Exception ex){
		}
		super.onDestroy();
	}
	
	//프로그레스바 보여줌. 사내메신저 재시도
	private void showCompRetryProgress(){
		dismissProgress();
		progressDialog = XProgress.createProgress(activity, "" , "", false, true, cancelListener); // 프로그래스 보여주고
	}
	
	//프로그레스바 보여줌. 부서메신저 재시도
	private void showDepartRetryProgress(){
		dismissProgress();
		progressDialog = XProgress.createProgress(activity, "" , "", false, true, cancelListener); // 프로그래스 보여주고
	}

	//프로그레스바 보여줌. 1:1메신저 재시도
	private void showPrivateRetryProgress(){
		dismissProgress();
		progressDialog = XProgress.createProgress(activity, "" , "", false, true, cancelListener); // 프로그래스 보여주고
	}
	
	//프로그레스를 취소했을 때 호출하는 핸들러. 프로그레스를 닫고 액티비티를 종료한다.
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.postDelayed(new Runnable() {
				public void run() {
					try{
						dismissProgress();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					try{
						((X001Activity)context).finish();
					}
					catch(Exception ex){
					}
				}
			}, 100);
		}
	};
	
	//서비스를 호출한다.
	private void sendRequest(String request){
		// actionName holds the most recently sent request, not the request that completes later.
		// The error path in showAddress() reports the action of the failed request instead.
		this.actionName = request;
		try{
			//큐에 추가할 정보를 담은 오브젝트를 만든다.
			XQueThreadInfoObj objInfo = new XQueThreadInfoObj();
			// The target name must be XFragAddr because showAddress ignores results whose target
			// name differs.
			objInfo.setTargetName("XFragAddr");
			objInfo.setAction(request);
			objInfo.target = this;
			queueThread.enqueue(objInfo); // 큐에 하나 넣는다.
		}
		catch(Exception ex){
		}
	}
	
	//프로그레스까지 보여주며 서비스를 호출한다.
	private void sendRequestWithProgress(String request){
		dismissProgress();
		this.actionName = request;
		progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.X194) , "", false, true, cancelListener); // 프로그래스 보여주고
		try{
			//큐에 추가할 정보를 담은 오브젝트를 만든다.
			XQueThreadInfoObj objInfo = new XQueThreadInfoObj();
			objInfo.setTargetName("XFragAddr");
			objInfo.setAction(request);
			objInfo.target = this;
			queueThread.enqueue(objInfo); // 큐에 하나 넣는다.
		}
		catch(Exception ex){
		}
	}
	
	//파라미터까지 넣으며 서비스를 호출한다.
	private void sendRequestWithParam(String request, CallThreadParam param){
		dismissProgress();
		this.actionName = request;
		progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.X194) , "", false, true, cancelListener); // 프로그래스 보여주고
		try{
			//큐에 추가할 정보를 담은 오브젝트를 만든다.
			XQueThreadInfoObj objInfo = new XQueThreadInfoObj();
			objInfo.setTargetName("XFragAddr");
			objInfo.setAction(request);
			objInfo.target = this;
			objInfo.param = param;
			queueThread.enqueue(objInfo); // 큐에 하나 넣는다.
		}
		catch(Exception ex){
		}
	}
	
	/* =============================
	 * 서비스 요청 객체를 만드는 메소드.
	 * =============================*/
	public final RequestService01_0905_0 createGetDataRequest() throws Exception {
		RequestService01_0905_0 req = new RequestService01_0905_0(((TransBoxApplication) activity.getApplicationContext()).requireUserName());
		return req;
	}

	/**
	 * Sends the user name and the group name typed in the add popup.
	 */
	public final RequestService01_0903_0 createGroupAddRequest(CallThreadParam ctp) throws Exception {
		RequestService01_0903_0 req = new RequestService01_0903_0(((TransBoxApplication) activity.getApplicationContext()).requireUserName(), ctp.name);
		return req;
	}

	/**
	 * Sends the user name and the seq of the row long-pressed in the 1:1 list.
	 */
	public final RequestService01_0904_0 createGroupDeleteRequest(CallThreadParam ctp) throws Exception {
		RequestService01_0904_0 req = new RequestService01_0904_0(((TransBoxApplication) activity.getApplicationContext()).requireUserName(), ctp.seq);
		return req;
	}

	/* =============================
	 * 주소록 이벤트를 처리하는 메소드.
	 * 클라이언트 에러나 서비스 실패시 예외를 만들어 액티비티에 결과 처리를 넘긴다.
	 * =============================*/
	@Override
	public void showAddress(final XQueThreadInfoObj pObj) 
	{
		// Every failure path throws, so the single catch below dismisses the progress, resets the
		// layouts for GET_DATA and reports to the activity. The message is either the client
		// error's text or a prefix followed by the server code.
		try
		{
			//클라이언트 에러인 경우
			if(pObj.getStatus().equals("CLIENT_ERROR")){
				final String msg = pObj.getError().getMessage();
				throw new Exception(msg);
			}
			
			// Entries for another target name, or with an action other than the three below, fall
			// through with no UI change and no dismissed progress.
			if(pObj.getTargetName().equals("XFragAddr")){
				if(pObj.getAction().equals("GET_DATA")){ //주소록 리스트 내용을 구성하는 서비스를 호출하였다.
					RequestService01_0905_0 req = (RequestService01_0905_0) pObj.result;
					//서비스요청이 실패인 경우
					if(req.jsonResult.isSuccess() == false){
						if(req.jsonResult.code != null){
							// This result code switches the screen to the error and empty-state
							// layouts here, and other failures do so in the catch block. Every
							// failure code still goes on to the activity as "x1_01_09_05_0_"
							// followed by the code.
							if (req.jsonResult.code.equals("W01CM0003")) {
								contentLayout.setVisibility(View.GONE);
								errorLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
								emptyStateLayout.setVisibility(View.VISIBLE);
							}
						}
						// A null code concatenates as the text null, so the message then ends in
						// null instead of a code.
						String msg = "x1_01_09_05_0_" + req.jsonResult.code;
						throw new Exception(msg);
					}
					else{ //서비스요청이 성공인 경우
						dismissProgress();
						//사내메신저
						compGroups = new ArrayList<ContactGroup>();
						compGroups.addAll(req.groupsA);
						compRetryButton.setVisibility(View.GONE);
						// An empty list shows the section's empty text; the retry button is hidden
						// either way.
						if(compGroups.size() > 0){
							compEmptyText.setVisibility(View.GONE);
						}
						else{
							compEmptyText.setVisibility(View.VISIBLE);
						}
						compAdapter = new ListAdapterCompList(activity.getApplicationContext(), compGroups, compLabels);
						// The ListView is looked up on every load. setAdapter must come before
						// adjustListHeight, which measures the rows through listView.getAdapter().
						compListView = (ListView) rootView.findViewById(R.id.XID01COMPLIST);
						compListView.setAdapter(compAdapter);
						compAdapter.notifyDataSetChanged();
						adjustListHeight(compListView);
						//부서메신저
						departGroups = new ArrayList<ContactGroup>();
						departGroups.addAll(req.groupsB);
						departRetryButton.setVisibility(View.GONE);
						if(departGroups.size() > 0){
							departEmptyText.setVisibility(View.GONE);
						}
						else{
							departEmptyText.setVisibility(View.VISIBLE);
						}
						departAdapter = new ListAdapterDepartList(activity.getApplicationContext(), departGroups, departLabels);
						departListView = (ListView) rootView.findViewById(R.id.XID01DEPARTLIST);
						departListView.setAdapter(departAdapter);
						departAdapter.notifyDataSetChanged();
						adjustListHeight(departListView);
						//1:1 메신저
						privateGroups = new ArrayList<ContactGroup>();
						privateGroups.addAll(req.groupsC);
						privateRetryButton.setVisibility(View.GONE);
						if(privateGroups.size() > 0){
							privateEmptyText.setVisibility(View.GONE);
						}
						else{
							privateEmptyText.setVisibility(View.VISIBLE);
						}
						privateAdapter = new ListAdapterPrivateList(activity.getApplicationContext(), privateGroups, privateLabels);
						privateListView = (ListView) rootView.findViewById(R.id.XID01PRIVATELIST);
						privateListView.setAdapter(privateAdapter);
						privateAdapter.notifyDataSetChanged();
						adjustListHeight(privateListView);
						// Text typed before this load, or kept across a reload, is applied to the
						// new adapters here. An empty query skips filtering because the new
						// adapters already show every row.
						try{
							String searchText = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
							if(searchText.length() > 0){
								compAdapter.filterByName(searchText);
								departAdapter.filterByName(searchText);
								privateAdapter.filterByName(searchText);
							}
						}
						catch(Exception ex){
						}
						// Only this success path makes contentLayout visible; it starts INVISIBLE
						// in initViews.
						contentLayout.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						emptyStateLayout.setVisibility(View.GONE);
					}
				}
				else if(pObj.getAction().equals("GROUP_ADD")){ //그룹 추가 서비스를 호출하였다.
					RequestService01_0903_0 req = (RequestService01_0903_0) pObj.result;
					//서비스요청이 실패인 경우
					if(req.jsonResult.isSuccess() == false){
						String msg = "x1_01_09_03_0_" + req.jsonResult.code;
						throw new Exception(msg);
					}
					else{ //서비스요청이 성공인 경우
						dismissProgress();
						// The lists are refreshed by a new GET_DATA request, whose success
						// dismisses the dialog opened here.
						sendRequestWithProgress("GET_DATA");
					}
				}
				else if(pObj.getAction().equals("GROUP_DELETE")){ //그룹 삭제 서비스를 호출하였다.
					RequestService01_0904_0 req = (RequestService01_0904_0) pObj.result;
					//서비스요청이 실패인 경우
					if(req.jsonResult.isSuccess() == false){
						String msg = "x1_01_09_04_0_" + req.jsonResult.code;
						throw new Exception(msg);
					}
					else{ //서비스요청이 성공인 경우
						dismissProgress();
						// Same reload as after GROUP_ADD.
						sendRequestWithProgress("GET_DATA");
					}
				}
			}
		}
		catch(Exception ex)
		{//예외처리 블럭
			// For GET_DATA the error and empty-state layouts replace the content, while add and
			// delete failures keep the current lists on screen. Calling equals on the constant
			// keeps a null action from throwing here.
			ex.printStackTrace();
			dismissProgress();
			if("GET_DATA".equals(pObj.getAction())){
				contentLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				emptyStateLayout.setVisibility(View.VISIBLE);
			}
			((X001Activity)context).handleServerResult(activity, "XFragAddr", pObj.getAction(), ex.getMessage());
		}
	}
	
	//리스트뷰 높이를 항목 높이의 합으로 맞춰 모든 항목이 보이게 한다.
	private void adjustListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row for each measurement.
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so each row reports its
			// natural height whatever the list's width.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	//프로그레스창 지우기
	private void dismissProgress(){
		((X001Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// runOnUiThread runs the body at once on the UI thread and posts it from any
					// other thread. A null or already closed dialog is absorbed by the catch.
					progressDialog.dismiss();
				}
				catch(Exception ex){
				}
			}
		});
	}
	
	//1:1 메세지 리스트 아답터
	public class ListAdapterPrivateList extends BaseAdapter {
	    private Context context;

	    /**
	     * This is the very list the fragment passed in, and getCount and getView read it.
	     * filterByName clears and refills it from allItems, the copy taken in the constructor.
	     */
	    private List<ContactGroup> items;   // items to draw

	    private LayoutInflater inflater;
	    private ArrayList<ContactGroup> allItems;
	    public HashMap<Integer, String> labels;
	    public PictureLoader imageLoader;

	    @Override
		public Object getItem(int i) {
			return getItemAt(i);
		}

		/**
		 * Copies items into allItems before any filtering, so allItems keeps the full set for the
		 * adapter's lifetime.
		 */
		public ListAdapterPrivateList(Context context, ArrayList<ContactGroup> items, HashMap<Integer, String> labels)
	    {
	        this.context = context;
	        this.items = items;	
	        inflater = LayoutInflater.from(this.context);

	        allItems = new ArrayList<ContactGroup>();
			allItems.addAll(items);
	        
	        this.labels = labels;
	        
	        imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", 
					                    	"FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL",
					                    	"XHUMAN");
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    public ContactGroup getItemAt(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int i) {
	        // The id is the row position, so it changes when filtering moves a group.
	        return i;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder holder;

	        // A new row inflates layout_002 and stores its two child views in a ViewHolder tag,
	        // and a recycled row reads them back, so every row view must come from this method.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.layout_002, parent, false);

	            holder.icon = (ImageView) convertView.findViewById(R.id.XID01ICON);
	            holder.nameText = (TextView) convertView.findViewById(R.id.XID01GROUPNAME);
		
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // seq, name and type are captured as finals so the listeners keep this row's values.
	        // Each getView call sets new listeners, so a recycled row view gets the values of its
	        // new position.
	        final ContactGroup item = items.get(position);
	        final long seq = item.getGroupSeq();
	        final String name = item.getName();
	        final ContactGroupType type = item.getType();
	        // Rows in this list use the personal icon, while the other two adapters use the
	        // business icon.
	        holder.icon.setImageResource(R.drawable.chatting_portrait_160_personal); //1:1메신저 탭 이미지 세팅
	        holder.nameText.setText(name); //그룹명 세팅

	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The start is posted to the main looper instead of running inside onClick.
					// Any exception from building or starting the intent is printed and dropped.
					Handler delayObj = new Handler(Looper.getMainLooper());
					Runnable runObj = new Runnable() {
						@Override
						public void run() {
							try{
								Intent it1 = new Intent(activity, X025Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								it1.putExtra("CONTACTGROUPSEQ", seq); //그룹 sequence
								it1.putExtra("CONTACTGROUPNAME", name); //그룹명
								it1.putExtra("CONTACTGROUPTYPE", type.getCode());
								startActivity(it1);
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
					delayObj.post(runObj);
				}
			});
	        // Of the three adapters only this one sets a long-click handler, so only 1:1 groups
	        // can be deleted from this screen. Returning true consumes the long press so the click
	        // listener does not also open the group.
	        convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					Handler delayObj = new Handler(Looper.getMainLooper());
					Runnable runObj = new Runnable() {
						@Override
						public void run() {
							try{
								String[] replaceWords = new String[1];
								replaceWords[0] = name;
								// The group name fills the placeholder in the X357 string;
								// replaceWords holds exactly one value.
								String popupTitle = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.X357), replaceWords);
								final PopupQuestion popup = new PopupQuestion(activity, popupTitle);
								popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
									@Override
									public void onClickButtonNo() {
										//취소버튼 눌렀을 때
										try{
											popup.dismiss();
										}
										catch(Exception ex){
										}
									}
								});
								popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
									@Override
									public void onClickButtonYes() {
										//확인버튼 눌렀을 때
										CallThreadParam cp = new CallThreadParam();
										// The row's seq reaches createGroupDeleteRequest through
										// CallThreadParam, and on success the lists reload through
										// GET_DATA.
										cp.seq = seq;
										sendRequestWithParam("GROUP_DELETE", cp);
										try{
											popup.dismiss();
										}
										catch(Exception ex){
										}
									}
								});
								// As with the add popup, only the two buttons close this dialog.
								popup.setCancelable(false);
								popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
									}
								});
								popup.show();
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
					delayObj.post(runObj);
					return true;
				}
			});
	        return convertView;
	    }
	    
	    /* ==========
	     * 필터에 의해 allItems를 검색해 items에 넣는다.
	     * ========== */
	    public void filterByName(String filterVal)
	    {
	        // Worked example: with allItems Sales, Design and Sales Support, the query sa keeps
	        // Sales and Sales Support, and an empty query brings back all three. Matching is a
	        // case-insensitive substring test using the default locale.
	        String name = filterVal.toLowerCase(Locale.getDefault());
			// Clearing items also empties the fragment's privateGroups, since both refer to the
			// same list.
			items.clear();
			if (name.length() == 0) {
				items.addAll(allItems);
			} else {
				for (ContactGroup gg : allItems) {
					if (gg.getName().toLowerCase(Locale.getDefault()).contains(name)) {
						items.add(gg);
					}
				}
			}
			((X001Activity)XFragAddr.this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						notifyDataSetChanged(); //표시내용을 새로고침한다.
						adjustListHeight(privateListView); //필터링된 만큼만 리스트에 표시한다.
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
	    }
	    
	    /**
	     * Caches the row's icon and name views on the row tag so recycled rows skip findViewById.
	     */
	    public class ViewHolder {
			ImageView icon;
			TextView nameText;
		}
	}
	
	//부서메시지 리스트 아답터
	public class ListAdapterDepartList extends BaseAdapter {
	    private Context context;

	    /**
	     * Same sharing as in the 1:1 adapter: items is departGroups itself, and filterByName
	     * refills it from allItems.
	     */
	    private List<ContactGroup> items;   // items to draw

	    private LayoutInflater inflater;
	    private ArrayList<ContactGroup> allItems;
	    public HashMap<Integer, String> labels;
	    public PictureLoader imageLoader;

	    @Override
		public Object getItem(int i) {
			return getItemAt(i);
		}

		public ListAdapterDepartList(Context context, ArrayList<ContactGroup> items, HashMap<Integer, String> labels)
	    {
	        this.context = context;
	        this.items = items;	
	        inflater = LayoutInflater.from(this.context);

	        allItems = new ArrayList<ContactGroup>();
			allItems.addAll(items);
	        
	        this.labels = labels;
	        
	        imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", 
					                    	"FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL",
					                    	"XHUMAN");
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    public ContactGroup getItemAt(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder holder;

	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.layout_002, parent, false);

	            holder.icon = (ImageView) convertView.findViewById(R.id.XID01ICON);
	            holder.nameText = (TextView) convertView.findViewById(R.id.XID01GROUPNAME);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        final ContactGroup item = items.get(position);
	        final long seq = item.getGroupSeq();
	        final String name = item.getName();
	        final ContactGroupType type = item.getType();
	        holder.icon.setImageResource(R.drawable.chatting_portrait_160_business); //부서메신저 탭 이미지 세팅
	        holder.nameText.setText(name); //그룹명 세팅

	        // Opens the group directly inside onClick, unlike the 1:1 list, which posts the start
	        // to the main looper. There is no long-click handler, so department groups cannot be
	        // deleted here.
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it1 = new Intent(activity, X025Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it1.putExtra("CONTACTGROUPSEQ", seq); //그룹 sequence
					it1.putExtra("CONTACTGROUPNAME", name); //그룹명
					it1.putExtra("CONTACTGROUPTYPE", type.getCode());
					startActivity(it1);
				}
			});

	        return convertView;
	    }
	    
	    /* ==========
	     * 필터에 의해 allItems를 검색해 items에 넣는다.
	     * ========== */
	    public void filterByName(String filterVal)
	    {
	        // Same filtering as the 1:1 adapter, after which the department list is re-measured so
	        // its height fits the matching rows.
	        String name = filterVal.toLowerCase(Locale.getDefault());
			items.clear();
			if (name.length() == 0) {
				items.addAll(allItems);
			} else {
				for (ContactGroup gg : allItems) {
					if (gg.getName().toLowerCase(Locale.getDefault()).contains(name)) {
						items.add(gg);
					}
				}
			}
			((X001Activity)XFragAddr.this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						notifyDataSetChanged(); //표시내용을 새로고침한다.
						adjustListHeight(departListView); //필터링된 만큼만 리스트에 표시한다.
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
	    }
	    
	    public class ViewHolder {
			ImageView icon;
			TextView nameText;
		}
	}
	
	//회사메시지 리스트 아답터
	public class ListAdapterCompList extends BaseAdapter {
	    private Context context;

	    /**
	     * items is compGroups itself, and allItems is the unfiltered copy.
	     */
	    private List<ContactGroup> items;   // items to draw

	    private LayoutInflater inflater;
	    private ArrayList<ContactGroup> allItems;
	    public HashMap<Integer, String> labels;
	    public PictureLoader imageLoader;

	    @Override
		public Object getItem(int i) {
			return getItemAt(i);
		}

		public ListAdapterCompList(Context context, ArrayList<ContactGroup> items, HashMap<Integer, String> labels)
	    {
	        this.context = context;
	        this.items = items;	
	        inflater = LayoutInflater.from(this.context);

	        allItems = new ArrayList<ContactGroup>();
			allItems.addAll(items);
	        
	        this.labels = labels;
	        
	        imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", 
					                    	"FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL",
					                    	"XHUMAN");
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    public ContactGroup getItemAt(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder holder;

	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.layout_002, parent, false);

	            holder.icon = (ImageView) convertView.findViewById(R.id.XID01ICON);
	            holder.nameText = (TextView) convertView.findViewById(R.id.XID01GROUPNAME);
		
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        final ContactGroup item = items.get(position);
	        final long seq = item.getGroupSeq();
	        final String name = item.getName();
	        final ContactGroupType type = item.getType();
	        holder.icon.setImageResource(R.drawable.chatting_portrait_160_business); //사내메신저 탭 이미지 세팅
	        holder.nameText.setText(name); //그룹명 세팅

	        // Same click handling as the department list, with the same three extras and no
	        // delete.
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it1 = new Intent(activity, X025Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it1.putExtra("CONTACTGROUPSEQ", seq); //그룹 sequence
					it1.putExtra("CONTACTGROUPNAME", name); //그룹명
					it1.putExtra("CONTACTGROUPTYPE", type.getCode());
					startActivity(it1);
				}
			});

	        return convertView;
	    }
	    
	    /* ==========
	     * 필터에 의해 allItems를 검색해 items에 넣는다.
	     * ========== */
	    public void filterByName(String filterVal)
	    {
	        // Same matching as the other adapters; an empty query adds back every group from
	        // allItems in its original order.
	        String name = filterVal.toLowerCase(Locale.getDefault());
			items.clear();
			if (name.length() == 0) {
				items.addAll(allItems);
			} else {
				for (ContactGroup gg : allItems) {
					if (gg.getName().toLowerCase(Locale.getDefault()).contains(name)) {
						items.add(gg);
					}
				}
			}
			((X001Activity)XFragAddr.this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						notifyDataSetChanged(); //표시내용을 새로고침한다.
						adjustListHeight(compListView); //필터링된 만큼만 리스트에 표시한다.
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
	    }
	    
	    public class ViewHolder {
			ImageView icon;
			TextView nameText;
		}
	}
	
	/**
	 * Carries one request's input onto the queue. GROUP_ADD sets only name and GROUP_DELETE sets
	 * only seq, so the other field keeps its default of null or 0.
	 */
	public class CallThreadParam
	{
		public long seq;
		public String name;
	}
	
}
