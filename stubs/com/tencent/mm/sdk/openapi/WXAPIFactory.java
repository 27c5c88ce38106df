/*
 * Stand-in for the WeChat SDK (it cannot be had here): the API object reads the response or
 * request that an intent carries and calls the handler with it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra(EXTRA_RESP_TYPE)) {
					handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0), intent.getIntExtra(EXTRA_RESP_ERRCODE, 0)));
					return true;
				}
				if (intent.hasExtra(EXTRA_REQ_TYPE)) {
					handler.onReq(new BaseReq(intent.getIntExtra(EXTRA_REQ_TYPE, 0)));
					return true;
				}
				return false;
			}
		};
	}
}
