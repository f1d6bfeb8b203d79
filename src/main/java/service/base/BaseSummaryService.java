package service.base;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public interface BaseSummaryService {
    HashMap<Long, Content> getTotalCallOfClient(ReportParamsDTO reportParamsDTO, long detailTableInterval, String groupBy, boolean isOrg, int trafficType);
    /**
     * The count methods return nothing. They accumulate into the caller's
     * serviceIdRouteContentMap.
     */
    void getCallCountFromDetailsTable(long fromDate, long toDate, String statuses, String serviceID, HashMap<Long, Content> serviceIdRouteContentMap, int trafficType, String orderBY);
    void getCallCountFromSummaryTable(long fromDate, long toDate, long serviceID, int trafficType, HashMap<Long, Content> serviceIdRouteContentMap, String orderBy);
    /**
     * Row handlers read from the supplied ResultSet and pass SQLException on to the caller.
     */
    void workWithEachDetailsTableEntry(ResultSet rs, HashMap<Long, Content> serviceIdRouteContentMap, int trafficType) throws SQLException;
    void workWithEachSummaryTableEntry(ResultSet rs, HashMap<Long, Content> serviceIdRouteContentMap, int trafficType) throws SQLException;
    /**
     * Builds query text as a String array without running it. The summary variant takes the same
     * parameters as getCallCountFromSummaryTable.
     */
    String[] getQueryPartsForGetTotalCallOfClient(ReportParamsDTO reportParamsDTO, long startTime, String groupBy, boolean isOrg, int trafficType);
    String[] getQueryPartsForGetCallCountFromSummaryTable(long fromDate, long toDate, long serviceID, int trafficType, HashMap<Long, Content> serviceIdRouteContentMap, String orderBy);
}
