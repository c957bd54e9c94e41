/*
 * Applies a fixed-width booth-code change file to the BOOTH_CODE_INFO table. execute first calls
 * initialize, which opens the file and prepares insert, update and delete statements. It then
 * reads 150-character records and hands each data record to processRecord, which picks a statement
 * by the record's processing code. Counters held in inherited fields are logged at the end. Any
 * exception rolls back the connection and is rethrown, and finalize releases the statements and
 * the file in every case.
 */
package center.data;

import center.data.format.BoothInfoDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ApplyBoothInfo extends FileWorker {
	private String     sPrcsName = "ApplyBoothInfo";
	
	/**
	 * Each read asks for exactly this many characters, so it must match the width the record
	 * format is built on.
	 */
	public static final int REC_LEN = 150;
	public static final int LOG_COUNT = 50000;
	
	private PreparedStatement psIns = null;
	private PreparedStatement psUpd = null;
	private PreparedStatement psDel = null; 
	
	public void execute() throws Exception {
		try {
			logger.logInfo (sPrcsName + " is started");
            logger.logInfo (".... file name : " + file.getName());
            
            initialize();

			String sTemp = null;

            // Reading stops at end of file, or at a remainder of two characters or fewer such as a
            // trailing line break, so that fragment is never parsed.
            while ( (sTemp = inFile.readBytes(REC_LEN)) != null
                    && sTemp.length() > 2){
            	
                nReadCount++;

                // Only records with 'D' at offset 10 are applied; the rest still raise nReadCount,
                // so the read count can exceed the sum of the DB counts.
                if ( sTemp.charAt(10) == 'D' ){
                	processRecord(new BoothInfoDataRecord(sTemp));    
                }                                
            }
			
            logger.logInfo (".... File Read  Count : " + nReadCount);
            logger.logInfo (".... DB Insert  Count : " + nInsertCount);
            logger.logInfo (".... DB Update  Count : " + nUpdateCount);
            logger.logInfo (".... DB Delete  Count : " + nDeleteCount);
            logger.logInfo (sPrcsName + " is ended");
          
		} catch (Exception ex) {
			// The rollback keeps changes from this file from staying pending; a failed rollback is
			// swallowed so the original exception is the one propagated.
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
	 * Resets counters, opens the file and prepares the three statements; failures are logged and
	 * rethrown, so execute rolls back and the file fails with the real cause.
	 */
	public void initialize() throws SQLException {
		try {
			nReadCount = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
            nDeleteCount = 0;
            
			// open the input file
            inFile = new FileStreamParser();
            inFile.openReadFile(file);
			
			String query = " "
                + "INSERT INTO BOOTH_CODE_INFO("
				+ "                                                       "
                + " FARE_OFFICE_ID, BOOTH_ID, BOOTH_FULL_NAME, BOOTH_ABB_NAME, "
				+ "               IN_OUT_KBN, USE_YN, CREATE_DATE, CREATER, UPDATE_DATE, UPDATER        "
				+ " )                                                                 "
				+ " VALUES (?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')                   "
				;
            psIns = conn.prepareStatement(query);
            
			query = " "
                + "UPDATE BOOTH_CODE_INFO             "
                + " SET BOOTH_FULL_NAME = ?           " 
                + "   , BOOTH_ABB_NAME  = ?           "
				+ "   , IN_OUT_KBN      = ?           "
				+ "   , USE_YN          = ?           "
				+ "   , UPDATE_DATE     = SYSDATE      "
                + "   , UPDATER         = 'COMM'  "
                + " WHERE FARE_OFFICE_ID  = ?         "
                + " AND BOOTH_ID        = ?      "
				;
            psUpd = conn.prepareStatement(query);
            
            query = " "
                + "DELETE FROM BOOTH_CODE_INFO "
                + " WHERE FARE_OFFICE_ID = ?     "
                + " AND BOOTH_ID       = ?  "
                ;
            psDel = conn.prepareStatement(query);             

		} catch (Exception ex) {
            logger.logFail (sPrcsName + " initialize fail");
            
            logger.logTrace(ex);
            throw new RuntimeException(ex);
		}
	}

	/**
	 * Each close has its own try, so a failure, or a statement still null because initialize
	 * stopped early, does not keep the others from closing.
	 */
	public void finalize() {
		
        try {psIns.close();} catch (Exception e1) {}
        try {psUpd.close();} catch (Exception e1) {}
        try {psDel.close();} catch (Exception e1) {}
        try {inFile.closeFile();} catch (Exception e1) {}
	}

	private void processRecord(BoothInfoDataRecord record) throws SQLException, Exception {

        int iParam = 1;


		try {
			String sPrcsKbn = record.getItem(11);
						
			if (sPrcsKbn.equals("I")) {
				// Insert
				psIns.setString(iParam++, record.getItem(5).trim());    // 운임소속기관
				psIns.setString(iParam++, record.getItem(6).trim());    // 부스코드
				psIns.setString(iParam++, record.getItem(7).trim());    // 부스 한글명
				psIns.setString(iParam++, record.getItem(8).trim());    // 부스 약명
				psIns.setString(iParam++, record.getItem(9).trim());    // 부스구분코드
				psIns.setString(iParam++, record.getItem(10).trim());    // 사용여부1
				psIns.executeUpdate();
				
				nInsertCount ++;
				
			} else if (sPrcsKbn.equals("U")) {
				// Update
				psUpd.setString(iParam++, record.getItem(7).trim());   // 부스 한글명
				psUpd.setString(iParam++, record.getItem(8).trim());   // 부스 약명
                psUpd.setString(iParam++, record.getItem(9).trim()); // 부스구분코드 
                psUpd.setString(iParam++, record.getItem(10).trim()); // 사용여부1
				// where 절
				psUpd.setString(iParam++, record.getItem(5).trim());   // 운임소속기관
                psUpd.setString(iParam++, record.getItem(6).trim());   // 부스코드				
                               
				psUpd.executeUpdate();
				
				// Counts executed statements, not affected rows, so an update or delete that
				// matches no row still increments its counter.
				nUpdateCount ++;
				
			} else if (sPrcsKbn.equals("D")) {
				// Delete
				psDel.setString(iParam++, record.getItem(5).trim());   // 운임소속기관
                psDel.setString(iParam++, record.getItem(6).trim());   // 부스코드
				psDel.executeUpdate();
				
				nDeleteCount ++;
			}                

		} catch (SQLException sqle) {
            // The raw record is logged so the failing input can be found; execute then rolls back
            // the whole file.
            logger.logFail ( "[" + record.getRecord() + "]");
            logger.logTrace(sqle);
			
			throw sqle;
		} 
	}

}
