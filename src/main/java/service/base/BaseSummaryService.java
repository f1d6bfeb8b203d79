/*
 * Contract for counting calls into a HashMap keyed by Long with Content values.
 * getTotalCallOfClient returns such a map. The count methods read details or summary tables for a
 * time range. The per-row methods take a ResultSet and may throw SQLException. The query-part
 * builders return their pieces as a String array.
 */
package service.base;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public interface BaseSummaryService {
    HashMap<Long, Content> getTotalCallOfClient(ReportParamsDTO psDTO, long accountID, String countryCode, boolean genSpecific, int trafficType);
    /**
     * The count methods return nothing. They accumulate into the caller's
     * contentMap.
     */
    void getCallCountFromDetailsTable(long timeFrom, long timeTo, String selectCondition, String conditionStr, HashMap<Long, Content> contentMap, int trafficType, String groupByStr);
    void getCallCountFromSummaryTable(long accountID, long startTimeInMillis, long endTimeInMillis, int trafficType, HashMap<Long, Content> contentMap, String country);
    /**
     * The per-row methods receive the same contentMap and trafficType as the count methods,
     * together with the ResultSet to read.
     */
    void workWithEachDetailsTableEntry(ResultSet resultSet, HashMap<Long, Content> contentMap, int trafficType) throws SQLException;
    void workWithEachSummaryTableEntry(ResultSet resultSet, HashMap<Long, Content> contentMap, int trafficType) throws SQLException;
    /**
     * The builders mirror the parameter lists of getTotalCallOfClient and
     * getCallCountFromSummaryTable.
     */
    String[] getQueryPartsForGetTotalCallOfClient(ReportParamsDTO psDTO, long accountID, String countryCode, boolean genSpecific, int trafficType);
    String[] getQueryPartsForGetCallCountFromSummaryTable(long accountID, long startTimeInMillis, long endTimeInMillis, int trafficType, HashMap<Long, Content> contentMap, String country);
}
