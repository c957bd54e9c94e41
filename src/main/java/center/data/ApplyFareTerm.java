/*
 * Loads fixed-width fare terminal records from one file into the tables FARE_TERMINAL_INFO and
 * DEFAULT_FARE_READ_INFO. execute opens the file and prepares every statement through initialize,
 * reads records one at a time, and passes each record with 'D' at index 10 to processRecord.
 * processRecord picks insert, update or delete from three flag fields and binds fields 5 to 12 as
 * the shared eight-column key. The prepared statements, the two result-set fields and the counters
 * are object state that the three methods share, so initialize must run before any record is
 * processed. Any failure rolls back the connection and is rethrown, and finalize always closes the
 * statements and the file.
 */
package center.data;

import center.data.format.FareTermDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplyFareTerm extends FileWorker {
    /**
     * Prefix for every log line written by this worker.
     */
    private String sPrcsName = "ApplyFareTerm";

    /**
     * Width requested from readBytes for each record; processRecord's field numbers all index into
     * one slice of this width.
     */
    public static final int REC_LEN = 380;
    public static final int LOG_COUNT = 50000;

    /**
     * Held as fields rather than locals so that processRecord's finally block can close whichever
     * result set the chosen path opened.
     */
    private ResultSet rs1 = null;
    private ResultSet rs2 = null;

    /**
     * Each statement is prepared once in initialize, rebound for every record, and closed in
     * finalize; calling processRecord before initialize would fail on a null statement.
     */
    private PreparedStatement psSls1 = null;
    private PreparedStatement psSls2 = null;
    private PreparedStatement psIns1 = null;
    private PreparedStatement psIns2 = null;
    private PreparedStatement psUpd = null;
    private PreparedStatement psUpd1 = null;
    private PreparedStatement psUpd2 = null;
    private PreparedStatement psDel = null;

    @Override
    public void execute() throws Exception {
        // conn, logger, file, inFile and the counters are not declared here, so they come from
        // FileWorker.
        try {
            logger.logInfo(sPrcsName + " is started");
            logger.logInfo(".... file name : " + file.getName());
            initialize();

            String sTemp = null;
            while ((sTemp = inFile.readBytes(REC_LEN)) != null) {
                // A slice of two characters or fewer ends reading instead of reaching the record
                // parser, so nothing after it in the file is read.
                if (sTemp.length() <= 2) break;
                // Counted before the type check, so the read count includes records that are
                // skipped; for example, 10 slices with 7 'D' records log a read count of 10 while
                // at most 7 reach the database.
                nReadCount++;
                // Only records with 'D' as their eleventh character are applied; all other records
                // are read and ignored.
                if(sTemp.charAt(10 ) == 'D') {
                    processRecord(new FareTermDataRecord(sTemp));
                }
            }
            logger.logInfo(".... File Read  Count : " + nReadCount);
            logger.logInfo(".... DB Insert  Count : " + nInsertCount);
            logger.logInfo(".... DB Update  Count : " + nUpdateCount);
            logger.logInfo(".... DB Delete  Count : " + nDeleteCount);
            logger.logInfo(sPrcsName + " is ended");

        } catch (Exception ex) {
            // A failed rollback is swallowed so that the original exception, not the rollback
            // error, is the one rethrown.
            try { conn.rollback(); } catch (Exception ex1) {}
            logger.logFail(sPrcsName + " fail");
            logger.logTrace(ex);
            throw ex;
        } finally {
            // Runs on success and on failure, so the statements and the file are closed even when
            // initialize stopped partway.
            finalize();
        }
    }

    /**
     * Prepares every statement once per file so each record only rebinds parameters. Failures are
     * logged and rethrown, so execute rolls back and the file fails with the real cause.
     */
    public void initialize() throws SQLException {
        try {
            // Counters are reset for each file, so the totals logged by execute cover only this
            // file.
            nReadCount = 0;
            nInsertCount = 0;
            nUpdateCount = 0;
            nDeleteCount = 0;
            inFile = new FileStreamParser();
            // The file is opened before any statement is prepared; if a prepare fails, finalize
            // still closes it.
            inFile.openReadFile(file);
            String sQuery = null;
            // Counts rows with the full eight-column key; processRecord uses the count only to
            // choose between insert and update.
            sQuery = " SELECT COUNT(*)  " +
                    " FROM FARE_TERMINAL_INFO " +
                    " WHERE WORKER_ID      = ? " +
                    "   AND FARE_OFFICE_ID = ? " +
                    "   AND BOOTH_ID       = ? " +
                    "   AND YEAR           = ? " +
                    "   AND MONTH          = ? " +
                    "   AND DAY            = ? " +
                    "   AND WORK_TIMES     = ? " +
                    "   AND SEQNO          = ? ";
            psSls1 = conn.prepareStatement(sQuery);
            sQuery = " SELECT COUNT(*)  " +
                    " FROM DEFAULT_FARE_READ_INFO " +
                    " WHERE WORKER_ID      = ? " +
                    "   AND FARE_OFFICE_ID = ? " +
                    "   AND BOOTH_ID       = ? " +
                    "   AND YEAR           = ? " +
                    "   AND MONTH          = ? " +
                    "   AND DAY            = ? " +
                    "   AND WORK_TIMES     = ? " +
                    "   AND SEQNO          = ? ";
            psSls2 = conn.prepareStatement(sQuery);

            // The audit columns are filled with SYSDATE and the literal 'COMM', so only 30
            // placeholders are bound; the 20th is READING_DATE, parsed as eight-digit
            // year-month-day text.
            sQuery = " INSERT INTO FARE_TERMINAL_INFO ( " +
                    "                                                                   WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, " +
                    "                               SEQNO, CAR_TYPE_ID, COLLECT_ID, IN_OUT_KBN, LEVY_AMOUNT, READING_ID, " +
                    "                             FOREIGN_CARS_KBN, ARMY_CARS_KBN, CARS_MOVE_PICTURE_FILE, " +
                    "                                         CARS_STOP_PICTURE_FILE, CAR_NO, READER, READING_DATE, REMARKS, X_POSITION, Y_POSITION, " +
                    "        GARO_LEN, SERO_LEN, NOTE_TRANS_YN, NEW_DATA_YN, " +
                    "                                                  NOTE_INPUT_REMARKS, OTHER_SEQNO, URGENT_KBN, CREATE_DATE, CREATER, UPDATE_DATE, " +
                    "                 UPDATER " +
                    "                                                                                        ) " +
                    "                                                                                          VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,TO_DATE(?,'yyyymmdd'),?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM') ";
            psIns1 = conn.prepareStatement(sQuery);
            // Same audit handling as the terminal insert, with 18 placeholders; the 14th becomes
            // READING_DATE through TO_DATE.
            sQuery = " INSERT INTO DEFAULT_FARE_READ_INFO( " +
                    "                                                     WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, " +
                    "            SEQNO, COLLECT_ID, READING_ID, CARS_MOVE_PICTURE_FILE, " +
                    "                                        CARS_STOP_PICTURE_FILE, CAR_NO, READING_DATE, X_POSITION, Y_POSITION, " +
                    "         GARO_LEN, SERO_LEN, CREATE_DATE, CREATER, UPDATE_DATE, UPDATER             " +
                    " ) " +
                    "                                                                      VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,TO_DATE(?,'yyyymmdd'),?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')     ";
            psIns2 = conn.prepareStatement(sQuery);
            // 17 SET placeholders followed by the 8 key placeholders, 25 in all; processRecord
            // binds them in this exact order.
            sQuery = " UPDATE FARE_TERMINAL_INFO    " +
                    "   SET CAR_TYPE_ID            = ?     " +
                    "     , COLLECT_ID             = ?     " +
                    "     , IN_OUT_KBN             = ?     " +
                    "     , LEVY_AMOUNT            = ?     " +
                    "     , READING_ID             = ?     " +
                    "     , FOREIGN_CARS_KBN       = ?     " +
                    "     , ARMY_CARS_KBN          = ?     " +
                    "     , CAR_NO                 = ?     " +
                    "     , READER                 = ?     " +
                    "     , READING_DATE           = TO_DATE(?,'yyyymmdd')     " +
                    "     , REMARKS                = ?     " +
                    "     , NOTE_TRANS_YN          = ?     " +
                    "     , NEW_DATA_YN            = ?     " +
                    "     , NOTE_INPUT_REMARKS     = ?     " +
                    "     , OTHER_SEQNO            = ?     " +
                    "     , DELETE_YN              = ?     " +
                    "     , URGENT_KBN             = ?     " +
                    "     , UPDATE_DATE    = SYSDATE    " +
                    "     , UPDATER        = 'COMM' " +
                    " WHERE WORKER_ID      = ?        " +
                    "   AND FARE_OFFICE_ID = ?        " +
                    "   AND BOOTH_ID       = ?        " +
                    "   AND YEAR           = ?        " +
                    "   AND MONTH          = ?        " +
                    "   AND DAY            = ?        " +
                    "   AND WORK_TIMES     = ?        " +
                    "   AND SEQNO          = ?     ";
            psUpd = conn.prepareStatement(sQuery);
            // Narrow update used for records that are not new data: it changes only seven columns
            // and leaves NEW_DATA_YN, READER, READING_DATE and the note columns as they are.
            sQuery = " UPDATE FARE_TERMINAL_INFO        " +
                    "   SET CAR_TYPE_ID   = ?          " +
                    "     , COLLECT_ID    = ?          " +
                    "     , LEVY_AMOUNT   = ?          " +
                    "     , CAR_NO        = ?          " +
                    "     , REMARKS       = ?          " +
                    "     , DELETE_YN     = ?          " +
                    "     , URGENT_KBN    = ?          " +
                    "     , UPDATE_DATE   = SYSDATE    " +
                    "     , UPDATER       = 'COMM' " +
                    " WHERE WORKER_ID      = ?        " +
                    "   AND FARE_OFFICE_ID = ?        " +
                    "   AND BOOTH_ID       = ?        " +
                    "   AND YEAR           = ?        " +
                    "   AND MONTH          = ?        " +
                    "   AND DAY            = ?        " +
                    "   AND WORK_TIMES     = ?        " +
                    "   AND SEQNO          = ?     ";
            psUpd1 = conn.prepareStatement(sQuery);
            // Changes only CAR_NO and COLLECT_ID, in that placeholder order, ahead of the key.
            sQuery = " UPDATE DEFAULT_FARE_READ_INFO    " +
                    "   SET CAR_NO         = ?          " +
                    "     , COLLECT_ID     = ?          " +
                    "     , UPDATE_DATE    = SYSDATE    " +
                    "     , UPDATER        = 'COMM' " +
                    " WHERE WORKER_ID      = ?        " +
                    "   AND FARE_OFFICE_ID = ?        " +
                    "   AND BOOTH_ID       = ?        " +
                    "   AND YEAR           = ?        " +
                    "   AND MONTH          = ?        " +
                    "   AND DAY            = ?        " +
                    "   AND WORK_TIMES     = ?        " +
                    "   AND SEQNO          = ?     ";
            psUpd2 = conn.prepareStatement(sQuery);
            // Removes every row that matches the key, so duplicate keys would all be deleted at
            // once.
            sQuery = " DELETE FROM DEFAULT_FARE_READ_INFO WHERE WORKER_ID      = ? " +
                    "           AND FARE_OFFICE_ID = ? " +
                    "           AND BOOTH_ID       = ? " +
                    "           AND YEAR           = ? " +
                    "           AND MONTH          = ? " +
                    "           AND DAY            = ? " +
                    "           AND WORK_TIMES     = ? " +
                    "           AND SEQNO          = ? ";
            psDel = conn.prepareStatement(sQuery);
        } catch (Exception ex) {
            logger.logFail(sPrcsName + " initialize fail");
            logger.logTrace(ex);
            // The SQLException is wrapped, not rethrown as is; execute's catch of Exception still
            // catches the wrapper, rolls back and rethrows it with the original as its cause.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void finalize() {
        // Each close has its own try so that one failure cannot stop the statements after it or
        // the file from being closed.
        try { if (psSls1 != null) psSls1.close(); } catch (Exception ex) {}
        try { if (psSls2 != null) psSls2.close(); } catch (Exception ex) {}
        try { if (psIns1 != null) psIns1.close(); } catch (Exception ex) {}
        try { if (psIns2 != null) psIns2.close(); } catch (Exception ex) {}
        try { if (psUpd != null) psUpd.close(); } catch (Exception ex) {}
        try { if (psUpd1 != null) psUpd1.close(); } catch (Exception ex) {}
        try { if (psUpd2 != null) psUpd2.close(); } catch (Exception ex) {}
        try { if (psDel != null) psDel.close(); } catch (Exception ex) {}
        try { if (inFile != null) inFile.closeFile(); } catch (Exception ex) {}
    }

    //수신한 레코드를 요금소단말 DB(FARE_TERMINAL_INFO, DEFAULT_FARE_READ_INFO)에 반영
    private void processRecord(FareTermDataRecord record) throws SQLException, Exception {
        // Only SQLException is caught below to log the raw record; a NumberFormatException from
        // parseInt skips that log but still passes through finally and on to execute's rollback.
        try {
            // The three flags are compared untrimmed and exactly, unlike the bound values, so a
            // field holding "1" with padding would not match "1".
            String sPrcsKbn1 = record.getItem(36); //구분자 1 : NEW_DATA_YN
            String sPrcsKbn2 = record.getItem(16); //구분자 2 : COLLECT_ID
            String sPrcsKbn3 = record.getItem(38); //구분자 3 : 삭제구분

            // "1" takes the new-data path; any other value, blank included, takes the correction
            // path in the else branch.
            if(sPrcsKbn1.equals("1")) {
                //[1단계] FARE_TERMINAL_INFO 존재 확인
                int iParam = 1;
                psSls1.setString(iParam++, record.getItem(5 ).trim());
                psSls1.setString(iParam++, record.getItem(6 ).trim());
                psSls1.setString(iParam++, record.getItem(7 ).trim());
                psSls1.setString(iParam++, record.getItem(8 ).trim());
                psSls1.setString(iParam++, record.getItem(9 ).trim());
                psSls1.setString(iParam++, record.getItem(10).trim());
                psSls1.setString(iParam++, record.getItem(11).trim());
                psSls1.setString(iParam++, record.getItem(12).trim());

                rs1 = psSls1.executeQuery();
                // COUNT(*) always returns exactly one row, so the return value of next() is not
                // checked.
                rs1.next();
                // Zero means insert; any positive count means update, which changes every row with
                // that key.
                if(rs1.getInt(1) == 0) {
                    //[2단계] FARE_TERMINAL_INFO 신규 입력
                    iParam = 1;
                    // Binding order follows the INSERT column list: key fields 5 to 12, then data
                    // fields, then 35 to 37, 39 and 40.
                    psIns1.setString(iParam++, record.getItem(5 ).trim());
                    psIns1.setString(iParam++, record.getItem(6 ).trim());
                    psIns1.setString(iParam++, record.getItem(7 ).trim());
                    psIns1.setString(iParam++, record.getItem(8 ).trim());
                    psIns1.setString(iParam++, record.getItem(9 ).trim());
                    psIns1.setString(iParam++, record.getItem(10).trim());
                    psIns1.setString(iParam++, record.getItem(11).trim());
                    psIns1.setString(iParam++, record.getItem(12).trim());
                    psIns1.setString(iParam++, record.getItem(14).trim());
                    psIns1.setString(iParam++, record.getItem(16).trim());
                    psIns1.setString(iParam++, record.getItem(20).trim());
                    psIns1.setString(iParam++, record.getItem(21).trim());
                    psIns1.setString(iParam++, record.getItem(22).trim());
                    psIns1.setString(iParam++, record.getItem(23).trim());
                    psIns1.setString(iParam++, record.getItem(24).trim());
                    psIns1.setString(iParam++, record.getItem(25).trim());
                    psIns1.setString(iParam++, record.getItem(26).trim());
                    psIns1.setString(iParam++, record.getItem(27).trim());
                    psIns1.setString(iParam++, record.getItem(28).trim());
                    psIns1.setString(iParam++, record.getItem(29).trim());
                    psIns1.setString(iParam++, record.getItem(30).trim());
                    // Fields 31 to 34 must hold integer text once trimmed; a blank or non-numeric
                    // value throws here and stops the whole file.
                    psIns1.setInt(iParam++, Integer.parseInt(record.getItem(31).trim()));
                    psIns1.setInt(iParam++, Integer.parseInt(record.getItem(32).trim()));
                    psIns1.setInt(iParam++, Integer.parseInt(record.getItem(33).trim()));
                    psIns1.setInt(iParam++, Integer.parseInt(record.getItem(34).trim()));
                    psIns1.setString(iParam++, record.getItem(35).trim());
                    psIns1.setString(iParam++, record.getItem(36).trim());
                    psIns1.setString(iParam++, record.getItem(37).trim());
                    psIns1.setString(iParam++, record.getItem(39).trim());
                    psIns1.setString(iParam++, record.getItem(40).trim());
                    psIns1.executeUpdate();
                    nInsertCount++;
                }
                else {
                    //[2단계] FARE_TERMINAL_INFO 수정
                    iParam = 1;
                    // Values follow the SET clause order, not the field numbers, so a new column
                    // must be added at the same place in both the SQL and these bindings.
                    psUpd.setString(iParam++, record.getItem(14).trim()); //CAR_TYPE_ID
                    psUpd.setString(iParam++, record.getItem(16).trim()); //COLLECT_ID
                    psUpd.setString(iParam++, record.getItem(20).trim()); //IN_OUT_KBN
                    psUpd.setString(iParam++, record.getItem(21).trim()); //LEVY_AMOUNT
                    psUpd.setString(iParam++, record.getItem(22).trim()); //READING_ID
                    psUpd.setString(iParam++, record.getItem(23).trim()); //FOREIGN_CARS_KBN
                    psUpd.setString(iParam++, record.getItem(24).trim()); //ARMY_CARS_KBN
                    psUpd.setString(iParam++, record.getItem(27).trim()); //CAR_NO
                    psUpd.setString(iParam++, record.getItem(28).trim()); //READER
                    psUpd.setString(iParam++, record.getItem(29).trim()); //READING_DATE
                    psUpd.setString(iParam++, record.getItem(30).trim()); //REMARKS
                    psUpd.setString(iParam++, record.getItem(35).trim()); //NOTE_TRANS_YN
                    psUpd.setString(iParam++, record.getItem(36).trim()); //NEW_DATA_YN
                    psUpd.setString(iParam++, record.getItem(37).trim()); //NOTE_INPUT_REMARKS
                    psUpd.setString(iParam++, record.getItem(39).trim()); //OTHER_SEQNO
                    // Field 38 is bound after field 39 because the SET clause lists OTHER_SEQNO
                    // before DELETE_YN.
                    psUpd.setString(iParam++, record.getItem(38).trim()); //DELETE_YN
                    psUpd.setString(iParam++, record.getItem(40).trim()); //URGENT_KBN
                    // The key goes last, in WHERE order.
                    psUpd.setString(iParam++, record.getItem(5 ).trim()); //WORKER_ID
                    psUpd.setString(iParam++, record.getItem(6 ).trim()); //FARE_OFFICE_ID
                    psUpd.setString(iParam++, record.getItem(7 ).trim()); //BOOTH_ID
                    psUpd.setString(iParam++, record.getItem(8 ).trim()); //YEAR
                    psUpd.setString(iParam++, record.getItem(9 ).trim()); //MONTH
                    psUpd.setString(iParam++, record.getItem(10).trim()); //DAY
                    psUpd.setString(iParam++, record.getItem(11).trim()); //WORK_TIMES
                    psUpd.setString(iParam++, record.getItem(12).trim()); //SEQNO
                    psUpd.executeUpdate();
                    // Counts executions, not rows changed.
                    nUpdateCount++;
                }

                // Runs for every new-data record whose COLLECT_ID is "40", whether or not the
                // terminal row already existed. As in the else branch, DEFAULT_FARE_READ_INFO is
                // checked first, so a resent record does not insert its key a second time.
                if(sPrcsKbn2.equals("40")) {
                    //[3단계] DEFAULT_FARE_READ_INFO 존재 확인
                    iParam = 1;
                    // Same key binding as the terminal check, against the second table.
                    psSls2.setString(iParam++, record.getItem(5 ).trim());
                    psSls2.setString(iParam++, record.getItem(6 ).trim());
                    psSls2.setString(iParam++, record.getItem(7 ).trim());
                    psSls2.setString(iParam++, record.getItem(8 ).trim());
                    psSls2.setString(iParam++, record.getItem(9 ).trim());
                    psSls2.setString(iParam++, record.getItem(10).trim());
                    psSls2.setString(iParam++, record.getItem(11).trim());
                    psSls2.setString(iParam++, record.getItem(12).trim());
                    rs2 = psSls2.executeQuery();
                    rs2.next();
                }
                // The string test must come first: when COLLECT_ID is not "40", the short circuit
                // keeps rs2 from being read, since rs2 was not set by this record.
                if(sPrcsKbn2.equals("40") && rs2.getInt(1) == 0) {
                    //[3단계] DEFAULT_FARE_READ_INFO 신규 입력
                    iParam = 1;
                    psIns2.setString(iParam++, record.getItem(5 ).trim());
                    psIns2.setString(iParam++, record.getItem(6 ).trim());
                    psIns2.setString(iParam++, record.getItem(7 ).trim());
                    psIns2.setString(iParam++, record.getItem(8 ).trim());
                    psIns2.setString(iParam++, record.getItem(9 ).trim());
                    psIns2.setString(iParam++, record.getItem(10).trim());
                    psIns2.setString(iParam++, record.getItem(11).trim());
                    psIns2.setString(iParam++, record.getItem(12).trim());
                    psIns2.setString(iParam++, record.getItem(16).trim());
                    psIns2.setString(iParam++, record.getItem(22).trim());
                    psIns2.setString(iParam++, record.getItem(25).trim());
                    psIns2.setString(iParam++, record.getItem(26).trim());
                    psIns2.setString(iParam++, record.getItem(27).trim());
                    // Field 29 fills the TO_DATE placeholder for READING_DATE.
                    psIns2.setString(iParam++, record.getItem(29).trim());
                    // Positions and sizes are bound as strings here, while the terminal insert
                    // parses the same fields 31 to 34 as integers.
                    psIns2.setString(iParam++, record.getItem(31).trim());
                    psIns2.setString(iParam++, record.getItem(32).trim());
                    psIns2.setString(iParam++, record.getItem(33).trim());
                    psIns2.setString(iParam++, record.getItem(34).trim());
                    psIns2.executeUpdate();
                    nInsertCount++;
                }

            } else {
                //[1단계] FARE_TERMINAL_INFO 수정
                int iParam = 1;
                // No existence check runs first; when no row has the key, the update changes
                // nothing but the update count still rises by one.
                psUpd1.setString(iParam++, record.getItem(14).trim()); //CAR_TYPE_ID
                psUpd1.setString(iParam++, record.getItem(16).trim()); //COLLECT_ID
                psUpd1.setString(iParam++, record.getItem(21).trim()); //LEVY_AMOUNT
                psUpd1.setString(iParam++, record.getItem(27).trim()); //CAR_NO
                psUpd1.setString(iParam++, record.getItem(30).trim()); //REMARKS
                psUpd1.setString(iParam++, record.getItem(38).trim()); //DELETE_YN
                psUpd1.setString(iParam++, record.getItem(40).trim()); //URGENT_KBN
                psUpd1.setString(iParam++, record.getItem(5 ).trim()); //WORKER_ID
                psUpd1.setString(iParam++, record.getItem(6 ).trim()); //FARE_OFFICE_ID
                psUpd1.setString(iParam++, record.getItem(7 ).trim()); //BOOTH_ID
                psUpd1.setString(iParam++, record.getItem(8 ).trim()); //YEAR
                psUpd1.setString(iParam++, record.getItem(9 ).trim()); //MONTH
                psUpd1.setString(iParam++, record.getItem(10).trim()); //DAY
                psUpd1.setString(iParam++, record.getItem(11).trim()); //WORK_TIMES
                psUpd1.setString(iParam++, record.getItem(12).trim()); //SEQNO
                psUpd1.executeUpdate();
                nUpdateCount++;

                //[2단계] DEFAULT_FARE_READ_INFO 존재 확인
                iParam = 1;
                // This check runs whatever the COLLECT_ID is, because the delete and update below
                // depend on it too.
                psSls2.setString(iParam++, record.getItem(5 ).trim());
                psSls2.setString(iParam++, record.getItem(6 ).trim());
                psSls2.setString(iParam++, record.getItem(7 ).trim());
                psSls2.setString(iParam++, record.getItem(8 ).trim());
                psSls2.setString(iParam++, record.getItem(9 ).trim());
                psSls2.setString(iParam++, record.getItem(10).trim());
                psSls2.setString(iParam++, record.getItem(11).trim());
                psSls2.setString(iParam++, record.getItem(12).trim());
                rs2 = psSls2.executeQuery();
                rs2.next();
                //[3단계] DEFAULT_FARE_READ_INFO 신규 입력
                if(rs2.getInt(1) == 0 ) {
                    // With no row and any COLLECT_ID other than "40", the second table is left
                    // untouched.
                    if (sPrcsKbn2.equals("40")) {
                        iParam = 1;
                        psIns2.setString(iParam++, record.getItem(5 ).trim());
                        psIns2.setString(iParam++, record.getItem(6 ).trim());
                        psIns2.setString(iParam++, record.getItem(7 ).trim());
                        psIns2.setString(iParam++, record.getItem(8 ).trim());
                        psIns2.setString(iParam++, record.getItem(9 ).trim());
                        psIns2.setString(iParam++, record.getItem(10).trim());
                        psIns2.setString(iParam++, record.getItem(11).trim());
                        psIns2.setString(iParam++, record.getItem(12).trim());
                        psIns2.setString(iParam++, record.getItem(16).trim());
                        psIns2.setString(iParam++, record.getItem(22).trim());
                        psIns2.setString(iParam++, record.getItem(25).trim());
                        psIns2.setString(iParam++, record.getItem(26).trim());
                        psIns2.setString(iParam++, record.getItem(27).trim());
                        psIns2.setString(iParam++, record.getItem(29).trim());
                        psIns2.setString(iParam++, record.getItem(31).trim());
                        psIns2.setString(iParam++, record.getItem(32).trim());
                        psIns2.setString(iParam++, record.getItem(33).trim());
                        psIns2.setString(iParam++, record.getItem(34).trim());
                        psIns2.executeUpdate();
                        nInsertCount++;
                    }
                } else if (rs2.getInt(1) > 0){
                    //[3단계] DEFAULT_FARE_READ_INFO 삭제(삭제구분 1) 또는 수정(삭제구분 0)
                    if (sPrcsKbn3.equals("1")) {
                        iParam = 1;
                        psDel.setString(iParam++, record.getItem(5 ).trim());
                        psDel.setString(iParam++, record.getItem(6 ).trim());
                        psDel.setString(iParam++, record.getItem(7 ).trim());
                        psDel.setString(iParam++, record.getItem(8 ).trim());
                        psDel.setString(iParam++, record.getItem(9 ).trim());
                        psDel.setString(iParam++, record.getItem(10).trim());
                        psDel.setString(iParam++, record.getItem(11).trim());
                        psDel.setString(iParam++, record.getItem(12).trim());
                        psDel.executeUpdate();
                        // For example, a correction record that deletes adds 1 to the update count
                        // for the terminal update and 1 to the delete count.
                        nDeleteCount++;
                    } else if (sPrcsKbn3.equals("0")) {
                        iParam = 1;
                        // CAR_NO is bound before COLLECT_ID to match the SET clause order.
                        psUpd2.setString(iParam++, record.getItem(27).trim()); //CAR_NO
                        psUpd2.setString(iParam++, record.getItem(16).trim()); //COLLECT_ID
                        psUpd2.setString(iParam++, record.getItem(5 ).trim()); //WORKER_ID
                        psUpd2.setString(iParam++, record.getItem(6 ).trim()); //FARE_OFFICE_ID
                        psUpd2.setString(iParam++, record.getItem(7 ).trim()); //BOOTH_ID
                        psUpd2.setString(iParam++, record.getItem(8 ).trim()); //YEAR
                        psUpd2.setString(iParam++, record.getItem(9 ).trim()); //MONTH
                        psUpd2.setString(iParam++, record.getItem(10).trim()); //DAY
                        psUpd2.setString(iParam++, record.getItem(11).trim()); //WORK_TIMES
                        psUpd2.setString(iParam++, record.getItem(12).trim()); //SEQNO
                        psUpd2.executeUpdate();
                        // With this update the record adds 2 to the update count, one for each
                        // table.
                        nUpdateCount++;
                    }
                }
            }
        } catch(SQLException sqle) {
            // Logs the full raw record so that the failing line can be found in the input file.
            logger.logFail("[" + record.getRecord() + "]");
            logger.logTrace(sqle);
            // Rethrowing stops the file at this record; execute then rolls back and logs the
            // failure.
            throw sqle;
        } finally {
            // Closing both fields on every path is harmless even when a field still holds a set
            // from an earlier record, since closing an already closed ResultSet has no effect
            // under JDBC.
            try { if (rs1 != null) rs1.close(); } catch (Exception ex) {}
            try { if (rs2 != null) rs2.close(); } catch (Exception ex) {}
        }
    }
}
