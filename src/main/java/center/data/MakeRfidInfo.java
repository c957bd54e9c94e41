/*
 * Loads the day's RFID file, and an ENV file if present, into rfid_info_temp, then applies
 * additions and updates from RFID_INS_INFO and deletions from RFID_DEL_INFO. Next it writes one
 * record per RFID tag to a send file, registers that file in the transfer tables, and rebuilds
 * rfid_info by reading the send file back. execute fixes the order. The temp table must be loaded
 * and indexed before rfidIns and rfidDel look up tags through getExits, and the send file must be
 * written and closed before it is reread. conn, the file parsers and the inherited counters such
 * as nInsertCount are shared by all steps, so each step resets the counters it uses.
 */
package center.data;

import center.dao.CenterTransDAO;
import center.data.format.RfidDataRecord;

import com.base.FileParser;
import com.base.FileStreamParser;
import com.base.FileWorker;
import com.resources.data.Info;
import com.util.StringUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * RFID 파일로 송신파일을 생성하고 전송파일내역을 등록한 후
 * 생성된 파일로 RFID_INFO 테이블에 insert 
 */
public class MakeRfidInfo extends FileWorker {
	/**
	 * Parser for the RFID_ file, kept as a field so the finally block in execute can still close
	 * it when a later step throws.
	 */
	private FileParser file = null;
	/**
	 * Parser for the optional ENV_ file; it stays null when that file does not exist.
	 */
	private FileParser file2 = null;
	
	/**
	 * Used both as FILE_KIND_ID and as the key for the next transfer sequence number.
	 */
	public static final String FILE_KIND_CODE = "52";
	/**
	 * Column separator passed to StringUtil.split for input records.
	 */
	public static byte filler = '|';
	
	// 배치 1만건, 로그 10만건
	public static final int INS_COUNT = 10000 ;
	/**
	 * A batch is flushed every 10,000 rows. Because 100,000 is a multiple of 10,000, the progress
	 * log inside the flush block fires at 100,000, 200,000 and so on.
	 */
	public static final int LOG_COUNT = 100000 ;
	
	// 입력 파일 컬럼 수 및 컬럼 위치
	public static final int COLUMN_COUNT = 6;
	/**
	 * Positions in the split input record. The input order differs from the column order of the
	 * insert statements, so always index through these constants.
	 */
	public static final int RECORD_TP = 0;
	public static final int CAR_NO = 1;
	public static final int CAR_TYPE_KBN = 2;
	public static final int DAMAGE_NO = 3;
	public static final int WEEK_WRONG_NO = 4;
	public static final int RFID_TAG = 5;
	
	/**
	 * Y records whose RFID tag is empty. It is reset for each input file and added to nInsertCount
	 * for the footer count check.
	 */
	protected int nSkipCount;

	/** 고객 업무 DAO */
	CenterTransDAO commonDAO = null;
	
	@Override
	public void execute() throws Exception {
		// Also the source of CREATER, cut to at most 10 characters.
		String sPrcsName = "MakeRfidInfo";
		String sCreater = null;
		try {
			logger.logInfo("RFID data apply start");
			
			// 기준일자를 입력받는다. (없는 경우 TODAY)
			if(sBaseDate == null || sBaseDate.trim().equals("")) {
				sBaseDate = TODAY;
			}
			
			// The option system property overrides the base date; otherwise TODAY is used, so any
			// value left by the earlier check is replaced either way.
			String sPrcsOption = System.getProperty("option");	
			if(sPrcsOption != null && !sPrcsOption.equals("")) {
				sBaseDate = sPrcsOption;
			} else {
				sBaseDate = TODAY;
			}
			
			logger.logInfo(".... base date : " + sBaseDate);
			
			String sFtpUpDir = config.getProperty("rfid.up");
			// For base date D the inputs are RFID_D and ENV_D in the rfid.up directory.
			String sFileName = "RFID_" + sBaseDate;
			String sEnvFileName = "ENV_" + sBaseDate;
			
			logger.logInfo(".... upload file name : " + sFtpUpDir + sFileName);
			logger.logInfo(".... upload file name : " + sFtpUpDir + sEnvFileName);
			
			// Paths are built by plain concatenation, so rfid.up must end with a path separator.
			File rfidFile  = new File(sFtpUpDir + sFileName);
			File envFile  = new File(sFtpUpDir + sEnvFileName);
			
			// Without the RFID file the run ends before any connection is opened, and an ENV file
			// on its own is never processed.
			if(!rfidFile.exists()) {
				logger.logInfo(".... RFID File is not exist");
				logger.logInfo("RFID data apply end");
				
				return;
			}
			
			// 데이터 임시적재
			conn = getConnection();
			conn.setAutoCommit(false);
			
			commonDAO = new CenterTransDAO(conn);
			
			file = new FileParser(logger);
			file.openReadFile(sFtpUpDir + sFileName);
			
			// RFID 보유차 전체 삭제후 적재
			logger.logInfo(".... Temp Table truncate start");
			// The table is emptied and its index dropped so the bulk insert runs without index
			// maintenance.
			deleteRfidInfo_Temp();
			dropTempIndex();
			logger.logInfo(".... Temp Table truncate end");

			logger.logInfo(".... Temp Table Insert start");
			// Counters are reset inside this call, so each file's footer is checked only against
			// that file's records.
			applyRfidInfo_temp(file);
			
			// env 파일 처리
			if(envFile.exists()) {
				file2 = new FileParser(logger);
				file2.openReadFile(sFtpUpDir + sEnvFileName);
				
				logger.logInfo(".... Open Read file name : " + sEnvFileName);
				
				applyRfidInfo_temp(file2);
				
				file2.closeFile();
			} else {
				logger.logInfo(".... ENV File is not exist");
			}
			
			// The index on RFID_TAG is rebuilt after both files are loaded and before rfidIns and
			// rfidDel, which query by tag. A failure here aborts the run.
			createTempIndex();
			
			logger.logInfo(".... Temp Table Insert End");
			
			file.closeFile();
			
			
			// 추가/삭제 정보 반영
			logger.logInfo(".... RFID_INS_INFO start");
			// Inserts and updates run before deletions, so a tag listed in both tables ends up
			// removed.
			rfidIns();
			logger.logInfo(".... RFID_INS_INFO end");
			
			logger.logInfo(".... RFID_DEL_INFO start");
			rfidDel();
			logger.logInfo(".... RFID_DEL_INFO end");
			
			
			
			//송신파일생성
			String sSendFileName = "RfidInfo_" + sBaseDate.substring(2) + ".dat";
			logger.logInfo(".... Send file creation start");
			logger.logInfo(".... file name : " + fileDir + sSendFileName);
			outFile = new FileStreamParser();

			outFile.openWriteFile(new File(fileDir, sSendFileName));
			writeData();

			outFile.closeFile();
			
			logger.logInfo(".... Send file creation end");
			
			// 전송파일내역테이블 등록처리 
			if(sPrcsName.length() <= 10) {
				sCreater = sPrcsName;
			}
			else {
				sCreater = sPrcsName.substring(0,10);	
			}

			insertFileInfo(fileDir , sSendFileName,  sCreater) ;
			
			logger.logInfo(".... File transfer log insert");
			
			// Commits the file registration before rfid_info is emptied.
			conn.commit();
			
			// Rereading the send file makes rfid_info hold exactly the deduplicated records that
			// were sent.
			inFile = new FileStreamParser();
			inFile.openReadFile(new File(fileDir, sSendFileName));
			
			// RFID 보유차 정보 삭제
			logger.logInfo(".... RFID Table truncate start");
			deleteRfidInfo();
			logger.logInfo(".... RFID Table truncate end");

			// RFID 보유차 정보 적재
			logger.logInfo(".... RFID Table Insert start");
			
			applyRfidInfo();
			
			logger.logInfo(".... RFID Table Insert End");
			
			conn.commit();
			
			// Only the RFID file is moved from the upload directory into fileDir; the ENV file
			// stays where it is.
			rename(sFtpUpDir + sFileName, fileDir + sFileName);
			
			logger.logInfo("RFID data apply end");
		}
		catch (Exception e) {
			logger.logFail("RFID data apply FAIL");
			logger.logTrace(e);
			throw e;
		} finally {
			// Runs on success too, so the parsers and the connection are released on every path.
			if(file != null) {
				file.closeFile();
			}
			if(file2 != null) {
				file2.closeFile();
			}
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e) {}
			}
		}
	}

	
	/**
	 * RFID_INFO_TEMP 테이블 전체 삭제
	 * @throws SQLException
	 * @throws Exception
	 */
	private void deleteRfidInfo_Temp() throws SQLException, Exception {
		
		PreparedStatement pstmt = null;
		
		try {
			String sQuery = " truncate table rfid_info_temp";
			pstmt = conn.prepareStatement(sQuery);
			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null)
				try { 
					pstmt.close();
				}
				catch (Exception e) {}
		}
		
	}
	
	/**
	 * RFID_INFO_TEMP 인덱스 삭제
	 * @throws SQLException
	 * @throws Exception
	 */
	private void dropTempIndex() throws SQLException, Exception {
		PreparedStatement pstmt = null;
		try {
			// Any failure is swallowed, for example when the index does not exist yet, so the run
			// can continue.
			String sQuery = " DROP INDEX RFID_INFO_TEMP_PK";
			pstmt = conn.prepareStatement(sQuery);
			pstmt.executeUpdate();
		}
		catch(Exception e) {
			// 인덱스 삭제 실패는 무시
		}
		finally {
			if (pstmt != null)
				try { 
					pstmt.close();
				}
				catch (Exception e) {}
		}
	}
	
	/**
	 * RFID_INFO_TEMP 인덱스 생성
	 * @throws SQLException
	 * @throws Exception
	 */
	private void createTempIndex() throws SQLException, Exception {
		PreparedStatement pstmt = null;
		try {
			// Not a unique index, so one tag may have several rows. writeData and getExits both
			// allow for this.
			String sQuery = " CREATE INDEX RFID_INFO_TEMP_PK " + 
							" ON RFID_INFO_TEMP ( RFID_TAG ) " +  
							" TABLESPACE USERS ";
			
			pstmt = conn.prepareStatement(sQuery);
			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null)
				try { 
					pstmt.close();
				}
				catch (Exception e) {}
		}
	}

	/**
	 * RFID_INFO 테이블 전체 삭제
	 * @throws SQLException
	 * @throws Exception
	 */
	private void deleteRfidInfo() throws SQLException, Exception {
		
		PreparedStatement pstmt = null;
		
		try {
			StringBuffer sbBuffer = new StringBuffer();
			
			sbBuffer.append(" truncate table rfid_info");
			
			pstmt = conn.prepareStatement(sbBuffer.toString());
			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null)
				try { 
					pstmt.close();
				}
				catch (Exception e) {}
		}
		
	}

	/**
	 * 파일 데이터를 읽어들여 임시 테이블에 저장한다. 
	 */
	private void applyRfidInfo_temp(FileParser file) throws SQLException, Exception {
		
		PreparedStatement pstmt = null;
		
		try {
			
			nInsertCount = 0;
			nSkipCount = 0;
			String sRecord = null;
			StringBuffer sbBuffer = new StringBuffer();

			sbBuffer.append(" insert into rfid_info_temp ")
			 		.append("     (RFID_TAG,CAR_NO,CAR_TYPE_KBN,WEEK_WRONG_NO,DAMAGE_NO)")
			 		.append(" values(?,?,?,?,?) ");
			
			pstmt = conn.prepareStatement(sbBuffer.toString());
			
			// readRecord returns null at end of file. An empty line would make substring(0, 1)
			// throw.
			while((sRecord = file.readRecord()) != null) {
				// 1. data record            Y|.................
				if("Y".equals(sRecord.substring(0, 1))) {
					String[] saData;
					
					// Fields are then read up to index RFID_TAG (5), so six fields are expected
					// from the split.
					saData = StringUtil.split(sRecord, filler, COLUMN_COUNT);		
					
					if(saData[RFID_TAG] != null && !saData[RFID_TAG].equals("")) {
						int iParam = 1;
						// Keeps the last five digits, e.g. 1234567 % 100000 = 34567. A non-numeric
						// value throws NumberFormatException and aborts the run.
						int iWrongNo = Integer.parseInt(saData[WEEK_WRONG_NO])%100000;
						int iDemageNo = Integer.parseInt(saData[DAMAGE_NO])%100000;
	
						pstmt.setString(iParam++, saData[RFID_TAG]);
						pstmt.setString(iParam++, saData[CAR_NO]);
						pstmt.setString(iParam++, saData[CAR_TYPE_KBN]);
						pstmt.setInt(iParam++, iWrongNo);
						pstmt.setInt(iParam++, iDemageNo);
						
						pstmt.addBatch();
					}
					else {
						// Skipped records still count toward the footer total through nSkipCount.
						logger.logInfo("Record:[" + sRecord + "]");
						nSkipCount++;
						
						continue;
					} 
					
					nInsertCount++;
					
					// Flushes the pending batch every INS_COUNT rows to bound memory use.
					if(nInsertCount % INS_COUNT == 0) {
						pstmt.executeBatch();
						pstmt.clearBatch();
						
						if(nInsertCount % LOG_COUNT == 0)
							logger.logInfo(".... Temp Table Insert Count : " + nInsertCount);	
					}
				}
				// 2. X record (skipped)     X|.......................
				else if("X".equals(sRecord.substring(0, 1))) {
					
				}
				// 3. footer record          Z|............
				else if("Z".equals(sRecord.substring(0, 1))) {
					// The footer holds the record count in characters 9 to 16. Example: 5 Y
					// records, one with no tag, give 4 + 1 = 5, which must match. X records are
					// not counted.
					int nDataCount = Integer.parseInt(sRecord.substring(9, 17));
					
					if(nDataCount != nInsertCount + nSkipCount) {
						// The message shows only the inserted count, not the skipped ones.
						logger.logFail("Data count error : data count-[" + nDataCount + "]" + " real count-[" + nInsertCount + "]");
						
						throw new Exception("Data count error");
					}
				}
				// 4. file format error
				else {
					logger.logFail("File format error : " + sRecord);
					
					throw new Exception("File format error : " + sRecord);
				}
			}
			
			logger.logInfo(".... Temp Table Insert Count : " + nInsertCount);
			
			// Flushes the rows after the last full batch. The commit makes each file's load
			// durable on its own.
			pstmt.executeBatch();
			pstmt.clearBatch();
			
			conn.commit();
		}
		finally {
			if (pstmt != null)
				try { 
					pstmt.close();
				}
				catch (Exception e) {}
		}
	}
	
	
	/**
	 * 파일 기록 
	 * rfid_info_temp 에서 RFID_TAG 순으로 읽어서
	 * RFID_TAG별 첫 건만을 기록한다  
	 */
	private void writeData() throws SQLException ,Exception {
		PreparedStatement psSls = null;
		ResultSet rs = null;
		
		String sRfidTag = null;
		String sBfRfidTag = null;
	
		nWriteCount = 0 ;
		nInsertCount = 0 ;
		
		try {
			// Within one tag the row with the highest WEEK_WRONG_NO, then the highest DAMAGE_NO,
			// comes first, and only that first row is written. Example: rows (3,1) and (5,0) for
			// one tag write (5,0).
			String sSelect = " select RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO " +
	 						 " from rfid_info_temp " + 
	 						 " order by RFID_TAG asc, WEEK_WRONG_NO desc, DAMAGE_NO desc ";
		
			psSls = conn.prepareStatement(sSelect);
			rs = psSls.executeQuery();
			
			RfidDataRecord record = null;
			
			while (rs.next()) {
				sRfidTag = rs.getString("RFID_TAG");
	
				// Relies on the ORDER BY keeping equal tags adjacent.
				if(sRfidTag.equals(sBfRfidTag))
					continue;
					
				record = new RfidDataRecord(rs.getString("RFID_TAG"), rs.getString("CAR_NO"), rs.getString("CAR_TYPE_KBN"), 
						                    (rs.getInt("WEEK_WRONG_NO")), (rs.getInt("DAMAGE_NO")));
					
				// applyRfidInfo reads this file back in chunks of RfidDataRecord.RECORD_LEN bytes,
				// so every record written must be exactly that long.
				outFile.writeData(record.getRecord());
			
				nWriteCount++;
				
				if(nWriteCount % LOG_COUNT == 0) 
					logger.logInfo(".... File Write Count : "+ nWriteCount);
					
				sBfRfidTag = sRfidTag;
			}
			
			logger.logInfo(".... File Write Count : "+ nWriteCount);
			
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
				}
			if (psSls != null)
				try {
					psSls.close();
				} catch (Exception e) {
				}
		}
	}	
		
		
	/**
	 * 파일정보 저장
	 * @throws SQLException
	 * @throws Exception
	 */	
	private void insertFileInfo(String sFileDir ,String sFileName, String sCreater) throws SQLException , Exception {
		// Writes one file transfer row and two office rows, for offices 01 and 03, all with the
		// same sequence number.
		Info transInfo = new Info();
		
		transInfo.setString("FILE_KIND_ID" 		, 	FILE_KIND_CODE);
		transInfo.setString("FORMAT_DATE" 		, 	TODAY);
		transInfo.setString("FILE_TRANS_KBN" 	, 	"R");
		transInfo.setString("FILE_TRANS_YN" 	, 	"Y");
		transInfo.setString("DATA_PROCESS_KBN" 	, 	"9");
		transInfo.setString("DIR_NAME" 			, 	sFileDir);
		transInfo.setString("FILE_NAME" 		, 	sFileName.trim());
		transInfo.setString("CREATER" 			, 	sCreater);
		
		long nSeqNo = commonDAO.getNextSeq(FILE_KIND_CODE);
		
		transInfo.setLong("DATA_SEQNO" 	, 	nSeqNo);

		commonDAO.insertFileTransInfo(transInfo);
				
		// The same Info object is reused; only FARE_OFFICE_ID changes between the two office
		// inserts.
		transInfo.setString("FARE_OFFICE_ID"	, "01");
		commonDAO.insertOfficeTransInfo(transInfo);
		
		transInfo.setString("FARE_OFFICE_ID"	, "03");
		commonDAO.insertOfficeTransInfo(transInfo);
	}
	
	/**
	 * RFID_INFO 테이블에 Insert
	 */
	private void applyRfidInfo() throws SQLException, Exception {
		PreparedStatement pstmt = null;
		
		try {			
			
			nInsertCount = 0;
			StringBuffer sbBuffer = new StringBuffer();

			String sRecord = null;
			RfidDataRecord rfidRecord = null;
			
			// Rfid정보 Insert
			sbBuffer = new StringBuffer();
			
			sbBuffer.append(" insert into rfid_info ")
			 		.append("     (RFID_TAG,CAR_NO,CAR_TYPE_KBN,WEEK_WRONG_NO,DAMAGE_NO)")
			 		.append(" values(?,?,?,?,?) ");
			
			pstmt = conn.prepareStatement(sbBuffer.toString());
			
			// readBytes returns null at end of file. Records are fixed length with no separator
			// between them.
			while((sRecord = inFile.readBytes(RfidDataRecord.RECORD_LEN)) != null) {

				rfidRecord = new RfidDataRecord(sRecord);
				
				int iParam = 1;

				// 송신파일 레코드 항목 순서 : RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO
				pstmt.setString(iParam++, rfidRecord.getItem(0));
				pstmt.setString(iParam++, rfidRecord.getItem(1));
				pstmt.setString(iParam++, rfidRecord.getItem(2));
				// Items 3 and 4 are parsed back to int; a non-numeric value aborts the load before
				// the final commit in execute.
				pstmt.setInt(iParam++, Integer.parseInt(rfidRecord.getItem(3)));
				pstmt.setInt(iParam++, Integer.parseInt(rfidRecord.getItem(4)));

				pstmt.addBatch();

				nInsertCount++;
				
				if(nInsertCount % INS_COUNT == 0) {
					pstmt.executeBatch();
					pstmt.clearBatch();
					
					if(nInsertCount % LOG_COUNT == 0) {
						logger.logInfo(".... Temp Table Insert Count : " + nInsertCount);
					}	
				}
			}

			// Flushes the remaining rows; execute commits them.
			pstmt.executeBatch();
			pstmt.clearBatch();
						
			logger.logInfo(".... RFID Table Insert Count : " + nInsertCount);
		}
		finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * Reads every row of RFID_INS_INFO. A tag with no temp row is inserted; a tag with temp rows
	 * has all of them updated. The insert and update statements are prepared on first need and
	 * reused for later rows.
	 */
	private void rfidIns() throws SQLException, Exception {
		PreparedStatement pstmt = null;
		PreparedStatement psIns = null;
		PreparedStatement psUpd = null;
		ResultSet rs = null;
		
		String rfid_tag = null;
		String car_no = null;
		String car_type_kbn = null;
		int week_wrong_no = 0;
		int damage_no = 0;
		
		int data_cnt = 0;
		nInsertCount = 0;
		
		try {
			String sSelect = " select RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO " +
	 						 " FROM RFID_INS_INFO ";
			pstmt = conn.prepareStatement(sSelect);
			rs = pstmt.executeQuery();
			
			int idx = 1;
			
			if(rs != null){
				while(rs.next()){
					rfid_tag = rs.getString("RFID_TAG");
					car_no = rs.getString("CAR_NO");
					car_type_kbn = rs.getString("CAR_TYPE_KBN");
					week_wrong_no = rs.getInt("WEEK_WRONG_NO");
					damage_no = rs.getInt("DAMAGE_NO");
					
					//rfid_tag에 해당되는 사항이 있는지 확인
					data_cnt = getExits(rfid_tag);
					
					//데이터가 없으면 -> insert
					if(data_cnt == 0){						
						if(psIns == null)
							psIns = conn.prepareStatement(" Insert into rfid_info_temp (rfid_tag, car_no, car_type_kbn, week_wrong_no, damage_no) values(?,?,?,?,?) ");
						
						idx = 1;
						
						psIns.setString(idx++, rfid_tag );
				        psIns.setString(idx++, car_no );
				        psIns.setString(idx++, car_type_kbn );
				        psIns.setInt( idx++, week_wrong_no );
				        psIns.setInt( idx++, damage_no );
				        
				        // insert 성공여부에 대한 리턴값도 판단해서 처리 
				        if ( psIns.executeUpdate() != 1 ) {
				            throw new SQLException("RFID_INFO_TEMP Insert \ufffd\ufffd\ufffd\ufffd...");
				        }
	
						nInsertCount++;
					}
					//데이터가 있으면 -> update
					else if(data_cnt > 0){
						if(psUpd == null)
							psUpd = conn.prepareStatement(" Update rfid_info_temp set car_no = ?, car_type_kbn = ?, week_wrong_no = ?, damage_no = ? where rfid_tag = ? ");
						
						idx = 1;
						
						psUpd.setString(idx++, car_no );
				        psUpd.setString(idx++, car_type_kbn );
				        psUpd.setInt( idx++, week_wrong_no );
				        psUpd.setInt( idx++, damage_no );
				        psUpd.setString( idx++, rfid_tag );
				        
				        // update 성공여부에 대한 리턴값도 판단해서 처리 
				        if ( psUpd.executeUpdate() != data_cnt ) {
				            throw new SQLException("RFID_INFO_TEMP Update \ufffd\ufffd\ufffd\ufffd...");
				        }
				        
				        // nInsertCount counts inserts and updates together for the log.
				        nInsertCount++;
					}
				}		
				
				logger.logInfo(".... Temp Table Insert/Update Count : " + nInsertCount);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception e) {
				}
			if (psIns != null)
				try {
					psIns.close();
				} catch (Exception e) {
				}
			if (psUpd != null)
				try {
					psUpd.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Removes every temp row for each tag in RFID_DEL_INFO. Tags not in the temp table are skipped
	 * without error.
	 */
	private void rfidDel() throws SQLException, Exception {
		PreparedStatement pstmt = null;
		PreparedStatement psDel = null;
		ResultSet rs = null;
		
		String rfid_tag = null;
		
		int data_cnt = 0;
		nInsertCount = 0;
		
		try {
			String sSelect = " select RFID_TAG" +
	 						 " FROM RFID_DEL_INFO ";
			pstmt = conn.prepareStatement(sSelect);
			rs = pstmt.executeQuery();
			
			int idx = 1;
			
			if(rs != null){
				while(rs.next()){
					rfid_tag = rs.getString("RFID_TAG");
					
					//rfid_tag에 해당되는 사항이 있는지 확인
					data_cnt = getExits(rfid_tag);
					
					//데이터가 있으면 -> 삭제
					if(data_cnt > 0){
						if(psDel == null)
							psDel = conn.prepareStatement(" Delete rfid_info_temp where rfid_tag = ? ");
						
						idx = 1;
						
						psDel.setString(idx++, rfid_tag );
				        
				        // delete 성공여부에 대한 리턴값도 판단해서 처리 
				        if ( psDel.executeUpdate() != data_cnt ) {
				            throw new SQLException("RFID_INFO_TEMP Delete \ufffd\ufffd\ufffd\ufffd...");
				        }
				        
				        nInsertCount++;
					}
				}		
				
				logger.logInfo(".... Temp Table Delete Count : " + nInsertCount);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception e) {
				}
			if (psDel != null)
				try {
					psDel.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * Returns how many rfid_info_temp rows carry the tag, or 0 when none do. It prepares a new
	 * statement for each call, once per row of the add and delete tables, and the RFID_TAG index
	 * serves these lookups.
	 */
	private int getExits(String sRfid_tag) throws SQLException, Exception {
		int data_cnt = 0;
		
		PreparedStatement ps = null;
		StringBuffer sbBuffer = new StringBuffer();
        ResultSet rs = null;
        
        try{	        	
        	sbBuffer.append("select count(*) from rfid_info_temp ")
	        		.append(" where rfid_tag = ? ");
	        
	        int idx = 1;
	
	        ps = conn.prepareStatement(sbBuffer.toString());
	        ps.setString(idx++, sRfid_tag);
	        
		    rs = ps.executeQuery();
	        
	        // count(*) always returns one row, so data_cnt stays 0 only when no temp row has the
	        // tag.
	        if(rs != null){     
	        	if(rs.next()){
	        		data_cnt = rs.getInt(1);
	        	}
	        }        
	        
	    }catch(Exception e){
	        e.printStackTrace();
	        throw e;
	    }finally {
			if (rs != null)
				try { 
					rs.close();
				}
				catch (Exception e) {}

			if (ps != null)
				try { 
					ps.close();
				}
				catch (Exception e) {}
		}
		return data_cnt;
	}
}
