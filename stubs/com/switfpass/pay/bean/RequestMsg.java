/* Stand-in for the SwiftPass SDK (billing): the order handed to PayPlugin. */
package com.switfpass.pay.bean;

public class RequestMsg {
	private double money;
	private String tokenId;
	private String tradeType;
	private String appId;

	public void setMoney(double money) {
		this.money = money;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
