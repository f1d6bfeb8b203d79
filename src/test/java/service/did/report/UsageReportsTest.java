/*
 * Seeds clients 801 and 802, which buy from and supply to each other over 30 August to 1 September
 * 2025, across the August and September period tables. It then checks the admin usage routes: DID
 * and voice day-wise rows, the DID dashboard per traffic type, DID portal amounts, purchase and
 * renewal groupings, and the 400 answers. One test calls VoiceSummaryServiceImpl directly rather
 * than going through Api. rows() runs once, and only the dashboard failure test adds rows of its
 * own, for client 803. The clientInfo, client and didClient inserts give no column list, so they
 * depend on the tables' column order.
 */
package service.did.report;

import analytics.ReportParamsDTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import service.voice.summary.impl.VoiceSummaryServiceImpl;

import support.Api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static support.TestDatabase.exec;
import static support.TestDatabase.periodTable;
import static support.TestDatabase.time;

/**
 * Clients 801 and 802 (both buyer and supplier of each other) over 30-08-2025 to 01-09-2025: DID call
 * summaries with details rows around them, voice summaries and one voice CDR, purchases (one of an
 * order not completed) and renewals.
 */
class UsageReportsTest {
    /**
     * A query-string fragment shared by the GET routes.
     */
    private static final String DAYS = "fromDate=30-08-2025&toDate=01-09-2025";
    /**
     * Puts both clients on both sides, so every seeded row falls in the filter.
     */
    private static final String BOTH = "\"psOrgClientIDs\":[801,802],\"psTerClientIDs\":[801,802],\"psReportType\":3";

    @BeforeAll
    static void rows() throws Exception {
        // Both months are needed, since the rows run from August into September.
        for (String month : new String[]{"2025_08", "2025_09"}) {
            for (String base : new String[]{"didCallSummary", "didCallDetails", "vbOrgASRACD", "vbTerASRACD"}) {
                periodTable(base, month);
            }
        }
        // Only August is created for the CDR table, as the single CDR is dated 30 August.
        periodTable("vbSuccessfulCDR", "2025_08");
        // Order 8004 has status 0, so purchase 8004 is expected to count nowhere. The details rows
        // sit next to summary hours, so the part-hour ranges in the portal test can tell the two
        // sources apart.
        exec("DELETE FROM clientInfo WHERE accountID IN (801, 802)", "DELETE FROM client WHERE accountID IN (801, 802)",
                "DELETE FROM didClient WHERE accountID IN (801, 802)",
                "DELETE FROM didNumberHistory WHERE dnhID BETWEEN 8000 AND 8999", "DELETE FROM didOrderHistory WHERE dohID BETWEEN 8000 AND 8999",
                "INSERT INTO clientInfo VALUES (801, 'Alpha Tel', 1, 'USD', 'V801', 'S801', 'D801', 'N801'), (802, 'Beta Net', 2, 'EUR', 'V802', 'S802', 'D802', 'N802')",
                "INSERT INTO client VALUES (801, 'alpha'), (802, 'beta')",
                "INSERT INTO didClient VALUES (801, 3, 'Alpha Tel'), (802, 3, 'Beta Net')",
                summary("2025-08-30", 10, 801, 802, 4.0, 1.5), summary("2025-08-30", 11, 802, 801, 3.0, 1.0),
                summary("2025-08-31", 23, 801, 802, 2.0, 0.5),
                summary("2025-09-01", 0, 801, 802, 1.25, 0.25), summary("2025-09-01", 9, 802, 801, 6.0, 2.0),
                details("2025-08-30 10:40", 801, 802, 0.7, 0.2), details("2025-09-01 08:30", 801, 802, 0.35, 0.1),
                details("2025-09-01 09:10", 802, 801, 0.9, 0.4),
                voice("Org", "2025-08-30", 11, 801, 5.0), voice("Ter", "2025-08-30", 10, 802, 4.0),
                voice("Ter", "2025-08-31", 12, 801, 1.75), voice("Org", "2025-08-31", 5, 802, 3.0),
                voice("Org", "2025-09-01", 3, 801, 2.5), voice("Ter", "2025-09-01", 3, 802, 0.5),
                "INSERT INTO vbSuccessfulCDR_2025_08 (orgClientAccountID, terClientAccountID, orgBilledAmount, terBilledAmount, connectTime, disconnectTime)"
                        + " VALUES (801, 802, 0.6, 0.1, " + time("2025-08-30 10:39:00.000") + ", " + time("2025-08-30 10:40:00.000") + ")",
                "INSERT INTO didOrderHistory (dohID, dohOrderStatus) VALUES (8001, 1), (8002, 1), (8003, 1), (8004, 0)",
                // purchases: setup + months * monthly
                history(8001, 1, 8001, "2025-08-30 02:15", 801, 802, 1, 8001, 8101, 5, 2, 1, 1, 3),
                history(8002, 1, 8002, "2025-08-30 14:20", 801, 802, 2, 8002, 8102, 1, 3, 0.5, 1, 1),
                history(8003, 1, 8003, "2025-08-31 09:00", 802, 801, 1, 8001, 8103, 2, 1, 0, 0.5, 2),
                history(8004, 1, 8004, "2025-09-01 10:00", 801, 802, 1, 8001, 8104, 100, 1, 100, 1, 1),
                // renewals: the monthly costs
                history(8005, 2, 0, "2025-08-31 03:00", 801, 802, 1, 8001, 8101, 0, 2, 0, 1, 1),
                history(8006, 2, 0, "2025-09-01 02:00", 801, 802, 2, 8002, 8102, 0, 3, 0, 1, 1),
                history(8007, 2, 0, "2025-09-01 14:00", 802, 801, 1, 8002, 8103, 0, 1, 0, 0.5, 1));
    }

    /**
     * "2025-08-30" gives "2025_08". A longer timestamp works too, because only the first 7
     * characters are used.
     */
    private static String month(String day) {
        return day.substring(0, 7).replace('-', '_');
    }

    /**
     * One completed call in one hour, carrying only costs and timing, with dcsDayInMonth copied as
     * the text after the second dash.
     */
    private static String summary(String day, int hour, long buyer, long supplier, double buyerCost, double supplierCost) {
        long from = time(String.format("%s %02d:00:00.000", day, hour));
        return "INSERT INTO didCallSummary_" + month(day) + " (dcsBuyerAccountID, dcsSupplierAccountID, dcsTotalCall, dcsTotalCompletedCall,"
                + " dcsBuyerTotalCost, dcsSupplierCost, dcsFromTime, dcsToTime, dcsHourInDay, dcsDayInMonth) VALUES (" + buyer + ", " + supplier
                + ", 1, 1, " + buyerCost + ", " + supplierCost + ", " + from + ", " + (from + 3599999) + ", " + hour + ", " + day.substring(8) + ")";
    }

    /**
     * A 60-second call ending at disconnect ("yyyy-MM-dd HH:mm"), filed in that month's table.
     */
    private static String details(String disconnect, long buyer, long supplier, double buyerCost, double supplierCost) {
        long end = time(disconnect + ":00.000");
        return "INSERT INTO didCallDetails_" + month(disconnect) + " (dcdBuyerAccountID, dcdSupplierAccountID, dcdConnectTime, dcdDisconnectTime,"
                + " dcdBuyerTotalCost, dcdSupplierCost) VALUES (" + buyer + ", " + supplier + ", " + (end - 60000) + ", " + end + ", "
                + buyerCost + ", " + supplierCost + ")";
    }

    /**
     * side picks both the table and the column prefix. For example, voice("Ter", "2025-08-30", 10,
     * 802, 4.0) writes terClientAccountID and terBilledAmount into vbTerASRACD_2025_08.
     */
    private static String voice(String side, String day, int hour, long account, double amount) {
        long from = time(String.format("%s %02d:00:00.000", day, hour));
        String prefix = side.toLowerCase();
        return "INSERT INTO vb" + side + "ASRACD_" + month(day) + " (" + prefix + "ClientAccountID, totalSuccessfulCalls, totalUniqueCalls, "
                + prefix + "BilledAmount, fromTime, toTime) VALUES (" + account + ", 1, 1, " + amount + ", " + from + ", " + (from + 3599999) + ")";
    }

    /**
     * Plain VALUES with no join, so the number type and country are given as they are. The ids
     * need no didNumber row.
     */
    private static String history(long id, int type, long order, String purchase, long buyer, long supplier, int numberType, long country,
                                  long number, double buyerSetup, double buyerMonthly, double supplierSetup, double supplierMonthly, int months) {
        return "INSERT INTO didNumberHistory (dnhID, dnhHistoryType, dnhOrderHistoryID, dnhPurchaseTime, dnhBuyerAccountID, dnhSupplierAccountID,"
                + " dnhNumberType, dnhCountryID, dnhDIDNumberID, dnhBuyerSetupCost, dnhBuyerMonthlyCost, dnhSupplierSetupCost, dnhSupplierMonthlyCost,"
                + " dnhPurchasedMonth) VALUES (" + id + ", " + type + ", " + order + ", " + time(purchase + ":00.000") + ", " + buyer + ", " + supplier
                + ", " + numberType + ", " + country + ", " + number + ", " + buyerSetup + ", " + buyerMonthly + ", " + supplierSetup + ", "
                + supplierMonthly + ", " + months + ")";
    }

    /**
     * Rows of 801 and 802 as "dd-MM-yyyy account" -> "outgoing incoming total" of the product.
     */
    private static Map<String, String> usage(String route, String product) throws Exception {
        // accountID -1 asks for all clients, so rows of other accounts are skipped. The key's date
        // is formatted from dateUnix in the JVM's default time zone, and a repeated key keeps the
        // last row.
        Api.Answer answer = Api.get("/admin/usage/" + route + "?accountID=-1&" + DAYS);
        assertEquals(200, answer.status());
        Map<String, String> rows = new HashMap<>();
        for (JsonNode row : answer.json()) {
            long account = row.get("clientAccountID").asLong();
            if (account == 801 || account == 802) {
                String key = new SimpleDateFormat("dd-MM-yyyy").format(row.get("dateUnix").asLong()) + " " + account;
                rows.put(key, amounts(row.get("productWiseUsage").get(product)));
            }
        }
        return rows;
    }

    /**
     * Uses Java's default double text, so 3 prints as "3.0".
     */
    private static String amounts(JsonNode usage) {
        return usage.get("outgoingAmount").asDouble() + " " + usage.get("incomingAmount").asDouble() + " " + usage.get("totalAmount").asDouble();
    }

    @Test
    void didDayWiseRowPerDayAndClientWithPurchaseAndRenewCosts() throws Exception {
        // Calls, plus buyer (outgoing) and supplier (incoming) costs of that day's purchases and
        // renewals; the total is the net of both sides.
        assertEquals(Map.of("30-08-2025 801", "19.0 1.0 18.0", "30-08-2025 802", "3.0 7.0 4.0",
                "31-08-2025 801", "4.0 1.0 3.0", "31-08-2025 802", "4.0 1.5 2.5",
                "01-09-2025 801", "4.25 2.5 1.75", "01-09-2025 802", "7.0 1.25 5.75"), usage("did-day-wise", "DID"));

        // Filtering on one account gives that account's rows, and the first one is 30 August.
        JsonNode row = Api.get("/admin/usage/did-day-wise?accountID=802&" + DAYS).json().get(0);
        assertEquals("30-Aug-25 30-08-2025 802 V802 S802 D802 N802 Beta Net EUR", String.join(" ", row.get("dateStr").asText(),
                row.get("dateStr2").asText(), row.get("clientAccountID").asText(), row.get("voiceOracleID").asText(), row.get("smsOracleID").asText(),
                row.get("didOracleID").asText(), row.get("nopID").asText(), row.get("clientCompany").asText(), row.get("currency").asText()));
    }

    @Test
    void voiceDayWiseRowPerDayAndClient() throws Exception {
        // Org rows fill the outgoing amount and Ter rows the incoming one. Each day and client has
        // a single side.
        assertEquals(Map.of("30-08-2025 801", "5.0 0.0 5.0", "30-08-2025 802", "0.0 4.0 4.0",
                "31-08-2025 801", "0.0 1.75 1.75", "31-08-2025 802", "3.0 0.0 3.0",
                "01-09-2025 801", "2.5 0.0 2.5", "01-09-2025 802", "0.0 0.5 0.5"), usage("voice-day-wise", "Voice"));
    }

    @Test
    void voiceTotalsReadTheVoiceCdrsForAPartHour() {
        // 10:30-10:59 from vbSuccessfulCDR, 11:00-11:59 from vbOrgASRACD
        ReportParamsDTO params = new ReportParamsDTO();
        // 0.6 comes from the CDR ending at 10:40 and 5.0 from the hour-11 summary row, giving 5.6.
        params.psFrom = time("2025-08-30 10:30:00.000");
        params.psTo = time("2025-08-30 11:59:59.999");
        assertEquals(5.6, new VoiceSummaryServiceImpl().getTotalCallOfClient(params, 801, null, false, 2).get(801L).getOrgBilledAmount(), 1e-9);
    }

    /**
     * Joins the day rows in answer order, each followed by " | ".
     */
    private static String dashboard(int trafficType) throws Exception {
        Api.Answer answer = Api.get("/admin/usage/did-dashboard?accountID=801&trafficType=" + trafficType + "&" + DAYS);
        assertEquals(200, answer.status());
        StringBuilder days = new StringBuilder();
        for (JsonNode day : answer.json()) {
            days.append(amounts(day.get("productWiseUsage").get("DID"))).append(" | ");
        }
        return days.toString();
    }

    @Test
    void didDashboardDaysWithCostsAdded() throws Exception {
        // All traffic types give 801's day-wise amounts.
        assertEquals("19.0 1.0 18.0 | 4.0 1.0 3.0 | 4.25 2.5 1.75 | ", dashboard(-1));
    }

    @Test
    void didDashboardOneSideTrafficTypes() throws Exception {
        // 2: buyer side only, costs keyed date-buyer; 1: supplier side only, keyed date-supplier
        assertEquals("19.0 0.0 19.0 | 4.0 0.0 4.0 | 4.25 0.0 4.25 | ", dashboard(2));
        assertEquals("0.0 1.0 1.0 | 0.0 1.0 1.0 | 0.0 2.5 2.5 | ", dashboard(1));
    }

    @Test
    void didDashboardFailureIsNoEmptyDashboard() throws Exception {
        // a client that is no DID client has no client type to pick the sides by
        exec("DELETE FROM clientInfo WHERE accountID = 803", "DELETE FROM client WHERE accountID = 803",
                "INSERT INTO clientInfo (accountID, companyName) VALUES (803, 'Voice Only')", "INSERT INTO client VALUES (803, 'voice')");
        // Client 803 has clientInfo and client rows but no didClient row.
        assertEquals(500, Api.get("/admin/usage/did-dashboard?accountID=803&trafficType=-1&" + DAYS).status());
    }

    private static JsonNode portal(long accountID, int trafficType) throws Exception {
        // 30-08 10:30 to 01-09 09:30: the part hours at both ends come from didCallDetails
        Api.Answer answer = Api.post("/admin/usage/did-portal?accountID=" + accountID + "&trafficType=" + trafficType,
                "{\"psFrom\":" + time("2025-08-30 10:30:00.000") + ",\"psTo\":" + time("2025-09-01 09:30:00.000") + "}");
        assertEquals(200, answer.status());
        return answer.json();
    }

    @Test
    void didPortalAmountsPerAccount() throws Exception {
        // calls 0.7 + 2.0 + 1.25 + 0.35, purchase 4 (14:20), renewals 2 + 3
        assertEquals(13.3, portal(801, 2).get("801").get("orgBilledAmount").asDouble(), 1e-9);
        JsonNode incoming = portal(-1, 1);
        // 801: calls 1.0 + 0.4, purchase 1; 802: calls 0.2 + 0.5 + 0.25 + 0.1, purchase 1.5, renewals 1 + 1
        assertEquals(2.4, incoming.get("801").get("terBilledAmount").asDouble(), 1e-9);
        assertEquals(4.55, incoming.get("802").get("terBilledAmount").asDouble(), 1e-9);
    }

    /**
     * The route's map as "key buyer supplier" entries, sorted.
     */
    private static String purchaseRenew(String flags, String body) throws Exception {
        // The range covers the three whole days. Each map entry becomes "key buyer supplier", and
        // the TreeSet sorts them as text.
        Api.Answer answer = Api.post("/admin/did/purchase-renew?" + flags, "{\"psFrom\":" + time("2025-08-30 00:00:00.000")
                + ",\"psTo\":" + time("2025-09-01 23:59:59.999") + "," + body + "}");
        assertEquals(200, answer.status());
        TreeSet<String> entries = new TreeSet<>();
        answer.json().fields().forEachRemaining(entry -> entries.add(entry.getKey() + " " + entry.getValue().get("buyerTotalPurchaseCost").asDouble()
                + " " + entry.getValue().get("supplierTotalPurchaseCost").asDouble()));
        return String.join(", ", entries);
    }

    @Test
    void purchasesOfCompletedOrdersByDateAndClient() throws Exception {
        // On 30 August, 801 buys from 802 twice: 11 + 4 = 15 against 4 + 1.5 = 5.5. On 31 August,
        // 802 buys 8003: 2 + 2 * 1 = 4 against 2 * 0.5 = 1. Purchase 8004 is missing from the map.
        assertEquals("30-08-2025-801-802 15.0 5.5, 31-08-2025-802-801 4.0 1.0", purchaseRenew("groupByDate=true&groupByClient=true&isPurchaseReport=true", BOTH));
    }

    @Test
    void purchaseAndRenewGroupings() throws Exception {
        // Grouping by hour keys on date and two-digit hour. Without isPurchaseReport only the
        // renewals 8005, 8006 and 8007 appear, keyed as number type, country and number.
        assertEquals("30-08-2025 02 11.0 4.0, 30-08-2025 14 4.0 1.5, 31-08-2025 09 4.0 1.0", purchaseRenew("groupByHour=true&isPurchaseReport=true", BOTH));
        // number type, country, number
        assertEquals("1-8001-8101 2.0 1.0, 1-8002-8103 1.0 0.5, 2-8002-8102 3.0 1.0",
                purchaseRenew("groupByNumberType=true&groupByCountry=true&groupByNumber=true", BOTH));
        // Report type 1 with client 802 leaves only renewal 8007, where 802 is the buyer.
        assertEquals("802 1.0 0.5", purchaseRenew("groupByClient=true", "\"psOrgClientIDs\":[802],\"psReportType\":1"));
        assertEquals("801-802 15.0 5.5", purchaseRenew("groupByClient=true&isPurchaseReport=true&isBuyerSupplierBothFilter=true",
                "\"psOrgClientIDs\":[801],\"psTerClientIDs\":[802]"));
    }

    @Test
    void routeChecksAnswer400() throws Exception {
        // Account 899 has no rows, a yyyy-MM-dd date fails to parse, and 01-08 to 02-09 is too
        // long.
        Api.Answer unknown = Api.get("/admin/usage/did-dashboard?accountID=899&trafficType=2&" + DAYS);
        assertEquals(400, unknown.status());
        assertEquals("CLIENT NOT FOUND", unknown.json().get("message").asText());
        Api.Answer unparsable = Api.get("/admin/usage/voice-day-wise?accountID=801&fromDate=2025-08-30&toDate=01-09-2025");
        assertEquals(400, unparsable.status());
        assertEquals("Error in date parsing", unparsable.json().get("message").asText());
        Api.Answer tooLong = Api.get("/admin/usage/did-day-wise?accountID=801&fromDate=01-08-2025&toDate=02-09-2025");
        assertEquals(400, tooLong.status());
        assertEquals("Days difference is greater than 31 days", tooLong.json().get("message").asText());
    }
}
