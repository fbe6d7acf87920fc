package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 游戏安装包的安装、打开与安装状态
 */
public class Auto_AppHelper {

	/**
	 * 安装下载目录中该地址对应的安装包(文件名为地址最后一个"/"之后的部分)
	 */
	public static void installApp(Context context, String url) {
		File apk = new File(Auto_FileHelper.getAppDownLoadDirForRoot() + url.substring(url.lastIndexOf("/") + 1));
		if (!apk.exists()) {
			Auto_WindowHelper.showTips(context, "安装包不存在，请重新下载");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Auto_WindowHelper.showTips(context, "无法打开该游戏");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
