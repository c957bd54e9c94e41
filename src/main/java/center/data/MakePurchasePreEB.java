/*
 * Builds a fixed-layout prepaid card transaction file in the send directory and records it in the
 * file-history table. execute opens a pooled connection with auto-commit off, writes a header
 * record, takes a date range from getSendBaseDate, streams the matching rows into data records
 * through writeDataRecord, and then writes a trailer from the counters those rows built up. The
 * counter fields are shared state: writeDataRecord fills them, and writeTrailerRecord and the
 * closing log read them, so the header, data, trailer order must hold. After the history row is
 * committed, runProcedure calls a stored procedure over the same range. Any exception triggers a
 * rollback, is logged and is rethrown.
 */
package center.data;

import center.dao.CenterTransDAO;
import center.data.format.PreCardDataRecordEB;
import center.data.format.PreCardHeaderRecordEB;
import center.data.format.PreCardTrailerRecordEB;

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
 *                  eb카드 거래 데이터를 bank 연동 데이터 파일로 만든다.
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
public class MakePurchasePreEB extends FileWorker {
    /**
     * Stored as FILE_KIND_ID in the history row; execute spells the same two letters literally in
     * the file name prefix, so both must change together.
     */
    public static final String FILE_KIND_CODE = "VY"; // 데이터 종류코드

    // 총목록 셀렉트 건수
    private long nTotCount = 0;
    /**
     * Progress is logged each time nWriteCount reaches a multiple of this, e.g. after 10000, 20000
     * and 30000 written records.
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
     * Built in execute on the same connection, so the history insert belongs to the transaction
     * that execute commits or rolls back.
     */
    CenterTransDAO commonDAO = null;

    /**
     * 실행 메소드
     *
     */
    @Override
    public void execute() throws Exception {
        String sFileName = null;
        // Used for the start, end and failure log lines and as the source of the creator value.
        String sPrcsName = "MakePurchasePreEB";
        try {
            logger.logInfo(sPrcsName + " is started");

            // 전송파일 디렉토리 명
            String sFileDir = config.getProperty("carddata.send");

            // 파일명 : 데이터종류+SF+TODAY(앞 4자리 제외)
            sFileName = "VYSF" + TODAY.substring(4);

            // The name is VYSF followed by TODAY without its first four characters; for an
            // eight-character TODAY that leaves its last four.
            logger.logInfo(".... file name : " + sFileName);

            // get connection from pool
            conn = getConnection();
            // With auto-commit off, the history row becomes visible only at conn.commit after the
            // whole file is written, and the catch block can roll it back.
            conn.setAutoCommit(false);

            // The DAO must wrap the open connection, so it is created only after getConnection.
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
            // If no range row comes back, both ends fall back to TODAY, so the data query covers a
            // single day.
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
                // Names of 10 characters or fewer are used whole; longer ones are cut to 10.
                sCreater = sPrcsName;
            } else {
                // "MakePurchasePreEB" has 17 characters, so the creator becomes "MakePurcha".
                sCreater = sPrcsName.substring(0, 10);
            }

            // 파일 정보에 등록
            insertFileInfo(sFileDir, sFileName);

            // 커밋
            conn.commit();

            // 결과정보 로그
            logger.logInfo("----------------------------------");
            // Both counters are inherited and are raised once per row in writeDataRecord, so on
            // success they match.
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
            // Runs after the commit, with the same from and to dates that bounded the file's rows.
            runProcedure(sDates[0], sDates[1]);

            logger.logInfo(sPrcsName + " is ended");

        } catch (Exception e) {
            // Rollback errors are swallowed so that the original exception is the one rethrown.
            try {
                if (conn != null) {
                    conn.rollback();
                }
            } catch(Exception ee) {}
            // Failures are logged and rethrown, so the caller sees the run fail.
            logger.logFail(sPrcsName + " process is failed");
            logger.logTrace(e);
            throw e;
        } finally {
            // The file and then the connection are closed whether the run succeeded or not; close
            // errors are ignored so they cannot replace the outcome.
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
        // The header holds only the type code "H" and TODAY; PreCardHeaderRecordEB builds the
        // layout.
        PreCardHeaderRecordEB record = new PreCardHeaderRecordEB("H", TODAY);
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
        PreCardTrailerRecordEB record = new PreCardTrailerRecordEB("T",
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
        // Stays null unless the query returns a row.
        String[] sReturn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Uses the same table join, flag, collect codes and typical_id as writeDataRecord, so
            // the range spans exactly the rows the file will take; min and max compare the
            // concatenated strings, which orders them by date only when YEAR, MONTH and DAY have
            // fixed widths.
            String sQuery =
                " select min(rf.YEAR||rf.MONTH||rf.DAY), " +
                "        max(rf.YEAR||rf.MONTH||rf.DAY) " +
                " from   rf_terminal_info rf, join_card_info jc " +
                " where  rf.fare_office_id = jc.fare_office_id " +
                " and  rf.issue_id       = jc.issue_id " +
                " and  rf.trans_file_create_yn = '1' " +
                " and  rf.collect_id in ('21','23') " +
                " and  jc.typical_id = '3104000' ";

            pstmt = conn.prepareStatement(sQuery);
            rs = pstmt.executeQuery();

            // An aggregate query yields at most one row, read as FROM and TO.
            if (rs.next()) {
                sReturn = new String[2];
                sReturn[0] = rs.getString(1);   // FROM
                sReturn[1] = rs.getString(2);   // TO
            }
            // No data records have been written yet, so this logs the count as it stands before
            // writeDataRecord.
            logger.logInfo(".... File Write Count : " + nWriteCount);
        } finally {
            // The statement and result set are closed even when the query throws, and close errors
            // are ignored.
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

        // The between filter is inclusive at both ends; rownum numbers the rows 1, 2, 3 in the
        // order they are fetched and becomes each record's sequence number, and branch_id is empty
        // for any office other than 01 and 03.
        try {
            // 데이터정리해서 파일 생성
            String sQuery =
                " select rownum seqno, " +
                "        rf.WORKER_ID || rf.BOOTH_ID || fare.IN_OUT_KBN  transaction_id, " +
                "        DECODE(rf.FARE_OFFICE_ID, '01', '1000010', '03', '1000011', '') branch_id, " +
                "        rf.terminal_id, " +
                "        rf.sam_id, " +
                "        rf.sam_seqno, " +
                "        rf.card_no, " +
                "        rf.card_seqno, " +
                "        rf.before_amount, " +
                "        rf.LEVY_AMOUNT, " +
                "        rf.remaind_amount, " +
                "        rf.YEAR || rf.MONTH || rf.DAY || rf.work_times trade_time, " +
                "        rf.algorithm_id, " +
                "        rf.key_version, " +
                "        rf.E_CASH_IDENTIFIER, " +
                "        rf.SAM_TOT_SEQNO, " +
                "        rf.SAM_COLLECT_CNT, " +
                "        rf.SAM_TOT_AMOUNT, " +
                "        nvl(rf.SIGN_VALUE, ' ') SIGN_VALUE, " +
                "        'C' CARD_KBN, " +
                "        rf.PERSON_CODE, " +
                "        fare.CAR_NO, " +
                "        rf.ALIAS_NO, " +
                "        rf.ZIPGE_ID, " +
                "        rf.ISSUE_ID, " +
                "        DECODE(rf.FARE_OFFICE_ID, '01', '\ufffd\ufffd\ufffd\ufffd1\u0223\ufffd\u0373\ufffd', DECODE(rf.FARE_OFFICE_ID,'03', '\ufffd\ufffd\ufffd\ufffd3\u0223\ufffd\u0373\ufffd', '')) use_place, " +
                "        DECODE(fare.IN_OUT_KBN, '1', '\ufffd\ufffd\ufffd\ufffd','2', '\ufffd\ufffd\ufffd\ufffd','') use_place_detail, " +
                "        rf.sam_seqno SAM_TOT_CNT, " +
                "        '1' HSM_STATUS " +
                " from   rf_terminal_info rf, fare_terminal_info fare, join_card_info jc " +
                " where  rf.WORKER_ID      = fare.WORKER_ID " +
                " and  rf.FARE_OFFICE_ID = fare.FARE_OFFICE_ID " +
                " and  rf.BOOTH_ID       = fare.BOOTH_ID " +
                " and  rf.YEAR           = fare.YEAR " +
                " and  rf.MONTH          = fare.MONTH " +
                " and  rf.DAY            = fare.DAY " +
                " and  rf.WORK_TIMES     = fare.WORK_TIMES " +
                " and  rf.SEQNO          = fare.SEQNO " +
                " and  rf.fare_office_id = jc.fare_office_id " +
                " and  rf.issue_id       = jc.issue_id " +
                " and  rf.YEAR || rf.MONTH || rf.DAY  between ? and ? " +
                " and  rf.trans_file_create_yn = '1' " +
                " and  rf.COLLECT_ID     in ('21','23') " +
                " and  jc.typical_id = '3104000' ";

            // The two markers are the from and to dates of the between clause, bound in that
            // order.
            int iParam = 1;
            pstmt = conn.prepareStatement(sQuery);
            pstmt.setString(iParam++, sFromDate);
            pstmt.setString(iParam++, sToDate);

            rs = pstmt.executeQuery();

            // Each row raises the total and purchase counts by one and adds its levy_amount, so
            // three rows of 1000, 500 and 2500 give a purchase count of 3 and an amount of 4000.
            while (rs.next()) {

                // 카드 통계 합계 작업
                nTotCount++;
                nPurchaseCount++;
                nPurchaseAmount += rs.getLong("levy_amount");

                nSelectCount++;
                // nvl in the query turns a null SIGN_VALUE into a blank, so trim never meets null;
                // a value of " 00000001 " trims to "00000001" and gives code 049, and anything
                // else gives 001.
                String sTradeGubun = "001"; // 001 정상, 049 이상처리(SIGN_VALUE 가 00000001 인 경우)
                if(rs.getString("SIGN_VALUE").trim().equals("00000001")){
                    sTradeGubun = "049";
                }

                // 파일에 레코드 생성
                PreCardDataRecordEB record = new PreCardDataRecordEB(
                               "D",
                               rs.getLong("seqno"),
                               rs.getString("transaction_id"),
                               rs.getString("branch_id"),
                               rs.getString("terminal_id"),
                               rs.getString("sam_id"),
                               rs.getLong("sam_seqno"),
                               rs.getString("card_no"),
                               rs.getLong("card_seqno"),
                               sTradeGubun,
                               rs.getLong("before_amount"),
                               rs.getLong("levy_amount"),
                               rs.getLong("remaind_amount"),
                               rs.getString("trade_time"),
                               rs.getString("algorithm_id"),
                               rs.getString("key_version"),
                               rs.getString("e_cash_identifier"),
                               rs.getLong("sam_tot_seqno"),
                               rs.getLong("sam_collect_cnt"),
                               rs.getLong("sam_tot_amount"),
                               rs.getString("sign_value"),
                               rs.getString("card_kbn"),
                               rs.getString("person_code"),
                               rs.getString("hsm_status"),
                               rs.getString("alias_no"),
                               rs.getString("issue_id"),
                               rs.getLong("sam_tot_cnt"),
                               rs.getString("car_no"));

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
        // Relies on sCreater, which execute sets just before this call.
        transInfo.setString("DATA_PROCESS_KBN",  "9");
        transInfo.setString("DIR_NAME",          sFileDir);
        transInfo.setString("FILE_NAME",         sFileName);
        transInfo.setString("CREATER",           sCreater);
        // Query Call
        commonDAO.insertFileTransHistory(transInfo);
    }

    /**
     * SP_CARD_TRANS_SUNBUL_EB 프로시져 수행
     *
     * @param sFromDate    파일기준일From
     * @param sToDate      파일기준일To
     * @exception SQLException, Exception
     */
    private void runProcedure(String sFromDate, String sToDate) throws SQLException, Exception
    {
        // Both parameters are strings in the same date form the file query used.
        String query = "{ call SP_CARD_TRANS_SUNBUL_EB(?,?) }";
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
