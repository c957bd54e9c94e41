/*
 * Loads a fixed-length settlement file into FARE_ADJUST_INFO, keyed by worker, office, booth, date
 * and work start and end time. execute calls initialize to open the file and prepare a count
 * query, an insert and an update. It then reads 330-character records, passes each one with 'D' at
 * offset 10 to processRecord, and logs read, insert and update totals. processRecord counts
 * existing rows for the eight key items and inserts when there are none, otherwise it updates. Any
 * failure rolls back conn, is rethrown, and finalize still closes the statements and the file.
 */
package center.data;

import center.data.format.CollectSettleDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Uses conn, file, logger, inFile and the read, insert and update counters inherited from
 * FileWorker, so these must be set before execute runs.
 */
public class ApplyCollectSettle extends FileWorker {
	/**
	 * Prefix for the start, end and failure log lines written by execute and initialize.
	 */
	private String sPrcsName           = "ApplyCollectSettle";
	/**
	 * Size passed to readBytes for each record. The check at offset 10 and the item positions read
	 * by CollectSettleDataRecord assume that each read starts on a record boundary.
	 */
	public static final int REC_LEN    = 330;
	public static final int LOG_COUNT  = 50000;
	
	/**
	 * Shared across calls of processRecord: it holds the current record's count row and is closed
	 * in that method's finally block before the next record reuses it.
	 */
	private ResultSet resultSet     = null;
	
	/**
	 * Counts rows with the record's eight key values; the count chooses between insertStatement
	 * and updateStatement.
	 */
	private PreparedStatement selectStatement      = null;
	/**
	 * Takes 51 bound values, items 5 through 55; the four audit columns are filled in the SQL
	 * itself.
	 */
	private PreparedStatement insertStatement      = null;
	/**
	 * Takes 43 data values, items 13 through 55, then the eight key items 5 through 12 for its
	 * WHERE clause.
	 */
	private PreparedStatement updateStatement      = null;
	
	/* (non-Javadoc)
	 * @see com.base.FileWorker#execute()
	 */
	@Override
	public void execute() throws Exception {
		try {
			logger.logInfo(sPrcsName+ " is started");
			logger.logInfo(".... file name : " + file.getName());
			
			// Must come before the loop, because it creates inFile and prepares every statement
			// that processRecord binds.
			initialize();
			
			String sTemp = null;
			// Reading ends at end of input (null) or at a piece of two characters or fewer, so
			// such a short trailing piece is never parsed as a record.
			while( (sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2) {
				// Counts every record read, including those skipped just below, so the read count
				// can exceed inserts plus updates.
				nReadCount++;
				
				// skip records not marked 'D'
				if(sTemp.charAt(10) != 'D') {
					continue;
				}
				
				processRecord(new CollectSettleDataRecord(sTemp));
			}	
			logger.logInfo(".... File Read  Count : " + nReadCount);			
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(".... DB Update  Count : " + nUpdateCount);
			logger.logInfo(sPrcsName+ " is ended");
		}catch(Exception ex) {
			// A rollback failure is swallowed so that the exception rethrown is the one that
			// stopped processing.
			try{ conn.rollback(); }catch(Exception e){}
			logger.logFail(sPrcsName+ " fail" );
			logger.logTrace(ex);
			throw ex;
		}
		finally {
			// Runs on success and on failure, including when initialize failed partway; the null
			// checks in finalize cover statements that were never prepared.
			finalize();
		}
		
	}
	
	/**
	 * Resets the counters, opens the input file and prepares the three statements. If preparation
	 * fails, the error is logged and rethrown, so execute rolls back and the file fails with that
	 * cause.
	 */
	public void initialize() throws SQLException {
		try {
			nReadCount   = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			
			inFile = new FileStreamParser();
			inFile.openReadFile(file);
			
			// Its eight key columns are in the same order as the update's WHERE clause, so both
			// statements bind items 5 to 12 in that order.
			String query = "SELECT COUNT(*) COUNT "
			             + "     FROM FARE_ADJUST_INFO "
			             + "  WHERE WORKER_ID      = ? "
			             + "  AND FARE_OFFICE_ID = ? "
			             + "  AND BOOTH_ID       = ? "
			             + "  AND YEAR           = ? "
			             + "  AND MONTH          = ? "
			             + "  AND DAY            = ? "
			             + "  AND WORK_STT_TIME  = ? "
			             + "  AND WORK_END_TIME  = ? ";

			selectStatement = conn.prepareStatement(query);
			
			// Column order must match the bind order in processRecord: the eight keys, then 43
			// data columns. That gives 51 placeholders, with SYSDATE and 'COMM' filling
			// CREATE_DATE, CREATER, UPDATE_DATE and UPDATER.
			query = " INSERT INTO FARE_ADJUST_INFO ( "
		          + "                                                           WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY,  "
		          + "                                                         WORK_STT_TIME, WORK_END_TIME, EXEMPTION_QUANTITY, CASH_QUANTITY, "
		          + "                                               COUPON_QUANTITY, NONPAYMENT_QUANTITY, CARD_BEFORE_QUANTITY,      "
		          + "                                               CARD_AFTER_QUANTITY, COUPON_SALE_QUANTITY, TOTAL_INCOME, CASH_INCOME,  "
		          + "                                               CARD_BEFORE_INCOME, CARD_AFTER_INCME, COUPON_INCOME, COUPON_SALE,      "
		          + "                                               DEPOSIT_PAY, CREDIT_PAY, OVERFARE_IN_AMOUNT, OVERFARE_OUT_AMOUNT,      "
		          + "                                               OVERCOUPON_COUNT, COUPON_RETURN_COUNT, NOTE_QUANTITY, NOTE_INCOME,     "
		          + "                                               FARE_ADJUST_YN, K_CASH_Q, K_COUPON_Q, K_CARD_SUN_Q, K_CARD_WHO_Q,      "
		          + "                                               K_COUPON_SALE_Q, K_CASH_INCOME, K_CARD_SUN_INCOME, K_CARD_WHO_INCOME,  "
		          + "                                               K_COUPON_SALE_INCOME, K_OVERCOUPON_CNT, K_COUPON_RET_CNT, K_NOTE_Q,    "
		          + "                                               K_NOTE_INCOME, REPAY_CNT, REPAY_AMOUNT, C_AMPM, OTHER_SEQNO,           "
		          + "                                               SALE_CARD_Q, SALE_CARD_M, K_SALE_CARD_Q, K_SALE_CARD_M,                "
		          + "                                               CREATE_DATE, CREATER, UPDATE_DATE, UPDATER                              "
		          + "                                                          )                                                            "
		          + "                                               VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
		          + "                                                       ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, SYSDATE,'COMM', SYSDATE,'COMM'"
		          + "                                 ) ";
		    insertStatement = conn.prepareStatement(query);
			
		    // Only UPDATE_DATE and UPDATER are stamped here; CREATE_DATE and CREATER are not in
		    // the SET list, so an updated row keeps its creation stamp.
		    query = " UPDATE FARE_ADJUST_INFO "
		          + "SET EXEMPTION_QUANTITY   = ? "
		          + "  , CASH_QUANTITY        = ? "
		          + "  , COUPON_QUANTITY      = ? "
		          + "  , NONPAYMENT_QUANTITY  = ? "
		          + "  , CARD_BEFORE_QUANTITY = ? "
		          + "  , CARD_AFTER_QUANTITY  = ? "
		          + "  , COUPON_SALE_QUANTITY = ? "
		          + "  , TOTAL_INCOME         = ? "
		          + "  , CASH_INCOME          = ? "
		          + "  , CARD_BEFORE_INCOME   = ? "
		          + "  , CARD_AFTER_INCME     = ? "
		          + "  , COUPON_INCOME        = ? "
		          + "  , COUPON_SALE          = ? "
		          + "  , DEPOSIT_PAY          = ? "
		          + "  , CREDIT_PAY           = ? "
		          + "  , OVERFARE_IN_AMOUNT   = ? "
		          + "  , OVERFARE_OUT_AMOUNT  = ? "
		          + "  , OVERCOUPON_COUNT     = ? "
		          + "  , COUPON_RETURN_COUNT  = ? "
		          + "  , NOTE_QUANTITY        = ? "
		          + "  , NOTE_INCOME          = ? "
		          + "  , FARE_ADJUST_YN       = ? "
		          + "  , K_CASH_Q             = ? "
		          + "  , K_COUPON_Q           = ? "
		          + "  , K_CARD_SUN_Q         = ? "
		          + "  , K_CARD_WHO_Q         = ? "
		          + "  , K_COUPON_SALE_Q      = ? "
		          + "  , K_CASH_INCOME        = ? "
		          + "  , K_CARD_SUN_INCOME    = ? "
		          + "  , K_CARD_WHO_INCOME    = ? "
		          + "  , K_COUPON_SALE_INCOME = ? "
		          + "  , K_OVERCOUPON_CNT     = ? "
		          + "  , K_COUPON_RET_CNT     = ? "
		          + "  , K_NOTE_Q             = ? "
		          + "  , K_NOTE_INCOME        = ? "
		          + "  , REPAY_CNT            = ? "
		          + "  , REPAY_AMOUNT         = ? "
		          + "  , C_AMPM               = ? "
		          + "  , OTHER_SEQNO          = ? "
		          + "  , SALE_CARD_Q          = ? "
		          + "  , SALE_CARD_M          = ? "
		          + "  , K_SALE_CARD_Q        = ? "
		          + "  , K_SALE_CARD_M        = ? "
		          + "  , UPDATE_DATE          = SYSDATE "
		          + "  , UPDATER              = 'COMM' " 
		          + "WHERE WORKER_ID            = ? "
		          + "AND FARE_OFFICE_ID       = ? " 
		          + "AND BOOTH_ID             = ? "
		          + "AND YEAR                 = ? "
		          + "AND MONTH                = ? "
		          + "AND DAY                  = ? "
		          + "AND WORK_STT_TIME        = ? "
		          + "AND WORK_END_TIME        = ? ";
		    updateStatement = conn.prepareStatement(query);
			
		}catch(Exception ex) {
			logger.logFail(sPrcsName+ " initialize fail" );
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Each close has its own try, so a failure closing one statement does not leave the others or
	 * the file open. Because this overrides Object.finalize, the garbage collector may also call
	 * it.
	 */
	@Override
	public void finalize() {
		try { if(selectStatement != null) selectStatement.close(); } catch(Exception ex) {}
		try { if(insertStatement != null) insertStatement.close(); } catch(Exception ex) {}
		try { if(updateStatement != null) updateStatement.close(); } catch(Exception ex) {}
		try { if(inFile != null)          inFile.closeFile(); }      catch(Exception e)  {}
	}
	
	/**
	 * Upserts one record. It binds items 5 to 12 as the key, reads COUNT(*), then either inserts
	 * items 5 to 55 on zero or updates items 13 to 55 on a positive count. For example, if the key
	 * already matches two rows, the count is 2, the update branch runs, and one UPDATE rewrites
	 * both rows.
	 */
	private void processRecord(CollectSettleDataRecord record) throws SQLException, Exception {
		int iParam = 1;
		try {
			
			iParam = 1;			
			selectStatement.setString(iParam++, record.getItem( 5).trim());
			selectStatement.setString(iParam++, record.getItem( 6).trim());
			selectStatement.setString(iParam++, record.getItem( 7).trim());
			selectStatement.setString(iParam++, record.getItem( 8).trim());
			selectStatement.setString(iParam++, record.getItem( 9).trim());
			selectStatement.setString(iParam++, record.getItem(10).trim());
			selectStatement.setString(iParam++, record.getItem(11).trim());
			selectStatement.setString(iParam++, record.getItem(12).trim());
			
			resultSet = selectStatement.executeQuery();
			// COUNT(*) without GROUP BY returns exactly one row, so the result of next() is not
			// checked before getInt(1).
			resultSet.next();
			
			// A count of zero means no row with this key exists yet.
			if (resultSet.getInt(1) == 0) {
				iParam = 1;
				// Item n binds parameter n minus 4. For example, item 13 is parameter 9,
				// EXEMPTION_QUANTITY, and item 55 is parameter 51, K_SALE_CARD_M.
				insertStatement.setString(iParam++, record.getItem( 5).trim());
				insertStatement.setString(iParam++, record.getItem( 6).trim());
				insertStatement.setString(iParam++, record.getItem( 7).trim());
				insertStatement.setString(iParam++, record.getItem( 8).trim());
				insertStatement.setString(iParam++, record.getItem( 9).trim());
				insertStatement.setString(iParam++, record.getItem(10).trim());
				insertStatement.setString(iParam++, record.getItem(11).trim());
				insertStatement.setString(iParam++, record.getItem(12).trim());
				insertStatement.setString(iParam++, record.getItem(13).trim());
				insertStatement.setString(iParam++, record.getItem(14).trim());
				insertStatement.setString(iParam++, record.getItem(15).trim());
				insertStatement.setString(iParam++, record.getItem(16).trim());
				insertStatement.setString(iParam++, record.getItem(17).trim());
				insertStatement.setString(iParam++, record.getItem(18).trim());
				insertStatement.setString(iParam++, record.getItem(19).trim());
				insertStatement.setString(iParam++, record.getItem(20).trim());
				insertStatement.setString(iParam++, record.getItem(21).trim());
				insertStatement.setString(iParam++, record.getItem(22).trim());
				insertStatement.setString(iParam++, record.getItem(23).trim());
				insertStatement.setString(iParam++, record.getItem(24).trim());
				insertStatement.setString(iParam++, record.getItem(25).trim());
				insertStatement.setString(iParam++, record.getItem(26).trim());
				insertStatement.setString(iParam++, record.getItem(27).trim());
				insertStatement.setString(iParam++, record.getItem(28).trim());
				insertStatement.setString(iParam++, record.getItem(29).trim());
				insertStatement.setString(iParam++, record.getItem(30).trim());
				insertStatement.setString(iParam++, record.getItem(31).trim());
				insertStatement.setString(iParam++, record.getItem(32).trim());
				insertStatement.setString(iParam++, record.getItem(33).trim());
				// Item 34 is the only item passed without trim, so any padding in it is stored as
				// read; by the n minus 4 rule it fills parameter 30, FARE_ADJUST_YN.
				insertStatement.setString(iParam++, record.getItem(34));
				insertStatement.setString(iParam++, record.getItem(35).trim());
				insertStatement.setString(iParam++, record.getItem(36).trim());
				insertStatement.setString(iParam++, record.getItem(37).trim());
				insertStatement.setString(iParam++, record.getItem(38).trim());
				insertStatement.setString(iParam++, record.getItem(39).trim());
				insertStatement.setString(iParam++, record.getItem(40).trim());
				insertStatement.setString(iParam++, record.getItem(41).trim());
				insertStatement.setString(iParam++, record.getItem(42).trim());
				insertStatement.setString(iParam++, record.getItem(43).trim());
				insertStatement.setString(iParam++, record.getItem(44).trim());
				insertStatement.setString(iParam++, record.getItem(45).trim());
				insertStatement.setString(iParam++, record.getItem(46).trim());
				insertStatement.setString(iParam++, record.getItem(47).trim());
				insertStatement.setString(iParam++, record.getItem(48).trim());
				insertStatement.setString(iParam++, record.getItem(49).trim());
				insertStatement.setString(iParam++, record.getItem(50).trim());
				insertStatement.setString(iParam++, record.getItem(51).trim());
				insertStatement.setString(iParam++, record.getItem(52).trim());
				insertStatement.setString(iParam++, record.getItem(53).trim());
				insertStatement.setString(iParam++, record.getItem(54).trim());
				insertStatement.setString(iParam++, record.getItem(55).trim());
			
				insertStatement.executeUpdate();
				
				// Incremented only after executeUpdate returns, so a failing insert is not
				// counted.
				nInsertCount++;
			}else if(resultSet.getInt(1)> 0 ) {
				iParam = 1;
				// SET values come first, in the order of the SET list. Item n binds parameter n
				// minus 12, so item 13 is EXEMPTION_QUANTITY and item 55 is parameter 43.
				updateStatement.setString(iParam++, record.getItem(13).trim());
				updateStatement.setString(iParam++, record.getItem(14).trim());
				updateStatement.setString(iParam++, record.getItem(15).trim());
				updateStatement.setString(iParam++, record.getItem(16).trim());
				updateStatement.setString(iParam++, record.getItem(17).trim());
				updateStatement.setString(iParam++, record.getItem(18).trim());
				updateStatement.setString(iParam++, record.getItem(19).trim());
				updateStatement.setString(iParam++, record.getItem(20).trim());
				updateStatement.setString(iParam++, record.getItem(21).trim());
				updateStatement.setString(iParam++, record.getItem(22).trim());
				updateStatement.setString(iParam++, record.getItem(23).trim());
				updateStatement.setString(iParam++, record.getItem(24).trim());
				updateStatement.setString(iParam++, record.getItem(25).trim());
				updateStatement.setString(iParam++, record.getItem(26).trim());
				updateStatement.setString(iParam++, record.getItem(27).trim());
				updateStatement.setString(iParam++, record.getItem(28).trim());
				updateStatement.setString(iParam++, record.getItem(29).trim());
				updateStatement.setString(iParam++, record.getItem(30).trim());
				updateStatement.setString(iParam++, record.getItem(31).trim());
				updateStatement.setString(iParam++, record.getItem(32).trim());
				updateStatement.setString(iParam++, record.getItem(33).trim());
				// Item 34 is again untrimmed, matching the insert, and fills FARE_ADJUST_YN, the
				// 22nd SET value.
				updateStatement.setString(iParam++, record.getItem(34));
				updateStatement.setString(iParam++, record.getItem(35).trim());
				updateStatement.setString(iParam++, record.getItem(36).trim());
				updateStatement.setString(iParam++, record.getItem(37).trim());
				updateStatement.setString(iParam++, record.getItem(38).trim());
				updateStatement.setString(iParam++, record.getItem(39).trim());
				updateStatement.setString(iParam++, record.getItem(40).trim());
				updateStatement.setString(iParam++, record.getItem(41).trim());
				updateStatement.setString(iParam++, record.getItem(42).trim());
				updateStatement.setString(iParam++, record.getItem(43).trim());
				updateStatement.setString(iParam++, record.getItem(44).trim());
				updateStatement.setString(iParam++, record.getItem(45).trim());
				updateStatement.setString(iParam++, record.getItem(46).trim());
				updateStatement.setString(iParam++, record.getItem(47).trim());
				updateStatement.setString(iParam++, record.getItem(48).trim());
				updateStatement.setString(iParam++, record.getItem(49).trim());
				updateStatement.setString(iParam++, record.getItem(50).trim());
				updateStatement.setString(iParam++, record.getItem(51).trim());
				updateStatement.setString(iParam++, record.getItem(52).trim());
				updateStatement.setString(iParam++, record.getItem(53).trim());
				updateStatement.setString(iParam++, record.getItem(54).trim());
				updateStatement.setString(iParam++, record.getItem(55).trim());
				
				// The key items fill parameters 44 to 51 for the WHERE clause, in the same order
				// as the count query.
				updateStatement.setString(iParam++, record.getItem( 5).trim());
				updateStatement.setString(iParam++, record.getItem( 6).trim());
				updateStatement.setString(iParam++, record.getItem( 7).trim());
				updateStatement.setString(iParam++, record.getItem( 8).trim());
				updateStatement.setString(iParam++, record.getItem( 9).trim());
				updateStatement.setString(iParam++, record.getItem(10).trim());
				updateStatement.setString(iParam++, record.getItem(11).trim());
				updateStatement.setString(iParam++, record.getItem(12).trim());
				
				updateStatement.executeUpdate();
				// Counts one per executed statement, not per row changed.
				nUpdateCount++;
			 }
			
		}
		catch(SQLException sqle) {
			// Logs the raw record in brackets so the line that failed can be found. Exceptions
			// other than SQLException skip this log and reach execute's handler directly.
			logger.logFail("["+record.getRecord()+"]" );
			logger.logTrace(sqle);
			throw sqle;
		}
		finally {
			// Closing here on every path keeps at most one cursor open, because the next record's
			// executeQuery replaces the field.
			try{ if(resultSet != null) resultSet.close(); }catch(Exception e){}
		}
	}
	

}
