/*
 * Reads named fields from one fixed-width 250-character in/out amount master record. The
 * constructor keeps the line, and getItem maps a code from 0 to 20 to a start and end pair read by
 * getStringInLine. The spans run end to end from 0 to 250. Fields up to DAY, at 34 to 36, sit at
 * the same positions as in the fare-system records, and the amount-specific fields follow.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * <p><ul style="list-style-type: none">
 *  <li> 진출입금액마스터 </li>
 * </ul></p>
 *
 */
public class InOutAmtDataRecord extends Record {

	/**
	 * Equals the end of E_MARK, 249 to 250.
	 */
	private int RECORD_LEN = 250;

	/**
	 * 항목명 : 시작마크
	 * 항목영문 : s_mark
	 */
	public final static int S_MARK = 0;

	/**
	 *	구간시퀀스 1
	 */
	public final static int DATA_SEQNO1 = 1;

	/**
	 * 	구간자료구분
	 */
	public final static int DATA_TYPE = 2;

	/**
	 * 	구간시퀀스 2
	 */
	public final static int DATA_SEQNO2 = 3;

	/**
	 * 	기본시퀀스 1
	 */
	public final static int SEQNO1 = 4;

	/**
	 * 	등록자 ID
	 */
	public final static int WORKER_ID = 5;

	/**
	 *	영업소 ID
	 */
	public final static int FARE_OFFICE_ID = 6;

	/**
	 *	부스 ID
	 */
	public final static int BOOTH_ID = 7;

	/**
	 *	연도
	 */
	public final static int YEAR = 8;

	/**
	 *	월
	 */
	public final static int MONTH = 9;

	/**
	 *	일
	 */
	public final static int DAY = 10;

	/**
	 *	시작시간
	 */
	public final static int WORK_STT_TIME = 11;

	/**
	 *	종료시간
	 */
	public final static int WORK_END_TIME = 12;

	/**
	 *	시퀀스
	 */
	public final static int IO_SEQNO = 13;

	/**
	 *	진출입구분
	 */
	public final static int IN_OUT_KBN = 14;

	/**
	 *	진출입내용
	 */
	public final static int IN_OUT_CONTENTS = 15;

	/**
	 *	진출입금액
	 */
	public final static int IN_OUT_AMOUNT = 16;

	/**
	 *	삭제여부
	 */
	public final static int DELETE_YN = 17;

	/**
	 *	비고
	 */
	public final static int REMARKS = 18;

	/**
	 *	예비
	 */
	public final static int RESERVED = 19;

	/**
	 * 항목명 : 종료마크
	 * 항목영문 : e_mark
	 */
	public final static int E_MARK = 20;

	public InOutAmtDataRecord(String record){
		this.record = record;
	}

	public String getItem(int ItemName) throws IllegalRecordException{
		switch(ItemName){
			case S_MARK : return getStringInLine(this.record, 0, 1);
			case DATA_SEQNO1 : return getStringInLine(this.record, 1, 10);
			case DATA_TYPE : return getStringInLine(this.record, 10, 11);
			case DATA_SEQNO2 : return getStringInLine(this.record, 11, 17);
			case SEQNO1 : return getStringInLine(this.record, 17, 20);
			// Joins 24 to 26 ahead of 20 to 24, so "1234" followed by "AB" on the line gives
			// "AB1234".
			case WORKER_ID : return (new StringBuilder(String.valueOf(getStringInLine(this.record, 24, 26)))).append(getStringInLine(this.record, 20, 24)).toString();
			case FARE_OFFICE_ID : return getStringInLine(this.record, 24, 26);
			case BOOTH_ID : return getStringInLine(this.record, 26, 28);
			case YEAR : return getStringInLine(this.record, 28, 32);
			case MONTH : return getStringInLine(this.record, 32, 34);
			case DAY : return getStringInLine(this.record, 34, 36);
			// Start and end times take six characters each, 36 to 42 and 42 to 48. The fare-system
			// master keeps WORK_TIMES and part of SEQNO at these positions instead.
			case WORK_STT_TIME : return getStringInLine(this.record, 36, 42);
			case WORK_END_TIME  : return getStringInLine(this.record, 42, 48);
			// IO_SEQNO is only two characters, 48 to 50.
			case IO_SEQNO       : return getStringInLine(this.record, 48, 50);
			case IN_OUT_KBN 	: return getStringInLine(this.record, 50, 51);
			// IN_OUT_CONTENTS spans 120 characters, and IN_OUT_AMOUNT takes the next nine, 171 to
			// 180.
			case IN_OUT_CONTENTS : return getStringInLine(this.record, 51, 171);
			case IN_OUT_AMOUNT  : return getStringInLine(this.record, 171, 180);
			case DELETE_YN  	: return getStringInLine(this.record, 180, 181);
			case REMARKS   		: return getStringInLine(this.record, 181, 241);
			case RESERVED 		: return getStringInLine(this.record, 241, 249);
			case E_MARK 		: return getStringInLine(this.record, 249, 250);
			// Codes outside 0 to 20 throw, with the code in the message.
			default : throw new IllegalRecordException("Cannot find item : " + ItemName);
		}
	}
}
