/*
 * Carries one voice leg record, split into an originating org side and a terminating ter side.
 * Each side has its client, company, destination, IP, billed duration, amount and rate, followed
 * by the prefixes, dialed number, times, status and recorded file name.
 */
package didreporting;

import lombok.Data;

/**
 * One voice CDR (successful, failed or auth-failed) linked to a DID call.
 */
@Data
public class DIDVoiceDTO {
    /**
     * The org and ter blocks hold the same kinds of values, one for each side of the call.
     */
    private long orgClientAccountID;
    private String orgCompany;
    private String orgDestNameWithCode;
    private String orgIP;
    private long terClientAccountID;
    private String terCompany;
    private String terDestNameWithCode;
    private String terIP;

    private String incomingPrefix;
    private String outgoingPrefix;
    private String dialedNumber;

    /**
     * Each time is kept as a long plus three string forms, which are set separately.
     */
    private long connectTime;
    private String connectTimeStr;
    private String connectTimeDate;
    private String connectTime24hStr;
    private long disconnectTime;
    private String disconnectTimeStr;
    private String disconnectTimeDate;
    private String disconnectTime24hStr;
    private long actualDuration;

    private long orgBilledDuration;
    private double orgBilledAmount;
    private double orgRatePerMin;
    private long terBilledDuration;
    private double terBilledAmount;
    private double terRatePerMin;

    private int status;
    private String recordedFileName;
}
