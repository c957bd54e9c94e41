/*
 * Runs a blocking TCP server that accepts one client at a time and receives files over a
 * fixed-width text message protocol. Each file is saved under a directory chosen by its
 * two-character kind code and recorded in the database. startup reads settings, binds the port and
 * hands each accepted socket to startClient, which opens a non-auto-commit connection and DAO and
 * then runs receiveFiles. receiveFiles drives the exchange: an opening 0600 handshake, then per
 * file a header, record messages held in a slot array, 0620 status requests and a closing 0600.
 * Connection state lives in instance fields, and the commit comes only after the final 0600.
 */
package center.transfer;

import center.dao.CenterTransDAO;

import com.exception.MessageException;
import com.resources.data.Info;
import com.util.Properties;
import com.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 
 * <p>
 * Title: VDTCS C/S SAM Module
 * </p>
 * <p>
 * Description: VDTCS C/S SAM Module 금관과 본사간의 파일 송수신 Server ( Center FTP )
 * </p>
 */

public class TNRecvServer03 extends CommClient {
	/**
	 * Length of the common header read first for every message; the message code sits at offsets
	 * 11 to 15 of it.
	 */
	private int COMM_LENGTH = 28; // 5|5|6|12

	/**
	 * Full 0600 length, so after the header another 77 - 28 = 49 characters are read.
	 */
	private int M600_LENGTH = 77;

	private int M610_LENGTH = 77;

	private int M620_LENGTH = 35; // 5|5|6|4|3|12

	/**
	 * Full file-header length: 84 - 28 = 56 more characters follow the header, holding the file
	 * code at 17-25, the padded name at 28-68 and a 4-digit size at 80-84.
	 */
	private int M630_LENGTH = 84;

	private int M640_LENGTH = 84;

	private int M300_LENGTH = 38;

	private int M310_LENGTH = 39;

	private int M320_LENGTH = 39;

	/**
	 * Built per connection in startClient over that connection, so receiveFiles must only run
	 * after it is set.
	 */
	private CenterTransDAO commDAO;

	private String DOTR_BASE;

	private String RFDATA_SEND;

	private String RFID_BASE;

	/**
	 * Office id looked up as "<sOrgCode>.office"; used both in getPath for kind 21 and as
	 * FARE_OFFICE_ID in inserted rows.
	 */
	private String sOfficeID;

	/**
	 * TNRecvServer03 생성자
	 * 
	 * @param config
	 */
	public TNRecvServer03(Properties config) {
		super(config, "TN_03", "BT");
	}

	/**
	 * 서버 Startup
	 * 
	 */
	public void startup() {
		// A bad port number or failed bind ends startup through logTrace; errors from one client
		// are only printed, and the accept loop goes on.
		try {
			DOTR_BASE = config.getProperty("dotr.dir");
			RFDATA_SEND = config.getProperty("rfdata.send");
			RFID_BASE = config.getProperty("file.dir");
			sOfficeID = config.getProperty(sOrgCode + ".office");

			int iSvrPort = Integer.parseInt(sLocalPort);
			oSvrSock = new ServerSocket(iSvrPort);
			while (true) {
				try {
					socket = oSvrSock.accept();
					// A read timeout makes a stalled client raise an exception instead of holding
					// the single accept loop forever.
					socket.setSoTimeout(TIME_OUT);
					System.err.println(socket.getInetAddress() + " "
							+ "Client is connected");
					reader = socket.getInputStream();
					writer = socket.getOutputStream();
					startClient();
				} catch (Exception e) {
					System.err.println(e.getMessage());				
				} finally {
					// Each stream is closed in its own try so a failure on one still closes the
					// others; the fields are not reset and are overwritten by the next accept.
					try {
						if (reader != null)
							reader.close();
					} catch (Exception ignore) {
					}
					try {
						if (writer != null)
							writer.close();
					} catch (Exception ignore) {
					}
					try {
						if (socket != null)
							socket.close();
					} catch (Exception ignore) {
					}

				}
			}
		} catch (Exception e) {
			logger.logTrace(e);
		}
	}

	protected void startClient() throws Exception {
		try {
			// TODAY is fixed once per connection, so getPath files kind 21 and the W series under
			// the date the session started.
			TODAY = StringUtil.getDate("yyyyMMdd");
			conn = getConnection();
			// With auto-commit off, rows inserted for every file only become durable at the commit
			// at the end of receiveFiles; on an exception no commit is issued before the
			// connection is closed.
			conn.setAutoCommit(false);
			commDAO = new CenterTransDAO(conn);

			logInfo("");
			logInfo("File Recveive START");
			File[] files = receiveFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				logInfo("Recveive File [" + f.getName() + "]");
				logInfo("Recveive File Size [" + f.length() + "]");
			}
			logInfo("File Recveive END");
		} catch (Exception e) {
			if (logger != null) {
				logDebug(e);
			}
			// Rethrown so startup prints the error and closes the socket.
			throw e;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 파일 수신
	 * 
	 * @throws Exception
	 */
	public File[] receiveFiles() throws java.io.IOException, Exception {
		boolean done = false;
		Vector vectFiles = new Vector();
		String sSendMsg = null;

		try {
			String sRecvFileName = null;
			int nBlockNo = 1;
			int nDataCount = 0;
			int nRecordSize = 0;
			byte[][] sBytes;
			// The session must open with a full, successful 0600; the reply is a 0610 with a blank
			// file code and "001".
			String sMessage = recvMessage(M600_LENGTH);
			if (!isSuccessMessage("0600", sMessage))
				throw new MessageException(sMessage);
			sSendMsg = "FTP        0610RC        000" + dateFormat.format(new Date()) + "001"
					+ "                                    ";
			sendMessage(sSendMsg);
			// Each pass either receives one whole file or meets the closing 0600 and leaves.
			block: while (true) {
				sMessage = recvMessage(COMM_LENGTH);
				// For a header such as "FTP        0610RC...", "FTP" plus eight spaces fills
				// offsets 0-10, so the code is "0610".
				String sMsgCode = sMessage.substring(11, 15);
				if (!isSuccessMessage(sMessage))
					throw new MessageException(sMessage);
				if (sMsgCode.equals("0600")) {
					sMessage = sMessage + recvMessage(M600_LENGTH - COMM_LENGTH);
					// The closing 0600 must carry "004" at 38-41, otherwise the whole session
					// fails without a commit.
					if (!sMessage.substring(38, 41).equals("004"))
						throw new Exception(sMessage);
					break block;
				} else {
					// Any code other than 0600 here is read as a file header.
					sMessage = sMessage + recvMessage(M630_LENGTH - COMM_LENGTH);
					// The 8-character file code's first two characters are the kind used for the
					// DB lookup, the path and the insert rules.
					sFileCode = sMessage.substring(17, 25);
					// The padded 40-character name is echoed back in 0640; the trimmed copy is the
					// name on disk.
					sFileName = sMessage.substring(28, 68);
					sRecvFileName = sFileName.trim();

					Info data = commDAO.getFileInfo(sFileCode.substring(0, 2));
					if (data == null)
						throw new Exception("Unregistered file Code :" + sFileCode);
					// The name may contain no separator and may not be "." or ".."; the canonical
					// check below then keeps the target directory under FILE_DIR.
					if (!isPlainFileName(sRecvFileName))
						throw new Exception("Invalid file name :" + sRecvFileName);

					String sBaseDir = data.getString("FILE_DIR");
					sFileDir = getPath(sFileCode.substring(0, 2), sBaseDir, sRecvFileName, sOfficeID);
					if (!isWithin(sBaseDir, sFileDir))
						throw new Exception("Invalid file name :" + sRecvFileName);
					// REC_LEN, REC_CNT and SEQ_CNT come from the kind's row; the slot array gets
					// SEQ_CNT entries, one per record number in a block.
					nDataSize = data.getInt("REC_LEN");
					nDataCount = data.getInt("REC_CNT");
					nSequenceCount = data.getInt("SEQ_CNT");
					sBytes = new byte[nSequenceCount][];
					clearBlock(sBytes);
					int nMessageSize = Integer.parseInt(sMessage.substring(
							80, 84));
					// For example REC_LEN 100 and REC_CNT 10 give 1000, sent as a 4-digit field.
					nRecordSize = nDataSize * nDataCount;

					// Copy File
					File dataFile = new File(sRecvDir, sRecvFileName);
					// The file is opened for appending in sRecvDir, and its current length (0 if
					// absent) goes back as a 12-digit field in the 0640 reply.
					long nFileSize = dataFile.exists() ? dataFile.length() : 0L;
					fileOutputStream = new FileOutputStream(dataFile, true);
					sSendMsg = "FTP        0640RC" + sFileCode + "000"
							+ sFileName + StringUtil.ltos(nFileSize, 12)
							+ StringUtil.ntos(nRecordSize, 4);
					sendMessage(sSendMsg);

					// The smaller of the declared and computed sizes: declared 1200 against
					// computed 1000 gives 1000, which is passed to RCV0320.
					int recvSize = nMessageSize > nRecordSize ? nRecordSize : nMessageSize;

					// Loops over messages for the current file until its closing 0600.
					RecResend: while (true) {
						sMessage = recvMessage(COMM_LENGTH);
						sMsgCode = sMessage.substring(11, 15);
						if (!isSuccessMessage(sMessage))
							throw new MessageException(sMessage);
						if (sMsgCode.equals("0320") || sMsgCode.equals("0310")) {
							// Record messages carry a 4-digit block number, a 3-digit record
							// number and a 4-digit length; a new block number first writes out and
							// clears the slots of the previous block.
							int nRemoteBlock = Integer.parseInt(recvMessage(4));
							if (nBlockNo != nRemoteBlock) {
								appendBlock(sBytes, nDataSize);
								clearBlock(sBytes);
								nBlockNo = nRemoteBlock;
							}
							sMessage = recvMessage(3);
							int nRecordNo = Integer.parseInt(sMessage);
							sMessage = recvMessage(4);
							int nDataLength = Integer.parseInt(sMessage);
							RCV0320(sBytes, nRecordNo, nDataLength, recvSize);
						} else if (sMsgCode.equals("0620")) {
							// A 0620 carries the block number and last record number; the 0300
							// reply echoes both, adds the missing count and a per-slot 0/1 string.
							String sBlockNo = recvMessage(4);
							String sSequenceNo = recvMessage(3);
							int nLastNo = Integer.parseInt(sSequenceNo);
							int nCount = getMissingCount(sBytes, nLastNo);
							String sMissing = getMissingRecords(sBytes);
							sSendMsg = "FTP        0300RC" + sFileCode + "000"
									+ sBlockNo + sSequenceNo
									+ StringUtil.ntos(nCount, 3) + sMissing;
							sendMessage(sSendMsg);
						} else if (sMsgCode.equals("0600")) {
							// End of this file: the last block is written and the stream closed
							// before the 0610 reply with this file code and "003".
							sMessage = recvMessage(M600_LENGTH - COMM_LENGTH);
							appendBlock(sBytes, nDataSize);
							clearBlock(sBytes);
							fileOutputStream.close();

							sSendMsg = "FTP        0610RC" + sFileCode + "000"
									+ dateFormat.format(new Date())
									+ "003"
									+ "                                    ";
							sendMessage(sSendMsg);

							// Server에 DOWN 받은 File을 DB에 Insert한다.
							Info transInfo = new Info();
							// Describes the received file for insertRecvFileInfo; the same Info is
							// reused, so the second insert below only changes the fields it sets.
							transInfo.setString("FILE_KIND_ID", sFileCode.substring(0, 2));
							transInfo.setString("FORMAT_DATE", TODAY);
							transInfo.setString("FARE_OFFICE_ID", sOfficeID);
							transInfo.setString("FILE_TRANS_KBN", "R");
							transInfo.setString("FILE_TRANS_YN", "Y");
							transInfo.setString("DIR_NAME", sFileDir);
							transInfo.setString("FILE_NAME", sRecvFileName);
							transInfo.setString("CREATER", "SamServer");
							
							// WU, WV and WW get two rows: a received row for this office and a
							// not-yet-sent row for office "TM"; kinds 54 and 55 get
							// DATA_PROCESS_KBN 9, all others 0.
							if (sFileCode.substring(0, 2).equals("WU")
									|| sFileCode.substring(0, 2).equals("WV")
									|| sFileCode.substring(0, 2).equals("WW")) {
				            	transInfo.setString("DATA_PROCESS_KBN", "9");
				            	commDAO.insertRecvFileInfo(transInfo);
				            	
				            	transInfo.setString("FARE_OFFICE_ID", "TM");
				        		transInfo.setString("FILE_TRANS_KBN", "S");
				        		transInfo.setString("FILE_TRANS_YN", "N");
				        		transInfo.setString("DATA_PROCESS_KBN", "9");
				        		commDAO.insertRecvFileInfo(transInfo);
							} else if (sFileCode.substring(0, 2).equals("54")
									|| sFileCode.substring(0, 2).equals("55")
									|| sFileCode.substring(0, 2).equals("WW")) {
								transInfo.setString("DATA_PROCESS_KBN", "9");
								commDAO.insertRecvFileInfo(transInfo);
							} else {
								transInfo.setString("DATA_PROCESS_KBN", "0");
								commDAO.insertRecvFileInfo(transInfo);
							}
				            // The move joins sRecvDir and the name directly, unlike the File(dir,
				            // name) above, so sRecvDir must end with a separator here.
				            checkDirectory(sFileDir);
				            rename(sRecvDir + sRecvFileName, sFileDir + sRecvFileName);				            
				            vectFiles.add(new File(sFileDir, sRecvFileName));
							// Breaking RecResend returns to the outer loop, which reads the next
							// file header or the closing 0600.
							if (done)
								break block;							
							else
								break RecResend;
						} else {
							// Any other code aborts the session.
							throw new Exception(sMessage);
						}
					}
				}
			}
			// The closing 0610 with "004" is sent before the commit.
			sSendMsg = "FTP        0610RC        000"
					+ dateFormat.format(new Date())
					+ "004"
					+ "                                    ";
			sendMessage(sSendMsg);
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (logger != null) {
				logFail("[ERROR 999] " + ex.getMessage());
				logDebug(ex);
			}
			// Rethrown after logging; the finally closes any open output stream.
			throw ex;
		} finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception ignore) {
			}
		}

		// Files are returned in the order they were moved into place.
		File[] files = new File[vectFiles.size()];
		vectFiles.toArray(files);
		return files;
	}

	/**
	 * 누락카드 수 구하기
	 * 
	 * @param sBytes
	 *            관리대상 카드레코드
	 * @param nLastNo
	 *            마지막 카드순번
	 * @return int 누락카드 수
	 */
	private int getMissingCount(byte[][] sBytes, int nLastNo) {
		// Counts empty slots among the first nLastNo; with slots 0, 1 and 3 filled and nLastNo 4,
		// only slot 2 counts, giving 1. A nLastNo above the slot count indexes past the array and
		// throws.
		int nCount = 0;
		for (int i = 0; i < nLastNo; i++) {
			if (sBytes[i] == null)
				nCount++;
		}
		return nCount;
	}

	/**
	 * 누락카드 순번 구하기
	 * 
	 * @param sBytes
	 *            관리대상 카드레코드
	 * @return String 누락카드 순번정보
	 */

	private String getMissingRecords(byte[][] sBytes) {
		// One character per slot, '1' filled and '0' empty; five slots with 0, 1 and 3 filled give
		// "11010".
		char[] caMissing = new char[sBytes.length];
		for (int i = 0; i < sBytes.length; i++) {
			if (sBytes[i] == null)
				caMissing[i] = '0';
			else
				caMissing[i] = '1';
		}
		return String.valueOf(caMissing);
	}

	/**
	 * 카드순번 끝까지 블럭 추가
	 * 
	 * @param sBytes
	 *            관리대상 카드레코드
	 * @param nDataSize
	 *            카드길이
	 * @exception IOException
	 */
	private void appendBlock(byte[][] sBytes, int nDataSize) throws IOException {
		// Writes slots in order and stops at the first empty one, so records after a gap in the
		// block are not written.
		for (int i = 0; i < sBytes.length; i++) {
			if (sBytes[i] == null)
				break;
			fileOutputStream.write(sBytes[i]);
		}
		fileOutputStream.flush();
	}

	/**
	 * Rejects names that could leave the target directory.
	 */
	private boolean isPlainFileName(String sName) {
		return sName.indexOf('/') < 0 && sName.indexOf('\\') < 0
				&& !sName.equals(".") && !sName.equals("..");
	}

	private boolean isWithin(String sBaseDir, String sDir) throws IOException {
		String sBase = new File(sBaseDir).getCanonicalPath();
		String sTarget = new File(sDir).getCanonicalPath();
		// The separator is added before startsWith, so base "/data/in" does not accept
		// "/data/inx".
		return sTarget.equals(sBase)
				|| sTarget.startsWith(sBase.endsWith(File.separator) ? sBase : sBase + File.separator);
	}

	/**
	 * 관리대상 카드레코드 clear
	 * 
	 * @param sBytes
	 *            관리대상 카드레코드
	 */
	private void clearBlock(byte[][] sBytes) {
		// Empties every slot before a new block or file; the array length stays SEQ_CNT.
		for (int i = 0; i < sBytes.length; i++) {
			sBytes[i] = null;
		}
	}
	
	/**
	 * Appends kind-specific subdirectories cut from fixed offsets of the name; for kind 23 and
	 * "RPT_A1234.DAT", substring(5,9) is "1234", giving base + "1234/WORK/". Names shorter than
	 * the offsets throw, and unknown kinds return the base unchanged.
	 */
	public String getPath(String sFileKindCode, String sBaseDir,
			String sFileName, String sOfficeID) {
		StringBuffer sFileDir = new StringBuffer(sBaseDir);
		if (sFileKindCode.equals("54")) { // 이미질파일
			sFileDir
					.append(sFileName.substring(4, 12) + File.separator)
					.append(sFileName.substring(0, 2) + File.separator)
					.append("IMAGE" + File.separator);
		} else if (sFileKindCode.equals("55")) {
			sFileDir
					.append(sFileName.substring(4, 12) + File.separator)
					.append(sFileName.substring(0, 2) + File.separator)
					.append("IMAGE" + File.separator);
		} else if (sFileKindCode.equals("26")) { // A카드 총발행대수 계산파일
			sFileDir.append(sFileName.substring(6, 10) + File.separator)
					.append("ACARD" + File.separator);
		} else if (sFileKindCode.equals("25")) { // B카드 총발행대수 계산파일
			sFileDir.append(sFileName.substring(6, 10) + File.separator)
					.append("BCARD" + File.separator);
		} else if (sFileKindCode.equals("2A")) { // 카드 발행 계산 파일
			sFileDir.append(sFileName.substring(7, 11) + File.separator)
					.append("OFFICE" + File.separator);
		} else if (sFileKindCode.equals("23")) { // 대행사별 작업파일(작업파일)
			sFileDir.append(sFileName.substring(5, 9) + File.separator).append(
					"WORK" + File.separator);
		} else if (sFileKindCode.equals("2C")) { // 카드회수대수집계 파일
			sFileDir.append(sFileName.substring(8, 12) + File.separator)
					.append("COLLECT" + File.separator);
		} else if (sFileKindCode.equals("24")) { // 발행주체별 발행대수 계산파일
			sFileDir.append(sFileName.substring(8, 12) + File.separator)
					.append("Default" + File.separator);
		} else if (sFileKindCode.equals("1F")) { // 접수대수 통계 파일
			sFileDir.append(sFileName.substring(5, 9) + File.separator).append(
					"Fare" + File.separator);
		} else if (sFileKindCode.equals("27")) { // 카드 유실 계산 파일
			sFileDir.append(sFileName.substring(10, 14) + File.separator)
					.append("CARTYPE" + File.separator);
		} else if (sFileKindCode.equals("2B")) { // 부스별 작업집계 계산파일
			sFileDir.append(sFileName.substring(9, 13) + File.separator)
					.append(sFileName.substring(6, 8) + File.separator).append(
							"BOOTH" + File.separator);
		} else if (sFileKindCode.equals("11")) { // 모바일재발행 이용대수 파일
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"RFT" + File.separator);
		} else if (sFileKindCode.equals("12")) { // 환승 대수 계산 파일
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"RFU" + File.separator);
		} else if (sFileKindCode.equals("21")) { // 인력 투입 계산 파일
			sFileDir.append(TODAY.substring(0, 4) + File.separator).append(
					sOfficeID + File.separator).append(
					"Person" + File.separator);
		} else if (sFileKindCode.equals("14")) { // 단말기 대수 계산파일
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"FAT" + File.separator);
		} else if (sFileKindCode.equals("15")) { // 집표기 대수 계산파일(파일코드=15)
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"FAU" + File.separator);
		} else if (sFileKindCode.equals("17")) { // SAM대수계산파일
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"FAA" + File.separator);
		} else if (sFileKindCode.equals("1A")) { // 카드자본금 계산파일
			sFileDir.append(sFileName.substring(6, 14) + File.separator)
					.append(sFileName.substring(3, 5) + File.separator).append(
							"CO" + File.separator);
		} else if (sFileKindCode.equals("1B")) { // 대행수수료 계산파일
			sFileDir.append(sFileName.substring(6, 14) + File.separator)
					.append(sFileName.substring(3, 5) + File.separator).append(
							"OF" + File.separator);
		} else if (sFileKindCode.equals("1C")) { // 교통사업자 수입계산 파일
			sFileDir.append(sFileName.substring(6, 14) + File.separator)
					.append(sFileName.substring(3, 5) + File.separator).append(
							"IO" + File.separator);
		} else if (sFileKindCode.equals("1D")) { // 집표기 운영비 계산파일(집표기운영비파일)
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"FCO" + File.separator);
		} else if (sFileKindCode.equals("1E")) { // 발행주체별 카드유실대수 계산파일
			sFileDir.append(sFileName.substring(7, 15) + File.separator)
					.append(sFileName.substring(4, 6) + File.separator).append(
							"COW" + File.separator);
		} else if (sFileKindCode.equals("1H")) { // 정소사업별 수입구분 계산파일
			sFileDir.append(sFileName.substring(10, 18) + File.separator)
					.append(sFileName.substring(7, 9) + File.separator).append(
							"INCOME" + File.separator);
		} else if (sFileKindCode.equals("1I")) { // 복합카드 정소세 안분 결과 파일
			sFileDir.append(sFileName.substring(9, 17) + File.separator)
					.append(sFileName.substring(6, 8) + File.separator).append(
							"TAXES" + File.separator);
		} else if (sFileKindCode.equals("1J")) { // 환승할인금액 안분 결과 파일
			sFileDir.append(sFileName.substring(13, 21) + File.separator)
					.append(sFileName.substring(10, 12) + File.separator)
					.append("JOIN" + File.separator);
		} else if (sFileKindCode.equals("18")) { // SA대수계산 및 정소세 안분
			sFileDir.append(sFileName.substring(9, 17) + File.separator)
					.append(sFileName.substring(6, 8) + File.separator).append(
							"REPAY" + File.separator);
		} else if (sFileKindCode.equals("2D")) { // 교통카드 결제문자에 의한 소유자 정보
			sFileDir.append(sFileName.substring(10, 14) + File.separator)
					.append("CAROWNER" + File.separator);
		} else if (sFileKindCode.equals("WK") || sFileKindCode.equals("WM")
				|| sFileKindCode.equals("WN") || sFileKindCode.equals("WO")
				|| sFileKindCode.equals("WP") || sFileKindCode.equals("WQ")
				|| sFileKindCode.equals("WR") || sFileKindCode.equals("WS")
				|| sFileKindCode.equals("WT") || sFileKindCode.equals("WU")
				|| sFileKindCode.equals("WV") || sFileKindCode.equals("WW")) {
			// W 계열 파일은 수신일자 디렉토리에 저장
			sFileDir.append(TODAY + File.separator);
		} else if (sFileKindCode.equals("52")) { // PL 암호화파일
			sFileDir.append("pl" + File.separator);
		} else if (sFileKindCode.equals("53")) { // 사회복지사업 사용내역파일 파일
			sFileDir.append("use" + File.separator);
		}
		return sFileDir.toString();
	}

	/**
	 * Directory가 없을 경우 생성
	 * 
	 * @param sFileDir
	 *            생성할 디렉토리
	 * @return 항상 true
	 */
	public boolean checkDirectory(String sFileDir) {
		// Splits the path and creates each prefix with mkdir one level at a time; for "/a/b/" the
		// first piece is empty, so the first prefix is "/". mkdir results are ignored, and the
		// method returns true either way.
		String[] sTemp = sFileDir.split(Pattern.quote(File.separator));
		String sCreatDir = "";
		if (sTemp != null) {
			for (int idx = 0; idx < sTemp.length; idx++) {
				sCreatDir += sTemp[idx] + File.separator;
				if (!new File(sCreatDir).isDirectory())
					new File(sCreatDir).mkdir();
			}// end for
			return true;
		} else
			return true;
	}

	/**
	 * Prints usage showing that the configuration path is passed as the ftp.conf system property.
	 */
	public static void showHelp(String sClass) {
		System.err.println("Command :");
		System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
		System.err.println("");
	}

	/**
	 * 프로그램 Start Point
	 * 
	 * @param args
	 *            인자값
	 */

	public static void main(String[] args) {
		try {
			// Any command-line argument prints help and exits, since configuration comes only from
			// ftp.conf.
			if (args.length != 0) {
				showHelp("center.transfer.TNRecvServer03");
				System.exit(0);
			}

			String sConfFile = System.getProperty("ftp.conf");
			if (sConfFile == null || sConfFile.equals("")) {
				showHelp("center.transfer.TNRecvServer03");
				System.exit(0);
			}
			Properties config = new Properties();
			try {
				// An unreadable configuration file ends the process with status 0, the same as the
				// help exits.
				config.load(sConfFile);
			} catch (IOException ie) {
				System.err.println("Can not read configuration file.");
				System.exit(0);
			}

			TNRecvServer03 server = new TNRecvServer03(config);
			server.startup();
		} catch (Exception ex) {
			System.err.println("Starting Demon is failed.");
			ex.printStackTrace();
		}

	}
}
