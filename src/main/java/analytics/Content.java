/*
 * Holds one group's call counters, durations, billed amounts and descriptive names, and computes
 * ASR, NER and ACD each time they are read instead of storing them. Lombok supplies the other
 * accessors.
 */
package analytics;

import lombok.Data;

/**
 * Counters and amounts of one group of calls; durations in seconds.
 */
@Data
public class Content {
    private long clientAccountID;
    private long coverageID;
    private long numberID;
    private int totalCalls;
    private int successfulCalls;
    private int totalNERCall;
    private long totalCallDurationInSec;
    private long orgBilledDurationInSec;
    private long terBilledDurationInSec;
    private double orgBilledAmount;
    private double terBilledAmount;
    private double totalBilledAmount;
    private double incomingCallCost;
    private double pstnTerminationCallCost;
    private String clientCompany;
    private String countryName;
    private String numberTypeStr;
    private String operatorName;
    private String serviceName;
    private String didTrunkName;
    private String didNumber;
    private double pdd;
    /**
     * Written by callers; getAsr() always computes the figure from the counters.
     */
    private double asr;

    public double getAsr() {
        // Gives the percent of calls that succeeded, or 0 when there are no calls. Multiplying by
        // 100.0 forces floating division, so 6 of 8 gives 75.0 rather than 0. getNer works the
        // same way on totalNERCall.
        return totalCalls == 0 ? 0 : successfulCalls * 100.0 / totalCalls;
    }

    public double getNer() {
        return totalCalls == 0 ? 0 : totalNERCall * 100.0 / totalCalls;
    }

    public double getAcd() {
        // Gives the average seconds per successful call, or 0 when none succeeded; for example,
        // 300 s over 6 calls gives 50.0.
        return successfulCalls == 0 ? 0 : (double) totalCallDurationInSec / successfulCalls;
    }
}
