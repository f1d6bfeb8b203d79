/*
 * Carries the date range, filters, paging and grouping choices of one report request, with Lombok
 * accessors and an empty constructor for binding. Any field the body leaves out keeps its Java
 * default: 0, false or null.
 */
package didApiDto.request;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The DID monitoring report request, bound from a JSON body. fromDate and toDate are
 * "dd-MM-yyyy HH:mm:ss" strings.
 */
@Data
@NoArgsConstructor
public class DIDReportRequestDTO {
    private String fromDate;
    private String toDate;

    private int callType;
    private int trunkType;
    private int numberType;
    private int reportType;
    private int status;
    /**
     * These two paging values start at 0 when not sent.
     */
    private int recordsPerPage;
    private int currentPage;

    private long countryID;
    private long didBuyerAccountID;
    private long didSupplierAccountID;
    private long childAccountID;
    private long callDetailedID;
    private long disconnectTime;

    private String trunkName;
    private String didNumber;
    private String irnNumber;
    private String callerID;
    private String sourceIP;
    private String dialedNumber;

    /**
     * The boolean switches are independent; nothing here stops several group flags being true
     * together.
     */
    private boolean descOrder;
    private boolean fromApi;
    private boolean groupByDate;
    private boolean groupByTrunkType;
    private boolean groupByNumberType;
    private boolean groupByDIDNum;
    private boolean groupByCountry;
    private boolean modalRequest;
    private boolean downloadRequest;
}
