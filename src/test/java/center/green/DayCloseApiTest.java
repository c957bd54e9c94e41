/*
 * Drives DayCloseApi's main end to end in a child JVM, talking to an HTTP server from
 * DayCloseWebApiStandIn and, in the first test, to a TMRecvServer on a loopback port. rowsFile
 * writes the rows the HTTP server answers with, and serve swaps single endpoints for scripted
 * handlers. runDayClose writes the configuration, runs the child and stops the HTTP server when it
 * ends. assertDayCloseFile checks the fixed-length header, detail and trailer layout of each
 * output file. Results are read only after runDayClose returns.
 */
package center.green;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import center.transfer.TMRecvServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.util.Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.DayCloseWebApiStandIn;
import standin.TestDb;

public class DayCloseApiTest {

	/**
	 * Both ports are chosen once per class load and shared by every test; API_PORT is also the
	 * port runDayClose writes into web.api.
	 */
	private static final int API_PORT = freePort();
	private static final int TM_PORT = freePort();

	/**
	 * Binds port 0 so the operating system picks a free port, then closes the socket and returns
	 * its number. IOException becomes IllegalStateException because a static field initializer
	 * cannot throw a checked exception.
	 */
	private static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A fresh folder per test is the child JVM's working directory, so relative paths such as
	 * conf/ and data/carddata/send/ land inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * DayCloseApi 의 main 을 웹 API 대역과 TMRecvServer 에 붙여 돌린다. 선불 1001건은 두 페이지로 받는다.
	 */
	@Test
	public void makesThreeDayCloseFilesAndSendsThePrepaidOne() throws Exception {
		File work = tmp.getRoot();
		// Row counts per WEB_KIND 0, 1 and 2; the files checked below as TXSF, VYSF and WISF are
		// expected to hold 1001, 2 and 3 detail records.
		int[] counts = { 1001, 2, 3 };
		File history = new File(work, "history.jsonl");
		HttpServer api = DayCloseWebApiStandIn.start(API_PORT, rowsFile(work, counts), history);

		// The receiver's settings; the received file is expected under TM.data in a subdirectory
		// named for today's yyyyMMdd.
		Properties ftp = new Properties();
		ftp.setProperty("TM.data", work + "/tm/");
		ftp.setProperty("TM.send", work + "/tm/send/");
		ftp.setProperty("TM.recv", work + "/tm/recv/");
		ftp.setProperty("TM.addr", "127.0.0.1");
		ftp.setProperty("TM.port", "" + TM_PORT);
		ftp.setProperty("TM.local", "" + TM_PORT);
		ftp.setProperty("TM.level", "1");
		ftp.setProperty("db.driver", "standin.OracleStandInDriver");
		ftp.setProperty("db.url", TestDb.newUrl());
		ftp.setProperty("db.user", "sa");
		ftp.setProperty("db.password", "");
		new File(work, "tm/recv").mkdirs();
		TMRecvServer server = new TMRecvServer(ftp);
		// startup runs on a daemon thread, so the receiver, which is never stopped here, does not
		// keep the test JVM alive; waitForPort holds the run until the port accepts.
		Thread t = new Thread(server::startup);
		t.setDaemon(true);
		t.start();
		waitForPort(TM_PORT);
		// The child is given TM_PORT, so its transfer reaches this receiver.
		runDayClose(work, api, TM_PORT);

		// Each output file name is a kind prefix followed by today's MMdd.
		String mmdd = new SimpleDateFormat("MMdd").format(new Date());
		File send = new File(work, "data/carddata/send/");
		// TXSF and VYSF records are 300 bytes and WISF records 400; 1001 prepaid rows give (1001 +
		// 2) × 300 = 300900 bytes.
		assertDayCloseFile(new File(send, "TXSF" + mmdd), 300, counts[0]);
		String vy = assertDayCloseFile(new File(send, "VYSF" + mmdd), 300, counts[1]);
		String wi = assertDayCloseFile(new File(send, "WISF" + mmdd), 400, counts[2]);
		// 웹 API 가 EUC-KR 바이트로 준 한글 차량번호와 사용처가 EUC-KR 로 기록된다
		assertTrue(vy, vy.contains("12가3456"));
		assertTrue(wi, wi.contains("12가3456") && wi.contains("남산1호터널"));

		File got = new File(work, "tm/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/TXSF" + mmdd);
		// The file may still be arriving after the child has ended, so this polls up to 100 × 100
		// ms = 10 s before comparing bytes.
		for (int i = 0; i < 100 && !got.exists(); i++) Thread.sleep(100);
		// Only TXSF is expected at the receiver; the other two files are checked on disk only.
		assertArrayEquals(Files.readAllBytes(new File(send, "TXSF" + mmdd).toPath()), Files.readAllBytes(got.toPath()));

		// One history line per completed file; the failure test expects no history file at all.
		assertEquals(3, Files.readAllLines(history.toPath()).size());
	}

	/**
	 * 선불 페이지는 500 (빈 data 를 담은 오류 본문), 선불EB 페이지는 JSON 이 아니고, 후불 페이지는 응답 없이 연결이 끊긴다:
	 * 세 파일 모두 헤더에서 멈추고 트레일러도 이력도 (그 뒤의) 송신도 없다.
	 */
	@Test
	public void aFailedPageLeavesItsFileWithoutTrailerHistoryOrTransfer() throws Exception {
		File work = tmp.getRoot();
		File history = new File(work, "history.jsonl");
		// Each kind has one row, but all three endpoints are replaced below, so no page delivers
		// rows.
		HttpServer api = DayCloseWebApiStandIn.start(API_PORT, rowsFile(work, 1, 1, 1), history);
		// The body still parses as JSON with an empty data array; the test expects the 500 status
		// alone to stop the file.
		serve(api, "selectDayClosePrepayCard.do", ex -> reply(ex, 500, "{\"data\":[],\"error\":\"Internal Server Error\"}"));
		serve(api, "selectDayClosePrepayEBCard.do", ex -> reply(ex, 200, "<html><body>점검 중</body></html>"));
		// Closing the exchange before sendResponseHeaders drops the connection with no response.
		serve(api, "selectDayClosePostpayCard.do", ex -> ex.close());
		// A free port with nothing listening; no transfer is expected.
		runDayClose(work, api, freePort());

		String mmdd = new SimpleDateFormat("MMdd").format(new Date());
		File send = new File(work, "data/carddata/send/");
		// One record's length means the header alone: an empty but complete file would hold header
		// plus trailer, 2 × 300 = 600 bytes.
		assertEquals(300, new File(send, "TXSF" + mmdd).length());
		assertEquals(300, new File(send, "VYSF" + mmdd).length());
		assertEquals(400, new File(send, "WISF" + mmdd).length());
		assertFalse(history.exists());
	}

	/** 1000건(페이지 크기의 배수)은 1..1000 한 번만 묻고, 빈 범위(1001..1000)를 묻지 않는다 */
	@Test
	public void rowsThatFillWholePagesAreAskedOnce() throws Exception {
		// Only kind 0 has rows, 1000 of them.
		File work = tmp.getRoot();
		HttpServer api = DayCloseWebApiStandIn.start(API_PORT, rowsFile(work, 1000), new File(work, "history.jsonl"));
		List<String> asked = new ArrayList<String>();
		// Logs each requested startIndex..endIndex range and answers rows start through min(end,
		// 1000); a request for 1001..2000 would get an empty data array and still be logged.
		serve(api, "selectDayClosePrepayCard.do", ex -> {
			JSONObject req = (JSONObject) JSONValue.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			int start = Integer.parseInt(req.get("startIndex").toString()), end = Integer.parseInt(req.get("endIndex").toString());
			asked.add(start + ".." + end);
			StringJoiner page = new StringJoiner(",", "{\"data\":[", "]}");
			for (int n = start; n <= Math.min(end, 1000); n++) page.add(row(0, n));
			reply(ex, 200, page.toString());
		});
		runDayClose(work, api, freePort());

		// A single request for 1..1000 is expected, with no follow-up once a full page of 1000 has
		// been returned.
		assertEquals("[1..1000]", asked.toString());
		assertDayCloseFile(new File(work, "data/carddata/send/TXSF" + new SimpleDateFormat("MMdd").format(new Date())), 300, 1000);
	}

	/** 종류별 건수만큼의 행을 담은 웹 API 대역의 자료 파일 */
	private static File rowsFile(File work, int... counts) throws Exception {
		// One JSON object per line in kind order, rows numbered from 1 within each kind; counts
		// {1001, 2, 3} give 1006 lines, written as UTF-8.
		StringBuilder rows = new StringBuilder();
		for (int kind = 0; kind < counts.length; kind++)
			for (int n = 1; n <= counts[kind]; n++) rows.append(row(kind, n)).append('\n');
		File data = new File(work, "rows.jsonl");
		Files.write(data.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
		return data;
	}

	/** 웹 API 대역의 한 끝점을 이 테스트의 처리기로 바꾼다 */
	private static void serve(HttpServer api, String path, HttpHandler handler) {
		// The old context is removed first because HttpServer.createContext rejects a path that
		// already has a context.
		api.removeContext("/" + path);
		api.createContext("/" + path, handler);
	}

	/**
	 * Content length is taken from the UTF-8 bytes, not the string length, because Korean text
	 * takes several bytes per character; closing the body stream ends the exchange.
	 */
	private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/**
	 * main 은 ./conf/btoll.conf 를 읽으므로, 배포된 conf/btoll.conf 에 이 테스트의 포트만 바꾸어
	 * 임시 폴더의 conf/ 에 두고 그 폴더를 작업 폴더로 하는 JVM 에서 main 을 돌린다. 끝나면 웹 API 대역을 멈춘다.
	 */
	private static void runDayClose(File work, HttpServer api, int tmPort) throws Exception {
		// Starts from the conf/btoll.conf found relative to the test process's working directory
		// and changes only web.api and TM.port.
		Properties conf = new Properties();
		conf.load("conf/btoll.conf");
		conf.setProperty("web.api", "http://127.0.0.1:" + API_PORT + "/");
		conf.setProperty("TM.port", "" + tmPort);
		// The child's working directory needs conf/ for the configuration and data/carddata/send/
		// for the output files.
		new File(work, "conf").mkdir();
		new File(work, "data/carddata/send").mkdirs();
		try (OutputStream out = new FileOutputStream(new File(work, "conf/btoll.conf"))) {
			conf.store(out, null);
		}
		// Same JDK and classpath as the test, with file.encoding EUC-KR; combined stdout and
		// stderr go to out.txt in the work folder.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=EUC-KR",
				"-cp", System.getProperty("java.class.path"), DayCloseApi.class.getName())
				.directory(work).redirectErrorStream(true).redirectOutput(new File(work, "out.txt")).start();
		// destroyForcibly runs even after a normal exit, and the HTTP server is stopped before the
		// assertion, so a timeout still releases API_PORT.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		api.stop(0);
		assertTrue("DayCloseApi did not end", ended);
	}

	/** 헤더, 행마다 레코드 하나(len 바이트), 모든 행의 건수와 금액을 센 트레일러. 파일을 EUC-KR 로 읽어 준다. */
	private static String assertDayCloseFile(File f, int len, int rows) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		// Header, one detail record per row and a trailer, each len bytes: 3 rows of 400 give 5 ×
		// 400 = 2000.
		assertEquals(f.getName(), (rows + 2) * len, b.length);
		assertEquals('H', b[0]);
		// Detail record n starts at byte n × len, right after the header.
		for (int n = 1; n <= rows; n++) assertEquals('D', b[n * len]);
		// Trailer: 'T', the row count twice in 7 digits, then the amount in 13 digits at
		// LEVY_AMOUNT 100 per row; for 2 rows that is T + 0000002 + 0000002 + 0000000000200, read
		// at offset (2 + 1) × 300 = 900.
		assertEquals(String.format("T%07d%07d%013d", rows, rows, rows * 100L), new String(b, (rows + 1) * len, 28, "EUC-KR"));
		// The whole file is decoded as EUC-KR so callers can search for the Korean values from
		// row().
		return new String(b, "EUC-KR");
	}

	/** 한 행: 세 종류가 읽는 필드를 모두 갖는다 */
	@SuppressWarnings("unchecked")
	private static String row(int kind, int n) {
		// WEB_KIND picks the kind, and n varies the sequence, card and SAM counters so rows
		// differ; LEVY_AMOUNT is 100 in every row, which the trailer amount sums.
		JSONObject r = new JSONObject();
		r.put("WEB_KIND", kind);
		r.put("SEQNO", n);
		r.put("TRANSACTION_ID", "T" + kind + n);
		r.put("BRANCH_ID", "0100001");
		r.put("TERMINAL_ID", "010000001");
		r.put("SAM_ID", "SAM0000000000001");
		r.put("SAM_SEQNO", n);
		r.put("CARD_NO", "100000000000" + n);
		r.put("CARD_SEQNO", n);
		r.put("BEFORE_AMOUNT", 10000);
		r.put("LEVY_AMOUNT", 100);
		r.put("REMAIND_AMOUNT", 9900);
		r.put("TRADE_TIME", "20240101093000");
		r.put("ALGORITHM_ID", "01");
		r.put("KEY_VERSION", "01");
		r.put("E_CASH_IDENTIFIER", "01");
		r.put("SAM_TOT_SEQNO", n);
		r.put("SAM_COLLECT_CNT", n);
		r.put("SAM_TOT_AMOUNT", n * 100);
		r.put("SIGN_VALUE", "00000001");
		r.put("CARD_KBN", "01");
		r.put("PERSON_CODE", "01");
		r.put("HSM_STATUS", "0");
		r.put("ALIAS_NO", "A000000001");
		r.put("ISSUE_ID", "0000001");
		r.put("SAM_TOT_CNT", n);
		// CAR_NO and USE_PLACE hold Korean text, which the first test looks for in the EUC-KR
		// output.
		r.put("CAR_NO", "12가3456");
		r.put("ZIPGE_ID", "Z00000000001");
		r.put("USE_PLACE", "남산1호터널");
		r.put("USE_PLACE_DETAIL", "GATE 1");
		return r.toJSONString();
	}

	/**
	 * Tries up to 100 connections 100 ms apart and returns at the first success; if all are
	 * refused it returns without failing. Any IOException other than ConnectException propagates.
	 */
	private static void waitForPort(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
	}
}
