/*
 * Polls a database for files waiting to be sent and pushes each one over a TCP socket, using
 * fixed-width text messages that start with a four-character length prefix. startup loops forever.
 * Each pass checks the JDBC connection, fetches the next pending file record, opens a socket and
 * copies the record's sizes and names into inherited fields. It then calls sendFile and writes the
 * outcome code back to the database. sendFile sends a 0600 opening message, then a 0630 file
 * announcement whose reply gives a byte count to skip, then blocks of 0320 data records, each
 * checked with a 0620/0300 round that may trigger 0310 resends, and finally two closing 0600
 * messages.
 */
package center.transfer;

import center.dao.VanTransDAO;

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

public class TMSendClient extends CommClient {
    
    /**
     * Expected reply lengths, not counting the length prefix, handed to dialogMessage. M310_LENGTH
     * is also added to the record size in the 0630 message, and M300_LENGTH marks where the
     * per-record flags begin in a 0300 reply.
     */
    private int  COMM_LENGTH    = 28;
    private int  M600_LENGTH    = 77;
    private int  M610_LENGTH    = 77;
    private int  M620_LENGTH    = 35;
    private int  M630_LENGTH    = 52;
    private int  M640_LENGTH    = 52;
    private int  M300_LENGTH    = 38;
    private int  M310_LENGTH    = 39;
    private int  M320_LENGTH    = 39;
    
    /**
     * Fixed header fields that start most outgoing messages. TCPIP_HEADER is both the width of the
     * length prefix and the number of characters stripped from each reply.
     */
    private static String   JOB_CODE            = "FTP";
    private static String   ORGANIZATION_CODE   = "70000007";
    private static int      TCPIP_HEADER        = 4;
    private static String   GUBUN_CODE          = "R";
    private static String   SENDER_FLAG         = "E";
    /**
     * Padded login fields that end every 0600 message and every CMDFAIL message.
     */
    private String          USERNAME;
    private String          PASSWORD;
    
    public TMSendClient(Properties config) {
        // The superclass sets sOrgCode, which the two lines below read to build the property keys.
        super(config,"TM","PT");
        // The login comes from the TM.user and TM.password settings, padded to its 20 and 16
        // character fields.
        USERNAME    = StringUtil.justify(StringUtil.LEFT, config.getProperty(sOrgCode + ".user", ""), " ", 20);
        PASSWORD    = StringUtil.justify(StringUtil.LEFT, config.getProperty(sOrgCode + ".password", ""), " ", 16);
    }
    
    /**
     * Does not return in normal operation. It only leaves the loop when something outside the
     * per-pass try fails.
     */
    public void startup() {
        
        Info fileInfo           = null;
        Connection conn         = null;
        VanTransDAO commDAO     = null;
        
        try {
            
            conn        = getConnection();
            // Auto-commit is off, so each status update below is committed explicitly right after
            // it is written.
            conn.setAutoCommit(false);
            commDAO     = new VanTransDAO(conn);
            
            // Each pass handles at most one file and then pauses two seconds. When nothing is
            // pending, it first waits five minutes.
            while (true) {
                try {
                    // A connection that has dropped is replaced before the next lookup.
                    if (!conn.isValid(5)) {
                        conn        = reconnect(conn);
                        commDAO     = new VanTransDAO(conn);
                    }
                    
                    // A null result means no file is pending for this organisation code.
                    fileInfo = commDAO.getSendFileInfo(sOrgCode, "S", "N");
                    if (fileInfo != null) {
                        
                        // A fresh socket is opened for every file and closed in the finally block
                        // below, so each transfer is its own session.
                        socket  = new Socket(sOrgAddr, Integer.parseInt(sOrgPort));
                        System.out.println("CONNECT");
                        reader  = socket.getInputStream();
                        writer  = socket.getOutputStream();

                        // sendFile reads these inherited fields. FILE_NAME fills both the file
                        // code and the file name that go into the message headers.
                        nSeq                        = fileInfo.getLong("SEQ");
                        nDataSize                   = fileInfo.getInt("REC_LEN");
                        nDataCount                  = fileInfo.getInt("REC_CNT");
                        nSequenceCount              = fileInfo.getInt("SEQ_CNT");
                        sFileCode                   = fileInfo.getString("FILE_NAME");
                        sFileName                   = fileInfo.getString("FILE_NAME");
                        sFileDir                    = fileInfo.getString("DIR_NAME");
                        
                        logInfo("REC_LEN : " + nDataSize);
                        logInfo("REC_CNT : " + nDataCount);
                        logInfo("SEQ_CNT : " + nSequenceCount);
                        logInfo("FILE_CODE : " + sFileCode);                        
                        logInfo("FILE_NAME : " + sFileName);
                        logInfo("DIR_NAME : " + sFileDir);
                        
                        File fSendFile = new File(sFileDir, sFileName);
                        logInfo("");
                        logInfo("File Send START");
                        logInfo("Send File : " + sFileName);
                        logInfo("Send File Size: " + fSendFile.length());
                        
                        // sendFile uses the socket, reader and writer fields set above.
                        int nReturn = sendFile(fSendFile);
                        
                        logInfo("File Send END [" + nReturn + "]");

                        // Outcome codes: 0 is success (Y, code 9), 1 is a file that cannot be
                        // opened (N), 2 is a 0630 reply flagged 630 (Y), and 4 is an empty file
                        // (N). Code 3, any other rejected reply, matches no branch, so nothing is
                        // written or committed for it.
                        if (nReturn == 0) {
                            commDAO.updTransFileInfo(nSeq, "S", "Y", "9", "CoreClient");
                            conn.commit();
                        }
                        
                        if (nReturn == 1) {
                            commDAO.updTransFileInfo(nSeq, "S", "N", nReturn + "", "CoreClient");
                            conn.commit();
                        }
                        
                        if (nReturn == 2) {
                            commDAO.updTransFileInfo(nSeq, "S", "Y", nReturn + "", "CoreClient");
                            conn.commit();
                        }
                        
                        if (nReturn == 4) {
                            commDAO.updTransFileInfo(nSeq, "S", "N", nReturn + "", "CoreClient");
                            conn.commit();
                        }
                    }
                    else {
                        try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) { }
                    }
                }
                catch (ConnectException ce) {
                    // The peer could not be reached. Wait five minutes before polling again.
                    if (logger != null) logFail(" " + ce.getMessage());
                    try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) { }
                }
                catch (SocketException se) {
                    if (logger != null) logFail(" " + se.getMessage());
                    try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) { }
                }
                catch (IOException ioe) {
                    if (logger != null) {
                        logFail(" " + ioe.getMessage());
                        logDebug(ioe);
                    }
                    try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) { }
                }
                catch (Exception ex) {
                    if (logger != null) {
                        logFail(" " + ex.getMessage());
                        logDebug(ex);
                    }
                    
                    try { Thread.sleep(SLEEP_10_MIN); } catch (InterruptedException ie) { }
                }
                finally {
                    // Runs after every pass. On an idle pass the fields still refer to the
                    // previous pass's objects.
                    try { if (reader != null) reader.close(); } catch (Exception e) { }
                    try { if (writer != null) writer.close(); } catch (Exception e) { }
                    try { if (socket != null) socket.close(); } catch (Exception e) { }                    
                }

                try { Thread.sleep(SLEEP_02_SEC); } catch (InterruptedException ie) { }
            } // end of while (true)
        }
        catch (Exception e) {
            // Reached only when getConnection, setAutoCommit or the DAO constructor fails before
            // the loop starts. The connection is then closed and startup returns.
            logDebug(e);
        }
        finally {
            try { if (conn != null) conn.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Returns 0 on success, 1 when the file cannot be opened, 2 or 3 when a reply is rejected, and
     * 4 for an empty file. Socket failures and other I/O errors are rethrown to startup.
     */
    public int sendFile(File file) throws Exception {

        int nReturn                 = 0;
        int nSequenceNo             = 1;
        String sMessage             = null;
        String sSendMsg             = null;
        String sMsgLength           = null;
        int nRecordSize             = 0;
        long nFileSize              = 0;
        
         try {
            
            fileAccess  = new RandomAccessFile(file, "r");
            // Bytes carried by one 0320 message. For example, REC_LEN 100 and REC_CNT 10 give 1000
            // bytes per data message.
            nRecordSize = nDataSize * nDataCount;
            nFileSize   = fileAccess.length();
            
            // 빈파일이면 에러나므로 처리하지 않는다.
            if (nFileSize == 0) {
                nReturn = 4;
                return nReturn;
            }
            
            //[1] 600: 송신프로세서 확인
            sSendMsg    = JOB_CODE
                    +ORGANIZATION_CODE
                    + "0600"
                    +GUBUN_CODE
                    + SENDER_FLAG
                    + "        "
                    + "000"
                    + dateFormat.format(new Date())
                    + "001"
                    + USERNAME
                    + PASSWORD;
            // The prefix counts only the body, not itself. dialogMessage expects TCPIP_HEADER +
            // M600_LENGTH characters back, and substring removes the prefix before the reply is
            // checked.
            sMsgLength  = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
            sMessage    = dialogMessage(sMsgLength + sSendMsg, TCPIP_HEADER + M600_LENGTH).substring(TCPIP_HEADER);
            if (!isSuccessMessage("0610", sMessage)) {
                 nReturn    = 3;
                throw new MessageException(sMessage);
            }
            
            //[2] 630: 파일송신 준비
            sSendMsg    = JOB_CODE
                    +ORGANIZATION_CODE
                    + "0630"
                    +GUBUN_CODE
                    + SENDER_FLAG
                    + sFileCode
                    + "000"
                    + sFileName  
                    + StringUtil.ltos(nFileSize, 12)
                    + StringUtil.ntos(nRecordSize + M310_LENGTH, 4);

            sMsgLength  = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
            sMessage    = dialogMessage(sMsgLength + sSendMsg, TCPIP_HEADER + M630_LENGTH).substring(TCPIP_HEADER);
            if (!isSuccessMessage("0640", sMessage)) {
                nReturn     = 3;
                // The 630 case is told apart by characters 25 to 27 of the reply, and it alone
                // yields return code 2.
                if (sMessage.substring(25, 28).equals("630"))
                    nReturn     = 2;
                throw new MessageException(sMessage);
            }
            
            long nRemoteFileSize    = 0;
            // The 12 digits at positions 36 to 47 of the 0640 reply are added to every file offset
            // below, so reading starts that many bytes into the file.
            nRemoteFileSize = Long.parseLong(sMessage.substring(36, 48));
            
            //[4] 320 송신
            boolean bLOOP0300 = true;
            // Each pass sends one block of up to nSequenceCount records, numbered from 1 within
            // the block. nSequenceNo counts blocks from 1.
            OUTER_LOOP:
                while (bLOOP0300) {
                    int i       = 0;
                    int nCount  = 0;
                    int nRecordNo   = 1;
                    INNER_LOOP:
                        while (i < nSequenceCount) {
                            // Example: with nSequenceCount 5, nRecordSize 1000 and nothing to
                            // skip, block 2 with i = 3 gives 1·5·1000 + 3·1000 = 8000.
                            long nOffSet    = (long) (nSequenceNo - 1) * nSequenceCount * nRecordSize + (i * nRecordSize) + nRemoteFileSize;
                            // Stops the block at end of file. The last record may be shorter,
                            // because getFileData trims its buffer.
                            if ((nOffSet + 1) > nFileSize)
                                break;
                            
                            byte[] buff = getFileData(fileAccess, nOffSet, nRecordSize);

                            sSendMsg    = JOB_CODE
                                    + ORGANIZATION_CODE
                                    + "0320"
                                    + GUBUN_CODE
                                    + SENDER_FLAG
                                    + sFileCode
                                    + "000"
                                    + StringUtil.ntos(nSequenceNo, 4)
                                    + StringUtil.ntos(nRecordNo, 3)
                                    + StringUtil.ntos(buff.length, 4);
                            
                            // This prefix counts the header plus the raw payload, which follows as
                            // a separate write. The header bytes use the platform default charset.
                            sMsgLength = StringUtil.ltos(sSendMsg.length()+buff.length, TCPIP_HEADER);
                            sendBinaryMessage((sMsgLength + sSendMsg).getBytes());
                            sendBinaryMessage(buff);
                            
                            i++;
                            nCount++;
                            nRecordNo++;
                        } // end of    loop0300    
                    
                    // 보낼 데이터가 없다면
                    if (nCount == 0) {
                        //[7] 600: 송신종료 요구
                        sSendMsg    = JOB_CODE
                                +ORGANIZATION_CODE
                                + "0600"
                                +GUBUN_CODE
                                + SENDER_FLAG
                                + sFileCode
                                + "000"
                                + dateFormat.format(new Date())
                                + "003"
                                + USERNAME
                                + PASSWORD;
                        // Reached only when a block read no records, meaning every byte past the
                        // skipped count has been sent. This message and the next one close the
                        // transfer, and nReturn stays 0 unless a reply is rejected.
                        sMsgLength  = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
                        sMessage    = dialogMessage(sMsgLength + sSendMsg, TCPIP_HEADER + M600_LENGTH).substring(TCPIP_HEADER);
                        if (!isSuccessMessage("0610", sMessage)) {
                            nReturn     = 3;
                            throw new MessageException(sMessage);
                        }

                        //[8] 600: 송신시스템 수신처리 종료 요구
                        sSendMsg    = JOB_CODE
                                +ORGANIZATION_CODE
                                + "0600"
                                +GUBUN_CODE
                                + SENDER_FLAG
                                + "        "
                                + "000"
                                + dateFormat.format(new Date())
                                + "004"
                                + USERNAME
                                + PASSWORD;
                        
                        sMsgLength  = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
                        sMessage    = dialogMessage(sMsgLength + sSendMsg, TCPIP_HEADER + M600_LENGTH).substring(TCPIP_HEADER);
                        if (!isSuccessMessage("0610", sMessage)) {
                            nReturn = 3;
                            throw new MessageException(sMessage);
                        }
                        
                        // Leaves both loops, so sendFile returns normally.
                        break OUTER_LOOP;
                    } // end of if 보낼 데이터가 없다면

                    // Repeats the 0620 query until the peer reports no missing records in this
                    // block. A missing record is resent and the peer is asked again.
                    boolean bLOOP0300_1 = true;
                    LOOP0300_1:
                        while (bLOOP0300_1) {
                            //[5] 620: 파일송신 결과통보 요구
                            sSendMsg    = JOB_CODE
                                + ORGANIZATION_CODE
                                + "0620"
                                + GUBUN_CODE
                                + SENDER_FLAG
                                + sFileCode
                                + "000"
                                + StringUtil.ntos(nSequenceNo, 4)
                                + StringUtil.ntos(nCount, 3);

                            sMsgLength = StringUtil.ltos(sSendMsg.length(), TCPIP_HEADER);
                            // The 0300 reply carries one flag character per record after its first
                            // M300_LENGTH characters, so the expected length grows by
                            // nSequenceCount.
                            sMessage    = dialogMessage(sMsgLength + sSendMsg, TCPIP_HEADER + M300_LENGTH + nSequenceCount).substring(TCPIP_HEADER);
                            if (!isSuccessMessage("0300", sMessage)) {
                                nReturn = 3;
                                throw new MessageException(sMessage);
                            }
                        
                            // Only the first nCount flags are examined, which is the number of
                            // records actually sent in this block.
                            int[] nMissing = getMissingRecords(sMessage, nCount);
                            if (nMissing == null || nMissing.length == 0)
                                break LOOP0300_1;

                            // 310: 누락 레코드 재송신
                            for (i=0; i < nMissing.length; i++) {
                                int nMissNo = nMissing[i];
                                // Same offset formula as the send loop, but driven by the 1-based
                                // record number the peer reported.
                                long nOffSet = (long) (nSequenceNo - 1) * nSequenceCount * nRecordSize + ((nMissNo - 1) * nRecordSize) + nRemoteFileSize;

                                // Jumping back to the 0620 query lets the peer report the block's
                                // state again.
                                if (nOffSet > nFileSize)
                                    continue LOOP0300_1;

                                byte[] buff = getFileData(fileAccess, nOffSet, nRecordSize);

                                sSendMsg = JOB_CODE
                                        + ORGANIZATION_CODE
                                        + "0310"
                                        + GUBUN_CODE
                                        + SENDER_FLAG
                                        + sFileCode
                                        + "000"
                                        + StringUtil.ntos(nSequenceNo, 4) 
                                        + StringUtil.ntos(nMissNo, 3)
                                        + StringUtil.ntos(buff.length, 4);

                                sMsgLength = StringUtil.ltos(sSendMsg.length()+buff.length, TCPIP_HEADER);
                                sendBinaryMessage((sMsgLength + sSendMsg).getBytes());
                                sendBinaryMessage(buff);
                                
                                if (nMissNo > nCount)
                                    continue LOOP0300_1;
                            }
                        } // end of while (bLOOP0300_1)
                    
                    // Reached only after a 0300 reply lists no missing records.
                    nSequenceNo++;
                } // end of while (bLOOP0300)
        }
        catch (FileNotFoundException fe) {
            // Thrown by the RandomAccessFile constructor before any message is sent. No failure
            // message goes to the peer.
            nReturn     = 1;
            if (logger != null) logFail("[ERROR 800] " + fe.getMessage());
        }
        catch (MessageException me) {
            // Reports error 800 to the peer, then returns whatever code was set before the throw,
            // 3 or 2.
            try { sendMessage(CMDFAIL("800"));  } catch (Exception e) { }
            if (logger != null) logFail("[ERROR 800] " + me.getMessage());
        }
        catch (SocketException  se) {
            // This handler must come before the IOException one, because SocketException is a
            // subclass. It rethrows without sending a failure message.
            throw se;
        }
        catch (IOException ie) {
            // Other I/O errors report code 090 to the peer before propagating to startup.
            try { sendMessage(CMDFAIL("090"));  } catch (Exception e) { }
            throw ie;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            // fileAccess is an inherited field, so it is closed here whichever way sendFile exits.
            try { if (fileAccess != null) fileAccess.close(); } catch (IOException ioe) { }
        }
        
        return nReturn;
    }    
    
    /**
     * Reads up to nBufferSize bytes at offset and returns a shorter array near end of file.
     * Example: for a 2500-byte file, a 1000-byte record at offset 2000 yields 500 bytes.
     */
    private byte[] getFileData(RandomAccessFile fileAccess, long offset, int nBufferSize) throws IOException {
        byte[] buf      = new byte[nBufferSize];
        fileAccess.seek(offset);
        
        int nLen = fileAccess.read(buf);
        if (nLen < nBufferSize) {
            byte[] dest = new byte[nLen];
            System.arraycopy(buf, 0, dest, 0, nLen);
            buf = dest;
        }
        return buf;
    }
    
    /**
     * Treats the characters after M300_LENGTH as one flag per record. Each '0' at position i marks
     * record i + 1 as missing. Example: flags "1011" with len 4 give [2].
     */
    private int[] getMissingRecords(String sMessage, int len) {
        int index = 0;
        int[] intArr    = new int[len];
        String sMissing = sMessage.substring(M300_LENGTH);
        
        for (int i=0; i < len; i++) {
            if (sMissing.charAt(i) == '0') {
                // 레코드 번호는 1부터 시작한다.
                intArr[index] = i + 1;
                index++;
            }
        }

        // Copies only the filled slots, so an empty array means every record arrived.
        int[] nMissing = new int[index];
        System.arraycopy(intArr, 0, nMissing, 0, index);
        return nMissing;
    }
    
    /**
     * Builds a complete 0600 failure message with its own fixed header and the given error code.
     * It already includes the length prefix, ready for sendMessage.
     */
    public String CMDFAIL(String sErrorCode) {
        String sFailMsg = "FTP        "
                +"0600"
                +"RC        "
                +sErrorCode
                + dateFormat.format(new Date())
                + "004"
                + USERNAME
                + PASSWORD;

        String sMsgLength = StringUtil.ltos(sFailMsg.length(), TCPIP_HEADER);
        return sMsgLength + sFailMsg;
    }
    
    /**
     * Prints the expected launch command to standard error.
     */
    public static void showHelp(String sClass) {
        System.err.println("Command :");
        System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
        System.err.println("");
    }
    
    /**
     * Requires no arguments and a non-empty ftp.conf system property; otherwise it prints help and
     * exits with status 0. If the configuration cannot be loaded, it exits the same way. Once
     * started, startup blocks this thread.
     */
    public static void main(String[] args) {
        try {
            if (args.length != 0) {
                showHelp("center.transfer.TMSendClient");
                System.exit(0);
            }
        
            String sConfFile = System.getProperty("ftp.conf");
            if (sConfFile == null || sConfFile.equals("")) {
                showHelp("center.transfer.TMSendClient");
                System.exit(0);
            }
            
            Properties config = new Properties();
            try {
                config.load(sConfFile);
            }
            catch(IOException ie) {
                System.err.println("환경파일을 읽어 들일 수 없습니다.");
                System.exit(0);
            }
            
            TMSendClient client = new TMSendClient(config);
            client.startup();            
        }
        catch(Exception ex) {
            System.err.println("데몬을 구동하는데 실패했습니다.");
            ex.printStackTrace();
        }
    }
}
