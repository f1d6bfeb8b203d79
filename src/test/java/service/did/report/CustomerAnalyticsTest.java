/*
 * Writes a week of summary hours, a current-hour details tail and number-history rows for account
 * 501, plus fixed 2024 hours. It then posts to the customer analytics routes and checks points,
 * grouped top lists, performance rows and error codes against sums traced from those rows. rows
 * must run first: it fixes today, yesterday, day3 and hourNow, which every builder reads, and it
 * creates the month tables before inserting. row, top and perf wrap the three request shapes.
 */
package service.did.report;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static support.TestDatabase.exec;
import static support.TestDatabase.periodTable;
import static support.TestDatabase.time;

/**
 * Account 501 buys numbers 88850001 (country I5Land, type I5Geo, trunk I5TrunkA) and 88850002
 * (I5Ria, I5Toll, I5TrunkB). Summary hours yesterday 10:00 and 15:00 and three days ago 08:00, a
 * details tail in the current hour (one completed call, one failed with an NER code, one failed
 * without), a purchase yesterday 15:30 and a renewal three days ago. Account 502 is noise.
 * Performance and usage also reads fixed hours in May and June 2024.
 */
class CustomerAnalyticsTest {
    static final long DAY = 86400000L, HOUR = 3600000L;
    /**
     * Set once in rows; the builders and the assertions derive positions from them.
     */
    static long today, yesterday, day3, hourNow;

    @BeforeAll
    static void rows() throws Exception {
        Calendar now = Calendar.getInstance();
        // rows of the current hour must stay in the current hour while the tests run
        if (now.get(Calendar.MINUTE) == 59 && now.get(Calendar.SECOND) >= 45) {
            Thread.sleep(20000);
        }
        // Epoch milliseconds cut down to a whole hour; the tail rows end here.
        hourNow = System.currentTimeMillis() / HOUR * HOUR;
        today = dayStart(0);
        yesterday = dayStart(-1);
        day3 = dayStart(-3);
        // The TreeSet sorts and drops duplicates. Six days ago and today bound the week, so a
        // month change inside it is covered, and the two fixed months serve performance and usage.
        TreeSet<String> months = new TreeSet<>(List.of(ext(dayStart(-6)), ext(today), "2024_05", "2024_06"));
        for (String month : months) {
            periodTable("didCallSummary", month);
            periodTable("didCallDetails", month);
        }
        // Clearing the 5000 ranges first lets the setup run again on a database that kept earlier
        // rows.
        exec("DELETE FROM clientInfo WHERE accountID BETWEEN 500 AND 599", "DELETE FROM didClient WHERE accountID BETWEEN 500 AND 599",
                "DELETE FROM country WHERE id BETWEEN 5000 AND 5999", "DELETE FROM didNumberType WHERE id BETWEEN 5000 AND 5999",
                "DELETE FROM didCoverage WHERE id BETWEEN 5000 AND 5999", "DELETE FROM didNumber WHERE id BETWEEN 5000 AND 5999",
                "DELETE FROM didTrunk WHERE id BETWEEN 5000 AND 5999", "DELETE FROM disconnectCode WHERE code BETWEEN 5000 AND 5999",
                "DELETE FROM servicePrefix WHERE id BETWEEN 5000 AND 5999", "DELETE FROM didNumberHistory WHERE dnhID BETWEEN 5000 AND 5999",
                "DELETE FROM didOrderHistory WHERE dohID BETWEEN 5000 AND 5999");
        exec("INSERT INTO clientInfo (accountID, companyName) VALUES (501, 'I5 Buyer'), (502, 'I5 Other')",
                "INSERT INTO didClient (accountID, clientType, clientCompany) VALUES (501, 1, 'I5 Buyer'), (502, 1, 'I5 Other')",
                "INSERT INTO country (id, countryName) VALUES (5001, 'I5Land'), (5002, 'I5Ria')",
                "INSERT INTO didNumberType (id, name) VALUES (5001, 'I5Geo'), (5002, 'I5Toll')",
                "INSERT INTO didCoverage (id, countryID, numberType) VALUES (5001, 5001, 5001), (5002, 5002, 5002)",
                "INSERT INTO didNumber (id, didNumber, coverageID, numberType) VALUES (5001, '88850001', 5001, 5001), (5002, '88850002', 5002, 5002)",
                "INSERT INTO didTrunk (id, accountID, trunkName) VALUES (5001, 501, 'I5TrunkA'), (5002, 501, 'I5TrunkB')",
                "INSERT INTO disconnectCode (code, causeText, isNER) VALUES (5016, 'busy', 1), (5017, 'no route', 0)",
                "INSERT INTO servicePrefix (id, serviceName) VALUES (5001, 'I5Voice')",
                "INSERT INTO didOrderHistory (dohID, dohOrderStatus) VALUES (5001, 1), (5002, 0)",
                // purchase 15:30 yesterday: buyer 5 + 2 * 3 = 11, supplier 1 + 2 * 1 = 3; an order not completed; a renewal
                history(5001, 5002, 5001, 1, 2, 5, 3, yesterday + 15 * HOUR + 30 * 60000),
                history(5002, 5001, 5002, 1, 1, 100, 100, yesterday + 10 * HOUR),
                history(5003, 5001, 0, 2, 1, 0, 4, day3 + 20 * HOUR),
                summary(501, 1, yesterday + 10 * HOUR, 10, 6, 8, 600, 3.0),
                summary(501, 2, yesterday + 15 * HOUR, 4, 1, 2, 90, 1.5),
                summary(501, 1, day3 + 8 * HOUR, 5, 5, 5, 300, 2.0),
                summary(502, 1, yesterday + 10 * HOUR, 50, 50, 50, 3000, 30.0),
                details(501, 2, 1, 0, 120, 0.8), details(501, 2, 0, 5016, 0, 0), details(501, 1, 0, 5017, 0, 0), details(502, 1, 1, 0, 60, 9.0),
                summary(501, 1, time("2024-05-10 09:00:00.000"), 8, 4, 6, 240, 1.2),
                summary(501, 2, time("2024-05-20 14:00:00.000"), 2, 2, 2, 60, 0.6),
                summary(501, 1, time("2024-06-03 11:00:00.000"), 1, 1, 1, 30, 0.1));
    }

    /**
     * Midnight today, then days added; negative values go back, and Calendar handles month
     * changes.
     */
    static long dayStart(int days) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    static String ext(long time) {
        return day(time, "yyyy_MM");
    }

    static String history(long id, long numberID, long orderID, int type, int months, double buyerSetup, double buyerMonthly, long at) {
        // n is 1 or 2, so number type and country both become the number's id. The buyer is always
        // 501 and the supplier 502, with supplier setup and monthly cost 1.
        long n = numberID - 5000;
        return "INSERT INTO didNumberHistory (dnhID, dnhDIDNumberID, dnhOrderHistoryID, dnhHistoryType, dnhNumberType, dnhCountryID, dnhBuyerAccountID,"
                + " dnhSupplierAccountID, dnhBuyerSetupCost, dnhBuyerMonthlyCost, dnhSupplierSetupCost, dnhSupplierMonthlyCost, dnhPurchasedMonth, dnhPurchaseTime)"
                + " VALUES (" + id + ", " + numberID + ", " + orderID + ", " + type + ", " + (5000 + n) + ", " + (5000 + n) + ", 501, 502, "
                + buyerSetup + ", " + buyerMonthly + ", 1, 1, " + months + ", " + at + ")";
    }

    /** One summary hour of number 8885000n (coverage, country, type and trunk 500n). */
    static String summary(long buyer, int n, long from, int calls, int completed, int ner, long billed, double cost) {
        // Buyer cost is half the total cost and supplier cost a fixed 0.1; the same billed seconds
        // go to both sides.
        return "INSERT INTO didCallSummary_" + ext(from) + " (dcsDIDNumber, dcsNumberType, dcsCoverageID, dcsCountryID, dcsTrunkID, dcsBuyerAccountID,"
                + " dcsSupplierAccountID, dcsTotalCall, dcsTotalCompletedCall, dcsNer, dcsBuyerBilledDuration, dcsSupplierBilledDuration, dcsBuyerCost,"
                + " dcsBuyerTotalCost, dcsSupplierCost, dcsFromTime, dcsToTime) VALUES ('8885000" + n + "', 500" + n + ", 500" + n + ", 500" + n + ", 500" + n
                + ", " + buyer + ", 502, " + calls + ", " + completed + ", " + ner + ", " + billed + ", " + billed + ", " + (cost / 2) + ", " + cost + ", 0.1, "
                + from + ", " + (from + HOUR - 1) + ")";
    }

    /** One call of number 8885000n ending at the start of the current hour. */
    static String details(long buyer, int n, int completed, int cause, long billed, double cost) {
        // Connect time is billed seconds before hourNow and disconnect time is hourNow, in
        // hourNow's month table.
        return "INSERT INTO didCallDetails_" + ext(hourNow) + " (dcdDidNumber, dcdNumberType, dcdCoverageID, dcdCountryID, dcdTrunkID, dcdBuyerAccountID,"
                + " dcdSupplierAccountID, dcdIsCompleted, dcdDisconnectCauseCode, dcdBuyerBilledDuration, dcdSupplierBilledDuration, dcdBuyerCost,"
                + " dcdBuyerTotalCost, dcdSupplierCost, dcdConnectTime, dcdDisconnectTime) VALUES ('8885000" + n + "', 500" + n + ", 500" + n + ", 500" + n
                + ", 500" + n + ", " + buyer + ", 502, " + completed + ", " + cause + ", " + billed + ", " + billed + ", " + (cost / 2) + ", " + cost
                + ", 0.1, " + (hourNow - billed * 1000) + ", " + hourNow + ")";
    }

    static JsonNode post(String report, String body) throws Exception {
        Api.Answer answer = Api.post("/did/analytics/" + report, body);
        // Only HTTP 200 is checked here; the body's resCode is left to the caller, which the error
        // tests need.
        assertEquals(200, answer.status());
        return answer.json();
    }

    /**
     * PERIOD takes the reportType and a fragment of extra fields that starts with a comma; country
     * -1 and outgoing traffic are fixed.
     */
    static final String PERIOD = "{\"accountID\":501,\"trafficType\":\"outgoing\",\"country\":\"-1\",\"reportType\":\"%s\"%s}";
    static final String PERF = "{\"accountID\":501,\"trafficType\":\"outgoing\",\"groupBy\":\"number\",\"reportType\":\"%s\",\"fromDate\":\"%s\",\"toDate\":\"%s\"}";

    static JsonNode row(String report, String reportType, String extra) throws Exception {
        JsonNode json = post(report, String.format(PERIOD, reportType, extra));
        // The answer is shown on failure; the first data entry holds the points.
        assertEquals("200", json.get("resCode").asText(), json.toString());
        return json.get("data").get(0);
    }

    static JsonNode top(String reportType, String groupBy, String sortBy, int topCount) throws Exception {
        // topCount travels as a string.
        JsonNode json = post("client-country-operator-revenue", String.format(PERIOD, reportType,
                ",\"groupBy\":\"" + groupBy + "\",\"sortBy\":\"" + sortBy + "\",\"topCount\":\"" + topCount + "\""));
        assertEquals("200", json.get("resCode").asText(), json.toString());
        return json.get("data");
    }

    static JsonNode perf(String reportType, String from, String to) throws Exception {
        return post("performance-and-usage", String.format(PERF, reportType, from, to));
    }

    /**
     * The English locale keeps labels such as May stable.
     */
    static String day(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(time);
    }

    /** Hourly points carry the purchase of 15:30 on hour 15 (24-hour clock); daily points the renewal and the details tail. */
    @Test
    void callCountPointsMergePurchaseAndRenewCosts() throws Exception {
        JsonNode hourly = row("call-count-asr-ner-acd", "yesterday", "");
        assertEquals(24, hourly.get("xAxisPoints").size());
        assertEquals("15", hourly.get("xAxisPoints").get(15).asText());
        // Hour 10 counts the 501 row alone; account 502's 50 calls in the same hour are left out.
        assertEquals(10, hourly.get("totalCallPoints").get(10).asInt());
        assertEquals(6, hourly.get("totalSuccessfulCallPoints").get(10).asInt());
        // Minutes are billed seconds over 60, so 600 s gives 10.0.
        assertEquals(10.0, hourly.get("totalMinutePoints").get(10).asDouble(), 1e-9);
        // Usage is the total cost 3.0; the not completed order at 10:00 yesterday adds nothing.
        assertEquals(3.0, hourly.get("totalUsagePoints").get(10).asDouble(), 1e-9);
        assertEquals(4, hourly.get("totalCallPoints").get(15).asInt());
        assertEquals(1.5, hourly.get("totalMinutePoints").get(15).asDouble(), 1e-9);
        // Hour 15 adds the 11 purchase, 5 + 2 * 3, to the summary row's 1.5.
        assertEquals(1.5 + 11, hourly.get("totalUsagePoints").get(15).asDouble(), 1e-9);
        assertEquals(0.0, hourly.get("totalUsagePoints").get(3).asDouble(), 1e-9);

        JsonNode daily = row("call-count-asr-ner-acd", "last7days", "");
        assertEquals(day(dayStart(-6), "dd-MMM"), daily.get("xAxisPoints").get(0).asText());
        assertEquals(day(today, "dd-MMM"), daily.get("xAxisPoints").get(6).asText());
        // Three days ago 5 calls, yesterday 10 + 4, and today the three tail calls.
        assertEquals("[0,0,0,5,0,14,3]", daily.get("totalCallPoints").toString());
        assertEquals("[0,0,0,5,0,7,1]", daily.get("totalSuccessfulCallPoints").toString());
        // Yesterday 600 + 90 s, and today the 120 s tail call.
        assertEquals("[0.0,0.0,0.0,5.0,0.0,11.5,2.0]", daily.get("totalMinutePoints").toString());
        // Usage adds the 4 renewal three days ago and the 11 purchase yesterday.
        assertEquals("[0.0,0.0,0.0,6.0,0.0,15.5,0.8]", daily.get("totalUsagePoints").toString());

        int hour = Integer.parseInt(day(hourNow, "H"));
        JsonNode todayHours = row("call-count-asr-ner-acd", "today", "");
        // All three 501 tail calls count at hourNow's hour, though the completed one connected 120
        // s earlier.
        assertEquals(3, todayHours.get("totalCallPoints").get(hour).asInt());
        assertEquals(0.8, todayHours.get("totalUsagePoints").get(hour).asDouble(), 1e-9);
    }

    /** NER counts completed calls and failed calls whose disconnect code is an NER code. */
    @Test
    void asrAndNerPoints() throws Exception {
        JsonNode hourly = row("asr-acd-ner-sigar", "yesterday", "");
        // 6 of 10 completed; NER 8 of 10.
        assertEquals(60.0, hourly.get("asrPoints").get(10).asDouble(), 1e-9);
        assertEquals(80.0, hourly.get("nerPoints").get(10).asDouble(), 1e-9);
        // 1 of 4 completed; NER 2 of 4.
        assertEquals(25.0, hourly.get("asrPoints").get(15).asDouble(), 1e-9);
        assertEquals(50.0, hourly.get("nerPoints").get(15).asDouble(), 1e-9);

        // With service I5Voice given, every 501 row still counts.
        JsonNode daily = row("asr-acd-ner-sigar", "last7days", ",\"service\":\"I5Voice\"");
        assertEquals(7, daily.get("xAxisPoints").size());
        assertEquals(100.0, daily.get("asrPoints").get(3).asDouble(), 1e-9);
        assertEquals(50.0, daily.get("asrPoints").get(5).asDouble(), 1e-9);
        // Yesterday's NER is (8 + 2) of 14 calls.
        assertEquals(1000.0 / 14, daily.get("nerPoints").get(5).asDouble(), 1e-9);
        assertEquals(100.0 / 3, daily.get("asrPoints").get(6).asDouble(), 1e-9);
        // Today 1 of 3 calls completed; NER adds the failure with code 5016 but not the one with
        // 5017.
        assertEquals(200.0 / 3, daily.get("nerPoints").get(6).asDouble(), 1e-9);
    }

    @Test
    void countryRevenueAddsPurchaseAndRenewCosts() throws Exception {
        JsonNode rows = top("last7days", "country", "usage", 5);
        assertEquals(2, rows.size());
        // I5Ria has 4 + 2 calls, 2 completed, 90 + 120 s, and 1.5 + 0.8 billed plus the 11
        // purchase; it leads on usage.
        assertRow(rows.get(0), "country", "I5Ria", 6, 100.0 / 3, 3.5, 2.3 + 11);
        // I5Land has 10 + 5 + 1 calls, 11 completed, 600 + 300 s, and 3.0 + 2.0 billed plus the 4
        // renewal.
        assertRow(rows.get(1), "country", "I5Land", 16, 68.75, 15.0, 5.0 + 4);
    }

    static void assertRow(JsonNode row, String nameField, String name, int calls, double asr, double minutes, double billed) {
        assertEquals(name, row.get(nameField).asText());
        assertEquals(calls, row.get("totalCall").asInt());
        assertEquals(asr, row.get("asr").asDouble(), 1e-9);
        assertEquals(minutes, row.get("minutes").asDouble(), 1e-9);
        assertEquals(billed, row.get("billedAmount").asDouble(), 1e-9);
    }

    /** Trunks get no costs; number types get them and keep every group whatever the topCount. */
    @Test
    void topListsGroupSortAndCut() throws Exception {
        JsonNode byDuration = top("last7days", "country", "duration", 1);
        // topCount 1 keeps only the country with the most minutes.
        assertEquals(1, byDuration.size());
        assertEquals("I5Land", byDuration.get(0).get("country").asText());

        JsonNode trunks = top("last7days", "trunk", "totalCall", 5);
        // Trunk rows carry only call costs, so 5.0 and 2.3 lack the renewal and the purchase.
        assertRow(trunks.get(0), "didTrunkName", "I5TrunkA", 16, 68.75, 15.0, 5.0);
        assertRow(trunks.get(1), "didTrunkName", "I5TrunkB", 6, 100.0 / 3, 3.5, 2.3);

        JsonNode types = top("last7days", "numberType", "asr", 1);
        // Two rows come back in spite of topCount 1.
        assertEquals(2, types.size());
        // Sorted by ASR, 68.75 comes before 33.3; the billed amounts include the renewal and the
        // purchase.
        assertRow(types.get(0), "numberTypeStr", "I5Geo", 16, 68.75, 15.0, 9.0);
        assertRow(types.get(1), "numberTypeStr", "I5Toll", 6, 100.0 / 3, 3.5, 13.3);

        JsonNode hourly = top("yesterday", "country", "usage", 5);
        // Yesterday alone, the purchase lifts I5Ria to 12.5, above I5Land's 3.0.
        assertRow(hourly.get(0), "country", "I5Ria", 4, 25.0, 1.5, 12.5);
        assertRow(hourly.get(1), "country", "I5Land", 10, 60.0, 10.0, 3.0);
    }

    @Test
    void performanceAndUsageHourly() throws Exception {
        // Hourly rows cover the day of 10 May 2024; index 9 is its 09:00 hour.
        JsonNode rows = perf("hourly", "10-05-2024 00:00:00", "").get("data");
        assertEquals(24, rows.size());
        JsonNode row = rows.get(9);
        assertEquals(9, row.get("hour").asInt());
        assertEquals(8, row.get("totalCall").asInt());
        assertEquals(4, row.get("totalSuccessfulCall").asInt());
        assertEquals(4, row.get("totalFailedCall").asInt());
        assertEquals(50.0, row.get("asr").asDouble(), 1e-9);
        // NER is 6 of 8, and ACD is 240 s over 4 completed calls, shown as 01:00.
        assertEquals(75.0, row.get("NER").asDouble(), 1e-9);
        assertEquals(60.0, row.get("acd").asDouble(), 1e-9);
        assertEquals("01:00", row.get("acdMMSS").asText());
        assertEquals(4.0, row.get("minutes").asDouble(), 1e-9);
        assertEquals(1.2, row.get("billedAmount").asDouble(), 1e-9);
    }

    /** Daily rows from the 5th are labelled by day of month and must hold that day's hours. */
    @Test
    void performanceAndUsageRowLabels() throws Exception {
        // There is one row per day of the whole month, each at its day minus one, so the days
        // before the 5th come back too.
        JsonNode daily = perf("daily", "05-05-2024 00:00:00", "").get("data");
        assertEquals(31, daily.size());
        assertEquals("10-May-24", daily.get(9).get("Day").asText());
        assertEquals(8, daily.get(9).get("totalCall").asInt());
        assertEquals("20-May-24", daily.get(19).get("Day").asText());
        assertEquals(2, daily.get(19).get("totalCall").asInt());
        // The 6th has no rows.
        assertEquals(0, daily.get(5).get("totalCall").asInt());

        JsonNode monthly = perf("monthly", "01-01-2024 00:00:00", "").get("data");
        assertEquals(12, monthly.size());
        assertEquals("May", monthly.get(4).get("Month").asText());
        // May sums 8 + 2 calls and 1.2 + 0.6 billed.
        assertEquals(10, monthly.get(4).get("totalCall").asInt());
        assertEquals(1.8, monthly.get(4).get("billedAmount").asDouble(), 1e-9);
        assertEquals("June", monthly.get(5).get("Month").asText());
        assertEquals(1, monthly.get(5).get("totalCall").asInt());

        // custom, by number: yesterday's summary hours and the details tail of the current hour
        JsonNode custom = perf("custom", day(yesterday, "dd-MM-yyyy HH:mm:ss"), "31-12-2099 23:59:59").get("data");
        assertEquals(2, custom.size());
        // Row order is not assumed; the two numbers are told apart by didNumber.
        JsonNode second = custom.get(0).get("didNumber").asText().equals("88850002") ? custom.get(0) : custom.get(1);
        JsonNode first = custom.get(0) == second ? custom.get(1) : custom.get(0);
        // 88850001 has yesterday's 10 calls plus the non-NER failed tail call, so NER is 8 of 11;
        // billed is just the 3.0.
        assertEquals(11, first.get("totalCall").asInt());
        assertEquals(800.0 / 11, first.get("NER").asDouble(), 1e-9);
        assertEquals(3.0, first.get("billedAmount").asDouble(), 1e-9);
        assertEquals(6, second.get("totalCall").asInt());
        // 88850002 has the summary's 3 failures plus the NER-coded tail failure.
        assertEquals(4, second.get("totalFailedCall").asInt());
        assertEquals(400.0 / 6, second.get("NER").asDouble(), 1e-9);
        // ACD in seconds is 90 + 120 over 2 completed calls.
        assertEquals(105.0, second.get("acd").asDouble(), 1e-9);
        // 1.5 + 0.8, without the 11 purchase.
        assertEquals(2.3, second.get("billedAmount").asDouble(), 1e-9);
        // Both cost fields come to 1.15, half of 2.3, which matches the buyer cost the setup
        // writes as half the total.
        assertEquals(1.15, second.get("incomingCallCost").asDouble(), 1e-9);
        assertEquals(1.15, second.get("pstnTerminationCallCost").asDouble(), 1e-9);
    }

    static void assertAnswer(String code, String message, JsonNode json) {
        assertEquals(code, json.get("resCode").asText(), json.toString());
        assertEquals(message, json.get("message").asText());
    }

    @Test
    void mistakesGetTheirCodes() throws Exception {
        // Account 599 is in no table.
        String unknown = String.format(PERIOD, "yesterday", ",\"groupBy\":\"country\",\"sortBy\":\"usage\"").replace("501", "599");
        for (String report : new String[]{"client-country-operator-revenue", "asr-acd-ner-sigar", "call-count-asr-ner-acd"}) {
            assertAnswer("405", "DID CLIENT NOT FOUND", post(report, unknown));
        }
        assertAnswer("405", "DID CLIENT NOT FOUND", post("performance-and-usage", String.format(PERF, "hourly", "10-05-2024 00:00:00", "").replace("501", "599")));

        // A missing groupBy, and then a missing trafficType, both give 400.
        assertAnswer("400", "INSUFFICIENT PARAMETER", post("client-country-operator-revenue", String.format(PERIOD, "today", ",\"sortBy\":\"usage\"")));
        assertAnswer("400", "INSUFFICIENT PARAMETER", post("client-country-operator-revenue",
                String.format(PERIOD, "today", ",\"groupBy\":\"country\"").replace("\"trafficType\":\"outgoing\",", "")));
        assertAnswer("400", "INSUFFICIENT PARAMETER", perf("hourly", "", ""));
        // A from time after the server clock, and for custom a from after to, both give 405 with
        // their own messages.
        assertAnswer("405", "from time can not be greater than current server time", perf("hourly", "01-01-2099 00:00:00", ""));
        assertAnswer("405", "from time can not be greater than to time", perf("custom", "10-05-2024 10:00:00", "09-05-2024 10:00:00"));

        String noSuchService = ",\"service\":\"I5NoSuch\"";
        // An unknown service is named in the message; for performance and usage only the code is
        // checked.
        assertAnswer("405", "Service not found with service name: I5NoSuch", post("asr-acd-ner-sigar", String.format(PERIOD, "today", noSuchService)));
        assertEquals("405", post("performance-and-usage", String.format(PERF, "hourly", "10-05-2024 00:00:00", "").replace("}", noSuchService + "}")).get("resCode").asText());
        assertAnswer("405", "Service not found with service name: I5NoSuch", post("call-count-asr-ner-acd", String.format(PERIOD, "today", noSuchService)));
    }
}
