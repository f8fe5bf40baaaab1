/*
 * Shows the key requests of one box, given by the BOXCODE intent extra, in a paged list, and lets
 * the user accept a pending request. List loads and accepts run as actions enqueued on an
 * XQueThread with this activity as target. Each action's result arrives in handleQueueResult,
 * which hands list pages to applyOlderList or applyNewerList and marks accepted rows. Paging state
 * is shared through isLoading, which gates scroll-triggered loads, and through newestTimestamp and
 * oldestTimestamp, which feed the two list request builders. Accepting decrypts the box key with
 * this account's private key, or with a restored account key, and encrypts it again with the
 * requester's public key.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKeyDecryptFailException;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040o_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0609_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d01_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d02_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountProfileInfo;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.KeyRequestListItem;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyRequestStatus;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

public class X022Activity extends XBasicAppCompatActivity implements AbsListView.OnScrollListener {
    /**
     * Holds the action most recently enqueued by sendRequest or startAcceptRequest.
     */
    private String currentAction = "";
	private Activity activity = this;
	private Utility utility = null;
	private XQueThread queThread = null;
	/**
	 * Created on the UI thread, so runnables posted by cancelListener run there.
	 */
	private Handler handler = new Handler();
	private PullToRefreshListView listView = null;
	private ListViewAdapter adapter = null;
	private ArrayList<KeyRequestListItem> items = null;
	private LayoutInflater inflater = null;
	private View footerView = null;
	private LinearLayout loadingLayout = null;
	private LinearLayout errorLayout = null;
	private Button retryButton = null;
	private LinearLayout emptyLayout = null;
	private boolean firstLoad = true;
	private String boxCode = "";
	/**
	 * Passed as the page size to every list request.
	 */
	private final int pageSize = 20;
	private String defaultKey = "-1";
	/**
	 * Starts true so onScroll cannot start a load before onCreate has finished wiring the list. It
	 * also stays true after an empty older page or a failed load, which stops further scroll loads
	 * until the retry button is pressed.
	 */
	private boolean isLoading = true;
	private XProgress progressDialog;

	/**
	 * Both cursors are set from the seq of the first and last list items after each non-empty
	 * page. They stay -1 until the first page arrives.
	 */
	private long newestTimestamp = -1;
	private long oldestTimestamp = -1;
	/**
	 * Read from the AccountKeyIdToDecrypt extra and used only by the restored-key path in
	 * createAcceptRequest.
	 */
	private String accountKeyIdToDecrypt = "";
	private boolean restoreChecked = false;
	/**
	 * Set only when createAcceptRequest falls back to a restored account key.
	 */
	private CommonAccountKeyRestore restoredAccountKey = null;

	/**
	 * Builds the list and its footer, which has three states: loading, error with retry, and
	 * empty. Pull-to-refresh asks for newer items, and reaching the bottom asks for older ones.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x022_main);

        utility = new Utility(activity);
        queThread = new XQueThread(activity,activity.getApplicationContext());
        boxCode = getIntent().getStringExtra("BOXCODE");
        // A missing extra becomes an empty string, so list requests never get a null box code.
        boxCode = utility.nullToEmpty(boxCode);
        accountKeyIdToDecrypt = utility.nullToEmpty(getIntent().getStringExtra("AccountKeyIdToDecrypt"));

        //title
        TextView titleTextView = (TextView) findViewById(R.id.x022_titletextview);
        titleTextView.setText(utility.getStringResource(R.string.x022_titletextview_str4048));

		ImageButton backButton = (ImageButton)activity.findViewById(R.id.x007_closebt);
		View.OnClickListener backButtonClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		backButton.setOnClickListener(backButtonClickListener);

      //리스트뷰, 어댑터 핸들링
        items = new ArrayList<KeyRequestListItem>();

        // The adapter and the activity share the same items list, so appends in applyOlderList and
        // applyNewerList appear after notifyDataSetChanged.
        listView = (PullToRefreshListView) activity.findViewById(R.id.fragmentallbox_listview2);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The runnable is called directly on the refresh callback's thread, not posted. It
                // only enqueues work.
                Runnable task = new Runnable() {
                    public void run() {
                        loadNewerItems();
                    }
                };
                //실행
                task.run();
            }
        });

        adapter = new ListViewAdapter(this, activity, items);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        //하단 로딩 영역
        footerView = inflater.inflate(R.layout.fragmentallbox_footerview, null, false);

        loadingLayout = (LinearLayout) footerView.findViewById(R.id.fragmentallbox_loadinglayout);
        loadingLayout.setVisibility(View.VISIBLE);

        errorLayout = (LinearLayout) footerView.findViewById(R.id.fragmentallbox_endlayout);
        errorLayout.setVisibility(View.GONE);

        retryButton = (Button) footerView.findViewById(R.id.fragmentallbox_retrybutton);
        // Retry puts the footer back into the loading state and asks again for the page that
        // failed. loadOlderItems sets isLoading back to true.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadOlderItems();
            }
        });

        emptyLayout = (LinearLayout) footerView.findViewById(R.id.x022_emptylayout);
        emptyLayout.setVisibility(View.GONE);
        
       //리스트 설정 & 리스너 등록
        listView.getRefreshableView().addFooterView(footerView);
        listView.getRefreshableView().setOnScrollListener(this);
        
        ((ListView)listView.getRefreshableView()).setAdapter(adapter);
        
        // the scroll listener requests the first page once loading is allowed
        isLoading = false;
    }

	/**
	 * Unlike loadOlderItems, this leaves isLoading unchanged, so a pull-to-refresh can be enqueued
	 * while an older page is still pending.
	 */
	private void loadNewerItems() {
		sendRequest("GET_LIST_UP");
	}

	/**
	 * Sets isLoading first so further onScroll calls do not enqueue the same page again before it
	 * returns.
	 */
	private void loadOlderItems() {
    	isLoading = true;
    	sendRequest("GET_LIST");
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
		// Each teardown step has its own try, so a failure in one does not skip the others or
		// super.onDestroy.
		try{
			queThread.stop();
		}catch(Exception e){}
		try{
			queThread.cancel();
		}catch(Exception e){}
		try{
			adapter.imageLoader.destroy();
        }catch(Exception e){}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the next older page once the last rows come into view. For example, firstVisibleItem
     * 15, visibleItemCount 5 and totalItemCount 20 gives 15 >= 15, so a load starts. A list with
     * no rows at all returns early.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isLoading == false) {
            if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                if (totalItemCount == 0 ) return;
                if (isLoading == false) {
                    loadOlderItems();
                }
            }
        }
    }

    // Custom Adapter 클래스
    public class ListViewAdapter extends BaseAdapter {
        /**
         * items is the activity's list itself, not a copy, and all reads go through it.
         */
        private Activity activity;
        private Context context;
        private List<KeyRequestListItem> items = null;
        private ArrayList<KeyRequestListItem> itemsCopy;
        private LayoutInflater inflater;
		public PictureLoader imageLoader;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ListViewAdapter(Activity activity, Context context, List<KeyRequestListItem> items) {
            super();
            this.activity = activity;
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
            itemsCopy = new ArrayList<KeyRequestListItem>();
            itemsCopy.addAll(this.items);
			// The loader is destroyed in onDestroy.
			this.imageLoader = new PictureLoader(this.context,"transbox/image/cacheimg","INTERNET_ONLY","FRAG","NO_CACHE","NO_HEIGHT_CONTROL","XHUMAN");
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public KeyRequestListItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, so ids move when newer items are prepended.
            return position;
        }

        /**
         * Uses the view holder pattern. A recycled row keeps its views, so every field is set
         * again here, including the action button's visibility in every status branch.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.x022_convertview, parent, false);
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.x022_thumbnail);
                holder.nameText = (TextView)convertView.findViewById(R.id.x022_nametext);
                holder.infoText = (TextView)convertView.findViewById(R.id.x022_infotext);
                holder.dateText = (TextView)convertView.findViewById(R.id.x022_datetext);
                holder.statusText = (TextView)convertView.findViewById(R.id.x022_statustext);
                holder.actionButton = (Button)convertView.findViewById(R.id.x022_actionbutton);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
                    
            final KeyRequestListItem item = items.get(position);
            final long requestId = item.getSeq();
            final long regDate = item.getCreatedAt();
            final KeyRequestStatus status = item.getStatus();
            AccountProfileInfo accountProfileInfo = item.getProfile();
            final String thumbnailUrlFragment = accountProfileInfo.getThumbnailUrlFragment();
            final String accountId = accountProfileInfo.getAccountId();
            final String accountName = accountProfileInfo.getAccountName();
            final String accountType1 = accountProfileInfo.getDetailInfo1();
            final String accountType2 = accountProfileInfo.getDetailInfo2();;
            final String accountType3 = accountProfileInfo.getDetailInfo3();
            final String accountType4 = accountProfileInfo.getDetailInfo4();
            final String accountType5 = accountProfileInfo.getDetailInfo5();
            
            try {
            	holder.nameText.setVisibility(View.VISIBLE);
            	holder.infoText.setVisibility(View.VISIBLE);
            	holder.dateText.setVisibility(View.VISIBLE);
            	holder.statusText.setVisibility(View.VISIBLE);
            	// Clears a click listener a recycled row may still carry.
            	convertView.setOnClickListener(null);
            	
    			// The placeholder is set before the asynchronous load, so a recycled row does not
    			// show the previous row's picture while the new one loads.
    			holder.thumbnail.setImageResource(R.drawable.picload_placeholder_xhuman);
				String publicUrl = getApp().getUrl() + "/0a/02/05/0/";
				this.imageLoader.displayImage(publicUrl + thumbnailUrlFragment,activity,holder.thumbnail);
    			String name1 = accountName;
    			String name2 = accountId;
    			// Fills the name resource's placeholders with the account name, then the account
    			// id, in that order.
    			String[] replacements = {name1,name2};
    			String name = activity.getResources().getString(R.string.x022_name_str1);
    			name = ResourceStringUtil.replacePlaceholders(name,replacements);
            	utility.setHtmlText(holder.nameText, name);
            	
    			String info1 = accountType1;
    			if (info1 == null) info1 = "---";
    			String info2 = accountType2;
    			if (info2 == null) info2 = "---";
    			String info3 = accountType3;
    			if (info3 == null) info3 = "---";
    			// Only the first three detail fields are shown, and null ones are shown as "---".
    			// For example, "A", null and "C" give "A / --- / C".
    			String info = info1 + " / " + info2 + " / " + info3;
            	holder.infoText.setText(info);
            	// getCreatedAt is scaled by 1000 before formatting, so 1234 becomes 1234000.
            	String regDateFormatted = ((TransBoxApplication)getApplicationContext()).formatDateTime(regDate * 1000);
            	String date = activity.getResources().getString(R.string.x022_date_str101);
            	date = ResourceStringUtil.replacePlaceholder(date,regDateFormatted);
            	utility.setHtmlText(holder.dateText,date);
            	String st = "";
            	// Only a request still in the ING status gets a visible button. It captures this
            	// row's request id, account id and position for the confirm dialog. A status that
            	// matches no branch leaves the status text empty.
            	if (status.getCode() == KeyRequestStatus.ING.getCode()) {
            		st = activity.getResources().getString(R.string.x022_st_str4050);
            		holder.actionButton.setVisibility(View.VISIBLE);
            		holder.actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAcceptConfirm(requestId, accountId, position);
						}
					});
            	}else if (status.getCode() == KeyRequestStatus.ACCEPT.getCode()) {
            		st = activity.getResources().getString(R.string.x022_st_str4049);
            		holder.actionButton.setVisibility(View.GONE);
            	}else if (status.getCode() == KeyRequestStatus.REJECT.getCode()) {
            		st = activity.getResources().getString(R.string.x022_st_str4052);
            		holder.actionButton.setVisibility(View.GONE);
            	}else if (status.getCode() == KeyRequestStatus.PERMISSION_DELETE.getCode()) {
            		st = activity.getResources().getString(R.string.x022_st_str4051);
            		holder.actionButton.setVisibility(View.GONE);
            	}else {
            		holder.actionButton.setVisibility(View.GONE);
            	}
            	utility.setHtmlText(holder.statusText, st);
            }catch(Exception e){
            	e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag so findViewById runs only when a row is
         * inflated.
         */
        public class ViewHolder {
        	ImageView thumbnail;
            TextView nameText;
            TextView infoText;
            TextView dateText;
            TextView statusText;
            Button actionButton;
        }
    }
    
    /**
     * Asks for confirmation with the requester's account id in the message. Only Yes starts the
     * accept. setCancelable(false) keeps the back key from closing the dialog, so the buttons are
     * the only way out.
     */
    private void showAcceptConfirm(final long requestId, final String accountId, final int position) {
    	String msg = getFormattedResource(R.string.x012_askmsg_str3959,accountId);
    	final PopupQuestion popupQuestion = new PopupQuestion(activity, msg);
        popupQuestion.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
            @Override
            public void onClickButtonNo() {             
                try {
                	popupQuestion.dismiss();
                } catch (Exception e) {
                }
            }
        });
        popupQuestion.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
            @Override
            public void onClickButtonYes() {
            	CallThreadParam castParam = new CallThreadParam();
    			castParam.requestId = requestId;
    			castParam.accountId = accountId;
    			castParam.position = position;
            	startAcceptRequest("ACCEPT_REQUESTKEY",castParam);
            }
        });
        popupQuestion.setCancelable(false);
        popupQuestion.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
        popupQuestion.show();
    }

	/**
	 * Carries the row's request id, account id and position through the queue. It comes back in
	 * the accept result as x022Param.
	 */
	public class CallThreadParam{
		public long requestId;
		public String accountId;
		public int position;
	}
    
  //progress 취소 시 잠시 후 닫는다.
  	DialogInterface.OnCancelListener cancelListener=new DialogInterface.OnCancelListener() {
  		// Dismissal happens 100 ms after the progress dialog is cancelled, through the UI-thread
  		// handler.
  		@Override
  		public void onCancel(DialogInterface dialog) {
  			// popup 취소
  			handler.postDelayed(new Runnable(){
  				@Override
  				public void run() {
  					try{
  						dismissProgress();
  					}catch(Exception e){
  						e.printStackTrace();
  					}
  				}
  			}, 100);
  		}
  	};
    
	/**
	 * Exceptions from building or enqueueing the item are ignored.
	 */
	private void sendRequest(String action) {
		currentAction = action;
		try {
            XQueThreadInfoObj queThreadInfoObj = new XQueThreadInfoObj();
            queThreadInfoObj.setTargetName("X022Activity");
            queThreadInfoObj.setAction(action);
            queThreadInfoObj.target = this;
            queThread.enqueue(queThreadInfoObj);
		} catch (Exception e) {
		}
	}
    
	/**
	 * Any earlier progress dialog is closed before a new one is created, so the field never loses
	 * track of an open dialog.
	 */
	private void startAcceptRequest(String action, CallThreadParam castParam) {
		
		dismissProgress();
		
		currentAction = action;

		String title = getResources().getString(R.string.x007_str4067);
    	progressDialog = XProgress.createProgress(activity, title, "", false, true, cancelListener);

		try {
            XQueThreadInfoObj queThreadInfoObj = new XQueThreadInfoObj();
            queThreadInfoObj.setTargetName("X022Activity");
            queThreadInfoObj.setAction(action);
            queThreadInfoObj.target = activity;
            queThreadInfoObj.param = castParam;
            queThread.enqueue(queThreadInfoObj);
		} catch (Exception e) {
		}
	}
    
    /**
     * Asks for one page before oldestTimestamp, with -1 in the other bound. Before the first page
     * both cursors are -1.
     */
    public RequestService01_0d01_1 createOlderListRequest() throws Exception {
    	RequestService01_0d01_1 r = null;
    	TransBoxApplication app = ((TransBoxApplication) getApplicationContext());
    	String userId = app.requireUserName();
		r = new RequestService01_0d01_1(userId, boxCode, -1, oldestTimestamp, pageSize);
    	return r;
    }

	/**
	 * The mirror of createOlderListRequest: newestTimestamp fills the first bound and -1 the
	 * second.
	 */
	public RequestService01_0d01_1 createNewerListRequest() throws Exception {
		RequestService01_0d01_1 r = null;
		TransBoxApplication app = ((TransBoxApplication) getApplicationContext());
		String userId = app.requireUserName();
		r = new RequestService01_0d01_1(userId, boxCode, newestTimestamp, -1, pageSize);
		return r;
	}


	/**
	 * Builds the accept request in three steps: obtain the plain box key, fetch the requester's
	 * public key, then encrypt the box key for the requester. Each failure is thrown with a
	 * message built from a prefix and a server code. For example, code E1 from the key fetch gives
	 * "x1_01_06_09_0_E1".
	 */
	public RequestService01_0d02_0 createAcceptRequest(CallThreadParam castParam) throws Exception {

		//this account's private key
		TB01App tb01App = ((TransBoxApplication) getApplicationContext()).getTB01App();
		AccountKey accountKey = tb01App.getKeyInfo(tb01App.getSession().userId);
		PrivateKey accountPrivateKey = accountKey.getPrivateKey();
		// The account name of this user's key is what is sent as the key id for the box key
		// lookup.
		String hostAccountKeyId = accountKey.getAccountName();

		//receiver's info
		RequestService01_0d02_0 listener;       		     

		// resultC and resultB of this request are read as the box key cipher text and its numeric
		// encryption type code.
		RequestService01_0609_0 r0 = new RequestService01_0609_0(((TransBoxApplication) getApplicationContext()).requireUserName(),hostAccountKeyId,boxCode);
		byte[] boxKeyPlain = null;
		if (r0.jsonResult.isSuccess()) {
			String boxKeyCipher = r0.resultC;
			String encType = r0.resultB;
			try{
				BoxKey boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(encType)),boxKeyCipher,accountPrivateKey);
				boxKeyPlain = boxKey.getKey();
			}catch(BoxKeyDecryptFailException e){
				// A decrypt failure with this account's own key becomes the fixed message
				// "xnotiboxkeydecryptfail".
				throw new Exception("xnotiboxkeydecryptfail");
			}
		}else {
			// Only the server code W01060901 leads to the restored-key path. Any other failure
			// code is thrown at once.
			if ((r0.jsonResult.code != null) && (r0.jsonResult.code.equals("W01060901"))) {
				//복구한 계정 키로 boxKey 를 다시 가져온다
				RequestService01_040o_0 rK = new RequestService01_040o_0(activity, accountKeyIdToDecrypt);
				if(rK.result.isSuccess()){
					// Kept in a field, and its key id and private key are used for the second box
					// key lookup.
					restoredAccountKey = rK.restoredKey;
					//복구한 개인키로 boxKey 를 복호화한다
					RequestService01_0609_0 r1 = new RequestService01_0609_0(((TransBoxApplication) getApplicationContext()).requireUserName(),restoredAccountKey.getKeyId(),boxCode);
					
					if(r1.jsonResult.isSuccess()){	
						String boxKeyCipher = r1.resultC;
						String encType = r1.resultB;
						try{
							BoxKey boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(encType)),boxKeyCipher,restoredAccountKey.getPrivateKey());
							boxKeyPlain = boxKey.getKey();
						}catch(BoxKeyDecryptFailException e){
							throw new Exception(e.getMessage());
						}
					}else{
						throw new Exception("x1_01_06_09_0_" + r1.jsonResult.code);
					}
					
				}else{
					throw new Exception("x1_01_04_0o_0_" + rK.result.code);
				}
			}else{
				throw new Exception("x1_01_06_09_0_" + r0.jsonResult.code);
			}
		}

		// From here on, every path above has either set boxKeyPlain or thrown.
		RequestService01_0204_0 r2 = new RequestService01_0204_0(((TransBoxApplication) getApplicationContext()).requireUserName(),castParam.accountId,KeyFormType.MODULUS_N_EXPONENT);
		if (r2.accountKeyJson == null) {
        	String err = "" + castParam.accountId;
        	// The error is thrown only when the account id is not empty. With an empty id,
        	// execution goes on to getAccountPublicKey.
        	if (err.length() > 0) {
        		String message = getResources().getString(R.string.x_boxing_no_public_key);
        		err = message + "\n\n" + err;
        		throw new Exception(err);
        	}
		}
		AccountPublicKey accountPublicKey = r2.getAccountPublicKey();

		ViewerBoxKeyInfoForBoxing viewerBoxKeyInfoForBoxing = new ViewerBoxKeyInfoForBoxing();

		viewerBoxKeyInfoForBoxing.keySeq = accountPublicKey.getKeySeq();

		viewerBoxKeyInfoForBoxing.ownerType = accountPublicKey.getOwnerType();

		//공개키
		viewerBoxKeyInfoForBoxing.publicKey = accountPublicKey.getPublicKey();					

		// The checksum and signer fields are sent empty or zero. Only the key seq, owner type,
		// public key, encryption type, label and encrypted key carry values.
		viewerBoxKeyInfoForBoxing.checksum = null;

		viewerBoxKeyInfoForBoxing.signTime = 0;

		viewerBoxKeyInfoForBoxing.signerId = 0;

		viewerBoxKeyInfoForBoxing.signerKeyType = 0;

		//공개키 암호화 기법
		viewerBoxKeyInfoForBoxing.encryptType = EncryptType.RSA2048.getCode();

		//뷰어가 확인하는 개인 계정 라벨
		switch (viewerBoxKeyInfoForBoxing.ownerType) {
		case NON_MEMBER:				
			throw new Exception("undefined case");
		case B2C_MEMBER:								
		case B2B_MEMBER:
			viewerBoxKeyInfoForBoxing.accountName = accountPublicKey.getLabel();
			break;
		case B2B_SA_ADK:
		case B2B_DECRYPT_TREE:
			throw new Exception("undefined case");
		}

		// The box key is encrypted with the requester's public key and sent Base64-encoded, so
		// only the holder of the matching private key can recover it.
		byte[] boxKeyCipher = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(boxKeyPlain,viewerBoxKeyInfoForBoxing.publicKey);	
		String boxKeyCipher64 = org.spongycastle.util.encoders.Base64.toBase64String(boxKeyCipher);
		viewerBoxKeyInfoForBoxing.encryptedKey = boxKeyCipher64;

		TransBoxApplication app = ((TransBoxApplication) getApplicationContext());
		String userName = app.requireUserName();
		// The request id is sent as a string, and castParam rides along so the result can find the
		// row again.
		listener = new RequestService01_0d02_0(userName, String.valueOf(castParam.requestId), viewerBoxKeyInfoForBoxing, castParam);

		return listener;
	}

	/**
	 * Called with the queue result for each action enqueued by this class. A client-side error is
	 * turned into an Exception so that all failures reach the same catch. The catch switches the
	 * footer to the retry state, except for the accept action.
	 */
	public void handleQueueResult(XQueThreadInfoObj queThreadInfoObj) {

		// A client error is rethrown with the message of the queue's stored error. Dispatch is
		// then by target name and action.
		try{

            if (queThreadInfoObj.getStatus().equals("CLIENT_ERROR")){
            	//exception
            	Throwable t = queThreadInfoObj.getError();
            	throw new Exception(t.getMessage());
			}

            if (queThreadInfoObj.getTargetName().equals("X022Activity") && queThreadInfoObj.getAction().equals("GET_LIST")) {
            	RequestService01_0d01_1 r = (RequestService01_0d01_1)queThreadInfoObj.result;
            	applyOlderList(r);
            }else if (queThreadInfoObj.getTargetName().equals("X022Activity") && queThreadInfoObj.getAction().equals("GET_LIST_UP")) {
            	RequestService01_0d01_1 r = (RequestService01_0d01_1)queThreadInfoObj.result;
            	applyNewerList(r);
            }else if (queThreadInfoObj.getTargetName().equals("X022Activity") && queThreadInfoObj.getAction().equals("ACCEPT_REQUESTKEY")) {
            	RequestService01_0d02_0 r = (RequestService01_0d02_0)queThreadInfoObj.result;
            	// The progress dialog is closed before checking success, so it also closes when
            	// the accept fails.
            	dismissProgress();
            	if (r.result.isSuccess()) {
    				int position = r.x022Param.position;
    				// position is the row captured when the dialog was opened. A newer-items
    				// refresh may have prepended rows since then, so the row is looked up again
    				// by request id.
    				for (int i = 0; i < items.size(); i++) {
    					if (items.get(i).getSeq() == r.x022Param.requestId) {
    						position = i;
    						break;
    					}
    				}
    				// If no row matches the request id, the captured position is used. For
    				// example, a request accepted at position 2 moves to 5 after three newer rows
    				// are prepended, and the loop finds it at 5.
    				KeyRequestListItem item = items.get(position);
    				item.status = KeyRequestStatus.ACCEPT;
    				items.set(position, item);
            		adapter.notifyDataSetChanged();
            	}else{
        			String s = "x1_01_0d_02_0_" + r.result.code;
        			throw new Exception(s);
				}
            }

		}catch(Exception e){
			e.printStackTrace();
			// The action of the failed result is used, since a list load and an accept can
			// overlap.
			handleServerResult(activity, "X022Activity",queThreadInfoObj.getAction(), e.getMessage());
            	// A failed accept leaves the footer alone. A failed list load shows retry and sets
            	// isLoading to true, which stops scroll loads until retry is pressed.
            	if (!queThreadInfoObj.getAction().equals("ACCEPT_REQUESTKEY")) {
            		//에러 메시지
                	loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                	isLoading = true;
            	}
		}
	}
	
	/**
	 * Appends one older page in server order and moves both cursors. A non-empty page re-enables
	 * scroll loading. An empty page hides the spinner and keeps isLoading true, which marks the
	 * end of the list.
	 */
	private void applyOlderList(RequestService01_0d01_1 r) throws Exception {
		
		try{
			// Ends any pull-to-refresh animation. Failures there are ignored so the page is still
			// applied.
			listView.onRefreshComplete();
		}catch(Exception e){}
		emptyLayout.setVisibility(View.GONE);
		if (r != null) {
			if (r.result.isSuccess()) {
				List<KeyRequestListItem> objs = r.items;
				if (objs.size() > 0) {
					for (int i=0; i<objs.size(); i++) {
						KeyRequestListItem obj = objs.get(i);
						items.add(obj);
					}
					newestTimestamp = items.get(0).getSeq();
					oldestTimestamp = items.get(items.size() - 1).getSeq();
	            	adapter.notifyDataSetChanged();
	            	isLoading = false;
				}
            	//페이징
            	if (objs.size() == 0) {
                	loadingLayout.setVisibility(View.GONE);
                	isLoading = true;
            	}
            	// The empty message can appear only on the very first page. Later empty pages just
            	// end paging.
            	if (firstLoad) {
	            	if (objs != null && objs.size() == 0) {
	            		emptyLayout.setVisibility(View.VISIBLE);
	            	}else {
	            		emptyLayout.setVisibility(View.GONE);
	            	}
            		firstLoad = false;
            	}
			}else {
				loadingLayout.setVisibility(View.GONE);
	            errorLayout.setVisibility(View.VISIBLE);
	            emptyLayout.setVisibility(View.GONE);
            	isLoading = true;
    			// The footer is already in the error state when this is thrown, and the catch in
    			// handleQueueResult then reports the code through handleServerResult.
    			String s = "x1_01_0d_01_1_" + r.result.code;
    			throw new Exception(s);
            }
		}else {
			// A null result shows the retry footer without throwing, so handleServerResult is not
			// called for it.
			loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        	isLoading = true;
		}
	}

	/**
	 * Prepends newer items and moves both cursors. A non-empty result sets isLoading to false,
	 * which re-enables older loads even after an empty older page had stopped them.
	 */
	private void applyNewerList(RequestService01_0d01_1 r) throws Exception {
		
		try{
			listView.onRefreshComplete();
		}catch(Exception e){}
		emptyLayout.setVisibility(View.GONE);
		if (r != null) {
			if (r.result.isSuccess()) {
				List<KeyRequestListItem> objs = r.items;
				if (objs.size() > 0) {
					// Inserting from the last item back to the first keeps server order at the
					// top. For example, [A, B, C] goes in as C, then B, then A at index 0, which
					// gives A, B, C followed by the old rows.
					for (int i=objs.size(); i>0; i--) {
						KeyRequestListItem obj = objs.get(i-1);
						items.add(0,obj);
					}
					newestTimestamp = items.get(0).getSeq();
					oldestTimestamp = items.get(items.size() - 1).getSeq();
	            	adapter.notifyDataSetChanged();
	            	isLoading = false;
				}
            	//페이징
            	if (objs.size() == 0 && items.size() == 0) {
                	loadingLayout.setVisibility(View.GONE);
                	isLoading = true;
            	}
			}else {
				loadingLayout.setVisibility(View.GONE);
	            errorLayout.setVisibility(View.VISIBLE);
	            emptyLayout.setVisibility(View.GONE);
            	isLoading = true;
    			String s = "x1_01_0d_01_1_" + r.result.code;
    			throw new Exception(s);
            }
		}else {
			loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        	isLoading = true;
		}
	}
	
	
	/**
	 * The dismiss runs through runOnUiThread, so it works from any caller. Before the first
	 * accept, progressDialog is null, and the resulting exception is caught and ignored.
	 */
	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					progressDialog.dismiss();
				}catch(Exception e){}
			}
		});
	}

}
