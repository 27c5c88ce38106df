/*
 * An immutable record of a resource-pack offer: a description, the pack's URL, an old version code
 * and a status, where the field comment marks 2 as a required download. getDescription returns the
 * message field.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

/**
 * 
 * 功能: 资源包更新信息
 *
 */
public class ResourceInfo implements Serializable {

	private static final long serialVersionUID = 6604418330385915309L;

	private String message;//更新说明
	private String url;//资源包地址
	private String oldVersionCode;
	private int status;//2:必须下载

	public ResourceInfo(String message, String url, String oldVersionCode, int status) {
		super();
		this.message = message;
		this.url = url;
		this.oldVersionCode = oldVersionCode;
		this.status = status;
	}

	public String getDescription() {
		return message;
	}
	public String getUrl() {
		return url;
	}
	public int getStatus() {
		return status;
	}
}
