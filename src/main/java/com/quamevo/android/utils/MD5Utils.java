/*
 * Computes lowercase hex MD5 digests of files by two routes. generateFileMD5 streams the file in
 * 2048-byte reads. getFileMD5String memory-maps the whole file and hashes the mapped buffer.
 */
package com.quamevo.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	private static final String ALGORIGTHM_MD5 = "MD5";
	private static final int CACHE_SIZE = 2048;

	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static MessageDigest getMD5() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(ALGORIGTHM_MD5);
	}

	/**
	 * Returns "" when the file does not exist, rather than throwing.
	 */
	public static String generateFileMD5(String filePath) throws Exception {
		File file = new File(filePath);
		String result = "";
		if (file.exists()) {
			MessageDigest md = getMD5();
			InputStream is = new FileInputStream(file);
			byte[] buf = new byte[CACHE_SIZE];
			int len = 0;
			try {
				while ((len = is.read(buf)) != -1) {
					md.update(buf, 0, len);
				}
			} finally {
				is.close();
			}
			// digest() finishes the hash and yields 16 bytes, which matches the fixed length
			// expected below.
			result = byteArrayToHexString(md.digest());
		}
		return result;
	}
	
	/**
	 * Computes the MD5 of a file through a memory-mapped buffer.
	 */
	public static String getFileMD5String(File file) throws IOException,
			NoSuchAlgorithmException {
		MessageDigest digest = getMD5();
		FileInputStream in = null;
		FileChannel ch = null;
		in = new FileInputStream(file);
		ch = in.getChannel();
		try {
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
					0, file.length());
			// Maps the file from offset 0 to its length, so the file is hashed in one update
			// rather than in chunks.
			digest.update(byteBuffer);
		} finally {
			in.close();
		}
		return bufferToHex(digest.digest());
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// The int promotion sign-extends negative bytes, and the masks remove that. For example,
		// byte 0xAB gives 0xA0 shifted to 10, which is 'a', and 0xB, which is 'b'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	private static String byteArrayToHexString(byte[] b) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		// Sized for exactly 16 input bytes, two hex characters each; any extra bytes are ignored.
		char out[] = new char[32];

		for (int i = 0; i < 16; i++) {
			byte byteValue = b[i];
			out[i * 2] = hexDigits[(byteValue >>> 4) & 0X0F];
			out[i * 2 + 1] = hexDigits[byteValue & 0X0F];
		}

		return new String(out);
	}
}
