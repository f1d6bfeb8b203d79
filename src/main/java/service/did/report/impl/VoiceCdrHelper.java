/*
 * Looks up DID call records (CDRs) in date-rolled tables and turns them into report rows, or
 * gathers their detail IDs. The single-record readers build a SELECT from a caller-supplied column
 * list and WHERE clause, add a table suffix from the table type's rolling strategy, and hand each
 * row to readVoiceCDRDataForModal. That mapper fills a DIDVoiceDTO, using the client, destination
 * and rate repositories to look up names and rates. The detail-report path (readVoiceCDRData) runs
 * one ID-only query over every existing successful and failed table in a date range and collects
 * the IDs into a shared set. Connections come either from the DB managers or from the caller, and
 * that source decides who closes them.
 */
package service.did.report.impl;

import client.ClientDTO;
import client.ClientRepository;

import com.radius.utils.IPConvert;
import com.reve.db.manager.DBManagerFailed;
import com.reve.db.manager.DBManagerSuccessful;
import com.reve.db.util.TableRollingStrategy;

import common.constants.ReportConstants;

import destination.DestinationDTO;
import destination.DestinationRepository;

import didApiDto.request.DIDReportRequestDTO;

import didreporting.DIDVoiceDTO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rate.RateDTO;
import rate.RateRepository;

import util.DatabaseUtil;
import util.RepoUtils;
import util.TimeConverter;

public class VoiceCdrHelper {
    private final static Logger log = LoggerFactory.getLogger(VoiceCdrHelper.class);
    /**
     * The table-type codes also pick which columns readVoiceCDRDataForModal reads, and
     * SUCCESSFUL_TABLE versus the other two sets the status written to the DTO (1 or 2).
     */
    public final static int SUCCESSFUL_TABLE = 1;
    public final static int FAILED_TABLE = 2;
    public final static int AUTH_FAILED_TABLE = 3;
    /**
     * The one formatter instance is shared by every call to setRecordedFileName on this helper.
     */
    private final SimpleDateFormat fileNameTimeFormat = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss");

    public static final TableRollingStrategy tableRollingStrategyMonthly = ReportConstants.tableRollingStrategyMonthly;
    public static final TableRollingStrategy voiceCDRTableRollingStrategy = DatabaseUtil.getVoiceCdrTableRollingStrategy();
    /**
     * Auth-failed tables roll by the monthly strategy from ReportConstants; successful and failed
     * tables, and any other type code, use the voice CDR strategy from DatabaseUtil.
     */
    public TableRollingStrategy getTableRollingStrategy(int tableType) {
        if(tableType == AUTH_FAILED_TABLE) {
            return tableRollingStrategyMonthly;
        }
        return voiceCDRTableRollingStrategy;
    }

    /**
     * Appends at most one DTO to data. Only the first row of the result is mapped, because the
     * check is an if, not a loop. Errors are logged and swallowed, so a failure leaves data
     * unchanged.
     */
    public void readSuccessfulCDR(long disconnectTime, String commonSelect, String conditionStr, List<DIDVoiceDTO> data, boolean isApiRequest) {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try{
            connection = DBManagerSuccessful.getInstance().getConnection();
            String tableExtension = getTableRollingStrategy(SUCCESSFUL_TABLE).getTableExtension(disconnectTime);
            // commonSelect must end on a column name and conditionStr must start with a space or
            // WHERE. The added columns are the ones that the SUCCESSFUL_TABLE branch of the mapper
            // and setRecordedFileName read. setupTime must still come from commonSelect.
            final String successfulCDRSql = commonSelect + ", connectTime, orgBilledDuration, orgRateID, orgBilledAmount, terBilledDuration, terRateID, terBilledAmount, userName, incomingCallingID "
                    + " FROM vbSuccessfulCDR_" + tableExtension + conditionStr;

            log.debug("successfulCDRSql: {}", successfulCDRSql);
            statement = connection.createStatement();
            resultSet = statement.executeQuery(successfulCDRSql);
            if(resultSet.next()) {
                DIDVoiceDTO dto = readVoiceCDRDataForModal(resultSet, SUCCESSFUL_TABLE, isApiRequest);
                data.add(dto);
            }
            resultSet.close();
        }catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            DatabaseUtil.closeDbRelatedSuccessfulConnection(connection, statement, resultSet);
        }
    }

    /**
     * Maps every row of one failed or auth-failed table into data, newest first. If connection is
     * null, one is taken from DBManagerFailed and is always closed here. Otherwise the
     * closeConnection flag from the caller decides whether the connection is closed or stays open
     * for reuse.
     */
    public void readFailedCDR(long disconnectTime, String commonSelect, String conditionStr, List<DIDVoiceDTO> data
                            , int tableType, Connection connection, boolean isApiRequest, boolean closeConnection) {
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            if(connection == null) {
                connection = DBManagerFailed.getInstance().getConnection();
                closeConnection = true;
            }

            String tableExtension = getTableRollingStrategy(tableType).getTableExtension(disconnectTime);
            // Any tableType other than FAILED_TABLE, including SUCCESSFUL_TABLE, is queried
            // against the auth-failed table name.
            String tableName = tableType == FAILED_TABLE? "vbFailedCDR_" : "vbAuthFailedCDR_";
            String failedCDRSql = commonSelect + " FROM " + tableName + tableExtension + conditionStr + " ORDER BY disconnectTime DESC";
            log.debug("failedCDRSql: {}", failedCDRSql);
            statement = connection.createStatement();
            resultSet = statement.executeQuery(failedCDRSql);
            // For API requests, only the first row seen per dialed number is kept. Because rows
            // come in descending disconnectTime order, that is the latest call to that number.
            Set<String> dialedNumberSet = null;
            if(isApiRequest) {
                dialedNumberSet = new HashSet<>();
            }
            while (resultSet.next()) {
                DIDVoiceDTO dto = readVoiceCDRDataForModal(resultSet, tableType, isApiRequest);
                // Set.add returns false for a number already present, so the row is skipped. A
                // null dialed number is kept only once as well.
                if(isApiRequest && !dialedNumberSet.add(dto.getDialedNumber())){
                    continue;
                }
                data.add(dto);
            }

        } catch (Exception e) {
            log.error("Exception: ", e);
        } finally {
            if(closeConnection) {
                DatabaseUtil.closeDbRelatedFailedConnection(connection, statement, resultSet);
            } else {
                // A caller-owned connection is left open and only the statement is closed.
                DatabaseUtil.closeStatement(statement);
            }
        }



    }
    /**
     * The result set must hold orgClientAccountID, orgDestCode, incomingCallingID,
     * outgoingCallingID, calledStationID, orgIPAddress and disconnectTime. Non-API calls also need
     * the ter* account, IP and destination columns. Successful rows further need the billing,
     * rate, connectTime, userName and setupTime columns. A missing column throws SQLException to
     * the caller.
     */
    public DIDVoiceDTO readVoiceCDRDataForModal(ResultSet resultSet, int tableType, boolean isApiRequest) throws SQLException {
        DIDVoiceDTO dto = new DIDVoiceDTO();
        long accountID = resultSet.getLong("orgClientAccountID");
        ClientDTO clientDTO = ClientRepository.getInstance().getClient(accountID);
        // An unknown account gives an empty company string instead of null.
        dto.setOrgCompany(clientDTO != null ? clientDTO.getCustomerID(): "");
        dto.setOrgClientAccountID(accountID);
        String orgDestCode = resultSet.getString("orgDestCode");
        DestinationDTO destinationDTO = DestinationRepository.getInstance().getDestination(orgDestCode);
        if(destinationDTO != null) {
            // A known destination is shown as its name with its code in parentheses. An unknown
            // one falls back to the raw code, which becomes the text "null" if the column is null.
            dto.setOrgDestNameWithCode(destinationDTO.getDestinationName() + " (" + destinationDTO.getDestinationCode() + ")");
        }
        else {
            dto.setOrgDestNameWithCode(String.valueOf(orgDestCode));
        }
        dto.setIncomingPrefix(resultSet.getString("incomingCallingID"));
        dto.setOutgoingPrefix(resultSet.getString("outgoingCallingID"));
        dto.setDialedNumber(resultSet.getString("calledStationID"));
        String orgIP = IPConvert.longToString(resultSet.getLong("orgIPAddress"));
        // API responses leave out all terminating-side fields and the originating IP.
        if(!isApiRequest)
        {
           dto.setOrgIP(orgIP);
            accountID = resultSet.getLong("terClientAccountID");
            clientDTO = ClientRepository.getInstance().getClient(accountID);
            dto.setTerCompany(clientDTO != null ? clientDTO.getCustomerID(): "");
            dto.setTerClientAccountID(accountID);
            String terIP = IPConvert.longToString(resultSet.getLong("terIPAddress"));
            dto.setTerIP(terIP);
            String terDestCode = resultSet.getString("terDestCode");
            destinationDTO = DestinationRepository.getInstance().getDestination(terDestCode);
            if(destinationDTO != null) {
                dto.setTerDestNameWithCode(destinationDTO.getDestinationName() + " (" + destinationDTO.getDestinationCode() + ")");
            }
            else {
                dto.setTerDestNameWithCode(String.valueOf(terDestCode));
            }
        }
        long disconnectTime = resultSet.getLong("disconnectTime");
        dto.setDisconnectTime(disconnectTime);
        dto.setDisconnectTimeStr(TimeConverter.getDateString_dd_MON_yy_HH_mm_ss(disconnectTime));
        dto.setDisconnectTimeDate(TimeConverter.getDateString_dd_MON_yy(disconnectTime));
        dto.setDisconnectTime24hStr(TimeConverter.getTimeString_HH_mm_ss(disconnectTime));
        if(tableType == SUCCESSFUL_TABLE) {
            dto.setOrgBilledDuration(resultSet.getLong("orgBilledDuration"));
            dto.setOrgBilledAmount(resultSet.getDouble("orgBilledAmount"));
            dto.setTerBilledDuration(resultSet.getLong("terBilledDuration"));
            dto.setTerBilledAmount(resultSet.getDouble("terBilledAmount"));
            long orgRateID = resultSet.getLong("orgRateID");
            // A rate ID that is not found in RateRepository yields a per-minute rate of 0.
            double orgRate = 0;
            RateDTO orgRateDTO = RateRepository.getInstance().getRate(orgRateID);
            if(orgRateDTO != null) {
                orgRate = orgRateDTO.getFlatRate();
            }
            dto.setOrgRatePerMin(orgRate);
            if(!isApiRequest)
            {
               long terRateID = resultSet.getLong("terRateID");
                double terRate = 0;
                RateDTO terRateDTO = RateRepository.getInstance().getRate(terRateID);
               if(terRateDTO != null) {
                   terRate = terRateDTO.getFlatRate();
               }
                dto.setTerRatePerMin(terRate);

            }
            long connectTime = resultSet.getLong("connectTime");
            dto.setConnectTime(connectTime);
            dto.setConnectTimeStr(TimeConverter.getDateString_dd_MON_yy_HH_mm_ss(connectTime));
            dto.setConnectTimeDate(TimeConverter.getDateString_dd_MON_yy(connectTime));
            dto.setConnectTime24hStr(TimeConverter.getTimeString_HH_mm_ss(connectTime));
           // Times are in milliseconds. The adjustment is added before integer division to seconds
           // so that rounding follows RepoUtils. Example: connectTime 1000, disconnectTime 62500
           // and adjustment 500 give (61500 + 500) / 1000 = 62 seconds.
           long adjustmentCeilFloor = RepoUtils.getAdjustmentForCeilFloor();
            dto.setActualDuration((dto.getDisconnectTime() - dto.getConnectTime() + adjustmentCeilFloor) / 1000);
            dto.setStatus(1);
            // The file name is built only for successful calls, and it uses the dialed number
            // already set above, so this call must stay after setDialedNumber.
            setRecordedFileName(resultSet, dto, orgIP);
        }
        else {
            dto.setStatus(2);
        }
        return dto;
    }

    private void setRecordedFileName(ResultSet resultSet, DIDVoiceDTO dto, String orgIP) throws SQLException {

        String userName = resultSet.getString("userName");
        String incomingPrefix = resultSet.getString("incomingCallingID");
        long setupTime = resultSet.getLong("setupTime");

        dto.setRecordedFileName(userName + "_" + orgIP + "_");
        if(incomingPrefix != null) {
            dto.setRecordedFileName(dto.getRecordedFileName() + incomingPrefix);
        }
        // The zone is set again on every call, so the shared formatter always uses the current
        // default zone.
        fileNameTimeFormat.setTimeZone(TimeZone.getDefault());
        dto.setRecordedFileName(dto.getRecordedFileName() + dto.getDialedNumber() + "_" + fileNameTimeFormat.format(new Date(setupTime)));
        dto.setRecordedFileName(dto.getRecordedFileName().replace('+', '_'));
    }
    /**
     * Adds didCallDetailedID from every successful table that getExistingTables reports for the
     * range. The caller owns the connection, and it is never closed here. One exception stops the
     * remaining tables, leaving the set partly filled.
     */
    public void readSuccessfulCdrForDetailsReport(
            long fromDate, long toDate, Connection successfulConnection
            , String commonSelect, String conditionStr, HashSet<Long> detailsIDHashSet
    ) {
        try{
            List<String> successfulTableList = getTableRollingStrategy(SUCCESSFUL_TABLE).getExistingTables(fromDate, toDate, successfulConnection.createStatement(), "vbSuccessfulCDR");
            if(successfulTableList != null && !successfulTableList.isEmpty()) {
                log.debug("successfulTableList size : {}", successfulTableList.size());
                for (String cdrTableName : successfulTableList) {
                    String sql = commonSelect + " FROM " + cdrTableName + conditionStr;
                    log.debug("sql: {}", sql);
                    Statement statement = successfulConnection.createStatement();
                    ResultSet resultSet = statement.executeQuery(sql);
                    while (resultSet.next()) {
                        long didCallDetailedID = resultSet.getLong("didCallDetailedID");
                        detailsIDHashSet.add(didCallDetailedID);
                    }
                    statement.close();
                    resultSet.close();
                }
            }
        } catch (Exception e) {
            log.error("Exception:", e);
        }
    }

    public void readFailedCdrForDetailsReport(
            long fromDate, long toDate, Connection failedConnection
            , String commonSelect, String conditionStr, HashSet<Long> detailsIDHashSet
    ) {
        try{
            // Only the failed tables are scanned here; auth-failed tables are not included in the
            // detail report.
            List<String> failedTableList = getTableRollingStrategy(FAILED_TABLE).getExistingTables(fromDate, toDate, failedConnection.createStatement(), "vbFailedCDR");
            if(failedTableList != null && !failedTableList.isEmpty()){
                log.debug("failedTableList size : {}", failedTableList.size());
                for (String cdrTableName : failedTableList) {
                    String sql = commonSelect + " FROM " + cdrTableName + conditionStr;
                    log.debug("sql: {}", sql);
                    Statement statement = failedConnection.createStatement();
                    ResultSet resultSet = statement.executeQuery(sql);
                    while (resultSet.next()) {
                        long didCallDetailedID = resultSet.getLong("didCallDetailedID");
                        detailsIDHashSet.add(didCallDetailedID);
                    }
                    statement.close();
                    resultSet.close();
                }
            }
        } catch (Exception e) {
            log.error("Exception:", e);
        }
    }

    /**
     * Both table groups share one filter: a positive detail ID, terminating account equal to the
     * child account, and disconnectTime in the inclusive range. The shared HashSet removes IDs
     * found in both successful and failed tables.
     */
    public void readVoiceCDRData( DIDReportRequestDTO reportForm, long fromDate, long toDate, Connection successfulConnection, HashSet<Long> detailsIDHashSet, Connection failedConnection) {
        String conditionStr = " WHERE didCallDetailedID > 0 AND terClientAccountID =" + reportForm.getChildAccountID() + " AND " + " disconnectTime BETWEEN " + fromDate + " AND " + toDate;
        String commonSelect = "SELECT didCallDetailedID, terClientAccountID ";

        readSuccessfulCdrForDetailsReport(fromDate, toDate, successfulConnection, commonSelect, conditionStr, detailsIDHashSet);

        readFailedCdrForDetailsReport(fromDate, toDate, failedConnection, commonSelect, conditionStr, detailsIDHashSet);
    }

}
