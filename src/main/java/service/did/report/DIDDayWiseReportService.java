package service.did.report;

import analytics.ReportParamsDTO;
import analytics.UsageContent;

import java.util.HashMap;
import java.util.List;

import service.base.BaseReportService;
import service.did.dto.DIDPurchaseOrRenewCostDTO;

public interface DIDDayWiseReportService extends BaseReportService {

    /**
     * Results are keyed by String: the six groupBy flags each add one part to the key; the last two
     * pick purchases or renewals and whether both account sides are selected and filtered.
     */
    HashMap<String, DIDPurchaseOrRenewCostDTO> getDIDPurchaseOrRenewReportFromNumberHistory(ReportParamsDTO reportParamsDTO, boolean groupByDate, boolean groupByHour, boolean groupByClient, boolean groupByNumberType, boolean groupByNumber, boolean groupByCountry, boolean isPurchaseReport, boolean isBuyerSupplierBothFilter);


    /**
     * Returns void, so any result reaches the caller through the mutable map and list arguments.
     */
    void getTotalUsageContent(long accountID, Long startTimeInMillis, Long endTimeInMillis, HashMap<String,UsageContent> dataMap, List<UsageContent> dataList);


}
