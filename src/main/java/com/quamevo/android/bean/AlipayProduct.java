/*
 * An immutable record of one recharge product. The id is sent back when a signed order is
 * requested, and the subject, info and amount fill the list rows. Type and subjectExt are stored
 * but have no getters.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

/**
 * 
 * 功能: 支付宝充值商品
 *
 */
public class AlipayProduct implements Serializable {

	private static final long serialVersionUID = 2381047731276105543L;

	private int id;
	private String subject;//商品名称
	private String info;//商品说明
	private float amount;//价格
	private int type;
	private String subjectExt;

	public AlipayProduct(int id, String subject, String info, float amount, int type, String subjectExt) {
		super();
		this.id = id;
		this.subject = subject;
		this.info = info;
		this.amount = amount;
		this.type = type;
		this.subjectExt = subjectExt;
	}

	public int getId() {
		return id;
	}
	public String getSubject() {
		return subject;
	}
	public String getInfo() {
		return info;
	}
	public float getAmount() {
		return amount;
	}
}
