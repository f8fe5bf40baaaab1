/*
 * Collects the recipients and an expiry setting chosen by a logged-in user, and stores both in
 * TinyDB. Recipients are tokens in a ContactsCompletionView. They come from AutoCompleteAdapter,
 * whose filter asks the server for matching accounts as text is typed, or from X018Activity
 * through the application's selected-address set. The expiry setting lives in timeMode and
 * selectedDate; showTimePopup, applyTimeMode and the date picker change it, and restoreTimeMode
 * loads it at start. On confirm, restartToMain validates the tokens and saveSelection writes the
 * token list and the expiry value before finishing, and onCreate reads both back, so the last
 * saved choice reappears.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.as.TokenCompleteTextView;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.common.processdlg.WaitDlg;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040i_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class X015Activity extends XBasicAppCompatActivity {
	private XProgress progressDialog ;
	private String sourceTag = "";
	/**
	 * Alias of this, used inside the anonymous listeners and runnables below where this would mean
	 * the inner object.
	 */
	private Activity activity = this;
	private Utility utility = null;
	private XQueThread queThread = null;
	/**
	 * Created while the activity is built, so the delayed runnables posted through it run on that
	 * same looper thread.
	 */
	private Handler handler = new Handler();
	private TinyDB tinyDb = null;

	/**
	 * Filled only by saveSelection, as a copy of the tokens taken just before they are written to
	 * TinyDB.
	 */
	private ArrayList<AccountSearch> selectedAccounts = null;
	private LinearLayout layoutContainer = null;
	private ContactsCompletionView contactsView = null;
	private AutoCompleteAdapter adapter = null;

	private RelativeLayout typeLayout = null;
	private TextView typeText = null;
	private Button confirmButton = null;

	/**
	 * One of MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE; only DATE uses selectedDate, where 0 means
	 * no date picked yet and a set value is multiplied by 1000 before formatDate.
	 */
	private String timeMode = "MANUAL";	
	private long selectedDate = 0;
	
	private WaitDlg waitDialog = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_15_layout);

        // If not log in then finish self.
	    if(((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
            // Only asks for this screen to end; onCreate keeps going, so the setup below still
            // runs.
            openGotoScreen( "FINISH_SELF" );
        }

        // Get utility.
	    utility = new Utility(activity);

		// Get tinyDb.
	    tinyDb = new TinyDB(activity);

		// Get queThread.
	    queThread = new XQueThread(activity, activity.getApplicationContext());
	    
		ImageButton topBarGotoPreviousPageBt = (ImageButton) activity.findViewById(R.id.x_15_top_bar_left_logo_bt);
		topBarGotoPreviousPageBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Every way out of this screen (this button, confirm, back and onDestroy) sets
				// easyBoxDone when fromEasyBox is set.
				if(TransBoxApplication.fromEasyBox)
					TransBoxApplication.easyBoxDone = true;
				
				finish();
			}
		});
		
		confirmButton = (Button) activity.findViewById(R.id.x_15_top_bar_finish_bt);
		// Confirm validates through restartToMain and only then saves and finishes; on any failed
		// check the screen stays open.
		confirmButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				saveSelection();			
			}
		});
		
		layoutContainer = (LinearLayout) activity.findViewById(R.id.x_15_contact_container);
		
	    TextView pickContactTv = (TextView) activity.findViewById(R.id.x_15_contact_pick_tv);
		pickContactTv.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
                ((TransBoxApplication)getApplicationContext()).saveSelectedAddressList((Set<String>) null);

                // The application's selected-address set has just been reset to null, so
                // loadSavedContacts, run when request code 10 returns, only sees entries set after
                // this launch.
                Intent intent=new Intent(activity,X018Activity.class);
                intent.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
        		startActivityForResult(intent, 10);
        	}
		});

		Button clearBt = (Button) activity.findViewById(R.id.x_15_clear_contact_bt);
		clearBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The wait dialog is shown, the click thread sleeps 200 ms, then the tokens
					// are cleared and the dialog dismissed; failures to show or dismiss it are
					// ignored.
					waitDialog = new WaitDlg(activity , "" );
					waitDialog.setOwner(waitDialog);
					waitDialog.start();
				} catch (Exception e) {
				}

				try {Thread.sleep(200);} catch (InterruptedException e) {}
				// Clear options.
				contactsView.clear();

				try {
					WaitDlg.dismissAndQuitNoContext(waitDialog);
				} catch (Exception e) {
				}
			}
		});

	    // setupCompletionView runs first and its exception skips restoreTimeMode too, since both
	    // share one catch; restoreTimeMode is also what assigns typeText, which applyTimeMode and
	    // the date picker write to.
	    try {
			// Activate email completion view.
	    	setupCompletionView();
			
			// Restore time mode.
			restoreTimeMode();
		} catch (Exception e) {}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Tokens are redrawn on every resume, including the return from the contact picker.
        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        contactsView.redrawTokens();
                    } catch (Exception e) {}
                }
            }
        );
    }
	
	/**
	 * Returns true when saving may proceed. It checks in order: a DATE mode without a date, a date
	 * rejected by isNotBefore, then each token. Either date warning leaves every branch, so the
	 * method ends at the final return false. An empty token list returns true at once.
	 */
	private boolean restartToMain() {
		if( timeMode.equals( "DATE" ) && selectedDate <= 0 )
			utility.showShortCenteredToast(utility.getStringResource(R.string.x_15_destroy_time_006));
		else
		if( timeMode.equals( "DATE" ) && selectedDate > 0 && utility.isNotBefore( selectedDate ) )
			utility.showShortCenteredToast(activity.getResources().getString(R.string.x_15_warn_selecttime_002));
		else	
		if( contactsView.getObjects().size() > 0 )
		{
			boolean flag = false;
			for( AccountSearch search : contactsView.getObjects() )
			{
				String email = search.getName();
				long userSerial = search.getMinSeq();

				// A token with a name and minSeq of -1 must be a valid email address; any token
				// with minSeq other than -1 is accepted; a token with no name and minSeq of -1 is
				// rejected.
				if( email != null && userSerial == -1 )
				{
					if( Patterns.EMAIL_ADDRESS.matcher( email ).matches() )
					{
						flag = true;
					} else {
						utility.showShortCenteredToast(utility.getStringResource(R.string.x_15_warn_validmail));
						flag = false;
						
						// Stops at the first bad token with flag false, so only one warning is
						// shown.
						break;
					}
				} else if( userSerial != -1 )
				{
					flag = true;
				} else {
					utility.showShortCenteredToast(utility.getStringResource(R.string.x_15_warn_validemail));
					flag = false;
					
					break;
				}
			}
			
			if( flag )
			{
				String users = "";
				String selfUsername = "";

				try {
					// Get self username.
					selfUsername = ((TransBoxApplication)getApplicationContext()).requireUserId();
				} catch (Exception e1) {}

				// Tokens are compared by getEmail; each repeat after the first is added to users.
				// For emails a, b, a, users becomes "a\n". Tokens with a null email are never
				// reported.
				List<String> addresses = new ArrayList<String>();
				List<String> targets = new ArrayList<String>();
				for( AccountSearch search : contactsView.getObjects() )
				{
					addresses.add(search.getEmail());

					if( search.getEmail() != null && targets.contains( search.getEmail() ))
						users += search.getEmail() + "\n";

					targets.add( search.getEmail() );
				}

				if( !users.equals( "" ) ) {
					// Drops the trailing newline, so "a\n" becomes "a" before it goes into the
					// notice.
					users = users.substring(0, users.length() - 1);

					String warnMsg = activity.getResources().getString(R.string.x_15_warn_duplicated_targets);
					warnMsg += "\n\n" + users;

					// Show notice.
					showNotice(activity, warnMsg, null);
					return false;

				} else if( targets.contains( selfUsername )) {
					// Compared against requireUserId; if that call threw, selfUsername stays ""
					// and only a token whose email equals "" would match.
					String warnMsg = activity.getResources().getString(R.string.x_15_warn_cannot_send_myself);
					warnMsg += "\n\n" + selfUsername;

					// Show notice.
					showNotice(activity, warnMsg, null);
					return false;

				} else {
                    return true;
                }
			}
			
			// Reached only with flag false, after a token warning was shown.
			return flag;
		} else
			return true;
		
        return false;
	}

    /**
     * Copies the tokens, stores them under tinySavedAuthListKey (replacing the stored list) and
     * stores the expiry value, then finishes.
     */
    private void saveSelection() {
		if (restartToMain()) {
			selectedAccounts = new ArrayList<AccountSearch>();
			
			for( AccountSearch search : contactsView.getObjects() ) {
				selectedAccounts.add( search );
			}
			
			ArrayList<Object> objects = new ArrayList<Object>();
			for (AccountSearch account : selectedAccounts) {
				objects.add(account);
			}
			
			tinyDb.putListObject(Constant.tinySavedAuthListKey, objects);
			
			// selectedDate is never negative, so in DATE mode the number is always written as a
			// decimal string; restoreTimeMode turns any stored text that is not a mode name and
			// not empty back into DATE with that number.
			if( timeMode.equals( "DATE" ) && selectedDate >= 0 )
				tinyDb.putString(Constant.tinySavedDestructionTypeKey, String.valueOf( selectedDate ) );
			else
				tinyDb.putString(Constant.tinySavedDestructionTypeKey, timeMode );
			
			if(TransBoxApplication.fromEasyBox)
				TransBoxApplication.easyBoxDone = true;

			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the adapter's picture loader and resets the shared selected-address set; the
		// catches cover an adapter left null if setupCompletionView failed.
		if(TransBoxApplication.fromEasyBox)
			TransBoxApplication.easyBoxDone = true;
		
		try { adapter.pictureLoader.destroy(); } catch (Exception e) {}
		try { ((TransBoxApplication)getApplicationContext()).saveSelectedAddressList((Set<String>) null ); } catch (Exception e) {}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(TransBoxApplication.fromEasyBox)
			TransBoxApplication.easyBoxDone = true;
		
		super.onBackPressed();
	}

	/**
	 * Dismisses progressDialog on the UI thread; any exception, including a null dialog, is
	 * ignored.
	 */
	private void dismissProgress() {
		runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					// Dismiss progress.					
					try { progressDialog.dismiss(); } catch (Exception e) {}
				}
			}
		);
	}

	/**
	 * Builds a six-choice popup whose options map in order to MANUAL, 3DAY, 1DAY, 1HOUR, SOON and
	 * DATE; the last four labels are passed as empty strings.
	 */
	private void showTimePopup()
	{
		final PopupSelect popupSelect =
				new PopupSelect(
						activity,
						getResources().getString( R.string.x_15_destroy_time_001 ),
						getResources().getString( R.string.x_15_destroy_time_002 ),
						getResources().getString( R.string.x_15_destroy_time_003 ),
						getResources().getString( R.string.x_15_destroy_time_004 ),
						getResources().getString( R.string.x_15_destroy_time_005 ),
						getResources().getString( R.string.x_15_destroy_time_006 ),
						"",
						"",
						"",
						""
		);

    	popupSelect.setSelect1Listener(
		new PopupSelect.OnClickListenerSelect1Tv() {
			@Override
			public void onClickSelect1Tv() {
				// applyTimeMode runs 50 ms later on the handler's thread instead of inside the
				// popup's click callback; the other five choices do the same.
				handler.postDelayed(
						new Runnable() {
							public void run() {
								try {
									applyTimeMode( "MANUAL" );
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},
						50
				);
			}
		}
        );

    	popupSelect.setSelect2Listener(
				new PopupSelect.OnClickListenerSelect2Tv() {
					@Override
					public void onClickSelect2Tv() {
						handler.postDelayed(
								new Runnable() {
									public void run() {
										try {
											applyTimeMode( "3DAY" );
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								},
								50
						);
					}
				}
		);

    	popupSelect.setSelect3Listener(
				new PopupSelect.OnClickListenerSelect3Tv() {
					@Override
					public void onClickSelect3Tv() {
						handler.postDelayed(
								new Runnable() {
									public void run() {
										try {
											applyTimeMode( "1DAY" );
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								},
								50
						);
					}
				}
		);

    	popupSelect.setSelect4Listener(
				new PopupSelect.OnClickListenerSelect4Tv() {
					@Override
					public void onClickSelect4Tv() {
						handler.postDelayed(
								new Runnable() {
									public void run() {
										try {
											applyTimeMode( "1HOUR" );
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								},
								50
						);
					}
				}
		);

    	popupSelect.setSelect5Listener(
				new PopupSelect.OnClickListenerSelect5Tv() {
					@Override
					public void onClickSelect5Tv() {
						handler.postDelayed(
								new Runnable() {
									public void run() {
										try {
											applyTimeMode( "SOON" );
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								},
								50
						);
					}
				}
		);

    	popupSelect.setSelect6Listener(
				new PopupSelect.OnClickListenerSelect6Tv() {
					@Override
					public void onClickSelect6Tv() {
						handler.postDelayed(
								new Runnable() {
									public void run() {
										try {
											applyTimeMode( "DATE" );
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								},
								50
						);
					}
				}
		);

    	popupSelect.setCancelListener(
				new PopupSelect.OnClickListenerCancelBt() {
					@Override
					public void onClickCancelBt() {
					}
				}
		);

    	// Back and outside taps do not cancel the popup; the cancel button's listener and the
    	// cancel listener do nothing.
    	popupSelect.setCancelable(false);
    	popupSelect.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface popupSelect) {
					}
				}
		);

    	popupSelect.show();
    }
	
	/**
	 * Sets timeMode and its label for the five fixed modes. DATE only opens the picker, so
	 * timeMode changes only if a date is accepted there. An unknown value changes nothing.
	 */
	private void applyTimeMode( String timeMode1 ) {
		if( timeMode1.equals( "MANUAL" ) )
		{
			this.timeMode = timeMode1;
			typeText.setText( getResources().getString( R.string.x_15_destroy_time_001 ) );
		}
		else
		if( timeMode1.equals( "3DAY" ) )
		{
			this.timeMode = timeMode1;
			typeText.setText( getResources().getString( R.string.x_15_destroy_time_002 ) );
		}
		else
		if( timeMode1.equals( "1DAY" ) )
		{
			this.timeMode = timeMode1;
			typeText.setText( getResources().getString( R.string.x_15_destroy_time_003 ) );
		}
		else
		if( timeMode1.equals( "1HOUR" ) )
		{
			this.timeMode = timeMode1;
			typeText.setText( getResources().getString( R.string.x_15_destroy_time_004 ) );
		}
		else
		if( timeMode1.equals( "SOON" ) )
		{
			this.timeMode = timeMode1;
			typeText.setText( getResources().getString( R.string.x_15_destroy_time_005 ) );
		}
		else
		if( timeMode1.equals( "DATE" ) ) {
            showDatePicker();
        }
	}
	
	/**
	 * The picker opens on today's date. Calendar months are zero-based, and the picked month goes
	 * to ymdToUnixTime unchanged.
	 */
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		int year = c.get( Calendar.YEAR );
		int month = c.get( Calendar.MONTH );
		int day = c.get( Calendar.DAY_OF_MONTH );

		DatePickerDialog datePickerDialog =
			new DatePickerDialog( activity, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet( DatePicker view, int newYear, int newMonth, int newDay) {
					long timeStamp = utility.ymdToUnixTime(newYear, newMonth, newDay);
					
					// When isNotBefore reports true, only a warning is shown and the previous mode
					// and date stay.
					if( utility.isNotBefore( timeStamp ) )
						utility.showShortCenteredToast(activity.getResources().getString(R.string.x_15_warn_selecttime_002));
					else
					{
						timeMode = "DATE";
						selectedDate = timeStamp;

						// selectedDate is multiplied by 1000 before formatDate, so it is held as
						// seconds while formatDate takes milliseconds.
						typeText.setText(
							((TransBoxApplication)getApplicationContext()).formatDate((long)selectedDate * 1000)
						);
					}
				}
			},
			year,
			month,
			day
		);

		datePickerDialog.show();		
	}

    /**
     * Wires the token view to the adapter, sets its focus and touch handling, then queues the
     * tokens saved in TinyDB to be added on the UI thread.
     */
    private void setupCompletionView()  throws Exception  {
    	contactsView = (ContactsCompletionView) findViewById( R.id.x_15_contact_input_cc );
    	// The view itself refuses duplicate tokens; restartToMain still checks duplicates by email
    	// separately.
    	contactsView.allowDuplicates( false );
    	
        // Use our own layout XML for displaying per-person information in the dropdown.
        adapter = new AutoCompleteAdapter(this , R.layout.x_20_aa_layout );
    	contactsView.setAdapter( adapter );

	    contactsView.setTokenClickStyle( TokenCompleteTextView.TokenClickStyle.Select );
	    // When focus is lost, the suggestion list is replaced with an empty one, so getCount
	    // reports 0 until the next filter result.
	    contactsView.setOnFocusChangeListener(
			    new View.OnFocusChangeListener() {
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {
					    if(!hasFocus) {
						    activity.runOnUiThread(
							    new Runnable() {
								    @Override
								    public void run() {
									    try {
										    adapter.items = new ArrayList<AccountSearch>();
									    } catch (Exception e) {}
								    }
							    }
						    );
					    }
				    }
			    }
	    );

        // While a finger is down, the parent may not intercept the gesture; it is released on
        // ACTION_UP. The event is passed to the view and always reported as handled.
        contactsView.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch( View view, MotionEvent event) {
					switch (event.getAction()) {
						case android.view.MotionEvent.ACTION_DOWN:
							view.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						case android.view.MotionEvent.ACTION_UP:
							view.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}

					// Pass the event on to the view itself.
					view.onTouchEvent(event);
					return true;
				}
			}
		);


		// The local selectedAccounts hides the field of that name; a failed read or cast stops
		// restoring and is ignored.
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							ArrayList<Object> objects = tinyDb.getListObject(Constant.tinySavedAuthListKey, AccountSearch.class);
							ArrayList<AccountSearch> selectedAccounts = new ArrayList<AccountSearch>();

							for (Object object : objects) {
								selectedAccounts.add((AccountSearch)object);
							}

							if (selectedAccounts.size() > 0) {
								for( int i = 0; i < selectedAccounts.size(); i++ )
								{
									AccountSearch search = selectedAccounts.get(i);
									contactsView.addObject(search);
								}
							}
						} catch (Exception e) {}
					}
				}
		);
    }
    
    /**
     * Hooks the expiry row to showTimePopup and maps the stored value to timeMode, selectedDate
     * and the label. A null or empty value keeps MANUAL with no label change.
     */
    private void restoreTimeMode()
    {
    	typeLayout = (RelativeLayout) activity.findViewById(R.id.x_15_main_destroy_time_layout);
    	typeLayout.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTimePopup();
				}
			}
		);
    	
    			
    	typeText = (TextView) activity.findViewById(R.id.x_15_contact_options_text_tv );
    	String savedDestructionType = tinyDb.getString(Constant.tinySavedDestructionTypeKey);

    	if (savedDestructionType != null) {
    		if( savedDestructionType.equals( "MANUAL" ) )
    		{
    			this.timeMode = savedDestructionType;
    			this.selectedDate = 0;
    			
    			typeText.setText( getResources().getString( R.string.x_15_destroy_time_001 ) );
    		}
    		else
    		if( savedDestructionType.equals( "3DAY" ) )
    		{
    			this.timeMode = savedDestructionType;
    			this.selectedDate = 0;
    			
    			typeText.setText( getResources().getString( R.string.x_15_destroy_time_002 ) );
    		}
    		else
    		if( savedDestructionType.equals( "1DAY" ) )
    		{
    			this.timeMode = savedDestructionType;
    			this.selectedDate = 0;
    			
    			typeText.setText( getResources().getString( R.string.x_15_destroy_time_003 ) );
    		}
    		else
    		if( savedDestructionType.equals( "1HOUR" ) )
    		{
    			this.timeMode = savedDestructionType;
    			this.selectedDate = 0;
    			
    			typeText.setText( getResources().getString( R.string.x_15_destroy_time_004 ) );
    		}
    		else
    		if( savedDestructionType.equals( "SOON" ) )
    		{
    			this.timeMode = savedDestructionType;
    			this.selectedDate = 0;
    			
    			typeText.setText( getResources().getString( R.string.x_15_destroy_time_005 ) );
    		}
    		else
    		if( savedDestructionType.equals( "DATE" ) )
    		{
    			this.timeMode = savedDestructionType;
    			// A stored literal DATE gives DATE with date 0, which restartToMain rejects until
    			// a date is picked.
    			this.selectedDate = 0;
    			
    			typeText.setText( getResources().getString( R.string.x_15_destroy_time_006 ) );
    		} else if (!savedDestructionType.equals("")) {
    			this.timeMode = "DATE";
    			// Text that is not a number makes parseLong throw, and the exception reaches the
    			// catch in onCreate.
    			this.selectedDate = Long.parseLong(savedDestructionType);
    			
    			typeText.setText( 
					((TransBoxApplication)getApplicationContext()).formatDate((long)selectedDate * 1000) 
				);
    		}
    	}
    }

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 10 is the one used when opening X018Activity.
		if (10 == requestCode) {
			if (RESULT_OK == resultCode) {
				// A result needs non-null data even though the contacts are read from the
				// application's set, not from the Intent.
				if (null != data) {

					try {
						loadSavedContacts();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Turns each entry of the application's selected-address set into a token, on the UI thread.
	 */
	private void loadSavedContacts() {
		activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {

					try {
						Set<String> selectedAddressList = ((TransBoxApplication)getApplicationContext()).getSelectedAddressList();

						if (selectedAddressList != null)
						{
							for( String userInfoIt : selectedAddressList )
							{
								AccountSearch contact = null;

								// An entry holding the separator after index 0 is split into name
								// (also used as keyword), minSeq and limit. Any other entry
								// becomes a name-only token.
								if( userInfoIt.lastIndexOf( "ReikeqwsadiwQsaxaEndUasW" ) > 0 )
								{
									String[] userInfos =
											userInfoIt.split( "ReikeqwsadiwQsaxaEndUasW" );

									contact = new AccountSearch();
									contact.setKeyword( userInfos[0] );
									contact.setName( userInfos[ 0 ] );

									// A non-numeric part or fewer than three parts throws; the
									// outer catch ends the loop, so the remaining entries are not
									// added.
									contact.setMinSeq(Long.parseLong( userInfos[ 1 ] ));
									contact.setLimit(Integer.parseInt( userInfos[ 2 ] ));
								} else {
									contact = new AccountSearch();
									contact.setName( userInfoIt );
								}

								contactsView.addObject( contact );
							}
						}
					} catch (Exception e) {}

				}
			}
		);
	}

	/**
	 * An adapter for showing the list of auto complete options.
	 */
	class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

		/**
		 * Public and replaced from outside (publishResults and the focus listener); getCount,
		 * getItem and getView all read it.
		 */
		public List<AccountSearch> items;
		private Context context;
		private LayoutInflater inflater;
		public PictureLoader pictureLoader;

		AutoCompleteAdapter( Context context , int viewid ) {
			super(context , viewid );
			this.context = context;

			inflater = LayoutInflater.from(this.context);
			items = new ArrayList<AccountSearch>();
			// The loader's settings are passed as the strings given here; onDestroy calls destroy
			// on it.
			pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN" );
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getSearch(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
			ViewHolder holder;

			try {
				// When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
				if (convertView == null) {
					// A new row is inflated only when there is no recycled view; recycled rows
					// reuse the ViewHolder kept in their tag.
					convertView = inflater.inflate(R.layout.x_20_aa_layout, parent, false);

					// Creates a ViewHolder and store references to the child views we want to bind data to.
					holder = new ViewHolder();
					holder.avatar = (ImageView) convertView.findViewById(R.id.x_20_avatar);
					holder.nameText = (TextView) convertView.findViewById(R.id.x_20_name_text);
					holder.emailText = (TextView) convertView.findViewById(R.id.x_20_email_text);
					holder.detailText = (TextView) convertView.findViewById(R.id.x_20_detail_text);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				AccountSearch search = items.get(position);

				String userName = search.getName();
				String email = search.getEmail();
				String nickName = search.getNickname();
				// A null or empty nickname or tag shows as "---"; tag "work" with a null nickname
				// gives "work / ---".
				if ((nickName == null) || (nickName != null && nickName.equals("")))
					nickName = "---";

				String tag = search.getTag();
				if ((tag == null) || (tag != null && tag.equals("")))
					tag = "---";

				// Set avatar ( profile picture ).
				holder.avatar.setImageResource(R.drawable.blankpic_round_4X);

				// Avatar address is the app's base URL plus a fixed path and the account sequence
				// number.
				String picUrl = getApp().getUrl() + "/0a/02/05/0/" + search.getAccountSeq();
				pictureLoader.displayImage( picUrl, activity, holder.avatar);

				// Set text.

				holder.nameText.setText(userName);
				holder.emailText.setText(email);
				holder.detailText.setText(tag + " / " + nickName);

			} catch (Exception e) {}

			// Any exception leaves the row partly filled, but the view is still returned.
			return convertView;
		}

		/**
		 * ViewHolder pattern.
		 */
		private class ViewHolder {
			ImageView avatar;
			TextView nameText;
			TextView emailText;
			TextView detailText;
		}

		public AccountSearch getSearch( int num ) {
			return items.get( num );
		}

		/**
		 * The Filter is created inside a FutureTask run through runOnUiThread. On the UI thread
		 * this runs at once; elsewhere it is posted and get() waits for it. If get() fails, null
		 * is returned.
		 */
		@Override
		public Filter getFilter() {

			FutureTask<Filter> filterTask = new FutureTask<>(new Callable<Filter>() {
				private Filter createFilter() throws Exception {
					return new Filter() {

						@Override
						protected FilterResults performFiltering(CharSequence constraint) {

							FilterResults results = new FilterResults();
							List<AccountSearch> filterResults = new ArrayList<AccountSearch>();

							// A null constraint returns an empty result without a request.
							if (constraint != null) {

								// Queries starting with "+" yield no results.
								if ( constraint.toString().indexOf("+") == 0) {

									results.values = filterResults;
									results.count = filterResults.size();

									return results;
								}

								try {
									// The request's result is read right after construction, with
									// the user name and the typed text as input.
									RequestService01_040i_0 request = new RequestService01_040i_0
											(
												((TransBoxApplication)getApplicationContext()).requireUserName(),
												constraint.toString()
											);

									if( !request.result.isSuccess() )
									{
										// The error text is the fixed prefix plus the server's
										// result code; it becomes the message passed to
										// handleServerResult.
										String errorSettings = "x1_01_04_0i_0_" + request.result.code;

										throw new Exception( errorSettings );
									} else
									{
										filterResults = request.accountSearches;
										filterResults.size();
									}
								} catch (Exception e) {
									// On any failure, filterResults keeps its empty list, so no
									// suggestions are shown.
									e.printStackTrace();

									((X015Activity) activity).handleServerResult((X015Activity) activity, "X015Activity", sourceTag, e.getMessage());
								}

								// Assign the filtered list into our ListView.
								results.values = filterResults;
								results.count = filterResults.size();

								// items is swapped in publishResults on the UI thread, before
								// the view is notified.

								// Return the filter results.
								return results;
							}
							else
							{
								// Assign the filtered list into our ListView.
								results.values = filterResults;
								results.count = filterResults.size();
								
								// Return the filter results.
								return results;
							}
						}

						@Override
						protected void publishResults(CharSequence constraint, final FilterResults results) {
							// items is replaced only when values are non-null; a count of zero or
							// less invalidates the list instead of refreshing it.
							if (results != null && results.values != null)
								items = (List<AccountSearch>) results.values;

							if (results == null || results.count <= 0)
								notifyDataSetInvalidated();
							else
								notifyDataSetChanged();
						}
					};
				}

				@Override
				public Filter call() throws Exception {
					return createFilter();
				}
			});

			runOnUiThread(filterTask);

			Filter result = null;

			try {
				result = filterTask.get();
			} catch(Exception e) {
				e.getCause();
			}

			return result;
		}
	}



	/**
	 * Dismisses progressDialog 100 ms after a cancel, through the handler.
	 */
	DialogInterface.OnCancelListener cancelListener =
		new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismiss progress.
				handler.postDelayed(
						new Runnable() {
							public void run() {
								try {
									dismissProgress();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},
						100
				);
			}
		};
}
