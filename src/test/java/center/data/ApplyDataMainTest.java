/*
 * Runs ApplyDataMain once, through BankFilePass, over files of many kinds registered beforehand,
 * then checks each file's DATA_PROCESS_KBN and the rows left behind; the tests expect '9' for an
 * applied file and '2' for a failed one. Most kinds get two files on the same key, so the second
 * file exercises the update, delete or accumulate path. Failure cases cover a kind with no
 * processor, files deleted after registration, a record with an unparsable date and a worker that
 * writes a row and then throws. All setup and the single run happen in onePass, so each test only
 * reads.
 */
package center.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ApplyDataMain.startup() 한 바퀴로 작업자마다 두 파일(입력, 같은 키의 수정/삭제)을 반영한다.
 * 파일은 등록 순서(SEQ)대로 처리되므로 두 번째 파일은 첫 번째가 남긴 행을 본다.
 */
public class ApplyDataMainTest {
    static BankFilePass pass;
    static Connection db;

    /** len 바이트 레코드: 공백 위에 offset 10 에 'D', 그 위에 (offset, 값) 쌍을 플랫폼 문자셋 바이트로 놓는다. */
    static byte[] rec(int len, Object... at) {
        Object[] all = new Object[at.length + 2];
        // The default (10, "D") pair goes first so that a caller's own pair at offset 10
        // overwrites it; the A7 header records rely on this to put "H" there.
        all[0] = 10;
        all[1] = "D";
        System.arraycopy(at, 0, all, 2, at.length);
        return BankFilePass.rec(len, all);
    }

    /**
     * Each row becomes its columns joined by "|" in select order; a NULL column shows as the text
     * null, because StringBuilder appends a null String that way.
     */
    static List<String> rows(String sql) throws Exception {
        List<String> l = new ArrayList<String>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= n; i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                l.add(sb.toString());
            }
        }
        return l;
    }

    /**
     * Every file and seed row must exist before pass.run, which returns once no history row is
     * left at '0' or after about 30 seconds.
     */
    @BeforeClass
    public static void onePass() throws Exception {
        pass = new BankFilePass("apply5");
        db = pass.conn;

        // 요금조정(23) 두 파일: 입력 후 같은 키로 수정
        String settleKey = "0001" + "01" + "01" + "20240105" + "080000" + "160000";
        // Both files carry the same settlement key at offset 20 and differ only in the amount at
        // 83, 000010000 then 000020000; the test expects a single FARE_ADJUST_INFO row with
        // TOTAL_INCOME 20000.
        pass.register("23", "settle1", rec(330, 20, settleKey, 83, "000010000", 197, "1", 297, "1"));
        pass.register("23", "settle2", rec(330, 20, settleKey, 83, "000020000", 197, "1", 297, "1"));
        // 일수입(1H): 입력 후 수정, 위 요금조정 행에 수입정산 표시
        pass.register("1H", "income1", rec(260, 20, "01" + "20240105" + "1", 66, "000050000", 84, "수입처"));
        pass.register("1H", "income2", rec(260, 20, "01" + "20240105" + "1", 66, "000060000", 84, "수입처"));
        // 부스(A1): 두 부스 입력, 한 부스 수정, 한 부스 삭제
        pass.register("A1", "booth1", rec(150, 20, "0101", 24, "부스하나", 84, "B1", 124, "11I"),
                rec(150, 20, "0102", 24, "부스둘", 84, "B2", 124, "11I"));
        // By the expected row, bytes 124 to 126 of a booth record are IN_OUT_KBN, USE_YN and an
        // action letter. "20U" updates booth 01 to 2 and 0, and the lone "D" at 126 deletes booth
        // 02, leaving one row.
        pass.register("A1", "booth2", rec(150, 20, "0101", 24, "새부스", 84, "B1", 124, "20U"),
                rec(150, 20, "0102", 126, "D"));
        // 복합카드(A2): 없으면 입력, 있으면 수정
        String card = String.format("%-20s%s%s%s%-7s", "9410", "20240101", "20291231", "40", "ISS");
        pass.register("A2", "card1", rec(150, 20, "01" + card, 67, "카드", 127, "00010000101"));
        pass.register("A2", "card2", rec(150, 20, "01" + card, 67, "새카드", 127, "00020000201"));
        // 수집원(A3): I 입력, U 수정
        pass.register("A3", "worker1", rec(250, 20, "010001", 36, "홍길동", 238, "0I"));
        pass.register("A3", "worker2", rec(250, 20, "010001", 36, "김철수", 238, "1U"));
        // 쿠폰파기(A4): 구분 1 은 재고 입력 후 누적, 그 밖은 파기내역 입력, 2 는 과오납 정리
        String cpn = "01" + "20240110" + "01";
        // The byte after the key, at offset 32, is the coupon kind. The kind 1 record feeds the
        // daily stock, and the kind 0 record is the only one the test expects in
        // COUPON_DISUSE_INFO.
        pass.register("A4", "cpn1", rec(200, 20, cpn + "1" + "20240105", 41, "00007", 46, "파기자", 56, "000030000100001"),
                rec(200, 20, cpn + "0" + "20240105", 41, "00007", 46, "파기자", 56, "000030000100001"));
        // Seeded over-coupon totals for office 01; after the kind 2 record of cpn2, the expected
        // COUPON_DISUSE_COUNT 6 and K_COUPON_DISUSE_CNT 2 equal 10 - 4 and 3 - 1.
        db.createStatement().execute("INSERT INTO OVERCOUPON_HEAD_INFO (FARE_OFFICE_ID, YEAR, MONTH, OVERCOUPON_COUNT,"
                + " COUPON_RETURN_COUNT, K_OVERCOUPON_CNT, K_COUPON_RET_CNT) VALUES ('01', '2024', '01', 10, 4, 3, 1)");
        db.createStatement().execute("INSERT INTO OVERCOUPON_DETAIL_INFO (FARE_OFFICE_ID, YEAR, MONTH, OVERFARE_KBN,"
                + " DELETE_YN, OVER_KBN) VALUES ('01', '2024', '01', '1', '0', '1')");
        // A second kind 1 record on the same day accumulates. The expected 12 and 10 equal 3 + 9
        // and 1 + 9, which are the first and third five-digit groups at offset 56 of the two kind
        // 1 records.
        pass.register("A4", "cpn2", rec(200, 20, cpn + "1" + "20240105", 41, "00002", 56, "000090000400009"),
                rec(200, 20, cpn + "2" + "20240105", 46, "반환자"));
        // 요금소단말(A5): 신규 두 건(수집기 40 은 기본판독도), 같은 파일 재전송, 다음 파일에서 하나는 삭제 하나는 수정
        String term = "0001" + "01" + "01" + "20240105" + "000001";
        byte[][] t1 = new byte[2][], t2 = new byte[2][];
        for (int i = 0; i < 2; i++) {
            String k = term + "00000000" + (i + 1);
            t1[i] = rec(380, 20, k, 59, "1", 68, "40", 89, "100001000", 98, "01", 202, "12가3456",
                    228, "20240105", 296, "001002003004", 308, "01", 372, "0");
            // The second file sets car type 2, levy 2000 and a new car number on both sequences,
            // and puts 1 at 370 only for sequence 1. The test expects DELETE_YN 1 on row 1,
            // DELETE_YN 0 on row 2, and a default-read row only for sequence 2.
            t2[i] = rec(380, 20, k, 59, "2", 68, "40", 90, "00002000", 202, "34나5678",
                    308, "00", 370, i == 0 ? "1" : "0", 372, "0");
        }
        pass.register("A5", "term1", t1);
        // Resending identical records under another name must still end at '9' without adding
        // rows; the test expects exactly two FARE_TERMINAL_INFO rows.
        pass.register("A5", "term1again", t1);
        pass.register("A5", "term2", t2);
        // 단말수정(A6): 입력만. 둘째 레코드의 날짜가 깨진 파일은 첫 레코드까지 되돌린다
        String upd = term + "000000001" + "001";
        pass.register("A6", "termupd1", rec(200, 20, upd + "20240105", 62, "사유", 182, "1"));
        // The second record's date cannot be parsed; the test expects status 2 and no row for
        // sequence 000000005 either, so the whole file is undone, not just the bad record.
        pass.register("A6", "termupd2", rec(200, 20, term + "000000005" + "001" + "20240105", 182, "1"),
                rec(200, 20, term + "000000006" + "001" + "2024XX05", 182, "1"));
        // 정액권(A7): 헤더(H)와 상세(D) 입력 후 수정
        String fix = "01" + "20240105" + "01";
        pass.register("A7", "fix1", rec(210, 10, "H", 20, fix + "010"), rec(210, 20, fix + "001" + "01", 77, "0010"));
        // Same keys as fix1 with new counts; a single detail row is expected, so fix2's booth 02
        // replaces fix1's booth 01 on sequence 001.
        pass.register("A7", "fix2", rec(210, 10, "H", 20, fix + "020"), rec(210, 20, fix + "001" + "02", 77, "0020"));
        // 입출금(A8): 입력 후 수정
        String io = "0001" + "01" + "01" + "20240105" + "080000" + "160000" + "01";
        pass.register("A8", "inout1", rec(250, 20, io + "1", 51, "입금", 171, "000001000"));
        pass.register("A8", "inout2", rec(250, 20, io + "1", 51, "입금", 171, "000002000"));
        // 처리 클래스가 등록되지 않은 종류
        db.createStatement().execute("INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN) VALUES ('ZZ', 150)");
        pass.register("ZZ", "unknown1", rec(150));
        // 열 수 없는 파일(등록 후 지운 파일)
        for (String k : new String[] {"B1", "A4", "A3"}) {
            // register writes the file and its '0' history row; deleting the file afterwards
            // leaves a row whose file cannot be opened, once for each of three kinds.
            pass.register(k, "missing" + k);
            new File(pass.dir, "missing" + k).delete();
        }
        // 몇 행을 쓰고 스스로 되돌리지 않은 채 실패하는 처리 클래스
        db.createStatement().execute("INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN) VALUES ('ZY', 150)");
        pass.config.setProperty("ZY.prcs", "ApplyDataMainTest$HalfWorker");
        pass.register("ZY", "half1", rec(150));

        pass.run();
    }

    @Test
    public void collectSettleUpsertsFareAdjust() throws Exception {
        assertEquals("9", pass.status("settle1"));
        assertEquals("9", pass.status("settle2"));
        assertEquals(Arrays.asList("010001|01|01|20000|1"),
                rows("SELECT WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, TOTAL_INCOME, C_AMPM FROM FARE_ADJUST_INFO"));
    }

    @Test
    public void incomeInfoUpsertsAndMarksFareAdjust() throws Exception {
        assertEquals("9", pass.status("income1"));
        assertEquals("9", pass.status("income2"));
        assertEquals(Arrays.asList("01|20240105|1|000060000|수입처"), rows(
                "SELECT FARE_OFFICE_ID, INCOME_DATE, INCOME_PART, CASH_INCOME, CUSTOM_NAME FROM INCOME_ADJUST_INFO"));
        assertEquals(Arrays.asList("1|20240105|1"),
                rows("SELECT INCOME_ADJUST_YN, INCOME_DATE, INCOME_PART FROM FARE_ADJUST_INFO"));
    }

    @Test
    public void boothInfoInsertsUpdatesDeletes() throws Exception {
        assertEquals("9", pass.status("booth1"));
        assertEquals("9", pass.status("booth2"));
        assertEquals(Arrays.asList("01|01|새부스|B1|2|0"), rows("SELECT FARE_OFFICE_ID, BOOTH_ID, BOOTH_FULL_NAME,"
                + " BOOTH_ABB_NAME, IN_OUT_KBN, USE_YN FROM BOOTH_CODE_INFO"));
    }

    @Test
    public void cardJoinInsertsThenUpdates() throws Exception {
        assertEquals("9", pass.status("card1"));
        assertEquals("9", pass.status("card2"));
        assertEquals(Arrays.asList("01|9410|40|ISS|새카드|1"), rows("SELECT FARE_OFFICE_ID, JOIN_CARD_NUMBER,"
                + " COLLECT_ID, CARD_ISSUE_ID, JOIN_CARD_NAME, USE_YN FROM JOIN_CARD_INFO"));
    }

    @Test
    public void collectorInsertsThenUpdates() throws Exception {
        assertEquals("9", pass.status("worker1"));
        assertEquals("9", pass.status("worker2"));
        assertEquals(Arrays.asList("010001|김철수|1"),
                rows("SELECT WORKER_ID, WORKER_NAME, WORK_END_YN FROM WORKER_INFO"));
    }

    @Test
    public void cpnDisuseBranchesOnCouponKbn() throws Exception {
        assertEquals("9", pass.status("cpn1"));
        assertEquals("9", pass.status("cpn2"));
        assertEquals(Arrays.asList("1"), rows("SELECT COUPON_DISUSE_YN FROM FARE_ADJUST_INFO"));
        // 그 날의 첫 구분 1 은 파기수량(14, 16)으로 입력, 같은 날 둘째 구분 1 도 파기수량(14, 16)을 더한다
        assertEquals(Arrays.asList("01|2024|01|05|12|10"), rows("SELECT FARE_OFFICE_ID, YEAR, MONTH, DAY,"
                + " RETURN_COUPON_COUNT, K_RET_COUPON_CNT FROM DAY_FIX_STOCK_INFO"));
        assertEquals(Arrays.asList("01|20240110|01|0|00007|00003"), rows("SELECT FARE_OFFICE_ID, DISUSE_DATE, DISUSE_SEQNO,"
                + " COUPON_KBN, COUPON_COUNT, DISUSE_COUNT FROM COUPON_DISUSE_INFO"));
        // 구분 2: 그 달의 과오납 집계를 다시 계산하고 상세를 반환(3) 처리
        assertEquals(Arrays.asList("6|2"), rows("SELECT COUPON_DISUSE_COUNT, K_COUPON_DISUSE_CNT FROM OVERCOUPON_HEAD_INFO"));
        assertEquals(Arrays.asList("3|20240110|반환자"),
                rows("SELECT OVER_KBN, RETURN_DATE, RETURN_PERSON FROM OVERCOUPON_DETAIL_INFO"));
    }

    @Test
    public void fareTermInsertsThenUpdatesAndDeletesDefaultRead() throws Exception {
        assertEquals("9", pass.status("term1"));
        assertEquals("9", pass.status("term1again"));
        assertEquals("9", pass.status("term2"));
        assertEquals(Arrays.asList("010001|1|2|2000|34나5678|1|1", "010001|2|2|2000|34나5678|0|1"), rows(
                "SELECT WORKER_ID, SEQNO, CAR_TYPE_ID, LEVY_AMOUNT, CAR_NO, DELETE_YN, NEW_DATA_YN FROM FARE_TERMINAL_INFO ORDER BY SEQNO"));
        assertEquals(Arrays.asList("2|34나5678|2024-01-05 00:00:00"),
                rows("SELECT SEQNO, CAR_NO, READING_DATE FROM DEFAULT_FARE_READ_INFO"));
    }

    @Test
    public void fareTermupdInsertsAndAFailingRecordUndoesItsFile() throws Exception {
        assertEquals("9", pass.status("termupd1"));
        assertEquals("2", pass.status("termupd2"));
        assertEquals(Arrays.asList("000000001|001|2024-01-05 00:00:00|사유|1"), rows("SELECT SEQNO, UPDATE_SEQNO,"
                + " HISTORY_UPDATE_DATE, UPDATE_REASON, DECISION_YN FROM FARE_TERMINAL_UPDATE_INFO"));
    }

    @Test
    public void fixTicketUpsertsHeadAndDetail() throws Exception {
        assertEquals("9", pass.status("fix1"));
        assertEquals("9", pass.status("fix2"));
        assertEquals(Arrays.asList("01|2024|01|05|01|020"),
                rows("SELECT FARE_OFFICE_ID, YEAR, MONTH, DAY, IN_OUT_KBN, IN_OUT_COUNT FROM FIX_AMOUNT_HEAD_INFO"));
        assertEquals(Arrays.asList("001|02|0020"), rows("SELECT SEQNO, BOOTH_ID, IN_OUT_COUNT FROM FIX_AMOUNT_DETAIL_INFO"));
    }

    @Test
    public void inOutAmtInsertsThenUpdates() throws Exception {
        assertEquals("9", pass.status("inout1"));
        assertEquals("9", pass.status("inout2"));
        assertEquals(Arrays.asList("010001|01|1|입금|000002000"),
                rows("SELECT WORKER_ID, IO_SEQNO, IN_OUT_KBN, IN_OUT_CONTENTS, IN_OUT_AMOUNT FROM IN_OUT_INFO"));
    }

    @Test
    public void unregisteredKindFails() throws Exception {
        assertEquals("2", pass.status("unknown1"));
    }

    @Test
    public void unopenedFileFailsWithItsCause() throws Exception {
        // The log is read from pass.dir, where BankFilePass points file.dir, and must name each
        // missing file in the AppException text.
        String log = new String(Files.readAllBytes(new File(pass.dir, "ApplyData.log").toPath()));
        for (String k : new String[] {"B1", "A4", "A3"}) {
            assertEquals("2", pass.status("missing" + k));
            assertTrue(k, log.contains("Failed[com.exception.AppException: Cannot open file : [missing" + k + "]]"));
        }
    }

    @Test
    public void failedFileLeavesNoRows() throws Exception {
        // HalfWorker does not undo its own insert, so a zero count shows the run rolled back the
        // failed file's writes.
        assertEquals("2", pass.status("half1"));
        assertEquals("0", pass.one("SELECT COUNT(*) FROM RFID_NAMSAN_TEMP"));
    }

    /** RFID_NAMSAN_TEMP 에 한 행을 쓰고 실패한다. */
    public static class HalfWorker extends com.base.FileWorker {
        @Override
        public void execute() throws Exception {
            conn.createStatement().execute("INSERT INTO RFID_NAMSAN_TEMP (WORKER_ID) VALUES ('010001')");
            throw new Exception("half applied");
        }
    }
}
