/*
 * Builds and parses an 84-character RFID usage line made of twelve consecutive text fields. The
 * building constructor stores its arguments as given, except the sequence number, which it
 * zero-fills to nine digits. getRecord then joins all twelve fields in order and throws unless
 * checkLength accepts the result against 84. getItem slices a line given to the string constructor
 * at fixed offsets, using codes 0 to 10 plus 99 for the first character.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

public class RfidUseDataRecord extends Record {
    /**
     * 99 lies outside the field codes 0 to 10, so it cannot clash with them; getItem maps it to
     * offset 0.
     */
    public static final int DATA_TYPE = 99;
    public static final int WORKER_ID = 0;
    public static final int FARE_OFFICE_ID = 1;
    public static final int BOOTH_ID = 2;
    public static final int YEAR = 3;
    public static final int MONTH = 4;
    public static final int DAY = 5;
    public static final int WORK_TIMES = 6;
    public static final int SEQNO = 7;
    public static final int RFID_KBN = 8;
    public static final int RFID_TAG1 = 9;
    public static final int RFID_TAG2 = 10;
    /**
     * Equals the sum of the field widths 1 + 6 + 2 + 2 + 4 + 2 + 2 + 6 + 9 + 2 + 24 + 24, which
     * are the same boundaries getItem uses.
     */
    protected static final int RECORD_LEN = 84;
    String sDataType;
    String sWorkerID;
    String sFareOfficeID;
    String sBoothID;
    String sYear;
    String sMonth;
    String sDay;
    String sWorkTimes;
    String nSeqNo;
    String sRfidKbn;
    String sRfidTag1;
    String sRfidTag2;
    
    
    /**
     * Parsing constructor: it sets only the inherited record and leaves the value fields null, so
     * objects made this way are for getItem.
     */
    public RfidUseDataRecord(String record) {
        this.record = record;
    }
    
    
    /**
     * Only nSeqNo is normalized here; for example, 123 becomes "000000123". Every other argument
     * must already have its exact slot width, such as four characters for sYear and twenty-four
     * for sRfidTag1.
     */
    public RfidUseDataRecord(String sDataType, String sWorkerID, String sFareOfficeID, String sBoothID, String sYear, String sMonth, String sDay, String sWorkTimes, int nSeqNo, String sRfidKbn, String sRfidTag1, String sRfidTag2) {
        super();
        this.sDataType = sDataType;
        this.sWorkerID = sWorkerID;
        this.sFareOfficeID = sFareOfficeID;
        this.sBoothID = sBoothID;
        this.sYear = sYear;
        this.sMonth = sMonth;
        this.sDay = sDay;
        this.sWorkTimes = sWorkTimes;
        this.nSeqNo = StringUtil.justify(false, String.valueOf(nSeqNo),"0", 9);
        this.sRfidKbn = sRfidKbn;
        this.sRfidTag1 = sRfidTag1;
        this.sRfidTag2 = sRfidTag2;
    }


    public String getItem(int itemName) throws IllegalRecordException {
        // End offsets are exclusive, since each case starts where the previous one ends. For
        // example, SEQNO reads 25 to 34, the nine digits the constructor zero-filled.
        switch (itemName) {
            case WORKER_ID:
                return getStringInLine(this.record,1,7);

            case FARE_OFFICE_ID:
                return getStringInLine(this.record,7,9);

            case BOOTH_ID:
                return getStringInLine(this.record,9,11);

            case YEAR:
                return getStringInLine(this.record,11,15);

            case MONTH:
                return getStringInLine(this.record,15,17);

            case DAY:
                return getStringInLine(this.record,17,19);

            case WORK_TIMES:
                return getStringInLine(this.record,19,25);

            case SEQNO:
                return getStringInLine(this.record,25,34);

            case RFID_KBN:
                return getStringInLine(this.record,34,36);

            case RFID_TAG1:
                return getStringInLine(this.record,36,60);

            case RFID_TAG2:
                return getStringInLine(this.record,60,84);

            case DATA_TYPE:
                return getStringInLine(this.record,0,1);

            default:
                throw new IllegalRecordException(
                        (new StringBuilder("Cannot find item : "))
                                .append(itemName)
                                .toString());
        }
    }

    
    public String getRecord() throws IllegalRecordException {
        // A null field is written as the text null by String.valueOf and StringBuilder.append
        // rather than raising an exception.
        String returnString = (new StringBuilder(String.valueOf(this.sDataType))).append(this.sWorkerID).append(this.sFareOfficeID).append(this.sBoothID).append(this.sYear).append(this.sMonth).append(this.sDay).append(this.sWorkTimes).append(this.nSeqNo).append(this.sRfidKbn).append(this.sRfidTag1).append(this.sRfidTag2).toString();
        // On failure, the exception reports the character count together with the whole line.
        if (checkLength(returnString, RECORD_LEN)) {
            return returnString;
        } else {
            throw new IllegalRecordException(
                    (new StringBuilder("Cannot create DATA record : ["))
                            .append(returnString.length())
                            .append("] ")
                            .append(returnString)
                            .toString());
        }
    }

}
