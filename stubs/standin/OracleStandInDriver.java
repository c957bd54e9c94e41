package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stands in for Oracle's JDBC driver, which with its Oracle server is not to be had here.
 * jdbc:oracle-standin:REST opens H2 as jdbc:h2:REST (run H2 with MODE=Oracle) and hands it each
 * statement unchanged, but for what this code meets where Oracle and H2 differ:
 * the storage clause (TABLESPACE name) H2 cannot parse is dropped;
 * closing a connection whose auto-commit is off commits first, as Oracle's driver does;
 * executeQuery(sql) and the like on a prepared statement run sql, as Oracle's driver does.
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
		return (Connection) wrap(conn, Connection.class, (proxy, m, args) -> {
			String name = m.getName();
			if (name.equals("close") && !conn.isClosed() && !conn.getAutoCommit()) {
				conn.commit();
			}
			if ((name.startsWith("prepare") || name.equals("nativeSQL")) && args[0] instanceof String) {
				args[0] = toH2((String) args[0]);
			}
			Object result = m.invoke(conn, args);
			if (result instanceof Statement) {
				result = wrapStatement(conn, (Statement) result, m.getReturnType());
			}
			return result;
		});
	}

	/** A statement whose execute*(sql) and addBatch(sql) take sql as Oracle's driver does. */
	static Object wrapStatement(final Connection conn, final Statement st, Class<?> type) {
		return wrap(st, type, (proxy, m, args) -> {
			Object target = st;
			boolean execute = m.getName().startsWith("execute");
			if ((execute || m.getName().equals("addBatch")) && args != null && args[0] instanceof String) {
				args[0] = toH2((String) args[0]);
				if (execute && st instanceof PreparedStatement) {
					Statement plain = conn.createStatement();
					plain.closeOnCompletion();
					target = plain;
				}
			}
			return m.invoke(target, args);
		});
	}

	static Object wrap(final Object target, Class<?> type, final InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> {
					try {
						return handler.invoke(proxy, m, args);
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
