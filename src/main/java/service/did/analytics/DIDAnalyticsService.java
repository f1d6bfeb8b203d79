/*
 * Declares the DID analytics operations on top of BaseAnalyticsService, each taking a
 * DIDAnalyticsForm plus account IDs, a from/to pair of long dates and country, operator and
 * service filters. Results come back in three shapes: appended through a caller-supplied
 * List<Content>, returned as nested string-keyed maps, or returned as lists.
 */
package service.did.analytics;

import analytics.Content;

import java.util.HashMap;
import java.util.List;

import service.base.BaseAnalyticsService;
import service.did.dto.DIDAnalyticsForm;

public interface DIDAnalyticsService extends BaseAnalyticsService {
    /**
     * Has no return value, so output can only come back through the passed data list.
     */
    void getCallCountFlowAsrNerPddAcdData(List<Content> data, int reportType, DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses);

    /**
     * Returns a two-level map keyed by strings at both levels, unlike the list-filling methods.
     */
    HashMap<String, HashMap<String, Content>> getTopAsrAcdNerData(DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses);

    void getRevenueFlowGraphData(DIDAnalyticsForm filterForm, List<Content> data, int reportType, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses);

    HashMap<String, HashMap<String, Content>> getClientCountryOperatorWiseRevenueData(DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses, boolean isDashboardAction);

    /**
     * The boolean result is the only value this call hands back directly; any rows must come
     * through the data list.
     */
    boolean getPeriodicPerformanceAndUsageReportFromSummaryTable(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int trafficType, int reportType, List<Content> data, String country, String operator, int serviceID, boolean isLastSomeDays);

    /**
     * Takes allFromDate in addition to fromDate, so the two long dates may differ.
     */
    void getPeriodicPerformanceAndUsageReportFromDetailsTable
            (DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int trafficType, int reportType, List<Content> data, String country, String operator, int serviceID, boolean isLastSomeDays, long allFromDate);

    /**
     * Returns a new list rather than filling one; limit, groupBy and criteria are passed as plain
     * values.
     */
    List<Content> getTopThingsData(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int limit, int groupBy, int trafficType, String country, String operator, String criteria);

    /**
     * Takes three independent boolean grouping flags, so any combination of them may be passed.
     */
    List<Content> getPerformanceAndUsageUsageReport(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, boolean isCountryWise, boolean isOperatorWise, boolean isServiceWise, int trafficType, int reportType, String country, String operator, int serviceID);
}
