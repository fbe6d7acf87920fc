/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one, so a crash is recorded and then still passed on. On a crash it turns the throwable, and its
 * cause's stack frames, into text and writes that text to a .log file named by timestamp. At init,
 * any text stored under the "crashs" preference is written out the same way. The write runs on the
 * crashing thread once mCrashing is set, and on the shared worker pool otherwise.
 */
package com.LorvoVia.sdk.crash;

import android.content.Context;
import android.os.Build;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_TaskManager;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 自定义crash信息收集
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{

	 /**
	  * Returns the single instance created when the class loads; nothing is captured until init
	  * has been called on it.
	  */
	 public static CrashHandler getInstance() {return sInstance;}
	 
	 public void init(Context context){
		 
	     // Must be read before the replacement below; swapping the two lines would store this
	     // handler itself and make uncaughtException forward to itself.
	     this.mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
	     Thread.setDefaultUncaughtExceptionHandler(this);
	 
	     // The application context is kept, so the singleton does not hold on to whatever
	     // component was passed in.
	     mContext = context.getApplicationContext();
	     
	     String logPath = Auto_PreferencesUtils.getStringValue(mContext,"crashs", "");
	     
	     // An empty or missing preference writes nothing; otherwise the stored text becomes a log
	     // file through the worker pool, since mCrashing is still false at this point.
	     if(!Auto_CharHelper.isEmpty(logPath)){
	    	  dumpExceptionToPreference(logPath,true);
	     }
	     
	 }
	 

		/**
		 * Runs lazily from dumpExceptionToPreference; when no user is found, source_cp stays empty
		 * and this runs again on the next dump.
		 */
		private void initData(){
			// 设备id
			 equipment_id = Build.MODEL;
			 // 操作系统版本
			 os_version = Build.VERSION.RELEASE;
		 
			 os = "android";
			 // 设备类型 用于区别平板和手机
			 os_type = Auto_PhoneHelper.getDeiveType(mContext);
			 // sdk的版本号 1.0.1
			 sdk_version = "1.0.1";		 
			 
			 mBeanSimpleUser = Auto_UserHelper.getUser(mContext);
			 
			 if(mBeanSimpleUser != null){
				 source_cp = mBeanSimpleUser.getCpId();
			 }
		}
		
		
	
    /**
     * uncaughtException回调函数
     */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		 StringBuffer sb = new StringBuffer(ex.toString());
		 sb.append("\r\n");
		 
	     StackTraceElement[] arr = ex.getStackTrace();
	     for (StackTraceElement element : arr) {
	    	 sb.append(element.toString());
	    	 sb.append("\r\n");
	     }
	     
	     Throwable cause = ex.getCause();
	     if (cause != null) {
	    	 // No line break follows this marker, so the cause's first frame sits on the same
	    	 // line; only the cause's frames are added, not its own message.
	    	 sb.append("ABSmith:Caused by : ");
	    	 arr = cause.getStackTrace();
	         for (StackTraceElement element : arr) {
	        	 sb.append(element.toString());
	        	 sb.append("\r\n");
	         }
	     }		 
		 
	     // The write happens on this thread, so the file is complete before the default handler
	     // runs.
	     mCrashing = true;
	     dumpExceptionToPreference(sb.toString());
	     ex.printStackTrace();
	     if (mDefaultCrashHandler != null) {
	    	 mDefaultCrashHandler.uncaughtException(thread, ex);
	     }
	 }  
		 
	 private void dumpExceptionToPreference(String crashString){
		 dumpExceptionToPreference(crashString,false);
	 }
	 
	 private void dumpExceptionToPreference(String crashString,boolean is_init){
		 	
		  // An empty source_cp stands in for "not yet initialised", so the device fields are
		  // filled on the first dump.
		  if(Auto_CharHelper.isEmpty(source_cp)){
			  initData();
		  }
		  
		  if(!Auto_CharHelper.isEmpty(crashString)){
			  saveLogFile(crashString);
		  }
		 
		  
	 }
	 
	 private void saveLogFile(final String logPath){
		 
		 Runnable task = new Runnable() {
			
			@Override
			public void run() {
				 // Names have one-second resolution; two writes within the same second produce the
				 // same name, and the later one replaces the earlier file.
				 String filename = LOG_NAME_FORMAT.format(Calendar.getInstance().getTime());
					String entire_path = Auto_FileHelper.getAppDirForLog();
					// The directory string is joined without a separator, so it must already end
					// with one.
					File ment_file = new File(entire_path + filename + ".log");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(ment_file);
						// The parameter holds the log text itself, not a path, and it is encoded
						// with the platform default charset; failures are only printed.
						fos.write(logPath.getBytes());
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 				
			}
		};
		// mCrashing is set only in uncaughtException, so only crash text is written inline; the
		// preference dump from init is queued.
		if (mCrashing) {
			task.run();
		} else {
			Auto_TaskManager.getInstance().getworkThreadPool().execute(task);
		}
	 }
	 
	 /**
	  * Filled by initData but not included in the text written to the log file.
	  */
	 private 	String equipment_id = "";  //设备id
	 private 	String source_cp = "";  //渠道号
	 private 	String os = "";  //android or iphone
	 private 	String os_type = "";  //os类型  phone pads
	 private  String os_version = "";   //操作系统版本号
	 private	String sdk_version = "";  // sdk 版本号
	 
	 
	 /**
	  * One shared formatter is used for every file name, including names built on pool threads.
	  */
	 private static final SimpleDateFormat LOG_NAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
	 private static CrashHandler sInstance = new CrashHandler();
	 private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
	 /**
	  * Once set to true, it is never reset.
	  */
	 private boolean mCrashing;
	 private Auto_BeanSimpleUser mBeanSimpleUser;
	 private Context mContext;   

}
