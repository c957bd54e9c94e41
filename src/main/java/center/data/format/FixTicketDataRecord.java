/*
 * Reads fields from a 210-character line that is either a header or a data line, both handled by
 * this one class. H_ codes 0 to 12 and D_ codes 13 to 31 each map to a start and end pair read by
 * getStringInLine on the stored line. The two sets overlap: both begin with a mark at 0 and end
 * with one at 209 to 210. The header's H_RESERVED covers 35 to 209, the range where a data line
 * keeps its booth, sequence range, count and remarks. Nothing here tells which kind a line is, so
 * the caller has to choose H_ or D_ codes to match.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * Unlike the fare and in/out amount records, this layout has no WORKER_ID and puts the office ID
 * directly after the first sequence, at 20 to 22.
 */
public class FixTicketDataRecord extends Record{

	/**
	 * Shared length of header and data lines, ending with the mark at 209 to 210.
	 */
	private int RECORD_LEN = 210;

	/**
	 * 항목명 : 헤더시작마크
	 * 항목영문 : h_s_mark
	 */
	public final static int H_S_MARK = 0;

	/**
	 *	헤더구간시퀀스 1
	 */
	public final static int H_DATA_SEQNO1 = 1;

	/**
	 * 	헤더구간자료구분
	 */
	public final static int H_DATA_TYPE = 2;

	/**
	 * 	헤더구간시퀀스 2
	 */
	public final static int H_DATA_SEQNO2 = 3;

	/**
	 * 	헤더기본시퀀스 1
	 */
	public final static int H_SEQNO1 = 4;

	/**
	 * 	헤더영업소 ID
	 */
	public final static int H_FARE_OFFICE_ID = 5;

	/**
	 *	헤더연도
	 */
	public final static int H_YEAR = 6;

	/**
	 *	헤더월
	 */
	public final static int H_MONTH = 7;

	/**
	 *	헤더일
	 */
	public final static int H_DAY = 8;

	/**
	 *	헤더진출입구분
	 */
	public final static int H_IN_OUT_KBN = 9;

	/**
	 *	헤더수량
	 */
	public final static int H_IN_OUT_COUNT = 10;

	/**
	 *	예비
	 */
	public final static int H_RESERVED = 11;

	/**
	 * 항목명 : 헤더종료마크
	 * 항목영문 : h_e_mark
	 */
	public final static int H_E_MARK = 12;

	/**
	 * 항목명 : Data 시작마크
	 * 항목영문 : d_s_mark
	 */
	public final static int D_S_MARK = 13;

	/**
	 *	데이터구간시퀀스 1
	 */
	public final static int D_DATA_SEQNO1 = 14;

	/**
	 * 	데이터구간자료구분
	 */
	public final static int D_DATA_TYPE = 15;

	/**
	 * 	데이터구간시퀀스 2
	 */
	public final static int D_DATA_SEQNO2 = 16;

	/**
	 * 	데이터기본시퀀스 1
	 */
	public final static int D_SEQNO1 = 17;

	/**
	 *	데이터영업소 ID
	 */
	public final static int D_FARE_OFFICE_ID = 18;

	/**
	 *	데이터연도
	 */
	public final static int D_YEAR = 19;

	/**
	 *	데이터월
	 */
	public final static int D_MONTH = 20;

	/**
	 *	데이터일
	 */
	public final static int D_DAY = 21;

	/**
	 *	데이터진출입구분
	 */
	public final static int D_IN_OUT_KBN = 22;

	/**
	 *	데이터기본시퀀스
	 */
	public final static int D_SEQNO = 23;

	/**
	 *	데이터부스 ID
	 */
	public final static int D_BOOTH_ID = 24;

	/**
	 *	시작시퀀스
	 */
	public final static int D_STT_SEQNO = 25;

	/**
	 *	종료시퀀스
	 */
	public final static int D_END_SEQNO = 26;

	/**
	 *	수량
	 */
	public final static int D_IN_OUT_COUNT = 27;

	/**
	 *	비고
	 */
	public final static int D_REMARKS = 28;

	/**
	 *	영업소 일마감 여부
	 */
	public final static int D_DAY_END_PROCESS_FLAG = 29;

	/**
	 *	예비
	 */
	public final static int D_RESERVED = 30;

	/**
	 * 항목명 : Data 종료마크
	 * 항목영문 : d_e_mark
	 */
	public final static int D_E_MARK = 31;

	public FixTicketDataRecord(String record){
		this.record = record;
	}

	/**
	 * A header code used on a data line, or the reverse, still returns text, just from the other
	 * layout's positions. For example, getItem(H_IN_OUT_COUNT) and getItem(D_SEQNO) both read 32
	 * to 35.
	 */
	public String getItem(int ItemName) throws IllegalRecordException{
		switch(ItemName){
			case H_S_MARK : return getStringInLine(this.record, 0, 1);
			case H_DATA_SEQNO1 : return getStringInLine(this.record, 1, 10);
			case H_DATA_TYPE : return getStringInLine(this.record, 10, 11);
			case H_DATA_SEQNO2 : return getStringInLine(this.record, 11, 17);
			case H_SEQNO1 : return getStringInLine(this.record, 17, 20);
			case H_FARE_OFFICE_ID : return getStringInLine(this.record, 20, 22);
			case H_YEAR : return getStringInLine(this.record, 22, 26);
			case H_MONTH : return getStringInLine(this.record, 26, 28);
			case H_DAY : return getStringInLine(this.record, 28, 30);
			// This in/out flag takes two characters, 30 to 32, in both header and data. The fare
			// master and in/out amount layouts keep theirs in one character.
			case H_IN_OUT_KBN : return getStringInLine(this.record, 30, 32);
			case H_IN_OUT_COUNT : return getStringInLine(this.record, 32, 35);
			case H_RESERVED : return getStringInLine(this.record, 35, 209);
			case H_E_MARK : return getStringInLine(this.record, 209, 210);
			// Data fields repeat the header's positions up to D_IN_OUT_KBN and diverge from 32 on.
			case D_S_MARK : return getStringInLine(this.record, 0, 1);
			case D_DATA_SEQNO1 : return getStringInLine(this.record, 1, 10);
			case D_DATA_TYPE : return getStringInLine(this.record, 10, 11);
			case D_DATA_SEQNO2 : return getStringInLine(this.record, 11, 17);
			case D_SEQNO1 : return getStringInLine(this.record, 17, 20);
			case D_FARE_OFFICE_ID : return getStringInLine(this.record, 20, 22);
			case D_YEAR : return getStringInLine(this.record, 22, 26);
			case D_MONTH : return getStringInLine(this.record, 26, 28);
			case D_DAY : return getStringInLine(this.record, 28, 30);
			case D_IN_OUT_KBN : return getStringInLine(this.record, 30, 32);
			case D_SEQNO : return getStringInLine(this.record, 32, 35);
			case D_BOOTH_ID : return getStringInLine(this.record, 35, 37);
			// The start and end sequence numbers take 20 characters each, 37 to 57 and 57 to 77,
			// followed by a four-character count at 77 to 81.
			case D_STT_SEQNO : return getStringInLine(this.record, 37, 57);
			case D_END_SEQNO : return getStringInLine(this.record, 57, 77);
			case D_IN_OUT_COUNT : return getStringInLine(this.record, 77, 81);
			case D_REMARKS : return getStringInLine(this.record, 81, 201);
			case D_DAY_END_PROCESS_FLAG : return getStringInLine(this.record, 201, 202);
			case D_RESERVED : return getStringInLine(this.record, 202, 209);
			case D_E_MARK : return getStringInLine(this.record, 209, 210);
			// Codes outside 0 to 31 throw, with the code in the message.
			default : throw new IllegalRecordException("Cannot find item : " + ItemName);
		}
	}
}
