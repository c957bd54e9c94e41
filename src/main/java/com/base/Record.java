/*
 * Holds one fixed-width text record and slices it by byte offsets rather than character positions.
 */
package com.base;

import com.exception.IllegalRecordException;

public class Record {
	protected String record;

	protected boolean checkLength(String record, int length) {
		return (record.getBytes().length == length);
	}

	protected String getStringInLine(String line, int start, int end) {
		byte[] bTmpLine = line.getBytes();
		// Takes bytes start to end-1; start 2 and end 5 give 3 bytes.
		return new String(bTmpLine, start, (end - start));
	}

	public String getRecord() throws IllegalRecordException {
		return this.record;
	}

	public String getData() {
		return record;
	}

}
