/*
 * Serializable holder for one update result: a status, a type, and a version, description and URL
 * for a complete package and for a patch file. The constructor sets only the status and the
 * complete-package fields, so type stays 0 and the patch fields stay null until their setters are
 * called. getVersion/setVersion and getDescription/setDescription are aliases that read and write
 * the same fields as the complete-package accessors.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

/**
 * 
 * 功能: 更新信息
 *
 */
public class UpdateInfo implements Serializable{
	
	
	private static final long serialVersionUID = -4636208544730427815L;
	
	private int status;
	private String completePackFileVersion;//完整更新包版本信息
	private String completePackFileDescription;//完整更新包描述信息
	private String completePackageFileUrl;//完整更新包文件URL
	/**
	 * Not set by the constructor, so it is 0 unless setType is called.
	 */
	private int type; 
	private String patchFileVersion;
	private String patchFileDescription;
	private String patchFileUrl;
	
	public String getCompletePackFileVersion() {
		return completePackFileVersion;
	}
	public void setCompletePackFileVersion(String completePackFileVersion) {
		this.completePackFileVersion = completePackFileVersion;
	}
	public String getCompletePackFileDescription() {
		return completePackFileDescription;
	}
	public void setCompletePackFileDescription(String completePackFileDescription) {
		this.completePackFileDescription = completePackFileDescription;
	}
	public String getPatchFileVersion() {
		return patchFileVersion;
	}
	
	public void setPatchFileVersion(String patchFileVersion) {
		this.patchFileVersion = patchFileVersion;
	}
	public String getPatchFileDescription() {
		return patchFileDescription;
	}
	public void setPatchFileDescription(String patchFileDescription) {
		this.patchFileDescription = patchFileDescription;
	}
	public String getPatchFileUrl() {
		return patchFileUrl;
	}
	public void setPatchFileUrl(String patchFileUrl) {
		this.patchFileUrl = patchFileUrl;
	}
	/**
	 * Leaves type at 0 and all three patch fields null.
	 */
	public UpdateInfo(int status, String completePackFileVersion, String completePackFileDescription, String completePackageFileUrl) {
		super();
		this.status = status;
		this.completePackFileVersion = completePackFileVersion;
		this.completePackFileDescription = completePackFileDescription;
		
		this.completePackageFileUrl = completePackageFileUrl;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Alias for completePackFileVersion, so a change made through either pair of accessors is seen
	 * through the other.
	 */
	public String getVersion() {
		return completePackFileVersion;
	}
	public void setVersion(String version) {
		this.completePackFileVersion = version;
	}
	public String getDescription() {
		return completePackFileDescription;
	}
	public void setDescription(String description) {
		this.completePackFileDescription = description;
	}
	public String getCompletePackageFileUrl() {
		return completePackageFileUrl;
	}
	public void setCompletePackageFileUrl(String url) {
		this.completePackageFileUrl = url;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
