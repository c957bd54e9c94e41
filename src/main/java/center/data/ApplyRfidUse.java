/*
 * Bulk-loads a fixed-width file of 84-byte records into RFID_NAMSAN_TEMP through a JDBC batch.
 * execute opens the file and prepares the insert via initialize, hands each D record to
 * insertRfidUseInfo, and flushes whatever is still batched after the last read. insertRfidUseInfo
 * binds the eleven columns, adds the row to the shared pstmt batch, and sends the batch every
 * 50000 rows. Failures roll back the connection and are rethrown, and finalize closes the
 * statement and the file either way.
 */
package center.data;

import center.data.format.RfidUseDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * RFID 사용 내역 적용
 */
public class ApplyRfidUse extends FileWorker {
	public static final int REC_LEN  = 84;
	public static final int LOG_COUNT= 50000;
	private PreparedStatement pstmt=null;                
	
	@Override
	public void execute() throws Exception {
		String sPrcsName = "ApplyRfidUse";

		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : " + file.getName());
			
			initialize();
			
			String sTemp = null;
			
			// H gives the file date from characters 1 to 8. T and other records are counted but
			// ignored.
			while ( (sTemp = inFile.readBytes(REC_LEN)) != null) {
				nReadCount++;
				if(sTemp.startsWith("D")) {         // 데이터
					insertRfidUseInfo(new RfidUseDataRecord(sTemp));
				} else if(sTemp.startsWith("H")) {  // 헤더
					sBaseDate = sTemp.substring(1, 9);
					logger.logInfo(".... file create date : " + sBaseDate);
				} else if(sTemp.startsWith("T")) {   // 트레일러
				}
			}
			
			// Sends the rows added since the last flush. With 120000 data records,
			// insertRfidUseInfo sends the batch at 50000 and 100000, and this call sends the last
			// 20000.
			pstmt.executeBatch();
			pstmt.clearBatch();
			
			logger.logInfo(".... File Read  Count : " + nReadCount);
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(sPrcsName + " is ended");			
        } catch(Exception ex) {
        	try {conn.rollback();} catch(Exception e) {}
			logger.logFail("RFID use info apply fail");
			logger.logTrace(ex);
			throw ex;
        } finally {
        	finalize();
        }
	}
	
	public void initialize() throws SQLException{
    	try {
    		nReadCount  = 0; 
    		nInsertCount= 0; 
    		nUpdateCount= 0; 
    		nDeleteCount= 0;

        	inFile = new FileStreamParser();
			inFile.openReadFile(file);

	   		String sQuery = " INSERT INTO RFID_NAMSAN_TEMP  "
			              + "   (WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY,  "
						  + "    WORK_TIMES, SEQNO, RFID_KBN, RFID_TAG1, RFID_TAG2) VALUES(?,?,?,?,?,?,?,?,?,?,?) ";
	   		
			pstmt = conn.prepareStatement(sQuery);
    	} catch(Exception ex) {
			logger.logFail("RFID use info apply fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
    	}
    }
    
    @Override
    public void finalize() {
    	try { if (pstmt != null) pstmt.close(); } catch(Exception e) {}
    	try { if (inFile!= null) inFile.closeFile();  } catch(Exception e) {}
    }
    
	/**
	 * RFID 사용 내역 처리
	 */
	private void insertRfidUseInfo(RfidUseDataRecord record) throws SQLException, Exception {
			int iParam = 1;
			
			pstmt.setString(iParam++, record.getItem(0));                      // WORKER_ID
			pstmt.setString(iParam++, record.getItem(1));                      // FARE_OFFICE_ID
			pstmt.setString(iParam++, record.getItem(2));                      // BOOTH_ID
			pstmt.setString(iParam++, record.getItem(3));                      // YEAR
			pstmt.setString(iParam++, record.getItem(4));                      // MONTH
			pstmt.setString(iParam++, record.getItem(5));                      // DAY
			pstmt.setString(iParam++, record.getItem(6));                      // WORK_TIMES
			// SEQNO is parsed as an int. A non-numeric field throws NumberFormatException, which
			// ends the run through the rollback path in execute.
			pstmt.setInt(iParam++, Integer.parseInt(record.getItem(7)));       // SEQNO
			pstmt.setString(iParam++, record.getItem(8));                      // RFID_KBN
			pstmt.setString(iParam++, record.getItem(9));                      // RFID_TAG1
			pstmt.setString(iParam++, record.getItem(10));                     // RFID_TAG2
			
			pstmt.addBatch();
			
	    	// nInsertCount counts rows added to the batch, not rows the database has confirmed.
	    	nInsertCount++;
			
	    	if((nInsertCount % LOG_COUNT) == 0) {
	    		logger.logInfo(".... DB Insert Count : " + nInsertCount);
	    		pstmt.executeBatch();
	    		pstmt.clearBatch();
	    	}
	}
}
