/*
 * Seeds one month of DID call data once, then drives POST /did/report through support.Api and
 * checks the JSON for detailed, summary and modal (voice-leg) requests. rows() creates the 2025_05
 * period tables and the lookup rows. call() writes each call twice, once as a details row and once
 * as an hourly summary row. The voice CDR legs are added last. Every test only reads this shared
 * static state, so the tests can run in any order. The helpers report, values, detailedIDs,
 * summaryRows and assertTotals build the request bodies and compare the rows that come back.
 */
package service.did.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.reve.db.manager.DatabaseManager;

import java.sql.Connection;
import java.sql.ResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestDatabase.exec;
import static support.TestDatabase.periodTable;
import static support.TestDatabase.time;

/**
 * POST /did/report on 1-2 May 2025: buyers 401 (USD) and 402 (EUR), supplier 403, DIDs 4455001
 * (Testland, Local, SIP trunk), 4455009 (Otherland, Mobile, SIP) and 4466002 (Otherland, Mobile,
 * PSTN trunk). Each call has a details row and a summary row for its hour.
 */
class MonitoringReportTest {
    /**
     * Left with a trailing comma so callers can append more fields; tests swap the "currentPage":1
     * substring with replace() to ask for other pages.
     */
    private static final String DAYS = "\"fromDate\":\"01-05-2025 00:00:00\",\"toDate\":\"02-05-2025 23:59:59\",\"currentPage\":1,";
    /**
     * Left unclosed: callers append "}" alone or "," plus filters and "}".
     */
    private static final String DETAILED = "{" + DAYS + "\"reportType\":1,\"recordsPerPage\":10";

    /**
     * Runs once before all tests, which depend on these rows; deleting first lets a rerun insert
     * the same keys again.
     */
    @BeforeAll
    static void rows() throws Exception {
        // Each base name gets its 2025_05 period table, the suffix the inserts below write to.
        for (String base : List.of("didCallDetails", "didCallSummary", "vbSuccessfulCDR", "vbFailedCDR", "vbAuthFailedCDR")) {
            periodTable(base, "2025_05");
        }
        // Account 402 has clientInfo but no client row, so only 401 and 403 have a client name.
        // REPLACE is used for didNumberType because it overwrites any row already holding ids 1 or
        // 3. Disconnect code 4016 reads 'Normal clearing' and 4017 reads 'User busy'; call() picks
        // between them.
        exec("DELETE FROM clientInfo WHERE accountID IN (401, 402, 403)", "DELETE FROM client WHERE accountID IN (401, 403)",
                "DELETE FROM country WHERE id IN (4001, 4002)", "DELETE FROM didCoverage WHERE id IN (4101, 4102)",
                "DELETE FROM didTrunk WHERE id IN (4201, 4202)", "DELETE FROM didInboundRate WHERE id IN (4301, 4302)",
                "DELETE FROM disconnectCode WHERE code IN (4016, 4017)", "DELETE FROM rate WHERE id = 4401",
                "DELETE FROM destination WHERE destinationCode = '4880'",
                "INSERT INTO clientInfo (accountID, companyName, currencyID, currencyName) VALUES (401, 'Alpha Buy', 1, 'USD'), (402, 'Beta Buy', 2, 'EUR'), (403, 'Sigma Sup', 1, 'USD')",
                "INSERT INTO client VALUES (401, 'alpha'), (403, 'sigma')",
                "INSERT INTO country VALUES (4001, 'Testland'), (4002, 'Otherland')",
                "REPLACE INTO didNumberType VALUES (1, 'Local'), (3, 'Mobile')",
                "INSERT INTO didCoverage VALUES (4101, 4001, 1), (4102, 4002, 3)",
                "INSERT INTO didTrunk VALUES (4201, 401, 'trkA-sip', 1), (4202, 402, 'trkB-pstn', 2)",
                "INSERT INTO didInboundRate VALUES (4301, 0.01, 0.02, 0.03, 1, 1), (4302, 0.005, 0.01, 0.015, 60, 60)",
                "INSERT INTO disconnectCode VALUES (4016, 'Normal clearing', 1), (4017, 'User busy', 1)",
                "INSERT INTO rate VALUES (4401, 0.02, 1, 1)", "INSERT INTO destination VALUES ('4880', 'Testland Mobile')");
        // id, connect, duration ms, DID, caller, buyer, coverage, trunk, number type, call type, billed, costs
        call(1, "2025-05-01 10:00:00", 65400, "4455001", "8801711000001", 401, 4101, 4201, 1, 1, 66, 0.022, 0.03, 0.011);
        // Zero duration makes call 2 not completed, so it gets code 4017 (User busy) and report
        // status 2.
        call(2, "2025-05-01 11:00:10", 0, "4455001", "8801711000002", 401, 4101, 4201, 1, 1, 0, 0, 0, 0);
        // Call 3 is the EUR buyer's first call: trunk 4202 (type 2), number type 3, call type 2.
        call(3, "2025-05-01 12:00:00", 120000, "4466002", "4420000003", 402, 4102, 4202, 3, 2, 120, 0.05, 0.08, 0.02);
        call(4, "2025-05-02 09:00:00", 30000, "4455009", "4420000004", 401, 4102, 4201, 3, 1, 30, 0.01, 0.015, 0.005);
        call(5, "2025-05-02 13:00:00", 60000, "4466002", "4420000005", 402, 4102, 4202, 3, 2, 60, 0.025, 0.04, 0.01);
        call(6, "2025-05-02 14:20:00", 0, "4466002", "4420000006", 402, 4102, 4202, 3, 2, 0, 0, 0, 0);
        call(7, "2025-05-02 14:45:00", 60000, "4466002", "4420000007", 402, 4102, 4202, 3, 2, 60, 0.025, 0.04, 0.01);
        // On 3 May, outside DAYS, so only the 3 May tail query in summaryGroupings sees it.
        call(8, "2025-05-03 10:20:00", 0, "4477008", "4420000008", 401, 0, 0, 0, 1, 0, 0, 0, 0); // no number type, coverage or trunk
        // Outbound DID calls (call type 4) from 10.2.2.2 and 10.3.3.3
        call(9, "2025-05-02 10:00:00", 30000, "4455001", "4420000009", 401, 4101, 4201, 1, 4, 30, 0.01, 0.01, 0.005);
        // Calls 9 and 10 are left out of the default listings and the summary totals; only the
        // callType 4 filter returns them.
        call(10, "2025-05-02 10:10:00", 30000, "4455001", "4420000010", 401, 4101, 4201, 1, 4, 30, 0.01, 0.01, 0.005);
        exec("UPDATE didCallDetails_2025_05 SET dcdSourceIP = IF(dcdID = 9, 167903746, 167969539) WHERE dcdID IN (9, 10)");
        // Voice legs of call 1 (two failed tries to one number, then success) and of call 2 (auth failed, and failed)
        String columns = " (didCallDetailedID, orgClientAccountID, terClientAccountID, orgIPAddress, terIPAddress, incomingCallingID, calledStationID, orgDestCode, setupTime, disconnectTime";
        long setup = time("2025-05-01 09:59:58.000");
        // Call 1 gets two failed legs with the same called number, which the modal shows as one
        // row. The successful leg disconnects at 10:01:05.400, matching call 1's 65400 ms. Rate
        // 4401 gives the 0.02 per minute. The leg of call 7 to 403 is what lets childAccountID 403
        // find call 7.
        exec("INSERT INTO vbFailedCDR_2025_05" + columns + ") VALUES (1, 401, 403, 167772161, 167772162, '+8801711000001', '4455001', '4880', " + setup + ", " + (setup + 1000) + "),"
                        + " (1, 401, 403, 167772161, 167772162, '+8801711000001', '4455001', '4880', " + setup + ", " + (setup + 1500) + "),"
                        + " (2, 401, 403, 167772161, 167772162, '+8801711000002', '4455001', '4880', " + setup + ", " + (setup + 1500) + ")",
                "INSERT INTO vbAuthFailedCDR_2025_05" + columns + ") VALUES (2, 401, 0, 167772161, 0, '+8801711000002', '4455002', '4880', " + setup + ", " + (setup + 500) + ")",
                "INSERT INTO vbSuccessfulCDR_2025_05" + columns + ", connectTime, userName, orgRateID, orgBilledDuration, orgBilledAmount, terRateID) VALUES (1, 401, 403, 167772161, 167772162,"
                        + " '+8801711000001', '4455001', '4880', " + setup + ", " + time("2025-05-01 10:01:05.400") + ", " + time("2025-05-01 10:00:00.000") + ", 'u401', 4401, 66, 0.022, 4401)",
                // A failed voice leg of call 7 to account 403 too
                "INSERT INTO vbFailedCDR_2025_05" + columns + ") VALUES (7, 402, 403, 167772161, 167772162, '4420000007', '4466002', '4880', " + time("2025-05-02 14:44:58.000") + ", "
                        + time("2025-05-02 14:44:59.000") + ")");
    }

    /**
     * Supplier is always 403, rates are always 4301/4302, and supplier billed duration always
     * equals buyer billed. Disconnect code is 4017 - completed, so a call with durationMs > 0 gets
     * 4016.
     */
    private static void call(long id, String connect, long durationMs, String did, String caller, long buyer, long coverage, long trunk, int numberType, int callType,
            long billed, double cost, double totalCost, double supplierCost) throws Exception {
        // Times are in milliseconds, since durationMs is added directly to them.
        long start = time(connect + ".000");
        // Truncates to the hour: "2025-05-02 14:45:00" becomes "2025-05-02 14" plus ":00:00.000".
        // Call 7's summary row then spans 14:00:00.000 to 14:59:59.999 (hour + 3599999).
        long hour = time(connect.substring(0, 13) + ":00:00.000");
        int completed = durationMs > 0 ? 1 : 0;
        // dcsTotalDuration uses integer division, so 65400 ms is stored as 65 s.
        exec("INSERT INTO didCallDetails_2025_05 (dcdID, dcdDidNumber, dcdCallerID, dcdBuyerAccountID, dcdSupplierAccountID, dcdCoverageID, dcdTrunkID, dcdNumberType, dcdCallType,"
                + " dcdIsCompleted, dcdBuyerBilledDuration, dcdBuyerCost, dcdBuyerTotalCost, dcdSupplierBilledDuration, dcdSupplierCost, dcdDisconnectCauseCode, dcdBuyerRateID,"
                + " dcdSupplierRateID, dcdConnectTime, dcdDisconnectTime) VALUES (" + id + ", '" + did + "', '" + caller + "', " + buyer + ", 403, " + coverage + ", " + trunk + ", "
                + numberType + ", " + callType + ", " + completed + ", " + billed + ", " + cost + ", " + totalCost + ", " + billed + ", " + supplierCost + ", " + (4017 - completed)
                + ", 4301, 4302, " + start + ", " + (start + durationMs) + ")",
                "INSERT INTO didCallSummary_2025_05 (dcsDIDNumber, dcsBuyerAccountID, dcsSupplierAccountID, dcsCoverageID, dcsTrunkID, dcsNumberType, dcsCallType, dcsTotalCall,"
                + " dcsTotalCompletedCall, dcsTotalDuration, dcsBuyerBilledDuration, dcsBuyerCost, dcsBuyerTotalCost, dcsSupplierBilledDuration, dcsSupplierCost, dcsFromTime, dcsToTime)"
                + " VALUES ('" + did + "', " + buyer + ", 403, " + coverage + ", " + trunk + ", " + numberType + ", " + callType + ", 1, " + completed + ", " + durationMs / 1000 + ", "
                + billed + ", " + cost + ", " + totalCost + ", " + billed + ", " + supplierCost + ", " + hour + ", " + (hour + 3599999) + ")");
    }

    /**
     * Only the HTTP status is asserted here; errors come back as HTTP 200 with their code in the
     * body's "status" field.
     */
    private static JsonNode report(String json) throws Exception {
        Api.Answer answer = Api.post("/did/report", json);
        assertEquals(200, answer.status());
        return answer.json();
    }

    /**
     * Reads the field as text from each row in the order returned, so lists compare order as well
     * as contents.
     */
    private static List<String> values(JsonNode rows, String field) {
        List<String> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(field).asText()));
        return values;
    }

    /**
     * A filter may repeat a DETAILED key. The descOrder case passes recordsPerPage 3 again and
     * gets three rows, so the later value is the one applied.
     */
    private static List<String> detailedIDs(String filter) throws Exception {
        return values(report(DETAILED + "," + filter + "}").get("searchRows"), "callDetailedID");
    }

    /** Summary report rows keyed by buyer company ("null" on date rows) and the named field. */
    private static Map<String, JsonNode> summaryRows(String toDate, String grouping, String field) throws Exception {
        // reportType 2 with 10 rows a page; the grouping string adds the group-by flag and any
        // extra filters.
        JsonNode json = report("{\"fromDate\":\"01-05-2025 00:00:00\",\"toDate\":\"" + toDate + "\",\"currentPage\":1,\"reportType\":2,\"recordsPerPage\":10," + grouping + "}");
        Map<String, JsonNode> rows = new HashMap<>();
        // Rows are keyed like "Beta Buy/Mobile". Date rows have a null buyerCompany, which asText
        // turns into "null", giving keys like "null/01/05/25".
        json.get("searchRows").forEach(row -> rows.put(row.get("buyerCompany").asText() + "/" + row.get(field).asText(), row));
        // Fails if two rows collapse onto one key or if the rows don't all fit on one page.
        assertEquals(json.get("totalRecords").asInt(), rows.size());
        return rows;
    }

    /**
     * billed is a long and is read back with asLong, because List.equals would never match an
     * Integer against a Long. Costs are compared within 1e-9 so rounding in the sums doesn't fail
     * the test.
     */
    private static void assertTotals(JsonNode row, int calls, int successful, long billed, double cost, double totalCost, double supplierCost) {
        assertEquals(List.of(calls, successful, billed), List.of(row.get("totalCalls").asInt(), row.get("totalSuccessfulCalls").asInt(), row.get("buyerBilledDuration").asLong()));
        assertEquals(cost, row.get("buyerCost").asDouble(), 1e-9);
        assertEquals(totalCost, row.get("totalBuyerCost").asDouble(), 1e-9);
        assertEquals(supplierCost, row.get("supplierCost").asDouble(), 1e-9);
    }

    @Test
    void detailedReportThroughRoute() throws Exception {
        // Seven rows for calls 1-7: call 8 is out of range and 9-10 are call type 4.
        JsonNode json = report(DETAILED + "}");
        assertEquals(200, json.get("status").asInt());
        assertEquals(7, json.get("totalRecords").asInt());
        assertEquals(1, json.get("totalPages").asInt());
        JsonNode rows = json.get("searchRows");
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), values(rows, "callDetailedID"));

        JsonNode first = rows.get(0);
        assertEquals(List.of("Alpha Buy", "Sigma Sup", "Testland", "Local", "trkA-sip", "SIP", "Normal clearing"), List.of(first.get("buyerCompany").asText(),
                first.get("supplierCompany").asText(), first.get("countryName").asText(), first.get("numberTypeName").asText(), first.get("trunkName").asText(),
                first.get("trunkTypeName").asText(), first.get("disconnectCauseCodeText").asText()));
        // Call type 1 takes the second rate column of 4301 (0.02) and 4302 (0.01); call type 2
        // takes the first.
        assertEquals(0.02, first.get("buyerRate").asDouble()); // mobile rates for call type 1
        assertEquals(0.01, first.get("supplierRate").asDouble());
        assertEquals(0.022, first.get("buyerCost").asDouble());
        // 0.008 is totalBuyerCost minus buyerCost: 0.03 - 0.022.
        assertEquals(0.008, first.get("buyerPSTNCost").asDouble());
        assertEquals(0.03, first.get("totalBuyerCost").asDouble());
        assertEquals(0.011, first.get("supplierCost").asDouble());
        assertEquals(66, first.get("actualDuration").asLong()); // 65.4 s plus the 999 ms adjustment
        assertEquals(1, first.get("status").asInt());

        JsonNode third = rows.get(2);
        assertEquals("Beta Buy", third.get("buyerCompany").asText());
        assertEquals(0.01, third.get("buyerRate").asDouble()); // fixed rates for call type 2
        assertEquals(0.005, third.get("supplierRate").asDouble());
        assertEquals(List.of("2", "User busy"), List.of(rows.get(1).get("status").asText(), rows.get(1).get("disconnectCauseCodeText").asText()));

        JsonNode totals = json.get("summaryData");
        // Billed total is 66+120+30+60+60 = 336. Actual total is 335 because it floors the
        // millisecond sum (335400 ms), while a single row adds 999 ms first (65400 → 66).
        assertEquals(List.of(7, 5, 336, 336, 335), List.of(totals.get("totalCalls").asInt(), totals.get("successfulCalls").asInt(),
                totals.get("didBuyerBilledDuration").asInt(), totals.get("didSupplierBilledDuration").asInt(), totals.get("didActualDurationInSec").asInt()));
        // Completed calls only: 0.022+0.05+0.01+0.025+0.025 = 0.132; totals
        // 0.03+0.08+0.015+0.04+0.04 = 0.205; supplier 0.011+0.02+0.005+0.01+0.01 = 0.056.
        assertEquals(0.132, totals.get("didBuyerCost").asDouble(), 1e-9);
        assertEquals(0.205, totals.get("totalBuyerCost").asDouble(), 1e-9);
        assertEquals(0.056, totals.get("didSupplierCost").asDouble(), 1e-9);
    }

    @Test
    void pagingOrderAndDownload() throws Exception {
        // Page 2 with 3 rows a page; seven rows make ceil(7/3) = 3 pages.
        String small = "{" + DAYS.replace("\"currentPage\":1", "\"currentPage\":2") + "\"reportType\":1,\"recordsPerPage\":3";
        JsonNode page = report(small + "}");
        assertEquals(3, page.get("totalPages").asInt());
        assertEquals(List.of("4", "5", "6"), values(page.get("searchRows"), "id"));
        assertEquals(List.of("4", "5", "6"), values(page.get("searchRows"), "callDetailedID"));
        // Sorted descending, page 1 starts from the last call.
        assertEquals(List.of("7", "6", "5"), detailedIDs("\"descOrder\":true,\"recordsPerPage\":3"));
        // A download ignores paging and returns all seven rows.
        assertEquals(7, report(small + ",\"downloadRequest\":true}").get("searchRows").size());
        // The DID prefix matches 4455001 and 4455009 (calls 1, 2 and 4).
        assertEquals(1, report(small.replace("\"currentPage\":2", "\"currentPage\":1") + ",\"didNumber\":\"4455\"}").get("totalPages").asInt()); // 3 rows, 3 a page
    }

    @Test
    void filtersAndApiMode() throws Exception {
        // Status 1 means completed (duration above zero), status 2 means not completed.
        assertEquals(List.of("1", "3", "4", "5", "7"), detailedIDs("\"status\":1"));
        assertEquals(List.of("2", "6"), detailedIDs("\"status\":2"));
        assertEquals(List.of("1", "2", "4"), detailedIDs("\"didNumber\":\"4455\""));
        // The leading space in the caller filter still matches calls 1 and 2.
        assertEquals(List.of("1", "2"), detailedIDs("\"callerID\":\" 88017\""));
        // Country follows the coverage, not the DID: call 4 on 4455009 uses coverage 4102
        // (Otherland).
        assertEquals(List.of("3", "4", "5", "6", "7"), detailedIDs("\"countryID\":4002"));
        // A partial trunk name matches trkB-pstn, trunk 4202.
        assertEquals(List.of("3", "5", "6", "7"), detailedIDs("\"trunkName\":\"trkB\""));
        assertEquals(List.of("1", "2", "4"), detailedIDs("\"trunkType\":1"));
        // Buyer 401 only uses trunk 4201, which is type 1.
        assertEquals(List.of(), detailedIDs("\"didBuyerAccountID\":401,\"trunkType\":2"));
        assertEquals(List.of("9"), detailedIDs("\"callType\":4,\"sourceIP\":\"10.2.2.2\""));
        // Every details row names supplier 403, yet only 1, 2 and 7 come back, so this filter goes
        // by voice legs.
        assertEquals(List.of("1", "2", "7"), detailedIDs("\"childAccountID\":403")); // the calls with a voice leg to 403

        // In API mode the supplier fields come back blank: null company, zero account, duration
        // and cost.
        JsonNode api = report(DETAILED + ",\"fromApi\":true}").get("searchRows").get(0);
        assertEquals("Alpha Buy", api.get("buyerCompany").asText());
        assertEquals(0.022, api.get("buyerCost").asDouble());
        assertTrue(api.get("supplierCompany").isNull());
        assertEquals(List.of(0L, 0L), List.of(api.get("supplierAccountID").asLong(), api.get("supplierBilledDuration").asLong()));
        assertEquals(0.0, api.get("supplierCost").asDouble());
    }

    @Test
    void errorsAndFiltersMatchingNothing() throws Exception {
        // Zero records per page gives status 500 in the body with an empty row list.
        JsonNode zeroPerPage = report(DETAILED.replace("\"recordsPerPage\":10", "\"recordsPerPage\":0") + "}");
        assertEquals(500, zeroPerPage.get("status").asInt());
        assertEquals(0, zeroPerPage.get("searchRows").size());

        // The last case combines Testland, whose coverage 4101 only has number type 1, with number
        // type 3.
        for (String nothing : List.of("\"countryID\":4999", "\"trunkName\":\"no-such-trunk\"", "\"countryID\":4001,\"numberType\":3")) {
            // The second value splices groupByDIDNum in after reportType, so each filter is run as
            // a detailed and as a summary request.
            for (String type : List.of("1", "2,\"groupByDIDNum\":true")) {
                JsonNode json = report("{" + DAYS + "\"recordsPerPage\":10,\"reportType\":" + type + "," + nothing + "}");
                assertEquals(List.of(200, 0, 0), List.of(json.get("status").asInt(), json.get("totalRecords").asInt(), json.get("searchRows").size()));
                // summaryData is still present, with zero calls, when nothing matches.
                assertEquals(0, json.get("summaryData").get("totalCalls").asInt());
            }
        }
    }

    @Test
    void summaryByDateJoinsSummaryHoursAndDetailsTail() throws Exception {
        // Up to 14:30 on day 2: hours to 13:59 from didCallSummary, 14:00-14:30 (call 6) from
        // didCallDetails; call 7 (14:45) is in hour 14's summary row but out of range.
        Map<String, JsonNode> days = summaryRows("02-05-2025 14:30:00", "\"groupByDate\":true", "date");
        // Day 1 holds calls 1-3: billed 66+120 = 186, cost 0.022+0.05 = 0.072.
        assertTotals(days.get("null/01/05/25"), 3, 2, 186, 0.072, 0.11, 0.031);
        // Day 2 to 14:30 holds calls 4, 5 and 6 (9 and 10 are not counted): billed 30+60 = 90.
        assertTotals(days.get("null/02/05/25"), 3, 2, 90, 0.035, 0.055, 0.015);

        // Up to 09:30: day 2 has no summary hour, so its only call (4) comes from the tail.
        days = summaryRows("02-05-2025 09:30:00", "\"groupByDate\":true", "date");
        assertTotals(days.get("null/01/05/25"), 3, 2, 186, 0.072, 0.11, 0.031);
        // Hour 9's summary row ends at 09:59:59.999, past toDate, so call 4 is read from
        // didCallDetails.
        assertTotals(days.get("null/02/05/25"), 1, 1, 30, 0.01, 0.015, 0.005);

        // Child account 403: the tail 14:00-14:50 keeps call 7 and drops call 6; summary hours stay
        // unfiltered (calls 4 and 5).
        days = summaryRows("02-05-2025 14:50:00", "\"groupByDate\":true,\"childAccountID\":403", "date");
        // Calls 4 and 5 come from the unfiltered hours, plus call 7 from the tail.
        assertEquals(3, days.get("null/02/05/25").get("totalCalls").asInt());

        // 14:30 to 14:50 holds no whole hour: the tail alone serves it, from 14:30 (call 7, not call 6 at 14:20).
        JsonNode tail = report("{\"fromDate\":\"02-05-2025 14:30:00\",\"toDate\":\"02-05-2025 14:50:00\",\"currentPage\":1,\"reportType\":2,\"recordsPerPage\":10}");
        // Call 7: 60 s billed, cost 0.025, total 0.04, supplier 0.01.
        assertTotals(tail.get("searchRows").get(0), 1, 1, 60, 0.025, 0.04, 0.01);
    }

    @Test
    void summaryGroupings() throws Exception {
        String toDate = "02-05-2025 14:30:00";
        JsonNode byDID = report("{\"fromDate\":\"01-05-2025 00:00:00\",\"toDate\":\"" + toDate + "\",\"currentPage\":1,\"reportType\":2,\"recordsPerPage\":10,\"groupByDIDNum\":true}");
        JsonNode rows = byDID.get("searchRows");
        // Rows come back ordered by DID number.
        assertEquals(List.of("4455001", "4455009", "4466002"), values(rows, "didNumber"));
        // 4455001 holds calls 1 and 2; calls 9 and 10 are not counted.
        assertTotals(rows.get(0), 2, 1, 66, 0.022, 0.03, 0.011);
        // 4466002 to 14:30 holds calls 3, 5 and 6: billed 120+60, cost 0.05+0.025, total
        // 0.08+0.04.
        assertTotals(rows.get(2), 3, 2, 180, 0.075, 0.12, 0.03);
        assertEquals("Sigma Sup", rows.get(2).get("supplierCompany").asText());
        // For a USD buyer the USD column equals its own cost.
        assertEquals(0.022, rows.get(0).get("buyerCostUSD").asDouble(), 1e-9);
        assertEquals(0.075 / 0.92, rows.get(2).get("buyerCostUSD").asDouble(), 1e-4); // EUR buyer
        // Across all groups: 2 + 1 + 3 = 6 calls.
        assertEquals(6, byDID.get("summaryData").get("totalCalls").asInt());

        Map<String, JsonNode> byType = summaryRows(toDate, "\"groupByNumberType\":true", "numberTypeName");
        // Beta Buy's Mobile group holds calls 3, 5 and 6; Alpha Buy's holds only call 4.
        assertEquals(3, byType.get("Beta Buy/Mobile").get("totalCalls").asInt());
        assertTotals(byType.get("Alpha Buy/Mobile"), 1, 1, 30, 0.01, 0.015, 0.005);
        assertEquals(2, byType.get("Alpha Buy/Local").get("totalCalls").asInt());

        Map<String, JsonNode> byCountry = summaryRows(toDate, "\"groupByCountry\":true", "countryName");
        assertEquals(List.of(2, 1, 3), List.of(byCountry.get("Alpha Buy/Testland").get("totalCalls").asInt(),
                byCountry.get("Alpha Buy/Otherland").get("totalCalls").asInt(), byCountry.get("Beta Buy/Otherland").get("totalCalls").asInt()));

        Map<String, JsonNode> byTrunk = summaryRows(toDate, "\"groupByTrunkType\":true", "trunkTypeName");
        // Alpha Buy's SIP trunk holds calls 1, 2 and 4: billed 66+30 = 96, cost 0.022+0.01 =
        // 0.032.
        assertTotals(byTrunk.get("Alpha Buy/SIP"), 3, 2, 96, 0.032, 0.045, 0.016);
        assertTotals(byTrunk.get("Beta Buy/PSTN"), 3, 2, 180, 0.075, 0.12, 0.03);

        // A call with number type 0, in a tail with no summary hour before it.
        JsonNode json = report("{\"fromDate\":\"03-05-2025 10:00:00\",\"toDate\":\"03-05-2025 10:30:00\",\"currentPage\":1,\"reportType\":2,\"recordsPerPage\":10,\"groupByNumberType\":true}");
        assertEquals(1, json.get("totalRecords").asInt());
        JsonNode none = json.get("searchRows").get(0);
        // Number type 0 has no didNumberType row, so its name comes back empty.
        assertEquals(List.of("Alpha Buy", "0", ""), List.of(none.get("buyerCompany").asText(), none.get("numberType").asText(), none.get("numberTypeName").asText()));

        // In API mode the supplier fields are blanked in summary rows as well.
        JsonNode api = summaryRows(toDate, "\"groupByDIDNum\":true,\"fromApi\":true", "didNumber").get("Beta Buy/4466002");
        assertEquals(List.of(3, 180), List.of(api.get("totalCalls").asInt(), api.get("buyerBilledDuration").asInt()));
        assertTrue(api.get("supplierCompany").isNull());
        assertEquals(0.0, api.get("supplierCost").asDouble());
    }

    @Test
    void modalRequestAnswersVoiceRowsOfOneCall() throws Exception {
        // Each body names one call plus the disconnect time of call 1's successful leg.
        String modal = "{\"modalRequest\":true,\"disconnectTime\":" + time("2025-05-01 10:01:05.400") + ",\"callDetailedID\":";
        JsonNode completed = report(modal + "1}");
        assertEquals(200, completed.get("status").asInt());
        JsonNode rows = completed.get("voiceRows");
        // The two failed tries to one number count once; then the successful leg.
        assertEquals(List.of("2", "1"), values(rows, "status"));
        JsonNode success = rows.get(1);
        // orgCompany comes from the client row ('alpha'). The destination name is shown with its
        // code in brackets. dialedNumber is the leg's calledStationID.
        assertEquals(List.of("alpha", "Testland Mobile (4880)", "4455001"), List.of(success.get("orgCompany").asText(),
                success.get("orgDestNameWithCode").asText(), success.get("dialedNumber").asText()));
        // Both equal 66: the leg runs 10:00:00.000 to 10:01:05.400, 65.4 s, and is rounded up. The
        // rate is rate 4401's 0.02.
        assertEquals(66, success.get("orgBilledDuration").asLong());
        assertEquals(0.02, success.get("orgRatePerMin").asDouble());
        assertEquals(66, success.get("actualDuration").asLong());
        assertTrue(success.get("terCompany").isNull() && success.get("orgIP").isNull()); // the route asks as an API
        assertTrue(success.get("recordedFileName").asText().startsWith("u401_10.0.0.1__88017110000014455001_2025_"));

        // Call 2 has an auth-failed leg, so its failed leg is not read.
        JsonNode authFailed = report(modal + "2}").get("voiceRows");
        assertEquals(List.of("4455002"), values(authFailed, "dialedNumber"));
        // An unknown call id returns no voice rows rather than an error.
        assertEquals(0, report(modal + "99}").get("voiceRows").size());

        // Each request frees the failed-calls connection it opened, after an auth-failed row too.
        int before = threadsConnected();
        // Repeats the request that ends on an auth-failed row three times.
        for (int i = 0; i < 3; i++) {
            report(modal + "2}");
        }
        // Fewer new connections than requests: growth below 3 after three calls.
        assertTrue(threadsConnected() - before < 3);
    }

    /**
     * Reads the server's Threads_connected, which counts this checking connection too.
     * try-with-resources closes it again before returning.
     */
    private static int threadsConnected() throws Exception {
        try (Connection connection = DatabaseManager.getInstance().getConnection();
                ResultSet status = connection.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'")) {
            status.next();
            // Column 2 of SHOW STATUS holds the value; column 1 holds the variable name.
            return status.getInt(2);
        }
    }
}
