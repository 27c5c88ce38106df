/*
 * The mutable result of a version check, filled through setters. Per the field comments, status 1
 * means an update exists, and type picks which package applies: 1 uses patchPackage and 2 uses
 * completePackage. Each package field stays null until it is set.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

/**
 * 
 * 功能: 版本更新检查的结果
 *
 */
public class UpdateVersionInfo implements Serializable {

	private static final long serialVersionUID = 3024318937421764121L;

	private int status;//1:有更新
	private int type;//1:补丁更新 2:完整包更新
	private UpdateVersionItem completePackage;//完整更新包
	private UpdateVersionItem patchPackage;//补丁包

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public UpdateVersionItem getCompletePackage() {
		return completePackage;
	}
	public void setCompletePackage(UpdateVersionItem completePackage) {
		this.completePackage = completePackage;
	}
	public UpdateVersionItem getPatchPackage() {
		return patchPackage;
	}
	public void setPatchPackage(UpdateVersionItem patchPackage) {
		this.patchPackage = patchPackage;
	}
}
