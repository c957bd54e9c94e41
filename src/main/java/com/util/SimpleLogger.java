/*
 * Logging contract shared by the file-based Logger and the log4j-based Log4JLogger.
 */
package com.util;

public interface SimpleLogger {
	public void logDebug(String message);
	public void logInfo(String message);
	public void logWarn(String message);
	public void logFail(String message);
	public void logTrace(Exception ex);
}
