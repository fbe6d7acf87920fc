/*
 * Listens to image loads in discussion lists. The first time a URI finishes with a bitmap in an
 * ImageView, it fades in over 500 ms; later loads of the same URI appear without animation.
 * Failures are only logged, with the reason type.
 */
package com.LorvoVia.sdk.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 讨论列表中的图片：第一次显示的图片淡入，加载失败时记日志
 */
public class Auto_DiscussionHolderImageLoadingListener extends SimpleImageLoadingListener {
	private static final String TAG = Auto_DiscussionHolderImageLoadingListener.class.getSimpleName();
	/** 已经显示过的图片地址，所有列表共用 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		AUTODEBUG.e(TAG, "load " + imageUri + " failed: " + failReason.getType());
	}
}
