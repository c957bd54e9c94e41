/*
 * Runs a polling daemon that takes pending tunnel-send entries for one office from the database,
 * sends each file over a socket to a remote organisation, and records the outcome. startup keeps
 * one database connection with auto-commit off and opens a new socket for each file. It hands the
 * file to sendFile, which returns 0 on success, 1 when the file is missing and 2 when the peer
 * rejects a message; socket and other I/O failures propagate back to startup. sendFile follows a
 * fixed text protocol: a 0600 preparation request, then a 0630 file announcement whose reply gives
 * the size the peer already holds. Blocks of 0320 records follow, each checked with 0620 and
 * patched with 0310 resends, and two closing 0600 messages end the transfer. The socket, streams
 * and transfer parameters are inherited fields that startup fills before sendFile reads them.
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

public class TNSendClient01 extends CommClient {

  /**
   * 각종 메시지 길이
   */
  private int COMM_LENGTH  =   28;
  /**
   * Reply lengths passed to dialogMessage for each exchange; the 0620 check reply adds one flag
   * per block position to M300_LENGTH.
   */
  private int M600_LENGTH  =   77;
  private int M610_LENGTH  =   77;
  private int M620_LENGTH  =   35;
  private int M630_LENGTH  =   84;
  private int M640_LENGTH  =   84;
  
  private int M300_LENGTH  =   38;
  private int M310_LENGTH  =   39;
  private int M320_LENGTH  =   39;

  public TNSendClient01(Properties config) {
    super(config, "TN_01", "PT");
  }

  /**
   * 전송 데몬 시작
   */
  public void startup() {
    Info fileInfo = null;
    Connection conn = null;
    CenterTransDAO commDAO = null;

    try {
      // The property key is the inherited organisation code followed by ".office".
      String sOfficeID = config.getProperty(sOrgCode + ".office");
      conn = getConnection();
      // Auto-commit is off so that the send-info update and the transfer-log insert for one file
      // commit together, or are rolled back together in the general exception handler.
      conn.setAutoCommit(false);
      commDAO = new CenterTransDAO(conn);

      while (true) {
        try {
          // A connection that has dropped is replaced before the next lookup.
          if (!conn.isValid(5)) {
            conn = reconnect(conn);
            commDAO = new CenterTransDAO(conn);
          }
          // A null result means nothing is pending, and the loop sleeps one minute before asking
          // again.
          fileInfo = commDAO.getTunnelSendInfo(sOfficeID);
          if (fileInfo != null) {
            // A new socket is opened for each file; it and its streams are closed in the finally
            // block whatever the outcome.
            socket = new Socket(sOrgAddr, Integer.parseInt(sOrgPort));
            System.out.println("CONNECT");
            reader = socket.getInputStream();
            writer = socket.getOutputStream();

            sDataSeq   = fileInfo.getString("SEQ");
            nDataSize  = fileInfo.getInt("REC_LEN");
            nDataCount = fileInfo.getInt("REC_CNT");
            nSequenceCount = fileInfo.getInt("SEQ_CNT");
            // Six blanks are appended so that a two-character code such as 51 fills eight
            // positions, the same width as the blanks in the initial 0600 request.
            sFileCode  = fileInfo.getString("FILE_CODE") + "      ";
            sFileName  = fileInfo.getString("FILE_NAME");
            sFileDir   = fileInfo.getString("DIR_NAME");

            File fSendFile = new File(sFileDir, sFileName);
  
            logInfo("");
            logInfo("File Send START");
            logInfo("Send File : " + sFileName);
            logInfo("Send File Size: " +fSendFile.length());
            int nReturn = sendFile(fSendFile);
            logInfo("File Send END [" + nReturn + "]");
  
            // sKBN is the transfer-log type: 51 and WR give 1, WS gives 3, WT gives 7, and any
            // other code keeps 0.
            String sKBN = "0";
            if (fileInfo.getString("FILE_CODE").equals("51")) {
              sKBN = "1";
            } else if (fileInfo.getString("FILE_CODE").equals("WR")) {
              sKBN = "1";
            } else if (fileInfo.getString("FILE_CODE").equals("WS")) {
              sKBN = "3";
            } else if (fileInfo.getString("FILE_CODE").equals("WT")) {
              sKBN = "7";
            }
  
            // On success the entry is marked as sent and logged in one commit.
            if (nReturn == 0) {
              commDAO.updTunnelSendInfo(sDataSeq, sOfficeID, fileInfo.getString("FILE_CODE"));
              commDAO.insertCardTransLog(sFileName, sOfficeID, sKBN,
                  "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06ff\u03f7\ufffd");
              conn.commit();
            } else {
              // A missing file (1) also marks the entry, so it is not picked up again; a protocol
              // rejection (2) leaves it pending for a later cycle, and only type 1 files get a log
              // row on failure.
              if (nReturn == 1) {
                commDAO.updTunnelSendInfo(sDataSeq, sOfficeID, fileInfo.getString("FILE_CODE"));
              }
              if (sKBN.equals("1")) {
                commDAO.insertCardTransLog(sFileName, sOfficeID, sKBN,
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06fd\ufffd\ufffd\ufffd");
              }
              conn.commit();
            }
          } else {
            try { Thread.sleep(SLEEP_01_MIN); } catch (InterruptedException ie) {}
          }
        } catch (ConnectException ce) {
          if (logger != null) {
            logFail(" " + ce.getMessage());
          }
          try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) {}
        } catch (SocketException se) {
          if (logger != null) {
            logFail(" " + se.getMessage());
          }
          try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) {}
        } catch (IOException ioe) {
          if (logger != null) {
            logFail(" " + ioe.getMessage());
            logDebug(ioe);
          }
          try { Thread.sleep(SLEEP_05_MIN); } catch (InterruptedException ie) {}
        } catch (Exception ex) {
          // A failed update or log insert leaves nothing behind for a later commit.
          try { conn.rollback(); } catch (Exception ex2) { }
          if (logger != null) {
            logFail(" " + ex.getMessage());
            logDebug(ex);
          }
          // Database and other failures back off for ten minutes.
          try { Thread.sleep(SLEEP_10_MIN); } catch (InterruptedException ie) {}
        } finally {
          try {
            if (reader != null) {
              reader.close();
            }
          } catch (Exception ex2) {
          }
          try {
            if (writer != null) {
              writer.close();
            }
          } catch (Exception ex2) {
          }
          try {
            if (socket != null) {
              socket.close();
            }
          } catch (Exception ex2) {
          }
        }
        // A short pause follows every cycle, whether or not a file was sent.
        try { Thread.sleep(SLEEP_03_SEC); } catch (InterruptedException ie) {}
      }
    } catch (Exception e) {
      // Only failures outside the polling loop, such as setting up the first connection, reach
      // here, and they end startup.
      logDebug(e);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception ex2) {
      }
    }
  }

  public int sendFile(File file) throws Exception {
    int nReturn = 0;

    try {
      int nBlockNo    = 1;  // 정보전송할 블럭번호
      String sSendMsg = null;

      // 보낼 파일
      fileAccess = new RandomAccessFile(file , "r");

      // 한 번에 전송할 레코드 크기
      int nRecordSize = nDataSize * nDataCount;

      long nFileSize = fileAccess.length();

      // 전송준비요청 메시지
      sSendMsg = "FTP        0600RC        000" + 
                  dateFormat.format(new java.util.Date()) +
                  "001                                    ";

      // The preparation request has eight blanks in place of a file code, status 000 and stage
      // 001; the reply must be a 0610 success, or the transfer stops with a MessageException.
      String sMessage = dialogMessage(sSendMsg, M600_LENGTH);
      if (!isSuccessMessage("0610", sMessage)) {
        throw new MessageException(sMessage);
      }

      // Announces the file code, the name padded to 40 columns, the total size in 12 digits and
      // the bytes per record in 4 digits.
      sSendMsg = "FTP        0630RC" + sFileCode +
                 "000" + sFileName +
                 StringUtil.getString(' ', 40 - sFileName.length()) +
                 StringUtil.ltos(nFileSize, 12) + 
                 StringUtil.ntos(nRecordSize, 4);

      sMessage = dialogMessage(sSendMsg, M630_LENGTH);
      if (!isSuccessMessage("0640", sMessage)) {
        throw new MessageException(sMessage);
      }

      long nRemoteFileSize = 0;

      // The 0640 reply carries, in columns 68 to 79, the number of bytes the peer already holds;
      // every offset below starts from it, so a partial earlier upload is resumed rather than
      // restarted.
      nRemoteFileSize = Long.parseLong(sMessage.substring(68, 80));

      // 각 블럭별 전송
      while (true) {
        int nCount = 0;  // 블럭별 전송 레코드 수

        // Record numbers restart at 1 in each block and are the positions the peer reports back in
        // its check reply.
        int nRecordNo = 1;

        // 블럭 단위 전송
        for (int i=0; i<nSequenceCount; i++) {
          // Example: 100-byte records with a count of 10 give an nRecordSize of 1000; with 5 per
          // block, block 2, i = 3 and nothing on the peer, the offset is 1*5*1000 + 3*1000 + 0 =
          // 8000.
          long nOffSet = ((long) (nBlockNo - 1) * nSequenceCount * nRecordSize) + (i * nRecordSize) + nRemoteFileSize;

          // Ends the block at the end of the file, so the last block can hold fewer records and a
          // block past the end holds none.
          if (nOffSet + 1 > nFileSize) {
            break;
          }

          // 레코드 데이터 가져옴
          byte[] buff = getFileData(fileAccess, nOffSet, nRecordSize);

          // Each record goes out as a header with the block number, record number and actual byte
          // count, followed by the raw bytes; the final record can be shorter than nRecordSize.
          sSendMsg = "FTP        0320RC" + sFileCode + "000" + 
                     StringUtil.ntos(nBlockNo, 4) + StringUtil.ntos(nRecordNo, 3) + StringUtil.ntos(buff.length, 4);

          sendBinaryMessage(sSendMsg.getBytes());
          sendBinaryMessage(buff);
          
          nCount++;

          nRecordNo++;
        }

        // 전송할 레코드가 없을 경우 데이터 종료 및 완료 메시지
        if (nCount == 0) {
          // An empty block means the whole file has been sent; two 0600 messages with stages 003
          // and 004 close the transfer, and each must be answered with 0610.
          sSendMsg = "FTP        0600RC" + sFileCode + 
                     "000" + dateFormat.format(new java.util.Date()) +
                     "003                                    ";

          sMessage = dialogMessage(sSendMsg, M600_LENGTH);
          if (!isSuccessMessage("0610", sMessage)) {
            throw new MessageException(sMessage);
          }

          sSendMsg = "FTP        0600RC" + sFileCode + 
                     "000" + dateFormat.format(new java.util.Date()) +
                     "004                                    ";

          sMessage = dialogMessage(sSendMsg, M600_LENGTH);
          if (!isSuccessMessage("0610", sMessage)) {
            throw new MessageException(sMessage);
          }

          break;
        } else {
          // Repeats the 0620 block check until the peer reports no missing records, resending the
          // ones it names each time.
          while (true) {
            sSendMsg = "FTP        0620RC" + sFileCode + 
                      "000" + StringUtil.ntos(nBlockNo, 4) + StringUtil.ntos(nCount, 3);

            // The 0300 reply is M300_LENGTH columns followed by one status flag per block
            // position, hence the added nSequenceCount.
            sMessage = dialogMessage(sSendMsg, M300_LENGTH + nSequenceCount);
            if (!isSuccessMessage("0300", sMessage)) {
              throw new MessageException(sMessage);
            }

            int[] nMissing = getMissingRecords(sMessage, nCount);

            if (nMissing != null && nMissing.length != 0) {
              for (int i=0; i<nMissing.length; i++) {
                int nMissNo = nMissing[i];
  
                // Uses the same offset rule as the first send, with the 1-based record number
                // taken from the reply.
                long nOffSet = ((long) (nBlockNo - 1) * nSequenceCount * nRecordSize) +
                               ((nMissNo - 1) * nRecordSize) + nRemoteFileSize;
  
                if (nOffSet > nFileSize) {
                  break;
                }
  
                byte[] buff = getFileData(fileAccess, nOffSet, nRecordSize);

                sSendMsg = "FTP        0310RC" + sFileCode + "000" +
                           StringUtil.ntos(nBlockNo, 4) + StringUtil.ntos(nMissNo, 3) + StringUtil.ntos(buff.length, 4);

                sendBinaryMessage(sSendMsg.getBytes());
                sendBinaryMessage(buff);
                if (nMissNo > nCount) {
                  break;
                }
              }
              // Asks again for a fresh check of the same block after the resends.
              continue;
            } else {
              break;
            }
          }
        }
        
        // Pauses between blocks before moving to the next block number.
        try { Thread.sleep(BLOCK_SLEEP_TIME); } catch (Exception ex) {}
        nBlockNo++;
      }

    } catch (FileNotFoundException fe) {
      // A missing file is returned as 1 without notifying the peer.
      nReturn = 1;
      if (logger != null) {
        logFail("[ERROR 800] " + fe.getMessage());
      }
    } catch (MessageException me) {
      // When the peer rejects a step, a 0600 failure with code 800 is sent on a best-effort basis
      // and 2 is returned.
      nReturn = 2;
      try {
        sendMessage(CMDFAIL("800"));
      } catch (Exception e) { }
      if (logger != null) {
        logFail("[ERROR 800] " + me.getMessage());
      }
    } catch (SocketException se) {
      // Socket errors propagate unchanged to startup; other I/O errors first try to send failure
      // code 090.
      throw se;
    } catch (IOException ie) {
      try {
        sendMessage(CMDFAIL("090"));
      } catch (Exception e) { }
      throw ie;
    } catch (Exception ex) {
      throw ex;
    } finally {
      try {
        if (fileAccess != null) {
          fileAccess.close();
        }
      } catch (IOException ie) { }
    }
   
    return nReturn;
  }
   
  /**
   * Reads up to nBufferSize bytes at the offset; a short read near the end of the file returns an
   * array trimmed to the bytes actually read, so the header length field matches the payload.
   */
  private byte[] getFileData(RandomAccessFile fileAccess, long offset, int nBufferSize) throws IOException {
    byte[] buf = new byte[nBufferSize];

    int nLen = 0;
    fileAccess.seek(offset);
    nLen = fileAccess.read(buf);

    if (nLen < nBufferSize) {
      byte[] dest = new byte[nLen];
      System.arraycopy(buf, 0, dest, 0, nLen);
      buf = dest;
    }

    return buf;
  }

  // 응답 메시지에서 '0'으로 표시된 위치들을 누락 레코드 번호(1부터)로 반환
  private int[] getMissingRecords(String sMessage, int len) {
    int index = 0;
    int[] intArr = new int[len];

    String sMissing = sMessage.substring(M300_LENGTH);
    // Example: with len 4 and the flags "1011" after the first 38 columns, only position 2 is '0',
    // so the result is {2}; any other character counts as received.
    for (int i=0; i<len; i++) {
      if (sMissing.charAt(i) == '0') {
        intArr[index] = i + 1;
        index++;
      }
    }

    // Trims the scratch array to the number found; an empty array tells the caller the block is
    // complete.
    int[] nMissing = new int[index];
    System.arraycopy(intArr, 0, nMissing, 0, index);

    return nMissing;   
  }

  /**
   * Builds the failure notice in the preparation-request layout, with the error code where status
   * 000 normally goes and the closing stage 004.
   */
  public String CMDFAIL(String sErrorCode) {
    String sFailMsg = "FTP        0600RC        " + sErrorCode + 
                      dateFormat.format(new java.util.Date()) +
                      "004                                    ";
    return sFailMsg;
  }

  public static void showHelp(String sClass) {
    System.err.println("Command :");
    System.err.println("\tjava " + sClass + " -Dftp.conf=CONFIG_FILE");
    System.err.println("");
  }

  public static void main(String[] args) {
    try {
      // Any command-line argument, or a missing or empty ftp.conf property, prints usage and
      // exits, so configuration comes only from the file named by -Dftp.conf.
      if (args.length != 0) {
        showHelp("center.transfer.TNSendClient01");
        System.exit(0);
      }

      String sConfFile = System.getProperty("ftp.conf");
      if (sConfFile == null || sConfFile.equals("")) {
        showHelp("center.transfer.TNSendClient01");
        System.exit(0);
      }

      Properties config = new Properties();
      try {
        config.load(sConfFile);
      } catch (IOException ie) {
        System.err.println("Can not read configuration file.");
        System.exit(0);
      }

      TNSendClient01 client = new TNSendClient01(config);
      // startup loops until a failure outside its polling loop ends it.
      client.startup();
    } catch (Exception ex) {
      System.err.println("Starting Demon is failed.");
      ex.printStackTrace();
    }
  }
}
