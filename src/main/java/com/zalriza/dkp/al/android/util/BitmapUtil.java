/*
 * Helpers for Android Bitmaps. They compress to JPEG bytes or files, blur with RenderScript's
 * intrinsic blur, crop to a centred square, and decode large images with a power-of-two sample
 * size. They also rotate an image by its file's EXIF orientation. Each decoding helper first
 * decodes bounds only, to read the dimensions, and then decodes again with a sample size derived
 * from them. All methods are static and share no state.
 */
package com.zalriza.dkp.al.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public final class BitmapUtil {


	//-------------------------------------------------


	public static final byte[] toJpegBytes(Bitmap bitmap) {
		// Uses quality 100, the highest JPEG quality setting.
		return toJpegBytes(bitmap, 100);
	}


	public static final byte[] toJpegBytes(Bitmap bitmap, int qualityPercent) {

		ByteArrayOutputStream
				stream = new ByteArrayOutputStream();

		//fast
		bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercent, stream);

		// The bytes are the whole JPEG held in memory.
		return stream.toByteArray();
	}


	//-------------------------------------------------


	public static final Bitmap blurLight(Bitmap original, Context ctx){

		Bitmap
				target;

		// A null input returns null before any RenderScript context is created.
		if (null == original) return null;

		target = Bitmap.createBitmap(original);

		// The RenderScript context is destroyed once the result is copied back.
		RenderScript
				rs = RenderScript.create(ctx);

		// The input allocation reads the source pixels and the output allocation is backed by
		// target, the bitmap that is returned.
		Allocation
				input = Allocation.createFromBitmap(rs, original),
				output = Allocation.createFromBitmap(rs, target);

		// U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
		ScriptIntrinsicBlur
				script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		//0~25
		script.setRadius(10f);
		script.setInput(input);
		// The blur writes into the output allocation only. target does not change until the copyTo
		// below.
		script.forEach(output);

		output.copyTo(target);

		// Every RenderScript object is destroyed on each call, so the method leaves nothing
		// allocated behind.
		script.destroy();
		input.destroy();
		output.destroy();
		rs.destroy();

		return target;
	}


	//-------------------------------------------------


	public static final Bitmap blurHeavy(Bitmap original, Context ctx){

		Bitmap
				target;

		if (null == original) return null;

		target = Bitmap.createBitmap(original);

		RenderScript
				rs = RenderScript.create(ctx);

		Allocation
				input = Allocation.createFromBitmap(rs, original),
				output = Allocation.createFromBitmap(rs, target);

		ScriptIntrinsicBlur
				script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		//0~25
		script.setRadius(12f);
		// The steps are the same as in blurLight; only the radius differs, 12 here against 10.
		script.setInput(input);
		script.forEach(output);

		output.copyTo(target);

		script.destroy();
		input.destroy();
		output.destroy();
		rs.destroy();

		return target;
	}


	//-------------------------------------------------


	public static final Bitmap decodeSampled(byte[] bitmapData){

		// The options object is reused: the bounds pass fills outWidth and outHeight, and the
		// second pass reads inSampleSize from it.
		final BitmapFactory.Options
				options = new BitmapFactory.Options();

		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call allocates no pixels and only fills in the
		// dimensions.
		BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, 1000, 1000);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// Example: a 4000x3000 image gets sample size 2 and decodes at 2000x1500.
		return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
	}


	//-------------------------------------------------


	public static int calculateSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Reads the dimensions that a bounds-only decode left in options.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within both limits keeps sample size 1 and is decoded at full size.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				// Example for 4000x3000 and a 1000x1000 request: the halves are 2000x1500. With 1
				// both halves are at least 1000, so the size doubles to 2. With 2 the height is
				// 1500/2 = 750, below 1000, so the loop stops at 2.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	//-------------------------------------------------


	public static final Bitmap cropToSquare(Bitmap src) {

		// Crops a centred square from the source. Example: 1200x800 gives x = 200 and w = 800, an
		// 800x800 crop. A bitmap that is already square takes the else branch with x = 0 and is
		// kept whole.
		int
                x = 0,
				y = 0,
				w = src.getWidth(),
				h = src.getHeight();

		if (w < h) {
			y= (h-w) / 2;
            h= w;
		} else {
			x= (w-h) / 2;
            w= h;
        }

		return Bitmap.createBitmap(src, x, y, w, h);
	}


	//-------------------------------------------------


	public static final void saveJpeg(Bitmap bm, String fileName) throws Exception {
		// Creates or truncates the file. The stream is closed even if compress throws.
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}


	//-------------------------------------------------


	public static final Bitmap decodeFileScaled(String fileName, int pixelLimit) {

		int
				scale = 1;
		BitmapFactory.Options
				option = new BitmapFactory.Options();

		option.inPreferredConfig = Bitmap.Config.ARGB_8888;

		//avoid memory consumption
		option.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without loading pixels.
		BitmapFactory.decodeFile(fileName, option);

		if ( (option.outHeight > pixelLimit) || (option.outWidth > pixelLimit) ) {

			double
				value = pixelLimit / (double) Math.max(option.outHeight, option.outWidth);

			// The scale works out to 2 to the power of round(-log2(limit/maxSide)). Example with
			// limit 1000: a 4000 px side gives 0.25, exponent 2 and scale 4 (1000 px). A 3000 px
			// side gives exponent 1.58, rounded to 2, so scale 4 (750 px). A 1400 px side gives
			// 0.49, rounded to 0, so scale 1. The result can therefore stay above pixelLimit.
			scale = (int) Math.pow( 2D, (int) Math.round( Math.log(value) / Math.log(0.5D) ) );
		}

		// The fresh Options clears inJustDecodeBounds. The ARGB_8888 preference set above applied
		// only to the bounds pass.
		option = new BitmapFactory.Options();
		option.inSampleSize = scale;

		return BitmapFactory.decodeFile(fileName, option);
	}


	//-------------------------------------------------


	public static final Bitmap rotateByExif(String fileName, Bitmap original) {

		int
				orientation;

		try {
			ExifInterface exif = new ExifInterface(fileName);
			// A file with no orientation tag reads as 1, which is ORIENTATION_NORMAL.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

			//leave untouched
			if (ExifInterface.ORIENTATION_NORMAL == orientation) return original;

			Matrix matrix = new Matrix();

			// Orientation values other than the three rotations, such as flips, leave the matrix
			// as identity, so an unrotated copy is returned.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180: {
					matrix.postRotate(180);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_90: {
					matrix.postRotate(90);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270: {
					matrix.postRotate(270);
					break;
				}
			}

			// The true argument turns on bilinear filtering while the rotated copy is made.
			return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
		} catch (Exception e) {

			// Any failure, including unreadable EXIF data, returns null rather than the original
			// bitmap.
			e.printStackTrace();
			return null;
		}
	}
}
