package center.data;

import center.dao.CenterTransDAO;

import com.resources.data.Info;
import com.util.Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

/**
 * One ApplyDataMain pass (its real startup() in a daemon thread) over files registered beforehand
 * as received rows (R, Y, '0'), with the shipped conf/batch.conf pointed at an in-memory database.
 */
class BankFilePass {
	final Connection conn;
	final Properties config = new Properties();
	final File dir;

	BankFilePass(String dbName) throws Exception {
		// Each pass writes into its own temp directory. file.dir and free.dir get a trailing '/'
		// because file names are appended to them.
		dir = Files.createTempDirectory(dbName).toFile();
		config.load("conf/batch.conf");
		config.setProperty("file.dir", dir.getPath() + "/");
		config.setProperty("free.dir", dir.getPath() + "/");
		config.setProperty("db.url", standin.TestDb.newUrl());
		// The test's own connection to the same database, used to register files and read results.
		conn = DriverManager.getConnection(config.getProperty("db.url"), "sa", "");
	}

	/** Writes the records back to back as one file and registers it as a received file of the kind. */
	void register(String kind, String name, byte[]... records) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			for (byte[] r : records) out.write(r);
		}
		Info his = new Info();
		his.setString("FILE_KIND_ID", kind);
		his.setString("FORMAT_DATE", "20240115");
		his.setString("FARE_OFFICE_ID", "TM");
		// R, Y and '0' make the row a received file waiting to be applied. Files are applied in
		// the order they are registered.
		his.setString("FILE_TRANS_KBN", "R");
		his.setString("FILE_TRANS_YN", "Y");
		his.setString("DATA_PROCESS_KBN", "0");
		his.setString("DIR_NAME", dir.getPath() + "/");
		his.setString("FILE_NAME", name);
		his.setString("CREATER", "TEST");
		new CenterTransDAO(conn).insertRecvFileInfo(his);
	}

	/** Starts ApplyDataMain and waits (at most 30 s) until no registered row is left at '0'. */
	void run() throws Exception {
		// Daemon, so a startup() that never returns does not keep the JVM alive.
		Thread t = new Thread(() -> new ApplyDataMain(config).startup());
		t.setDaemon(true);
		t.start();
		// Polls every 100 ms, up to 300 times. On timeout it returns without failing, and the
		// status asserts catch it.
		for (int i = 0; i < 300 && !"0".equals(one("select count(*) from FILE_TRANS_HISTORY where DATA_PROCESS_KBN = '0'")); i++)
			Thread.sleep(100);
	}

	String status(String name) throws Exception {
		return one("select DATA_PROCESS_KBN from FILE_TRANS_HISTORY where FILE_NAME = '" + name + "'");
	}

	/** First column of the first row, trimmed, or null. */
	String one(String sql) throws Exception {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Null when there is no row or the first column is NULL.
			return rs.next() && rs.getString(1) != null ? rs.getString(1).trim() : null;
		}
	}

	void exec(String sql) throws Exception {
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	/** A fixed-length record of spaces with each value put at its byte offset (platform charset). */
	static byte[] rec(int len, Object... offsetAndValue) {
		byte[] b = new byte[len];
		Arrays.fill(b, (byte) ' ');
		// Pairs are written in order, so a later pair overwrites an earlier one. Offsets count
		// bytes in the platform charset, and a value running past len throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < offsetAndValue.length; i += 2) {
			byte[] v = ((String) offsetAndValue[i + 1]).getBytes();
			System.arraycopy(v, 0, b, (Integer) offsetAndValue[i], v.length);
		}
		return b;
	}
}
