/*
 * Applies a fixed-length worker file to WORKER_INFO by inserts and updates. execute calls
 * initialize to open the file and prepare both statements, then reads 250-character records and
 * skips those without 'D' at offset 10. Each remaining record goes to processRecord, which chooses
 * by item 19: 'I' inserts items 5 to 18, and 'U' rewrites the row whose WORKER_ID equals item 5.
 * Any failure rolls back conn and is rethrown, and finalize closes the statements and the file.
 */
package center.data;

import center.data.format.CollectorDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 
 * 수집원 정보 변경 배치 프로세스
 *
 */
public class ApplyCollector extends FileWorker {
	/**
	 * Size requested from readBytes per record; the offset-10 check and CollectorDataRecord's item
	 * positions assume each read starts on a record boundary.
	 */
	public static final int REC_LEN   = 250;
	public static final int LOG_COUNT = 50000;
	
	private PreparedStatement insertStatement      = null;
	private PreparedStatement updateStatement      = null;
	
	/* (non-Javadoc)
	 * @see com.base.FileWorker#execute()
	 */
	@Override
	public void execute() throws Exception {		
		// Used only in the start and end log lines; the failure messages use fixed text instead.
		String sPrcsName    = "ApplyCollector";		
		try {
			logger.logInfo(sPrcsName+ " is started");
			logger.logInfo(".... file name : " + file.getName());
			
			initialize();
			
			String sTemp = null;
			// Stops at end of input or at a piece of two characters or fewer, as in the settlement
			// loader.
			while( (sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2) {
				nReadCount++;
				
				// skip records not marked 'D'
				if(sTemp.charAt(10) != 'D') continue;				

				processRecord(new CollectorDataRecord(sTemp));				
			}	
			logger.logInfo(".... File Read  Count : " + nReadCount);			
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(".... DB Update  Count : " + nUpdateCount);
			logger.logInfo(sPrcsName+ " is ended");
		}catch(Exception ex) {
			// Rollback errors are swallowed so that the original exception is the one rethrown.
			try{ conn.rollback(); }catch(Exception e){}
			logger.logFail("CollectorDataRecord apply fail" );
			logger.logTrace(ex);
			throw ex;
		}
		finally {
			finalize();
		}
	}
	
	/**
	 * Resets counters, including nDeleteCount, opens the file and prepares the statements.
	 * Preparation errors are logged and rethrown, so execute stops before processRecord.
	 */
	public void initialize() throws SQLException {
		try {
			nReadCount   = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			nDeleteCount = 0;
			
			inFile = new FileStreamParser();
			inFile.openReadFile(file);
			
			// The 14 placeholders take items 5 to 18 in column order, from WORKER_ID to
			// WORK_END_YN.
			String query = "INSERT INTO WORKER_INFO ( "
						+ "                WORKER_ID   , WORKER_SEQNO , PASSWORD    , WORKER_NAME , SHIFT        , RESIDENT_NO         , "
						+ "                TEL_NO      , PCS_NO       , POST_NO1    , POST_NO2    , ADDRESS_NAME , ADDRESS_NUMBER      , "
						+ "                OFFICE_NAME , WORK_END_YN  , CREATE_DATE , CREATER     , UPDATE_DATE  , UPDATER              "
						+ "               )                                                                                               "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')                               ";
			
			insertStatement = conn.prepareStatement(query);		
			
		    // Every non-key column is overwritten, so an update record must carry all 13 values,
		    // items 6 to 18, not only the changed ones; WORKER_ID alone selects the row.
		    query = "UPDATE WORKER_INFO "
		    	  + "   SET WORKER_SEQNO   = ?           "
		    	  + "     , PASSWORD       = ?           "
		    	  + "     , WORKER_NAME    = ?           "
		    	  + "     , SHIFT          = ?           "
		    	  + "     , RESIDENT_NO    = ?           "
		    	  + "     , TEL_NO         = ?           "
		    	  + "     , PCS_NO         = ?           "
		    	  + "     , POST_NO1       = ?           "
		    	  + "     , POST_NO2       = ?           "
		    	  + "     , ADDRESS_NAME   = ?           "
			      + "     , ADDRESS_NUMBER = ?           "
		    	  + "     , OFFICE_NAME    = ?           "
		    	  + "     , WORK_END_YN    = ?           "
		    	  + "     , UPDATE_DATE    = SYSDATE     "
		    	  + "     , UPDATER        = 'COMM'   "
		    	  + " WHERE WORKER_ID      = ?      ";
		    updateStatement = conn.prepareStatement(query);
			
		}catch(Exception ex) {
			logger.logFail("CollectorDataRecord initialize fail" );
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Each close is guarded separately, so one failure does not leave the other statement or the
	 * file open.
	 */
	@Override
	public void finalize() {
		try { if(insertStatement != null) insertStatement.close(); } catch(Exception ex) {}
		try { if(updateStatement != null) updateStatement.close(); } catch(Exception ex) {}
		try { if(inFile != null)          inFile.closeFile();      } catch(Exception e)  {}
	}
	
	private void processRecord(CollectorDataRecord record) throws SQLException, Exception {
		int iParam = 1;
		try {
			// Compared as returned, without trim. Any value other than exactly "I" or "U" matches
			// neither branch, so that record counts as read but is neither stored nor added to the
			// insert or update totals.
			String sPrcsKbn = record.getItem(19);
			if(sPrcsKbn.equals("I")) {
				
				// iParam still holds its initial 1 here; the update branch resets it explicitly.
				insertStatement.setString(iParam++,record.getItem( 5).trim());
				insertStatement.setString(iParam++,record.getItem( 6).trim());
				insertStatement.setString(iParam++,record.getItem( 7).trim());
				insertStatement.setString(iParam++,record.getItem( 8).trim());
				insertStatement.setString(iParam++,record.getItem( 9).trim());
				insertStatement.setString(iParam++,record.getItem(10).trim());
				insertStatement.setString(iParam++,record.getItem(11).trim());
				insertStatement.setString(iParam++,record.getItem(12).trim());
				insertStatement.setString(iParam++,record.getItem(13).trim());
				insertStatement.setString(iParam++,record.getItem(14).trim());
				insertStatement.setString(iParam++,record.getItem(15).trim());
				insertStatement.setString(iParam++,record.getItem(16).trim());
				insertStatement.setString(iParam++,record.getItem(17).trim());
				insertStatement.setString(iParam++,record.getItem(18).trim());
				insertStatement.executeUpdate();
				
				nInsertCount++;
			}
			else if(sPrcsKbn.equals("U")) {
				
				iParam = 1;
				// Items 6 to 18 fill the 13 SET parameters in order, and item 5 goes last as the
				// WHERE key, parameter 14.
				updateStatement.setString(iParam++,record.getItem( 6).trim());
				updateStatement.setString(iParam++,record.getItem( 7).trim());
				updateStatement.setString(iParam++,record.getItem( 8).trim());
				updateStatement.setString(iParam++,record.getItem( 9).trim());
				updateStatement.setString(iParam++,record.getItem(10).trim());
				updateStatement.setString(iParam++,record.getItem(11).trim());
				updateStatement.setString(iParam++,record.getItem(12).trim());
				updateStatement.setString(iParam++,record.getItem(13).trim());
				updateStatement.setString(iParam++,record.getItem(14).trim());
				updateStatement.setString(iParam++,record.getItem(15).trim());
				updateStatement.setString(iParam++,record.getItem(16).trim());
				updateStatement.setString(iParam++,record.getItem(17).trim());
				updateStatement.setString(iParam++,record.getItem(18).trim());
				updateStatement.setString(iParam++,record.getItem( 5).trim());
				updateStatement.executeUpdate();
				
				// Counted even when no row has this WORKER_ID, since the row count returned by
				// executeUpdate is not checked.
				nUpdateCount++;
				
			}
		}
		catch(SQLException sqle) {
			// Logs the raw record in brackets so the failing line can be located; the exception is
			// then rethrown so execute rolls back.
			logger.logFail("["+record.getRecord()+"]" );
			logger.logTrace(sqle);
			throw sqle;
		}
	}
	
}
