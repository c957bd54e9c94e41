package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stands in for the day-close web API that center.green.DayCloseApi calls (an outside system).
 * 마감 카드자료를 주는 웹 API 대신 이 기계에서 도는 HTTP 서버 (POST, JSON 본문, UTF-8).
 * <ul>
 * <li>callTrafficCardDayCloseSummary.do : {"data":[{"WEB_KIND","CNT"}]} 자료가 있는 카드 종류별 건수
 * <li>selectDayClosePrepayCard.do (WEB_KIND 0), selectDayClosePrepayEBCard.do (1),
 *     selectDayClosePostpayCard.do (2) : {"startIndex","endIndex"} (1부터, 양끝 포함) 범위의 행을 {"data":[...]} 로
 * <li>insertDayCloseSendHistory.do : 받은 본문을 이력 파일에 한 줄로 덧붙이고 {"CNT": 이력 건수} 를 준다
 * </ul>
 * 카드자료 파일: 한 줄에 JSON 객체 하나, WEB_KIND 와 그 종류에서 DayCloseApi 가 읽는 필드들.
 * 파일은 UTF-8 이고, 행의 문자열 값은 그 API 처럼 EUC-KR 바이트를 한 바이트에 한 글자(U+0000-U+00FF)로 내보낸다.
 * 시작: java standin.DayCloseWebApiStandIn PORT 카드자료파일 이력파일
 */
public class DayCloseWebApiStandIn {

	private static final String[] SELECT = { "selectDayClosePrepayCard.do",
			"selectDayClosePrepayEBCard.do", "selectDayClosePostpayCard.do" };

	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	public static HttpServer start(int port, File dataFile, final File historyFile)
			throws IOException, ParseException {
		final List<List<JSONObject>> rows = new ArrayList<List<JSONObject>>();
		for (int i = 0; i < SELECT.length; i++) rows.add(new ArrayList<JSONObject>());
		JSONParser parser = new JSONParser();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0) continue;
			JSONObject row = (JSONObject) parser.parse(line);
			for (Object key : row.keySet())
				if (row.get(key) instanceof String)
					row.put(key, new String(((String) row.get(key)).getBytes(EUC_KR), StandardCharsets.ISO_8859_1));
			rows.get(Integer.parseInt(row.get("WEB_KIND").toString())).add(row);
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

		server.createContext("/callTrafficCardDayCloseSummary.do", ex -> {
			readBody(ex);
			JSONArray data = new JSONArray();
			for (int kind = 0; kind < rows.size(); kind++) {
				if (rows.get(kind).isEmpty()) continue;
				JSONObject sum = new JSONObject();
				sum.put("WEB_KIND", kind);
				sum.put("CNT", rows.get(kind).size());
				data.add(sum);
			}
			reply(ex, "data", data);
		});

		for (int i = 0; i < SELECT.length; i++) {
			final List<JSONObject> kindRows = rows.get(i);
			server.createContext("/" + SELECT[i], ex -> {
				JSONObject req = readBody(ex);
				int start = Integer.parseInt(req.get("startIndex").toString());
				int end = Math.min(Integer.parseInt(req.get("endIndex").toString()), kindRows.size());
				JSONArray data = new JSONArray();
				for (int n = Math.max(start, 1); n <= end; n++) data.add(kindRows.get(n - 1));
				reply(ex, "data", data);
			});
		}

		server.createContext("/insertDayCloseSendHistory.do", ex -> {
			JSONObject req = readBody(ex);
			int count;
			synchronized (historyFile) {
				try (OutputStream out = new FileOutputStream(historyFile, true)) {
					out.write((req.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
				}
				count = Files.readAllLines(historyFile.toPath(), StandardCharsets.UTF_8).size();
			}
			reply(ex, "CNT", count);
		});

		server.start();
		return server;
	}

	private static JSONObject readBody(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			return (JSONObject) new JSONParser().parse(body);
		} catch (ParseException e) {
			throw new IOException("JSON 본문이 아님: " + body);
		}
	}

	private static void reply(HttpExchange ex, String key, Object value) throws IOException {
		JSONObject answer = new JSONObject();
		answer.put(key, value);
		byte[] b = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("java standin.DayCloseWebApiStandIn PORT DATA_FILE HISTORY_FILE");
			System.exit(1);
		}
		start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
	}
}
