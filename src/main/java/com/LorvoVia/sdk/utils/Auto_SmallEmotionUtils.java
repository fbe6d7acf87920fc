/*
 * Fetches the small emotion set from the server into the local emotion directory.
 * downloadSmallEmotion first downloads the list file and reads its emotions array, then downloads
 * each listed image that is not yet on disk. Every file goes through download, which writes a .tmp
 * file and renames it only after the whole body arrived. Any error ends the run and is only
 * logged; call it off the main thread.
 */
package com.LorvoVia.sdk.utils;

import android.content.Context;

import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小表情：表情列表(emotion.json：{"emotions":[{"name":"[微笑]","file":"smile.png"}]})和图片从服务器
 * 下载到表情目录，已下载的不再下载
 */
public class Auto_SmallEmotionUtils {
	private static final String TAG = Auto_SmallEmotionUtils.class.getSimpleName();

	public static final String EMOTION_LIST_FILE = "emotion.json";

	public static String getEmotionUrl(String file) {
		return Auto_UrlHelper.GetServerIpAddr() + "/GameServer/emotion/" + file;
	}

	/** 在后台线程调用 */
	public static void downloadSmallEmotion(Context context) {
		// dir is joined directly to file names, so it has to end with a path separator.
		String dir = Auto_FileHelper.getAppDirForEmotion();
		try {
			File list = new File(dir + EMOTION_LIST_FILE);
			// The list is fetched again on every call, replacing the previous copy; only images
			// are skipped when present.
			download(getEmotionUrl(EMOTION_LIST_FILE), list);
			JSONArray emotions = new JSONObject(readText(list)).optJSONArray("emotions");
			// A missing emotions array means no image downloads rather than an error.
			for (int i = 0; emotions != null && i < emotions.length(); i++) {
				File image = new File(dir + emotions.getJSONObject(i).getString("file"));
				// Presence is the only check, so an image changed on the server under the same
				// name is never fetched again.
				if (!image.exists()) {
					download(getEmotionUrl(image.getName()), image);
				}
			}
		} catch (Exception e) {
			// One failing file ends the loop; images saved before it stay on disk and are skipped
			// next time.
			AUTODEBUG.e(TAG, "download small emotion failed: " + e);
		}
	}

	public static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads the whole stream into memory in chunks of up to 4096 bytes.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** 先写临时文件，完整下载后再改名，中断的下载不会留下残缺文件 */
	private static void download(String url, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Any status other than 200 becomes an IOException before a temporary file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			File tmp = new File(target.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(readAll(in));
			} finally {
				out.close();
				in.close();
			}
			// When the rename fails, the .tmp file is left in place and an IOException is thrown.
			if (!tmp.renameTo(target)) {
				throw new IOException("cannot write " + target);
			}
		} finally {
			// disconnect runs even when the status check or the write throws.
			conn.disconnect();
		}
	}
}
