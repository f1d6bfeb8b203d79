/*
 * Loads app.properties from the classpath once, when the class is initialised, and serves each
 * setting from it; a JVM system property of the same name takes precedence. It also runs
 * parameterized SQL on a pooled DatabaseManager connection and turns every row into an object
 * through the caller's RowMapper. queryOne is built on queryList.
 */
package util;

import com.reve.db.manager.DatabaseManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings from app.properties (a system property of the same name overrides one) and the
 * parameterized reads that the repositories share.
 */
public class RepoUtils {
    private static final Properties settings = new Properties();

    static {
        // A missing resource is not an error: settings stays empty, and every lookup then falls
        // back to system properties alone, or to null.
        try (InputStream in = RepoUtils.class.getResourceAsStream("/app.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            // A read failure aborts class initialisation, so every later use of RepoUtils fails as
            // well.
            throw new IllegalStateException(e);
        }
    }

    public interface RowMapper<T> {
        T map(ResultSet resultSet) throws SQLException;
    }

    public static String getSetting(String name) {
        return System.getProperty(name, settings.getProperty(name));
    }

    public static long getAdjustmentForCeilFloor() {
        // Throws NumberFormatException when the setting is absent or is not a whole number.
        return Long.parseLong(getSetting("duration.ceil.floor.adjustment.ms"));
    }

    public static String getSystemCurrencyName() {
        return getSetting("system.currency.name");
    }

    public static BigDecimal getUsdToEuroConversionRate() {
        return new BigDecimal(getSetting("usd.to.euro.conversion.rate"));
    }

    /**
     * Runs sql on the main database with the given parameters and maps every row.
     */
    public static <T> List<T> queryList(String sql, RowMapper<T> mapper, Object... params) {
        List<T> rows = new ArrayList<>();
        Connection connection = null;
        try {
            connection = DatabaseManager.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameter indexes start at 1, so params[0] binds the first placeholder.
                    statement.setObject(i + 1, params[i]);
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        rows.add(mapper.map(resultSet));
                    }
                }
            }
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked; the finally block still hands the connection
            // back either way.
            throw new IllegalStateException(e);
        } finally {
            DatabaseManager.getInstance().freeConnection(connection);
        }
        return rows;
    }

    public static <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
        List<T> rows = queryList(sql, mapper, params);
        // The whole result is read and mapped, but only the first row is returned, or null when
        // there are no rows.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
