/*
 * Exception callback that only prints the stack trace of each exception it receives.
 */
package com.quamevo.android.base;

class ExceptionLogCallback implements Callback<Exception> {
	@Override
	public void onCallback(Exception value) {
		value.printStackTrace();
	}
}
