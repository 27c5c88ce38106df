/*
 * Declares a push key constant and a static pushInit hook that takes a Context and has an empty
 * body.
 */
package com.dortano.push;

import android.content.Context;

public class PushUtil {
	
	private static final String PUSH_API_KEY = "api_key";
	
	public static void pushInit(Context context){
	}

}
