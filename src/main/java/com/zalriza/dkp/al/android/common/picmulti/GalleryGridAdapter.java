/*
 * Binds a grid of image thumbnails, each with a checkbox, and tracks which images the user has
 * picked. Each bound cell shows the cached thumbnail or a loading icon, and it starts a background
 * load only while loadEnabled is true. Clicking either the thumbnail or the checkbox toggles the
 * image's selected flag and its entry in selectedImages. A new pick past selectionLimit is refused
 * with a popup. After each click the count text and confirm button passed in by the activity are
 * refreshed, and the selection is read back through getSelectedImages.
 */
package com.zalriza.dkp.al.android.common.picmulti;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;

import java.util.List;

public class GalleryGridAdapter extends GalleryBaseAdapter {

	class ViewHolder {
		ImageView thumb;
		CheckBox checkBox;
	}

	/**
	 * Selection is refused once more than this many images are selected.
	 */
	public int selectionLimit = 24;
	/**
	 * Selected images keyed by their position in images; SparseArray keeps its keys ascending, so
	 * readers see them in grid order rather than in the order they were clicked.
	 */
	private SparseArray<ImageDataModel> selectedImages = new SparseArray<ImageDataModel>();
	/**
	 * Whether thumbnails are loaded while binding views.
	 */
	public boolean loadEnabled = false;
	private TextView countView = null;
	private Button confirmButton = null;

	/**
	 * 
	 * @param context Context
	 * @param images List
	 * @param countView TextView
	 * @param confirmButton Button
	 */
	public GalleryGridAdapter(Context context, List<ImageDataModel> images, TextView countView, Button confirmButton) {
		super(context, images);
		this.countView = countView;
		this.confirmButton = confirmButton;
	}

	// CHECKSTYLE:OFF

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call; on reuse its two fields are copied from the
		// holder stored as the view's tag, so the listeners below close over the same widgets that
		// the recycled cell shows.
		final ViewHolder finalHolder = new ViewHolder();
		if (convertView == null) {
			finalHolder.thumb = null;
			finalHolder.checkBox = null;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gallery_select_photo_item, null);

			finalHolder.thumb = (ImageView) convertView.findViewById(R.id.img);
			finalHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chb);

			convertView.setTag(finalHolder);
		} else {

			finalHolder.checkBox = ((ViewHolder) convertView.getTag()).checkBox;
			finalHolder.thumb = ((ViewHolder) convertView.getTag()).thumb;
		}
		boolean isExisted = false;

		int id = images.get(position).getId();

		Bitmap cachedThumb = bitmapCache.get(id);
		if (cachedThumb != null && !cachedThumb.isRecycled()) {

			isExisted = true;

		}

		// Records the position now bound to this thumbnail before any load starts, so the base
		// handler drops a late background result for a position this view no longer shows.
		viewPositions.put(finalHolder.thumb, position);
		if (isExisted) {
			finalHolder.thumb.setImageBitmap(cachedThumb);
		} else {
			// While the grid scrolls, the activity clears loadEnabled, so only the loading icon is
			// shown here; the rebind after scrolling stops is what starts the load.
			if (loadEnabled) {
				loadImage(images.get(position).getPath(), images.get(position).getId(), finalHolder.thumb, position);
			}
			finalHolder.thumb.setImageResource(R.drawable.gallery_ico_item_loading);
		}

		finalHolder.checkBox.setChecked(images.get(position).isSelected());
		// The position is stored as the widgets' view ids; both click listeners read it back from
		// there to find the image, so they follow whatever position the recycled view currently
		// shows.
		finalHolder.checkBox.setId(position);
		finalHolder.thumb.setId(position);

		finalHolder.thumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the position from the checkbox id, so a thumbnail click toggles the same
				// image a checkbox click would.
				final int id = finalHolder.checkBox.getId();

				boolean status = images.get(id).isSelected();
				if (status == true) {
					finalHolder.checkBox.setChecked(false);
					images.get(id).setSelected(false);
					selectedImages.remove(id);
				} else if (selectedImages.size() > selectionLimit) {
					// A new pick is refused once the count already exceeds selectionLimit; with
					// the default of 24, a 25th pick passes at size 24, a 26th click at size 25
					// opens this popup, and its text shows selectionLimit + 1, which is 25.
					try {
						final PopupNoti popupNoti = new PopupNoti(context,
								ResourceStringUtil.replacePlaceholder(context.getResources().getString(R.string.photo_select_limit_error),
										String.valueOf(selectionLimit + 1)));
						// On dismiss the image is forced back to unselected and the grid is
						// redrawn, so the checkbox on screen matches the refused pick.
						popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finalHolder.checkBox.setChecked(false);
								images.get(id).setSelected(false);
								notifyDataSetChanged();
							}
						});
						popupNoti.setCancelable(false);
						popupNoti.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					finalHolder.checkBox.setChecked(true);
					images.get(id).setSelected(true);

					selectedImages.put(id, images.get(id));
				}
				// Keeps the confirm button and the count text in step with selectedImages after
				// every toggle; the button is set to GONE when nothing is selected.
				if (selectedImages.size() > 0) {
					confirmButton.setTextColor(Color.parseColor("#ffffff"));
					confirmButton.setVisibility(View.VISIBLE);
				} else {
					confirmButton.setTextColor(Color.parseColor("#666666"));
					confirmButton.setVisibility(View.GONE);
				}
				countView.setText(String.valueOf(selectedImages.size()));
			}
		});

		finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The checkbox's own id holds the position set during binding.
				final int id = v.getId();

				boolean status = images.get(id).isSelected();
				if (status == true) {
					((CheckBox) v).setChecked(false);
					images.get(id).setSelected(false);
					selectedImages.remove(id);
				} else if (selectedImages.size() > selectionLimit) {
					try {
						final PopupNoti popupNoti = new PopupNoti(context,
								ResourceStringUtil.replacePlaceholder(context.getResources().getString(R.string.photo_select_limit_error),
										String.valueOf(selectionLimit + 1)));
						popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								((CheckBox) v).setChecked(false);
								images.get(id).setSelected(false);
								notifyDataSetChanged();
							}
						});
						popupNoti.setCancelable(false);
						popupNoti.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					((CheckBox) v).setChecked(true);
					images.get(id).setSelected(true);
					selectedImages.put(id, images.get(id));
				}

				if (selectedImages.size() > 0) {
					confirmButton.setTextColor(Color.parseColor("#ffffff"));
					confirmButton.setVisibility(View.VISIBLE);
				} else {
					confirmButton.setTextColor(Color.parseColor("#666666"));
					confirmButton.setVisibility(View.GONE);
				}
				countView.setText(String.valueOf(selectedImages.size()));

			}
		});

		return convertView;

	}

	// CHECKSTYLE:ON

	/**
	 * 
	 * @return SparseArray&lt;ImageDataModel&gt;
	 */
	public SparseArray<ImageDataModel> getSelectedImages() {
		// Returns the adapter's own array, so changes made through it change the selection the
		// adapter counts against selectionLimit.
		return this.selectedImages;
	}
}
