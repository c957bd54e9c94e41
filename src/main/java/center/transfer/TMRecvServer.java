/*
 * Runs a single-threaded TCP daemon that receives files over a fixed-width text protocol, writes
 * them to disk and records each one in database tables. startup accepts one socket at a time and
 * hands it to startClient, which opens a connection with autocommit off and calls receiveFiles.
 * receiveFiles drives the whole exchange: an opening 0600/0610 handshake, then for each file a
 * header and 0640 reply, 0310/0320 data records buffered per block, 0620/0300 missing-record
 * exchanges and a closing 0600/0610, and finally a 0600 carrying "004" that ends the session.
 * Every reply is built from the received message with the code and sender flag overwritten, and it
 * is prefixed by its length. The socket, connection, stream and per-file fields are inherited
 * instance state reused by each session, so sessions run one after another.
 */
package center.transfer;

import center.dao.VanTransDAO;

import com.exception.MessageException;
import com.resources.data.Info;
import com.util.Properties;
import com.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * <pre>
 * 파일 수신 처리 데몬
 * </pre>
 *
 */
public class TMRecvServer 
extends CommClient 
{

    /**
     * Width of the common header that every message starts with; the message code sits at offsets
     * 11 to 15, and each M*_LENGTH adds that message's body width to it.
     */
    private int COMM_LENGTH 		= 28;
    private int M600_LENGTH			= COMM_LENGTH + 49;
    private int M610_LENGTH			= COMM_LENGTH + 49;
    private int M620_LENGTH			= COMM_LENGTH + 7;
    private int M630_LENGTH			= COMM_LENGTH + 24;
    private int M640_LENGTH			= COMM_LENGTH + 24;
    private int M300_LENGTH			= COMM_LENGTH + 10;
    private int M310_LENGTH			= COMM_LENGTH + 11;
    private int M320_LENGTH			= COMM_LENGTH + 11;
    
    /**
     * Created anew for each session in startClient over that session's JDBC connection.
     */
    private VanTransDAO commDAO; 
    
	private static String JOB_CODE          = "FTP";
	private static String ORGANIZATION_CODE = "00000000";
	/**
	 * Number of leading characters that carry the message length; received messages have them
	 * stripped and sent ones have them prepended.
	 */
	private static int TCPIP_HEADER			= 4;
    private static String GUBUN_CODE		= "S";
    /**
     * Written at offset 16 of every reply in place of the character that was received there.
     */
    private static String SENDER_FLAG		= "E";
    private static String USERNAME			= "FTPUSER             ";
    private static String PASSWORD			= "<PASSWORD>      ";

	
    /**
     * Passes the configuration and the codes "TM" and "BT" to the CommClient constructor.
     */
    public TMRecvServer(Properties config) {
        super(config, "TM", "BT");


    }

    /**
     * Binds the port from sLocalPort and loops forever, serving one client at a time. An exception
     * from a session is printed, and the finally block closes the streams and socket so the next
     * accept can proceed. Only a failure before the loop, such as a non-numeric port or a bind
     * error, is logged and ends the method.
     */
    public void startup() {
        try {
            int iSvrPort = Integer.parseInt(sLocalPort);
            oSvrSock = new ServerSocket(iSvrPort);
            while(true) {
                try {
                    socket = oSvrSock.accept();
                    // The read timeout applies to each blocking receive during the session.
                    socket.setSoTimeout(TIME_OUT);
                    System.err.println(socket.getInetAddress() + "\ud074\ub77c\uc774\uc5b8\ud2b8 \ud1b5\uc2e0\uc2dc\uc791");
                    reader = socket.getInputStream();
                    writer = socket.getOutputStream();
                    startClient();
                } catch(Exception e) {
                    System.err.println(e.getMessage());
                }finally{
					try{
						if(reader != null)
							reader.close();					
					}catch(Exception e){}
					try{
						if(writer != null)
							writer.close();					
					}catch(Exception e){}				
					try{
						if(socket != null)
							socket.close();					
					}catch(Exception e){}
                }
            }
        } catch(Exception e) {
            logger.logTrace(e);
        }
    }

    /**
     * Sets up the per-session state that receiveFiles relies on: conn with autocommit off, the
     * DAO, and TODAY, which becomes FORMAT_DATE in the rows. Logs each returned file, closes the
     * connection in every case, and rethrows errors so that startup reports them.
     */
    protected void startClient() throws Exception
    {
        try	{           
			conn = getConnection();
			conn.setAutoCommit(false);
			commDAO = new VanTransDAO(conn);
			TODAY = StringUtil.getDate("yyyyMMdd");
			
			// 수신 시작
			logInfo("");
			logInfo("File Recveive START");
			File[] files = receiveFiles();
			for(int i = 0; i < files.length; i++)
			{
				File f = files[i];
				
				logInfo("Recveive File [" + f.getName() + "]");
				logInfo("Recveive File Size [" + f.length() + "]");
			}
			
			logInfo("File Recveive END");					
        }catch(Exception e)	{
        	
        	if(logger != null)
        	{
				logDebug(e);
        	}
			throw e;
        }finally{
			try{
				if(conn != null)
					conn.close();
				
			}catch(Exception e){}
        	
        }
    }

    /**
     * Returns the files that were moved into the dated directory during this session. Each file's
     * rows are committed right after its move, so files finished before an error keep their
     * committed rows while the exception propagates.
     */
    public File[] receiveFiles() throws IOException, Exception
    {
        boolean done = false;
        Vector vectFiles = new Vector();
        String sReturn			= null;
        try	{
        	String sRecvFileName	= null,
        		   sRecvBuffer		= null;
        	
            int nBlockNo			= 1,
            	nDataCount			= 0,
            	nRecordSize			= 0;
            
            
            
            // 업무메시지수신(0600)
            String sMessage = recvMessage(M600_LENGTH + TCPIP_HEADER).substring(TCPIP_HEADER);
        	// Validate Receive Message
        	if(!isSuccessMessage("0600", sMessage)) {
                throw new MessageException(sMessage);
            }
			   
			// 서비스개시응답(0610) 만들기
			String sSendMsg = sMessage.substring(0, 11) + "0610" +
							  sMessage.substring(15, 16) + SENDER_FLAG + sMessage.substring(17);
			// The reply keeps the first 11 characters, writes "0610" over the code, keeps offset
			// 15, writes SENDER_FLAG at offset 16 and keeps the rest. Its length therefore equals
			// the request's: a 77-character 0600 produces a 77-character 0610, prefixed by its
			// length in TCPIP_HEADER characters.
			String sMsgLength = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
			sendMessage(sMsgLength + sSendMsg);
			
			// Create DownLoad Directory
			String sDirectory = sFileDir + StringUtil.getDate("yyyyMMdd") + File.separator;
			// Creates each missing level of sFileDir plus today's date folder; finished files are
			// moved here.
			this.checkDirectory(sDirectory);
			
			
			// 파일 단위 수신 반복
			RCV: while(true)
			{
				// 메시지코드수신
				sMessage = recvMessage(COMM_LENGTH + TCPIP_HEADER).substring(TCPIP_HEADER);
				// Only the common header is read first; the code at offsets 11 to 15 decides how
				// many more characters follow.
				sRecvBuffer  = sMessage.substring(11, 15);
				
        		// Validate Receive Message
        		if(!isSuccessMessage(sMessage)) {
                	throw new MessageException(sMessage);
            	}
            	
            	// 0600 수신 시 수신 종료
            	if(sRecvBuffer.equals("0600"))
            	{
            		sMessage += recvMessage(M600_LENGTH - COMM_LENGTH);
            		// A 0600 at this point ends the session. Its three characters at offsets 38 to
            		// 41 must be "004"; otherwise the whole message is thrown.
            		if(!sMessage.substring(38, 41).equals("004")) {
            			throw new Exception(sMessage);
            		}
            		break RCV;
            	}else{
            		// Any other code is treated as a file header, and 24 more characters are read:
            		// the file code at offsets 17 to 25, an eight-character name at 28 to 36, the
            		// remote size as 12 digits at 36 to 48, and a four-digit message size from 48
            		// on.
            		sMessage += recvMessage(M630_LENGTH - COMM_LENGTH);
            		sFileCode = sMessage.substring(17, 25);
            		sFileName = sMessage.substring(28, 36);
            		
					sRecvFileName = sFileName.trim();
					// The trimmed name is used as a single child of sRecvDir, so names with
					// separators or dot entries are rejected before any file is opened.
					if(!isPlainFileName(sRecvFileName)) {
						throw new Exception("Invalid file name:" + sRecvFileName);
					}
            		
            		
            		// 파일 코드별 레코드 정보 조회
					Info data = commDAO.getFileInfo(sFileCode.substring(0, 2));
					
					
					// The first two characters of the file code select the record layout; an
					// unregistered code aborts the session.
					if(data == null){
						throw new Exception("\ubbf8\ub4f1\ub85d \ud30c\uc77c \ucf54\ub4dc:" + sFileCode.substring(0, 2));
					}
					
					nDataSize 			= data.getInt("REC_LEN");
					nDataCount 			= data.getInt("REC_CNT");
					nSequenceCount 		= data.getInt("SEQ_CNT");
					
    				// One slot per sequence number holds the records of the current block; null
    				// marks a record not yet received.
    				byte[][] sBytes = new byte[nSequenceCount][];
    				clearBlock(sBytes);    					
    					
					// 파일초기화(수신)
					int nMessageSize = Integer.parseInt(sMessage.substring(48));
					// Example: a REC_LEN of 100 and a REC_CNT of 10 give 1000.
					nRecordSize	= nDataSize * nDataCount;
					
					File dataFile 	= new File(sRecvDir, sRecvFileName);
					
					// An existing partial file in sRecvDir is kept and appended to, and its length
					// is reported back as the size already received.
					long	nFileSize 		= dataFile.exists() ? dataFile.length() : 0;
					long	nRemoteFileSize = Long.parseLong(sMessage.substring(36, 48));
					
					fileOutputStream = new FileOutputStream(dataFile, true);
					
					// Example: a local size of 5000 against a remote size of 5000 replies "630". A
					// local size of 0, or 3000 against 5000, replies "000".
					if ((nFileSize != 0) && (nFileSize >= nRemoteFileSize))
					{
						sReturn   = "630";
					}
					else
					{
						sReturn = "000";
					}
            		
            		// 파일전송요청 응답 
            		sSendMsg = sMessage.substring(0, 11) + "0640" + sMessage.substring(15, 16) +
						   SENDER_FLAG + sMessage.substring(17,25) + sReturn + sMessage.substring(28, 36) + 
						   StringUtil.ltos(nFileSize, 12) + StringUtil.ntos(nMessageSize, 4);
					

					// The 0640 reply echoes the file code and name, puts the return code at
					// offsets 25 to 28, and appends the local size in 12 characters and the
					// message size in 4.
					sMsgLength = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
					sendMessage(sMsgLength + sSendMsg);					
							
					
            		// 파일로 세팅
					// 대외고객메시지 수신
					int recvSize = 0;

					// recvSize is the smaller of the two values. A message size of 800 against
					// 1000 gives 800, and 2000 gives 1000. It is passed to RCV0320 with each
					// record.
					if (nMessageSize > nRecordSize)
					{
						recvSize = nRecordSize;
					}
					else
					{
						recvSize = nMessageSize;
					}
					
					// Reads data messages until the sender's 0600 for this file; every message
					// starts with a fresh common header.
					DAT: while(true)
					{
						sMessage = recvMessage(COMM_LENGTH + TCPIP_HEADER).substring(TCPIP_HEADER);
						sRecvBuffer  = sMessage.substring(11, 15);
						
        				// Validate Receive Message
        				if(!isSuccessMessage(sMessage)) {
                			throw new MessageException(sMessage);
            			}

						// Each 0310 or 0320 carries one record: a 4-digit block number, a 3-digit
						// record number and a 4-digit data length follow the header, then the data
						// read by RCV0320. When the block number changes, the previous block's
						// buffered records are written and the slots emptied first; with nBlockNo
						// at 1, a record for block 2 flushes block 1.
						if(sRecvBuffer.equals("0320") || sRecvBuffer.equals("0310"))
						{
							// DATA 수신처리
							int nRemoteBlock     = Integer.parseInt(recvMessage(4));
							
							// Block number changed
							if (nBlockNo != nRemoteBlock) {
								// Block number reset and append file
								appendBlock(sBytes, nDataSize);
								clearBlock(sBytes);
								nBlockNo = nRemoteBlock;
							}
																
							sRecvBuffer   = recvMessage(3);
							int nRecordNo = Integer.parseInt(sRecvBuffer);
				
							sRecvBuffer    		= recvMessage(4);
							int nDataLength     = Integer.parseInt(sRecvBuffer); 
							
							RCV0320(sBytes, nRecordNo, nDataLength, recvSize);
							
						}else if(sRecvBuffer.equals("0620")){
							
							// Block 누락 요청 처리
            				String sBlockNo  = recvMessage(4);
            				String sSequenceNo = recvMessage(3);
            				
            				int nLastNo      = Integer.parseInt(sSequenceNo);
            				// The 0300 reply reports how many of the first nLastNo slots are
            				// empty, plus a bitmap over all slots; nLastNo must not exceed the
            				// slot count.
            				int nCount 		 = getMissingCount(sBytes, nLastNo);
            				String sMissing  = getMissingRecords(sBytes);
            				
            				// send 0300
            				sSendMsg = sMessage.substring(0, 11) + "0300" + sMessage.substring(15, 16) +
									   SENDER_FLAG + sMessage.substring(17, 28) + sBlockNo + sSequenceNo + StringUtil.ntos(nCount, 3) + sMissing;
							sMsgLength = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
												            				
            				sendMessage(sMsgLength + sSendMsg);
						}else if(sRecvBuffer.equals("0600")){
							// Read 0600
				            sMessage += recvMessage(M600_LENGTH - COMM_LENGTH);
				            // Append and block clear
				            appendBlock(sBytes, nDataSize);
				            clearBlock(sBytes);
				            
							// The last block never sees a block-number change, so it is written
							// out explicitly before the stream is closed.
							fileOutputStream.close();
							break DAT;	
						}else{
							// Any other code during the data phase aborts the session.
							throw new Exception(sMessage);
						}						
					}
					
					
            		// 수신정보DB등록
            		sSendMsg = sMessage.substring(0, 11) + "0610" + sMessage.substring(15, 16) +
							   SENDER_FLAG + sMessage.substring(17);					
					// Acknowledges the file's closing 0600 with a 0610 built the same way as the
					// opening reply, before any rows are written.
					sMsgLength = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
					sendMessage(sMsgLength + sSendMsg);	
					
					// Both branches write the same history row through insertRecvFileInfo and
					// differ only in DATA_PROCESS_KBN. The file kind comes from the file code,
					// while the branch is chosen by the file name's prefix.
					Info transInfo = null;
					// Files with these two-letter name prefixes are registered in the transfer
					// tables and for offices 01 and 03 with DATA_PROCESS_KBN 9. Every other prefix
					// gets only its history row with DATA_PROCESS_KBN 0, for ApplyDataMain.
					if( 		(sFileName.substring(0, 2).compareTo("WK") >= 0 && sFileName.substring(0, 2).compareTo("WZ") <= 0)
							||  sFileName.substring(0, 2).compareTo("VW") == 0
							||  sFileName.substring(0, 2).compareTo("VX") == 0
							||  sFileName.substring(0, 2).compareTo("WA") == 0
							||  sFileName.substring(0, 2).compareTo("WB") == 0
							|| (sFileName.substring(0, 2).compareTo("NO") >= 0 && sFileName.substring(0, 2).compareTo("NV") <= 0)
							||  sFileName.substring(0, 2).compareTo("BH") == 0
							||  sFileName.substring(0, 2).compareTo("EP") == 0 || sFileName.substring(0, 2).compareTo("EQ") == 0
							||  sFileName.substring(0, 2).compareTo("HL") == 0
							){
						// 서버 파일전송 정보 등록
    					// FILE_KIND_ID, FORMAT_DATE, FARE_OFFICE_ID
    					// 수신 파일인경우 FILE_TRANS_KBN = 'R'
    					// FILE_TRANS_YN = 'Y',	DATA_PROCESS_KBN = '9'
    					// DIR_NAME,		FILE_NAME, 	CREATER
    					transInfo = new Info();
    					transInfo.setString("FILE_KIND_ID", sFileCode.substring(0, 2));
    					transInfo.setString("FORMAT_DATE", TODAY);
    					transInfo.setString("FARE_OFFICE_ID", "TM");
    					transInfo.setString("FILE_TRANS_KBN", "R");
    					transInfo.setString("FILE_TRANS_YN", "Y");
    					transInfo.setString("DATA_PROCESS_KBN", "9");
    					transInfo.setString("DIR_NAME", sDirectory);
    					transInfo.setString("FILE_NAME", sFileName.trim());
    					transInfo.setString("CREATER", "BATCH");
    					commDAO.insertRecvFileInfo(transInfo);    					
    					// The sequence number is fetched after the history insert and stored on
    					// the same Info, so the transfer row and both office rows carry it.
    					long nSeqNo = commDAO.getNextSeq(sFileCode.substring(0, 2));

    					transInfo.setLong("DATA_SEQNO", nSeqNo);    					
    					commDAO.insertFileTransInfo(transInfo);
    					// 지사 이관대상 
    					transInfo.setString("FARE_OFFICE_ID", "01");
    					// The same Info is inserted twice, with only FARE_OFFICE_ID changed
    					// between the two inserts.
    					commDAO.insertOfficeTransInfo(transInfo);
    					transInfo.setString("FARE_OFFICE_ID", "03");
    					commDAO.insertOfficeTransInfo(transInfo);					
					}else{
						// 서버 파일전송 정보 구성
    					// FILE_KIND_ID, FORMAT_DATE, FARE_OFFICE_ID
    					// 수신 파일인경우 FILE_TRANS_KBN = 'R'
    					// FILE_TRANS_YN = 'Y',	DATA_PROCESS_KBN = '0'
    					// DIR_NAME,		FILE_NAME, 	CREATER
    					transInfo = new Info();
    					transInfo.setString("FILE_KIND_ID", sFileCode.substring(0, 2));
    					transInfo.setString("FORMAT_DATE", TODAY);
    					transInfo.setString("FARE_OFFICE_ID", "TM");
    					transInfo.setString("FILE_TRANS_KBN", "R");
    					transInfo.setString("FILE_TRANS_YN", "Y");
    					transInfo.setString("DATA_PROCESS_KBN", "0");
    					transInfo.setString("DIR_NAME", sDirectory);
    					transInfo.setString("FILE_NAME", sFileName.trim());
    					transInfo.setString("CREATER", "BATCH");					
    					commDAO.insertRecvFileInfo(transInfo);
					}
					
					// Rename File
					rename(sRecvDir+sRecvFileName, sDirectory + sFileName.trim());
					
					// This file's rows are committed only after the rename into sDirectory, so
					// each file forms its own transaction.
					conn.commit();
					// The returned File points to the moved copy, not to the receive path.
					vectFiles.add(new File(sDirectory, sFileName.trim()));
					
					if(done == true)
					{
						break RCV;
					}
						
            	}
            }
            // 종료(0600)에 대한 응답(0610)
            sSendMsg = sMessage.substring(0, 11) + "0610" + sMessage.substring(15, 16) +
					   SENDER_FLAG + sMessage.substring(17);
			// Answers the session-ending 0600 that is still held in sMessage after the RCV loop.
			sMsgLength = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
			sendMessage(sMsgLength + sSendMsg);	
			
        } catch(Exception ex) {
        	ex.printStackTrace();
            if(logger != null) {
                logFail("[ERROR 999] " + ex.getMessage());
                logDebug(ex);
            }
            // Rethrown after logging so that startClient and startup see the failure; the finally
            // block closes any stream left open by a file interrupted mid-transfer.
            throw ex;
        } finally {
            try {if (fileOutputStream != null) fileOutputStream.close();} catch (Exception ignored) {}
        }

        File[] files = new File[vectFiles.size()];
        vectFiles.toArray(files);
        return files;
    }

    /**
     * Counts the empty slots among indexes 0 to nLastNo-1. For slots [set, null, set, null, null]
     * and an nLastNo of 3, it returns 1.
     */
    private int getMissingCount(byte[][] sBytes, int nLastNo)
    {
		int nCount = 0;    	
		for (int i = 0; i < nLastNo; i++) {
			if (sBytes[i] == null) nCount++;
		}    		
		return nCount;
    }

    /**
     * Builds one character per slot, '1' for received and '0' for missing; the slots in the
     * example above give "10100".
     */
    private String getMissingRecords(byte[][] sBytes)
    {
    	char[] caMissing = new char[sBytes.length];
    	for(int i = 0; i < sBytes.length; i++)
    	{
    		if (sBytes[i] == null)
    		{
    			caMissing[i] = '0';
    		}else{
    			caMissing[i] = '1';
    		}
    	}
    	return String.valueOf(caMissing);
    }
    
    
    /**
     * Writes the slots in index order and stops at the first empty one, so records after a gap are
     * not written. Flushes once per block.
     */
    private void appendBlock(byte[][] sBytes, int nDataSize) throws IOException {

    	for (int i = 0; i < sBytes.length; i++) {
    		if (sBytes[i] == null) break;
    		fileOutputStream.write(sBytes[i]);
    	}
    	fileOutputStream.flush();
    }
    
    /**
     * Nulls every slot, which starts a new block without reallocating the array.
     */
    private void clearBlock(byte[][] sBytes) {
    	for (int i = 0; i < sBytes.length; i++) sBytes[i] = null;
    }
    
    /**
     * Accepts only a non-empty name that is neither "." nor "..", contains no slash, backslash or
     * platform separator, and equals its own File.getName.
     */
    private boolean isPlainFileName(String sName) {
    	return sName.length() > 0 && !sName.equals(".") && !sName.equals("..")
    		&& sName.indexOf('/') < 0 && sName.indexOf('\\') < 0
    		&& sName.indexOf(File.separatorChar) < 0
    		&& new File(sName).getName().equals(sName);
    }
    
    /**
     * Rebuilds the path one segment at a time and creates each level that is not yet a directory.
     * With "/" as the separator, "/a/b/" splits into "", "a" and "b", giving "/", "/a/" and
     * "/a/b/", since split drops trailing empty segments. Returns true on both paths.
     */
    public boolean checkDirectory(String sFileDir)
	{
			
		// split treats its argument as a regular expression, so the separator is quoted to be taken
		// literally.
		String[] sTemp = sFileDir.split(Pattern.quote(File.separator));
		String sCreatDir = "";
		if(sTemp != null)
		{
			for(int idx = 0; idx < sTemp.length; idx++)
			{
				sCreatDir = sCreatDir + sTemp[idx] + File.separator;
				
				if(!(new File(sCreatDir)).isDirectory()) (new File(sCreatDir)).mkdir();
			}
			
			return true;
		}	
			
		return true;
	}
	
	/**
	 * Prints usage that names the class and the ftp.conf system property.
	 */
	public static void showHelp(String sClass)
	{
        System.err.println("Command :");
        System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
        System.err.println("");
	}

    /**
     * Takes no arguments; the configuration path comes from the ftp.conf system property. Any
     * argument, a missing property or an unreadable configuration prints a message and exits with
     * status 0; otherwise startup blocks while serving clients.
     */
    public static void main(String[] args)
    {
        try
        {
        	if(args.length != 0)
        	{
        		showHelp("center.transfer.TMRecvServer");
        		System.exit(0);	
        	}
        	
        	String sConfFile = System.getProperty("ftp.conf");
	    	        	
        	if(sConfFile == null || sConfFile.equals(""))
        	{
        		showHelp("center.transfer.TMRecvServer");
        		System.exit(0);	
        	}
        	        	
            Properties config = new Properties();
        	
    		try {
		    	config.load(sConfFile);
		    } catch (IOException ie) {
            	System.err.println("\ud658\uacbd\ud30c\uc77c\uc744 \uc77d\uc5b4 \ub4e4\uc77c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
            	System.exit(0);
            }
    	    	
            TMRecvServer server = new TMRecvServer(config);
            server.startup();
        }catch(Exception ex)
        {
            System.err.println("\ub370\ubaac\uc744 \uad6c\ub3d9\ud558\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
            ex.printStackTrace();
        }
    }
   	
}
