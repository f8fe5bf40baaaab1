/*
 * Shows one received box: on start it fetches the box's metadata and content list, builds a
 * tappable row for each content item, and on a tap decrypts that item and hands it to a viewer
 * activity. All server work is queued on an XQueThread: runAction, runActionWithParam and
 * runDecryptAction record currentAction, open a progress dialog and enqueue an action name.
 * handleResult branches on that name and casts queObj.result to the type the matching public
 * builder here returns, for example RequestService01_0702_0 from createBoxDataRequest for
 * GET_DATA. GET_DATA has to be handled first, because it fills encryptTypeCode, encryptKeyValue,
 * accountKeyId and the owner and trust fields that decryption, trust, destroy and key acceptance
 * read. Every failure, whether thrown or reported as CLIENT_ERROR, ends in handleResult's catch
 * block, which maps message codes to dialogs or passes them to handleServerResult.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.audioplayer.AudioPlayerActivity;
import com.zalriza.dkp.al.android.common.pdfview.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.share.ExpandableHeightGridView;
import com.zalriza.dkp.al.android.common.share.ShareGridViewAdapter;
import com.zalriza.dkp.al.android.common.share.ShareObj;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.common.videoplayer.VideoPlayerActivity;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.co.sl.SimpleSideDrawer;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxContentsInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKeyDecryptFailException;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxOwnerInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxOwnerTrustInfo;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040j_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040k_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040o_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0607_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0609_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0706_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d00_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d02_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.KeyRequestListItem;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TrustHash;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyRequestStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.spongycastle.util.encoders.Base64;

/**
 * Instance fields are shared between UI callbacks and handleResult; most box fields keep their
 * defaults until a GET_DATA result has been handled, so drawer and action code read empty or zero
 * values before that.
 */
public class X005Activity extends XBasicAppCompatActivity {
	/**
	 * Last action passed to any run method; handleResult's catch passes it to handleServerResult,
	 * and onRequestPermissionsResult replays it through runDecryptAction after storage access is
	 * granted.
	 */
	private String currentAction = "";
	/**
	 * Alias of the activity for use inside the many anonymous listeners and runnables, where this
	 * would refer to the listener object instead.
	 */
	private Activity self = this;
		
	/**
	 * Created in onCreate before any temp-file work; clearTempDir, getTempFilePath, deleteFile and
	 * the secure picture viewer all go through it.
	 */
	private Utility utility	= null;

	private TextView 				codeTextView;
	/**
	 * Created in onCreate with the application context; onDestroy stops and cancels it so queued
	 * actions do not outlive the screen.
	 */
	private XQueThread 				queThread 						= null;
	/**
	 * Becomes true only when onDestroy runs while the activity is finishing; handleResult returns
	 * immediately once it is set, so results arriving late touch no views.
	 */
	private boolean					destroyed 						= false;
	/**
	 * Bound to the thread that constructs the activity; cancelListener uses it to delay dismissal
	 * and finish by 100 ms.
	 */
	private Handler 				handler							= new Handler();
	/**
	 * Replaced by each run method after the previous one is dismissed; dismissProgress closes
	 * whichever dialog is current.
	 */
	private XProgress 				progressDialog;
	private Button					retryButton						= null;
	private LinearLayout			errorLayout						= null;
	private ExpandableHeightGridView shareGrid						= null;	
	/**
	 * Package names of share targets ordered by last use, oldest first, loaded from the TinyDB key
	 * StandShareListDB; rememberSharePackage moves a chosen package to the end and saves the list.
	 */
	private ArrayList<String>		sharedPackages					= new ArrayList<String>();
	/**
	 * Backing list of the share grid; a tapped grid position indexes straight into it, so its
	 * order is the display order built by loadShareTargets.
	 */
	private ArrayList<ShareObj> 	shareItems   					= new ArrayList<ShareObj>();
	private	TinyDB					tinyDb							= null;
	private ScrollView				scrollView;
	private LinearLayout			shareLayout;
	private TextView				titleView						= null;
	
	LinearLayout					contentsLayout;
	
	/**
	 * boxCode is the formatted form of transboxCode and goes into every server request and share
	 * message; transboxCode itself is shown on screen and passed to the box status updates.
	 */
	private String					boxCode						= "";
	private String					transboxCode				= "";
	
	private String					boxContentsName				= "";
	private String					boxTitle					= "";
	/**
	 * Stays null until GET_DATA succeeds; showDetailDrawer uses null to pick the layout that
	 * labels the box as the user's own and hides every owner and trust row.
	 */
	private String					ownerAccountId				= null;
	private String					ownerName					= "";
	private String					ownerImageId				= "";
	/**
	 * createdTime and expireTime are multiplied by 1000 before formatDateTime, so they are kept in
	 * seconds; an expireTime of 0 is shown as a permanent label instead of a date.
	 */
	private long					createdTime					= 0;
	private int						boxLevel					= 0;
	private long					boxCount					= 0;
	private String					boxFileLabel				= "";
	private String					boxExtra					= "";
	private long					expireTime					= 0;
	private long					viewTime					= 0;
	private long					shareTime					= 0;
	private long					updateTime					= 0;
	/**
	 * Only consulted when expireTime is 0, to choose between the permanently-expired and the
	 * permanent label in the drawer.
	 */
	private boolean					expiredFlag					= false;
	/**
	 * Filled from GET_DATA; fetchDecryptedContent parses encryptTypeCode with Integer.parseInt, so
	 * decrypting before GET_DATA would fail with a NumberFormatException on the empty default.
	 */
	private String					encryptTypeCode				= "";
	private String					encryptKeyValue				= "";
	/**
	 * Recomputed by GET_DATA by comparing ownerAccountId with the signed-in user id; it decides
	 * which drawer rows appear and whether the delete button is visible.
	 */
	private boolean					isOwner						= true;
	private ImageButton 			deleteButton 				= null;

	/**
	 * Holds the type of the last content item laid out by GET_DATA; saveBoxFile passes it with
	 * boxContentsName to utility.saveBoxFile.
	 */
	private BoxContentsType			contentsType;
	
	private ImageButton				drawerButton;
	private TextView				trustStatusView				= null;
	private CheckBox				trustCheckBox				= null;	
	private SimpleSideDrawer 		sideDrawer 					= null;
	private PictureLoader			pictureLoader;
	
	/**
	 * Paths of decrypted temp and index files registered by runDecryptAction and the TIFF viewer;
	 * onDestroy and the TIFF path delete each entry, and entries are only ever added.
	 */
	private ArrayList<String> 		tempFiles					= new ArrayList<String>();
	/**
	 * Taken from the launching intent and sent only with the key request built by
	 * createKeyRequest.
	 */
	private String					boxFilePath					= "";
	/**
	 * Both come from the launching intent; when acceptAccountId is non-empty and the box's key
	 * request is still pending, GET_DATA parses keyRequestSeq with Long.parseLong and asks whether
	 * to accept.
	 */
	private String					keyRequestSeq				= "";
	private String					acceptAccountId				= "";
	/**
	 * Byte thresholds above which document, video and audio decryption goes through a temp file
	 * plus an index file; onCreate overwrites all three by API level.
	 */
	private long					defaultSizeLimit			= 100000000; // 100M
	private long					videoSizeLimit				= 100000000; // 100M
	private long					audioSizeLimit				= 100000000; // 100M
	/**
	 * Set from GET_DATA's valueG; passed to the key-restore request when the server asks for it,
	 * and to the extend-time and extend-limit screens.
	 */
	private String					accountKeyId				= "";
	/**
	 * Both are reset at the start of every fetchDecryptedContent call and set only when the first
	 * content request returns the code that triggers a key restore and the retry succeeds.
	 */
	private boolean					usingRestoredKey			= false;
	private CommonAccountKeyRestore	restoredAccountKey			= null;
	/**
	 * Set from the content response's timeHeader on each decryption; utility.buildInfoLine turns
	 * it into the watermark label handed to the image, PDF and video viewers.
	 */
	private String					watermarkText				= "";
	
	/**
	 * Filled from the owner's trust info in GET_DATA; B and C are compared with the strings true
	 * and false to pick the trust status text, D is parsed as a long and E sent as hash info in
	 * trust requests.
	 */
	private String					trustInfoA;
	private String					trustInfoB;
	private String					trustInfoC;
	private String					trustInfoD;
	private String					trustInfoE;
	
	/**
	 * Copy of the last runDecryptAction arguments, kept so onRequestPermissionsResult can repeat
	 * the same decryption after the user grants storage access.
	 */
	private long					requestSize					= 0L;
	private String					requestFileName				= "";
	private int						requestFileType				= 0;
	private long					requestFileSize				= 0L;

	/**
	 * Set to downloadBoxFile when saveBoxFile waits for permission and cleared by runDecryptAction
	 * when it waits, so the permission callback knows which of the two to resume.
	 */
	String							pendingAction				= "";
	
    /**
     * Builds the screen, wires all buttons and starts the GET_DATA action; everything that depends
     * on server data is deferred to handleResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_x005);
        
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so decrypted
        // content listed here cannot be captured that way.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  
        		WindowManager.LayoutParams.FLAG_SECURE );    
        
    	// Intent extras may be absent, so these fields can be null; createBoxDataRequest sends
    	// acceptAccountId as it is.
    	transboxCode = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");   
    	boxFilePath = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_BOXFILE");
    	// The formatted code must be ready before runAction below, because createBoxDataRequest
    	// reads boxCode.
    	boxCode = TransBoxUtil.formatBoxInfoCode(transboxCode, self);
    	keyRequestSeq = getIntent().getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ");
    	acceptAccountId = getIntent().getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID");
    	
    	utility = new Utility(self);
    	
        queThread = new XQueThread((Activity) self, (Context) self.getApplicationContext());
        
		// Used only for the owner thumbnail in the drawer; onDestroy destroys it.
		pictureLoader = new PictureLoader(self, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");

		// Chooses the thresholds by Android version; a 150,000,000-byte video on API 22 exceeds
		// the 120,000,000 limit and is decrypted through temp and index files, while on API 23 the
		// 170,000,000 limit keeps it in memory.
		if(Build.VERSION.SDK_INT >= 23) {
			this.defaultSizeLimit			= 170000000; // 170M
			this.videoSizeLimit				= 170000000; // 170M
			this.audioSizeLimit				= 170000000; // 170M
		} else if(Build.VERSION.SDK_INT >= 21) {
			this.defaultSizeLimit			= 120000000; // 120M
			this.videoSizeLimit				= 120000000; // 120M
			this.audioSizeLimit				= 120000000; // 120M
		} else if(Build.VERSION.SDK_INT >= 19) {
			this.defaultSizeLimit			= 80000000; // 80M
			this.videoSizeLimit				= 80000000; // 80M
			this.audioSizeLimit				= 80000000; // 80M
		} else {
			this.defaultSizeLimit			= 60000000; // 60M
			this.videoSizeLimit				= 60000000; // 60M
			this.audioSizeLimit				= 60000000; // 60M
		}

    	String plainTitle 	= getResources().getString(R.string.x005_title_plain);
    	
        String title 	= plainTitle;
        ((TextView) findViewById(R.id.titleTextView)).setText(title);

	    ImageButton backButton = (ImageButton) findViewById(R.id.titleLeftBack);
	    backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
		    	finish();
			}});
		
		// The drawer's behind view holds the box detail layout that showDetailDrawer fills and
		// toggles each time the drawer button is pressed.
		sideDrawer = new SimpleSideDrawer(this);
		sideDrawer.setBehindContentView(R.layout.view_x005_apply_detail_drawer);

		drawerButton = (ImageButton) findViewById(R.id.drawerRightOpen);
		drawerButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				showDetailDrawer();
			}});
		drawerButton.setVisibility(View.VISIBLE);

		// The share area stays hidden until the SETSHARE action is handled after GET_DATA.
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		shareLayout.setVisibility(View.GONE);

		scrollView = (ScrollView) findViewById(R.id.scrollView);						
		codeTextView = (TextView) findViewById(R.id.codeTextView);
		
		ImageButton centeredToastButton = (ImageButton) findViewById(R.id.centeredToastButton);
		centeredToastButton.setVisibility(View.GONE);

		centeredToastButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			((X005Activity) self).showCenteredToast();
		}});		
		
		ImageButton copyButton = (ImageButton) findViewById(R.id.copyButton);
		copyButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			copyBoxCode();
		}});	
		
		ImageButton saveButton = (ImageButton) findViewById(R.id.boxFileDownloadButton);
		saveButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			saveBoxFile();
		}});	

		// The delete button stays hidden until GET_DATA finds that the current user owns the box.
		deleteButton 		= (ImageButton) findViewById(R.id.viewButton);
		deleteButton.setVisibility(View.GONE);

		// Tapping delete asks for confirmation first; only the Yes answer queues DESTROY, and No
		// just closes the question.
		deleteButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				new Handler(Looper.getMainLooper()).post(new Runnable () {
					public void run() {
						try {
							String content = self.getResources().getString(R.string.message_destroy_question);
							String formatContent = content;
							
							final PopupQuestion popup = new PopupQuestion(self, formatContent);

							popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
						        public void onClickButtonNo() { 
						        	try {
						        		popup.dismiss();
						        	} catch(Exception e) { }
						        }});
							
							popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
						        public void onClickButtonYes() { 
						        	runAction("DESTROY");
						        }});
					
							popup.setCancelable(false);
							popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) { }});
					
							popup.show();
						} catch(Exception e) {
							e.printStackTrace();
						}						
					}});									
		}});	

		contentsLayout				= (LinearLayout)	findViewById(R.id.contentsLayout);
		
		// Shown only when loadShareTargets fails; it falls back to the system share chooser and
		// then closes this screen.
		retryButton = (Button)findViewById(R.id.retryButton);
		retryButton.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View view){ 
				shareBoxCode();  
				finish(); 
		}});
		retryButton.setVisibility(View.GONE);		
		errorLayout	= (LinearLayout)findViewById(R.id.errorLayout);
		shareGrid					= (ExpandableHeightGridView)findViewById(R.id.shareGrid);
		
		// Clears leftovers from earlier sessions before any new temp file is created; failures are
		// ignored so the screen still opens.
		try { utility.clearTempDir(); } catch (Exception e) { }
        
        // Starts the whole flow; the box rows, code text and share area are all filled when this
        // result returns to handleResult.
        runAction("GET_DATA");
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Cleans up the queue, image loader and temp files on every destroy, but marks the screen
     * destroyed only when it is really finishing.
     */
    @Override
    protected void onDestroy() {
    	// isFinishing separates a real close from a configuration change; if the check itself
    	// throws, the default of true still marks the screen destroyed.
    	boolean destroyFlag = true;
    	try { destroyFlag = isFinishing(); } catch (Exception ie) { }
    	if (destroyFlag) {
    		destroyed = true;
    	}
    	
		// Each cleanup step has its own try so a failure in one does not skip the rest.
		try { queThread.stop(); 	   	} catch(Exception e) { }
		try { queThread.cancel(); 	 	} catch(Exception e) { }
		try { pictureLoader.destroy();	} catch(Exception e) { }

		// Deletes every registered temp path, then the whole temp directory, so decrypted data
		// does not remain on storage after the screen closes.
		try {
			for (int i=0; i<tempFiles.size(); i++ ) {
				try { utility.deleteFile(tempFiles.get(i)); } catch (Exception e) { }
			}
		} catch (Exception e) { } 
		
		try { utility.clearTempDir(); } catch (Exception e) { }
		
        super.onDestroy();
    }    
    
    /**
     * When the drawer's behind view is visible, back closes the drawer instead of leaving the
     * screen.
     */
    @Override 
    public void onBackPressed(){
    	if (sideDrawer == null || sideDrawer.behindView == null || sideDrawer.behindView.getVisibility() == View.GONE) {
    		super.onBackPressed();
    	} else {
			sideDrawer.toggleDrawer();
    	}
    }
    
	/**
	 * Fills the detail drawer from the current fields and then toggles it, so listeners and texts
	 * are rebuilt on every open. With ownerAccountId null it shows the own-box labels and hides
	 * every owner, trust and action row; otherwise it shows owner details, the trust state, and
	 * the action rows for the owner.
	 */
	private void showDetailDrawer() {
    	if (ownerAccountId == null) {
            RelativeLayout touchableLayout	= (RelativeLayout)sideDrawer.findViewById(R.id.addobjTypeAccount);
           
            ImageView accountThumbnailView	= (ImageView)sideDrawer.findViewById(R.id.accountThumbnailView);
            TextView accountNameView		= (TextView)sideDrawer.findViewById(R.id.accountNameView);
            TextView accountEmailView		= (TextView)sideDrawer.findViewById(R.id.accountEmailView);
            TextView accountPhoneView		= (TextView)sideDrawer.findViewById(R.id.accountPhoneView);

            String accountName = getResources().getString(R.string.box_detail_account_name_me);
    		String accountEmail = getResources().getString(R.string.box_detail_account_email_me);					
    		String tempAccountPhone = "";
    		
    		accountNameView.setText(accountName);
    		accountEmailView.setText(accountEmail);
    		accountPhoneView.setText(tempAccountPhone);
    		
    		RelativeLayout createdTimeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.createdTimeRelativeLayout);
            TextView createdTimeTextView				= (TextView)sideDrawer.findViewById(R.id.createdTimeTextView);
            createdTimeTextView.setText(((TransBoxApplication)self.getApplicationContext()).formatDateTime(createdTime * 1000));
            
    		RelativeLayout contentsTypeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.typeRelativeLayout);
            TextView contentsTypeTextView				= (TextView)sideDrawer.findViewById(R.id.typeTextView);
            contentsTypeTextView.setText(boxContentsName);
            
            RelativeLayout expiredTimeRelativeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.expiredTimeRelativeLayout);
            TextView expiredTimeTextView						= (TextView)sideDrawer.findViewById(R.id.expiredTimeTextView);
            // Example: expireTime 0 with expiredFlag false shows the permanent label; any non-zero
            // value, such as 86400, is multiplied by 1000 and formatted as a date.
            if (expireTime == 0) {
    			if (expiredFlag) {
    				expiredTimeTextView.setText(getResources().getString(R.string.label_permanently_expired));
    			} else {
    				expiredTimeTextView.setText(getResources().getString(R.string.label_permanently));
    			}
    		} else {
    			String tempTimeString = ((TransBoxApplication)self.getApplicationContext()).formatDateTime(expireTime * 1000);
				expiredTimeTextView.setText(tempTimeString);
    		}
            
            LinearLayout watermarkLayout = (LinearLayout) sideDrawer.findViewById(R.id.watermarkLinearLayout);	
            RelativeLayout trustRelativeLayout = (RelativeLayout) sideDrawer.findViewById(R.id.trustRelativeLayout);
            RelativeLayout explorerRelativeLayout = (RelativeLayout) sideDrawer.findViewById(R.id.explorerRelativeLayout);
            LinearLayout explorerLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.explorerLinearLayout);
            RelativeLayout deleteTimeRelativeLayout = (RelativeLayout)sideDrawer.findViewById(R.id.deleteTimeRelativeLayout);
            LinearLayout deleteTimeLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.deleteTimeLinearLayout);
            RelativeLayout extendTimeRelativeLayout = (RelativeLayout)sideDrawer.findViewById(R.id.extendTimeRelativeLayout);
            LinearLayout extendTimeLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.extendTimeLinearLayout);
            RelativeLayout extendLimitRelativeLayout = (RelativeLayout)sideDrawer.findViewById(R.id.extendLimitRelativeLayout);
            LinearLayout extendLimitLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.extendLimitLinearLayout);
            
            trustRelativeLayout.setVisibility(View.GONE);
            watermarkLayout.setVisibility(View.GONE);
            explorerRelativeLayout.setVisibility(View.GONE);
            explorerLinearLayout.setVisibility(View.GONE);
            deleteTimeRelativeLayout.setVisibility(View.GONE);
            deleteTimeLinearLayout.setVisibility(View.GONE);
            extendTimeRelativeLayout.setVisibility(View.GONE);
            extendTimeLinearLayout.setVisibility(View.GONE);
            extendLimitRelativeLayout.setVisibility(View.GONE);
            extendLimitLinearLayout.setVisibility(View.GONE);
    	} else {
            RelativeLayout touchableLayout	= (RelativeLayout)sideDrawer.findViewById(R.id.addobjTypeAccount);
           
            ImageView accountThumbnailView	= (ImageView)sideDrawer.findViewById(R.id.accountThumbnailView);
            TextView accountNameView		= (TextView)sideDrawer.findViewById(R.id.accountNameView);
            TextView accountEmailView		= (TextView)sideDrawer.findViewById(R.id.accountEmailView);
            TextView accountPhoneView		= (TextView)sideDrawer.findViewById(R.id.accountPhoneView);

            String accountName = ownerName;
    		String accountEmail = ownerAccountId;
    		String tempAccountPhone = "";
    			
    		accountNameView.setText(accountName);
    		accountEmailView.setText(accountEmail);
    		accountPhoneView.setText(tempAccountPhone);
    		accountThumbnailView.setImageResource(R.drawable.human_portrait);
			// A placeholder portrait is set first so the view is not empty while the loader
			// fetches the picture addressed by ownerImageId under the app's base URL.
			pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + ownerImageId, self, accountThumbnailView);
    		
    		RelativeLayout createdTimeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.createdTimeRelativeLayout);
            TextView createdTimeTextView				= (TextView)sideDrawer.findViewById(R.id.createdTimeTextView);
            createdTimeTextView.setText(((TransBoxApplication)self.getApplicationContext()).formatDateTime(createdTime * 1000));
            
    		RelativeLayout contentsTypeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.typeRelativeLayout);
            TextView contentsTypeTextView				= (TextView)sideDrawer.findViewById(R.id.typeTextView);
            contentsTypeTextView.setText(boxContentsName);
            
            RelativeLayout expiredTimeRelativeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.expiredTimeRelativeLayout);
            TextView expiredTimeTextView						= (TextView)sideDrawer.findViewById(R.id.expiredTimeTextView);
            if (expireTime == 0) {
    			if (expiredFlag) {
    				expiredTimeTextView.setText(getResources().getString(R.string.label_permanently_expired));
    			} else {
    				expiredTimeTextView.setText(getResources().getString(R.string.label_permanently));
    			}
    		} else {
    			String tempTimeString = ((TransBoxApplication)self.getApplicationContext()).formatDateTime(expireTime * 1000);
				expiredTimeTextView.setText(tempTimeString);				
    		}

            RelativeLayout trustRelativeLayout = (RelativeLayout) sideDrawer.findViewById(R.id.trustRelativeLayout);
            trustStatusView = (TextView)sideDrawer.findViewById(R.id.trustStatusView);
            String trustStatusViewString = "";
            // Trust text mapping: B and C both true gives complete, B true with C false gives
            // waiting, every other pair or a null in either gives not trusted.
            if (trustInfoB != null && trustInfoC != null) {
            	if (trustInfoB.equals("true") && trustInfoC.equals("true")) {
            		trustStatusViewString = getResources().getString(R.string.txt_trust_complete);
            	} else if (trustInfoB.equals("true") && trustInfoC.equals("false")) {
            		trustStatusViewString = getResources().getString(R.string.txt_trust_wait);
            	} else if (trustInfoB.equals("false") && trustInfoC.equals("false")) {
            		trustStatusViewString = getResources().getString(R.string.txt_trust_not);
            	} else {
            		trustStatusViewString = getResources().getString(R.string.txt_trust_not);
            	}
            } else {
            	trustStatusViewString = getResources().getString(R.string.txt_trust_not);
            }
            utility.setHtmlText(trustStatusView, trustStatusViewString);
            
            trustCheckBox = (CheckBox)sideDrawer.findViewById(R.id.trustCheckBox);
            // The checkbox reflects only trustInfoC, so a pending request with C false shows
            // unchecked.
            if ("true".equals(trustInfoC)) {
            	trustCheckBox.setChecked(true);
            } else {
            	trustCheckBox.setChecked(false);
            }
    		
            String checkBoxLabel = getResources().getString(R.string.trust_checkbox_label);
    		String dispOwnerName = ownerName;
    		// Replaces each whitespace run with a non-breaking space so the name stays on one line
    		// in the label; for example A  B becomes A, one non-breaking space, then B.
    		dispOwnerName = dispOwnerName.replaceAll("\\s+", "\u00A0");
            String email = dispOwnerName + "(" + ownerAccountId + ")";
            checkBoxLabel = formatTemplate(checkBoxLabel, email);
            utility.setCheckBoxHtml(trustCheckBox, checkBoxLabel);            
            
            // Android flips the checkbox before onClick runs, so isChecked is the state the user
            // wants. The dialog that follows flips it back on No or cancel, and on Yes queues
            // TRUST or UNTRUST, whose result or failure sets the final state.
            trustCheckBox.setOnClickListener(new View.OnClickListener() { 
    			public void onClick(View arg0) {
    				CheckBox checkBox = (CheckBox)arg0;
    				if (checkBox.isChecked()) {
    					new Handler(Looper.getMainLooper()).post(new Runnable () {
    						public void run() {
    							try {
									String content = self.getResources().getString(R.string.message_trust_question);
									String formatContent = formatTemplate(content, ownerName);
									
									final PopupQuestion popup = new PopupQuestion(self, formatContent);

									// Declining restores the unchecked state, because the tap had
									// already checked the box.
									popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
								        public void onClickButtonNo() { 
								        	self.runOnUiThread(new Runnable() { public void run() {
						            			try { 
						            				trustCheckBox.setChecked(false);        
						            			} catch (Exception e) { 
						            			
						            			}}});

								        	try {
								        		popup.dismiss();
								        	} catch(Exception e) { }
								        }});
									
									// The progress from runAction replaces this question; the
									// checkbox keeps its new state until handleResult confirms or
									// reverts it.
									popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
								        public void onClickButtonYes() { 
								        	runAction("TRUST");
								        }});
							
									popup.setCancelable(false);
									popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) { 
										self.runOnUiThread(new Runnable() { public void run() {
						            			try { 
						            				trustCheckBox.setChecked(false);       
						            			} catch (Exception e) { 
						            			
						            			}}});
								    }});
							
									popup.show();	
    							} catch (Exception e) {
    								e.printStackTrace();
    							}
    					}});					
    				} else {
    					// Mirror of the trust flow for unchecking: declining or cancelling
    					// re-checks the box, and Yes queues UNTRUST.
    					new Handler(Looper.getMainLooper()).post(new Runnable () {
    						public void run() {
    							try {
									String content = self.getResources().getString(R.string.message_untrust_question);
									String formatContent = formatTemplate(content, ownerName);
								
									final PopupQuestion popup = new PopupQuestion(self, formatContent);
	
									popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
								        public void onClickButtonNo() { 
								        	self.runOnUiThread(new Runnable() { public void run() {
						            			try { 
						            				trustCheckBox.setChecked(true);        
						            			} catch (Exception e) { 
						            			
						            			}}});
	
								        	try {
								        		popup.dismiss();
								        	} catch(Exception e) { }
								        }});
									
									popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
								        public void onClickButtonYes() { 
								        	runAction("UNTRUST");
								        }});
	
									popup.setCancelable(false);
									popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										self.runOnUiThread(new Runnable() { public void run() {
						            			try { 
						            				trustCheckBox.setChecked(true);       
						            			} catch (Exception e) { 
						            			
						            			}}});
								    }});
	
									popup.show();	
    							} catch (Exception e) {
    								e.printStackTrace();
    							}
							}});	
    				}
    				
    			}});            
            
            LinearLayout watermarkLayout = (LinearLayout) sideDrawer.findViewById(R.id.watermarkLinearLayout);			
            RelativeLayout explorerRelativeLayout			= (RelativeLayout)sideDrawer.findViewById(R.id.explorerRelativeLayout);
            LinearLayout explorerLinearLayout				= (LinearLayout)sideDrawer.findViewById(R.id.explorerLinearLayout);
            RelativeLayout deleteTimeRelativeLayout = (RelativeLayout)sideDrawer.findViewById(R.id.deleteTimeRelativeLayout);
            LinearLayout deleteTimeLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.deleteTimeLinearLayout);
            RelativeLayout extendTimeRelativeLayout = (RelativeLayout)sideDrawer.findViewById(R.id.extendTimeRelativeLayout);
            LinearLayout extendTimeLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.extendTimeLinearLayout);
            RelativeLayout extendLimitRelativeLayout = (RelativeLayout)sideDrawer.findViewById(R.id.extendLimitRelativeLayout);
            LinearLayout extendLimitLinearLayout = (LinearLayout)sideDrawer.findViewById(R.id.extendLimitLinearLayout);
    	    // Owners get explorer, delete, extend-time and extend-limit rows with fresh listeners
    	    // and never the trust row; other users see only the trust row, with every action row
    	    // and detail layout hidden.
    	    if (isOwner) {
    			explorerRelativeLayout.setOnClickListener(new View.OnClickListener() { 
    				public void onClick(View arg0) {
    					// The explorer screen receives only the box code; the two extend screens
    					// below also receive accountKeyId so they can decrypt with the same
    					// account key.
    					Intent intent = new Intent(self, X016Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
    					intent.putExtra("BOXCODE", boxCode);
    					startActivity(intent);    					
    			}});	
    			
    			deleteTimeRelativeLayout.setOnClickListener(new View.OnClickListener() { 
    				public void onClick(View arg0) {
    					new Handler(Looper.getMainLooper()).post(new Runnable () {
    						public void run() {
    							try {
									String content = self.getResources().getString(R.string.message_destroy_question);
									String formatContent = content;
									
									final PopupQuestion popup = new PopupQuestion(self, formatContent);

									popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
								        public void onClickButtonNo() { 
								        	try {
								        		popup.dismiss();
								        	} catch(Exception e) { }
								        }});
									
									popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
								        public void onClickButtonYes() { 
								        	runAction("DESTROY");
								        }});
							
									popup.setCancelable(false);
									popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) { }});
							
									popup.show();	
    							} catch (Exception e) {
    								e.printStackTrace();
    							}						
    					}});	    					
    				}});			
    			
    			extendTimeRelativeLayout.setOnClickListener(new View.OnClickListener() { 
    				public void onClick(View arg0) {
    					Intent intent = new Intent(self, X022Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
    					intent.putExtra("BOXCODE", boxCode);
    					intent.putExtra("AccountKeyIdToDecrypt", accountKeyId);
    					startActivity(intent);    					
    			}});	
    			
    			extendLimitRelativeLayout.setOnClickListener(new View.OnClickListener() { 
    				public void onClick(View arg0) {
    					Intent intent = new Intent(self, X017Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
    					intent.putExtra("BOXCODE", boxCode);
    					intent.putExtra("AccountKeyIdToDecrypt", accountKeyId);
    					startActivity(intent);    					
    			}});			
    		
        	    trustRelativeLayout.setVisibility(View.GONE);
            	explorerRelativeLayout.setVisibility(View.VISIBLE);
            	deleteTimeRelativeLayout.setVisibility(View.VISIBLE);
            	extendTimeRelativeLayout.setVisibility(View.VISIBLE);
            	extendLimitRelativeLayout.setVisibility(View.VISIBLE);
    	    } else {
    	    	trustRelativeLayout.setVisibility(View.VISIBLE);
    			watermarkLayout.setVisibility(View.GONE);
    			explorerRelativeLayout.setVisibility(View.GONE);
    			explorerLinearLayout.setVisibility(View.GONE);
    			deleteTimeRelativeLayout.setVisibility(View.GONE);
    			deleteTimeLinearLayout.setVisibility(View.GONE);
    			extendTimeRelativeLayout.setVisibility(View.GONE);
    			extendTimeLinearLayout.setVisibility(View.GONE);
    			extendLimitRelativeLayout.setVisibility(View.GONE);
    			extendLimitLinearLayout.setVisibility(View.GONE);
    		}
        }
        
        // Toggling rather than opening means a second press on the drawer button closes the drawer
        // after rebuilding it.
        sideDrawer.toggleDrawer();
    }      

	/**
	 * Posts to the UI thread so it can be called from handleResult on any thread; a missing or
	 * already closed dialog throws inside the try and is ignored.
	 */
	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				try { progressDialog.dismiss(); } catch (Exception e) { }
			}});
	}
	
	/**
	 * Closes any previous progress before recording the action and opening a new one, so only one
	 * progress dialog is shown; cancelling it triggers cancelListener, which closes the screen.
	 */
	private void runAction(String action) {
    	
		dismissProgress();		
		this.currentAction = action;
	
		progressDialog = XProgress.createProgress(self, getResources().getString(R.string.progress_title_str), "", false, true, cancelListener);
		try {
			XQueThreadInfoObj queObj = new XQueThreadInfoObj();		
			queObj.setTargetName("X005Activity");
			queObj.setAction(action);	
			queObj.target = (Activity) self;		
			queThread.enqueue(queObj);
		} catch (Exception e) { }  	
	}
	
	/**
	 * Same as runAction, but attaches a CallThreadParam for actions such as ACCEPT_REQUESTKEY that
	 * need arguments beyond the box state.
	 */
	private void runActionWithParam(String action, CallThreadParam param) {
    	
		dismissProgress();		
		this.currentAction = action;
	
		progressDialog = XProgress.createProgress(self, getResources().getString(R.string.progress_title_str), "", false, true, cancelListener);
		try {
			XQueThreadInfoObj queObj = new XQueThreadInfoObj();		
			queObj.setTargetName("X005Activity");
			queObj.setAction(action);	
			queObj.target = (Activity) self;		
			queObj.param = param;
			queThread.enqueue(queObj);
		} catch (Exception e) { }  	
	}
	
	/**
	 * Saves the request arguments before the permission check so onRequestPermissionsResult can
	 * replay this exact call after a grant. Only document, PDF, video and audio actions get temp
	 * paths; text, image and file actions are decrypted in memory.
	 */
	private void runDecryptAction(String action, long _requestSize, String _requestFileName, int _requestFileType, long _requestFileSize) {
    	
		dismissProgress();		
		this.currentAction = action;
		this.requestSize = _requestSize;
		this.requestFileName = _requestFileName;
		this.requestFileType = _requestFileType;
		this.requestFileSize = _requestFileSize;
		
		if (this.ensurePermission(storageRequestCode)) {
			progressDialog = XProgress.createProgress(self, getResources().getString(R.string.progress_title_str), "", false, true, cancelListener);
			try {
				// Large contents are decrypted through a temp file and an index file instead of memory.
				XQueThreadInfoObj queObj = new XQueThreadInfoObj();		
				queObj.setTargetName("X005Activity");
				queObj.setAction(action);
				// The row listeners pass the content's start time as _requestSize, its sort order
				// as _requestFileType and its size value as _requestFileSize;
				// fetchDecryptedContent reads the first two back from queObj.
				queObj.setContentId(_requestSize);
				queObj.setFileName(_requestFileName);
				queObj.setEncryptType(_requestFileType);
				if (action.equals("DECRYPT_PDF")
						|| action.equals("DECRYPT_PDF_FROM_MS_WORDF")
						|| action.equals("DECRYPT_PDF_FROM_MS_EXCEL")
						|| action.equals("DECRYPT_PDF_FROM_MS_POWERPOINT")
						|| action.equals("DECRYPT_PDF_FROM_HC_HWP")
						|| action.equals("DECRYPT_PDF_FROM_CAD")
						|| action.equals("DECRYPT_MS_WORD")
						|| action.equals("DECRYPT_MS_EXCEL")
						|| action.equals("DECRYPT_MS_POWERPOINT")
						|| action.equals("DECRYPT_HC_HWP")
						|| action.equals("DECRYPT_CAD")) {
					// Example: a 90,000,000-byte PDF on API 19 exceeds the 80,000,000 limit, so
					// both a temp file and an index file are allocated; on API 21 it stays under
					// 120,000,000 and gets only the temp file.
					if (_requestFileSize > this.defaultSizeLimit) {
						String kindFile = utility.getTempFilePath(_requestFileName);
						String idxFile =  utility.getTmpBinPath();
						tempFiles.add(kindFile);
						tempFiles.add(idxFile);
						queObj.setTempFile(kindFile);
						queObj.setTempIndexFile(idxFile);					
				    } else {
						String kindFile = utility.getTempFilePath(_requestFileName);
						tempFiles.add(kindFile);			
						queObj.setTempFile(kindFile);
				    }
				} else if (action.equals("DECRYPT_VIDEO")) {
					if (_requestFileSize > this.videoSizeLimit) {
						String kindFile = utility.getTempFilePath(_requestFileName);
						String idxFile =  utility.getTmpBinPath();
						tempFiles.add(kindFile);
						tempFiles.add(idxFile);
						queObj.setTempFile(kindFile);
						queObj.setTempIndexFile(idxFile);						
					} else {
						String kindFile = utility.getTempFilePath(_requestFileName);
						tempFiles.add(kindFile);			
						queObj.setTempFile(kindFile);				
					}
				} else if (action.equals("DECRYPT_AUDIO")) {
					if (_requestFileSize > this.audioSizeLimit) {
						String kindFile = utility.getTempFilePath(_requestFileName);
						String idxFile =  utility.getTmpBinPath();
						tempFiles.add(kindFile);
						tempFiles.add(idxFile);			
						queObj.setTempFile(kindFile);
						queObj.setTempIndexFile(idxFile);					
					} else {
						String kindFile = utility.getTempFilePath(_requestFileName);
						tempFiles.add(kindFile);			
						queObj.setTempFile(kindFile);
					}
				}
				queObj.target = (Activity) self;		
				queThread.enqueue(queObj);
			} catch (Exception e) { }  	
		} else {
			// Clearing the pending download makes the permission callback resume this decryption
			// rather than a box file save.
			pendingAction = "";
		}
	}
	
	/**
	 * Builds the delete request for the current box using the signed-in account key; key lookups
	 * that fail throw, which handleResult reports as an error.
	 */
	public final RequestService01_0607_0 createDestroyRequest() throws Exception {
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		AccountKey accountKey = app.getKeyInfo(((TransBoxApplication) getApplicationContext()).requireUserId());
								
		String accountName = accountKey.getAccountName();	
		// The server receives the box code with whitespace removed, and the proof below is
		// computed over that same string.
		String primaryHash = ((TransBoxApplication)getApplicationContext()).stripWhitespace(this.boxCode);
		// The SHA-256 digest of the UTF-8 code is encrypted with the account's private key and
		// Base64-encoded as the hmac field.
		String hmac = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encryptWithPrivateKey(ShaCrypt.sha256(primaryHash.getBytes("utf-8")), accountKey.getPrivateKey()));		
		RequestService01_0607_0 service = new RequestService01_0607_0(((TransBoxApplication) getApplicationContext()).requireUserName(), accountName, primaryHash, hmac);
		return service;
	}
	
	/**
	 * acceptAccountId is sent as received from the intent and may be null when the screen was not
	 * opened from a key acceptance.
	 */
	public final RequestService01_0702_0 createBoxDataRequest() throws Exception {
		RequestService01_0702_0 service = new RequestService01_0702_0(((TransBoxApplication) getApplicationContext()).requireUserName(), boxCode, this.acceptAccountId);
		return service;
	}
	
	public final RequestService01_0d00_0 createKeyRequest() throws Exception {
		RequestService01_0d00_0 service = new RequestService01_0d00_0(((TransBoxApplication) getApplicationContext()).requireUserName(), boxCode, this.boxFilePath);
		return service;
	}

	/**
	 * Fetches and decrypts one content item. The first request uses the account name; a non-200
	 * status or any code other than the restore code fails, while the restore code triggers a key
	 * restore from accountKeyId and a retry with the restored key id. The box key from GET_DATA is
	 * then unwrapped with the matching private key, and the body is decrypted either in memory,
	 * returning the bytes, or from the index file into the temp file, returning null.
	 */
	public final byte[] fetchDecryptedContent(XQueThreadInfoObj queObj) throws Exception {
		usingRestoredKey = false;
		restoredAccountKey = null;
		
		AccountKey key = ((TransBoxApplication) this.getApplicationContext()).getTB01App().getKeyInfo(((TransBoxApplication) getApplicationContext()).requireUserId());										
								
		PrivateKey privateKey;
					
		String tempFile 				= queObj.getTempFile();
		String tempFileIdx 				= queObj.getTempIndexFile();
			
		RequestService01_0706_0 service = null;
		// An empty index path means the body is kept in memory; otherwise the five-argument
		// constructor gets the index path, which decryptFile later reads as its input.
		if (tempFileIdx == null || tempFileIdx.equals("")) {
			service = new RequestService01_0706_0(((TransBoxApplication) getApplicationContext()).requireUserName(), key.getAccountName(), boxCode, queObj.getContentId());
		} else {
			service = new RequestService01_0706_0(((TransBoxApplication) getApplicationContext()).requireUserName(), key.getAccountName(), boxCode, queObj.getContentId(), tempFileIdx);
		}
		
		if (service.status != 200) {
			utility.deleteFile(tempFile);
			utility.deleteFile(tempFileIdx);
			throw new Exception(getResources().getString(R.string.box_decrypt_fail));
		}		
				
		// An empty code is success; a non-empty one other than the restore code aborts, deleting
		// the temp files only when an index file was in use.
		if (!service.jsonResult.code.equals("")) {
			if (!service.jsonResult.code.equals("W01070601")) {
				if (tempFileIdx == null || tempFileIdx.equals("")) {
				} else {
					utility.deleteFile(tempFile);
					utility.deleteFile(tempFileIdx);
				}
				throw new Exception("x1_01_07_06_0_" + service.jsonResult.code);	
			}
					
			RequestService01_040o_0 service01 = new RequestService01_040o_0(self, accountKeyId);
			if (!service01.result.isSuccess()) {
				throw new Exception("x1_01_04_0o_0_" + service01.result.code);
			}
					
			// The restored key replaces the account key for the retry request and for unwrapping
			// the box key below.
			restoredAccountKey = service01.restoredKey;
					
			if (tempFileIdx == null || tempFileIdx.equals("")) {
				service = new RequestService01_0706_0(((TransBoxApplication) getApplicationContext()).requireUserName(), restoredAccountKey.getKeyId(), boxCode, queObj.getContentId());
			} else {
				service = new RequestService01_0706_0(((TransBoxApplication) getApplicationContext()).requireUserName(), restoredAccountKey.getKeyId(), boxCode, queObj.getContentId(), tempFileIdx);
			}
						
			// A non-200 answer on the retry discards the temp files and fails, the same as the
			// first request.
			if (service.status != 200) {
				utility.deleteFile(tempFile);
				utility.deleteFile(tempFileIdx);
				throw new Exception(getResources().getString(R.string.box_decrypt_fail));
			} else {						
				if (!service.jsonResult.code.equals("")) {
					if (tempFileIdx == null || tempFileIdx.equals("")) {
					} else {
						utility.deleteFile(tempFile);
						utility.deleteFile(tempFileIdx);
					}
					throw new Exception("x1_01_07_06_0_" + service.jsonResult.code);	
				}
						
				usingRestoredKey = true;
			}
		}
		
		// The private key must come from the same key the server answered for; using the account
		// key after a restore would not unwrap a box key meant for the restored key.
		if (!usingRestoredKey) {
			privateKey = key.getPrivateKey();
		} else {
			BytesToAes256Crypt crypt = new BytesToAes256Crypt(new TwoStringHash(((TransBoxApplication)getApplicationContext()).requireUserId(), ((TransBoxApplication)getApplicationContext()).requireUserName()).getHash());
			crypt.getCrypt();
			privateKey = restoredAccountKey.getPrivateKey();				
		}
				
		BoxKey boxKey;
		AesCbcCrypt aesCBCCrypt;
		try {
			// The sort order passed as encrypt type decides between AES-128 and AES-256; any other
			// value fails, and an unwrap failure is mapped to the message code
			// xnotiboxkeydecryptfail for handleServerResult.
			boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(encryptTypeCode)), encryptKeyValue, privateKey);
		
			int encType = queObj.getEncryptType();
			if (EncryptType.AES128.getCode() == encType) {
				aesCBCCrypt = boxKey.createAes128Crypt();
			} else if (encType == EncryptType.AES256.getCode()) {
				aesCBCCrypt = boxKey.createAes256Crypt();
			} else {
				throw new Exception("??~~~");
			}
		} catch (BoxKeyDecryptFailException e) {
			throw new Exception("xnotiboxkeydecryptfail");
		}
		
		// The response's time header becomes the watermark for whichever viewer opens this
		// content.
		watermarkText = service.timeHeader;
		if (tempFileIdx == null || tempFileIdx.equals("")) {
			return aesCBCCrypt.decrypt(service.bodyBytes);
		} else {
			aesCBCCrypt.decryptFile(tempFileIdx, tempFile);
			utility.deleteFile(tempFileIdx);
			return null;
		}			
	}

	/**
	 * Runs for SETSHARE; it only fills the share grid, and handleResult then makes the share area
	 * visible.
	 */
	public final void prepareShare() throws Exception {
		loadShareTargets();
	}

	/**
	 * Builds the request that marks the box owner as trusted. ownerImageId and trustInfoD are
	 * parsed as longs, so a non-numeric value throws and reaches handleResult as a failure.
	 */
	public final RequestService01_040j_0 createTrustRequest() throws Exception {	
		long accountId = Long.parseLong(this.ownerImageId);
		String accountHashInfo = this.trustInfoE;
		long accountState = Long.parseLong(this.trustInfoD);
		
		TrustHash trustHash = new TrustHash(accountId, accountHashInfo, accountState);
		
		// The trust content is the Base64 trust hash, a semicolon, and the current time in whole
		// seconds (milliseconds divided by 1000).
		String myTrustContent = Base64.toBase64String(trustHash.getHash()) + ";" + (System.currentTimeMillis() / 1000);
		
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		AccountKey key = app.getKeyInfo(app.getSession().userId);										
											
		PrivateKey privateKey = key.getPrivateKey();
										
		// The content is encrypted with the user's private key and Base64-encoded before sending.
		String encTrustContent = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encryptWithPrivateKey(myTrustContent.getBytes("utf-8"), privateKey));		
		RequestService01_040j_0 service = new RequestService01_040j_0(((TransBoxApplication) getApplicationContext()).requireUserName(), accountId, accountHashInfo, accountState, encTrustContent);
		return service;
	}
	
	/**
	 * Same construction as createTrustRequest, sent through the untrust request instead.
	 */
	public final RequestService01_040k_0 createUntrustRequest() throws Exception {	
		long accountId = Long.parseLong(this.ownerImageId);
		String accountHashInfo = this.trustInfoE;
		long accountState = Long.parseLong(this.trustInfoD);
		
		TrustHash trustHash = new TrustHash(accountId, accountHashInfo, accountState);
		
		String myTrustContent = Base64.toBase64String(trustHash.getHash()) + ";" + (System.currentTimeMillis() / 1000);
		
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		AccountKey key = app.getKeyInfo(app.getSession().userId);										
											
		PrivateKey privateKey = key.getPrivateKey();
										
		String encTrustContent = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encryptWithPrivateKey(myTrustContent.getBytes("utf-8"), privateKey));		
		RequestService01_040k_0 service = new RequestService01_040k_0(((TransBoxApplication) getApplicationContext()).requireUserName(), accountId, accountHashInfo, accountState, encTrustContent);
		return service;
	}
	
    /**
     * Sends the box key to another account that asked for it. It first obtains the box key with
     * the user's key, restoring the key and retrying when the server answers with the restore
     * code, then fetches the requester's public key, re-encrypts the box key for it and builds the
     * send request.
     */
    public final RequestService01_0d02_0 buildAcceptKeyRequest(CallThreadParam param) throws Exception {	
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		AccountKey key = app.getKeyInfo(app.getSession().userId);	
		
		PrivateKey privateKey = key.getPrivateKey();
		String accountName = key.getAccountName();
		
		RequestService01_0609_0 service01 = new RequestService01_0609_0(((TransBoxApplication) getApplicationContext()).requireUserName(), accountName, boxCode);
		
		byte[] randomBoxKey = null;	
		
		if (service01.jsonResult.isSuccess()) {
			String encKey = service01.resultC;
			String encType = service01.resultB;
			
			BoxKey boxKey;				
			try {
				boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(encType)), encKey, privateKey);
				randomBoxKey = boxKey.getKey();
			} catch (BoxKeyDecryptFailException e) {
				throw new Exception("xnotiboxkeydecryptfail");
			}
		} else {
			// A null code or any code other than the restore code fails here; only the restore
			// code continues to the key restore below.
			if (service01.jsonResult.code == null || !service01.jsonResult.code.equals("W01060901")) {
				throw new Exception("x1_01_06_09_0_" + service01.jsonResult.code);
			}
														
			RequestService01_040o_0 service01_040o = new RequestService01_040o_0(self, accountKeyId);
			if (!service01_040o.result.isSuccess()) {
				throw new Exception("x1_01_04_0o_0_" + service01_040o.result.code);
			}
					
			restoredAccountKey = service01_040o.restoredKey;									

			service01 = new RequestService01_0609_0(((TransBoxApplication) getApplicationContext()).requireUserName(), restoredAccountKey.getKeyId(), boxCode);
						
			if (!service01.jsonResult.isSuccess()) {
				throw new Exception("x1_01_06_09_0_" + service01.jsonResult.code);
			} else {
				String encKey = service01.resultC;
				String encType = service01.resultB;
				
				BoxKey boxKey;				
				try {
					boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(encType)), encKey, restoredAccountKey.getPrivateKey());
					randomBoxKey = boxKey.getKey();
				} catch (BoxKeyDecryptFailException e) {
					throw new Exception(e.getMessage());
				}
			}
		}
		
		// The requester's public key is requested as modulus and exponent for param.accountId.
		RequestService01_0204_0 service02 = new RequestService01_0204_0(((TransBoxApplication) getApplicationContext()).requireUserName(), param.accountId, KeyFormType.MODULUS_N_EXPONENT);
		
		// A missing key result fails with the invalid-user message and the account id appended,
		// except when the id text is empty.
		if (service02.accountKeyJson == null) {
			String accountId = param.accountId + "";
			if (accountId.length() > 0) {
				throw new Exception(getResources().getString(R.string.message_error_user_invalid) + "\n\n" + accountId);
			}
		}
		
		AccountPublicKey accountPublicKey = service02.getAccountPublicKey();
		
		ViewerBoxKeyInfoForBoxing viewerBoxKeyInfoForBoxing = new ViewerBoxKeyInfoForBoxing();
		viewerBoxKeyInfoForBoxing.keySeq = accountPublicKey.getKeySeq();
		viewerBoxKeyInfoForBoxing.ownerType = accountPublicKey.getOwnerType();
		viewerBoxKeyInfoForBoxing.publicKey = accountPublicKey.getPublicKey();			
		viewerBoxKeyInfoForBoxing.boxKeyId = null;
		viewerBoxKeyInfoForBoxing.serialId = 0L;
		viewerBoxKeyInfoForBoxing.createTime = 0L;
		viewerBoxKeyInfoForBoxing.expireTime = 0L;
		viewerBoxKeyInfoForBoxing.encryptType = EncryptType.RSA2048.getCode();
		
		// Three owner types are rejected; member types get the key label as account name with no
		// group, device or tree info, and other types leave those fields untouched.
		switch (viewerBoxKeyInfoForBoxing.ownerType) {
			case NON_MEMBER :
			case B2B_SA_ADK :
			case B2B_DECRYPT_TREE :
				throw new Exception("undefined case");
			case B2C_MEMBER :
			case B2B_MEMBER :	
					viewerBoxKeyInfoForBoxing.accountName = accountPublicKey.getLabel();
					viewerBoxKeyInfoForBoxing.groupId = null;
					viewerBoxKeyInfoForBoxing.deviceId = null;
					viewerBoxKeyInfoForBoxing.treeInfo = null;
					break;
			default :
					break;
		}
						
		// The raw box key is encrypted with the requester's public key, the RSA2048 type set
		// above, and Base64-encoded.
		viewerBoxKeyInfoForBoxing.encryptedKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(randomBoxKey, viewerBoxKeyInfoForBoxing.publicKey));
		
		RequestService01_0d02_0 service03 = new RequestService01_0d02_0(((TransBoxApplication) getApplicationContext()).requireUserName(), String.valueOf(param.keyRequestSeq), viewerBoxKeyInfoForBoxing, param);
		return service03;
	}
	
	/**
	 * Carries the key request sequence and requesting account id from confirmAcceptKeyRequest
	 * through the queue to buildAcceptKeyRequest.
	 */
	public class CallThreadParam {
		public long 	keyRequestSeq;
		public String	accountId;
	}
											
	/**
	 * Receives each finished queue item and branches on its action; every branch throws on
	 * failure, so all errors are reported by the single catch block at the end.
	 */
	public void handleResult(final XQueThreadInfoObj queObj) {
				
		try {
			if (destroyed) {
				return;
			}

			// A worker-side exception is rethrown by message so its code goes through the same
			// mapping as server errors.
			if (queObj.getStatus().equals("CLIENT_ERROR")) {
				String excecptionString = queObj.getError().getMessage();
				throw new Exception(excecptionString);	
			} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("GET_DATA"))) {
				RequestService01_0702_0 service06 = (RequestService01_0702_0)queObj.result;
				if (!service06.jsonResult.isSuccess()) {
					throw new Exception("x1_01_07_02_0_" + service06.jsonResult.code);
				}
			
				// Access check: aValue true allows viewing. Otherwise bValue true with cValue
				// false offers a key request; bValue and cValue both true means a request already
				// exists; bValue false means no permission. For example false, true, false yields
				// xnoticanrequestkey.
				boolean aValue = service06.flagA;
				boolean bValue = service06.flagB;
				boolean cValue = service06.flagC;
				if (!aValue) {
					if (!bValue || cValue) {
						if (bValue && cValue) {
							// already..
							throw new Exception("xnoticanrequestkeyalready");
						} else {
							throw new Exception("xnotinopermission");
						}	
					} else {
						throw new Exception("xnoticanrequestkey");
					}
				}

				// The box's account key id, used later for key restore and the extend screens.
				accountKeyId = service06.valueG;
				
				// An accepted request needs nothing here; a pending one opened with an accepting
				// account id asks the user whether to send the key now.
				KeyRequestListItem resultItem = service06.keyRequestItem;
				if (resultItem != null && resultItem.status.getCode() == KeyRequestStatus.ACCEPT.getCode()) {
					
				} else if (resultItem != null && resultItem.status.getCode() == KeyRequestStatus.ING.getCode() && this.acceptAccountId != null && !this.acceptAccountId.equals("")) {
					confirmAcceptKeyRequest(Long.parseLong(this.keyRequestSeq), acceptAccountId);
				}
				
				// Copies box info into fields; the drawer shows createdTime and expireTime,
				// boxTitle goes into share messages, and expiredFlag picks the expired label.
				BoxInfo tempBoxInfo = service06.boxInfo;
				createdTime = tempBoxInfo.getBoxId();
				boxLevel = tempBoxInfo.getBoxType();
				boxCount = tempBoxInfo.getOwnerId();
				boxFileLabel = tempBoxInfo.getTitle();
				boxTitle = boxFileLabel;
				boxExtra = tempBoxInfo.getDescription();
				expireTime = tempBoxInfo.getCreateTime();
				viewTime = tempBoxInfo.getUpdateTime();
				shareTime = tempBoxInfo.getOpenTime();
				updateTime = tempBoxInfo.getCloseTime();
				expiredFlag = tempBoxInfo.isLocked();
				
				// The drawer shows ownerName as the name and ownerAccountId as the email;
				// ownerImageId addresses the thumbnail and is parsed as the account id in trust
				// requests.
				BoxOwnerInfo boxOwnerInfo = service06.ownerInfo;
				ownerAccountId = boxOwnerInfo.getOwnerName();
				ownerName = boxOwnerInfo.getOwnerEmail();
				ownerImageId = boxOwnerInfo.getOwnerPhone();
				
				BoxOwnerTrustInfo trustInfo = service06.ownerTrustInfo;
				trustInfoA = trustInfo.getTrustId();
				trustInfoB = trustInfo.getTrustRequested();
				trustInfoC = trustInfo.getTrusted();
				trustInfoD = trustInfo.getAccountState();
				trustInfoE = trustInfo.getAccountHashInfo();
				
				// Owner status turns on the delete button here and the owner rows in the drawer.
				if (ownerAccountId != null && ((TransBoxApplication)getApplicationContext()).requireUserId() != null && ownerAccountId.equals(((TransBoxApplication)getApplicationContext()).requireUserId())) {
					isOwner = true;
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					isOwner = false;
					deleteButton.setVisibility(View.GONE);
				}
				
				// valueH and valueI are the box key's encryption type code and wrapped key value,
				// which every later decryption unwraps.
				List<BoxContentsInfo> contentsInfo = service06.contentsList;
				String currentAccountKeyId = service06.valueG;
				encryptTypeCode = service06.valueH;
				encryptKeyValue = service06.valueI;
				
			   	// Builds one row per content item; its values are copied into final locals because
			   	// the click listeners capture them and run later.
			   	if (contentsInfo.size() > 0) {
					for (int i=0; i<contentsInfo.size(); i++) {
				    	BoxContentsInfo info = contentsInfo.get(i);
				    	String innerBoxSeq = String.valueOf(info.getContentsId());
				    	int innerBoxType = info.getQuantity();
				    	String innerScriptResource = info.getName();
				    	final int lastOrder = info.getSortOrder();
				    	String innerResourceId = info.getDescription();
				    	final long startTime = info.getStartTime();
				    	final long endTime = info.getSize();
				    	String description = info.getDescription();
				    	String input01 = String.valueOf(info.getCreateTime());
				    	String input02 = String.valueOf(info.getUpdateTime());
				    	String input03 = String.valueOf(info.getExpireTime());
				    	String input04 = String.valueOf(info.isEnabled());
				    	final String fileName = info.getMemo();
				    	
						// Example: three items with the first named a.pdf give boxContentsName
						// a.pdf+1+2; that name appears in the drawer and in saveBoxFile.
						if (i==0) {
							boxContentsName = fileName;
						} else {
							boxContentsName = boxContentsName + "+" + String.valueOf(i);
						}
						
				    	LayoutInflater factory = self.getLayoutInflater();
				    	final View receiveContentsView = factory.inflate(R.layout.view_receive_each_item, null);
				    	LinearLayout tempContentsLayout = (LinearLayout) receiveContentsView.findViewById(R.id.textContentsLayout);
						ImageButton typeView = (ImageButton) receiveContentsView.findViewById(R.id.contentsTypeImgView);
						TextView contentsLabelView = (TextView) receiveContentsView.findViewById(R.id.contentsLabelView);
						
			    		// contentsType is overwritten for each item, so it ends as the last item's
			    		// type.
			    		contentsType = BoxContentsType.fromCode(innerBoxType);
			    		switch (BoxContentsType.fromCode(innerBoxType))
				        {		    		
				    		case MESSAGE :
				    			typeView.setImageResource(R.drawable.box_type_plain);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_TEXT", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_TEXT", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			break;
				    			
			    			case IMAGE : //PHOTO
			    				typeView.setImageResource(R.drawable.box_type_photo);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_IMAGE", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_IMAGE", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case VIDEO : //VIDEO
			    				typeView.setImageResource(R.drawable.box_type_video);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				// Only these extensions, compared in upper case, or a null
					    				// name start video decryption; for example clip.webm shows
					    				// the unsupported-viewer notice instead.
					    				if (fileName == null || (fileName.toUpperCase().endsWith(".AVI") || fileName.toUpperCase().endsWith(".FLV") || fileName.toUpperCase().endsWith(".MOV") || fileName.toUpperCase().endsWith(".MP4") || fileName.toUpperCase().endsWith(".MKV") || fileName.toUpperCase().endsWith(".TS") || fileName.toUpperCase().endsWith(".3GP"))) {
											runDecryptAction("DECRYPT_VIDEO", startTime, fileName, lastOrder, endTime);
					    				} else {
					    					showUnsupportedNotice();
					    				}
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				if (fileName == null || (fileName.toUpperCase().endsWith(".AVI") || fileName.toUpperCase().endsWith(".FLV") || fileName.toUpperCase().endsWith(".MOV") || fileName.toUpperCase().endsWith(".MP4") || fileName.toUpperCase().endsWith(".MKV") || fileName.toUpperCase().endsWith(".TS") || fileName.toUpperCase().endsWith(".3GP"))) {
											runDecryptAction("DECRYPT_VIDEO", startTime, fileName, lastOrder, endTime);
					    				} else {
					    					showUnsupportedNotice();
					    				}
				    		    }});	
			    				break;
			    			
			    			case PDF :
			    				typeView.setImageResource(R.drawable.box_type_pdf);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case AUDIO :
			    				typeView.setImageResource(R.drawable.box_type_audio);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_AUDIO", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_AUDIO", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case FILE :
			    				typeView.setImageResource(R.drawable.box_type_plain);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_FILE", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_FILE", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case TEXT_FILE :
			    				typeView.setImageResource(R.drawable.box_type_plain);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_TEXTFILE", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_TEXTFILE", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case PDF_FROM_MS_WORD :
			    				typeView.setImageResource(R.drawable.box_type_ms_word);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF_FROM_MS_WORDF", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF_FROM_MS_WORDF", startTime, fileName, lastOrder, endTime);
				    		    }});		
			    				break;
			    				
			    			case MS_WORD :
			    				typeView.setImageResource(R.drawable.box_type_ms_word);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_MS_WORD", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_MS_WORD", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case PDF_FROM_MS_EXCEL :
			    				typeView.setImageResource(R.drawable.box_type_ms_excel);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF_FROM_MS_EXCEL", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_PDF_FROM_MS_EXCEL", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
			    				
			    			case MS_EXCEL :
			    				typeView.setImageResource(R.drawable.box_type_ms_excel);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_MS_EXCEL", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_MS_EXCEL", startTime, fileName, lastOrder, endTime);
				    		    }});	
			    				break;
					                
			    			case MS_POWERPOINT :
			    				typeView.setImageResource(R.drawable.box_type_ms_powerpoint);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_MS_POWERPOINT", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_MS_POWERPOINT", startTime, fileName, lastOrder, endTime);
				    		    }});					                
			    				break;
			    				
			    			case PDF_FROM_MS_POWERPOINT :
			    				typeView.setImageResource(R.drawable.box_type_ms_powerpoint);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF_FROM_MS_POWERPOINT", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_PDF_FROM_MS_POWERPOINT", startTime, fileName, lastOrder, endTime);
				    		    }});						                
			    				break;
			    				
			    			case HC_HWP :
			    				typeView.setImageResource(R.drawable.box_type_hwp);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_HC_HWP", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_HC_HWP", startTime, fileName, lastOrder, endTime);
				    		    }});					                
			    				break;
			    				
			    			case PDF_FROM_HC_HWP :	 
			    				typeView.setImageResource(R.drawable.box_type_hwp);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF_FROM_HC_HWP", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_PDF_FROM_HC_HWP", startTime, fileName, lastOrder, endTime);
				    		    }});					                
			    				break;
			    				
			    			case CAD : 
			    				typeView.setImageResource(R.drawable.box_type_cad);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_CAD", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_CAD", startTime, fileName, lastOrder, endTime);
				    		    }});					                
			    				break;
			    				
			    			case PDF_FROM_CAD :
			    				typeView.setImageResource(R.drawable.box_type_cad);
				    			typeView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
										runDecryptAction("DECRYPT_PDF_FROM_CAD", startTime, fileName, lastOrder, endTime);
				    		    }});	
				    			contentsLabelView.setOnClickListener(new View.OnClickListener() { 
					    			public void onClick(View arg0) {
					    				runDecryptAction("DECRYPT_PDF_FROM_CAD", startTime, fileName, lastOrder, endTime);
				    		    }});					                
			    				break;
				    	}
				    	// Rows without a file name show the null label instead of an empty line.
				    	if (fileName != null && !fileName.equals("")) {
				    		contentsLabelView.setText(fileName);
						} else {
							contentsLabelView.setText(getResources().getString(R.string.label_null));
						}
						
						
						contentsLayout.addView(receiveContentsView);
					}
				}			
				codeTextView.setText(transboxCode);		
				
				dismissProgress();
				
				// GET_DATA's success chains SETSHARE, which fills the share grid after the rows
				// are shown.
				runAction("SETSHARE");
			} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("TRUST"))) {
			
				RequestService01_040j_0 service03 = (RequestService01_040j_0)queObj.result;   	
            	if (!service03.result.isSuccess()) {
            		throw new Exception("x1_01_04_0j_0_" + service03.result.code);
            	}    	
            	
            	dismissProgress();
        		
            	// Both trust flags become true before the status is recomputed, so the text shows
            	// complete and the checkbox stays checked.
            	self.runOnUiThread(new Runnable() { public void run() {
        			try { 
        				trustInfoC = "true";
        				trustInfoB = "true";
        				
        				String trustStatusViewString = "";
        		        if (trustInfoB != null && trustInfoC != null) {
        		        	if (trustInfoB.equals("true") && trustInfoC.equals("true")) {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_complete);
        		        	} else if (trustInfoB.equals("true") && trustInfoC.equals("false")) {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_wait);
        		        	} else if (trustInfoB.equals("false") && trustInfoC.equals("false")) {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_not);
        		        	} else {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_not);
        		        	}
        		        } else {
        		        	trustStatusViewString = getResources().getString(R.string.txt_trust_not);
        		        }
        		        utility.setHtmlText(trustStatusView, trustStatusViewString);
        		        
            			trustCheckBox.setChecked(true);        
            		} catch (Exception e) { 
            			e.printStackTrace();
            		}
            	}});    		    
			} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("UNTRUST"))) {
				RequestService01_040k_0 service03 = (RequestService01_040k_0)queObj.result;   
				
            	if (!service03.result.isSuccess()) {
            		throw new Exception("x1_01_04_0k_0_" + service03.result.code);
            	}
            	
            	dismissProgress();
            	
            	// Both flags become false, so the status text shows not trusted and the checkbox
            	// is cleared.
            	self.runOnUiThread(new Runnable() { public void run() {
        			try { 
        				trustInfoC = "false";
        				trustInfoB = "false";
        				
        				String trustStatusViewString = "";
        		        if (trustInfoB != null && trustInfoC != null) {
        		        	if (trustInfoB.equals("true") && trustInfoC.equals("true")) {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_complete);
        		        	} else if (trustInfoB.equals("true") && trustInfoC.equals("false")) {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_wait);
        		        	} else if (trustInfoB.equals("false") && trustInfoC.equals("false")) {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_not);
        		        	} else {
        		        		trustStatusViewString = getResources().getString(R.string.txt_trust_not);
        		        	}
        		        } else {
        		        	trustStatusViewString = getResources().getString(R.string.txt_trust_not);
        		        }
        		        utility.setHtmlText(trustStatusView, trustStatusViewString);
        		        
            			trustCheckBox.setChecked(false);        
            		} catch (Exception e) { 
            			e.printStackTrace();
            		}
            	}});  
			} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("REQUESTKEY"))) {
				// After a successful key request the notice closes the screen, since the box
				// cannot be opened until the key arrives.
				RequestService01_0d00_0 service03 	= (RequestService01_0d00_0)queObj.result; 
        		if (!service03.result.isSuccess()) {
            		throw new Exception("x1_01_0d_00_0_" + service03.result.code);
            	}	
        			
            	showNotice(this.self, this.getResources().getString(R.string.box_key_request_result_success), new DialogInterface.OnDismissListener() {          	
            		public void onDismiss(DialogInterface msgDialog) {
            			finish();
            		}});    
            	
            	dismissProgress();
			} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("ACCEPT_REQUESTKEY"))) {
				// The progress is closed before the success check so a failure reaches the catch
				// with no dialog left open; on success the screen stays open.
				RequestService01_0d02_0 service03 = (RequestService01_0d02_0)queObj.result;
				
				dismissProgress();
				
        		if (!service03.result.isSuccess()) {
            		throw new Exception("x1_01_0d_02_0_" + service03.result.code);
            	}	
        			
            	showNotice(this.self, this.getResources().getString(R.string.box_key_send_result), new DialogInterface.OnDismissListener() {          	
            		public void onDismiss(DialogInterface msgDialog) {
            			
            		}});    
            	
            	return;
			} else if ((queObj.getTargetName().equals("X005Activity") && (queObj.getAction().equals("DECRYPT_TEXT")
					|| queObj.getAction().equals("DECRYPT_IMAGE")
					|| queObj.getAction().equals("DECRYPT_PDF")
					|| queObj.getAction().equals("DECRYPT_VIDEO")
					|| queObj.getAction().equals("DECRYPT_AUDIO")
					|| queObj.getAction().equals("DECRYPT_FILE"))) ||
					queObj.getAction().equals("DECRYPT_TEXTFILE") ||
					queObj.getAction().equals("DECRYPT_PDF_FROM_MS_WORDF") ||
					queObj.getAction().equals("DECRYPT_PDF_FROM_MS_EXCEL") ||
					queObj.getAction().equals("DECRYPT_PDF_FROM_MS_POWERPOINT") ||
					queObj.getAction().equals("DECRYPT_PDF_FROM_HC_HWP") ||
					queObj.getAction().equals("DECRYPT_PDF_FROM_CAD") ||
					queObj.getAction().equals("DECRYPT_MS_WORD") ||
					queObj.getAction().equals("DECRYPT_MS_EXCEL") ||
					queObj.getAction().equals("DECRYPT_MS_POWERPOINT") ||
					queObj.getAction().equals("DECRYPT_HC_HWP") ||
					queObj.getAction().equals("DECRYPT_CAD")) {							
				// The result is the decrypted bytes, or null when the content was decrypted to a
				// temp file; opening runs on the UI thread and its errors are shown directly as a
				// notice.
				final byte[] decryptedContentFinal = (byte[])queObj.result;
				
				dismissProgress();
				
				self.runOnUiThread(new Runnable() { public void run() {
        			try { 
        				openDecryptedContent(queObj, decryptedContentFinal);
            		} catch (Exception e) { 
            			showNotice(self, e.getMessage(), null);
            			
            		}
            	}});    		
				return;
			} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("DESTROY"))) {
				// On delete success the storage limits and usage returned by the server are
				// stored, the box status is updated, and the notice closes the screen.
				RequestService01_0607_0 service03 = (RequestService01_0607_0)queObj.result;
				
	        	if (!service03.result.isSuccess()) {
	        		throw new Exception("x1_01_06_07_0_" + service03.result.code);
	        	}    
	        	if (service03.outputA != null && !service03.outputA.equals("")) {
	        		((TransBoxApplication)getApplicationContext()).saveStorageSizeMax(service03.outputA);
	        	}
            	if (service03.outputB != null && !service03.outputB.equals("")) {
            		((TransBoxApplication)getApplicationContext()).saveStorageSizeUse(service03.outputB);
            	}    
            	
            	updateBoxStatusTwo("X005Activity", transboxCode);
            	
            	showNotice(this.self, getResources().getString(R.string.x005_destroy_success), new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					finish();
			    }});
            	
            	dismissProgress();
        	} else if ((queObj.getTargetName().equals("X005Activity") && queObj.getAction().equals("SETSHARE"))) {
        		shareLayout.setVisibility(View.VISIBLE);
        		
        		dismissProgress();
        	}
		} catch (Exception e) {
			e.printStackTrace();
			
			dismissProgress();
			
			if (e.getMessage() != null && (e.getMessage().lastIndexOf("W01CM000A") > -1)) {
				updateBoxStatusFour("X005Activity", transboxCode);
			} else if (e.getMessage() != null && (e.getMessage().lastIndexOf("W01CM000B") > -1)) {
				updateBoxStatusTwo("X005Activity", transboxCode);
			}
     
        	// These prefixes come from the TRUST and UNTRUST result checks above, so the checkbox
        	// returns to the state it had before the tap.
        	if (e.getMessage() != null && e.getMessage().indexOf("x1_01_04_0j_0_") > -1) {
     			try {
                    self.runOnUiThread(new Runnable() { public void run() {
            			try { 
							trustCheckBox.setChecked(false);
	        		    } catch (Exception e) { 
	        		    	e.printStackTrace();
	        		    }
            		}});   
     			} catch (Exception et) { 
     				
     			}
				
            } else if (e.getMessage() != null && e.getMessage().indexOf("x1_01_04_0k_0_") > -1) {
            	try {
                    self.runOnUiThread(new Runnable() { public void run() {
            			try { 
							trustCheckBox.setChecked(true);
	        		    } catch (Exception e) { 
	        		    	e.printStackTrace();
	        		    }
            		}});   
     			} catch (Exception et) { 
     				
     			}
            }
        	
        	// Offers a key request; declining or cancelling closes the screen because the box
        	// cannot be viewed without a key.
        	if (e.getMessage() != null && e.getMessage().equals("xnoticanrequestkey")) {
    			new Handler(Looper.getMainLooper()).post(new Runnable () {
					public void run() {
						try {
	    					String content = self.getResources().getString(R.string.room_key_request);
	    					final PopupQuestion popup = new PopupQuestion(self, content);
	    					popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
	    				        public void onClickButtonNo() { 
	    				        	finish();
	    				        	try {
	    				        		popup.dismiss();
	    				        	} catch(Exception e) { }
	    				        }});
					
	    					popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
	    				        public void onClickButtonYes() { 
	    				        	runAction("REQUESTKEY");
	    				        }});
	    				
	    					popup.setCancelable(false);
	    					popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    						public void onCancel(DialogInterface dialog) { 
	    							finish();
	    						}});
	    				
	    					popup.show();
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
					}});							
    		} else if (e.getMessage() != null && e.getMessage().equals("xnoticanrequestkeyalready")) {
    			showNotice(this.self, getResources().getString(R.string.room_key_already), new DialogInterface.OnDismissListener() {          	
            		public void onDismiss(DialogInterface msgDialog) {
            			finish();
            		}});    
    		} else {
    			// Any other code is passed with the current action to the shared server-result
    			// handler.
    			handleServerResult((Activity) self, "X005Activity", currentAction, e.getMessage());
            }
			return;
		}
	}
		
	/**
	 * Saves the box file when storage access is available; otherwise it records the pending
	 * download so the permission callback can retry.
	 */
	private void saveBoxFile() {
		if (ensurePermission(storageRequestCode)) {
			String orgMessage = this.getResources().getString(R.string.download_box_prefix);
			// The value returned by the save call is inserted into the download message template
			// before being shown.
			String keyPortion = utility.saveBoxFile(this.contentsType, this.boxContentsName, this.boxCode);
			String message = formatTemplate(orgMessage, keyPortion);
			showNotice(self, getStringByKey(message), null);
		} else {
			pendingAction = "downloadBoxFile";
		}
	}
	
	/**
	 * Copies the formatted share message to the clipboard and confirms with a toast centred on the
	 * screen.
	 */
	private void copyBoxCode() {	
		String shareMessage = TransBoxUtil.buildShareMessage("", boxCode, boxTitle, this, null);
		showResourceMessage(self, shareMessage);
		Toast toast= Toast.makeText(self, getResources().getText(R.string.copy_success), Toast.LENGTH_LONG); 
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void showResourceMessage(Context context, String message) {
		// Before API 11 only the legacy text clipboard exists; newer versions store a labelled
		// plain-text ClipData as the primary clip.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(message);

		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("TransBox Code", message);
			clipboard.setPrimaryClip(clip);
		}
    }
	
	/**
	 * Lists every activity that accepts a plain-text send, skipping this app's own package.
	 * Remembered packages come first, most recent first, followed by the rest in system order; any
	 * failure hides the grid and shows the retry button.
	 */
	private void loadShareTargets() {
 		try {	
 			tinyDb = new TinyDB((Activity)self);
      	 	String shareMessage = TransBoxUtil.buildShareMessage("", boxCode, boxTitle, this, null);	
 			
 			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
 			shareIntent.setType("text/plain");
 			
 			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
 			PackageManager pm = self.getPackageManager();
 			
 			List<ResolveInfo> activityList = 
 				       pm.queryIntentActivities(shareIntent, 0); 
 			
 			// Walking the remembered list from its end puts the last used package first; for
 			// example a stored list A, B gives B, A, then the unremembered apps.
 			sharedPackages = tinyDb.getListString("StandShareListDB");
 			
 			if (sharedPackages != null && sharedPackages.size() > 0) {
				if (activityList.size() > 0) {
					for (int i=sharedPackages.size()-1; i>=0; i--) {
				    	for (int j=0; j<activityList.size(); j++) {		    		
				    		// Each remembered package adds every matching activity, so an app with
				    		// two text share activities gets two grid entries.
				    		if (activityList.get(j).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) {
								continue;
				    		}
 						    if (sharedPackages.get(i).equals(activityList.get(j).activityInfo.applicationInfo.packageName)) {
 						    	ShareObj saveItem = new ShareObj();
							 	saveItem.setPackageName(activityList.get(j).activityInfo.applicationInfo.packageName);
							 	saveItem.setClassName(activityList.get(j).activityInfo.name);
							 	saveItem.setIcon(activityList.get(j).loadIcon(pm));
							 	saveItem.setLabel(activityList.get(j).loadLabel(pm).toString());
							 	shareItems.add(saveItem);
 						    }
				    	}
					}
					
					for (int k=0; k<activityList.size(); k++) {		    
    		    		if (activityList.get(k).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) {							    			
							continue;
    		    		}
						if (!sharedPackages.contains(activityList.get(k).activityInfo.applicationInfo.packageName)) {
							ShareObj saveItem = new ShareObj();
							saveItem.setPackageName(activityList.get(k).activityInfo.applicationInfo.packageName);
							saveItem.setClassName(activityList.get(k).activityInfo.name);
							saveItem.setIcon(activityList.get(k).loadIcon(pm));
							saveItem.setLabel(activityList.get(k).loadLabel(pm).toString());
							shareItems.add(saveItem);
	    	    		}
					}
				}
			} else {
				if (activityList.size() > 0) {				    
					for (int i=0; i<activityList.size(); i++) {
 			    		if (activityList.get(i).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) {							    			
 			    			continue;
 			    		}
 					    ShareObj saveItem = new ShareObj();
 					    saveItem.setPackageName(activityList.get(i).activityInfo.applicationInfo.packageName);
 					    saveItem.setClassName(activityList.get(i).activityInfo.name);
 					    saveItem.setIcon(activityList.get(i).loadIcon(pm));
 					    saveItem.setLabel(activityList.get(i).loadLabel(pm).toString());
 					    shareItems.add(saveItem);
 				    }
				}
			}
				  
 			ShareGridViewAdapter adapter = new ShareGridViewAdapter(self, shareItems, R.color.share_grid_text);
 			shareGrid.setAdapter(adapter);
 			
 			shareGrid.setExpanded(true);
 			shareGrid.setFocusable(false);
 			
 			shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener (){

 				@Override
 				public void onItemClick(AdapterView<?> arg0, View v, int i, long id) {
 					// The chosen package is remembered before launching, then a copy of the shared
 					// intent is aimed at that exact activity so no chooser appears.
 					rememberSharePackage(shareItems.get(i).getPackageName());

 					ComponentName toShare = new ComponentName(shareItems.get(i).getPackageName(),shareItems.get(i).getClassName());
			        Intent itShare = (Intent) shareIntent.clone();
			        itShare.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        itShare.setComponent(toShare);
			        self.startActivity(itShare);
 				}
 			});
 		} catch(Exception e) {
 			shareGrid.setVisibility(View.GONE);
 			retryButton.setVisibility(View.VISIBLE);
 			errorLayout.setVisibility(View.GONE);
 		} 
 	}

 	/**
 	 * Removes every earlier copy of the package and appends it, so the list has no duplicates and
 	 * ends with the last used one; for example A, B, C with A chosen becomes B, C, A.
 	 */
 	private void rememberSharePackage(String packageName) {
 		Iterator<String> shareIter = sharedPackages.iterator();
 		while (shareIter.hasNext()) {
 		    String value = shareIter.next();
            if(value.equals(packageName)){
                shareIter.remove();
            }
 		}
 		sharedPackages.add(packageName); // insert.
 		tinyDb.putListString("StandShareListDB", sharedPackages);
 	}
 	
 	/**
 	 * Fallback sharing through the system chooser, used by the retry button.
 	 */
 	private final void shareBoxCode() {
 		String shareMessage = TransBoxUtil.buildShareMessage("", boxCode, boxTitle, this, null);
 		ShareCompat.IntentBuilder.from(self).setText(shareMessage).setType("text/plain").setChooserTitle("TransBox").startChooser();
 	}
 	
 	/**
 	 * Asks whether to send the key to the requesting account; only Yes queues ACCEPT_REQUESTKEY
 	 * with the sequence and id wrapped in a CallThreadParam.
 	 */
 	private void confirmAcceptKeyRequest(final long keyRequestSeq, final String accountId) {
 		String content = this.getFormattedResource(R.string.acceptkeyrequest_question, accountId);
    	
    	final PopupQuestion popup =  new PopupQuestion(self, content);
    	
    	popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
            public void onClickButtonNo() { 
            	try {
            		popup.dismiss();
            	} catch(Exception e) { }
            }});
    	
    	popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
            public void onClickButtonYes() { 
            	CallThreadParam param = new CallThreadParam();
            	param.keyRequestSeq = keyRequestSeq;
            	param.accountId = accountId;
            	runActionWithParam("ACCEPT_REQUESTKEY", param);
            }});

    	popup.setCancelable(false);
    	popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
           public void onCancel(DialogInterface dialog) { }});

    	popup.show();
 	}

	/**
	 * Resumes the action that waited for storage access, or explains the denial; other request
	 * codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {	
		try {
			super.getApp().getEasyBox().unlockShow();
		} catch (Exception e) {
			
		}
		
		try {
			super.getApp().getEasyBox().unlockShow();
		} catch (Exception e) {
			
		}

		if (storageRequestCode == requestCode) {
				
			// A grant resumes the pending download when one is recorded, otherwise the decryption
			// saved by runDecryptAction.
			if ((ContextCompat.checkSelfPermission(this.self, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) { 
				if (pendingAction != null && pendingAction.equals("downloadBoxFile")) {
					saveBoxFile();
				} else {
					runDecryptAction(currentAction, requestSize, requestFileName, requestFileType, requestFileSize);
				}	
			} else {
				// needMove shows the required-permission notice; needConfirm asks an optional
				// question; when neither is set nothing more happens.
				boolean needMove = false;
				boolean needConfirm = false;
				for (String permission : permissions) {
					if (permission != null) {
						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)this, permission)) {
								if (ActivityCompat.checkSelfPermission ((Activity)this, permission) != PackageManager.PERMISSION_GRANTED) {
									// When the system will not show a rationale, the user has
									// either never been asked or chose not to be asked again.
									// cameraRationaleShown (set by the storage request too) separates those two cases.
									if (!this.cameraRationaleShown) {
										needConfirm = true;
									} else {
										needMove = true;
									}
								}
							} else {
								needMove = true;
							}
						}
					}
				}	
				
				if (needMove) {
					showNotice(this, getResources().getString(R.string.requires_neccessary_storage_permission), new DialogInterface.OnDismissListener() {          	
	            		public void onDismiss(DialogInterface msgDialog) {

	            		}});    
					return;
				}
				
				if (needConfirm) {
			    	String message = getResources().getString(R.string.message_requires_optional_storage_permission);			
					showOptionalPermissionQuestion(message);
					return;
				}
			}	
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Non-cancellable notice that the file type has no viewer; dismissing it does nothing else.
	 */
	private void showUnsupportedNotice() {
		try {
			final PopupNoti errorPopup 	= new PopupNoti(self, self.getResources().getString(R.string.filebox_unsupported_viewer));
			errorPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) { }});
			errorPopup.setCancelable(false);
			
		 	errorPopup.show();
		 	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands decrypted content to a viewer: text and images are shown from the bytes, while PDF,
	 * video and audio bytes are read back from the temp file when an index file was used and then
	 * passed through static fields of the target activities. Unknown actions throw the
	 * decrypt-fail message.
	 */
	private void openDecryptedContent(XQueThreadInfoObj queObj, byte[] decryptedContent) throws Exception {
		if (queObj.getAction().equals("DECRYPT_TEXT")) {
			X006Activity.pendingText = new String(decryptedContent, "UTF-8");
			Intent intent = new Intent(self, X006Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			self.startActivity(intent);
		} else if (queObj.getAction().equals("DECRYPT_IMAGE")) {
			// The extension check is case-insensitive; for example scan.TIF yields .TIF, which
			// lowercases to .tif and selects the TIFF path.
			boolean supportTiff = false;
			String fileName = queObj.getFileName();
			if (fileName != null) {
				int dotIdx = fileName.lastIndexOf(".");
				if (dotIdx > -1) {
					String extension = fileName.substring(dotIdx, fileName.length());
					if (extension != null && (extension.toLowerCase().equals(".tiff") || extension.toLowerCase().equals(".tif"))) {
						supportTiff = true;
					}
				}
			}
			
			// TIFF data is written to a temp file, decoded page by page, re-encoded as PNG and
			// shown in the secure picture viewer; afterwards every registered temp path is
			// deleted.
			if (supportTiff) {
				List<TransBoxDataImage> pages = new ArrayList<TransBoxDataImage>();
				File tiffFile = null;
				try {
					tiffFile = utility.getTempTiffFile();
					tempFiles.add(tiffFile.getPath());
					FileOutputStream FOS = new FileOutputStream(tiffFile);
					try {
						FOS.write(decryptedContent);
					} catch (Exception e) {
						FOS.close();
						throw e;
					}
					FOS.close();				
				} catch (Exception e) {
					e.printStackTrace();
				} 
	
				try {	
					// A bounds-only decode reads the page count, which sets how many directories
					// the loop decodes.
					TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
					options.inJustDecodeBounds = true;
					Bitmap bitmap = TiffBitmapFactory.decodeFile(tiffFile, options);
					
					int totalNumberOfPages = options.outDirectoryCount;
	
					for (int i = 0; i < totalNumberOfPages; i++) {
						options.inDirectoryNumber = i;
						Bitmap bitmap2 = TiffBitmapFactory.decodeFile(tiffFile, options);
						
						int bitmapWidth = options.k;
				        int bitmapHeight = options.i;
				        int size = options.j;
						
				        options.inJustDecodeBounds = false;
						options.inSampleSize = 1;
						bitmap2 = TiffBitmapFactory.decodeFile(tiffFile, options);
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
				        bitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos);
				        byte[] imageData = baos.toByteArray();
				        TransBoxDataImage each = new TransBoxDataImage(imageData);		        
				        pages.add(each);
					}
					
					String watermarkLabel01 	= utility.buildInfoLine(watermarkText);
					
					utility.showSecurePictures(pages, 1, watermarkLabel01, false, "");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				try {
					for (int i=0; i<tempFiles.size(); i++ ) {
						try { utility.deleteFile(tempFiles.get(i)); } catch (Exception e) { }
					}
				} catch (Exception e) { }
				
				return;
			}	
			
			// Other image formats are passed to the secure viewer as a single page with the
			// watermark label.
			TransBoxDataImage image = new TransBoxDataImage(decryptedContent);
			List<TransBoxDataImage> images = new ArrayList<TransBoxDataImage>();
			images.add(image);
			String watermarkLabel01 	= utility.buildInfoLine(watermarkText);
			utility.showSecurePictures(images, 1, watermarkLabel01, false, "");
		} else if ((queObj.getAction().equals("DECRYPT_PDF")) || (queObj.getAction().equals("DECRYPT_PDF_FROM_MS_WORDF")) || (queObj.getAction().equals("DECRYPT_PDF_FROM_MS_EXCEL")) || (queObj.getAction().equals("DECRYPT_PDF_FROM_MS_POWERPOINT"))
				|| (queObj.getAction().equals("DECRYPT_PDF_FROM_HC_HWP")) || (queObj.getAction().equals("DECRYPT_PDF_FROM_CAD"))) {	
			String tempFile 				= queObj.getTempFile();
			String tempFileIdx 				= queObj.getTempIndexFile();
			// An empty index path means the bytes were decrypted in memory; otherwise the PDF is
			// read back from the temp file.
			if (tempFileIdx == null || tempFileIdx.equals("")) {
				PDFVIEWActivity.pendingPdfData	= decryptedContent; 
			} else {
				byte[] fileBytes	= FileUtils.readFileToByteArray(new File((String)tempFile)); 
				PDFVIEWActivity.pendingPdfData	= fileBytes;
			}
			// Both temp paths are deleted before the viewer starts, since the bytes are already
			// held in memory.
			utility.deleteFile(tempFile);
			utility.deleteFile(tempFileIdx);
				
			String watermarkLabel01 	= utility.buildInfoLine(watermarkText);
			Intent intent = new Intent(self, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE");	
			intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", queObj.getFileName());
			intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", watermarkLabel01);	
			self.startActivity(intent);
		} else if((queObj.getAction().equals("DECRYPT_VIDEO"))) {		
			String tempFile 				= queObj.getTempFile();
			String tempFileIdx 				= queObj.getTempIndexFile();
			
			// Streamed video is read back from tempFile, the same way as audio. The temp paths are
			// then deleted.
			if (tempFileIdx != null && !tempFileIdx.equals("")) {
				decryptedContent = FileUtils.readFileToByteArray(new File((String)tempFile));
			}
			utility.deleteFile(tempFileIdx);
			utility.deleteFile(tempFile);

			String watermarkLabel01 		= utility.buildInfoLine(watermarkText);
			// The player receives the bytes through a static field and the watermark label through
			// the intent.
			VideoPlayerActivity.pendingVideoData = decryptedContent;

			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", watermarkLabel01);			
			self.startActivity(intent);
		} else if((queObj.getAction().equals("DECRYPT_AUDIO"))) {
			String tempFile 			= queObj.getTempFile();
			String tempFileIdx 			= queObj.getTempIndexFile();
			// Same read-back rule as PDF; the player gets only the file name by intent and no
			// watermark.
			if (tempFileIdx == null || tempFileIdx.equals("")) {
				AudioPlayerActivity.pendingAudioData	= decryptedContent; 
			} else {
				int fileSize = FileUtils.readFileToByteArray(new File((String)tempFile)).length;
				byte[] fileBytes	= FileUtils.readFileToByteArray(new File((String)tempFile)); 
				AudioPlayerActivity.pendingAudioData	= fileBytes;
			}
			
			utility.deleteFile(tempFile);
			utility.deleteFile(tempFileIdx);
			
			String filename				= queObj.getFileName();
			Intent intent = new Intent(self, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", filename);	
			startActivity(intent);
		} else if(queObj.getAction().equals("DECRYPT_FILE")) {
			// No viewer is opened for this type.
		} else if(queObj.getAction().equals("DECRYPT_TEXTFILE")) {
			// Text files are decoded as UTF-8 and opened in the same viewer as plain messages.
			X006Activity.pendingText = new String(decryptedContent, "UTF-8");
			Intent intent = new Intent(self, X006Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			self.startActivity(intent);
		} else {
			String error = getResources().getString(R.string.box_decrypt_fail);
			throw new Exception(error);	
		}
		
		return;
	}

	/**
	 * Cancelling any progress dialog waits 100 ms, then dismisses it and closes the screen, so
	 * backing out of a running action leaves this view; onDestroy then stops the queue.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) { 		
			handler.postDelayed(new Runnable() { public void run() { 
					try { 
						dismissProgress(); 
					} catch(Exception ce) { ce.printStackTrace(); }
					
					try { finish(); } catch(Exception e) { } 
			}}, 100L);
	}};
}
