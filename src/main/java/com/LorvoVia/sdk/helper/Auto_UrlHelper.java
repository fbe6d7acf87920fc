/*
 * Builds the SDK's HTTP addresses from a fixed host, port and context path held in constants. Each
 * getter joins the segments with File.separator, which is "/" on Android.
 */
package com.LorvoVia.sdk.helper;

import java.io.File;

/**
 * Url配置类,作为其他URL调用的唯一入口
 *
 */
public class Auto_UrlHelper {
	
	
	private static final String host = "sdk-server.example";
	
	private static final String port = "8080";
	
	private static final String path = "GameServer";

	
	public static String GetServerUrl()
	{
		return "http://" + host + ":" + port+File.separator+path+File.separator+"client/index.jsp";
	}


	public static String GetServerIpAddr() {
		return "http://" + host + ":" + port;
	}
	
	
	public static String GetHeadUrl(String filename) {
		return "http://" + host + ":" + port+File.separator+path+File.separator+"imagehead/"+filename;
	}

	public static String GetUploadSrvUrl() {
		return "http://" + host + ":" + port+File.separator+path+File.separator+"androidUpload";
	}


	public static String GetGameDetailUrl(long gameid) {
		return "http://" + host + ":" + port
				+ File.separator + path + File.separator
				+ "android_post/games_detail.jsp?gameid="+gameid;
	}
}
