/*
 * Checks ValidationUtil's date-range messages and its account lookup against rows that the setup
 * writes into clientInfo and client before any test runs.
 */
package common.util;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static support.TestDatabase.exec;

class ValidationUtilTest {

    @BeforeAll
    static void clients() throws Exception {
        // Deleting first lets the setup run again on the same database. Account 9001 goes into
        // both tables and 9002 only into clientInfo.
        exec("DELETE FROM clientInfo WHERE accountID IN (9001, 9002)", "DELETE FROM client WHERE accountID IN (9001, 9002)",
                "INSERT INTO clientInfo (accountID, companyName) VALUES (9001, 'Known Ltd'), (9002, 'Half Known Ltd')",
                "INSERT INTO client (accountID, customerID) VALUES (9001, 'known')");
    }

    private static String rejection(String from, String to) {
        // Any exception type passes; only its message is compared.
        return assertThrows(Exception.class, () -> ValidationUtil.validateDateRange(from, to)).getMessage();
    }

    @Test
    void dateRangeRules() {
        assertEquals("Parameter null or missing", rejection(null, "01-03-2025"));
        assertEquals("Parameter null or missing", rejection("01-03-2025", ""));
        assertEquals("Error in date parsing", rejection("2025-03-01", "02-03-2025"));
        assertEquals("Error in date parsing", rejection("1-3-25", "02-03-2025"));
        assertEquals("From date cannot be greater than to date.", rejection("02-03-2025", "01-03-2025"));
        // 1 March to 1 April touches 32 calendar days, one past the limit, while 1 to 31 March
        // below is allowed.
        assertEquals("Days difference is greater than 31 days", rejection("01-03-2025", "01-04-2025"));
        assertDoesNotThrow(() -> ValidationUtil.validateDateRange("01-03-2025", "01-03-2025"));
        // A from date that carries a time part still parses, and a range within one day is
        // accepted.
        assertDoesNotThrow(() -> ValidationUtil.validateDateRange("01-03-2025 10:00:00", "31-03-2025"));
    }

    @Test
    void accountMustBeKnownToBothRepositories() {
        assertDoesNotThrow(() -> ValidationUtil.validateAccount(9001));
        // -1 passes even though no row exists for it.
        assertDoesNotThrow(() -> ValidationUtil.validateAccount(-1));
        // An account listed only in clientInfo is not found, and neither is an account missing
        // from both tables.
        assertEquals("CLIENT NOT FOUND", assertThrows(Exception.class, () -> ValidationUtil.validateAccount(9002)).getMessage());
        assertEquals("CLIENT NOT FOUND", assertThrows(Exception.class, () -> ValidationUtil.validateAccount(9999)).getMessage());
    }
}
