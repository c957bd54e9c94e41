package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fresh in-memory database made from the shipped schema.sql, reached through the stand-in
 * driver: point a conf's db.url at newUrl(), with db.user=sa and an empty db.password.
 */
public final class TestDb {
	private static final AtomicInteger COUNT = new AtomicInteger();

	private TestDb() {
	}

	public static String newUrl() throws Exception {
		// Loading the class runs its static block, which registers the driver with DriverManager.
		Class.forName(OracleStandInDriver.class.getName());
		// Each call names a new database; DB_CLOSE_DELAY=-1 keeps it alive once this connection
		// closes.
		String url = OracleStandInDriver.PREFIX + "mem:test" + COUNT.incrementAndGet()
				+ ";MODE=Oracle;NON_KEYWORDS=YEAR,MONTH,DAY;DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", "");
				Statement st = conn.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
		}
		return url;
	}
}
