/*
 * Reads named fields out of one fixed-width 200-character fare-system update record, in the same
 * manner as the master record. The constructor keeps the line, and getItem maps a code from 0 to
 * 18 to a start and end pair read through getStringInLine. The fields from S_MARK to SEQNO use the
 * same codes and positions as in the 380-character master record, up to 42 to 51. The update
 * fields follow end to end from 51.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * <p><ul style="list-style-type: none">
 *  <li> 요금체계갱신 </li>
 * </ul></p>
 *
 */
public class FareTermUpdDataRecord extends Record {

	/**
	 * Equals the end of E_MARK, 199 to 200.
	 */
	private int RECORD_LEN = 200;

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
	 *	작업회차
	 */
	public final static int WORK_TIMES = 11;

	/**
	 *	기본시퀀스
	 */
	public final static int SEQNO = 12;

	/**
	 *	갱신차수
	 */
	public final static int UPDATE_SEQNO = 13;

	/**
	 *	갱신이력일시
	 */
	public final static int UPDATE_HISTORY_DATE = 14;

	/**
	 *	갱신사유
	 */
	public final static int UPDATE_REASON = 15;

	/**
	 *	IC 수집기 ID
	 */
	public final static int COLLECT_ID = 16;

	/**
	 *	예비
	 */
	public final static int RESERVED = 17;

	/**
	 * 항목명 : 종료마크
	 * 항목영문 : e_mark
	 */
	public final static int E_MARK = 18;

	public FareTermUpdDataRecord(String record){
		this.record = record;
	}

	/**
	 * getItem(UPDATE_SEQNO) reads three characters, 51 to 54, directly after the nine-character
	 * SEQNO.
	 */
	public String getItem(int ItemName) throws IllegalRecordException{
		switch(ItemName){
			case S_MARK : return getStringInLine(this.record, 0, 1);
			case DATA_SEQNO1 : return getStringInLine(this.record, 1, 10);
			case DATA_TYPE : return getStringInLine(this.record, 10, 11);
			case DATA_SEQNO2 : return getStringInLine(this.record, 11, 17);
			case SEQNO1 : return getStringInLine(this.record, 17, 20);
			// Positions 24 to 26 come first, then 20 to 24, so "1234" followed by "AB" on the line
			// yields "AB1234".
			case WORKER_ID : return (new StringBuilder(String.valueOf(getStringInLine(this.record, 24, 26)))).append(getStringInLine(this.record, 20, 24)).toString();
			case FARE_OFFICE_ID : return getStringInLine(this.record, 24, 26);
			case BOOTH_ID : return getStringInLine(this.record, 26, 28);
			case YEAR : return getStringInLine(this.record, 28, 32);
			case MONTH : return getStringInLine(this.record, 32, 34);
			case DAY : return getStringInLine(this.record, 34, 36);
			case WORK_TIMES	: return getStringInLine(this.record, 36, 42);
			case SEQNO	: return getStringInLine(this.record, 42, 51);
			case UPDATE_SEQNO : return getStringInLine(this.record, 51, 54);
			case UPDATE_HISTORY_DATE : return getStringInLine(this.record, 54, 62);
			// UPDATE_REASON is the widest field at 120 characters, 62 to 182, leaving two for
			// COLLECT_ID and fifteen for RESERVED.
			case UPDATE_REASON	: return getStringInLine(this.record, 62, 182);
			case COLLECT_ID : return getStringInLine(this.record, 182, 184);
			case RESERVED : return getStringInLine(this.record, 184, 199);
			case E_MARK : return getStringInLine(this.record, 199, 200);
			// Codes outside 0 to 18 throw, with the code in the message.
			default : throw new IllegalRecordException("Cannot find item : " + ItemName);
		}
	}

}
