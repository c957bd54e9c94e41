/*
 * Runs the transfer daemons and clients named in the class Javadoc and checks the files they move
 * and the rows they write in FILE_TRANS_HISTORY, FILE_TRANS_INFO, OFFICE_TRANS_INFO and
 * CARD_TRANS_LOG_INFO. setUp gives each test six loopback ports, per-organisation directories and
 * one database URL shared by the test's connection and the daemons. Listening daemons start
 * through startServer, which waits until the port accepts, before the clients that connect to
 * them. Results are polled with waitRow because the daemons run on their own threads.
 * sendToScriptedPeer instead drives one sendFile call against a hand-written peer to test resends
 * and offsets.
 */
package center.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.SWSystemStandIn.read;
import static standin.SWSystemStandIn.write;

import center.dao.CenterTransDAO;
import center.dao.VanTransDAO;

import com.util.Properties;
import com.util.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SWSystemStandIn;
import standin.TestDb;

/**
 * The eight center.transfer daemons, each through its own startup() in a daemon thread against its
 * peer on loopback (ports 20000-20499), on an in-memory stand-in database. Blocks are 1000 bytes
 * (REC_LEN 100 x REC_CNT 10) and 10 records, so a 25000-byte file takes three blocks.
 */
public class TransferDaemonsTest {
	/**
	 * Static, so successive tests take successive blocks of six: base for TM, +1 and +2 for SW, +3
	 * TN_01, +4 TN_03 and +5 the scripted peer.
	 */
	private static final AtomicInteger PORTS = new AtomicInteger(20000);
	/**
	 * Taken once at class load; received files are expected in a directory with this name.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The test's own connection for sql and row; the daemons are given the same URL through
	 * db.url.
	 */
	private Connection db;
	private Properties conf = new Properties();
	/**
	 * Written into FILE_DIR of every FILE_KIND_CODE_INFO row; received files are expected under
	 * it.
	 */
	private String fileDir;
	private int port;

	@Before
	public void setUp() throws Exception {
		String url = TestDb.newUrl();
		db = DriverManager.getConnection(url, "sa", "");
		// TM uses one port both ways, SW connects to port+1 and listens on port+2.
		port = PORTS.getAndAdd(6);
		org("TM", port, port);
		org("SW", port + 1, port + 2);
		org("TN_01", port + 3, port + 3);
		org("TN_03", port + 4, port + 4);
		conf.setProperty("TN_01.office", "01");
		conf.setProperty("TN_03.office", "03");
		for (String key : new String[] {"card.recv", "rfdata.recv", "dotr.dir", "rfdata.send", "file.dir"}) {
			conf.setProperty(key, dir(key));
		}
		conf.setProperty("db.driver", "standin.OracleStandInDriver");
		conf.setProperty("db.url", url);
		conf.setProperty("db.user", "sa");
		conf.setProperty("db.password", "");
		fileDir = dir("kind");
		// No WHERE clause, so every file kind points at fileDir.
		sql("UPDATE FILE_KIND_CODE_INFO SET FILE_DIR = ?", fileDir);
	}

	@Test
	public void tmSendClientAndRecvServer() throws Exception {
		String out = dir("out");
		// Random files of 25000 and 3000 bytes, each given a send-pending history row for office
		// TM.
		File wk = file(out, "WKSF0101", 25000);
		File ty = file(out, "TYSF0101", 3000);
		history("WK", "TM", out, "WKSF0101");
		history("TY", "TM", out, "TYSF0101");
		// The receiver accepts before the client starts, so the client's first connection can
		// succeed.
		startServer(() -> new TMRecvServer(conf).startup(), port);
		start(() -> new TMSendClient(conf).startup());

		// Waits for TY's send row to reach 'Y' and '9', then reads WK's send row without waiting.
		waitRow("Y|9", "SELECT FILE_TRANS_YN, DATA_PROCESS_KBN FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'TYSF0101' AND FILE_TRANS_KBN = 'S'");
		assertEquals("Y|9", row("SELECT FILE_TRANS_YN, DATA_PROCESS_KBN FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WKSF0101' AND FILE_TRANS_KBN = 'S'"));
		// Both files are expected under TM.data in today's directory; the trailing separator
		// matches the stored DIR_NAME.
		String dated = conf.getProperty("TM.data") + TODAY + File.separator;
		assertBytes(wk, new File(dated, "WKSF0101"));
		assertBytes(ty, new File(dated, "TYSF0101"));
		// WK is relayed: its history row is done ('9') and it is queued for offices 01 and 03
		assertEquals("TM|Y|9|" + dated, row("SELECT FARE_OFFICE_ID, FILE_TRANS_YN, DATA_PROCESS_KBN, DIR_NAME FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WKSF0101' AND FILE_TRANS_KBN = 'R'"));
		assertEquals("1|" + dated + "|R", row("SELECT DATA_SEQNO, DIR_NAME, DATA_PROCESS_KBN FROM FILE_TRANS_INFO WHERE FILE_NAME = 'WKSF0101'"));
		// LISTAGG joins office id and state per row in office order; 01R,03R means one 'R' row
		// each for offices 01 and 03.
		assertEquals("01R,03R", row("SELECT LISTAGG(FARE_OFFICE_ID || DATA_PROCESS_KBN, ',') WITHIN GROUP (ORDER BY FARE_OFFICE_ID) FROM OFFICE_TRANS_INFO WHERE FILE_KIND_ID = 'WK' AND DATA_SEQNO = 1"));
		// TY is not relayed: its row waits for ApplyDataMain ('0')
		assertEquals("TM|Y|0|" + dated, row("SELECT FARE_OFFICE_ID, FILE_TRANS_YN, DATA_PROCESS_KBN, DIR_NAME FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'TYSF0101' AND FILE_TRANS_KBN = 'R'"));
	}

	@Test
	public void tmResumesAfterWhatTheReceiverHoldsAndStopsWhenItHoldsAll() throws Exception {
		String out = dir("out");
		String recv = conf.getProperty("TM.recv");
		// TM.recv already holds the first 7500 of WK's 25000 bytes and all 5000 bytes of WL.
		File part = file(out, "WKSF0102", 25000);
		Files.write(new File(recv, "WKSF0102").toPath(), Arrays.copyOf(Files.readAllBytes(part.toPath()), 7500));
		File whole = file(out, "WLSF0102", 5000);
		Files.copy(whole.toPath(), new File(recv, "WLSF0102").toPath());
		history("WK", "TM", out, "WKSF0102");
		history("WL", "TM", out, "WLSF0102");
		startServer(() -> new TMRecvServer(conf).startup(), port);
		start(() -> new TMSendClient(conf).startup());

		// 0640 carries the 7500 bytes held: only the rest is sent and appended
		waitRow("Y|2", "SELECT FILE_TRANS_YN, DATA_PROCESS_KBN FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WLSF0102'");
		assertEquals("Y|9", row("SELECT FILE_TRANS_YN, DATA_PROCESS_KBN FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WKSF0102' AND FILE_TRANS_KBN = 'S'"));
		// The dated copy must equal the whole file, so the remaining 17500 bytes follow the 7500
		// held.
		assertBytes(part, new File(conf.getProperty("TM.data") + TODAY, "WKSF0102"));
		// 630: the receiver already holds all of WL, nothing is sent or registered
		assertBytes(whole, new File(recv, "WLSF0102"));
	}

	@Test
	public void tmSendFileReturns4ForAnEmptyFileAnd1ForAMissingOne() throws Exception {
		String out = dir("out");
		TMSendClient client = new TMSendClient(conf);
		// No peer runs in this test; the empty file gives 4 and the missing one 1.
		assertEquals(4, client.sendFile(file(out, "WKSF0103", 0)));
		assertEquals(1, client.sendFile(new File(out, "WKSF0104")));
	}

	@Test
	public void tmSendClientLogsInWithTheTmUserAndPasswordSettings() throws Exception {
		conf.setProperty("TM.user", "OTHERUSR");
		conf.setProperty("TM.password", "OTHERPW");
		// The expected 81 characters end with code 004, the user padded to 20 and the password
		// padded to 16.
		String fail = new TMSendClient(conf).CMDFAIL("800");
		assertEquals(4 + 77, fail.length());
		assertTrue(fail, fail.endsWith("004" + "OTHERUSR            " + "OTHERPW         "));
	}

	@Test
	public void tmSendClientGetsAFreshConnectionWhenItsOwnDrops() throws Exception {
		TMSendClient client = new TMSendClient(conf);
		// Shortens the client's two waits to 200 ms so its retry loop turns quickly.
		client.SLEEP_05_MIN = client.SLEEP_10_MIN = 200;
		start(client::startup);
		// More than one session means the client has opened its own besides the test's.
		waitFor(() -> Integer.parseInt(row("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) > 1);
		// Ends every session except the test's own, dropping the client's connection before any
		// file is queued.
		row("SELECT ABORT_SESSION(SESSION_ID) FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()");
		String out = dir("out");
		File wk = file(out, "WKSF0105", 3000);
		history("WK", "TM", out, "WKSF0105");
		// The transfer below is expected to complete over a new connection.
		startServer(() -> new TMRecvServer(conf).startup(), port);

		waitRow("Y|9", "SELECT FILE_TRANS_YN, DATA_PROCESS_KBN FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WKSF0105' AND FILE_TRANS_KBN = 'S'");
		assertBytes(wk, new File(conf.getProperty("TM.data") + TODAY, "WKSF0105"));
	}

	@Test
	public void getNextSeqGivesConcurrentTransactionsDifferentNumbers() throws Exception {
		// Runs twice: CenterTransDAO first and VanTransDAO second, then the reverse.
		for (boolean vanSecond : new boolean[] {true, false}) {
			try (Connection a = DriverManager.getConnection(conf.getProperty("db.url"), "sa", "");
					Connection b = DriverManager.getConnection(conf.getProperty("db.url"), "sa", "")) {
				// With auto-commit off, a's number stays uncommitted while b asks.
				a.setAutoCommit(false);
				b.setAutoCommit(false);
				long first = vanSecond ? new CenterTransDAO(a).getNextSeq("WK") : new VanTransDAO(a).getNextSeq("WK");
				// b asks on another thread and gets half a second before a commits.
				FutureTask<Long> second = new FutureTask<>(() -> vanSecond ? new VanTransDAO(b).getNextSeq("WK") : new CenterTransDAO(b).getNextSeq("WK"));
				start(second);
				Thread.sleep(500);
				a.commit();
				// Whichever DAO goes first, b must receive first + 1 rather than the same number.
				assertEquals(first + 1, (long) second.get(10, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	public void tnSendClientsAndRecvServers() throws Exception {
		String out = dir("out");
		File[] files = {file(out, "WK_01_relay.dat", 25000), file(out, "WK_03_relay.dat", 12000)};
		String[] offices = {"01", "03"};
		for (int i = 0; i < 2; i++) {
			// YEAR, MONTH and DAY are today's yyyyMMdd split 4/2/2; DATA_SEQNO is 1, then 2.
			Object[] key = {"WK", TODAY.substring(0, 4), TODAY.substring(4, 6), TODAY.substring(6), i + 1};
			// A relay entry with FILE_TRANS_YN '1' and state 'R' pointing at the file in out.
			sql("INSERT INTO FILE_TRANS_INFO (FILE_KIND_ID, YEAR, MONTH, DAY, DATA_SEQNO, FILE_TRANS_YN, DIR_NAME, FILE_NAME, DATA_PROCESS_KBN, CREATE_DATE)"
					+ " VALUES (?, ?, ?, ?, ?, '1', ?, ?, 'R', SYSDATE)", key[0], key[1], key[2], key[3], key[4], out, files[i].getName());
			// The matching OFFICE_TRANS_INFO row in state 'R', one per office.
			sql("INSERT INTO OFFICE_TRANS_INFO (FILE_KIND_ID, YEAR, MONTH, DAY, DATA_SEQNO, FARE_OFFICE_ID, DATA_PROCESS_KBN, CREATE_DATE)"
					+ " VALUES (?, ?, ?, ?, ?, ?, 'R', SYSDATE)", key[0], key[1], key[2], key[3], key[4], offices[i]);
		}
		startServer(() -> new TNRecvServer01(conf).startup(), port + 3);
		startServer(() -> new TNRecvServer03(conf).startup(), port + 4);
		start(() -> new TNSendClient01(conf).startup());
		start(() -> new TNSendClient03(conf).startup());

		for (int i = 0; i < 2; i++) {
			String name = files[i].getName();
			// The receiving side records 'R', 'Y', '0' with today's directory under fileDir.
			waitRow("R|Y|0|" + fileDir + TODAY + File.separator, "SELECT FILE_TRANS_KBN, FILE_TRANS_YN, DATA_PROCESS_KBN, DIR_NAME FROM FILE_TRANS_HISTORY WHERE FARE_OFFICE_ID = ? AND FILE_NAME = ?", offices[i], name);
			// The sending side is expected to mark its OFFICE_TRANS_INFO row 'S' and log the file
			// name with status 'C'.
			waitRow("S", "SELECT DATA_PROCESS_KBN FROM OFFICE_TRANS_INFO WHERE FARE_OFFICE_ID = ?", offices[i]);
			assertEquals(name + "|C", row("SELECT T_FILE_NAME, C_STATUS FROM CARD_TRANS_LOG_INFO WHERE FARE_OFFICE_ID = ?", offices[i]));
			assertBytes(files[i], new File(fileDir + TODAY, name));
		}
	}

	@Test
	public void swSendClientUploadsToTheSwSystem() throws Exception {
		String out = dir("out");
		String store = dir("sw-store");
		File wu = file(out, "WUSW0101", 25000);
		history("WU", "SW", out, "WUSW0101");
		// SWSystemStandIn.main reads its settings from a file, so conf is written out first; it
		// receives into store and pushes from sw-push.
		File confFile = tmp.newFile("ftp.conf");
		try (FileOutputStream fos = new FileOutputStream(confFile)) {
			conf.store(fos, null);
		}
		// startServer waits for port+1, SW.port; a checked exception from main ends the thread as
		// a RuntimeException.
		startServer(() -> {
			try {
				SWSystemStandIn.main(new String[] {confFile.getPath(), store, dir("sw-push")});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, port + 1);
		start(() -> new SWSendClient(conf).startup());

		waitRow("Y", "SELECT FILE_TRANS_YN FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WUSW0101'");
		assertBytes(wu, new File(store, "WUSW0101"));
	}

	@Test
	public void swRecvClientFilesEachFileOfASession() throws Exception {
		String push = dir("sw-push");
		File wk = file(push, "WKSW0102", 25000);
		File ty = file(push, "TYSW0102", 3000);
		// The test listens on SW.local, port+2, where SWRecvClient is expected to connect; accept
		// gives up after 20 seconds.
		try (ServerSocket sw = new ServerSocket(port + 2)) {
			sw.setSoTimeout(20000);
			start(() -> new SWRecvClient(conf).startup());
			try (Socket socket = sw.accept()) {
				new SWSystemStandIn(conf, dir("sw-store"), push).session(new DataInputStream(socket.getInputStream()), socket.getOutputStream(), wk, ty);
			}
		}

		String dated = fileDir + TODAY + File.separator;
		// TY is filed directly under fileDir with state '0'; WK goes to the dated directory, is
		// marked '9' and is queued for both offices.
		waitRow("SW|R|Y|0|" + fileDir, "SELECT FARE_OFFICE_ID, FILE_TRANS_KBN, FILE_TRANS_YN, DATA_PROCESS_KBN, DIR_NAME FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'TYSW0102'");
		assertBytes(ty, new File(fileDir, "TYSW0102"));
		assertBytes(wk, new File(dated, "WKSW0102"));
		assertEquals("SW|R|Y|9|" + dated, row("SELECT FARE_OFFICE_ID, FILE_TRANS_KBN, FILE_TRANS_YN, DATA_PROCESS_KBN, DIR_NAME FROM FILE_TRANS_HISTORY WHERE FILE_NAME = 'WKSW0102'"));
		assertEquals("1|" + dated, row("SELECT DATA_SEQNO, DIR_NAME FROM FILE_TRANS_INFO WHERE FILE_NAME = 'WKSW0102'"));
		assertEquals("01R,03R", row("SELECT LISTAGG(FARE_OFFICE_ID || DATA_PROCESS_KBN, ',') WITHIN GROUP (ORDER BY FARE_OFFICE_ID) FROM OFFICE_TRANS_INFO WHERE FILE_KIND_ID = 'WK' AND DATA_SEQNO = 1"));
	}

	@Test
	public void aRecordReportedMissingIn0300IsResentByItsNumber() throws Exception {
		// 250 bytes at 100-byte records and one record a message give three data messages.
		File f = file(dir("out"), "WKGAP001", 250);
		byte[] data = Files.readAllBytes(f.toPath());
		for (CommClient c : new CommClient[] {new TNSendClient01(conf), new TNSendClient03(conf), new SWSendClient(conf)}) {
			sendToScriptedPeer(c, f, 1, 10, (in, out) -> {
				for (int i = 0; i < 3; i++) {
					// Each data message begins with a 39-byte header whose last four characters
					// give the length of the data that follows.
					in.readFully(new byte[Integer.parseInt(read(in, 39).substring(35))]);
				}
				read(in, 35);
				// Answers the block with a ten-flag map whose second flag is '0'.
				write(out, "FTP        0300RCWK      000" + "0001003001" + "1011111111");
				String resent = read(in, 39);
				byte[] record = new byte[Integer.parseInt(resent.substring(35))];
				in.readFully(record);
				// The resend is a 0310 message numbered 002 carrying bytes 100 to 199.
				assertEquals(c.getClass().getSimpleName(), "0310|002", resent.substring(11, 15) + "|" + resent.substring(32, 35));
				assertArrayEquals(Arrays.copyOfRange(data, 100, 200), record);
				read(in, 35);
				// Every flag set accepts the block; the 77-byte message then read ends the file.
				write(out, "FTP        0300RCWK      000" + "0001003000" + "1111111111");
				read(in, 77);
			});
		}
	}

	@Test
	public void aBlockPastTwoGigabytesStartsAtItsTrueOffset() throws Exception {
		// Only 250 bytes, so block 1 holds everything and block 2 lies past the end.
		File f = file(dir("out"), "WKBIG001", 250);
		for (CommClient c : new CommClient[] {new TNSendClient01(conf), new TNSendClient03(conf), new SWSendClient(conf)}) {
			// 240000 records of 9000 bytes a block: block 2 starts at 2,160,000,000, past the int range
			sendToScriptedPeer(c, f, 90, 240000, (in, out) -> {
				in.readFully(new byte[Integer.parseInt(read(in, 39).substring(35))]);
				read(in, 35);
				// Flags only the first message, with 239999 spaces filling the 240000-flag map.
				write(out, "FTP        0300RCWK      000" + "0001001000" + "1" + StringUtil.getString(' ', 240000 - 1));
				// block 2 lies past the 250-byte file: the sender ends the file (003), then the session
				assertEquals(c.getClass().getSimpleName(), "003", read(in, 77).substring(38, 41));
			});
		}
	}

	/** What a scripted peer says between the 0640 answer and the file's end message (which the script reads). */
	private interface PeerScript {
		void talk(DataInputStream in, OutputStream out) throws Exception;
	}

	/**
	 * Runs c.sendFile(f) (100-byte records, nDataCount a message, nSequenceCount a block) against a
	 * peer that opens the session and the file, lets script talk the blocks, then closes the file
	 * and the session; the send must end with 0.
	 */
	private void sendToScriptedPeer(CommClient c, File f, int nDataCount, int nSequenceCount, PeerScript script) throws Exception {
		// File names in the open-file message are 8 wide for SWSendClient and 40 for the TN
		// clients.
		int nNameWidth = c instanceof SWSendClient ? 8 : 40;
		c.nDataSize = 100;
		c.nDataCount = nDataCount;
		c.nSequenceCount = nSequenceCount;
		c.sFileCode = "WK      ";
		c.sFileName = f.getName();
		// The client end of a loopback pair on port+5 becomes c.reader and c.writer; peer is the
		// other end.
		try (ServerSocket server = new ServerSocket(port + 5); Socket socket = new Socket("127.0.0.1", port + 5); Socket peer = server.accept()) {
			peer.setSoTimeout(10000);
			c.reader = socket.getInputStream();
			c.writer = socket.getOutputStream();
			// sendFile is found on the client's class by reflection and runs on another thread
			// while the peer answers here; its exceptions come back wrapped from send.get.
			FutureTask<Object> send = new FutureTask<>(() -> c.getClass().getMethod("sendFile", File.class).invoke(c, f));
			start(send);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			OutputStream out = peer.getOutputStream();
			// A 77-character 0610 success reply, sent after session open, after the script and
			// after session close.
			String ok = "FTP        0610RC        000" + StringUtil.getString(' ', 49);
			read(in, 77);
			write(out, ok);
			read(in, 44 + nNameWidth);
			// 0640 with a blank name, twelve zero digits and a 4-digit message size of 100 ×
			// nDataCount, e.g. 0100 for one record and 9000 for 90.
			write(out, "FTP        0640RCWK      000" + StringUtil.getString(' ', nNameWidth) + "000000000000" + String.format("%04d", 100 * nDataCount));
			script.talk(in, out);
			write(out, ok);
			read(in, 77);
			write(out, ok);
			// sendFile must return 0 within 10 seconds.
			assertEquals(0, send.get(10, TimeUnit.SECONDS));
		}
	}

	/**
	 * Per-organisation keys: data, send and recv directories, peer address and port, local port
	 * and level 1.
	 */
	private void org(String org, int nPort, int nLocal) {
		conf.setProperty(org + ".data", dir(org));
		conf.setProperty(org + ".send", dir(org + "/send"));
		conf.setProperty(org + ".recv", dir(org + "/recv"));
		conf.setProperty(org + ".addr", "127.0.0.1");
		conf.setProperty(org + ".port", String.valueOf(nPort));
		conf.setProperty(org + ".local", String.valueOf(nLocal));
		conf.setProperty(org + ".level", "1");
	}

	/**
	 * Returns the path with a trailing separator because callers append names such as TODAY
	 * directly.
	 */
	private String dir(String name) {
		File dir = new File(tmp.getRoot(), name);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	private static File file(String dir, String name, int nSize) throws IOException {
		byte[] data = new byte[nSize];
		// Seeding Random with the size makes the content fixed for a given length.
		new Random(nSize).nextBytes(data);
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * A send-pending row: FILE_TRANS_KBN 'S', FILE_TRANS_YN 'N', DATA_PROCESS_KBN '0', numbered
	 * from FILE_TRANS_SEQ.
	 */
	private void history(String kind, String office, String dir, String name) throws SQLException {
		sql("INSERT INTO FILE_TRANS_HISTORY (SEQ, FILE_KIND_ID, FARE_OFFICE_ID, FILE_TRANS_KBN, FILE_TRANS_YN, DATA_PROCESS_KBN, DIR_NAME, FILE_NAME)"
				+ " VALUES (FILE_TRANS_SEQ.NEXTVAL, ?, ?, 'S', 'N', '0', ?, ?)", kind, office, dir, name);
	}

	private void sql(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}

	/** The first row's columns joined by '|', or null. */
	private String row(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			// Null when no row matches, so waitRow keeps polling.
			if (!rs.next()) return null;
			// A later null column appends as the text null; a null first column makes the
			// StringBuilder constructor throw NullPointerException.
			StringBuilder sb = new StringBuilder(rs.getString(1));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) sb.append('|').append(rs.getString(i));
			return sb.toString();
		}
	}

	/**
	 * Polls until the row matches, then asserts once more so a timeout fails showing the last
	 * value.
	 */
	private void waitRow(String expected, String sql, Object... args) throws Exception {
		waitFor(() -> expected.equals(row(sql, args)));
		assertEquals(expected, row(sql, args));
	}

	/**
	 * Checks every 100 ms for up to 20 seconds and returns quietly when time runs out; callers
	 * assert afterwards.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) Thread.sleep(100);
	}

	/**
	 * Daemon threads let startup() loops that never return end with the test JVM.
	 */
	private static void start(Runnable daemon) {
		Thread thread = new Thread(daemon);
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts a listening daemon and waits until its port accepts (the probe session just fails). */
	private static void startServer(Runnable daemon, int nPort) throws Exception {
		start(daemon);
		waitFor(() -> {
			try (Socket probe = new Socket("127.0.0.1", nPort)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	private static void assertBytes(File expected, File actual) throws IOException {
		// Existence is checked first so a missing file fails naming its path rather than inside
		// readAllBytes.
		assertTrue(actual + " missing", actual.isFile());
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}
}
