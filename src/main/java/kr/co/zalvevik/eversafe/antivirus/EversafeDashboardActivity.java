/*
 * Shows a portrait dashboard whose ViewFlipper holds three lists, for threat, virus and white
 * entries, each backed by a VirusEntityArrayAdapter stored in collections under its VirusEntity
 * collection name. While the activity is resumed it registers incomingHandler with the
 * EversafeHelper singleton, and that handler applies JSON messages for add, add_force, delete or
 * uninstall to the matching adapter and to the id-keyed entities map. An intent whose type extra
 * is loss or osThreat switches to the threat page and raises a non-cancelable dialog that either
 * starts an uninstall of this package or exits the process. Toolbar buttons switch between the
 * virus and white pages, and entityOnClickListener, handed to every adapter, passes a tagged
 * entity's JSON back to the helper.
 */
package kr.co.zalvevik.eversafe.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;

import kr.co.zalvevik.eversafe.EversafeHelper;

import org.json.JSONObject;

public class EversafeDashboardActivity extends Activity {
	/**
	 * Adapters keyed by collection name (virus, white, threat). newInstanceView fills this map
	 * once; clearCollections only empties the adapters and never removes them, so the ListViews
	 * stay bound to the same objects.
	 */
	private final HashMap<String, VirusEntityArrayAdapter> collections = new HashMap<String, VirusEntityArrayAdapter>();
	/**
	 * Every entity added through incomingHandler, keyed by its MD5-derived id, so that a later
	 * delete message can reach the exact instance an adapter holds.
	 */
	private final HashMap<String, VirusEntity> entities = new HashMap<String, VirusEntity>();
	private ViewFlipper viewFlipper;

	private LinearLayout toolbar;
	private Button toolbar_leftButton;
	private Button toolbar_rightButton;
	private TextView subject;
	private TextView description;

	private Intent intent;
	private String action;

	/**
	 * Becomes 1 once a loss action has been handled, and from then on onBackPressed re-shows the
	 * loss dialog instead of moving the task to the back.
	 */
	private int is_loss_device = 0;

	/**
	 * Each index is both the value stored in childPageIndex and a ViewFlipper child position, so
	 * it must match the order in which newInstanceView adds the lists: threat 0, virus 1, white 2.
	 * Only virus and white carry header texts.
	 */
	enum ChildPageType {
		e_undefined(-1, null, null), 
		e_threat(0, null, null), 
		e_virus(1, "진단 내역", "검출된 유해요소입니다."),
		e_white(2, "허용된 항목", "사용자가 이 기기에서 실행하도록 허용한 항목입니다."),
		;
		public final int index;
		public final String subject;
		public final String description;
		ChildPageType(int i, String s, String d) {
			this.index = i;
			this.subject = s;
			this.description = d;
		}
		/**
		 * Linear scan by index; any unknown value, including -1, yields e_undefined instead of
		 * throwing.
		 */
		static public ChildPageType get(int index) {
			final ChildPageType[] types = values();
			for (ChildPageType type : types) {
				if (type.index == index) return type;
			}
			return e_undefined;
		}
	}
	/**
	 * -1 means no page has been chosen yet; incomingHandler checks for it and switches to the
	 * virus page on its first message.
	 */
	protected int childPageIndex = -1;
	/**
	 * Records the page and flips to it, then sets up the header and the toolbar. Both list pages
	 * show the same two buttons with the same tags, and only the button for the page already shown
	 * is disabled. Any other type, threat included, hides the header and the toolbar.
	 */
	protected void changeDisplayedChild(final int newindex) {
		final ChildPageType type = ChildPageType.get(newindex);
		this.childPageIndex = type.index;
		this.viewFlipper.setDisplayedChild(type.index);
		switch (type) {
			case e_virus:
				this.subject.setVisibility(View.VISIBLE);
				this.description.setVisibility(View.VISIBLE);
				this.toolbar.setVisibility(View.VISIBLE);
				this.subject.setText(type.subject);
				this.description.setText(type.description);

				this.toolbar_leftButton.setVisibility(View.VISIBLE);
				this.toolbar_leftButton.setText(ChildPageType.e_virus.subject);
				this.toolbar_leftButton.setOnClickListener(this.toolbarOnClickListener);
				this.toolbar_leftButton.setTag(ChildPageType.e_virus);
				this.toolbar_leftButton.setEnabled(false);
				this.toolbar_rightButton.setVisibility(View.VISIBLE);
				this.toolbar_rightButton.setText(ChildPageType.e_white.subject);
				this.toolbar_rightButton.setOnClickListener(this.toolbarOnClickListener);
				this.toolbar_rightButton.setTag(ChildPageType.e_white);
				this.toolbar_rightButton.setEnabled(true);
				break;
			case e_white:
				this.subject.setVisibility(View.VISIBLE);
				this.description.setVisibility(View.VISIBLE);
				this.toolbar.setVisibility(View.VISIBLE);
				this.subject.setText(type.subject);
				this.description.setText(type.description);

				this.toolbar_leftButton.setVisibility(View.VISIBLE);
				this.toolbar_leftButton.setText(ChildPageType.e_virus.subject);
				this.toolbar_leftButton.setOnClickListener(this.toolbarOnClickListener);
				this.toolbar_leftButton.setTag(ChildPageType.e_virus);
				this.toolbar_leftButton.setEnabled(true);
				this.toolbar_rightButton.setVisibility(View.VISIBLE);
				this.toolbar_rightButton.setText(ChildPageType.e_white.subject);
				this.toolbar_rightButton.setOnClickListener(this.toolbarOnClickListener);
				this.toolbar_rightButton.setTag(ChildPageType.e_white);
				this.toolbar_rightButton.setEnabled(false);
				break;
			default:
				this.subject.setVisibility(View.GONE);
				this.description.setVisibility(View.GONE);
				this.toolbar.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * Any add_force message sets this to true, and a plain add into the virus collection sets it
	 * back to false; adds into other collections leave it unchanged.
	 */
	protected boolean isVirusForceMode = false;

	/**
	 * Built without a Looper, so it is bound to the thread that creates the activity. Each msg.obj
	 * must be a JSONObject, and a failed cast or any other exception is only logged. It returns
	 * true for every message, so each one counts as handled.
	 */
	private final Handler incomingHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(final Message msg) {
			try {
				final VirusEntity entity = new VirusEntity((JSONObject) msg.obj);
				final String method = entity.getMethod();
				final String collection_name = entity.getCollectionName();
				// The first message that arrives while no page is chosen brings up the virus list
				// so that incoming entries are visible.
				if (EversafeDashboardActivity.this.childPageIndex == -1) {
					changeDisplayedChild(ChildPageType.e_virus.index);
				}
				// Example: {method: add_force, collection_name: white, name: p} turns force mode
				// on, stores the entity under the MD5 of p and appends it to the white adapter.
				if (VirusEntity.Method.ADD.equals(method) || VirusEntity.Method.ADD_FORCE.equals(method)) {
					if (VirusEntity.Method.ADD.equals(method)) {
						if (VirusEntity.CollectionName.e_virus.equals(collection_name)) {
							isVirusForceMode = false;
						}
					} else if (VirusEntity.Method.ADD_FORCE.equals(method)) {
						isVirusForceMode = true;
					}
					VirusEntityArrayAdapter collection = EversafeDashboardActivity.this.collections.get(collection_name);
					if (collection == null) {
						collection = new VirusEntityArrayAdapter(EversafeDashboardActivity.this);
					}
					// A repeated id overwrites the map entry, and the adapter receives the new
					// instance as one more row.
					EversafeDashboardActivity.this.entities.put(entity.getId(), entity);
					collection.add(entity);
					collection.notifyDataSetChanged();
				} else if (VirusEntity.Method.DELETE.equals(method)
						|| VirusEntity.Method.UNINSTALL.equals(method)) {
					VirusEntityArrayAdapter collection = EversafeDashboardActivity.this.collections.get(collection_name);
					if (collection == null) {
						collection = new VirusEntityArrayAdapter(EversafeDashboardActivity.this);
					}
					// Removal goes through the map because the incoming entity is a new object.
					// ArrayAdapter.remove matches with equals, which VirusEntity does not
					// override, so only the stored instance is found. Ids that are not in the map
					// are ignored.
					if (EversafeDashboardActivity.this.entities.containsKey(entity.getId())) {
						collection.remove(EversafeDashboardActivity.this.entities.remove(entity.getId()));
						collection.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				Log.d("EversafeDashboardActivity", e.getMessage());
			}
			return true;
		}
	});

	/**
	 * Each button's tag is its target ChildPageType, set in changeDisplayedChild; any other tag is
	 * ignored.
	 */
	private final View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				final Object tag = v.getTag();
				if (tag instanceof ChildPageType) {
					ChildPageType type = (ChildPageType) tag;
					switch (type) {
						case e_virus:
						case e_white:
							changeDisplayedChild(type.index);
							break;
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Forwards the tagged entity's backing JSON object, the same object asJson returns, to
	 * EversafeHelper.option.
	 */
	private View.OnClickListener entityOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Object tag = v.getTag();
			if (tag instanceof VirusEntity) {
				final VirusEntity ent = (VirusEntity) tag;
				final EversafeHelper helper = EversafeHelper.getInstance();
				helper.option(ent.asJson());
			}
		}
	};

	private static final String COPYRIGHT = "© Sampleware Corp. All rights Reserved.";
	private static final String THREAT_DETECTION_NAME = "EVERSAFE";
	private static final String PRODUCT_NAME = "EVERSAFE";
	private static final String LOSS_DEVICE_PRODUCT_NAME = "EVERSAFE";

	/**
	 * Takes the action from the current intent's type extra unless a mode is passed in, as
	 * onBackPressed does with loss. Only loss and osThreat have any effect, and both first switch
	 * to the threat page. For osThreat, a message extra of killme exits at once with no dialog:
	 * the task moves back, the activity finishes, the home screen starts and System.exit ends the
	 * process. Any other message is shown in a dialog whose button runs the same exit steps.
	 */
	public void showAlertDlg(String mode) {
		this.intent = getIntent();
		if (mode == null)
			this.action = this.intent.getStringExtra("type");
		else
			this.action = mode;
		if (this.action == null) {
			return ;
		}

		if (this.action != null 
				&& (this.action.equals("loss") 
						|| this.action.equals("osThreat"))) {
			AlertDialog.Builder alertDia = new AlertDialog.Builder(EversafeDashboardActivity.this);
			this.childPageIndex = ChildPageType.e_threat.index;
			changeDisplayedChild(this.childPageIndex);

			if( this.action.equals("loss") ) {
				this.is_loss_device = 1;
				alertDia.setTitle("분실기기").setIcon(android.R.drawable.ic_dialog_alert);
				alertDia.setMessage("해당앱을 삭제해주세요!")
					.setCancelable(false)
					.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Asks the system to uninstall this app's own package.
							// FLAG_ACTIVITY_NEW_TASK lets the uninstall screen start in its own
							// task.
							Uri packageURI = Uri.parse("package:"+ getApplicationContext().getPackageName());
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(uninstallIntent);
						}
					});
			}
			else {
				if( this.intent.getStringExtra("message").equals("killme") ) {
					moveTaskToBack(true);
					finish();
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startMain);
					System.exit(0);
				}
				else {
					alertDia.setTitle("Eversafe").setIcon(android.R.drawable.ic_dialog_alert);
					alertDia.setMessage(this.intent.getStringExtra("message"))
						.setCancelable(false)
						.setPositiveButton("종료", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								moveTaskToBack(true);
								finish();
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(startMain);
								System.exit(0);
							}
						});
				}
			}
			AlertDialog alert = alertDia.create();
			alert.show();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The views must exist before showAlertDlg runs, because it calls changeDisplayedChild on
		// them.
		setContentView(newInstanceView());
		showAlertDlg(null);
	}

	@Override
	protected void onNewIntent(final Intent data) {
		super.onNewIntent(data);
		if(data != null) {
			// setIntent comes first so that getIntent inside showAlertDlg reads the new extras and
			// not those of the launch intent.
			setIntent(data);
			showAlertDlg(null);
		}
	}

	@Override
	protected void onResume() {
		// Lists are emptied on every resume before the handler is registered again. onPause hands
		// the helper null in place of the handler.
		clearCollections();
		EversafeHelper.getInstance().option(this.incomingHandler);
		super.onResume();
	}

	@Override
	protected void onPause() {
		EversafeHelper.getInstance().option(null);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if( this.is_loss_device == 1 ) {
			showAlertDlg("loss");
		}
		else {
			moveTaskToBack(true);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Empties the id map and every adapter but keeps the adapters, so each ListView stays attached
	 * to its own adapter.
	 */
	private final void clearCollections() {
		this.entities.clear();
		for (ArrayAdapter<?> a : this.collections.values()) {
			a.clear();
			a.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the whole UI in code: a header with id 1 at the top, a black footer with id 2 at the
	 * bottom holding the toolbar and product texts, and the ViewFlipper between them. The adapters
	 * are registered under their collection names before the lists look them up by the same
	 * literal keys.
	 */
	private final View newInstanceView() {
		final VirusEntityArrayAdapter e_virus = new VirusEntityArrayAdapter(this, this.entityOnClickListener);
		final VirusEntityArrayAdapter e_white = new VirusEntityArrayAdapter(this, this.entityOnClickListener);
		final VirusEntityArrayAdapter e_threat = new VirusEntityArrayAdapter(this, this.entityOnClickListener);
		this.collections.put(VirusEntity.CollectionName.e_virus, e_virus);
		this.collections.put(VirusEntity.CollectionName.e_white, e_white);
		this.collections.put(VirusEntity.CollectionName.e_threat, e_threat);
		final float dpi = getResources().getDisplayMetrics().density;
		final RelativeLayout l0 = new RelativeLayout(this);
		l0.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		l0.setBackgroundColor(Color.rgb(106, 148, 205));
		{
			final LinearLayout l1 = new LinearLayout(this);
			l1.setId(1);
			{
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
				l1.setLayoutParams(params);
			}
			// 10 dp in pixels; at density 2.0 this is 20 px.
			final int margin = (int) (10 * dpi);
			l1.setPadding(margin, margin, margin, margin);
			l1.setOrientation(LinearLayout.VERTICAL);
			{
				subject = new TextView(this);
				subject.setTextColor(Color.WHITE);
				subject.setPaintFlags(subject.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
				subject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				l1.addView(subject);
				description = new TextView(this);
				description.setTextColor(Color.WHITE);
				description.setPaintFlags(description.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
				l1.addView(description);
			}
			l0.addView(l1);
		}
		{
			final LinearLayout l2 = new LinearLayout(this);
			l2.setId(2);
			{
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				l2.setLayoutParams(params);
			}
			{
				final int margin = (int) (10 * dpi);
				l2.setPadding(margin, margin, margin, margin);
			}
			l2.setOrientation(LinearLayout.VERTICAL);
			l2.setBackgroundColor(Color.BLACK);
			{
				this.toolbar = new LinearLayout(this);
				{
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					this.toolbar.setLayoutParams(params);
				}
				{
					final int size = (int) (5 * dpi);
					this.toolbar.setPadding((int) (10 * dpi), size, (int) (10 * dpi), size);
				}
				this.toolbar.setOrientation(LinearLayout.HORIZONTAL);
				{
					this.toolbar_leftButton = new Button(this);
					this.toolbar.addView(this.toolbar_leftButton);
				}
				{
					this.toolbar_rightButton = new Button(this);
					this.toolbar.addView(this.toolbar_rightButton);
				}
				l2.addView(this.toolbar);
			}
			final TextView ts = new TextView(this);
			// action is set only by showAlertDlg, which onCreate calls after this method, so on
			// first creation the else branch runs.
			if (this.action != null && this.action.equals("loss"))
			{
				ts.setText(LOSS_DEVICE_PRODUCT_NAME);
			}
			else if (this.action != null && this.action.equals("osThreat"))
			{
				ts.setText(THREAT_DETECTION_NAME);
			}
			else
			{
				ts.setText(PRODUCT_NAME);
			}
			ts.setTextSize(18);
			ts.setTextColor(Color.WHITE);
			ts.setPaintFlags(ts.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			l2.addView(ts);
			final TextView ts2 = new TextView(this);
			ts2.setText("제품 버전: 0.11.8");
			ts2.setTextSize(9);
			ts2.setTextColor(Color.LTGRAY);
			l2.addView(ts2);
			final TextView ts3 = new TextView(this);
			final String copyright = "© Sampleware Corp. All rights Reserved.";
			ts3.setText(copyright);
			ts3.setTextSize(9);
			ts3.setTextColor(Color.LTGRAY);
			l2.addView(ts3);
			l0.addView(l2);
		}

		this.viewFlipper = new ViewFlipper(this);
		// BELOW 1 and ABOVE 2 refer to the header and footer ids set above, so the flipper fills
		// the space between them.
		this.viewFlipper.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT){{
			addRule(RelativeLayout.BELOW, 1);
			addRule(RelativeLayout.ABOVE, 2);
		}});
		{
			// Added first, so it is child 0, matching e_threat.index; the virus list that follows
			// is child 1 and the white list is child 2, and this order must match ChildPageType.
			final ListView lv = new ListView(this);
			lv.setAdapter(this.collections.get("threat"));
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT){{
				leftMargin = (int) (10 * dpi);
				rightMargin = (int) (10 * dpi);
			}});
			lv.setDividerHeight((int) (2 * dpi));
			lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			this.viewFlipper.addView(lv);
		}
		{
			final ListView lv = new ListView(this);
			lv.setAdapter(this.collections.get("virus"));
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT){{
				leftMargin = (int) (10 * dpi);
				rightMargin = (int) (10 * dpi);
			}});
			lv.setDividerHeight((int) (2 * dpi));
			lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			this.viewFlipper.addView(lv);
		}
		{
			final ListView lv = new ListView(this);
			lv.setAdapter(this.collections.get("white"));
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT){{
				leftMargin = (int) (10 * dpi);
				rightMargin = (int) (10 * dpi);
			}});
			lv.setDividerHeight((int) (2 * dpi));
			lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			this.viewFlipper.addView(lv);
		}
		l0.addView(this.viewFlipper);
		return l0;
	}
}
