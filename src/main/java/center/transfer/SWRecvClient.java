/*
 * Runs a client that connects out to a remote host, receives a session of files over its
 * fixed-width "FTP" message protocol, stores each file under a configured directory and records it
 * in the database. startup reconnects forever; startClient keeps calling receiveFiles, which
 * drives one session. In a session, each file's header is checked and its records are buffered per
 * block in a byte-array table. Each block is appended to a file in sRecvDir that is opened in
 * append mode. At end of data the file is moved to its target directory. The file records in the
 * database are committed only after the final session reply is sent.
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
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

public class SWRecvClient extends CommClient {

	/**
	 * Full message lengths in bytes; a message is read as a COMM_LENGTH common header first, then
	 * its remainder as the type length minus COMM_LENGTH, e.g. 77 - 28 = 49 bytes for the rest of
	 * a 0600.
	 */
	private int COMM_LENGTH = 28;
	private int M600_LENGTH = 77;
	private int M610_LENGTH = 77;							
	private int M620_LENGTH = 35;							
	private int M630_LENGTH = 52;
	private int M640_LENGTH = 52;
	private int M300_LENGTH = 38;
	private int M310_LENGTH = 39;	
	private int M320_LENGTH = 39;
	
	private CenterTransDAO commDAO;
	
	private String CARD_RECV;
	private String RFDATA_RECV;

	public SWRecvClient(Properties config) {
		super(config, "SW", "BT");
	}
	
	/**
	 * Client초기상태 설정하고 Client 기동한다.
	 *
	 */	
	public void startup() {
		
		CARD_RECV   = config.getProperty("card.recv");
		RFDATA_RECV = config.getProperty("rfdata.recv");
		
		// Loops forever. startClient only ends by throwing, so every pass ends in one of the catch
		// branches, which wait before reconnecting. The finally block closes the streams and
		// socket before the next attempt.
		while (true) {
			try {
				/**
				 * 연결과 수신관리를 위해 Stream 설정
				 **/
				socket = new Socket(sOrgAddr, Integer.parseInt(sLocalPort));
				System.out.println("CONNECT");
				
				reader = socket.getInputStream();
            	writer = socket.getOutputStream();		
				
				startClient();
			} catch (ConnectException ce) {
				// Refused connections and socket errors just wait SLEEP_05_MIN without logging;
				// other IO errors are also logged.
				try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException e) {}
			} catch (SocketException se) {
				try {
					Thread.sleep(SLEEP_05_MIN);
				} catch (InterruptedException e) {
				}
			} catch (IOException ioe) {
				if (logger != null) {logFail(" " + ioe.getMessage());logDebug(ioe);}

				try {
					Thread.sleep(SLEEP_05_MIN);
				} catch (InterruptedException e) {
				}
			} catch (Exception ex) {

				if (logger != null) {logFail(" " + ex.getMessage());logDebug(ex);}

				try {
					Thread.sleep(SLEEP_10_MIN);
				} catch (InterruptedException e) {
				}
			} finally {
				try { if (reader != null) reader.close(); } catch (Exception ignore) {}
				try { if (writer != null) writer.close(); } catch (Exception ignore) {}
				try { if (socket != null) socket.close(); } catch (Exception ignore) {}
			}
		}
	}
	
	protected void startClient() throws SocketException, IOException, Exception {		
		
		// Each pass handles one full session and logs the names and sizes of the files it stored.
		while(true) {
			File[] files = null;
			//설비로부터 파일을 수신한다.
			files = receiveFiles();				
			
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				logInfo("Recveive File [" + f.getName() + "]");
				logInfo("Recveive File Size [" + f.length() + "]");
			}			
			logInfo("File Recveive END");
		}
		
	}
	
	/**
	 * 설비로부터 파일수신한다.
	 *
	 */		
	public File[] receiveFiles() throws IOException, Exception {
		boolean done = false;
		Vector vectFiles = new Vector();
		String  sSendMsg = null;
		try {

			int nBlockNo = 1;
			int nRecordSize = 0;
			String sRecvFileName = null;

			// The session must open with a 0600 message, which is answered with 0610 carrying
			// "001".
			String sMessage = recvMessage(M600_LENGTH);
			if(!isSuccessMessage("0600", sMessage)) throw new MessageException(sMessage);

			TODAY = StringUtil.getDate("yyyyMMdd");
            conn = getConnection();
            // Autocommit is off, so every file record inserted in this session is committed
            // together at the end. If a failure happens first, the connection is closed in finally
            // without a commit.
            conn.setAutoCommit(false);
			           	
            commDAO = new CenterTransDAO(conn);          	
                                     	              					
			//응답 0610
			sSendMsg = new StringBuilder("FTP        0610RC        000")
				.append(dateFormat.format(new Date()))
				.append("001                                    ").toString();
			sendMessage(sSendMsg);				
			
			do {

				// Message code sits at offsets 11–15, matching the outgoing layout of "FTP" plus
				// eight spaces, the four-digit code, then "RC".
				sMessage = recvMessage(COMM_LENGTH);
				String sMsgCode = sMessage.substring(11,15);
                              	 
				if(!isSuccessMessage(sMessage)) throw new MessageException(sMessage);

				// A 0600 here ends the session only if offsets 38–41 hold "004"; any other value
				// throws.
				if(sMsgCode.equals("0600")) {
					sMessage += recvMessage(M600_LENGTH - COMM_LENGTH);
					if(!sMessage.substring(38,41).equals("004")) {
						throw new Exception(sMessage);
					}
					break;					
				}
				
				sMessage += recvMessage(M630_LENGTH - COMM_LENGTH);
				// File header fields: code at 17–25, name at 28–36 and a 12-digit size at 36–48.
				// The first two code characters select the file info row.
				sFileCode = sMessage.substring(17, 25);
				sFileName = sMessage.substring(28, 36);
				sRecvFileName = sFileName.trim();
				// Rejects ".", ".." and any name with a path part before it is used to build
				// paths.
				checkFileName(sRecvFileName);
				
				Info data = commDAO.getFileInfo(sFileCode.substring(0, 2));
				if(data == null) throw new Exception("Unregistered file code :" + sFileCode);
				
				sFileDir =  getPath(sFileCode.substring(0, 2), data.getString("FILE_DIR"), sRecvFileName);
				checkDirectory(sFileDir);
				
				nDataSize = data.getInt("REC_LEN");
				nDataCount = data.getInt("REC_CNT");
				nSequenceCount = data.getInt("SEQ_CNT");
				
				// One slot per sequence number in a block; a null slot means that record has not
				// arrived.
				byte[][] sBytes = new byte[nSequenceCount][];
				clearBlock(sBytes);

				int nMessageSize = Integer.parseInt(sMessage.substring(36, 48));				
				nRecordSize = nDataSize * nDataCount;
				File dataFile = new File(sRecvDir, sRecvFileName);
				// The length of a partly received file is sent back in the 0640 reply as a
				// 12-digit offset, and new data is appended after it.
				long nFileSize = (dataFile.exists()) ? dataFile.length() : 0;
				fileOutputStream = new FileOutputStream(dataFile, true);
				
				// 640명령송신 PEGA수신준비OK사인 - 파일 받을준비가 됐기때문							
				sSendMsg = new StringBuilder("FTP        0640RC")
					.append(sFileCode)
					.append("000")
					.append(sFileName)  
					.append(StringUtil.ltos(nFileSize, 12))
					.append(StringUtil.ntos(nRecordSize, 4)).toString();
				sendMessage(sSendMsg);
				
				
				// Caps the per-record receive size at the smaller of the announced size and
				// REC_LEN × REC_CNT. For example, REC_LEN 100 and REC_CNT 10 give 1000, so an
				// announced 500 yields 500.
				int recvSize = (nMessageSize > nRecordSize) ? nRecordSize : nMessageSize;
				while (true) {
					sMessage = recvMessage(COMM_LENGTH);
					sMsgCode = sMessage.substring(11,15);
									
					if(!isSuccessMessage(sMessage)) throw new MessageException(sMessage);

					if(sMsgCode.equals("0320") || sMsgCode.equals("0310")) {
						// nBlockNo starts at 1 and is not reset between files. A new block number
						// flushes the buffered block to disk and clears the table before the
						// record is stored.
						int nRemoteBlock = Integer.parseInt(recvMessage(4)); 							
						
						if(nBlockNo != nRemoteBlock) {
							appendBlock(sBytes, nDataSize);
							clearBlock(sBytes);
							nBlockNo = nRemoteBlock;
						}
						sMessage = recvMessage(3);
						int nRecordNo = Integer.parseInt(sMessage);
						
						sMessage = recvMessage(4);
						int nDataLength = Integer.parseInt(sMessage);						
						
						RCV0320(sBytes, nRecordNo, nDataLength, recvSize);
						
					} else if(sMsgCode.equals("0620")) {	/** EOT **/
						
						// On 0620 the reply 0300 echoes the block and last sequence number, then
						// gives the count of missing records and a bitmap over all slots.
						String sBlockNo = recvMessage(4);
						String sSequenceNo = recvMessage(3);
						
						int nLastNo = Integer.parseInt(sSequenceNo);
						
						int nCount = getMissingCount(sBytes, nLastNo);
						String sMissing = getMissingRecords(sBytes);
						
						//전달되지 못한 RECORD들을 요구한다.
						sSendMsg = new StringBuilder("FTP        0300RC")
							.append(sFileCode)
							.append("000")
							.append(sBlockNo)
							.append(sSequenceNo)										
							.append(StringUtil.ntos(nCount, 3))
							.append(sMissing).toString();
						
						sendMessage(sSendMsg);
					} else if(sMsgCode.equals("0600")) {                  /** EOD **/
						sMessage = recvMessage(M600_LENGTH - COMM_LENGTH);																	
						
						// Writes the final block, then closes the stream before sending the 0610
						// "003" reply and moving the file.
						appendBlock(sBytes, nDataSize);
						clearBlock(sBytes);
						
						fileOutputStream.close();
						
						sSendMsg = new StringBuilder("FTP        0610RC")
							.append(sFileCode)
							.append("000")
							.append(dateFormat.format(new Date()))
							.append("003                                    ").toString();
						sendMessage(sSendMsg);								

						Info transInfo = null;

						// Names whose first two characters fall between "WK" and "WZ" get
						// DATA_PROCESS_KBN "9". They also get a transfer row with the next
						// sequence number and one office row each for "01" and "03". All other
						// files only get the received-file row with "0".
						if(sFileName.substring(0,2).compareTo("WK") >= 0 && sFileName.substring(0,2).compareTo("WZ") <= 0) {						

							transInfo = new Info();
							transInfo.setString("FILE_KIND_ID"   , sFileCode.substring(0, 2));
							transInfo.setString("FORMAT_DATE"   , TODAY);
							transInfo.setString("FARE_OFFICE_ID" , "SW");
							transInfo.setString("FILE_TRANS_KBN" , "R");
							transInfo.setString("FILE_TRANS_YN"  , "Y");
							transInfo.setString("DATA_PROCESS_KBN", "9");
							transInfo.setString("DIR_NAME"       , sFileDir);
							transInfo.setString("FILE_NAME"      , sFileName.trim());
							transInfo.setString("CREATER"        , "SamServer");
							
							commDAO.insertRecvFileInfo(transInfo);

							long nSeqNo = commDAO.getNextSeq(sFileCode.substring(0, 2));
							transInfo.setLong("DATA_SEQNO", nSeqNo);
							commDAO.insertFileTransInfo(transInfo);
							
							transInfo.setString("FARE_OFFICE_ID" , "01");
							commDAO.insertOfficeTransInfo(transInfo);
							
							transInfo.setString("FARE_OFFICE_ID" , "03");							
							commDAO.insertOfficeTransInfo(transInfo);
						
						} else {
							transInfo = new Info();
							transInfo.setString("FILE_KIND_ID"   , sFileCode.substring(0, 2));
							transInfo.setString("FORMAT_DATE"   , TODAY);
							transInfo.setString("FARE_OFFICE_ID" , "SW");
							transInfo.setString("FILE_TRANS_KBN" , "R");
							transInfo.setString("FILE_TRANS_YN"  , "Y");
							transInfo.setString("DATA_PROCESS_KBN", "0");
							transInfo.setString("DIR_NAME"       , sFileDir);
							transInfo.setString("FILE_NAME"      , sFileName.trim());
							transInfo.setString("CREATER"        , "SamServer");
							
							commDAO.insertRecvFileInfo(transInfo);							
						}							
						
						// Moves the finished file from the receive directory to the directory
						// built by getPath, and returns that location in the result.
						rename(sRecvDir + sRecvFileName, sFileDir + sFileName.trim());
						vectFiles.add(new File(sFileDir, sFileName.trim()));
						break;
					} else {
						throw new Exception(sMessage);
					}
				}
				
            	if (done) break;                     
			}while(true);
			
			// Sent after the ending 0600 "004" is received; the commit follows it.
			sSendMsg = new StringBuilder("FTP        0610RC        000")
			.append(dateFormat.format(new Date()))
			.append("004                                    ").toString();
		sendMessage(sSendMsg);			

			conn.commit();
		}catch (SocketException se) {
			throw se;
		} catch (IOException ie) {			
			throw ie;
		} 
		catch (Exception ex) {
			throw ex;
		} finally {
			try { if (fileOutputStream != null) fileOutputStream.close(); } catch (Exception ignore) {}
			try { if (conn != null) conn.close(); } catch (Exception ignore) {}
		}
		File[] files = new File[vectFiles.size()];
		vectFiles.toArray(files);
		return files;
	}
	
	private void checkFileName(String sName) throws Exception {
		// File.getName keeps only the last path component, so "x/y" gives "y", does not match, and
		// is rejected.
		if (sName.equals(".") || sName.equals("..") || !new File(sName).getName().equals(sName)) {
			throw new Exception("Invalid file name :" + sName);
		}
	}
	
	/**
	 * Counts the empty slots among the first nLastNo. With slots [filled, null, filled] and
	 * nLastNo 3 the count is 1.
	 */
	private int getMissingCount(byte[][] sBytes, int nLastNo) {
		int nCount = 0; 
		for(int i = 0; i < nLastNo; i++) {
			if(sBytes[i] == null) nCount++;
		}
		return nCount;		
	}
	
	/**
	 * Builds one character per slot, '1' for received and '0' for missing; the same three slots
	 * give "101".
	 */
	private String getMissingRecords(byte[][] sBytes) {
		char[] caMissing = new char[sBytes.length];
		for(int i = 0; i < sBytes.length; i++) {
			if(sBytes[i] == null) {
				caMissing[i] = '0';
			} else {
				caMissing[i] = '1';
			}
		}
		return String.valueOf(caMissing);
	}
	
	/**
	 * Writes slots in order and stops at the first empty one, so slots after a gap are not
	 * written.
	 */
	private void appendBlock(byte[][] sBytes, int nDataSize) throws IOException {
		for (int i = 0; i < sBytes.length; i++) {
			if (sBytes[i] != null) {
				fileOutputStream.write(sBytes[i]);
			} else {
				break;
			}
		}
		fileOutputStream.flush();
	}
	
	private void clearBlock(byte[][] sBytes) {
		for (int i = 0; i < sBytes.length; i++) {
			sBytes[i] = null;			
		}
	}	
	
	public String getPath(String sFileKindCode, String sBaseDir, String sFileName) {
		
		StringBuffer sFileDir = new StringBuffer(sBaseDir);
			
		// For kind codes from "WK" to "WZ", adds today's yyyyMMdd value and a separator to the
		// base directory; other codes keep the base directory unchanged.
		if (sFileKindCode.compareTo("WK") >= 0 && sFileKindCode.compareTo("WZ") <= 0) { // 카드파일 - 날짜 디렉토리 추가
			sFileDir.append(TODAY + File.separator);			
		} else if (sFileKindCode.startsWith("TY")) { // 키오스크 단말기 명령 로그
		} else if (sFileKindCode.startsWith("WJ")) { // 키오스크 단말기 운행 정보 로그
		}
		
		return sFileDir.toString();
	}
	
	public boolean checkDirectory(String sFileDir) {
		
		// Rebuilds the path one component at a time and creates each level that is missing. An
		// absolute "/a/b" splits to "", "a", "b", giving "/", "/a/", "/a/b/".
		String[] sTemp = sFileDir.split(Pattern.quote(File.separator));
		String sCreatDir = "";
		
		if(sTemp != null) {
			for(int idx = 0 ; idx < sTemp.length ; idx++) {				
				
				sCreatDir = sCreatDir + sTemp[idx] + File.separator;
				if(!(new File(sCreatDir)).isDirectory()) {
					(new File(sCreatDir)).mkdir();
				}
			}
			
			return true;
		} else {
			return true;
		}		
	}
	
	public static void showHelp(String sClass) {
		System.err.println("Command :");
		System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
		System.err.println("");
	}
	/**
	 * 프로그램 시작할때 설정정보 준비하고 Main Funciton을 실행.
	 *
	 */		
	public static void main(String[] args) {
		try {
			// Takes no arguments; the configuration path must come from the ftp.conf system
			// property, otherwise help is printed and the program exits.
			if (args.length != 0) {
				showHelp("center.transfer.SWRecvClient");
				System.exit(0);
			}
			
			String sConfFile = System.getProperty("ftp.conf");
			if (sConfFile == null || sConfFile.equals("")) {
				showHelp("center.transfer.SWRecvClient");
				System.exit(0);
			}
			
			Properties config = new Properties();
			try {
				config.load(sConfFile);
			} catch (IOException ie) {
				System.err.println("Can not read configuration file.");
				System.exit(0);
			}
			
			SWRecvClient client = new SWRecvClient(config);
			// Does not return normally, since startup loops forever.
			client.startup();
		} catch (Exception ex) {
			System.err.println("Starting Demon is failed");
			ex.printStackTrace();
		}
	}
}
