/*
 * Maps each report store to the table name used for it in SQL.
 */
package util;

public enum Database {
    DID_CALL_DETAILS("didCallDetails"),
    DID_CALL_SUMMARY("didCallSummary"),
    DID_NUMBER_HISTORY("didNumberHistory"),
    DID_ORDER_HISTORY("didOrderHistory");

    public final String tableName;

    Database(String tableName) {
        this.tableName = tableName;
    }
}
