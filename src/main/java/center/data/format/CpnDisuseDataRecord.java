/*
 * Reads named fields from one fixed-width, 200-character coupon disuse line. The constructor only
 * stores the line. getItem maps each item constant from 0 to 18 to a start and end offset pair and
 * extracts that slice with the inherited getStringInLine. Most of the line is RESERVED, because
 * the data fields end at offset 71.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class CpnDisuseDataRecord extends Record
{

    /**
     * Equals the end offset of E_MARK, the last slice in getItem.
     */
    private int RECORD_LEN = 200;

    /**
     * CpnDisuseDataRecord 콘스트럭터 입니다.
     * 
     * @param record the fixed-length record line
     */
    public CpnDisuseDataRecord(String record)
    {
        // The line is only stored here and is not checked.
        this.record = record;
    }

    public final static int S_MARK = 0;
    public final static int DATA_SEQNO1 = 1;
    public final static int DATA_TYPE = 2;
    public final static int DATA_SEQNO2 = 3;
    public final static int SEQNO = 4;
    public final static int FARE_OFFICE_ID = 5;
    public final static int DISUSE_DATE = 6;
    public final static int DISUSE_SEQNO = 7;
    public final static int COUPON_KBN = 8;
    public final static int FARE_YEAR = 9;
    public final static int FARE_MONTH = 10;
    public final static int FARE_DAY = 11;
    public final static int COUPON_COUNT = 12;
    public final static int DISUSE_PERSON = 13;
    public final static int DISUSE_COUNT = 14;
    public final static int K_COUPON_CNT = 15;
    public final static int K_DISUSE_CNT = 16;
    public final static int RESERVED = 17;
    public final static int E_MARK = 18;

    /**
     * Returns the field of the record for the given item.
     */
    public String getItem(int itemName)
        throws IllegalRecordException
    {

        // The slices follow one another with no gaps, each starting where the previous one ends,
        // from 0 up to 200.
        switch (itemName) {
        case S_MARK:
            return getStringInLine(this.record, 0, 1);
        case DATA_SEQNO1:
            return getStringInLine(this.record, 1, 10);
        case DATA_TYPE:
            return getStringInLine(this.record, 10, 11);
        case DATA_SEQNO2:
            return getStringInLine(this.record, 11, 17);
        case SEQNO:
            return getStringInLine(this.record, 17, 20);
        case FARE_OFFICE_ID:
            return getStringInLine(this.record, 20, 22);
        // DISUSE_DATE is 8 characters, 22 to 30, and DISUSE_SEQNO is the 2 characters after it.
        case DISUSE_DATE:
            return getStringInLine(this.record, 22, 30);
        case DISUSE_SEQNO:
            return getStringInLine(this.record, 30, 32);            
        case COUPON_KBN:            
            return getStringInLine(this.record, 32, 33);
        // FARE_YEAR, FARE_MONTH and FARE_DAY split 33 to 41 into 4, 2 and 2 characters.
        case FARE_YEAR:
            return getStringInLine(this.record, 33, 37);            
        case FARE_MONTH:
            return getStringInLine(this.record, 37, 39);
        case FARE_DAY:            
            return getStringInLine(this.record, 39, 41);
        // The count fields here are 5 characters each, and DISUSE_PERSON between them takes 10
        // characters, 46 to 56.
        case COUPON_COUNT:
            return getStringInLine(this.record, 41, 46);
        case DISUSE_PERSON:            
            return getStringInLine(this.record, 46, 56);
        case DISUSE_COUNT:
            return getStringInLine(this.record, 56, 61);
        case K_COUPON_CNT:
            return getStringInLine(this.record, 61, 66);
        case K_DISUSE_CNT:            
            return getStringInLine(this.record, 66, 71);
        // RESERVED is 128 characters, 71 to 199, leaving the last character for E_MARK.
        case RESERVED:
            return getStringInLine(this.record, 71, 199);
        case E_MARK:
            return getStringInLine(this.record, 199, 200);
        // Codes outside 0 to 18 throw IllegalRecordException with the code in the message.
        default:
            throw new IllegalRecordException("Cannot find item : " + itemName);
        }

    }
}
