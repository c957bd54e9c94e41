package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stands in for Oracle's JDBC driver, which with its Oracle server is not to be had here.
 * jdbc:oracle-standin:REST opens H2 as jdbc:h2:REST (run H2 with MODE=Oracle) and hands it each
 * statement unchanged, but for what this code meets where Oracle and H2 differ:
 * the storage clause (TABLESPACE name) H2 cannot parse is dropped;
 * closing a connection whose auto-commit is off commits first, as Oracle's driver does.
 */
public class OracleStandInDriver implements Driver {
	public static final String PREFIX = "jdbc:oracle-standin:";

	private static final Driver H2 = new org.h2.Driver();

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The statement as H2 takes it: Oracle's storage clause dropped. */
	static String toH2(String sql) {
		return sql == null ? null : sql.replaceAll("(?i)\\s+TABLESPACE\\s+\\w+", " ");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection conn = H2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		return (Connection) Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, m, args) -> {
			String name = m.getName();
			if (name.equals("close") && !conn.isClosed() && !conn.getAutoCommit()) {
				conn.commit();
			}
			// Only prepare* calls are rewritten. SQL run through a Statement keeps any TABLESPACE
			// clause, which Oracle's server would accept.
			if (name.startsWith("prepare") && args[0] instanceof String) {
				args[0] = toH2((String) args[0]);
			}
			try {
				return m.invoke(conn, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
