/*
 * Reads named fields from one fixed-width, 150-character booth information line. The constructor
 * only stores the line. getItem turns an item constant into a start and end offset pair and
 * extracts that slice through the inherited getStringInLine, so each field is cut out only when it
 * is asked for.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class BoothInfoDataRecord extends Record
{

    /**
     * Equals the end offset of E_MARK, the last field read by getItem.
     */
    private int RECORD_LEN = 150;

    /**
     * BoothInfoDataRecord 콘스트럭터 입니다.
     * 
     * @param record the fixed-length record line
     */
    public BoothInfoDataRecord(String record)
    {
        // No length or content check is done here.
        this.record = record;
    }

    public final static int S_MARK = 0;
    public final static int DATA_SEQNO1 = 1;
    public final static int DATA_TYPE = 2;
    public final static int DATA_SEQNO2 = 3;
    public final static int SERIAL_NO = 4;
    public final static int FARE_OFFICE_ID = 5;
    public final static int BOOTH_ID = 6;
    public final static int BOOTH_FULL_NAME = 7;
    public final static int BOOTH_ABB_NAME = 8;
    public final static int IN_OUT_KBN = 9;
    public final static int USE_YN = 10;
    public final static int IUD_KBN = 11;
    public final static int RESERVED = 12;
    public final static int E_MARK = 13;

    /**
     * Returns the field of the record for the given item.
     */
    public String getItem(int itemName)
        throws IllegalRecordException
    {

        // The offset pairs tile the line with no gaps, because each field starts where the one
        // before it ends: DATA_SEQNO1 is 1 to 10, DATA_TYPE 10 to 11, and BOOTH_FULL_NAME 24 to 84
        // spans 60 characters. A code outside 0 to 13 reaches the default branch and throws
        // IllegalRecordException.
        switch (itemName) {
        case S_MARK:
            return getStringInLine(this.record, 0, 1);
        case DATA_SEQNO1:
            return getStringInLine(this.record, 1, 10);
        case DATA_TYPE:
            return getStringInLine(this.record, 10, 11);
        case DATA_SEQNO2:
            return getStringInLine(this.record, 11, 17);
        case SERIAL_NO:
            return getStringInLine(this.record, 17, 20);
        case FARE_OFFICE_ID:
            return getStringInLine(this.record, 20, 22);
        case BOOTH_ID:
            return getStringInLine(this.record, 22, 24);
        case BOOTH_FULL_NAME:
            return getStringInLine(this.record, 24, 84);
        case BOOTH_ABB_NAME:
            return getStringInLine(this.record, 84, 124);
        case IN_OUT_KBN:
            return getStringInLine(this.record, 124, 125);
        case USE_YN:
            return getStringInLine(this.record, 125, 126);
        case IUD_KBN:
            return getStringInLine(this.record, 126, 127);            
        case RESERVED:
            return getStringInLine(this.record, 127, 149);
        case E_MARK:
            return getStringInLine(this.record, 149, 150);
        default:
            throw new IllegalRecordException("Cannot find item : " + itemName);
        }

    }
}
