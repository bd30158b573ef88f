/*
 * Decodes image files at reduced size for previews and uploads. decode first reads only the
 * bounds, picks a power-of-two sample rate, then decodes the image. loadImgThumbnail crops that
 * result to w by h around its center. createImageThumbnail scales the long side down to squareSize
 * and writes a JPEG.
 */
package ahhf.aoyuan.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩略图
 */
public class ImageUtils {

	/**
	 * 读取图片并裁成w*h的缩略图,读不到时返回null
	 */
	public static Bitmap loadImgThumbnail(String path, int w, int h) {
		Bitmap bitmap;
		try {
			// The sample rate follows the smaller side; for a 100x100 preview, size is 100.
			bitmap = decode(path, Math.min(w, h));
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		// Crops the center to exactly w by h; RECYCLE_INPUT frees the decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 把src缩到长边不超过squareSize,以JPEG(quality)写到dst
	 */
	public static void createImageThumbnail(Context context, String src, String dst,
			int squareSize, int quality) throws IOException {
		// decode returns null for a missing file or one that cannot be decoded, which becomes an
		// IOException for the caller.
		Bitmap bitmap = decode(src, squareSize);
		if (bitmap == null) {
			throw new IOException("无法读取图片:" + src);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max > squareSize) {
			// Keeps the aspect ratio: 1000x750 with squareSize 600 gives 600x450. Math.max(1, …)
			// stops an extreme ratio, e.g. 6000x5 giving 600x0, from producing a zero side.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, w * squareSize / max), Math.max(1, h * squareSize / max), true);
			// createScaledBitmap can return the same bitmap, which must not be recycled before it
			// is written.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		File file = new File(dst);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
			// The bitmap is recycled even when compress or close fails.
			bitmap.recycle();
		}
	}

	/**
	 * 按采样率读取,使短边不小于size
	 */
	private static Bitmap decode(String path, int size) throws IOException {
		if (StrKit.isBlank(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		read(path, opts);
		int sample = 1;
		int min = Math.min(opts.outWidth, opts.outHeight);
		// Example: 4000x3000 with size 600 gives min 3000. 1500 ≥ 600 sets sample to 2, 750 ≥ 600
		// sets it to 4, and 375 stops the loop, so the decode is 1000x750. Size 0 keeps sample 1,
		// and a failed bounds read leaves outWidth at -1, which also stops the loop.
		while (size > 0 && min / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// decodeStream can return null for data it cannot decode.
		return read(path, opts);
	}

	private static Bitmap read(String path, BitmapFactory.Options opts) throws IOException {
		// A new stream is opened on each call because the bounds pass has already consumed the
		// previous one.
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
}
