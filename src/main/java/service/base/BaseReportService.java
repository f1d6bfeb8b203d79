package service.base;

import analytics.DashboardResponseData;
import analytics.UsageContent;

import java.util.HashMap;
import java.util.List;

public interface BaseReportService {
    /**
     * Both return void and write their results into the collections passed in.
     */
    void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long fromDate, Long toDate, HashMap<String, UsageContent> usageMap, List<UsageContent> responseContentList);
    void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long fromDate, Long toDate, int trafficType, HashMap<String, DashboardResponseData> responseDataMap);
}
