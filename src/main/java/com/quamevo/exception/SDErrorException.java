/*
 * A checked exception for storage failures; FileDownloader throws it when a folder can't be made
 * or space is short.
 */
package com.quamevo.exception;

/**
 * SD卡空间不足或者无法读取
 */
public class SDErrorException extends Exception {
	private static final long serialVersionUID = 4329170318862452061L;

	public SDErrorException(String message) {
		super(message);
	}
}
