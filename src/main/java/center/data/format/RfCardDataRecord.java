/*
 * Lays out one 400-character RF card transaction line for a fixed-width file and reads fields back
 * out of such a line. The field constructor stores every value as a string, turning numeric
 * arguments into decimal text. getRecord pads each value to its slot width, appends trailing
 * spaces and runs the inherited length check. The single-string constructor instead keeps a ready
 * line, and getItem slices it at fixed offsets chosen by the public int codes.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

public class RfCardDataRecord  extends Record {
	/**
	 * Target length of a built line: the 231 characters of laid-out fields (with a 1-character
	 * record type) plus the 169 trailing spaces.
	 */
	private int RECORD_LEN = 400;
	private String record_type;
	private String seqno;
	private String transaction_id;
	private String branch_id;
	private String terminal_id;
	private String sam_id;
	private String sam_seqno;
	private String card_no;
	private String card_seqno;
	private String levy_amount;
	private String remaind_amount;
	private String trade_time;
	private String after_kbn;
	private String person_code;
	private String car_no;
	private String alias_no;
	private String zipge_id;
	private String issue_id;
	private String use_place;
	private String use_place_detail;
	// for getItem
	public static final int RECORD_TYPE = 0;
	public static final int SEQNO= 1;
	public static final int TRANSACTION_ID= 2;
	public static final int BRANCH_ID= 3;
	public static final int TERMINAL_ID= 4;
	public static final int SAM_ID= 5;
	public static final int SAM_SEQNO= 6;
	public static final int CARD_NO= 7;
	public static final int CARD_SEQNO= 8;
	public static final int LEVY_AMOUNT= 9;
	public static final int REMAIND_AMOUNT= 10;
	public static final int TRADE_TIME= 11;
	public static final int AFTER_KBN= 12;
	public static final int PERSON_CODE= 13;
	public static final int CAR_NO= 14;
	public static final int ALIAS_NO= 15;
	public static final int ZIPGE_ID= 16;
	public static final int ISSUE_ID= 17;
	public static final int USE_PLACE= 18;
	public static final int USE_PLACE_DETAIL= 19;
	/**
	 * USE_PLACE_DETAIL2, REFUSE_TIME and REFUSE_CODE have no matching field and no slot in
	 * getRecord. getItem reads them from offsets 231 to 263, which a line built by getRecord fills
	 * with padding spaces.
	 */
	public static final int USE_PLACE_DETAIL2= 20;
	public static final int REFUSE_TIME= 21;
	public static final int REFUSE_CODE= 22;
	
	
	/**
	 * Parsing constructor: it sets only the inherited record and leaves the value fields null, so
	 * objects made this way are meant for getItem.
	 */
	public RfCardDataRecord(String record){		
		this.record = record;
	}
	/**
	 * Building constructor: it fills the value fields that getRecord uses but leaves the inherited
	 * record that getItem reads unset. Numeric arguments become plain decimal text; for example,
	 * seqno 42 becomes "42", which getRecord later zero-fills to 7 characters.
	 */
	public RfCardDataRecord(
			String record_type,
			long seqno,
			String transaction_id,
			String branch_id,
			String terminal_id,
			String sam_id,
			long sam_seqno,
			String card_no,
			long card_seqno,
			long levy_amount,
			long remaind_amount,
			String trade_time,
			String after_kbn,
			String person_code,
			String car_no,
			String alias_no,
			String zipge_id,
			String issue_id,
			String use_place,
			String use_place_detail
	){
		this.record_type = record_type;
		this.seqno= String.valueOf(seqno);
		this.transaction_id= transaction_id;
		this.branch_id= branch_id;
		this.terminal_id= terminal_id;
		this.sam_id= sam_id;
		this.sam_seqno= String.valueOf(sam_seqno);
		this.card_no= card_no;
		this.card_seqno= String.valueOf(card_seqno);
		this.levy_amount= String.valueOf(levy_amount);
		this.remaind_amount= String.valueOf(remaind_amount);
		this.trade_time= trade_time;
		this.after_kbn= after_kbn;
		this.person_code= person_code;
		this.car_no= car_no;
		this.alias_no= alias_no;
		this.zipge_id= zipge_id;
		this.issue_id= issue_id;
		this.use_place= use_place;
		this.use_place_detail= use_place_detail;
	}
	
	
	/**
	 * get the One LINE Data
	 */
	public String getRecord()throws IllegalRecordException{		
		// Appends slots in offset order. The widths after the unpadded record type are 7, 20, 7,
		// 9, 16, 10, 20, 10, 10, 10, 14, 14, 2, 2, 14, 10, 12, 7, 20 and 16, which sum to 230. The
		// final 169 spaces bring the total to exactly 400 only if the type is one character and
		// each justify call yields its stated width. Trade time fills both 14-character slots, at
		// 120 and at 134.
		StringBuffer StrBuf = new StringBuffer(this.record_type) 
		.append(StringUtil.justify(false,this.seqno,"0",7)) // zero justify
		.append(StringUtil.justify(true,this.transaction_id," ",20)) // space justify
		.append(StringUtil.justify(true,this.branch_id," ",7)) // space justify
		.append(StringUtil.justify(true,this.terminal_id," ",9)) // space justify
		.append(StringUtil.justify(true,this.sam_id," ",16)) // space justify
		.append(StringUtil.justify(false,this.sam_seqno,"0",10)) // zero justify
		.append(StringUtil.justify(true,this.card_no," ",20)) // space justify
		.append(StringUtil.justify(false,this.card_seqno,"0",10)) // zero justify
		.append(StringUtil.justify(false,this.levy_amount,"0",10)) // zero justify
		.append(StringUtil.justify(false,this.remaind_amount,"0",10)) // zero justify
		.append(StringUtil.justify(true,this.trade_time," ",14)) // space justify
		.append(StringUtil.justify(true,this.trade_time," ",14)) // space justify
		.append(StringUtil.justify(false,this.after_kbn,"0",2)) // zero justify
		.append(StringUtil.justify(true,this.person_code," ",2)) // space justify
		.append(StringUtil.justify(true,this.car_no," ",14)) // space justify
		.append(StringUtil.justify(true,this.alias_no," ",10)) // space justify
		.append(StringUtil.justify(true,this.zipge_id," ",12)) // space justify
		.append(StringUtil.justify(true,this.issue_id," ",7)) // space justify
		.append(StringUtil.justify(true,this.use_place," ",20)) // space justify
		.append(StringUtil.justify(true,this.use_place_detail," ",16)) // space justify
		.append(StringUtil.getString(' ',169))
		;
		String returnString = StrBuf.toString();
		
		// A line of the wrong length is rejected with IllegalRecordException. The message quotes
		// the byte count under the platform default charset, which can differ from the character
		// count for non-ASCII text.
		if ( checkLength( returnString, this.RECORD_LEN ) )		return returnString;
		else{
			throw new IllegalRecordException("Cannot create DATA record : [" + returnString.getBytes().length + "] " + returnString);
		}
	}
	
	
	/**
	 * get one item of the LINE Data
	 */
	public String getItem(int itemName)throws IllegalRecordException{
		// Each case returns the slice between a start offset and an exclusive end offset, as
		// adjacent cases share boundaries (SEQNO ends at 8, where TRANSACTION_ID starts). For
		// example, LEVY_AMOUNT reads 100 to 110, the same ten zero-filled characters getRecord
		// writes there. Unknown codes throw IllegalRecordException.
		switch ( itemName ){
		case RECORD_TYPE:
			return getStringInLine(record,0,1);
		case SEQNO:
			return getStringInLine(record,1,8);
		case TRANSACTION_ID:
			return getStringInLine(record,8,28);
		case BRANCH_ID:
			return getStringInLine(record,28,35);
		case TERMINAL_ID:
			return getStringInLine(record,35,44);
		case SAM_ID:
			return getStringInLine(record,44,60);
		case SAM_SEQNO:
			return getStringInLine(record,60,70);
		case CARD_NO:
			return getStringInLine(record,70,90);
		case CARD_SEQNO:
			return getStringInLine(record,90,100);
		case LEVY_AMOUNT:
			return getStringInLine(record,100,110);
		case REMAIND_AMOUNT:
			return getStringInLine(record,110,120);
		case TRADE_TIME:
			return getStringInLine(record,120,134);
		// AFTER_KBN starts at 148, so the second 14-character trade time slot at 134 to 148 has no
		// item code.
		case AFTER_KBN:
			return getStringInLine(record,148,150);
		case PERSON_CODE:
			return getStringInLine(record,150,152);
		case CAR_NO:
			return getStringInLine(record,152,166);
		case ALIAS_NO:
			return getStringInLine(record,166,176);
		case ZIPGE_ID:
			return getStringInLine(record,176,188);
		case ISSUE_ID:
			return getStringInLine(record,188,195);
		case USE_PLACE:
			return getStringInLine(record,195,215);
		case USE_PLACE_DETAIL:
			return getStringInLine(record,215,231);
		case USE_PLACE_DETAIL2:
			return getStringInLine(record,231,247);
		case REFUSE_TIME:
			return getStringInLine(record,247,261);
		case REFUSE_CODE:
			return getStringInLine(record,261,263);
		default:throw new IllegalRecordException("Cannot find218 220item : " + itemName);
		}
	}
	
}
