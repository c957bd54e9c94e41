/*
 * Upserts overload-fare rows from a fixed-width result file into one table, keyed by eight work
 * columns plus a fare sequence number. execute opens the file and prepares the statements through
 * initialize, then reads 280-character records. Only records with 'D' at position 10 are passed to
 * processRecord. For each such record, processRecord counts the rows matching the nine-column key:
 * it inserts the whole record when there are none and updates the non-key columns otherwise. Any
 * exception rolls back the connection, and finalize closes the statements and the file.
 */
package center.data;

import center.data.format.OverFareDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 과적사업소 요금소 결과 데이터 반영
 *
 */
public class ApplyOverFare extends FileWorker {

    private String sPrcsName      = "ApplyOverFare";
    /**
     * Each read consumes exactly this many characters, and the item positions that processRecord
     * reads through OverFareDataRecord rely on this width.
     */
    public  static final int REC_LEN   = 280;               // file 레코드 길이
    public  static final int LOG_COUNT = 50000;

    /**
     * Assigned on every processed record and closed in processRecord's finally. It never carries a
     * result set over to the next record.
     */
    private ResultSet rs  = null;                // Statement query 수행 결과를 임시 저장 객체

    /**
     * All three statements are prepared once in initialize, and every placeholder is rebound for
     * each record.
     */
    private PreparedStatement psSls = null;
    private PreparedStatement psIns = null;
    private PreparedStatement psUpd = null;

    /**
     * Handler 실행
     * @exception Exception 실행 중 Exception 발생 시
     */
    @Override
    public void execute() throws Exception {

        try {

            logger.logInfo(sPrcsName + " is started");
            logger.logInfo(".... file name : " + file.getName());

            initialize();

            String sTemp = null;

            // Reading stops at end of file, or at the first chunk of two characters or fewer, and
            // nothing after such a chunk is read.
            while((sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2) {

                nReadCount++;

                // The record kind is the raw character at index 10, checked before parsing. Other
                // records are counted in nReadCount but neither parsed nor written.
                if(sTemp.charAt(10) == 'D') {
                    // 레코드 recordSet 분석 처리
                    processRecord(new OverFareDataRecord(sTemp));
                }
            }


            logger.logInfo(".... File Read  Count : " + nReadCount);
            logger.logInfo(".... DB Insert  Count : " + nInsertCount);
            logger.logInfo(".... DB Update  Count : " + nUpdateCount);
            logger.logInfo(sPrcsName + " is ended");

        } catch(Exception ex) {

            // The rollback's own failure is swallowed, so the exception rethrown below is the one
            // that stopped processing. No commit is issued in this class.
            try{conn.rollback();}catch(Exception e){}

            logger.logFail(sPrcsName + " fail");
            logger.logTrace(ex);

            throw ex;

        } finally {

            // 변수 해제 로직 수행
            finalize();
        }
    }

    /**
     * 변수를 초기화 한다.
     */
    public void initialize() throws SQLException {

        // Errors are logged and rethrown, so a failed open or prepare stops execute before
        // processRecord.
        try {
            // 파일 및 DB data 처리 건수 초기화
            nReadCount   = 0;
            // The counters are reset on each run because the count fields belong to the worker,
            // not to one call.
            nInsertCount = 0;
            nUpdateCount = 0;

            // The stream stays open for the whole read loop and is closed only by finalize.
            inFile = new FileStreamParser();
            inFile.openReadFile(file);

            String query = "";

            // 2.1. psSls            : OVERFARE_INFO 테이블 존재 여부 조회
            query = "SELECT COUNT(*)             "
                  + "FROM OVERFARE_INFO       "
                  + "WHERE WORKER_ID      = ?    "
                  + "AND FARE_OFFICE_ID = ?    "
                  + "AND BOOTH_ID       = ?    "
                  + "AND YEAR           = ?    "
                  + "AND MONTH          = ?    "
                  + "AND DAY            = ?    "
                  + "AND WORK_STT_TIME  = ?    "
                  + "AND WORK_END_TIME  = ?    "
                  + "AND OVERFARE_SEQNO = ? ";
            // The key is nine columns: the eight work columns plus OVERFARE_SEQNO, bound from
            // items 5 to 13.
            psSls = conn.prepareStatement(query);


            // 2.2. psIns            : OVERFARE_INFO 테이블 에 추가
            query = "INSERT INTO OVERFARE_INFO(                                                                                 "
                  + "WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_STT_TIME, WORK_END_TIME,             "
                  + "OVERFARE_SEQNO, OWNER, CAR_NO, RESIDENT_NO, RESIDENT_DATE, OVERFARE_TIMES,                       "
                  + "OVERFARE_KBN,  OVERFARE_AMOUNT, REMARKS, REFUND_KBN, REFUND_WORKER_ID,                           "
                  + "REFUND_FARE_OFFICE_ID, REFUND_BOOTH_ID, REFUND_YEAR, REFUND_MONTH,                               "
                  + "REFUND_DAY, REFUND_TIMES, REFUND_OWNER, REFUND_COMMUMI, PROCESS_KBN,                             "
                  + "DELETE_YN, CREATE_DATE, CREATER, UPDATE_DATE, UPDATER                                         "
                  + ")                                                                                         "
                  + "VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,TO_DATE(?,'yyyymmdd'),?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM') ";
            // Takes 29 placeholders, bound from items 5 to 33 in order. The 13th, item 17, goes
            // through TO_DATE with a yyyymmdd pattern, so that item must be an eight-digit date or
            // the insert raises an SQLException.
            psIns = conn.prepareStatement(query);


            // 2.3. psUpd            : OVERFARE_INFO 테이블  수정
            query = "UPDATE OVERFARE_INFO                      "
                  + "SET OWNER                 = ?            "
                  + ", CAR_NO                = ?            "
                  + ", RESIDENT_NO           = ?            "
                  + ", RESIDENT_DATE         = TO_DATE(?,'yyyymmdd')      "
                  + ", OVERFARE_TIMES        = ?            "
                  + ", OVERFARE_KBN          = ?            "
                  + ", OVERFARE_AMOUNT       = ?            "
                  + ", REMARKS               = ?            "
                  + ", REFUND_KBN            = ?            "
                  + ", REFUND_WORKER_ID      = ?            "
                  + ", REFUND_FARE_OFFICE_ID = ?            "
                  + ", REFUND_BOOTH_ID       = ?            "
                  + ", REFUND_YEAR           = ?            "
                  + ", REFUND_MONTH          = ?            "
                  + ", REFUND_DAY            = ?            "
                  + ", REFUND_TIMES          = ?            "
                  + ", REFUND_OWNER          = ?            "
                  + ", REFUND_COMMUMI        = ?            "
                  + ", PROCESS_KBN           = ?            "
                  + ", DELETE_YN             = ?            "
                  + ", UPDATE_DATE           = SYSDATE      "
                  + ", UPDATER               = 'COMM'   "
                  + "WHERE WORKER_ID             = ?          "
                  + "AND FARE_OFFICE_ID        = ?          "
                  + "AND BOOTH_ID              = ?          "
                  + "AND YEAR                  = ?          "
                  + "AND MONTH                 = ?          "
                  + "AND DAY                   = ?          "
                  + "AND WORK_STT_TIME         = ?          "
                  + "AND WORK_END_TIME         = ?          "
                  + "AND OVERFARE_SEQNO        = ?       ";
            // Takes 20 SET values from items 14 to 33, followed by the 9 key values from items 5
            // to 13. The binding in processRecord follows this same order.
            psUpd = conn.prepareStatement(query);

        } catch (Exception ex) {

            logger.logFail(sPrcsName + " initialize fail");
            logger.logTrace(ex);
            // Wrapping in an unchecked exception still reaches execute's catch, which rolls back
            // and rethrows, with the original exception as the cause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 사용된 변수를 해제한다.
     */
    @Override
    public void finalize() {

        // Each close has its own try, so one failing close does not stop the rest. Any member may
        // still be null if initialize failed partway.
        try { if (psSls != null) psSls.close(); } catch(Exception e) {}
        try { if (psIns != null) psIns.close(); } catch(Exception e) {}
        try { if (psUpd != null) psUpd.close(); } catch(Exception e) {}
        try { if (inFile != null) inFile.closeFile(); } catch(Exception e) {}
    }

    /**
     * 요금소 작업 결과의 항목 별 recordSet을 분석 처리한다.
     *
     * @param record 입력파일의 항목 별 recordSet
     */
    private void processRecord(OverFareDataRecord record ) throws SQLException, Exception {
        // iParam counts JDBC placeholder positions from 1 and is reset to 1 before each statement
        // is bound.
        int iParam = 1;

        try {

            psSls.setString(iParam++, record.getItem( 5).trim() );
            psSls.setString(iParam++, record.getItem( 6).trim() );
            psSls.setString(iParam++, record.getItem( 7).trim() );
            psSls.setString(iParam++, record.getItem( 8).trim() );
            psSls.setString(iParam++, record.getItem( 9).trim() );
            psSls.setString(iParam++, record.getItem(10).trim() );
            psSls.setString(iParam++, record.getItem(11).trim() );
            psSls.setString(iParam++, record.getItem(12).trim() );
            psSls.setString(iParam++, record.getItem(13).trim() );

            // COUNT(*) always yields exactly one row, so a single next() is enough before reading
            // the count.
            rs = psSls.executeQuery();
            rs.next();

            // With a count of zero the record is new and the full row is inserted. If the same key
            // appears twice in one file, the first record inserts and the second takes the update
            // branch, because both run in the same uncommitted transaction.
            if (rs.getInt(1) == 0) {

                iParam = 1;
                psIns.setString(iParam++, record.getItem( 5).trim() );
                psIns.setString(iParam++, record.getItem( 6).trim() );
                psIns.setString(iParam++, record.getItem( 7).trim() );
                psIns.setString(iParam++, record.getItem( 8).trim() );
                psIns.setString(iParam++, record.getItem( 9).trim() );
                psIns.setString(iParam++, record.getItem(10).trim() );
                psIns.setString(iParam++, record.getItem(11).trim() );
                psIns.setString(iParam++, record.getItem(12).trim() );
                psIns.setString(iParam++, record.getItem(13).trim() );
                psIns.setString(iParam++, record.getItem(14).trim() );
                psIns.setString(iParam++, record.getItem(15).trim() );
                psIns.setString(iParam++, record.getItem(16).trim() );
                // Item 17 is the RESIDENT_DATE string that TO_DATE converts.
                psIns.setString(iParam++, record.getItem(17).trim() );
                psIns.setString(iParam++, record.getItem(18).trim() );
                psIns.setString(iParam++, record.getItem(19).trim() );
                psIns.setString(iParam++, record.getItem(20).trim() );
                psIns.setString(iParam++, record.getItem(21).trim() );
                psIns.setString(iParam++, record.getItem(22).trim() );
                psIns.setString(iParam++, record.getItem(23).trim() );
                psIns.setString(iParam++, record.getItem(24).trim() );
                psIns.setString(iParam++, record.getItem(25).trim() );
                psIns.setString(iParam++, record.getItem(26).trim() );
                psIns.setString(iParam++, record.getItem(27).trim() );
                psIns.setString(iParam++, record.getItem(28).trim() );
                psIns.setString(iParam++, record.getItem(29).trim() );
                psIns.setString(iParam++, record.getItem(30).trim() );
                psIns.setString(iParam++, record.getItem(31).trim() );
                psIns.setString(iParam++, record.getItem(32).trim() );
                psIns.setString(iParam++, record.getItem(33).trim() );
                psIns.executeUpdate();
                nInsertCount++;
            }
            else if (rs.getInt(1) > 0) {

                iParam = 1;
                // The SET values come first, items 14 to 33; for example, item 17 lands on the
                // fourth placeholder, the TO_DATE for RESIDENT_DATE.
                psUpd.setString(iParam++, record.getItem(14).trim());
                psUpd.setString(iParam++, record.getItem(15).trim());
                psUpd.setString(iParam++, record.getItem(16).trim());
                psUpd.setString(iParam++, record.getItem(17).trim());
                psUpd.setString(iParam++, record.getItem(18).trim());
                psUpd.setString(iParam++, record.getItem(19).trim());
                psUpd.setString(iParam++, record.getItem(20).trim());
                psUpd.setString(iParam++, record.getItem(21).trim());
                psUpd.setString(iParam++, record.getItem(22).trim());
                psUpd.setString(iParam++, record.getItem(23).trim());
                psUpd.setString(iParam++, record.getItem(24).trim());
                psUpd.setString(iParam++, record.getItem(25).trim());
                psUpd.setString(iParam++, record.getItem(26).trim());
                psUpd.setString(iParam++, record.getItem(27).trim());
                psUpd.setString(iParam++, record.getItem(28).trim());
                psUpd.setString(iParam++, record.getItem(29).trim());
                psUpd.setString(iParam++, record.getItem(30).trim());
                psUpd.setString(iParam++, record.getItem(31).trim());
                psUpd.setString(iParam++, record.getItem(32).trim());
                psUpd.setString(iParam++, record.getItem(33).trim());

                // The key values are bound after the 20 SET values, as positions 21 to 29, to
                // match the WHERE clause.
                psUpd.setString(iParam++, record.getItem( 5).trim() );
                psUpd.setString(iParam++, record.getItem( 6).trim() );
                psUpd.setString(iParam++, record.getItem( 7).trim() );
                psUpd.setString(iParam++, record.getItem( 8).trim() );
                psUpd.setString(iParam++, record.getItem( 9).trim() );
                psUpd.setString(iParam++, record.getItem(10).trim() );
                psUpd.setString(iParam++, record.getItem(11).trim() );
                psUpd.setString(iParam++, record.getItem(12).trim() );
                psUpd.setString(iParam++, record.getItem(13).trim() );

                psUpd.executeUpdate();
                // Counted once per executed update, not per row changed.
                nUpdateCount++;
            }

        } catch (SQLException sqle) {

            // The raw record is logged so the failing input line can be located before the
            // exception rises to execute.
            logger.logFail("[" + record.getRecord() + "]");
            logger.logTrace(sqle);

            throw sqle;

        } finally {
            // Closing here keeps one result set from staying open per processed record.
            try{if(rs != null) rs.close();}catch(Exception e){}
        }
    }
}
