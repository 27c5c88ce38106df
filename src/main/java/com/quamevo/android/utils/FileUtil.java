/*
 * Splits a file name at its last dot. For example, "a.tar.gz" gives the extension "gz" and the
 * base name "a.tar". A name with no dot is returned unchanged, and so are null and empty names.
 */
package com.quamevo.android.utils;

/**
 * 文件工具类
 */
public class FileUtil {
	/**
	 * 得到文件后缀名
	 * 
	 * @param fileName 文件名(可含不含路径)
	 */
	public static String getExtensionName(String fileName) {
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			// A trailing dot, as in "name.", fails this check, so the whole name is returned.
			if ((dot > -1) && (dot < (fileName.length() - 1))) {
				return fileName.substring(dot + 1);
			}
		}
		return fileName;
	}

	/**
	 * 得到去除扩展名的文件名
	 * 
	 * @param fileName 文件名(可含不含路径)
	 */
	public static String getFileNameNoEx(String fileName) {
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			if ((dot > -1) && (dot < (fileName.length()))) {
				return fileName.substring(0, dot);
			}
		}
		return fileName;
	}

}
