/*
 * Sets up process-wide resources once. The first call to getinstance builds the singleton, and its
 * constructor creates the database, configures the image loader and installs the crash handler, in
 * that order. Later calls return the same object and ignore their context.
 */
package com.LorvoVia.sdk.init;

import android.content.Context;

import com.LorvoVia.sdk.crash.CrashHandler;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 此类用于初始化一些其他的工具等资源
 *
 */
public class Auto_InitialSdk {
    private static Auto_InitialSdk autoSdk;

    public static Auto_InitialSdk getinstance(Context context) {
        // Locking on the class keeps two threads from running the setup twice.
        synchronized (Auto_InitialSdk.class) {
            if (autoSdk == null)
                autoSdk = new Auto_InitialSdk(context);
            return autoSdk;
        }
    }

    private Auto_InitialSdk(Context context) {
        initDB(context);

        initImageLoader(context);
        initCrash(context);
    }

    private void initDB(Context context) {
        Auto_DbHelper.db_create(context);
    }

    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, Auto_FileHelper.getAppImageLoaderDirForRoot());// 取得图片缓存所在文件夹
        // Three loader threads at priority 4 take tasks first in, first out. The memory cache is
        // weak-referenced, keeps one size per URI and is sized at 35 percent, and the disk cache
        // under cacheDir has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(4)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .memoryCacheSizePercentage(35)// 内存缓存占系统内存百分比
                .diskCache(new UnlimitedDiscCache(cacheDir)).build();
        // The library's loader is initialised with this configuration before the SDK's own image
        // helper.
        ImageLoader.getInstance().init(config);
        Auto_ImageLoaderHelper.getInstance().init(context);

    }

    /**
     * 设置未捕获异常
     *
     * @param mContext
     */
    private void initCrash(Context mContext) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(mContext);
    }

}
