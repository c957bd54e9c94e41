/*
 * Reads a 170-character refund-information line by slicing fixed spans out of the raw text held in
 * the inherited record field. The constructor only stores the line, and getItem maps a numeric
 * code from 0 to 26 to one span. With no getRecord, this class parses lines and never builds them.
 * RECORD_LEN is set to 170, matching where the last span ends, but it is private and nothing here
 * reads it.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * 환불 정보 Data Record
 */
public class RepayInfoDataRecord extends Record {
    //record length
    private int RECORD_LEN = 170;

    /**
     *RepayInfoDataRecord Operation
     **/
    // Data Field Implementation Constant
    public final static int S_MARK = 0;

    /**
     * DATA_SEQNO1, DATA_SEQNO2 and DATA_SEQNO3 are three separate spans of 9, 6 and 9 characters,
     * starting at offsets 1, 11 and 44.
     */
    public final static int DATA_SEQNO1 = 1;

    public final static int DATA_TYPE = 2;

    public final static int DATA_SEQNO2 = 3;

    public final static int SEQNO = 4;

    public final static int WORKER_ID = 5;

    public final static int FARE_OFFICE_ID = 6;

    public final static int BOOTH_ID = 7;

    public final static int YEAR = 8;

    public final static int MONTH = 9;

    public final static int DAY = 10;

    public final static int WORK_TIMES = 11;

    public final static int DATA_SEQNO3 = 12;

    public final static int CAR_TYPE_ID = 13;

    public final static int COLLECT_ID = 14;

    public final static int WORK_STT_TIME = 15;

    public final static int WORK_END_TIME = 16;

    public final static int IN_OUT_KBN = 17;

    public final static int LEVY_AMOUNT = 18;

    public final static int CAR_NO = 19;

    public final static int DAY_END_FLAG = 20;

    public final static int MONTH_END_FLAG = 21;

    public final static int NOTE_KBN = 22;

    public final static int NOTE_REMARKS = 23;

    public final static int REPAY_KBN = 24;

    public final static int RESERVED = 25;

    public final static int E_MARK = 26;

    /**
     * RepayInfoDataRecord 생성자
     * 한줄의 data string를 생성
     */
    public RepayInfoDataRecord(String record) {
        // The line is stored as given, with no length or content check, so getItem relies on the
        // caller supplying a full 170-character line.
        this.record = record;
    }

    /**
     * 자료 조회함수
     * @param itemName
     * @return
     * @throws IllegalRecordException
     */
    public String getItem(int itemName) throws IllegalRecordException {
        // Spans run contiguously from 0 to 170, each end equal to the next start. S_MARK and
        // E_MARK take the first and last single positions, and NOTE_REMARKS at 98 to 158 is the
        // widest span, at 60 characters.
        switch (itemName) {
        case S_MARK:
            return getStringInLine(record, 0, 1);

        case DATA_SEQNO1:
            return getStringInLine(record, 1, 10);

        case DATA_TYPE:
            return getStringInLine(record, 10, 11);

        case DATA_SEQNO2:
            return getStringInLine(record, 11, 17);

        case SEQNO:
            return getStringInLine(record, 17, 20);

        case WORKER_ID:
            return getStringInLine(record, 20, 26);

        case FARE_OFFICE_ID:
            return getStringInLine(record, 26, 28);

        case BOOTH_ID:
            return getStringInLine(record, 28, 30);

        // The date is held as three spans, YEAR at 30 to 34, MONTH at 34 to 36 and DAY at 36 to
        // 38, each read by its own code.
        case YEAR:
            return getStringInLine(record, 30, 34);

        case MONTH:
            return getStringInLine(record, 34, 36);

        case DAY:
            return getStringInLine(record, 36, 38);

        case WORK_TIMES:
            return getStringInLine(record, 38, 44);

        case DATA_SEQNO3:
            return getStringInLine(record, 44, 53);

        case CAR_TYPE_ID:
            return getStringInLine(record, 53, 54);

        case COLLECT_ID:
            return getStringInLine(record, 54, 56);

        case WORK_STT_TIME:
            return getStringInLine(record, 56, 62);

        case WORK_END_TIME:
            return getStringInLine(record, 62, 68);

        case IN_OUT_KBN:
            return getStringInLine(record, 68, 69);

        case LEVY_AMOUNT:
            return getStringInLine(record, 69, 75);

        // CAR_NO is 20 characters wide here, unlike the 14-character car number span in the
        // credit-approval data record.
        case CAR_NO:
            return getStringInLine(record, 75, 95);

        case DAY_END_FLAG:
            return getStringInLine(record, 95, 96);

        case MONTH_END_FLAG:
            return getStringInLine(record, 96, 97);

        case NOTE_KBN:
            return getStringInLine(record, 97, 98);

        case NOTE_REMARKS:
            return getStringInLine(record, 98, 158);

        case REPAY_KBN:
            return getStringInLine(record, 158, 159);

        // RESERVED covers offsets 159 to 169, leaving only the final position, 169, for E_MARK.
        case RESERVED:
            return getStringInLine(record, 159, 169);

        case E_MARK:
            return getStringInLine(record, 169, 170);

        // Any code outside 0 to 26 throws instead of returning a span.
        default:
            throw new IllegalRecordException("Cannot find item : " + itemName); // default : throw the exception.
        }
    }
}
