/*
 * Turns a server response string into a one-slot result array: on status 0 the slot holds the
 * content JSON object, otherwise an Auto_BeanHttpError built from the response or from fixed
 * values. parseHead is the shared first step for the account parsers, and parse wraps it so that
 * JSON errors become the request-failure error.
 */
package com.LorvoVia.sdk.helper.http;

import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_JsonParseHelper {
	
    private final static String tag = Auto_JsonParseHelper.class.getSimpleName();
	
	
	/**
	 * Fills obj[0] and returns true only when status is 0, so obj needs at least one slot.
	 * Malformed text, a missing status or, on failure, a missing code throws JSONException to the
	 * caller. On success obj[0] can be null: {"status":0} with no object under content returns
	 * true with obj[0] null.
	 */
	public static boolean parseHead(Object[] obj, String str) throws JSONException
	{
		boolean isSucceed = false;
		if(!TextUtils.isEmpty(str))
		{
			JSONObject json = new JSONObject(str);
			int status = json.getInt("status");
			if(status==0)
			{
				isSucceed = true;
				obj[0] = json.optJSONObject("content");

				if (null != obj && obj[0] != null) {
					AUTODEBUG.i(tag, "obj:"+((JSONObject)obj[0]).toString());
				}
			}
			else
			{
				Auto_BeanHttpError ee = new Auto_BeanHttpError();
				ee.id = json.getInt("code");
				ee.description = json.optString("description");
				obj[0] = ee;
			}
			
		}else{
			// Null or empty input gives error id 103 and returns false without parsing.
			Auto_BeanHttpError ee = new Auto_BeanHttpError();
			ee.id = 103;
			ee.description = "return is null";
			obj[0] = ee;
		}
		return isSucceed;
	}
	

	/**
	 * The boolean from parseHead is dropped, so callers tell success from failure by the type in
	 * obj[0]. A JSONException here yields id -1, not the parse error 102 the account parsers use.
	 */
	public static Object [] parse(String str)
	{
		AUTODEBUG.v(tag, "parse"+str);
		Object [] obj = new Object[1];
		try {
			parseHead(obj, str);

		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = getRequstFailError();
		}

		return obj;
	}

	public static Auto_BeanHttpError getParseJsonError() {
		Auto_BeanHttpError mBeanHttpError = new Auto_BeanHttpError();
		mBeanHttpError.id = 102;
		mBeanHttpError.description="解析数据错误!";
		return mBeanHttpError;
	}


	public static Auto_BeanHttpError getRequstFailError() {
		Auto_BeanHttpError mBeanHttpError = new Auto_BeanHttpError();
		mBeanHttpError.id = -1;
		mBeanHttpError.description="请求失败!";
		return mBeanHttpError;
	}
}
