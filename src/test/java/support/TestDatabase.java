/*
 * Writes test rows through JDBC connections from the main DatabaseManager and parses test
 * timestamps into epoch milliseconds. Test classes fill period tables that they recreate with
 * periodTable.
 */
package support;

import com.reve.db.manager.DatabaseManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Writes test rows into the database of the settings, each test class into its own period tables.
 */
public class TestDatabase {

    public static void exec(String... sqls) throws SQLException {
        // Every statement runs in order on one connection. The first failure throws and skips the
        // rest, and try-with-resources still closes the statement and connection.
        try (Connection connection = DatabaseManager.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Makes an empty period table, for example periodTable("didCallSummary", "2025_03").
     */
    public static void periodTable(String base, String extension) throws SQLException {
        // CREATE TABLE ... LIKE copies the structure of the base table, so the base table must
        // already exist. Dropping first removes rows left by earlier runs.
        exec("DROP TABLE IF EXISTS " + base + "_" + extension, "CREATE TABLE " + base + "_" + extension + " LIKE " + base);
    }

    /**
     * Epoch milliseconds of "yyyy-MM-dd HH:mm:ss.SSS" in the JVM's time zone.
     */
    public static long time(String dateTime) {
        try {
            // A fresh SimpleDateFormat is built on each call because that class is not
            // thread-safe. Text that does not match the pattern is rethrown as an unchecked
            // IllegalArgumentException.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
