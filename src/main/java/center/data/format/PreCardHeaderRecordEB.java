package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

/**
 * 신용승인 Header Record 
 **/
public class PreCardHeaderRecordEB extends Record {

    //record length
    private int RECORD_LEN = 300;

    private String record_type; /*record type   (1)*/

    private String fileMakeDay; /*file make date (8)*/

    /** Data Field Implementation Constant **/
    public final static int FILEMAKEDAY = 1;

    /**
     *   PreCardHeaderRecordEB Class 생성자
     *     날자 1줄 구현용
     *     ex) New Data to Object Binding
     *     @param   record raw 자료
     **/
    public PreCardHeaderRecordEB(String record) {

        this.record = record;

    }

    /**
     *   PreCardHeaderRecordEB Class 생성자 
     *   필요정보만은 Object 만드는 경우에 사용
     **/
    public PreCardHeaderRecordEB(String record_type, String fileMakeDay) {

        this.record_type = record_type;
        this.fileMakeDay = fileMakeDay;

    }

    /**
     *   PreCardHeaderRecordEB record 조회하는 함수
     *   @param  None
     *   @return record 내용
     *   @exception IllegalRecordException
     **/
    public String getRecord() throws IllegalRecordException {

        // This assumes record_type is 1 character and fileMakeDay is 8: 1+8+291 = 300. Any other
        // lengths fail the check below.
        String record = new StringBuffer(record_type).append(fileMakeDay)
                .append(StringUtil.getString(' ', 291)).toString();

        if (checkLength(record, RECORD_LEN)) {
            return record;
        } else {
            throw new IllegalRecordException(
                    "Cannot create HEADER record : [" + record.length()
                            + "] " + record);
        }
    }

    /**
     *   PreCardHeaderRecordEB 중 해당하는 Name 의 필드 값을 조회하는 함수
     *   @return 해당하는 필드값
     *   @param  itemName  조회하고자 하는 필드 이름
     *   @exception IllegalRecordException
     **/
    public String getItem(int itemName) throws IllegalRecordException {

        switch (itemName) {
        case FILEMAKEDAY:
            // The file date occupies positions 1..9, right after the 1-character record type.
            return getStringInLine(record, 1, 9);

        default:
            throw new IllegalRecordException("Cannot find item : " + itemName); // default : throw the exception.
        }
    }
}
