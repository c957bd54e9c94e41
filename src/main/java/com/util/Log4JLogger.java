/*
 * Routes the five SimpleLogger calls to log4j levels, writing through a file appender that rolls
 * daily.
 */
package com.util;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

public class Log4JLogger implements SimpleLogger {
	private org.apache.log4j.Logger _internalLogger = org.apache.log4j.Logger.getLogger(Log4JLogger.class);

	public Log4JLogger(String filename) throws IOException {
		// Prints date, level padded to five characters, message, then newline.
		String pattern = "[%d{yy-MM-dd HH:mm:ss}] %-5p%m%n";
		PatternLayout layout = new PatternLayout(pattern);
		// Rolled files get a dot plus year-month-day suffix.
		String datePattern = ".yyyy-MM-dd";
		DailyRollingFileAppender appender = null;
		appender = new DailyRollingFileAppender(layout, filename, datePattern);
		_internalLogger.addAppender(appender);
	}

	public void logDebug(String message) {
		_internalLogger.debug(message);
	}

	public void logInfo(String message) {
		_internalLogger.info(message);
	}

	public void logWarn(String message) {
		_internalLogger.warn(message);
	}

	public void logFail(String message) {
		_internalLogger.fatal(message);
	}

	public void logTrace(Exception ex) {
		// The exception goes in as both message and throwable, so its text and its stack trace
		// both appear.
		_internalLogger.log(Level.ERROR, ex, ex);
	}
}
