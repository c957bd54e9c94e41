/*
 * Reads fields from a 150-character tax information line given to the constructor; only the string
 * constructor is defined, so objects of this class wrap an existing line. getItem maps each of 19
 * item codes to a fixed offset range. The ranges run back to back from 0 to 150, opening with an S
 * mark and closing with an E mark.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class TaxesInfoDataRecord  extends Record {
	private int RECORD_LEN = 150;
	// for getItem
	public static final int S_MARK = 0;
	/**
	 * The codes follow the field order in the line, so a field's code is also its position among
	 * the 19 fields.
	 */
	public static final int DATA_SEQNO1 = 1;
	public static final int DATA_TYPE = 2;
	public static final int DATA_SEQNO2 = 3;
	public static final int SEQNO = 4;
	public static final int FARE_OFFICE_ID = 5;
	public static final int ENTRY_YEAR = 6;
	public static final int ENTRY_MONTH = 7;
	public static final int ENTRY_DAY = 8;
	public static final int ENTRY_SEQNO = 9;
	public static final int CITY_TAXES_COUNT = 10;
	public static final int CITY_TAXES_AMOUNT = 11;
	public static final int OVERFARE_YEAR = 12;
	public static final int OVERFARE_MONTH = 13;
	public static final int USER_ID = 14;
	public static final int USER_NAME = 15;
	public static final int REMARKS = 16;
	public static final int RESERVED = 17;
	public static final int E_MARK = 18;
	
	
	public TaxesInfoDataRecord(String record){		
		this.record = record;
	}
	
	
	/**
	 * get one item of the LINE Data
	 */
	public String getItem(int itemName)throws IllegalRecordException{
		// The bracket comments give inclusive positions, while each call passes an end one past
		// the last position. For example, CITY_TAXES_AMOUNT [37-45] is read as 37 to 46, which is
		// nine characters. A new field's range must be written the same way.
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
		case FARE_OFFICE_ID:		// 料金所ID:[20-21]
			return getStringInLine(record,20,22);
		case ENTRY_YEAR:			// 取り込み年:[22-25]
			return getStringInLine(record,22,26);
		case ENTRY_MONTH:			// 取り込み月:[26-27]
			return getStringInLine(record,26,28);
		case ENTRY_DAY:				// 取り込み日:[28-29]
			return getStringInLine(record,28,30);
		case ENTRY_SEQNO:			// 受付番号:[30-31]
			return getStringInLine(record,30,32);
		case CITY_TAXES_COUNT:		// 都市税免除＿件数:[32-36]
			return getStringInLine(record,32,37);
		case CITY_TAXES_AMOUNT:		// 都市税免除＿金額:[37-45]
			return getStringInLine(record,37,46);
		case OVERFARE_YEAR:			// 追加発生時年:[46-49]
			return getStringInLine(record,46,50);
		case OVERFARE_MONTH:		// 追加発生時月:[50-51]
			return getStringInLine(record,50,52);
		case USER_ID:				// 担当者ID:[52-57]
			return getStringInLine(record,52,58);
		case USER_NAME:				// 担当者名:[58-67]
			return getStringInLine(record,58,68);
		case REMARKS:				// 備考:[68-127]
			return getStringInLine(record,68,128);
		case RESERVED:				// 予備:[128-148]
			return getStringInLine(record,128,149);
		case E_MARK:				// Eマーク:E:[149]
			return getStringInLine(record,149,150);
		default:throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}
	
}
