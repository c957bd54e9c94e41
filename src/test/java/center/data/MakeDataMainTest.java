/*
 * Runs MakeDataMain.main in-process with a named worker against a fresh in-memory database and
 * temporary folders. It then checks the produced file, the history or transfer rows and the flags
 * on the source rows. setUp writes a batch.conf holding the folder paths, driver and url, and
 * points the batch.conf property at it for every test. The option property carries the base date
 * for the RFID workers and is cleared after each test. failedRunExitStatus launches a separate
 * JVM, because it checks an exit status.
 */
package center.data;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.TestDb;

/** Each worker run as MakeDataMain.main runs it: -Dbatch.conf names a conf on an in-memory DB and temp folders. */
public class MakeDataMainTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Connection conn;
    /**
     * These back file.dir, carddata.send, rfid.up and rfid.down: purchase files land in sendDir,
     * RFID input is read from upDir, and results go to fileDir with a copy in downDir.
     */
    private File fileDir, sendDir, upDir, downDir;

    @Before
    public void setUp() throws Exception {
        // The same url goes into the conf, so the worker and these assertions see one database.
        String url = TestDb.newUrl();
        conn = DriverManager.getConnection(url, "sa", "");
        fileDir = tmp.newFolder("file");
        sendDir = tmp.newFolder("send");
        upDir = tmp.newFolder("up");
        downDir = tmp.newFolder("down");
        File conf = tmp.newFile("batch.conf");
        try (FileWriter w = new FileWriter(conf)) {
            w.write("file.dir=" + fileDir + "/\nfree.dir=" + tmp.newFolder("free") + "/\n"
                    + "carddata.send=" + sendDir + "/\nrfid.up=" + upDir + "/\nrfid.down=" + downDir + "/\n"
                    + "db.driver=standin.OracleStandInDriver\ndb.url=" + url + "\ndb.user=sa\ndb.password=\n");
        }
        // main finds its conf through this property, as a -Dbatch.conf launch would set it.
        System.setProperty("batch.conf", conf.getPath());
    }

    @After
    public void tearDown() throws Exception {
        // The rfid tests set option to a base date; clearing it keeps that date away from later
        // tests in the same JVM.
        System.clearProperty("option");
        conn.close();
    }

    private void sql(String sql, Object... args) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    private List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder b = new StringBuilder();
                // Columns are joined by "," within a row, and List.toString joins rows with ", ",
                // which is why expectations read like "[1,2, 2,2, 3,1]".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(i > 1 ? "," : "").append(rs.getString(i));
                out.add(b.toString());
            }
        }
        return out;
    }

    private static String day(int back) {
        // Today moved back by whole days of 86,400,000 ms, formatted yyyyMMdd: day(0) is today and
        // day(2) two days ago.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - back * 86400000L));
    }

    /** One rf_terminal_info row flagged '1' with its fare_terminal_info row. */
    private void card(String office, String date, int seqno, String collectId, String issueId, long amount) throws Exception {
        Object[] key = {"W0001", office, "11", date.substring(0, 4), date.substring(4, 6), date.substring(6), "093000", seqno};
        sql("insert into fare_terminal_info (WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO, IN_OUT_KBN, CAR_NO)"
            + " values (?,?,?,?,?,?,?,?,'1','12A3456')", key);
        // The card row is flagged '1' with REMAIND_AMOUNT 50000 - amount, so a 1000 charge leaves
        // 49000; issueId and collectId decide which worker takes the row.
        sql("insert into rf_terminal_info (WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO,"
            + " TERMINAL_ID, SAM_ID, SAM_SEQNO, CARD_NO, CARD_SEQNO, BEFORE_AMOUNT, LEVY_AMOUNT, REMAIND_AMOUNT, ALGORITHM_ID,"
            + " KEY_VERSION, E_CASH_IDENTIFIER, SAM_TOT_SEQNO, SAM_COLLECT_CNT, SAM_TOT_AMOUNT, SIGN_VALUE, AFTER_KBN, PERSON_CODE,"
            + " ALIAS_NO, ZIPGE_ID, ISSUE_ID, COLLECT_ID, TRANS_FILE_CREATE_YN)"
            + " values (?,?,?,?,?,?,?,?,'T01','SAM01',7,'1040000012345678',3,50000,?,?,'01','02','03',11,2,30000,'00000000','1','01',"
            + "'A1','Z1',?,?,'1')",
            key[0], key[1], key[2], key[3], key[4], key[5], key[6], key[7], amount, 50000 - amount, issueId, collectId);
    }

    /** Runs the purchase worker twice: header, a record per taken row, trailer; history row; rows flagged '2'. Returns the first file. */
    private String checkPurchase(String worker, String kind, int len, long amount) throws Exception {
        MakeDataMain.main(new String[] {worker});
        // day(0).substring(4) keeps month and day, so the file name is the kind, SF, then today's
        // MMdd.
        File out = new File(sendDir, kind + "SF" + day(0).substring(4));
        byte[] b = Files.readAllBytes(out.toPath());
        // One header, two data records and a trailer: of the three card rows each test sets up,
        // exactly two qualify.
        assertEquals(4 * len, b.length);
        String s = new String(b, "ISO-8859-1");   // one character a byte, so offsets are byte offsets
        assertTrue(s.startsWith("H" + day(0)));
        assertTrue(s.substring(len).startsWith("D0000001"));
        assertTrue(s.substring(2 * len).startsWith("D0000002"));
        // The trailer is T, two seven-digit 2s, the taken amounts' sum over 13 digits (1000 + 2500
        // gives 0000000003500), then seven zeros.
        assertTrue(s.substring(3 * len).startsWith("T00000020000002" + String.format("%013d", amount) + "0000000"));
        assertEquals("[" + kind + ",TM,S,N,9," + out.getName() + "]",
                rows("select FILE_KIND_ID, FARE_OFFICE_ID, FILE_TRANS_KBN, FILE_TRANS_YN, DATA_PROCESS_KBN, FILE_NAME from FILE_TRANS_HISTORY").toString());
        // The two taken rows move from '1' to '2'; the third keeps '1'.
        assertEquals("[1,2, 2,2, 3,1]", rows("select SEQNO, TRANS_FILE_CREATE_YN from rf_terminal_info order by SEQNO").toString());

        // With nothing left at '1', the rerun rewrites the same file with only a header and a
        // trailer, so its length is 2 * len and the trailer count starts at zero.
        MakeDataMain.main(new String[] {worker});
        String again = new String(Files.readAllBytes(out.toPath()));
        assertEquals(2 * len, again.length());
        assertTrue(again.substring(len).startsWith("T0000000"));
        return s;
    }

    @Test
    public void purchaseRF() throws Exception {
        card("01", day(2), 1, "22", "I01", 1000);
        card("03", day(1), 2, "24", "I01", 2500);
        card("01", day(1), 3, "21", "I01", 700);   // prepaid: not this file's
        sql("update fare_terminal_info set CAR_NO = '서울 123가 4567' where SEQNO = 2");   // 15 bytes, 13 characters
        // The expected fragment is built from platform-charset bytes read back as ISO-8859-1, so
        // it matches the raw bytes in s: the shortened car number followed directly by A1, the
        // ALIAS_NO inserted by card.
        assertTrue(checkPurchase("MakePurchaseRF", "WI", 400, 3500).contains(new String("서울 123가 456A1".getBytes(), "ISO-8859-1")));   // cut to 14 bytes
    }

    @Test
    public void purchasePreEB() throws Exception {
        // Only issuer I01 maps to group 3104000; rows 1 and 2 use it with collect ids 21 and 23,
        // and both are expected in the file.
        sql("insert into join_card_info (FARE_OFFICE_ID, ISSUE_ID, TYPICAL_ID) values ('01','I01','3104000')");
        sql("insert into join_card_info (FARE_OFFICE_ID, ISSUE_ID, TYPICAL_ID) values ('01','I02','3100000')");
        card("01", day(2), 1, "21", "I01", 1000);
        card("01", day(1), 2, "23", "I01", 2500);
        card("01", day(1), 3, "21", "I02", 700);   // another card group: not taken
        String s = checkPurchase("MakePurchasePreEB", "VY", 300, 3500);
        assertEquals("0000000007", s.substring(300 + 225, 300 + 235));   // SAM_TOT_CNT (sam_seqno 7), justified right
    }

    @Test
    public void rfidInfo() throws Exception {
        // The input names in upDir end with this date, and the output name uses its last six
        // digits.
        System.setProperty("option", "20240115");
        String t1 = "T00000000000000000000001", t2 = "T00000000000000000000002", t3 = "T00000000000000000000003", t4 = "T00000000000000000000004";
        // rfid_ins_info overrides or adds: t2's type 0002 from the file is expected as 0003, and
        // t4, absent from the file, is expected in the output.
        sql("insert into rfid_ins_info (RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO) values (?, '22B2222', '0003', 0, 0)", t2);
        sql("insert into rfid_ins_info (RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO) values (?, '44D4444', '0001', 0, 0)", t4);
        sql("insert into rfid_del_info (RFID_TAG) values (?)", t3);
        // An existing rfid_info row that is not in the file; the expected rfid_info holds only t1,
        // t2 and t4, so this row must be gone.
        sql("insert into rfid_info (RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO) values ('OLD', 'x', '0001', 0, 0)");
        File in = new File(upDir, "RFID_20240115");
        // t1 appears twice with different counts and becomes one entry; the last line has an empty
        // tag and is absent from the output.
        String body = "Y|11가1111|0001|3|2|" + t1 + "\nY|11가1111|0001|0|1|" + t1 + "\nY|22B2222|0002|0|0|" + t2
                + "\nY|33C3333|0001|1|0|" + t3 + "\nY|99Z9999|0001|0|0|\n";
        // The trailer count 00000004 is one short of the five Y lines.
        Files.write(in.toPath(), (body + "Z|0000000" + "00000004\n").getBytes());
        assertThrows(Exception.class, () -> MakeDataMain.main(new String[] {"MakeRfidInfo"}));   // Z count 4 but 5 Y lines: stops, a failure
        File out = new File(fileDir, "RfidInfo_240115.dat");
        // After the failed run there is no output, the input stays in upDir, and office_trans_info
        // stays empty.
        assertFalse(out.exists());
        assertTrue(in.exists());
        assertEquals("[]", rows("select * from office_trans_info").toString());

        Files.write(in.toPath(), (body + "Z|0000000" + "00000005\n").getBytes());
        MakeDataMain.main(new String[] {"MakeRfidInfo"});
        // Records are written back to back with no separator: the 24-character tag, the car number
        // padded with blanks, the type, then two five-digit counts.
        assertEquals(t1 + "11가1111       00010000200003" + t2 + "22B2222        00030000000000" + t4 + "44D4444        00010000000000",
                new String(Files.readAllBytes(out.toPath())));
        assertEquals("[" + t1 + ",11가1111,0001,2,3, " + t2 + ",22B2222,0003,0,0, " + t4 + ",44D4444,0001,0,0]",
                rows("select RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO from rfid_info order by RFID_TAG").toString());
        // DATA_SEQNO must equal the kind 52 counter's LAST_DATA_NO after the run.
        String seq = rows("select LAST_DATA_NO from file_kind_code_info where FILE_KIND_ID = '52'").get(0);
        assertEquals("[52," + seq + ",R," + out.getName() + "]",
                rows("select FILE_KIND_ID, DATA_SEQNO, DATA_PROCESS_KBN, FILE_NAME from file_trans_info").toString());
        // One office_trans_info row for each of offices 01 and 03, both at R.
        assertEquals("[52," + seq + ",01,R, 52," + seq + ",03,R]",
                rows("select FILE_KIND_ID, DATA_SEQNO, FARE_OFFICE_ID, DATA_PROCESS_KBN from office_trans_info order by FARE_OFFICE_ID").toString());
        // After success the input is moved from upDir to fileDir.
        assertFalse(in.exists());
        assertTrue(new File(fileDir, in.getName()).exists());
    }

    /** A tag in both the RFID and the ENV file (two temp rows): RFID_INS_INFO still overrides it, RFID_DEL_INFO still drops it. */
    @Test
    public void rfidInfoTagInBothFiles() throws Exception {
        System.setProperty("option", "20240116");
        String t1 = "T00000000000000000000001", t2 = "T00000000000000000000002";
        sql("insert into rfid_ins_info (RFID_TAG, CAR_NO, CAR_TYPE_KBN, WEEK_WRONG_NO, DAMAGE_NO) values (?, '11A1111', '0003', 0, 0)", t1);
        sql("insert into rfid_del_info (RFID_TAG) values (?)", t2);
        byte[] body = ("Y|11A1111|0001|0|0|" + t1 + "\nY|22B2222|0001|0|0|" + t2 + "\nZ|0000000" + "00000002\n").getBytes();
        Files.write(new File(upDir, "RFID_20240116").toPath(), body);
        // The ENV file has the same body, so each tag is read twice; the output still holds t1
        // once with rfid_ins_info's type 0003, and no t2.
        Files.write(new File(upDir, "ENV_20240116").toPath(), body);
        MakeDataMain.main(new String[] {"MakeRfidInfo"});
        assertEquals(t1 + "11A1111        00030000000000", new String(Files.readAllBytes(new File(fileDir, "RfidInfo_240116.dat").toPath())));
    }

    /** A failed run ends with exit status 1, as a scheduler sees it: an unknown worker, a missing conf file. */
    @Test
    public void failedRunExitStatus() throws Exception {
        // First a valid conf with an unknown worker name, then a conf path that does not exist;
        // both must exit with status 1.
        for (String conf : new String[] {System.getProperty("batch.conf"), tmp.getRoot() + "/none.conf"}) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbatch.conf=" + conf, "-cp",
                    System.getProperty("java.class.path"), "center.data.MakeDataMain", "NoSuchWorker").redirectErrorStream(true).start();
            // The child's output is drained before waitFor, so a full pipe cannot block the child.
            p.getInputStream().readAllBytes();
            assertEquals(conf, 1, p.waitFor());
        }
    }

    @Test
    public void rfidUse() throws Exception {
        System.setProperty("option", "20240115");
        String ins = "insert into rfid_namsan_info (CAR_NO1, YEAR, MONTH, DAY, WORK_TIMES, FARE_OFFICE_ID, BOOTH_ID, RFID_KBN, RFID_TAG, CAR_NO2, COLLECT_ID)"
                + " values (?, '2024', '01', ?, ?, '01', '11', '1', 'TAG1', 'C2', '22')";
        sql(ins, "11A1111", "14", "080000");
        sql(ins, "22B2222", "15", "090000");   // the base date itself: not taken
        MakeDataMain.main(new String[] {"MakeRfidUse"});
        File out = new File(fileDir, "RfidUse_240115.dat");
        String s = new String(Files.readAllBytes(out.toPath()));
        // The header is X plus the date, padded to 100 characters. Each Y line joins the row's
        // fields with |, starting with the car number and date plus time. The trailer is Z, the
        // date and an eight-digit count, also padded to 100.
        assertEquals("X20240115" + " ".repeat(91) + "\nY|11A1111|20240114080000|01|11|1|TAG1|C2|22\nZ2024011500000001" + " ".repeat(83) + "\n", s);
        // The same content must also be written to downDir as RFID_NAMSAN_ plus the base date.
        assertEquals(s, new String(Files.readAllBytes(new File(downDir, "RFID_NAMSAN_20240115").toPath())));
    }
}
