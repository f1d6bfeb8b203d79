/*
 * Carries one report row with a field for every column either report kind can show. The fields are
 * grouped as number and coverage, trunk, signalling endpoints, buyer, supplier, outbound leg,
 * timing, status and counters.
 */
package didreporting;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One row of the DID report: a call detail row (detailed report) or a grouped total (summary
 * report).
 */
@Data
public class DIDReportDTO {
    private int id;
    private String date;

    /**
     * Held as a string here, while DIDReportRequestDTO carries callDetailedID as a long.
     */
    private String callDetailedID;
    private int callType;
    private String didNumber;
    private String irnNumber;
    private int numberType;
    private String numberTypeName;
    private int featureMask;

    private long didCoverageID;
    private long countryID;
    private String countryName;

    private long trunkID;
    private int trunkType;
    private String trunkName;
    private String trunkTypeName;

    private long sourceIPNumber;
    private String sourceIP;
    private int sourcePort;
    private long destIPNumber;
    private String destIP;
    private int destPort;
    private String callerID;

    /**
     * The buyer and supplier blocks mirror each other; buyerPSTNCost and totalBuyerCost exist only
     * on the buyer side.
     */
    private long buyerAccountID;
    private String buyerCompany;
    private int buyerCurrencyID;
    private String buyerCurrencyName;
    private long buyerRateID;
    private double buyerRate;
    private int buyerFirstInterval;
    private int buyerIncInterval;
    private long buyerBilledDuration;
    private double buyerCost;
    private double buyerPSTNCost;
    private double totalBuyerCost;
    /**
     * The USD costs start at BigDecimal.ZERO rather than null, so adding to them works on a fresh
     * row.
     */
    private BigDecimal buyerCostUSD = BigDecimal.ZERO;

    private long supplierAccountID;
    private String supplierCompany;
    private int supplierCurrencyID;
    private String supplierCurrencyName;
    private long supplierRateID;
    private double supplierRate;
    private int supplierFirstInterval;
    private int supplierIncInterval;
    private long supplierBilledDuration;
    private double supplierCost;
    private BigDecimal supplierCostUSD = BigDecimal.ZERO;

    private String outboundPrefix;
    private String outDialedNumber;
    private int incomingSourceType;
    private String incomingSourceName;

    /**
     * Each time is kept as a long plus three string forms, which are not derived here and stay
     * null until set.
     */
    private long callSetUpTime;
    private long connectTime;
    private String connectTimeStr;
    private String connectTimeDate;
    private String connectTime24hStr;
    private long disconnectTime;
    private String disconnectTimeStr;
    private String disconnectTimeDate;
    private String disconnectTime24hStr;
    private long actualDuration;

    private int status;
    private int secondLegStatus;
    private int disconnectCauseCode;
    private String disconnectCauseCodeText;

    /**
     * These counters and durations start at zero.
     */
    private int totalCalls;
    private int totalSuccessfulCalls;
    private long queuedDuration;
    private long responseDuration;
}
