/*
 * Builds and parses a 400-character header line made of a record type, the fileMakeDay text and
 * 391 spaces. Neither value is padded, so the line reaches 400 only when the type is one character
 * and fileMakeDay is eight, matching the offsets 1 to 9 that getItem reads back.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

public class RfCardHeaderRecord  extends Record {
	private int RECORD_LEN = 400;
	private String record_type;
	private String fileMakeDay;
	// for getItem
	public static final int FILEMAKEDAY = 1;
	
	public RfCardHeaderRecord(String record){		
		this.record = record;
	}
	
	public RfCardHeaderRecord(
			String record_type,
			String fileMakeDay
	){
		this.record_type = record_type;
		this.fileMakeDay = fileMakeDay;
	}
		
	/**
	 * get the One LINE Data
	 */
	public String getRecord()throws IllegalRecordException{		
		StringBuffer StrBuf = new StringBuffer(this.record_type) 
		.append(this.fileMakeDay)
		.append(StringUtil.getString(' ',391))
		;
		String returnString = StrBuf.toString();
		if ( checkLength( returnString, this.RECORD_LEN ) )		return returnString;
		else{
			throw new IllegalRecordException("Cannot create HEADER record : [" + returnString.length() + "] " + returnString);
		}
	}
	
	
	/**
	 * get one item of the LINE Data
	 */
	public String getItem(int itemName)throws IllegalRecordException{
		// Only FILEMAKEDAY can be read; there is no code for the record type here, so any other
		// value throws.
		switch ( itemName ){
		case FILEMAKEDAY:
			return getStringInLine(record,1,9);
		default:throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}
	
}
