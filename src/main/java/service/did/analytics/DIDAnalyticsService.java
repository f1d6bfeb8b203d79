package service.did.analytics;

import analytics.Content;

import java.util.HashMap;
import java.util.List;

import service.base.BaseAnalyticsService;
import service.did.dto.DIDAnalyticsForm;

public interface DIDAnalyticsService extends BaseAnalyticsService {
    void getCallCountFlowAsrNerPddAcdData(List<Content> contentList, int trafficType, DIDAnalyticsForm form, long dateFrom, long dateTo, long previousDateFrom, long previousDateTo, String country, String operator, int reportType, String groupByStr);

    HashMap<String, HashMap<String, Content>> getTopAsrAcdNerData(DIDAnalyticsForm form, long dateFrom, long dateTo, long previousDateFrom, long previousDateTo, String country, String operator, int trafficType, String groupByStr);

    void getRevenueFlowGraphData(DIDAnalyticsForm form, List<Content> contentList, int trafficType, long dateFrom, long dateTo, long previousDateFrom, long previousDateTo, String country, String operator, int reportType, String groupByStr);

    HashMap<String, HashMap<String, Content>> getClientCountryOperatorWiseRevenueData(DIDAnalyticsForm form, long dateFrom, long dateTo, long previousDateFrom, long previousDateTo, String country, String operator, int trafficType, String groupByStr, boolean includeDetails);

    boolean getPeriodicPerformanceAndUsageReportFromSummaryTable(DIDAnalyticsForm form, long from, long to, long accountId, int clientPeriod, int trafficType, List<Content> contentList, String country, String operator, int reportType, boolean isSales);

    void getPeriodicPerformanceAndUsageReportFromDetailsTable
            (DIDAnalyticsForm form, long from, long to, long accountId, int clientPeriod, int trafficType, List<Content> contentList, String country, String operator, int reportType, boolean isSales, long collectionQuarterTime);

    List<Content> getTopThingsData(DIDAnalyticsForm form, long from, long to, long accountId, int trafficType, int additional, int typeOfCall, String country, String operator, String groupByStr);

    List<Content> getPerformanceAndUsageUsageReport(DIDAnalyticsForm form, long from, long to, long accountId, boolean hideLiveTraffic, boolean hideVoiceMail, boolean hideNotAnswer, int trafficType, int clientPeriod, String country, String operator, int reportType);
}
