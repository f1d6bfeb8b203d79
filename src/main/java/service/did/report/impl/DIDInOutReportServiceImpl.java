/*
 * Produces DID call reports from monthly rolled tables of call details and call summaries: running
 * totals, per-call detail rows, grouped summaries, and the voice CDR legs of one call. Every query
 * is built from a shared WHERE builder (getConditionStr for details, getConditionSummaryStr for
 * summaries) and run once for each monthly table that exists in the date range, and each table's
 * rows are folded into DTOs in memory. Detail rows are enriched from repositories for clients,
 * rates, coverages, trunks and disconnect codes. Grouped summaries read the summary tables up to a
 * cut-off and the details tables after it, and both passes merge into one key-to-DTO map, so equal
 * keys become one row. Date strings are parsed through a per-thread formatter and widened by 999
 * ms to close the last second.
 */
package service.did.report.impl;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import com.radius.utils.IPConvert;
import com.reve.db.manager.DBManagerFailed;
import com.reve.db.manager.DBManagerSuccessful;
import com.reve.utils.time.TimeFormatter;

import common.constants.ReportConstants;

import didApiDto.request.DIDReportRequestDTO;

import didCoverage.DIDCoverageDTO;
import didCoverage.DIDCoverageRepository;

import didNumberType.enums.DIDNumberType;

import didinboundrate.DIDInboundRateDTO;
import didinboundrate.DIDInboundRateRepository;

import didreporting.DIDReportDTO;
import didreporting.DIDReportSummaryDTO;
import didreporting.DIDVoiceDTO;
import didreporting.enums.CallSourceType;

import didtrunk.DIDTrunkDTO;
import didtrunk.DIDTrunkRepository;
import didtrunk.enums.TrunkType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rate.RateDTO;
import rate.RateRepository;

import report.monitoring.DisconnectCodeRepository;

import service.did.report.DIDInOutReportService;

import util.DatabaseUtil;
import util.DisplayFormat;
import util.RepoUtils;
import util.TimeConverter;

/**
 * Builds every query as a string and runs it once per existing monthly table, summing or
 * collecting the rows in Java. The only instance field is the injected helper, so all per-request
 * state lives in locals. Each public method opens its own connections and hands them to
 * DatabaseUtil or the pool before returning.
 */
public class DIDInOutReportServiceImpl implements DIDInOutReportService {
    private static final Logger log = LoggerFactory.getLogger(DIDInOutReportServiceImpl.class);
    
    /**
     * Joins the parts of a grouping key in getSummaryKey and getSummaryKeyFromSummary. For
     * example, buyer 12, supplier 7 and number type 3 give "12;7;3". Two rows land in the same
     * summary line only if every part matches.
     */
    private static final String SEPARATOR = ";";
    
    /** The date time format, one per thread, since a SimpleDateFormat cannot be shared. */
    public static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"));
    
    /** The Constant baseTable. */
    public static final String baseTable = "didCallDetails";
    
    /**
     * Base name for the per-month summary tables, used only by getDataFromSummaryTable; their
     * columns use the dcs prefix instead of dcd.
     */
    public static final String baseTableSummary = "didCallSummary";
    
    /**
     * Supplies the child-account call ID set and the voice CDR reads; it is set only by the
     * constructor and never reassigned.
     */
    private final VoiceCdrHelper voiceCdrHelper;
    
    /**
     * Adds each monthly table's aggregates onto the values already in summaryDTO instead of
     * replacing them, so a DTO passed in with nonzero fields keeps them as a base. Date parse
     * errors are thrown because parsing happens before the try block, while SQL errors are logged
     * and leave whatever tables were already summed.
     */
    @Override
    public void setSummaryData(DIDReportRequestDTO reportForm, DIDReportSummaryDTO summaryDTO) throws Exception {
        Connection successfulConnection = null;
        Statement statement = null;
        
        long fromDate = sdf.get().parse(reportForm.getFromDate()).getTime();
        // Widening to the last millisecond of the stated second makes the range inclusive. A
        // to-date parsed as X ms queries up to X + 999, which matches rows in the BETWEEN range.
        long toDate = sdf.get().parse(reportForm.getToDate()).getTime() + 999;
        
        try {
            // Both paging arguments are zero, so no ORDER BY or LIMIT is appended and the whole
            // range is aggregated. A null result means a country or trunk filter matched nothing,
            // and the DTO is then left untouched.
            String conditionStr = getConditionStr(reportForm, fromDate, toDate, 0, 0);
            if (conditionStr == null || conditionStr.isEmpty()) {
                return;
            }
            
            successfulConnection = DBManagerSuccessful.getInstance().getConnection();
            // Only the monthly tables that exist are returned, so a range that spans three months
            // produces three queries with the same WHERE clause, and their results are summed
            // below.
            List<String> didCallTableList = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, successfulConnection.createStatement(), baseTable);
            if (didCallTableList != null && !didCallTableList.isEmpty()) {
                for (String currDIDCallTable : didCallTableList) {
                    // The query has no GROUP BY, so each table yields exactly one aggregate row.
                    // The SUMs are SQL NULL when no row matches, and the JDBC getters read NULL as
                    // 0, so an empty month adds nothing. The actual duration divides the
                    // millisecond timestamp difference by 1000.
                    String sql = "SELECT SUM(dcdBuyerBilledDuration) totalBuyerBilledDuration, SUM(dcdBuyerCost) buyerCost, " + "SUM(dcdSupplierBilledDuration)  totalSupplierBilledDuration, SUM(dcdSupplierCost) supplierCost, "
                            + "SUM(dcdDisconnectTime - dcdConnectTime)/1000 actualDurationInSec, SUM(dcdBuyerTotalCost) buyerTotalCost, SUM(dcdQueuedDuration) queuedDuration, SUM(dcdResponseDuration) responseDuration, " + "COUNT(*) totalCalls, "
                            + "SUM(CASE WHEN dcdIsCompleted = 1  THEN 1 ELSE 0 END)  as successfulCalls, "
                            + "SUM(CASE WHEN dcdConnectTime < dcdDisconnectTime THEN 1 ELSE 0 END) AS didSuccessfulCalls " + "FROM " + currDIDCallTable + conditionStr;
                    log.debug("SQL: {}", sql);
                    // A new statement is created for every table and closed at the end of each
                    // iteration. The variable still points to the last one for the finally block.
                    statement = successfulConnection.createStatement();
                    ResultSet resultSet = statement.executeQuery(sql);
                    if (resultSet.next()) {
                        // Each total is read back and added to, so the order of the tables does
                        // not change the result. Durations are read as int and costs as double.
                        summaryDTO.setDidBuyerBilledDuration(summaryDTO.getDidBuyerBilledDuration() + resultSet.getInt("totalBuyerBilledDuration"));
                        summaryDTO.setDidBuyerCost(summaryDTO.getDidBuyerCost() + resultSet.getDouble("buyerCost"));
                        summaryDTO.setTotalBuyerCost(summaryDTO.getTotalBuyerCost() + resultSet.getDouble("buyerTotalCost"));
                        summaryDTO.setDidSupplierBilledDuration(summaryDTO.getDidSupplierBilledDuration() + resultSet.getInt("totalSupplierBilledDuration"));
                        summaryDTO.setDidSupplierCost(summaryDTO.getDidSupplierCost() + resultSet.getDouble("supplierCost"));
                        
                        summaryDTO.setDidActualDurationInSec(summaryDTO.getDidActualDurationInSec() + resultSet.getInt("actualDurationInSec"));
                        summaryDTO.setQueuedDuration(summaryDTO.getQueuedDuration() + resultSet.getInt("queuedDuration"));
                        summaryDTO.setResponseDuration(summaryDTO.getResponseDuration() + resultSet.getInt("responseDuration"));
                        summaryDTO.setTotalCalls(summaryDTO.getTotalCalls() + resultSet.getInt("totalCalls"));
                        summaryDTO.setSuccessfulCalls(summaryDTO.getSuccessfulCalls() + resultSet.getInt("successfulCalls"));
                    }
                    resultSet.close();
                    statement.close();
                }
            } else {
                log.debug("didCallDetails table list not found");
            }
        } catch(Exception e) {
            log.error("Error in All Detailed Count ", e);
        } finally {
            // The connection goes back through DatabaseUtil together with the last statement.
            // Statements from earlier tables were already closed inside the loop.
            DatabaseUtil.closeDbRelatedSuccessfulConnection(successfulConnection, statement);
        }
    }
    
    /**
     * Escapes a value placed inside a single-quoted SQL string literal.
     */
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled and single quotes doubled, so the value O'Neil\ becomes
        // O''Neil\\ inside the quoted literal. The % and _ characters are left as they are, so in
        // a LIKE pattern they still match as wildcards.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Returns the WHERE clause text for a detail table, starting with a space so it can follow the
     * table name directly. It returns null when a country or trunk filter resolves to nothing, and
     * every caller treats null as an empty result. A positive firstDisconnectTime or
     * lastDisconnectTime turns the clause into one page before or after that time.
     */
    public static String getConditionStr(DIDReportRequestDTO reportForm, long fromDate, long toDate, long firstDisconnectTime, long lastDisconnectTime) {
        // BETWEEN includes both ends, so rows at exactly fromDate and at toDate are counted. The
        // range is applied to the disconnect time, not the connect time.
        StringBuilder conditionStr = new StringBuilder(" WHERE dcdDisconnectTime BETWEEN " + fromDate + " AND " + toDate + " AND dcdID > 0 ");
        // Call type 4 keeps only DID rows and 0 keeps every other call type. Any other value, such
        // as -1 for the combined in-out report, adds no call type filter.
        if (reportForm.getCallType() == 4) {
            //call type is did
            conditionStr.append(" AND dcdCallType = 4 ");
        } else if (reportForm.getCallType() == 0) {
            //call type is all incoming
            conditionStr.append(" AND dcdCallType != 4 ");
        }
        if (reportForm.getCountryID() > 0) {
            List<Long> didCoverageIDs = new ArrayList<>();
            // Every coverage of the country is turned into one IN list. A country with coverage
            // IDs 3 and 8 gives " AND dcdCoverageID IN ( 3,8 ) ".
            HashSet<DIDCoverageDTO> coverageByCountryId = DIDCoverageRepository.getInstance().getDidCoverageByCountryId(reportForm.getCountryID());
            if (coverageByCountryId == null || coverageByCountryId.isEmpty()) {
                log.debug("DID Country DTOs not found for vbCountry ID : {}. returning count zero from here", reportForm.getCountryID());
                return null;
            }
            for (DIDCoverageDTO didCoverageDTO : coverageByCountryId) {
                didCoverageIDs.add(didCoverageDTO.getId());
            }
            conditionStr.append(" AND dcdCoverageID IN ( ").append(StringUtils.join(didCoverageIDs, ",")).append(" ) ");
        }
        
        String trunkPrefix = reportForm.getTrunkName();
        // A null trunk name or "all" in any letter case counts as no name filter. The trunk lookup
        // then runs only when a trunk type above zero is also given.
        if (trunkPrefix == null || trunkPrefix.equalsIgnoreCase("all")) {
            trunkPrefix = "";
        }
        if (reportForm.getTrunkType() > 0 || !trunkPrefix.isEmpty()) {
            // The buyer account, name prefix and trunk type are all passed to one lookup. Its IDs
            // become the IN list, so the trunk filter narrows the report to that buyer's matching
            // trunks.
            ArrayList<DIDTrunkDTO> trunkList = DIDTrunkRepository.getInstance().getDIDTrunksByAccountIDOrPrefixOrType(reportForm.getDidBuyerAccountID(), trunkPrefix, reportForm.getTrunkType());
            if (trunkList == null || trunkList.isEmpty()) {
                log.debug("trunkList not found for buyer account ID: {}, trunk type: {}, trunk name prefix: {}. returning count zero from here", reportForm.getDidBuyerAccountID(), reportForm.getTrunkType(), trunkPrefix);
                return null;
            }
            //append trunk id to the list
            // abs value because on rate page, they are showed as negative in the trunk list
            List<Long> trunkListIDs = new ArrayList<>();
            for(DIDTrunkDTO trunkDTO : trunkList) {
                // A trunk stored as -5 is therefore matched as 5 in the call rows.
                trunkListIDs.add(Math.abs(trunkDTO.getId()));
            }
            conditionStr.append(" AND dcdTrunkID IN (").append(StringUtils.join(trunkListIDs, ",")).append(") ");
        }
        
        
        // Account filters are added only for positive IDs; zero or a negative value means every
        // account.
        if (reportForm.getDidBuyerAccountID() > 0) {
            conditionStr.append(" AND dcdBuyerAccountID = ").append(reportForm.getDidBuyerAccountID());
        }
        if (reportForm.getDidSupplierAccountID() > 0) {
            conditionStr.append(" AND dcdSupplierAccountID = ").append(reportForm.getDidSupplierAccountID());
        }
        if (reportForm.getNumberType() > 0) {
            conditionStr.append(" AND dcdNumberType = ").append(reportForm.getNumberType());
        }
        
        // The DID number, IRN number and caller ID filters are prefix matches. "123" matches
        // "12345", and an empty value or "all" skips the filter. Only the caller ID is trimmed
        // before matching.
        if (reportForm.getDidNumber() != null && !reportForm.getDidNumber().isEmpty() && !reportForm.getDidNumber().equalsIgnoreCase("all")) {
            conditionStr.append(" AND dcdDidNumber like '").append(escapeSqlLiteral(reportForm.getDidNumber())).append("%'");
        }
        
        if (reportForm.getIrnNumber() != null && !reportForm.getIrnNumber().isEmpty() && !reportForm.getIrnNumber().equalsIgnoreCase("all")) {
            conditionStr.append(" AND dcdIRNNumber like '").append(escapeSqlLiteral(reportForm.getIrnNumber())).append("%'");
        }
        if (reportForm.getCallerID() != null && !reportForm.getCallerID().isEmpty() && !reportForm.getCallerID().equalsIgnoreCase("all")) {
            conditionStr.append(" AND dcdCallerID LIKE '").append(escapeSqlLiteral(reportForm.getCallerID().trim())).append("%'");
        }
        
        // Source IP and dialed number filters apply only when the call type is 4. For any other
        // call type these request fields are ignored.
        if (reportForm.getCallType() == 4) {
            if (reportForm.getSourceIP() != null && !reportForm.getSourceIP().isEmpty() && !reportForm.getSourceIP().equalsIgnoreCase("all")) {
                // INET_NTOA turns the stored numeric address back into dotted text before the
                // prefix match, so "10.0." matches every source in 10.0.x.x.
                conditionStr.append(" AND INET_NTOA(dcdSourceIP) Like '").append(escapeSqlLiteral(reportForm.getSourceIP().trim())).append("%'");
            }
            
            if (reportForm.getDialedNumber() != null && !reportForm.getDialedNumber().isEmpty() && !reportForm.getDialedNumber().equalsIgnoreCase("all")) {
                conditionStr.append(" AND dcdOutDialedNumber Like '").append(escapeSqlLiteral(reportForm.getDialedNumber().trim())).append("%'");
            }
        }
        
        // The status filter applies only to report type 1. Status 1 keeps completed calls, 2 keeps
        // calls that did not complete, and any other value keeps both.
        if (reportForm.getReportType() == 1) {
            if (reportForm.getStatus() == 1) {
                conditionStr.append(" AND dcdIsCompleted = 1");
            } else if (reportForm.getStatus() == 2) {
                conditionStr.append(" AND dcdIsCompleted = 0");
            }
        }
        
        // firstDisconnectTime takes precedence and fetches the page just before it, newest first.
        // With 50 records per page and a first time of 1,000,000 this appends " AND
        // dcdDisconnectTime < 1000000 ORDER BY dcdDisconnectTime DESC LIMIT 50". Because the
        // clause is appended to each monthly query, the limit applies per table.
        if (firstDisconnectTime > 0) {
            conditionStr.append(" AND dcdDisconnectTime < ").append(firstDisconnectTime).append(" ORDER BY dcdDisconnectTime DESC LIMIT ").append(reportForm.getRecordsPerPage());
        } else if (lastDisconnectTime > 0) {
            conditionStr.append(" AND dcdDisconnectTime > ").append(lastDisconnectTime).append(" ORDER BY dcdDisconnectTime ASC LIMIT ").append(reportForm.getRecordsPerPage());
        }
        return conditionStr.toString();
    }
    
    /**
     * Builds the WHERE clause for the summary tables, filtering on dcsFromTime. It returns null
     * when a country, number type or trunk filter resolves to nothing. Caller ID, IRN, source IP,
     * dialed number and status are not applied here, and the paging arguments are unused.
     */
    public static String getConditionSummaryStr(DIDReportRequestDTO reportForm, long fromDate, long toDate, long firstDisconnectTime, long lastDisconnectTime) {
        // The range applies to dcsFromTime, the start of each summary row's time slot, so one
        // summary row is included or excluded as a whole.
        StringBuilder conditionStr = new StringBuilder(" WHERE dcsFromTime BETWEEN ").append(fromDate).append(" AND ").append(toDate).append(" AND dcsID > 0 ");
        if (reportForm.getCallType() == 4) {
            conditionStr.append(" AND dcsCallType = 4 ");
        } else if (reportForm.getCallType() == 0) {
            conditionStr.append(" AND dcsCallType != 4 ");
        }
        // Country and number type coverage IDs are collected into this one list and appended once
        // at the end, so both filters end up in a single IN clause.
        List<Long> didCoverageIDs = new ArrayList<>();
        
        if (reportForm.getCountryID() > 0) {
            HashSet<DIDCoverageDTO> coverageByCountryId = DIDCoverageRepository.getInstance().getDidCoverageByCountryId(reportForm.getCountryID());
            
            if (coverageByCountryId == null || coverageByCountryId.isEmpty()) {
                log.debug("DID Country DTOs not found for vbCountry ID : {}. returning count zero from here", reportForm.getCountryID());
                return null;
            }
            
            for (DIDCoverageDTO didCoverageDTO : coverageByCountryId) {
                didCoverageIDs.add(didCoverageDTO.getId());
            }
        }
        
        String trunkPrefix = reportForm.getTrunkName();
        // Trunk handling matches getConditionStr: a null name or "all" means no name filter, and a
        // lookup that finds no trunks returns null.
        if (trunkPrefix == null || trunkPrefix.equalsIgnoreCase("all")) {
            trunkPrefix = "";
        }
        if (reportForm.getTrunkType() > 0 || !trunkPrefix.isEmpty()) {
            ArrayList<DIDTrunkDTO> trunkList = DIDTrunkRepository.getInstance().getDIDTrunksByAccountIDOrPrefixOrType(reportForm.getDidBuyerAccountID(), trunkPrefix, reportForm.getTrunkType());
            if (trunkList == null || trunkList.isEmpty()) {
                log.debug("trunkList not found for buyer account ID: {}, trunk type: {}, trunk name prefix: {}. returning count zero from here", reportForm.getDidBuyerAccountID(), reportForm.getTrunkType(), trunkPrefix);
                return null;
            }
            //append trunk id to the list
            List<Long> trunkListIDs = new ArrayList<>();
            for (DIDTrunkDTO trunkDTO : trunkList) {
                // abs value because on rate page, they are showed as negative in the trunk list
                trunkListIDs.add(Math.abs(trunkDTO.getId()));
            }
            conditionStr.append(" AND dcsTrunkID IN (").append(StringUtils.join(trunkListIDs, ",")).append(") ");
        }
        
        if (reportForm.getDidBuyerAccountID() > 0) {
            conditionStr.append(" AND dcsBuyerAccountID = ").append(reportForm.getDidBuyerAccountID());
        }
        if (reportForm.getDidSupplierAccountID() > 0) {
            conditionStr.append(" AND dcsSupplierAccountID = ").append(reportForm.getDidSupplierAccountID());
        }
        if (reportForm.getNumberType() > 0) {
            DIDCoverageRepository didCoverageRepository = DIDCoverageRepository.getInstance();
            // With a country filter too, only the country's coverage IDs of this number type are
            // kept, so a row must match both; with none left, no row can match. The summary table
            // is filtered through coverage because this query has no number type column of its own.
            List<Long> numberTypeCoverageIDs = didCoverageRepository.getDidCoverageByNumberType(reportForm.getNumberType()).stream()
                    .map(DIDCoverageDTO::getId)
                    .collect(Collectors.toList());
            if (reportForm.getCountryID() > 0) {
                didCoverageIDs.retainAll(numberTypeCoverageIDs);
            } else {
                // Without a country filter, the number type's coverage IDs alone form the list.
                // IDs 4 and 9 give " AND dcsCoverageID IN ( 4,9 ) " below.
                didCoverageIDs.addAll(numberTypeCoverageIDs);
            }
            if (didCoverageIDs.isEmpty()) {
                return null;
            }
        }
        
        if (reportForm.getDidNumber() != null && !reportForm.getDidNumber().isEmpty() && !reportForm.getDidNumber().equalsIgnoreCase("all")) {
            // A prefix match on the summary table's DID number column, with the same "all" and
            // empty rules as the details clause.
            conditionStr.append(" AND dcsDIDNumber like '").append(escapeSqlLiteral(reportForm.getDidNumber())).append("%'");
        }
        
        // The list can be empty here only when neither a country nor a number type filter was
        // requested, since an empty result from either has already returned null.
        if (!didCoverageIDs.isEmpty()) {
            conditionStr.append(" AND dcsCoverageID IN ( ").append(StringUtils.join(didCoverageIDs, ",")).append(" ) ");
        }
        return conditionStr.toString();
    }
    
    /**
     * Returns one DTO per matching call. Date parse errors are thrown, while any later error is
     * logged and the rows collected so far are returned. A null WHERE clause returns an empty list
     * without opening a connection.
     */
    @Override
    public List<DIDReportDTO> getDetailedReport(DIDReportRequestDTO reportForm, long firstDisconnectTime, long lastDisconnectTime) throws Exception {
        List<DIDReportDTO> data = new ArrayList<DIDReportDTO>();
        HashSet<Long> detailsIDHashSet = null;
        Connection successfulConnection = null;
        Connection failedConnection = null;
        Statement statement = null;
        
        long fromDate = sdf.get().parse(reportForm.getFromDate()).getTime();
        long toDate = sdf.get().parse(reportForm.getToDate()).getTime() + 999;
        
        try {
            String conditionStr = getConditionStr(reportForm, fromDate, toDate, firstDisconnectTime, lastDisconnectTime);
            
            if (conditionStr == null || conditionStr.isEmpty()) {
                return data;
            }
            successfulConnection = DBManagerSuccessful.getInstance().getConnection();
            // For a child account, the helper receives an empty ID set along with both
            // connections. Rows whose dcdID it did not put into that set are skipped below, and
            // the failed-connection pool is opened only in this case.
            if (reportForm.getChildAccountID() > 0) {
                detailsIDHashSet = new HashSet<>();
                failedConnection = DBManagerFailed.getInstance().getConnection();
                voiceCdrHelper.readVoiceCDRData(reportForm, fromDate, toDate, successfulConnection, detailsIDHashSet, failedConnection);
            }
            List<String> didCallTableList = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, successfulConnection.createStatement(), baseTable);
            
            if (didCallTableList != null && !didCallTableList.isEmpty()) {
                log.debug("didCallTableList size : {}", didCallTableList.size());
                for (String currDIDCallTable : didCallTableList) {
                    // The column list must include every column that setDataToDetailsReportDTO and
                    // its helpers read by name. Removing one makes the row mapping throw
                    // SQLException, which ends the whole report in the catch block.
                    String sql = "SELECT dcdID, dcdDidNumber, dcdIRNNumber, dcdNumberType, dcdCoverageID, dcdFeatureMask, dcdTrunkID, dcdSourceIP,"
                            + "dcdSourcePort, dcdCallerID, dcdBuyerAccountID, dcdBuyerRateID, dcdBuyerBilledDuration, dcdBuyerCost, dcdBuyerTotalCost, "
                            + "dcdSupplierAccountID, dcdSupplierRateID, dcdSupplierCost, dcdCallSetUpTime, dcdConnectTime, dcdDisconnectTime, "
                            + "dcdSupplierBilledDuration, dcdCallType, dcdOutPrefix, dcdOutDialedNumber, dcdIsCompleted,  dcdDestinationIP, "
                            + "dcdDestinationPort, dcdDisconnectCauseCode  FROM " + currDIDCallTable + conditionStr;
                    log.debug("sql: {}", sql);
                    statement = successfulConnection.createStatement();
                    ResultSet resultSet = statement.executeQuery(sql);
                    while (resultSet.next()) {
                        // The null check on the set matters only for consistency, since the set is
                        // created whenever a child account ID is positive.
                        if (reportForm.getChildAccountID() > 0 && detailsIDHashSet != null && !detailsIDHashSet.contains(resultSet.getLong("dcdID"))) {
                            continue;
                        }
                        DIDReportDTO dto = new DIDReportDTO();
                        setDataToDetailsReportDTO(resultSet, dto, reportForm.isFromApi());
                        data.add(dto);
                    }
                    resultSet.close();
                    statement.close();
                }
                
                // Rows arrive table by table, and within a table they arrive in the query's order,
                // so the merged list is sorted by disconnect time ascending and reversed only for
                // descending output. Times 300, 100 and 200 become 100, 200, 300, or 300, 200, 100
                // when isDescOrder is set.
                data.sort(Comparator.comparingLong(DIDReportDTO::getDisconnectTime));
                
                if (reportForm.isDescOrder()) {
                    Collections.reverse(data);
                }
            } else {
                log.debug("didCallDetails table list not found");
            }
        } catch(Exception e) {
            log.error("Error in Detailed Report ", e);
        } finally {
            // Both pools get their connection back. The failed connection is null unless a child
            // account was requested.
            DatabaseUtil.closeDbRelatedSuccessfulConnection(successfulConnection, statement);
            DatabaseUtil.closeDbRelatedFailedConnection(failedConnection, statement);
        }
        return data;
    }
    
    /**
     * Sets the data to details report dto.
     *
     * @param resultSet   the result set
     * @param dto         the dto
     * @param isFromAPI
     * @throws SQLException the exception
     */
    private void setDataToDetailsReportDTO(ResultSet resultSet, DIDReportDTO dto, boolean isFromAPI) throws SQLException {
        dto.setCallDetailedID(resultSet.getString("dcdID"));
        dto.setCallType(resultSet.getInt("dcdCallType"));
        dto.setDidNumber(resultSet.getString("dcdDidNumber"));
        dto.setIrnNumber(resultSet.getString("dcdIRNNumber"));
        dto.setNumberType(resultSet.getInt("dcdNumberType"));
        // Only positive number types are looked up in DIDNumberType; zero or a negative value
        // gives an empty name.
        dto.setNumberTypeName(dto.getNumberType() > 0 ? DIDNumberType.fromValue(dto.getNumberType()).displayStr : "");
        dto.setFeatureMask(resultSet.getInt("dcdFeatureMask"));
        
        //set did country data
        setDIDCountryData(dto, resultSet);
        
        //set trunk data
        setTrunkData(dto, resultSet);
        
        //source ip
        dto.setSourceIPNumber(resultSet.getLong("dcdSourceIP"));
        // An address of 0 gives an empty string; any positive value is converted from its numeric
        // form to dotted text by IPConvert. The destination address below follows the same rule.
        dto.setSourceIP(dto.getSourceIPNumber() > 0 ? IPConvert.longToString(dto.getSourceIPNumber()) : "");
        dto.setSourcePort(resultSet.getInt("dcdSourcePort"));
        
        //destination ip
        dto.setDestIPNumber(resultSet.getLong("dcdDestinationIP"));
        dto.setDestIP(dto.getDestIPNumber() > 0 ? IPConvert.longToString(dto.getDestIPNumber()) : "");
        
        dto.setDestPort(resultSet.getInt("dcdDestinationPort"));
        dto.setCallerID(resultSet.getString("dcdCallerID"));
        
        //set buyer data
        setBuyerData(resultSet, dto);
        
        // if request comes from API, do not send supplier information at all
        if (!isFromAPI) {
            setSupplierData(resultSet, dto);
        }
        dto.setOutboundPrefix(resultSet.getString("dcdOutPrefix"));
        dto.setOutDialedNumber(resultSet.getString("dcdOutDialedNumber"));
        // The incoming source type reuses the raw dcdCallType value, and CallSourceType maps it to
        // a display name.
        dto.setIncomingSourceType(resultSet.getInt("dcdCallType"));
        dto.setIncomingSourceName(CallSourceType.fromValue(dto.getIncomingSourceType()).name);
        dto.setCallSetUpTime(resultSet.getLong("dcdCallSetUpTime"));
        
        long connectTime = resultSet.getLong("dcdConnectTime");
        dto.setConnectTime(connectTime);
        // Each timestamp is kept as epoch milliseconds and also formatted three ways by
        // TimeConverter: date and time, date only, and 24-hour time only.
        dto.setConnectTimeStr(TimeConverter.getDateString_dd_MON_yy_HH_mm_ss(connectTime));
        dto.setConnectTimeDate(TimeConverter.getDateString_dd_MON_yy(connectTime));
        dto.setConnectTime24hStr(TimeConverter.getTimeString_HH_mm_ss(connectTime));
        
        long disconnectTime = resultSet.getLong("dcdDisconnectTime");
        dto.setDisconnectTime(disconnectTime);
        dto.setDisconnectTimeStr(TimeConverter.getDateString_dd_MON_yy_HH_mm_ss(disconnectTime));
        dto.setDisconnectTimeDate(TimeConverter.getDateString_dd_MON_yy(disconnectTime));
        dto.setDisconnectTime24hStr(TimeConverter.getTimeString_HH_mm_ss(disconnectTime));
        
        boolean dcdIsCompleted = resultSet.getBoolean("dcdIsCompleted");
        long adjustmentCeilFloor = RepoUtils.getAdjustmentForCeilFloor();
        // Duration is (disconnect - connect + adjustment) / 1000 with long division, which
        // truncates. Connect 1,000 and disconnect 62,500 give 61 s with no adjustment, and 62 s if
        // the adjustment is 500.
        dto.setActualDuration((dto.getDisconnectTime() - dto.getConnectTime() + adjustmentCeilFloor) / 1000);
        // Status and second-leg status are both 1 for a completed call and 2 otherwise; there is
        // no third value.
        dto.setStatus((dcdIsCompleted ? 1 : 2));
        dto.setSecondLegStatus((dcdIsCompleted ? 1 : 2));
        dto.setDisconnectCauseCode(resultSet.getInt("dcdDisconnectCauseCode"));
        dto.setDisconnectCauseCodeText(DisconnectCodeRepository.getInstance().getDisconnectCauseTextByCode(dto.getDisconnectCauseCode()));
    }
    
    /**
     * Sets the supplier data.
     *
     * @param resultSet the result set
     * @param dto       the dto
     * @throws SQLException the exception
     */
    
    private void setSupplierData(ResultSet resultSet, DIDReportDTO dto) throws SQLException {
        dto.setSupplierAccountID(resultSet.getLong("dcdSupplierAccountID"));
        
        //supplier company and currency name
        ClientInfoDTO supplierClientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(dto.getSupplierAccountID());
        dto.setSupplierCompany((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCompanyName() : "");
        // With no client record, company and currency name are empty and the currency ID is -1.
        dto.setSupplierCurrencyID((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCurrencyID() : -1);
        dto.setSupplierCurrencyName((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCurrencyName() : "");
        
        dto.setSupplierRateID(resultSet.getLong("dcdSupplierRateID"));
        
        if (dto.getCallType() == 4) {
            // OUT CALL
            double supplierRate = 0.0;
            RateDTO supplierRateDto = RateRepository.getInstance().getRate(dto.getSupplierRateID());
            if (supplierRateDto != null) {
                supplierRate = supplierRateDto.getFlatRate();
                dto.setSupplierFirstInterval(supplierRateDto.getFirstInterval());
                dto.setSupplierIncInterval(supplierRateDto.getIncrementInterval());
            }
            dto.setSupplierRate(supplierRate);
        } else {
            //INCOMING CALL
            DIDInboundRateDTO supplierInboundRate = DIDInboundRateRepository.getInstance().getDIDInboundRateByID(dto.getSupplierRateID());
            double supplierRate = 0.0;
            if (supplierInboundRate != null) {
                switch (dto.getCallType()) {
                case 2:
                    //fixed
                    supplierRate = supplierInboundRate.getFixedRPM();
                    break;
                case 3:
                    //payphone
                    supplierRate = supplierInboundRate.getPayphoneRPM();
                    break;
                default:
                    //mobile
                    supplierRate = supplierInboundRate.getMobileRPM();
                    break;
                }
                dto.setSupplierFirstInterval(supplierInboundRate.getFirstInterval());
                dto.setSupplierIncInterval(supplierInboundRate.getIncrementInterval());
            }
            dto.setSupplierRate(supplierRate);
        }
        
        // The stored cost passes through DisplayFormat's default decimal cut-off before it is set,
        // so the DTO holds the display precision rather than the raw database value.
        dto.setSupplierCost(DisplayFormat.getDefaultCutOffDecimalDouble(resultSet.getDouble("dcdSupplierCost")));
        dto.setSupplierBilledDuration(resultSet.getLong("dcdSupplierBilledDuration"));
    }
    
    /**
     * Sets the buyer data.
     *
     * @param resultSet the result set
     * @param dto       the dto
     * @throws SQLException the exception
     */
    private void setBuyerData(ResultSet resultSet, DIDReportDTO dto) throws SQLException {
        dto.setBuyerAccountID(resultSet.getLong("dcdBuyerAccountID"));
        
        //buyer company and currency name
        ClientInfoDTO buyerClientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(dto.getBuyerAccountID());
        dto.setBuyerCompany((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCompanyName() : "");
        dto.setBuyerCurrencyID((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCurrencyID() : -1);
        dto.setBuyerCurrencyName((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCurrencyName() : "");
        
        dto.setBuyerRateID(resultSet.getLong("dcdBuyerRateID"));
        
        if (dto.getCallType() == 4) {
            //OUT CALL
            double buyerRate = 0.0;
            RateDTO orgRateDTO = RateRepository.getInstance().getRate(dto.getBuyerRateID());
            if (orgRateDTO != null) {
                buyerRate = orgRateDTO.getFlatRate();
                dto.setBuyerFirstInterval(orgRateDTO.getFirstInterval());
                dto.setBuyerIncInterval(orgRateDTO.getIncrementInterval());
            }
            dto.setBuyerRate(buyerRate);
        } else {
            //INCOMING CALL
            double inboundRate = 0.0;
            DIDInboundRateDTO orgInboundRate = DIDInboundRateRepository.getInstance().getDIDInboundRateByID(dto.getBuyerRateID());
            if (orgInboundRate != null) {
                switch (dto.getCallType()) {
                case 2:
                    //fixed
                    inboundRate = orgInboundRate.getFixedRPM();
                    break;
                case 3:
                    //payphone
                    inboundRate = orgInboundRate.getPayphoneRPM();
                    break;
                default:
                    //mobile
                    inboundRate = orgInboundRate.getMobileRPM();
                    break;
                }
                dto.setBuyerFirstInterval(orgInboundRate.getFirstInterval());
                dto.setBuyerIncInterval(orgInboundRate.getIncrementInterval());
            }
            dto.setBuyerRate(inboundRate);
        }
        
        dto.setBuyerBilledDuration(resultSet.getLong("dcdBuyerBilledDuration"));
        dto.setBuyerCost(DisplayFormat.getDefaultCutOffDecimalDouble(resultSet.getDouble("dcdBuyerCost")));
        dto.setTotalBuyerCost(DisplayFormat.getDefaultCutOffDecimalDouble(resultSet.getDouble("dcdBuyerTotalCost")));
    }
    
    /**
     * Sets the did country data.
     *
     * @param dto the dto
     * @param resultSet the result set
     * @throws SQLException the exception
     */
    private void setDIDCountryData(DIDReportDTO dto, ResultSet resultSet) throws SQLException {
        dto.setDidCoverageID(resultSet.getLong("dcdCoverageID"));
        DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(dto.getDidCoverageID());
        if (didCoverageDTO == null) {
            didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(-dto.getDidCoverageID());
        }
        if (didCoverageDTO != null) {
            if (didCoverageDTO.getCountryID() > 0) {
                dto.setCountryID(didCoverageDTO.getCountryID());
            }
            if (didCoverageDTO.getCountryName() != null) {
                dto.setCountryName(didCoverageDTO.getCountryName());
            }
        } else {
            dto.setCountryID(-1L);
            dto.setCountryName("");
        }
    }
    
    /**
     * Sets the trunk data.
     *
     * @param dto the dto
     * @param resultSet the result set
     * @throws SQLException the exception
     */
    private void setTrunkData(DIDReportDTO dto, ResultSet resultSet) throws SQLException {
        dto.setTrunkID(resultSet.getLong("dcdTrunkID"));
        DIDTrunkDTO trunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(dto.getTrunkID());
        if (trunkDTO == null) {
            trunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(-dto.getTrunkID());
        }
        if (trunkDTO != null) {
            dto.setTrunkType(trunkDTO.getTrunkType());
            dto.setTrunkName(trunkDTO.getTrunkName());
            dto.setTrunkTypeName(TrunkType.fromValue(dto.getTrunkType()).displayStr);
        } else {
            dto.setTrunkType(-1);
            dto.setTrunkName("");
            dto.setTrunkTypeName("N/A");
        }
    }
    
    /**
     * Builds grouped rows in four steps: pre-fill one row per day when grouping by date, clamp the
     * range to now, read the summary tables up to a cut-off, then read the detail tables for the
     * remaining tail. Both reads share summaryMap, so a key seen in both sources becomes one row.
     * Errors, including date parse errors here, are logged and the rows built so far are returned.
     */
    @Override
    public List<DIDReportDTO> getSummaryReport(DIDReportRequestDTO reportForm) {
        List<DIDReportDTO> data = new ArrayList<DIDReportDTO>();
        HashMap<String, DIDReportDTO> summaryMap = new HashMap<String, DIDReportDTO>();
        HashSet<Long> detailsIDHashSet = null;
        Connection successful = null;
        Connection failedConnection = null;
        Statement statement = null;
        TimeFormatter timeFormatter = new TimeFormatter();

        try {
            long fromDate = sdf.get().parse(reportForm.getFromDate()).getTime();
            long toDate = sdf.get().parse(reportForm.getToDate()).getTime() + 999;
            
            if (reportForm.isGroupByDate()) {
                
                // Whole days between the bounds plus one gives the number of day rows. With a from
                // time at midnight and a to time at 23:59:59.999 on the next day, the difference
                // is 172,799,999 ms, which is 1 whole day, so 2 rows are created.
                long timeDiff = Math.abs(toDate - fromDate);
                int days = (int) TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS) + 1;
                for (int i = 0; i < days; i++) {
                    // Row i is labelled with the date of fromDate + i days in dd/MM/yy. This
                    // position is the index the two read methods later compute from
                    // start_of_day_ms, so the pre-fill must happen before either read.
                    long time = fromDate + (i * ReportConstants.MILLIS_IN_A_DAY);
                    String date = timeFormatter.getFormattedTime(time, "dd/MM/yy");
                    DIDReportDTO dto = new DIDReportDTO();
                    dto.setDate(date);
                    data.add(i, dto);
                }
            }
            
            long currentTimeMillis = System.currentTimeMillis();
            long fromDateSummary = sdf.get().parse(reportForm.getFromDate()).getTime();
            long toDateSummary = sdf.get().parse(reportForm.getToDate()).getTime() + 999;
            // A range ending in the future is cut to now for both the summary and the details
            // bound, so toDate is changed here as well.
            if (toDateSummary > currentTimeMillis) {
                toDateSummary = currentTimeMillis;
                toDate = currentTimeMillis;
            }
            // The summary end is then passed through TimeConverter together with now. Whatever it
            // returns bounds the summary query and, through the +1 below, the start of the detail
            // query.
            toDateSummary = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toDateSummary, currentTimeMillis);
            
            successful = DBManagerSuccessful.getInstance().getConnection();
            failedConnection = DBManagerFailed.getInstance().getConnection();
            // The child-account ID set is built once for the whole report over the clamped details
            // range and is passed to both reads.
            if (reportForm.getChildAccountID() > 0) {
                detailsIDHashSet = new HashSet<>();
                voiceCdrHelper.readVoiceCDRData(reportForm, fromDate, toDate, successful, detailsIDHashSet, failedConnection);
            }
            
            // An empty or inverted summary window skips the summary tables entirely, and the whole
            // range is then read from the detail tables.
            if (toDateSummary > fromDateSummary) {
                getDataFromSummaryTable(reportForm, fromDateSummary, toDateSummary, timeFormatter, data, successful, failedConnection, detailsIDHashSet, summaryMap);
            }
            
            // The details table starts 1 ms after the summary window ends, so no millisecond is
            // read from both sources, and never before the report's from time. For example,
            // toDateSummary 1,000,000 gives a details range starting at 1,000,001.
            fromDate = Math.max(fromDate, toDateSummary + 1);
            if (toDate > fromDate) {
                getDataFromDetailsTable(reportForm, fromDate, toDate, timeFormatter, data, successful, failedConnection, detailsIDHashSet, summaryMap);
            }
            
            Comparator<DIDReportDTO> customComparator;
            // Without date grouping, rows are ordered by buyer company, and also by DID number
            // when grouping by DID. With date grouping the list keeps its day order from the
            // pre-fill.
            if (reportForm.isGroupByDIDNum()) {
                customComparator = Comparator
                        .comparing(DIDReportDTO::getBuyerCompany)
                        .thenComparing(DIDReportDTO::getDidNumber);
            } else {
                customComparator = Comparator.comparing(DIDReportDTO::getBuyerCompany);
            }
            if (!reportForm.isGroupByDate()) {
                data.sort(customComparator);
            }
            
        } catch(Exception e) {
            log.error("Error in Summary Report ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(successful, statement);
            DatabaseUtil.closeDbRelatedFailedConnection(failedConnection, statement);
        }
        
        return data;
    }
    
    /**
     * Runs a GROUP BY query on each detail table in range and merges every result row into
     * summaryMap under its key. Rows of different monthly tables with the same key are therefore
     * summed into one DTO. An SQL or date parse error logs and returns, leaving the rows merged so
     * far in place.
     */
    private void getDataFromDetailsTable(DIDReportRequestDTO reportForm, long fromDate, long toDate, TimeFormatter timeFormatter, List<DIDReportDTO> data, Connection successful, Connection failedConnection, HashSet<Long> detailsIDHashSet, HashMap<String, DIDReportDTO> summaryMap) {
        Statement statement = null;
        String conditionStr = getConditionStr(reportForm, fromDate, toDate, 0, 0);
        if (conditionStr == null || conditionStr.isEmpty()){
            return;
        }
        List<String> didCallTableList = null;
        
        try {
            // A null WHERE clause or no existing table means the tail adds nothing, and the list
            // keeps whatever the summary read produced.
            didCallTableList = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, successful.createStatement(), baseTable);
        } catch (SQLException e) {
            log.error("Exception: ", e);
            return;
        }
        if (didCallTableList == null || didCallTableList.isEmpty()) {
            log.debug("didCallDetails table list not found");
            return;
        }
        log.debug("didCallTableList size : {}", didCallTableList.size());

        StringBuilder selectedColumns = new StringBuilder();
        StringBuilder groupByColumns = new StringBuilder();
        // The SELECT and GROUP BY text is built once from the request and reused for every table.
        setSelectAndGroupByColumns(reportForm, selectedColumns, groupByColumns);
        
        for (String currDIDCallTable : didCallTableList) {
            String sql = selectedColumns +  " FROM " + currDIDCallTable + conditionStr + groupByColumns;
            log.debug("sql: {}", sql);
            
            try {
                statement = successful.createStatement();
                
                ResultSet resultSet = statement.executeQuery(sql);
                
                // These builders are filled by getSummaryKey, read back by
                // setDataToSummaryReportDTO, and reset after each row. numberType and trunkType
                // start at "0" for the same parse reason given further down.
                StringBuilder numberType = new StringBuilder("0");
                StringBuilder trunkType = new StringBuilder("0");
                StringBuilder countryName = new StringBuilder();
                StringBuilder didNumber = new StringBuilder();
                long buyerAccountID = 0, supplierAccountID = 0, startOfDayMs = 0;
                while (resultSet.next()) {
                    // With a child account the query also groups by dcdID, so each row is a single
                    // call and can be checked against the helper's ID set.
                    if (reportForm.getChildAccountID() > 0 && detailsIDHashSet != null && !detailsIDHashSet.contains(resultSet.getLong("dcdID"))) {
                        continue;
                    }
                    String key;
                    if (reportForm.isGroupByDate()) {
                        startOfDayMs = resultSet.getLong("start_of_day_ms");
                        // The key uses the same dd/MM/yy format as the labels pre-filled in
                        // getSummaryReport, so a day read from the summary tables and from the
                        // detail tables maps to the same entry in summaryMap.
                        key = timeFormatter.getFormattedTime(startOfDayMs, "dd/MM/yy");
                    } else {
                        
                        buyerAccountID = resultSet.getLong("dcdBuyerAccountID");
                        // Supplier is reset to 0 on each row so an API request never carries a
                        // supplier over from an earlier row; getSummaryKey also leaves it out of
                        // the key for API requests.
                        supplierAccountID = 0;
                        if (!reportForm.isFromApi()) {
                           supplierAccountID = resultSet.getLong("dcdSupplierAccountID"); 
                        }
                        
                        key = getSummaryKey(reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber);
                    }
                    
                    DIDReportDTO summaryDTO = summaryMap.get(key);
                    
                    // With date grouping, a new key reuses the pre-filled DTO without
                    // initialization, so only its sums change and its date label stays. Otherwise
                    // a new DTO is initialized with the grouping fields and appended to the list.
                    if (summaryDTO == null) {
                        if (reportForm.isGroupByDate()) {
                            long diff = startOfDayMs - sdf.get().parse(reportForm.getFromDate()).getTime();
                            // The list position is the number of whole days from the report's
                            // from date, not the tail's start, truncated toward zero. For example,
                            // a startOfDayMs 172,800,000 ms after it gives index 2. It is used only the
                            // first time a date key is seen; after that the DTO comes from
                            // summaryMap.
                            int index = (int) (diff / ReportConstants.MILLIS_IN_A_DAY);
                            summaryDTO = data.get(index);
                            setDataToSummaryReportDTO(false, reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber, summaryDTO, reportForm.isFromApi());
                        } else {
                            summaryDTO = new DIDReportDTO();
                            setDataToSummaryReportDTO(true, reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber, summaryDTO, reportForm.isFromApi());
                            data.add(summaryDTO);
                        }
                        summaryMap.put(key, summaryDTO);
                    } else {
                        // A key already in summaryMap, from this table, an earlier table or the
                        // summary read, only has this row's sums added to it.
                        setDataToSummaryReportDTO(false, reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber, summaryDTO, reportForm.isFromApi());
                    }
                    // numberType and trunkType go back to "0" rather than empty because
                    // setDataToSummaryReportDTO runs Integer.parseInt on them, which throws
                    // NumberFormatException on a cleared builder. countryName and didNumber must
                    // be cleared here because getSummaryKey appends to them without clearing
                    // first.
                    numberType.setLength(0);
                    numberType.append(0);
                    trunkType.setLength(0);
                    trunkType.append(0);
                    countryName.setLength(0);
                    didNumber.setLength(0);
                }
                resultSet.close();
                statement.close();
            } catch (SQLException | java.text.ParseException e) {
                log.error("Exception: ", e);
                return;
            }
        }
    }
    
    /**
     * Mirrors getDataFromDetailsTable on the summary tables, using getConditionSummaryStr, the
     * summary column builder and the summary key, and merging into the same summaryMap. It must
     * run before the details read for the same report, because the details read continues the sums
     * it starts.
     */
    private void getDataFromSummaryTable(DIDReportRequestDTO reportForm, long fromDate, long toDate, TimeFormatter timeFormatter, List<DIDReportDTO> data, Connection successful, Connection failedConnection, HashSet<Long> detailsIDHashSet, HashMap<String, DIDReportDTO> summaryMap) {
        Statement statement = null;
        String conditionStr = getConditionSummaryStr(reportForm, fromDate, toDate, 0, 0);
        if (conditionStr == null || conditionStr.isEmpty()) {
            return;
        }
        List<String> didCallTableList = null;
        
        try {
            // The same rolling strategy lists the summary tables, which are keyed by the
            // baseTableSummary name.
            didCallTableList = ReportConstants.tableRollingStrategyMonthly.getExistingTables(fromDate, toDate, successful.createStatement(), baseTableSummary);
        } catch (SQLException e) {
            log.error("Exception: ", e);
            return;
        }
        if (didCallTableList == null || didCallTableList.isEmpty()) {
            log.debug("didCallDetails table list not found");
            return;
        }
        log.debug("didCallTableList size : {}", didCallTableList.size());
        
        StringBuilder selectedColumns = new StringBuilder();
        StringBuilder groupByColumns = new StringBuilder();
        // The summary SELECT groups on coverage for both country and number type, since the
        // summary key derives the number type from coverage.
        setSelectAndGroupByColumnsSummary(reportForm, selectedColumns, groupByColumns);
        
        for (String currDIDCallTable : didCallTableList) {
            String sql = selectedColumns +  " FROM " + currDIDCallTable + conditionStr + groupByColumns;
            log.debug("sql: {}", sql);
            
            try {
                statement = successful.createStatement();
                
                ResultSet resultSet = statement.executeQuery(sql);
                
                StringBuilder numberType = new StringBuilder("0");
                StringBuilder trunkType = new StringBuilder("0");
                StringBuilder countryName = new StringBuilder();
                StringBuilder didNumber = new StringBuilder();
                long buyerAccountID = 0, supplierAccountID = 0, startOfDayMs = 0;
                while (resultSet.next()) {
                    String key;
                    if (reportForm.isGroupByDate()) {
                        startOfDayMs = resultSet.getLong("start_of_day_ms");
                        key = timeFormatter.getFormattedTime(startOfDayMs, "dd/MM/yy");
                    } else {
                        
                        buyerAccountID = resultSet.getLong("dcsBuyerAccountID");
                        supplierAccountID = 0;
                        if (!reportForm.isFromApi()) {
                            supplierAccountID = resultSet.getLong("dcsSupplierAccountID");
                        }

                        key = getSummaryKeyFromSummary(reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber);
                    }
                    
                    DIDReportDTO summaryDTO = summaryMap.get(key);
                    
                    if (summaryDTO == null) {
                        if (reportForm.isGroupByDate()) {
                            long diff = startOfDayMs - fromDate;
                            // fromDate here is the report's own from time, as passed by
                            // getSummaryReport, so a start_of_day_ms 86,400,000 ms after it gives
                            // index 1, the same row the details read would pick for that day.
                            int index = (int) (diff / ReportConstants.MILLIS_IN_A_DAY);
                            summaryDTO = data.get(index);
                            setDataToSummaryReportDTOFromSummary(false, reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber, summaryDTO, reportForm.isFromApi());
                        } else {
                            summaryDTO = new DIDReportDTO();
                            setDataToSummaryReportDTOFromSummary(true, reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber, summaryDTO, reportForm.isFromApi());
                            data.add(summaryDTO);
                        }
                        summaryMap.put(key, summaryDTO);
                    } else {
                        setDataToSummaryReportDTOFromSummary(false, reportForm, resultSet, buyerAccountID, supplierAccountID, numberType, trunkType, countryName, didNumber, summaryDTO, reportForm.isFromApi());
                    }
                    // The builders are reset for the same reasons as in getDataFromDetailsTable,
                    // because getSummaryKeyFromSummary also appends to them.
                    numberType.setLength(0);
                    numberType.append(0);
                    trunkType.setLength(0);
                    trunkType.append(0);
                    countryName.setLength(0);
                    didNumber.setLength(0);
                }
                resultSet.close();
                statement.close();
            } catch (SQLException e) {
                log.error("Exception: ", e);
                return;
            }
        }
    }
    
    /**
     * Builds the key in a fixed order: buyer, supplier unless the request is from the API, then
     * number type, DID number, country name, trunk type only for call type 0, and call type only
     * for -1, each when its grouping is on. For example, buyer 12, supplier 7, number type 3 and
     * DID 5551234 give "12;7;3;5551234". The builders are filled as a side effect for
     * setDataToSummaryReportDTO.
     */
    String getSummaryKey(DIDReportRequestDTO reportForm, ResultSet resultSet, long buyerAccountID, long supplierAccountID, StringBuilder numberType, StringBuilder trunkType, StringBuilder countryName, StringBuilder didNumber) throws SQLException {
        String key;
        key = String.valueOf(buyerAccountID);
        if (!reportForm.isFromApi()) {
            key += SEPARATOR + supplierAccountID;
        }
        if (reportForm.isGroupByNumberType()) {
            //number type
            numberType.setLength(0);
            // numberType is cleared first because it holds the default "0", which would otherwise
            // prefix the value.
            numberType.append(resultSet.getInt("dcdNumberType"));
            
            key += SEPARATOR + numberType;
        }
        
        if (reportForm.isGroupByDIDNum()) {
            //did number
            didNumber.append(resultSet.getString("dcdDidNumber"));
            
            key += SEPARATOR + didNumber;
        }
        
        if (reportForm.isGroupByCountry()) {
            //country
            long didCoverageID = resultSet.getLong("dcdCoverageID");
            // A coverage missing in both signed forms, or one with no country name, leaves the
            // name empty. Such rows all share a key ending in an empty part.
            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(didCoverageID);
            if (didCoverageDTO == null) {
                didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(-didCoverageID);
            }
            if (didCoverageDTO != null && didCoverageDTO.getCountryName() != null) {
                countryName.append(didCoverageDTO.getCountryName());
            }
            
            key += SEPARATOR + countryName;
        }
        // Trunk type is part of the key only for call type 0, matching setSelectAndGroupByColumns,
        // which selects dcdTrunkID only in that case.
        if (reportForm.getCallType() == 0) {
            if (reportForm.isGroupByTrunkType()) {
                //trunk type
                long trunkID = resultSet.getLong("dcdTrunkID");
                DIDTrunkDTO trunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
                if (trunkDTO == null) {
                    trunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(-trunkID);
                }
                
                // A trunk that is not found leaves trunkType at "0", which
                // setDataToSummaryReportDTO reports as type -1, "N/A".
                if (trunkDTO != null) {
                    trunkType.setLength(0);
                    trunkType.append(trunkDTO.getTrunkType());
                }
                key += SEPARATOR + trunkType;
            }
        } else if (reportForm.getCallType()  == -1) { // Inout(Incoming and DID) report
            //call type
            key += SEPARATOR + resultSet.getInt("dcdCallType");
        }
        return key;
    }
    
    /**
     * Matches getSummaryKey in layout, so keys from the summary tables and the detail tables can
     * meet in summaryMap. The difference is that the number type comes from the coverage row here,
     * because the summary query has no number type column.
     */
    String getSummaryKeyFromSummary(DIDReportRequestDTO reportForm, ResultSet resultSet, long buyerAccountID, long supplierAccountID, StringBuilder numberType, StringBuilder trunkType, StringBuilder countryName, StringBuilder didNumber) throws SQLException {
        String key;
        key = String.valueOf(buyerAccountID);
        if (!reportForm.isFromApi()) {
            key += SEPARATOR + supplierAccountID;
        }
        if (reportForm.isGroupByNumberType()) {
            //number type
            numberType.setLength(0);
            long didCoverageID = resultSet.getLong("dcsCoverageID");
            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(didCoverageID);
            if (didCoverageDTO == null) {
                didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(-didCoverageID);
            }
            // A coverage with a non-null number type string contributes its numeric number type;
            // otherwise the part is "0".
            if (didCoverageDTO != null && didCoverageDTO.getNumberTypeStr() != null) {
                numberType.append(didCoverageDTO.getNumberType());
            } else {
                numberType.append("0");
            }
            key += SEPARATOR + numberType;
        }
        
        if (reportForm.isGroupByDIDNum()) {
            //did number
            didNumber.append(resultSet.getString("dcsDidNumber"));
            key += SEPARATOR + didNumber;
        }
        
        if (reportForm.isGroupByCountry()) {
            long didCoverageID = resultSet.getLong("dcsCoverageID");
            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(didCoverageID);
            if (didCoverageDTO == null) {
                didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(-didCoverageID);
            }
            if (didCoverageDTO != null && didCoverageDTO.getCountryName() != null) {
                countryName.append(didCoverageDTO.getCountryName());
            }
            key += SEPARATOR + countryName;
        }
        if (reportForm.getCallType() == 0) {
            if (reportForm.isGroupByTrunkType()) {
                //trunk type
                long trunkID = resultSet.getLong("dcsTrunkID");
                DIDTrunkDTO trunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(trunkID);
                if (trunkDTO == null) {
                    trunkDTO = DIDTrunkRepository.getInstance().getDIDTrunkByID(-trunkID);
                }
                
                if (trunkDTO != null) {
                    trunkType.setLength(0);
                    trunkType.append(trunkDTO.getTrunkType());
                }
                key += SEPARATOR + trunkType;
            }
        } else if (reportForm.getCallType()  == -1) { // Inout(Incoming and DID) report
            //call type
            key += SEPARATOR + resultSet.getInt("dcsCallType");
        }
        return key;
    }
    
    /**
     * When isForInitialization is true, sets the identity fields once, read from the builders and
     * the account IDs; on every call, adds this row's sums. Client info for buyer and supplier is
     * looked up on each row because the USD totals need the currency. Supplier fields and supplier
     * sums are skipped for API requests.
     */
    private void setDataToSummaryReportDTO(boolean isForInitialization, DIDReportRequestDTO reportForm, ResultSet resultSet, long buyerAccountID, long supplierAccountID, StringBuilder numberType, StringBuilder trunkType, StringBuilder countryName, StringBuilder didNumber, DIDReportDTO summaryDTO, boolean isFromAPI) throws SQLException {
        
        ClientInfoDTO buyerClientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(buyerAccountID);
        ClientInfoDTO supplierClientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(supplierAccountID);
        if (isForInitialization) {
            summaryDTO.setBuyerAccountID(buyerAccountID);
            summaryDTO.setBuyerCompany((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCompanyName() : "");
            summaryDTO.setBuyerCurrencyID((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCurrencyID() : -1);
            summaryDTO.setBuyerCurrencyName((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCurrencyName() : "");
            
            if (!isFromAPI) {
                summaryDTO.setSupplierAccountID(supplierAccountID);
                summaryDTO.setSupplierCompany((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCompanyName() : "");
                summaryDTO.setSupplierCurrencyID((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCurrencyID() : -1);
                summaryDTO.setSupplierCurrencyName((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCurrencyName() : "");
            }
            
            if (reportForm.isGroupByNumberType()) {
                // numberType always holds digits here: getSummaryKey's value or the reset "0". A
                // value of 0 or less gives an empty name.
                int numberTypeInt = Integer.parseInt(numberType.toString());
                summaryDTO.setNumberType(numberTypeInt);
                summaryDTO.setNumberTypeName(DIDNumberType.fromValue(numberTypeInt).displayStr);
                summaryDTO.setNumberTypeName(numberTypeInt > 0 ? DIDNumberType.fromValue(numberTypeInt).displayStr : "");
            }
            
            if (reportForm.isGroupByDIDNum()) {
                // did number
                summaryDTO.setDidNumber(didNumber.toString());
            }
            
            if (reportForm.isGroupByCountry()) {
                // country name
                summaryDTO.setCountryName(countryName.toString());
            }
            
            
            if (reportForm.getCallType() == 0) {
                if (reportForm.isGroupByTrunkType()) {
                    // Trunk types below 1, including the default "0" for a trunk that was not
                    // found, are shown as -1 with name "N/A".
                    int trunkTypeInt = Integer.parseInt(trunkType.toString());
                    if (trunkTypeInt >= 1) {
                        summaryDTO.setTrunkType(trunkTypeInt);
                        summaryDTO.setTrunkTypeName(TrunkType.fromValue(trunkTypeInt).displayStr);
                    } else {
                        summaryDTO.setTrunkType(-1);
                        summaryDTO.setTrunkTypeName("N/A");
                    }
                }
            } else if (reportForm.getCallType()  == -1) {
                // Only the combined report, call type -1, stores the row's call type on the DTO,
                // matching the key part added for it.
                summaryDTO.setCallType(resultSet.getInt("dcdCallType"));
            }
        }
        // Every aggregate is added to the existing value, so a DTO that several tables or both
        // sources feed ends with their total.
        summaryDTO.setBuyerBilledDuration(summaryDTO.getBuyerBilledDuration() + resultSet.getLong("totalBuyerBilledDuration"));
        double currentCost = resultSet.getDouble("buyerCost");
        summaryDTO.setBuyerCost(summaryDTO.getBuyerCost() + currentCost);
        summaryDTO.setTotalBuyerCost(summaryDTO.getTotalBuyerCost() + resultSet.getDouble("buyerTotalCost"));
        
        // The buyer's cost for this row, not the running total, is converted and added to the USD
        // figure.
        updateBuyerUSDEUROData(summaryDTO, buyerClientInfoDTO, currentCost);
        
        if (!isFromAPI) {
            summaryDTO.setSupplierBilledDuration(summaryDTO.getSupplierBilledDuration() + resultSet.getLong("totalSupplierBilledDuration"));
            currentCost = resultSet.getDouble("supplierCost");
            summaryDTO.setSupplierCost(summaryDTO.getSupplierCost() + currentCost);
            
            updateSupplierUSDEUROData(summaryDTO, supplierClientInfoDTO, currentCost);
        }
        
        summaryDTO.setTotalCalls(summaryDTO.getTotalCalls() + resultSet.getInt("totalCalls"));
        // totalSuccessfulCalls counts rows with dcdIsCompleted = 1, as selected in
        // setSelectAndGroupByColumns.
        summaryDTO.setTotalSuccessfulCalls(summaryDTO.getTotalSuccessfulCalls() + resultSet.getInt("totalSuccessfulCalls"));
        summaryDTO.setActualDuration(summaryDTO.getActualDuration() + resultSet.getLong("actualDurationInSec"));
        summaryDTO.setQueuedDuration(summaryDTO.getQueuedDuration() + resultSet.getLong("queuedDuration"));
        summaryDTO.setResponseDuration(summaryDTO.getResponseDuration() + resultSet.getLong("responseDuration"));
        
    }
    
    /**
     * Same flow as setDataToSummaryReportDTO for summary-table rows, reading the call type from
     * dcsCallType. It adds no queued or response duration, because the summary SELECT has no such
     * columns; actualDurationInSec here is SUM(dcsTotalDuration).
     */
    private void setDataToSummaryReportDTOFromSummary(boolean isForInitialization, DIDReportRequestDTO reportForm, ResultSet resultSet, long buyerAccountID, long supplierAccountID, StringBuilder numberType, StringBuilder trunkType, StringBuilder countryName, StringBuilder didNumber, DIDReportDTO summaryDTO, boolean isFromAPI) throws SQLException {
        ClientInfoDTO buyerClientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(buyerAccountID);
        ClientInfoDTO supplierClientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(supplierAccountID);
        if (isForInitialization) {
            summaryDTO.setBuyerAccountID(buyerAccountID);
            summaryDTO.setBuyerCompany((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCompanyName() : "");
            summaryDTO.setBuyerCurrencyID((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCurrencyID() : -1);
            summaryDTO.setBuyerCurrencyName((buyerClientInfoDTO != null) ? buyerClientInfoDTO.getCurrencyName() : "");
            
            if (!isFromAPI){
                summaryDTO.setSupplierAccountID(supplierAccountID);
                summaryDTO.setSupplierCompany((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCompanyName() : "");
                summaryDTO.setSupplierCurrencyID((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCurrencyID() : -1);
                summaryDTO.setSupplierCurrencyName((supplierClientInfoDTO != null) ? supplierClientInfoDTO.getCurrencyName() : "");
            }
            
            if (reportForm.isGroupByNumberType()) {
                int numberTypeInt = Integer.parseInt(numberType.toString());
                summaryDTO.setNumberType(numberTypeInt);
                summaryDTO.setNumberTypeName(DIDNumberType.fromValue(numberTypeInt).displayStr);
                summaryDTO.setNumberTypeName(numberTypeInt > 0 ? DIDNumberType.fromValue(numberTypeInt).displayStr : "");
            }
            
            if (reportForm.isGroupByDIDNum()) {
                // did number
                summaryDTO.setDidNumber(didNumber.toString());
            }
            
            if (reportForm.isGroupByCountry()) {
                // country name
                summaryDTO.setCountryName(countryName.toString());
            }
            
            
            if (reportForm.getCallType() == 0){
                if (reportForm.isGroupByTrunkType()) {
                    int trunkTypeInt = Integer.parseInt(trunkType.toString());
                    if (trunkTypeInt >= 1) {
                        summaryDTO.setTrunkType(trunkTypeInt);
                        summaryDTO.setTrunkTypeName(TrunkType.fromValue(trunkTypeInt).displayStr);
                    } else {
                        summaryDTO.setTrunkType(-1);
                        summaryDTO.setTrunkTypeName("N/A");
                    }
                }
            } else if (reportForm.getCallType()  == -1) {
                summaryDTO.setCallType(resultSet.getInt("dcsCallType"));
            }
        }
        summaryDTO.setBuyerBilledDuration(summaryDTO.getBuyerBilledDuration() + resultSet.getLong("totalBuyerBilledDuration"));
        double currentCost = resultSet.getDouble("buyerCost");
        summaryDTO.setBuyerCost(summaryDTO.getBuyerCost() + currentCost);
        summaryDTO.setTotalBuyerCost(summaryDTO.getTotalBuyerCost() + resultSet.getDouble("buyerTotalCost"));
        
        updateBuyerUSDEUROData(summaryDTO, buyerClientInfoDTO, currentCost);
        
        if (!isFromAPI) {
            summaryDTO.setSupplierBilledDuration(summaryDTO.getSupplierBilledDuration() + resultSet.getLong("totalSupplierBilledDuration"));
            currentCost = resultSet.getDouble("supplierCost");
            summaryDTO.setSupplierCost(summaryDTO.getSupplierCost() + currentCost);
            
            updateSupplierUSDEUROData(summaryDTO, supplierClientInfoDTO, currentCost);
        }
        
        summaryDTO.setTotalCalls(summaryDTO.getTotalCalls() + resultSet.getInt("totalCalls"));
        summaryDTO.setTotalSuccessfulCalls(summaryDTO.getTotalSuccessfulCalls() + resultSet.getInt("totalSuccessfulCalls"));
        summaryDTO.setActualDuration(summaryDTO.getActualDuration() + resultSet.getLong("actualDurationInSec"));
        
    }
    
    /**
     * Adds a cost to the supplier's running USD total only when client info and a currency name
     * exist. The currency name is upper-cased first, so "usd" and "Euro" are both matched.
     */
    private static void updateSupplierUSDEUROData(DIDReportDTO summaryDTO, ClientInfoDTO supplierClientInfoDTO, double currentCost) {
        if ((supplierClientInfoDTO != null) && (supplierClientInfoDTO.getCurrencyName() != null)) {
            String currency = supplierClientInfoDTO.getCurrencyName().toUpperCase();
            BigDecimal cost = BigDecimal.valueOf(currentCost);
            BigDecimal conversionRate = RepoUtils.getUsdToEuroConversionRate();
            switch (currency) {
            case "USD":
                summaryDTO.setSupplierCostUSD(summaryDTO.getSupplierCostUSD().add(cost));
                break;
            case "EUR":
            case "EURO":
                // EUR amounts are divided by the USD-to-EUR rate to 16 significant digits, so cost
                // 10.0 divided by rate 0.92 gives 10.86956521739130. Currencies other than USD and
                // EUR/EURO add nothing to the USD total.
                summaryDTO.setSupplierCostUSD(summaryDTO.getSupplierCostUSD().add(cost.divide(conversionRate, MathContext.DECIMAL64)));
                break;
            }
        }
    }
    
    /**
     * Buyer counterpart of updateSupplierUSDEUROData. For example, a buyer in "usd" with a row
     * cost of 2.5 adds 2.5 to getBuyerCostUSD, and an EUR cost is divided by the conversion rate
     * first.
     */
    private static void updateBuyerUSDEUROData(DIDReportDTO summaryDTO, ClientInfoDTO buyerClientInfoDTO, double currentCost) {
        if ((buyerClientInfoDTO != null) && (buyerClientInfoDTO.getCurrencyName() != null)) {
            String currency = buyerClientInfoDTO.getCurrencyName().toUpperCase();
            BigDecimal cost = BigDecimal.valueOf(currentCost);
            final BigDecimal conversionRate = RepoUtils.getUsdToEuroConversionRate();
            switch (currency) {
            case "USD":
                summaryDTO.setBuyerCostUSD(summaryDTO.getBuyerCostUSD().add(cost));
                break;
            case "EUR":
            case "EURO":
                summaryDTO.setBuyerCostUSD(summaryDTO.getBuyerCostUSD().add(cost.divide(conversionRate, MathContext.DECIMAL64)));
                break;
            }
        }
    }
    
    /**
     * Builds the SELECT list and the GROUP BY list in step, so every grouped column is selected
     * and can be read by getSummaryKey. Date grouping groups only by day start; otherwise the
     * buyer and call type are always grouped, and the other columns are added according to the
     * request.
     */
    private void setSelectAndGroupByColumns(DIDReportRequestDTO reportForm, StringBuilder select, StringBuilder groupBy) {
        if (reportForm.isGroupByDate()) {
            // The millisecond disconnect time is divided by 1000, turned into a datetime, cut to
            // that day's 00:00:00, and converted back to epoch milliseconds. This uses the
            // database session's time zone, and the result is read as start_of_day_ms.
            select.append("SELECT  UNIX_TIMESTAMP(CONCAT(DATE(FROM_UNIXTIME(dcdDisconnectTime / 1000)), ' 00:00:00')) * 1000 AS start_of_day_ms ");
            groupBy.append(" GROUP BY  UNIX_TIMESTAMP(CONCAT(DATE(FROM_UNIXTIME(dcdDisconnectTime / 1000)), ' 00:00:00')) * 1000 ");
        } else {
            // dcdCallType is always grouped, so even without the -1 report, DID and incoming rows
            // of one buyer come back as separate rows that the key then merges.
            select.append("SELECT dcdBuyerAccountID, dcdCallType ");
            groupBy.append(" GROUP BY dcdBuyerAccountID, dcdCallType ");
            
            if (!reportForm.isFromApi()){
                select.append(", dcdSupplierAccountID ");
                groupBy.append(", dcdSupplierAccountID ");
            }
            
            // The trunk column is added only for call type 0 with trunk grouping, the same
            // condition under which getSummaryKey reads dcdTrunkID.
            if (reportForm.getCallType() == 0) {
                if (reportForm.isGroupByTrunkType()) {
                    //trunk type
                    select.append(", dcdTrunkID ");
                    groupBy.append(", dcdTrunkID ");
                }
            }
            
            if (reportForm.isGroupByNumberType()) {
                //number type
                select.append(", dcdNumberType ");
                groupBy.append(", dcdNumberType ");
            }
            
            if (reportForm.isGroupByDIDNum()) {
                // did number
                select.append(", dcdDidNumber ");
                groupBy.append(", dcdDidNumber ");
            }
            
            if (reportForm.isGroupByCountry()) {
                // country name
                select.append(", dcdCoverageID ");
                groupBy.append(", dcdCoverageID ");
            }
        }
        // The child account filter checks each call's ID, so its rows are grouped per call as
        // well; summaryMap merges them back by key.
        if (reportForm.getChildAccountID() > 0) {
            select.append(", dcdID ");
            groupBy.append(", dcdID ");
        }
        
        // The aggregate aliases must match the names the setData methods read. The select list
        // ends here, and the caller then appends FROM, the table, the WHERE clause and the GROUP
        // BY.
        select.append(", SUM(dcdBuyerBilledDuration) totalBuyerBilledDuration, SUM(dcdBuyerCost) buyerCost, SUM(dcdBuyerTotalCost) buyerTotalCost, " + "SUM(dcdSupplierBilledDuration)  totalSupplierBilledDuration, SUM(dcdSupplierCost) supplierCost, "
                + "SUM(dcdDisconnectTime - dcdConnectTime)/1000 actualDurationInSec, SUM(dcdQueuedDuration) queuedDuration, SUM(dcdResponseDuration) responseDuration, COUNT(*) totalCalls, " + "COUNT(CASE WHEN dcdIsCompleted = 1 THEN 1 END) AS totalSuccessfulCalls ");
    }
    
    /**
     * Summary-table counterpart of setSelectAndGroupByColumns. It groups on dcsFromTime's day in
     * date mode and selects dcsCoverageID when either country or number type grouping is on. No
     * per-call ID is added, since the summary tables hold no single calls.
     */
    private void setSelectAndGroupByColumnsSummary(DIDReportRequestDTO reportForm, StringBuilder select, StringBuilder groupBy) {
        if (reportForm.isGroupByDate()) {
            select.append("SELECT  UNIX_TIMESTAMP(CONCAT(DATE(FROM_UNIXTIME(dcsFromTime / 1000)), ' 00:00:00')) * 1000 AS start_of_day_ms ");
            groupBy.append(" GROUP BY  UNIX_TIMESTAMP(CONCAT(DATE(FROM_UNIXTIME(dcsFromTime / 1000)), ' 00:00:00')) * 1000 ");
        } else {
            select.append("SELECT dcsBuyerAccountID, dcsCallType ");
            groupBy.append(" GROUP BY dcsBuyerAccountID, dcsCallType ");
            
            if (!reportForm.isFromApi()){
                select.append(", dcsSupplierAccountID ");
                groupBy.append(", dcsSupplierAccountID ");
            }
            
            if (reportForm.getCallType() == 0) {
                if (reportForm.isGroupByTrunkType()) {
                    // trunk type
                    select.append(", dcsTrunkID ");
                    groupBy.append(", dcsTrunkID ");
                }
            }
            
            if (reportForm.isGroupByDIDNum()) {
                //did number
                select.append(", dcsDIDNumber ");
                groupBy.append(", dcsDIDNumber ");
            }
            
            if (reportForm.isGroupByCountry() || reportForm.isGroupByNumberType()) {
                // coverage gives country name and number type
                select.append(", dcsCoverageID ");
                groupBy.append(", dcsCoverageID ");
            }
        }
        
        // The counts and durations come from pre-summed columns, so totals and completed calls are
        // summed rather than counted here.
        select.append(", SUM(dcsBuyerBilledDuration) AS totalBuyerBilledDuration, SUM(dcsBuyerCost) AS buyerCost, SUM(dcsBuyerTotalCost) AS buyerTotalCost, ");
        select.append("SUM(dcsSupplierBilledDuration) AS totalSupplierBilledDuration, SUM(dcsSupplierCost) supplierCost, ");
        select.append("SUM(dcsTotalDuration) AS actualDurationInSec, SUM(dcsTotalCall) AS totalCalls, SUM(dcsTotalCompletedCall) AS totalSuccessfulCalls ");
    }
    
    /**
     * Gets the did voice data by call detailed id.
     *
     * @param didCallDetailsID the did call details ID
     * @param disconnectTime   the disconnect time
     * @param isApiRequest
     * @return the did voice data by call detailed id
     */
    @Override
    public List<DIDVoiceDTO> getDIDVoiceDataByCallDetailsID(long didCallDetailsID, long disconnectTime, boolean isApiRequest) {
        List<DIDVoiceDTO> data = new ArrayList<DIDVoiceDTO>();
        Connection failedConnection = null;
        try {
            // The ID is a long, so the condition text contains only digits and an optional minus
            // sign.
            String conditionStr = " WHERE didCallDetailedID = " + didCallDetailsID;
            // Every helper read selects these same columns with the same condition, so all entries
            // in the list share one shape.
            String commonSelect = "SELECT orgClientAccountID, terClientAccountID, orgIPAddress, terIPAddress, incomingCallingID, outgoingCallingID, calledStationID, orgDestCode, terDestCode, setupTime, disconnectTime ";
            failedConnection = DBManagerFailed.getInstance().getConnection();
            // The auth-failed CDR read is tried first. Only when it adds nothing are the failed
            // read and the successful CDR read run, both appending to the same list.
            voiceCdrHelper.readFailedCDR(disconnectTime, commonSelect, conditionStr, data, VoiceCdrHelper.AUTH_FAILED_TABLE, failedConnection, isApiRequest, false);
            if (data.isEmpty()) {
                voiceCdrHelper.readFailedCDR(disconnectTime, commonSelect, conditionStr, data, VoiceCdrHelper.FAILED_TABLE, failedConnection, isApiRequest, true);
                voiceCdrHelper.readSuccessfulCDR(disconnectTime, commonSelect, conditionStr, data, isApiRequest);
            }
            
        } catch (Exception e) {
            log.error("Error in Detailed Report ", e);
        } finally {
            DBManagerFailed.getInstance().freeConnection(failedConnection);
        }
        
        return data;
    }

    /**
     * The helper is the only dependency, and it is supplied once here by whoever builds the
     * service.
     */
    public DIDInOutReportServiceImpl(VoiceCdrHelper voiceCdrHelper) {
        this.voiceCdrHelper = voiceCdrHelper;
    }
}
