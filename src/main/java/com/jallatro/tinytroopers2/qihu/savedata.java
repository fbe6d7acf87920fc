/*
 * Wraps the preferences of UnityPlayerNativeActivity.mContext in a lazily created singleton;
 * mContext must be set before the first getInstance call. Each value is stored under its int ID
 * written as a decimal string, e.g. default_PayType 1 uses key "1", and every setter commits
 * before returning.
 */
package com.jallatro.tinytroopers2.qihu;

import android.app.Activity;
import android.content.SharedPreferences;

public class savedata {	
	public static savedata s_savedata = null;
	public static savedata getInstance()
	{
		if(s_savedata == null)
		{
			s_savedata = new savedata();
		}
		return s_savedata;
	}
	
	static public int pay_config = 0;
	static public int default_PayType = 1;
	
	/**
	 * These are static, so each new savedata reassigns the preferences and editor shared by every
	 * instance.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	public savedata()
	{
		settings = UnityPlayerNativeActivity.mContext.getPreferences(Activity.MODE_PRIVATE); 
		editor = settings.edit();
	}
	
	/**
	 * All types share one key space, so an ID must be read with the type it was stored as, or
	 * SharedPreferences throws ClassCastException.
	 */
	public int getValue(int ID, int _default)
	{
		return settings.getInt(""+ID, _default);
	}
	public Long getValueL(int ID, Long _default)
	{
		return settings.getLong(""+ID, _default);
	}
	
	public boolean getValueB(int ID, boolean _default)
	{
		return settings.getBoolean(""+ID, _default);
	}
	public String getValueS(int ID, String _default)
	{
		return settings.getString(""+ID, _default);
	}
	public float getValueF(int ID, float _default)
	{
		return settings.getFloat(""+ID, _default);
	}
	
	public void setValue(int ID, int value)
	{		
		editor.putInt("" + ID, value);
		editor.commit();
	}
	
	public void setValueL(int ID, Long value)
	{		
		editor.putLong("" + ID, value);
		editor.commit();
	}
	
	public void setValueB(int ID, boolean value)
	{		
		editor.putBoolean("" + ID, value);
		editor.commit();
	}
    public void setValueS(int ID , String value)
    {
		editor.putString("" + ID, value);
		editor.commit();
    }
    public void setValueF(int ID , float value)
    {
		editor.putFloat("" + ID, value);
		editor.commit();
    }
}
