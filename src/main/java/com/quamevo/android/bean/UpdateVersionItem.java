/*
 * An immutable description of one downloadable package: version, release note, download address, a
 * force flag where 1 means mandatory, and an MD5 checksum string. The update tests supply the
 * checksum as 32 lowercase hex digits.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

/**
 * 
 * 功能: 一个更新包（完整包或补丁包）的信息
 *
 */
public class UpdateVersionItem implements Serializable {

	private static final long serialVersionUID = -1853062209747711872L;

	private String version;
	private String message;//更新说明
	private String addr;//下载地址
	private int force;//1:强制更新
	private String md5;//文件校验值

	public UpdateVersionItem(String version, String message, String addr, int force, String md5) {
		super();
		this.version = version;
		this.message = message;
		this.addr = addr;
		this.force = force;
		this.md5 = md5;
	}

	public String getVersion() {
		return version;
	}
	public String getMessage() {
		return message;
	}
	public String getAddr() {
		return addr;
	}
	public int getForce() {
		return force;
	}
	public String getMD5() {
		return md5;
	}
}
