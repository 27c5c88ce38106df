/*
 * An immutable pair of an order string and its signature for one product; AlipayActivity appends
 * the signature to the order before calling the pay SDK.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

/**
 * 
 * 功能: 服务器签好名的支付宝订单
 *
 */
public class AlipayOrderInfo implements Serializable {

	private static final long serialVersionUID = -5171379346187604926L;

	private String orderInfo;
	private String sign;

	public AlipayOrderInfo(String orderInfo, String sign) {
		super();
		this.orderInfo = orderInfo;
		this.sign = sign;
	}

	public String getOrderInfo() {
		return orderInfo;
	}
	public String getSign() {
		return sign;
	}
}
