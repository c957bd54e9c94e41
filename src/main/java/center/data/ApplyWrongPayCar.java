/*
 * Upserts car owner records from a fixed-width file of 270-byte records into OVERFARE_ORDER_INFO,
 * keyed on CAR_NO and RESIDENT_NO. execute reads records, stops at a short read, and passes those
 * with D at index 10 to processRecord. For each record, processRecord counts existing rows with
 * the same key through psSls. It then either inserts the full record with psIns or updates the
 * address and car type with psUpd1. These statements are prepared once in initialize and reused
 * for every record. A failure rolls back and is rethrown, and finalize closes everything.
 */
package center.data;

import center.data.format.WrongPayCarDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 차량 소유자 명단 적용
 */
public class ApplyWrongPayCar extends FileWorker {
	private String sPrcsName = "ApplyWrongPayCar";
	public static final int REC_LEN  = 270;
	public static final int LOG_COUNT= 50000;
	private ResultSet rs = null;
	private PreparedStatement psSls   = null;         
	private PreparedStatement psIns   = null;         
	private PreparedStatement psUpd1  = null;
	private PreparedStatement psUpd2  = null;
	
	@Override
	public void execute() throws Exception {

		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : " + file.getName());
			
			initialize();
			
			String sTemp = null;
			
			while ( (sTemp = inFile.readBytes(REC_LEN)) != null) {
			    // A read of two characters or fewer ends the loop. Longer reads must reach index
			    // 10 for the type check.
			    if(sTemp.length() <= 2) break;
			    
				nReadCount++;
				
				if(sTemp.charAt(10) == 'D') {         // 데이터
					processRecord(new WrongPayCarDataRecord(sTemp));
				}
			}
			
			logger.logInfo(".... File Read  Count : " + nReadCount);
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(".... DB Update  Count : " + nUpdateCount);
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
    		nUpdateCount= 0;

        	inFile = new FileStreamParser();
			inFile.openReadFile(file);
			
			String query = "SELECT COUNT(*) "
				+"             FROM OVERFARE_ORDER_INFO  "
				+"WHERE CAR_NO      = ?  "
				+"AND RESIDENT_NO = ?    ";
			psSls = conn.prepareStatement(query);

			// RESIDENT_DATE is converted from an 8-digit yyyymmdd string, so a field in another
			// shape makes the insert fail and stops the run.
			query = " INSERT INTO OVERFARE_ORDER_INFO("
				+"                                                         OWNER, CAR_NO, RESIDENT_DATE, CAR_TYPE_NAME, RESIDENT_NO, POST_NO1, "
				+"           POST_NO2, ADDRESS_NAME, ADDRESS_NUMBER,CREATE_DATE, CREATER, "
				+"                 UPDATE_DATE, UPDATER                                                         "
				+"                                                                   )                                                                      "
				+"VALUES (?,?,TO_DATE(?,'yyyymmdd'),?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM') " ;
			psIns = conn.prepareStatement(query);
			
			// The update leaves OWNER and RESIDENT_DATE as first inserted and changes only the car
			// type, post numbers and address.
			query = "UPDATE OVERFARE_ORDER_INFO        "
				+"SET CAR_TYPE_NAME  = ?           "
				+", POST_NO1       = ?           "
				+", POST_NO2       = ?           "
				+", ADDRESS_NAME   = ?           "
				+", ADDRESS_NUMBER = ?           "
				+", UPDATE_DATE    = SYSDATE     "
				+", UPDATER        = 'COMM'  "
				+" WHERE CAR_NO         = ?         "
				+"AND RESIDENT_NO    = ?  "    ;
			psUpd1 = conn.prepareStatement(query);
		
    	}
    	catch(Exception ex)
    	{
			logger.logFail(sPrcsName + " initialize fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
    	}
    }
    
    @Override
    public void finalize()
    {
    	try { if (psSls != null) psSls.close(); }  catch(Exception e) {}
    	try { if (psIns != null) psIns.close(); }  catch(Exception e) {}
    	try { if (psUpd1!= null) psUpd1.close();   } catch(Exception e) {}
    	try { if (psUpd2!= null) psUpd2.close();   } catch(Exception e) {}
    	try { if (inFile!= null) inFile.closeFile();   } catch(Exception e) {}
    }
    
	/**
	 * 차량 소유자 레코드 등록/갱신
	 */
	private void processRecord(WrongPayCarDataRecord record) throws SQLException, Exception {
		int iParam = 1;

		try {
			// SELECT
			psSls.setString(iParam++, record.getItem(6).trim());  // CAR_NO
			psSls.setString(iParam++, record.getItem(9).trim());  // RESIDENT_NO
			rs = psSls.executeQuery();

			// COUNT(*) always returns exactly one row, so the result of next() is not checked.
			rs.next();
			
			// A count of 0 means the key is new and the record is inserted. Any positive count,
			// including keys already present several times, takes the update path. A key repeated
			// later in the same file finds the earlier insert on this connection and is updated.
			if(rs.getInt(1) == 0) {
				// 미등록이면 INSERT

				iParam = 1;
				
				psIns.setString(iParam++, record.getItem(5).trim());     // OWNER
				psIns.setString(iParam++, record.getItem(6).trim());     // CAR_NO
				psIns.setString(iParam++, record.getItem(7).trim());     // RESIDENT_DATE
				psIns.setString(iParam++, record.getItem(8).trim());     // CAR_TYPE_NAME
				psIns.setString(iParam++, record.getItem(9).trim());     // RESIDENT_NO
				psIns.setString(iParam++, record.getItem(10).trim());    // POST_NO1
				psIns.setString(iParam++, record.getItem(11).trim());     // POST_NO2
				psIns.setString(iParam++, record.getItem(12).trim());     // ADDRESS_NAME
				psIns.setString(iParam++, record.getItem(13).trim());     // ADDRESS_NUMBER
				
				psIns.executeUpdate();
		    	nInsertCount++;
			} else if(rs.getInt(1) > 0) {
				// 기등록되면 UPDATE
				iParam = 1;		

				// Binding follows the SQL: the five SET values first, then CAR_NO and RESIDENT_NO
				// for the WHERE clause.
				psUpd1.setString(iParam++, record.getItem(8).trim());     // CAR_TYPE_NAME
				psUpd1.setString(iParam++, record.getItem(10).trim());     // POST_NO1
				psUpd1.setString(iParam++, record.getItem(11).trim());     // POST_NO2
				psUpd1.setString(iParam++, record.getItem(12).trim());     // ADDRESS_NAME
				psUpd1.setString(iParam++, record.getItem(13).trim());     // ADDRESS_NUMBER
				psUpd1.setString(iParam++, record.getItem(6).trim());     // CAR_NO
				psUpd1.setString(iParam++, record.getItem(9).trim());     // RESIDENT_NO
				
				psUpd1.executeUpdate();
		    	nUpdateCount++;
			}
        } catch (SQLException sqle) {
			logger.logFail("[" + record.getRecord() + "]");
			logger.logTrace(sqle);
			throw sqle;
		} finally {
			// The result set is closed after every record, on success or failure, because rs is a
			// field reused by the next call.
			try { if (rs!= null) rs.close();  } catch(Exception e) {}
		}	
	}
}
