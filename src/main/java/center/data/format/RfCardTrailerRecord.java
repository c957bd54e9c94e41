/*
 * Builds and parses a 400-character trailer line holding a total count followed by purchase and
 * refuse counts and amounts. The numeric constructor turns each long into decimal text. getRecord
 * zero-fills these to 7, 7, 13, 7 and 13 characters after a one-character record type and pads
 * with 352 spaces, giving 1 + 47 + 352 = 400. getItem reads the same slots back from a line given
 * to the string constructor.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

public class RfCardTrailerRecord  extends Record {
	private int RECORD_LEN = 400;
	private String record_type;
	private String _totalNum;
	private String _purchaseNum;
	private String _purchaseAmount;
	private String _refuseNum;
	private String _refuseAmount;
	// for getItem
	public static final int RECORD_TYPE = 0;
	public static final int TOTAL_NUM = 1;
	public static final int PURCHASE_NUM = 2;
	public static final int PURCHASE_AMOUNT = 3;
	public static final int REFUSE_NUM = 4;
	public static final int REFUSE_AMOUNT = 5;
	
	
	public RfCardTrailerRecord(String record){		
		this.record = record;
	}
	/**
	 * Example: a purchaseAmount of 12345 becomes "12345", which getRecord zero-fills into the
	 * 13-character slot at offsets 15 to 28.
	 */
	public RfCardTrailerRecord(
			String record_type,
			long totalNum,
			long purchaseNum,
			long purchaseAmount,
			long refuseNum,
			long refuseAmount
	){
		this.record_type = record_type;
		this._totalNum = String.valueOf(totalNum);
		this._purchaseNum = String.valueOf(purchaseNum);
		this._purchaseAmount = String.valueOf(purchaseAmount);
		this._refuseNum = String.valueOf(refuseNum);
		this._refuseAmount = String.valueOf(refuseAmount);
	}
		
	/**
	 * get the One LINE Data
	 */
	public String getRecord()throws IllegalRecordException{		
		StringBuffer StrBuf = new StringBuffer(this.record_type) 
		.append(StringUtil.justify(false,this._totalNum,"0",7)) // zero justify
		.append(StringUtil.justify(false,this._purchaseNum,"0",7)) // zero justify
		.append(StringUtil.justify(false,this._purchaseAmount,"0",13)) // zero justify
		.append(StringUtil.justify(false,this._refuseNum,"0",7)) // zero justify
		.append(StringUtil.justify(false,this._refuseAmount,"0",13)) // zero justify
		.append(StringUtil.getString(' ',352))
		;
		String returnString = StrBuf.toString();
		// Unlike RfCardDataRecord, the failure message here reports the character count rather
		// than the byte count.
		if ( checkLength( returnString, this.RECORD_LEN ) )		return returnString;
		else{
			throw new IllegalRecordException("Cannot create END record : [" + returnString.length() + "] " + returnString);
		}
	}
	
	
	/**
	 * get one item of the LINE Data
	 */
	public String getItem(int itemName)throws IllegalRecordException{
		// The offsets mirror getRecord's widths with exclusive ends; for example, REFUSE_AMOUNT at
		// 35 to 48 is the last 13-character amount. Everything past 48 is padding and has no code.
		switch ( itemName ){
		case RECORD_TYPE:
			return getStringInLine(record,0,1);
		case TOTAL_NUM:
			return getStringInLine(record,1,8);
		case PURCHASE_NUM:
			return getStringInLine(record,8,15);
		case PURCHASE_AMOUNT:
			return getStringInLine(record,15,28);
		case REFUSE_NUM:
			return getStringInLine(record,28,35);
		case REFUSE_AMOUNT:
			return getStringInLine(record,35,48);
		default:throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}
	
}
