package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 头像等图片的显示参数
 */
public class Auto_ImageLoaderHelper {

	private static Auto_ImageLoaderHelper instance;
	private Context mContext;
	private int defaultHead;

	public static synchronized Auto_ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new Auto_ImageLoaderHelper();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		defaultHead = Auto_ResourceUtils.getDrawableResId(mContext, "auto_default_avatar_ridius");
	}

	/**
	 * @param roundDp 圆角半径，dp
	 */
	public DisplayImageOptions getOptions(int roundDp) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultHead).showImageForEmptyUri(defaultHead)
				.showImageOnFail(defaultHead)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Auto_PhoneHelper.screenDpToPx(mContext, roundDp)))
				.build();
	}
}
