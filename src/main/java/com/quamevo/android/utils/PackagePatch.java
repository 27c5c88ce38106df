/*
 * Builds a new APK by applying a bsdiff-format patch, through jbsdiff, to the old APK. Both inputs
 * are read fully into memory and the result is written to newApkPath. Results are numeric codes: 1
 * on success, -2 when the patch file cannot be read or is malformed, and -1 for other I/O failures
 * such as reading the old APK or writing the output.
 */
package com.quamevo.android.utils;

import com.quamevo.android.base.MyCallback;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorException;

/**
 * 补丁合并：把bsdiff格式的补丁合并到原安装包上，产生新的安装包
 */
public class PackagePatch {

	/**
	 * @param oldApk 原安装包
	 * @param newApkPath 合并后的安装包存放位置
	 * @param patch 补丁文件
	 * @return 1:成功 -2:补丁文件无法读取 -1:其它错误
	 */
	public static Integer bspatch(MyCallback callback, File oldApk, String newApkPath, File patch) {
		byte[] patchBytes;
		try {
			patchBytes = readFile(patch);
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		try {
			byte[] oldBytes = readFile(oldApk);
			OutputStream out = new FileOutputStream(newApkPath);
			try {
				Patch.patch(oldBytes, patchBytes, out);
			} finally {
				// The output is closed even when patching throws, so a partial file can be left at
				// newApkPath.
				out.close();
			}
			return 1;
		} catch (InvalidHeaderException | CompressorException e) {
			e.printStackTrace();
			return -2;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static byte[] readFile(File file) throws IOException {
		// The buffer is sized from the file length, and readFully fails if fewer bytes arrive.
		byte[] bytes = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return bytes;
	}
}
