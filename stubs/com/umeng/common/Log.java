/* Stand-in for the Umeng SDK's log switch: the Umeng update stand-in logs its steps when it is on. */
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
