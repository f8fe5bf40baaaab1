/*
 * Shows every image in one media folder as a selectable grid and returns the chosen file paths to
 * its caller. It queries MediaStore for the folder named in the INTENT_FOLDER extra, wraps each
 * row as an ImageDataModel and hands the list to a GalleryGridAdapter together with the count text
 * and confirm button, which the adapter updates. A scroll listener switches thumbnail loading off
 * during scrolling and back on when idle. Either confirm button calls confirmSelection, which
 * sends the paths back with RESULT_OK; the cursor stays open until onDestroy.
 */
package com.zalriza.dkp.al.android.common.picmulti;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectGalleryActivity extends BasicAppCompatActivity {
	private Activity activity = this;
	private Utility utility = null;
	private Handler handler = new Handler();
	/**
	 * The grid view
	 */
	private GridView gridView = null;
	/**
	 * The images
	 */
	private List<ImageDataModel> images = new ArrayList<ImageDataModel>();
	/**
	 * Cursor
	 */
	private Cursor cursor = null;
	/**
	 * GridAdapter
	 */
	private GalleryGridAdapter adapter = null;
	/**
	 * The count indicator
	 */
	private TextView countView = null;
	/**
	 * The confirm button
	 */
	private Button confirmButton = null;

	// CHECKSTYLE:OFF
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_select_photo);

		utility = new Utility(activity);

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
		// 0 means no limit was passed, in which case the adapter keeps its default selectionLimit.
		final int limit = intent.getIntExtra("SELECT_COUNT_LIMIT", 0);

		this.gridView = (GridView) this.findViewById(R.id.gridView01);
		this.countView = (TextView) this.findViewById(R.id.countView);

		this.confirmButton = (Button) this.findViewById(R.id.confirmButton02);
		// Starts hidden; the adapter later shows it or sets it GONE as the selection count
		// changes.
		this.confirmButton.setVisibility(View.INVISIBLE);
		this.confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MultiSelectGalleryActivity.this.confirmSelection();
			}
		});

		if (Build.VERSION.SDK_INT >= 29) {
			String folderName = this.getIntent().getStringExtra("INTENT_FOLDER");
			// On this API level an empty folder name stands for images with no bucket name,
			// matching the folder list, which stores a null bucket name as an empty string.
			if (folderName != null && folderName.equals("")) {
				final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
				cursor = this.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						columns,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " IS NULL ",
						null,
						MediaStore.Images.Media._ID + " COLLATE LOCALIZED DESC");
			} else {
				final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
				final String[] selectionArgs = {this.getIntent().getStringExtra("INTENT_FOLDER")};
				cursor = this.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						columns,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
						selectionArgs,
						MediaStore.Images.Media._ID + " COLLATE LOCALIZED DESC");
			}

		} else {
			final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

			final String folder = getIntent().getStringExtra("INTENT_FOLDER");
			// Below API 29 a null folder name selects images whose bucket name is null, since the
			// folder list passes bucket names through unchanged on those levels.
			final String[] selectionArgs = folder == null ? null : new String[] {folder};
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + (folder == null ? " IS NULL" : " = ?"),
					selectionArgs,
					MediaStore.Images.Media._ID + " COLLATE LOCALIZED DESC");
		}

		// Get the column indexes of the image ID and path
		int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		// Every row is copied into images up front, so the adapter works from this list and not
		// from the cursor.
		int count = cursor.getCount();

		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			int id = cursor.getInt(idColumn);
			String path = cursor.getString(dataColumn);

			ImageDataModel bean = new ImageDataModel(id, path);
			images.add(bean);
		}

		adapter = new GalleryGridAdapter(this, images, countView, this.confirmButton);

		gridView.setAdapter(adapter);

		if (limit != 0) {
			// The adapter refuses a pick when its count already exceeds selectionLimit, so storing
			// limit - 1 caps the selection at limit; for a limit of 5 the fifth pick passes at
			// count 4 and a sixth is refused at count 5.
			adapter.selectionLimit = limit - 1;
		}

		adapter.loadEnabled = true;

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, loading is re-enabled and the grid is rebound, so the
				// visible cells that were bound during the scroll start their thumbnail loads.
				case SCROLL_STATE_IDLE:
					adapter.loadEnabled = true;
					adapter.notifyDataSetChanged();

					break;
				// Touch scrolls and flings suspend loading, so cells that only pass by do not
				// queue work on the loader.
				case SCROLL_STATE_TOUCH_SCROLL:
				case SCROLL_STATE_FLING:
					adapter.loadEnabled = false;

					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		((Button) this.findViewById(R.id.confirmButton01)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MultiSelectGalleryActivity.this.confirmSelection();
			}
		});
	}

	/**
	 * Returns the selected image paths to the caller and finishes.
	 */
	public void confirmSelection() {

		int size = adapter.getSelectedImages().size();
		// With nothing selected the method returns without setting a result or finishing, leaving
		// the grid open.
		if (size > 0) {
			ArrayList<String> paths = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				// keyAt walks the SparseArray in ascending position order, so paths come out in
				// grid order, not in the order the user picked them.
				int key = adapter.getSelectedImages().keyAt(i);
				String path = adapter.getSelectedImages().get(key).getPath();
				paths.add(path);
			}

			Intent intent = new Intent();
			intent.putStringArrayListExtra("INTENT_ARRAY_IMAGE_PATH", paths);

			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor opened in onCreate is closed only here.
		cursor.close();
	}

	// CHECKSTYLE:ON
}
