/* Stand-in for the WeChat SDK's API object. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** The extras of an intent that carries a response or a request back from WeChat. */
	String EXTRA_RESP_TYPE = "_wxapi_resp_type";
	String EXTRA_RESP_ERRCODE = "_wxapi_resp_errcode";
	String EXTRA_REQ_TYPE = "_wxapi_req_type";

	/** Hands the response or request that the intent carries to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
