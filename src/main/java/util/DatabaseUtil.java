/*
 * Releases JDBC resources and picks the voice CDR table rolling strategy from a stored setting.
 * Each release method frees to a fixed manager: closeDbRelatedConnection to DatabaseManager, and
 * the Successful and Failed variants to their namesakes. Every close swallows its own exception,
 * so the connection is still freed when closing a statement or result set fails.
 */
package util;

import com.reve.db.manager.DBManagerFailed;
import com.reve.db.manager.DBManagerSuccessful;
import com.reve.db.manager.DatabaseManager;
import com.reve.db.util.TableRollingStrategy;

import common.constants.ReportConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DatabaseUtil {

    public static void closeDbRelatedConnection(Connection connection, Statement statement, Statement otherStatement) {
        // Both statements may be null; each is closed independently before the connection goes
        // back.
        closeStatement(statement);
        closeStatement(otherStatement);
        DatabaseManager.getInstance().freeConnection(connection);
    }

    public static void closeDbRelatedSuccessfulConnection(Connection connection, Statement statement) {
        closeDbRelatedSuccessfulConnection(connection, statement, null);
    }

    public static void closeDbRelatedSuccessfulConnection(Connection connection, Statement statement, ResultSet resultSet) {
        // The result set is closed first, then its statement, and only then is the connection
        // freed.
        closeResultSet(resultSet);
        closeStatement(statement);
        DBManagerSuccessful.getInstance().freeConnection(connection);
    }

    public static void closeDbRelatedFailedConnection(Connection connection, Statement statement) {
        closeDbRelatedFailedConnection(connection, statement, null);
    }

    public static void closeDbRelatedFailedConnection(Connection connection, Statement statement, ResultSet resultSet) {
        closeResultSet(resultSet);
        closeStatement(statement);
        DBManagerFailed.getInstance().freeConnection(connection);
    }

    public static void closeStatement(Statement statement) {
        // A null statement is skipped, and any close failure is ignored.
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception ignored) {
        }
    }

    private static void closeResultSet(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static String getVoiceCdrTableRollingStrategyStr() {
        return RepoUtils.getSetting("voice.cdr.table.rolling.strategy");
    }

    public static TableRollingStrategy getVoiceCdrTableRollingStrategy() {
        // Only a setting equal to the daily constant selects the daily strategy. Any other value,
        // null included, selects monthly.
        return ReportConstants.TABLE_ROLLING_STRATEGY_DAILY.equals(getVoiceCdrTableRollingStrategyStr())
                ? ReportConstants.tableRollingStrategyDaily : ReportConstants.tableRollingStrategyMonthly;
    }
}
