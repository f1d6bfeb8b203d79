package service.did.report;

import analytics.ReportParamsDTO;
import analytics.UsageContent;

import java.util.HashMap;
import java.util.List;

import service.base.BaseReportService;
import service.did.dto.DIDPurchaseOrRenewCostDTO;

public interface DIDDayWiseReportService extends BaseReportService {

    /**
     * Results are keyed by String, and each boolean flag switches one filtering, ordering or
     * grouping option independently.
     */
    HashMap<String, DIDPurchaseOrRenewCostDTO> getDIDPurchaseOrRenewReportFromNumberHistory(ReportParamsDTO reportParamsDTO, boolean allowFilterByAccount, boolean allowOrderByName, boolean allowActionOverrideFilter, boolean isGroupByPayfrequency, boolean isServiceWise, boolean isCountryWise, boolean isOperatorWise, boolean isSubUserFilter);


    /**
     * Returns void, so any result reaches the caller through the mutable map and list arguments.
     */
    void getTotalUsageContent(long accountId, Long activeTime, Long purchaseTime, HashMap<String,UsageContent> usageContentHashMap, List<UsageContent> usageContentList);


}
