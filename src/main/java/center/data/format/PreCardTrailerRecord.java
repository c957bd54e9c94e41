package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

/**
 * 신용승인 Trailer Record 
 **/
public class PreCardTrailerRecord extends Record {

    //record length
    private int RECORD_LEN = 300;

    private String record_type; /*record type (1)*/

    private String _totalNum; /*총레코드 (7)*/

    private String _purchaseNum; /*승인건수 (7)*/

    private String _purchaseAmount; /*승인금액 (13)*/

    private String _refuseNum; /*거절건수 (7)*/

    private String _refuseAmount; /*거절금액 (13)*/

    /** Data Field Implementation Constant **/
    public final static int RECORD_TYPE = 0;

    public final static int TOTAL_NUM = 1;

    public final static int PURCHASE_NUM = 2;

    public final static int PURCHASE_AMOUNT = 3;

    public final static int REFUSE_NUM = 4;

    public final static int REFUSE_AMOUNT = 5;

    /**
     *   PreCardTrailerRecord Class 생성자
     *     날자 1줄 구현용
     *     ex) New Data to Object Binding
     *     @param   record raw 자료
     **/
    public PreCardTrailerRecord(String record) {

        this.record = record;

    }

    /**
     *   PreCardTrailerRecord Class 생성자 
     *   필요정보만은 Object 만드는 경우에 사용
     **/
    public PreCardTrailerRecord(String record_type, long totalNum,
            long purchaseNum, long purchaseAmount, long refuseNum,
            long refuseAmount) {

        this.record_type = record_type;
        this._totalNum = String.valueOf(totalNum);
        this._purchaseNum = String.valueOf(purchaseNum);
        this._purchaseAmount = String.valueOf(purchaseAmount);
        this._refuseNum = String.valueOf(refuseNum);
        this._refuseAmount = String.valueOf(refuseAmount);

    }

    /**
     *   PreCardTrailerRecord record 조회하는 함수
     *   @param  None
     *   @return record 내용
     *   @exception IllegalRecordException
     **/
    public String getRecord() throws IllegalRecordException {

        // The layout is 1+7+7+13+7+13 = 48 characters of data, followed by 252 spaces to reach
        // 300. The offsets in getItem depend on these widths.
        String record = new StringBuffer(record_type).append(
                StringUtil.justify(false, _totalNum, "0", 7)).append(
                StringUtil.justify(false, _purchaseNum, "0", 7)).append(
                StringUtil.justify(false, _purchaseAmount, "0", 13)).append(
                StringUtil.justify(false, _refuseNum, "0", 7)).append(
                StringUtil.justify(false, _refuseAmount, "0", 13)).append(
                StringUtil.getString(' ', 252)).toString();

        // A count or amount with more digits than its column allows (for example over 13 digits
        // for an amount) gives a record that cannot be 300 long, so it is rejected here.
        if (checkLength(record, RECORD_LEN)) {
            return record;
        } else {
            throw new IllegalRecordException("Cannot create END record : ["
                    + record.length() + "] " + record);
        }
    }

    /**
     *   PreCardTrailerRecord 중 해당하는 Name 의 필드 값을 조회하는 함수
     *   @return 해당하는 필드값
     *   @param  itemName  조회하고자 하는 필드 이름
     *   @exception IllegalRecordException
     **/
    public String getItem(int itemName) throws IllegalRecordException {

        // Offsets are cumulative: type 0..1, total 1..8, purchase count 8..15, purchase amount
        // 15..28, refuse count 28..35, refuse amount 35..48.
        switch (itemName) {
        case RECORD_TYPE:
            return getStringInLine(record, 0, 1);

        case TOTAL_NUM:
            return getStringInLine(record, 1, 8);

        case PURCHASE_NUM:
            return getStringInLine(record, 8, 15);

        case PURCHASE_AMOUNT:
            return getStringInLine(record, 15, 28);

        case REFUSE_NUM:
            return getStringInLine(record, 28, 35);

        case REFUSE_AMOUNT:
            return getStringInLine(record, 35, 48);

        default:
            throw new IllegalRecordException("Cannot find item : " + itemName); // default : throw the exception.
        }
    }
}
