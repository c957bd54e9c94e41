/*
 * Loads a fixed-width file of 400-byte records and, for each data record, copies the matching
 * rf_terminal_info rows into CARD_TRANS_DETAIL_INFO with the record's reject id. It calls
 * SP_CARD_BANSONG_WHOBUL once, after the whole file is read. execute sets the creator tag and
 * calls initialize, which opens the file and prepares the single INSERT ... SELECT. It then feeds
 * each record to applyRefuseData and calls runProcedure last. pstmt, inFile and the counters are
 * shared across these calls, so initialize must run before any record is applied. A failure rolls
 * the connection back and is rethrown, and finalize closes the statement and the file either way.
 */
package center.data;

import center.data.format.RfCardDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ApplyResultRF extends FileWorker {
	public static final int REC_LEN  = 400;
	public static final int LOG_COUNT= 10000;
	private PreparedStatement pstmt=null;                
	private String sCreater;

	@Override
	public void execute() throws Exception {
		String sPrcsName = "ApplyResultRF";

		try
		{
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : " + file.getName());
			
			// The creator tag is cut to at most 10 characters. "ApplyResultRF" has 13, so sCreater
			// becomes "ApplyResul", and it fills both CREATER and UPDATER.
			if(sPrcsName.length() <= 10) {
				sCreater = sPrcsName;
			} else {
				sCreater = sPrcsName.substring(0, 10);
			}
			
			initialize();
			
			String sTemp = null;
			
			// Records are read 400 bytes at a time and the first character picks the kind. D is
			// applied, H gives the file date from characters 1 to 8, and T or anything else is
			// counted but skipped.
			while ( (sTemp = inFile.readBytes(REC_LEN)) != null)
			{
				nReadCount++;
				
				if(sTemp.startsWith("D")) {         // 데이터
					applyRefuseData(new RfCardDataRecord(sTemp));
				} else if(sTemp.startsWith("H")) {  // 헤더
					sBaseDate = sTemp.substring(1, 9);
					logger.logInfo(".... file create date : " + sBaseDate);
				} else if(sTemp.startsWith("T")) {   // 트레일러
				}
			}
			
			logger.logInfo(".. procedure call ");
			// Runs only after every record has been inserted, on the same connection, so the
			// procedure sees all rows this run added.
			runProcedure(); //프로시져 호출 SP_CARD_BANSONG_WHOBUL()
			
			logger.logInfo(".... File Read  Count : " + nReadCount);
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(sPrcsName + " is ended");			
        }
        catch(Exception ex)
        {
        	// A rollback error is swallowed so that the original exception is the one rethrown.
        	try {conn.rollback();} catch(Exception e) {}
			logger.logFail(sPrcsName + " apply fail");
			logger.logTrace(ex);
			throw ex;
        }
        finally
        {
        	finalize();
        }
	}
	
	/**
	 * Errors here are logged and rethrown, so a failed open or prepare stops execute with its
	 * cause.
	 */
	public void initialize() throws SQLException{
    	try 
    	{
    		nReadCount  = 0; 
    		nInsertCount= 0; 
    		nUpdateCount= 0; 
    		nDeleteCount= 0;

        	inFile = new FileStreamParser();
			inFile.openReadFile(file);
			
	   		// The three placeholders in the select list (REJECT_ID, CREATER, UPDATER) come before
	   		// the seven WHERE keys, and this fixes the binding order in applyRefuseData.
	   		// REJECT_KBN is derived from COLLECT_ID: 21 or 23 give '1', 22 or 24 give '2', and any
	   		// other value gives '0'.
	   		String sQuery = " INSERT INTO CARD_TRANS_DETAIL_INFO  "
			              + "   ( WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO,  "
						      + "     CARD_NO, JOIN_CARD_NUMBER, NOMAL_DATE, REJECT_KBN, REJECT_ID, LEVY_AMOUNT,  "
						      + "     CREATE_DATE, CREATER, UPDATE_DATE, UPDATER  "
						      + "   )  "
			                  + "   SELECT rf.WORKER_ID, rf.FARE_OFFICE_ID, rf.BOOTH_ID, rf.YEAR, rf.MONTH, rf.DAY, rf.WORK_TIMES, rf.SEQNO,  "
			                  + "          rf.CARD_NO, rf.card_office_id, SYSDATE,  "
			                  + "          DECODE(rf.COLLECT_ID,'21','1','22','2','23','1','24','2','0'), ?, rf.LEVY_AMOUNT,  "
			                  + "          SYSDATE, ?, SYSDATE, ?  "
			                  + "    FROM  rf_terminal_info rf  "
			                  + "   WHERE rf.WORKER_ID      = ?  "
			                  + "     AND rf.FARE_OFFICE_ID = ?  "
			                  + "     AND rf.BOOTH_ID       = ?  "
			                  + "     AND rf.YEAR           = ?  "
			                  + "     AND rf.MONTH          = ?  "
			                  + "     AND rf.DAY            = ?  "
			                  + "     AND rf.WORK_TIMES     = ? ";
	   		
			pstmt = conn.prepareStatement(sQuery);

    	}
    	catch(Exception ex)
    	{
			logger.logFail("RFID use info apply fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
    	}
    }
    
    @Override
    public void finalize()
    {
    	try { if (pstmt != null) pstmt.close(); } catch(Exception e) {}
    	try { if (inFile!= null) inFile.closeFile();  } catch(Exception e) {}
    }
    
	/**
	 * RF 카드 거부 내역 적용
	 */
	private void applyRefuseData(RfCardDataRecord record) throws SQLException, Exception {

		try {
			String sTransactionID   = record.getItem(2);
			String sTradeTime       = record.getItem(11);
			
			int iParam = 1;
			
			// Keys come from two fields. For a transaction id starting 12345678, WORKER_ID is
			// 123456, FARE_OFFICE_ID is 12 and BOOTH_ID is 78. The trade time gives year from
			// characters 0 to 3, month 4 to 5, day 6 to 7 and WORK_TIMES 8 to 13.
			pstmt.setString(iParam++, record.getItem(22));                      // REJECT_ID
			pstmt.setString(iParam++, sCreater);                              // CREATER
			pstmt.setString(iParam++, sCreater);                              // UPDATER
			pstmt.setString(iParam++, sTransactionID.substring(0, 6));        // WORKER_ID
			pstmt.setString(iParam++, sTransactionID.substring(0, 2));        // FARE_OFFICE_ID
			pstmt.setString(iParam++, sTransactionID.substring(6, 8));        // BOOTH_ID
			pstmt.setString(iParam++, sTradeTime.substring(0, 4));            // YEAR
			pstmt.setString(iParam++, sTradeTime.substring(4, 6));            // MONTH
			pstmt.setString(iParam++, sTradeTime.substring(6, 8));            // DAY
			pstmt.setString(iParam++, sTradeTime.substring(8, 14));           // WORK_TIMES
			
		    int nInsert = pstmt.executeUpdate();
	    	// Zero rows means no rf_terminal_info row matched the keys. The exception is caught
	    	// below, logged with the raw record and rethrown, which aborts the whole file. The
	    	// counter counts records, not rows, even when several rows match.
	    	if (nInsert == 0) throw new SQLException("no rows updated");
	    	nInsertCount++;
			
	    	if((nInsertCount % LOG_COUNT) == 0) {
	    		logger.logInfo(".... DB Insert Count : " + nInsertCount);
	    	}
	    	
        } catch (SQLException sqle) {
			logger.logFail("[" + record.getData() + "]");
			logger.logTrace(sqle);
			throw sqle;
		}
	}
	
    private void runProcedure() throws SQLException, Exception  {
  	  String query = "{ call SP_CARD_BANSONG_WHOBUL() }";
  	  CallableStatement cs = null;
  	   
  	  try {
  	    cs = conn.prepareCall(query);
  	    cs.execute();
  	  } finally {
  	    try { if (cs != null) cs.close(); } catch(Exception e) {}
  	  }
    }
}
