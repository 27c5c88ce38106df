/* Stand-in for the Umeng update SDK: the update server's answer, sizes in bytes as text. */
package com.umeng.update;

public class UpdateResponse {
	public String proto_ver;
	public String version;
	/** The size of the patch, or null when a whole package must be downloaded. */
	public String size;
	public String target_size;
	public String origin;
	public String new_md5;
	public String patch_md5;
	/** The address of the file to download. */
	public String path;
	public String updateLog;
}
