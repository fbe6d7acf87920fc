package com.LorvoVia.sdk.download;

/**
 * 下载进度
 */
public interface Auto_DownloadProgressListener {
	/**
	 * @param size 已下载的字节数，-1表示下载失败
	 */
	void onDownloadSize(int size);
}
