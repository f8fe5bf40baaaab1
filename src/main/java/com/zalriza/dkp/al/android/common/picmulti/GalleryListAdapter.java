/*
 * Binds one row per image folder, showing its name, its image count and a thumbnail of one image
 * from it, using the base adapter's cache and background loader. Rows are recycled through a
 * Holder kept in the view's tag.
 */
package com.zalriza.dkp.al.android.common.picmulti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

import java.util.List;

public class GalleryListAdapter extends GalleryBaseAdapter {

	/**
	 * 
	 * @param context Context
	 * @param images List
	 */
	public GalleryListAdapter(Context context, List<ImageDataModel> images) {
		super(context, images);
	}

	// CHECKSTYLE:OFF

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			Holder holder = null;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.gallery_select_folder_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.thumbView);
				holder.countView = (TextView) convertView.findViewById(R.id.countView);
				convertView.setTag(holder);
			}

			ImageDataModel imageDataModel = this.images.get(position);

			holder.nameView.setText(imageDataModel.getBucketName());

			// The count is the per-folder total computed when the folder list was loaded.
			holder.countView.setText(String.valueOf(imageDataModel.getCount()));

			boolean isExisted = false;

			// The cache is keyed by the folder's representative image id, which is the id the
			// background load stores under.
			Bitmap cachedThumb = this.bitmapCache.get(imageDataModel.getId());
			if (cachedThumb != null && !cachedThumb.isRecycled()) {

				isExisted = true;

			}

			// The position is recorded before loading so a late thumbnail for a row that has since
			// been rebound is not shown; unlike the grid, loading here is not paused during
			// scrolling.
			viewPositions.put(holder.thumbView, position);
			if (isExisted) {
				holder.thumbView.setImageBitmap(cachedThumb);
			} else {

				loadImage(imageDataModel.getPath(), imageDataModel.getId(), holder.thumbView, position);
				holder.thumbView.setImageResource(R.drawable.gallery_ico_item_loading);
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	// CHECKSTYLE:ON

	class Holder {
		TextView nameView = null;
		TextView countView = null;
		ImageView thumbView = null;
	}

}
