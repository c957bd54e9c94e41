/*
 * Byte-stream file helper that keeps one input and one output stream open at a time. The String,
 * directory-plus-name and File overloads all lead to openReadFile(File) and openWriteFile(File,
 * boolean), with append defaulting to false. Data then flows through readBytes, writeBytes and
 * writeData until closeFile releases both streams. Failures are reported as AppException naming
 * the file or data.
 */
package com.base;

import com.exception.AppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStreamParser {
	protected FileInputStream inStream; 
	protected FileOutputStream outStream;

	public void openReadFile(String fileName) throws AppException {
		openReadFile( new File(fileName) );
	}

	public void openReadFile(String sDir, String fileName) throws AppException {
		openReadFile( new File(sDir, fileName));
	}

	public void openReadFile(File file) throws AppException {
		try {
			// A previously opened input stream is closed first, so repeated calls switch to the
			// new file.
			if (this.inStream != null)
				this.inStream.close();
			this.inStream =  new FileInputStream(file);
		} catch (IOException ioe) {
			throw new AppException("Cannot open file : [" + file.getName() + "]");
		}
	}

	public void openWriteFile(String fileName) throws AppException {
		openWriteFile( new File(fileName), false);
	}

	public void openWriteFile(String fileName, boolean append) throws AppException {
		openWriteFile( new File(fileName), append);
	}

	public void openWriteFile(String sDir, String fileName) throws AppException {
		openWriteFile( new File(sDir, fileName), false);
	}

	public void openWriteFile(String sDir, String fileName, boolean append) throws AppException {
		openWriteFile( new File(sDir, fileName), append);
	}

	public void openWriteFile(File file) throws AppException {
		openWriteFile( file, false );
	}

	public void openWriteFile(File file, boolean append) throws AppException {
		try {
			// With append false the file is truncated; with true, bytes go after its existing
			// content.
			this.outStream = new FileOutputStream(file, append);
		} catch (IOException ioe) {
			throw new AppException("Cannot open file : [" + file.getName() + "]");
		}
	}

	public void closeFile() {
		try {
			if (this.inStream != null)
				this.inStream.close();
			if (this.outStream != null)
				this.outStream.close();
		} catch (IOException ioe) {
		}
	}

	public String readBytes(int nLength) throws AppException {
		String data = null;
		try {
			byte[] buff = new byte[nLength];
			// A single read fills at most nLength bytes; with 10 requested and 4 left, the result
			// holds those 4 bytes decoded in the platform charset.
			int nReadSize = this.inStream.read(buff);
			// read returns -1 at end of stream and 0 when nLength is 0, so both cases give null.
			if ( nReadSize > 0 ) {
				data = new String(buff, 0, nReadSize);
			}
			return data;
		} catch (IOException ioe) {
			throw new AppException("Cannot read : " +  data);
		}
	}

	public void writeBytes(byte[] data) throws AppException {
		try {
			this.outStream.write(data);
		} catch (IOException ioe) {
			throw new AppException("Cannot write :[ " + new String(data, 0, data.length) + "]");
		}
	}

	public void writeData(String data) throws AppException {
		try {
			// getBytes encodes with the platform default charset.
			this.outStream.write(data.getBytes());
		} catch (IOException ioe) {
			throw new AppException("Cannot write : [" + data + "]");
		}
	}

}
