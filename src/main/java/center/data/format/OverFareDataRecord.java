/*
 * Reads named fields out of one fixed-width record of 280 positions: identity and vehicle data,
 * accumulated counts and amounts, and a block of refund details. The constructor keeps the raw
 * string. getItem turns each item code into a start/end pair for the inherited getStringInLine,
 * and WORKER_ID is built from two slices. Offsets run contiguously from 0 up to the end mark at
 * 279 to 280.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * 초과요금 레코드 포맷
 *
 * 초과요금 데이터레코드 포맷
 */
public class OverFareDataRecord extends Record {
    /**
     * 280 equals the end offset of E_MARK, the last field getItem reads.
     */
    private int RECORD_LEN = 280;

    /** 시작 마크 */
    public static final int S_MARK    = 0;
    /** 데이터 시퀀스번호 1 */
    public static final int DATA_SEQNO1      = 1;

    /** 데이터 구분  */
    public static final int DATA_TYPE    = 2;
    /** 데이터 시퀀스번호 2 */
    public static final int DATA_SEQNO2      = 3;

    /** 일련번호 */
    public static final int SERIAL_NO1    = 4;

    /** 수납원 ID */
    public static final int WORKER_ID      	    = 5;
    /** 요금소 ID */
    public static final int FARE_OFFICE_ID       = 6;
    /** 차로 ID  */
    public static final int BOOTH_ID     = 7;
    /** 년 */
    public static final int YEAR      	= 8;
    /** 월 */
    public static final int MONTH        = 9;
    /** 일 */
    public static final int DAY         = 10;
    /** 근무 시작시간 */
    public static final int WORK_STT_TIME 		    = 11;
    /** 근무 종료시간 */
    public static final int WORK_END_TIME 		    = 12;

    /** 초과요금 일련번호(설치기)*/
    public static final int OVERFARE_SEQNO    = 13;
    /** 운전자 성명, 업소명 */
    public static final int OWNER = 14;

    /** 차량번호 */
    public static final int CARS_NO       = 15;
    /** 면허번호 */
    public static final int RESIDENT_NO     = 16;

    /** 면허번호 발급일자  */
    public static final int RESIDENT_DATE  = 17;
    /** 누적초과회수 */
    public static final int OVERFARE_TIMES    = 18;
    /** 초과요금발행구분 */
    public static final int OVERFARE_KBN        	    = 19;


    /** 누적초과(발행) 금액  */
    public static final int OVERFARE_AMOUNT    = 20;
    /** 비고 */
    public static final int REMARKS   = 21;

    /** 환급구분 */
    public static final int REFUND_KBN = 22;
    /** 수납원ID */
    public static final int REFUND_WORKER_ID = 23;
    /** 요금소ID */
    public static final int REFUND_FARE_OFFICE_ID = 24;
    /** 차로ID */
    public static final int REFUND_BOOTH_ID = 25;
    /** 환급년 */
    public static final int REFUND_YEAR = 26;
    /** 환급월 */
    public static final int REFUND_MONTH = 27;
    /** 환급일 */
    public static final int REFUND_DAY = 28;
    /** 환급현금 */
    public static final int REFUND_TIMES = 29;
    /** 환급자 성명 */
    public static final int REFUND_OWNER = 30;
    /** 환급자 주민번호 */
    public static final int REFUND_COMMUMI = 31;
    /** 처리구분 */
    public static final int PROCESS_KBN = 32;
    /** 삭제여부 */
    public static final int DELETE_YN = 33;
    /** 예약 */
    public static final int RESERVED = 34;

    /** 종료 마크  */
    public static final int E_MARK    = 35;

    /**
     * 레코드 생성
     * 문자열로 부터 레코드 생성
     */
    public OverFareDataRecord(String record) {
        // Stores the line unchanged; its width and content are not checked until a field is read.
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
        switch(itemName) {
            case S_MARK  :		return getStringInLine(record, 0, 1);
            case DATA_SEQNO1 :	return getStringInLine(record, 1, 10);
            case DATA_TYPE :	return getStringInLine(record, 10, 11);
            case DATA_SEQNO2  :	    return getStringInLine(record, 11, 17);
            case SERIAL_NO1  :	return getStringInLine(record, 17, 20);

            // 요금소 ID(24~26) 뒤에 수납원 번호(20~24)를 붙여 반환
            case WORKER_ID  :
                // The result has 6 positions, 2 followed by 4: with 20 to 24 holding 1234 and 24
                // to 26 holding 05 it is 051234; positions 24 to 26 are also returned alone by
                // FARE_OFFICE_ID.
                return getStringInLine(record, 24, 26) + getStringInLine(record, 20, 24);
            case FARE_OFFICE_ID  :return getStringInLine(record, 24, 26);
            // From here on the common block sits 2 positions earlier than in OverCouponDataRecord:
            // booth at 26 to 28, year at 28 to 32, and the shift times end at 48 instead of 50.
            case BOOTH_ID  : 	return getStringInLine(record, 26, 28);
            case YEAR  : 		return getStringInLine(record, 28, 32);
            case MONTH  : 		return getStringInLine(record, 32, 34);
            case DAY  : 		return getStringInLine(record, 34, 36);
            case WORK_STT_TIME  :	return getStringInLine(record, 36, 42);
            case WORK_END_TIME  :	return getStringInLine(record, 42, 48);


            case OVERFARE_SEQNO  : return getStringInLine(record, 48, 50);
            case OWNER  : 	        return getStringInLine(record, 50, 80);
            case CARS_NO  :	        return getStringInLine(record, 80, 100);
            // RESIDENT_NO is 13 positions (100 to 113) and RESIDENT_DATE 8 (113 to 121).
            case RESIDENT_NO  :		return getStringInLine(record, 100, 113);

            case RESIDENT_DATE  :   return getStringInLine(record, 113, 121);
            case OVERFARE_TIMES  :  return getStringInLine(record, 121, 127);
            case OVERFARE_KBN   :   return getStringInLine(record, 127, 128);

            // OVERFARE_AMOUNT has only 5 positions (128 to 133), while REMARKS takes 60 (133 to
            // 193).
            case OVERFARE_AMOUNT  :	return getStringInLine(record, 128, 133);
            case REMARKS  :         return getStringInLine(record, 133, 193);
            case REFUND_KBN    :	return getStringInLine(record, 193, 194);
            // Refund fields 194 to 212 repeat worker, office, booth, year, month and day in widths
            // 6, 2, 2, 4, 2, 2, independent of the block at 20 to 36.
            case REFUND_WORKER_ID :	return getStringInLine(record, 194, 200);
            case REFUND_FARE_OFFICE_ID	   : return getStringInLine(record, 200, 202);

            case REFUND_BOOTH_ID  : return getStringInLine(record, 202, 204);
            case REFUND_YEAR  : 	return getStringInLine(record, 204, 208);
            case REFUND_MONTH  :	return getStringInLine(record, 208, 210);
            case REFUND_DAY  :		return getStringInLine(record, 210, 212);

            case REFUND_TIMES  :	return getStringInLine(record, 212, 216);
            case REFUND_OWNER  : 	return getStringInLine(record, 216, 246);
            // REFUND_COMMUMI spans 30 positions, 246 to 276.
            case REFUND_COMMUMI  :	return getStringInLine(record, 246, 276);
            case PROCESS_KBN  :		return getStringInLine(record, 276, 277);

            case DELETE_YN  :		return getStringInLine(record, 277, 278);
            // Only one reserved position remains (278 to 279), so a new field must narrow another
            // one or move the end mark.
            case RESERVED  :		return getStringInLine(record, 278, 279);
            case E_MARK  : 			return getStringInLine(record, 279, 280);
            // Codes outside 0 to 35 raise IllegalRecordException with the code in the message.
            default                :throw new IllegalRecordException("Cannot find item : "+itemName);
        }
    }
}
