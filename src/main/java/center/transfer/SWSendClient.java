/*
 * Runs an endless polling loop that asks the database for the next file queued for this
 * organization, opens a socket to the remote host and pushes the file over a fixed-width text
 * protocol. startup owns the database connection and the loop, and copies each file's sequence,
 * record size, counts, code, name and directory into inherited fields that sendFile then reads, so
 * it must set them before calling sendFile. sendFile runs one transfer: a start exchange, a
 * readiness check whose reply gives a resume offset, then blocks of records, each followed by
 * missing-record queries and resends, and finally completion and end exchanges. Its result (0
 * sent, 1 file missing, 2 protocol rejection) decides the status that startup writes and commits.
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

public class SWSendClient extends CommClient {

    private int COMM_LENGTH = 28;

    /**
     * Expected reply lengths handed to dialogMessage; every 0600 exchange expects M600_LENGTH, and
     * the missing-record query expects M300_LENGTH plus one status character per sequence slot.
     */
    private int M600_LENGTH = 77;
    private int M610_LENGTH = 77;
    private int M620_LENGTH = 35;

    private int M630_LENGTH = 52;
    private int M640_LENGTH = 52;

    private int M300_LENGTH = 38;
    private int M310_LENGTH = 39;
    private int M320_LENGTH = 39;

    public SWSendClient(Properties config) {
        super(config, "SW", "PT");
    }

    public void startup() {

        Info fileInfo = null;
        Connection conn = null;
        CenterTransDAO commDAO = null;

        int nReturn = 0;

        File fSendFile = null;

        try {

            conn = this.getConnection();
            // With auto-commit off, a status update persists only through the explicit commit
            // after a transfer; a transfer that fails any other way leaves the stored status
            // untouched.
            conn.setAutoCommit(false);

            commDAO = new CenterTransDAO(conn);

            // The inner catch takes every Exception, so a failed transfer only delays the next
            // poll; the outer catch sees failures from getting the first connection.
            while(true) {

                try {

                    // A connection that has dropped is replaced before the next lookup.
                    if(!conn.isValid(5)) {
                        conn = reconnect(conn);
                        commDAO = new CenterTransDAO(conn);
                    }

                    // A null result means nothing is queued, which leads to the one-minute sleep
                    // below.
                    fileInfo = commDAO.getSendFileInfo(sOrgCode, "S", "N");

                    if( fileInfo != null ) {

                        // A fresh socket is opened per file and closed in the finally block,
                        // whether or not the transfer succeeds.
                        socket = new Socket(sOrgAddr, Integer.parseInt(sOrgPort));
                        System.out.println("CONNECT");
                        reader = socket.getInputStream();
                        writer = socket.getOutputStream();

                        nSeq = fileInfo.getLong("SEQ");
                        nDataSize = fileInfo.getInt("REC_LEN");
                        nDataCount = fileInfo.getInt("REC_CNT");
                        nSequenceCount = fileInfo.getInt("SEQ_CNT");

                        // The six spaces pad the code so the file-code field of every message
                        // keeps the width the receiver expects.
                        sFileCode = fileInfo.getString("FILE_CODE") + "      ";
                        sFileName = fileInfo.getString("FILE_NAME");
                        sFileDir = fileInfo.getString("DIR_NAME");

                        fSendFile = new File(sFileDir, sFileName);

                        this.logInfo("");
                        this.logInfo("File Send START");
                        this.logInfo("Send File : " + sFileName);
                        this.logInfo("Send File Size: " + fSendFile.length());

                        nReturn = sendFile(fSendFile);

                        this.logInfo("File Send END [" + nReturn + "]");

                        // A result of 2 (rejected message) matches neither branch, so no status is
                        // written or committed.
                        if(nReturn == 0) {

                            commDAO.updTransFileInfo(nSeq, "Y", "SamClient");
                            conn.commit();

                        } else if(nReturn == 1) {

                            commDAO.updTransFileInfo(nSeq, "X", "SamClient");
                            conn.commit();

                        }

                    } else {

                        try { Thread.sleep(SLEEP_01_MIN); } catch(InterruptedException ei) {}

                    }

                } catch(ConnectException ce) {

                    // Connection and socket failures wait five minutes before polling again;
                    // unexpected exceptions below wait ten.
                    if(logger != null) this.logFail(" " + ce.getMessage());
                    try { Thread.sleep(SLEEP_05_MIN); } catch(InterruptedException ei) {}

                } catch(SocketException se) {

                    if(logger != null) this.logFail(" " + se.getMessage());
                    try { Thread.sleep(SLEEP_05_MIN); } catch(InterruptedException ei) {}

                } catch(IOException ioe) {

                    if(logger != null) {

                        this.logFail(" " + ioe.getMessage());
                        this.logDebug(ioe);
                    }
                    try { Thread.sleep(SLEEP_05_MIN); } catch(InterruptedException ei) {}

                } catch(Exception ex) {

                    if(logger != null) {

                        this.logFail(" " + ex.getMessage());
                        this.logDebug(ex);
                    }

                    try { Thread.sleep(SLEEP_10_MIN); } catch(InterruptedException ei) {}

                } finally {

                    try { if(reader != null) reader.close(); } catch(Exception sh) {}
                    try { if(writer != null) writer.close(); } catch(Exception sh) {}

                    try { if(socket != null) socket.close(); } catch (Exception e) {}
                }

                // This three-second pause follows every iteration, including the one-minute idle
                // sleep and the failure sleeps.
                try { Thread.sleep(SLEEP_03_SEC); } catch(InterruptedException ei) {}
            }

        } catch(Exception e) {
            this.logDebug(e);
        } finally {
            try { if(conn != null) conn.close(); } catch(Exception e) {}
        }
    }

    public int sendFile(File file) throws Exception {

        int nReturn = 0;

        try {

            int nBlockNo = 1;
            int nRecordNo = 1;

            int nRecordSize;
            int nCount;

            long nFileSize;

            String sSendMsg = null;
            String sMessage = null;

            fileAccess = new RandomAccessFile(file, "r");

            // 전송할 파일 정보수집
            nRecordSize = nDataSize * nDataCount;
            // The bytes of one sequence slot are record length times record count, e.g. 100 * 40 =
            // 4000; a slot is the unit read, sent and acknowledged.
            nFileSize = fileAccess.length();

            // 송신 시작 전문 (001)
            sSendMsg = "FTP        0600RC        000"+ dateFormat.format(new Date()) + "001                                    ";
            sMessage = dialogMessage(sSendMsg, M600_LENGTH);
            if(!isSuccessMessage("0610", sMessage)) throw new MessageException(sMessage);

            // 송신준비 완료통보 (진위체크)
            sSendMsg = "FTP        0630RC"+sFileCode+"000"+sFileName+StringUtil.ltos(nFileSize, 12)+StringUtil.ntos(nRecordSize, 4);
            sMessage = dialogMessage(sSendMsg, M630_LENGTH);
            if(!isSuccessMessage("0640", sMessage)) throw new MessageException(sMessage);

            // 시작위치
            long nRemoteFileSize = 0;
            // Characters 36 to 48 of the 0640 reply give how many bytes the receiver already
            // holds; adding this to every offset resumes the transfer instead of restarting it.
            nRemoteFileSize = Long.parseLong(sMessage.substring(36,48));

            while(true) {

                nCount = 0;

                // Up to nSequenceCount slots are streamed without waiting for any reply;
                // acknowledgement happens once per block in the query loop below.
                for(int i = 0; i < nSequenceCount; i++) {

                    // Offset of record i in this block: ((block-1)*seqCount + i)*recordSize +
                    // resume point. With recordSize 4000, seqCount 100, block 2, i 3 and no resume
                    // point this is 412000. The block part is widened to long before it is
                    // multiplied, so files past 2 GB get their true offsets.
                    long nOffSet = ((long) (nBlockNo - 1) * nSequenceCount * nRecordSize) + (i * nRecordSize) + nRemoteFileSize;

                    // The block stops at the first slot starting past the end of the file. With
                    // size 10000, slot 4000 and no resume point, offsets 0, 4000 and 8000 are sent
                    // and 12000 ends the block; the last slot carries only 2000 bytes.
                    if((nOffSet+1) <= nFileSize) {

                        // 파일 데이터 읽기
                        byte[] buff = this.getFileData(fileAccess, nOffSet, nRecordSize);

                        // 블록 데이터 전송
                        sSendMsg = "FTP        0320RC"+sFileCode+"000"+StringUtil.ntos(nBlockNo, 4)+StringUtil.ntos(nRecordNo, 3)+StringUtil.ntos(buff.length, 4);
                        // Each slot goes as a text header carrying block number, record number and
                        // actual byte count, followed by the raw bytes.
                        this.sendBinaryMessage(sSendMsg.getBytes());
                        this.sendBinaryMessage(buff);
                        nCount++;
                        nRecordNo++;

                    } else {

                        break;
                    }
                }

                // A block with no slots means earlier blocks already covered the whole file, so
                // completion (003) and end (004) messages close the session.
                if(nCount == 0) {

                    // 파일 송신완료 통보
                    sSendMsg = "FTP        0600RC"+sFileCode+"000"+dateFormat.format(new Date())+"003                                    ";
                    sMessage = dialogMessage(sSendMsg, M600_LENGTH);
                    if(!isSuccessMessage("0610", sMessage)) throw new MessageException(sMessage);

                    // 종료 전문 (004)
                    sSendMsg = "FTP        0600RC"+sFileCode+"000"+dateFormat.format(new Date())+"004                                    ";
                    sMessage = dialogMessage(sSendMsg, M600_LENGTH);
                    if(!isSuccessMessage("0610", sMessage)) throw new MessageException(sMessage);

                    break;

                } else {

                    // The query repeats until the receiver reports no missing records, so a block
                    // is resent as often as needed before moving on.
                    while(true) {

                        // 결번요청
                        sSendMsg = "FTP        0620RC"+sFileCode+"000"+StringUtil.ntos(nBlockNo, 4)+StringUtil.ntos(nCount, 3);
                        sMessage = dialogMessage(sSendMsg, M300_LENGTH + nSequenceCount);
                        if(!isSuccessMessage("0300", sMessage)) throw new MessageException(sMessage);

                        // 결번정보 배열로 가져옴
                        int[] nMissing = this.getMissingRecords(sMessage, nCount);

                        // 결번이 없는 경우
                        if(nMissing == null || nMissing.length == 0) break;

                        // 결번이 있는 경우 결번전송
                        for(int i = 0; i < nMissing.length; i++) {

                            int nMissNo = nMissing[i];

                            // The offset formula is the one used when sending, with the 1-based
                            // missing number in place of i + 1.
                            long nOffSet = ((long) (nBlockNo - 1) * nSequenceCount * nRecordSize) + ((nMissNo - 1) * nRecordSize) + nRemoteFileSize;

                            if(nOffSet <= nFileSize) {

                                byte[] buff = this.getFileData(fileAccess, nOffSet, nRecordSize);

                                // 블록 데이터 전송
                                sSendMsg = "FTP        0310RC"+sFileCode+"000"+StringUtil.ntos(nBlockNo, 4)+StringUtil.ntos(nMissNo, 3)+StringUtil.ntos(buff.length, 4);
                                this.sendBinaryMessage(sSendMsg.getBytes());
                                this.sendBinaryMessage(buff);

                                if(nMissNo > nCount) break;

                            } else {

                                break;
                            }
                        }
                    }

                    try {
                        // 다음 Block 전송 전 대기
                        Thread.sleep(BLOCK_SLEEP_TIME);
                    } catch(Exception e) {}

                    nBlockNo++;
                    // Record numbers restart at 1 in each block, so the receiver identifies a slot
                    // by block and record number together.
                    nRecordNo = 1;
                }
            }

        } catch(FileNotFoundException fe) {

            // Result 1 makes startup mark the entry with X, so a missing file is not retried as a
            // pending one.
            nReturn = 1;

            if(this.logger != null) this.logFail("[ERROR 800] " + fe.getMessage());

        } catch(MessageException me) {

            nReturn = 2;

            // The failure notice is best effort; its own errors are swallowed so logging and the
            // return value still happen.
            try { this.sendMessage(this.CMDFAIL("800")); } catch(Exception e) {}
            if(this.logger != null) this.logFail("[ERROR 800] " + me.getMessage());

        } catch(SocketException se) {

            // Socket errors propagate unchanged to startup's five-minute wait; other I/O errors
            // first send a failure message with code 090.
            throw se;

        } catch(IOException ie) {

            try { this.sendMessage(this.CMDFAIL("090")); } catch(Exception e) {}

            throw ie;

        } catch(Exception ex){

            throw ex;

        } finally {

            // The file is closed on every path, including rethrown exceptions.
            try { if(fileAccess != null) fileAccess.close(); } catch(IOException ioe) {}
        }

        return nReturn;
    }

    /**
     * Seeks to the offset and fills the buffer with a single read; a shorter read trims the array
     * so the final slot carries only its real bytes.
     */
    private byte[] getFileData(RandomAccessFile fileAccess, long offset, int nBufferSize) throws IOException {

        byte[] buf = new byte[nBufferSize];

        fileAccess.seek(offset);

        int nLen = 0;

        nLen = fileAccess.read(buf);

        if( nLen < nBufferSize ) {

            byte[] dest =  new byte[nLen];
            System.arraycopy(buf,0,dest,0,nLen);
            buf = dest;
        }

        return buf;
    }

    /**
     * Scans the first length status characters after the fixed header; each '0' marks a missing
     * record. The returned values are 1-based record numbers (position i + 1).
     */
    private int[] getMissingRecords(String sMessage, int length) {

        int index = 0;

        int[] intArr = new int[length];

        String sMissing = sMessage.substring(M300_LENGTH);

        for( int i = 0; i < length; i++ ) {

            if(sMissing.charAt(i) == '0') {

                intArr[index] = i + 1;
                index++;
            }
        }

        int[] nMissing = new int[index];

        System.arraycopy(intArr, 0, nMissing, 0, index);

        return nMissing;
    }

    /**
     * Builds an end (004) message that carries the error code where normal messages carry 000,
     * with a blank file-code field.
     */
    public String CMDFAIL(String sErrorCode) {

        String sFailMsg = "FTP        0600RC        "+sErrorCode+dateFormat.format(new Date())+"004                                    ";

        return sFailMsg;
    }

    public static void showHelp(String sClass) {

        System.err.println("Command :");
        System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
        System.err.println("");
    }

    /**
     * Runs only with no arguments and a non-empty ftp.conf system property; otherwise it prints
     * usage and exits with status 0.
     */
    public static void main(String[] args) {

        try {

            if(args.length != 0) {

                showHelp("center.transfer.SWSendClient");
                System.exit(0);
            }

            String sConfFile = System.getProperty("ftp.conf");

            if(sConfFile == null || sConfFile.equals("")) {

                showHelp("center.transfer.SWSendClient");
                System.exit(0);
            }

            Properties config = new Properties();

            try {

                config.load(sConfFile);
            }

            catch(IOException ie) {

                System.err.println("Can not read configuration file.");
                System.exit(0);
            }

            SWSendClient client = new SWSendClient(config);

            client.startup();

        } catch(Exception ex) {

            System.err.println("Starting Demon is failed.");
            ex.printStackTrace();
        }
    }
}
