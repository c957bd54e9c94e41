/*
 * Reads fields from a 270-character vehicle line given to the constructor, using 17 item codes
 * mapped to back-to-back offset ranges from an S mark at 0 to an E mark at 269. The first five
 * ranges, up to offset 20, are the same as those in TaxesInfoDataRecord. Only the string
 * constructor exists, so objects of this class wrap an existing line for reading.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class WrongPayCarDataRecord  extends Record {
	private int RECORD_LEN = 270;
	// for getItem
	public static final int S_MARK = 0;
	public static final int DATA_SEQNO1 = 1;
	public static final int DATA_TYPE = 2;
	public static final int DATA_SEQNO2 = 3;
	public static final int SEQNO = 4;
	public static final int OWNER = 5;
	public static final int CAR_NO = 6;
	public static final int RESIDENT_DATE = 7;
	public static final int CAR_TYPE_NAME = 8;
	public static final int RESIDENT_NO = 9;
	public static final int POST_NO1 = 10;
	public static final int POST_NO2 = 11;
	public static final int ADDRESS_NAME = 12;
	public static final int ADDRESS_NUMBER = 13;
	public static final int IUD_KBN = 14;
	public static final int RESERVED = 15;
	public static final int E_MARK = 16;
	
	
	/**
	 * Stores the line as the inherited record, which is the only string getItem slices.
	 */
	public WrongPayCarDataRecord(String record){		
		this.record = record;
	}
		
	
	/**
	 * get one item of the LINE Data
	 */
	public String getItem(int itemName)throws IllegalRecordException{
		// Each end offset is one past the bracketed last position. For example, ADDRESS_NAME
		// [139-198] is read as 139 to 199, which is sixty characters; any code outside 0 to 16
		// throws IllegalRecordException.
		switch ( itemName ){
		case S_MARK:				// Sマーク:S:[0]
			return getStringInLine(record,0,1);
		case DATA_SEQNO1:			// データ通番:[1-9]
			return getStringInLine(record,1,10);
		case DATA_TYPE:				// データ種別:[10]
			return getStringInLine(record,10,11);
		case DATA_SEQNO2:			// データ種別別通番:[11-16]
			return getStringInLine(record,11,17);
		case SEQNO:					// 枝番:[17-19]
			return getStringInLine(record,17,20);
		case OWNER:					// 所有者名:[20-49]
			return getStringInLine(record,20,50);
		case CAR_NO:				// 車名:[50-69]
			return getStringInLine(record,50,70);
		case RESIDENT_DATE:			// 登録年月日:[70-77]
			return getStringInLine(record,70,78);
		case CAR_TYPE_NAME:			// 車種名:[78-117]
			return getStringInLine(record,78,118);
		case RESIDENT_NO:			// 登録番号:[118-130]
			return getStringInLine(record,118,131);
		case POST_NO1:				// 所有者郵便番号上３桁:[131-134]
			return getStringInLine(record,131,135);
		case POST_NO2:				// 所有者郵便番号下４桁:[135-138]
			return getStringInLine(record,135,139);
		case ADDRESS_NAME:			// 所有者住所漢字名:[139-198]
			return getStringInLine(record,139,199);
		case ADDRESS_NUMBER:		// 所有者住所番地:[199-258]
			return getStringInLine(record,199,259);
		case IUD_KBN:				// IUD区分:[259]
			return getStringInLine(record,259,260);
		case RESERVED:				// 予備:[260-268]
			return getStringInLine(record,260,269);
		case E_MARK:				// Eマーク:E:[269]
			return getStringInLine(record,269,270);
		default:throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}
}
