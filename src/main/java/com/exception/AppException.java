/*
 * Checked exception, with or without a message, thrown by the file and database helpers.
 */
package com.exception;

public class AppException extends Exception {
	public AppException() {}
	public AppException(String msg) {
		super(msg);
	}
}
