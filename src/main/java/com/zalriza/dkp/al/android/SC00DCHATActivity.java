/*
 * Shows a code handed in through the launching intent, with its optional title and link, and lets
 * the user copy or share a message built from all three. onCreate reads the extras and wires the
 * views and buttons. When the code is non-empty, it posts populateShare to run 100 ms later, which
 * fills a grid of plain-text share targets and then reveals the result views. A grid click records
 * the chosen package in a stored list whose last entry is the latest pick, and later loads order
 * the grid from that list. The tinyDb field is created in loadShareTargets and used by
 * recordStandShare, which only grid clicks set up by that loading can reach.
 */
package com.zalriza.dkp.al.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.share.ExpandableHeightGridView;
import com.zalriza.dkp.al.android.common.share.ShareGridViewAdapter;
import com.zalriza.dkp.al.android.common.share.ShareObj;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.util.TransBoxUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SC00DCHATActivity extends BasicAppCompatActivity {

	private Activity activity = this;
	private Utility utility = null;
	private Handler handler = new Handler();
	private LinearLayout resultLayout;
	private TextView titleText;
	private TextView codeText;
	private LinearLayout errorLayout;
	private RelativeLayout shareButtonLayout;
	private ExpandableHeightGridView shareGrid = null;
	/**
	 * Package names of share targets already picked, read from and written to tinyDb under one
	 * key; the last element is the most recent pick, and recordStandShare leaves exactly one copy
	 * of the name it records.
	 */
	private ArrayList<String> standShareList = new ArrayList<String>();
	/**
	 * Grid rows in display order; the click listener looks items up by grid position, so this list
	 * must stay in step with the adapter built from it.
	 */
	private ArrayList<ShareObj> shareItems = new ArrayList<ShareObj>();
	private TinyDB tinyDb = null;
	private TextView emptyText = null;
	private String code = "";
	private String title = "";
	private String url = ""; 
	private RelativeLayout copyButtonLayout;
	private TextView copyLabel;
	
	/**
	 * True when onCreate received a saved state bundle, false on a fresh launch.
	 */
	boolean restored = false; // hold restore states

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Any exception from the superclass's state saving is printed and swallowed rather than
		// passed to the caller.
		try
		{
			super.onSaveInstanceState(outState);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    if (savedInstanceState != null) {
	    	
	        restored = true;
	        
	    } else {
	    	
	        restored = false;
	    }
		
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		this.setContentView(R.layout.ac_subinfo_result);
		
		code = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
		
		// The code from the intent is replaced by whatever formatBoxInfoCode returns. Only that value is
		// shown, copied and shared.
		code = TransBoxUtil.formatBoxInfoCode(code, activity);
		
		// getStringExtra returns null when an extra is missing; updateCodeViews treats a null
		// title like an empty one.
		title = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_TITLE");
		
		url = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_URL");
		
		this.utility = new Utility(this);

		String titleName = this.getResources().getString(R.string.title_paper);
        TextView titleNameText = (TextView)this.findViewById(R.id.titleName);
        titleNameText.setText(titleName);
        
        ImageButton returnButton = (ImageButton)this.findViewById(R.id.returnButton);
        
	        returnButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					finish();
				}
			});
        
        // The result, error and share-button areas all start hidden: only updateCodeViews reveals
        // the result, and only the failure path of loadShareTargets reveals the other two.
        this.resultLayout = (LinearLayout)this.findViewById(R.id.result_layout);
        this.resultLayout.setVisibility(View.GONE);
        
        this.titleText = (TextView)this.findViewById(R.id.result_title_text);
        this.codeText = (TextView)this.findViewById(R.id.result_code_text);
        
        this.errorLayout = (LinearLayout)this.findViewById(R.id.result_error_layout);
        this.errorLayout.setVisibility(View.GONE);
        
        this.shareButtonLayout = (RelativeLayout)this.findViewById(R.id.container_share_link_btn);
        this.shareButtonLayout.setVisibility(View.GONE);
        
        this.emptyText = (TextView)this.findViewById(R.id.list_empty_text);
        this.shareGrid = (ExpandableHeightGridView)this.findViewById(R.id.shareGrid);
        
        this.copyButtonLayout = (RelativeLayout)this.findViewById(R.id.container_copy_code_btn);
        this.copyLabel = (TextView)this.findViewById(R.id.copy_label);
        this.copyLabel.setText(R.string.copy_code);
        
        this.shareButtonLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				openShareChooser();
			}
		});

        this.copyButtonLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 
		         // The clipboard receives the whole share message built from title, code and url,
		         // not the bare code.
		         copyCodeToClipboard(activity, TransBoxUtil.buildShareMessage(title, code, url, activity, null));
				 
				 showCopiedToast();
			}
		});
 
		try
		{
	  		// With a null or empty code nothing is posted, so the result layout stays hidden and
	  		// the grid stays empty.
	  		if (this.code != null && this.code.length() != 0) {
				
		  		// The Handler was created on the thread that built the activity, so this runnable
		  		// runs on that thread's queue 100 ms later, after onCreate has returned; any
		  		// exception inside it is printed and dropped.
		  		handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	try
		        		{
		            		populateShare();
		                	
		        		} catch (Exception e)
		    			{
		        			e.printStackTrace();
		    			}
		            }
		        }, 100);
	  		}
	        
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the share grid with the apps that accept plain text,
	 * the most recently used ones first.
	 */
    private void loadShareTargets() {
    	try
    	{
	        this.tinyDb = new TinyDB(activity);
	        
	        String shareText = TransBoxUtil.buildShareMessage(this.title, code, url, activity, null);
	        
	        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        
	        shareIntent.setType("text/plain");
	        
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	        
	        final PackageManager pm = this.activity.getPackageManager();
	        
	        // Every activity that can take a plain-text ACTION_SEND is returned, so one package
	        // can appear several times, once per matching activity.
	        final List<ResolveInfo> lract = pm.queryIntentActivities(shareIntent, 0);
	        
	        ResolveInfo ri;
	        
	        this.standShareList = this.tinyDb.getListString("StandShareListDB");
	        
	        if( standShareList != null && standShareList.size() > 0)
	        {
	        	if(lract.size() > 0)
	        	{
	        		// recently used targets first
	        		for (int a = standShareList.size() -1; a >= 0; a--)
	        		{
	        			// For a stored list [A, B, C], C was picked last; the outer loop visits C,
	        			// B, A, so C's activities come first, then B's, then A's, each matched
	        			// package adding all its resolved activities.
	        			for (int i = 0; i < lract.size(); i++)
	        			{
	        				ri = lract.get(i);
	        				
		        			// In all three loops, targets whose package name equals this class's
		        			// package are left out of the grid.
		        			if(!ri.activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android"))
		        			{
		        				if(standShareList.get(a).equals(ri.activityInfo.applicationInfo.packageName))
		        				{
		        					ShareObj so = new ShareObj();
			        				so.setPackageName(ri.activityInfo.applicationInfo.packageName);
			        				so.setActivityName(ri.activityInfo.name);
			        				so.setIcon(ri.loadIcon(pm));
			        				so.setLabel(ri.loadLabel(pm).toString());	
			        				shareItems.add(so);
		        				}
		        			}
	        			}
	        		}
	        		
	        		// then the remaining targets
	        		for (int i = 0; i < lract.size(); i++)
	        		{
	        			ri = lract.get(i);
	        			if(!ri.activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android"))
	                    {
	        				// Packages already placed in the first pass are skipped by the same
	        				// list check, so no activity is added twice.
	        				if(!standShareList.contains(ri.activityInfo.applicationInfo.packageName))
	        				{
	        					ShareObj so = new ShareObj();
	        					so.setPackageName(ri.activityInfo.applicationInfo.packageName);
	        					so.setActivityName(ri.activityInfo.name);
	        					so.setIcon(ri.loadIcon(pm));
	        					so.setLabel(ri.loadLabel(pm).toString());	
	        					shareItems.add(so);
	        				}
	                    }
	        		}              		
	        	}
	        }else
	        {
	        	if (lract.size() > 0) 
	        	{
					// no stored order, list targets as found
	        		for (int i = 0; i < lract.size(); i++)
		        	{
	        			ri = lract.get(i);
	        			
	        			if(!ri.activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android"))
		                {
		                    ShareObj so = new ShareObj();
		                    so.setPackageName(ri.activityInfo.applicationInfo.packageName);
		                    so.setActivityName(ri.activityInfo.name);
		                    so.setIcon(ri.loadIcon(pm));
		                    so.setLabel(ri.loadLabel(pm).toString());	
		                    shareItems.add(so);
		                }
	        		}
				}
	        } 
	        
	        // When no target resolved, or every one was filtered out, the adapter gets an empty
	        // list.
	        ShareGridViewAdapter adapter = new ShareGridViewAdapter(activity, this.shareItems, R.color.sc00dchat_share_grid_background);
	        
	        shareGrid.setAdapter(adapter);
	        shareGrid.setExpanded(true);
	        shareGrid.setFocusable(false);
	        
	        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, final View view,
	              int position, long id) {
	            	 
	            	// Recording the pick before launching means the next loadShareTargets call
	            	// puts this package at the head of the grid.
	            	recordStandShare(shareItems.get(position).getPackageName());
	            	
	            	final ComponentName name = new ComponentName(shareItems.get(position).getPackageName(), shareItems.get(position).getActivityName());
			         
	            	// Each click clones the template intent, so the flags and component set below
	            	// never alter shareIntent itself; setFlags replaces whatever flags the clone
	            	// carried.
	            	final Intent intent = (Intent) shareIntent.clone();

	                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	             
	                intent.setComponent(name);
	            	
	                activity.startActivity(intent);
	            }
	        });
    	}catch(Exception e)
    	{
    		// Any exception while reading the stored list, resolving targets or building the grid
    		// ends here. The error area and the share button, which opens the system chooser
    		// instead, become visible, while the grid and its empty text are hidden.
    		this.errorLayout.setVisibility(View.VISIBLE);
    		
    		this.shareButtonLayout.setVisibility(View.VISIBLE);
    		
    		this.emptyText.setVisibility(View.GONE);
    		this.shareGrid.setVisibility(View.GONE);
    		
    	}
    }
    
    /**
     * Moves the given package to the end of standShareList, dropping every earlier copy, and saves
     * the list: picking A from [A, B, C] gives [B, C, A]. It relies on tinyDb and standShareList
     * having been set by loadShareTargets.
     */
    private void recordStandShare(String sahareName){
	    	
    	Iterator<String> it = standShareList.iterator();
	   	 
	    while(it.hasNext()){
	    	
	        String value = it.next();
	        
	        if(value.equals(sahareName))
	        {
	            // Removal must go through the iterator; calling standShareList.remove inside this
	            // loop could make the next iterator call throw ConcurrentModificationException.
	            it.remove();
	        }        
	    }
	    
	    standShareList.add(sahareName);
	    
	    this.tinyDb.putListString("StandShareListDB", standShareList); 
    }

	private void showCopiedToast() {
		Toast toast= Toast.makeText(activity, getResources().getText(R.string.copied_to_clipboard_notification), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void copyCodeToClipboard(Context context, String code){
		
	    // Below API 11 only the older text ClipboardManager exists, hence the two suppressions;
	    // from API 11 on, a labelled plain-text ClipData becomes the primary clip.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    	
	        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(code);
	        
	    } else {
	    	
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	        
	        ClipData clip = ClipData.newPlainText("TransBox Code", code);
	        
	        clipboard.setPrimaryClip(clip);
	    }
	}
	
	/**
	 * loadShareTargets catches its own exceptions, so updateCodeViews still runs and reveals the
	 * code even when the grid failed.
	 */
	private void populateShare() {
		
		loadShareTargets();
		
		updateCodeViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	
	/**
	 * Hides the title view when the title is null or empty, sets the code text, and only then
	 * makes the result layout visible.
	 */
	private void updateCodeViews() {
		
		try
		{
			if (this.title == null || this.title.equals(""))
			{
				this.titleText.setVisibility(View.GONE);
				
			} else
			{
				this.titleText.setText(this.title);
			}
			
			// long codes are split over two lines
			String newCodeString = this.code;
			
			// Codes of 25 characters or more are broken into two lines. A 30-character code shows
			// indices 0–22, a line break, then indices 24–29, so the line break takes the place of
			// index 23.
			if (this.code != null && this.code.length() >= 25)
			{
				newCodeString = newCodeString.substring(0, 23) + "\n" + newCodeString.substring(24, this.code.length());
			}
			
			this.codeText.setText(newCodeString);
			
			// Reached only when nothing above threw; an exception leaves the whole result hidden.
			this.resultLayout.setVisibility(View.VISIBLE);
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void openShareChooser() {
		
		try
		{
			// An exception from this call is ignored, so the chooser still opens.
			this.getTransBoxApplicationContext().reservedHookW();
			
		} catch (Exception e)
		{
		}
    	
    	// This is the same message that copy and the grid use; ShareCompat builds a plain-text
    	// send intent and opens the system chooser over it with a fixed title.
    	String shareText = TransBoxUtil.buildShareMessage(this.title, this.code, this.url, this, null);
    	
    	ShareCompat.IntentBuilder
    	.from(this)
    	.setText(shareText)
    	.setType("text/plain")
    	.setChooserTitle("TransBox")
    	.startChooser();
	}
	
}
