/*
 * Line-oriented text file helper that holds one reader and one writer for its caller. A caller
 * opens a file with openReadFile or openWriteFile, moves records with readRecord, writeRecord or
 * writeByte, and ends with closeFile, which closes whichever streams are open. I/O failures
 * surface as AppException with the file name or data in the message.
 */
package com.base;

import com.exception.AppException;
import com.util.Log4JLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileParser {
	private File file;
	protected BufferedReader in;
	protected BufferedWriter out;
	protected Log4JLogger logger;

	public FileParser(Log4JLogger logger) {
		this.logger = logger;
	}

	public void openReadFile(String fileName) throws AppException {
		try {
			this.file = new File(fileName);
			this.in = new BufferedReader(new FileReader(this.file));
		} catch (IOException ioe) {
			throw new AppException("Cannot read file : " + fileName);
		}
	}

	/**
	 * Mode "w" truncates the file and "a" appends to it; any other mode opens nothing and leaves
	 * out as it was.
	 */
	public void openWriteFile(String fileName, String sMode) throws AppException {
		try {
			this.file = new File(fileName);
			if( sMode.equals("w") )
				this.out = new BufferedWriter(new FileWriter(this.file ));
			if( sMode.equals("a") )
				this.out = new BufferedWriter( new FileWriter(this.file, true ));
		} catch (IOException ioe) {
			if( sMode.equals("w") )
				throw new AppException("Cannot write file : " + fileName);
			if( sMode.equals("a") )
				throw new AppException("Cannot write file : " + fileName);
		}
	}

	/**
	 * Close errors are swallowed, so closeFile never throws.
	 */
	public void closeFile() {
		try {
			if (this.in != null)
				this.in.close();
			if (this.out != null)
				this.out.close();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Returns the next non-empty line, or null at end of file. Empty lines are skipped.
	 */
	public String readRecord() throws AppException {
		String data = null;
		try {
			data = this.in.readLine();
			// Only zero-length lines are skipped; a line holding just spaces is returned as is.
			while (data != null && data.length() == 0)
				data = this.in.readLine();
			return data;
		} catch (IOException ioe) {
			throw new AppException("Cannot read : " + data);
		}
	}

	public void writeRecord(String data) throws AppException {
		try {
			this.out.write(data);
			// newLine writes the platform line separator after each record.
			this.out.newLine();
		} catch (IOException ioe) {
			throw new AppException("Cannot read : " + data);
		}
	}

	public void writeByte(byte bData) throws AppException {
		try {
			this.out.write(bData);
		} catch (IOException ioe) {
			throw new AppException("Cannot read : " + bData);
		}
	}

}
