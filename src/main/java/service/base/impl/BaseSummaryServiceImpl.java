/*
 * Builds per-key call totals for one client over a time range by reading two kinds of tables and
 * merging every row into one HashMap<Long, Content>. getTotalCallOfClient splits the range into a
 * partial leading hour, a middle span walked in MONITORING_DURATION_STEP slices, and a trailing
 * remainder. The partial ends always go to getCallCountFromDetailsTable, while the middle goes to
 * getCallCountFromSummaryTable unless genSpecific is set. Both readers build SQL from string parts
 * returned by hooks not defined in this class, spread each query over the rolled tables picked by
 * tableRollingStrategy, and hand each row to a hook that merges it into the shared map. Each
 * reader call borrows a connection from DBManagerSuccessful and gives it back before returning.
 */
package service.base.impl;

import analytics.Content;
import analytics.ReportParamsDTO;

import com.reve.db.manager.DBManagerSuccessful;

import common.constants.ReportConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.BaseSummaryService;

import util.DatabaseUtil;

public abstract class BaseSummaryServiceImpl implements BaseSummaryService {
    private static final Logger log = LoggerFactory.getLogger(BaseSummaryServiceImpl.class);

    /**
     * Base name of the rolled details tables; each query appends an underscore and a suffix from
     * the rolling strategy, so a suffix S turns it into the table name with _S on the end.
     */
    private final String detailsTableName;
    private final String summaryTableName;
    /**
     * Column compared with BETWEEN in details queries; the bounds are the raw long millisecond
     * values, so the column must hold the same units.
     */
    private final String disconnectTimeColumnName;
    /**
     * Compared with the daily and monthly constants to pick table suffixes; the details reader
     * queries nothing for any other value, while the summary reader falls back to the monthly
     * strategy.
     */
    private final String tableRollingStrategy;

    public BaseSummaryServiceImpl(String detailsTableName, String summaryTableName, String disconnectTimeColumnName, String tableRollingStrategy) {
        this.detailsTableName = detailsTableName;
        this.summaryTableName = summaryTableName;
        this.disconnectTimeColumnName = disconnectTimeColumnName;
        this.tableRollingStrategy = tableRollingStrategy;
    }

    /**
     * Returns the merged map. The map is empty when the range starts in the future or is reversed.
     * The result is null if anything escapes the inner handlers, so callers must check for null.
     */
    @Override
    public HashMap<Long, Content> getTotalCallOfClient(ReportParamsDTO psDTO, long accountID, String countryCode, boolean genSpecific, int trafficType) {
        log.info("====== getSummaryData report ======");
        long current, p_dateFrom, p_dateTo;
        p_dateFrom = psDTO.psFrom;
        p_dateTo = psDTO.psTo;
        long currentFrom = p_dateFrom;
        boolean hasFirstFraction = false;

        HashMap<Long, Content> contentMap = new HashMap<>();

        long currentTimeMillis = System.currentTimeMillis();
        // The end is clipped to now before the start is checked, so a start in the future still
        // returns an empty map.
        if (p_dateTo > currentTimeMillis) {
            p_dateTo = currentTimeMillis;
        }

        if (p_dateFrom > currentTimeMillis) {
            //this is future time request so send back empty set
            return contentMap;
        }

        //now some sanity check
        if (p_dateFrom > p_dateTo) {
            return contentMap;
        }

        try {
            // Parts come in a fixed order: index 0 is the string TRUE to force a first fraction,
            // then select, condition and group-by text reused for every details query.
            String[] queryParts = getQueryPartsForGetTotalCallOfClient(psDTO, accountID, countryCode, genSpecific, trafficType);
            String select = queryParts[1],
                    conditionStr = queryParts[2],
                    groupByStr = queryParts[3];
            // When forced with an on-the-hour start, currentTo stays at the clipped end, so the
            // whole range is read from the details table and the method returns right after that
            // fraction.
            hasFirstFraction = queryParts[0].equalsIgnoreCase("TRUE");

            log.info("Given Date From:" + p_dateFrom);
            log.info("Given Date to:" + p_dateTo);
            long currentTo = p_dateTo;
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(p_dateFrom);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            long originalDateTo = p_dateTo;

            //check if the start lies on an hour boundary
            if ((minute != 0) || (second != 0)) {
                //not start of a new hour, so fetch the rest of this hour as a fractional period
                hasFirstFraction = true;
                // Example: a start of 10:15:30 gives a first fraction ending at 10:59:59.999.
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);

                currentTo = cal.getTimeInMillis();
            }
            //check if current to is out of bound
            if (currentTo >= p_dateTo) {
                currentTo = p_dateTo;
            }

            //get counts for these fractional period
            if (hasFirstFraction) {

                try {
                    log.info("full day not selected. getting  fractional report from :" + p_dateFrom + " to:" + currentTo);
                    getCallCountFromDetailsTable(p_dateFrom, currentTo, select, conditionStr, contentMap, trafficType, groupByStr);
                    // The +1 moves the next start to 11:00:00.000 in the example, so the
                    // millisecond at currentTo is not counted twice, since every query bound is
                    // inclusive.
                    p_dateFrom = currentTo + 1;
                } catch (Exception ee) {
                    log.error("Exception at getting data for first slot:", ee);
                }
                // A range that ends inside its first hour is fully served by the fraction.
                if (currentTo >= p_dateTo) {
                    return contentMap;
                }
            }

            // The hourly span stops four MILLIS_IN_A_HOUR before now; anything later is left to
            // the trailing details read.
            if (p_dateTo > (currentTimeMillis - (4 * ReportConstants.MILLIS_IN_A_HOUR))) {
                p_dateTo = (currentTimeMillis - (4 * ReportConstants.MILLIS_IN_A_HOUR));
            }

            cal.setTimeInMillis(p_dateTo);

            int toMin = cal.get(Calendar.MINUTE);
            int toSec = cal.get(Calendar.SECOND);
            int millis = cal.get(Calendar.MILLISECOND);

            // Example: an end of 15:20:00 moves back to 14:59:59.999 so the partial hour goes to
            // the trailing fraction. An end already at :59:59.999 is kept.
            if (toMin != 59 || toSec != 59 || millis != 999) {
                //means its not the last millisecond of an hour
                //so leave the last partial hour for fractional period
                cal.add(Calendar.HOUR_OF_DAY, -1);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
            }

            int endHour = cal.get(Calendar.HOUR_OF_DAY);
            //calculate hourly report in even hours span
            if (endHour % 2 == 0) {
                // Continuing the example, hour 14 is even, so the end drops to 13:59:59.999 and
                // the span ends on an odd hour. An end of 13:59:59.999 would be kept as is.
                cal.add(Calendar.HOUR_OF_DAY, -1);
            }
            p_dateTo = cal.getTimeInMillis();

            current = p_dateFrom;

            log.info("First check time: " + ((System.currentTimeMillis()) - currentTimeMillis) / 1000 + " seconds");
            long beforeLoopTime = System.currentTimeMillis();

            // Each slice covers MONITORING_DURATION_STEP milliseconds inclusive, and the last one
            // is clipped to p_dateTo. In the example the slices run from 11:00:00.000 up to
            // 13:59:59.999.
            while (current < p_dateTo) {
                long dateTo = current + ReportConstants.MONITORING_DURATION_STEP - 1;
                if (dateTo > p_dateTo) {
                    dateTo = p_dateTo;
                }
                log.info("getting  daily  report from :" + current + " to:" + dateTo);
                if (genSpecific) {
                    // With genSpecific every slice reads the details table instead of the summary
                    // tables.
                    getCallCountFromDetailsTable(current, dateTo, select, conditionStr, contentMap, trafficType, groupByStr);
                } else {
                    try {
                        getCallCountFromSummaryTable(accountID, current, dateTo, trafficType, contentMap, countryCode);
                    } catch (Exception ee) {
                        log.error("Exception at Retrieving summary from successful summary table:", ee);
                    }
                }
                current += ReportConstants.MONITORING_DURATION_STEP;
            }

            log.info("Time taken to fetch data from DB : " + (System.currentTimeMillis() - beforeLoopTime) / 1000 + " seconds");

            //fetch the fractional period after day period
            currentFrom = Math.max(p_dateFrom, p_dateTo + 1);
            // The tail starts at the later of the advanced start and the hourly end plus one, and
            // runs to the original clipped end rather than the four-hour limit. In the example it
            // covers 14:00:00.000 to 15:20:00.
            if (currentFrom < originalDateTo) {

                try {
                    log.info("getting fractional report for the end days fraction :" + currentFrom + " to:" + originalDateTo);
                    getCallCountFromDetailsTable(currentFrom, originalDateTo, select, conditionStr, contentMap, trafficType, groupByStr);
                } catch (Exception ee) {
                    log.error("Exception at getting data for first slot:", ee);
                }
            }
        } catch (Throwable thr) {
            log.error("Exception: ", thr);
            return null;
        }

        return contentMap;
    }

    /**
     * Reads raw rows between two inclusive millisecond bounds in chunks of
     * GET_DETAIL_DATA_TIME_RANGE_AT_ONCE. It queries every rolled table whose suffix covers each
     * chunk and passes each row to workWithEachDetailsTableEntry, which receives contentMap.
     * Errors are logged, never thrown.
     */
    @Override
    public void getCallCountFromDetailsTable(long timeFrom, long timeTo, String selectCondition, String conditionStr, HashMap<Long, Content> contentMap, int trafficType, String groupByStr) {
        log.info("====== get call count report for fractional time ======");
        Connection successful = null;
        Statement successfulStmt = null;
        log.info("Condition Str:" + conditionStr);
        log.info("fractional  Date From:" + timeFrom);
        log.info("fractional  Date to:" + timeTo);

        try {
            successful = DBManagerSuccessful.getInstance().getConnection();
            // One Statement serves every query; each ResultSet is closed before the next
            // executeQuery on the same statement.
            successfulStmt = successful.createStatement();

            // The loop runs only while timeFrom < timeTo, so equal bounds read nothing.
            while (timeFrom < timeTo) {
                long dateTo = timeFrom + ReportConstants.GET_DETAIL_DATA_TIME_RANGE_AT_ONCE - 1;
                if (dateTo > timeTo) {
                    dateTo = timeTo;
                }
                List<String> extensions = new ArrayList<>();
                if (Objects.equals(tableRollingStrategy, ReportConstants.TABLE_ROLLING_STRATEGY_DAILY)) {
                    extensions = ReportConstants.tableRollingStrategyDaily.getAllExtensions(timeFrom, dateTo);
                } else if (Objects.equals(tableRollingStrategy, ReportConstants.TABLE_ROLLING_STRATEGY_MONTHLY)) {
                    extensions = ReportConstants.tableRollingStrategyMonthly.getAllExtensions(timeFrom, dateTo);
                }
                for (String extension : extensions) {
                    // selectCondition supplies everything before the from keyword. conditionStr is
                    // appended straight after the BETWEEN bounds, so it must start with its own
                    // connector.
                    String successfulCDRSql =
                            selectCondition +
                                    " from " +
                                    detailsTableName +
                                    "_" +
                                    extension + " where " +
                                    disconnectTimeColumnName + " between " +
                                    timeFrom +
                                    " and " + dateTo + conditionStr + " " +
                                    groupByStr;
                    try {
                        log.info(successfulCDRSql);
                        ResultSet resultSet = successfulStmt.executeQuery(successfulCDRSql);
                        while (resultSet.next()) {
                            workWithEachDetailsTableEntry(resultSet, contentMap, trafficType);
                        }
                        resultSet.close();
                    } catch (SQLException e) {
                        // A failure on one suffix table is logged and skipped, so the other tables
                        // and chunks are still read.
                        log.info(e.getMessage());
                    }
                }
                //Advance time for the next loop iteration
                timeFrom += ReportConstants.GET_DETAIL_DATA_TIME_RANGE_AT_ONCE;
            }
        } catch (Throwable thr) {
            log.error("Exception: ", thr);
        } finally {
            // Close errors are swallowed, so a failed close cannot skip returning the connection
            // to the pool.
            if (successfulStmt != null) {
                try {
                    successfulStmt.close();
                } catch (Throwable e) {
                }
            }
            try {
                if (successful != null) {
                    DBManagerSuccessful.getInstance().freeConnection(successful);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reads rows for one slice from every rolled summary table listed by the strategy and passes
     * each row to workWithEachSummaryTableEntry.
     */
    @Override
    public void getCallCountFromSummaryTable(long accountID, long startTimeInMillis, long endTimeInMillis, int trafficType, HashMap<Long, Content> contentMap, String country) {
        log.info("******** get Call count flow for analytics report ********");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTimeInMillis);

        Connection connectionSuccess = null;
        Statement statement = null;
        try {
            connectionSuccess = DBManagerSuccessful.getInstance().getConnection();
            statement = connectionSuccess.createStatement();

            // The part order differs from the details hook: base table name, select text,
            // condition text, then group-by text.
            String[] queryParts = getQueryPartsForGetCallCountFromSummaryTable(accountID, startTimeInMillis, endTimeInMillis, trafficType, contentMap, country);
            String baseTableName = queryParts[0];
            String select = queryParts[1];
            String condition = queryParts[2];
            String groupByStr = queryParts[3];
            List<String> tableList;
            // Any strategy other than daily falls through to monthly here.
            if (Objects.equals(tableRollingStrategy, ReportConstants.TABLE_ROLLING_STRATEGY_DAILY)) {
                tableList = ReportConstants.tableRollingStrategyDaily.getExistingTables(startTimeInMillis, endTimeInMillis, statement, baseTableName);
            } else {
                tableList = ReportConstants.tableRollingStrategyMonthly.getExistingTables(startTimeInMillis, endTimeInMillis, statement, baseTableName);
            }
            for (String tableName : tableList) {
                // The table name sits between the select and condition text, so select must end
                // just before a table name, and condition follows the table name directly.
                String sql = select + " " + tableName + " " + condition + " " + groupByStr;
                log.info("SQL: {}", sql);
                ResultSet resultSet = statement.executeQuery(sql);
                while (resultSet.next()) {
                    workWithEachSummaryTableEntry(resultSet, contentMap, trafficType);
                }
                resultSet.close();
            }
        } catch (Exception e) {
            // One failing table stops the remaining tables of this slice; rows already merged stay
            // in contentMap.
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(connectionSuccess, statement);
        }
    }
}
