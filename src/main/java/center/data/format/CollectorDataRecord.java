/*
 * Reads named fields from one fixed-width, 250-character collector line. The constructor only
 * stores the line. getItem maps each of the item constants 0 to 21 to a start and end offset pair
 * and extracts that slice with the inherited getStringInLine, so the line is cut up only as fields
 * are asked for.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class CollectorDataRecord extends Record
{

    /**
     * Equals the end offset of E_MARK, the last slice in getItem.
     */
    private int RECORD_LEN = 250;

    /**
     * CollectorDataRecord 콘스트럭터 입니다.
     * 
     * @param record the fixed-length record line
     */
    public CollectorDataRecord(String record)
    {
        // The line is stored as given, with no check on its length.
        this.record = record;
    }

    public final static int S_MARK = 0;
    public final static int DATA_SEQNO1 = 1;
    public final static int DATA_TYPE = 2;
    public final static int DATA_SEQNO2 = 3;    
    public final static int SEQNO = 4;
    public final static int WORKER_ID = 5;
    public final static int WORKER_SEQNO = 6;
    public final static int PASSWORD = 7;
    public final static int WORKER_NAME = 8;
    public final static int SHIFT = 9;
    public final static int RESIDENT_NO = 10;
    public final static int TEL_NO = 11;
    public final static int PCS_NO = 12;
    public final static int POST_NO1 = 13;
    public final static int POST_NO2 = 14;
    public final static int ADDRESS_NAME = 15;
    public final static int ADDRESS_NUMBER = 16;
    public final static int OFFICE_NAME = 17;
    public final static int WORK_END_YN = 18;
    public final static int IUD_KBN = 19;
    public final static int RESERVED = 20;
    public final static int E_MARK = 21;

    /**
     * Returns the field of the record for the given item.
     */
    public String getItem(int itemName)
        throws IllegalRecordException
    {

        // Every case starts where the previous one ends, so the slices cover 0 to 250 with no
        // gaps; changing the width of one field shifts all the fields after it.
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
        // WORKER_ID takes 6 characters, 20 to 26, and WORKER_SEQNO follows with 2 characters.
        case WORKER_ID:
            return getStringInLine(this.record, 20, 26);
        case WORKER_SEQNO:
            return getStringInLine(this.record, 26, 28);
        case PASSWORD:
            return getStringInLine(this.record, 28, 36);
        case WORKER_NAME:            
            return getStringInLine(this.record, 36, 46);
        case SHIFT:
            return getStringInLine(this.record, 46, 47);                        
        // RESIDENT_NO is 13 characters, 47 to 60, and TEL_NO and PCS_NO take 15 characters each.
        case RESIDENT_NO:            
            return getStringInLine(this.record, 47, 60);
        case TEL_NO:
            return getStringInLine(this.record, 60, 75);
        case PCS_NO:            
            return getStringInLine(this.record, 75, 90);
        // POST_NO1 and POST_NO2 are 4 characters each and sit next to each other, covering 90 to
        // 98.
        case POST_NO1:
            return getStringInLine(this.record, 90, 94);            
        case POST_NO2:
            return getStringInLine(this.record, 94, 98);
        // ADDRESS_NAME takes 60 characters, and ADDRESS_NUMBER and OFFICE_NAME take 40 characters
        // each.
        case ADDRESS_NAME:
            return getStringInLine(this.record, 98, 158);
        case ADDRESS_NUMBER:
            return getStringInLine(this.record, 158, 198);
        case OFFICE_NAME:
            return getStringInLine(this.record, 198, 238);
        case WORK_END_YN:
            return getStringInLine(this.record, 238, 239);            
        case IUD_KBN:
            return getStringInLine(this.record, 239, 240);                        
        // RESERVED takes 9 characters, 240 to 249, before the final E_MARK character.
        case RESERVED:
            return getStringInLine(this.record, 240, 249);                        
        case E_MARK:
            return getStringInLine(this.record, 249, 250);                        
        // Any code outside 0 to 21 throws IllegalRecordException.
        default:
            throw new IllegalRecordException("Cannot find item : " + itemName);
        }

    }
}
