/*
 * Shows one game's details and drives its download, install or open button. onResume works out the
 * state from the installed package and the downloaded file, then attaches a MyDownLoadClick. A
 * click starts a background thread that reuses or creates an Auto_Downloader in the shared
 * Auto_GameView.downloaders map, checks storage and reports progress as messages to the static
 * myHandler. The handler updates the list's bar at Auto_GameView.progressBars[pos] and, when the
 * message's URL equals mUrl, this screen's static views. onResume reads data, which only
 * inflateMenuView sets.
 */
package com.LorvoVia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.bean.game.Auto_GameBean;
import com.LorvoVia.sdk.download.Auto_DownloadProgressListener;
import com.LorvoVia.sdk.download.Auto_Downloader;
import com.LorvoVia.sdk.helper.Auto_AppHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_GameView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;

public class Auto_GameActivity extends Auto_ActionbarBaseActivity{
	
	/**
	 * Game shown on this screen, taken from the "game" intent extra; its state is overwritten on
	 * every resume.
	 */
	private Auto_GameBean data;
	/**
	 * Static and replaced on each onCreate, so every running download thread posts to the handler
	 * of the most recently created activity.
	 */
	static myHandler handler;
	/**
	 * Last created activity; getTotalRxBytes uses it to read the app uid for traffic stats.
	 */
	private static Context mContext;
	/**
	 * Views are static so the static handler can update them without holding the activity.
	 */
	private static Button game_btn;
	private static RelativeLayout game_ly;
	private static TextView game_info,game_speed,game_size;
	private static ProgressBar game_pg;
	private int mState;
	/**
	 * URL of the game currently shown; the handler compares each message's URL with it to decide
	 * whether this screen's views change.
	 */
	private static String mUrl;
	/**
	 * Index into the Auto_GameView arrays, from the "pos" extra, default 0.
	 */
	private int pos;
	
	static class myHandler extends Handler{
		WeakReference<Auto_GameActivity> weakReference;
		public myHandler(Auto_GameActivity activity) {
			weakReference = new WeakReference<Auto_GameActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// The activity may already be gone; only the toast needs it, while the static views
			// are updated regardless.
			final Activity activity = weakReference.get();
			// arg1 is the total size for START and the bytes done for LOAD; arg2 is the list
			// index.
			int size = msg.arg1;
			int pos = msg.arg2;
			String message;
			Auto_GameBean bean = (Auto_GameBean) msg.obj;
			switch (msg.what) {
			case MESSAGE_DOWN_START:
				if(activity!=null){
					message = bean.getGameName()+"开始下载";
					Auto_WindowHelper.showTips(activity,message);
				}
				// Reports download code 1 at start; code 2 is sent only after a verified finish.
				uploadGameDownNum(bean.getGameId(), 1);
				Auto_GameView.progressBars[pos].setVisibility(View.VISIBLE);
				Auto_GameView.progressBars[pos].setMax(size);
				Auto_GameView.progressBars[pos].setProgress(0);
				
				// This screen changes only when the message belongs to the game it shows.
				if(bean.getGameDownURL().equals(mUrl)){
					game_ly.setVisibility(View.VISIBLE);
					game_btn.setVisibility(View.GONE);
					game_btn.setEnabled(true);
					
					game_pg.setMax(size);
					game_pg.setProgress(0);
				}
				
				break;
			case MESSAGE_DOWN_LOAD:
				String m = bean.getGameDownURL();
				// Once success or error has removed the downloader, late LOAD messages are
				// ignored, so a finished bar does not reappear.
				if(Auto_GameView.downloaders.get(m)!=null){
					Auto_GameView.progressBars[pos].setVisibility(View.VISIBLE);
					Auto_GameView.progressBars[pos].setMax(Auto_GameView.filesizes[pos]);
					Auto_GameView.progressBars[pos].setProgress(size);
					
					if(bean.getGameDownURL().equals(mUrl)){
						game_pg.setMax(Auto_GameView.filesizes[pos]);
						game_pg.setProgress(size);
					}
					
				}
				
				break;
			case MESSAGE_DOWN_SUCCESS:
				if(activity!=null){
					message = bean.getGameName()+"下载完成";
					Auto_WindowHelper.showTips(activity,message);
				}
				Auto_GameView.progressBars[pos].setVisibility(View.GONE);
				
				if(bean.getGameDownURL().equals(mUrl)){
					game_ly.setVisibility(View.GONE);
					game_btn.setVisibility(View.VISIBLE);
					game_btn.setEnabled(true);
				}
				
				Auto_GameView.downloaders.remove(bean.getGameDownURL());
				// Success counts only if the file exists at the path isFileExist builds, before
				// reporting code 2 and offering install.
				if(Auto_GameActivity.isFileExist(bean.getGameDownURL())){
					uploadGameDownNum(bean.getGameId(), 2);//上传下载成功
					if(bean.getGameDownURL().equals(mUrl)){
						game_btn.setText("安装");
					}
				}
				break;
			// A pause needs no UI change here.
			case MESSAGE_DOWN_PAUSE:

				break;
			case MESSAGE_DOWN_SPEED:
				if(bean.getGameDownURL().equals(mUrl)){
					int fileSize = msg.getData().getInt("filesize");
					int downLoadFileSize = msg.getData().getInt("downloadsize");
					String speed = msg.getData().getString("speed");
					game_speed.setText(speed);
					//字节转为MB
					float downsize = downLoadFileSize/1024f/1024f;
					float totalsize = fileSize/1024f/1024f;
					// For example 5242880 of 10485760 bytes shows "5.00M/10.00M".
					DecimalFormat df = new DecimalFormat("0.00");
					game_size.setText(df.format(downsize)+"M"+"/"+df.format(totalsize)+"M");
				}
				break;	
			case MESSAGE_DOWN_ERROR:
			// A timeout is handled exactly like an error: bar hidden, button reset to download,
			// downloader dropped.
			case MESSAGE_DOWN_TIME_OUT:
				if(activity != null){
					message = bean.getGameName()+"下载出错，请重新下载";
					Auto_WindowHelper.showTips(activity,message);
				}
				Auto_GameView.progressBars[pos].setVisibility(View.GONE);
				
				if(bean.getGameDownURL().equals(mUrl)){
					game_ly.setVisibility(View.GONE);
					game_btn.setVisibility(View.VISIBLE);
					game_btn.setEnabled(true);
					game_btn.setText("下载");
				}
				
				//将现在下载队列中移除，这样在进行重新下载时，才能重新建立一个新的线程进行下载
				Auto_Downloader loader = Auto_GameView.downloaders.get(bean.getGameDownURL());
				if(loader!=null){
					loader.setThreadState(4);
					loader.setFileSize(0);//设置文件大小为0
				}
				Auto_GameView.downloaders.remove(bean.getGameDownURL());
				break;
			// The downloader entry was already removed by the thread, so re-enabling the button
			// lets the user retry.
			case MESSAGE_DOWN_NO_STORAGE:
				if(activity != null){
					Auto_WindowHelper.showTips(activity, "存储空间不足，无法下载");
				}
				if(bean.getGameDownURL().equals(mUrl)){
					game_btn.setEnabled(true);
				}
				break;
			default:
				break;
			}
			
		}
	
	}
	
	static class MyDownLoadClick implements View.OnClickListener{
		
		Context context;
		Auto_GameBean gameBean;
		/**
		 * State snapshot taken at construction; it stays 0 after a successful download, which is
		 * why the 0 branch also checks for an existing file.
		 */
		int mState;
		int mFileSize;
		String mUrl;
		int pos;
		/**
		 * Last byte count reported, used to detect stalled progress.
		 */
		int downlength;
		/**
		 * True while a delayed timeout message is queued, so at most one is pending.
		 */
		boolean istimeout;
		
		public MyDownLoadClick(Context context,Auto_GameBean gameBean,int pos) {
			this.context = context;
			this.gameBean = gameBean;
			mState = gameBean.getGameState();
			mUrl = gameBean.getGameDownURL();
			this.pos = pos;
			istimeout = false;
		}

		@Override
		public void onClick(View view) {
			if(mState == 0){//未下载/下载失败
				// A registered downloader means a download is running, so the click does nothing
				// rather than start a second thread.
				if(Auto_GameView.downloaders.get(mUrl)==null){//若没有下载的任务
					if(isFileExist(mUrl)){
						Auto_AppHelper.installApp(context, gameBean.getGameDownURL());
					}
					else{
						if(Auto_PhoneHelper.isNetworkOk(context)){
							// Sets the baseline for the first speed sample before the download
							// begins.
							lastTotalRxBytes = getTotalRxBytes();
							lastTimeStamp = System.currentTimeMillis();
							File dir = new File(Auto_FileHelper.getAppDownLoadDirForRoot());
							download(context,mUrl,dir);
							// The button stays disabled until start, success, error or a storage
							// shortfall enables it again.
							game_btn.setEnabled(false);
						}
						else{
							Auto_WindowHelper.showTips(context, "网络不可用");
						}
					}
				}
			}
			else if(mState == 2){//文件已下载
				Auto_AppHelper.installApp(context, gameBean.getGameDownURL());
			}
			else if(mState == 3){//应用已安装
				Auto_AppHelper.openApp(context, gameBean.getGamePkg());
			}
			
		}
		
		private void download(final Context context ,final String url,final File fileDir){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Reuses a downloader already registered for this URL, otherwise creates
						// and registers one.
						Auto_Downloader downloader = Auto_GameView.downloaders.get(url);
						if(downloader == null){
							downloader = new Auto_Downloader(context, url, 1);
							if(downloader!=null){
								Auto_GameView.downloaders.put(url, downloader);
							}
						}
						 mFileSize = downloader.getFileSize();
						 long sd = Auto_FileHelper.getAvailableStorage();
						 // Storage check happens before START; on shortfall the entry is removed
						 // so a later click can retry.
						 if(mFileSize > sd){
							 Auto_GameView.downloaders.remove(url);
							 Message msg = handler.obtainMessage();
							 msg.what = MESSAGE_DOWN_NO_STORAGE;
							 msg.arg2 = pos;
							 msg.arg1 = mFileSize;
							 msg.obj = gameBean;
							 handler.sendMessage(msg);
						 }
						 else{
							 // Stores the size before START so LOAD messages can use it as the bar
							 // maximum.
							 Auto_GameView.filesizes[pos] = mFileSize;
							 Message msg = handler.obtainMessage();
							 msg.what = MESSAGE_DOWN_START;
							 msg.arg2 = pos;
							 msg.arg1 = mFileSize;
							 msg.obj = gameBean;
							 handler.sendMessage(msg);
							 
							 downloader.download(context,url, fileDir, new Auto_DownloadProgressListener() {
								@Override
								public void onDownloadSize(int size) {
									//当文件下载差不多时，判断是否存在下载超时现象
									if(downlength!=size){//用downlength来比较判断，当size没有变化时，到了文件下载的最后时间
										downlength = size;//但此时downlength和size相等，由此来判断什么时候发送一个时间到，处理下载超时
										if(istimeout){//若时间已到，由于下载在进行中，需要把之前的时间延时消息干掉
											handler.removeMessages(MESSAGE_DOWN_TIME_OUT);
											istimeout = false;
										}
									}
									else if(downlength == size){//进度没有变化，需要判断还有没有发时间到
										Message te = handler.obtainMessage();
										te.arg1 = size;
										te.arg2 = pos;
										te.obj = gameBean;
										if(!istimeout){//若当前没有超时延时消息，发一个新的延时消息
											istimeout = true;
											te.what = MESSAGE_DOWN_TIME_OUT;
											handler.sendMessageDelayed(te, DOWN_TIME_OUT);//发送一个延时消息，处理下载超时
										}
									}
									
									Message msg1 = handler.obtainMessage();
									msg1.arg1 = size;
									msg1.arg2 = pos;
									msg1.obj = gameBean;
									Auto_GameView.filesizes[pos] = mFileSize;
									// Checked in order: -1 is failure, equal to the total is
									// success, below is progress with a speed sample, above is
									// treated as an error.
									if(size == -1){//下载失败
										msg1.what = MESSAGE_DOWN_ERROR;
									}
									else if(size == mFileSize){//下载完成
										msg1.what = MESSAGE_DOWN_SUCCESS;
									}
									else if(size < mFileSize){//下载中
										msg1.what = MESSAGE_DOWN_LOAD;
										showNetSpeed();
									}
									else if(size > mFileSize){//文件错误
										msg1.what = MESSAGE_DOWN_ERROR;
									}
									handler.sendMessage(msg1);
								}
							});
						 }
					} catch (Exception e) {
						Message msg = handler.obtainMessage();
						msg.what = MESSAGE_DOWN_ERROR;
						msg.obj = gameBean;
						msg.arg1 = 0;
						msg.arg2 = pos;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
		
		long lastTotalRxBytes = 0;
	    long lastTimeStamp = 0;
	    /**
	     * Returns 0 when per-uid stats are unsupported, otherwise the device-wide received total
	     * in KB.
	     */
	    private long getTotalRxBytes() {
	    	return TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid)==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes()/1024);
	    	//转为KB  
	    }
	    final void showNetSpeed(){
	    	long nowTotalRxBytes = getTotalRxBytes();  
	    	long nowTimeStamp = System.currentTimeMillis();
	    	// KB delta times 1000 over elapsed ms gives KB/s, e.g. 512 KB over 250 ms gives 2048.
	    	// Two calls in the same millisecond count as 1 ms apart.
	    	long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000/Math.max(1, nowTimeStamp - lastTimeStamp));//毫秒转换  
	    	lastTimeStamp = nowTimeStamp;
	    	lastTotalRxBytes = nowTotalRxBytes;
	        
	        Message msg= handler.obtainMessage();
	        msg.what = MESSAGE_DOWN_SPEED;
	        msg.obj = gameBean;
	        Bundle bundle=new Bundle();
	        bundle.putInt("filesize", mFileSize);
	        bundle.putInt("downloadsize", downlength);
	        // Long division truncates, so 1536 KB/s is shown as "1 mb/s".
	        if(speed>1024){
	        	speed/=1024;
	            bundle.putString("speed",String.valueOf(speed) + " mb/s");
	        }else{
	            bundle.putString("speed", String.valueOf(speed) + " kb/s");
	        }
	        msg.setData(bundle);
	        handler.sendMessage(msg);
	    }
	}

	private static final int DOWN_FINISH = 2;
	private static final int DOWN_START = 1;
	//最大下载线程数
	private static final int MAX_DOWN_THREAD = 1;
	/**
	 * Values of Message.what passed from download threads to myHandler.
	 */
	private static final int MESSAGE_DOWN_START = 0;
	private static final int MESSAGE_DOWN_LOAD = 1;
	private static final int MESSAGE_DOWN_SUCCESS = 2;
	private static final int MESSAGE_DOWN_PAUSE = 3;
	private static final int MESSAGE_DOWN_ERROR = 4;
	private static final int MESSAGE_DOWN_SPEED = 5;
	private static final int MESSAGE_DOWN_NO_STORAGE  = 6; 
	private static final int MESSAGE_DOWN_TIME_OUT  = 7; 
	private static final long DOWN_TIME_OUT = 180000;//下载超时时间3分钟
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_game_activity"));
		game_info = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_info"));
		game_btn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_btn"));
		game_pg = (ProgressBar) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_pg"));
		game_ly = (RelativeLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_game_ly"));
		game_speed = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_down_speed"));
		game_size = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_down_size"));
		handler = new myHandler(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// State is recomputed on each resume, so returning after an install shows the open label.
		// An installed package wins over a downloaded file.
		mUrl = data.getGameDownURL();
		//是否已安装
		boolean b = Auto_AppHelper.isAppInstalled(mContext, data.getGamePkg());
		if(b){
			data.setGameState(3);
		}
		else{
			//是否已下载
			if(isFileExist(data.getGameDownURL())){
				data.setGameState(2);
			}
			else{
				data.setGameState(0);
			}
		}
		mState = data.getGameState();
		if(mState==0){
			//显示下载
			if(Auto_GameView.downloaders.get(data.getGameDownURL())==null){
				game_btn.setText("下载");
			}
			else{
				game_ly.setVisibility(View.VISIBLE);
				game_btn.setVisibility(View.GONE);
			}
		}
		else if(mState==2){
			game_btn.setText("安装");
			game_ly.setVisibility(View.GONE);
			game_btn.setVisibility(View.VISIBLE);
		}
		else if(mState==3){
			game_btn.setText("打开");
			game_ly.setVisibility(View.GONE);
			game_btn.setVisibility(View.VISIBLE);
		}
		// A fresh listener is attached each resume so its state snapshot matches what was just
		// computed.
		MyDownLoadClick down = new MyDownLoadClick(mContext,data,pos);
		game_btn.setOnClickListener(down);
	}
	
	@Override
	protected void onTitlebarBackIconClick(View view) {
		finish();
	}

	@Override
	protected View inflateMenuView() {
		// If the extra is missing or of another type, data and pos keep their defaults.
		Parcelable parce = getIntent().getParcelableExtra("game");
		if(parce!=null && parce instanceof Auto_GameBean){
			data = (Auto_GameBean) parce;
			pos = getIntent().getIntExtra("pos", 0);
			setTitlebarTitle(data.getGameName());
			game_info.setText(data.getGameInfo());
		}
		hideTitlebarTitle(false);
		return null;
	}
	
	/**
	 * Only clears queued messages and callbacks, including a pending timeout; it does not touch
	 * the downloaders map.
	 */
	public static void exitDownLoad(){
		handler.removeCallbacksAndMessages(null);
	}
	
	private static boolean isFileExist(String url){
		String path = null;
		// The name is the text after the last '/', e.g. a URL ending in /files/demo.apk gives
		// demo.apk; it is appended with no separator, so the directory string must end with one.
		String filename = url.substring(url.lastIndexOf("/")+1);
		StringBuilder sb = new StringBuilder();
		sb.append(Auto_FileHelper.getAppDownLoadDirForRoot()).append(filename);
		path = sb.toString();
		File file = new File(path);
		if(file.exists()){
			return true;
		}
	    return false;
	}
	
	/**
	 * Posts on its own thread with the game id and the down code, 1 at start and 2 at verified
	 * success; the result is not checked.
	 */
	private static void uploadGameDownNum(final String gameid,final int down){
		new Thread(){
			public void run() {
				HashMap<String,Object> parm = new HashMap<String,Object>();
				parm.put("mid", 1021);
				parm.put("gameid", gameid);
				parm.put("down", down);
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), parm);
			};
		}.start();
	}
}
