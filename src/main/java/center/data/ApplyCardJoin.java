/*
 * Applies a fixed-width join-card change file to JOIN_CARD_INFO as an insert-or-update. execute
 * calls initialize to prepare a count query plus insert and update statements. It then reads
 * 150-character records and sends each data record to processRecord. processRecord counts rows
 * that match the record's fare office and card number key, inserts when the count is zero and
 * updates otherwise. Counts are logged at the end; any exception rolls back the connection and is
 * rethrown, and finalize closes the statements and file in every case.
 */
package center.data;

import center.data.format.CardJoinDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplyCardJoin extends FileWorker {
	private String     sPrcsName = "ApplyCardJoin";
	public static final int REC_LEN = 150;
	public static final int LOG_COUNT = 50000;
	
	private ResultSet rs = null;
	private PreparedStatement psSls = null;
	private PreparedStatement psIns = null;
	private PreparedStatement psUpd = null;
	
	public void execute() throws Exception {
		try {
			logger.logInfo (sPrcsName + " is started");
            logger.logInfo (".... file name : " + file.getName());
            
            initialize();

			String sTemp = null;

            // Reading stops at end of file, or at a remainder of two characters or fewer such as a
            // trailing line break.
            while ( (sTemp = inFile.readBytes(REC_LEN)) != null
                    && sTemp.length() > 2){
            	
                nReadCount++;

                // Only records with 'D' at offset 10 are applied; the others are counted as read
                // but produce no database change.
                if ( sTemp.charAt(10) == 'D' ){
                	processRecord(new CardJoinDataRecord(sTemp));    
                }                                
            }
			
           logger.logInfo (".... File Read  Count : " + nReadCount);
           logger.logInfo (".... DB Insert  Count : " + nInsertCount);
           logger.logInfo (".... DB Update  Count : " + nUpdateCount);
           logger.logInfo (sPrcsName + " is ended");
          
		} catch (Exception ex) {
			// A failed rollback is swallowed so the original exception, not the rollback error,
			// reaches the caller.
			try {
				conn.rollback();
			} catch (Exception exr) {
			} 
            
            logger.logFail (sPrcsName + " fail");
            logger.logTrace(ex);
            throw ex;
		} finally {
			finalize();
		}
	}

	/**
	 * Errors here are logged and rethrown, so execute stops with the real cause instead of failing
	 * later on a null statement or file.
	 */
	public void initialize() throws SQLException {
		try {
			nReadCount = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
            
			// open the input file
            inFile = new FileStreamParser();
            inFile.openReadFile(file);
			
			// The existence check uses the same two key columns as the update's WHERE clause, so
			// the insert-or-update decision matches the row that will change.
			String query = " "
                + " SELECT COUNT(*) "
                + "                 "
                + " FROM JOIN_CARD_INFO       "
                + " WHERE FARE_OFFICE_ID   = ? "
                + " AND JOIN_CARD_NUMBER = ?"
                ;
            psSls = conn.prepareStatement(query);
            
			query = " "
                + " INSERT INTO JOIN_CARD_INFO("
				+ "                                                             "
                + " FARE_OFFICE_ID, JOIN_CARD_NUMBER, STT_DATE, END_DATE, COLLECT_ID, "
                + " CARD_ISSUE_ID, JOIN_CARD_NAME, CHARGE_RATE, CHARGE_AMOUNT, USE_YN, "
				+ "CREATE_DATE, CREATER, UPDATE_DATE, UPDATER "
				+ " )                                                                    "
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')                   "
				;
            psIns = conn.prepareStatement(query);
            
			query = " "
                + " UPDATE JOIN_CARD_INFO         "
                + "            SET STT_DATE         = ? "          
                + "            , END_DATE         = ?   "         
				+ "            , COLLECT_ID       = ?   "             
				+ "            , CARD_ISSUE_ID    = ?    "            
				+ "            , JOIN_CARD_NAME   = ?     "           
				+ "            , CHARGE_RATE      = ? "            
				+ "            , CHARGE_AMOUNT    = ?  "          
				+ "            , USE_YN           = ?    "         
				+ "            , UPDATE_DATE      = SYSDATE      " 
                + "            , UPDATER          = 'COMM' "
                + " WHERE FARE_OFFICE_ID   = ? "
                + " AND JOIN_CARD_NUMBER = ?"
				;
            psUpd = conn.prepareStatement(query);
            
		} catch (Exception ex) {
            logger.logFail (sPrcsName + " initialize fail");
            
            logger.logTrace(ex);
            throw new RuntimeException(ex);
		}
	}

	/**
	 * Each close is wrapped on its own, so a failure or a statement left null by an early
	 * initialize failure does not stop the rest from closing.
	 */
	public void finalize() {
		try {psSls.close();} catch (Exception e1) {}
		try {psIns.close();} catch (Exception e1) {}
        try {psUpd.close();} catch (Exception e1) {}
        try {inFile.closeFile();} catch (Exception e1) {}
	}

	private void processRecord(CardJoinDataRecord record) throws SQLException, Exception {

        int iParam = 1;

		try {
			// Items 5 and 6 form the key; a key present in several rows still takes the update
			// branch, since any positive count does.
			psSls.setString(iParam++, record.getItem(5).trim());     // 운임소속기관
			psSls.setString(iParam++, record.getItem(6).trim());     // 복합카드기관
			rs = psSls.executeQuery();
            // COUNT(*) without grouping always returns one row, so next() positions on it before
            // getInt reads the count.
            rs.next();
            
			// The key bindings above advanced iParam to 3, and both insert and update number their
			// parameters from 1.
			iParam = 1;
			// Example: a card key not yet stored gives count 0 and inserts items 5 through 14; a
			// stored key gives 1 and updates the same ten values.
			if (rs.getInt(1) == 0) {
				// Insert
				psIns.setString(iParam++, record.getItem(5).trim());     // 운임소속기관
                psIns.setString(iParam++, record.getItem(6).trim());     // 복합카드기관
                psIns.setString(iParam++, record.getItem(7).trim());    // 유효시작일자
                psIns.setString(iParam++, record.getItem(8).trim());	   // 유효종료일자	
                psIns.setString(iParam++, record.getItem(9).trim());	    // 집계기관
                psIns.setString(iParam++, record.getItem(10).trim());	   // 발행기관	
                psIns.setString(iParam++, record.getItem(11).trim());	   // 복합카드명칭		
                psIns.setString(iParam++, record.getItem(12).trim());   // 충전기본요율
                psIns.setString(iParam++, record.getItem(13).trim());   // 최대충전금액
                psIns.setString(iParam++, record.getItem(14).trim()); // 사용여부				
				// Creation and update stamps come from SYSDATE and the fixed updater in the SQL,
				// so only ten values are bound.
				psIns.executeUpdate();
				nInsertCount ++;
				
			} else if (rs.getInt(1) > 0) {
				// Update
				psUpd.setString(iParam++, record.getItem(7).trim());      // 유효시작일자
				psUpd.setString(iParam++, record.getItem(8).trim());	   // 유효종료일자	
				psUpd.setString(iParam++, record.getItem(9).trim());      // 집계기관
				psUpd.setString(iParam++, record.getItem(10).trim());     // 발행기관
				psUpd.setString(iParam++, record.getItem(11).trim());     // 복합카드명칭
				psUpd.setString(iParam++, record.getItem(12).trim());    // 충전기본요율
				psUpd.setString(iParam++, record.getItem(13).trim());    // 최대충전금액
				psUpd.setString(iParam++, record.getItem(14).trim());    // 사용여부

				// where 절
				psUpd.setString(iParam++, record.getItem(5).trim());     // 운임소속기관
                psUpd.setString(iParam++, record.getItem(6).trim());     // 복합카드기관
                
                
				psUpd.executeUpdate();
				// Counts executed statements, not affected rows.
				nUpdateCount ++;				
			}

		} catch (SQLException sqle) {
            // The raw record is logged so the failing input can be found; execute then rolls back
            // the whole file.
            logger.logFail ( "[" + record.getRecord() + "]");
            logger.logTrace(sqle);
			
			throw sqle;
		} finally {
			// rs is a field reused for every record, so it is closed here after each one, on
			// success or failure, before the next query replaces it.
			try {rs.close();} catch (Exception e1) {}
		}
	}

}
