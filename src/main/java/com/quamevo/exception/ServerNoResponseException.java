/*
 * A checked exception for a server giving no usable answer, such as a non-200 status or an unknown
 * file size in FileDownloader.
 */
package com.quamevo.exception;

/**
 * 服务器没有响应
 */
public class ServerNoResponseException extends Exception {
	private static final long serialVersionUID = -6236410947461209317L;

	public ServerNoResponseException(String message) {
		super(message);
	}
}
