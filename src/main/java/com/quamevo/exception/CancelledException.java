/*
 * A checked exception marking a cancelled task; it carries no message.
 */
package com.quamevo.exception;

/**
 * 任务被取消
 */
public class CancelledException extends Exception {
	private static final long serialVersionUID = -3467095011203617553L;

}
