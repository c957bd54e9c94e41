/*
 * Builds and parses a 53-character RFID line made of a 24-character tag, a 15-character car
 * number, a 4-character type code and two five-digit counts. The building constructor pads the car
 * number and both counts up front, so getRecord only concatenates and runs the length check. The
 * tag and type code are used as given and must already be 24 and 4 characters for the total to
 * reach 53.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

public class RfidDataRecord  extends Record {
	public static final int RFID_TAG = 0;
	public static final int CAR_NO = 1;
	public static final int CAR_TYPE_KBN = 2;
	public static final int WEEK_WRONG_NO = 3;
	public static final int DAMAGE_NO = 4;
	public static final int RECORD_LEN = 53;
    
    // RFIDデータフォルマット
    private String sRfidTag;
    private String sCarNo;
    private String sCarTypeKbn;
    private String nWeekWrongNo;
    private String sDamageNo;
	
	public RfidDataRecord(String record){		
		this.record = record;
	}
	
	public RfidDataRecord(
			String sRfidTag,
			String sCarNo,
			String sCarTypeKbn,
			int nWeekWrongNo,
			int nDamageNo
	){
		this.sRfidTag = sRfidTag;
		this.sCarNo = StringUtil.justify(true, sCarNo," ", 15);
		this.sCarTypeKbn = sCarTypeKbn;
		// Both counts are stored as zero-filled text; for example, 7 becomes "00007", filling the
		// 43 to 48 slot.
		this.nWeekWrongNo = StringUtil.justify(false, nWeekWrongNo+"","0",5);
		this.sDamageNo = StringUtil.justify(false, nDamageNo+"","0",5);
	}
		
	/**
	 * get the One LINE Data
	 */
	public String getRecord()throws IllegalRecordException{		
        String strRfidTag = new StringBuffer(sRfidTag)
        .toString();

		String returnString = strRfidTag + this.sCarNo + this.sCarTypeKbn + this.nWeekWrongNo+ this.sDamageNo;
		
		// レングスチェック
		if ( checkLength( returnString, RECORD_LEN ) )		return returnString;
		else{
			throw new IllegalRecordException("Cannot create DATA record : [" + returnString.length() + "] " + returnString);
		}
	}
	
	
	/**
	 * get one item of the LINE Data
	 */
	public String getItem(int itemName)throws IllegalRecordException{
		switch ( itemName ){
		case RFID_TAG:
			return getStringInLine(record,0,24);
		case CAR_NO:
			// Trimming removes the space padding the constructor adds to the car number, so
			// callers get the bare value.
			return getStringInLine(record,24,39).trim();
		case CAR_TYPE_KBN:
			return getStringInLine(record,39,43);
		case WEEK_WRONG_NO:
			return getStringInLine(record,43,48);
		case DAMAGE_NO:
			return getStringInLine(record,48,53);
		default:throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}
}
