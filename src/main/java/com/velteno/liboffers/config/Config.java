/*
 * Holds fixed name, version, charset and server settings, and joins the name and version constants
 * into identifier strings; the private constructor prevents instances.
 */
package com.velteno.liboffers.config;

/**
 * Static configuration values
 */
public class Config {

	//Version info
	public static final String TARGET_NAME = "offers";
	public static final String SDK_VERSION = "2.42";
	public static final String OFFERS_API_NAME = "offersapi";
	public static final String OFFERS_API_VERSION = "1.5";	
	public static final String SDK_BUILD_NUMBER 	= "420";
	
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	//Server
	public static final String OFFERS_SERVER = "http%3A%2F%2Foffers.example";
	public static final String OFFERS_SERVER_FALLBACK = "http://offers.example";
	public static final String CONVERSION_SERVER = "http://conversion.example:8080/ConversionTracker/";
	
	/** @return The SDk string */
	public static String getSDKString()
	{
		// With the current constants this gives "offers-2.42-420".
		return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
	}
	
	/** @return The Offers API string */
	public static String getOffersAPIString()
	{
		return OFFERS_API_NAME + "-" + OFFERS_API_VERSION;
	}
	
	/** @return The combinedSDK and API string */
	public static String getCombinedSDKAndAPIString()
	{
		// Each part is lowercased and the two are joined with a comma, giving
		// "offers-2.42-420,offersapi-1.5".
		return getSDKString().toLowerCase() + "," + getOffersAPIString().toLowerCase();
	}
	
    private Config(){}
}
