/*
 * Seeds summary, details and number-history rows at times relative to one fixed now, then posts to
 * the four admin analytics routes and compares series and top lists with sums traced by hand from
 * those rows. The @BeforeAll step waits for a safe point in the hour, fixes now, creates the month
 * tables that the week touches, and writes the rows. day and at place every row relative to now,
 * and summary, details and history build the INSERT statements. The other helpers turn answers
 * into number lists or space-joined strings, so that one assertEquals compares a whole result.
 */
package service.did.report;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static support.TestDatabase.exec;
import static support.TestDatabase.periodTable;

/**
 * The four admin graphs on rows placed relative to now. Buyers 601 and 602, suppliers 602 and 603
 * (602 is both, a bilateral client). Summary hours yesterday (03 and 15) and 3 days ago (10); a
 * details tail of three calls in the current hour; purchases and renewals yesterday and 3 days ago.
 * -1 stands for all accounts of a side. Nothing fills the sigar and operator maps, so those lists
 * stay empty whatever configuration 116 holds.
 */
class AdminAnalyticsTest {
    static final long HOUR = 3600000L;
    /**
     * Set once in rows and read by every placement helper; it lies 1 s before setup, so the tail
     * calls end in the past.
     */
    static long now;

    @BeforeAll
    static void rows() throws Exception {
        // The tail calls last 20 s and must end inside the current hour before the requests run.
        long hourStart = start(System.currentTimeMillis(), Calendar.HOUR_OF_DAY), inHour = System.currentTimeMillis() - hourStart;
        // inHour counts milliseconds since the hour began. Tail calls start about 21 s before the
        // clock, so before 25 s the setup waits until 25 s. In the last two minutes it waits until
        // 25 s into the next hour, which leaves the tests at least two minutes before the hour
        // turns.
        if (inHour < 25000 || inHour > HOUR - 120000) {
            Thread.sleep((inHour < 25000 ? 25000 : HOUR + 25000) - inHour);
        }
        now = System.currentTimeMillis() - 1000;
        Set<String> months = new LinkedHashSet<>();
        // Days 0 to 6 can straddle a month start, so each distinct yyyy_MM gets both period
        // tables; the set drops repeats.
        for (int k = 0; k <= 6; k++) {
            months.add(new SimpleDateFormat("yyyy_MM").format(day(k)));
        }
        for (String month : months) {
            periodTable("didCallSummary", month);
            periodTable("didCallDetails", month);
        }
        // Deleting the test's id ranges first makes the setup repeatable on a database that kept
        // earlier rows.
        exec("DELETE FROM clientInfo WHERE accountID BETWEEN 600 AND 699", "DELETE FROM didClient WHERE accountID BETWEEN 600 AND 699",
                "DELETE FROM country WHERE id BETWEEN 6000 AND 6999", "DELETE FROM didNumberType WHERE id BETWEEN 6000 AND 6999",
                "DELETE FROM didCoverage WHERE id BETWEEN 6000 AND 6999", "DELETE FROM disconnectCode WHERE code BETWEEN 6000 AND 6999",
                "DELETE FROM didNumberHistory WHERE dnhBuyerAccountID BETWEEN 600 AND 699 OR dnhSupplierAccountID BETWEEN 600 AND 699",
                "DELETE FROM didOrderHistory WHERE dohID BETWEEN 6000 AND 6999",
                "INSERT INTO clientInfo (accountID, companyName) VALUES (601, 'Buyer One'), (602, 'Both Two'), (603, 'Supplier Three')",
                "INSERT INTO didClient (accountID, clientType, clientCompany) VALUES (601, 1, 'Buyer One'), (602, 3, 'Both Two'), (603, 2, 'Supplier Three')",
                "INSERT INTO country (id, countryName) VALUES (6001, 'Sixland'), (6002, 'Sevenland')",
                "INSERT INTO didNumberType (id, name) VALUES (6001, 'SixLocal'), (6002, 'SixMobile')",
                "INSERT INTO didCoverage (id, countryID, numberType) VALUES (6001, 6001, 6001), (6002, 6002, 6002)",
                "INSERT INTO disconnectCode (code, causeText, isNER) VALUES (6016, 'busy', 1), (6017, 'no route', 0)",
                "INSERT INTO didOrderHistory (dohID, dohOrderStatus) VALUES (6001, 1), (6002, 2)",
                // calls, completed, ner, duration, buyer and supplier billed seconds and cost
                summary(1, 3, 601, 602, 6001, 10, 8, 9, 480, 500, 490, 5.0, 2.0),
                summary(1, 15, 602, 603, 6002, 4, 2, 3, 120, 130, 125, 1.5, 0.5),
                summary(1, 15, 601, 603, 6002, 5, 5, 5, 450, 300, 300, 3.0, 1.2),
                summary(3, 10, 601, 602, 6001, 6, 3, 4, 240, 240, 240, 2.4, 0.9),
                // completed, cause, seconds, buyer and supplier billed seconds and cost
                details(601, 602, 6001, 1, 0, 20, 30, 24, 0.6, 0.2),
                details(602, 603, 6002, 0, 6016, 0, 0, 0, 0, 0),
                details(601, 603, 6002, 0, 6017, 0, 0, 0, 0, 0),
                // purchase: setup + 3 months: buyer 2 + 3 * 1 = 5, supplier 1 + 3 * 0.5 = 2.5; the second order is not completed
                history(1, 6001, at(1, 15, 20), 601, 602, 6001, 2, 1, 1, 0.5),
                history(1, 6002, at(1, 3, 10), 601, 602, 6001, 100, 100, 100, 100),
                history(2, 0, at(1, 15, 50), 602, 603, 6002, 0, 4, 0, 3),
                history(2, 0, at(3, 10, 30), 601, 603, 6002, 0, 1.5, 0, 1.0));
    }

    /**
     * Truncates to the hour, and also to midnight when field is DAY_OF_MONTH; any other field acts
     * like HOUR_OF_DAY.
     */
    static long start(long time, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (field == Calendar.DAY_OF_MONTH) cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The first ms of the day k days before today. */
    static long day(int k) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start(now, Calendar.DAY_OF_MONTH));
        cal.add(Calendar.DAY_OF_MONTH, -k);
        return cal.getTimeInMillis();
    }

    static long at(int k, int hour, int minute) {
        // For example, at(1, 15, 20) is 15:20 yesterday.
        return day(k) + hour * HOUR + minute * 60000L;
    }

    static String month(long time) {
        return new SimpleDateFormat("yyyy_MM").format(time);
    }

    static String summary(int k, int hour, long buyer, long supplier, long coverage, int calls, int completed, int ner, long duration,
                          long buyerBilled, long supplierBilled, double buyerCost, double supplierCost) {
        long from = at(k, hour, 0);
        // The hour's table is picked by the month of the hour itself and dcsDayInMonth by its own
        // day, so a row from the previous month lands where that month is read.
        int dayInMonth = Integer.parseInt(new SimpleDateFormat("d").format(from));
        // The DID number is 600000 plus the coverage id, and the coverage id doubles as country
        // and number type, so 6001 means Sixland and SixLocal. Every row carries the same NAS
        // value, which the signalling IP test relies on.
        return "INSERT INTO didCallSummary_" + month(from) + " (dcsNasIP, dcsDIDNumber, dcsCoverageID, dcsCountryID, dcsNumberType, dcsBuyerAccountID,"
                + " dcsSupplierAccountID, dcsTotalCall, dcsTotalCompletedCall, dcsNer, dcsTotalDuration, dcsBuyerBilledDuration,"
                + " dcsSupplierBilledDuration, dcsBuyerTotalCost, dcsSupplierCost, dcsFromTime, dcsToTime, dcsHourInDay, dcsDayInMonth) VALUES (167772166, '"
                + (600000 + coverage) + "', " + coverage + ", " + coverage + ", " + coverage + ", " + buyer + ", " + supplier + ", " + calls + ", "
                + completed + ", " + ner + ", " + duration + ", " + buyerBilled + ", " + supplierBilled + ", " + buyerCost + ", " + supplierCost
                + ", " + from + ", " + (from + HOUR - 1) + ", " + hour + ", " + dayInMonth + ")";
    }

    static String details(long buyer, long supplier, long coverage, int completed, int cause, long seconds, long buyerBilled,
                          long supplierBilled, double buyerCost, double supplierCost) {
        // All tail calls go into now's month table and end at now; a failed call's 0 s puts its
        // connect time at now too.
        return "INSERT INTO didCallDetails_" + month(now) + " (dcdNasIP, dcdDidNumber, dcdCoverageID, dcdCountryID, dcdNumberType, dcdBuyerAccountID,"
                + " dcdSupplierAccountID, dcdIsCompleted, dcdDisconnectCauseCode, dcdConnectTime, dcdDisconnectTime, dcdBuyerBilledDuration,"
                + " dcdSupplierBilledDuration, dcdBuyerTotalCost, dcdSupplierCost) VALUES (167772166, '" + (600000 + coverage) + "', " + coverage + ", "
                + coverage + ", " + coverage + ", " + buyer + ", " + supplier + ", " + completed + ", " + cause + ", " + (now - seconds * 1000)
                + ", " + now + ", " + buyerBilled + ", " + supplierBilled + ", " + buyerCost + ", " + supplierCost + ")";
    }

    static String history(int type, long order, long time, long buyer, long supplier, int numberType, double buyerSetup,
                          double buyerMonthly, double supplierSetup, double supplierMonthly) {
        // The number type also serves as country id, and dnhPurchasedMonth is always 3. A purchase
        // therefore costs setup plus three monthly fees, while the tests count a renewal's monthly
        // fee once.
        return "INSERT INTO didNumberHistory (dnhHistoryType, dnhOrderHistoryID, dnhPurchaseTime, dnhBuyerAccountID, dnhSupplierAccountID,"
                + " dnhNumberType, dnhCountryID, dnhPurchasedMonth, dnhBuyerSetupCost, dnhBuyerMonthlyCost, dnhSupplierSetupCost,"
                + " dnhSupplierMonthlyCost) VALUES (" + type + ", " + order + ", " + time + ", " + buyer + ", " + supplier + ", " + numberType
                + ", " + numberType + ", 3, " + buyerSetup + ", " + buyerMonthly + ", " + supplierSetup + ", " + supplierMonthly + ")";
    }

    static JsonNode post(String report, String json) throws Exception {
        Api.Answer answer = Api.post("/admin/did/analytics/" + report, json);
        // The body becomes the failure message, so a non-200 answer shows why it failed.
        assertEquals(200, answer.status(), String.valueOf(answer.json()));
        return answer.json();
    }

    static String body(String reportTime, long buyer, long supplier, String sortOrder, int topCount) {
        return "{\"reportTime\":\"" + reportTime + "\",\"buyerAccountID\":" + buyer + ",\"supplierAccountID\":" + supplier
                + ",\"sortOrder\":\"" + sortOrder + "\",\"topCount\":" + topCount + "}";
    }

    static List<Double> series(JsonNode json, String key) {
        List<Double> values = new ArrayList<>();
        json.get(key).forEach(value -> values.add(value.asDouble()));
        return values;
    }

    /** size points, all 0 but the (index, value) pairs given. */
    static List<Double> points(int size, double... pairs) {
        // points(24, 3, 5.0) is 24 zeros with 5.0 at index 3; indexes travel as doubles and are
        // cast back.
        List<Double> values = new ArrayList<>(java.util.Collections.nCopies(size, 0.0));
        for (int i = 0; i < pairs.length; i += 2) {
            values.set((int) pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** Each entry of a top list as its fields joined by spaces. */
    static List<String> rows(JsonNode json, String key, String... fields) {
        List<String> rows = new ArrayList<>();
        for (JsonNode row : json.get(key)) {
            List<String> values = new ArrayList<>();
            for (String field : fields) {
                // asText renders numbers as the JSON writes them, so 17.5 compares as the string
                // 17.5.
                values.add(row.get(field).asText());
            }
            rows.add(String.join(" ", values));
        }
        return rows;
    }

    /**
     * The hour of now in the JVM zone, which is where the details tail lands in today's hourly
     * series.
     */
    static int hourNow() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    void revenueRouteMergesPurchasesIntoBuyerHours() throws Exception {
        JsonNode json = post("revenue", body("yesterday", 601, -1, "", 0));
        // 15:20 purchase (buyer 5, supplier 2.5) lands on hour 15, the not completed order on none
        assertEquals(points(24, 3, 5.0, 15, 3.0 + 5), series(json, "orgBilledAmountPoints"));
        assertEquals(points(24, 3, 2.0, 15, 1.2 + 2.5), series(json, "terBilledAmountPoints"));
        // Billed seconds follow the same rows: 500 and 300 for the buyer, 490 and 300 for the
        // supplier. Purchases add no seconds.
        assertEquals(points(24, 3, 500, 15, 300), series(json, "orgBilledDurationPoints"));
        assertEquals(points(24, 3, 490, 15, 300), series(json, "terBilledDurationPoints"));
        // Hourly labels are bare hour numbers.
        assertEquals("0", json.get("xAxisPoints").get(0).asText());
        assertEquals("23", json.get("xAxisPoints").get(23).asText());
    }

    @Test
    void revenueBySideHourlyAndDaily() throws Exception {
        JsonNode supplier = post("revenue", body("yesterday", -1, 603, "", 0));
        // Supplier 603 yesterday: hour 15 sums the 602 and 601 summary rows plus 602's renewal,
        // whose monthly 4 and 3 count once.
        assertEquals(points(24, 15, 1.5 + 3.0 + 4), series(supplier, "orgBilledAmountPoints"));
        assertEquals(points(24, 15, 0.5 + 1.2 + 3), series(supplier, "terBilledAmountPoints"));
        assertEquals(points(24, 15, 130 + 300), series(supplier, "orgBilledDurationPoints"));
        assertEquals(points(24, 15, 125 + 300), series(supplier, "terBilledDurationPoints"));

        JsonNode both = post("revenue", body("yesterday", 601, 602, "", 0));
        // With both sides fixed, only 601 to 602 rows count: the 5.0 summary at hour 3, and at
        // hour 15 just the purchase, since the 601 to 603 row is left out.
        assertEquals(points(24, 3, 5.0, 15, 5), series(both, "orgBilledAmountPoints"));
        assertEquals(points(24, 3, 2.0, 15, 2.5), series(both, "terBilledAmountPoints"));

        // days: 3 days ago summary + renewal, yesterday summary + purchase, today the details tail
        JsonNode daily = post("revenue", body("last7days", 601, -1, "", 0));
        // Index 0 is six days ago and index 6 is today. Three days ago is 2.4 plus the 1.5
        // renewal, yesterday 5.0 plus 3.0 plus the 5 purchase, and today the 0.6 tail call.
        assertEquals(points(7, 3, 2.4 + 1.5, 5, 8.0 + 5, 6, 0.6), series(daily, "orgBilledAmountPoints"));
        assertEquals(points(7, 3, 0.9 + 1.0, 5, 3.2 + 2.5, 6, 0.2), series(daily, "terBilledAmountPoints"));
        // Durations are 240, then 500 plus 300, then the tail's 30 s; the supplier side bills 24 s
        // for that call.
        assertEquals(points(7, 3, 240, 5, 800, 6, 30), series(daily, "orgBilledDurationPoints"));
        assertEquals(points(7, 3, 240, 5, 790, 6, 24), series(daily, "terBilledDurationPoints"));
        List<String> labels = new ArrayList<>();
        for (int k = 6; k >= 0; k--) {
            labels.add(new SimpleDateFormat("dd-MMM").format(day(k)));
        }
        // Labels run oldest first; the JSON array is reshaped into List.toString form so the two
        // can be compared.
        assertEquals(labels.toString(), daily.get("xAxisPoints").toString().replace("\"", "").replace(",", ", "));

        JsonNode month = post("revenue", body("thisMonth", 601, -1, "", 0));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // Today's index is the day of month minus one. Only today is checked, because earlier days
        // of the week may fall in the previous month.
        int today = cal.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(cal.getActualMaximum(Calendar.DAY_OF_MONTH), month.get("xAxisPoints").size());
        assertEquals(new SimpleDateFormat("dd-MMM").format(now), month.get("xAxisPoints").get(today).asText());
        assertEquals(0.6, month.get("orgBilledAmountPoints").get(today).asDouble());
        assertEquals(30, month.get("orgBilledDurationPoints").get(today).asInt());
    }

    @Test
    void clientCountryOperatorRouteRanksBuyerTraffic() throws Exception {
        JsonNode json = post("client-country-operator-revenue", body("last7days", 601, -1, "desc", 5));
        // summary 5.0 + 3.0 + 2.4, tail 0.6, purchase 5, renewal 1.5
        assertEquals(List.of("601 Buyer One 17.5"), rows(json, "clientRevenueData", "clientAccountID", "clientCompany", "orgBilledAmount"));
        // Supplier cost of 601's traffic: 602 gets 2.0 plus 0.9 plus the 0.2 tail plus the 2.5
        // purchase, and 603 gets 1.2 plus the 1.0 renewal.
        assertEquals(List.of("602 5.6", "603 2.2"), rows(json, "supplierCostData", "clientAccountID", "terBilledAmount"));
        // SixLocal is 5.0 + 2.4 + 0.6 + 5 = 13.0, and SixMobile is 3.0 + 1.5.
        assertEquals(List.of("SixLocal 13.0", "SixMobile 4.5"), rows(json, "numberTypeRevenueData", "numberTypeStr", "orgBilledAmount"));
        // 602 buys nothing on 601's side, so its buyer amount is 0.0. As supplier it has 5.6 and
        // 490 + 240 + 24 = 754 billed seconds.
        assertEquals(List.of("Both Two 0.0 5.6 754"), rows(json, "bilateralTrafficData", "clientCompany", "orgBilledAmount", "terBilledAmount", "terBilledDurationInSec"));
        // Country minutes use buyer billed seconds: 500 + 240 + 30 = 770 for Sixland and 300 for
        // Sevenland; the failed calls add 0.
        assertEquals(List.of("Sixland 770", "Sevenland 300"), rows(json, "countryMinuteData", "countryName", "orgBilledDurationInSec"));
    }

    @Test
    void clientCountryOperatorTopCountSortOrderAndSides() throws Exception {
        JsonNode top = post("client-country-operator-revenue", body("last7days", 601, -1, "asc", 1));
        // asc with topCount 1 keeps only the smallest entry of each list.
        assertEquals(List.of("603"), rows(top, "supplierCostData", "clientAccountID"));
        assertEquals(List.of("SixMobile"), rows(top, "numberTypeRevenueData", "numberTypeStr"));
        assertEquals(List.of("Sevenland"), rows(top, "countryMinuteData", "countryName"));

        JsonNode supplier = post("client-country-operator-revenue", body("last7days", -1, 603, "desc", 5));
        // Buyers on supplier 603: 602 with 1.5 plus the 4 renewal, and 601 with 3.0 plus the 1.5
        // renewal.
        assertEquals(List.of("602 5.5", "601 4.5"), rows(supplier, "clientRevenueData", "clientAccountID", "orgBilledAmount"));
        // 0.5 + 1.2 + 3 + 1.0.
        assertEquals(List.of("603 5.7"), rows(supplier, "supplierCostData", "clientAccountID", "terBilledAmount"));
        assertEquals(List.of("SixMobile 10.0"), rows(supplier, "numberTypeRevenueData", "numberTypeStr", "orgBilledAmount"));
        // Here 602 appears as a buyer: 5.5, and the 130 s billed on its summary row.
        assertEquals(List.of("Both Two 5.5 130"), rows(supplier, "bilateralTrafficData", "clientCompany", "orgBilledAmount", "orgBilledDurationInSec"));
        assertEquals(List.of("Sevenland 430"), rows(supplier, "countryMinuteData", "countryName", "orgBilledDurationInSec"));

        JsonNode both = post("client-country-operator-revenue", body("yesterday", 601, 602, "desc", 5));
        // Yesterday between 601 and 602: the 5.0 summary plus the 5 purchase, and on the supplier
        // side 2.0 plus 2.5.
        assertEquals(List.of("601 10.0"), rows(both, "clientRevenueData", "clientAccountID", "orgBilledAmount"));
        assertEquals(List.of("602 4.5"), rows(both, "supplierCostData", "clientAccountID", "terBilledAmount"));
    }

    @Test
    void asrRouteCountsFailedTailCalls() throws Exception {
        JsonNode json = post("asr-acd-ner-sigar", body("last7days", 601, -1, "desc", 5));
        // summary 21 calls, 16 completed, 1170 s; tail one completed 20 s call and one failed
        assertEquals(List.of("601 Buyer One 23 17 70.0"), rows(json, "clientWiseAsrData", "clientAccountID", "clientCompany", "totalCalls", "successfulCalls", "acd"));
        // 603 has the 5-call 601 summary row plus the failed tail call, so ACD is 450 / 5. 602 has
        // 10 + 6 summary calls plus the completed tail call: 12 successes and 480 + 240 + 20 = 740
        // s.
        assertEquals(List.of("603 6 5 90.0", "602 17 12 " + 740 / 12.0), rows(json, "supplierWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls", "acd"));
        assertEquals(0, json.get("sigarWiseAsrData").size());
        assertEquals(0, json.get("operatorWiseAsrData").size());
        assertEquals(0, json.get("operatorWiseAcdData").size());
    }

    @Test
    void asrBySide() throws Exception {
        JsonNode supplier = post("asr-acd-ner-sigar", body("last7days", -1, 603, "asc", 5));
        // Supplier 603 sees 4 + 5 summary calls and both failed tail calls, with 2 + 5 completed.
        assertEquals(List.of("603 11 7"), rows(supplier, "supplierWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls"));
        // In ascending order 602, with 2 of 5 completed, comes before 601.
        assertEquals(List.of("602 5 2", "601 6 5"), rows(supplier, "clientWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls"));

        JsonNode both = post("asr-acd-ner-sigar", body("yesterday", 601, 602, "desc", 5));
        // Only the hour-3 summary row matches both sides yesterday: 10 calls, 8 completed, and 480
        // s / 8 = 60.
        assertEquals(List.of("601 10 8 60.0"), rows(both, "clientWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls", "acd"));
        assertEquals(List.of("602 10 8 60.0"), rows(both, "supplierWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls", "acd"));

        JsonNode all = post("asr-acd-ner-sigar", body("last7days", -1, -1, "desc", 1000));
        // With every account included, other rows may exist, so only the seeded accounts are
        // picked out; they must match the one-side results.
        assertEquals(List.of("601 23 17"), rows(all, "clientWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls").stream().filter(r -> r.startsWith("601 ")).toList());
        assertEquals(List.of("603 11 7"), rows(all, "supplierWiseAsrData", "clientAccountID", "totalCalls", "successfulCalls").stream().filter(r -> r.startsWith("603 ")).toList());
    }

    @Test
    void signallingIPFiltersSummaryAndDetails() throws Exception {
        for (String report : List.of("revenue", "client-country-operator-revenue", "asr-acd-ner-sigar", "call-count-asr-ner-acd")) {
            String body = body("last7days", 601, -1, "desc", 5);
            // all rows were carried by NAS 10.0.0.6
            assertEquals(post(report, body), post(report, body.replace("}", ",\"signallingIP\":\"10.0.0.6\"}")), report);
        }
        // Any other address matches none of the rows, which empties the list.
        JsonNode other = post("asr-acd-ner-sigar", body("last7days", 601, -1, "desc", 5).replace("}", ",\"signallingIP\":\"10.0.0.7\"}"));
        assertEquals(0, other.get("clientWiseAsrData").size());
    }

    @Test
    void callCountRouteGivesHourlyPoints() throws Exception {
        JsonNode json = post("call-count-asr-ner-acd", body("yesterday", 601, -1, "", 0));
        // Yesterday for 601: hour 3 holds the 10-call row and hour 15 the 5-call 601 to 603 row.
        assertEquals(points(24, 3, 10, 15, 5), series(json, "totalCallPoints"));
        assertEquals(points(24, 3, 8, 15, 5), series(json, "totalSuccessfulCallPoints"));
        assertEquals(points(24, 3, 80, 15, 100), series(json, "asrGraphPoints"));
        // NER is 9 of 10 and 5 of 5.
        assertEquals(points(24, 3, 90, 15, 100), series(json, "nerGraphPoints"));
        // ACD in minutes: 480 s / 8 = 1.0 and 450 s / 5 = 1.5.
        assertEquals(points(24, 3, 1.0, 15, 1.5), series(json, "acdGraphPoints"));
        // No row carries a post-dial delay, so that series is all zeros.
        assertEquals(points(24), series(json, "pddGraphPoints"));
        assertEquals(24, json.get("xAxisPoints").size());
    }

    @Test
    void callCountTailBySideAndDaily() throws Exception {
        int h = hourNow();
        // buyer alone: the tail's buyer billed 30 s over 1 completed call; the failed call's cause is no NER code
        JsonNode buyer = post("call-count-asr-ner-acd", body("today", 601, -1, "", 0));
        // Today at hour h: 601's completed tail call and its non-NER failed one, so ASR and NER
        // are both 1 of 2.
        assertEquals(points(24, h, 2), series(buyer, "totalCallPoints"));
        assertEquals(points(24, h, 50), series(buyer, "asrGraphPoints"));
        assertEquals(points(24, h, 50), series(buyer, "nerGraphPoints"));
        assertEquals(points(24, h, 0.5), series(buyer, "acdGraphPoints"));

        JsonNode supplier = post("call-count-asr-ner-acd", body("today", -1, 603, "", 0));
        // Supplier 603's two tail calls both failed, but the one with cause 6016 counts toward
        // NER.
        assertEquals(points(24, h, 2), series(supplier, "totalCallPoints"));
        assertEquals(points(24), series(supplier, "totalSuccessfulCallPoints"));
        assertEquals(points(24, h, 50), series(supplier, "nerGraphPoints"));

        // both: the call's own 20 s
        JsonNode both = post("call-count-asr-ner-acd", body("today", 601, 602, "", 0));
        assertEquals(points(24, h, 1), series(both, "totalSuccessfulCallPoints"));
        // 20 s over 1 completed call is 20 / 60 rounded to four places; the buyer-only answer used
        // the 30 billed seconds instead.
        assertEquals(points(24, h, 0.3333), series(both, "acdGraphPoints"));

        JsonNode daily = post("call-count-asr-ner-acd", body("last7days", 601, -1, "", 0));
        // Daily: 6 calls three days ago, 10 + 5 yesterday, and the two tail calls today.
        assertEquals(points(7, 3, 6, 5, 15, 6, 2), series(daily, "totalCallPoints"));
        assertEquals(points(7, 3, 3, 5, 13, 6, 1), series(daily, "totalSuccessfulCallPoints"));
        // NER is 4 of 6, 9 + 5 of 15, and 1 of 2.
        assertEquals(points(7, 3, 4 * 100.0 / 6, 5, 14 * 100.0 / 15, 6, 50), series(daily, "nerGraphPoints"));
        // ACD in minutes to four places: 240 / 3 s, (480 + 450) / 13 s, and the tail's 30 s.
        assertEquals(points(7, 3, 1.3333, 5, 1.1923, 6, 0.5), series(daily, "acdGraphPoints"));
    }
}
