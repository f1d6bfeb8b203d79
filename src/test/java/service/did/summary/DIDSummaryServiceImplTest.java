/*
 * Checks how getTotalCallOfClient totals calls over a window that starts mid-hour, using hourly
 * summary rows and per-call detail rows written into the March 2025 period tables. Some rows lie
 * just outside the window: summary hours 10 and 16, and details at 10:20 and 11:30. They carry
 * large costs, so counting any of them would visibly break the expected sums. The buyer test
 * groups totals by buyer account and the supplier test by supplier account.
 */
package service.did.summary;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import service.did.summary.impl.DIDSummaryServiceImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static support.TestDatabase.exec;
import static support.TestDatabase.periodTable;
import static support.TestDatabase.time;

/**
 * 10 March 2025, 10:30 to 15:59:59.999: the part hour 10:30-10:59 comes from didCallDetails, the
 * whole hours 11-15 from didCallSummary.
 */
class DIDSummaryServiceImplTest {

    @BeforeAll
    static void rows() throws Exception {
        // Runs once for the class; periodTable drops and recreates both tables, so a rerun starts
        // from empty tables instead of adding rows to old ones.
        periodTable("didCallSummary", "2025_03");
        periodTable("didCallDetails", "2025_03");
        // Inside the window, buyer 101 has summary hours 11 and 12 (15 calls, 13 completed, 780 s,
        // cost 6.5) plus details at 10:40, 10:59:59 and 10:50 (3 calls, 2 completed, 180 s, cost
        // 1.0). Supplier 201 also gets hour 15 of buyer 102 (17 calls, 14 completed, 840 s, cost
        // 1.5+1.0+0.25=2.75) and the same details (supplier cost 0.3).
        exec(summary(11, 101, 201, 10, 8, 480, 4.0, 1.5),
                summary(12, 101, 201, 5, 5, 300, 2.5, 1.0),
                summary(15, 102, 201, 2, 1, 60, 0.5, 0.25),
                summary(10, 101, 201, 7, 7, 700, 9.0, 9.0),
                summary(16, 101, 201, 7, 7, 700, 9.0, 9.0),
                details("10:40:00", 101, 201, 120, 0.6, 0.2),
                details("10:59:59", 101, 201, 60, 0.4, 0.1),
                details("10:50:00", 101, 201, 0, 0, 0), // failed
                details("10:20:00", 101, 201, 60, 5.0, 5.0),
                details("11:30:00", 101, 201, 60, 5.0, 5.0));
    }

    /**
     * Builds one summary row that spans the whole hour, from hh:00:00.000 to hh:59:59.999 (from +
     * 3599999 ms). The single billed value fills the total, buyer-billed and supplier-billed
     * durations, and the day is always 10.
     */
    private static String summary(int hour, long buyer, long supplier, int calls, int completed, long billed, double buyerCost, double supplierCost) {
        long from = time(String.format("2025-03-10 %02d:00:00.000", hour));
        return "INSERT INTO didCallSummary_2025_03 (dcsBuyerAccountID, dcsSupplierAccountID, dcsTotalCall, dcsTotalCompletedCall, dcsTotalDuration,"
                + " dcsBuyerBilledDuration, dcsSupplierBilledDuration, dcsBuyerTotalCost, dcsSupplierCost, dcsFromTime, dcsToTime, dcsHourInDay, dcsDayInMonth)"
                + " VALUES (" + buyer + ", " + supplier + ", " + calls + ", " + completed + ", " + billed + ", " + billed + ", " + billed + ", "
                + buyerCost + ", " + supplierCost + ", " + from + ", " + (from + 3599999) + ", " + hour + ", 10)";
    }

    /**
     * The connect time is the disconnect time minus the billed seconds; for example, "10:40:00"
     * with 120 gives 10:38:00. The completed flag is 1 only when billed > 0, so a zero-billed row
     * counts as a failed call.
     */
    private static String details(String disconnect, long buyer, long supplier, long billed, double buyerCost, double supplierCost) {
        long end = time("2025-03-10 " + disconnect + ".000");
        return "INSERT INTO didCallDetails_2025_03 (dcdBuyerAccountID, dcdSupplierAccountID, dcdIsCompleted, dcdConnectTime, dcdDisconnectTime,"
                + " dcdBuyerBilledDuration, dcdSupplierBilledDuration, dcdBuyerTotalCost, dcdSupplierCost)"
                + " VALUES (" + buyer + ", " + supplier + ", " + (billed > 0 ? 1 : 0) + ", " + (end - billed * 1000) + ", " + end + ", " + billed + ", " + billed + ", "
                + buyerCost + ", " + supplierCost + ")";
    }

    /**
     * Always queries the same 10:30:00.000 to 15:59:59.999 window. In these tests, traffic type 2
     * yields buyer totals and 1 yields supplier totals.
     */
    private static HashMap<Long, Content> totals(long accountID, int trafficType) {
        ReportParamsDTO params = new ReportParamsDTO();
        params.psFrom = time("2025-03-10 10:30:00.000");
        params.psTo = time("2025-03-10 15:59:59.999");
        return new DIDSummaryServiceImpl().getTotalCallOfClient(params, accountID, null, false, trafficType);
    }

    @Test
    void buyerTotalsJoinSummaryHoursAndDetailsPartHour() {
        // Account -1 returns every buyer, which is why both 101 and 102 appear in the map.
        HashMap<Long, Content> totals = totals(-1, 2);

        Content first = totals.get(101L);
        assertEquals(15 + 3, first.getTotalCalls());
        assertEquals(13 + 2, first.getSuccessfulCalls());
        assertEquals(780 + 180, first.getTotalCallDurationInSec());
        assertEquals(780 + 180, first.getOrgBilledDurationInSec());
        assertEquals(6.5 + 1.0, first.getOrgBilledAmount(), 1e-9);
        // Buyer totals leave the supplier-side amount at zero.
        assertEquals(0, first.getTerBilledAmount());

        Content second = totals.get(102L);
        assertEquals(2, second.getTotalCalls());
        assertEquals(1, second.getSuccessfulCalls());
        assertEquals(0.5, second.getOrgBilledAmount(), 1e-9);
    }

    @Test
    void supplierTotalsOfOneAccount() {
        HashMap<Long, Content> totals = totals(201, 1);

        // A concrete account ID limits the map to that one supplier.
        assertEquals(1, totals.size());
        Content supplier = totals.get(201L);
        assertEquals(17 + 3, supplier.getTotalCalls());
        assertEquals(14 + 2, supplier.getSuccessfulCalls());
        assertEquals(840 + 180, supplier.getTerBilledDurationInSec());
        assertEquals(2.75 + 0.3, supplier.getTerBilledAmount(), 1e-9);
        // Account 102 appears only as a buyer, so supplier totals for it hold no entry.
        assertNull(totals(102, 1).get(102L));
    }
}
