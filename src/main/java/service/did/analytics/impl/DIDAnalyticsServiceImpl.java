/*
 * Computes DID call analytics (call counts, completed and NER calls, durations and billed amounts)
 * for graphs, top lists and grouped reports. It reads two kinds of month-suffixed tables:
 * pre-aggregated call summary rows and per-call detail rows. Each public entry point clamps the
 * end of the range to now and asks TimeConverter for a summary cutoff. It then reads the summary
 * for [fromDate, cutoff] and the detail tables for [max(fromDate, cutoff + 1), clamped end], so
 * the two reads meet without overlap. Both reads add into the same accumulators the caller sees: a
 * pre-sized List<Content> of time buckets, or HashMaps of Content keyed by account, group label or
 * composite key. WHERE fragments come from the condition builders below, using dcs-prefixed
 * columns for summary tables and dcd-prefixed ones for detail tables. Database errors are logged
 * and swallowed, so a failing read leaves partial totals rather than throwing.
 */
package service.did.analytics.impl;

import analytics.Content;
import analytics.ReportParamsDTO;

import com.radius.utils.RadiusConfiguration;
import com.reve.db.manager.DBManagerFailed;
import com.reve.db.manager.DBManagerSuccessful;

import common.constants.ReportConstants;

import country.CountryDTO;
import country.CountryRepository;

import didCoverage.DIDCoverageDTO;
import didCoverage.DIDCoverageRepository;

import didNumber.DIDNumberDTO;
import didNumber.DIDNumberRepository;

import didtrunk.DIDTrunkDTO;
import didtrunk.DIDTrunkRepository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.monitoring.DisconnectCodeRepository;

import service.base.impl.BaseAnalyticsServiceImpl;
import service.did.analytics.DIDAnalyticsService;
import service.did.analytics.DIDAnalyticsServiceHelper;
import service.did.dto.DIDAnalyticsForm;

import util.Database;
import util.DatabaseUtil;
import util.TimeConverter;

/**
 * Declares no instance fields of its own. Every method opens and releases its own pooled
 * connections, so calls share nothing except the lists and maps the caller passes in.
 */
public class DIDAnalyticsServiceImpl extends BaseAnalyticsServiceImpl implements DIDAnalyticsService {

    private static final Logger log = LoggerFactory.getLogger(DIDAnalyticsServiceImpl.class);

    // Escapes a value so it can be placed inside a single-quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled and single quotes are doubled, so a'b\c becomes a''b\\c and
        // stays inside the surrounding quotes. The characters % and _ are left as they are and
        // still act as LIKE wildcards where callers append a trailing %. A null value throws
        // NullPointerException, which is why every caller tests didNumber for null before calling.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Fills the caller's pre-sized bucket list with total, completed and NER calls, durations and
     * amounts. The summary table serves the range up to the cutoff and the detail tables serve the
     * rest. The detail read gets the untouched fromDate as allFromDate, so its daily bucket
     * numbers count from the same origin as the summary read.
     */
    @Override
    public void getCallCountFlowAsrNerPddAcdData(List<Content> data, int reportType, DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses) {
        log.info("******** getCallCountFlowAsrNerPddAcdData ********");
        // TIME_NOW is read once, so the clamp and the cutoff below use the same instant. A future
        // end is pulled back to now, which keeps the detail read from scanning past the present.
        long TIME_NOW = System.currentTimeMillis();
        if (toDate > TIME_NOW) {
            toDate = TIME_NOW;
        }
        // Keeps the clamped end. toDate is overwritten with the summary cutoff next, and the
        // detail read must still run up to this value.
        long originalToDate = toDate;

        // The returned value is the last instant the summary read covers; anything after it comes
        // from the detail tables.
        toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate, TIME_NOW);

        // When the cutoff is not after fromDate the whole range counts as recent, and only the
        // detail read below runs.
        if (toDate > fromDate) {
            this.getCallCountFlowAsrNerPddAcdGraphDataFromDIDCallSummary(data, reportType, filterForm, fromDate, toDate, buyerAccountID, supplierAccountID, ipAddresses);
        }

        // The detail read starts just after the cutoff, or at fromDate when the cutoff lies before
        // it. Example: fromDate 1000 and cutoff 5000 give 5001; fromDate 1000 and cutoff 400 give
        // 1000.
        long currentFromDate = Math.max(fromDate, toDate + 1);

        // Skipped when the summary already reaches the clamped end; for example, a cutoff equal to
        // originalToDate puts currentFromDate one past it.
        if(currentFromDate<originalToDate){
            try{
                // With isRevenueAction false, the detail read picks duration and amount by which
                // account is fixed instead of filling the revenue fields. An exception here is
                // logged, and the summary totals already in data are kept.
                getDIDFlowDataFromDetails(filterForm, buyerAccountID, supplierAccountID, currentFromDate, originalToDate, reportType, data, ipAddresses, false, fromDate);
            } catch (Exception ee){
                log.error("Exception at getting data for clientDashboardDAO.getCallsAndMinutesPointForAnalyticsFromDetail :",ee);
            }

        }
    }

    /**
     * Returns per-account ASR/ACD data under four fixed keys. These are filled from whichever
     * summary queries the buyer and supplier IDs select, then from the detail tables for the time
     * after the cutoff. A positive ID fixes that side and a negative ID leaves it open; the
     * combination decides which maps get filled, as traced at the branches below.
     */
    @Override
    public HashMap<String, HashMap<String, Content>> getTopAsrAcdNerData(DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses) {
        log.info("******** getTopAsrAcdNerData ********");
        long TIME_NOW = System.currentTimeMillis();
        if (toDate > TIME_NOW) {
            toDate = TIME_NOW;
        }

        long originalToDate = toDate;

        // Same cutoff split as the other entry points: the summary reads stop here and the detail
        // read covers the remainder up to originalToDate.
        toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate, TIME_NOW);

        // The inner maps are put into the result before any read runs, because the readers fetch
        // them from this outer map by key and add to them in place.
        HashMap<String, HashMap<String, Content>> hashMap = new HashMap<>();

        HashMap<String, Content> clientWiseAsrMap = new HashMap<>();
        HashMap<String, Content> sigarWiseMap = new HashMap<>();
        HashMap<String, Content> operatorWiseAsrAcdMap = new HashMap<>();
        HashMap<String, Content> supplierWiseAsrMap = new HashMap<>();

        // The readers look up "clientAsr" and "supplierAsr" by these exact strings; a renamed key
        // would make them get null, and their update calls would then fail inside their own catch
        // blocks.
        hashMap.put("clientAsr", clientWiseAsrMap);
        hashMap.put("sigar", sigarWiseMap);
        hashMap.put("operatorAsrAcd", operatorWiseAsrAcdMap);
        hashMap.put("supplierAsr", supplierWiseAsrMap);

        // These flags tell the pair-grouped summary read which side's map to fill when only one
        // account is fixed.
        boolean loadOrgClientAsrMap = false;
        boolean loadTerClientAsrMap = false;
        // Per-account grouping from the summary runs when at least one side is open (ID of 0 or
        // less). Example: buyer 7 and supplier -1 group by buyer, filtered to 7, into clientAsr.
        // Buyer -1 and supplier 9 group by supplier into supplierAsr. Both -1 fill both maps.
        if ((buyerAccountID <= 0 || supplierAccountID <= 0) && toDate > fromDate) {
            // The found flag is only logged; the method continues the same way whatever it
            // returns.
            boolean isDateFound = this.getTopAsrAcdNerDataFromDIDCallSummary(hashMap, filterForm, fromDate, toDate, buyerAccountID, supplierAccountID, ipAddresses);
            log.info("asrAcdTableDataFound : {}", isDateFound);
        }
        // The flags pick the opposite side's map for the pair-grouped read. With only the buyer
        // fixed the supplier map is filled; with only the supplier fixed, the buyer map. An ID of
        // exactly 0 sets neither flag.
        if (buyerAccountID > 0 && supplierAccountID < 0) {
            loadTerClientAsrMap = true;
        } else if (buyerAccountID < 0 && supplierAccountID > 0) {
            loadOrgClientAsrMap = true;
        }

        // Runs when both IDs are fixed or one flag is set. Example: buyer 7 and supplier -1 reach
        // both this read and the one above. clientAsr then comes from the buyer-grouped read and
        // supplierAsr from this pair-grouped read.
        if (((buyerAccountID > 0 && supplierAccountID > 0) || loadOrgClientAsrMap || loadTerClientAsrMap) && toDate > fromDate) {
            this.getDataForFullDayTimeFromSummaryTableForTopAsrAcdSigarData(hashMap, filterForm, buyerAccountID, supplierAccountID, fromDate, toDate, ipAddresses, loadOrgClientAsrMap, loadTerClientAsrMap);
        }

        // fromDate is reused as the detail start; from here on it no longer holds the caller's
        // value.
        fromDate = Math.max(fromDate, toDate + 1);

        if(fromDate<originalToDate){
            try{
                // The detail read adds to clientAsr and supplierAsr for the recent span, ending at
                // the clamped end rather than the cutoff.
                this.getTopAsrAcdSigarDataFromDIDCallDetails(hashMap, filterForm, buyerAccountID, supplierAccountID, fromDate, originalToDate, ipAddresses);
            } catch (Exception ee){
                log.error("Exception at getting data for clientDashboardDAO.getCallsAndMinutesPointForAnalyticsFromDetail :",ee);
            }
        }

        return hashMap;
    }

    /**
     * Fills the bucket list with revenue data: buyer and supplier billed amounts and billed
     * durations, call counts and NER. The summary is read first, then the detail tables in revenue
     * mode. Afterwards the helper merges purchase and renew costs over the whole clamped range
     * into the same buckets.
     */
    @Override
    public void getRevenueFlowGraphData(DIDAnalyticsForm filterForm, List<Content> data, int reportType, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses) {
        log.info("******** getRevenueFlowGraphData ********");

        long TIME_NOW = System.currentTimeMillis();

        if(toDate>TIME_NOW)
            toDate = TIME_NOW;

        long originalToDate = toDate;
        // Cutoff between the summary read and the detail read, as in the other entry points.
        toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate,TIME_NOW);

        if(toDate>fromDate){
            this.getRevenueFlowGraphDataForFullDayTimeFromSummaryTable(filterForm, data,reportType,buyerAccountID, supplierAccountID,fromDate,toDate,ipAddresses);
        }
        // currentFromDate is a separate variable, so fromDate still holds the caller's start when
        // it reaches the cost merge below.
        long currentFromDate = Math.max(fromDate,toDate+1);

        if(currentFromDate<originalToDate){
            try{
                // Revenue mode makes the detail read always apply the originating IP condition. It
                // adds wall-clock duration plus both sides' amounts and billed durations for every
                // call.
                this.getDIDFlowDataFromDetails(filterForm,buyerAccountID, supplierAccountID, currentFromDate,originalToDate,reportType,data,ipAddresses, true, fromDate);
            } catch (Exception ee){
                log.error("Exception at getting data for clientDashboardDAO.getCallsAndMinutesPointForAnalyticsFromDetail :",ee);
            }
        }

        // Runs after both CDR reads, so purchase and renew costs land in buckets that already hold
        // call totals. It covers fromDate through the clamped end, not only the summary part.
        DIDAnalyticsServiceHelper.combineCdrWithPurchaseRenewCost(filterForm, data, fromDate, originalToDate, reportType);
    }

    /**
     * Builds per-client revenue, per-supplier cost, number-type revenue, bilateral traffic and
     * country-minute maps from CDRs. It then merges purchase and renew amounts into four of those
     * maps. Dashboard mode returns only clientRevenue, and both readers stop after the client
     * update for each row.
     */
    @Override
    public HashMap<String, HashMap<String, Content>> getClientCountryOperatorWiseRevenueData(DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, String countryCode, String operatorCode, int serviceID, String ipAddresses, boolean isDashboardAction) {
        log.info("******** getClientCountryOperatorWiseRevenueData ********");

        HashMap<String, HashMap<String, Content>> clientCountryOperatorWiseDataContentMapMap = new HashMap<>();
        HashMap<String, Content> dataContentMap = new HashMap<>();
        HashMap<String, Content> supplierDataMap = new HashMap<>();
        HashMap<String, Content> numberTypeDataMap = new HashMap<>();
        HashMap<String, Content> bilateralDataMap = new HashMap<>();
        HashMap<String, Content> countryMinuteDataMap = new HashMap<>();

        // Only clientRevenue is always in the result. The other four are registered only outside
        // dashboard mode, so readers get null for them in that mode and reach them only after
        // checking isDashboardAction.
        clientCountryOperatorWiseDataContentMapMap.put("clientRevenue", dataContentMap);
        if(!isDashboardAction){
            clientCountryOperatorWiseDataContentMapMap.put("supplierCost", supplierDataMap);
            clientCountryOperatorWiseDataContentMapMap.put("numberTypeRevenue", numberTypeDataMap);
            clientCountryOperatorWiseDataContentMapMap.put("bilateralTraffic", bilateralDataMap);
            clientCountryOperatorWiseDataContentMapMap.put("countryMinute", countryMinuteDataMap);
        }

        long TIME_NOW = System.currentTimeMillis();

        if(toDate>TIME_NOW)
            toDate = TIME_NOW;

        long originalToDate = toDate;

        // The summary read gets the cutoff as its end; the detail read below gets the clamped end
        // kept in originalToDate.
        toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate, TIME_NOW);

        if(toDate>fromDate){
            this.getClientCountryOperatorWiseRevenueDataForFullDayTimeFromSummaryTable(clientCountryOperatorWiseDataContentMapMap,buyerAccountID, supplierAccountID,fromDate,toDate,ipAddresses,isDashboardAction, filterForm);
        }

        long currentFromDate = Math.max(fromDate,toDate+1);

        if(currentFromDate<originalToDate){
            try{
                // Any exception escaping the detail read is logged; the totals already added by
                // the summary read stay in the maps.
                this.getClientCountryOperatorWiseRevenueFromDetailsTable(clientCountryOperatorWiseDataContentMapMap,buyerAccountID, supplierAccountID,currentFromDate,originalToDate,ipAddresses, isDashboardAction, filterForm);
            } catch (Exception ee){
                log.error("Exception at getting data for clientDashboardDAO.getCallsAndMinutesPointForAnalyticsFromDetail :",ee);
            }
        }

        // The merge parameters use the caller's fromDate and the clamped end, so the
        // purchase/renew merge covers the whole range, not just the detail part.
        ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
        reportParamsDTO.psFrom = fromDate;
        reportParamsDTO.psTo = originalToDate;
        reportParamsDTO.psOrgClientID = buyerAccountID;
        reportParamsDTO.psTerClientID = supplierAccountID;
        if(buyerAccountID > 0) {
            // Math.toIntExact throws ArithmeticException for an ID outside int range, and nothing
            // in this method catches it.
            reportParamsDTO.psOrgClientIDs = new ArrayList<>(Collections.singletonList(Math.toIntExact(buyerAccountID)));
        }
        if(supplierAccountID > 0) {
            reportParamsDTO.psTerClientIDs = new ArrayList<>(Collections.singletonList(Math.toIntExact(supplierAccountID)));
        }
        reportParamsDTO.numberType = filterForm.numberType;
        reportParamsDTO.calledNumber = filterForm.didNumber;
        // A country list is set only for a positive countryID. getDIDCallSummaryCondition, by
        // contrast, skips only null and -1.
        if(filterForm.countryID != null && filterForm.countryID > 0) {
            reportParamsDTO.countryIDList = new ArrayList<>();
            reportParamsDTO.countryIDList.add(filterForm.countryID);
        }
        // These merges also run in dashboard mode. numberTypeDataMap, bilateralDataMap and
        // supplierDataMap are then local maps that are not part of the returned result.
        DIDAnalyticsServiceHelper.numberTypeWiseCombineCdrAndPurchaseRenew(reportParamsDTO, numberTypeDataMap);
        DIDAnalyticsServiceHelper.bilateralWiseCombineCdrAndPurchaseRenew(reportParamsDTO, bilateralDataMap);
        DIDAnalyticsServiceHelper.buyerWiseCombineCdrAndPurchaseRenew(reportParamsDTO, dataContentMap);
        DIDAnalyticsServiceHelper.supplierWiseCombineCdrAndPurchaseRenew(reportParamsDTO, supplierDataMap);

        return clientCountryOperatorWiseDataContentMapMap;
    }

    /**
     * Appends the customer-report filters for summary tables to conditionStr and returns the same
     * builder. A countryID of null, 0 or -1 adds nothing, and neither does a numberType of 0 or
     * -1. didNumber is trimmed, escaped and matched as a prefix. callType 0 adds nothing, 4 keeps
     * only type 4, and any other value excludes type 4. Every clause starts with AND, so a WHERE
     * must already be present. Example: didNumber " 880 " with callType 2 appends AND dcsDIDNumber
     * LIKE '880%' AND dcsCallType != 4.
     */
    public StringBuilder getDIDCallSummaryConditionCustomer(DIDAnalyticsForm filterForm, StringBuilder conditionStr) {
        if (filterForm.countryID != null && filterForm.countryID != 0 && filterForm.countryID != -1)
            conditionStr.append(" AND dcsCountryID = ").append(filterForm.countryID).append(" ");
        if (filterForm.didNumber != null && !filterForm.didNumber.trim().isEmpty())
            conditionStr.append(" AND dcsDIDNumber LIKE '").append(escapeSqlLiteral(filterForm.didNumber.trim())).append("%'");
        if (filterForm.numberType != 0 && filterForm.numberType != -1)
            conditionStr.append(" AND dcsNumberType = ").append(filterForm.numberType).append(" ");
        if (filterForm.callType != 0)
            conditionStr.append( filterForm.callType == 4 ? " AND dcsCallType = 4" : " AND dcsCallType != 4");
        return conditionStr;
    }

    /**
     * Adds summary rows into the time buckets of data and returns true if any row was read.
     * reportType 1 buckets by hour, 2 by day and 3 by month, all taken from dcsFromTime. One query
     * runs per existing monthly table in the range, and every row adds into the same bucket list.
     */
    @Override
    public boolean getPeriodicPerformanceAndUsageReportFromSummaryTable(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int trafficType, int reportType, List<Content> data, String country, String operator, int serviceID, boolean isLastSomeDays) {
        log.info("******** getDataFromSummary ********");
        Connection conn = null;
        Statement stmt = null;
        boolean isDataFound = false;
        try {
            conn = DBManagerSuccessful.getInstance().getConnection();
            stmt = conn.createStatement();

            String tableName = Database.DID_CALL_SUMMARY.tableName;
            // The default columns are the buyer side. Only trafficType 1 switches to supplier
            // columns, so any other value also reads buyer columns.
            String selectQuery = "select dcsTotalCompletedCall , dcsTotalCall, dcsBuyerBilledDuration as duration, dcsBuyerTotalCost as billedAmount, dcsNer, dcsHourInDay, dcsDayInMonth, dcsFromTime from ";
            if (trafficType == 1) {
                selectQuery = "select dcsTotalCompletedCall , dcsTotalCall, dcsSupplierBilledDuration as duration, dcsSupplierCost as billedAmount, dcsNer, dcsHourInDay, dcsDayInMonth, dcsFromTime from ";
            }


            StringBuilder conditionStr = new StringBuilder();
            // Rows are selected by dcsToTime, while the bucketing below places each row by
            // dcsFromTime.
            conditionStr.append(" where dcsToTime between ").append(fromDate).append(" and ").append(toDate);
            // The account filter goes in before the form filters. Both append AND clauses, which
            // is why the WHERE is written first.
            conditionStr = new StringBuilder(getDIDCDRCondition(accountID, trafficType, String.valueOf(conditionStr), true));
            conditionStr = this.getDIDCallSummaryConditionCustomer(filterForm, conditionStr);




            List<String> allTableName = new ArrayList<>();
            try {
                // A failure to list the monthly tables is logged. The list stays empty, no
                // query runs, and the method returns false.
                allTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, stmt, tableName);
            } catch (Exception e) {
                log.error("Exception: ", e);
            }
            // One Calendar in the default time zone is reused for every row, so hour, day and
            // month buckets follow that zone.
            Calendar reportTime = Calendar.getInstance();
            for (String tblName : allTableName) {
                // No extra keyword is needed between table and condition because conditionStr
                // already opens with " where".
                String queryStrMonthly = selectQuery + " " + tblName + " " + conditionStr;
                log.info("SQL : {} ", queryStrMonthly);

                ResultSet resultSetMonthly = stmt.executeQuery(queryStrMonthly);

                while (resultSetMonthly.next()) {
                    isDataFound = true;
                    int successfulCall = resultSetMonthly.getInt("dcsTotalCompletedCall");
                    int totalCall = resultSetMonthly.getInt("dcsTotalCall");
                    int duration = resultSetMonthly.getInt("duration");
                    double billedAmount = resultSetMonthly.getDouble("billedAmount");
                    int ner = resultSetMonthly.getInt("dcsNer");
                    long fromTime = resultSetMonthly.getLong("dcsFromTime");
                    // index stays -1 for a reportType other than 1 to 3. data.get(-1) then throws,
                    // the outer catch logs it, and the remaining rows and tables are not read,
                    // although isDataFound may already be true.
                    int index = -1;
                    reportTime.setTimeInMillis(fromTime);
                    if (reportType == 1) {
                        index = reportTime.get(Calendar.HOUR_OF_DAY);
                    } else if (reportType == 2) {
                        // With isLastSomeDays, whole days since fromDate, truncated (3 days and 5
                        // hours gives 3); otherwise the day of the month, as the details read does.
                        long days = (fromTime - fromDate) / ReportConstants.MILLIS_IN_A_DAY;
                        index = isLastSomeDays ? (int) days : reportTime.get(Calendar.DAY_OF_MONTH) - 1;
                    } else if (reportType == 3) {
                        index = reportTime.get(Calendar.MONTH);
                    }
                    // Rows whose bucket lies past the end of the list are dropped, e.g. an index
                    // of 31 with a 31-entry list. A negative index is not screened here.
                    if (index > data.size() - 1) {
                        continue;
                    }
                    // The bucket object is updated in place, so the caller's list sees the totals
                    // without anything being returned.
                    Content content = data.get(index);
                    content.setTotalNERCall(content.getTotalNERCall() + ner);
                    content.setSuccessfulCalls(content.getSuccessfulCalls() + successfulCall);
                    content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                    content.setTotalCalls(content.getTotalCalls() + totalCall);
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + billedAmount);

                    // Buyer traffic (2) feeds orgBilledAmount; every other trafficType feeds
                    // terBilledAmount. Both also add to totalBilledAmount above.
                    if (trafficType == 2) {
                        content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);
                    } else {
                        content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
                    }
                }
                resultSetMonthly.close();
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(conn, stmt);
        }
        return isDataFound;
    }

    /**
     * Appends an account filter: the buyer column for trafficType 2, the supplier column for 1. It
     * uses the dcs prefix for summary tables and dcd for detail tables; other trafficType values
     * return the string unchanged. Example: accountID 15, trafficType 2, conditionStr " where x",
     * summary true returns " where x and dcsBuyerAccountID=15".
     */
    private String getDIDCDRCondition(long accountID, int trafficType, String conditionStr, boolean isSummaryTable) {
        String zoneStr="";
        if(isSummaryTable)
            zoneStr="dcs";
        else
            zoneStr="dcd";

        if (trafficType == 2) {
            conditionStr = conditionStr + " and "+zoneStr+"BuyerAccountID=" + accountID;
        } else if (trafficType == 1) {
            conditionStr = conditionStr + " and "+zoneStr+"SupplierAccountID=" + accountID;
        }
        return conditionStr;
    }

    /**
     * Label holder for one grouped row: three display names plus the key the row is merged under.
     * Only the name matching the group code is copied onto the Content.
     */
    private static class GroupData {
        public String countryName;
        public String trunkName;
        public String numberTypeStr;
        public final String key;

        public GroupData(String countryName, String trunkName, String numberTypeStr, String key) {
            this.countryName = countryName;
            this.trunkName = trunkName;
            this.numberTypeStr = numberTypeStr;
            this.key = key;
        }
    }

    /**
     * Copies only the label for groupCode 1 (country), 4 (trunk) or 5 (number type); any other
     * code leaves the Content unlabelled. It is called for every row, so the last row merged under
     * a key sets the label.
     */
    private static void setGroupData(int groupCode, GroupData groupData, Content content) {
        if (groupCode == 1) {
            content.setCountryName(groupData.countryName);
        } else if (groupCode == 4) {
            content.setDidTrunkName(groupData.trunkName);
        } else if (groupCode == 5) {
            content.setNumberTypeStr(groupData.numberTypeStr);
        }
    }

    /**
     * Resolves the group label and key for one row from the repositories. Code 1 goes through
     * coverage and then country, 4 through the trunk, and 5 through the coverage's number type.
     * When a lookup fails the label keeps its default ("Other" or "Unknown") and the key stays
     * empty. All unresolved rows, and every row under an unknown code, therefore merge under the
     * empty key.
     */
    private static GroupData getGroupData(int groupCode, long coverageID, long trunkID) {
        String countryName = "Other";
        String trunkName = "Unknown";
        String numberTypeStr = "Unknown";

        String key = "";

        if (groupCode == 1) {
            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(coverageID);

            if (didCoverageDTO != null) {
                CountryDTO countryDTO = CountryRepository.getInstance().getCountryDTO(didCoverageDTO.getCountryID());
                if (countryDTO != null) {
                    countryName = countryDTO.getM_countryName();

                    // A country whose name is null leaves key empty while countryName becomes
                    // null, so such rows share the empty-key entry with unresolved ones.
                    if (countryName != null) {
                        key = countryName;
                    }
                }
            }
        } else if (groupCode == 4) {
            DIDTrunkDTO didTrunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
            if (didTrunkDTO != null) {
                trunkName = didTrunkDTO.getTrunkName();
                // The trunk name is both the label and the key, so two trunks with the same name
                // merge into one entry.
                key = didTrunkDTO.getTrunkName();
            }
        } else if (groupCode == 5) {
            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(coverageID);

            if (didCoverageDTO != null) {
                numberTypeStr = didCoverageDTO.getNumberTypeStr();
                key = numberTypeStr;
            }
        }

        return new GroupData(countryName, trunkName, numberTypeStr, key);
    }

    /**
     * Groups summary rows by country, trunk or number type into destinationDataMap and returns
     * true if any row was read. trafficType 2 reads buyer columns with a buyer filter and 1 reads
     * supplier ones; any other value leaves the select list and table name empty.
     */
    public boolean getTopDestOperatorServiceDataFromDIDCallSummaryTable(DIDAnalyticsForm filterForm, Long startTime, Long endTime, long accountID, int groupByCode, HashMap<String, Content> destinationDataMap, int trafficType) {
        log.info("******** getDataFromDIDCallSummary ********");
        Connection connection = null;
        Statement statement = null;
        boolean isTrafficFound = false;
        try {
            connection = DBManagerSuccessful.getInstance().getConnection();
            statement = connection.createStatement();

            String tableName = "";
            String selectQuery = "";
            if (trafficType == 2) {
                selectQuery = "select dcsTotalCompletedCall , dcsTotalCall, dcsBuyerBilledDuration as billedDuration, dcsBuyerTotalCost as billedAmount, dcsCoverageID, dcsTrunkID from ";
                tableName = Database.DID_CALL_SUMMARY.tableName;
            } else if (trafficType == 1) {
                selectQuery = "select dcsTotalCompletedCall , dcsTotalCall, dcsSupplierBilledDuration as billedDuration, dcsSupplierCost as billedAmount, dcsCoverageID, dcsTrunkID from ";
                tableName = Database.DID_CALL_SUMMARY.tableName;
            }

            StringBuilder conditionStr = new StringBuilder();
            conditionStr.append(" where dcsToTime between ").append(startTime).append(" and ").append(endTime);
            conditionStr = new StringBuilder(getDIDCDRCondition(accountID, trafficType, String.valueOf(conditionStr), true));
            conditionStr = this.getDIDCallSummaryConditionCustomer(filterForm, conditionStr);

            List<String> allTableName = new ArrayList<>();
            try {
                // A failure listing the monthly tables is logged and leaves the list empty, so no
                // query runs and false is returned.
                allTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(startTime, endTime, statement, tableName);
            } catch (Exception e) {
                log.error("Exception: ", e);
            }

            for (String tblName : allTableName) {
                String queryStr = selectQuery + " " + tblName + " " + conditionStr;
                log.info("SQL: {}", queryStr);
                ResultSet resultSet = statement.executeQuery(queryStr);
                while (resultSet.next()) {
                    isTrafficFound = true;
                    int successfulCall = resultSet.getInt("dcsTotalCompletedCall");
                    int totalCall = resultSet.getInt("dcsTotalCall");
                    int duration = resultSet.getInt("billedDuration");
                    double billedAmount = resultSet.getDouble("billedAmount");
                    long coverageID = resultSet.getLong("dcsCoverageID");
                    long trunkID = resultSet.getLong("dcsTrunkID");

                    GroupData groupData = getGroupData(groupByCode, coverageID, trunkID);

                    // Rows from every monthly table that share a key add into one Content; entries
                    // already in the map from an earlier read are added to as well.
                    Content content = destinationDataMap.computeIfAbsent(groupData.key, l -> new Content());

                    setGroupData(groupByCode, groupData, content);

                    // Summary rows carry counts, so they are added as stored; the detail read
                    // instead counts one call per row.
                    content.setSuccessfulCalls(content.getSuccessfulCalls() + successfulCall);
                    content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                    content.setTotalCalls(content.getTotalCalls() + totalCall);
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + billedAmount);
                }
                resultSet.close();
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(connection, statement);
        }
        return isTrafficFound;
    }

    /**
     * Detail counterpart of the summary grouping. Each row is one call, counted once in
     * totalCalls. When dcdIsCompleted is 1 it also counts in successfulCalls and adds its billed
     * duration and amount.
     */
    private void getTopDestOperatorServiceDataFromDIDCallDetailsTable(DIDAnalyticsForm filterForm, long accountID, Long startTime, Long endTime, HashMap<String, Content> destinationDataMap, int groupByCode, int trafficType) {
        log.info("******** getDataFromDIDCallDetailsTable ********");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DBManagerSuccessful.getInstance().getConnection();

            String selectQuery = "";
            // ADDER widens only the upper bound of the disconnect window, by 59999 ms. The monthly
            // tables are still listed for startTime to endTime.
            int ADDER = 59999;
            statement = connection.createStatement();

            List<String> allTableName = new ArrayList<>();
            try {
                allTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(startTime, endTime, statement, Database.DID_CALL_DETAILS.tableName);
            } catch (Exception e) {
                log.error("Exception: ", e);
            }
            StringBuilder conditionStr = new StringBuilder();
            // This WHERE opens without a leading space; the query concatenation below supplies
            // one.
            conditionStr.append("where (dcdDisconnectTime between ").append(startTime).append(" and ").append((endTime + ADDER)).append(")");
            conditionStr = new StringBuilder(getDIDCDRCondition(accountID, trafficType, String.valueOf(conditionStr), false));
            conditionStr = this.getDIDCallDetailsConditionCustomer(filterForm, conditionStr);

            // The same trafficType split as the summary read: 2 reads buyer cost and duration, 1
            // supplier; other values leave the select empty.
            if (trafficType == 2) {
                selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdBuyerBilledDuration as billedDuration, dcdBuyerTotalCost as billedAmount, dcdCoverageID, dcdTrunkID, dcdIsCompleted from ";
            } else if (trafficType == 1) {
                selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdSupplierBilledDuration as billedDuration, dcdSupplierCost as billedAmount, dcdCoverageID, dcdTrunkID, dcdIsCompleted from ";
            }
            for (String tblName : allTableName) {

                String query = selectQuery +" " + tblName + " " + conditionStr + " ";
                log.info(query);
                ResultSet resultSet = statement.executeQuery(query);
                while (resultSet.next()) {
                    double billedAmount = resultSet.getDouble("billedAmount");
                    long duration = resultSet.getLong("billedDuration");
                    long coverageID = resultSet.getLong("dcdCoverageID");
                    long trunkID = resultSet.getLong("dcdTrunkID");
                    int isCompleted = resultSet.getInt("dcdIsCompleted");

                    GroupData groupData = getGroupData(groupByCode, coverageID, trunkID);

                    // Keys match the summary read's keys, so summary and detail totals for one
                    // country, trunk or number type land in the same entry.
                    Content content = destinationDataMap.computeIfAbsent(groupData.key, l -> new Content());

                    setGroupData(groupByCode, groupData, content);

                    // Failed calls add only to totalCalls; their duration and amount are ignored.
                    if (isCompleted == 1) {
                        content.setSuccessfulCalls(content.getSuccessfulCalls() + 1);
                        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + billedAmount);
                    }
                    content.setTotalCalls(content.getTotalCalls() + 1);
                }
                resultSet.close();
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(connection, statement);
        }
    }

    /**
     * Returns the top groups (by country, trunk or number type) for one account, merged from the
     * summary and detail reads. Country and number-type groupings also get purchase and renew
     * amounts. The list is then ordered by criteria and cut to limit.
     */
    @Override
    public List<Content> getTopThingsData(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int limit, int groupBy, int trafficType, String country, String operator, String criteria) {
        log.info("******** getTopDestOrOperatorMinute ********");
        HashMap<String, Content> dataMap = new HashMap<>();
        long TIME_NOW = System.currentTimeMillis();
        if (toDate > TIME_NOW) {
            toDate = TIME_NOW;
        }
        long originalToDate = toDate;
        toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate, TIME_NOW);

        boolean isResultFound = false;
        if (toDate > fromDate) {
            isResultFound = this.getTopDestOperatorServiceDataFromDIDCallSummaryTable(filterForm, fromDate, toDate, accountID, groupBy, dataMap, trafficType);
            // The found flag is only logged; the detail read runs on the same condition
            // regardless.
            log.info("Is found data from getOrgDataFromASRACDSummary method: {}", isResultFound);
        }
        long currentFromDate = Math.max(fromDate, toDate + 1);
        if(currentFromDate<originalToDate){
            // No try/catch here because the detail reader catches and logs its own exceptions.
            this.getTopDestOperatorServiceDataFromDIDCallDetailsTable(filterForm, accountID, currentFromDate, originalToDate, dataMap,groupBy,trafficType);
        }

        log.info("Start - Combine Purchase and Renew for GetTopThings");
        // trafficType 2 sends the account as a buyer ID with psReportType 1. Any other value sends
        // it as a supplier ID with psReportType 2.
        ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
        reportParamsDTO.psFrom = fromDate;
        reportParamsDTO.psTo = originalToDate;
        if(trafficType == 2) {
            reportParamsDTO.psOrgClientIDs = new ArrayList<>();
            // Math.toIntExact throws ArithmeticException for an account ID beyond int range, and
            // it propagates to the caller.
            reportParamsDTO.psOrgClientIDs.add(Math.toIntExact(accountID));
            reportParamsDTO.psReportType = 1;
        } else {
            reportParamsDTO.psTerClientIDs = new ArrayList<>();
            reportParamsDTO.psTerClientIDs.add(Math.toIntExact(accountID));
            reportParamsDTO.psReportType = 2;
        }
        if(filterForm.countryID!=null && filterForm.countryID > 0){
            reportParamsDTO.countryIDList = new ArrayList<>();
            reportParamsDTO.countryIDList.add(filterForm.countryID);
        }
        // A non-empty DID number, a positive number type and a positive country each become merge
        // filters; anything else is left unset on the DTO.
        if(filterForm.didNumber != null && !filterForm.didNumber.isEmpty()){
            reportParamsDTO.calledNumber = filterForm.getDidNumber();
        }
        if(filterForm.numberType > 0){
            reportParamsDTO.numberType = filterForm.numberType;
        }

        // Only country (1) and number-type (5) groupings get purchase and renew amounts; trunk
        // grouping (4) returns CDR totals alone.
        if(groupBy == 1) {
            DIDAnalyticsServiceHelper.countryWiseCombineCdrAndPurchaseRenew(reportParamsDTO, dataMap, trafficType);
        }
        if(groupBy == 5) {
            DIDAnalyticsServiceHelper.numberTypeWiseCombineCdrAndPurchaseRenew(reportParamsDTO, dataMap);
        }
        log.info("End - Combine Purchase and Renew for GetTopThings");

        // The list is a copy of the map's values, so sorting and trimming it leave dataMap
        // untouched.
        List<Content> allData = new ArrayList<>(dataMap.values());
        // criteria is matched without regard to case, and a null criteria throws
        // NullPointerException here. Each metric sort is ascending and then reversed, giving
        // highest first; the reverse also flips the order of equal entries.
        if (criteria.equalsIgnoreCase("duration")) {
            allData.sort(Comparator.comparingDouble(Content::getTotalCallDurationInSec));
            Collections.reverse(allData);
        } else if (criteria.equalsIgnoreCase("usage")) {
            allData.sort(Comparator.comparingDouble(Content::getTotalBilledAmount));
            Collections.reverse(allData);
        } else if (criteria.equalsIgnoreCase("asr")) {
            allData.sort(Comparator.comparingDouble(Content::getAsr));
            Collections.reverse(allData);
        } else if (criteria.equalsIgnoreCase("totalCall")) {
            allData.sort(Comparator.comparingDouble(Content::getTotalCalls));
            Collections.reverse(allData);
        } else if (criteria.equalsIgnoreCase("spamTraffic")) {
            // spamTraffic keeps groups with at least spamLimit calls and orders them lowest ASR
            // first, with no reverse. If reading or parsing the configuration value fails, the
            // limit stays 0 and every group passes.
            long spamLimit = 0;
            try {
                spamLimit = Long.parseLong(RadiusConfiguration.getInstance().getConfigurationValue(116L));
            } catch(Exception e) {
                log.error("Exception: ", e);
            }
            List<Content> temp = new ArrayList<>();
            for(Content content : allData){
                if(content.getTotalCalls() >= spamLimit){
                    temp.add(content);
                }
            }
            allData = new ArrayList<>(temp);
            allData.sort(Comparator.comparingDouble(Content::getAsr));
        }
        // An unknown criteria keeps the HashMap's iteration order. Example: limit 10 with 25
        // groups returns the first 10, but number-type grouping returns all 25; a limit at or
        // above the size returns everything. A negative limit makes subList throw, except under
        // number-type grouping.
        List<Content> returnList;
        if(limit < allData.size()){
            if(groupBy==5) {
                returnList = allData;
            } else {
                returnList = new ArrayList<>(allData.subList(0, limit));
            }
        } else {
            returnList = allData;
        }
        return returnList;
    }

    /**
     * Builds custom report rows from summary tables into dataMap and returns true if any row was
     * read. Keys are the account ID plus the group chosen in filterForm.groupBy. Rows from every
     * monthly table add into the same entries.
     */
    public boolean getCustomPerformanceAndUsageReportFromDIDCallSummaryTable(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int trafficType, HashMap<String, Content> dataMap) {
        log.info("******** getCustomPerformanceAndUsageReportFromDIDCallSummaryTable ********");
        Connection conn = null;
        Statement stmt = null;
        boolean isDataFound = false;
        try {
            conn = DBManagerSuccessful.getInstance().getConnection();
            stmt = conn.createStatement();

            String tableName = Database.DID_CALL_SUMMARY.tableName;
            // Both select lists read buyer base, buyer total and supplier costs; only duration and
            // billedAmount switch with trafficType.
            String selectQuery = "select dcsTotalCompletedCall , dcsTotalCall, dcsBuyerBilledDuration as duration, dcsBuyerCost,dcsBuyerTotalCost, dcsSupplierCost, dcsBuyerTotalCost as billedAmount,dcsNer, dcsHourInDay, dcsDayInMonth, dcsCallType, dcsTrunkID, dcsCoverageID, dcsDIDNumber from ";

            if (trafficType == 1) {
                selectQuery = "select dcsTotalCompletedCall , dcsTotalCall, dcsSupplierBilledDuration as duration, dcsBuyerCost, dcsBuyerTotalCost, dcsSupplierCost, dcsSupplierCost as billedAmount, dcsNer,dcsHourInDay, dcsDayInMonth, dcsCallType, dcsTrunkID, dcsCoverageID, dcsDIDNumber from ";
            }

            StringBuilder conditionStr = new StringBuilder();
            conditionStr.append(" where dcsToTime between ").append(fromDate).append(" and ").append(toDate);
            conditionStr = new StringBuilder(getDIDCDRCondition(accountID, trafficType, String.valueOf(conditionStr), true));
            conditionStr = this.getDIDCallSummaryConditionCustomer(filterForm, conditionStr);

            // Not wrapped in its own try. A failure listing the tables reaches the outer catch,
            // and the method returns false with nothing added.
            List<String> allTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, stmt, tableName);
            for (String tblName : allTableName) {
                String queryStr = selectQuery + " " + tblName + " " + conditionStr;
                log.info("SQL: {}", queryStr);
                ResultSet resultSetMonthly = stmt.executeQuery(queryStr);
                while (resultSetMonthly.next()) {
                    // dcsTotalCall is a per-row count, so it is added as stored rather than
                    // counted as one.
                    int totalUniqueCall = resultSetMonthly.getInt("dcsTotalCall");
                    isDataFound = true;
                    int successfulCall = resultSetMonthly.getInt("dcsTotalCompletedCall");
                    int duration = resultSetMonthly.getInt("duration");
                    double billedAmount = resultSetMonthly.getDouble("billedAmount");
                    double buyerCost = resultSetMonthly.getDouble("dcsBuyerCost");
                    double buyerTotalCost = resultSetMonthly.getDouble("dcsBuyerTotalCost");
                    double supplierCost = resultSetMonthly.getDouble("dcsSupplierCost");
                    int ner = resultSetMonthly.getInt("dcsNer");
                    int callType = resultSetMonthly.getInt("dcsCallType");
                    long trunkID = resultSetMonthly.getLong("dcsTrunkID");
                    long coverageID = resultSetMonthly.getLong("dcsCoverageID");
                    String didNumber = resultSetMonthly.getString("dcsDIDNumber");
                    // The key starts as the account ID and gains the resolved ID. Trunk groups
                    // also append the call type, so one trunk splits into a row per call type.
                    // Example: account 15, trunk 3, call type 4 gives "15-3-4". A failed lookup,
                    // or a null, empty or unknown groupBy, keeps "15".
                    String key = String.valueOf(accountID);
                    String didNumberStr = "";
                    String country = "";
                    String voiceInTrunkName = "";
                    String voiceOutTrunkName = "";
                    if (filterForm.getGroupBy() != null && !filterForm.getGroupBy().isEmpty()) {
                        if (filterForm.getGroupBy().equalsIgnoreCase("number")) {
                            DIDNumberDTO didNumberDTO = DIDNumberRepository.getInstance().getDIDNumberByNumber(didNumber);
                            if (didNumberDTO != null) {
                                key += "-" + didNumberDTO.getId();
                                didNumberStr = didNumberDTO.getDidNumber();
                            }
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("number_country")) {
                            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(coverageID);
                            if (didCoverageDTO != null) {
                                key += "-" + didCoverageDTO.getId();
                                country = didCoverageDTO.getCountryName();
                            }
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_in_trunk")) {
                            DIDTrunkDTO didTrunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
                            if (didTrunkDTO != null) {
                                key += "-" + didTrunkDTO.getId() + "-" + callType;
                                voiceInTrunkName = didTrunkDTO.getTrunkName();
                            }
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
                            DIDTrunkDTO didTrunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
                            if (didTrunkDTO != null) {
                                key += "-" + didTrunkDTO.getId() + "-" + callType;
                                voiceOutTrunkName = didTrunkDTO.getTrunkName();
                            }
                        }
                    }

                    Content content = dataMap.computeIfAbsent(key, l -> new Content());

                    // The label is written again on every row. Rows whose lookup failed share the
                    // bare account key and set an empty label on it.
                    if (filterForm.getGroupBy() != null && !filterForm.getGroupBy().isEmpty()) {
                        if (filterForm.getGroupBy().equalsIgnoreCase("number")) {
                            content.setDidNumber(didNumberStr);
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("number_country")) {
                            content.setCountryName(country);
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_in_trunk")) {
                            content.setDidTrunkName(voiceInTrunkName);
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
                            content.setDidTrunkName(voiceOutTrunkName);
                        }
                    }
                    content.setSuccessfulCalls(content.getSuccessfulCalls() + successfulCall);
                    content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                    content.setTotalCalls(content.getTotalCalls() + totalUniqueCall);
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + billedAmount);
                    content.setTotalNERCall(content.getTotalNERCall() + ner);
                    // Supplier traffic counts the supplier cost as incoming cost. Any other
                    // trafficType counts the buyer base cost, plus the buyer total minus base as
                    // PSTN termination cost. That second part is skipped when groupBy is null or
                    // voice_out_trunk. Example: total 1.50 and base 1.00 add 0.50.
                    if(trafficType == 1) {
                        content.setIncomingCallCost(content.getIncomingCallCost() + supplierCost);
                    } else {
                        content.setIncomingCallCost(content.getIncomingCallCost() + buyerCost);
                        if(filterForm.getGroupBy() != null && !filterForm.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
                            content.setPstnTerminationCallCost(content.getPstnTerminationCallCost() + (buyerTotalCost - buyerCost));
                        }
                    }
                }
                resultSetMonthly.close();
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            // The statement is closed and the connection returned to the pool in separate try
            // blocks, so a failing close does not stop the return to the pool.
            if(stmt!=null) {
                try {
                    stmt.close();
                } catch (Exception e) { /* NOT IMPORTANT */}
            }
            if(conn!=null) {
                try {
                    DBManagerSuccessful.getInstance().freeConnection(conn);
                } catch (Exception e) { /* NOT IMPORTANT */}
            }
        }
        return isDataFound;
    }

    /**
     * Detail version of the custom report, using the same keys and labels as the summary read.
     * Every row is one call. NER counts completed calls plus failed calls whose disconnect cause
     * the repository marks as an NER code.
     */
    private void getCustomPerformanceAndUsageReportFromDIDCallDetailsTable(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int trafficType, HashMap<String, Content> dataMap) {
        log.info("******** getCustomPerformanceAndUsageReportFromDIDCallDetailsTable ********");
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DBManagerSuccessful.getInstance().getConnection();
            String selectQuery = "";
            int ADDER = 59999;
            stmt = conn.createStatement();

            // Tables are listed for fromDate to toDate. The query has no local try, so a listing
            // failure ends the method through the outer catch.
            List<String> allSuccessfulTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, stmt, Database.DID_CALL_DETAILS.tableName);

            if(trafficType == 2){
                selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdBuyerBilledDuration as billedDuration, " +
                        "dcdBuyerTotalCost as billedAmount, dcdBuyerTotalCost, dcdBuyerCost, dcdSupplierCost, dcdDidNumber, " +
                        "dcdTrunkID, dcdCoverageID, dcdCallType, dcdIsCompleted, dcdDisconnectCauseCode  from ";
            } else if(trafficType == 1) {
                selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdSupplierBilledDuration as billedDuration, " +
                        "dcdSupplierCost as billedAmount, dcdBuyerTotalCost, dcdBuyerCost, dcdSupplierCost, dcdDidNumber, " +
                        "dcdTrunkID, dcdCoverageID, dcdCallType, dcdIsCompleted, dcdDisconnectCauseCode from ";
            }
            StringBuilder conditionStr = new StringBuilder();
            // The upper bound is widened by ADDER. No clamping follows in this method, so calls
            // ending in that extra span are counted in full.
            conditionStr.append(" where (dcdDisconnectTime between ").append(fromDate).append(" and ").append((toDate + ADDER)).append(") ");
            conditionStr = new StringBuilder(getDIDCDRCondition(accountID, trafficType, String.valueOf(conditionStr), false));
            conditionStr = this.getDIDCallDetailsConditionCustomer(filterForm, conditionStr);

            for (String tblName : allSuccessfulTableName) {
                String infoQuery = selectQuery + " " + tblName + " " + conditionStr;
                log.info("SQL: {}", infoQuery);
                ResultSet resultSetMonthly = stmt.executeQuery(infoQuery);
                while (resultSetMonthly.next()) {
                    double billedAmount = resultSetMonthly.getDouble("billedAmount");
                    int duration = resultSetMonthly.getInt("billedDuration");
                    double supplierCost = resultSetMonthly.getDouble("dcdSupplierCost");
                    double buyerCost = resultSetMonthly.getDouble("dcdBuyerCost");
                    double buyerTotalCost = resultSetMonthly.getDouble("dcdBuyerTotalCost");
                    int callType = resultSetMonthly.getInt("dcdCallType");
                    int isCompleted = resultSetMonthly.getInt("dcdIsCompleted");
                    long trunkID = resultSetMonthly.getLong("dcdTrunkID");
                    long coverageID = resultSetMonthly.getLong("dcdCoverageID");
                    String didNumber = resultSetMonthly.getString("dcdDidNumber");
                    int disconnectCauseCode = resultSetMonthly.getInt("dcdDisconnectCauseCode");
                    String key = String.valueOf(accountID);
                    String didNumberStr = "";
                    String country = "";
                    String voiceInTrunkName = "";
                    String voiceOutTrunkName = "";
                    if (filterForm.getGroupBy() != null && !filterForm.getGroupBy().isEmpty()) {
                        if (filterForm.getGroupBy().equalsIgnoreCase("number")) {
                            DIDNumberDTO didNumberDTO = DIDNumberRepository.getInstance().getDIDNumberByNumber(didNumber);
                            if (didNumberDTO != null) {
                                key += "-" + didNumberDTO.getId();
                                didNumberStr = didNumberDTO.getDidNumber();
                            }
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("number_country")) {
                            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(coverageID);
                            if (didCoverageDTO != null) {
                                key += "-" + didCoverageDTO.getId();
                                country = didCoverageDTO.getCountryName();
                            }
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_in_trunk")) {
                            DIDTrunkDTO didTrunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
                            if (didTrunkDTO != null) {
                                key += "-" + didTrunkDTO.getId() + "-" + callType;
                                voiceInTrunkName = didTrunkDTO.getTrunkName();
                            }
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
                            DIDTrunkDTO didTrunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
                            if (didTrunkDTO != null) {
                                key += "-" + didTrunkDTO.getId() + "-" + callType;
                                voiceOutTrunkName = didTrunkDTO.getTrunkName();
                            }
                        }
                    }

                    Content content = dataMap.computeIfAbsent(key, l -> new Content());

                    if (filterForm.getGroupBy() != null && !filterForm.getGroupBy().isEmpty()) {
                        if (filterForm.getGroupBy().equalsIgnoreCase("number")) {
                            content.setDidNumber(didNumberStr);
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("number_country")) {
                            content.setCountryName(country);
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_in_trunk")) {
                            content.setDidTrunkName(voiceInTrunkName);
                        } else if (filterForm.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
                            content.setDidTrunkName(voiceOutTrunkName);
                        }
                    }
                    // Only completed calls add duration and billed amount; the costs further down
                    // are added for every row, failed or not.
                    if (isCompleted == 1) {
                        content.setSuccessfulCalls(content.getSuccessfulCalls() + 1);
                        content.setTotalNERCall(content.getTotalNERCall() + 1);
                        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + billedAmount);
                    } else {
                        boolean isNerCode = DisconnectCodeRepository.getInstance().isNERCode(disconnectCauseCode);
                        content.setTotalNERCall(content.getTotalNERCall() + (isNerCode ? 1 : 0));
                    }
                    // Each detail row adds exactly one call to totalCalls.
                    content.setTotalCalls(content.getTotalCalls() + 1);
                    if(trafficType == 1) {
                        content.setIncomingCallCost(content.getIncomingCallCost() + supplierCost);
                    } else {
                        content.setIncomingCallCost(content.getIncomingCallCost() + buyerCost);
                        if(filterForm.getGroupBy() != null && !filterForm.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
                            content.setPstnTerminationCallCost(content.getPstnTerminationCallCost() + (buyerTotalCost - buyerCost));
                        }
                    }
                }
                resultSetMonthly.close();
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(conn, stmt);
        }
    }

    /**
     * reportType 0 returns grouped custom rows sorted by name. Types 1 to 3 return 24 hourly,
     * month-length daily or 12 monthly buckets. Both branches split the range at the summary
     * cutoff like the other entry points, but toDate is not clamped to now here.
     */
    @Override
    public List<Content> getPerformanceAndUsageUsageReport(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, boolean isCountryWise, boolean isOperatorWise, boolean isServiceWise, int trafficType, int reportType, String country, String operator, int serviceID) {
        log.info("******** getPerformanceAndUsageSummaryReport ********");
        HashMap<String, Content> dataContentMap = new HashMap<>();
        List<Content> returnValue;
        if (reportType == 0) {
            long TIME_NOW = System.currentTimeMillis();
            long ORIGINAL_TO_TIME = toDate;
            toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate, TIME_NOW);
            boolean isDataFound = false;

            if (toDate > fromDate) {
                isDataFound = this.getCustomPerformanceAndUsageReportFromDIDCallSummaryTable(filterForm, accountID, fromDate, toDate, trafficType, dataContentMap);
                log.info("Is found data from getCustomUsageSummaryFromACDASR method: {}", isDataFound);
            }
            // fromDate now marks where the detail read starts.
            fromDate = Math.max(fromDate, toDate + 1);

            if (fromDate < ORIGINAL_TO_TIME) {
                this.getCustomPerformanceAndUsageReportFromDIDCallDetailsTable(filterForm, accountID, fromDate, ORIGINAL_TO_TIME, trafficType, dataContentMap);
            }
            List<Content> data = new ArrayList<>(dataContentMap.values());
            // Orders by country, then operator, then service name. When either side's name is null
            // that level counts as equal and the next one decides; if all are equal the map's
            // order remains.
            data.sort((o1, o2) -> {
                int cms = 0;

                if (o1.getCountryName() != null && o2.getCountryName() != null) {
                    cms = o1.getCountryName().compareTo(o2.getCountryName());
                }

                if (cms == 0) {
                    if (o1.getOperatorName() != null && o2.getOperatorName() != null) {
                        cms = o1.getOperatorName().compareTo(o2.getOperatorName());
                    }
                }

                if (cms == 0) {
                    if (o1.getServiceName() != null && o2.getServiceName() != null) {
                        cms = o1.getServiceName().compareTo(o2.getServiceName());
                    }
                }

                return cms;
            });
            returnValue = data;
        } else {
            // DATA_SIZE stays 0 for other report types, giving an empty list. Any row read then
            // fails in the bucket lookup, and the failure is logged.
            int DATA_SIZE = 0;
            if (reportType == 1) {
                DATA_SIZE = 24;
            } else if (reportType == 2) {
                Calendar fromTimeCal = Calendar.getInstance();
                fromTimeCal.setTimeInMillis(fromDate);
                // Daily buckets number the days of the month that holds fromDate, e.g. 30 entries
                // for a 30-day month. Rows are placed by their day of month.
                DATA_SIZE = fromTimeCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else if (reportType == 3) {
                DATA_SIZE = 12;
            }

            // Buckets are created up front so both reads can index into them; the two reads add
            // into the same Content objects.
            List<Content> data = new ArrayList<>();
            for (int i = 0; i < DATA_SIZE; ++i) {
                data.add(new Content());
            }

            long TIME_NOW = System.currentTimeMillis();
            long ORIGINAL_TO_TIME = toDate;
            toDate = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDate, TIME_NOW);

            boolean isDataFound = false;
            if (toDate > fromDate) {
                // isLastSomeDays=false: both reads bucket daily rows by DAY_OF_MONTH-1.
                isDataFound = this.getPeriodicPerformanceAndUsageReportFromSummaryTable(filterForm, accountID, fromDate, toDate, trafficType, reportType, data, null, null, -1, false);
                log.info("Is found data from getUsagePeriodicSummaryFromACDASR method: {}", isDataFound);
            }
            long currentFromDate = Math.max(fromDate, toDate + 1);

            if (currentFromDate < ORIGINAL_TO_TIME) {
                try {
                    // allFromDate is the caller's fromDate. With isLastSomeDays false it does not
                    // affect the bucket index.
                    this.getPeriodicPerformanceAndUsageReportFromDetailsTable(filterForm, accountID, currentFromDate, ORIGINAL_TO_TIME, trafficType, reportType, data, null, null, -1, false, fromDate);
                } catch (Exception exception) {
                    log.error("Exception at getUsagePeriodicSummaryFromSuccessAndFailedTable: ", exception);
                }
            }
            returnValue = data;
        }
        return returnValue;
    }

    /**
     * Adds detail rows into time buckets, one call per row, clamped to [fromDate, toDate] and
     * placed by the clamped disconnect time. Completed calls add duration and amount to the total,
     * and to the org or ter amount according to trafficType. Failed calls add to NER only when
     * their disconnect cause is an NER code.
     */
    @Override
    public void getPeriodicPerformanceAndUsageReportFromDetailsTable(DIDAnalyticsForm filterForm, long accountID, long fromDate, long toDate, int trafficType, int reportType, List<Content> data, String country, String operator, int serviceID, boolean isLastSomeDays, long allFromDate) {
        log.info("******** getUsagePeriodicSummaryFromSuccessAndFailedTable ********");
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DBManagerSuccessful.getInstance().getConnection();
            String selectQuery = "";
            int ADDER = 59999;
            stmt = conn.createStatement();
            List<String> allSuccessfulTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, stmt, Database.DID_CALL_DETAILS.tableName);
            StringBuilder conditionStr = new StringBuilder();
            // Calls ending up to ADDER ms after toDate are read. The clamp below moves their
            // disconnect time back to toDate, so they land in toDate's bucket.
            conditionStr.append(" where (dcdDisconnectTime between ").append(fromDate).append(" and ").append((toDate + ADDER)).append(")");
            conditionStr = new StringBuilder(getDIDCDRCondition(accountID, trafficType, String.valueOf(conditionStr), false));
            conditionStr = this.getDIDCallDetailsConditionCustomer(filterForm, conditionStr);
            if (trafficType == 2) {
                selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdBuyerBilledDuration as billedDuration, dcdBuyerTotalCost as billedAmount, dcdIsCompleted, dcdDisconnectCauseCode from ";
            } else if (trafficType == 1) {
                selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdSupplierBilledDuration as billedDuration, dcdSupplierCost as billedAmount, dcdIsCompleted, dcdDisconnectCauseCode from ";
            }
            Calendar reportTime = Calendar.getInstance();
            for (String tblName : allSuccessfulTableName) {
                String queryStrMonthly = selectQuery + " " + tblName + " " + conditionStr + " ";
                log.info("SQL: {}", queryStrMonthly);

                ResultSet resultSetMonthly = stmt.executeQuery(queryStrMonthly);
                while (resultSetMonthly.next()) {
                    long connectTime = resultSetMonthly.getLong("dcdConnectTime");
                    long disconnectTime = resultSetMonthly.getLong("dcdDisconnectTime");
                    double billedAmount = resultSetMonthly.getDouble("billedAmount");
                    int duration = resultSetMonthly.getInt("billedDuration");
                    int isCompleted = resultSetMonthly.getInt("dcdIsCompleted");
                    int disconnectCauseCode = resultSetMonthly.getInt("dcdDisconnectCauseCode");

                    // Clamping keeps bucket placement inside the range. Example: toDate 1000 and a
                    // row with connect 900, disconnect 1050 is placed at 1000. A row with connect
                    // 1020 ends with disconnect 1000, which is before 1020, so it is skipped.
                    if (connectTime < fromDate) {
                        connectTime = fromDate;
                    }
                    if (disconnectTime > toDate) {
                        disconnectTime = toDate;
                    }
                    if (disconnectTime < connectTime) {
                        continue;
                    }

                    reportTime.setTimeInMillis(disconnectTime);
                    int index = -1;
                    if (reportType == 1) {
                        index = reportTime.get(Calendar.HOUR_OF_DAY);
                    } else if (reportType == 2) {
                        // With isLastSomeDays, the index counts whole days from allFromDate, the
                        // report's overall start, not this read's fromDate. This lines it up with
                        // the summary read. Example: allFromDate 0 and disconnect 90000000 give
                        // index 1.
                        if (isLastSomeDays) {
                            long days = (disconnectTime - allFromDate) / ReportConstants.MILLIS_IN_A_DAY;
                            index = (int) days;
                        } else {
                            index = reportTime.get(Calendar.DAY_OF_MONTH)-1;
                        }
                    } else if (reportType == 3) {
                        index = reportTime.get(Calendar.MONTH);
                    }
                    // No upper-bound check here. An index past the list end throws, the outer
                    // catch logs it, and the remaining rows and tables are skipped.
                    Content content = data.get(index);
                    if (isCompleted == 1) {
                        content.setSuccessfulCalls(content.getSuccessfulCalls() + 1);
                        content.setTotalNERCall(content.getTotalNERCall() + 1);
                        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + billedAmount);
                        if (trafficType == 2) {
                            content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);
                        } else {
                            content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
                        }
                    } else {
                        boolean isNerCode = DisconnectCodeRepository.getInstance().isNERCode(disconnectCauseCode);
                        content.setTotalNERCall(content.getTotalNERCall() + (isNerCode ? 1 : 0));
                    }
                    content.setTotalCalls(content.getTotalCalls() + 1);
                }
                resultSetMonthly.close();
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(conn, stmt);
        }
    }

    /**
     * Detail counterpart of the revenue-map summary read. It walks the range in
     * DETAILS_MONITORING_DURATION_STEP chunks, sums each chunk's calls per buyer, supplier and
     * coverage, and hands every group to the helper setters. In dashboard mode only clientRevenue
     * exists; the other four maps come back null and are reached only after the dashboard check.
     */
    public void getClientCountryOperatorWiseRevenueFromDetailsTable(HashMap<String, HashMap<String, Content>> clientCountryOperatorWiseDataContentMapMap, long orgClientAccountID, long terClientAccountID, Long pDateFrom, Long pDateTo, String ipAddresses, boolean isDashboardAction, DIDAnalyticsForm filterForm) {
        log.info("voice performance analytics Report: getClientCountryOperatorWiseRevenueDataForFullDayTimeFromDetailsTable");
        log.info("Params:  date From: {} date To: {}", pDateFrom, pDateTo);
        Connection successful = null;
        Statement stmtSuccessful = null;
        String successfulCDRSql;
        try{
            HashMap<String, Content> dataContentMap = clientCountryOperatorWiseDataContentMapMap.get("clientRevenue");
            HashMap<String, Content> supplierContentMap = clientCountryOperatorWiseDataContentMapMap.get("supplierCost");
            HashMap<String, Content> numberTypeContentMap = clientCountryOperatorWiseDataContentMapMap.get("numberTypeRevenue");
            HashMap<String, Content> bilateralContentMap = clientCountryOperatorWiseDataContentMapMap.get("bilateralTraffic");
            HashMap<String, Content> countryMinuteMap = clientCountryOperatorWiseDataContentMapMap.get("countryMinute");


            successful = DBManagerSuccessful.getInstance().getConnection();
            stmtSuccessful = successful.createStatement();
            String tableExtension;
            Calendar extensionCal = new GregorianCalendar();
            int month = 1;
            StringBuilder conditionStr = new StringBuilder();
            // Account filters go first, then form filters, then the originating IP condition. All
            // of them append AND clauses after each chunk's own WHERE.
            if (orgClientAccountID > 0) {
                conditionStr.append(" and dcdBuyerAccountID=").append(orgClientAccountID);
            }
            if (terClientAccountID > 0) {
                conditionStr.append(" and dcdSupplierAccountID=").append(terClientAccountID);
            }
            conditionStr = this.getDIDCallDetailsCondition(filterForm, conditionStr);
            conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));
            conditionStr = new StringBuilder(conditionStr.toString().replace("dcsNasIP", "dcdNasIP")); // the details tables name it dcdNasIP

            long dateFrom = pDateFrom;
            long dateTo;

            // Each chunk ends at start + step - 1, capped at pDateTo, and BETWEEN is inclusive, so
            // consecutive chunks share no millisecond. Example with step 10 from 0 to 25: [0,9],
            // [10,19], [20,25].
            while (dateFrom < pDateTo) {
                dateTo = dateFrom + ReportConstants.DETAILS_MONITORING_DURATION_STEP - 1;
                if (dateTo > pDateTo) {
                    dateTo = pDateTo;
                }

                log.info("getting  daily  report from :{} to:{}", dateFrom, dateTo);

                // Each chunk reads the table suffixed _YYYY_MM for the month of its start.
                // Calendar.MONTH is zero-based, so 2 gives _03. A chunk that crosses a month
                // boundary reads only its starting month's table.
                tableExtension = "_";
                extensionCal.setTimeInMillis(dateFrom);
                tableExtension += extensionCal.get(Calendar.YEAR) + "_";
                month = extensionCal.get(Calendar.MONTH) + 1;
                if (month<10)
                    tableExtension += "0"+month;
                else
                    tableExtension += month;

                // The summed disconnect-minus-connect is in milliseconds. It is turned into whole
                // seconds after summing, e.g. 2500 + 1800 ms gives 4 s.
                successfulCDRSql = "select dcdBuyerAccountID, dcdSupplierAccountID,  sum(dcdDisconnectTime-dcdConnectTime) as totalDuration, " +
                        "sum(dcdBuyerBilledDuration) as orgBilledDuration, sum(dcdBuyerTotalCost) as orgBilledAmount, " +
                        "sum(dcdSupplierBilledDuration) as terBilledDuration, sum(dcdSupplierCost) as terBilledAmount, " +
                        "dcdCoverageID, dcdDidNumber  from   "
                        + Database.DID_CALL_DETAILS.tableName + tableExtension
                        + " where dcdDisconnectTime between "
                        + dateFrom + " and " + dateTo + " ";
                if(conditionStr.length() > 0)
                    successfulCDRSql += conditionStr;

                // Grouping by buyer, supplier and coverage gives one row per triple per chunk. The
                // same triple can therefore reach the setters several times, once per chunk.
                successfulCDRSql += " group by dcdBuyerAccountID, dcdSupplierAccountID, dcdCoverageID ";

                log.info("Successful Query:{}", successfulCDRSql);

                // Per-chunk try: a missing monthly table or a failed query is logged, and the loop
                // moves on to the next chunk.
                try{
                    ResultSet resultSet = stmtSuccessful.executeQuery(successfulCDRSql);
                    if(resultSet!=null) {
                        while (resultSet.next()) {
                            long orgAccountId = resultSet.getLong("dcdBuyerAccountID");
                            long terAccountId = resultSet.getLong("dcdSupplierAccountID");
                            double orgBilledAmount = resultSet.getDouble("orgBilledAmount");
                            double terBilledAmount = resultSet.getDouble("terBilledAmount");
                            long duration = resultSet.getLong("totalDuration")/1000;
                            long orgBilledDuration = resultSet.getLong("orgBilledDuration");
                            long terBilledDuration = resultSet.getLong("terBilledDuration");
                            long coverageID = resultSet.getLong("dcdCoverageID");
                            String didNumber = resultSet.getString("dcdDidNumber");

                            DIDAnalyticsServiceHelper.setClientRevenueOrCostContent(dataContentMap, orgAccountId, orgBilledAmount, duration, orgBilledDuration, 1);
                            // Dashboard mode stops after the client revenue update, so the maps
                            // that are null in that mode are never touched.
                            if(isDashboardAction){
                                continue;
                            }
                            DIDAnalyticsServiceHelper.setClientRevenueOrCostContent(supplierContentMap, terAccountId, terBilledAmount, duration, terBilledDuration, 2);
                            DIDAnalyticsServiceHelper.setNumberTypeRevenueOrCostContent(numberTypeContentMap, coverageID, didNumber, orgBilledAmount, duration, orgBilledDuration, 1);
                            DIDAnalyticsServiceHelper.setBilateralWiseRevContent(bilateralContentMap, orgAccountId, orgBilledAmount, orgBilledDuration, 1);
                            DIDAnalyticsServiceHelper.setBilateralWiseRevContent(bilateralContentMap, terAccountId, terBilledAmount, terBilledDuration, 2);
                            DIDAnalyticsServiceHelper.setCountryOperatorWiseContent(countryMinuteMap, orgBilledAmount, terBilledAmount, duration, orgBilledDuration, terBilledDuration, coverageID);
                        }
                        resultSet.close();
                    }
                } catch (Exception ee){
                    log.error("Exception at Retrieving summary from successful summary table:",ee);
                }
                dateFrom += ReportConstants.DETAILS_MONITORING_DURATION_STEP;
            }
        } catch (Throwable th){
            log.error("Exception: ", th);
        } finally {
            DatabaseUtil.closeStatement(stmtSuccessful);
            DBManagerSuccessful.getInstance().freeConnection(successful);
        }
    }

    /**
     * Summary counterpart: the same chunk walk, but with MONITORING_DURATION_STEP over dcsToTime.
     * It groups by buyer, supplier and coverage and feeds the same helper setters.
     */
    public void getClientCountryOperatorWiseRevenueDataForFullDayTimeFromSummaryTable(HashMap<String, HashMap<String, Content>> clientCountryOperatorWiseDataContentMapMap, long orgClientAccountID, long terClientAccountID, Long pDateFrom, Long pDateTo, String ipAddresses, boolean isDashboardAction, DIDAnalyticsForm filterForm) {
        log.info("voice performance analytics Report: getClientCountryOperatorWiseRevenueDataForFullDayTimeFromSummaryTable");
        log.info("Params:  date From: {} date To: {}", pDateFrom, pDateTo);
        Connection successful = null;
        Statement stmtSuccessful = null;
        String successfulCDRSql;

        try{
            HashMap<String, Content> dataContentMap = clientCountryOperatorWiseDataContentMapMap.get("clientRevenue");
            HashMap<String, Content> supplierContentMap = clientCountryOperatorWiseDataContentMapMap.get("supplierCost");
            HashMap<String, Content> numberTypeContentMap = clientCountryOperatorWiseDataContentMapMap.get("numberTypeRevenue");
            HashMap<String, Content> bilateralContentMap = clientCountryOperatorWiseDataContentMapMap.get("bilateralTraffic");
            HashMap<String, Content> countryMinuteMap = clientCountryOperatorWiseDataContentMapMap.get("countryMinute");

            successful = DBManagerSuccessful.getInstance().getConnection();
            stmtSuccessful = successful.createStatement();
            String tableExtension;
            Calendar extensionCal = new GregorianCalendar();
            int month = 1;
            long dateTo;
            StringBuilder conditionStr = new StringBuilder();

            if (orgClientAccountID > 0) {
                conditionStr.append(" and dcsBuyerAccountID=").append(orgClientAccountID);
            }
            if (terClientAccountID > 0) {
                conditionStr.append(" and dcsSupplierAccountID=").append(terClientAccountID);
            }

            // getDIDCallSummaryCondition is used here, so a countryID of 0 still becomes a filter.
            conditionStr = this.getDIDCallSummaryCondition(filterForm, conditionStr);
            conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));

            long dateFrom = pDateFrom;

            while (dateFrom < pDateTo) {
                dateTo = dateFrom + ReportConstants.MONITORING_DURATION_STEP - 1;
                if (dateTo > pDateTo) {
                    dateTo = pDateTo;
                }

                log.info("getting  daily  report from :{} to:{}", dateFrom, dateTo);

                tableExtension = "_";
                extensionCal.setTimeInMillis(dateFrom);
                tableExtension += extensionCal.get(Calendar.YEAR) + "_";
                month = extensionCal.get(Calendar.MONTH) + 1;
                if (month<10)
                    tableExtension += "0" + month;
                else
                    tableExtension += month;

                successfulCDRSql = "select dcsBuyerAccountID, dcsSupplierAccountID, dcsCoverageID, dcsDIDNumber,  sum(dcsTotalDuration) as totalDuration, " +
                        "sum(dcsBuyerBilledDuration) as orgBilledDuration, sum(dcsBuyerTotalCost) as orgBilledAmount, " +
                        "sum(dcsSupplierBilledDuration) as terBilledDuration, sum(dcsSupplierCost) as terBilledAmount from   "
                        + Database.DID_CALL_SUMMARY.tableName + tableExtension + " where dcsToTime between "
                        + dateFrom + " and " + dateTo;

                if(conditionStr.length() > 0)
                    successfulCDRSql += conditionStr;

                successfulCDRSql += " group by dcsBuyerAccountID, dcsSupplierAccountID, dcsCoverageID ";

                log.info("Successful Query:{}", successfulCDRSql);
                try{
                    ResultSet resultSet = stmtSuccessful.executeQuery(successfulCDRSql);
                    while(resultSet.next()) {
                        long orgAccountId = resultSet.getLong("dcsBuyerAccountID");
                        long terAccountId = resultSet.getLong("dcsSupplierAccountID");
                        long coverageID = resultSet.getLong("dcsCoverageID");
                        String didNumber = resultSet.getString("dcsDIDNumber");
                        double orgBilledAmount = resultSet.getDouble("orgBilledAmount");
                        double terBilledAmount = resultSet.getDouble("terBilledAmount");
                        // dcsTotalDuration is used as stored, with no millisecond conversion,
                        // unlike the detail read.
                        long duration = resultSet.getLong("totalDuration");
                        long orgBilledDuration = resultSet.getLong("orgBilledDuration");
                        long terBilledDuration = resultSet.getLong("terBilledDuration");

                        DIDAnalyticsServiceHelper.setClientRevenueOrCostContent(dataContentMap, orgAccountId, orgBilledAmount, duration, orgBilledDuration, 1);

                        if(isDashboardAction){
                            continue;
                        }
                        DIDAnalyticsServiceHelper.setNumberTypeRevenueOrCostContent(numberTypeContentMap, coverageID, didNumber, orgBilledAmount, duration, orgBilledDuration, 1);
                        DIDAnalyticsServiceHelper.setClientRevenueOrCostContent(supplierContentMap, terAccountId, terBilledAmount, duration, terBilledDuration, 2);
                        DIDAnalyticsServiceHelper.setBilateralWiseRevContent(bilateralContentMap, orgAccountId, orgBilledAmount, orgBilledDuration, 1);
                        DIDAnalyticsServiceHelper.setBilateralWiseRevContent(bilateralContentMap, terAccountId, terBilledAmount, terBilledDuration, 2);
                        DIDAnalyticsServiceHelper.setCountryOperatorWiseContent(countryMinuteMap, orgBilledAmount, terBilledAmount, duration, orgBilledDuration, terBilledDuration, coverageID);
                    }
                    resultSet.close();
                } catch (Exception ee) {
                    log.error("Exception at Retrieving summary from successful summary table:",ee);
                }
                dateFrom += ReportConstants.MONITORING_DURATION_STEP;
            }
        } catch ( Throwable th ) {
            log.error("Exception: ", th);
        } finally {
            DatabaseUtil.closeStatement(stmtSuccessful);
            DBManagerSuccessful.getInstance().freeConnection(successful);
        }
    }

    /**
     * Summary-table filters for the non-customer reads. They match
     * getDIDCallSummaryConditionCustomer except that countryID is skipped only for null and -1, so
     * 0 and other negatives become filters.
     */
    public StringBuilder getDIDCallSummaryCondition(DIDAnalyticsForm filterForm, StringBuilder conditionStr) {
        if (filterForm.didNumber != null && !filterForm.didNumber.trim().isEmpty())
            conditionStr.append(" AND dcsDIDNumber LIKE '").append(escapeSqlLiteral(filterForm.didNumber.trim())).append("%'");
        if (filterForm.callType != 0)
            conditionStr.append( filterForm.callType == 4 ? " AND dcsCallType = 4" : " AND dcsCallType != 4");
        if (filterForm.numberType != 0 && filterForm.numberType != -1)
            conditionStr.append(" AND dcsNumberType = ").append(filterForm.numberType).append(" ");
        if (filterForm.countryID != null && filterForm.countryID != -1)
            conditionStr.append(" AND dcsCountryID = ").append(filterForm.countryID).append(" ");
        return conditionStr;
    }

    /**
     * Adds summary rows to the revenue buckets chunk by chunk. reportType 1 uses the stored hour
     * and 2 the whole days between the chunk start and pDateFrom. Any other value gives index -1;
     * its lookup throws on the chunk's first row, is logged, and that chunk adds nothing.
     */
    public void getRevenueFlowGraphDataForFullDayTimeFromSummaryTable(DIDAnalyticsForm filterForm, List<Content> data, int reportType, long orgClientAccountID, long terClientAccountID, Long pDateFrom, Long pDateTo, String ipAddresses){
        log.info("voice revenue analytics Report: getRevenueFlowGraphDataForFullDayTimeFromSummaryTable");
        log.info("Params:  date From: {} date To: {}", pDateFrom, pDateTo);
        Connection successful = null;
        Statement stmtSuccessful = null;
        String successfulCDRSql;
        try {
            successful = DBManagerSuccessful.getInstance().getConnection();
            stmtSuccessful = successful.createStatement();

            String tableExtension;
            Calendar extensionCal = new GregorianCalendar();
            int month = 1;
            long dateTo;

            StringBuilder conditionStr = new StringBuilder();
            // Form filters come before the account filters here; the order does not change the
            // combined AND condition.
            conditionStr = this.getDIDCallSummaryCondition(filterForm, conditionStr);
            if (orgClientAccountID > 0) {
                conditionStr.append(" and dcsBuyerAccountID=").append(orgClientAccountID);
            }
            if (terClientAccountID > 0) {
                conditionStr.append(" and dcsSupplierAccountID=").append(terClientAccountID);
            }
            conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));

            long dateFrom = pDateFrom;

            while (dateFrom < pDateTo) {
                dateTo = dateFrom + ReportConstants.MONITORING_DURATION_STEP - 1;
                if (dateTo > pDateTo) {
                    dateTo = pDateTo;
                }

                log.info("getting  daily  report from :{} to:{}", dateFrom, dateTo);

                tableExtension = "_";
                extensionCal.setTimeInMillis(dateFrom);
                tableExtension += extensionCal.get(Calendar.YEAR) + "_";
                month = extensionCal.get(Calendar.MONTH) + 1;
                if (month<10)
                    tableExtension += "0" + month;
                else
                    tableExtension += month;
                successfulCDRSql = "select dcsHourInDay,  dcsTotalDuration, dcsBuyerBilledDuration, dcsBuyerTotalCost, dcsSupplierBilledDuration, dcsSupplierCost, dcsTotalCall, dcsTotalCompletedCall, dcsNer from  "
                        + Database.DID_CALL_SUMMARY.tableName + tableExtension
                        + " where dcsToTime between "
                        + dateFrom + " and " + dateTo;

                if(conditionStr.length() > 0)
                    successfulCDRSql += conditionStr;

                log.info("Successful Query:{}", successfulCDRSql);
                try{
                    ResultSet resultSet = stmtSuccessful.executeQuery(successfulCDRSql);
                    int index;
                    while (resultSet.next()) {
                        double orgBilledAmount = resultSet.getDouble("dcsBuyerTotalCost");
                        double terBilledAmount = resultSet.getDouble("dcsSupplierCost");
                        long duration = resultSet.getLong("dcsTotalDuration");
                        long orgBilledDuration = resultSet.getLong("dcsBuyerBilledDuration");
                        long terBilledDuration = resultSet.getLong("dcsSupplierBilledDuration");
                        int successfulCall = resultSet.getInt("dcsTotalCompletedCall");
                        int totalCall = resultSet.getInt("dcsTotalCall");
                        int ner = resultSet.getInt("dcsNer");
                        int hourInDay = resultSet.getInt("dcsHourInDay");

                        index = -1;
                        if (reportType == 1) {
                            index = hourInDay;
                        } else if (reportType == 2) {
                            // Every row of a chunk lands in the same day bucket, chosen by the
                            // chunk start. Example: a chunk starting 90000000 ms after pDateFrom
                            // gives index 1.
                            long days = (dateFrom - pDateFrom) / ReportConstants.MILLIS_IN_A_DAY;
                            index = (int) days;
                        }

                        if (index > data.size() - 1) {
                            continue;
                        }
                        Content content = data.get(index);
                        content.setTotalNERCall(content.getTotalNERCall() + ner);
                        content.setTotalCalls(content.getTotalCalls() + totalCall);
                        content.setSuccessfulCalls(content.getSuccessfulCalls() + successfulCall);
                        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                        // totalBilledAmount takes the buyer amount; the supplier amount only goes
                        // to terBilledAmount.
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + orgBilledAmount);
                        content.setOrgBilledAmount(content.getOrgBilledAmount() + orgBilledAmount);
                        content.setTerBilledAmount(content.getTerBilledAmount() + terBilledAmount);
                        content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + orgBilledDuration);
                        content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + terBilledDuration);
                    }
                    resultSet.close();
                } catch (Exception ee) {
                    log.error("Exception at Retrieving summary from successful summary table:",ee);
                }
                dateFrom += ReportConstants.MONITORING_DURATION_STEP;
            }
        } catch ( Throwable th ) {
            log.error("Exception: ", th);
        } finally {
            DatabaseUtil.closeStatement(stmtSuccessful);
            DBManagerSuccessful.getInstance().freeConnection(successful);
        }
    }

    /**
     * Adds detail calls to clientAsr and supplierAsr for the span after the summary cutoff. Each
     * row counts once for its buyer and once for its supplier, with its clamped wall-clock
     * duration and that side's amount.
     */
    private void getTopAsrAcdSigarDataFromDIDCallDetails(HashMap<String, HashMap<String, Content>> topAsrAcdSigarKeyContentMap, DIDAnalyticsForm filterForm, long orgClientAccountID, long terClientAccountID, Long pDateFrom, Long pDateTo, String ipAddresses) {
        log.info("******** getTopAsrAcdSigarDataFromDIDCallDetails ********");
        Connection successfulConn = null;
        Statement successfulStmt = null;

        Connection failedConnection = null;
        Statement failedStmt = null;
        try {
            successfulConn = DBManagerSuccessful.getInstance().getConnection();
            successfulStmt = successfulConn.createStatement();
            failedConnection = DBManagerFailed.getInstance().getConnection();
            failedStmt = failedConnection.createStatement();

            StringBuilder conditionStr = new StringBuilder();
            String selectQuery = "select dcdBuyerAccountID, dcdSupplierAccountID, dcdDisconnectTime, dcdConnectTime, dcdBuyerBilledDuration, dcdSupplierBilledDuration, dcdBuyerTotalCost, dcdSupplierCost, dcdIsCompleted from ";

            conditionStr = this.getDIDCallDetailsCondition(filterForm, conditionStr);
            if(orgClientAccountID>0) {
                conditionStr.append(" and dcdBuyerAccountID=").append(orgClientAccountID);
            }
            if(terClientAccountID>0) {
                conditionStr.append(" and dcdSupplierAccountID=").append(terClientAccountID);
            }
            // The originating IP condition applies when the buyer is fixed or both sides are open
            // (negative); the terminating one when only the supplier is fixed. With a zero ID and
            // no positive ID, no IP condition is added.
            if(orgClientAccountID>0){
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));
            } else if( orgClientAccountID <0 && terClientAccountID<0) {
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));
            } else if(terClientAccountID>0) {
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getTerminatingCondition(ipAddresses, String.valueOf(conditionStr)));
            }
            conditionStr = new StringBuilder(conditionStr.toString().replace("dcsNasIP", "dcdNasIP")); // the details tables name it dcdNasIP

            HashMap<String, Content> orgAsrAcdDataContentMap = topAsrAcdSigarKeyContentMap.get("clientAsr");
            HashMap<String, Content> terAsrAcdDataContentMap = topAsrAcdSigarKeyContentMap.get("supplierAsr");

            Calendar reportTime = Calendar.getInstance();
            long dateFrom = pDateFrom;
            long dateTo;
            while (dateFrom < pDateTo) {
                dateTo = dateFrom + ReportConstants.DETAILS_MONITORING_DURATION_STEP - 1;
                if (dateTo > pDateTo) {
                    dateTo = pDateTo;
                }
                log.info("getting  daily  report from :{} to:{}",dateFrom,dateTo);
                String tableExtension = "_";
                reportTime.setTimeInMillis(dateFrom);
                tableExtension += reportTime.get(Calendar.YEAR)+"_";
                int month = reportTime.get(Calendar.MONTH)+1;
                if (month<10) {
                    tableExtension += "0" + month;
                } else {
                    tableExtension += month;
                }
                String timeCondition = " where (dcdDisconnectTime between "
                        + dateFrom + " and " + dateTo + ") ";
                // The time condition comes before the filter string, because the filters start
                // with AND and need the WHERE ahead of them.
                String queryStr = selectQuery + Database.DID_CALL_DETAILS.tableName + tableExtension + " "+ timeCondition + conditionStr + " ";
                log.info("SQL: {}", queryStr);

                try {
                    ResultSet resultSet = successfulStmt.executeQuery(queryStr);
                    long orgAccountID;
                    long terAccountID;
                    double orgBilledAmount;
                    double terBilledAmount;

                    if (resultSet != null) {
                        while (resultSet.next()) {
                            long connectTime = resultSet.getLong("dcdConnectTime");
                            long disconnectTime = resultSet.getLong("dcdDisconnectTime");
                            orgAccountID = resultSet.getLong("dcdBuyerAccountID");
                            terAccountID = resultSet.getLong("dcdSupplierAccountID");
                            orgBilledAmount = resultSet.getDouble("dcdBuyerTotalCost");
                            terBilledAmount = resultSet.getDouble("dcdSupplierCost");

                            // Clamped to the requested range, so a call that began before
                            // pDateFrom counts only its part inside. Example: pDateFrom 10000,
                            // connect 4000, disconnect 16000 give 6 seconds; the division
                            // truncates, so 6999 ms also gives 6.
                            if (connectTime < pDateFrom) {
                                connectTime = pDateFrom;
                            }
                            if (disconnectTime > pDateTo) {
                                disconnectTime = pDateTo;
                            }
                            long duration = (disconnectTime - connectTime) / 1000;

                            // Each detail row is one call, successful when dcdIsCompleted is 1,
                            // with its duration clamped to the requested range.
                            int completed = resultSet.getInt("dcdIsCompleted");
                            DIDAnalyticsServiceHelper.setCompanyWiseAsrContent(orgAsrAcdDataContentMap, orgAccountID, orgBilledAmount, duration, completed,1);
                            DIDAnalyticsServiceHelper.setCompanyWiseAsrContent(terAsrAcdDataContentMap, terAccountID, terBilledAmount, duration, completed,1);

                        }
                        resultSet.close();
                    }
                } catch (Exception e) {
                    log.error("Exception: ", e);
                }
                dateFrom += ReportConstants.DETAILS_MONITORING_DURATION_STEP;
            }
        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(successfulConn, successfulStmt);
            DatabaseUtil.closeDbRelatedFailedConnection(failedConnection, failedStmt);
        }
    }

    /**
     * Pair-grouped summary read for the ASR maps. It sums calls, completed calls, duration and
     * amounts per buyer-supplier pair in each chunk. With both IDs fixed both maps are filled;
     * otherwise the flags choose which map receives its side's account.
     */
    public void getDataForFullDayTimeFromSummaryTableForTopAsrAcdSigarData(HashMap<String, HashMap<String, Content>> topAsrAcdSigarKeyContentMap, DIDAnalyticsForm filterForm, long orgClientAccountID, long terClientAccountID, Long pDateFrom, Long pDateTo, String ipAddresses, boolean isFromOrgAsrAcdMap, boolean isFromTerAsrAcdMap){
        log.info("voice performance analytics Report: getDataForFullDayTimeFromSummaryTable");
        log.info("Params:  date From: {} date To: {}", pDateFrom, pDateTo);
        Connection successful = null;
        Connection failed = null;
        Statement stmtSuccessful = null;
        Statement stmtFailed = null;
        String successfulCDRSql;

        try {
            HashMap<String, Content> orgAsrAcdDataContentMap = topAsrAcdSigarKeyContentMap.get("clientAsr");
            HashMap<String, Content> terAsrAcdDataContentMap = topAsrAcdSigarKeyContentMap.get("supplierAsr");

            successful = DBManagerSuccessful.getInstance().getConnection();
            stmtSuccessful = successful.createStatement();

            failed = DBManagerFailed.getInstance().getConnection();
            stmtFailed = failed.createStatement();

            String tableExtension;
            Calendar extensionCal = new GregorianCalendar();
            int month = 1;
            long dateTo;

            StringBuilder conditionStr = new StringBuilder();
            conditionStr.append(this.getDIDCallSummaryCondition(filterForm, conditionStr));
            if(orgClientAccountID>0) {
                conditionStr.append(" and dcsBuyerAccountID=").append(orgClientAccountID);
            }
            if(terClientAccountID>0) {
                conditionStr.append(" and dcsSupplierAccountID=").append(terClientAccountID);
            }
            // Only the originating IP condition is used here, whichever side is fixed.
            conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));

            long dateFrom = pDateFrom;

            while (dateFrom < pDateTo) {
                dateTo = dateFrom + ReportConstants.MONITORING_DURATION_STEP - 1;
                if (dateTo > pDateTo) {
                    dateTo = pDateTo;
                }

                log.info("getting  daily  report from :{} to:{}", dateFrom, dateTo);

                tableExtension = "_";
                extensionCal.setTimeInMillis(dateFrom);
                tableExtension += extensionCal.get(Calendar.YEAR) + "_";
                month = extensionCal.get(Calendar.MONTH) + 1;

                if (month<10) {
                    tableExtension += "0" + month;
                } else {
                    tableExtension += month;
                }
                // Call counts are summed per pair, so the setter receives completed and total
                // counts. The detail read instead passes 0 or 1 and a total of 1 per call.
                successfulCDRSql = "select dcsBuyerAccountID, dcsSupplierAccountID,  sum(dcsTotalDuration) as totalDuration, sum(dcsBuyerBilledDuration) as orgBilledDuration, sum(dcsBuyerTotalCost) as orgBilledAmount, sum(dcsSupplierBilledDuration) as terBilledDuration, sum(dcsSupplierCost) as terBilledAmount, sum(dcsTotalCall) as totalCall,sum(dcsTotalCompletedCall) as totalCompletedCall from  "
                        + Database.DID_CALL_SUMMARY.tableName + tableExtension
                        + " where dcsToTime between "
                        + dateFrom + " and " + dateTo;

                if(conditionStr.length() > 0)
                    successfulCDRSql += conditionStr;

                successfulCDRSql += " group by dcsBuyerAccountID, dcsSupplierAccountID ";

                log.info("Successful Query:{}", successfulCDRSql);
                try {
                    ResultSet resultSet = stmtSuccessful.executeQuery(successfulCDRSql);
                    while(resultSet.next()){
                        long orgAccountID = resultSet.getLong("dcsBuyerAccountID");
                        long terAccountID = resultSet.getLong("dcsSupplierAccountID");
                        double orgBilledAmount = resultSet.getDouble("orgBilledAmount");
                        double terBilledAmount = resultSet.getDouble("terBilledAmount");
                        long duration = resultSet.getLong("totalDuration");
                        int totalCompletedCall = resultSet.getInt("totalCompletedCall");
                        int totalCall = resultSet.getInt("totalCall");


                        // A pair row adds to the buyer's entry in clientAsr and to the supplier's
                        // entry in supplierAsr. An account that appears in several pairs reaches
                        // the setter once per pair and chunk.
                        if( (orgClientAccountID>0 && terClientAccountID>0) || isFromOrgAsrAcdMap){
                            DIDAnalyticsServiceHelper.setCompanyWiseAsrContent(orgAsrAcdDataContentMap, orgAccountID, orgBilledAmount, duration, totalCompletedCall,totalCall);
                        }
                        if( (orgClientAccountID>0 && terClientAccountID>0) || isFromTerAsrAcdMap){
                            DIDAnalyticsServiceHelper.setCompanyWiseAsrContent(terAsrAcdDataContentMap, terAccountID, terBilledAmount, duration, totalCompletedCall,totalCall);
                        }
                    }
                    resultSet.close();
                } catch (Exception ee) {
                    log.error("Exception at Retrieving summary from successful summary table:",ee);
                }
                dateFrom += ReportConstants.MONITORING_DURATION_STEP;
            }
        } catch (Throwable th) {
            log.error("Exception: ", th);
        } finally {
            DatabaseUtil.closeStatement(stmtSuccessful);
            DatabaseUtil.closeStatement(stmtFailed);
            DBManagerSuccessful.getInstance().freeConnection(successful);
            DBManagerFailed.getInstance().freeConnection(failed);
        }
    }

    /**
     * Account-grouped summary read with one query per existing monthly table. An open supplier
     * (negative) groups by buyer into clientAsr; an open buyer groups by supplier into
     * supplierAsr; both negative runs both. If neither ID is negative, neither runs and false is
     * returned.
     */
    public boolean getTopAsrAcdNerDataFromDIDCallSummary(HashMap<String, HashMap<String, Content>> topAsrAcdNerDataContentMap, DIDAnalyticsForm filterForm, Long pDateFrom, Long pDateTo, long orgClientAccountID, long terClientAccountID, String ipAddresses) {
        log.info("******** getTopAsrAcdNerDataFromDIDCallSummary ********");
        Connection successfulConn = null;
        Statement statement = null;
        ResultSet resultSet = null;

        boolean isTrafficFound = false;
        try {
            successfulConn = DBManagerSuccessful.getInstance().getConnection();
            statement = successfulConn.createStatement();

            StringBuilder conditionStr = new StringBuilder();
            conditionStr.append(" where dcsToTime between ").append(pDateFrom).append(" and ").append(pDateTo);
            // The WHERE is built once and both blocks append to the same builder, so when both run
            // the second query carries the clauses the first added.
            conditionStr = new StringBuilder(this.getDIDCallSummaryCondition(filterForm, conditionStr));

            HashMap<String, Content> asrContentMap = topAsrAcdNerDataContentMap.get("clientAsr");
            HashMap<String, Content> supplierDataContentMap = topAsrAcdNerDataContentMap.get("supplierAsr");

            if(terClientAccountID < 0) {
                String selectQuery = "select dcsBuyerAccountID as clientAccountID, sum(dcsTotalCompletedCall) as totalSuccessfulCalls " +
                        ", sum(dcsTotalCall) as totalUniqueCalls " +
                        ", sum(dcsTotalDuration) as duration ," +
                        "sum(dcsBuyerTotalCost) as billedAmount from ";
                String tableName = Database.DID_CALL_SUMMARY.tableName;
                String groupQuery = " dcsBuyerAccountID ";
                if (orgClientAccountID > 0) {
                    conditionStr.append(" and dcsBuyerAccountID=").append(orgClientAccountID);
                }
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));
                groupQuery = " group by " + groupQuery;
                // Tables are listed for the whole range, with no chunking, so each monthly table
                // gets one grouped query.
                List<String> allTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(pDateFrom, pDateTo, statement, tableName);
                for (String tblName : allTableName) {
                    String queryStr = selectQuery + " " + tblName + " " + conditionStr + " " + groupQuery;

                    log.info("SQL: {}", queryStr);
                    resultSet = statement.executeQuery(queryStr);
                    while (resultSet.next()) {
                        isTrafficFound = true;
                        long clientAccountID = resultSet.getLong("clientAccountID");
                        int successfulCall = resultSet.getInt("totalSuccessfulCalls");
                        int totalCall = resultSet.getInt("totalUniqueCalls");
                        long duration = resultSet.getLong("duration");
                        double billedAmount = resultSet.getDouble("billedAmount");

                        DIDAnalyticsServiceHelper.setCompanyWiseAsrContent(asrContentMap, clientAccountID, billedAmount, duration, successfulCall, totalCall);
                    }
                    resultSet.close();
                }
            }

            if(orgClientAccountID < 0) {
                String selectQuery = "select dcsSupplierAccountID as clientAccountID, sum(dcsTotalCompletedCall) as totalSuccessfulCalls " +
                        ", sum(dcsTotalCall) as totalUniqueCalls " +
                        ", sum(dcsTotalDuration) as duration ," +
                        "sum(dcsSupplierCost) as billedAmount from ";
                String tableName = Database.DID_CALL_SUMMARY.tableName;
                String groupQuery = " dcsSupplierAccountID ";
                if (terClientAccountID > 0) {
                    conditionStr.append(" and dcsSupplierAccountID=").append(terClientAccountID);
                }
                // The supplier side uses the terminating IP condition, applied on top of whatever
                // conditionStr already holds.
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getTerminatingCondition(ipAddresses, String.valueOf(conditionStr)));
                groupQuery = " group by " + groupQuery;
                List<String> allTableName = ReportConstants.tableRollingStrategyMonthly.getExistingTables(pDateFrom, pDateTo, statement, tableName);
                for (String tblName : allTableName) {
                    String queryStr = selectQuery + " " + tblName + " " + conditionStr + " " + groupQuery;
                    log.info("SQL: {}", queryStr);
                    resultSet = statement.executeQuery(queryStr);
                    while (resultSet.next()) {
                        isTrafficFound = true;
                        long clientAccountID = resultSet.getLong("clientAccountID");
                        int successfulCall = resultSet.getInt("totalSuccessfulCalls");
                        int totalCall = resultSet.getInt("totalUniqueCalls");
                        long duration = resultSet.getLong("duration");
                        double billedAmount = resultSet.getDouble("billedAmount");
                        DIDAnalyticsServiceHelper.setCompanyWiseAsrContent(supplierDataContentMap, clientAccountID, billedAmount, duration, successfulCall, totalCall);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(successfulConn, statement, resultSet);
        }
        return isTrafficFound;
    }

    /**
     * Adds summary rows to the call-count buckets chunk by chunk: NER, completed and total calls,
     * stored duration and the buyer amount. Bucket choice matches the revenue summary read.
     */
    public void getCallCountFlowAsrNerPddAcdGraphDataFromDIDCallSummary(List<Content> data, int reportType, DIDAnalyticsForm filterForm, long pDateFrom, long pDateTo, long orgClientAccountID, long terClientAccountID, String ipAddresses){
        log.info("voice performance analytics Report: getCallCountFlowAsrNerPddAcdGraphDataForFullDayTimeFromSummaryTable");
        log.info("Params:  date From: {} date To: {}",pDateFrom, pDateTo);
        Connection successful = null;
        Statement stmtSuccessful = null;
        String successfulCDRSql;
        try {
            successful = DBManagerSuccessful.getInstance().getConnection();
            stmtSuccessful = successful.createStatement();


            String tableExtension;
            Calendar extensionCal = new GregorianCalendar();
            int month = 1;
            long dateTo;

            StringBuilder conditionStr = new StringBuilder();
            conditionStr = this.getDIDCallSummaryCondition(filterForm, conditionStr);
            if(orgClientAccountID>0) {
                conditionStr.append(" and dcsBuyerAccountID=").append(orgClientAccountID);
            }
            if(terClientAccountID>0) {
                conditionStr.append(" and dcsSupplierAccountID=").append(terClientAccountID);
            }
            // The originating IP condition is applied whichever account is fixed.
            conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));

            long dateFrom = pDateFrom;

            while (dateFrom < pDateTo) {
                dateTo = dateFrom + ReportConstants.MONITORING_DURATION_STEP - 1;
                if (dateTo > pDateTo) {
                    dateTo = pDateTo;
                }

                log.info("getting  daily  report from :{} to:{}", dateFrom, dateTo);

                tableExtension = "_";
                extensionCal.setTimeInMillis(dateFrom);
                tableExtension += extensionCal.get(Calendar.YEAR) + "_";
                month = extensionCal.get(Calendar.MONTH) + 1;
                if (month<10)
                    tableExtension += "0" + month;
                else
                    tableExtension += month;
                successfulCDRSql = "select dcsDayInMonth, dcsHourInDay,  dcsTotalDuration, dcsBuyerTotalCost, dcsTotalCall, dcsTotalCompletedCall, dcsNer from  "
                        + Database.DID_CALL_SUMMARY.tableName + tableExtension
                        + " where dcsToTime between "
                        + dateFrom + " and " + dateTo;
                if(conditionStr.length() > 0)
                    successfulCDRSql += conditionStr;
                log.info("Successful Query:{}", successfulCDRSql);
                try{
                    ResultSet resultSet = stmtSuccessful.executeQuery(successfulCDRSql);
                    int index;
                    while (resultSet.next()) {
                        double orgBilledAmount = resultSet.getDouble("dcsBuyerTotalCost");
                        long duration = resultSet.getLong("dcsTotalDuration");
                        int successfulCall = resultSet.getInt("dcsTotalCompletedCall");

                        int totalCall = resultSet.getInt("dcsTotalCall");
                        int ner = resultSet.getInt("dcsNer");
                        int hourInDay = resultSet.getInt("dcsHourInDay");
                        index = -1;
                        if (reportType == 1) {
                            index = hourInDay;
                        } else if (reportType == 2) {
                            // The day index comes from the chunk start and is truncated, as in the
                            // revenue pass. Example: 183600000 / 86400000 = 2.
                            index = (int) ((dateFrom - pDateFrom) / ReportConstants.MILLIS_IN_A_DAY);
                        }

                        if (index > data.size() - 1) {
                            continue;
                        }
                        // A negative index is only logged. data.get then throws, and the per-chunk
                        // catch ends that chunk.
                        if(index<0){
                            log.error("Index Is Negative");
                        }
                        Content content = data.get(index);
                        content.setTotalNERCall(content.getTotalNERCall() + ner);
                        content.setSuccessfulCalls(content.getSuccessfulCalls() + successfulCall);
                        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                        content.setTotalCalls(content.getTotalCalls() + totalCall);
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + orgBilledAmount);
                    }
                } catch (Exception ee){
                    log.error("Exception at Retrieving summary from successful summary table:",ee);
                }

                dateFrom += ReportConstants.MONITORING_DURATION_STEP;
            }
        } catch ( Throwable th ) {
            log.error("Exception: ", th);
        } finally {
            DatabaseUtil.closeStatement(stmtSuccessful);
            DBManagerSuccessful.getInstance().freeConnection(successful);
        }
    }

    /**
     * Detail-table filters on dcd columns, following the same rules as getDIDCallSummaryCondition.
     * countryID is skipped only for null and -1, numberType for 0 and -1, and callType for 0.
     * Clauses start with AND, so a WHERE must already precede them.
     */
    public StringBuilder getDIDCallDetailsCondition(DIDAnalyticsForm filterForm, StringBuilder conditionStr) {
        if (filterForm.didNumber != null && !filterForm.didNumber.trim().isEmpty())
            conditionStr.append(" AND dcdDidNumber LIKE '").append(escapeSqlLiteral(filterForm.didNumber.trim())).append("%'");
        if (filterForm.callType != 0)
            conditionStr.append( filterForm.callType == 4 ? " AND dcdCallType = 4" : " AND dcdCallType != 4");
        if (filterForm.numberType != 0 && filterForm.numberType != -1)
            conditionStr.append(" AND dcdNumberType = ").append(filterForm.numberType);
        if (filterForm.countryID != null && filterForm.countryID != -1)
            conditionStr.append(" AND dcdCountryID = ").append(filterForm.countryID).append(" ");
        return conditionStr;
    }

    /**
     * Produces the same clauses as getDIDCallDetailsCondition; the custom, periodic and top-group
     * detail reads call this one.
     */
    public StringBuilder getDIDCallDetailsConditionCustomer(DIDAnalyticsForm filterForm, StringBuilder conditionStr) {
        if (filterForm.didNumber != null && !filterForm.didNumber.trim().isEmpty())
            conditionStr.append(" AND dcdDidNumber LIKE '").append(escapeSqlLiteral(filterForm.didNumber.trim())).append("%'");
        if (filterForm.callType != 0)
            conditionStr.append( filterForm.callType == 4 ? " AND dcdCallType = 4" : " AND dcdCallType != 4");
        if (filterForm.numberType != 0 && filterForm.numberType != -1)
            conditionStr.append(" AND dcdNumberType = ").append(filterForm.numberType);
        if (filterForm.countryID != null && filterForm.countryID != -1)
            conditionStr.append(" AND dcdCountryID = ").append(filterForm.countryID).append(" ");
        return conditionStr;
    }

    /**
     * Adds detail calls to the flow buckets for the span after the summary cutoff, chunk by chunk,
     * one call per row. Duration and amount depend on isRevenueAction and on which account is
     * fixed. allFromDate, the report's overall start, anchors the daily indices so they match the
     * summary read.
     */
    public void getDIDFlowDataFromDetails(DIDAnalyticsForm filterForm, long buyerAccountID, long supplierAccountID, long fromDate, long toDate, int reportType, List<Content> data, String ipAddresses, boolean isRevenueAction, long allFromDate){
        log.info("******** get Calls And Minutes Point For analytics From Detail ********");

        Connection connection = null;
        Statement statement = null;

        Connection failedConnection = null;
        Statement failedStmt = null;

        try {
            connection = DBManagerSuccessful.getInstance().getConnection();
            statement = connection.createStatement();

            failedConnection = DBManagerFailed.getInstance().getConnection();
            failedStmt = failedConnection.createStatement();

            StringBuilder conditionStr = new StringBuilder();
            String selectQuery = "select dcdDisconnectTime, dcdConnectTime, dcdBuyerBilledDuration, dcdSupplierBilledDuration, dcdBuyerTotalCost, dcdSupplierCost, dcdIsCompleted, dcdDisconnectCauseCode from ";
            conditionStr = getDIDCallDetailsCondition(filterForm, conditionStr);
            if(buyerAccountID >0) {
                conditionStr.append(" and dcdBuyerAccountID=").append(buyerAccountID);
            }
            if(supplierAccountID >0) {
                conditionStr.append(" and dcdSupplierAccountID=").append(supplierAccountID);
            }

            // Revenue mode always uses the originating condition. Otherwise a fixed buyer or two
            // open sides take it, a fixed supplier alone takes the terminating one, and an ID of 0
            // with no positive ID adds none.
            if (buyerAccountID > 0 || ((buyerAccountID < 0) && (supplierAccountID < 0)) || isRevenueAction) {
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getOriginatingCondition(ipAddresses, String.valueOf(conditionStr)));
            } else if (supplierAccountID > 0) {
                conditionStr = new StringBuilder(DIDAnalyticsServiceHelper.getTerminatingCondition(ipAddresses, String.valueOf(conditionStr)));
            }
            conditionStr = new StringBuilder(conditionStr.toString().replace("dcsNasIP", "dcdNasIP")); // the details tables name it dcdNasIP

            Calendar reportTime = Calendar.getInstance();
            long dateFrom = fromDate;
            long dateTo;

            // Chunks and their month table suffix work as in the revenue detail read: start + step
            // - 1, capped at toDate, reading the table for the chunk start's month.
            while (dateFrom < toDate) {
                dateTo = dateFrom + ReportConstants.DETAILS_MONITORING_DURATION_STEP - 1;
                if (dateTo > toDate) {
                    dateTo = toDate;
                }
                log.info("getting  daily  report from :{} to:{}",dateFrom,dateTo);
                String tableExtension = "_";
                reportTime.setTimeInMillis(dateFrom);
                tableExtension += reportTime.get(Calendar.YEAR)+"_";
                int month = reportTime.get(Calendar.MONTH)+1;
                if (month<10) {
                    tableExtension += "0" + month;
                } else {
                    tableExtension += month;
                }

                String timeCondition = " where (dcdDisconnectTime between "
                        + dateFrom + " and " + dateTo + ")";

                String queryStr = selectQuery + " " + Database.DID_CALL_DETAILS.tableName + tableExtension+" "+ timeCondition + conditionStr + " ";
                log.info("SQL: {}", queryStr);

                try {
                    ResultSet resultSet = statement.executeQuery(queryStr);

                    if(resultSet!=null) {
                        while (resultSet.next()) {
                            long connectTime = resultSet.getLong("dcdConnectTime");
                            long disconnectTime = resultSet.getLong("dcdDisconnectTime");
                            double orgBilledAmount = resultSet.getDouble("dcdBuyerTotalCost");
                            double terBilledAmount = resultSet.getDouble("dcdSupplierCost");
                            long orgBilledDuration = resultSet.getLong("dcdBuyerBilledDuration");
                            long terBilledDuration = resultSet.getLong("dcdSupplierBilledDuration");
                            int successful = resultSet.getInt("dcdIsCompleted");
                            int disconnectCauseCode = resultSet.getInt("dcdDisconnectCauseCode");

                            // Clamped to this read's own range, fromDate to toDate, not to
                            // allFromDate.
                            if (connectTime < fromDate) {
                                connectTime = fromDate;
                            }
                            if (disconnectTime > toDate) {
                                disconnectTime = toDate;
                            }
                            // Duration is computed before the order check. A row whose clamped end
                            // comes before its clamped start is logged and skipped.
                            long duration = (disconnectTime - connectTime) / 1000;

                            if (disconnectTime < connectTime) {
                                log.info("disconnectTime < connectTime");
                                continue;
                            }
                            reportTime.setTimeInMillis(disconnectTime);
                            int index = -1;
                            if (reportType == 1) {
                                index = reportTime.get(Calendar.HOUR_OF_DAY);
                            } else if (reportType == 2) {
                                // Example: allFromDate 0 and disconnect 90000000 give 1, the same
                                // bucket the summary read gives a chunk starting 90000000 ms after
                                // its start.
                                long days = (disconnectTime - allFromDate) / ReportConstants.MILLIS_IN_A_DAY;
                                index = (int) days;
                            } else if (reportType == 3) {
                                index = reportTime.get(Calendar.MONTH);
                            }
                            // Indices past the end are skipped. A -1 index from another reportType
                            // throws and ends the chunk through the catch below.
                            if (index > data.size() - 1) {
                                continue;
                            }
                            Content content = data.get(index);
                            content.setTotalCalls(content.getTotalCalls() + 1);
                            // A completed call counts as successful and as an NER call; a failed
                            // one counts toward NER only if its cause is an NER code.
                            if (successful == 1) {
                                content.setTotalNERCall(content.getTotalNERCall() + 1);
                                content.setSuccessfulCalls(content.getSuccessfulCalls() + 1);
                            } else {
                                boolean isNerCode = DisconnectCodeRepository.getInstance().isNERCode(disconnectCauseCode);
                                content.setTotalNERCall(content.getTotalNERCall() + (isNerCode ? 1 : 0));
                            }

                            // Revenue mode adds clamped wall-clock seconds and both sides' amounts
                            // and billed durations.
                            if (isRevenueAction) {
                                content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                                content.setTotalBilledAmount(content.getTotalBilledAmount() + orgBilledAmount);
                                content.setOrgBilledAmount(content.getOrgBilledAmount() + orgBilledAmount);
                                content.setTerBilledAmount(content.getTerBilledAmount() + terBilledAmount);
                                content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + orgBilledDuration);
                                content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + terBilledDuration);
                            } else {
                                // Flow mode: with only the buyer fixed it adds the buyer billed
                                // duration, with only the supplier fixed the supplier billed
                                // duration, and otherwise the clamped wall-clock seconds. Example:
                                // buyer 7 and supplier -1 add dcdBuyerBilledDuration.
                                if (buyerAccountID > 0 && supplierAccountID < 0) {
                                    content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + orgBilledDuration); // Success + Fail Call duration
                                } else if (buyerAccountID < 0 && supplierAccountID > 0) {
                                    content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + terBilledDuration);
                                } else {
                                    content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + duration);
                                }
                                // The amount follows the same sides as the IP condition: the buyer
                                // amount when the buyer is fixed or both sides are open, the
                                // supplier amount otherwise.
                                if (buyerAccountID > 0 || ((buyerAccountID < 0) && (supplierAccountID < 0))) {
                                    content.setTotalBilledAmount(content.getTotalBilledAmount() + orgBilledAmount);
                                } else {
                                    content.setTotalBilledAmount(content.getTotalBilledAmount() + terBilledAmount);
                                }
                            }
                        }
                        resultSet.close();
                    }
                } catch (Exception e) {
                    log.error("Exception: ", e);
                }
                // The next chunk starts one full step on, right after the previous chunk's end.
                dateFrom += ReportConstants.DETAILS_MONITORING_DURATION_STEP;
            }
        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeStatement(statement);
            DatabaseUtil.closeStatement(failedStmt);

            DBManagerSuccessful.getInstance().freeConnection(connection);
            DBManagerFailed.getInstance().freeConnection(failedConnection);
        }
    }
}
