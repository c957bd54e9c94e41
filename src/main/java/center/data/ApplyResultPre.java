/*
 * Applies rejected prepaid-card results from a 300-character fixed-length file. execute reads each
 * record: a header stores the file date in sBaseDate, a detail whose item 28 is not "00" goes to
 * applyRefuseData, and trailers are ignored. applyRefuseData fills the one INSERT ... SELECT
 * prepared in initialize, copying matching terminal rows into CARD_TRANS_DETAIL_INFO with the
 * reject code. After the whole file, runProcedure calls SP_CARD_BANSONG_SUNBUL; any exception
 * rolls back, skips that call and is rethrown, and finalize closes the statement and file.
 */
package center.data;

import center.data.format.PreCardDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ApplyResultPre extends FileWorker {
	public static final int REC_LEN = 300; /* 한줄의 레코드 */
	public static final int LOG_COUNT = 50000; /* 로그 출력 카운트 */
    private PreparedStatement pstmt = null;				/* 쿼리처리 객체 */
    /**
     * Written as both CREATER and UPDATER of every inserted row; set in execute before any record
     * is applied.
     */
    private String sCreater; 
	/**
	 * 사용정보 반송 실행 
	 */
	public void execute() throws Exception {
		String sPrcsName = "ApplyResultPre";
		
		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : " + file.getName());

			//Creator 초기화
			if(sPrcsName.length() <= 10) {
				sCreater = sPrcsName;
			}
			else {
				// Caps the name at ten characters: "ApplyResultPre" has 14, so the stored value is
				// "ApplyResul".
				sCreater = sPrcsName.substring(0,10);
			}			

			initialize();

			String sTemp = null;
	
			// Every chunk, whatever its type, adds to nReadCount.
			while ((sTemp = inFile.readBytes(REC_LEN)) != null) { 
				/* 파일을 한줄 읽어온다. */
				nReadCount++;	
				/* 현재 처리한 레코드 반송에 대한 처리 로직을 수행한다.  */
				// 1. 파일내용이 DETAIL인 경우에만 처리한다.
	
				if (sTemp.startsWith("D")) {
					PreCardDataRecord record = new PreCardDataRecord(sTemp);
					// Details with "00" in item 28 are passed over; any other value counts as a
					// rejection.
					if(record.getItem(28).equals("00") == false) {
						//반송 데이터일 경우만 처리한다.
						applyRefuseData(record);
					}
				}
				else if (sTemp.startsWith("H")) {
					//헤더 레코드
					//헤더 레코드의 사업자번호(본부사업자번호 + 도로공사사업자 번호) 체크로직 필요.
					sBaseDate = sTemp.substring(1,9);
					// sBaseDate holds header characters 1 to 8, right after the 'H'.
					logger.logInfo(".... file create date : " + sBaseDate);	
				}
				else if (sTemp.startsWith("T"))
				{
					//Trailer 레코드		
				}
			}
	
			//Down이 완료되었다면 프로시저를 호출한다.
			logger.logInfo(".. procedure call ");	
			// Runs only once the loop has ended without an exception.
			runProcedure();
	
			logger.logInfo(".... File Read  Count : " + nReadCount);
			logger.logInfo(".... DB Insert  Count : " + nInsertCount);
	
			logger.logInfo(sPrcsName + " is ended");
		}
		catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception ignore) {}

			logger.logFail(sPrcsName + " apply fail");
			logger.logTrace(ex);
			throw ex;
		} 
		finally {
			finalize();
		}
	}

	/** 초기화 */
	public void initialize() throws SQLException {
		try {
			nReadCount = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			nDeleteCount = 0;

			inFile = new FileStreamParser();
			inFile.openReadFile(file);
			
			// Copies every rf_terminal_info row matching the seven keys, taking JOIN_CARD_NUMBER
			// from the joined join_card_info row and REJECT_KBN from COLLECT_ID: 21 or 23 give
			// '1', 22 or 24 give '2', anything else '0'.
			String sQuery = 
				  " INSERT INTO CARD_TRANS_DETAIL_INFO "
				+ " 		( WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO, "
				+ " 		 CARD_NO, JOIN_CARD_NUMBER, NOMAL_DATE, REJECT_KBN, REJECT_ID, LEVY_AMOUNT, "
				+ " 		 CREATE_DATE, CREATER, UPDATE_DATE, UPDATER "
				+ " 		 ) "
				+ "		 SELECT rf.WORKER_ID, rf.FARE_OFFICE_ID, rf.BOOTH_ID, rf.YEAR, rf.MONTH, rf.DAY, rf.WORK_TIMES, rf.SEQNO, "
				+ "				rf.CARD_NO, joint.typical_id, SYSDATE, "
				+ "				DECODE(rf.COLLECT_ID,'21','1','22','2','23','1','24','2','0'), ?, rf.LEVY_AMOUNT, "
				+ "				SYSDATE, ?, SYSDATE, ? "
				+ " 		 FROM   rf_terminal_info rf, "
				+ "					join_card_info joint "
				+ " 		 WHERE  rf.FARE_OFFICE_ID = joint.FARE_OFFICE_ID "
				+ "				AND    rf.ISSUE_ID       = joint.ISSUE_ID "	
				+ " 		 AND    rf.WORKER_ID      = ? "
				+ " 		 AND    rf.FARE_OFFICE_ID = ? "
				+ " 		 AND    rf.BOOTH_ID       = ? "
				+ " 		 AND    rf.YEAR           = ? "
				+ " 		 AND    rf.MONTH          = ? "
				+ " 		 AND    rf.DAY            = ? "
				+ " 		 AND    rf.WORK_TIMES     = ? ";
				
			pstmt = conn.prepareStatement(sQuery);
		}
		catch (Exception ex){
			logger.logFail("RFID use info apply fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}
	
	/** 해제 및 종료처리 */
	public void finalize() {
		try {if (pstmt   != null) pstmt.close();} catch (Exception ignore) {}
		try {if (inFile   != null) inFile.closeFile();} catch (Exception ignore) {}
	}
	
	/**
	 * 사용정보 Refuse 처리
	 * @param record 사용정보 Preparement Card 데이터 인스턴스
	 */
	private void applyRefuseData(PreCardDataRecord record) throws SQLException, Exception {
		try {
			String sTransactionID = record.getItem(3); 					//session-id
			String sTradeTime = record.getItem(16);					//거래일자				
			int iParam = 1;
			
			// Placeholder order must match the query: three value placeholders first, then the
			// seven WHERE keys.
			pstmt.setString(iParam++,record.getItem(28));				//REJECT_ID 
			pstmt.setString(iParam++,sCreater);							// creater
			pstmt.setString(iParam++,sCreater);							// updater
			// Worker and fare office share the start of the session id; with "1234567890", worker
			// is "123456", office "12" and booth "78".
			pstmt.setString(iParam++,sTransactionID.substring(0, 6));	//workerid 
			pstmt.setString(iParam++,sTransactionID.substring(0, 2));	//fare office id
			pstmt.setString(iParam++,sTransactionID.substring(6, 8));	// booth id
			pstmt.setString(iParam++,sTradeTime.substring(0, 4));		//거래년
			pstmt.setString(iParam++,sTradeTime.substring(4, 6));		//거래월
			pstmt.setString(iParam++,sTradeTime.substring(6, 8));		//거래일 
			// Characters 8 to 13 of the trade time fill WORK_TIMES; a trade time shorter than 14
			// characters throws StringIndexOutOfBoundsException, which is not caught here and so
			// is not logged with the record.
			pstmt.setString(iParam++,sTradeTime.substring(8, 14));		//거래시간
			
			int nInsert = pstmt.executeUpdate();
	
			// Zero rows means no terminal row matched the key, and this is treated as a failure
			// that stops the run.
			if (nInsert == 0) {
				throw new SQLException("no rows updated");
			}
			
			// Counts records, not rows; one INSERT ... SELECT may copy several matching rows.
			nInsertCount++;

			if(nInsertCount % LOG_COUNT == 0){
				logger.logInfo(".... DB Insert Count : " + nInsertCount);
			}
		} catch (SQLException sqle) {
			logger.logFail("[" + record.getData() + "]"); 		//오류 레코드를 찍어준다.
			logger.logTrace(sqle);

			throw sqle;
		} 
	}

	
	/**
	 * 프로시져를 콜한다.
	 */
	private void runProcedure() throws SQLException, Exception {
		String query = "{ call SP_CARD_BANSONG_SUNBUL() }";
		CallableStatement cs = null;

		try {
			cs = conn.prepareCall(query);
			cs.execute();
		} finally {
			try {if (cs != null) cs.close();} catch (Exception ignore) {}
		}
	}


}
