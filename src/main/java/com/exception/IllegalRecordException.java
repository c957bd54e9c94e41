/*
 * Checked exception with an optional message; Record.getRecord declares it.
 */
package com.exception;

public class IllegalRecordException extends Exception {
	public IllegalRecordException() {}
	public IllegalRecordException(String msg) {
		super(msg);
	}
}
