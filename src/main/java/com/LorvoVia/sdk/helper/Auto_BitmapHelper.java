package com.LorvoVia.sdk.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class Auto_BitmapHelper {
	private static final String TAG = Auto_BitmapHelper.class.getSimpleName();
	/** 压缩后图片的最长边，像素 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩到最长边不超过MAX_SIDE，以JPEG质量quality写入压缩目录，返回新文件路径；
	 * 不能解码或写入时返回原路径
	 */
	public static String compressFileFromBmp(String path, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			AUTODEBUG.e(TAG, "cannot decode " + path);
			return path;
		}
		File out = new File(Auto_FileHelper.getAppDirForCompress() + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			return out.getAbsolutePath();
		} catch (IOException e) {
			AUTODEBUG.e(TAG, "cannot write " + out + ": " + e);
			return path;
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
