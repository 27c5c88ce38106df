/*
 * Stand-in for Alipay's pay call (billing cannot be had here). It takes no payment: every order
 * is answered unpaid ("6001", cancelled by the user) unless a test's own call of answer() sets
 * another result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The result status of a paid order. */
	public static final String PAID = "9000";
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the result status that the next orders get. */
	public static void answer(String status) {
		resultStatus = status;
	}

	/** Pays the signed order; blocks, so call it off the main thread. Returns the result status. */
	public String pay(String signedOrderInfo) {
		return resultStatus;
	}
}
