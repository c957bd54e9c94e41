/*
 * Reads the input file in records of REC_LEN (200) length and inserts one row into
 * FARE_TERMINAL_UPDATE_INFO for each record whose character at index 10 is 'D'. execute resets the
 * counters and opens the file and statement through initialize. It then loops over the records and
 * hands each kept one to processRecord, which binds twelve trimmed fields and runs the INSERT. Any
 * failure rolls back the shared connection and is rethrown, and finalize runs in the finally block
 * to close the statement and the file.
 */
package center.data;

import center.data.format.FareTermUpdDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ApplyFareTermupd extends FileWorker {
	private String sPrcsName    = "ApplyFareTermupd";
	public  static final int REC_LEN   = 200;
	public  static final int LOG_COUNT = 50000;
	
	private PreparedStatement psIns = null;
	
	public ApplyFareTermupd() {}

	public void execute() throws Exception {
		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : "+file.getName());
			
			initialize();
			
			String sTemp = null;
			// The loop ends at end of input (null) or at a read of two characters or fewer. Every
			// longer read must reach index 10, because charAt(10) runs on it before any parsing.
			while((sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2 ) {
				nReadCount++;
			    // Every read adds to nReadCount, but only 'D' records are inserted, so the logged
			    // Read Count can exceed the Insert Count by the skipped lines.
			    if(sTemp.charAt(10) == 'D') {
					FareTermUpdDataRecord record = new FareTermUpdDataRecord(sTemp);
					processRecord(record);
			    }
			}
			logger.logInfo(".... File Read  Count : "+nReadCount);
			logger.logInfo(".... DB Insert  Count : "+nInsertCount);
			logger.logInfo(sPrcsName + " is ended");
		} catch(Exception ex) {
			// A failed rollback is ignored so that the original exception is the one logged and
			// rethrown. initialize wraps its errors in RuntimeException, and those arrive here as
			// well.
			try { conn.rollback(); }catch(Exception e) {}
			logger.logFail(sPrcsName + " fail");
			logger.logTrace(ex);
			throw ex;
		} finally {
			finalize();
		}
	}

	public void initialize() throws SQLException {
		try {
			nReadCount   = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			nDeleteCount = 0;
			inFile = new FileStreamParser();
			inFile.openReadFile(file);

			// The tenth placeholder passes through to_date with pattern yyyymmdd, so item 14 must
			// be an eight-digit year-month-day string. The four audit columns take SYSDATE and the
			// literal 'COMM'.
			String query = 
				"INSERT INTO FARE_TERMINAL_UPDATE_INFO ("
              + "                                                   WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES,"
              + "              SEQNO, UPDATE_SEQNO, HISTORY_UPDATE_DATE, UPDATE_REASON, DECISION_YN,"
              + "           CREATE_DATE, CREATER, UPDATE_DATE, UPDATER"
              + "                                   )                                                                        VALUES (?,?,?,?,?,?,?,?,?,to_date(?,'yyyymmdd'),?,?,SYSDATE,'COMM',SYSDATE,'COMM')"
              + "                  ";
			psIns = conn.prepareStatement(query); 
		} catch(Exception ex) {
			logger.logFail(sPrcsName+" initialize fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}

	public void finalize() {
		try { if(psIns != null) psIns.close(); }catch(Exception e) {}
		try { if(inFile != null) inFile.closeFile(); }catch(Exception e) {}
	}
	
	private void processRecord(FareTermUpdDataRecord record) throws SQLException, Exception {
		try {
			// 1. INSERT FARE_TERMINAL_UPDATE_INFO.
			int iParam = 1;
			
			// Items 5 to 16 map in order to the twelve placeholders, WORKER_ID through
			// DECISION_YN, and trim removes surrounding spaces. No existence check is made, so
			// each kept record is exactly one INSERT.
			psIns.setString(iParam++,  record.getItem( 5).trim());
			psIns.setString(iParam++,  record.getItem( 6).trim());
			psIns.setString(iParam++,  record.getItem( 7).trim());
			psIns.setString(iParam++,  record.getItem( 8).trim());
			psIns.setString(iParam++,  record.getItem( 9).trim());
			psIns.setString(iParam++,  record.getItem(10).trim());
			psIns.setString(iParam++,  record.getItem(11).trim());
			psIns.setString(iParam++,  record.getItem(12).trim());
			psIns.setString(iParam++,  record.getItem(13).trim());
			psIns.setString(iParam++,  record.getItem(14).trim());
			psIns.setString(iParam++,  record.getItem(15).trim());
			psIns.setString(iParam++,  record.getItem(16).trim());
			psIns.executeUpdate();
			nInsertCount++;
		} catch(SQLException sqle) {
			// The raw record is logged before rethrowing so the failing line can be found. Errors
			// that are not SQLException skip this log and go straight to execute.
			logger.logFail("["+record.getRecord()+"]");
			logger.logTrace(sqle);
			throw sqle;
		}
	}
}
