/*
 * Replaces emoticon names in text with inline images from the downloaded emoticon set.
 * getExpressionString scans the text with a caller-given regex and looks each match up in a
 * name-to-file map. loadEmotionFiles builds that map lazily from the JSON list file in the
 * emoticon directory and caches it in a static field. Matches with no entry, or whose image fails
 * to decode, stay as plain text.
 */
package com.LorvoVia.sdk.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_SmallEmotionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把文字中的表情名(如"[微笑]")换成已下载的表情图片
 */
public class Auto_SmallEmotionDefine {
	private static final String TAG = Auto_SmallEmotionDefine.class.getSimpleName();
	/** 表情图片的显示边长，dp */
	private static final float EMOTION_SIZE_DP = 20f;

	/** 表情名 -> 图片文件，从下载的表情列表读出 */
	private static Map<String, String> emotionFiles;

	/**
	 * @param regex 表情名的正则，例如"\\[\\S*?\\]"
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		// Null text yields an empty spannable, so callers can always set the result on a TextView.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Map<String, String> files = loadEmotionFiles();
		// With no emoticon list available, the text comes back unchanged without compiling the
		// regex.
		if (files.isEmpty()) {
			return spannable;
		}
		// One pixel size for all images, so a 20dp emoticon becomes 40px on a density-2.0 screen.
		int size = Auto_PhoneHelper.screenDpToPx(context, EMOTION_SIZE_DP);
		Matcher matcher = Pattern.compile(regex).matcher(spannable);
		while (matcher.find()) {
			// The whole match, for example "[smile]", is the lookup key, so the regex must match
			// the names exactly as they appear in the list.
			String file = files.get(matcher.group());
			if (file == null) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(Auto_FileHelper.getAppDirForEmotion() + file);
			if (bitmap != null) {
				// Scaled to a square of the computed size, so wider images are squashed to line
				// height.
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private static synchronized Map<String, String> loadEmotionFiles() {
		// An empty map is not treated as cached, so a list downloaded after an earlier failed load
		// is read on the next call.
		if (emotionFiles != null && !emotionFiles.isEmpty()) {
			return emotionFiles;
		}
		// The map is replaced before reading, so a parse failure leaves an empty map and the next
		// call retries.
		emotionFiles = new HashMap<String, String>();
		File list = new File(Auto_FileHelper.getAppDirForEmotion() + Auto_SmallEmotionUtils.EMOTION_LIST_FILE);
		if (list.exists()) {
			try {
				JSONArray emotions = new JSONObject(Auto_SmallEmotionUtils.readText(list)).optJSONArray("emotions");
				for (int i = 0; emotions != null && i < emotions.length(); i++) {
					JSONObject one = emotions.getJSONObject(i);
					// Entries are added in file order; a repeated name keeps its last file, and a
					// malformed entry stops the loop, keeping only the entries read before it.
					emotionFiles.put(one.getString("name"), one.getString("file"));
				}
			} catch (Exception e) {
				AUTODEBUG.e(TAG, "read emotion list failed: " + e);
			}
		}
		return emotionFiles;
	}
}
