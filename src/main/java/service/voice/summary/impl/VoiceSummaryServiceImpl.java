/*
 * Builds SQL fragments for voice call reports and folds the query rows into per-account Content
 * totals. The two getQueryParts methods return string arrays for the base class to assemble into
 * queries. The trafficType flag picks the column set: 2 uses the org* columns and 1 uses the ter*
 * columns. The two workWith methods then take one result row each and add it into a caller-owned
 * map keyed by account ID. Each reader relies on the column names, and for detail rows the column
 * positions, that its matching query-parts method puts in the select.
 */
package service.voice.summary.impl;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.impl.BaseSummaryServiceImpl;
import service.voice.summary.VoiceSummaryService;

import util.Database;
import util.DatabaseUtil;

public class VoiceSummaryServiceImpl extends BaseSummaryServiceImpl implements VoiceSummaryService {


    private static final Logger log = LoggerFactory.getLogger(VoiceSummaryServiceImpl.class);

    /**
     * Gives the base class its fixed table names, the time column and the rolling-strategy string.
     */
    public VoiceSummaryServiceImpl() {
        super("vbSuccessfulCDR", Database.DID_CALL_SUMMARY.tableName,
                "disconnectTime", DatabaseUtil.getVoiceCdrTableRollingStrategyStr());
    }

    // Escapes a value for use inside a single-quoted SQL literal.
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled and single quotes are doubled, so O'Ne\il becomes O''Ne\\il.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns {first-fraction flag as "TRUE"/"FALSE", select, extra conditions, group by}. Each
     * condition starts with " and" so it can follow an existing where clause.
     */
    @Override
    public String[] getQueryPartsForGetTotalCallOfClient(ReportParamsDTO psDTO, long accountID, String countryCode, boolean genSpecific, int trafficType) {

        String conditionStr = "";
        String groupByStr = "";
        String select = "select count(*) as calls, sum((disconnectTime - connectTime)) as totalDuration  ";

        // Null, empty and "-1" all mean no country filter.
        boolean hasCountryCode = countryCode != null && !countryCode.isEmpty() && !countryCode.equals("-1");

        // Example: trafficType 2, accountID 5, countryCode "88" gives " and orgClientAccountID = 5
        // and orgDestCode like '88%'". For any trafficType other than 1 or 2, no filter, billed
        // columns, accountID column or grouping is added. An accountID of 0 or less means every
        // account.
        if (trafficType == 2) {
            if (accountID > 0) {
                conditionStr += " and orgClientAccountID = " + accountID;
            }
            if (hasCountryCode) {
                conditionStr += " and orgDestCode like '" + escapeSqlLiteral(countryCode) + "%'";
            }
            select += ", sum(orgBilledDuration) as billedDuration , sum(orgBilledAmount) as billedAmount, orgClientAccountID as accountID";
            groupByStr = " group by orgClientAccountID ";
        } else if (trafficType == 1) {

            if (accountID > 0) {
                conditionStr += " and terClientAccountID = " + accountID;
            }
            if (hasCountryCode) {
                conditionStr += " and terDestCode like '" + escapeSqlLiteral(countryCode) + "%'";
            }

            select += " ,sum(terBilledDuration) as billedDuration , sum(terBilledAmount) as billedAmount, terClientAccountID as accountID";
            groupByStr = " group by terClientAccountID ";
        }
        boolean hasFirstFraction = false;
        // The called number is appended verbatim after the column name, and it only sets the first
        // array element to "TRUE".
        if (genSpecific && psDTO.calledNumber != null && !psDTO.calledNumber.isEmpty()) {
            conditionStr += " and calledStationID " + psDTO.calledNumber;
            hasFirstFraction = true;
        }

        log.info("condition str:" + conditionStr);

        log.info("Condition Str:" + conditionStr);
        log.info("Given Date From:" + psDTO.psFrom);
        log.info("Given Date to:" + psDTO.psTo);

        return new String[]{hasFirstFraction ? "TRUE" : "FALSE", select, conditionStr, groupByStr};
    }


    /**
     * Returns {table name, select ending in "from ", where clause, group by}, so the table name
     * must be placed right after the select.
     */
    @Override
    public String[] getQueryPartsForGetCallCountFromSummaryTable(long accountID, long startTimeInMillis, long endTimeInMillis, int trafficType, HashMap<Long, Content> contentMap, String country) {

        String baseTableName = "vbOrgASRACD";
        String select = "select sum(totalSuccessfulCalls) as totalSuccessfulCalls , sum(totalUniqueCalls) as totalUniqueCalls, sum(duration) as duration, sum(orgBilledAmount) as billedAmount, sum(orgBilledDuration) as billedDuration , orgClientAccountID as accountID from ";
        // Only summary rows whose whole fromTime–toTime span lies inside the requested window are
        // counted.
        String condition = " where fromTime >= " + startTimeInMillis + " and toTime <= " + endTimeInMillis;
        String groupByStr = "";
        boolean hasCountryCodeInput = country != null && !country.isEmpty() && !country.equals("-1");

        if (trafficType == 2) {
            if (accountID > 0) {
                condition += " and orgClientAccountID=" + accountID;
            }
            if (hasCountryCodeInput) {
                condition += " and orgDestCode like  '" + escapeSqlLiteral(country) + "%'";
            }
            groupByStr = " group by orgClientAccountID ";

        } else if (trafficType == 1) {
            // Terminating traffic switches both the table and the select to the ter* columns. Any
            // trafficType other than 1 or 2 keeps the org table and select but adds no account or
            // country filter and no grouping.
            baseTableName = "vbTerASRACD";
            select = "select sum(totalSuccessfulCalls) as totalSuccessfulCalls , sum(totalUniqueCalls) as totalUniqueCalls, sum(duration) as duration ,sum(terBilledAmount) as billedAmount,sum(terBilledDuration) as billedDuration, terClientAccountID as accountID from ";
            if (accountID > 0) {
                condition += " and terClientAccountID=" + accountID;
            }
            if (hasCountryCodeInput) {
                condition += " and terDestCode like  '" + escapeSqlLiteral(country) + "%'";
            }
            groupByStr = " group by terClientAccountID ";
        }
        return new String[]{baseTableName, select, condition, groupByStr};
    }

    /**
     * Reads one row of the getQueryPartsForGetTotalCallOfClient query by position. Column 1 is
     * calls, column 3 is billedDuration and column 4 is billedAmount, so reordering that select
     * breaks this method.
     */
    @Override
    public void workWithEachDetailsTableEntry(ResultSet resultSet, HashMap<Long, Content> contentMap, int trafficType) throws SQLException {

        int calls = resultSet.getInt(1);
        long billedDuration = resultSet.getLong(3);
        double billedAmount = resultSet.getDouble(4);
        long accountID = resultSet.getLong("accountID");

        // Rows are summed into any existing entry, so several rows for one account accumulate. A
        // missing entry is created first.
        Content content = contentMap.get(accountID);

        if (content == null) {
            content = new Content();
            contentMap.put(accountID, content);
        }
        content.setSuccessfulCalls(content.getSuccessfulCalls() + calls);

        // Billed figures go to the org or ter fields according to trafficType. Other values add
        // only the call count.
        if (trafficType == 2) {
            content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + billedDuration);
            content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);
        } else if (trafficType == 1) {
            content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + billedDuration);
            content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
        }
    }

    /**
     * Reads one row of the summary query by column name and adds it into that account's Content.
     * Unique calls feed the total calls, and successful calls and duration are added whatever the
     * traffic type.
     */
    @Override
    public void workWithEachSummaryTableEntry(ResultSet resultSet, HashMap<Long, Content> contentMap, int trafficType) throws SQLException {

        int totalSuccessfulCalls = resultSet.getInt("totalSuccessfulCalls");
        int totalUniqueCalls = resultSet.getInt("totalUniqueCalls");
        long duration = resultSet.getLong("duration");
        double billedAmount = resultSet.getDouble("billedAmount");
        long billedDuration = resultSet.getLong("billedDuration");
        long clientID = resultSet.getLong("accountID");

        Content content = contentMap.get(clientID);

        if (content == null) {
            content = new Content();
            contentMap.put(clientID, content);
        }
        content.setSuccessfulCalls(content.getSuccessfulCalls() + totalSuccessfulCalls);
        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
        content.setTotalCalls(content.getTotalCalls() + totalUniqueCalls);

        // The billed amount and billed duration go to the ter fields for type 1 and to the org
        // fields for type 2. Any other type skips them.
        if (trafficType == 1) {
            content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
            content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + billedDuration);

        } else if (trafficType == 2) {
            content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + billedDuration);
            content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);

        }
    }

}
