/* Stand-in for the WeChat SDK's request: the type of a request that WeChat hands to the app. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	private final int type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
