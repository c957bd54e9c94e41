/*
 * Runs a blocking TCP server that takes files from one remote sender at a time over a fixed-width
 * text protocol and files each one into a directory chosen by its kind. startup accepts each
 * connection and hands it to startClient. startClient opens a database connection with autocommit
 * off and calls receiveFiles. receiveFiles does the handshake, then for each announced file it
 * looks up the record layout, gathers records block by block in a slot array, and appends each
 * finished block to a file in the receive directory. When a file ends, it records the transfer in
 * the database and moves the file to the directory built by getPath; the database work is
 * committed only after the final end-of-session exchange.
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
 * The socket, streams, connection, output stream and file fields it uses come from the parent
 * class and are overwritten for each accepted connection, so connections must be served one after
 * another, as the accept loop does.
 */
public class TNRecvServer01 extends CommClient {

    /**
     * Message lengths in characters. Every exchange first reads the 28-character common header,
     * then the rest of the body as the message length minus 28; for example a 0600 body is 77 - 28
     * = 49 more characters.
     */
    private int COMM_LENGTH = 28;
    private int M600_LENGTH = 77;
    private int M610_LENGTH = 77;
    private int M620_LENGTH = 35;
    private int M630_LENGTH = 84;
    private int M640_LENGTH = 84;
    private int M300_LENGTH = 38;
    private int M310_LENGTH = 39;
    private int M320_LENGTH = 39;

    /**
     * Created anew in each startClient call and bound to that call's connection, so its inserts
     * belong to the transaction that receiveFiles commits.
     */
    private CenterTransDAO commDAO;

    private String DOTR_BASE;
    private String RFDATA_SEND;
    private String RFID_BASE;
    private String sOfficeID;


    public TNRecvServer01 (Properties config) {
        super (config,"TN_01","BT");

    }

    public void startup() {
        try {

            DOTR_BASE = config.getProperty("dotr.dir");
            RFDATA_SEND = config.getProperty("rfdata.send");
            RFID_BASE = config.getProperty("file.dir");
            // The office ID is looked up under a key built from the organisation code, for example
            // "<code>.office". It goes into the transfer rows and into the directory for kind
            // "21".
            sOfficeID = config.getProperty(sOrgCode + ".office");
            // A non-numeric port throws here, before the accept loop starts, and ends startup
            // through the outer catch.
            int iSvrPort = Integer.parseInt(sLocalPort);

            oSvrSock = new ServerSocket(iSvrPort);

            // Serves clients one at a time. A failure inside one session is printed and the loop
            // goes on to accept the next client.
            for(;;) {
                try{

                    socket = oSvrSock.accept();
                    // With the timeout set, a stalled sender makes a read fail instead of blocking
                    // forever, and that failure ends the session.
                    socket.setSoTimeout(TIME_OUT);
                    System.err.println(socket.getInetAddress() + " Client is connected");

                    reader = socket.getInputStream();
                    writer = socket.getOutputStream();

                    startClient();

                } catch (Exception e) {
                    System.err.println(e.getMessage());
                } finally {
                    // The streams and the socket are closed after every session, whether it
                    // succeeded or failed, so the next accept starts clean.
                    try { if (reader != null)  reader.close(); } catch (Exception e) { }
                    try { if (writer != null)  writer.close(); } catch (Exception e) { }
                    try { if (socket != null)  socket.close(); } catch (Exception e) { }
                }

            }

        } catch (Exception e) {
            logger.logTrace(e);
        }
    }
    protected void startClient() throws Exception {
        try {
            // TODAY is fixed once per session, so every file in one session shares the same date
            // folder and FORMAT_DATE value.
            TODAY = StringUtil.getDate("yyyyMMdd");

            conn = getConnection();
            // Autocommit is off so that all transfer rows from a session become visible together
            // when receiveFiles commits. A session that throws never reaches that commit.
            conn.setAutoCommit(false);

            commDAO = new CenterTransDAO(conn);

            logInfo("");
            logInfo("File Recveive START");

            File[] files = receiveFiles();//수신처리
            for (int i=0; i<files.length; i++) {
                File f = files[i];
                logInfo("Recveive File [" + f.getName() + "]");
                logInfo("Recveive File Size [" + f.length() + "]");
            }

            logInfo("File Recveive END");
        } catch (Exception e) {
            if (logger != null) {
                // The error is logged here and rethrown, so startup's per-client catch still
                // prints it.
                logDebug(e);
            }
            throw e;

        } finally {
            try {
                if (conn != null) {
                    // The connection is closed on every path, including after a failed transfer
                    // whose inserts were never committed.
                    conn.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 파일 수신
     * @return
     * @throws Exception
     */
    public File[] receiveFiles() throws IOException, Exception {
        // Collects the final location of each file moved in this session, in arrival order, and is
        // returned as an array at the end.
        boolean done = false;
        Vector vectFiles = new Vector();

        String sSendMsg = null;
        try {

            String sRecvFileName = null;
            // The block number the slot array is currently filling. A record tagged with a
            // different block number flushes the current slots first.
            int nBlockNo = 1;
            int nDataCount = 0;
            int nRecordSize = 0;
            // The session must open with a full 77-character 0600 request. Anything else aborts
            // before a reply is sent.
            String sMessage = recvMessage(M600_LENGTH); // 송신 처리 준비 요청

            if (!isSuccessMessage("0600",sMessage)) {
                throw new MessageException(sMessage);
            }

            //송신처리 요청에 대한 송신처리 확인 전문 송신 -------------------------------------------------------------------------------
            sSendMsg = "FTP        0610RC        000" + dateFormat.format(new Date())+ "001                                    ";
            // Acknowledges the opening request with a 0610 whose trailing code is "001". The final
            // acknowledgement below uses "004".
            sendMessage(sSendMsg);

            recvLoop:
                for (;;) {
                    // Reads only the header so that the message code at characters 11 to 14 can
                    // decide how long the rest of the body is.
                    sMessage = recvMessage(COMM_LENGTH);

                    String sMsgCode = sMessage.substring(11,15);

                    if(!isSuccessMessage(sMessage))
                    {
                        throw new MessageException(sMessage);
                    }

                    // A 0600 here, before any file header, is the end-of-session request. Its code
                    // at characters 38 to 40 must be "004".
                    if(sMsgCode.equals("0600"))
                    {
                        sMessage = sMessage + recvMessage(M600_LENGTH -COMM_LENGTH); // 송신 완료 요청
                        if (!sMessage.substring(38,41).equals("004")) {
                            throw new Exception(sMessage);
                        }
                        break;
                    }

                    // Any other code is read as an 84-character file-start message. The file code
                    // is at characters 17 to 24, the space-padded name at 28 to 67, and a 4-digit
                    // message size at 80 to 83.
                    sMessage = sMessage + recvMessage(M630_LENGTH - COMM_LENGTH);  // 파일 송신 시작
                    //파일에 대한정보 담기
                    sFileCode = sMessage.substring(17,25);
                    sFileName = sMessage.substring(28,68);
                    // The name keeps its padded form for the 0640 and 0610 replies, while the
                    // trimmed form is used for paths and the database.
                    sRecvFileName = sFileName.trim();

                    // Rejects names that carry a directory part, so the sender cannot write
                    // outside the receive directory.
                    if (!isPlainFileName(sRecvFileName)) {
                        throw new Exception("Invalid file name :" + sRecvFileName);
                    }

                    // Only the first two characters of the file code pick the layout and the base
                    // directory.
                    Info data = commDAO.getFileInfo(sFileCode.substring(0,2));

                    if (data == null) {
                        throw new Exception("Unregistered file Code :" + sFileCode);
                    }

                    //본인의 경로를 셋팅한다.
                    sFileDir = getPath(sFileCode.substring(0,2),data.getString("FILE_DIR"),sRecvFileName,sOfficeID);

                    // REC_LEN, REC_CNT and SEQ_CNT give the bytes per record, the record count,
                    // and the number of records per block. SEQ_CNT sets how many slots the block
                    // array has.
                    nDataSize = data.getInt("REC_LEN");//몆 바이트 인지 길이
                    nDataCount = data.getInt("REC_CNT");//전송할 총 레코드갯수
                    nSequenceCount = data.getInt("SEQ_CNT");//한 블럭단위로 전송할 레코드 갯수
                    byte[][] sBytes = new byte[nSequenceCount][];//블럭 레코드 갯수만큼 생성
                    clearBlock(sBytes);

                    int nMessageSize = Integer.parseInt(sMessage.substring(80,84));
                    // For example, REC_LEN 100 and REC_CNT 20 give 2000. This value is sent in a
                    // 4-digit field, so it must stay below 10000 to fit.
                    nRecordSize = nDataSize * nDataCount;

                    File dataFile = new File(sRecvDir, sRecvFileName);
                    // A file left over from an earlier attempt keeps its bytes. The stream opens
                    // in append mode, and the current length is reported so the sender can resume
                    // from there.
                    long nFileSize = dataFile.exists() ? dataFile.length() : 0;

                    fileOutputStream = new FileOutputStream(dataFile,true);

                    // The 0640 reply repeats the file code and padded name, then sends the
                    // existing size as 12 digits and the record size as 4 digits.
                    sSendMsg = "FTP        0640RC" + sFileCode + "000" + sFileName + StringUtil.ltos(nFileSize, 12) + StringUtil.ntos(nRecordSize, 4);
                    sendMessage(sSendMsg);

                    // Takes the smaller of the announced size and the computed size. For example,
                    // 4096 announced against 2000 computed gives 2000. This limit is passed on to
                    // RCV0320.
                    int recvSize = (nMessageSize > nRecordSize ? nRecordSize : nMessageSize);


                    for (;;) {
                        sMessage = recvMessage(COMM_LENGTH);
                        sMsgCode = sMessage.substring(11,15);

                        if(!isSuccessMessage(sMessage))
                        {
                            throw new MessageException(sMessage);
                        }
                        // Data records carry a 4-digit block number, a 3-digit record number and a
                        // 4-digit length after the header.
                        if(sMsgCode.equals("0320") || sMsgCode.equals("0310")){

                            int nRemoteBlock = Integer.parseInt(recvMessage(4));
                            // A change of block number means the previous block is finished. Its
                            // slots are written and cleared before this record is stored under the
                            // new block.
                            if (nBlockNo != nRemoteBlock) {
                                appendBlock(sBytes, nDataSize);
                                clearBlock(sBytes);
                                nBlockNo = nRemoteBlock;
                            }
                            sMessage = recvMessage(3);
                            int nRecordNo = Integer.parseInt(sMessage);
                            sMessage = recvMessage(4);
                            int nDataLength = Integer.parseInt(sMessage);
                            //송신처리후 0320 client --> center
                            RCV0320(sBytes,nRecordNo,nDataLength,recvSize);
                        }
                        else if(sMsgCode.equals("0620")){
                            // A 0620 asks for the status of a block. The reply echoes the block
                            // and sequence numbers, gives how many of the first nLastNo slots are
                            // empty, and adds a presence map of all slots.
                            String sBlockNo = recvMessage(4);
                            String sSequenceNo = recvMessage(3);

                            int nLastNo = Integer.parseInt(sSequenceNo);
                            int nCount = getMissingCount(sBytes, nLastNo);
                            String sMissing = getMissingRecords(sBytes);
                            sSendMsg = "FTP        0300RC" + sFileCode + "000" + sBlockNo + sSequenceNo + StringUtil.ntos(nCount, 3) + sMissing;
                            sendMessage(sSendMsg);

                        }else if(sMsgCode.equals("0600"))
                        {
                            // The rest of this 0600 body is read to keep the stream aligned. Its
                            // content is not checked.
                            sMessage = recvMessage(M600_LENGTH -COMM_LENGTH); // 송신 완료 요청
                            //남아있는 케시 데이터를 전부 밀어 넣자
                            appendBlock(sBytes, nDataSize);
                            clearBlock(sBytes);

                            //추가 데이터를 처리하고 닫자.
                            fileOutputStream.close();

                            //0610 송신완료응답 전송하자
                            sSendMsg = "FTP        0610RC" + sFileCode + "000" + dateFormat.format(new Date())+ "003                                    ";
                            sendMessage(sSendMsg);

                            // One transfer row is written per file. The field values after this
                            // line choose which rows are written.
                            Info transInfo = new Info();

                            transInfo.setString("FILE_KIND_ID", sFileCode.substring(0,2));
                            transInfo.setString("FORMAT_DATE", TODAY);
                            transInfo.setString("FARE_OFFICE_ID", sOfficeID);
                            transInfo.setString("FILE_TRANS_KBN", "R");
                            transInfo.setString("FILE_TRANS_YN", "Y");
                            transInfo.setString("DIR_NAME", sFileDir);
                            transInfo.setString("FILE_NAME", sRecvFileName);
                            transInfo.setString("CREATER", "SamServer");

                            // Kinds WU, WV and WW get two rows: the receive row, and a second,
                            // not-yet-sent row for office "TM" with FILE_TRANS_KBN "S".
                            if (sFileCode.substring(0,2).equals("WU") ||
                                    sFileCode.substring(0,2).equals("WV") ||
                                    sFileCode.substring(0,2).equals("WW")) {
                                transInfo.setString("DATA_PROCESS_KBN", "9");
                                commDAO.insertRecvFileInfo(transInfo);

                                transInfo.setString("FARE_OFFICE_ID", "TM");
                                transInfo.setString("FILE_TRANS_KBN", "S");
                                transInfo.setString("FILE_TRANS_YN", "N");
                                transInfo.setString("DATA_PROCESS_KBN", "9");
                                commDAO.insertRecvFileInfo(transInfo);

                            }else if (sFileCode.substring(0,2).equals("54") ||
                                    sFileCode.substring(0,2).equals("55") ||
                                    sFileCode.substring(0,2).equals("WW")) {
                                transInfo.setString("DATA_PROCESS_KBN", "9");
                                commDAO.insertRecvFileInfo(transInfo);

                            }else {
                                transInfo.setString("DATA_PROCESS_KBN", "0");
                                commDAO.insertRecvFileInfo(transInfo);
                            }

                            //수신된 디렉토리가 없다면 만들어준다.
                            checkDirectory(sFileDir);

                            // Both paths are joined by plain string concatenation, so each
                            // directory string must end with a separator for these names to match
                            // the file written above.
                            rename(sRecvDir + sRecvFileName	, sFileDir + sRecvFileName);	//파일을 이동
                            vectFiles.add(new File(sFileDir, sRecvFileName));

                            if (done) break;

                            // Goes back to read the next file header or the end-of-session
                            // request, using the same slot array size rules for the next file.
                            continue recvLoop;
                        }else{
                            throw new Exception(sMessage);
                        }
                    }

                    break;

                }

            // The final 0610 with code "004" answers the end-of-session request. Only after it is
            // sent are the session's database rows committed.
            sSendMsg = "FTP        0610RC        000" + dateFormat.format(new Date()) + "004                                    ";
            sendMessage(sSendMsg);

            conn.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
            if (logger != null) {
                logFail("[ERROR 999] " + ex.getMessage());
                logDebug(ex);
            }
            throw ex;
        } finally {
            try {
                // Closes the stream if a failure left a file half written. Bytes already flushed
                // stay in the receive directory for a later append.
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception ignore) {}
        }

        File[] files = new File[vectFiles.size()];
        vectFiles.toArray(files);
        return files;
    }

    /**
     * 누락된 자료 수
     * @param sBytes
     * @param nLastNo
     * @return
     */
    private int getMissingCount(byte[][] sBytes, int nLastNo) {
        // Counts empty slots among the first nLastNo only. For example, slots [A, null, C, null]
        // with nLastNo 3 give 1. nLastNo must not exceed the slot count, or the loop reads past
        // the array.
        int nCount = 0;
        for (int i=0; i<nLastNo; i++) {
            if (sBytes[i] == null) {
                nCount++;
            }
        }
        return nCount;
    }
    /**
     * 누락된 자료
     * @param sBytes
     * @return
     */
    private String getMissingRecords(byte[][] sBytes) {
        // Builds one character per slot, '1' when the slot holds a record and '0' when it is
        // empty. For example, [A, null, C, null] gives "1010". Its length always equals SEQ_CNT.
        char[] caMissing = new char[sBytes.length];
        for (int i=0; i<sBytes.length; i++) {
            if (sBytes[i] == null) {
                caMissing[i] = '0';
            } else {
                caMissing[i] = '1';
            }
        }

        return String.valueOf(caMissing);
    }
    /**
     * 데이터 추가
     * @param sBytes
     */
    private void appendBlock(byte[][] sBytes, int nDataSize) throws IOException {
        // Writes slots in order and stops at the first empty one, so only the leading unbroken run
        // is stored. For example, [A, B, null, D] writes A and B, and D is dropped when the slots
        // are cleared.
        for (int i=0; i<sBytes.length; i++) {
            if (sBytes[i] != null) {
                fileOutputStream.write(sBytes[i]);
            } else {
                break;
            }
        }
        // Flushing after each block means a later failure in the session cannot lose blocks that
        // were already written.
        fileOutputStream.flush();
    }
    /**
     * 파일명이 경로 없이 이름만으로 되어 있는지 확인
     */
    private boolean isPlainFileName(String sName) {
        // File.getName keeps only the last path component, so any name with a separator fails the
        // comparison. For example, "x/y.dat" gives "y.dat" and is rejected. Empty names and the
        // dot names are refused outright.
        return sName.length() > 0
                && !sName.equals(".")
                && !sName.equals("..")
                && new File(sName).getName().equals(sName);
    }
    /**
     * Clear Data Array Block
     */
    private void clearBlock(byte[][] sBytes) {
        // Every slot must be cleared between blocks. Otherwise records from the previous block
        // would be written again and counted as present in the 0300 reply.
        for (int i=0; i<sBytes.length; i++) {
            sBytes[i] = null;
        }
    }


    /**
     * Adds subfolders to the base directory, taken from fixed character positions of the file
     * name, except kind "21" (today's year and the office), the W kinds (today's date), and 52/53
     * (fixed names). For example, kind "11" with name "abcdEFg12345678" gives base +
     * "12345678/EF/RFT/". An unknown kind returns the base unchanged, and a name too short for its
     * positions throws StringIndexOutOfBoundsException.
     */
    public String getPath(String sFileKindCode, String sBaseDir, String sFileName, String sOfficeID) {
        StringBuffer sFileDir = new StringBuffer(sBaseDir);

        if (sFileKindCode.equals("54")) //단속화일 구간 이미지 csv
        {
            sFileDir.append((sFileName.substring(4,12)+File.separator)).append((sFileName.substring(0,2)+File.separator)).append("IMAGE"+File.separator);
        }
        else if (sFileKindCode.equals("55"))//단속화일 지점 이미지 csv
        {
            sFileDir.append((sFileName.substring(4,12)+File.separator)).append((sFileName.substring(0,2)+File.separator)).append("IMAGE"+File.separator);
        }
        else if (sFileKindCode.equals("26"))//고객카드정보
        {
            sFileDir.append((sFileName.substring(6,10)+File.separator)).append("ACARD"+File.separator);
        }
        else if (sFileKindCode.equals("25"))//회원고객정보
        {
            sFileDir.append((sFileName.substring(6,10)+File.separator)).append("BCARD"+File.separator);
        }
        else if (sFileKindCode.equals("2A"))//고객사업자정보
        {
            sFileDir.append((sFileName.substring(7,11)+File.separator)).append("OFFICE"+File.separator);
        }
        else if (sFileKindCode.equals("23"))//요금조정내역정보
        {
            sFileDir.append((sFileName.substring(5,9)+File.separator)).append("WORK"+File.separator);
        }
        else if (sFileKindCode.equals("2C"))//시스템집계정보
        {
            sFileDir.append((sFileName.substring(8, 12)+File.separator)).append("COLLECT"+File.separator);
        }
        else if (sFileKindCode.equals("24"))//요금정보
        {
            sFileDir.append((sFileName.substring(8, 12)+File.separator)).append("Default"+File.separator);
        }
        else if (sFileKindCode.equals("1F"))
        {
            sFileDir.append((sFileName.substring(5, 9)+File.separator)).append("Fare"+File.separator);
        }
        else if (sFileKindCode.equals("27"))//차량정보
        {
            sFileDir.append((sFileName.substring(10, 14)+File.separator)).append("CARTYPE"+File.separator);
        }
        else if (sFileKindCode.equals("2B"))//매표요금집계
        {
            sFileDir.append((sFileName.substring(9, 13)+File.separator)).append((sFileName.substring(6, 8)+File.separator)).append("BOOTH"+File.separator);
        }
        else if(sFileKindCode.equals("11"))//RFDATA
        {
            sFileDir.append((sFileName.substring(7, 7+8) + File.separator)).append((sFileName.substring(4, 4+2) + File.separator)).append("RFT"+File.separator);
        }
        else if(sFileKindCode.equals("12"))//RFDATA
        {
            sFileDir.append((sFileName.substring(7, 15)+File.separator)).append((sFileName.substring(4, 6)+File.separator)).append("RFU"+File.separator);
        }
        else if(sFileKindCode.equals("21"))//개인정보
        {
            sFileDir.append((TODAY.substring(0, 4)+File.separator)).append((sOfficeID+File.separator)).append("Person"+File.separator);
        }
        else if(sFileKindCode.equals("14"))//통행자료
        {
            sFileDir.append((sFileName.substring(7, 7+8)+File.separator)).append((sFileName.substring(4, 4+2)+File.separator)).append("FAT"+File.separator);
        }
        else if(sFileKindCode.equals("15"))//통행자료
        {
            sFileDir.append((sFileName.substring(7, 7+8)+File.separator)).append((sFileName.substring(4, 4+2)+File.separator)).append("FAU"+File.separator);
        }
        else if(sFileKindCode.equals("17"))//통행자료
        {
            sFileDir.append((sFileName.substring(7, 15)+File.separator)).append((sFileName.substring(4, 6)+File.separator)).append("FAA"+File.separator);
        }

        else if(sFileKindCode.equals("1A"))//수입이체자료
        {
            sFileDir.append((sFileName.substring(6, 14)+File.separator)).append((sFileName.substring(3, 5)+File.separator)).append("CO"+File.separator);
        }
        else if(sFileKindCode.equals("1B"))//환급자료파일
        {
            sFileDir.append((sFileName.substring(6, 14)+File.separator)).append((sFileName.substring(3, 5)+File.separator)).append("OF"+File.separator);
        }
        else if(sFileKindCode.equals("1C"))//OCR파일
        {
            sFileDir.append((sFileName.substring(6, 14)+File.separator)).append((sFileName.substring(3, 5)+File.separator)).append("IO"+File.separator);
        }
        else if(sFileKindCode.equals("1D"))//통행자료
        {
            sFileDir.append((sFileName.substring(7, 15)+File.separator)).append((sFileName.substring(4, 6)+File.separator)).append("FCO"+File.separator);
        }
        else if(sFileKindCode.equals("1E"))//통행자료
        {
            sFileDir.append((sFileName.substring(7, 15)+File.separator)).append((sFileName.substring(4, 6)+File.separator)).append("COW"+File.separator);
        }
        else if(sFileKindCode.equals("1H"))//일수입 파일
        {
            sFileDir.append((sFileName.substring(10, 18)+File.separator)).append((sFileName.substring(7, 9)+File.separator)).append("INCOME"+File.separator);
        }
        else if(sFileKindCode.equals("1I"))//영수증 요금 파일
        {
            sFileDir.append((sFileName.substring(9, 17)+File.separator)).append((sFileName.substring(6, 8)+File.separator)).append("TAXES"+File.separator);
        }
        else if(sFileKindCode.equals("1J"))//긴급차량등록파일
        {
            sFileDir.append((sFileName.substring(13, 21)+File.separator)).append((sFileName.substring(10, 12)+File.separator)).append("JOIN"+File.separator);
        }
        else if(sFileKindCode.equals("18"))//대납입금제이용자
        {
            sFileDir.append((sFileName.substring(9, 17)+File.separator)).append((sFileName.substring(6, 8)+File.separator)).append("REPAY"+File.separator);
        }
        else if(sFileKindCode.equals("2D"))//차량소유자
        {
            sFileDir.append((sFileName.substring(10, 14)+File.separator)).append("CAROWNER"+File.separator);
        }
        else if(sFileKindCode.equals("WK")||sFileKindCode.equals("WM")||sFileKindCode.equals("WN")||sFileKindCode.equals("WO")||sFileKindCode.equals("WP")||sFileKindCode.equals("WQ")||sFileKindCode.equals("WR")||sFileKindCode.equals("WS")||sFileKindCode.equals("WT")||sFileKindCode.equals("WU")||sFileKindCode.equals("WV")||sFileKindCode.equals("WW"))
        {
            sFileDir.append(TODAY+File.separator);
        }
        else if(sFileKindCode.equals("52"))//도로원장
        {
            sFileDir.append("pl"+File.separator);
        }
        else if(sFileKindCode.equals("53"))//사용현황파일
        {
            sFileDir.append("use"+File.separator);
        }
        return sFileDir.toString();
    }

    public boolean checkDirectory(String sFileDir) {
        // Pattern.quote is needed because on Windows the separator is a backslash, which is
        // special in a regular expression.
        String[] sTemp = sFileDir.split(Pattern.quote(File.separator));
        String sCreatDir = "";

        if(sTemp!=null)
        {
            for (int idx =0; idx <sTemp.length; idx++)
            {
                // Rebuilds the path one level at a time and creates each missing level. An
                // absolute path like "/d/x/" splits to "", "d", "x", so the first prefix is the
                // root "/". The result of mkdir is not checked, and the method returns true either
                // way.
                sCreatDir = sCreatDir+sTemp[idx]+File.separator;
                if(!new File(sCreatDir).isDirectory())
                {
                    new File(sCreatDir).mkdir();//새롭게 디렉토리를 생성하자
                }
            }
            return true;
        }else
        {
            return true;
        }

    }

    public static void showHelp(String sClass) {
        System.err.println("Command :");
        System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
        System.err.println("");
    }

    public static void main(String args[]) {

        try {
            // Settings come only from the ftp.conf system property, so any command-line argument
            // just prints usage and exits.
            if (args.length != 0) {
                showHelp("center.transfer.TNRecvServer01");
                System.exit(0);
            }

            String sConfFile = System.getProperty("ftp.conf");

            if (sConfFile == null || sConfFile.equals("")) {
                showHelp("center.transfer.TNRecvServer01");
                System.exit(0);
            }

            Properties config = new Properties();

            try {
                config.load(sConfFile);
            } catch (IOException ie) {
                System.err.println("Can not read configuration file.");
                System.exit(0);
            }
            TNRecvServer01 server = new TNRecvServer01(config);
            // startup blocks in its accept loop, so this call returns only if the port cannot be
            // parsed or bound.
            server.startup();

        } catch (Exception ex) {
            System.err.println("Starting Demon is failed.");
            ex.printStackTrace();
        }
    }
}
