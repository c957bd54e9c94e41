/*
 * Polls the database for pending file-send jobs of one office and uploads each file over a TCP
 * socket, using fixed-width text messages with numeric codes. startup repeats forever: it checks
 * the JDBC connection, asks the DAO for the next job, opens a socket, copies the job's columns
 * into inherited fields, calls sendFile, then records the outcome and commits. sendFile reads
 * those fields rather than taking arguments, so they must be set first. The transfer opens with
 * 0600 and announces the file with 0630. Records then go out in blocks, each checked with a 0620
 * status query, and an empty block ends the transfer.
 */
package center.transfer;

import center.dao.CenterTransDAO;

import com.exception.MessageException;
import com.resources.data.Info;
import com.util.Properties;
import com.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.util.Date;

/**
 * The socket, streams, fileAccess, config, logger, dateFormat and sleep constants used here are
 * inherited from CommClient, as are dialogMessage and sendBinaryMessage.
 */
public class TNSendClient03 extends CommClient {
    private int COMM_LENGTH  = 28;
    private int M600_LENGTH  = 77;  // 600h:  휴대폰관리회사->Tunneling Client
    private int M610_LENGTH  = 77;  // 601h:  Tunneling Client -> 휴대폰관리회사
    private int M620_LENGTH  = 35;  // 602h:  FTP 종료메시지
    private int M630_LENGTH  = 84;  // 603h:  송수신 대상 파일의 파일명, 파일사이즈 송신
    private int M640_LENGTH  = 84;  // 604h:  송수신 대상 파일의 파일명, 파일사이즈 수신
    /**
     * Besides being the base reply length for the 0620 status query, this is the offset in that
     * reply where the per-record status characters begin (see getMissingRecords).
     */
    private int M300_LENGTH  = 38;  // 3in:   Tunneling Client -> 휴대폰관리회사 ACK / NAK 처리
    private int M310_LENGTH  = 39;  // 5i:    접속문 응답 수신(휴대폰관리회사 -> Tunneling Client)
    private int M320_LENGTH  = 39;  // 5o:    데이터 전송 (휴대폰관리회사 -> Tunneling Client)

    public TNSendClient03(Properties config) {
        super(config, "TN_03", "PT");
    }

    public void startup() {
        Info            fileInfo = null;
        Connection      conn = null;
        CenterTransDAO  commDAO = null;

        try {
            // The same office ID selects the job and tags both the sent-flag update and the log
            // insert.
            String sOfficeID = config.getProperty(sOrgCode + ".office");
            conn = getConnection();
            // Auto commit is off so the update and the log insert of one job are committed
            // together, or rolled back together by the generic handler.
            conn.setAutoCommit(false);  // Disable auto commit
            commDAO = new CenterTransDAO(conn);

            // One DAO connection is kept for the whole loop, and replaced when it has dropped;
            // each pass opens a fresh socket only when there is a file to send, and the finally
            // block closes it whatever the outcome.
            while(true) {
                try {
                    // isValid waits up to 5 seconds. The DAO is rebuilt with the new connection
                    // because the old DAO still holds the old one.
                    if (!conn.isValid(5)) {
                        conn = reconnect(conn);
                        commDAO = new CenterTransDAO(conn);
                    }
                    // 전송대상 파일이 있는지 조사, 송신
                    fileInfo = commDAO.getTunnelSendInfo(sOfficeID);

                    if (fileInfo != null) {
                        socket = new Socket(sOrgAddr, Integer.parseInt(sOrgPort));
                        System.out.println("CONNECT");
                        reader    = socket.getInputStream();
                        writer    = socket.getOutputStream();
                        sDataSeq = fileInfo.getString("SEQ");
                        nDataSize = fileInfo.getInt("REC_LEN");
                        nDataCount = fileInfo.getInt("REC_CNT");
                        nSequenceCount = fileInfo.getInt("SEQ_CNT");
                        // Six spaces pad the code to the fixed header width. For example, "WR"
                        // becomes "WR      ", 8 characters, matching the 8 blanks CMDFAIL puts in
                        // the same place.
                        sFileCode = fileInfo.getString("FILE_CODE") + "      ";
                        sFileName = fileInfo.getString("FILE_NAME");
                        sFileDir = fileInfo.getString("DIR_NAME");

                        File fSendFile = new File(sFileDir, sFileName);

                        logInfo("");
                        logInfo("File Send START");
                        logInfo("Send File : " + sFileName);
                        logInfo("Send File Size: " + fSendFile.length());

                        int nReturn = sendFile(fSendFile);

                        logInfo("File Send END" + " [" + nReturn + "]");

                        // 파일 코드별 전송 구분값
                        String sKBN = "0";
                        // Kind of transfer written to the log. For example, WS gives "3", and any
                        // code not listed keeps "0".
                        if(fileInfo.getString("FILE_CODE").equals("51"))
                        	sKBN = "1";
                        else if(fileInfo.getString("FILE_CODE").equals("WR"))
                        	sKBN = "1";
                        else if(fileInfo.getString("FILE_CODE").equals("WS"))
                        	sKBN = "3";
                        else if(fileInfo.getString("FILE_CODE").equals("WT"))
                        	sKBN = "7";
                        else if(fileInfo.getString("FILE_CODE").equals("52"))
                        	sKBN = "9";

                        // 0 means both closing messages were acknowledged.
                        if (nReturn == 0) {
                            // 파일전송 성공 후 처리(전송여부 업데이트)
                            commDAO.updTunnelSendInfo(sDataSeq, sOfficeID, fileInfo.getString("FILE_CODE"));
                            commDAO.insertCardTransLog(sFileName, sOfficeID, sKBN, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06ff\u03f7\ufffd");
                            conn.commit();

                        } else {
                            // 1 means the file could not be opened; it gets the same sent-flag
                            // update as a success. 2 means the peer rejected a message, and no
                            // update is made. A log row is written only for kind "1", and the
                            // commit covers whichever of these ran.
                            if (nReturn == 1) commDAO.updTunnelSendInfo(sDataSeq, sOfficeID, fileInfo.getString("FILE_CODE"));
                            if(sKBN.equals("1")) commDAO.insertCardTransLog(sFileName, sOfficeID, sKBN, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06fd\ufffd\ufffd\ufffd");
                            conn.commit();
                        }
                    } else {
                        // With no job, this wait comes before the SLEEP_03_SEC pause at the bottom
                        // of the loop.
                        try { Thread.sleep(SLEEP_01_MIN); } catch (InterruptedException ix) {}
                    }
                    
                } catch (ConnectException ce) {
                    // Connection Error
                    if (logger != null) logFail(" " + ce.getMessage());

                    // ConnectException is a kind of SocketException, which is a kind of
                    // IOException. Its handler has to come first so that refused connects get the
                    // SLEEP_05_MIN wait.
                    try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ix) {}
                    
                } catch (SocketException se) {
                    // Socket Error
                    if (logger != null) logFail(" " + se.getMessage());

                    // Socket errors, including those sendFile rethrows unchanged, end the job with
                    // no database update or commit.
                    try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ix) {}

                } catch (IOException ioe) {
                    // IO Error
                    if (logger != null) {
                        logFail(" " + ioe.getMessage());
                        logDebug(ioe);
                    }
                    // sendFile has already tried to send a 090 fail message before rethrowing this
                    // IOException.
                    try { Thread.sleep(SLEEP_01_MIN); } catch (InterruptedException ix) {}
                    
                } catch (Exception ex) {
                    // Unknown Error: a failed update or log insert is rolled back, so a later
                    // commit does not keep half of it.
                    try { conn.rollback(); } catch(Exception rx) {}
                    if (logger != null) {
                        logFail(" " + ex.getMessage());
                        logDebug(ex);
                    }
                    // Reached by DAO or commit failures and by anything else sendFile rethrows,
                    // such as a bad number in a reply.
                    try { Thread.sleep(SLEEP_10_MIN); } catch (InterruptedException ix) {}

                } finally {
                    // Runs after every pass. Each close has its own try, so one failing close does
                    // not skip the others, and the null checks cover passes before any socket was
                    // opened.
                    try { if (reader != null) reader.close(); } catch(Exception ex) {}
                    try { if (writer != null) writer.close(); } catch(Exception ex) {}
                    try { if (socket != null) socket.close(); } catch(Exception ex) {}
                }

                // This pause follows every pass, whether it succeeded, failed or found no job.
                try { Thread.sleep(SLEEP_03_SEC); } catch (InterruptedException ix) {}
            } // while(true)

        } catch (Exception e) {
            // Reached only by exceptions thrown before the loop, such as from getConnection or
            // setAutoCommit, or thrown inside a per-pass handler. The loop then ends and the
            // connection is closed.
            logDebug(e);
        } finally {
            try { if (conn != null) conn.close(); } catch(Exception ex) {}
        }
    }

    /**
     * function : 휴대폰 관리회사로 PT SEND를 이용하여 파일을 송신한다.
     * @param file
     * @return
     * @throws Exception
     */
    public int sendFile(File file) throws Exception {
        // Stays 0 only when the loop ends through the closing handshake.
        int nReturn = 0;
        String sSendMsg = null;
        String sMessage = null;

        try {
            int nBlockNo = 1;

            // If the file cannot be opened, FileNotFoundException leads to result 1 with no
            // message sent to the peer.
            fileAccess = new RandomAccessFile(file, "r");

            // Bytes per record message. For example, REC_LEN 100 and REC_CNT 10 give 1000, and a
            // block is nSequenceCount such records.
            int nRecordSize = nDataSize * nDataCount;
            long nFileSize = fileAccess.length();

            // 전송개시 요청 전송 [600h]
            sSendMsg = "FTP        0600RC        000"
                       + dateFormat.format(new java.util.Date())
                       + "001                                    ";

            // Any reply that isSuccessMessage does not accept as 0610 raises MessageException,
            // giving result 2 and a fail message.
            sMessage = dialogMessage(sSendMsg, M600_LENGTH);
            if (!isSuccessMessage("0610", sMessage)) {
                throw new MessageException(sMessage);
            }

            // 전송파일 정보 송신 [603h]
            sSendMsg = "FTP        0630RC" + sFileCode + "000"
                        + sFileName + StringUtil.getString(' ', 40 - sFileName.length())
                        + StringUtil.ltos(nFileSize, 12)
                        + StringUtil.ntos(nRecordSize, 4);

            sMessage = dialogMessage(sSendMsg, M630_LENGTH);
            if (!isSuccessMessage("0640", sMessage)) {
                throw new MessageException(sMessage);
            }

            long nRemoteFileSize = 0;
            // The 12 characters at 68–80 of the 0640 reply are added to every offset, so bytes
            // before that position are never sent. A non-numeric field throws
            // NumberFormatException, which is rethrown to startup's generic handler.
            nRemoteFileSize = Long.parseLong(sMessage.substring(68, 80));

            sendLoop:
            while(true) {
                int nCount = 0;
                int nRecordNo = 1;

                for (int i = 0; i < nSequenceCount; i++) {
                    // The long cast makes the block product long. For example, with records of
                    // 1000, 5 per block and remote size 0, block 3 record i=2 starts at 2*5*1000 +
                    // 2*1000 = 12000.
                    long nOffSet = (long) (nBlockNo - 1) * nSequenceCount * nRecordSize
                                    + (i * nRecordSize)
                                    + nRemoteFileSize;

                    // Stops the block at the first offset at or past the end of the file. For
                    // example, with a 12300-byte file, block 3 sends offsets 10000, 11000 and
                    // 12000, then breaks at 13000 with nCount 3.
                    if (nOffSet + 1 > nFileSize) {
                        break;
                    }

                    // The last record may be shorter, as with 300 bytes at 12000, so the header
                    // carries buff.length.
                    byte[] buff = this.getFileData(fileAccess, nOffSet, nRecordSize);

                    // Block number in 4 characters, record number within the block in 3, data
                    // length in 4. The header and the raw bytes are sent as two writes.
                    sSendMsg = "FTP        0320RC" + sFileCode + "000"
                                + StringUtil.ntos(nBlockNo, 4)
                                + StringUtil.ntos(nRecordNo, 3)
                                + StringUtil.ntos(buff.length, 4);

                    sendBinaryMessage(sSendMsg.getBytes());
                    sendBinaryMessage(buff);
                    nCount++;
                    nRecordNo++;
                }

                // A block that yields no record means the whole file has been sent. In the example
                // above, block 4 starts at 15000 and ends the transfer.
                if (nCount == 0) {
                    // 전송종료 요청 전송 [600h]
                    sSendMsg = "FTP        0600RC" + sFileCode + "000"
                                + dateFormat.format(new java.util.Date())
                                + "003                                    ";

                    // The closing messages 003 and then 004 must each be acknowledged with 0610.
                    sMessage = dialogMessage(sSendMsg, M600_LENGTH);
                    if (!isSuccessMessage("0610", sMessage)) {
                        throw new MessageException(sMessage);
                    }

                    // FTP전송종료 [602h]
                    sSendMsg = "FTP        0600RC" + sFileCode + "000"
                                + dateFormat.format(new java.util.Date())
                                + "004                                    ";

                    sMessage = dialogMessage(sSendMsg, M600_LENGTH);
                    if (!isSuccessMessage("0610", sMessage)) {
                        throw new MessageException(sMessage);
                    }
                    break sendLoop;
                }

                // Resend Proccesing
                int nMissNo;

                missingLoop:
                while(true) {

                    // Asks the peer for the status of the nCount records it should have for this
                    // block.
                    sSendMsg = "FTP        0620RC" + sFileCode + "000"
                                + StringUtil.ntos(nBlockNo, 4)
                                + StringUtil.ntos(nCount, 3);

                    // The expected reply is one status character per slot of the block after the
                    // 38-character header.
                    sMessage = dialogMessage(sSendMsg, M300_LENGTH + nSequenceCount);
                    if (!isSuccessMessage("0300", sMessage)) {
                        throw new MessageException(sMessage);
                    }

                    int[] nMissing = getMissingRecords(sMessage, nCount);

                    // After each round of resends the status is queried again; the block ends only
                    // when no record is reported missing.
                    if (nMissing == null || nMissing.length == 0) {
                        break missingLoop;
                    }

                    for (int i = 0; i < nMissing.length; i++) {
                        nMissNo = nMissing[i];
                        // Uses the same offset rule as the send loop, with the 1-based missing
                        // number in place of i + 1.
                        long nOffSet = (long) (nBlockNo - 1) * nSequenceCount * nRecordSize
                                       + ((nMissNo - 1) * nRecordSize)
                                       + nRemoteFileSize;

                        // Drops the rest of this round and queries the status again.
                        if (nOffSet > nFileSize)
                            continue missingLoop;

                        byte[] buff = this.getFileData(fileAccess, nOffSet, nRecordSize);

                        // Same layout as the 0320 header, with the missing record number in the
                        // record field.
                        sSendMsg = "FTP        0310RC" + sFileCode + "000"
                                + StringUtil.ntos(nBlockNo, 4)
                                + StringUtil.ntos(nMissNo, 3)
                                + StringUtil.ntos(buff.length, 4);
                           
                        sendBinaryMessage(sSendMsg.getBytes());
                        sendBinaryMessage(buff);
                       if(nMissNo > nCount)
                        	continue missingLoop;
                    }
                }

                try {
                    // Pause between blocks.
                    Thread.sleep(BLOCK_SLEEP_TIME);
                } catch (Exception ex) {}

                nBlockNo++;
            } // while(true)

        } catch (FileNotFoundException fe) {
            // 파일 사용 불가 처리
            nReturn = 1;

            if (logger != null)
                logFail("[ERROR 800] " + fe.getMessage());

        } catch (MessageException me) {
            // 전송 실패 처리
            nReturn = 2;

            // 전송종료 요청 전송 [600h]
            try {
                // The 800 fail message is best effort; an error here is ignored so result 2 is
                // still returned.
                sendMessage(CMDFAIL("800"));
            } catch (Exception ex) {
                // ignore Error
            }

            if (logger != null) {
                logFail("[ERROR 800] " + me.getMessage());
            }

        } catch (SocketException se) {
            // Socket errors are rethrown without trying to send a fail message over the broken
            // socket.
            throw se;
        } catch (IOException ie) {
            // Other IO errors first try to send code 090, then rethrow so startup waits and leaves
            // the job without an update.
            try {
                // 통신 이상 발생. 재접속 대기로 변경...
                sendMessage(CMDFAIL("090"));

            } catch(Exception ex) {
                // ignore Error
            }
            throw ie;
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                // Closes the file on every path, including the rethrows.
                if (fileAccess != null) fileAccess.close();
            } catch (IOException e) {}
        }

        return nReturn;
    }

    /**
     * function : 파일 내용을 읽어서 리턴한다.
     * @param fileAccess
     * @param offset
     * @param nBufferSize
     * @return
     * @throws IOException
     */
    private byte[] getFileData(RandomAccessFile fileAccess, long offset, int nBufferSize) throws IOException {
        byte[] buf = new byte[nBufferSize];
        fileAccess.seek(offset);
        // A single read may return fewer bytes than asked. For example, 300 of 1000 at the end of
        // the file are copied into a 300-byte array, so callers send only real data.
        int nLen = fileAccess.read(buf);
        if (nLen < nBufferSize) {
            byte[] dest = new byte[nLen];
            System.arraycopy(buf, 0, dest, 0, nLen);
            buf = dest;
        }
        return buf;
    }

    /**
     * function : Missing Packet List를 분석해서 배열을 리턴한다.
     * @param sMessage
     * @param len
     * @return
     */
    private int[] getMissingRecords(String sMessage, int len) {
        // Builds the list of slots whose status character is '0'; the value stored is the 1-based
        // record number i + 1.
        int index = 0;
        // Sized for the case where every record is missing, then trimmed at the end. For example,
        // status "1011" with len 4 gives [2].
        int[] intArr = new int[len];
        // charAt throws if the reply holds fewer than len status characters after the header.
        String sMissing = sMessage.substring(M300_LENGTH);
        for (int i = 0; i < len; i++) {
            if (sMissing.charAt(i) == '0') {
                intArr[index] = i + 1;
                index++;
            }
        }
        int[] nMissing = new int[index];
        System.arraycopy(intArr, 0, nMissing, 0, index);
        return nMissing;
    }

   /**
    * CMDFAIL
    *
    * @return String
    */
    public String CMDFAIL(String sErrorCode)
    {
       // The same layout as the closing 004 message, but with a blank file-code field and the
       // error code where the closing message has "000".
       String sFailMsg = "FTP        0600RC        "
    		             + sErrorCode                                     // Error Code
                         + dateFormat.format(new java.util.Date())   	 // 전송종료 일시
                         + "004                                    ";    // Reserved

       return sFailMsg;
    }

    /**
     * 도움말!!
     * @param sClass
     */
    public static void showHelp(String sClass) {
        // Usage goes to standard error; the configuration path is taken only from a system
        // property.
        System.err.println("Command :");
        System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
        System.err.println("");
    }

    /**
     * Main Call
     * @param args
     */
    public static void main(String args[]) {
        try {
            // Any command-line argument prints usage and exits with status 0.
            if (args.length != 0) {
                showHelp("center.transfer.TNSendClient03");
                System.exit(0);
            }

            // The configuration path comes from -Dftp.conf; if it is absent or empty, usage is
            // printed.
            String sConfFile  = System.getProperty("ftp.conf");

            if (sConfFile == null || sConfFile.equals("")) {
                showHelp("center.transfer.TNSendClient03");
                System.exit(0);
            }

            com.util.Properties config = new com.util.Properties();

            try {
                // If the file cannot be read, the program exits with status 0 after printing a
                // message.
                config.load(sConfFile);
            } catch(IOException ie) {
                System.err.println("Can not read configuration file.");
                System.exit(0);
            }

            TNSendClient03 client = new TNSendClient03(config);
            // Runs the polling loop on this thread and returns only when startup's loop has ended.
            client.startup();
        } catch(Exception ex) {
            System.err.println("Starting Demon is failed.");
            ex.printStackTrace();
        }
    }
}
