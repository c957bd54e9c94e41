/*
 * Loads a fixed-width overload-coupon result file into three tables: one header table, plus detail
 * and coupon-number tables that share its eight-column key. execute opens the file and prepares
 * every statement through initialize, then hands each 280-character record to processRecord, which
 * dispatches on a one-character kind. An 'H' record replaces any existing header for its key,
 * first deleting that key's coupon-number, detail and header rows, and then inserts the new
 * header. 'D' and 'C' records only insert. Because of that, a file must put each 'H' record before
 * the 'D' and 'C' records of the same key, or the header step wipes them out. Any exception rolls
 * back the connection, and finalize closes the statements and the file.
 */
package center.data;

import center.data.format.OverCouponDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 과적사업소 요금소 결과 데이터 반영
 *
 */
public class ApplyOverCoupon extends FileWorker {

    /**
     * Used only as the prefix of the start, end and failure log lines.
     */
    private String sPrcsName      = "ApplyOverCoupon";
    /**
     * Each read consumes exactly this many characters, and the item positions that processRecord
     * reads through OverCouponDataRecord assume a record of this fixed width.
     */
    public  static final int REC_LEN   = 280;               // file 레코드 길이
    public  static final int LOG_COUNT = 50000;

    /**
     * Shared across processRecord calls, but only the 'H' branch assigns it. processRecord's
     * finally closes it after every record, and closing an already closed JDBC ResultSet is a
     * no-op.
     */
    private ResultSet rs  = null;                // Statement query 수행 결과를 임시 저장 객체

    /**
     * Prepared once in initialize and reused for every record. Each branch rebinds every
     * placeholder of the statement it runs, so no value carries over from the previous record.
     */
    private PreparedStatement psSls  = null;
    private PreparedStatement psIns1 = null;
    private PreparedStatement psIns2 = null;
    private PreparedStatement psIns3 = null;
    private PreparedStatement psDel1 = null;
    private PreparedStatement psDel2 = null;
    private PreparedStatement psDel3 = null;
    /**
     * Handler 실행
     * @exception Exception 실행 중 Exception 발생 시
     */
    @Override
    public void execute() throws Exception {

        // initialize runs inside this try, so a failed file open or prepare also reaches the
        // rollback and the finally that closes whatever was already opened.
        try {

            logger.logInfo(sPrcsName + " is started");
            logger.logInfo(".... file name : " + file.getName());

            initialize();

            String sTemp = null;

            // Reading stops at end of file, or at the first chunk of two characters or fewer. Such
            // a trailing fragment is never parsed, and nothing after it is read.
            while((sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2) {

                // Counts every record read, including kinds that the switch in processRecord
                // ignores, so it can exceed the insert total.
                nReadCount++;

                // 레코드 recordSet 분석 처리
                processRecord(new OverCouponDataRecord(sTemp));
            }


            // Logged only on success. nInsertCount sums header, detail and coupon inserts
            // together, and nDeleteCount counts replaced headers, not deleted rows.
            logger.logInfo(".... File Read  Count : " + nReadCount);
            logger.logInfo(".... DB Insert  Count : " + nInsertCount);
            logger.logInfo(".... DB Delete  Count : " + nDeleteCount);
            logger.logInfo(sPrcsName + " is ended");

        } catch(Exception ex) {

            // The rollback's own failure is swallowed, so the exception rethrown below is always
            // the one that stopped processing.
            try{conn.rollback();}catch(Exception e){}

            logger.logFail(sPrcsName + " fail");
            logger.logTrace(ex);

            // The exception is rethrown after logging so the caller still sees the failure. No
            // commit is issued anywhere in this class.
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

        // Failures here are logged and rethrown, so execute rolls back and the file fails with the
        // real cause.
        try {
            // 파일 및 DB data 처리 건수 초기화
            nReadCount   = 0;
            // The counters are reset on each run because the worker's count fields outlive a
            // single execute call.
            nInsertCount = 0;
            nUpdateCount = 0;
            nDeleteCount = 0;

            // The stream opened here stays open across the whole read loop and is released only in
            // finalize.
            inFile = new FileStreamParser();
            inFile.openReadFile(file);

            String query = "";

            // psSls            : OVERCOUPON_HEAD_INFO 테이블 존재 여부 조회
            query = "SELECT COUNT(*)            "
                  + "FROM OVERCOUPON_HEAD_INFO "
                  + "WHERE WORKER_ID      = ?   "
                  + "AND FARE_OFFICE_ID = ?   "
                  + "AND BOOTH_ID       = ?   "
                  + "AND YEAR           = ?   "
                  + "AND MONTH          = ?   "
                  + "AND DAY            = ?   "
                  + "AND WORK_STT_TIME  = ?   "
                  + "AND WORK_END_TIME  = ?";
            // Existence is tested on the eight-column key: worker, fare office, booth, year,
            // month, day, work start and work end time. processRecord binds items 5 to 12 to
            // these.
            psSls = conn.prepareStatement(query);

            // psIns1           : OVERCOUPON_HEAD_INFO 테이블 추가
            query = " INSERT INTO OVERCOUPON_HEAD_INFO (                                                          "
                  + "WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY,                          "
                  + "WORK_STT_TIME, WORK_END_TIME, OVERCOUPON_COUNT, COUPON_RETURN_COUNT,            "
                  + "COUPON_DISUSE_COUNT, K_OVERCOUPON_CNT, K_COUPON_RET_CNT,                        "
                  + "K_COUPON_DISUSE_CNT, CREATE_DATE, CREATER, UPDATE_DATE, UPDATER              "
                  + ")                                                                        "
                  + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')              ";
            // Takes 14 placeholders, bound from items 5 to 18. The creation and update dates and
            // users are filled by the SQL itself, not by the record.
            psIns1 = conn.prepareStatement(query);

            // psIns2           : OVERCOUPON_DETAIL_INFO 테이블 추가
            query = " INSERT INTO OVERCOUPON_DETAIL_INFO(                                                              "
                  + "WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY,                                "
                  + "WORK_STT_TIME, WORK_END_TIME, SEQNO, FARE_TIME, OVER_KBN, COUPON_COUNT,               "
                  + "CAR_NO, CAR_TYPE_NAME, OWNER, TEL_NO, REMARKS, INPUT_KBN, COUPON_NO,                  "
                  + "RETURN_DATE, RETURN_PERSON, DELETE_YN, MINI_CAR_KBN, CREATE_DATE,                     "
                  + "CREATER, UPDATE_DATE, UPDATER                                                       "
                  + ")                                                                              "
                  + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM') ";
            // Takes 23 placeholders, bound from items 26 to 48. The first eight are the same key
            // columns as the header.
            psIns2 = conn.prepareStatement(query);

            // psIns3           : OVERCOUPON_NO_INFO 테이블 추가
            query = " INSERT INTO OVERCOUPON_NO_INFO(                                                      "
                  + "WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY,                   "
                  + "WORK_STT_TIME, WORK_END_TIME, SEQNO, COUPON_NO, MINI_CAR_KBN,            "
                  + "CREATE_DATE, CREATER, UPDATE_DATE, UPDATER                            "
                  + ")                                                                 "
                  + "VALUES (?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')            ";
            // Takes 11 placeholders, bound from items 56 to 66.
            psIns3 = conn.prepareStatement(query);

            // psDel1           : OVERCOUPON_HEAD_INFO 테이블 삭제
            query = "DELETE FROM OVERCOUPON_HEAD_INFO "
                  + "WHERE WORKER_ID      = ?        "
                  + "AND FARE_OFFICE_ID = ?        "
                  + "AND BOOTH_ID       = ?        "
                  + "AND YEAR           = ?        "
                  + "AND MONTH          = ?        "
                  + "AND DAY            = ?        "
                  + "AND WORK_STT_TIME  = ?        "
                  + "AND WORK_END_TIME  = ?     ";
            // The three delete statements use the same eight-column key and binding order as
            // psSls, so one set of items 5 to 12 serves all of them.
            psDel1 = conn.prepareStatement(query);


            // psDel2           : OVERCOUPON_DETAIL_INFO 테이블 삭제
            query = "DELETE FROM OVERCOUPON_DETAIL_INFO  "
                  + "WHERE WORKER_ID      = ?           "
                  + "AND FARE_OFFICE_ID = ?           "
                  + "AND BOOTH_ID       = ?           "
                  + "AND YEAR           = ?           "
                  + "AND MONTH          = ?           "
                  + "AND DAY            = ?           "
                  + "AND WORK_STT_TIME  = ?           "
                  + "AND WORK_END_TIME  = ?        ";
            psDel2 = conn.prepareStatement(query);

            // psDel3           : OVERCOUPON_NO_INFO 테이블 삭제
            query = "DELETE FROM OVERCOUPON_NO_INFO  "
                  + "WHERE WORKER_ID      = ?       "
                  + "AND FARE_OFFICE_ID = ?       "
                  + "AND BOOTH_ID       = ?       "
                  + "AND YEAR           = ?       "
                  + "AND MONTH          = ?       "
                  + "AND DAY            = ?       "
                  + "AND WORK_STT_TIME  = ?       "
                  + "AND WORK_END_TIME  = ?    ";
            psDel3 = conn.prepareStatement(query);

        } catch (Exception ex) {

            logger.logFail(sPrcsName + " initialize fail");
            logger.logTrace(ex);
            // Wrapping in an unchecked exception still lands in execute's catch, which rolls back
            // and rethrows. The original exception stays available as the cause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 사용된 변수를 해제한다.
     */
    @Override
    public void finalize() {

        // Each close has its own try, so one failing close cannot leave the later statements or
        // the input file open.
        try { if (psSls != null) psSls.close(); } catch(Exception e) {}
        try { if (psIns1 != null) psIns1.close(); } catch(Exception e) {}
        try { if (psIns2 != null) psIns2.close(); } catch(Exception e) {}
        try { if (psIns3 != null) psIns3.close(); } catch(Exception e) {}

        try { if (psDel1 != null) psDel1.close(); } catch(Exception e) {}
        try { if (psDel2 != null) psDel2.close(); } catch(Exception e) {}
        try { if (psDel3 != null) psDel3.close(); } catch(Exception e) {}

        // Called from execute's finally even when initialize failed midway, so any member may
        // still be null here.
        try { if (inFile != null) inFile.closeFile(); } catch(Exception e) {}
    }

    /**
     * 요금소 작업 결과의 항목 별 recordSet을 분석 처리한다.
     *
     * @param record 입력파일의 항목 별 recordSet
     */
    private void processRecord(OverCouponDataRecord record ) throws SQLException, Exception {
        // Holds the record kind that selects the branch below.
        char   sPrcsKbn      = '\0';              // 레코드 처리 구분

        // The kind is the first character of item 23. An empty item throws
        // StringIndexOutOfBoundsException, which is not caught below, so the raw record is not
        // logged for it, but execute still rolls back.
        sPrcsKbn = record.getItem(23).charAt(0);

        try {

            switch (sPrcsKbn) {
                // 과적대장 처리
                case 'H' :

                    // iParam counts placeholder positions from 1, as JDBC requires, and each
                    // statement resets it to 1 before binding.
                    int iParam = 1;
                    psSls.setString(iParam++, record.getItem( 5).trim());
                    psSls.setString(iParam++, record.getItem( 6).trim());
                    psSls.setString(iParam++, record.getItem( 7).trim());
                    psSls.setString(iParam++, record.getItem( 8).trim());
                    psSls.setString(iParam++, record.getItem( 9).trim());
                    psSls.setString(iParam++, record.getItem(10).trim());
                    psSls.setString(iParam++, record.getItem(11).trim());
                    psSls.setString(iParam++, record.getItem(12).trim());

                    // COUNT(*) always returns exactly one row, so a single next() positions the
                    // cursor on it without checking the result.
                    rs = psSls.executeQuery();
                    rs.next();

                    // A count above zero means this header was loaded before. All of its key's
                    // rows are removed so the file's version replaces them rather than duplicating
                    // them.
                    if (rs.getInt(1) > 0) {
                        iParam = 1;
                        psDel3.setString(iParam++, record.getItem( 5).trim());
                        psDel3.setString(iParam++, record.getItem( 6).trim());
                        psDel3.setString(iParam++, record.getItem( 7).trim());
                        psDel3.setString(iParam++, record.getItem( 8).trim());
                        psDel3.setString(iParam++, record.getItem( 9).trim());
                        psDel3.setString(iParam++, record.getItem(10).trim());
                        psDel3.setString(iParam++, record.getItem(11).trim());
                        psDel3.setString(iParam++, record.getItem(12).trim());
                        // The coupon-number rows go first, then the detail rows, and the header
                        // last, all with the same eight key values.
                        psDel3.executeUpdate();

                        iParam = 1;
                        psDel2.setString(iParam++, record.getItem( 5).trim());
                        psDel2.setString(iParam++, record.getItem( 6).trim());
                        psDel2.setString(iParam++, record.getItem( 7).trim());
                        psDel2.setString(iParam++, record.getItem( 8).trim());
                        psDel2.setString(iParam++, record.getItem( 9).trim());
                        psDel2.setString(iParam++, record.getItem(10).trim());
                        psDel2.setString(iParam++, record.getItem(11).trim());
                        psDel2.setString(iParam++, record.getItem(12).trim());
                        psDel2.executeUpdate();


                        iParam = 1;
                        psDel1.setString(iParam++, record.getItem( 5).trim());
                        psDel1.setString(iParam++, record.getItem( 6).trim());
                        psDel1.setString(iParam++, record.getItem( 7).trim());
                        psDel1.setString(iParam++, record.getItem( 8).trim());
                        psDel1.setString(iParam++, record.getItem( 9).trim());
                        psDel1.setString(iParam++, record.getItem(10).trim());
                        psDel1.setString(iParam++, record.getItem(11).trim());
                        psDel1.setString(iParam++, record.getItem(12).trim());
                        psDel1.executeUpdate();
                        // Counted once per replaced header, however many rows the three deletes
                        // actually removed.
                        nDeleteCount++;
                    }

                    // The header insert runs whether or not a replacement happened, so it fails on
                    // a duplicate key only if the delete above did not remove the earlier row.
                    iParam = 1;
                    psIns1.setString(iParam++, record.getItem( 5).trim());
                    psIns1.setString(iParam++, record.getItem( 6).trim());
                    psIns1.setString(iParam++, record.getItem( 7).trim());
                    psIns1.setString(iParam++, record.getItem( 8).trim());
                    psIns1.setString(iParam++, record.getItem( 9).trim());
                    psIns1.setString(iParam++, record.getItem(10).trim());
                    psIns1.setString(iParam++, record.getItem(11).trim());
                    psIns1.setString(iParam++, record.getItem(12).trim());
                    psIns1.setString(iParam++, record.getItem(13).trim());
                    psIns1.setString(iParam++, record.getItem(14).trim());
                    psIns1.setString(iParam++, record.getItem(15).trim());
                    psIns1.setString(iParam++, record.getItem(16).trim());
                    psIns1.setString(iParam++, record.getItem(17).trim());
                    psIns1.setString(iParam++, record.getItem(18).trim());
                    psIns1.executeUpdate();
                    // This branch sets no detail or coupon rows. Those come from the 'D' and 'C'
                    // records that follow it in the file.
                    nInsertCount++;

                    break;

                // 과적 상세 처리
                case 'D' :

                    // A detail record's key sits at items 26 to 33, not 5 to 12, because each
                    // record kind lays out its fields at its own item positions.
                    iParam = 1;
                    psIns2.setString(iParam++, record.getItem(26).trim());
                    psIns2.setString(iParam++, record.getItem(27).trim());
                    psIns2.setString(iParam++, record.getItem(28).trim());
                    psIns2.setString(iParam++, record.getItem(29).trim());
                    psIns2.setString(iParam++, record.getItem(30).trim());
                    psIns2.setString(iParam++, record.getItem(31).trim());
                    psIns2.setString(iParam++, record.getItem(32).trim());
                    psIns2.setString(iParam++, record.getItem(33).trim());
                    psIns2.setString(iParam++, record.getItem(34).trim());
                    psIns2.setString(iParam++, record.getItem(35).trim());
                    psIns2.setString(iParam++, record.getItem(36).trim());
                    psIns2.setString(iParam++, record.getItem(37).trim());
                    psIns2.setString(iParam++, record.getItem(38).trim());
                    psIns2.setString(iParam++, record.getItem(39).trim());
                    psIns2.setString(iParam++, record.getItem(40).trim());
                    psIns2.setString(iParam++, record.getItem(41).trim());
                    psIns2.setString(iParam++, record.getItem(42).trim());
                    psIns2.setString(iParam++, record.getItem(43).trim());
                    psIns2.setString(iParam++, record.getItem(44).trim());
                    psIns2.setString(iParam++, record.getItem(45).trim());
                    psIns2.setString(iParam++, record.getItem(46).trim());
                    psIns2.setString(iParam++, record.getItem(47).trim());
                    psIns2.setString(iParam++, record.getItem(48).trim());
                    // Detail inserts never check for existing rows. Reloading the same details
                    // without a preceding 'H' record for their key would attempt duplicates.
                    psIns2.executeUpdate();
                    nInsertCount++;

                    break;

                // 쿠폰 번호 처리
                case 'C' :

                    // A coupon-number record's key is at items 56 to 63, followed by the sequence
                    // number, coupon number and MINI_CAR_KBN values.
                    iParam = 1;
                    psIns3.setString(iParam++, record.getItem(56).trim());
                    psIns3.setString(iParam++, record.getItem(57).trim());
                    psIns3.setString(iParam++, record.getItem(58).trim());
                    psIns3.setString(iParam++, record.getItem(59).trim());
                    psIns3.setString(iParam++, record.getItem(60).trim());
                    psIns3.setString(iParam++, record.getItem(61).trim());
                    psIns3.setString(iParam++, record.getItem(62).trim());
                    psIns3.setString(iParam++, record.getItem(63).trim());
                    psIns3.setString(iParam++, record.getItem(64).trim());
                    psIns3.setString(iParam++, record.getItem(65).trim());
                    psIns3.setString(iParam++, record.getItem(66).trim());
                    psIns3.executeUpdate();
                    nInsertCount++;

                    break;

                // Any other kind is read and counted in nReadCount, but writes nothing.
                default  : break;
            }
        } catch (SQLException sqle) {

            // The whole raw record is logged, so the failing line can be found in the input file
            // before the exception rises to execute.
            logger.logFail("[" + record.getRecord() + "]");
            logger.logTrace(sqle);

            throw sqle;

        } finally {
            // rs stays null until the first 'H' record. After that it is closed on every record,
            // which a no-op close on an already closed ResultSet keeps harmless.
            try{if(rs != null) rs.close();}catch(Exception e){}
        }
    }
}
