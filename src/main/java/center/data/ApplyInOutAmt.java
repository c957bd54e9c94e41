/*
 * Upserts records of REC_LEN (250) length into IN_OUT_INFO. execute skips records without 'D' at
 * index 10 and passes each remaining one to processRecord. processRecord counts rows matching a
 * nine-column key taken from items 5 to 13. It inserts the record when the count is 0, and
 * otherwise updates the five data columns from items 14 to 18. initialize prepares the three
 * statements once, finalize closes them and the file, and any exception rolls back the connection
 * and is rethrown.
 */
package center.data;

import center.data.format.InOutAmtDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplyInOutAmt extends FileWorker {
	private String sPrcsName    = "ApplyInOutAmt";
	public  static final int REC_LEN   = 250;
	public  static final int LOG_COUNT = 50000;
	
	/**
	 * Holds the current record's count result and is closed in processRecord's finally.
	 */
	private ResultSet rs            = null;

	private PreparedStatement psSls = null;
	private PreparedStatement psIns = null;
	private PreparedStatement psUpd = null;
	
	public ApplyInOutAmt() {}

	public void execute() throws Exception {
		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : "+file.getName());
			
			initialize();
			
			String sTemp = null;
			// The loop stops at null or at a read of two characters or fewer. Any longer read must
			// reach index 10 for the check below.
			while((sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2 ) {
				nReadCount++;
			    // Skipped records still raise nReadCount, so Read Count can exceed Insert plus
			    // Update.
			    if(sTemp.charAt(10) == 'D') {
					InOutAmtDataRecord record = new InOutAmtDataRecord(sTemp);
					processRecord(record);
			    }
			}
			logger.logInfo(".... File Read  Count : "+nReadCount);
			logger.logInfo(".... DB Insert  Count : "+nInsertCount);
			logger.logInfo(".... DB Update  Count : "+nUpdateCount);
			logger.logInfo(sPrcsName + " is ended");
		} catch(Exception ex) {
			// A failed rollback is ignored so the original exception is the one logged and
			// rethrown, including errors wrapped by initialize.
			try { conn.rollback(); }catch(Exception e) {}
			logger.logFail(sPrcsName + " fail");
			logger.logTrace(ex);
			throw ex;
		} finally {
			finalize();
		}
	}

	/**
	 * Open and prepare failures are logged and rethrown, so execute stops before the first
	 * record.
	 */
	public void initialize() throws SQLException {
		try {
			nReadCount   = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			inFile = new FileStreamParser();
			inFile.openReadFile(file);

			// The key columns appear here in the same order as the INSERT prefix and the UPDATE
			// WHERE clause, because all three bind items 5 to 13 in that order.
			String query =
				" SELECT COUNT(*) "
                + "            FROM IN_OUT_INFO "
                + "        WHERE WORKER_ID      = ? "
                + "   AND FARE_OFFICE_ID = ? "
                + "   AND BOOTH_ID       = ? "
                + "   AND YEAR           = ? "
                + "   AND MONTH          = ? "
                + "   AND DAY            = ? "
                + "   AND WORK_STT_TIME  = ? "
                + "   AND WORK_END_TIME  = ? "
                + "   AND IO_SEQNO       = ?";
			psSls = conn.prepareStatement(query); 

			// Fourteen bound values are followed by the audit columns, which take SYSDATE and the
			// literal 'COMM'.
			query =
				" INSERT INTO IN_OUT_INFO("
                + "                                                                   WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY,"
                + "                          WORK_STT_TIME, WORK_END_TIME, IO_SEQNO, IN_OUT_KBN, IN_OUT_CONTENTS, "
                + "            IN_OUT_AMOUNT, DELETE_YN, REMARKS, CREATE_DATE, CREATER, UPDATE_DATE,"
                + "           UPDATER"
                + "                                                                      )"
                + "                                                               VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')"
              + "             ";
			psIns = conn.prepareStatement(query); 

			// Five SET placeholders come before the nine key placeholders, so processRecord binds
			// data items 14 to 18 first and key items 5 to 13 after them.
			query =
				" UPDATE IN_OUT_INFO "
                + "                 SET IN_OUT_KBN      = ?"
                + "           , IN_OUT_CONTENTS = ?"
                + "           , IN_OUT_AMOUNT   = ?"
                + "           , DELETE_YN       = ?"
                + "           , REMARKS         = ?"
                + "           , UPDATE_DATE     = SYSDATE"
                + "     , UPDATER         = 'COMM'"
                + "  WHERE WORKER_ID       = ?"
                + "         AND FARE_OFFICE_ID  = ?"
                + "         AND BOOTH_ID        = ?"
                + "         AND YEAR            = ?"
                + "         AND MONTH           = ?"
                + "         AND DAY             = ?"
                + "         AND WORK_STT_TIME   = ?"
                + "         AND WORK_END_TIME   = ?"
                + "         AND IO_SEQNO        = ?"
              + "     ";
			psUpd = conn.prepareStatement(query); 
		} catch(Exception ex) {
			logger.logFail(sPrcsName+" initialize fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}

	public void finalize() {
		try { if(psSls != null) psSls.close(); }catch(Exception e) {}
		try { if(psIns != null) psIns.close(); }catch(Exception e) {}
		try { if(psUpd != null) psUpd.close(); }catch(Exception e) {}
		try { if(inFile != null) inFile.closeFile(); }catch(Exception e) {}
	}
	
	private void processRecord(InOutAmtDataRecord record) throws SQLException, Exception {
	    // Declared outside the try block and reset to 1 before each statement, because every
	    // statement numbers its placeholders from 1.
	    int iParam = 1;
		try {
			// 1. SELECT IN_OUT_INFO.
			psSls.setString(iParam++, record.getItem( 5).trim());
			psSls.setString(iParam++, record.getItem( 6).trim());
			psSls.setString(iParam++, record.getItem( 7).trim());
			psSls.setString(iParam++, record.getItem( 8).trim());
			psSls.setString(iParam++, record.getItem( 9).trim());
			psSls.setString(iParam++, record.getItem(10).trim());
			psSls.setString(iParam++, record.getItem(11).trim());
			psSls.setString(iParam++, record.getItem(12).trim());
			psSls.setString(iParam++, record.getItem(13).trim());
			rs = psSls.executeQuery();
			// COUNT(*) always returns one row, so the result of next() is not checked. The count
			// picks INSERT for 0 and UPDATE for anything above 0.
			rs.next();
			if(rs.getInt(1) == 0) {
				// 2-1. INSERT IN_OUT_INFO.
				iParam = 1;
				// For a key with count 0, items 5 to 18 fill all fourteen placeholders in order,
				// from WORKER_ID to REMARKS.
				psIns.setString(iParam++, record.getItem( 5).trim());
				psIns.setString(iParam++, record.getItem( 6).trim());
				psIns.setString(iParam++, record.getItem( 7).trim());
				psIns.setString(iParam++, record.getItem( 8).trim());
				psIns.setString(iParam++, record.getItem( 9).trim());
				psIns.setString(iParam++, record.getItem(10).trim());
				psIns.setString(iParam++, record.getItem(11).trim());
				psIns.setString(iParam++, record.getItem(12).trim());
				psIns.setString(iParam++, record.getItem(13).trim());
				psIns.setString(iParam++, record.getItem(14).trim());
				psIns.setString(iParam++, record.getItem(15).trim());
				psIns.setString(iParam++, record.getItem(16).trim());
				psIns.setString(iParam++, record.getItem(17).trim());
				psIns.setString(iParam++, record.getItem(18).trim());
				psIns.executeUpdate();
				nInsertCount++;
			} else if(rs.getInt(1) > 0) {
				// 2-2. UPDATE IN_OUT_INFO.
				iParam = 1;
				// For a key already present, only IN_OUT_KBN, IN_OUT_CONTENTS, IN_OUT_AMOUNT,
				// DELETE_YN and REMARKS change. The key columns, CREATE_DATE and CREATER keep
				// their first values.
				psUpd.setString(iParam++, record.getItem(14).trim());
				psUpd.setString(iParam++, record.getItem(15).trim());
				psUpd.setString(iParam++, record.getItem(16).trim());
				psUpd.setString(iParam++, record.getItem(17).trim());
				psUpd.setString(iParam++, record.getItem(18).trim());
				psUpd.setString(iParam++, record.getItem( 5).trim());
				psUpd.setString(iParam++, record.getItem( 6).trim());
				psUpd.setString(iParam++, record.getItem( 7).trim());
				psUpd.setString(iParam++, record.getItem( 8).trim());
				psUpd.setString(iParam++, record.getItem( 9).trim());
				psUpd.setString(iParam++, record.getItem(10).trim());
				psUpd.setString(iParam++, record.getItem(11).trim());
				psUpd.setString(iParam++, record.getItem(12).trim());
				psUpd.setString(iParam++, record.getItem(13).trim());
				psUpd.executeUpdate();
				nUpdateCount++;
			}
		} catch(SQLException sqle) {
			// The raw record is logged before rethrowing so the failing line can be found. Errors
			// that are not SQLException reach execute without this log.
			logger.logFail("["+record.getRecord()+"]");
			logger.logTrace(sqle);
			throw sqle;
		} finally {
			// Closes the count result after each record. Close errors are ignored so they cannot
			// replace an exception already propagating.
			try { if(rs != null) rs.close(); }catch(Exception e) {}
		}
	}
}
