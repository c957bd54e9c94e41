package standin;

import center.dao.VanTransDAO;

import com.resources.data.Info;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * SW 시스템 대역 (stands in for the outside SW system that center.transfer.SWSendClient and
 * SWRecvClient talk to).
 * <ul>
 * <li>SW.port: stores each file SWSendClient uploads in the store folder (appending to what it
 * already holds, whose length it reports in 0640).
 * <li>SW.local: pushes the files of the push folder to SWRecvClient, one file per session, and
 * moves each pushed file to the push folder's sent/.
 * </ul>
 * Messages as the two clients read and write them, no length prefix: 0600/0610 77 bytes, 0630/0640
 * 52, 0320/0310 39 plus the data, 0620 35, 0300 38 plus SEQ_CNT flags, result "000" at 25..27.
 * Block and record sizes come from the file kind's FILE_KIND_CODE_INFO row (db.* of the conf).
 * File names are 8 characters, the first two the file kind.
 * <pre>
 * java -Dfile.encoding=EUC-KR -cp "target/classes:target/lib/*" standin.SWSystemStandIn conf/ftp.conf STORE_DIR/ PUSH_DIR/
 * </pre>
 */
public class SWSystemStandIn {
	private static final String FTP = "FTP        ";
	private static final String PAD = StringUtil.getString(' ', 36);

	private Properties config;
	private String storeDir;
	private String pushDir;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmss");

	public SWSystemStandIn(Properties config, String storeDir, String pushDir) {
		this.config = config;
		this.storeDir = storeDir;
		this.pushDir = pushDir;
	}

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(args[0]);
		Class.forName(config.getProperty("db.driver"));
		final SWSystemStandIn sw = new SWSystemStandIn(config, args[1], args[2]);
		final ServerSocket upload = new ServerSocket(Integer.parseInt(config.getProperty("SW.port")));
		ServerSocket push = new ServerSocket(Integer.parseInt(config.getProperty("SW.local")));
		new Thread() { public void run() { sw.serve(upload, true); } }.start();
		sw.serve(push, false);
	}

	private void serve(ServerSocket server, boolean upload) {
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				if (upload) {
					receive(in, out);
				} else {
					while (true) {
						File[] files = new File(pushDir).listFiles(File::isFile);
						if (files == null || files.length == 0) { Thread.sleep(1000); continue; }
						Arrays.sort(files);
						session(in, out, files[0]);
						File sent = new File(pushDir, "sent");
						sent.mkdir();
						files[0].renameTo(new File(sent, files[0].getName()));
					}
				}
			} catch (Exception e) {
				System.err.println("SW stand-in: " + e);
			}
		}
	}

	/** 업로드 한 세션: 0600/001, 파일마다 0630, 0320/0310, 0620, 0600/003, 끝으로 0600/004. */
	private void receive(DataInputStream in, OutputStream out) throws Exception {
		String msg = read(in, 77);
		check(msg, "0600");
		write(out, reply(msg, "0610"));
		while (true) {
			String head = read(in, 28);
			check(head, head.substring(11, 15));
			if (head.startsWith("0600", 11)) {
				write(out, reply(head + read(in, 49), "0610"));
				return;
			}
			msg = head + read(in, 24);
			check(msg, "0630");
			String name = msg.substring(28, 36).trim();
			int nSeqCnt = fileInfo(msg.substring(17, 19)).getInt("SEQ_CNT");
			File file = new File(storeDir, name);
			write(out, msg.substring(0, 11) + "0640" + msg.substring(15, 36) + StringUtil.ltos(file.length(), 12) + msg.substring(48));

			byte[][] block = new byte[nSeqCnt][];
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				while (true) {
					head = read(in, 28);
					String type = head.substring(11, 15);
					check(head, type);
					if (type.equals("0320") || type.equals("0310")) {
						read(in, 4);
						int nRecordNo = Integer.parseInt(read(in, 3));
						block[nRecordNo - 1] = new byte[Integer.parseInt(read(in, 4))];
						in.readFully(block[nRecordNo - 1]);
					} else if (type.equals("0620")) {
						String sBlockNo = read(in, 4), sCount = read(in, 3);
						StringBuilder flags = new StringBuilder();
						int nMissing = 0;
						for (int i = 0; i < nSeqCnt; i++) {
							flags.append(block[i] == null ? '0' : '1');
							if (block[i] == null && i < Integer.parseInt(sCount)) nMissing++;
						}
						// 빠진 레코드가 없으면 블럭을 파일에 붙인다
						if (nMissing == 0) {
							for (int i = 0; i < nSeqCnt && block[i] != null; i++) fos.write(block[i]);
							Arrays.fill(block, null);
						}
						write(out, head.substring(0, 11) + "0300" + head.substring(15, 28) + sBlockNo + sCount + StringUtil.ntos(nMissing, 3) + flags);
					} else if (type.equals("0600")) {
						write(out, reply(head + read(in, 49), "0610"));
						break;
					} else {
						throw new IOException("unexpected message " + head);
					}
				}
			}
		}
	}

	/** 파일들을 한 세션으로 보낸다: 0600/001, 파일마다 0630 … 0600/003, 끝으로 0600/004. */
	public void session(DataInputStream in, OutputStream out, File... files) throws Exception {
		dialog(in, out, FTP + "0600RC        000" + dateFormat.format(new Date()) + "001" + PAD, 77, "0610");
		for (File file : files) send(in, out, file);
		dialog(in, out, FTP + "0600RC        000" + dateFormat.format(new Date()) + "004" + PAD, 77, "0610");
	}

	private void send(DataInputStream in, OutputStream out, File file) throws Exception {
		String name = file.getName();
		String code = name.substring(0, 2) + "      ";
		Info info = fileInfo(name.substring(0, 2));
		int nRecordSize = info.getInt("REC_LEN") * info.getInt("REC_CNT");
		int nSeqCnt = info.getInt("SEQ_CNT");
		byte[] data = Files.readAllBytes(file.toPath());

		String msg = dialog(in, out, FTP + "0630RC" + code + "000" + String.format("%-8s", name)
				+ StringUtil.ltos(data.length, 12) + StringUtil.ntos(nRecordSize, 4), 52, "0640");
		// 받는 쪽이 이미 가진 길이 다음부터 보낸다
		long nHeld = Long.parseLong(msg.substring(36, 48));
		for (int nBlockNo = 1; ; nBlockNo++) {
			long nStart = nHeld + (long) (nBlockNo - 1) * nSeqCnt * nRecordSize;
			int nCount = 0;
			while (nCount < nSeqCnt && nStart + (long) nCount * nRecordSize < data.length) {
				record(out, "0320", code, nBlockNo, ++nCount, data, nStart, nRecordSize);
			}
			if (nCount == 0) break;
			while (true) {
				String flags = dialog(in, out, FTP + "0620RC" + code + "000" + StringUtil.ntos(nBlockNo, 4)
						+ StringUtil.ntos(nCount, 3), 38 + nSeqCnt, "0300").substring(38, 38 + nCount);
				if (flags.indexOf('0') < 0) break;
				for (int i = 0; i < nCount; i++) {
					if (flags.charAt(i) == '0') record(out, "0310", code, nBlockNo, i + 1, data, nStart, nRecordSize);
				}
			}
		}
		dialog(in, out, FTP + "0600RC" + code + "000" + dateFormat.format(new Date()) + "003" + PAD, 77, "0610");
	}

	private void record(OutputStream out, String type, String code, int nBlockNo, int nRecordNo, byte[] data, long nStart, int nRecordSize) throws IOException {
		int nFrom = (int) (nStart + (long) (nRecordNo - 1) * nRecordSize);
		int nLen = Math.min(nRecordSize, data.length - nFrom);
		out.write((FTP + type + "RC" + code + "000" + StringUtil.ntos(nBlockNo, 4) + StringUtil.ntos(nRecordNo, 3) + StringUtil.ntos(nLen, 4)).getBytes());
		out.write(data, nFrom, nLen);
		out.flush();
	}

	private String dialog(DataInputStream in, OutputStream out, String msg, int nReplyLength, String sReplyCode) throws IOException {
		write(out, msg);
		String reply = read(in, nReplyLength);
		check(reply, sReplyCode);
		return reply;
	}

	private Info fileInfo(String sKind) throws Exception {
		try (Connection conn = DriverManager.getConnection(config.getProperty("db.url"), config.getProperty("db.user"), config.getProperty("db.password"))) {
			Info info = new VanTransDAO(conn).getFileInfo(sKind);
			if (info == null) throw new IOException("no FILE_KIND_CODE_INFO row for " + sKind);
			return info;
		}
	}

	private static String reply(String msg, String code) {
		return msg.substring(0, 11) + code + msg.substring(15);
	}

	private static void check(String msg, String code) throws IOException {
		if (!msg.startsWith(code, 11) || !msg.startsWith("000", 25)) throw new IOException("refused " + msg);
	}

	public static String read(DataInputStream in, int nLength) throws IOException {
		byte[] buf = new byte[nLength];
		in.readFully(buf);
		return new String(buf);
	}

	public static void write(OutputStream out, String msg) throws IOException {
		out.write(msg.getBytes());
		out.flush();
	}
}
