/*
 * Maps one 300-character credit-approval data line to and from its fixed-width fields. To read a
 * line, pass it to the one-argument constructor and slice out single fields with getItem by
 * numeric code. To write a line, pass values to the many-argument constructor and call getRecord,
 * which pads each field, inserts two blank slots and trailing filler, and throws unless the
 * inherited checkLength accepts the result for RECORD_LEN. Reading uses the inherited record field
 * and writing uses the private fields, so an object supports the direction that matches the
 * constructor that made it.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

/**
 * 신용승인 Data Record 
 */
public class PreCardDataRecordEB extends Record {

    //record length
    private int RECORD_LEN = 300;

    /**
     * Appended to the line as given, with no padding, so it must be exactly one character or every
     * later offset read by getItem shifts.
     */
    private String record_type; /*record type (1)*/

    private String seqno; /*일련번호 (7)*/

    private String transaction_id; /*거래고유번호(20)*/

    private String branch_id; /*사업자번호(7)*/

    private String terminal_id; /*단말기 번호 (9)*/

    private String sam_id; /*sam-id (16)*/

    private String sam_seqno; /*sam일련번호(10)*/

    private String card_no; /*카드번호(20)*/

    private String card_seqno; /*카드일련번호(10)*/

    private String sTradeGubun; /*거래구분(3)*/

    /**
     * Held as decimal text although the constructor takes a long; getRecord fills it with '0' to
     * 10 characters, like the other amount fields.
     */
    private String before_amount; /*거래전금액(10)*/

    private String levy_amount; /*거래금액(10)*/

    private String remaind_amount; /*거래후금액(10)*/

    /**
     * Filled with spaces rather than '0' to 14 characters in getRecord, so a short value leaves
     * blanks inside the span.
     */
    private String trade_time; /*거래일시(14)*/

    private String algorithm_id; /*알고리즘ID(3)*/

    private String key_version; /*key버전(3)*/

    private String e_cash_identifier; /*카드구분자(3)*/

    private String sam_tot_seqno; /*누적충전일련번호(10)*/

    private String sam_collect_cnt; /*사용된충전거래횟수(5)*/

    private String sam_tot_amount; /*사용된누적충전금액(10)*/

    /**
     * Justified with '0' fill in getRecord even though the constructor takes it as text.
     */
    private String sign_value; /*전자서명(Reserved)(10)*/

    private String after_kbn; /*거래완료구분(1)*/

    private String person_code; /*발행기관(2)*/

    /**
     * Justified with flag false and space fill, while after_kbn, the other one-character field,
     * uses '0' fill.
     */
    private String hsm_status; /*HSM상태정보(1)*/

    private String alias_no; /*별칭번호(Reserved)(10)*/

    private String issue_id; /*SAM 발행일련번호(7)*/

    private String sam_tot_cnt; /*SAM거래횟수(10)*/

    /**
     * Last data field written by getRecord; it ends at offset 249, and the rest of the line is
     * filler.
     */
    private String car_no; /*카드에 저장된 차량 번호(14)*/

    /** Data Field Implementation Constant **/
    public final static int RECORD_TYPE = 1;

    public final static int SEQNO = 2;

    public final static int TRANSACTION_ID = 3;

    public final static int BRANCH_ID = 4;

    public final static int TERMINAL_ID = 5;

    /**
     * Has no backing field: getRecord writes 8 spaces in this slot, offsets 44 to 52, so only a
     * line parsed from input can carry a value here.
     */
    public final static int POS_DATE = 6;

    /**
     * Also has no backing field; getRecord fills offsets 52 to 57 with 5 spaces.
     */
    public final static int POS_PRINT = 7;

    public final static int SAM_ID = 8;

    public final static int SAM_SEQNO = 9;

    public final static int CARD_NO = 10;

    public final static int CARD_SEQNO = 11;

    public final static int STRADEGUBUN = 12;

    public final static int BEFORE_AMOUNT = 13;

    public final static int LEVY_AMOUNT = 14;

    public final static int REMAIND_AMOUNT = 15;

    public final static int TRADE_TIME = 16;

    public final static int ALGORITHM_ID = 17;

    public final static int KEY_VERSION = 18;

    public final static int E_CASH_IDENTIFIER = 19;

    public final static int SAM_TOT_SEQNO = 20;

    public final static int SAM_COLLECT_CNT = 21;

    public final static int SAM_TOT_AMOUNT = 22;

    public final static int SIGN_VALUE = 23;

    public final static int AFTER_KBN = 24;

    public final static int PERSON_CODE = 25;

    public final static int HSM_STATUS = 26;

    public final static int ALIAS_NO = 27;

    public final static int ISSUE_ID = 28;

    public final static int SAM_TOT_CNT = 29;

    public final static int CAR_NO = 30;

    /**
     * Has no backing field; offsets 249 to 263 lie inside the 51 spaces getRecord appends, so
     * lines this class builds yield blanks here.
     */
    public final static int REFUSE_TIME = 31;

    /**
     * Offsets 263 to 266 are likewise inside the trailing filler of built lines.
     */
    public final static int REFUSE_CODE = 32;

    /**
     *   PreCardDataRecordEB Class 생성자
     *     날자 1줄 구현용
     *     ex) New Data to Object Binding
     *     @param   record raw 자료
     **/
    public PreCardDataRecordEB(String record) {

        // Only the raw line is kept and the private fields stay null, so getRecord cannot be used
        // on an object made this way, because new StringBuffer(null) throws NullPointerException.
        // The line's length is not checked here.
        this.record = record;

    }

    /**
     *   PreCardDataRecordEB Class 생성자 
     *   필요정보만은 Object 만드는 경우에 사용
     **/
    public PreCardDataRecordEB(String record_type, long seqno,
            String transaction_id, String branch_id, String terminal_id,
            String sam_id, long sam_seqno, String card_no, long card_seqno,
            String sTradeGubun, long before_amount, long levy_amount,
            long remaind_amount, String trade_time, String algorithm_id,
            String key_version, String e_cash_identifier, long sam_tot_seqno,
            long sam_collect_cnt, long sam_tot_amount, String sign_value,
            String after_kbn, String person_code, String hsm_status,
            String alias_no, String issue_id, long sam_tot_cnt, String car_no
    ) {

        // Numeric arguments become decimal text through String.valueOf; for example, seqno 42
        // becomes "42", which getRecord later fills with '0' to 7 characters. The inherited record
        // field is not set here, so getItem does not see these values.
        this.record_type = record_type;
        this.seqno = String.valueOf(seqno);
        this.transaction_id = transaction_id;
        this.branch_id = branch_id;
        this.terminal_id = terminal_id;
        this.sam_id = sam_id;
        this.sam_seqno = String.valueOf(sam_seqno);
        this.card_no = card_no;
        this.card_seqno = String.valueOf(card_seqno);
        this.sTradeGubun = sTradeGubun;
        this.before_amount = String.valueOf(before_amount);
        this.levy_amount = String.valueOf(levy_amount);
        this.remaind_amount = String.valueOf(remaind_amount);
        this.trade_time = trade_time;
        this.algorithm_id = algorithm_id;
        this.key_version = key_version;
        this.e_cash_identifier = e_cash_identifier;
        this.sam_tot_seqno = String.valueOf(sam_tot_seqno);
        this.sam_collect_cnt = String.valueOf(sam_collect_cnt);
        this.sam_tot_amount = String.valueOf(sam_tot_amount);
        this.sign_value = sign_value;
        this.after_kbn = after_kbn;
        this.person_code = person_code;
        this.hsm_status = hsm_status;
        this.alias_no = alias_no;
        this.issue_id = issue_id;
        this.sam_tot_cnt = String.valueOf(sam_tot_cnt);
        this.car_no = car_no;

    }

    /**
     *   PreCardDataRecordEB record 조회하는 함수
     *   @param  None
     *   @return record 내용
     *   @exception IllegalRecordException
     **/
    public String getRecord() throws IllegalRecordException {
        // Append order must match the offsets in getItem. Each justify call fits a value to the
        // width in its field comment, the 8 and 5 blank blocks fill the POS_DATE and POS_PRINT
        // slots, and 51 spaces run from offset 249 to 300. Example: 1 + 7 + 20 + 7 + 9 = 44
        // characters end terminal_id, which is exactly where POS_DATE begins.
        String record = new StringBuffer(record_type).append(
                StringUtil.justify(false, seqno, "0", 7)).append(
                StringUtil.justify(true, transaction_id, " ", 20)).append(
                StringUtil.justify(true, branch_id, " ", 7)).append(
                StringUtil.justify(true, terminal_id, " ", 9)).append(
                StringUtil.getString(' ', 8)).append(
                StringUtil.getString(' ', 5)).append(
                StringUtil.justify(true, sam_id, " ", 16)).append(
                StringUtil.justify(false, sam_seqno, "0", 10)).append(
                StringUtil.justify(true, card_no, " ", 20)).append(
                StringUtil.justify(false, card_seqno, "0", 10)).append(
                StringUtil.justify(true, sTradeGubun, " ", 3)).append(
                StringUtil.justify(false, before_amount, "0", 10)).append(
                StringUtil.justify(false, levy_amount, "0", 10)).append(
                StringUtil.justify(false, remaind_amount, "0", 10)).append(
                StringUtil.justify(true, trade_time, " ", 14)).append(
                StringUtil.justify(true, algorithm_id, "0", 3)).append(
                StringUtil.justify(true, key_version, "0", 3)).append(
                StringUtil.justify(true, e_cash_identifier, "0", 3)).append(
                StringUtil.justify(false, sam_tot_seqno, "0", 10)).append(
                StringUtil.justify(false, sam_collect_cnt, "0", 5)).append(
                StringUtil.justify(false, sam_tot_amount, "0", 10)).append(
                StringUtil.justify(true, sign_value, "0", 10)).append(
                StringUtil.justify(false, after_kbn, "0", 1)).append(
                StringUtil.justify(true, person_code, " ", 2)).append(
                StringUtil.justify(false, hsm_status, " ", 1)).append(
                StringUtil.justify(false, alias_no, " ", 10)).append(
                StringUtil.justify(false, issue_id, " ", 7)).append(
                StringUtil.justify(false, sam_tot_cnt, "0", 10)).append(
                StringUtil.justify(false, car_no, " ", 14))
                .append(StringUtil.getString(' ', 51)).toString();

        // The built line is returned only when the inherited checkLength accepts it for
        // RECORD_LEN, 300; any other outcome throws IllegalRecordException with the line attached.
        if (checkLength(record, RECORD_LEN)) {
            return record;
        } else {
            // The message reports getBytes().length, the byte count in the platform default
            // charset, which differs from the character count when the line holds non-ASCII text
            // such as Korean.
            throw new IllegalRecordException(
                    "Cannot create DATA record : [" + record.getBytes().length
                            + "] " + record);
        }
    }

    /**
     *   PreCardDataRecordEB 중 해당하는 Name 의 필드 값을 조회하는 함수
     *   @return 해당하는 필드값
     *   @param  itemName  조회하고자 하는 필드 이름
     *   @exception IllegalRecordException
     **/
    public String getItem(int itemName) throws IllegalRecordException {

        // Each case reads a fixed span of the raw line from the one-argument constructor. The
        // spans are contiguous, each end equal to the next start, and their widths match
        // getRecord; for example, SEQNO at 1 to 8 covers the 7 characters after the one-character
        // type.
        switch (itemName) {
        case RECORD_TYPE:
            return getStringInLine(record, 0, 1);

        case SEQNO:
            return getStringInLine(record, 1, 8);

        case TRANSACTION_ID:
            return getStringInLine(record, 8, 28);

        case BRANCH_ID:
            return getStringInLine(record, 28, 35);

        case TERMINAL_ID:
            return getStringInLine(record, 35, 44);

        case POS_DATE:
            return getStringInLine(record, 44, 52);

        case POS_PRINT:
            return getStringInLine(record, 52, 57);

        case SAM_ID:
            return getStringInLine(record, 57, 73);

        case SAM_SEQNO:
            return getStringInLine(record, 73, 83);

        case CARD_NO:
            return getStringInLine(record, 83, 103);

        case CARD_SEQNO:
            return getStringInLine(record, 103, 113);

        case STRADEGUBUN:
            return getStringInLine(record, 113, 116);

        case BEFORE_AMOUNT:
            return getStringInLine(record, 116, 126);

        case LEVY_AMOUNT:
            return getStringInLine(record, 126, 136);

        case REMAIND_AMOUNT:
            return getStringInLine(record, 136, 146);

        case TRADE_TIME:
            return getStringInLine(record, 146, 160);

        case ALGORITHM_ID:
            return getStringInLine(record, 160, 163);

        case KEY_VERSION:
            return getStringInLine(record, 163, 166);

        case E_CASH_IDENTIFIER:
            return getStringInLine(record, 166, 169);

        case SAM_TOT_SEQNO:
            return getStringInLine(record, 169, 179);

        case SAM_COLLECT_CNT:
            return getStringInLine(record, 179, 184);

        case SAM_TOT_AMOUNT:
            return getStringInLine(record, 184, 194);

        case SIGN_VALUE:
            return getStringInLine(record, 194, 204);

        case AFTER_KBN:
            return getStringInLine(record, 204, 205);

        case PERSON_CODE:
            return getStringInLine(record, 205, 207);

        case HSM_STATUS:
            return getStringInLine(record, 207, 208);

        case ALIAS_NO:
            return getStringInLine(record, 208, 218);

        case ISSUE_ID:
            return getStringInLine(record, 218, 225);

        case SAM_TOT_CNT:
            return getStringInLine(record, 225, 235);

        case CAR_NO:
            // Last span that a built line fills from a field; everything after offset 249 is
            // filler on lines made by getRecord.
            return getStringInLine(record, 235, 249);

        case REFUSE_TIME:
            return getStringInLine(record, 249, 263);

        case REFUSE_CODE:
            return getStringInLine(record, 263, 266);

        default:
            // Any code outside 1 to 32 ends here, including 0, which this class does not use.
            throw new IllegalRecordException("Cannot find 263 "  + 266 + "item : " + itemName); // default : throw the exception.
        }
    }
}
