/*
 * Provides the shared base for clients that exchange fixed-length text and binary messages with a
 * remote peer over a socket. The constructor stores the organisation and business codes, then
 * initialize reads settings keyed by the organisation code, opens the log and loads the database
 * driver, ending the process when any checked setting is absent. Subclasses must assign reader and
 * writer before the send, receive or dialog methods run. dialogMessage pairs one send with one
 * fixed-length receive, and the log helpers filter by the configured level.
 */
package center.transfer;

import com.exception.AppException;
import com.util.Log4JLogger;
import com.util.Properties;
import com.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

/**
 * 기본 FTP 메시지 송/수신 메소드를 제공한다. 
 */
public abstract class CommClient {
	protected Properties 		config;
	protected Log4JLogger		logger;
	
	/**
	 * Stays 0 until initialize sets it, and every log helper compares against it.
	 */
	private int					logLevel = 0;
	/**
	 * Used as part of the suffix built by rename(String); it is not assigned in this class.
	 */
	protected String			TODAY;
	protected int				nDataCount;
	protected int				nSequenceCount;
	protected int				nDataSize;
	protected String			sFileDir;
	protected String			sSendDir;
	protected String			sRecvDir;
	protected String			sFileName;
	protected String			sFileCode;
	protected String			sOrgCode;
	protected String			sUpmuCode;
	protected Connection		conn;
	protected String			sDataSeq;
   
	
	protected SimpleDateFormat	dateFormat;
	protected FileOutputStream	fileOutputStream;
	protected RandomAccessFile	fileAccess;
	
	protected int TIME_OUT 		= 60 * 1000;

	protected String	sOrgAddr;
	protected String	sOrgPort;
	protected String	sLocalPort;
	protected Socket 	socket 							= null;
	protected ServerSocket	oSvrSock 					= null;
	protected InputStream reader;
	protected OutputStream 	writer;
	protected long 		nSeq 							= 0;
	protected int		SLEEP_02_SEC					= 2000;
	protected int 		SLEEP_03_SEC					= 3000;
	protected int 		SLEEP_10_SEC					= 10000;
	protected int 		SLEEP_01_MIN					= 60000;
	protected int 		SLEEP_05_MIN					= 300000;
	protected int 		SLEEP_10_MIN					= 600000;
	protected int		BLOCK_SLEEP_TIME				= 10;
		
    public CommClient(Properties config, String sOrgCode, String sUpmuCode){
        this.config   	= config;
        this.sOrgCode	= sOrgCode;
        this.sUpmuCode	= sUpmuCode;
        // Ten-digit pattern of month, day, hour, minute and second, so one second past noon on 5
        // March formats as 0305120001.
        this.dateFormat = new SimpleDateFormat("MMddHHmmss");
        this.sFileName		= "";
        this.sFileCode		= "";
        this.nDataSize 		= 0;
        this.nDataCount		= 0;
        this.nSequenceCount	= 0;
        

        // Runs last because it builds property keys and the log file name from sOrgCode and
        // sUpmuCode.
        initialize();
    }
    
	/**
	 * ftp.conf 파일을 속성 값을 검증한다.
	 * 검증되는 항목은 다음과 같다.
	 * <ul>
	 * <li> "기관코드.data"
	 * <li> "기관코드.send"
	 * <li> "기관코드.recv"
	 * <li> "기관코드.addr"
	 * <li> "기관코드.port"
	 * <li> "기관코드.local"
	 * <li> "기관코드.level"
	 * <li> "db.driver"
	 * </ul>
	 */
    private void initialize(){
    	// Keys are the organisation code plus a suffix, so code 001 reads 001.data. Each check
    	// below prints a message and exits with status 1 when its key is absent.
    	try {
    		sFileDir   = config.getProperty(this.sOrgCode + ".data");
    		if(sFileDir == null) throw new Exception();
    	} catch(Exception e) {
    		System.err.println("ERROR : File Directory is not defined.");
    		System.exit(1);
    	}
    	
    	try {
    		sSendDir   = config.getProperty(this.sOrgCode + ".send");
    		if(sSendDir == null) throw new Exception();
    	} catch(Exception e) {
    		System.err.println("ERROR : File Send Directory is not defined.");
    		System.exit(1);
    	}
    	
    	try {
    		sRecvDir   = config.getProperty(this.sOrgCode + ".recv");
    		if(sRecvDir == null) throw new Exception();
    	} catch(Exception e) {
    		System.err.println("ERROR : File Receive Directory is not defined.");
    		System.exit(1);
    	}

    	try {
    		sOrgAddr = config.getProperty(this.sOrgCode + ".addr");
    		if(sOrgAddr == null) throw new Exception();
    	} catch(Exception e) {
    		System.err.println("ERROR : Server IP address is not defined.");
    		System.exit(1);
    	}

    	try {
    		sOrgPort = config.getProperty(this.sOrgCode + ".port");
    		if(sOrgPort == null) throw new Exception();
    	} catch(Exception e) {
    		System.err.println("ERROR : Server port is not defined.");
    		System.exit(1);
    	}

    	try {
    		sLocalPort = config.getProperty(this.sOrgCode + ".local");
    		if(sLocalPort == null) throw new Exception();
    	} catch(Exception e) {
    		System.err.println("ERROR : Local port is not defined.");
    		System.exit(1);
    	}

    	try {
        	String sLogLevel = config.getProperty(this.sOrgCode + ".level");
        	if(sLogLevel == null) throw new Exception();

        	// The path is joined with no separator, so the data directory must end with one: /ftp/
        	// with codes 001 and A1 gives /ftp/001_FTP_A1.log.
        	logger = new Log4JLogger(sFileDir+ this.sOrgCode + "_FTP_" + this.sUpmuCode + ".log");
        	
        	this.logLevel = Constant.LOGLEVEL_WARN;
        	// A non-numeric level throws NumberFormatException, which is caught below and also
        	// ends the process.
        	if (sLogLevel != null)
	    		this.logLevel = Integer.parseInt(sLogLevel);
    	} catch(Exception e) {
    		System.out.println("Logger is not created");
    		System.exit(1);
    	}
		
    	String		sDbDriver	= null;
    	try {
     		sDbDriver = config.getProperty("db.driver");
			if(sDbDriver == null) throw new Exception();
		} catch (Exception e) {
    		System.err.println("ERROR : DB driver is not defined.");
    		System.exit(1);
		}
		
    	try {
	    	// Loads the driver class so DriverManager can serve getConnection later.
	    	Class.forName(sDbDriver);
	    }catch(ClassNotFoundException cnfe) {
    		System.err.println("ClassNotFoundException : " + sDbDriver);
    		System.exit(1);
		}    	
    }
    
    /**
     * 은행에서 수신된 FTP 메시지를 검증한다.
     * 수신된 메시지와 송신 메시지 코드의 일치 여부와
     * 수신 메시지의 정상 행무 두 가지를 검증한다.
     * @param sMsgCode
     * @param sMessage
     * @return true(success), false(fail)
     */
    protected final boolean isSuccessMessage(String sMsgCode, String sMessage){
    	// Fixed offsets: characters 11 to 14 hold the message code and 25 to 27 the return code. A
    	// message shorter than 28 characters throws StringIndexOutOfBoundsException.
    	String sCode		= sMessage.substring(11,15);
    	String sReturn		= sMessage.substring(25, 28);
		if (!sCode.equals(sMsgCode)) return false;
		if (!sReturn.equals("000")) return false;    	    	    	
		return true;
    }

    protected final boolean isSuccessMessage(String sMessage){
    	String sReturn		= sMessage.substring(25, 28);
		if (!sReturn.equals("000")) return false;    	    	    	
		return true;
    }

    /**
     * 은행으로 부터 FTP 응답을 수신한다. 최대 5회로 제한되어 있다.
     * @param sMessage
     * @return sReStr
     */
    protected final String dialogMessage(String sMessage, int nLength) throws IOException{
    	// Each of the five attempts resends the whole message. Only InterruptedIOException, such
    	// as a socket read timeout, leads to a retry; any other IOException propagates at once.
    	for (int i=0;i<5;i++) {
    		try {
    			sendMessage(sMessage);          // Sending message
    			String sReStr =  recvMessage(nLength);   // Receiving message
    			return sReStr;
    		} catch(InterruptedIOException ie) {
    		}
    	}
    	throw new IOException("message read fail.");
    }
    
    /**
     * 은행으로 FTP 메시지를 전송한다. 
     * @param sMessage
     * @throws IOException
     */
    protected final void sendMessage(String sMessage) throws IOException{
        // The string is encoded with the platform default charset, so its byte length must match
        // what the peer expects.
        writer.write(sMessage.getBytes());
        writer.flush();
        if (logger != null) logDebug(" SEND [" + sMessage + "]");
    }
    
    /**
     * 은행으로 FTP 메시지를 전송한다. 
     * @param sByte
     * @throws IOException
     */
    protected final void sendBinaryMessage(byte[] sByte) throws IOException{
    	this.writer.write(sByte);
    	this.writer.flush();
        if (logger != null) logDebug(" SEND [" + new String(sByte) + "]");
    }
    
    /**
     * 은행으로 부텨 FTP 메시지를 수신한다.
     * @param nLength
     * @return
     * @throws IOException
     */
    protected final String recvMessage(int nLength) throws IOException{
		byte buf[] = new byte[nLength];
		
		int start = 0;
		int read  = 0;
		int toRead = nLength;
		
		// Reads until exactly nLength bytes arrive: for 100 bytes delivered as 40 then 60, the
		// second pass reads at offset 40 with 60 left and then exits. End of stream before that
		// throws.
		do{
			start += read;
			toRead -= read;
			
			read = reader.read(buf, start, toRead);

			if(read < 0)
			{				
				throw new IOException("read past eof.");
			}
		}while(read < toRead);
			
		// Decoded with the platform default charset.
		String sRcv = new String(buf, 0, nLength);
		if (logger != null) logDebug(" RECV [" + sRcv + "]");
		return sRcv;
    }
    
    /**
     * 은행으로 부터 Binary FTP 메시지를 수신한다.
     * @param nLength
     * @return
     * @throws IOException
     */
    protected final byte[] recvBinaryMessage(int nLength) throws IOException{
		byte buf[] = new byte[nLength];
		    	
		// Reads one byte at a time. At end of stream it stops early and returns the full-length
		// array with the unread tail left as zero bytes.
		for (int i=0; i < nLength; i++)
		{
			int c = reader.read();
			if (c == -1)
			{
				break;
			}
			buf[i] = (byte) c;
		}
		
		return buf;
    }
    
    /**
     * 메시지 코드(FT0320)에 대한 응답을 처리한다.
     * @param sBytes - data block
     * @param nRecordNo
     * @param nDataLength
     * @param recvSize
     * @throws IOException
     */
    protected final void RCV0320(byte[][] sBytes, int nRecordNo, int nDataLength, int recvSize) throws IOException {
		// Record numbers are 1-based, so record 1 fills sBytes[0].
		sBytes[nRecordNo-1] = recvBinaryMessage(nDataLength);
    }

    /**
     * 업무 DB와 연결 설정을 한다.
     * @return
     * @throws Exception
     */
	protected final Connection getConnection() throws Exception {
		String dbURL = config.getProperty("db.url");
    	String dbUser = config.getProperty("db.user");
    	String dbPass = config.getProperty("db.password");
		Connection conn = null;
		
		try {
			// Settings are read here, not in initialize, so a missing URL surfaces as a connection
			// failure. An SQLException is printed and rethrown as AppException carrying the URL.
			conn = DriverManager.getConnection(dbURL, dbUser, dbPass);	  
		}catch(SQLException se) {
			se.printStackTrace();
			throw new AppException("Cannot get connection : "+dbURL);
		}
		
		return conn;
	}

	/**
	 * Closes a connection that has dropped and returns a new one with auto-commit off.
	 */
	protected final Connection reconnect(Connection dropped) throws Exception {
		// Errors from closing the dropped connection are ignored so that a replacement can still
		// be opened.
		try { dropped.close(); } catch (Exception e) { }
		Connection conn = getConnection();
		// Auto-commit is off, so the caller must commit or roll back its own work.
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * 파일의 이름을 바꾸다.
	 */
	protected final void rename(String name) {
		// For a.dat with TODAY 0305 at 12:00:01, the target is a.dat.0305_120001.tmp.
		String dest = name + "." + TODAY + "_" + StringUtil.getDate("HHmmss")+".tmp";
		
		this.rename(name, dest);
	}

	/**
	 * 파일의 이름을 바꾸다.
	 * @param src
	 * @param dest
	 */
	protected final void rename(String src, String dest) {
		File sFile = new File(src);
		File tFile = new File(dest);
			
		// An existing target is first moved aside under its own longer timestamped name, so
		// renameTo does not collide with it.
		if (tFile.isFile()) {
			rename(dest);
		}
					
		// A failed renameTo is silent. The success message goes straight to logger and bypasses
		// the level filter.
		if(sFile.renameTo(tFile)) {
					logger.logInfo("File is renamed : " + dest);
		}
	}
	
	/**
	 * 운영 환경에 따라서 로그를 출력한다.
	 * <ul>
	 * <li>입력 파라미터 : logLevle
	 * <li>LOGLEVEL_ERROR = 1
	 * <li>LOGLEVEL_WARN  = 2
	 * <li>LOGLEVEL_INFO  = 3
	 * <li>LOGLEVEL_DEBUG = 4
	 * </ul>
	 */
	protected final void logDebug(String message) {
		// Levels run from 1 for error to 4 for debug. A message passes when the configured level
		// is at least its own, so level 2 lets only warnings and failures through.
		if (this.logLevel >= Constant.LOGLEVEL_DEBUG) {
			logger.logDebug(message);
		}
	}
	/**
	 * Exception overloads write stack traces through logTrace at the same thresholds as their
	 * message counterparts.
	 */
	protected final void logDebug(Exception ex) {
		if (this.logLevel >= Constant.LOGLEVEL_DEBUG) {
			logger.logTrace(ex);
		}
	}
	protected final void logInfo(String message) {
		if (this.logLevel >= Constant.LOGLEVEL_INFO) {
			logger.logInfo(message);
		}
	}
	protected final void logWarn(String message) {
		if (this.logLevel >= Constant.LOGLEVEL_WARN) {
			logger.logWarn(message);
		}
	}
	protected final void logWarn(Exception ex) {
		if (this.logLevel >= Constant.LOGLEVEL_WARN) {
			logger.logTrace(ex);
		}
	}
	protected final void logFail(String message) {
		if (this.logLevel >= Constant.LOGLEVEL_ERROR) {
			logger.logFail(message);
		}
	}
	protected final void logFail(Exception ex) {
		if (this.logLevel >= Constant.LOGLEVEL_ERROR) {
			logger.logTrace(ex);
		}
	}
}
