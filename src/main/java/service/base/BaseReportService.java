/*
 * Usage summary contract with two overloads. One fills a caller's UsageContent list, taking a
 * HashMap alongside. The other fills a caller's map of DashboardResponseData for one traffic type,
 * and Main seeds that map with one entry per day.
 */
package service.base;

import analytics.DashboardResponseData;
import analytics.UsageContent;

import java.util.HashMap;
import java.util.List;

public interface BaseReportService {
    void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis, HashMap<String, UsageContent> dataMap, List<UsageContent> dataList);
    void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis, int trafficType, HashMap<String, DashboardResponseData> dataMap);
}
