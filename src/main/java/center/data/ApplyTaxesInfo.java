/*
 * Inserts each data record of a fixed-width file of 150-byte records into OVERFARE_TAXES_INFO,
 * with one executeUpdate per record. execute reads the file, stops at a short read, and passes
 * records marked D at index 10 to processRecord. processRecord binds twelve trimmed fields to the
 * statement prepared in initialize. CREATER and UPDATER are the literal COMM, and both dates come
 * from SYSDATE. A failed insert rolls the connection back and is rethrown, and finalize closes the
 * statement and the file.
 */
package center.data;

import center.data.format.TaxesInfoDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 세금 정보 적용
 */
public class ApplyTaxesInfo extends FileWorker {
	private String sPrcsName = "ApplyTaxesInfo";
	public static final int REC_LEN  = 150;
	public static final int LOG_COUNT= 50000;
	private ResultSet rs = null;
	private PreparedStatement psIns   = null;

	@Override
	public void execute() throws Exception {

		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : " + file.getName());
			
			initialize();
			
			String sTemp = null;
			
			while ( (sTemp = inFile.readBytes(REC_LEN)) != null) {
			    // A read of two characters or fewer ends the loop, so a short tail such as a
			    // trailing line break is not treated as a record. Any longer read must reach index
			    // 10 for the type check below.
			    if(sTemp.length() <= 2) break;
			    
				nReadCount++;
				
				// Only records with D at index 10 are inserted. The others still add to
				// nReadCount, so the read count can exceed the insert count.
				if(sTemp.charAt(10) == 'D') {         // 데이터
					processRecord(new TaxesInfoDataRecord(sTemp));
				}
			}
			
			logger.logInfo(".... File Read  Count : " + nReadCount);
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(sPrcsName + " is ended");			
        } catch(Exception ex) {
        	try {conn.rollback();} catch(Exception e) {}
			logger.logFail(sPrcsName + " fail");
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

        	inFile = new FileStreamParser();
			inFile.openReadFile(file);
			
			String query = "INSERT INTO OVERFARE_TAXES_INFO("
						+"                                                        FARE_OFFICE_ID, ENTRY_YEAR, ENTRY_MONTH, ENTRY_DAY, ENTRY_SEQNO, "
						+"             CITY_TAXES_COUNT, CITY_TAXES_AMONT, OVERFACE_YEAR, OVERFACE_MONTH, "
						+"            USER_ID, USER_NAME, REMARKS, CREATE_DATE, CREATER, UPDATE_DATE,  "
						+"              UPDATER                                                                   "
						+"                                                                   )                                                                      "
						+"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')               " ;
			psIns = conn.prepareStatement(query);

    	}
    	catch(Exception ex)
    	{
			logger.logFail(sPrcsName + " initialize fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
    	}
    }
    
    @Override
    public void finalize() {
    	try { if (psIns != null) psIns.close(); }  catch(Exception e) {}
    	try { if (inFile!= null) inFile.closeFile();   } catch(Exception e) {}
    }
    
	/**
	 * 세금 정보 레코드 등록
	 */
	private void processRecord(TaxesInfoDataRecord record) throws SQLException, Exception {
		int iParam = 1;

		try {
			// Fields 5 to 16 map in order to the twelve placeholders, and trimming drops the
			// fixed-width padding before binding.
			psIns.setString(iParam++, record.getItem(5).trim());     // FARE_OFFICE_ID
			psIns.setString(iParam++, record.getItem(6).trim());     // ENTRY_YEAR
			psIns.setString(iParam++, record.getItem(7).trim());     // ENTRY_MONTH
			psIns.setString(iParam++, record.getItem(8).trim());     // ENTRY_DAY
			psIns.setString(iParam++, record.getItem(9).trim());     // ENTRY_SEQNO  
			psIns.setString(iParam++, record.getItem(10).trim());    // CITY_TAXES_COUNT
			psIns.setString(iParam++, record.getItem(11).trim());     // CITY_TAXES_AMONT
			psIns.setString(iParam++, record.getItem(12).trim());     // OVERFACE_YEAR
			psIns.setString(iParam++, record.getItem(13).trim());     // OVERFACE_MONTH
			psIns.setString(iParam++, record.getItem(14).trim());     // USER_ID
			psIns.setString(iParam++, record.getItem(15).trim());     // USER_NAME
			psIns.setString(iParam++, record.getItem(16).trim());     // REMARKS
			
			// The update count is not checked. Any SQLException is logged below with the raw
			// record and rethrown, which stops the file.
			psIns.executeUpdate();
	    	nInsertCount++;
	    	return;
        } catch (SQLException sqle) {
			logger.logFail("[" + record.getRecord() + "]");
			logger.logTrace(sqle);
			throw sqle;
		} 	
	}
}
