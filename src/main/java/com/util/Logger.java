/*
 * Appends timestamped, level-tagged lines to one file, opening and closing the file on every call
 * so no stream stays open between messages.
 */
package com.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger implements SimpleLogger {

	/**
	 * Static, so all instances share one formatter.
	 */
	private static SimpleDateFormat msgForm = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	private File logfile;
	
	public Logger(String logdir, String logname){
		logfile = new File(logdir, logname);
	}
		
	/**
	 * Moves the file on disk; logfile is not reassigned, so later writes still go to the old path.
	 */
	public boolean rename(String logdir, String logname){
		File nf = new File(logdir, logname);
		return logfile.renameTo(nf);
	}	
	public void logDebug(String message){	
		printMessage("DEBUG", message);
	}

	public void logInfo(String message) {
		printMessage("INFO", message);
	}

	public void logWarn(String message) {
		printMessage("WARN", message);
	}

	public void logFail(String message) {
		printMessage("ERROR", message);
	}

	public void logTrace(Exception ex){
		PrintStream logStream = null;

		try {
			// Append mode with autoflush; failures opening the file are silently dropped here.
			logStream = new PrintStream( new FileOutputStream( logfile, true ) , true );
			ex.printStackTrace(logStream);
		} 
		catch (IOException e) {	}
		finally {
			if (logStream!=null) logStream.close();
		}
	}
	
	private void printMessage(String mode, String message) {
		PrintStream logStream = null;

		try {
			logStream = new PrintStream( new FileOutputStream( logfile, true ) , true );	
			String date = msgForm.format(new Date());
			// Produces lines like WARN : [timestamp] text; logFail is tagged ERROR.
			logStream.println(mode+" : "+"["+date+"] "+message);
		} 
		catch (IOException ie) {
			ie.printStackTrace();	
		} 
		finally {
			if (logStream!=null) logStream.close();
		}
	}
}
