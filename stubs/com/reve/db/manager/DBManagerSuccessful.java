/*
 * Replacement for the outside library com.reve.db.manager: connections to the database of
 * successful calls (didCallDetails, didCallSummary, vbSuccessfulCDR), settings successful.db.*.
 */
package com.reve.db.manager;

public class DBManagerSuccessful extends DatabaseManager {
    private static final DBManagerSuccessful instance = new DBManagerSuccessful();

    private DBManagerSuccessful() {
        super("successful");
    }

    public static DBManagerSuccessful getInstance() {
        return instance;
    }
}
