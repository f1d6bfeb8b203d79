/*
 * Holds the buyer and supplier billed durations and costs, the actual, queued and response
 * durations, and the total and successful call counts.
 */
package didreporting;

import lombok.Data;

/**
 * Totals of the DID details report; every value starts at zero and is added to table by table.
 */
@Data
public class DIDReportSummaryDTO {
    private long didBuyerBilledDuration;
    private double didBuyerCost;
    private double totalBuyerCost;
    private long didSupplierBilledDuration;
    private double didSupplierCost;
    private long didActualDurationInSec;
    private long queuedDuration;
    private long responseDuration;
    private int totalCalls;
    private int successfulCalls;
}
