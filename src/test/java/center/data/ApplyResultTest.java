package center.data;

import static center.data.BankFilePass.rec;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ApplyResultPre, ApplyResultPreEB and ApplyResultRF under ApplyDataMain, in one pass over the
 * bank's answers: the transactions they return are copied from rf_terminal_info (with
 * join_card_info for the prepaid ones) into CARD_TRANS_DETAIL_INFO.
 */
public class ApplyResultTest {
	private static BankFilePass pass;

	/** Transaction id: worker (its first two are the office), booth, in/out. */
	private static final String TRANS_ID = "012345" + "05" + "I";

	/**
	 * Ends with "WORK_TIMES = ", so each caller appends a quoted time.
	 */
	private static final String ROWS = "select WORK_TIMES||'|'||CARD_NO||'|'||JOIN_CARD_NUMBER||'|'||REJECT_KBN||'|'"
			+ "||REJECT_ID||'|'||LEVY_AMOUNT||'|'||CREATER from CARD_TRANS_DETAIL_INFO where WORK_TIMES = ";

	@BeforeClass
	public static void onePass() throws Exception {
		pass = new BankFilePass("applyResult");
		// Prepaid results take JOIN_CARD_NUMBER 3104000 from this row. The postpaid RF row shows
		// CARD_OFFICE_ID 7 there instead.
		pass.exec("insert into JOIN_CARD_INFO (FARE_OFFICE_ID, ISSUE_ID, TYPICAL_ID) values ('01', 'ISS0001', '3104000')");
		terminal("083000", "CARD-A", "23");
		terminal("090000", "CARD-B", "22");
		terminal("100000", "CARD-C", "24");
		// 110000 matches RF_BAD's first record; nothing exists at 120000, its second.
		terminal("110000", "CARD-D", "21");

		// The accepted records ("00" / "000") name a time with no transaction: they must be skipped.
		pass.register("B2", "PRE.dat", rec(300, 0, "H20240116"),
				rec(300, 0, "D", 8, TRANS_ID, 146, "20240115070000", 218, "00"),
				rec(300, 0, "D", 8, TRANS_ID, 146, "20240115083000", 218, "51"),
				rec(300, 0, "T"));
		// "000" is skipped. "111" is filed as REJECT_KBN 2 with REJECT_ID 06.
		pass.register("B3", "PREEB.dat", rec(300, 0, "H20240116"),
				rec(300, 0, "D", 8, TRANS_ID, 146, "20240115070000", 263, "000"),
				rec(300, 0, "D", 8, TRANS_ID, 146, "20240115090000", 263, "111"),
				rec(300, 0, "T"));
		// Postpaid records hold the time at 120 and the code at 261, not at 146 and 218.
		pass.register("B4", "RF.dat", rec(400, 0, "H20240116"),
				rec(400, 0, "D", 8, TRANS_ID, 120, "20240115100000", 261, "03"),
				rec(400, 0, "T"));
		// The second record returns a transaction that was never made.
		pass.register("B4", "RF_BAD.dat",
				rec(400, 0, "D", 8, TRANS_ID, 120, "20240115110000", 261, "03"),
				rec(400, 0, "D", 8, TRANS_ID, 120, "20240115120000", 261, "03"));
		pass.run();
	}

	private static void terminal(String workTimes, String cardNo, String collectId) throws Exception {
		pass.exec("insert into RF_TERMINAL_INFO (WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES,"
				+ " SEQNO, CARD_NO, COLLECT_ID, LEVY_AMOUNT, CARD_OFFICE_ID, ISSUE_ID) values ('012345', '01', '05',"
				+ " '2024', '01', '15', '" + workTimes + "', 1, '" + cardNo + "', '" + collectId + "', 1500, '7', 'ISS0001')");
	}

	@Test
	public void prepaidFilesRejectedRecordsOnly() throws Exception {
		assertEquals("9", pass.status("PRE.dat"));
		// The expected CREATER has only ten characters, the same for all three workers.
		assertEquals("083000|CARD-A|3104000|1|51|1500|ApplyResul", pass.one(ROWS + "'083000'"));
	}

	@Test
	public void prepaidEBRejectCodeMapped() throws Exception {
		assertEquals("9", pass.status("PREEB.dat"));
		assertEquals("090000|CARD-B|3104000|2|06|1500|ApplyResul", pass.one(ROWS + "'090000'"));
	}

	@Test
	public void postpaidReturnedRecordFiled() throws Exception {
		assertEquals("9", pass.status("RF.dat"));
		assertEquals("100000|CARD-C|7|2|03|1500|ApplyResul", pass.one(ROWS + "'100000'"));
	}

	@Test
	public void unknownTransactionFailsTheWholeFile() throws Exception {
		assertEquals("2", pass.status("RF_BAD.dat"));
		// One row comes from each of PRE, PREEB and RF. RF_BAD's first record leaves none.
		assertEquals("3", pass.one("select count(*) from CARD_TRANS_DETAIL_INFO"));
	}
}
