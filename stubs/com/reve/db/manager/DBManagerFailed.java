/*
 * Replacement for the outside library com.reve.db.manager: connections to the database of failed
 * calls (vbFailedCDR, vbAuthFailedCDR), settings failed.db.*.
 */
package com.reve.db.manager;

public class DBManagerFailed extends DatabaseManager {
    private static final DBManagerFailed instance = new DBManagerFailed();

    private DBManagerFailed() {
        super("failed");
    }

    public static DBManagerFailed getInstance() {
        return instance;
    }
}
