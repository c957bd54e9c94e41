/*
 * Loads a fixed-length file of 170-character records into RF_REPAY_INFO, inserting each detail
 * record that is not yet stored and updating the repay flag and amount of one that is. execute
 * drives the run: initialize resets the counters, opens the file and prepares the count, insert
 * and update statements once. Each detail record then goes to processRecord, which reuses those
 * statements and the shared result set. Any failure rolls back the inherited connection and is
 * rethrown, and finalize closes the statements and file in every case.
 */
package center.data;

import center.data.format.RepayInfoDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Each instance holds one file's run; the statements exist only between initialize and finalize,
 * so processRecord depends on execute having called initialize first.
 */
public class ApplyRepayInfo extends FileWorker {
	private String sPrcsName = "ApplyRepayInfo";					/* 프로세스 명칭 */
	public static final int REC_LEN = 170;	    					/* 한줄의 레코드 */
	public static final int LOG_COUNT = 50000; 						/* 로그 출력 카운트 */
	/**
	 * Shared by every processRecord call and closed at the end of each one, so it never outlives a
	 * single record.
	 */
	private ResultSet rs = null;									/* 결과집합 객체 */
	private PreparedStatement psSls = null;							/* 조회용 PreparedStatement  */
	private PreparedStatement psIns = null; 						/* 입력용 PreparedStatement  */
	private PreparedStatement psUpd = null; 						/* 수정용 PreparedStatement  */
	
	/**
	 * 이용내역 반송 실행 
	 */
	public void execute() throws Exception {
		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : " + file.getName());
			initialize();

			String sTemp = null;
			
			// Reading stops at end of input or, below, at a chunk of two characters or fewer.
			while ((sTemp = inFile.readBytes(REC_LEN)) != null) { 
				/* 파일을 한줄 읽어온다. */
				if (sTemp.length() <= 2) 
				{
					// Anything after such a short chunk is left unread.
					break;
				}
				// Every chunk is counted, including those skipped below, so the read count can
				// exceed inserts plus updates.
				nReadCount++;
				/* 현재 처리한 레코드 사용에 대한 처리 로직을 수행한다.  */
				// 1. 파일내용이 DETAIL인 경우에만 처리한다.
				
				if (sTemp.charAt(10) == 'D') {
					// Only records with 'D' as the eleventh character (index 10) reach the
					// database; all others are skipped without logging.
					processRecord(new RepayInfoDataRecord(sTemp));
				}
			}

			logger.logInfo(".... File Read  Count : " + nReadCount);
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
			logger.logInfo(".... DB Update  Count : " + nUpdateCount);
			logger.logInfo(sPrcsName + " is ended");
		} catch (Exception ex) {
			try {
				// Rollback errors are swallowed so the original exception is the one rethrown.
				conn.rollback();
			} catch (Exception ignore) {}

			logger.logFail(sPrcsName + " fail");
			logger.logTrace(ex);
			throw ex;
		} finally {
			finalize();
		}
	}

	/** 초기화 */
	public void initialize() throws SQLException {
		try {
			nReadCount = 0;
			nInsertCount = 0;
			nUpdateCount = 0;

			inFile = new FileStreamParser();
			// If opening fails, the catch below wraps the error in a RuntimeException, which
			// execute still rolls back and rethrows.
			inFile.openReadFile(file);	
			
			//RF_REPAY_INFO 조회 
			String query =
				  " SELECT COUNT(*)              "
				+ " FROM RF_REPAY_INFO         "
				+ " WHERE WORKER_ID      = ?    "
				+ " AND FARE_OFFICE_ID = ?    "
				+ " AND BOOTH_ID       = ?    "
				+ " AND YEAR           = ?    "
				+ " AND MONTH          = ?    "
				+ " AND DAY            = ?    "
				+ " AND WORK_TIMES     = ?    "
				+ " AND SEQNO          = ?";
			
			// The eight key columns here are the same ones the update's WHERE uses, so the count
			// decides between insert and update for exactly the row the update would touch.
			psSls = conn.prepareStatement(query);
			
			//RF_REPAY_INFO 데이터 INSERT 
			query = 
			  " INSERT INTO RF_REPAY_INFO( "
			+ "                                                                 WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, "
			+ "                              SEQNO, CAR_TYPE_ID, COLLECT_ID, WORK_STT_TIME, WORK_END_TIME, "
			+ "                                   IN_OUT_KBN, LEVY_AMOUNT, CAR_NO, DAY_END_FLAG, MONTH_END_FLAG, "
			+ "                                  NOTE_TRANS_YN, NOTE_INPUT_REMARKS, C_REPAY_KBN, CREATE_DATE, CREATER, "
			+ "                                           UPDATE_DATE, UPDATER "
			+ "                                                         ) "
			+ "                                                               VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')  ";

			// Twenty placeholders take items 5 to 24 of a record in column order, item n going to
			// column n-4, while the audit columns are filled by SYSDATE and a fixed updater.
			psIns = conn.prepareStatement(query);
			
			//RF_REPAY_INFO 데이터 UPDATE 
			query = 
			  " UPDATE RF_REPAY_INFO               "
			  + " SET C_REPAY_KBN    = ?             "
			  + " , LEVY_AMOUNT    = ?             "
			  + " , UPDATE_DATE    = SYSDATE       "
			  + " , UPDATER        = 'COMM'     "
			  + " WHERE WORKER_ID      = ?          "
			  + " AND FARE_OFFICE_ID = ? 	          "
			  + " AND BOOTH_ID       = ?            "
			  + " AND YEAR           = ? 		  "
			  + " AND MONTH          = ? 		  "   
			  + " AND DAY            = ? 		  "
			  + " AND WORK_TIMES     = ? 		  "
			  + " AND SEQNO          = ?   ";
			
			psUpd = conn.prepareStatement(query);		
			
		} catch (Exception ex) {
			logger.logFail(sPrcsName + " initialize fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}
	
	/** 해제 및 종료처리 */
	public void finalize() {
		// Each close sits in its own try so one failing close does not stop the rest.
		try {if (psSls    != null) psSls.close();} catch (Exception ignore) {}
		try {if (psIns    != null) psIns.close();} catch (Exception ignore) {}		
		try {if (psUpd    != null) psUpd.close();} catch (Exception ignore) {}		
		try {if (inFile   != null) inFile.closeFile();} catch (Exception ignore) {}
	}

	/**
	 * RFID 카드 데이터에 대한 처리
	 * @param record RF_REPAY_INFO 데이터 인스턴스
	 */
	private void processRecord(RepayInfoDataRecord record) throws SQLException, Exception {
		// The key is bound from items 5 to 12; for example item 11 fills WORK_TIMES and item 12
		// SEQNO.
		int iParam = 1;

		try {
			psSls.setString(iParam++, record.getItem( 5).trim());
			psSls.setString(iParam++, record.getItem( 6).trim());
			psSls.setString(iParam++, record.getItem( 7).trim());
			psSls.setString(iParam++, record.getItem( 8).trim());
			psSls.setString(iParam++, record.getItem( 9).trim());
			psSls.setString(iParam++, record.getItem(10).trim());
			psSls.setString(iParam++, record.getItem(11).trim());
			psSls.setString(iParam++, record.getItem(12).trim());
			rs = psSls.executeQuery();
			rs.next();
			// A count of 0 means no row with this key yet, so the full record is inserted; a
			// positive count updates it instead.
			if (rs.getInt(1) == 0) {
				iParam = 1;
				// Items are trimmed so padding in the fixed-width fields does not reach the table.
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
				psIns.setString(iParam++, record.getItem(19).trim());
				psIns.setString(iParam++, record.getItem(20).trim());
				psIns.setString(iParam++, record.getItem(21).trim());
				psIns.setString(iParam++, record.getItem(22).trim());
				psIns.setString(iParam++, record.getItem(23).trim());
				psIns.setString(iParam++, record.getItem(24).trim());
				psIns.executeUpdate();
				nInsertCount++;
				} else if (rs.getInt(1) > 0) {
					iParam = 1;
						// 결과가 있는경우 현행코드 업데이트
					psUpd.setString(iParam++, record.getItem(24).trim()); // C_REPAY_KBN
					// Item 18 is the field the insert writes into LEVY_AMOUNT and item 24 the one
					// it writes into C_REPAY_KBN, so an update overwrites just these two values.
					psUpd.setString(iParam++, record.getItem(18).trim()); // LEVY_AMOUNT
					psUpd.setString(iParam++, record.getItem( 5).trim());
					psUpd.setString(iParam++, record.getItem( 6).trim());
					psUpd.setString(iParam++, record.getItem( 7).trim());
					psUpd.setString(iParam++, record.getItem( 8).trim());
					psUpd.setString(iParam++, record.getItem( 9).trim());
					psUpd.setString(iParam++, record.getItem(10).trim());
					psUpd.setString(iParam++, record.getItem(11).trim());
					psUpd.setString(iParam++, record.getItem(12).trim());
					psUpd.executeUpdate();
					nUpdateCount++;
					}	
			} catch (SQLException sqle) {
				// The raw record is logged before rethrowing so the failing line can be found;
				// execute then rolls back the whole run.
				logger.logFail("[" + record.getRecord() + "]"); 	// 오류 레코드를 찍어준다.
				logger.logTrace(sqle);
				throw sqle;
			} finally {
				// Closing here lets the next record reassign rs without leaving the previous
				// cursor open.
				try {if (rs != null) rs.close();} catch (Exception ignore) {}
		}
	}
}
