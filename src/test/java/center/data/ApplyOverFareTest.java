/*
 * Runs ApplyDataMain once over files for six workers registered through BankFilePass, then checks
 * the status '9' and the resulting rows. Where a worker updates or replaces, a second file reuses
 * the first file's key with new values. The assertions then expect a single row holding the second
 * file's values.
 */
package center.data;

import static center.data.BankFilePass.rec;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ApplyOverFare, ApplyOverCoupon, ApplyRepayInfo, ApplyTaxesInfo, ApplyWrongPayCar and ApplyRfidUse
 * under ApplyDataMain, in one pass: a first file of each and, where the worker has an update or
 * delete path, a second file on the same keys.
 */
public class ApplyOverFareTest {
	private static BankFilePass pass;

	/** Worker 20-26, office, booth, date and work times of the coupon records (30 bytes). */
	private static final String KEY = "012345" + "01" + "05" + "20240115" + "080000" + "160000";

	@BeforeClass
	public static void onePass() throws Exception {
		pass = new BankFilePass("applyOverFare");
		// The two over-fare files differ only in the amount at 128, 01000 then 02000; one
		// OVERFARE_INFO row with 02000 is expected.
		pass.register("1B", "OF_1.dat", overFare("01000"));
		pass.register("1B", "OF_2.dat", overFare("02000"));
		// OC_1 holds head (H), detail (D) and coupon-number (C) records on one KEY. OC_2 resends
		// the head with count 00005 and one detail. The expected head count 5, lone CAR-2 detail
		// and zero coupon-number rows show a resend replacing the children.
		pass.register("B1", "OC_1.dat",
				rec(280, 10, "H", 20, KEY, 50, "00003" + "00001" + "00000" + "00001" + "00000" + "00000"),
				rec(280, 10, "D", 20, KEY, 50, "01", 52, "083000", 58, "1", 59, "00001", 64, "CAR-1", 229, "1", 230, "COUPON-1"),
				rec(280, 10, "C", 20, KEY, 50, "01", 52, "COUPON-1", 72, "0"));
		pass.register("B1", "OC_2.dat",
				rec(280, 10, "H", 20, KEY, 50, "00005" + "00002" + "00000" + "00001" + "00000" + "00000"),
				rec(280, 10, "D", 20, KEY, 50, "02", 52, "090000", 58, "1", 59, "00001", 64, "CAR-2"));
		pass.register("18", "RP_1.dat", repay("001000", "1"));
		// Same repay key with levy 002000 and repay kind 2; the expected row reads 2|2000, with
		// the amount's leading zeros gone.
		pass.register("18", "RP_2.dat", repay("002000", "2"));
		pass.register("1I", "TX_1.dat", rec(150, 10, "D", 20, "01" + "20240115" + "01", 32, "00002", 37, "000005000",
				46, "202401", 52, "654321", 58, "TAXMAN"));
		pass.register("2D", "CO_1.dat", carOwner("SEOUL 1"));
		pass.register("2D", "CO_2.dat", carOwner("BUSAN 2"));
		// These records use BankFilePass.rec directly, so the letters H, D and T sit at offset 0
		// rather than 10, and the header's date follows H.
		pass.register("53", "RU_1.dat",
				rec(84, 0, "H20240115"),
				rec(84, 0, "D", 1, "012345" + "01" + "05" + "20240115" + "080000", 25, "000000007", 34, "71", 36, "TAG-A", 60, "TAG-B"),
				rec(84, 0, "T"));
		pass.run();
	}

	/** Worker number 20-24 and office 24-26 make the worker id; RESIDENT_DATE (113) is yyyymmdd. */
	private static byte[] overFare(String amount) {
		// Worker number 2345 at 20 and office 01 at 24 give the worker id 012345 that the
		// assertions look up.
		return rec(280, 10, "D", 20, "2345", 24, "01" + "05" + "20240115" + "080000" + "160000", 48, "01",
				50, "OWNER", 80, "CAR-9", 100, "R1", 113, "20200101", 121, "000003", 127, "1", 128, amount,
				276, "1", 277, "N");
	}

	private static byte[] repay(String levy, String repayKbn) {
		// The 000000007 at 44 becomes the SEQNO 7 the test queries by, and WORK_TIMES 080000 comes
		// from the key.
		return rec(170, 10, "D", 20, "012345" + "01" + "05" + "20240115" + "080000", 44, "000000007",
				53, "1", 54, "21", 56, "080000", 62, "160000", 68, "I", 69, levy, 75, "CAR-7", 158, repayKbn);
	}

	/** The owner name is Hangul: two bytes a letter in EUC-KR, so the later offsets are bytes. */
	private static byte[] carOwner(String address) {
		// rec encodes with the platform charset, so the name takes six bytes under EUC-KR and nine
		// under UTF-8; either way it ends before offset 50.
		return rec(270, 10, "D", 20, "\ud64d\uae38\ub3d9", 50, "CAR-5", 70, "20200101", 78, "SEDAN",
				118, "8001011234567", 131, "123", 135, "4567", 139, address);
	}

	@Test
	public void overFareInsertedThenUpdated() throws Exception {
		assertEquals("9", pass.status("OF_1.dat"));
		assertEquals("9", pass.status("OF_2.dat"));
		// One row after two files shows the second file updated the row instead of inserting
		// another.
		assertEquals("1", pass.one("select count(*) from OVERFARE_INFO"));
		assertEquals("012345|02000|OWNER", pass.one("select WORKER_ID||'|'||OVERFARE_AMOUNT||'|'||OWNER from OVERFARE_INFO"
				+ " where BOOTH_ID = '05' and YEAR = '2024' and OVERFARE_SEQNO = '01'"));
	}

	@Test
	public void overCouponResendReplacesHeadAndChildren() throws Exception {
		assertEquals("9", pass.status("OC_1.dat"));
		assertEquals("9", pass.status("OC_2.dat"));
		assertEquals("5", pass.one("select OVERCOUPON_COUNT from OVERCOUPON_HEAD_INFO where WORKER_ID = '012345'"));
		assertEquals("1", pass.one("select count(*) from OVERCOUPON_HEAD_INFO"));
		// listagg joins every remaining detail car number, so a CAR-1 left from OC_1 would show
		// here.
		assertEquals("CAR-2", pass.one("select listagg(CAR_NO, ',') from OVERCOUPON_DETAIL_INFO"));
		assertEquals("0", pass.one("select count(*) from OVERCOUPON_NO_INFO"));
	}

	@Test
	public void repayInsertedThenUpdated() throws Exception {
		assertEquals("9", pass.status("RP_2.dat"));
		assertEquals("1", pass.one("select count(*) from RF_REPAY_INFO"));
		assertEquals("2|2000|CAR-7", pass.one("select C_REPAY_KBN||'|'||LEVY_AMOUNT||'|'||CAR_NO from RF_REPAY_INFO"
				+ " where WORKER_ID = '012345' and WORK_TIMES = '080000' and SEQNO = 7"));
	}

	@Test
	public void taxesInserted() throws Exception {
		assertEquals("9", pass.status("TX_1.dat"));
		assertEquals("00002|000005000|TAXMAN", pass.one("select CITY_TAXES_COUNT||'|'||CITY_TAXES_AMONT||'|'||USER_NAME"
				+ " from OVERFARE_TAXES_INFO where FARE_OFFICE_ID = '01' and ENTRY_SEQNO = '01'"));
	}

	@Test
	public void carOwnerInsertedThenUpdated() throws Exception {
		assertEquals("9", pass.status("CO_2.dat"));
		assertEquals("\ud64d\uae38\ub3d9|BUSAN 2", pass.one("select OWNER||'|'||ADDRESS_NAME from OVERFARE_ORDER_INFO"
				+ " where CAR_NO = 'CAR-5' and RESIDENT_NO = '8001011234567'"));
	}

	@Test
	public void rfidUseDataRecordsInserted() throws Exception {
		assertEquals("9", pass.status("RU_1.dat"));
		assertEquals("1|TAG-A", pass.one("select count(*)||'|'||max(trim(RFID_TAG1)) from RFID_NAMSAN_TEMP"
				+ " where WORKER_ID = '012345' and SEQNO = 7"));
	}
}
