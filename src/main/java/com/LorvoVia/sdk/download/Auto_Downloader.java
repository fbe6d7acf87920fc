/*
 * Downloads one file with several parallel ranged requests. getFileSize learns the length with a
 * HEAD request unless it was set. download preallocates a temp file, then starts one
 * DownloadThread per block, each writing its byte range at its own offset. It joins them all and
 * renames the temp file only if every thread finished. Progress from all threads is summed under
 * the object's lock, and setThreadState(THREAD_STATE_STOP) makes every thread leave its read loop.
 */
package com.LorvoVia.sdk.download;

import android.content.Context;

import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：把文件分成threadNum段，每段一个线程用Range请求下载，写入目录中以地址最后一段命名的文件。
 * 先写"<文件名>.tmp"，全部下载完成后改名，已存在的文件表示下载完成。
 */
public class Auto_Downloader {
	private static final String TAG = Auto_Downloader.class.getSimpleName();
	/** 线程状态：停止，下载线程在下一次读取时结束 */
	public static final int THREAD_STATE_STOP = 4;

	private final String downloadUrl;
	private final int threadNum;
	/**
	 * -1 means not yet known and makes getFileSize ask the server.
	 */
	private int fileSize = -1;
	/**
	 * Volatile so a stop set from another thread is seen by the download threads' loop checks.
	 */
	private volatile int threadState = 0;
	private int downloadSize = 0;

	public Auto_Downloader(Context context, String downloadUrl, int threadNum) {
		this.downloadUrl = downloadUrl;
		// At least one thread, so the block arithmetic never divides by zero.
		this.threadNum = Math.max(1, threadNum);
	}

	/** 文件大小，第一次调用时向服务器查询(需在后台线程调用) */
	public int getFileSize() throws IOException {
		if (fileSize < 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(15000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + downloadUrl);
				}
				// Cached, so later calls and download reuse it without another HEAD request.
				fileSize = conn.getContentLength();
			} finally {
				conn.disconnect();
			}
		}
		return fileSize;
	}

	/**
	 * Setting a known size skips the HEAD request in getFileSize.
	 */
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setThreadState(int state) {
		this.threadState = state;
	}

	/**
	 * 下载到fileDir，阻塞到下载结束；进度通过listener报告，失败时报告-1
	 */
	public void download(Context context, String url, File fileDir, final Auto_DownloadProgressListener listener) {
		try {
			int size = getFileSize();
			fileDir.mkdirs();
			// The name comes from the url argument, not from the download url given to the
			// constructor; ".../files/a.zip" becomes "a.zip".
			File target = new File(fileDir, url.substring(url.lastIndexOf("/") + 1));
			File tmp = new File(fileDir, target.getName() + ".tmp");
			RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
			// Preallocates the full length so each thread can seek to its own offset and write at
			// any time.
			raf.setLength(size);
			raf.close();
			downloadSize = 0;
			// Ceiling division: size 10 with 3 threads gives block 4 and ranges 0-3, 4-7 and 8-9.
			int block = (size + threadNum - 1) / threadNum;
			DownloadThread[] threads = new DownloadThread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				// End is inclusive, as the Range header needs. With size 2 and 3 threads the third
				// range is 2 to 1, which that thread treats as done.
				threads[i] = new DownloadThread(tmp, i * block, Math.min(size, (i + 1) * block) - 1, listener);
				threads[i].start();
			}
			boolean ok = true;
			for (DownloadThread thread : threads) {
				// Waits for every thread even after one fails, so no thread is still writing when
				// the temp file is renamed.
				thread.join();
				ok &= thread.finished;
			}
			// If any range failed or was stopped, the .tmp file is left as it is and -1 is
			// reported.
			if (!ok || !tmp.renameTo(target)) {
				throw new IOException(ok ? "cannot write " + target : "download stopped or failed");
			}
			// 完成的进度在改名之后报告，收到它时文件已在目标位置
			listener.onDownloadSize(size);
		} catch (Exception e) {
			AUTODEBUG.e(TAG, "download " + url + " failed: " + e);
			listener.onDownloadSize(-1);
		}
	}

	/**
	 * Synchronized because all threads add to the same counter.
	 */
	private synchronized void append(int n, Auto_DownloadProgressListener listener) {
		downloadSize += n;
		// The final total is not reported here, so listeners only see the full size after the
		// rename in download.
		if (downloadSize < fileSize) {
			listener.onDownloadSize(downloadSize);
		}
	}

	private class DownloadThread extends Thread {
		private final File file;
		private final int start;
		private final int end;
		private final Auto_DownloadProgressListener listener;
		boolean finished = false;

		DownloadThread(File file, int start, int end, Auto_DownloadProgressListener listener) {
			this.file = file;
			this.start = start;
			this.end = end;
			this.listener = listener;
		}

		@Override
		public void run() {
			// An empty range, from more threads than bytes, counts as finished without a request.
			if (end < start) {
				finished = true;
				return;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Requires 206 Partial Content; a server that ignores Range and answers 200 makes
				// this range fail.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					raf.seek(start);
					byte[] buffer = new byte[8192];
					int n;
					// The stop state is checked before each read, so stopping waits at most for
					// one read to return.
					while (threadState != THREAD_STATE_STOP && (n = in.read(buffer)) != -1) {
						raf.write(buffer, 0, n);
						append(n, listener);
					}
					// A stopped thread reports not finished even if its range was fully written.
					finished = threadState != THREAD_STATE_STOP;
				} finally {
					raf.close();
					in.close();
				}
			} catch (IOException e) {
				// On an I/O error finished stays false, which fails the whole download.
				AUTODEBUG.e(TAG, "range " + start + "-" + end + " failed: " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
