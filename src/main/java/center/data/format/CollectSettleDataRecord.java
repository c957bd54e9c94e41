/*
 * Reads named fields from one fixed-width, 330-character collection settlement line. The
 * constructor only stores the line. getItem maps each of the 58 item constants, 0 to 57, to a
 * start and end offset pair and extracts that slice with the inherited getStringInLine. Every
 * field is read on its own except WORKER_ID, which is built from two slices. The slices cover the
 * line from 0 to 330 with no gaps or overlaps, apart from offsets 24 to 26, which are read by both
 * WORKER_ID and FARE_OFFICE_ID.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

public class CollectSettleDataRecord extends Record
{

    /**
     * Equals the end offset of E_MARK, the last field read by getItem.
     */
    private int RECORD_LEN = 330;

    /**
     * CollectSettleDataRecord 콘스트럭터 입니다.
     * 
     * @param record the fixed-length record line
     */
    public CollectSettleDataRecord(String record)
    {
        // Only stores the line; its length is not checked here.
        this.record = record;
    }

    /**
     * The item codes run from 0 to 57 without gaps, and getItem has one case for each code.
     */
    public final static int S_MARK = 0;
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
    public final static int WORK_STT_TIME = 11;
    public final static int WORK_END_TIME = 12;
    public final static int EXEMPTION_QUANTITY = 13;
    public final static int CASH_QUANTITY = 14;
    public final static int COUPON_QUANTITY = 15;
    public final static int NONPAYMENT_QUANTITY = 16;
    public final static int CARD_BEFORE_QUANTITY = 17;
    public final static int CARD_AFTER_QUANTITY = 18;
    public final static int COUPON_SALE_QUANTITY = 19;
    public final static int TOTAL_INCOME = 20;
    public final static int CASH_INCOME = 21;
    public final static int CARD_BEFORE_INCOME = 22;
    public final static int CARD_AFTER_INCOME = 23;
    public final static int COUPON_INCOME = 24;
    public final static int COUPON_SALE = 25;
    public final static int DEPOSIT_PAY = 26;
    public final static int CREDIT_PAY = 27;
    public final static int OVERFARE_IN_AMOUNT = 28;
    public final static int OVERFARE_OUT_AMOUNT = 29;
    public final static int OVERCOUPON_COUNT = 30;
    public final static int COUPON_RETURN_COUNT = 31;
    public final static int NOTE_QUANTITY = 32;
    public final static int NOTE_INCOME = 33;
    public final static int FARE_ADJUST_YN = 34;

    public final static int CASH_Q = 35;
    public final static int COUPON_Q = 36;
    public final static int CARD_SUN_Q = 37;
    public final static int CARD_WHO_Q = 38;
    public final static int COUPON_SALE_Q = 39;
    public final static int K_CASH_INCOME = 40;
    public final static int CARD_SUN_INCOME = 41;
    public final static int CARD_WHO_INCOME = 42;
    public final static int COUPON_SALE_INCOME = 43;

    public final static int OVERCOUPON_CNT = 44;
    public final static int COUPON_RET_CNT = 45;

    public final static int NOTE_Q = 46;
    public final static int K_NOTE_INCOME = 47;
    public final static int REPAY_CNT = 48;
    public final static int REPAY_AMOUNT = 49;
    public final static int C_AMPM = 50;
    public final static int OTHER_SEQNO = 51;
    
    public final static int SALE_CARD_Q = 52;
    public final static int SALE_CARD_M = 53;
    public final static int K_SALE_CARD_Q = 54;
    public final static int K_SALE_CARD_M = 55;
    public final static int RESERVED = 56;
    public final static int E_MARK = 57;

    /**
     * Returns the field of the record for the given item.
     */
    public String getItem(int itemName)
        throws IllegalRecordException
    {

        // The start offset of each case matches the end offset of the case before it, so moving
        // one boundary means changing the next field as well.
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
        // Offsets 20 to 24 are read only here: with "0123" at 20 to 24 and "05" at 24 to 26 the
        // result is "050123", six characters, with the later slice placed first.
        case WORKER_ID:
            // fare office id followed by the worker number
            return getStringInLine(this.record, 24, 26) + getStringInLine(this.record, 20, 24);
        // The same two-character slice that forms the start of WORKER_ID.
        case FARE_OFFICE_ID:
            return getStringInLine(this.record, 24, 26);
        case BOOTH_ID:
            return getStringInLine(this.record, 26, 28);
        // YEAR, MONTH and DAY together take 28 to 36 (4 + 2 + 2 characters), and the two work
        // times after them take 6 characters each.
        case YEAR:
            return getStringInLine(this.record, 28, 32);
        case MONTH:
            return getStringInLine(this.record, 32, 34);
        case DAY:
            return getStringInLine(this.record, 34, 36);
        case WORK_STT_TIME:
            return getStringInLine(this.record, 36, 42);
        case WORK_END_TIME:
            return getStringInLine(this.record, 42, 48);
        // Quantity and count fields in this block are 5 characters wide, and money fields from
        // TOTAL_INCOME onward are 9 wide, for example 83 to 92.
        case EXEMPTION_QUANTITY:
            return getStringInLine(this.record, 48, 53);
        case CASH_QUANTITY:
            return getStringInLine(this.record, 53, 58);
        case COUPON_QUANTITY:
            return getStringInLine(this.record, 58, 63);
        case NONPAYMENT_QUANTITY:
            return getStringInLine(this.record, 63, 68);
        case CARD_BEFORE_QUANTITY:
            return getStringInLine(this.record, 68, 73);            
        case CARD_AFTER_QUANTITY:
            return getStringInLine(this.record, 73, 78);
        case COUPON_SALE_QUANTITY:
            return getStringInLine(this.record, 78, 83);
        case TOTAL_INCOME:
            return getStringInLine(this.record, 83, 92);
        case CASH_INCOME:
            return getStringInLine(this.record, 92, 101);
        case CARD_BEFORE_INCOME:
            return getStringInLine(this.record, 101, 110);
        case CARD_AFTER_INCOME:
            return getStringInLine(this.record, 110, 119);
        case COUPON_INCOME:
            return getStringInLine(this.record, 119, 128);
        case COUPON_SALE:
            return getStringInLine(this.record, 128, 137);
        case DEPOSIT_PAY:
            return getStringInLine(this.record, 137, 146);
        case CREDIT_PAY:
            return getStringInLine(this.record, 146, 155);
        case OVERFARE_IN_AMOUNT:
            return getStringInLine(this.record, 155, 164);
        case OVERFARE_OUT_AMOUNT:
            return getStringInLine(this.record, 164, 173);
        case OVERCOUPON_COUNT:
            return getStringInLine(this.record, 173, 178);
        case COUPON_RETURN_COUNT:
            return getStringInLine(this.record, 178, 183);
        case NOTE_QUANTITY:
            return getStringInLine(this.record, 183, 188);
        case NOTE_INCOME:
            return getStringInLine(this.record, 188, 197);
        // A single character at 197; the block that starts at CASH_Q follows directly at 198.
        case FARE_ADJUST_YN:
            return getStringInLine(this.record, 197, 198);

        // This block uses the same widths, 5 for quantities and 9 for amounts, and runs from 198
        // to 259.
        case CASH_Q:
            return getStringInLine(this.record, 198, 203);
        case COUPON_Q:
            return getStringInLine(this.record, 203, 208);
        case CARD_SUN_Q:
            return getStringInLine(this.record, 208, 213);
        case CARD_WHO_Q:
            return getStringInLine(this.record, 213, 218);
        case COUPON_SALE_Q:
            return getStringInLine(this.record, 218, 223);
        case K_CASH_INCOME:
            return getStringInLine(this.record, 223, 232);
        case CARD_SUN_INCOME:
            return getStringInLine(this.record, 232, 241);
        case CARD_WHO_INCOME:
            return getStringInLine(this.record, 241, 250);
        case COUPON_SALE_INCOME:
            return getStringInLine(this.record, 250, 259);

        // OVERCOUPON_CNT and COUPON_RET_CNT take 5 characters each, from 259 to 269.
        case OVERCOUPON_CNT:
            return getStringInLine(this.record, 259, 264);
        case COUPON_RET_CNT:
            return getStringInLine(this.record, 264, 269);

        case NOTE_Q:
            return getStringInLine(this.record, 269, 274);
        case K_NOTE_INCOME:
            return getStringInLine(this.record, 274, 283);
        // REPAY_CNT is 5 characters and REPAY_AMOUNT is 9, covering 283 to 297.
        case REPAY_CNT:
            return getStringInLine(this.record, 283, 288);
        case REPAY_AMOUNT:
            return getStringInLine(this.record, 288, 297);

        // C_AMPM and OTHER_SEQNO are single characters at 297 and 298.
        case C_AMPM:
            return getStringInLine(this.record, 297, 298);
        case OTHER_SEQNO:
            return getStringInLine(this.record, 298, 299);

        // Each quantity here is only 3 characters wide and each amount 8 wide, so this block runs
        // from 299 to 321.
        case SALE_CARD_Q:
            return getStringInLine(this.record, 299, 302);
        case SALE_CARD_M:
            return getStringInLine(this.record, 302, 310);
        case K_SALE_CARD_Q:
            return getStringInLine(this.record, 310, 313);
        case K_SALE_CARD_M:
            return getStringInLine(this.record, 313, 321);
        // RESERVED takes 8 characters, leaving only offset 329 for E_MARK.
        case RESERVED:
            return getStringInLine(this.record, 321, 329);

        case E_MARK:
            return getStringInLine(this.record, 329, 330);
        // A code outside 0 to 57 throws IllegalRecordException with the code in its message.
        default:
            throw new IllegalRecordException("Cannot find item : " + itemName);
        }

    }
}
