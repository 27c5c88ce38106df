/*
 * Stand-in for the SwiftPass SDK (billing cannot be had here). It takes no payment: the pay
 * response that it hands to <package>.wxapi.WXPayEntryActivity, as WeChat would, says unpaid
 * (errCode -2, cancelled) unless a test's own call of answer() sets another code.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class PayPlugin {
	private static final int PAY_RESP_TYPE = 5;
	private static int errCode = -2;

	/** For tests only: the error code of the next pay responses (0 paid). */
	public static void answer(int code) {
		errCode = code;
	}

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent();
		intent.setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(IWXAPI.EXTRA_RESP_TYPE, PAY_RESP_TYPE);
		intent.putExtra(IWXAPI.EXTRA_RESP_ERRCODE, errCode);
		activity.startActivity(intent);
	}
}
