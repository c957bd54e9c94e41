/*
 * Builds and parses a 300-position card transaction line. One constructor wraps a received line
 * for getItem, which cuts fields at fixed offsets through the inherited getStringInLine. The other
 * takes the values one by one and stores numbers as decimal strings; getRecord later pads each
 * value to its width with StringUtil.justify and checks the total length. Both sides follow the
 * same offsets up to position 203, but getItem also reads three fields from 203 to 220 that
 * getRecord writes as spaces.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

/**
 * 충전카드변역 거래내역 레코드 포맷
 *
 * 충전카드변역 거래내역 데이터레코드 포맷
 */
public class PreCardDataRecord extends Record {
    /**
     * 300 is the 203 positions of fields that getRecord writes plus 97 trailing blanks.
     */
    private int RECORD_LEN = 300;
	/**
	 * These fields are set only by the value constructor and read only by getRecord.
	 */
	private String record_type;	//레코드 구분[1]
	private String seqno;  //SEQNO[7]
	/**
	 * Written as 20 positions, read back at 8 to 28.
	 */
	private String transaction_id;	//거래 ID
	private String branch_id;	//지사 ID[7]
	private String terminal_id;	//터미널 ID(TCS장비번호)[9]
	/**
	 * Written as 16 positions, read back at 57 to 73.
	 */
	private String sam_id; //SAM ID
	private String sam_seqno; //SAM시퀀스[10]
	private String card_no; //카드번호[20]
	private String card_seqno;	//카드시퀀스[10]
	private String sTradeGubun; //거래구분[3]
	private String before_amount; //거래전카드잔액[10]
	private String levy_amount; //거래금액[10]
	private String remaind_amount; //거래후카드잔액[10]
	private String trade_time; //거래일시[14]
	private String algorithm_id; //알고리즘ID[2]
	private String key_version; //KEY버전[2]
	private String e_cash_identifier; //Cash식별자[2]
	private String sam_tot_seqno; //Sam총거래순번[10]
	private String sam_collect_cnt; //Sam통계성거래횟수[5]
	private String sam_tot_amount; //Sam통계성거래금액[10]
	private String sign_value; //Sign값[8]
	private String after_kbn; //보내는 주체구분[2]
	private String person_code; //SAM OID정보[2]

    /**
     * Codes start at 1; codes 6 and 7 name positions that getRecord fills with blanks, and codes
     * 26 to 28 fall inside its trailing blank area.
     */
    public final static int RECORD_TYPE    = 1;
    public final static int SEQNO    = 2;
    public final static int TRANSACTION_ID   = 3;
    public final static int BRANCH_ID 	    = 4;
    public final static int TERMINAL_ID    = 5;
    public final static int POS_DATE = 6;
    public final static int POS_PRINT	= 7;
    public final static int SAM_ID    	= 8;
	public final static int SAM_SEQNO = 9;
	public final static int CARD_NO = 10;
	public final static int CARD_SEQNO = 11;
	public final static int STRADEGUBUN = 12;
	public final static int BEFORE_AMOUNT = 13;
	public final static int LEVY_AMOUNT = 14;
	public final static int REMAIND_AMOUNT = 15;
	public final static int TRADE_TIME = 16;
	public final static int ALGORITHM_ID = 17;
	public final static int KEY_VERSION = 18;
	public final static int E_CASH_IDENTIFIER = 19;
	public final static int SAM_TOT_SEQNO = 20;
	public final static int SAM_COLLECT_CNT = 21;
	public final static int SAM_TOT_AMOUNT = 22;
	public final static int SIGN_VALUE = 23;
	public final static int AFTER_KBN = 24;
	public final static int PERSON_CODE = 25;
    public final static int HSM_STATUS = 26;
    public final static int REFUSE_TIME = 27;
    public final static int REFUSE_CODE = 28;

    /**
     * Sets only the inherited record, so the private fields stay null; getRecord on such an
     * instance throws NullPointerException at new StringBuffer(record_type).
     */
    public PreCardDataRecord(String record) {
		this.record = record;
	}

    /**
     * Numeric arguments are converted once here with String.valueOf, so a negative number keeps
     * its minus sign as text, such as -5. The inherited record is not assigned, so getItem does
     * not read these values.
     */
    public PreCardDataRecord(String record_type, long seqno, String transaction_id, String branch_id,
							 String terminal_id, String sam_id, long sam_seqno, String card_no, long card_seqno, String sTradeGubun,
							 long before_amount, long levy_amount, long remaind_amount, String trade_time, String algorithm_id,
							 String key_version, String e_cash_identifier, long sam_tot_seqno, long sam_collect_cnt,  long sam_tot_amount,
							 String sign_value, String after_kbn, String person_code) {
		this.record_type = record_type;
        this.seqno = String.valueOf(seqno);
        this.transaction_id = transaction_id;
        this.branch_id = branch_id;
        this.terminal_id = terminal_id;
        this.sam_id = sam_id;
        this.sam_seqno = String.valueOf(sam_seqno);
        this.card_no = card_no;
		this.card_seqno = String.valueOf(card_seqno);
		this.sTradeGubun = sTradeGubun;
		this.before_amount = String.valueOf(before_amount);
		this.levy_amount = String.valueOf(levy_amount);
		this.remaind_amount = String.valueOf(remaind_amount);
		this.trade_time = trade_time;
		this.algorithm_id = algorithm_id;
		this.key_version = key_version;
		this.e_cash_identifier = e_cash_identifier;
		this.sam_tot_seqno = String.valueOf(sam_tot_seqno);
		this.sam_collect_cnt = String.valueOf(sam_collect_cnt);
		this.sam_tot_amount = String.valueOf(sam_tot_amount);
		this.sign_value = sign_value;
		this.after_kbn = after_kbn;
		this.person_code = person_code;
    }
	
	@Override
	public String getRecord()
						throws IllegalRecordException {
		// record_type seeds the buffer without padding, so it must be exactly 1 character for
		// every later field to land at getItem's offsets.
		StringBuffer sb = new StringBuffer(record_type); //1
		sb.append(StringUtil.justify(false,seqno, "0", 7)); //7
		sb.append(StringUtil.justify(true,transaction_id, " ", 20)); //20
		sb.append(StringUtil.justify(true,branch_id, " ", 7)); //7
		sb.append(StringUtil.justify(true,terminal_id, " ", 9)); //9
		// These 8 and 5 blanks occupy the POS_DATE (44 to 52) and POS_PRINT (52 to 57) positions
		// that getItem reads.
		sb.append(StringUtil.getString(' ', 8)); //8
		sb.append(StringUtil.getString(' ', 5)); //5
		sb.append(StringUtil.justify(true,sam_id, " ", 16)); //16
		sb.append(StringUtil.justify(false,sam_seqno, "0", 10)); //10
		sb.append(StringUtil.justify(true,card_no, " ", 20)); //20
		sb.append(StringUtil.justify(false,card_seqno, "0", 10)); //10
		sb.append(StringUtil.justify(true,sTradeGubun, " ", 3)); //3
		sb.append(StringUtil.justify(false,before_amount, "0", 10)); //10
		sb.append(StringUtil.justify(false,levy_amount, "0", 10)); //10
		sb.append(StringUtil.justify(false,remaind_amount, "0",10)); //10
		sb.append(StringUtil.justify(true,trade_time, " ",14)); //14
		sb.append(StringUtil.justify(true,algorithm_id, " ", 2)); //2
		sb.append(StringUtil.justify(true,key_version, " ", 2)); //2
		sb.append(StringUtil.justify(true,e_cash_identifier, " ", 2)); //2
		sb.append(StringUtil.justify(false,sam_tot_seqno, "0", 10)); //10
		sb.append(StringUtil.justify(false,sam_collect_cnt, "0", 5)); //5
		sb.append(StringUtil.justify(false,sam_tot_amount, "0", 10)); //10
		sb.append(StringUtil.justify(true,sign_value, " ", 8)); //8
		// after_kbn is text but is padded like the numeric fields, with 0 and the false flag.
		sb.append(StringUtil.justify(false,after_kbn, "0", 2)); //2
		sb.append(StringUtil.justify(true,person_code, " ", 2)); //2
		// The running total before this line is 203
		// (1+7+20+7+9+8+5+16+10+20+10+3+10+10+10+14+2+2+2+10+5+10+8+2+2), and the 97 blanks bring
		// it to 300.
		sb.append(StringUtil.getString(' ', 97));
		String result = sb.toString();

		// Only the total length is checked, not the position of each field; the error text reports
		// getBytes().length, which uses the platform default charset and can exceed the character
		// count for non-ASCII text.
		if (!checkLength(result, RECORD_LEN)) {
			throw new IllegalRecordException("Cannot create DATA record : ["+result.getBytes().length+"] "+result);
		}

		return result;
	}
    
    public String    getItem(int itemName)
						throws IllegalRecordException {
        // Offsets are running sums of the widths in getRecord's append order; for example CARD_NO
        // starts at 83 = 73 + 10, right after SAM_SEQNO.
        switch(itemName) {
	    case RECORD_TYPE  :	return getStringInLine(record, 0, 1);//1	
	    case SEQNO  : 		return getStringInLine(record, 1, 8);     		 //7
	    case TRANSACTION_ID  :	return getStringInLine(record, 8, 28);     //20
	    case BRANCH_ID  :  	return getStringInLine(record, 28, 35);      	//7
	    case TERMINAL_ID  :	return getStringInLine(record, 35, 44);    	//9
	    case POS_DATE  :	return getStringInLine(record, 44, 52);        //8
	    case POS_PRINT  :	return getStringInLine(record, 52, 57);        //5
	    case SAM_ID  :	return getStringInLine(record, 57, 73);    	//16
	    case SAM_SEQNO  : return getStringInLine(record, 73, 83);		//10
	    case CARD_NO  : return getStringInLine(record, 83, 103);    	//20
	    case CARD_SEQNO  : return getStringInLine(record, 103, 113);	//10
	    case STRADEGUBUN  :	return getStringInLine(record, 113, 116);        //3
	    case BEFORE_AMOUNT  : return getStringInLine(record, 116, 126);    	//10
	    case LEVY_AMOUNT  : return getStringInLine(record, 126, 136);    	//10
	    case REMAIND_AMOUNT  : return getStringInLine(record, 136, 146);    	//10
	    case TRADE_TIME  : return getStringInLine(record, 146, 160);	//14
	    case ALGORITHM_ID  :  return getStringInLine(record, 160, 162);    	//2
	    case KEY_VERSION  :  return getStringInLine(record, 162, 164);    	//2
	    case E_CASH_IDENTIFIER  :  return getStringInLine(record, 164, 166);    	//2
	    case SAM_TOT_SEQNO  :  return getStringInLine(record, 166, 176);    	//10
	    case SAM_COLLECT_CNT  :  return getStringInLine(record, 176, 181);    	//5
	    case SAM_TOT_AMOUNT  : return getStringInLine(record, 181, 191);    	//10
	    case SIGN_VALUE  :	return getStringInLine(record, 191, 199);        //8
	    case AFTER_KBN  :	return getStringInLine(record, 199, 201);	//2
	    case PERSON_CODE  : return getStringInLine(record, 201, 203);        //2
        // These three fields lie inside the trailing blanks that getRecord writes (203 to 300), so
        // on a line built by getRecord they read as spaces.
        case HSM_STATUS  : return getStringInLine(record, 203, 204);        //1
        case REFUSE_TIME  : return getStringInLine(record, 204, 218);        //14
        case REFUSE_CODE  : return getStringInLine(record, 218, 220);        //2
        
	    // Codes outside 1 to 28, including 0, raise IllegalRecordException.
	    default                :throw new IllegalRecordException("Cannot find 218 220 item : "+itemName);
        }
	}
}
