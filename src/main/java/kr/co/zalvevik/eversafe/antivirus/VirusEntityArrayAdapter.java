/*
 * Builds every list row in code rather than from a layout. Each row is a white vertical container
 * with a 60dp header row (alert icon, entity name, and a small "detected, at" line with the
 * creation time), and for some entities a right-aligned row of clickable text actions. Each action
 * view carries a new VirusEntity in its tag that describes the requested operation. All actions
 * share the one listener passed to the constructor, so that listener must read the clicked view's
 * tag to know what to do.
 */
package kr.co.zalvevik.eversafe.antivirus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VirusEntityArrayAdapter extends ArrayAdapter<VirusEntity> {

	/**
	 * Display density, used to turn dp values into pixels; at density 2.0, the 60dp row height
	 * becomes 120px and each 5dp margin becomes 10px.
	 */
	final float scale;
	/**
	 * Shared by every action view; stays null with the first constructor, and then no action row
	 * is ever drawn.
	 */
	private View.OnClickListener entityOnClickListener;

	public VirusEntityArrayAdapter(Context context) {
		// Resource id 0 is passed because getView builds each row itself and never uses
		// ArrayAdapter's default text view.
		super(context, 0);
		scale  = context.getResources().getDisplayMetrics().density;
	}
	
	public VirusEntityArrayAdapter(Context context, View.OnClickListener entityOnClickListener) {
		super(context, 0);
		scale  = context.getResources().getDisplayMetrics().density;
		this.entityOnClickListener = entityOnClickListener;
	}

	/**
	 * Ignores convertView and allocates a fresh view tree on every call, so scrolling creates new
	 * rows instead of recycling them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = this.getContext();
		VirusEntity entt = this.getItem(position);
		
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setLayoutParams(params);
		
		{
			LinearLayout.LayoutParams subparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			// The 0 height given above is replaced by a fixed 60dp; the int cast truncates, so 60
			// at density 1.33 gives 79px.
			subparams.height = (int)(60 * this.scale);
			
			LinearLayout 细part = new LinearLayout(context);
			细part.setOrientation(LinearLayout.HORIZONTAL);
			细part.setBackgroundColor(Color.WHITE);
			细part.setLayoutParams(subparams);
			
			{
				LinearLayout.LayoutParams iconpartparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				iconpartparams.gravity = Gravity.CENTER;
				iconpartparams.leftMargin = (int)(5 * this.scale);
				iconpartparams.topMargin = (int)(5 * this.scale);
				iconpartparams.rightMargin = (int)(5 * this.scale);
				iconpartparams.bottomMargin = (int)(5 * this.scale);;
				
				LinearLayout iconpart = new LinearLayout(context);
				iconpart.setLayoutParams(iconpartparams);
				
				{
					
					ImageView icon = new ImageView(context);
					// The same platform alert drawable is used for every entity, whatever its
					// collection.
					icon.setBackgroundResource(android.R.drawable.ic_dialog_alert);
					LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					iconparams.gravity = Gravity.CENTER;
					icon.setLayoutParams(iconparams);
					
					iconpart.addView(icon);
				}
				
				细part.addView(iconpart);
			}
			{
				LinearLayout.LayoutParams titlepartparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				titlepartparams.gravity = Gravity.CENTER_VERTICAL;
				
				LinearLayout titlepart = new LinearLayout(context);
				titlepart.setLayoutParams(titlepartparams);
				titlepart.setOrientation(LinearLayout.VERTICAL);
				
				
				{
					LinearLayout.LayoutParams nameparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					nameparams.leftMargin = (int)(5 * this.scale);
					nameparams.gravity = Gravity.CENTER_VERTICAL;
					
					TextView name = new TextView(context);
					name.setLayoutParams(nameparams);
					name.setText(entt.getName());
					titlepart.addView(name);
				}
				{
					LinearLayout.LayoutParams descparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					descparams.leftMargin = (int)(5 * this.scale);
					descparams.gravity = Gravity.CENTER_VERTICAL;
					
					TextView desc = new TextView(context);
					desc.setLayoutParams(descparams);
					// The one-argument setTextSize uses scaled pixels, so this line scales with
					// the user's font setting.
					desc.setText("detected, at "+entt.getCreatedAt());
					desc.setTextSize(9);
					titlepart.addView(desc);
				}
				
				细part.addView(titlepart);
			}
			
			linearLayout.addView(细part);
		}
		
		// The action row appears only with a listener and only for the collections "virus",
		// "white" or "threat"; any other collection name gets just the header row.
		if ( this.entityOnClickListener != null && ("virus".equals(entt.getCollectionName()) || "white".equals(entt.getCollectionName()) || "threat".equals(entt.getCollectionName())) ) {
			
			LinearLayout.LayoutParams subparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subparams.gravity = Gravity.RIGHT;
			
			LinearLayout 细part = new LinearLayout(context);
			细part.setLayoutParams(subparams);
			细part.setOrientation(LinearLayout.HORIZONTAL);
			细part.setPadding((int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale));
			
			// The extra toggle exists only for method "add". A "virus" entry gets a tag that adds
			// its name to "white", and a "white" entry gets a tag that deletes it from "white". An
			// "add" entry in "threat" matches neither branch and gets no toggle.
			if ( "add".equals(entt.getMethod()) ) {
				if ( "virus".equals(entt.getCollectionName()) ) {
					TextView add = new TextView(context);
					add.setText("허용");
					add.setPadding((int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale));
					
					add.setTag(new VirusEntity("add", "white", entt.getName()));
					add.setOnClickListener(this.entityOnClickListener);
					
					细part.addView(add);
				}
				
				if ( "white".equals(entt.getCollectionName()) ) {
					TextView add = new TextView(context);
					add.setText("등록 취소");
					add.setPadding((int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale));
					
					add.setTag(new VirusEntity("delete", "white", entt.getName()));
					add.setOnClickListener(this.entityOnClickListener);
					
					细part.addView(add);
				}
			}
			
			{
				// Every action row ends with this view. For "threat" its tag asks for "delete" in
				// that collection, shown as "확인". For "virus" and "white" the tag asks for
				// "uninstall" of the named entry, shown as "앱 삭제".
				TextView unstall = new TextView(context);
				if ( "threat".equals(entt.getCollectionName()) ) {
					unstall.setText("확인");
				} else {
					unstall.setText("앱 삭제");
				}
				// ORing in the flag keeps the paint flags already set and adds synthetic bold.
				unstall.setPaintFlags(unstall.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
				unstall.setPadding((int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale), (int)(10 * this.scale));
				
				if ( "threat".equals(entt.getCollectionName())  ) {
					unstall.setTag(new VirusEntity("delete", entt.getCollectionName(), entt.getName()));
				} else {
					unstall.setTag(new VirusEntity("uninstall", entt.getCollectionName(), entt.getName()));
				}
				unstall.setOnClickListener(this.entityOnClickListener);
				
				细part.addView(unstall);
			}
			
			linearLayout.addView(细part);
		}
		
		return linearLayout;
	}
	

}
