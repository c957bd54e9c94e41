/*
 * Reads named fields from one fixed-width, 150-character card join line. The constructor only
 * stores the line. getItem turns each item constant into a start and end offset pair and cuts that
 * slice with the inherited getStringInLine, so no field is read until a caller asks for it.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class CardJoinDataRecord extends Record
{

    /**
     * Equals the end offset of E_MARK, the last field in getItem.
     */
    private int RECORD_LEN = 150;

    /**
     * CardJoinDataRecord 콘스트럭터 입니다.
     * 
     * @param record the fixed-length record line
     */
    public CardJoinDataRecord(String record)
    {
        // The line is kept as given; nothing is checked here.
        this.record = record;
    }

    public final static int S_MARK = 0;
    public final static int DATA_SEQNO1 = 1;
    public final static int DATA_TYPE = 2;
    public final static int DATA_SEQNO2 = 3;    
    public final static int SEQNO = 4;
    public final static int FARE_OFFICE_ID = 5;
    public final static int JOIN_CHAIN_NO = 6;
    public final static int STT_DATE = 7;
    public final static int END_DATE = 8;
    public final static int COLLECT_ID = 9;
    public final static int ISSUER_ID = 10;
    public final static int JOIN_CHAIN_NAME = 11;    
    public final static int CARD_RATE = 12;
    public final static int REATE_AMOUNT = 13;
    public final static int USE_KBN = 14;
    public final static int RESERVED = 15;    
    public final static int E_MARK = 16;        

    /**
     * Returns the field of the record for the given item.
     */
    public String getItem(int itemName)
        throws IllegalRecordException
    {

        // Each field starts exactly where the one before it ends, from 0 up to 150. STT_DATE (42
        // to 50) and END_DATE (50 to 58) are 8 characters each, and JOIN_CHAIN_NAME takes the 60
        // characters from 67 to 127.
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
        case JOIN_CHAIN_NO:
            return getStringInLine(this.record, 22, 42);
        case STT_DATE:            
            return getStringInLine(this.record, 42, 50);
        case END_DATE:
            return getStringInLine(this.record, 50, 58);                        
        case COLLECT_ID:            
            return getStringInLine(this.record, 58, 60);
        case ISSUER_ID:
            return getStringInLine(this.record, 60, 67);
        case JOIN_CHAIN_NAME:            
            return getStringInLine(this.record, 67, 127);
        // CARD_RATE and REATE_AMOUNT are each 5 characters wide, 127 to 132 and 132 to 137.
        case CARD_RATE:
            return getStringInLine(this.record, 127, 132);            
        case REATE_AMOUNT:
            return getStringInLine(this.record, 132, 137);
        case USE_KBN:
            return getStringInLine(this.record, 137, 138);
        case RESERVED:
            return getStringInLine(this.record, 138, 149);
        case E_MARK:
            return getStringInLine(this.record, 149, 150);                        
        // A code outside the range 0 to 16 throws IllegalRecordException naming the code.
        default:
            throw new IllegalRecordException("Cannot find item : " + itemName);
        }

    }
}
