/*
 * Abstract base for batch jobs that work on files and a database; subclasses supply execute(). A
 * caller first runs one of the initialize overloads, which loads settings, stamps TODAY and checks
 * the file directory, and then calls execute. The protected helpers give subclasses JDBC
 * connections and cleanup, byte-for-byte copy, delete, timestamped rename, a shell mv and creation
 * of a directory path. TODAY, set once in initialize, is what rename uses for its suffixes.
 */
package com.base;

import com.exception.AppException;
import com.util.Log4JLogger;
import com.util.Properties;
import com.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class FileWorker {
	protected Log4JLogger logger;
	protected Properties	config;
	protected Connection	conn;
	protected File file;
	protected FileStreamParser inFile, outFile;

	protected int nReadCount;
	protected int nWriteCount;
	protected int nSelectCount;
	protected int nInsertCount;
	protected int nUpdateCount;
	protected int nDeleteCount;
	
	/**
	 * Static, so one value is shared by every FileWorker instance.
	 */
	public static String VanBizNo;

	protected String	funcName;
	protected String	fileDir;
	protected String   serverCode;
	protected String  TODAY;
	protected String	sBaseDate;
	protected String	freeDir;
	
	public void initialize(Properties config, Log4JLogger logger) {
		this.config	 = config;
		this.logger	 = logger;
		// Fixed at initialize time; later renames reuse this date even if the job runs past
		// midnight.
		this.TODAY	 = StringUtil.getDate("yyyyMMdd");							
		this.fileDir = this.config.getProperty("file.dir");
		if(this.fileDir == null) {
			logger.logFail("\u022f\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u05f8\ufffd\ufffd\ufffd \u00e3\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd. : file.dir");
			// Without file.dir the whole JVM stops here with exit status 0, while a missing
			// free.dir below is only logged.
			System.exit(0);
		}
		this.freeDir = this.config.getProperty("free.dir");
		if(this.freeDir == null) {
            logger.logFail("\u022f\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u05f8\ufffd\ufffd\ufffd \u00e3\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd. : free.dir");
        }
		// server.type is optional and stays null when the property is absent.
		this.serverCode = this.config.getProperty("server.type");
	}

	public void initialize(Properties config, Log4JLogger logger, Connection con, File file) {
		this.config	 = config;
		this.logger	 = logger;
		this.conn	 = con;	
		this.file    = file;	
		this.TODAY	 = StringUtil.getDate("yyyyMMdd");							
		this.fileDir = this.config.getProperty("file.dir");
		if(this.fileDir == null) {
			logger.logFail("\u022f\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u05f8\ufffd\ufffd\ufffd \u00e3\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd. : file.dir");
			System.exit(0);
		}
		this.freeDir = this.config.getProperty("free.dir");
        if(this.freeDir == null) {
            logger.logFail("\u022f\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u05f8\ufffd\ufffd\ufffd \u00e3\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd. : free.dir");
        }
		this.serverCode = this.config.getProperty("server.type");
	}

	public abstract void execute() throws Exception;

	protected final Connection getConnection() throws AppException {
		String url	  = this.config.getProperty("db.url");
		String user   = this.config.getProperty("db.user");
		String password = this.config.getProperty("db.password");
		try {
			// Each call opens a new connection from db.url, db.user and db.password; the caller
			// owns it and releases it through closeDBResource.
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException se) {
			throw new AppException("Cannot get connection : " + url);
		}
	}

	/**
	 * Closes in reverse order of creation, result set, statement, then connection; null arguments
	 * are skipped and each close error is ignored so the later closes still run.
	 */
	protected final void closeDBResource(Connection con, Statement st, ResultSet rs) {
		if (rs != null) {
			try { 
				rs.close(); 
			} catch (Exception e) { }
		}
		if (st != null) {
			try { 
				st.close(); 
			} catch (Exception e) { }
		}
		if (con != null) {
			try { 
				con.close(); 
			} catch (Exception e) { }
		}
	}

	protected final void copy(String src, String dest) throws FileNotFoundException, IOException {
		File srcFile = new File(src);
		File destFile = new File(dest);
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream(new FileInputStream(srcFile));
			// The destination is overwritten, not appended to.
			out = new BufferedOutputStream(new FileOutputStream(destFile, false));

			byte[] buf = new byte[1024];
			int i = 0;
			int len = buf.length;
			// Copies in 1024-byte chunks; read returns the count actually filled, so only i bytes
			// are written each pass until -1 marks end of file.
			while ((i = in.read(buf, 0, len)) != -1) {
				out.write(buf, 0, i);
			}
			out.flush();

			logger.logInfo("File is copied : " + src + " --> " + dest);
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	protected final void delete(String name) {
		if (name == null)
			return;
		File file = new File(name);
		// Directories and paths that do not exist are left alone.
		if (file.isFile()) {
			file.delete();
			logger.logInfo("File is deleted : " + name);
		}
	}

	protected final void rename(String name) {
		// For data.txt this builds data.txt.yyyyMMdd_HHmmss.tmp from TODAY and the current time.
		String destName = name + "." + TODAY + "_" + StringUtil.getDate("HHmmss") + ".tmp";
		rename(name, destName);
	}

	protected final void rename(String src, String dest) {
		File srcFile = new File(src);
		File destFile = new File(dest);
		// An existing destination is first moved aside under a timestamped name, so it is kept
		// rather than replaced; only a successful rename is logged.
		if (destFile.isFile())
			rename(dest);
		if (srcFile.renameTo(destFile))
			logger.logInfo("File is renamed : " + dest);
	}
	
	public final boolean execute( String filePath, String changFilePath) throws Exception  {

        boolean 	result   	 = false;
        Runtime 	cmd   		 = null;	//수행시킬 서브프로그램 객체
        Process 	proc 		 = null;	//exec()메소드의 리턴값은 Process객체
        String 		execCMD	 = "";
        
        cmd      = Runtime.getRuntime();
        execCMD  = "mv "+ filePath + " " + changFilePath;
        proc     = cmd.exec(execCMD);

        // Blocks until mv finishes; the result is true only for exit status 0.
        int exitValue = proc.waitFor();

        if (exitValue == 0) {
        	result = true;
        }else{
        	result = false;
        }        
        return result; 
	}
	
    public boolean checkDirectory    (String sFileDir      ) {
        String[] sTemp = sFileDir.split(java.util.regex.Pattern.quote(File.separator));
        String sCreatDir = "";

        if(sTemp != null) {
            for(int idx=0; idx < sTemp.length ; idx++) {
                // For /a/b on Unix the pieces are "", "a" and "b", giving prefixes /, /a/ and
                // /a/b/, each created if missing.
                sCreatDir += sTemp[idx] + File.separator;
                if(!(new File(sCreatDir)).isDirectory()) {
                    (new File(sCreatDir)).mkdir();
                }
            }          
            return true;
        }
        
        return true;
    }
}
