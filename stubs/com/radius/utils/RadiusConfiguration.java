/*
 * Replacement for the outside library class com.radius.utils.RadiusConfiguration, which cannot be
 * had: reads configuration values by ID from the configuration table of the main database.
 */
package com.radius.utils;

import com.reve.db.manager.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RadiusConfiguration {
    private static final RadiusConfiguration instance = new RadiusConfiguration();

    public static RadiusConfiguration getInstance() {
        return instance;
    }

    public String getConfigurationValue(long id) {
        Connection connection = null;
        try {
            connection = DatabaseManager.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement("select cfgValue from configuration where cfgID = ?")) {
                statement.setLong(1, id);
                try (ResultSet resultSet = statement.executeQuery()) {
                    return resultSet.next() ? resultSet.getString(1) : null;
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            DatabaseManager.getInstance().freeConnection(connection);
        }
    }
}
