/*
 * Logging hook whose i method discards its tag and message.
 */
package com.quamevo.android.utils;

public class LogUtil {
	public static void i(String tag,String msg){
	}
}
