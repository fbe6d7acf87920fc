/*
 * On first launch, unpacks two zip archives bundled as assets into the app's data folder and
 * external storage, then hands over to WelcomeActivity. If neither archive is bundled, or a
 * preference flag says extraction already finished, it moves on at once. Otherwise a
 * non-cancelable progress dialog shows while a worker thread extracts. The worker then posts to
 * mHandler, which on the main thread sets the flag only if no entry failed and starts the welcome
 * screen.
 */
package com.jallatro.tinytroopers2.qihu.n3.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StartActivity extends Activity {

	private ProgressDialog progressDialog;
	
	/**
	 * 判断是否是第一次进入APP的文件
	 */
	private String fileName = "ccdata";
	/**
	 * 判断是否是第一次进入APP的键
	 */
	private String key = "state";
	/**
	 * 第一次进入APP的提示
	 */
	private String noticeTitle = "游戏提示";
	private String noticeMsg = "第一次进入需要解压数据，请稍后...";

	/**
	 * 判断是否是第一次进入APP
	 */
	private boolean once = false;

	/**
	 * 解压过程中是否出错
	 */
	private volatile boolean extractFailed = false;

	/**
	 * 解压的资源路径
	 */
	private String da = "$$Da";
	/**
	 * getPath swaps these placeholders for the data root, the external storage root and the
	 * package name.
	 */
	private String sd = "$$Sd";
	private String pack = "$$pack";

	/**
	 * 解压的文件(在assets文件夹下的文件)
	 */
	private String assetsData = "data.cfbe";
	private String assetsObb = "obb.cfbe";
	
	private void startWelcome() {
		Intent i = new Intent(StartActivity.this, WelcomeActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Created on the main thread with no Looper given, so handleMessage runs there; a failed run
	 * leaves the flag unset, so the next launch extracts again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 在Preference记录第一次使用并解压已经完成
			if (!extractFailed) {
				getSharedPreferences(fileName, 0).edit().putBoolean(key, true).commit();
			}

			startWelcome();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An IOException while listing assets is only printed, and the flag check below still
		// runs.
		try {
			String s[] = getAssets().list("");
			List<String> list = Arrays.asList(s);
			if (!list.contains(assetsData) && !list.contains(assetsObb)) {
				startWelcome();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		SharedPreferences pre = getSharedPreferences(fileName, 0);
		once = pre.getBoolean(key, false);

		if (once) {
			startWelcome();
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgress(0);
			progressDialog.setProgress(1);
			progressDialog.setTitle(noticeTitle);
			progressDialog.setMessage(noticeMsg);
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					super.run();
					ccplaydata();

					Message msg = new Message();
					mHandler.sendMessage(msg);
				}

			}.start();
			
		}

	}

	/**
	 * Example: "$$Da/$$pack/" becomes "/data/data/" plus the package name plus "/", and "$$Sd/"
	 * becomes the external storage path with a trailing slash.
	 */
	public String getPath(String pa) {
		pa = pa.replace(da, "/data/data");
		pa = pa
				.replace(sd, Environment.getExternalStorageDirectory()
						.toString());
		pa = pa.replace(pack, getPackageName());
		return pa;
	}

	private void ccplaydata() {
		copyfile(da + "/" + pack + "/", assetsData);
		copyfile(sd + "/", assetsObb);
	}

	/**
	 * Entry names are appended to path, so path must end with a slash. Only errors while reading
	 * entries set extractFailed; an error opening the asset is only printed.
	 */
	private void copyfile(String path, String filename) {
		InputStream in = null;
		AssetManager assetManager = getAssets();
		path = getPath(path);
		File f = new File(path);
		if (f.exists() == false) {
			f.mkdirs();
		}
		try {
			in = assetManager.open(filename);
			ZipInputStream zin = new ZipInputStream(in);
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					File file = new File(path + entry.getName());
					// Existing directories are kept; files are always rewritten, so a rerun after an
					// interrupted extraction replaces any partly written file.
					if (file.exists() == false || !entry.isDirectory()) {
						if (entry.isDirectory()) {
							file.mkdirs();
						} else {
							// Output is copied in 2048-byte chunks; missing parent folders are
							// created first, since an entry can name a file inside a folder that
							// has no entry of its own.
							byte[] buffer = new byte[2048];
							File fp = new File(file.getParent());
							if (fp.exists() == false) {
								fp.mkdirs();
							}
							BufferedOutputStream os = new BufferedOutputStream(
									new FileOutputStream(file), buffer.length);
							int len = 0;
							while ((len = zin.read(buffer, 0, buffer.length)) != -1) {
								os.write(buffer, 0, len);
							}
							os.flush();
							os.close();
						}
					}
				}
				zin.close();

			} catch (Exception e) {
				extractFailed = true;
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog when the activity is destroyed after finish(), so its window does not
	 * outlive the activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
