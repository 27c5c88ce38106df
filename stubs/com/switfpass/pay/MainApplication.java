/* Stand-in for the SwiftPass SDK (billing): its trade type names. */
package com.switfpass.pay;

public class MainApplication {
	/** Pay in the WeChat app. */
	public static final String WX_APP_TYPE = "pay.weixin.app";
}
