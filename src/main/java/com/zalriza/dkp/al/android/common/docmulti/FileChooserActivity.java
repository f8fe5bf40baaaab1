/*
 * Lets the user browse the file system from /sdcard, or from / when that cannot be listed, and
 * pick one file, whose path comes back in the FileName extra with RESULT_OK. onCreate stores the
 * requested kind in the static fileExtension, which FileChooserRowView reads to filter and
 * decorate rows, so it must be set before any row is drawn. listDirectory rebuilds two parallel
 * lists, display names and full paths, indexed by list position. Tapping a directory lists it,
 * tapping a file finishes, and Back climbs through parentPath until the top is reached.
 */
package com.zalriza.dkp.al.android.common.docmulti;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicListActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileChooserActivity extends BasicListActivity {

	/**
	 * Static, so it is shared across instances; it holds the intent extra as given, which is null
	 * if the caller left it out.
	 */
	public static String fileExtension = "";
	private Activity activity = this;
	private Utility utility = null;
	private ArrayList<String> displayNames = null;
	private ArrayList<String> filePaths = null;
	private String rootPath = "/sdcard/";
	/**
	 * The same location without the trailing slash, because File.getParent of a child returns
	 * "/sdcard", which would not equal rootPath.
	 */
	private String storagePath = "/sdcard";
	private String parentPath = "";
	private TextView pathView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);
		utility = new Utility(activity);
		fileExtension = this.getIntent().getStringExtra("INTENT_KEY_FILE_KIND_EXTEND");

		TextView title = (TextView) this.findViewById(R.id.text_file_chooser_title);
		if (fileExtension != null && fileExtension.equals(".PDF")) {
			title.setText(utility.getStringResource(R.string.activity_ebooklist_chooser_title_main_head));
		} else if(fileExtension != null && fileExtension.equals(".MP3")) {
			title.setText(utility.getStringResource(R.string.activity_music_book_list_chooser_title_main_head));
		} else if(fileExtension != null && fileExtension.equals(".MP3_B")) {
			title.setText(utility.getStringResource(R.string.activity_magnet_music_drawer_name));
		} else if(fileExtension != null && fileExtension.equals(".BOX")) {
			title.setText(utility.getStringResource(R.string.activity_magnet_box_drawer_name));
		} else if(fileExtension != null && fileExtension.equals(".MP4")) {
			title.setText(utility.getStringResource(R.string.activity_video_book_list_chooser_title_main_head));
		} else if(fileExtension != null && fileExtension.equals(".MP4_B")) {
			title.setText(utility.getStringResource(R.string.activity_magnet_video_drawer_name));
		}

		ImageButton backButton = (ImageButton) activity.findViewById(R.id.btn_back_from_file_chooser);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishing without setResult leaves the result as RESULT_CANCELED.
				FileChooserActivity.this.finish();
			}
		});

		pathView = (TextView) findViewById(R.id.text_current_path);

		try {
			File f = new File(rootPath);
			File[] fileList = f.listFiles();
			// listFiles returns null when the path cannot be read or does not exist, so browsing
			// falls back to the file-system root.
			if(fileList == null) {
				rootPath = "/";
			}
		} catch (Exception e) {
		}

		listDirectory(rootPath);
	}

	private void listDirectory(String path) {
		try {
			pathView.setText(activity.getResources().getString(R.string.text_current_path) + ": " + path);
			displayNames = new ArrayList<String>();
			filePaths = new ArrayList<String>();

			File dir = new File(path);
			File[] fileList = dir.listFiles();
			// Sorting ignores case and puts directories and files in one sequence.
			if (fileList != null && fileList.length > 1) {
				Arrays.sort(fileList, new Comparator(){
					public int compare(Object o1, Object o2) {
						return compareByName((File) o1, (File) o2);
					}

					public int compareByName(File file1, File file2) {
						return (file1).getName().compareToIgnoreCase((file2).getName());
					}});
			}

			// if current directory is not the root directory, add ../ to the list
			if (!path.equals(rootPath) && !path.equals(storagePath)) {
				// The "../" row comes first and points at the parent; it is left out at both
				// rootPath and storagePath, so the user cannot climb above the top.
				displayNames.add("../");
				String parentDir = dir.getParent();
				filePaths.add(parentDir);
				parentPath = parentDir;
			}

			// add directories and files to the list, skipping hidden directories
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				File entry = fileList[i];
				if (entry.isDirectory()) {
					String dirName = entry.getName();
					// Directories whose names start with a dot are skipped, though files with such
					// names are still listed; directories get a trailing slash that the row view
					// uses to tell them apart.
					if(dirName != null && dirName.length() > 0) {
						String firstChar =  entry.getName().substring(0, 1);
						if (!firstChar.equals(".")) {
							filePaths.add(entry.getPath());
							displayNames.add(entry.getName() + "/");
						}
					}
				} else {
					filePaths.add(entry.getPath());
					displayNames.add(entry.getName());
				}
			}

			// The adapter receives every entry, including rows the view later hides, so list
			// positions stay aligned with filePaths.
			FileChooserRowAdapter arrayAdapter = new FileChooserRowAdapter(this, displayNames);
			setListAdapter(arrayAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// The position indexes filePaths directly, which works because displayNames and
			// filePaths are filled in the same order.
			File entry = new File(filePaths.get(position));
			if (entry.isDirectory()) {
				// An unreadable directory brings up a non-cancelable notice naming it, instead of
				// being listed.
				if (entry.canRead()) {
					listDirectory(filePaths.get(position)); // the selected item is a directory, list all files under it
				} else {
					PopupNoti pn = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.message_access_denied_directory), entry.getName()));
					pn.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
						}
					});
					pn.setCancelable(false);
					pn.show();
				}
			} else {
				Intent resultIntent = new Intent();
				// The full path is returned, not the shortened display name.
				resultIntent.putExtra("FileName", filePaths.get(position));
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Goes up only while the current listing has a "../" row; at the top, parentPath can still
		// hold an earlier value, so the displayNames check decides.
		if((displayNames == null || !displayNames.contains("../")) || (parentPath == null || parentPath.equals(""))) {
			super.onBackPressed();
		} else {
			listDirectory(parentPath);
		}
	}
}
