package com.LorvoVia.sdk.helper;

import android.os.Environment;

import java.io.File;

/**
 * SDK在外部存储上的目录，都在 LorvoVia/ 下
 */
public class Auto_FileHelper {

	private static final String ROOT_DIR = "LorvoVia";

	private static String dirForRoot(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 图片缓存目录，相对于外部存储根目录 */
	public static String getAppImageLoaderDirForRoot() {
		return ROOT_DIR + File.separator + "imageloader";
	}

	/** 崩溃日志目录，以"/"结尾 */
	public static String getAppDirForLog() {
		return dirForRoot("log");
	}

	/** 游戏安装包下载目录，以"/"结尾 */
	public static String getAppDownLoadDirForRoot() {
		return dirForRoot("download");
	}

	/** 表情文件目录，以"/"结尾 */
	public static String getAppDirForEmotion() {
		return dirForRoot("emotion");
	}

	/** 图片压缩后的存放目录，以"/"结尾 */
	public static String getAppDirForCompress() {
		return dirForRoot("compress");
	}

	/** 外部存储的可用空间，字节 */
	public static long getAvailableStorage() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
