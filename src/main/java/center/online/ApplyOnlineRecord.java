/*
 * Applies the first line of a record file through a processor class chosen by name. It loads the
 * conf named by -Dbatch.conf and opens a JDBC connection with autocommit off. It then builds
 * center.online.process.<args[0]> with its no-argument constructor, calls that object's
 * applyData(String, Log4JLogger, Connection) by reflection, and prints the result.
 */
package center.online;

import com.util.Log4JLogger;
import com.util.Properties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 예제 : 파일의 첫 레코드 하나를 center.online.process 의 처리 클래스(args[0])로 반영한다.
 * 설정(file.dir, db.*)은 -Dbatch.conf 로 읽는다.
 */
public class ApplyOnlineRecord {

	public static void main(String[] args) throws Exception {
		String sConfFile = System.getProperty("batch.conf");
		if(args.length != 2 || sConfFile == null || sConfFile.equals("")) {
			System.err.println("Command :");
			System.err.println("\tjava -Dbatch.conf=CONFIG_FILE center.online.ApplyOnlineRecord PROCESSOR RECORD_FILE");
			System.exit(1);
		}

		Properties config = new Properties();
		config.load(sConfFile);
		Log4JLogger logger = new Log4JLogger(config.getProperty("file.dir") + "ApplyOnline.log");

		BufferedReader in = new BufferedReader(new FileReader(args[1]));
		// Only the first line is read; an empty file gives null, which is passed on to applyData
		// as it is.
		String sRecord = in.readLine();
		in.close();

		Class.forName(config.getProperty("db.driver"));
		Connection conn = DriverManager.getConnection(config.getProperty("db.url"),
				config.getProperty("db.user"), config.getProperty("db.password"));
		try {
			conn.setAutoCommit(false);
			Object processor = Class.forName("center.online.process." + args[0]).getDeclaredConstructor().newInstance();
			Object result = processor.getClass().getMethod("applyData", String.class, Log4JLogger.class, Connection.class)
					.invoke(processor, sRecord, logger, conn);
			System.out.println(args[0] + " : " + result);
		} finally {
			conn.close();
		}
	}
}
