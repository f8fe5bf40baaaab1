/*
 * Lists the device's image folders and starts the photo grid for the folder the user taps, passing
 * on the folder name and any selection limit. loadFolders builds one ImageDataModel per bucket,
 * carrying a representative image id and path, the bucket name and the image count. From API 29 it
 * groups the rows in memory; below that it groups them inside the MediaStore query. When the grid
 * returns RESULT_OK for request 103, its result intent is forwarded unchanged to this activity's
 * caller and this activity finishes.
 */
package com.zalriza.dkp.al.android.common.picmulti;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiSelectGalleryListActivity extends BasicAppCompatActivity {
	private Activity activity = this;
	private Utility utility = null;
	private Cursor cursor = null;
	private ListView listView = null;
	private List<ImageDataModel> folders = null;

	// CHECKSTYLE:OFF
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_select_folder);

		utility = new Utility(this.activity);

		((TextView) this.findViewById(R.id.mainTitleTextView)).setText(utility.getStringResource(R.string.photo_select));

		// === includeTopMenu button action start ===========================================================
		ImageButton topMenuButton01 = (ImageButton) this.findViewById(R.id.topMenuButton01);
		topMenuButton01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// === includeTopMenu button action end =============================================================

		// Intents
		Intent intent = getIntent();
		// Forwarded to the grid only when non-zero; otherwise the grid reads its own default of 0
		// and keeps the adapter's limit.
		final int limit = intent.getIntExtra("SELECT_COUNT_LIMIT", 0);

		listView = (ListView) this.findViewById(R.id.listView);

		GalleryListAdapter adapter = new GalleryListAdapter(this, this.loadFolders());

		listView.setAdapter(adapter);

		// CHECKSTYLE:OFF
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				Intent intent = new Intent(MultiSelectGalleryListActivity.this, MultiSelectGalleryActivity.class);
				if (limit != 0) {
					intent.putExtra("SELECT_COUNT_LIMIT", limit);
				}
				// folders is the same list the adapter shows, so the tapped position indexes the
				// same bucket.
				intent.putExtra("INTENT_FOLDER", folders.get(position).getBucketName());
				MultiSelectGalleryListActivity.this.startActivityForResult(intent, 103);
			}
			// CHECKSTYLE:ON
		});
	}

	// CHECKSTYLE:ON

	/**
	 * 
	 * @return the folder list
	 */
	private List<ImageDataModel> loadFolders() {
		this.folders = new ArrayList<ImageDataModel>();

		if (Build.VERSION.SDK_INT >= 29) {
			final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

			cursor = this
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC");

			// Get the column indexes of the image ID, path and bucket name
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			int count = cursor.getCount();

			// CHECKSTYLE:OFF
			HashMap<String, Obj> map = new HashMap<String, Obj>();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				int id = cursor.getInt(idColumn);
				String path = cursor.getString(dataColumn);
				String bucketName = cursor.getString(bucketNameColumn);

				// A null bucket name is keyed as an empty string, so no key is null when sorted;
				// the grid activity turns an empty name back into an IS NULL query on this API
				// level.
				if (bucketName == null) {
					bucketName = "";
				}

				Obj obj = map.get(bucketName);
				// An existing entry is replaced by a new Obj with the same first three values and
				// the count parsed, incremented and written back; for example, the third row of a
				// bucket turns "2" into "3".
				if (obj != null) {
					int firstId = Integer.parseInt(obj.getFirst());
					String firstPath = obj.getSecond();
					String bucketName2 = obj.getThird();

					int count2 = Integer.parseInt(obj.getFourth());
					count2 = count2 + 1;
					obj = new Obj();
					obj.setFirst(String.valueOf(firstId));
					obj.setSecond(firstPath);
					obj.setThird(bucketName2);
					obj.setFourth(String.valueOf(count2));

					map.put(bucketName, obj);

				} else {
					obj = new Obj();
					obj.setFirst(String.valueOf(id));
					obj.setSecond(path);
					obj.setThird(bucketName);
					obj.setFourth(String.valueOf(1));

					map.put(bucketName, obj);
				}

			}

			// HashMap iteration order is arbitrary, so the entries are sorted by key to give the
			// folder list a fixed order.
			LinkedHashMap<String, Obj> sortedMap = sortMapByKey(map);

			// CHECKSTYLE:OFF
			for (Map.Entry<String, Obj> entry : sortedMap.entrySet()) {
				Obj obj = entry.getValue();
				ImageDataModel bean = new ImageDataModel(
						Integer.parseInt(obj.getFirst()),
						obj.getSecond());
				bean.setBucketName(obj.getThird());
				bean.setCount(Integer.parseInt(obj.getFourth()));

				this.folders.add(bean);
			}
			// CHECKSTYLE:ON

		} else {
			// COUNT(*) per group supplies each folder's size directly, so this branch needs no
			// in-memory grouping.
			final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
					"COUNT(*) AS " + "FOLDER_COUNT",};

			// The selection closes the WHERE clause to append a GROUP BY
			cursor = this
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
							"1=1) GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, "");

			// Get the column indexes of the image ID, path, bucket name and folder count
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int folderCountColumn = cursor.getColumnIndex("FOLDER_COUNT");

			int count = cursor.getCount();

			// CHECKSTYLE:OFF
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				int id = cursor.getInt(idColumn);
				String path = cursor.getString(dataColumn);

				ImageDataModel bean = new ImageDataModel(id, path);
				// The bucket name may be null here; the grid activity maps a null name to an IS
				// NULL query on these API levels.
				bean.setBucketName(cursor.getString(bucketNameColumn));
				bean.setCount(cursor.getInt(folderCountColumn));

				this.folders.add(bean);
			}
			// CHECKSTYLE:ON

		}

		return this.folders;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadFolders runs once from onCreate, so this closes the one cursor opened by this
		// activity.
		cursor.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 103:
				// Passes the grid's intent, which holds the selected paths, on to whoever started
				// this activity.
				this.setResult(resultCode, intent);
				this.finish();
				break;

			default:
				break;

			}
		}

	}

	/**
	 * Copies the entries into a list, sorts them with compareEntryKeys and rebuilds a
	 * LinkedHashMap, whose insertion order keeps the sorted sequence when iterated.
	 */
	private LinkedHashMap<String, Obj> sortMapByKey(Map<String, Obj> map) {
		List<Map.Entry<String, Obj>> entryList = new LinkedList<Map.Entry<String, Obj>>(map.entrySet());
		Collections.sort(entryList, (entry1, entry2) -> compareEntryKeys(entry1, entry2));

		LinkedHashMap<String, Obj> linkedMap = new LinkedHashMap<String, Obj>();
		for (Map.Entry<String, Obj> entry : entryList) {
			linkedMap.put(entry.getKey(), entry.getValue());
		}

		return linkedMap;
	}

	private static int compareEntryKeys(Map.Entry<String, Obj> entry1, Map.Entry<String, Obj> entry2) {
		String key1 = entry1.getKey();
		String key2 = entry2.getKey();
		// String.compareTo orders by UTF-16 code units, so the empty key used for unnamed images
		// sorts first and uppercase names sort before lowercase ones.
		return key1.compareTo(key2);
	}
}
