/*
 * Checks the DID net-off reports (customer and admin) and the admin DID profit summary against one
 * fixture for accounts 700 to 703, spread over 30 July to 1 August 2025. rows() runs once before
 * all tests, and every test only reads what it seeds. Each test sends a request through Api and
 * compares the answer's per-day or per-group amounts with hand-worked sums of the seeded call,
 * purchase and renewal rows. The helpers history, summary and details build INSERT ... SELECT
 * statements that copy the coverage, number type and country from didNumber joined to didCoverage.
 * customerNetOff, profitSummary, row and assertAmounts wrap the calls and the lookups in the JSON
 * answers.
 */
package service.did.report;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestDatabase.exec;
import static support.TestDatabase.periodTable;
import static support.TestDatabase.time;

/**
 * DID client 700 buys numbers and calls from supplier 702 (and 703), and sells numbers and calls to
 * buyer 701, over 30 July to 1 August 2025 (two monthly tables). Call summaries cover whole past
 * days; the details tables serve only today's tail of the profit summary.
 */
class NetOffAndProfitSummaryTest {
    /**
     * The request format of the profit summary is dd-MM-yyyy. This value is taken once when the
     * class loads, while today() formats the current date again each time it is called.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @BeforeAll
    static void rows() throws Exception {
        // The current month's tables are also needed because two details rows are dated today.
        String month = new SimpleDateFormat("yyyy_MM").format(new Date());
        for (String extension : new String[]{"2025_07", "2025_08", month}) {
            periodTable("didCallSummary", extension);
            periodTable("didCallDetails", extension);
        }
        // Each range is cleared before it is filled, so reruns do not hit duplicate ids. Statement
        // order matters: the history, summary and details inserts select from didNumber joined to
        // didCoverage, and a number without those rows yields no row at all, with no error.
        // Account 703 gets no didClient row, and order 7204 has status 0 and marks a purchase that
        // never completed.
        exec("DELETE FROM clientInfo WHERE accountID BETWEEN 700 AND 799", "DELETE FROM client WHERE accountID BETWEEN 700 AND 799",
                "DELETE FROM didClient WHERE accountID BETWEEN 700 AND 799", "DELETE FROM country WHERE id BETWEEN 7000 AND 7999",
                "DELETE FROM didNumberType WHERE id BETWEEN 7000 AND 7999", "DELETE FROM didCoverage WHERE id BETWEEN 7000 AND 7999",
                "DELETE FROM didNumber WHERE id BETWEEN 7000 AND 7999", "DELETE FROM didOrderHistory WHERE dohID BETWEEN 7000 AND 7999",
                "DELETE FROM didNumberHistory WHERE dnhID BETWEEN 7000 AND 7999",
                "INSERT INTO clientInfo (accountID, companyName, currencyName, didOracleID) VALUES (700, 'Alpha', 'EUR', 'ORA700'),"
                        + " (701, 'Beta', 'USD', 'ORA701'), (702, 'Gamma', 'USD', 'ORA702'), (703, 'Delta', 'USD', 'ORA703')",
                "INSERT INTO client (accountID, customerID) VALUES (700, 'c700'), (701, 'c701'), (702, 'c702'), (703, 'c703')",
                "INSERT INTO didClient (accountID, clientType, clientCompany) VALUES (700, 3, 'Alpha DID'), (701, 1, 'Beta DID'), (702, 2, 'Gamma DID')",
                "INSERT INTO country (id, countryName) VALUES (7001, 'Kingdom7'), (7002, 'Land7')",
                "INSERT INTO didNumberType (id, name) VALUES (7001, 'Geo7'), (7002, 'Toll7')",
                "INSERT INTO didCoverage (id, countryID, numberType) VALUES (7001, 7001, 7001), (7002, 7001, 7002), (7003, 7002, 7001)",
                "INSERT INTO didNumber (id, didNumber, coverageID, numberType) VALUES (7101, '447000101', 7001, 7001), (7102, '447000102', 7002, 7002),"
                        + " (7103, '497000103', 7003, 7001), (7104, '447000104', 7001, 7001), (7105, '447000105', 7001, 7001)",
                "INSERT INTO didOrderHistory (dohID, dohOrderStatus) VALUES (7201, 1), (7202, 1), (7203, 1), (7204, 0)",
                // purchases: buyer setup, monthly, supplier setup, monthly, months
                history(7301, 1, 7201, "2025-07-30 11:00", 7101, 700, 702, 5, 2, 3, 1, 3),
                history(7302, 1, 7202, "2025-07-30 12:00", 7102, 701, 700, 4, 3, 2, 1.5, 2),
                history(7303, 1, 7203, "2025-07-30 13:00", 7104, 700, 703, 1, 1, 0, 1.5, 1),
                history(7304, 1, 7204, "2025-07-31 09:30", 7101, 700, 702, 100, 0, 100, 0, 1),
                // renewals: the monthly costs only
                history(7305, 2, 0, "2025-07-31 10:00", 7101, 700, 702, 0, 2, 0, 1, 1),
                history(7306, 2, 0, "2025-07-31 11:00", 7105, 701, 700, 0, 1.2, 0, 2, 1),
                history(7307, 2, 0, "2025-08-01 08:00", 7102, 701, 700, 0, 3, 0, 1.5, 1),
                history(7308, 2, 0, "2025-08-01 09:00", 7103, 701, 700, 0, 0.8, 0, 0.5, 1),
                // calls: total, completed, billed s, buyer cost, buyer total cost, supplier cost, termination cost
                summary("2025-07-30", 10, 700, 702, 7101, 5, 4, 300, 1.2, 2.0, 0.9, 0.5),
                summary("2025-07-30", 14, 701, 700, 7102, 2, 2, 120, 0.6, 0.7, 0.4, 0.1),
                summary("2025-07-31", 9, 700, 702, 7101, 3, 3, 240, 1.0, 1.5, 0.75, 0.3),
                summary("2025-08-01", 20, 701, 700, 7102, 6, 6, 600, 3.0, 3.5, 2.0, 0.2),
                summary("2025-08-01", 21, 701, 700, 7103, 1, 1, 60, 0.5, 0.5, 0.45, 0),
                // a whole past day comes from the summary only, so this call counts nowhere
                details("2025-07-30 10:30:00", 1, 700, 702, 7101, 60, 9, 9, 9, 9),
                details(today("00:00:01"), 1, 701, 700, 7103, 30, 0.25, 0.3, 0.2, 0.05),
                details(today("23:59:59"), 0, 701, 700, 7103, 30, 9, 9, 9, 9));
    }

    /**
     * Gives "yyyy-MM-dd HH:mm:ss" for the current date, the format details() expects.
     */
    private static String today(String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
    }

    /**
     * Expects at as "yyyy-MM-dd HH:mm", because ":00.000" is appended before time() converts it.
     * Rows listed under purchases in the fixture use type 1 with an order id; renewals use type 2
     * with order 0. The worked totals in the tests take a purchase as setup + months * monthly,
     * for example 7301 for buyer 700 is 5 + 3 * 2 = 11.
     */
    private static String history(long id, int type, long order, String at, long number, long buyer, long supplier,
                                  double buyerSetup, double buyerMonthly, double supplierSetup, double supplierMonthly, int months) {
        return "INSERT INTO didNumberHistory (dnhID, dnhHistoryType, dnhOrderHistoryID, dnhPurchaseTime, dnhDIDNumberID, dnhNumberType, dnhCountryID,"
                + " dnhBuyerAccountID, dnhSupplierAccountID, dnhBuyerSetupCost, dnhBuyerMonthlyCost, dnhSupplierSetupCost, dnhSupplierMonthlyCost, dnhPurchasedMonth)"
                + " SELECT " + id + ", " + type + ", " + order + ", " + time(at + ":00.000") + ", n.id, n.numberType, c.countryID, " + buyer + ", " + supplier + ", "
                + buyerSetup + ", " + buyerMonthly + ", " + supplierSetup + ", " + supplierMonthly + ", " + months
                + " FROM didNumber n JOIN didCoverage c ON c.id = n.coverageID WHERE n.id = " + number;
    }

    /**
     * Writes one hourly row into the month table named after day, for example "2025-07-30" gives
     * didCallSummary_2025_07 and dcsDayInMonth 30. dcsToTime is the hour start plus 3599999 ms,
     * the hour's last millisecond. billed fills the total duration and both billed durations.
     */
    private static String summary(String day, int hour, long buyer, long supplier, long number, int calls, int completed, long billed,
                                  double buyerCost, double buyerTotalCost, double supplierCost, double terminationCost) {
        long from = time(String.format("%s %02d:00:00.000", day, hour));
        return "INSERT INTO didCallSummary_" + day.substring(0, 7).replace('-', '_') + " (dcsDIDNumber, dcsCoverageID, dcsNumberType, dcsCountryID,"
                + " dcsBuyerAccountID, dcsSupplierAccountID, dcsTotalCall, dcsTotalCompletedCall, dcsTotalDuration, dcsBuyerBilledDuration,"
                + " dcsSupplierBilledDuration, dcsBuyerCost, dcsBuyerTotalCost, dcsSupplierCost, dcsCallTerminationCost, dcsFromTime, dcsToTime,"
                + " dcsHourInDay, dcsDayInMonth) SELECT n.didNumber, n.coverageID, n.numberType, c.countryID, " + buyer + ", " + supplier + ", " + calls
                + ", " + completed + ", " + billed + ", " + billed + ", " + billed + ", " + buyerCost + ", " + buyerTotalCost + ", " + supplierCost + ", "
                + terminationCost + ", " + from + ", " + (from + 3599999) + ", " + hour + ", " + Integer.parseInt(day.substring(8))
                + " FROM didNumber n JOIN didCoverage c ON c.id = n.coverageID WHERE n.id = " + number;
    }

    /**
     * The disconnect time is at, and the connect time is billed seconds earlier. For
     * today("00:00:01") with 30 s billed, the connect time is 23:59:31 on the previous day, while
     * the table month still comes from at.
     */
    private static String details(String at, int completed, long buyer, long supplier, long number, long billed,
                                  double buyerCost, double buyerTotalCost, double supplierCost, double terminationCost) {
        long end = time(at + ".000");
        return "INSERT INTO didCallDetails_" + at.substring(0, 7).replace('-', '_') + " (dcdDidNumber, dcdCoverageID, dcdNumberType, dcdCountryID,"
                + " dcdBuyerAccountID, dcdSupplierAccountID, dcdIsCompleted, dcdConnectTime, dcdDisconnectTime, dcdBuyerBilledDuration,"
                + " dcdSupplierBilledDuration, dcdBuyerCost, dcdBuyerTotalCost, dcdSupplierCost, dcdCallTerminationCost)"
                + " SELECT n.didNumber, n.coverageID, n.numberType, c.countryID, " + buyer + ", " + supplier + ", " + completed + ", "
                + (end - billed * 1000) + ", " + end + ", " + billed + ", " + billed + ", " + buyerCost + ", " + buyerTotalCost + ", " + supplierCost
                + ", " + terminationCost + " FROM didNumber n JOIN didCoverage c ON c.id = n.coverageID WHERE n.id = " + number;
    }

    /**
     * A JSON fragment without braces, meant to be spliced into a request body.
     */
    private static final String DAYS = "\"fromDate\":\"30-07-2025\",\"toDate\":\"01-08-2025\"";

    /**
     * Asserts HTTP 200 even for bad requests, because this route reports its errors in resCode and
     * resMessage inside the body.
     */
    private static JsonNode customerNetOff(String body) throws Exception {
        Api.Answer answer = Api.post("/did/net-off", body);
        assertEquals(200, answer.status());
        return answer.json();
    }

    /**
     * Fixes the days and client 700. body must hold at least one JSON member, since it follows a
     * comma.
     */
    private static Api.Answer profitSummary(String body) throws Exception {
        return Api.post("/admin/did/profit-summary", "{" + DAYS + ", \"clientIDList\":[700], " + body + "}");
    }

    /**
     * The row of data whose field has the value.
     */
    private static JsonNode row(JsonNode data, String field, String value) {
        // Returns the first match in a linear scan. A row that lacks field fails with a
        // NullPointerException rather than the AssertionError below.
        for (JsonNode row : data) {
            if (row.get(field).asText().equals(value)) {
                return row;
            }
        }
        throw new AssertionError(field + " " + value + " not in " + data);
    }

    /**
     * Pairs the space-separated names with values by position, with a tolerance of 1e-9 and the
     * field name as the failure message. Passing fewer values than names throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void assertAmounts(JsonNode row, String fields, double... values) {
        String[] names = fields.split(" ");
        for (int i = 0; i < names.length; i++) {
            assertEquals(values[i], row.get(names[i]).asDouble(), 1e-9, names[i]);
        }
    }

    /**
     * The order here fixes the order of the values passed to assertAmounts.
     */
    private static final String NET_OFF = "orgCalls orgDuration orgAmount terCalls terDuration terAmount buyerPurchaseAmount supplierPurchaseAmount"
            + " buyerRenewAmount supplierRenewAmount netOffDuration nettOffAmount";

    @Test
    void customerNetOffSignsTerminatingMinusOriginatingInMinutes() throws Exception {
        JsonNode answer = customerNetOff("{\"accountID\":700, " + DAYS + "}");

        assertEquals("200", answer.get("resCode").asText());
        JsonNode days = answer.get("data");
        // One row per calendar day of the range.
        assertEquals(3, days.size());
        // 30 July traced: 4 completed calls of 300 s (5.0 min) with buyer total cost 2.0; 2
        // terminating calls of 120 s at supplier cost 0.4. Purchases as buyer are 7301 (5 + 3 * 2)
        // and 7303 (1 + 1), giving 13. As supplier, 7302 gives 2 + 2 * 1.5 = 5. The 9-unit details
        // row of that day is left out.
        assertEquals("30-Jul-25", days.get(0).get("callDate").asText());
        // two purchases as buyer (11 + 2) and one as supplier (5) on one day
        assertAmounts(days.get(0), NET_OFF, 4, 5.0, 2.0, 2, 2.0, 0.4, 13, 5, 0, 0, 2.0 - 5.0, 0.4 - 2.0 + 5 - 13);
        // the purchase of a not completed order does not count
        assertAmounts(days.get(1), NET_OFF, 3, 4.0, 1.5, 0, 0, 0, 0, 0, 2, 2.0, -4.0, -1.5 + 2.0 - 2);
        // 1 August: terminating calls from the hour-20 and hour-21 rows, 6 + 1 calls, 600 + 60 s =
        // 11 min, 2.0 + 0.45 = 2.45. Supplier renewals 7307 and 7308 give 1.5 + 0.5.
        assertAmounts(days.get(2), NET_OFF, 0, 0, 0, 7, 11.0, 2.45, 0, 0, 0, 2.0, 11.0, 2.45 + 2.0);
    }

    @Test
    void adminNetOffSignsOriginatingMinusTerminatingInSecondsWithRunningTotals() throws Exception {
        Api.Answer answer = Api.get("/admin/did/net-off?accountID=700&fromDate=30-07-2025&toDate=01-08-2025");

        assertEquals(200, answer.status());
        assertEquals("200", answer.json().get("resCode").asText());
        JsonNode days = answer.json().get("data");
        assertEquals(3, days.size());
        // The admin form keeps seconds and flips the sign: 300 − 120 = 180 s, and 2.0 − 0.4 + 13 −
        // 5 = 9.6.
        assertAmounts(days.get(0), NET_OFF, 4, 300, 2.0, 2, 120, 0.4, 13, 5, 0, 0, 180, 2.0 - 0.4 + 13 - 5);
        assertAmounts(days.get(1), NET_OFF, 3, 240, 1.5, 0, 0, 0, 0, 0, 2, 2.0, 240, 1.5 + 2 - 2.0);
        assertAmounts(days.get(2), NET_OFF, 0, 0, 0, 7, 660, 2.45, 0, 0, 0, 2.0, -660, -2.45 - 2.0);
        // The running totals add each day's net: 180, then 180 + 240 = 420, then 420 − 660 = −240.
        // The amounts go 9.6, then 9.6 + 1.5 = 11.1, then 11.1 − 4.45 = 6.65.
        assertAmounts(days.get(0), "cumulativeNetOffDuration cumulativeNettOffAmount", 180, 9.6);
        assertAmounts(days.get(1), "cumulativeNetOffDuration cumulativeNettOffAmount", 420, 11.1);
        assertAmounts(days.get(2), "cumulativeNetOffDuration cumulativeNettOffAmount", -240, 6.65);
        assertEquals("01-Aug-25", days.get(2).get("callDate").asText());
        assertEquals("Alpha DID", days.get(2).get("clientName").asText());
        assertEquals("EUR", days.get(2).get("currency").asText());
        assertEquals("ORA700", days.get(2).get("oracleID").asText());
    }

    /**
     * Field order for assertAmounts on one profit row.
     */
    private static final String COSTS = "buyerDIDCallCost buyerCallTerminationCost buyerTotalCallCost buyerPurchaseAmount buyerRenewAmount buyerTotalDIDCost"
            + " buyerTotalCost supplierDIDCallCost terCallTerminationCost supplierTotalCallCost supplierPurchaseAmount supplierRenewAmount"
            + " supplierTotalDIDCost supplierTotalCost profitAmount";
    /**
     * Field order for the grand summary.
     */
    private static final String GRAND = "buyerTotalDIDCallCost buyerTotalCallTerminationCost buyerTotalDIDCost buyerTotalCost supplierTotalDIDCallCost"
            + " terTotalCallTerminationCost supplierTotalDIDCost supplierTotalCost totalProfitAmount";

    @Test
    void profitSummaryOfASupplierByClient() throws Exception {
        Api.Answer answer = profitSummary("\"reportType\":2, \"groupBy\":[\"client\"], \"recordsPerPage\":10, \"currentPage\":1");

        assertEquals(200, answer.status());
        // With report type 2, client 700 is the supplier, of numbers 102, 103 and 105, bought by
        // 701. The buyer costs 0.6 + 3.0 + 0.5 give 4.1. The termination 0.6 is buyer total minus
        // buyer cost, (0.7 + 3.5 + 0.5) − 4.1. Purchase 7302 is 4 + 2 * 3 = 10, renewals 1.2 + 3 +
        // 0.8 = 5, so the buyer total is 4.1 + 15 = 19.1. The supplier side is 2.85 + 5 + 4 =
        // 11.85, and the profit is 19.1 − 11.85 = 7.25.
        JsonNode client = answer.json().get("data").get(0);
        assertEquals(700, client.get("supplierAccountID").asLong());
        assertEquals("Alpha", client.get("supplierCompanyName").asText());
        // numbers 102, 103 and 105 that 700 supplies; report type 2 leaves termination out of the totals
        assertAmounts(client, COSTS, 4.1, 0.6, 4.1, 10, 5.0, 15.0, 19.1, 2.85, 0.3, 2.85, 5, 4.0, 9.0, 11.85, 7.25);
        // One group only, so the grand summary repeats that row's totals.
        assertAmounts(answer.json().get("grandSummary"), GRAND, 4.1, 0.6, 15.0, 19.1, 2.85, 0.3, 9.0, 11.85, 7.25);
        assertEquals(1, answer.json().get("totalRecords").asInt());

        // -1 stands for all buyers, their DID costs included
        JsonNode all = Api.post("/admin/did/profit-summary", "{" + DAYS + ", \"clientIDList\":[-1], \"reportType\":1, \"groupBy\":[\"client\"]}").json().get("data");
        // Buyer 700 with report type 1, termination included: the calls come to 2.2 + 1.3 = 3.5,
        // and DID costs to 13 + 2, giving 18.5. On the supplier side, 1.65 + 0.8 for calls and 6 +
        // 1.5 + 1 for DID give 10.95, so the profit is 18.5 − 10.95 = 7.55.
        assertAmounts(row(all, "buyerAccountID", "700"), "buyerPurchaseAmount buyerRenewAmount buyerTotalCost profitAmount", 13, 2, 18.5, 7.55);
        assertAmounts(row(all, "buyerAccountID", "701"), "buyerPurchaseAmount buyerRenewAmount", 10, 5.0);
    }

    @Test
    void profitSummaryGroupsByNumberCountryAndNumberType() throws Exception {
        // report type 1: the buyer side, termination counted in the call totals
        JsonNode numbers = profitSummary("\"reportType\":1, \"groupBy\":[\"number\"]").json().get("data");
        // Report type 1 keeps the numbers that 700 buys, 101 and 104.
        assertEquals(2, numbers.size());
        // Number 101: the supplier purchase 7301 is 3 + 3 * 1 = 6 and renewal 7305 is 1, so the
        // supplier total is 2.45 + 7 = 9.45 and the profit is 16.5 − 9.45 = 7.05. The 7304
        // purchase of order 7204 adds nothing.
        assertAmounts(row(numbers, "didNumber", "447000101"), COSTS, 2.2, 1.3, 3.5, 11, 2, 13, 16.5, 1.65, 0.8, 2.45, 6, 1, 7, 9.45, 7.05);
        assertAmounts(row(numbers, "didNumber", "447000104"), COSTS, 0, 0, 0, 2, 0, 2, 2, 0, 0, 0, 1.5, 0, 1.5, 1.5, 0.5);

        // numbers 102 and 105 share country 7001, numbers 103 and 105 share number type 7001
        JsonNode countries = profitSummary("\"reportType\":2, \"groupBy\":[\"country\"]").json().get("data");
        assertEquals(2, countries.size());
        // Country 7001 holds number 102, with profit (3.6 + 10 + 3) − (2.4 + 5 + 1.5) = 7.7, and
        // number 105, with profit 1.2 − 2 = −0.8.
        assertAmounts(row(countries, "countryID", "7001"), "buyerRenewAmount supplierRenewAmount profitAmount", 4.2, 3.5, 7.7 - 0.8);
        assertAmounts(row(countries, "countryID", "7002"), "buyerRenewAmount supplierRenewAmount profitAmount", 0.8, 0.5, 0.35);
        JsonNode types = profitSummary("\"reportType\":2, \"groupBy\":[\"numberType\"]").json().get("data");
        assertEquals(2, types.size());
        assertAmounts(row(types, "numberType", "7001"), "buyerRenewAmount supplierRenewAmount profitAmount", 2.0, 2.5, 0.35 - 0.8);
        assertAmounts(row(types, "numberType", "7002"), "buyerRenewAmount supplierRenewAmount profitAmount", 3.0, 1.5, 7.7);

        // today comes from the details tables, completed calls only
        JsonNode today = Api.post("/admin/did/profit-summary", "{\"fromDate\":\"" + TODAY + "\",\"toDate\":\"" + TODAY
                + "\",\"reportType\":2,\"clientIDList\":[700],\"groupBy\":[\"number\"]}").json().get("data");
        assertEquals(1, today.size());
        // Only the completed call at 00:00:01 counts. Its termination 0.05 is buyer total 0.3
        // minus buyer cost 0.25, and the profit is 0.25 − 0.2 = 0.05.
        assertAmounts(row(today, "didNumber", "497000103"), COSTS, 0.25, 0.05, 0.25, 0, 0, 0, 0.25, 0.2, 0.05, 0.2, 0, 0, 0, 0.2, 0.05);
    }

    @Test
    void profitSummaryLossyOnlyPagingAndCountryFilter() throws Exception {
        JsonNode lossy = profitSummary("\"reportType\":2, \"groupBy\":[\"number\"], \"isLossyOnly\":1").json();
        assertEquals(1, lossy.get("data").size());
        assertEquals("447000105", lossy.get("data").get(0).get("didNumber").asText());
        // Number 105 alone is at a loss (1.2 − 2.0 = −0.8), and the grand summary covers only that
        // filtered row.
        assertAmounts(lossy.get("grandSummary"), GRAND, 0, 0, 1.2, 1.2, 0, 0, 2.0, 2.0, -0.8);

        JsonNode page = profitSummary("\"reportType\":2, \"groupBy\":[\"number\"], \"recordsPerPage\":2, \"currentPage\":2").json();
        assertEquals(1, page.get("data").size());
        // 3 numbers at 2 per page give 2 pages, and page 2 holds the last number.
        assertEquals(3, page.get("totalRecords").asInt());
        assertEquals(2, page.get("totalPages").asInt());
        assertEquals(2, page.get("currentPage").asInt());
        // The grand summary still totals all 3 numbers, not just the page shown.
        assertAmounts(page.get("grandSummary"), GRAND, 4.1, 0.6, 15.0, 19.1, 2.85, 0.3, 9.0, 11.85, 7.25);

        JsonNode land = profitSummary("\"reportType\":2, \"groupBy\":[\"number\"], \"countryIDList\":[7002]").json().get("data");
        assertEquals(1, land.size());
        assertEquals("497000103", land.get(0).get("didNumber").asText());
        // -1 stands for all countries, their purchases included
        JsonNode all = profitSummary("\"reportType\":2, \"groupBy\":[\"number\"], \"countryIDList\":[-1]").json().get("data");
        assertEquals(3, all.size());
        assertAmounts(row(all, "didNumber", "447000102"), "supplierPurchaseAmount", 5);

        // A missing fromDate is turned down with HTTP 400, unlike the customer route.
        Api.Answer noDate = Api.post("/admin/did/profit-summary", "{\"toDate\":\"01-08-2025\",\"reportType\":2,\"groupBy\":[\"client\"]}");
        assertEquals(400, noDate.status());
        assertEquals("Parameter null or missing", noDate.json().get("message").asText());
    }

    @Test
    void customerNetOffTurnsDownBadRequests() throws Exception {
        // Each case is the body, the expected resCode and the start of resMessage. 01-07 to 01-08
        // spans 32 calendar days. Account 703 has client rows but no didClient row, and 799 has no
        // rows at all.
        String[][] cases = {
                {"{\"accountID\":700,\"fromDate\":\"30-07-2025\"}", "400", "INSUFFICIENT PARAMETER"},
                {"{\"accountID\":700,\"fromDate\":\"\",\"toDate\":\"01-08-2025\"}", "405", "INVALID INPUT"},
                {"{\"accountID\":700,\"fromDate\":\"30-07-2025\",\"toDate\":\"1st August\"}", "405", "error in parsing"},
                {"{\"accountID\":700,\"fromDate\":\"01-07-2025\",\"toDate\":\"01-08-2025\"}", "405", "Days difference is greater than 31 days"},
                {"{\"accountID\":700,\"fromDate\":\"02-08-2025\",\"toDate\":\"01-08-2025\"}", "405", "from date con not be greater than to date."},
                {"{\"accountID\":703," + DAYS + "}", "405", "DID CLIENT NOT FOUND"},
                {"{\"accountID\":799," + DAYS + "}", "405", "DID CLIENT NOT FOUND"}};
        // The input is passed as the failure message, so a failing case names itself.
        for (String[] c : cases) {
            JsonNode answer = customerNetOff(c[0]);
            assertEquals(c[1], answer.get("resCode").asText(), c[0]);
            assertTrue(answer.get("resMessage").asText().startsWith(c[2]), c[0]);
        }
        // 31 calendar days are allowed
        assertEquals(31, customerNetOff("{\"accountID\":700,\"fromDate\":\"01-07-2025\",\"toDate\":\"31-07-2025\"}").get("data").size());
    }

    @Test
    void adminNetOffTurnsDownBadRequests() throws Exception {
        // Each case is the query and the exact message, all answered with HTTP 400.
        String[][] cases = {
                {"accountID=700&toDate=01-08-2025", "Parameter null or missing"},
                {"accountID=700&fromDate=&toDate=01-08-2025", "Parameter null or missing"},
                {"accountID=700&fromDate=30-07&toDate=01-08-2025", "Error in date parsing"},
                {"accountID=700&fromDate=01-07-2025&toDate=05-08-2025", "Days difference is greater than 31 days"},
                {"accountID=700&fromDate=02-08-2025&toDate=01-08-2025", "From date cannot be greater than to date."},
                {"accountID=799&fromDate=30-07-2025&toDate=01-08-2025", "CLIENT NOT FOUND"}};
        for (String[] c : cases) {
            Api.Answer answer = Api.get("/admin/did/net-off?" + c[0]);
            assertEquals(400, answer.status(), c[0]);
            assertEquals(c[1], answer.json().get("message").asText(), c[0]);
        }
        // all clients pass the account check and are turned down by the report, without a message
        JsonNode all = Api.get("/admin/did/net-off?accountID=-1&fromDate=30-07-2025&toDate=01-08-2025").json();
        // Only the body is checked here, not the HTTP status.
        assertEquals("500", all.get("resCode").asText());
        assertTrue(all.get("data").isNull());
    }
}
