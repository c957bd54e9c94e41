/*
 * Calls applyData on the five record classes with fixed-width records built by rec, then checks
 * the stored rows. Each test gets a new database URL and two connections: conn, with auto-commit
 * off, goes to applyData, and check reads separately, so a row found through row() has been
 * committed. The last test cuts each record one character short and expects
 * IndexOutOfBoundsException with nothing stored.
 */
package center.online.process;

import static org.junit.Assert.*;

import com.util.Log4JLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.TestDb;

public class OnlineProcessTest {
	// 필드 폭: 각 처리 클래스의 getItem 순서 그대로
	static final int[] ADJUST   = {6,2,2,4,2,2,6,6, 5,5,5,5,5,5,5,5,5,5,5,5, 9,9,9,9,9,9,9,9,9,9,9,9, 8,1,1,1,1};
	/**
	 * In the tests, TERMINAL fields 21 and 22, each 3 wide, end up in X_POSITION and Y_POSITION,
	 * and field 29 is a 14-digit timestamp.
	 */
	static final int[] TERMINAL = {6,2,2,4,2,2,6,9,1,2,1,10,2,1,1,20,50,50,6,60,1,3,3,3,3,1,2,24,24,14};
	static final int[] RF_TERM  = {6,2,2,4,2,2,6,9,1,20,1,1,2,10,10,1,1,2,24,24,9,16,10,10,10,3,3,3,10,5,10,10,2,12,10,7};
	static final int[] REPAY    = {6,2,2,4,2,2,6,9,1,2,1,6,20,1,60,1};
	static final int[] DEFAULT  = {6,2,2,4,2,2,6,9,2,2,50,50,20,14,3,3,3,3};

	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	static Log4JLogger logger;
	/**
	 * conn is handed to applyData; check is a second connection on the same URL.
	 */
	Connection conn, check;

	/**
	 * Lets assertShortFails call any record class's applyData through one lambda type.
	 */
	interface Apply { String run(String record) throws Exception; }

	/** 필드 번호, 값 쌍으로 레코드를 만든다. 숫자는 앞을 0 으로, 문자는 뒤를 공백으로 채우고 나머지 필드는 0 이다. */
	static String rec(int[] widths, Object... fields) {
		String[] v = new String[widths.length];
		// Arguments come as index/value pairs; an odd count makes fields[i + 1] throw.
		for (int i = 0; i < fields.length; i += 2) v[(Integer) fields[i]] = (String) fields[i + 1];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < widths.length; i++) {
			String s = v[i] == null ? "0" : v[i];
			// A value of digits only is zero-padded on the left, and anything else, the empty
			// string included, is space-padded on the right: 123456 in a 9-wide field becomes
			// 000123456, and "" in a 3-wide field becomes three spaces. A value longer than its
			// width makes repeat throw IllegalArgumentException.
			String pad = (s.matches("\\d+") ? "0" : " ").repeat(widths[i] - s.length());
			sb.append(s.matches("\\d+") ? pad + s : s + pad);
		}
		// The length is the sum of the widths, for ADJUST 30 + 60 + 108 + 12 = 210 characters.
		return sb.toString();
	}

	/**
	 * Fails unless the query returns at least one row, and leaves the cursor on that first row.
	 */
	ResultSet row(String sql) throws Exception {
		ResultSet rs = check.createStatement().executeQuery(sql);
		assertTrue(sql, rs.next());
		return rs;
	}

	/**
	 * One Log4JLogger writing to online.log in the class folder is shared by every test.
	 */
	@BeforeClass public static void logger() throws Exception {
		logger = new Log4JLogger(tmp.newFile("online.log").getPath());
	}

	@Before public void open() throws Exception {
		String url = TestDb.newUrl();
		conn = DriverManager.getConnection(url, "sa", "");
		conn.setAutoCommit(false);
		check = DriverManager.getConnection(url, "sa", ""); // 커밋된 것만 보인다
	}

	@After public void close() throws Exception {
		conn.close();
		check.close();
	}

	@Test public void fareAdjustInfo() throws Exception {
		// Expects result 000; field 20, 9 wide, holds 123456 and field 31 holds 999, read back as
		// TOTAL_INCOME and REPAY_AMOUNT.
		assertEquals("000", new FareAdjustInfo().applyData(rec(ADJUST, 0, "W00001", 20, "123456", 31, "999",
				32, "20240131", 36, "7"), logger, conn));
		ResultSet rs = row("SELECT TOTAL_INCOME, REPAY_AMOUNT, INCOME_DATE, OTHER_SEQNO FROM FARE_ADJUST_INFO WHERE WORKER_ID = 'W00001'");
		assertEquals(123456, rs.getInt(1));
		assertEquals(999, rs.getInt(2));
		assertEquals("20240131", rs.getString(3));
		assertEquals("7", rs.getString(4));
	}

	@Test public void fareTerminalInfoStoresBlankCoordinateAsNull() throws Exception {
		// Field 21 is "", which rec fills with three spaces, so X_POSITION is expected null; field
		// 22 becomes 045 and reads back as 45.
		assertEquals("000", new FareTerminalInfo().applyData(rec(TERMINAL, 0, "W00001", 11, "1500", 15, "12GA3456",
				21, "", 22, "45", 28, "TAG2", 29, "20240131235959"), logger, conn));
		ResultSet rs = row("SELECT LEVY_AMOUNT, CAR_NO, X_POSITION, Y_POSITION, RFID_TAG2, TO_CHAR(READING_DATE, 'yyyymmddhh24miss')"
				+ " FROM FARE_TERMINAL_INFO WHERE WORKER_ID = 'W00001'");
		assertEquals(1500, rs.getInt(1));
		assertEquals("12GA3456", rs.getString(2));
		assertNull(rs.getObject(3));
		assertEquals(45, rs.getInt(4));
		// Trimmed because the 24-wide tag field is space-padded by rec.
		assertEquals("TAG2", rs.getString(5).trim());
		assertEquals("20240131235959", rs.getString(6));
	}

	@Test public void rfTerminalInfo() throws Exception {
		assertEquals("000", new RFTerminalInfo().applyData(rec(RF_TERM, 0, "W00001", 9, "CARD1", 13, "1500", 14, "8500",
				18, "TAG1", 30, "77000", 35, "ISS0001"), logger, conn));
		ResultSet rs = row("SELECT CARD_NO, LEVY_AMOUNT, REMAIND_AMOUNT, RFID_TAG1, SAM_TOT_AMOUNT, ISSUE_ID"
				+ " FROM RF_TERMINAL_INFO WHERE WORKER_ID = 'W00001'");
		// Field 9 is 20 wide, so CARD1 arrives space-padded and is trimmed.
		assertEquals("CARD1", rs.getString(1).trim());
		assertEquals(1500, rs.getInt(2));
		assertEquals(8500, rs.getInt(3));
		assertEquals("TAG1", rs.getString(4));
		assertEquals(77000, rs.getInt(5));
		assertEquals("ISS0001", rs.getString(6));
	}

	@Test public void rfRepayInfo() throws Exception {
		assertEquals("000", new RFRepayInfo().applyData(rec(REPAY, 0, "W00001", 11, "1500", 12, "12GA3456", 15, "1"),
				logger, conn));
		ResultSet rs = row("SELECT LEVY_AMOUNT, CAR_NO, C_REPAY_KBN FROM RF_REPAY_INFO WHERE WORKER_ID = 'W00001'");
		assertEquals(1500, rs.getInt(1));
		assertEquals("12GA3456", rs.getString(2));
		assertEquals("1", rs.getString(3));
	}

	@Test public void defaultFareReadInfoStoresBlankLengthAsNull() throws Exception {
		// Field 14 becomes 012 and reads back as X_POSITION 12; field 17 is blank, so SERO_LEN is
		// expected null.
		assertEquals("000", new DefaultFareReadInfo().applyData(rec(DEFAULT, 0, "W00001", 12, "12GA3456",
				13, "20240131235959", 14, "12", 17, ""), logger, conn));
		ResultSet rs = row("SELECT CAR_NO, TO_CHAR(READING_DATE, 'yyyymmddhh24miss'), X_POSITION, SERO_LEN"
				+ " FROM DEFAULT_FARE_READ_INFO WHERE WORKER_ID = 'W00001'");
		assertEquals("12GA3456", rs.getString(1));
		assertEquals("20240131235959", rs.getString(2));
		assertEquals(12, rs.getInt(3));
		assertNull(rs.getObject(4));
	}

	/**
	 * The expected IndexOutOfBoundsException also covers StringIndexOutOfBoundsException. The
	 * count goes through check and expects zero rows.
	 */
	void assertShortFails(String table, String r, Apply apply) throws Exception {
		try {
			apply.run(r.substring(0, r.length() - 1));
			fail(table + " took a short record");
		} catch (IndexOutOfBoundsException expected) {
		}
		assertEquals(table, 0, row("SELECT COUNT(*) FROM " + table).getInt(1));
	}

	/**
	 * The terminal and default records carry a 14-digit time in their timestamp field; the others
	 * leave every field at its zero default.
	 */
	@Test public void recordOneByteShortFailsAndCommitsNothing() throws Exception {
		assertShortFails("FARE_ADJUST_INFO", rec(ADJUST), r -> new FareAdjustInfo().applyData(r, logger, conn));
		assertShortFails("FARE_TERMINAL_INFO", rec(TERMINAL, 29, "20240131235959"), r -> new FareTerminalInfo().applyData(r, logger, conn));
		assertShortFails("RF_TERMINAL_INFO", rec(RF_TERM), r -> new RFTerminalInfo().applyData(r, logger, conn));
		assertShortFails("RF_REPAY_INFO", rec(REPAY), r -> new RFRepayInfo().applyData(r, logger, conn));
		assertShortFails("DEFAULT_FARE_READ_INFO", rec(DEFAULT, 13, "20240131235959"), r -> new DefaultFareReadInfo().applyData(r, logger, conn));
	}
}
