/*
 * Supplies the DID call-report queries and folds their rows into per-account Content totals. Two
 * query builders return SQL fragments as string arrays, one over the call details table and one
 * over the call summary table, each choosing buyer or supplier columns by traffic type and
 * grouping by that account. The two row handlers then read one result row at a time and add it to
 * the Content for its account in a shared map, creating the entry on first sight. Because both
 * handlers add rather than set, details rows and summary rows for one account sum into the same
 * entry when given the same map.
 */
package service.did.summary.impl;

import analytics.Content;
import analytics.ReportParamsDTO;

import common.constants.ReportConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.impl.BaseSummaryServiceImpl;
import service.did.summary.DIDSummaryService;

import util.Database;

public class DIDSummaryServiceImpl extends BaseSummaryServiceImpl implements DIDSummaryService{
    private final static Logger log = LoggerFactory.getLogger(DIDSummaryServiceImpl.class);

    /**
     * Hands the base class the details table, the summary table, the details column
     * dcdDisconnectTime and the monthly table rolling strategy.
     */
    public DIDSummaryServiceImpl() {
        super(Database.DID_CALL_DETAILS.tableName, Database.DID_CALL_SUMMARY.tableName,
                "dcdDisconnectTime", ReportConstants.TABLE_ROLLING_STRATEGY_MONTHLY);
    }

    /**
     * Returns the parts for a details-table query: a FALSE flag, the select list, extra conditions
     * and the group-by clause. The select has no from clause and each condition begins with ' and
     * ', so both must be joined onto a table and a leading condition elsewhere.
     */
    @Override
    public String[] getQueryPartsForGetTotalCallOfClient(ReportParamsDTO psDTO, long accountID, String countryCode,
                                                         boolean genSpecific, int trafficType) {
        String conditionStr = "", groupByStr = "";
        // Column order matters: workWithEachDetailsTableEntry reads calls, totalDuration (ms),
        // billedDuration and billedAmount by position 1 to 4.
        String select = "select count(*) as calls, sum((dcdDisconnectTime - dcdConnectTime)) as totalDuration  ";

        // traffic type 2: outgoing (buyer side), 1: incoming (supplier side)
        if(trafficType == 2) {
            // An accountID of zero or below adds no filter, so the query returns one row per buyer
            // account.
            if(accountID > 0) {
                conditionStr += " and dcdBuyerAccountID = " + accountID;
            }
            select += ", sum(dcdBuyerBilledDuration) as billedDuration , sum(dcdBuyerTotalCost) as billedAmount, dcdBuyerAccountID as accountID";
            groupByStr = " group by dcdBuyerAccountID ";
        } else if(trafficType == 1){
            if(accountID > 0) {
                conditionStr += " and dcdSupplierAccountID = " + accountID;
            }
            select += " ,sum(dcdSupplierBilledDuration) as billedDuration , sum(dcdSupplierCost) as billedAmount, dcdSupplierAccountID as accountID";
            groupByStr = " group by dcdSupplierAccountID ";
        }
        select += ", sum(CASE WHEN dcdIsCompleted = 1 THEN 1 ELSE 0 END) as completedCalls";
        log.info("Condition Str:{}",conditionStr);
        return new String[]{ "FALSE", select, conditionStr, groupByStr };
    }

    /**
     * Returns the table name, a select ending in 'from ', a where clause over dcsToTime and the
     * group-by clause, in that order. between is inclusive at both ends, so a row whose dcsToTime
     * equals endTimeInMillis is counted.
     */
    @Override
    public String[] getQueryPartsForGetCallCountFromSummaryTable(long accountID, long startTimeInMillis,
                                                                 long endTimeInMillis, int trafficType,
                                                                 HashMap<Long, Content> contentMap, String country) {
        String baseTableName = Database.DID_CALL_SUMMARY.tableName;
        // The buyer-side select is the default; traffic type 1 replaces it with the supplier-side
        // one, and any other type keeps it but adds no grouping.
        String select = "select sum(dcsTotalCompletedCall) as totalSuccessfulCalls , sum(dcsTotalCall) as totalUniqueCalls, sum(dcsTotalDuration) as duration, sum(dcsBuyerTotalCost) as billedAmount, sum(dcsBuyerBilledDuration) as billedDuration , dcsBuyerAccountID as accountID from ";
        String condition = " where dcsToTime between " + startTimeInMillis + " and " + endTimeInMillis;
        String groupByStr = "";

        if(trafficType == 2) {
            if(accountID > 0) {
                condition += " and dcsBuyerAccountID=" + accountID;
            }
            groupByStr = " group by dcsBuyerAccountID ";
        } else if(trafficType == 1){
            select = "select sum(dcsTotalCompletedCall) as totalSuccessfulCalls , sum(dcsTotalCall) as totalUniqueCalls, sum(dcsTotalDuration) as duration ,sum(dcsSupplierCost) as billedAmount,sum(dcsSupplierBilledDuration) as billedDuration, dcsSupplierAccountID as accountID from ";
            if(accountID > 0) {
                condition += " and dcsSupplierAccountID=" + accountID;
            }
            groupByStr = " group by dcsSupplierAccountID ";
        }

        return new String[]{ baseTableName, select, condition, groupByStr };
    }

    /**
     * Adds one details-table row to its account's Content. Duration arrives in milliseconds and is
     * divided by 1000 after summing, truncating: 125999 ms gives 125 seconds.
     */
    @Override
    public void workWithEachDetailsTableEntry(ResultSet resultSet, HashMap<Long, Content> contentMap, int trafficType) throws SQLException{

        // Counted as the summary rows are: every call, the completed ones, the duration in seconds.
        int         calls               = resultSet.getInt(1);
        long        durationInSec       = resultSet.getLong(2) / 1000;
        int         completedCalls      = resultSet.getInt("completedCalls");
        long        billedDuration      = resultSet.getLong(3);
        double      billedAmount        = resultSet.getDouble(4);
        long        accountID           = resultSet.getLong("accountID");

        // computeIfAbsent creates the entry the first time an account appears, so later rows for
        // the same account add to it instead of replacing it.
        Content content = contentMap.computeIfAbsent(accountID, k -> new Content());

        content.setTotalCalls(content.getTotalCalls() + calls);
        content.setSuccessfulCalls(content.getSuccessfulCalls() + completedCalls);
        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + durationInSec);

        // Billed duration and amount go to the originating fields for outgoing traffic and the
        // terminating fields for incoming; other types leave them unchanged.
        if(trafficType == 2) {
            content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + billedDuration);
            content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);
        } else if(trafficType == 1){
            content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + billedDuration);
            content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
        }
    }

    @Override
    public void workWithEachSummaryTableEntry(ResultSet resultSet, HashMap<Long, Content> contentMap, int trafficType) throws SQLException{
        int         totalSuccessfulCalls    = resultSet.getInt("totalSuccessfulCalls");
        int         totalUniqueCalls        = resultSet.getInt("totalUniqueCalls");
        // Unlike the details path, dcsTotalDuration is added to the seconds total without
        // conversion.
        long        duration                = resultSet.getLong("duration");
        double      billedAmount            = resultSet.getDouble("billedAmount");
        long        billedDuration          = resultSet.getLong("billedDuration");
        long        clientID                = resultSet.getLong("accountID");


        Content content = contentMap.computeIfAbsent(clientID, k -> new Content());

        content.setSuccessfulCalls(content.getSuccessfulCalls() + totalSuccessfulCalls);
        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
        // totalUniqueCalls feeds the same total-calls field that the details handler fills from
        // count(*).
        content.setTotalCalls(content.getTotalCalls() + totalUniqueCalls);

        if(trafficType == 1) {
            content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
            content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + billedDuration);
        } else if(trafficType == 2){
            content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + billedDuration);
            content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);
        }
    }
}
