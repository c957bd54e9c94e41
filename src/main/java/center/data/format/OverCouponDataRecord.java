/*
 * Reads named fields out of one fixed-width text line of 280 positions that can hold one of three
 * layouts: a header, a detail and a cash-amount line. The constructor keeps the string as given.
 * getItem maps an item code to a start/end pair and passes it to the inherited getStringInLine.
 * The three code groups (0 to 20, 21 to 50, 51 to 68) share one leading layout up to position 50
 * and the end mark at 279 to 280, and differ only in between. getItem never inspects the line to
 * see which layout it holds, so the caller must choose codes that match the kind of line.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * 초과쿠폰 레코드 포맷
 *
 * 초과쿠폰 데이터레코드 포맷
 */
public class OverCouponDataRecord extends Record {
    /**
     * Total width 280, which equals the end offset of the end mark that closes each of the three
     * layouts.
     */
    private int RECORD_LEN = 280;

    /** 초과요금 유무 헤더 USE */
        /** 시작 마크 */
		public final static int H_S_MARK    = 0;
		/** 데이터 시퀀스번호 1*/
		public final static int H_DATA_SEQNO1  = 1;
        /** 데이터 구분  */
		public final static int H_DATA_TYPE    = 2;
		/** 데이터 시퀀스번호 2 */
		public final static int H_DATA_SEQNO2  = 3;

        /** 일련번호 */
		public final static int H_SEQNO1 = 4;

        /** 수납원 ID */
		public final static int H_WORKER_ID = 5;
        /** 요금소 ID */
		public final static int H_FARE_OFFICE_ID = 6;
        /** 차로 ID  */
		public final static int H_BOOTH_ID = 7;
        /** 년 */
		public final static int H_YEAR = 8;
        /** 월 */
		public final static int H_MONTH = 9;
        /** 일 */
		public final static int H_DAY = 10;
        /** 근무 시작시간 */
		public final static int H_WORK_STT_TIME = 11;
        /** 근무 종료시간 */
		public final static int H_WORK_END_TIME = 12;

        /** 초과요금 발행매수 */
		public final static int H_OVERCOUPON_COUNT = 13;
        /** 쿠폰반납 매수 */
		public final static int H_COUPON_RETURN_COUNT = 14;
        /** 쿠폰폐기 매수 */
		public final static int H_COUPON_DISUSE_COUNT = 15;

        /** 면제권 초과요금 매수 */
		public final static int H_K_OVERCOUPON_CNT = 16;
        /** 면제권 반납 매수 */
		public final static int H_K_COUPON_RET_CNT = 17;
        /** 면제권 폐기 매수 */
		public final static int H_K_COUPON_DISUSE_CNT = 18;

        /** 예약 */
		public final static int H_RESERVED = 19;
        /** 종료 마크  */
		public final static int H_E_MARK = 20;

	/** 초과쿠폰 디테일(쿠폰 or 카드) */
        /** 시작 마크 */
		public final static int D_S_MARK    = 21;
		/** 데이터 시퀀스번호 1 */
		public final static int D_DATA_SEQNO1  = 22;
        /** 데이터 구분  */
		public final static int D_DATA_TYPE    = 23;
		/** 데이터 시퀀스번호 2 */
		public final static int D_DATA_SEQNO2  = 24;

        /** 일련번호 */
		public final static int D_SEQNO1 = 25;

        /** 수납원 ID */
		public final static int D_WORKER_ID = 26;
        /** 요금소 ID */
		public final static int D_FARE_OFFICE_ID = 27;
        /** 차로 ID  */
		public final static int D_BOOTH_ID = 28;
        /** 년 */
		public final static int D_YEAR = 29;
        /** 월 */
		public final static int D_MONTH = 30;
        /** 일 */
		public final static int D_DAY = 31;
        /** 근무 시작시간 */
		public final static int D_WORK_STT_TIME = 32;
        /** 근무 종료시간 */
		public final static int D_WORK_END_TIME = 33;

        /** 일련번호 */
		public final static int D_SEQNO = 34;
        /** 초과요금발행시간 */
		public final static int D_FARE_TIME = 35;
        /** 면제권 초과요금 여부 */
		public final static int D_OVER_KBN = 36;
        /** 쿠폰반납 / 반자비 쿠폰번호  */
		public final static int D_COUPON_COUNT = 37;
        /** 차량번호 */
		public final static int D_CAR_NO = 38;
        /** 차종명 */
		public final static int D_CARS_TYPE_NAME = 39;
        /** 성명 / 업소명  */
		public final static int D_OWNER = 40;
        /** 휴대폰번호 */
		public final static int D_TEL_NO = 41;
        /** 비고 */
		public final static int D_REMARKS = 42;
        /** 입력구분 */
		public final static int D_INPUT_KBN = 43;
        /** 쿠폰번호 */
		public final static int D_COUPON_NO = 44;
        /** 면제권 반납 / 반자비 반납처리일자  */
		public final static int D_RETURN_DATE = 45;
        /** 반환자  */
		public final static int D_RETURN_PERSON = 46;
        /** 면제권 반납 / 반자비 반납처리 삭제 여부  */
		public final static int D_DELETE_YN = 47;
        /** 면제권 폐기  */
		public final static int D_C_REPAY_KBN = 48;
        /** 예약 */
		public final static int D_RESERVED = 49;
        /** 종료 마크  */
		public final static int D_E_MARK = 50;

	/** 금액(현금) */
        /** 시작 마크 */
		public final static int C_S_MARK    = 51;
		/** 데이터 시퀀스번호 1  */
		public final static int C_DATA_SEQNO1  = 52;
        /** 데이터 구분  */
		public final static int C_DATA_TYPE    = 53;
		/** 데이터 시퀀스번호 2 */
		public final static int C_DATA_SEQNO2  = 54;

        /** 일련번호 */
		public final static int C_SEQNO1  = 55;

        /** 수납원 ID */
		public final static int C_WORKER_ID = 56;
        /** 요금소 ID */
		public final static int C_FARE_OFFICE_ID = 57;
        /** 차로 ID  */
		public final static int C_BOOTH_ID = 58;
        /** 년 */
		public final static int C_YEAR = 59;
        /** 월 */
		public final static int C_MONTH = 60;
        /** 일 */
		public final static int C_DAY = 61;
        /** 근무 시작시간 */
		public final static int C_WORK_STT_TIME = 62;
        /** 근무 종료시간 */
		public final static int C_WORK_END_TIME = 63;

        /** 일련번호  */
		public final static int C_SEQNO    = 64;
        /** 쿠폰번호 */
		public final static int C_COUPON_NO  = 65;
        /** 차량 구분 */
		public final static int C_MINI_CAR_KBN    = 66;
        /** 예약 */
		public final static int C_RESERVED    = 67;
        /** 종료 마크  */
		public final static int C_E_MARK    = 68;

	/**
	 * 레코드 생성
	 * 문자열로 부터 레코드 생성
	 */
	public OverCouponDataRecord(String record) {
		// Only stores the string in the inherited record field; no length or layout check happens
		// here, so a short or malformed line is first met when getItem reads it.
		this.record = record;
	}

	/**
     * 항목 추출
     *
     * @return item 해당항목
     * @exception  IllegalRecordException 레코드 포맷 에러
     */
	public String    getItem(int itemName)
    throws IllegalRecordException {
		// Each case passes a start and an end offset, and within a group the end of one field
		// equals the start of the next, so changing one width means shifting every later pair in
		// that group.
		switch(itemName) {
			/** 초과요금 유무 마크 헤더 */
			case H_S_MARK  :		return getStringInLine(record, 0, 1);
			// Positions 0 to 50 are laid out the same for header, detail and cash lines; for
			// instance H_WORKER_ID, D_WORKER_ID and C_WORKER_ID all read the 6 positions from 20
			// to 26.
			case H_DATA_SEQNO1 :	return getStringInLine(record, 1, 10);
			case H_DATA_TYPE :		return getStringInLine(record, 10, 11);
			case H_DATA_SEQNO2  :	return getStringInLine(record, 11, 17);
			case H_SEQNO1  :		return getStringInLine(record, 17, 20);

			case H_WORKER_ID  :		return getStringInLine(record, 20, 26);
			case H_FARE_OFFICE_ID  :return getStringInLine(record, 26, 28);
			case H_BOOTH_ID  : 		return getStringInLine(record, 28, 30);
			// Year takes 4 positions (30 to 34), month and day 2 each, and the shift start and end
			// times 6 each (38 to 44 and 44 to 50).
			case H_YEAR  : 			return getStringInLine(record, 30, 34);
			case H_MONTH  : 		return getStringInLine(record, 34, 36);
			case H_DAY  : 			return getStringInLine(record, 36, 38);
			case H_WORK_STT_TIME  :	return getStringInLine(record, 38, 44);
			case H_WORK_END_TIME  : return getStringInLine(record, 44, 50);

			// Header-only part: six counts of 5 positions each fill 50 to 80.
			case H_OVERCOUPON_COUNT  : return getStringInLine(record, 50, 55);
			case H_COUPON_RETURN_COUNT  : return getStringInLine(record, 55, 60);
			case H_COUPON_DISUSE_COUNT  : return getStringInLine(record, 60, 65);

			case H_K_OVERCOUPON_CNT  : return getStringInLine(record, 65, 70);
			case H_K_COUPON_RET_CNT :	return getStringInLine(record, 70, 75);
			case H_K_COUPON_DISUSE_CNT  : return getStringInLine(record, 75, 80);

			// The header's reserved block is its widest field, 199 positions from 80 to 279, so
			// past 80 only the end mark carries header data.
			case H_RESERVED  :		return getStringInLine(record, 80, 279);
			case H_E_MARK  : 		return getStringInLine(record, 279, 280);

			/** 초과쿠폰 데이터 디테일 */
			case D_S_MARK  :		return getStringInLine(record, 0, 1);
			case D_DATA_SEQNO1 :	return getStringInLine(record, 1, 10);
			case D_DATA_TYPE :		return getStringInLine(record, 10, 11);
			case D_DATA_SEQNO2  :	return getStringInLine(record, 11, 17);
			case D_SEQNO1  :		return getStringInLine(record, 17, 20);

			case D_WORKER_ID  :		return getStringInLine(record, 20, 26);
			case D_FARE_OFFICE_ID  :return getStringInLine(record, 26, 28);
			case D_BOOTH_ID  : 		return getStringInLine(record, 28, 30);
			case D_YEAR  : 			return getStringInLine(record, 30, 34);
			case D_MONTH  : 		return getStringInLine(record, 34, 36);
			case D_DAY  : 			return getStringInLine(record, 36, 38);
			case D_WORK_STT_TIME  :	return getStringInLine(record, 38, 44);
			case D_WORK_END_TIME  :	return getStringInLine(record, 44, 50);

			// Detail lines use position 50 onward differently from headers; for example D_CAR_NO
			// reads 64 to 84 (20 positions), which on a header line falls inside its reserved
			// block, so a detail code asked of a header line returns reserved-area text rather
			// than an exception.
			case D_SEQNO  :		    return getStringInLine(record, 50, 52);
			case D_FARE_TIME :		return getStringInLine(record, 52, 58);
			case D_OVER_KBN  :		return getStringInLine(record, 58, 59);
			case D_COUPON_COUNT  :	return getStringInLine(record, 59, 64);
			case D_CAR_NO  :		return getStringInLine(record, 64, 84);
			case D_CARS_TYPE_NAME  :return getStringInLine(record, 84, 124);
			case D_OWNER  : 		return getStringInLine(record, 124, 154);
			case D_TEL_NO  : 		return getStringInLine(record, 154, 169);
			// D_REMARKS is the longest detail field, 60 positions from 169 to 229.
			case D_REMARKS  : 		return getStringInLine(record, 169, 229);

			case D_INPUT_KBN  :	    return getStringInLine(record, 229, 230);
			case D_COUPON_NO  :		return getStringInLine(record, 230, 250);
			case D_RETURN_DATE  :  	return getStringInLine(record, 250, 258);
			case D_RETURN_PERSON  : return getStringInLine(record, 258, 268);
			case D_DELETE_YN  : 		return getStringInLine(record, 268, 269);

			case D_C_REPAY_KBN  : return getStringInLine(record, 269, 270);
			// The detail reserved area is only 9 positions (270 to 279), so a new detail field
			// must take room from here and keep the end mark at 279.
			case D_RESERVED  : 		return getStringInLine(record, 270, 279);
			case D_E_MARK  : 		return getStringInLine(record, 279, 280);

			/** 금액 디테일 */
			case C_S_MARK  :		return getStringInLine(record, 0, 1);
			case C_DATA_SEQNO1 :	return getStringInLine(record, 1, 10);
			case C_DATA_TYPE :		return getStringInLine(record, 10, 11);
			case C_DATA_SEQNO2  :	return getStringInLine(record, 11, 17);
			case C_SEQNO1  :		return getStringInLine(record, 17, 20);

			case C_WORKER_ID  :		return getStringInLine(record, 20, 26);
			case C_FARE_OFFICE_ID  :return getStringInLine(record, 26, 28);
			case C_BOOTH_ID  : 		return getStringInLine(record, 28, 30);
			case C_YEAR  : 			return getStringInLine(record, 30, 34);
			case C_MONTH  : 		return getStringInLine(record, 34, 36);
			case C_DAY  : 			return getStringInLine(record, 36, 38);
			case C_WORK_STT_TIME  :	return getStringInLine(record, 38, 44);
			case C_WORK_END_TIME  :	return getStringInLine(record, 44, 50);

			case C_SEQNO  :		    return getStringInLine(record, 50, 52);
			// Cash lines hold a 20-position coupon number at 52 to 72, the same width as
			// D_COUPON_NO but at a different place (230 to 250 on detail lines).
			case C_COUPON_NO  :		return getStringInLine(record, 52, 72);
			case C_MINI_CAR_KBN  :	return getStringInLine(record, 72, 73);
			// The cash reserved block runs from 73 to 279, 206 positions.
			case C_RESERVED  :	   	return getStringInLine(record, 73, 279);
			case C_E_MARK  :		return getStringInLine(record, 279, 280);

			// Any code outside 0 to 68 lands here; the message carries only the numeric code, not
			// the line text.
			default                :throw new IllegalRecordException("Cannot find item : "+itemName);
		}
	}

}
