/*
 * Holds one HTTP request error as a numeric id and a description, defines the known error ids, and
 * prints both fields in toString.
 */
package com.LorvoVia.sdk.bean;

public class Auto_BeanHttpError {
	public int id ;
	public String description ;
	
	public static final int ID_REQUEST_FAIL = -1 ;
	public static final int ID_PARAM_ERROR = 101;
	public static final int ID_PARSE_FAIL = 102 ;
	public static final int ID_JSON_NULL = 103 ;
	public static final int ID_CONTACTION_TIMEOUT = 104;
	public static final int ID_NETWORK_ERROR = 105;
	
	@Override
	public String toString() {
		return "Auto_BeanHttpError [id=" + id + ", description=" + description + "]";
	}
	
}
