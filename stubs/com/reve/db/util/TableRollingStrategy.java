/*
 * Replacement for the outside library class com.reve.db.util.TableRollingStrategy, which cannot be
 * had. A rolled table holds one period: base_yyyy_MM (type 0, monthly) or base_yyyy_MM_dd (type 2,
 * daily), in the JVM's time zone. Only one period per table (n = 1) is supported.
 */
package com.reve.db.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TableRollingStrategy {
    private final int type;

    public TableRollingStrategy(int type, int n) {
        this.type = type;
    }

    public String getTableExtension(long time) {
        return new SimpleDateFormat(type == 2 ? "yyyy_MM_dd" : "yyyy_MM").format(time);
    }

    public String getTableExtension(Calendar calendar) {
        return getTableExtension(calendar.getTimeInMillis());
    }

    public List<String> getAllExtensions(long from, long to) {
        List<String> extensions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (type != 2) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        while (calendar.getTimeInMillis() <= to) {
            extensions.add(getTableExtension(calendar));
            calendar.add(type == 2 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
        }
        return extensions;
    }

    public List<String> getExistingTables(long from, long to, Statement statement, String baseTableName) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (PreparedStatement exists = statement.getConnection().prepareStatement(
                "select 1 from information_schema.tables where table_schema = database() and table_name = ?")) {
            for (String extension : getAllExtensions(from, to)) {
                exists.setString(1, baseTableName + "_" + extension);
                try (ResultSet resultSet = exists.executeQuery()) {
                    if (resultSet.next()) {
                        tables.add(baseTableName + "_" + extension);
                    }
                }
            }
        }
        return tables;
    }
}
