package com.zalriza.dkp.al.android.common.picmulti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for the gallery adapters. It owns the thumbnail cache, the decode pool and the main-thread
 * handler that subclasses share.
 */
public abstract class GalleryBaseAdapter extends BaseAdapter {
	protected LruCache<Integer, Bitmap> bitmapCache = null;
	protected Context context = null;
	protected List<ImageDataModel> images = null;
	private ThreadPoolExecutor executor = null;
	private BitmapFactory.Options decodeOptions = null;
	protected final Map<ImageView, Integer> viewPositions = new WeakHashMap<ImageView, Integer>();
	/**
	 * Sets loaded thumbnails on their image views on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only messages with what == 1 carry a HandlerModel; arg1 holds the position, and the
			// bitmap is set only if the view was last requested for that position.
			if (msg.what == 1) {
				HandlerModel handlerModel = (HandlerModel) msg.obj;

				Integer shown = viewPositions.get(handlerModel.view);
				if (shown == null || shown.intValue() == msg.arg1) {
					handlerModel.view.setImageBitmap(handlerModel.bitmap);
				}

			}

		}

	};

	class HandlerModel {
		public ImageView view = null;
		public Bitmap bitmap = null;
	}

	/**
	 * 
	 * @param context Context
	 * @param images List
	 */
	public GalleryBaseAdapter(Context context, List<ImageDataModel> images) {
		this.context = context;
		this.images = images;

		// Core size 1 with an unbounded queue means the pool never grows past one thread, so loads
		// run one at a time in submission order.
		executor = new ThreadPoolExecutor(
				1,
				5,
				1,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);

		decodeOptions = new BitmapFactory.Options();
		// Decodes at half width and height, so a thumbnail uses about a quarter of the full-size
		// memory.
		decodeOptions.inSampleSize = 2;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
		// The cache budget is one eighth of the heap in bytes, counted by sizeOf below. With a 256
		// MB heap that is 32 MB.
		final int cacheSize = maxMemory / 8;

		bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Integer key, Bitmap bitmap) {
				return computeSize(key, bitmap);
			}

			protected int computeSize(Integer key, Bitmap bitmap) {
				// Bytes per row times rows is the bitmap's pixel memory. It must be in the same
				// unit as the byte budget above.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

		};
	}

	@Override
	public int getCount() {

		return images.size();

	}

	@Override
	public Object getItem(int position) {

		return images.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	/**
	 * Loads the thumbnail in the background and caches it. The caller has recorded the view's
	 * position in viewPositions, so a late result for another position is not shown.
	 * @param path String
	 * @param id int
	 * @param imageView ImageView
	 * @param position int
	 */
	protected void loadImage(final String path, final int id, final ImageView imageView, final int position) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				try {
					Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(
							context.getContentResolver(),
							id,
							MediaStore.Images.Thumbnails.MINI_KIND,
							decodeOptions);

					// Trims 10 pixels from the right and bottom edges. A thumbnail 10 pixels wide
					// or narrower makes createBitmap throw, and the load is then dropped silently.
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() - 10, bmp.getHeight() - 10);
					bmp = MultiPartImageUploader.rotateBitmap(bmp, MultiPartImageUploader.getExifOrientation(path));

					// The cache is filled before posting, so a rebind after this point finds the
					// bitmap without loading it again.
					bitmapCache.put(id, bmp);

					HandlerModel handlerModel = new HandlerModel();
					handlerModel.view = imageView;
					handlerModel.bitmap = bmp;

					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = handlerModel;
					msg.arg1 = position;

					handler.sendMessage(msg);

				} catch (Exception e) {
				}

			}

		});

	}
}
