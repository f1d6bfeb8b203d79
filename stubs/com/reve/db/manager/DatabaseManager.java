/*
 * Replacement for the outside library com.reve.db.manager, which cannot be had: hands out JDBC
 * connections to the main database (clients, numbers, coverage, trunks, rates, history) from the
 * settings main.db.url, main.db.user and main.db.password.
 */
package com.reve.db.manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import util.RepoUtils;

public class DatabaseManager {
    private static final DatabaseManager instance = new DatabaseManager("main");

    private final String settingPrefix;

    protected DatabaseManager(String settingPrefix) {
        this.settingPrefix = settingPrefix;
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(RepoUtils.getSetting(settingPrefix + ".db.url"),
                RepoUtils.getSetting(settingPrefix + ".db.user"), RepoUtils.getSetting(settingPrefix + ".db.password"));
    }

    public void freeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
        }
    }
}
