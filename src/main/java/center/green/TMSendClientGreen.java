/*
 * Sends the single file named by setFileInfo over a new socket to sOrgAddr and sOrgPort through
 * the inherited sendFile, so setFileInfo must be called before startup; the socket and its streams
 * are closed in every case.
 */
package center.green;

import center.transfer.TMSendClient;

import com.util.Properties;

import java.io.File;
import java.net.Socket;
import java.util.Map;

/**
 * 마감파일 한 개를 TM 으로 송신한다.
 * TMSendClient 와 같은 전문으로 보내지만 FILE_TRANS_HISTORY 를 조회하지 않고
 * setFileInfo 로 받은 파일 하나만 한 번 보내고 돌아온다.
 */
public class TMSendClientGreen extends TMSendClient {

	public TMSendClientGreen(Properties config) {
		super(config);
	}

	/**
	 * Integer.parseInt throws NumberFormatException when REC_LEN, REC_CNT or SEQ_CNT is absent or
	 * not a number; FILE_NAME fills both the file code and the file name.
	 */
	public void setFileInfo(Map<String, String> map) {
		nDataSize		= Integer.parseInt(map.get("REC_LEN"));
		nDataCount		= Integer.parseInt(map.get("REC_CNT"));
		nSequenceCount	= Integer.parseInt(map.get("SEQ_CNT"));
		sFileCode		= map.get("FILE_NAME");
		sFileName		= map.get("FILE_NAME");
		sFileDir		= map.get("DIR_NAME");
	}

	public void startup() {
		try {
			socket	= new Socket(sOrgAddr, Integer.parseInt(sOrgPort));
			reader	= socket.getInputStream();
			writer	= socket.getOutputStream();

			logInfo("File Send START");
			logInfo("Send File : " + sFileName);
			int nReturn = sendFile(new File(sFileDir, sFileName));
			logInfo("File Send END [" + nReturn + "]");
		}
		catch (Exception ex) {
			// Any exception, a refused connection included, ends here as a log entry, and startup
			// itself returns normally.
			logFail(" " + ex.getMessage());
			logDebug(ex);
		}
		finally {
			try { if (reader != null) reader.close(); } catch (Exception e) { }
			try { if (writer != null) writer.close(); } catch (Exception e) { }
			try { if (socket != null) socket.close(); } catch (Exception e) { }
		}
	}
}
