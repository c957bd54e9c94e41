/*
 * Builds a fixed-layout RF card transaction file in the send directory and records it in the
 * file-history table. execute opens a pooled connection with auto-commit off, writes a header
 * record, takes a date range from getSendBaseDate that runs from the oldest flagged day up to the
 * previous day, streams the matching rows into data records through writeDataRecord, and then
 * writes a trailer from the counters those rows built up. The counter fields are shared state:
 * writeDataRecord fills them, and writeTrailerRecord and the closing log read them, so the header,
 * data, trailer order must hold. After the history row is committed, runProcedure calls a stored
 * procedure over the same range.
 */
package center.data;

import center.dao.CenterTransDAO;
import center.data.format.RfCardDataRecord;
import center.data.format.RfCardHeaderRecord;
import center.data.format.RfCardTrailerRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;
import com.exception.AppException;
import com.exception.IllegalRecordException;
import com.resources.data.Info;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*******************************************************************************
 *
 * 프로그램 개요  : 선불카드 정리과 뱅크 연동 처리 프로그램
 *
 *                  RF카드 거래 데이터를 bank 연동 데이터 파일로 만든다.
 *
 * 메소드 목록
 *    execute()
 *    writeHeaderRecord()
 *    writeTrailerRecord()
 *    getSendBaseDate()
 *    writeDataRecord()
 *    insertFileInfo()
 *    runProcedure()
 *
 *******************************************************************************/
public class MakePurchaseRF extends FileWorker {
    /**
     * Stored as FILE_KIND_ID in the history row; execute spells the same two letters literally in
     * the file name prefix, so both must change together.
     */
    public static final String FILE_KIND_CODE = "WI"; // 데이터 종류코드

    // 총목록 셀렉트 건수
    private long nTotCount = 0;
    /**
     * Progress is logged each time nWriteCount reaches a multiple of this, e.g. after 10000 and
     * 20000 written records.
     */
    public static final int LOG_COUNT = 10000;

    /**
     * Stays null until execute derives it from the process name, just before insertFileInfo reads
     * it.
     */
    private String sCreater = null; // 파일생성자

    // 결재카드통계
    private long nPurchaseCount = 0;
    /**
     * Sum of levy_amount over every selected row, since writeDataRecord counts each row as a
     * purchase.
     */
    private long nPurchaseAmount = 0;
    /**
     * No method here changes the cancel figures, so the trailer and the log carry 0 for them.
     */
    private long nCancelCount = 0;
    private long nCancelAmount = 0;

    /**
     * Built on the same connection, so the history insert is committed or rolled back together
     * with the rest of execute's transaction.
     */
    CenterTransDAO commonDAO = null;

    /**
     * 실행 메소드
     *
     */
    @Override
    public void execute() throws Exception {
        String sFileName = null;
        String sPrcsName = "MakePurchaseRF";
        try {
            logger.logInfo(sPrcsName + " is started");

            // 전송파일 디렉토리 명
            String sFileDir = config.getProperty("carddata.send");

            // 파일명 : 데이터종류+SF+TODAY(앞 4자리 제외)
            sFileName = "WISF" + TODAY.substring(4);

            // The name is WISF followed by TODAY without its first four characters; for an
            // eight-character TODAY that leaves its last four.
            logger.logInfo(".... file name : " + sFileName);

            // get connection from pool
            conn = getConnection();
            // The history row is committed only after the whole file has been written, and it is
            // rolled back if any step throws.
            conn.setAutoCommit(false);

            commonDAO = new CenterTransDAO(conn);

            // 파일생성
            outFile = new FileStreamParser();
            // The target directory comes from the carddata.send property; the file stays open
            // until the finally block closes it.
            outFile.openWriteFile(new File(sFileDir, sFileName));

            // 전송파일 해더레코드 생성
            writeHeaderRecord();

            // 데이터선정
            String[] sDates = getSendBaseDate(); //from_date to_date
            // If no range row comes back, both ends fall back to TODAY.
            if (sDates == null) {
                sDates = new String[2];
                sDates[0] = TODAY;
                sDates[1] = TODAY;
            }
            logger.logInfo(".... Select Date : " + sDates[0] + " ~ " + sDates[1]);

            // 데이터 Row생성
            writeDataRecord(sDates[0], sDates[1]);

            // 전송파일 Trailer Record 생성
            writeTrailerRecord();

            // 생성자 셋팅
            if (sPrcsName.length() <= 10) {
                sCreater = sPrcsName;
            } else {
                // "MakePurchaseRF" has 14 characters, so the creator is cut to "MakePurcha".
                sCreater = sPrcsName.substring(0, 10);
            }

            // 파일 정보에 등록
            insertFileInfo(sFileDir, sFileName);

            // 커밋
            conn.commit();

            // 결과정보 로그
            logger.logInfo("----------------------------------");
            // Both counters are inherited and are raised once per row in writeDataRecord.
            logger.logInfo(".... DB Select  Count : " + nSelectCount);
            logger.logInfo(".... File Write Count : " + nWriteCount);
            logger.logInfo("----------------------------------");
            logger.logInfo(".... Total    Count  : " + nTotCount);
            logger.logInfo(".... Purchase Count  : " + nPurchaseCount);
            logger.logInfo(".... Purchase Amount : " + nPurchaseAmount);
            logger.logInfo(".... Cancel   Count  : " + nCancelCount);
            logger.logInfo(".... Cancel   Amount : " + nCancelAmount);

            // 집계 프로시져 콜
            logger.logInfo(".. procedure call ");
            // Called only after the commit, with the same range that bounded the file's rows.
            runProcedure(sDates[0], sDates[1]);

            logger.logInfo(sPrcsName + " is ended");

        } catch (Exception e) {
            // Rollback errors are swallowed so that the original exception is the one rethrown.
            try {
                if (conn != null) {
                    conn.rollback();
                }
            } catch(Exception ee) {}
            // Errors are logged here and passed on to the caller.
            logger.logFail(sPrcsName + " process is failed");
            logger.logTrace(e);
            throw e;
        } finally {
            // The file and then the connection are closed on success and on failure; close errors
            // are ignored.
            try {
                if (outFile != null) {
                    outFile.closeFile();
                }
            } catch(Exception e) {}
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch(Exception e) {}
        }
    }

    /**
     * 파일의 해더레코드 생성
     *
     * @return 성공여부
     * @exception IllegalRecordException, AppException
     */
    public boolean writeHeaderRecord() throws IllegalRecordException, AppException {
        // The header holds only the type code "H" and TODAY; RfCardHeaderRecord builds the layout.
        RfCardHeaderRecord record = new RfCardHeaderRecord("H", TODAY);
        outFile.writeData(record.getRecord());
        return true;
    }

    /**
     * 파일의 트레일러 레코드 생성
     *
     * @return 성공여부
     * @exception IllegalRecordException, AppException
     */
    public boolean writeTrailerRecord() throws IllegalRecordException, AppException {
        // Must run after writeDataRecord, because it reads the totals that loop accumulated.
        RfCardTrailerRecord record = new RfCardTrailerRecord("T",
                                                            nTotCount,
                                                            nPurchaseCount,
                                                            nPurchaseAmount,
                                                            nCancelCount,
                                                            nCancelAmount);
        outFile.writeData(record.getRecord());
        return true;
    }

    /**
     * 전송해야 하는 날짜 리스트를 가져온다.(FROM ~ TO)
     *
     * @return 전송해야 하는 날짜 !
     * @exception SQLException
     */
    private String[] getSendBaseDate()
            throws SQLException, IllegalRecordException, AppException {
        String[] sReturn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // FROM is the oldest day of any row flagged '1', with no collect code filter, while TO is
        // always the day before sysdate in yyyymmdd form; with no flagged rows, FROM comes back
        // null.
        try {
            // TO 는 전일자
            String sQuery =
                " select min(YEAR||MONTH||DAY), " +
                "        to_char(sysdate-1,'yyyymmdd') " +
                " from   rf_terminal_info rf " +
                " where  trans_file_create_yn = '1' ";

            pstmt = conn.prepareStatement(sQuery);
            rs = pstmt.executeQuery();

            // The aggregate yields a single row, read as FROM and TO.
            if (rs.next()) {
                sReturn = new String[2];
                sReturn[0] = rs.getString(1);   // FROM
                sReturn[1] = rs.getString(2);   // TO
            }
            // No data records exist yet at this point, so this logs the count before
            // writeDataRecord runs.
            logger.logInfo(".... File Write Count : " + nWriteCount);
        } finally {
            if (null != pstmt) {
                try {
                    pstmt.close();
                } catch (Exception e) {}
            }
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
        }
        return sReturn;
    }

    /**
     * 정산파일 데이터 레코드생성 Main 부분 !
     *
     * @param sFromDate
     * @param sToDate
     * @return 성공여부
     * @exception SQLException, IllegalRecordException, AppException
     */
    private boolean writeDataRecord(String sFromDate, String sToDate)
            throws SQLException, IllegalRecordException, AppException {
        PreparedStatement pstmt = null;
        ResultSet         rs = null;

        // nvl supplies a blank or 0 for most nullable columns, so the getString and getLong calls
        // below see defaults instead of nulls; the collect codes 22 and 24 select the rows for
        // this file, and rownum gives each one its sequence number in fetch order.
        try {
            // 데이터정리해서 파일 생성
            String sQuery =
                " select rownum seqno, " +
                "        rf.WORKER_ID || rf.BOOTH_ID || fare.IN_OUT_KBN  transaction_id, " +
                "        DECODE(rf.FARE_OFFICE_ID, '01', '1000010', '03', '1000011', '') branch_id, " +
                "        nvl(rf.terminal_id, ' ') terminal_id, " +
                "        nvl(rf.sam_id, ' ') sam_id, " +
                "        nvl(rf.sam_seqno, 0) sam_seqno, " +
                "        rf.card_no, " +
                "        nvl(rf.card_seqno, 0) card_seqno, " +
                "        nvl(rf.before_amount, 0) before_amount, " +
                "        rf.LEVY_AMOUNT, " +
                "        rf.remaind_amount, " +
                "        rf.YEAR || rf.MONTH || rf.DAY || rf.work_times trade_time, " +
                "        nvl(rf.algorithm_id, ' ') algorithm_id, " +
                "        nvl(rf.key_version, ' ') key_version, " +
                "        nvl(rf.E_CASH_IDENTIFIER, ' ') E_CASH_IDENTIFIER, " +
                "        nvl(rf.SAM_TOT_SEQNO, 0) SAM_TOT_SEQNO, " +
                "        nvl(rf.SAM_COLLECT_CNT, 0) SAM_COLLECT_CNT, " +
                "        nvl(rf.SAM_TOT_AMOUNT, 0) SAM_TOT_AMOUNT, " +
                "        nvl(rf.SIGN_VALUE, ' ') SIGN_VALUE, " +
                "        nvl(rf.AFTER_KBN, ' ') AFTER_KBN, " +
                "        nvl(rf.PERSON_CODE, ' ') PERSON_CODE, " +
                "        nvl(fare.CAR_NO, ' ') CAR_NO, " +
                "        TRIM(nvl(rf.ALIAS_NO, ' ')) ALIAS_NO, " +
                "        TRIM(nvl(rf.ZIPGE_ID, ' ')) ZIPGE_ID, " +
                "        TRIM(nvl(rf.ISSUE_ID, ' ')) ISSUE_ID, " +
                "        DECODE(rf.FARE_OFFICE_ID, '01', '\ufffd\ufffd\ufffd\ufffd1\u0223\ufffd\u0373\ufffd', DECODE(rf.FARE_OFFICE_ID,'03', '\ufffd\ufffd\ufffd\ufffd3\u0223\ufffd\u0373\ufffd', '')) use_place, " +
                "        DECODE(fare.IN_OUT_KBN, '1', '\ufffd\ufffd\ufffd\ufffd','2', '\ufffd\ufffd\ufffd\ufffd','') use_place_detail " +
                " from   rf_terminal_info rf, fare_terminal_info fare " +
                " where  rf.WORKER_ID      = fare.WORKER_ID " +
                " and  rf.FARE_OFFICE_ID = fare.FARE_OFFICE_ID " +
                " and  rf.BOOTH_ID       = fare.BOOTH_ID " +
                " and  rf.YEAR           = fare.YEAR " +
                " and  rf.MONTH          = fare.MONTH " +
                " and  rf.DAY            = fare.DAY " +
                " and  rf.WORK_TIMES     = fare.WORK_TIMES " +
                " and  rf.SEQNO          = fare.SEQNO " +
                " and  rf.YEAR || rf.MONTH || rf.DAY  between ? and ? " +
                " and  rf.trans_file_create_yn = '1' " +
                " and  rf.COLLECT_ID     in ('22','24') ";

            // The from and to dates are bound to the inclusive between clause in that order.
            int iParam = 1;
            pstmt = conn.prepareStatement(sQuery);
            pstmt.setString(iParam++, sFromDate);
            pstmt.setString(iParam++, sToDate);

            rs = pstmt.executeQuery();

            // Each row raises the total and purchase counts by one and adds its levy_amount to the
            // purchase amount.
            while (rs.next()) {

                // 카드 통계 합계 작업
                nTotCount++;
                nPurchaseCount++;
                nPurchaseAmount += rs.getLong("levy_amount");

                nSelectCount++;

                // The query turns a null CAR_NO into a blank, so indexOf here never meets null.
                String sCarNo = rs.getString("car_no");
                // A plate such as "12X3456" or "??" is replaced by a single blank, and the record
                // then carries no car number.
                if(sCarNo.indexOf("?") >=0 || sCarNo.indexOf("X") >=0) {    // 차량번호 물음표 또는 X가 들어가는 경우 차량번호 없음 처리
                    sCarNo = " ";
                }
                // 파일에 레코드 생성
                RfCardDataRecord record = new RfCardDataRecord(
                               "D",
                               rs.getLong("seqno"),
                               rs.getString("transaction_id"),
                               rs.getString("branch_id"),
                               rs.getString("terminal_id"),
                               rs.getString("sam_id"),
                               rs.getLong("sam_seqno"),
                               rs.getString("card_no"),
                               rs.getLong("card_seqno"),
                               rs.getLong("levy_amount"),
                               rs.getLong("remaind_amount"),
                               rs.getString("trade_time"),
                               rs.getString("after_kbn"),
                               rs.getString("person_code"),
                               sCarNo,
                               rs.getString("alias_no"),
                               rs.getString("zipge_id"),
                               rs.getString("issue_id"),
                               rs.getString("use_place"),
                               rs.getString("use_place_detail"));

                // The record is written before nWriteCount is raised, so the counter reflects only
                // records that were written successfully.
                outFile.writeData(record.getRecord());
                nWriteCount++;

                if (nWriteCount % LOG_COUNT == 0) {
                    logger.logInfo(".... File Write Count : " + nWriteCount);
                }
            }

            // The final count is logged even when it is not a multiple of LOG_COUNT.
            logger.logInfo(".... File Write Count : " + nWriteCount);

            return true;

        } finally {
            // The statement and result set are closed whether or not the loop fails.
            if (null != pstmt) {
                try {
                    pstmt.close();
                } catch (Exception e) {}
            }
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * 데이터 처리 테이블에 데이터 처리로그 삽입 <br>
     * File Table의 정보 Insert
     *
     * @param String sFileDir    파일경로
     * @param String sFileName   파일명
     * @exception SQLException, Exception
     */
    private void insertFileInfo(String sFileDir, String sFileName) throws SQLException, Exception
    {
        // Every value here is fixed except the date, directory, name and creator; the transfer
        // flag starts as N and the office code as TM.
        Info transInfo = new Info();
        transInfo.setString("FILE_KIND_ID",      FILE_KIND_CODE);
        transInfo.setString("FORMAT_DATE",       TODAY);
        transInfo.setString("FARE_OFFICE_ID",    "TM");
        transInfo.setString("FILE_TRANS_KBN",    "S");
        transInfo.setString("FILE_TRANS_YN",     "N");
        transInfo.setString("DATA_PROCESS_KBN",  "9");
        transInfo.setString("DIR_NAME",          sFileDir);
        transInfo.setString("FILE_NAME",         sFileName);
        // Relies on sCreater, which execute sets just before this call.
        transInfo.setString("CREATER",           sCreater);
        // Query Call
        commonDAO.insertFileTransHistory(transInfo);
    }

    /**
     * SP_CARD_TRANS_WHOBUL 프로시져 수행
     *
     * @param sFromDate    파일기준일From
     * @param sToDate      파일기준일To
     * @exception SQLException, Exception
     */
    private void runProcedure(String sFromDate, String sToDate) throws SQLException, Exception
    {
        // Takes the same from and to strings that bounded the file query.
        String query = "{ call SP_CARD_TRANS_WHOBUL(?,?) }";
        CallableStatement cs = null;

        cs = conn.prepareCall(query);

        int idx = 1;
        cs.setString(idx++, sFromDate);             // 1.파라미터 from
        cs.setString(idx++, sToDate);               // 2.파라미터 to

        try {
            // The statement is closed even when the procedure fails, and the failure propagates to
            // execute's catch block.
            cs.execute();
        } finally {
            cs.close();
        }
    }
}
