/*
 * Holds the server addresses the app calls. URL_UPDATE sits under the unified host. Each device
 * URL joins a shared prefix, which already ends in '?', with one reqCode query parameter.
 */
package com.ixdarel.android.common;

public class HttpUri {

	private static final String HTTP_SERVER_PREFIX = "http://test.leasing.example/hg2scInterface/hg2sc/devicess.do?";
	private static final String HTTP_SERVER_HOST = "http://test.leasing.example/";
	
	private static final String HTTP_SERVER_UNIFIED = "http://www.carsales.example:8080";
	
	public static final String URL_UPDATE = HTTP_SERVER_UNIFIED+"/version/app/";
	
	/**
	 * The prefix is followed directly by the parameter, so URL_VECHILE_ADD ends in
	 * devicess.do?reqCode=insertDevice.
	 */
	public static final String URL_VECHILE_SELALLPLATE = HTTP_SERVER_PREFIX + "reqCode=queryallplate";
	public static final String URL_VECHILE_SELECT = HTTP_SERVER_PREFIX + "reqCode=selectforPage";
	public static final String URL_VECHILE_UPDATE = HTTP_SERVER_PREFIX + "reqCode=updateDevice";
	public static final String URL_VECHILE_UPDATESINGLE = HTTP_SERVER_PREFIX + "reqCode=updateOneimage";
	public static final String URL_VECHILE_ADD = HTTP_SERVER_PREFIX + "reqCode=insertDevice";
	public static final String URL_VECHILE_ID = HTTP_SERVER_PREFIX + "reqCode=selectDevice";
	public static final String URL_VECHILE_SELFILTER = HTTP_SERVER_PREFIX + "reqCode=selectDevice";

	/**
	 * Returns the same text as HTTP_SERVER_PREFIX, written out rather than read from the constant.
	 */
	public static String getServerPrefix() {
		return "http://test.leasing.example/hg2scInterface/hg2sc/devicess.do?";
	}
}
