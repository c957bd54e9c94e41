/*
 * Reads named fields out of one fixed-width 380-character fare-system master record. The
 * constructor keeps the raw line. getItem then maps an int field code (the public constants S_MARK
 * to E_MARK, 0 to 42) to a fixed start and end pair, which it passes to the inherited
 * getStringInLine along with the stored line. The spans are laid end to end, each end being the
 * next start, from 0 up to 380. WORKER_ID is the one field built from two spans. getItem only
 * reads the stored line, so fields may be read in any order and any number of times.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * <p><ul style="list-style-type: none">
 *  <li> 요금체계마스터 </li>
 * </ul></p>
 *
 */
public class FareTermDataRecord extends Record{

	/**
	 * Equals the end of the last span, E_MARK at 379 to 380, so a layout change needs this value
	 * and the offsets in getItem kept in step.
	 */
	private int RECORD_LEN = 380;

	/**
	 * 항목명 : 시작마크
	 * 항목영문 : s_mark
	 */
	public static final int S_MARK = 0;

	/**
	 *	구간시퀀스 1
	 */
	public static final int DATA_SEQNO1 = 1;

	/**
	 * 	구간자료구분
	 */
	public static final int DATA_TYPE = 2;

	/**
	 * 	구간시퀀스 2
	 */
	public static final int DATA_SEQNO2 = 3;

	/**
	 * 	기본시퀀스 1
	 */
	public static final int SEQNO1 = 4;

	/**
	 * 	등록자 ID
	 */
	public static final int WORKER_ID = 5;

	/**
	 *	영업소 ID
	 */
	public static final int FARE_OFFICE_ID = 6;

	/**
	 *	부스 ID
	 */
	public static final int BOOTH_ID = 7;

	/**
	 *	연도
	 */
	public static final int YEAR = 8;

	/**
	 *	월
	 */
	public static final int MONTH = 9;

	/**
	 *	일
	 */
	public static final int DAY = 10;

	/**
	 *	작업회차
	 */
	public static final int WORK_TIMES = 11;

	/**
	 *	기본시퀀스
	 */
	public static final int SEQNO = 12;

	/**
	 *	시행일시
	 */
	public static final int ENFORCE_DATE = 13;

	/**
	 *	차종 ID
	 */
	public static final int CAR_TYPE_ID = 14;

	/**
	 *	시작일시
	 */
	public static final int STT_DATE = 15;

	/**
	 *	IC 수집기 ID
	 */
	public static final int COLLECT_ID = 16;

	/**
	 *	카드 발권 ID
	 */
	public static final int CARD_ISSUE_ID = 17;

	/**
	 *	작업시작시간
	 */
	public static final int WORK_STT_TIME = 18;

	/**
	 *	작업종료시간
	 */
	public static final int WORK_END_TIME = 19;

	/**
	 *	진출입구분
	 */
	public static final int IN_OUT_KBN = 20;

	/**
	 *	부과금액
	 */
	public static final int LEVY_AMOUNT = 21;

	/**
	 *	판독ID
	 */
	public static final int READING_ID = 22;

	/**
	 *	외국차여부 KBN
	 */
	public static final int FOREIGN_CARS_KBN = 23;

	/**
	 *	군용차여부 KBN
	 */
	public static final int ARMY_CARS_KBN = 24;

	/**
	 *	차량 이동 사진 파일
	 */
	public static final int CARS_MOVE_PICTURE_FILE = 25;

	/**
	 *	차량 정지 사진 파일
	 */
	public static final int CARS_STOP_PICTURE_FILE = 26;

	/**
	 *	차량번호
	 */
	public static final int CAR_NO = 27;

	/**
	 *	판독자
	 */
	public static final int READER = 28;

	/**
	 *	판독일시
	 */
	public static final int READING_DATE = 29;

	/**
	 *	비고
	 */
	public static final int REMARKS = 30;

	/**
	 *	X좌표
	 */
	public static final int X_POSITION = 31;

	/**
	 *	Y좌표
	 */
	public static final int Y_POSITION = 32;

	/**
	 *	가로길이
	 */
	public static final int GARO_LEN = 33;

	/**
	 *	세로길이
	 */
	public static final int SERO_LEN = 34;

	/**
	 *	표지판변경요구여부
	 */
	public static final int NOTE_TRANS_YN = 35;

	/**
	 *	신규발생여부
	 */
	public static final int NEW_DATA_YN = 36;

	/**
	 *	표지판변경요구사항
	 */
	public static final int NOTE_INPUT_REMARKS = 37;

	/**
	 *	삭제여부
	 */
	public static final int DELETE_YN = 38;

	/**
	 *	대체 시퀀스
	 */
	public static final int OTHER_SEQNO = 39;

	/**
	 *	긴급여부 KBN
	 */
	public static final int URGENT_KBN = 40;

	/**
	 *	예비
	 */
	public static final int RESERVED = 41;

	/**
	 * 항목명 : 종료마크
	 * 항목영문 : e_mark
	 */
	public static final int E_MARK = 42;

	/**
	 * Every later getItem call slices this same string, so one object serves all field reads of
	 * one line.
	 */
	public FareTermDataRecord(String record){
		this.record = record;
	}

	/**
	 * Returns the text of one field chosen by an item code from the constants above. For example,
	 * getItem(YEAR) reads the four characters at 28 to 32, and getItem(MONTH) the next two, 32 to
	 * 34.
	 */
	public String getItem(int ItemName) throws IllegalRecordException{
		// The constants act as case labels, so each must keep a distinct value; reusing a number
		// would stop the switch from compiling.
		switch(ItemName){
			case S_MARK : return getStringInLine(this.record, 0, 1);
			case DATA_SEQNO1 : return getStringInLine(this.record, 1, 10);
			case DATA_TYPE : return getStringInLine(this.record, 10, 11);
			case DATA_SEQNO2 : return getStringInLine(this.record, 11, 17);
			case SEQNO1 : return getStringInLine(this.record, 17, 20);
			// The worker ID joins two spans with the later one first: the two characters at 24 to
			// 26, which FARE_OFFICE_ID also returns, then the four at 20 to 24, which no other
			// code exposes. If positions 20 to 26 held "1234AB", the result is "AB1234".
			case WORKER_ID : return (new StringBuilder(String.valueOf(getStringInLine(this.record, 24, 26)))).append(getStringInLine(this.record, 20, 24)).toString();
			case FARE_OFFICE_ID : return getStringInLine(this.record, 24, 26);
			case BOOTH_ID : return getStringInLine(this.record, 26, 28);
			case YEAR : return getStringInLine(this.record, 28, 32);
			case MONTH : return getStringInLine(this.record, 32, 34);
			case DAY : return getStringInLine(this.record, 34, 36);
			case WORK_TIMES	: return getStringInLine(this.record, 36, 42);
			case SEQNO : return getStringInLine(this.record, 42, 51);
			case ENFORCE_DATE : return getStringInLine(this.record, 51, 59);
			case CAR_TYPE_ID : return getStringInLine(this.record, 59, 60);
			case STT_DATE : return getStringInLine(this.record, 60, 68);
			case COLLECT_ID : return getStringInLine(this.record, 68, 70);
			case CARD_ISSUE_ID : return getStringInLine(this.record, 70, 77);
			case WORK_STT_TIME : return getStringInLine(this.record, 77, 83);
			case WORK_END_TIME : return getStringInLine(this.record, 83, 89);
			case IN_OUT_KBN	: return getStringInLine(this.record, 89, 90);
			case LEVY_AMOUNT : return getStringInLine(this.record, 90, 98);
			case READING_ID : return getStringInLine(this.record, 98, 100);
			case FOREIGN_CARS_KBN : return getStringInLine(this.record, 100, 101);
			case ARMY_CARS_KBN : return getStringInLine(this.record, 101, 102);
			// The two picture file names take 50 characters each, 102 to 152 and 152 to 202, the
			// widest fields after the 60-character REMARKS and NOTE_INPUT_REMARKS.
			case CARS_MOVE_PICTURE_FILE : return getStringInLine(this.record, 102, 152);
			case CARS_STOP_PICTURE_FILE : return getStringInLine(this.record, 152, 202);
			case CAR_NO	: return getStringInLine(this.record, 202, 222);
			case READER : return getStringInLine(this.record, 222, 228);
			case READING_DATE : return getStringInLine(this.record, 228, 236);
			case REMARKS : return getStringInLine(this.record, 236, 296);
			case X_POSITION : return getStringInLine(this.record, 296, 299);
			case Y_POSITION : return getStringInLine(this.record, 299, 302);
			case GARO_LEN : return getStringInLine(this.record, 302, 305);
			case SERO_LEN : return getStringInLine(this.record, 305, 308);
			case NOTE_TRANS_YN : return getStringInLine(this.record, 308, 309);
			case NEW_DATA_YN : return getStringInLine(this.record, 309, 310);
			case NOTE_INPUT_REMARKS	: return getStringInLine(this.record, 310, 370);
			case DELETE_YN : return getStringInLine(this.record, 370, 371);
			case OTHER_SEQNO : return getStringInLine(this.record, 371, 372);
			case URGENT_KBN : return getStringInLine(this.record, 372, 373);
			// RESERVED stops at 379 so that E_MARK takes the single last character of the 380.
			case RESERVED : return getStringInLine(this.record, 373, 379);
			case E_MARK : return getStringInLine(this.record, 379, 380);
			// Any code outside 0 to 42 ends here, and the exception message carries the number
			// asked for, e.g. "Cannot find item : 43".
			default : throw new IllegalRecordException("Cannot find item : " + ItemName);
		}
	}
}
