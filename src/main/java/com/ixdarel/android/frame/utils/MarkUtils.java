/*
 * Holds app-wide constants: app keys, a customer service phone number, a network error code
 * (0x1101, which is 4353 decimal), and a default latitude and longitude.
 */
package com.ixdarel.android.frame.utils;

/****************
 * 
 * 全局唯一id
 *
 */
public class MarkUtils {

	public static final String IXDAREL_APPKEY = "YOUR_IXDAREL_APPKEY";
	
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
  	public static final String CUSTOMER_SERVICE_PHONE = "4000000000";
  	
  	public static final int NETWORK_ERROR = 0x1101;
  	
  	public static final double DEFAULT_LATITUDE = 28.222178;
  	
  	public static final double DEFAULT_LONGITUDE = 112.902131;
  	
}
