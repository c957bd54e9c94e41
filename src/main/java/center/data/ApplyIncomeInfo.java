/*
 * Loads a fixed-length income file into the database, one 260-byte record at a time. execute
 * drives the run: initialize resets the counters, opens the file and prepares four statements,
 * then each data record goes to processRecord, and finalize closes everything at the end. For each
 * record, processRecord first flags the matching FARE_ADJUST_INFO rows with the record's income
 * date and part. It then counts INCOME_ADJUST_INFO rows for the same office, date and part, and
 * either inserts a new row or overwrites the existing one. The statements and the result set are
 * fields shared by these methods, so initialize must run before any record is processed.
 */
package center.data;

import center.data.format.IncomeInfoDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/************************************************************************
 * Reads fixed-length income records from a file and inserts or updates
 * INCOME_ADJUST_INFO, marking the matching FARE_ADJUST_INFO rows as
 * income-adjusted.
 ************************************************************************/
public class ApplyIncomeInfo extends FileWorker {
    /**
     * Prefix for every log line this class writes, so the start, end and failure messages of this
     * job can be told apart.
     */
    private String sPrcsName  = "ApplyIncomeInfo";                

    /**
     * Each read asks the parser for exactly this many bytes, so one record is one 260-byte slice
     * of the file.
     */
    public static final int REC_LEN   = 260;
    public static final int LOG_COUNT = 50000;

    
    /**
     * Result of the count query, kept as a field so the finally block in processRecord can close
     * it even when a bind or the query itself throws.
     */
    private ResultSet         rs      = null;
    /**
     * Counts INCOME_ADJUST_INFO rows with the record's key; the count decides between psIns and
     * psUpd2.
     */
    private PreparedStatement psSls   = null;
    /**
     * Inserts a new INCOME_ADJUST_INFO row when the count is zero.
     */
    private PreparedStatement psIns   = null;
    /**
     * Flags matching FARE_ADJUST_INFO rows as income-adjusted; it runs for every data record.
     */
    private PreparedStatement psUpd1  = null;
    /**
     * Overwrites the amounts of an existing INCOME_ADJUST_INFO row when the count is above zero.
     */
    private PreparedStatement psUpd2  = null;

    
    /**********************************************************
     * 작업을 수행한다.
     **********************************************************/
    @Override
    public void execute() throws Exception {
        try {
            logger.logInfo(sPrcsName + " is started");        
            logger.logInfo(".... file name : " + file.getName());

            initialize();

            String sTemp = null;

            // Reading stops when the parser returns null, or when a read yields two characters or
            // fewer, which treats a short trailing fragment as the end of data rather than as a
            // record.
            while ( (sTemp = inFile.readBytes(REC_LEN)) != null) {
                if (sTemp.length() <= 2) break;

                // Every record read is counted, including the non-data records skipped below, so
                // the read count can exceed inserts plus updates.
                nReadCount++;

                // only data records are applied
                if (sTemp.charAt(10) == 'D') 
                    processRecord(new IncomeInfoDataRecord(sTemp));
            }

            // These three totals let an operator check the run; for example 10 reads with 1 header
            // and 1 trailer should give inserts plus updates of 8.
            logger.logInfo(".... File Read  Count : " + nReadCount);
            logger.logInfo(".... DB Insert  Count : " + nInsertCount);
            logger.logInfo(".... DB Update  Count : " + nUpdateCount);

            logger.logInfo(sPrcsName + " is ended");
        } catch(Exception ex) {
            // Any failure, whether in initialize or in a record, rolls back the connection's
            // uncommitted work. A failed rollback is ignored so that the original exception is the
            // one rethrown.
            try {
                conn.rollback();
            }catch(Exception e) {}
            logger.logFail(sPrcsName + " fail");
            logger.logTrace(ex);
            throw ex;
        } finally {
            // Runs on success and on failure, so the statements and the file are closed whichever
            // way execute ends.
            finalize();
        }
    }

    /**********************************************************
     * 작업 수행을 위해 초기 정보를 구한다.
     **********************************************************/
    public void initialize() throws SQLException {
        try {
            // Counters are reset here so that a reused worker reports only the totals for this
            // file.
            nReadCount   = 0;
            nInsertCount = 0;
            nUpdateCount = 0;

            inFile = new FileStreamParser();
            inFile.openReadFile(file);

            String sQuery = 
            "SELECT COUNT(*)             " +
            "FROM INCOME_ADJUST_INFO  " +
            "WHERE FARE_OFFICE_ID = ?    " +
            "AND INCOME_DATE    = ?    " +
            "AND INCOME_PART    = ? "; 
            
            // Each statement is prepared once for the whole file and rebound for every record.
            psSls = conn.prepareStatement(sQuery);
            
            sQuery =
            "INSERT INTO INCOME_ADJUST_INFO( " +
            "FARE_OFFICE_ID, INCOME_DATE, INCOME_PART, CASH_QUANTITY, " +
            "CARD_BEFORE_QUANTITY, CARD_AFTER_QUANTITY, COUPON_QUANTITY, " +
            " EXEMPTION_QUANTITY, NONPAYMENT_QUANTITY, COUPON_SALE_QUANTITY, " +
            "CASH_INCOME, COUPON_SALE_INCOME, CUSTOM_NAME, CUSTOM_PERSON, K_CASH_Q, " +
            "K_SUN_Q, K_WHO_Q, K_COUPON_Q, K_COUPON_SALE_Q, K_CASH_INCOME, " +
            "K_COUPON_SALE_INCOME, " +
            "REPAY_Q, REPAY_M,SALE_CARD_Q, SALE_CARD_M, K_SALE_CARD_Q, K_SALE_CARD_M, " +
            "CREATE_DATE, CREATER, UPDATE_DATE, UPDATER " +
            ")" +
            "VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,SYSDATE,'COMM',SYSDATE,'COMM') ";
            // Its 27 placeholders take record items 5 to 31 in column order. The four audit
            // columns are filled by the database with SYSDATE and the fixed user 'COMM'.
            psIns = conn.prepareStatement(sQuery);
           
            sQuery = 
            "UPDATE FARE_ADJUST_INFO " +      
            "SET INCOME_ADJUST_YN      = '1'           , " +
            "INCOME_DATE            = ?             , " +
            "INCOME_PART            = ?             , " +
            "UPDATE_DATE            = SYSDATE       , " +
            "UPDATER                = 'COMM'        " +
            "WHERE FARE_OFFICE_ID    = ?     " +      
            "AND YEAR||MONTH||DAY = ?    " +      
            "AND C_AMPM    = ? " +
            "AND FARE_ADJUST_YN    = '1'            ";
            // The income date is matched against YEAR||MONTH||DAY and the income part against
            // C_AMPM, so the same two items fill both the SET and the WHERE clauses. Only rows
            // whose FARE_ADJUST_YN is already '1' are flagged.
            psUpd1 = conn.prepareStatement(sQuery);
        
            sQuery = 
            "UPDATE INCOME_ADJUST_INFO " +
            "SET CASH_QUANTITY        = ?             , " +
            "CARD_BEFORE_QUANTITY     = ?             , " +
            "CARD_AFTER_QUANTITY      = ?             , " +
            "COUPON_QUANTITY          = ?             , " +
            "EXEMPTION_QUANTITY       = ?             , " +
            "NONPAYMENT_QUANTITY      = ?             , " +
            "COUPON_SALE_QUANTITY     = ?             , " +
            "CASH_INCOME              = ?             , " +
            "COUPON_SALE_INCOME       = ?             , " +
            "CUSTOM_NAME              = ?             , " +
            "CUSTOM_PERSON            = ?             , " +
            "K_CASH_Q                 = ?             , " +
            "K_SUN_Q                  = ?             , " +
            "K_WHO_Q                  = ?             , " +
            "K_COUPON_Q               = ?             , " +
            "K_COUPON_SALE_Q          = ?             , " +
            "K_CASH_INCOME            = ?             , " +
            "K_COUPON_SALE_INCOME     = ?             , " +
            "REPAY_Q                 = ?             , " +
            "REPAY_M                 = ?             , " +
            "SALE_CARD_Q              = ?             , " +
            "SALE_CARD_M              = ?             , " +
            "K_SALE_CARD_Q            = ?             , " +
            "K_SALE_CARD_M            = ?             , " +
            "UPDATE_DATE              = SYSDATE       , " +
            "UPDATER                  = 'COMM'        " +
            "WHERE FARE_OFFICE_ID       = ?  " +      
            "AND INCOME_DATE          = ?  " +      
            "AND INCOME_PART          = ? ";
            // It has 24 SET placeholders followed by the three key placeholders, 27 in all. The
            // SET order matches the insert columns after the key, so items 8 to 31 bind in the
            // same sequence in both statements.
            psUpd2 = conn.prepareStatement(sQuery);
        } catch (Exception ex) {
            logger.logFail(sPrcsName + " initialize fail");
            logger.logTrace(ex);
            // Any failure here is wrapped in a RuntimeException, so callers see that type rather
            // than SQLException; the catch block in execute still rolls back and rethrows it.
            throw new RuntimeException(ex);
        } 
    }
                                                

    /**********************************************************
     * 리소스를 해제한다.
     **********************************************************/
    @Override
    public void finalize() {
        // Each close has its own try, so one failing close does not stop the rest. The null checks
        // cover an initialize that failed before every statement was prepared.
        try {if (psSls  != null) psSls.close();}   catch (Exception ex) {}
        try {if (psIns  != null) psIns.close();}   catch (Exception ex) {}
        try {if (psUpd1 != null) psUpd1.close();}   catch (Exception ex) {}
        try {if (psUpd2 != null) psUpd2.close();}   catch (Exception ex) {}
        try {if (inFile != null) inFile.closeFile();}catch (Exception ex) {}
    }     
    

    /**********************************************************
     * DB 레코드에 값을 넣어준다.
     **********************************************************/
    private void processRecord(IncomeInfoDataRecord record) 
    throws SQLException , Exception {
        // Parameter positions are 1-based and separate for each statement, so iParam is reset
        // before binding each one.
        int iParam = 1;
        try {
        	// 1. Update FareAdjustInfo
        	psUpd1.setString(iParam++, record.getItem(6).trim());  	
        	psUpd1.setString(iParam++, record.getItem(7).trim());
        	psUpd1.setString(iParam++, record.getItem(5).trim());
        	psUpd1.setString(iParam++, record.getItem(6).trim());
        	psUpd1.setString(iParam++, record.getItem(7).trim());
        	
        	psUpd1.executeUpdate();
        	// 2. Select IncomeAdjustInfo
        	iParam = 1;
        	psSls.setString(iParam++, record.getItem(5).trim());        	
        	psSls.setString(iParam++, record.getItem(6).trim());
        	psSls.setString(iParam++, record.getItem(7).trim());
        	
        	// COUNT(*) always returns exactly one row, so the result of rs.next() does not need
        	// checking before getInt(1).
        	rs = psSls.executeQuery();
            rs.next();
            // With a count of 0 the record is inserted and nInsertCount rises by one; with a count
            // of 1 it is updated and nUpdateCount rises instead.
            if (rs.getInt(1) == 0) {
                iParam = 1;
                // Binds the key (office, date, part) first, then items 8 to 31 as the 24 values
                // from CASH_QUANTITY through K_SALE_CARD_M. Every value is bound as a trimmed
                // string, so the database converts it for numeric columns.
                psIns.setString(iParam++, record.getItem(5).trim());            	
            	psIns.setString(iParam++, record.getItem(6).trim());
            	psIns.setString(iParam++, record.getItem(7).trim());
            	
            	psIns.setString(iParam++, record.getItem(8).trim());
            	psIns.setString(iParam++, record.getItem(9).trim());
            	psIns.setString(iParam++, record.getItem(10).trim());
            	psIns.setString(iParam++, record.getItem(11).trim());
            	psIns.setString(iParam++, record.getItem(12).trim());
            	psIns.setString(iParam++, record.getItem(13).trim());
            	psIns.setString(iParam++, record.getItem(14).trim());
            	psIns.setString(iParam++, record.getItem(15).trim());
            	psIns.setString(iParam++, record.getItem(16).trim());
            	psIns.setString(iParam++, record.getItem(17).trim());
            	psIns.setString(iParam++, record.getItem(18).trim());
            	psIns.setString(iParam++, record.getItem(19).trim());
            	psIns.setString(iParam++, record.getItem(20).trim());
            	psIns.setString(iParam++, record.getItem(21).trim());
            	psIns.setString(iParam++, record.getItem(22).trim());
            	psIns.setString(iParam++, record.getItem(23).trim());
            	psIns.setString(iParam++, record.getItem(24).trim());
            	psIns.setString(iParam++, record.getItem(25).trim());
            	psIns.setString(iParam++, record.getItem(26).trim());
            	psIns.setString(iParam++, record.getItem(27).trim());
            	psIns.setString(iParam++, record.getItem(28).trim());
            	psIns.setString(iParam++, record.getItem(29).trim());
            	psIns.setString(iParam++, record.getItem(30).trim());
            	psIns.setString(iParam++, record.getItem(31).trim());
            	
            	psIns.executeUpdate();
            	nInsertCount++;
            
            } else if (rs.getInt(1) > 0) {
                iParam = 1;

                psUpd2.setString(iParam++, record.getItem(8).trim());
                psUpd2.setString(iParam++, record.getItem(9).trim());
                psUpd2.setString(iParam++, record.getItem(10).trim());
                psUpd2.setString(iParam++, record.getItem(11).trim());
                psUpd2.setString(iParam++, record.getItem(12).trim());
                psUpd2.setString(iParam++, record.getItem(13).trim());
                psUpd2.setString(iParam++, record.getItem(14).trim());
                psUpd2.setString(iParam++, record.getItem(15).trim());
                psUpd2.setString(iParam++, record.getItem(16).trim());
                psUpd2.setString(iParam++, record.getItem(17).trim());
                psUpd2.setString(iParam++, record.getItem(18).trim());
                psUpd2.setString(iParam++, record.getItem(19).trim());
                psUpd2.setString(iParam++, record.getItem(20).trim());
                psUpd2.setString(iParam++, record.getItem(21).trim());
                psUpd2.setString(iParam++, record.getItem(22).trim());
                psUpd2.setString(iParam++, record.getItem(23).trim());
                psUpd2.setString(iParam++, record.getItem(24).trim());
                psUpd2.setString(iParam++, record.getItem(25).trim());
                psUpd2.setString(iParam++, record.getItem(26).trim());
                psUpd2.setString(iParam++, record.getItem(27).trim());
                psUpd2.setString(iParam++, record.getItem(28).trim());
                psUpd2.setString(iParam++, record.getItem(29).trim());
                psUpd2.setString(iParam++, record.getItem(30).trim());
                psUpd2.setString(iParam++, record.getItem(31).trim());
                
                // The key items come last because the WHERE placeholders follow the 24 SET
                // placeholders, taking positions 25, 26 and 27.
                psUpd2.setString(iParam++, record.getItem(5).trim());
               
                psUpd2.setString(iParam++, record.getItem(6).trim());
                psUpd2.setString(iParam++, record.getItem(7).trim());
                psUpd2.executeUpdate();
                
                nUpdateCount++;
            }
        } catch (SQLException sqle) {
            // Only SQL errors log the raw record text; other exceptions propagate without it. The
            // error is rethrown so that execute rolls back the run.
            logger.logFail("[" + record.getRecord() + "]");
            logger.logTrace(sqle);
            throw sqle;
        } finally {
            // rs is reassigned for every record, so it is closed here each time rather than once
            // at the end.
            try {if (rs != null) rs.close();}catch (Exception ex) {}
        }
    } 
}
