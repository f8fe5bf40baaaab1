/*
 * Shows the accounts of one contact group in a filterable, checkable list and returns the checked
 * entries to the caller. onCreate reads the group from the intent extras, wires the buttons and
 * search box, and calls loadData, which shows a progress dialog and queues a GET_DATA job on an
 * XQueThread. onDataResult then checks the target name and action, copies the returned accounts
 * and builds a ListAdapterAddressUsersList. Typing in the search box runs one of the adapter's
 * four filters, chosen by searchType, which setSearchType changes from a popup. The adapter's
 * selectedUsers map is shared state: check boxes write it, and finishWithSelection hands its
 * values to the application object before finishing with RESULT_OK, or finishes with
 * RESULT_CANCELED when nothing is checked.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
 * Extends XBasicAppCompatActivity, whose handleServerResult receives every failure caught in
 * onDataResult.
 */
public class X018Activity extends XBasicAppCompatActivity {
	
	/**
	 * Holds the action of the last loadData call; onDataResult passes it to handleServerResult
	 * when a request fails.
	 */
	private String 			requestTag 						= "";
	private Activity 		activity						= this;
	private XQueThread 	queueThread						= null;
	private Utility 		utility							= null;
	/**
	 * Created with no looper argument, so it posts to the thread that builds the activity; the
	 * cancel listener and the popup selections use it for short delays.
	 */
	private Handler 		handler 						= new Handler();
	private ScrollView 		scrollView						= null;
	/**
	 * Replaced with a fresh copy on every successful GET_DATA result; the adapter uses this same
	 * list object as its filtered list, so filtering clears and refills it.
	 */
	private ArrayList<AccountSearch> accountList;
	private ListAdapterAddressUsersList 					adapter;
	private ListView 			listView;
	private Button 	 		optionButton 					= null;
	private TextView		emptyText						= null;
	private RelativeLayout 	resultLayout 					= null;
	private XProgress 	progressDialog;
	private ImageButton closeButton 						= null;
	private EditText 	searchInput							= null;
	private ImageButton clearSearchButton					= null;
	/**
	 * One of XBYSEARCHNAME, XBYSEARCHEMAIL, XBYSEARCHDEPARTMENT or XBYSEARCHORANIZATION;
	 * afterTextChanged picks the filter from it and treats any other value, including null, like
	 * XBYSEARCHNAME.
	 */
	private String		searchType							= "XBYSEARCHNAME";
	private TextView	searchTypeLabel						= null;
	/**
	 * createAccountSearchRequest ignores this sequence when contactGroupType matches
	 * ContactGroupType.ALL.
	 */
	private long 		contactGroupSeq;
	private int 		contactGroupType;
	private String		contactGroupName					= "";
	
	/**
	 * Attached to the progress dialog by loadData: cancelling the dialog leaves the screen after a
	 * 100 ms delay by dismissing the dialog and calling finish; each step has its own try, so a
	 * failed dismiss still finishes.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {            
	        handler.postDelayed(new Runnable() {
	       	 	@Override
	       	 	public void run() {
	       	 		try {
	       	 			// 대화상자를 닫는다.
			        	dismissProgress();					
	       	 		} catch(Exception e) {
	       	 			e.printStackTrace();
	       	 		}
		        	try {
		        		finish();
	       	 		} catch(Exception e) {
	       	 			
	       	 		}
	       	 	}           	 
	        }, 100);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_x018);	
		
		utility				= new Utility(this.activity);
		queueThread 		= new XQueThread(this.activity, this.activity.getApplicationContext());
		
		Intent intent		= this.getIntent();
		// Missing extras give a sequence and type of 0 and a null name; a null or empty name makes
		// the title fall back to the x1_01_09 string.
		this.contactGroupSeq = intent.getLongExtra("CONTACTGROUPSEQ", 0);
		this.contactGroupName = intent.getStringExtra("CONTACTGROUPNAME");
		this.contactGroupType	= intent.getIntExtra("CONTACTGROUPTYPE", 0);
		
		TextView titleTextView = (TextView) this.activity.findViewById(R.id.x018_activity_title);
		if(contactGroupName != null && !contactGroupName.equals("")){
			titleTextView.setText(contactGroupName);
		}else{
			titleTextView.setText(this.activity.getResources().getString(R.string.x1_01_09));
		}
		
		// close 버튼 눌렀을때
		((ImageButton)this.activity.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}	
		});
		
		// 우측 상단 버튼
		Button rightTopButton = (Button)this.activity.findViewById(R.id.x018_activity_top_right_bt);
		rightTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNextActivity();			
			}	
		});
		rightTopButton.setVisibility(View.VISIBLE);
		
		// 확인 버튼 클릭
		Button doneButton = (Button)this.activity.findViewById(R.id.x018_activity_ok_bt);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}	
		});
		doneButton.setVisibility(View.VISIBLE);

		resultLayout				= (RelativeLayout)this.activity.findViewById(R.id.x018_activity_layout);
		// Stays invisible until onDataResult gets a successful result, so a failed load leaves it
		// hidden.
		resultLayout.setVisibility(View.INVISIBLE);		

		optionButton 				= (Button)this.activity.findViewById(R.id.x018_activity_option_bt);
		optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionButtonClick();
			}
		});
		// onDataResult also sets it GONE, so it stays hidden after a load.
		optionButton.setVisibility(View.GONE);	
		
		emptyText = (TextView)this.activity.findViewById(R.id.x018_activity_empty_tv);
		// Shown by onDataResult only when the server returns zero accounts; filtering down to zero
		// matches does not show it.
		emptyText.setVisibility(View.GONE);
		
		searchInput	= (EditText)this.activity.findViewById(R.id.x018_activity_search_et);
		clearSearchButton = (ImageButton)this.activity.findViewById(R.id.x018_activity_clear_search_input_bt);	
		// Runs on every touch event, not only a click, so any press clears the text; returning
		// false lets the button still handle the event. Clearing the text fires afterTextChanged,
		// which restores the full list and hides this button.
		clearSearchButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchInput.setText("");
				return false;
			}
		});
		clearSearchButton.setVisibility(View.INVISIBLE);
		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {			
				// Before the first successful load the adapter is null, so the filter call throws
				// and the catch swallows it, skipping the clear-button update as well.
				try {
					// Lowercased here and again inside each filter.
					String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
					if(searchType != null && searchType.equals("XBYSEARCHNAME")){
						adapter.filterByName(text);						
					}else if(searchType != null && searchType.equals("XBYSEARCHEMAIL") ){
						adapter.filterByEmail(text);
					}else if(searchType != null &&searchType.equals("XBYSEARCHDEPARTMENT") ){
						adapter.filterByDepartment(text);
					}else if(searchType != null &&searchType.equals("XBYSEARCHORANIZATION") ){
						adapter.filterByOrganization(text);
					}else{
						adapter.filterByName(text);
					}
					
					// Example: typing 'a' shows the clear button, and deleting it back to an empty
					// field hides it.
					if(text.length() > 0){
						clearSearchButton.setVisibility(View.VISIBLE);
					}else{
						clearSearchButton.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
				}			
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}     	  		
	    });
		
		// Must run before any setSearchType call, because it assigns searchTypeLabel, which
		// setSearchType writes to.
		this.initSearchType();
		// Starts the only request; all list content arrives later in onDataResult.
		loadData("GET_DATA");			
	}

	private void openNextActivity(){
		// Posts to the main looper, so the launch happens after the current click handling
		// returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 스레드에서 실행
			@Override
            public void run() {
                try {
                   // Request code 10 matches the check in onActivityResult, which finishes this
                   // screen when X026Activity returns RESULT_OK with data.
                   Intent nextIntent = new Intent(activity, X026Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                   
                    startActivityForResult(nextIntent, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
	private void loadData(final String action){
		// Dismissing first keeps a second call from leaving an earlier dialog on screen once
		// progressDialog is replaced.
		this.dismissProgress();
		this.requestTag = action;
		// The dialog is cancellable and uses cancelListener, so backing out of it finishes the
		// whole activity.
		this.progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.k1_05_02_0003), "", false, true, this.cancelListener); 
		
    	try {
    		// onDataResult only acts on results whose target name is X018Activity and whose action
    		// is GET_DATA, matching what is set here; an exception while queuing is swallowed and
    		// leaves the progress dialog showing.
    		XQueThreadInfoObj responseHandler 		= new XQueThreadInfoObj(); 
    		responseHandler.setTargetName("X018Activity");
    		responseHandler.setAction(action);
    		responseHandler.target = this; // 데이터 결과를 전달 받을 AT 객체를 셋팅한다.		  	
		  	queueThread.enqueue(responseHandler);
    	} catch(Exception e) {
    		
    	} 
	}
	
	// Builds the account search request for the selected contact group.
	public final RequestService01_0902_2 createAccountSearchRequest() throws Exception {
		// Example: with contactGroupType equal to ContactGroupType.ALL's code, the request uses
		// group 0 and ALL whatever contactGroupSeq holds; with any other code it uses the stored
		// sequence and ContactGroupType.fromCode of that code.
		long contactGroupSeq = 0l;
		ContactGroupType	contactType 	= null;
		if(this.contactGroupType == ContactGroupType.ALL.getCode()){
			contactGroupSeq = 0;
			contactType = ContactGroupType.ALL;
		}else{
			contactGroupSeq = this.contactGroupSeq;
			contactType = ContactGroupType.fromCode(this.contactGroupType);
		}
		// The user name comes from the application object's requireUserName; the remaining fixed
		// arguments are passed as they stand.
		return new RequestService01_0902_2(((TransBoxApplication) this.getApplicationContext()).requireUserName(), -1L, -1L, 10000, null, contactGroupSeq, contactType);			
	}

	/**
	 * Both failure kinds, a CLIENT_ERROR status and an unsuccessful JSON result, are turned into
	 * exceptions, so one catch block dismisses the dialog and reports through handleServerResult
	 * with the last requestTag.
	 */
	public void onDataResult(XQueThreadInfoObj data) {
		try {
			if(data.getStatus().equals("CLIENT_ERROR")) {
				String errorMessage = data.getError().getMessage();
				throw new Exception(errorMessage);
			}
			
			// Results with another target name or action are ignored, and in that case the
			// progress dialog is not dismissed here.
			if(data.getTargetName().equals("X018Activity")){
				if(data.getAction().equals("GET_DATA")){
					RequestService01_0902_2 requestService01 = (RequestService01_0902_2)data.result;
					if(requestService01.jsonResult.isSuccess() == true){
						this.dismissProgress();
						
						// Copies the accounts into a new list, so later filtering, which clears
						// and refills this list through the adapter, never touches
						// requestService01.accounts.
						accountList = new ArrayList<AccountSearch>();
						accountList.addAll(requestService01.accounts);							
						optionButton.setVisibility(View.GONE);
						
						if(this.accountList.size() > 0){
							this.emptyText.setVisibility(View.GONE);
						}else{							
							this.emptyText.setVisibility(View.VISIBLE);						
						}	
						
						// A new adapter, with a new PictureLoader and an empty selectedUsers map,
						// replaces any earlier one, so checks made before a reload are lost.
						adapter = new ListAdapterAddressUsersList(this.activity.getApplicationContext(), this.accountList);
						listView = (ListView)this.activity.findViewById(R.id.x018_activity_search_users_lv);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Called after setAdapter because fitListViewHeight reads the adapter back
						// from the list view.
						fitListViewHeight(listView);
						this.resultLayout.setVisibility(View.VISIBLE);	
					}else{
						// The message is this prefix followed by the server result code, and
						// handleServerResult receives it as the text to report.
						throw new Exception("x1_01_09_02_2_" + requestService01.jsonResult.code);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			this.dismissProgress();
			this.handleServerResult(this.activity , "X018Activity", this.requestTag, e.getMessage());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Each cleanup step has its own try, so a null adapter, when no data ever loaded, does not
		// stop the later steps or super.onDestroy.
		try {
			this.queueThread.stop();	
		} catch(Exception e) {
			
		}	
		try {
			this.queueThread.cancel();	
		} catch(Exception e) {
			
		}				
		try {
			// Only the current adapter's PictureLoader is destroyed.
			this.adapter.pictureLoader.destroy();
		} catch(Exception e) {
			
		}	
		try { 
			adapter.selectedUsers.clear();
		} catch(Exception e) {
			
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}
	
    /**
     * Sets the list view's height to the total height of its rows, so it shows every row at once
     * instead of scrolling inside its own bounds.
     */
    private void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with a null convertView and measured with measure(0, 0), an
            // unspecified spec in both directions; building a row also runs getView's image
            // request and listener setup, so the cost grows with the row count.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Height is the sum of every row's measured height plus one divider between each pair of
        // rows. For example, three rows of 60px with a 2px divider give 180 + 2 * 2 = 184. With no
        // rows the height is zero.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
	
	private void dismissProgress() {
		// Runs on the UI thread so loadData and onDataResult can call it from any thread; the
		// catch covers progressDialog still being null before the first loadData.
		this.runOnUiThread(new Runnable() { 
 			@Override
 			public void run() {	          	
 				try {	    
           	 		progressDialog.dismiss();  
 				} catch(Exception e) { 					
 				}           			
 			}
		});	
	}


	/**
	 * Keeps allAccounts as a fixed copy of the loaded accounts and filteredAccounts as the shown
	 * subset, which is the activity's accountList object itself; getCount, getItem and getView all
	 * read filteredAccounts.
	 */
	public class ListAdapterAddressUsersList extends BaseAdapter {

		private LayoutInflater 			inflater 		= null;
	    private Context 				context			= null;
	    private List<AccountSearch> 	filteredAccounts 	= null;
	    private ArrayList<AccountSearch> allAccounts;
	    /**
	     * Loads each row's photo; onDestroy destroys it.
	     */
	    public PictureLoader 			pictureLoader	= null;;
	    
	    public ListAdapterAddressUsersList(Context context, ArrayList<AccountSearch> contacts) {
	        this.context    		= context;
	        this.filteredAccounts	= contacts;
	        inflater 				= LayoutInflater.from(this.context);
	        allAccounts = new ArrayList<AccountSearch>();
	        // This copy is the source every filter rebuilds from, so clearing filteredAccounts
	        // never loses data.
	        allAccounts.addAll(filteredAccounts);
	        this.pictureLoader    	= new PictureLoader(activity, 
	        													"filedock/image/cacheimg", 
																"INTERNET_ONLY", 
																"FRAG",
																"NO_CACHE",
																"NO_HEIGHT_CONTROL",
																"XHUMAN");
	    }
	    
	    @Override
	    public int getCount() {
	        return filteredAccounts.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return getAccountAt(position);
	    }

	    public AccountSearch getAccountAt(int position) {
	        return filteredAccounts.get(position);
	    }
	    
	    /**
	     * Shared with the activity: check boxes add and remove entries, finishWithSelection reads
	     * the values and onDestroy clears it.
	     */
	    public HashMap<Integer, String>	selectedUsers 	= new HashMap<Integer, String>();


		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			// 생성된 listview가 없으면 viewHolder에 view들을 저장한다.	
	        final ViewHolder  viewHolder;
	        // Reused rows keep their ViewHolder in the view tag, so only new rows are inflated and
	        // searched for their child views.
	        if (rowView == null) {
	        	viewHolder   		= new ViewHolder();
				rowView    			= inflater.inflate(R.layout.list_item_x018_search_users_addresslist, parent, false);				
				viewHolder.photo 	= (ImageView)rowView.findViewById(R.id.list_item_x018_search_users_photo_iv);
	        	viewHolder.nameText = (TextView)rowView.findViewById(R.id.list_item_x018_search_users_name_tv);
	        	viewHolder.emailText		= (TextView)rowView.findViewById(R.id.list_item_x018_search_users_email_tv);
	        	viewHolder.detailText = (TextView)rowView.findViewById(R.id.list_item_x018_search_users_detail_tv);
	        	viewHolder.checkBox				= (CheckBox)rowView.findViewById(R.id.list_item_x018_search_users_checkbox_cb);
   	
	        	rowView.setTag(viewHolder);
	        }
	        else {
	        	viewHolder   		= (ViewHolder)rowView.getTag();
	        }

	        // 현재 데이터를 가져온다.	        
	        final AccountSearch contact 		= filteredAccounts.get(position);
	        // Uses the first position in allAccounts of an entry equal to contact, so a row keeps
	        // its check state after a filter moves it; for example, the third loaded account shown
	        // first after filtering still has key 2.
	        final int selectionKey = allAccounts.indexOf(contact);

	        // default account image
	        viewHolder.photo.setImageResource(R.drawable.picload_placeholder_xhuman);
	        // The placeholder is set before the load request so a reused row does not keep the
	        // previous account's photo while the new one loads. The URL is the application URL, a
	        // fixed path and the account's sequence value.
	        String imageFullPath = getApp().getUrl() + "/0a/02/05/0/"+ contact.getAccountSeqValue();
	        pictureLoader.displayImage(imageFullPath, X018Activity.this.activity, viewHolder.photo);
	        
	        // The name text view shows getEmail and the email text view shows getName;
	        // filterByName matches on getEmail and filterByEmail on getName, so each filter
	        // searches the text shown in the view it is named after.
	        String name	= contact.getEmail();	      
	        String email		= contact.getName();
	        String department 	= contact.getTag();
	        // Example: a tag of 'Sales' and a null nickname give 'Sales / ---'.
	        if(department == null || (department != null && department.equals(""))){
	        	department = "---";
	        }
	        String organization 	= contact.getNickname();
	        if(organization == null || (organization != null && organization.equals(""))){
	        	organization = "---";
	        }
	        viewHolder.detailText.setText(department + " / " + organization);
	    	viewHolder.nameText.setText(name);
	    	viewHolder.emailText.setText(email);	

	        viewHolder.checkBox.setVisibility(View.VISIBLE);        
	        // The check box's tag records the color resource in use and doubles as the checked
	        // flag the click listener reads, because a reused row view may still carry another
	        // account's state.
	        if(selectedUsers.get(selectionKey) != null && !selectedUsers.get(selectionKey).equals("")){
	        	viewHolder.checkBox.setChecked(true);
	    		viewHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.list_item_colored_text));
	    		viewHolder.checkBox.setTag(R.color.list_item_colored_text);
	        }else{
	        	viewHolder.checkBox.setChecked(false);
	    		viewHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.list_item_default_text));
	    		viewHolder.checkBox.setTag(R.color.list_item_default_text);
	        }	    	
		        	         
	    	// A new listener replaces the old one on each bind, so it captures this row's
	    	// selectionKey and email.
	    	viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
	    		@Override              
	    		public void onClick(View v) {               
	    			// The click has already toggled the check box; the listener then sets the
	    			// checked state itself from the tag, so the visible state matches
	    			// selectedUsers.
	    			if(viewHolder.checkBox.getTag() != null){
	    				// 현재 체크가 된 상태
	    				if((int)viewHolder.checkBox.getTag() == R.color.list_item_colored_text){
	    					viewHolder.checkBox.setChecked(false);
	    					viewHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.list_item_default_text));
	    					viewHolder.checkBox.setTag(R.color.list_item_default_text);
	    					selectedUsers.remove((selectionKey));
	    				}else{
	    					viewHolder.checkBox.setChecked(true);
	    					viewHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.list_item_colored_text));
	    					viewHolder.checkBox.setTag(R.color.list_item_colored_text);
	    					// The map key is the account's position in the full list, and the
	    					// value is the text shown in the email field. The key stays the same
	    					// when a filter rebuilds the shown list.
	    					selectedUsers.put((selectionKey), email);
	    				}
	    			}else{
	    				// A null tag is treated as unchecked, so the first click checks the row.
	    				viewHolder.checkBox.setChecked(true);
    					viewHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.list_item_colored_text));
    					viewHolder.checkBox.setTag(R.color.list_item_colored_text);
    					selectedUsers.put((selectionKey), email);
	    			}
	    		}
	    	});
	        return rowView;
	    }
		
		@Override
	    public long getItemId(int position) {
	        // Returns the position in the filtered list, so the same account can get a different
	        // id after a filter.
	        return position;
	    }
		
		/**
		 * Example: with getEmail values 'Alpha' and 'Beta', typing 'AL' becomes 'al' and keeps
		 * only 'Alpha'; an empty string restores all accounts in load order.
		 */
		public void filterByName(String charText) {

	        //입력되는 문자를 대문자에서 소문자로 변환시킨다.

	        charText = charText.toLowerCase(Locale.getDefault());
	        filteredAccounts.clear();

	        //문자 입력이 없을때는 모든 데이터를 보여준다. .
	        if (charText.length() == 0) {
	        	filteredAccounts.addAll(allAccounts);
	        } else {

	            for(AccountSearch contact : allAccounts) {
	                if (contact.getEmail().toLowerCase(Locale.getDefault())
	                    .contains(charText)) {
                        filteredAccounts.add(contact);
	                }
	            }

	        }
	        // The change notice and the height refit are posted to the UI thread, where the list
	        // view must be updated and resized.
	        X018Activity.this.runOnUiThread(new Runnable() {
	       	 	@Override
	       	 	public void run() {
     	     		try { 	 
     	     		    ListAdapterAddressUsersList.this.notifyDataSetChanged();
     	     		    fitListViewHeight(listView);
     	    		} catch(Exception e) {
     	    			e.printStackTrace();
     	    		}	       
	           }           	 
	       });         
	    }
		
		/**
		 * Same steps as filterByName, but matches on getName.
		 */
		public void filterByEmail(String charText) {

	        //입력되는 문자를 대문자에서 소문자로 변환시킨다.

	        charText = charText.toLowerCase(Locale.getDefault());
	        filteredAccounts.clear();

	        //문자 입력이 없을때는 모든 데이터를 보여준다. .
	        if (charText.length() == 0) {
	        	filteredAccounts.addAll(allAccounts);
	        } else {

	            for(AccountSearch contact : allAccounts) {
	                if (contact.getName().toLowerCase(Locale.getDefault())
	                    .contains(charText)) {
                        filteredAccounts.add(contact);
	                }
	            }

	        }
	        X018Activity.this.runOnUiThread(new Runnable() {
	       	 	@Override
	       	 	public void run() {
     	     		try { 	 
     	     		    ListAdapterAddressUsersList.this.notifyDataSetChanged();
     	     		    fitListViewHeight(listView);
     	    		} catch(Exception e) {
     	    			e.printStackTrace();
     	    		}	       
	           }           	 
	       });        
	    }
		
		/**
		 * Accounts whose getTag is null never match a non-empty search.
		 */
		public void filterByDepartment(String charText) {

	        //입력되는 문자를 대문자에서 소문자로 변환시킨다.
	        charText = charText.toLowerCase(Locale.getDefault());
	        filteredAccounts.clear();

	        //문자 입력이 없을때는 모든 데이터를 보여준다. .
	        if (charText.length() == 0) {
	        	filteredAccounts.addAll(allAccounts);
	        } else {
	            for(AccountSearch contact : allAccounts) {
	                if (contact.getTag() != null && contact.getTag().toLowerCase(Locale.getDefault())
	                    .contains(charText)) {
                        filteredAccounts.add(contact);
	                }
	            }

	        }
	        X018Activity.this.runOnUiThread(new Runnable() {
	       	 	@Override
	       	 	public void run() {
     	     		try { 	 
     	     			ListAdapterAddressUsersList.this.notifyDataSetChanged();
     	     		    fitListViewHeight(listView);
     	    		} catch(Exception e) {
     	    			e.printStackTrace();
     	    		}	       
	           }           	 
	       });  
	    }
		
		/**
		 * Matches on getNickname and skips accounts where it is null.
		 */
		public void filterByOrganization(String charText) {

	        //입력되는 문자를 대문자에서 소문자로 변환시킨다.
	        charText = charText.toLowerCase(Locale.getDefault());
	        filteredAccounts.clear();

	        //문자 입력이 없을때는 모든 데이터를 보여준다. .
	        if (charText.length() == 0) {
	        	filteredAccounts.addAll(allAccounts);
	        } else {
	            for(AccountSearch contact : allAccounts) {
	                if (contact.getNickname() != null && contact.getNickname().toLowerCase(Locale.getDefault())
	                    .contains(charText)) {
	                	filteredAccounts.add(contact);
	                }
	            }
	        }
	        X018Activity.this.runOnUiThread(new Runnable() {
	       	 	@Override
	       	 	public void run() {
     	     		try { 	 
     	     			ListAdapterAddressUsersList.this.notifyDataSetChanged();
     	     		    fitListViewHeight(listView);
     	    		} catch(Exception e) {
     	    			e.printStackTrace();
     	    		}	       
	           }           	 
	       });  
	    }
		
		/**
		 * Holds the child views of one row, stored in the row's tag by getView.
		 */
		public class ViewHolder {
			ImageView photo;
	    	TextView nameText;
	    	TextView emailText;
	    	TextView detailText;
	    	CheckBox checkBox;	    
		}
	 }
	
	private void onOptionButtonClick(){
	
	}
     
	/**
	 * searchType is set before the text is cleared because clearing fires afterTextChanged, which
	 * then runs the new type's filter with empty text and restores the full list. An unknown type
	 * falls back to XBYSEARCHNAME and its label.
	 */
	private void setSearchType(String type){
		this.searchType = type;
		this.searchInput.setText("");
		if(type.equals("XBYSEARCHNAME")){
			this.searchTypeLabel.setText(this.getResources().getString(R.string.x1_01_09_02_searchby_name));
		}else if(type.equals("XBYSEARCHEMAIL")){
			this.searchTypeLabel.setText(this.getResources().getString(R.string.x1_01_09_02_searchby_email));
		}else if(type.equals("XBYSEARCHDEPARTMENT")){
			this.searchTypeLabel.setText(this.getResources().getString(R.string.x1_01_09_02_searchby_dept));
		}else if(type.equals("XBYSEARCHORANIZATION")){
			this.searchTypeLabel.setText(this.getResources().getString(R.string.x1_01_09_02_searchby_organization));
		}else{
			this.searchType = "XBYSEARCHNAME";
			this.searchTypeLabel.setText(this.getResources().getString(R.string.x1_01_09_02_searchby_name));
		}
	}
	
	/**
	 * The popup gets three labels, name, email and department, and empty strings for the remaining
	 * slots; select listeners are set for those three.
	 */
	private void showSearchTypePopup(){			
		PopupSelect popupSelect = new PopupSelect(activity, 
				this.getResources().getString(R.string.x1_01_09_02_searchby_name),
				this.getResources().getString(R.string.x1_01_09_02_searchby_email),
				this.getResources().getString(R.string.x1_01_09_02_searchby_dept),
				"",
				"", 
				"", 
				"",
				"",
				"",
				"");
		popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {			
			@Override
			public void onClickSelect1Tv() {	
				// Each choice applies setSearchType after 50 ms through handler rather than inside
				// the listener call.
				handler.postDelayed(new Runnable() {
		       	 		@Override
		       	 		public void run() {
		       	 			try {
		       	 				setSearchType("XBYSEARCHNAME");						
		       	 			} catch(Exception e) {
		       	 				e.printStackTrace();
		       	 			}		       	 			
		       	 		}           	 
		            }, 50);			
			}
		});
		popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
			@Override
			public void onClickSelect2Tv() {		
				handler.postDelayed(new Runnable() {
		       	 		@Override
		       	 		public void run() {
		       	 			try {
		       	 				setSearchType("XBYSEARCHEMAIL");						
		       	 			} catch(Exception e) {
		       	 				e.printStackTrace();
		       	 			}		       	 			
		       	 		}           	 
		            }, 50);				
			}
		});
		popupSelect.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
			@Override
			public void onClickSelect3Tv() {		
				handler.postDelayed(new Runnable() {
		       	 		@Override
		       	 		public void run() {
		       	 			try {
		       	 				setSearchType("XBYSEARCHDEPARTMENT");						
		       	 			} catch(Exception e) {
		       	 				e.printStackTrace();
		       	 			}		       	 			
		       	 		}           	 
		            }, 50);				
			}
		});
		popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {			
			@Override
			public void onClickCancelBt() {	
			}
		});	
    	popupSelect.setCancelable(false);
    	popupSelect.show();
	}
	
	/**
	 * Makes the search-by row open the popup and starts on the name search; label and type are set
	 * together so they agree before any text is typed.
	 */
	private void initSearchType(){
        RelativeLayout searchTypeLayout 		= (RelativeLayout)this.activity.findViewById(R.id.x018_activity_searchby_layout);
        searchTypeLayout.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View arg0) {	
        		// 검색 기준 보여주기
        		showSearchTypePopup();
			}			        	
        });	
        
        this.searchTypeLabel = (TextView)this.activity.findViewById(R.id.x018_activity_searchby_type);
        this.searchTypeLabel.setText(this.getResources().getString(R.string.x1_01_09_02_searchby_name));
        this.searchType = "XBYSEARCHNAME";
	}
	
	private void finishWithSelection(){
		// The values go to the application object as a HashSet, so checked accounts with the same
		// getName text are saved once; for example, three checked rows with texts 'A', 'B', 'A'
		// save 'A' and 'B'.
		if(adapter != null && adapter.selectedUsers.size() > 0){
			Intent resultIntent = new Intent();
			((TransBoxApplication)this.getApplicationContext()).saveSelectedAddressList(new HashSet<>(adapter.selectedUsers.values()));			
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}else{
			// With no adapter or no checks, the screen finishes with RESULT_CANCELED and nothing
			// is saved.
			Intent resultIntent = new Intent();
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
		}	
	}
	
	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		// When X026Activity, started with code 10, returns RESULT_OK with a non-null intent, this
		// screen also finishes with RESULT_OK and an empty intent; any other result leaves it
		// open.
		if(10 == requestCode){
			if(Activity.RESULT_OK == resultCode){
				if(data == null){
					return;
				}
				try {							
					Intent resultIntent = new Intent();
					this.setResult(Activity.RESULT_OK, resultIntent);
					finish();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
