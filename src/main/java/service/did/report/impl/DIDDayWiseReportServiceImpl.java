/*
 * Builds day-by-day DID usage reports by combining per-day call billing totals from the DID
 * summary service with DID number purchase and renewal costs summed by SQL over the number history
 * table. The per-client path fills caller-supplied dataMap and dataList with UsageContent rows
 * keyed by date and account, and getTotalUsageContent then adds purchase and renewal costs to
 * those rows. The dashboard path adds DID amounts into DashboardResponseData entries the caller
 * has already placed in dataMap under date keys. Cost maps come from
 * getDIDPurchaseOrRenewReportFromNumberHistory, whose keys are dash-joined group values that
 * consumers split apart again and match by date prefix. The remaining filter builders and result
 * readers produce AND fragments and keyed cost maps in the same style, and every total is the
 * absolute difference between incoming and outgoing amounts.
 */
package service.did.report.impl;

import analytics.Content;
import analytics.DashboardResponseData;
import analytics.ProductUsageDTO;
import analytics.ReportParamsDTO;
import analytics.UsageContent;
import analytics.UsageDTO;

import client.enums.ClientType;
import client.enums.ServiceType;

import clientinfo.ClientInfoDTO;

import com.reve.db.manager.DatabaseManager;

import common.constants.ReportConstants;

import didNumber.DIDNumberRepository;

import didNumberHistory.enums.DIDNumberHistoryType;

import didclient.DIDClientDTO;
import didclient.DIDClientRepository;

import didorder.enums.OrderStatus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.impl.BaseReportServiceImpl;
import service.did.dto.DIDPurchaseOrRenewCostDTO;
import service.did.report.DIDDayWiseReportService;
import service.did.summary.DIDSummaryService;
import service.did.summary.impl.DIDSummaryServiceImpl;

import util.Database;
import util.DatabaseUtil;
import util.TimeConverter;

public class DIDDayWiseReportServiceImpl extends BaseReportServiceImpl implements DIDDayWiseReportService
{
    private static final Logger log = LoggerFactory.getLogger( DIDDayWiseReportServiceImpl.class );
    /**
     * Single summary service shared by the dashboard overload; the per-client overload creates a
     * new DIDSummaryServiceImpl for each call instead.
     */
    private final DIDSummaryService didSummaryService = new DIDSummaryServiceImpl();


    /**
     * Walks the range one day window at a time and, for each listed client that has billed traffic
     * that day, accumulates outgoing and incoming DID call amounts into a per-date, per-client
     * UsageContent. The caller's dataMap and dataList are both mutated and must be passed
     * consistently across calls, because an entry is only added to dataList when dataMap lacks its
     * key.
     */
    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable( long accountID, Long startTimeInMillis, Long endTimeInMillis, HashMap<String, UsageContent> dataMap, List<UsageContent> dataList )
    {
        try
        {
            List<ClientInfoDTO> clientInfoDTOS = getClientInfoDTOList( accountID );
            // A null or empty client list returns at once, leaving dataMap and dataList untouched.
            if( clientInfoDTOS == null || clientInfoDTOS.isEmpty() ) return;

            // One params object serves every day; psFrom and psTo are overwritten before both
            // summary calls of that day.
            ReportParamsDTO paramDTO = new ReportParamsDTO();

            // Windows run from each day start to one millisecond before the next, with the last
            // one clamped to the end time. With start S, end S+1.5D and D = MILLIS_IN_A_DAY, the
            // windows are [S, S+D-1] and [S+D, S+1.5D].
            for( long dateFrom = startTimeInMillis; dateFrom < endTimeInMillis; dateFrom += ReportConstants.MILLIS_IN_A_DAY ) {
                long dateTo = dateFrom + ReportConstants.MILLIS_IN_A_DAY - 1;
                if( dateTo > endTimeInMillis ) dateTo = endTimeInMillis;

                paramDTO.psFrom = dateFrom;
                paramDTO.psTo = dateTo;

                // dateKey is used in the map key and as the display date; dateKey2 is kept on the
                // entry so purchase and renewal cost keys can later be matched against it by
                // prefix.
                String dateKey = TimeConverter.getDateString_dd_MON_yy( dateFrom );
                String dateKey2 = TimeConverter.getDateString_dd_MM_yyyy( dateFrom );

                HashMap<Long, Content> outgoingContentMap;
                HashMap<Long, Content> incomingContentMap;

                // An accountID of 0 or below is passed to the summary service as -1L. In both
                // branches the last argument 2 feeds the outgoing figures and 1 the incoming ones.
                if( accountID > 0 ){
                    outgoingContentMap = new DIDSummaryServiceImpl().getTotalCallOfClient( paramDTO, accountID, null, false, 2 );
                    incomingContentMap = new DIDSummaryServiceImpl().getTotalCallOfClient( paramDTO, accountID, null, false, 1 );
                }
                else{
                    outgoingContentMap = new DIDSummaryServiceImpl().getTotalCallOfClient( paramDTO, -1L, null, false, 2 );
                    incomingContentMap = new DIDSummaryServiceImpl().getTotalCallOfClient( paramDTO, -1L, null, false, 1 );
                }

                for( ClientInfoDTO clientDTO : clientInfoDTOS ) {
                    // A client absent from a result map gets a fresh Content, so the getters below
                    // never run on null.
                    Content contentOutgoing = outgoingContentMap.get( clientDTO.getAccountID() );
                    if( contentOutgoing == null ) contentOutgoing = new Content();

                    Content contentIncoming = incomingContentMap.get( clientDTO.getAccountID() );
                    if( contentIncoming == null ) contentIncoming = new Content();

                    // A client whose outgoing originating amount and incoming terminating amount
                    // are both zero or negative gets no entry for this day.
                    if( contentOutgoing.getOrgBilledAmount() <= 0.0 && contentIncoming.getTerBilledAmount() <= 0.0 )
                        continue;

                    // Math.abs makes an account ID and its negation share one key; the key is the
                    // date string with the account digits appended.
                    UsageContent usageContent = dataMap.get( dateKey + Math.abs( clientDTO.getAccountID() ) );

                    // A new entry goes into dataMap and dataList together, so dataList holds each
                    // entry once, in the order it first appeared, and starts with an empty DID
                    // usage record.
                    if( usageContent == null ) {
                        usageContent = new UsageContent();
                        dataMap.put( dateKey + Math.abs( clientDTO.getAccountID() ), usageContent );
                        dataList.add( usageContent );
                        usageContent.setDateStr( dateKey );
                        usageContent.setDateStr2( dateKey2 );
                        usageContent.setDateUnix( dateFrom );
                        usageContent.setClientAccountID( clientDTO.getAccountID() );
                        usageContent.setVoiceOracleID( clientDTO.getVoiceOracleID() );
                        usageContent.setClientCompany( clientDTO.getCompanyName() );
                        usageContent.setSmsOracleID( clientDTO.getSmsOracleID() );
                        usageContent.setDidOracleID( clientDTO.getDidOracleID() );
                        usageContent.setNopID( clientDTO.getVoiceMergedNOPID() );
                        usageContent.setCurrency( clientDTO.getCurrencyName() );
                        ProductUsageDTO productUsageDTO = new ProductUsageDTO();
                        productUsageDTO.setProductName( ServiceType.DID.str );
                        usageContent.setProductWiseUsage( new HashMap<>() );
                        usageContent.getProductWiseUsage().put( ServiceType.DID.str, productUsageDTO );
                    }
                    // An entry that already existed without a DID record is left unchanged.
                    if( usageContent.getProductWiseUsage() != null && usageContent.getProductWiseUsage().containsKey( ServiceType.DID.str ) ) {
                        ProductUsageDTO productUsageDTO = usageContent.getProductWiseUsage().get( ServiceType.DID.str );
                        productUsageDTO.setOutgoingAmount( productUsageDTO.getOutgoingAmount() + contentOutgoing.getOrgBilledAmount() );
                        productUsageDTO.setIncomingAmount( productUsageDTO.getIncomingAmount() + contentIncoming.getTerBilledAmount() );
                        // The total is the size of the gap, not a signed balance: incoming 12.5
                        // and outgoing 4 give 8.5, and so do incoming 4 and outgoing 12.5.
                        productUsageDTO.setTotalAmount( Math.abs( productUsageDTO.getIncomingAmount() - productUsageDTO.getOutgoingAmount() ) );
                    }
                }
            }
        }
        catch( Throwable th ){
            // Any Throwable, Errors included, is logged and rethrown wrapped in RuntimeException,
            // so a failure on one day aborts the whole report.
            log.error( "Exception: ", th );
            throw new RuntimeException( th );
        }
    }


    /**
     * Adds one account's DID call amounts, plus the purchase and renewal costs where it is buyer
     * or supplier, into the DID usage of dashboard entries that dataMap already holds under
     * dd-MON-yy date keys. trafficType 2 handles outgoing only, 1 incoming only, and any other
     * value both directions, limited by the client type.
     */
    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis, int trafficType, HashMap<String, DashboardResponseData> dataMap)
    {
        try {
            Map<String, Future<Content>> contentMapOutgoing = new HashMap<>();
            Map<String, Future<Content>> contentMapIncoming = new HashMap<>();

            // clientDTO is only dereferenced in the branch where trafficType is neither 1 nor 2.
            DIDClientDTO clientDTO = DIDClientRepository.getInstance().getDIDClient( accountID );

            ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
            reportParamsDTO.psFrom = startTimeInMillis;
            reportParamsDTO.psTo = endTimeInMillis;

            // These three checks decide the cost-report scope. trafficType 2 sets type 1 with the
            // buyer list, 1 sets type 2 with the supplier list, and -1 sets both lists and type 3.
            // Any other value, such as 0, also sets both lists but ends as type 2, because the
            // second check runs last.
            if( trafficType != 1 ){
                reportParamsDTO.psReportType = 1;
                reportParamsDTO.psOrgClientIDs = new ArrayList<>();
                reportParamsDTO.psOrgClientIDs.add(Math.toIntExact(accountID));
            }
            if( trafficType != 2 ) {
                reportParamsDTO.psReportType = 2;
                reportParamsDTO.psTerClientIDs = new ArrayList<>();
                reportParamsDTO.psTerClientIDs.add(Math.toIntExact(accountID));
            }
            if( trafficType == -1 )
                reportParamsDTO.psReportType = 3;

            // Purchase costs grouped by date and client, fetched once for the whole range rather
            // than once per day; the next line fetches renewal costs the same way.
            HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = getDIDPurchaseOrRenewReportFromNumberHistory( reportParamsDTO, true, false, true, false, false, false, true, false );
            HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = getDIDPurchaseOrRenewReportFromNumberHistory( reportParamsDTO, true, false, true, false, false, false, false, false );

            for( long dateFrom = startTimeInMillis; dateFrom < endTimeInMillis; dateFrom += ReportConstants.MILLIS_IN_A_DAY )
            {
                long dateTo = dateFrom + ReportConstants.MILLIS_IN_A_DAY - 1;
                if( dateTo > endTimeInMillis ) dateTo = endTimeInMillis;

                ReportParamsDTO paramDTO = new ReportParamsDTO();
                paramDTO.psFrom = dateFrom;
                paramDTO.psTo = dateTo;

                String dateKey = TimeConverter.getDateString_dd_MON_yy( dateFrom );

                if( trafficType == 2 ){
                    // The summary query runs here on the calling thread; the submitted task only
                    // looks the account up in the finished map and may yield null.
                    HashMap<Long, Content> totalCallOfClient = didSummaryService.getTotalCallOfClient ( paramDTO, accountID, null, false, 2 );
                    contentMapOutgoing.put( dateKey, ReportConstants.executor.submit( () -> totalCallOfClient.get( accountID ) ) );
                }
                else if( trafficType == 1 ){
                    HashMap<Long, Content> totalCallOfClient = didSummaryService.getTotalCallOfClient ( paramDTO, accountID, null, false, 1 );
                    contentMapIncoming.put( dateKey, ReportConstants.executor.submit( () -> totalCallOfClient.get( accountID ) ) );
                }
                else{
                    // A Supplier-type client gets no outgoing figures, a Buyer-type client gets no
                    // incoming figures, and any other type gets both.
                    if( clientDTO.getClientType() != ClientType.Supplier.value ){
                        HashMap<Long, Content> totalCallOfClient = didSummaryService.getTotalCallOfClient ( paramDTO, accountID, null, false, 2 );
                        contentMapOutgoing.put( dateKey, ReportConstants.executor.submit( () -> totalCallOfClient.get( accountID ) ) );
                    }
                    if( clientDTO.getClientType() != ClientType.Buyer.value ){
                        HashMap<Long, Content> totalCallOfClient = didSummaryService.getTotalCallOfClient ( paramDTO, accountID, null, false, 1 );
                        contentMapIncoming.put( dateKey, ReportConstants.executor.submit( () -> totalCallOfClient.get( accountID ) ) );
                    }
                }
            }

            // Every collected date must already have an entry in dataMap under its dd-MON-yy key.
            // A missing entry throws NullPointerException, which the outer catch logs and
            // rethrows, so the report fails rather than coming back partly filled.
            for( String dateKey  : contentMapOutgoing.keySet() ) {
                Future<Content> contentFuture = contentMapOutgoing.get(dateKey);

                // get blocks until the lookup task has run; an ExecutionException or
                // InterruptedException reaches the Throwable handler and is rethrown wrapped.
                Content content = contentFuture.get();

                DashboardResponseData usageContent = dataMap.get(dateKey);
                UsageDTO productUsageDTO = usageContent.getProductWiseUsage().get(ServiceType.DID.str);

                // A date entry without a DID record gets a new one, which the put below links into
                // the entry.
                if (productUsageDTO == null) {
                    productUsageDTO = new UsageDTO();
                    productUsageDTO.setProductName(ServiceType.DID.str);
                }

                productUsageDTO.setOutgoingAmount( productUsageDTO.getOutgoingAmount() + (content != null ? content.getOrgBilledAmount() : 0) );
                // The put must come before the cost step, because prepareDIDUsageDTOForOutgoing
                // only adds costs when the DID key is present and then reads the record back from
                // the map.
                usageContent.getProductWiseUsage().put(ServiceType.DID.str, productUsageDTO);

                // The date is taken from the entry's own dateUnix in dd-MM-yyyy form, the same
                // layout as the SQL orderDate format %d-%m-%Y, so it can be a prefix of the cost
                // keys.
                String dateStr = TimeConverter.ConvertMilliSecondsToFormattedDate(usageContent.getDateUnix(), "dd-MM-yyyy");

                // Purchase costs and then renewal costs for which this account is the buyer are
                // both added to the outgoing amount.
                productUsageDTO = prepareDIDUsageDTOForOutgoing(accountID, dateStr, didPurchaseCostMap, usageContent, productUsageDTO);
                productUsageDTO = prepareDIDUsageDTOForOutgoing(accountID, dateStr, didRenewCostMap, usageContent, productUsageDTO);

                // This total is provisional when incoming figures follow; the incoming loop
                // recomputes it on the same record.
                productUsageDTO.setTotalAmount(Math.abs(productUsageDTO.getIncomingAmount() - productUsageDTO.getOutgoingAmount()));
            }

            // Mirrors the outgoing loop, adding terminating call amounts and the supplier-side
            // purchase and renewal costs to the incoming amount.
            for( String dateKey : contentMapIncoming.keySet() ) {
                Future<Content> contentFuture = contentMapIncoming.get(dateKey);

                Content content = contentFuture.get();

                DashboardResponseData usageContent = dataMap.get(dateKey);
                UsageDTO productUsageDTO = usageContent.getProductWiseUsage().get(ServiceType.DID.str);

                if (productUsageDTO == null) {
                    productUsageDTO = new UsageDTO();
                    productUsageDTO.setProductName(ServiceType.DID.str);
                }

                productUsageDTO.setIncomingAmount( productUsageDTO.getIncomingAmount() + (content != null ? content.getTerBilledAmount() : 0) );
                usageContent.getProductWiseUsage().put(ServiceType.DID.str, productUsageDTO);

                String dateStr = TimeConverter.ConvertMilliSecondsToFormattedDate(usageContent.getDateUnix(), "dd-MM-yyyy");

                productUsageDTO = prepareDIDUsageDTOForIncoming(accountID, dateStr, didPurchaseCostMap, usageContent, productUsageDTO);
                productUsageDTO = prepareDIDUsageDTOForIncoming(accountID, dateStr, didRenewCostMap, usageContent, productUsageDTO);

                // Final total after both directions: outgoing 10 (calls 7 plus purchase 3) and
                // incoming 4 give 6.
                productUsageDTO.setTotalAmount(Math.abs(productUsageDTO.getIncomingAmount() - productUsageDTO.getOutgoingAmount()));
            }
        }
        catch(Throwable th){
            log.error("Exception", th);
            throw new RuntimeException(th);
        }
    }


    /**
     * Scans every cost key, takes the buyer ID from split part 3, and adds the buyer cost of each
     * key that matches this account and starts with dateString to the outgoing amount of the
     * entry's DID record. It returns that record, or the passed DTO unchanged when nothing
     * matched; the work grows with the size of the whole map on each call.
     */
    private UsageDTO prepareDIDUsageDTOForOutgoing(long accountID, String dateString, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseOrRenewCostMap, DashboardResponseData usageContent, UsageDTO productUsageDTO)
    {
        for( String dateBuyerSupplierAccountID : didPurchaseOrRenewCostMap.keySet() ){
            // Keys are date-buyer-supplier (type 3), date-buyer (type 1) or date-supplier (type 2):
            // index 3 is the buyer and the last part the supplier.
            long buyerAccountID = Long.parseLong( dateBuyerSupplierAccountID.split("-")[3] );
            long supplierAccountID = Long.parseLong( dateBuyerSupplierAccountID.substring( dateBuyerSupplierAccountID.lastIndexOf( '-' ) + 1 ) );

            if( accountID == buyerAccountID && dateBuyerSupplierAccountID.startsWith( dateString )){
                double buyerCost = didPurchaseOrRenewCostMap.get( dateBuyerSupplierAccountID ).buyerTotalPurchaseCost;
                // When the entry has no DID record the cost is skipped and productUsageDTO stays
                // as passed in.
                if( usageContent.getProductWiseUsage() != null && usageContent.getProductWiseUsage().containsKey( ServiceType.DID.str ) ) {
                    productUsageDTO = usageContent.getProductWiseUsage().get(ServiceType.DID.str);
                    productUsageDTO.setOutgoingAmount( productUsageDTO.getOutgoingAmount() + buyerCost );
                }
            }
        }
        return productUsageDTO;
    }


    /**
     * Like the outgoing variant, but it matches the supplier, taken as the text after the last
     * dash, and adds the supplier cost to the incoming amount. For DD-MM-YYYY-17-42 the supplier
     * is 42, and for a key that ends in a single account that account is read as the supplier.
     */
    private UsageDTO prepareDIDUsageDTOForIncoming(long accountID, String dateString, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseOrRenewCostMap, DashboardResponseData usageContent, UsageDTO productUsageDTO)
    {
        for( String dateBuyerSupplierAccountID : didPurchaseOrRenewCostMap.keySet() ){
            // split part 3 exists only when the key has at least one account part after the three
            // date parts; otherwise this throws ArrayIndexOutOfBoundsException.
            long buyerAccountID = Long.parseLong( dateBuyerSupplierAccountID.split("-")[3] );
            long supplierAccountID = Long.parseLong( dateBuyerSupplierAccountID.substring( dateBuyerSupplierAccountID.lastIndexOf( '-' ) + 1 ) );

            if( accountID == supplierAccountID && dateBuyerSupplierAccountID.startsWith( dateString )){
                double supplierCost = didPurchaseOrRenewCostMap.get( dateBuyerSupplierAccountID ).supplierTotalPurchaseCost;
                if( usageContent.getProductWiseUsage() != null && usageContent.getProductWiseUsage().containsKey( ServiceType.DID.str ) ) {
                    productUsageDTO = usageContent.getProductWiseUsage().get(ServiceType.DID.str);
                    productUsageDTO.setIncomingAmount( productUsageDTO.getIncomingAmount() + supplierCost );
                }
            }
        }
        return productUsageDTO;
    }


    /**
     * Composes one aggregate query over the number history table from the grouping flags, joining
     * completed orders for purchases, runs it, and returns a map from dash-joined group values to
     * buyer and supplier cost sums. It returns null when no grouping flag is set. Callers in this
     * class always set groupByDate and groupByClient.
     */
    @Override
    public HashMap<String, DIDPurchaseOrRenewCostDTO> getDIDPurchaseOrRenewReportFromNumberHistory(ReportParamsDTO reportParamsDTO, boolean groupByDate, boolean groupByHour, boolean groupByClient, boolean groupByNumberType, boolean groupByNumber, boolean groupByCountry, boolean isPurchaseReport, boolean isBuyerSupplierBothFilter)
    {
        if( !groupByClient && !groupByDate && !groupByHour && !groupByNumberType && !groupByNumber && !groupByCountry ) return null;

        // 70 is only the builder's starting capacity; the query may grow past it.
        StringBuilder sql = new StringBuilder( 70 );
        sql.append( "SELECT" );
        StringBuilder groupBy = new StringBuilder();

        if (groupByDate) {
            sql.append( " FROM_UNIXTIME(dnhPurchaseTime/1000, '%d-%m-%Y') as orderDate ," );
            groupBy.append("orderDate,");
        }

        if (groupByHour) {
            sql.append(" FROM_UNIXTIME(dnhPurchaseTime/1000, '%d-%m-%Y %H') as orderHourDate ,");
            groupBy.append("orderHourDate,");
        }

        // Type 1 selects and groups only the buyer column and type 2 only the supplier column.
        // Type 3, any other type, or the both-filter selects both, so grouping by client always
        // adds at least one column.
        if (groupByClient) {
            if( isBuyerSupplierBothFilter || reportParamsDTO.psReportType != 2 ) {
                sql.append( " dnhBuyerAccountID," );
                groupBy.append("dnhBuyerAccountID,");
            }
            if( isBuyerSupplierBothFilter || reportParamsDTO.psReportType != 1 ) {
                sql.append( " dnhSupplierAccountID," );
                groupBy.append("dnhSupplierAccountID,");
            }
        }

        if( groupByNumberType ) {
            sql.append( " dnhNumberType," );
            groupBy.append("dnhNumberType,");
        }

        if( groupByNumber ) {
            sql.append( " dnhDIDNumberID," );
            groupBy.append("dnhDIDNumberID,");
        }

        if( groupByCountry ) {
            sql.append( " dnhCountryID," );
            groupBy.append("dnhCountryID,");
        }

        // groupBy is never empty here, because the early return guarantees that a flag is set and
        // each flag appends at least one column; this strips the final comma.
        groupBy.deleteCharAt(groupBy.length()-1);

        if( isPurchaseReport ){
            // Each select fragment above ends in a comma, so the sums follow directly. A purchase
            // with setup 5, 3 months and monthly cost 2 contributes 5 + 3 * 2 = 11.
            sql.append("sum( dnhBuyerSetupCost+ ( dnhPurchasedMonth * dnhBuyerMonthlyCost)) as `totalBuyerCost`")
                    .append(",sum( dnhSupplierSetupCost+ ( dnhPurchasedMonth * dnhSupplierMonthlyCost)) as `totalSupplierCost`");
        }
        else{
            // A renewal row contributes only one monthly cost per side.
            sql.append("sum(dnhBuyerMonthlyCost) as `totalBuyerCost`")
                    .append(",sum(dnhSupplierMonthlyCost) as `totalSupplierCost`");
        }

        sql.append(" FROM ").append(Database.DID_NUMBER_HISTORY.tableName).append(" numberHistory");
        // Purchases are joined to order history so that only rows whose order is completed count.
        if(isPurchaseReport) sql.append(", ").append( Database.DID_ORDER_HISTORY.tableName ).append( " orderHistory" );
        sql.append(" where dnhID > 0 AND dnhHistoryType =  ").append( isPurchaseReport ? DIDNumberHistoryType.PURCHASED.value : DIDNumberHistoryType.RENEWED.value );
        if( isPurchaseReport ) sql.append(" AND numberHistory.dnhOrderHistoryID = orderHistory.dohID").append( " AND orderHistory.dohOrderStatus =  " ).append( OrderStatus.Completed.value ).append(" AND orderHistory.dohID > 0 " );
        // The filter fragments all begin with AND, so they extend the where clause built above.
        sql.append(getConditionForNumberAndOrderHistoryTable(reportParamsDTO,isBuyerSupplierBothFilter));
        sql.append(" GROUP BY ").append(groupBy);

        // This only orders the rows as they are read; the HashMap they go into does not keep that
        // order.
        if (groupByDate) sql.append(" ORDER BY orderDate ASC");

        Connection conn = null;
        Statement statement = null;
        HashMap<String, DIDPurchaseOrRenewCostDTO> costMap;
        try {
            conn = DatabaseManager.getInstance().getConnection();
            log.info("SQL : {}", sql);
            statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(sql.toString());
            // totalBuyerCost becomes buyerTotalPurchaseCost and totalSupplierCost becomes
            // supplierTotalPurchaseCost, keyed by the same flags that shaped the query.
            costMap = readQueryResultForDIDPurchaseForProfitLoss( reportParamsDTO.psReportType ,"totalBuyerCost","totalSupplierCost","dnhBuyerAccountID","dnhSupplierAccountID","dnhNumberType","dnhDIDNumberID","dnhCountryID",resultSet,groupByDate, groupByHour, groupByClient, groupByNumberType, groupByNumber, groupByCountry, isBuyerSupplierBothFilter);
            resultSet.close();
        }
        catch (SQLException e){
            throw new RuntimeException(e);
        }
        finally{
            // The statement and connection are released whether the query succeeds or fails; an
            // SQLException is rethrown wrapped in RuntimeException.
            DatabaseUtil.closeDbRelatedConnection(conn,null,statement);
        }
        return costMap;
    }


    /**
     * Builds AND fragments over order-history columns, to be appended after an existing where
     * clause. An accountId of -1 adds no account condition; otherwise buyer picks the buyer or
     * supplier column.
     */
    public String getFilterQueryStringForDIDPurchase(ReportParamsDTO reportParamsDTO ,long accountId, boolean buyer)
    {
        StringBuilder sql = new StringBuilder();

        // A bound of 0 or below leaves that side of the range open.
        if (reportParamsDTO.psFrom > 0) {
            sql.append(" AND dohOrderDate >= ").append(reportParamsDTO.psFrom).append(" ");
        }
        if (reportParamsDTO.psTo > 0) {
            sql.append(" AND dohOrderDate <= ").append(reportParamsDTO.psTo).append(" ");
        }
        if(accountId != -1 ){
            if(buyer) {
                sql.append(" AND dohBuyerAccountID = ").append(accountId).append(" ");
            }
            else{
                sql.append(" AND dohSupplierAccountID = ").append(accountId).append(" ");
            }
        }
        // 0 and -1 both mean no filter; a set value can stack with the accountId condition on the
        // same column.
        if (reportParamsDTO.psOrgClientID != 0 && reportParamsDTO.psOrgClientID != -1) {
            sql.append(" AND dohBuyerAccountID = ").append(reportParamsDTO.psOrgClientID).append(" ");
        }
        if (reportParamsDTO.psTerClientID != 0 && reportParamsDTO.psTerClientID != -1) {
            sql.append(" AND dohSupplierAccountID = ").append(reportParamsDTO.psTerClientID).append(" ");
        }
        if( reportParamsDTO.calledNumber != null && !reportParamsDTO.calledNumber.trim().isEmpty() ){
            List<String> coverageIDs = DIDNumberRepository.getInstance().getCoverageIDsStartsWithDIDNumber( reportParamsDTO.calledNumber );
            // Long.MIN_VALUE keeps the IN list from being empty, so the condition then matches
            // only coverage IDs equal to that value.
            if( coverageIDs.isEmpty() ) {
                coverageIDs.add( String.valueOf( Long.MIN_VALUE ) );
            }
            sql.append( " AND dohCoverageID IN (" ).append( String.join( ", ", coverageIDs ) ).append( ")" );
        }
        // Only this order-history variant filters by country.
        if ( reportParamsDTO.psOrgCountry != 0 && reportParamsDTO.psOrgCountry != -1 ) {
            sql.append( " AND dohCountryID = " ).append( reportParamsDTO.psOrgCountry ).append( " " );
        }
        if ( reportParamsDTO.numberType != 0 &&  reportParamsDTO.numberType != -1 ) {
            sql.append( " AND dohNumberType = " ).append( reportParamsDTO.numberType ).append( " " );
        }
        return sql.toString();
    }


    /**
     * The same pattern over number-history columns, matching number IDs that start with
     * calledNumber instead of coverage IDs, with no country filter.
     */
    public String getFilterQueryStringForDIDRenew( ReportParamsDTO reportParamsDTO, long accountId, boolean buyer )
    {
        StringBuilder sql = new StringBuilder();

        if (reportParamsDTO.psFrom > 0) {
            sql.append(" AND dnhPurchaseTime >= ").append(reportParamsDTO.psFrom).append(" ");
        }
        if (reportParamsDTO.psTo > 0) {
            sql.append(" AND dnhPurchaseTime <= ").append(reportParamsDTO.psTo).append(" ");
        }
        if(accountId != -1 ){
            if(buyer) {
                sql.append(" AND dnhBuyerAccountID = ").append(accountId).append(" ");
            }
            else{
                sql.append(" AND dnhSupplierAccountID = ").append(accountId).append(" ");
            }
        }
        if (reportParamsDTO.psOrgClientID != 0 && reportParamsDTO.psOrgClientID != -1) {
            sql.append(" AND dnhBuyerAccountID = ").append(reportParamsDTO.psOrgClientID).append(" ");
        }
        if (reportParamsDTO.psTerClientID != 0 && reportParamsDTO.psTerClientID != -1) {
            sql.append(" AND dnhSupplierAccountID = ").append(reportParamsDTO.psTerClientID).append(" ");
        }
        if( reportParamsDTO.calledNumber != null && !reportParamsDTO.calledNumber.trim().isEmpty() ){
            List<String> numberIDs = DIDNumberRepository.getInstance().getNumberIDsStartsWithDIDNumber( reportParamsDTO.calledNumber );
            if( numberIDs.isEmpty() ) {
                numberIDs.add( String.valueOf( Long.MIN_VALUE ) );
            }
            sql.append( " AND dnhDIDNumberID IN (" ).append( String.join( ", ", numberIDs ) ).append( ")" );
        }
        if ( reportParamsDTO.numberType != 0 &&  reportParamsDTO.numberType != -1 ) {
            sql.append( " AND dnhNumberType = " ).append( reportParamsDTO.numberType ).append( " " );
        }
        return sql.toString();
    }


    /**
     * Builds the same fragment as getFilterQueryStringForDIDRenew.
     */
    public String getFilterQueryStringForDIDPurchaseWithNumberHistoryData(ReportParamsDTO reportParamsDTO ,long accountId, boolean buyer)
    {
        StringBuilder sql = new StringBuilder();

        if (reportParamsDTO.psFrom > 0) {
            sql.append(" AND dnhPurchaseTime >= ").append(reportParamsDTO.psFrom).append(" ");
        }
        if (reportParamsDTO.psTo > 0) {
            sql.append(" AND dnhPurchaseTime <= ").append(reportParamsDTO.psTo).append(" ");
        }
        if(accountId != -1 ){
            if(buyer) {
                sql.append(" AND dnhBuyerAccountID = ").append(accountId).append(" ");
            }
            else{
                sql.append(" AND dnhSupplierAccountID = ").append(accountId).append(" ");
            }
        }
        if (reportParamsDTO.psOrgClientID != 0 && reportParamsDTO.psOrgClientID != -1) {
            sql.append(" AND dnhBuyerAccountID = ").append(reportParamsDTO.psOrgClientID).append(" ");
        }
        if (reportParamsDTO.psTerClientID != 0 && reportParamsDTO.psTerClientID != -1) {
            sql.append(" AND dnhSupplierAccountID = ").append(reportParamsDTO.psTerClientID).append(" ");
        }
        if( reportParamsDTO.calledNumber != null && !reportParamsDTO.calledNumber.trim().isEmpty() ){
            List<String> numberIDs = DIDNumberRepository.getInstance().getNumberIDsStartsWithDIDNumber( reportParamsDTO.calledNumber );
            if( numberIDs.isEmpty() ) {
                numberIDs.add( String.valueOf( Long.MIN_VALUE ) );
            }
            sql.append( " AND dnhDIDNumberID IN (" ).append( String.join( ", ", numberIDs ) ).append( ")" );
        }
        if ( reportParamsDTO.numberType != 0 &&  reportParamsDTO.numberType != -1 ) {
            sql.append( " AND dnhNumberType = " ).append( reportParamsDTO.numberType ).append( " " );
        }
        return sql.toString();
    }


    /**
     * Builds the where fragment the cost report uses, with lists of account and country IDs
     * instead of single IDs; a list that is null, empty or holds -1 adds no condition.
     */
    public String getConditionForNumberAndOrderHistoryTable(ReportParamsDTO reportParamsDTO, boolean isBuyerSupplierBothFilter)
    {
        StringBuilder sql = new StringBuilder();

        if (reportParamsDTO.psFrom > 0) {
            sql.append(" AND dnhPurchaseTime >= ").append(reportParamsDTO.psFrom).append(" ");
        }
        if (reportParamsDTO.psTo > 0) {
            sql.append(" AND dnhPurchaseTime <= ").append(reportParamsDTO.psTo).append(" ");
        }

        // Without the both-filter, type 1 uses only the buyer list, type 2 only the supplier list,
        // and any type outside 1 to 3 adds no account condition.
        if( !isBuyerSupplierBothFilter ){
            // Type 3 filters only when both id lists are non-empty, and then it ORs buyer and
            // supplier. If either list is missing, no account condition is added at all. A list
            // that holds -1 stands for all accounts and adds no condition.
            switch(reportParamsDTO.psReportType){
                case 1:
                    if (reportParamsDTO.psOrgClientIDs != null && !reportParamsDTO.psOrgClientIDs.isEmpty() && !reportParamsDTO.psOrgClientIDs.contains(-1)) {
                        String orgClientIds = reportParamsDTO.psOrgClientIDs.stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(", ", "(", ")"));
                        sql.append(" AND dnhBuyerAccountID IN ").append(orgClientIds).append(" ");
                    }
                    break;
                case 2:
                    if (reportParamsDTO.psTerClientIDs != null && !reportParamsDTO.psTerClientIDs.isEmpty() && !reportParamsDTO.psTerClientIDs.contains(-1)) {
                        String terClientIds = reportParamsDTO.psTerClientIDs.stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(", ", "(", ")"));
                        sql.append(" AND dnhSupplierAccountID IN ").append(terClientIds).append(" ");
                    }
                    break;
                case 3:
                    if (reportParamsDTO.psOrgClientIDs != null && !reportParamsDTO.psOrgClientIDs.isEmpty() && !reportParamsDTO.psOrgClientIDs.contains(-1) && reportParamsDTO.psTerClientIDs != null && !reportParamsDTO.psTerClientIDs.isEmpty() && !reportParamsDTO.psTerClientIDs.contains(-1) ) {
                        String orgClientIds = reportParamsDTO.psOrgClientIDs.stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(", ", "(", ")"));
                        String terClientIds = reportParamsDTO.psTerClientIDs.stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(", ", "(", ")"));
                        sql.append(" AND (dnhBuyerAccountID IN ").append(orgClientIds).append(" OR dnhSupplierAccountID IN ").append(terClientIds).append(") ");
                    }
                    break;
            }
        }
        else {
            // With the both-filter the two lists are ANDed, so a row must match the buyer list and
            // the supplier list, which is narrower than the OR used by type 3.
            if (reportParamsDTO.psOrgClientIDs != null && !reportParamsDTO.psOrgClientIDs.isEmpty() && !reportParamsDTO.psOrgClientIDs.contains(-1)) {
                String orgClientIds = reportParamsDTO.psOrgClientIDs.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(", ", "(", ")"));
                sql.append(" AND dnhBuyerAccountID IN ").append(orgClientIds).append(" ");
            }
            if (reportParamsDTO.psTerClientIDs != null && !reportParamsDTO.psTerClientIDs.isEmpty() && !reportParamsDTO.psTerClientIDs.contains(-1)) {
                String terClientIds = reportParamsDTO.psTerClientIDs.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(", ", "(", ")"));
                sql.append(" AND dnhSupplierAccountID IN ").append(terClientIds).append(" ");
            }
        }
        if( reportParamsDTO.calledNumber != null && !reportParamsDTO.calledNumber.trim().isEmpty() ){
            List<String> numberIDs = DIDNumberRepository.getInstance().getNumberIDsStartsWithDIDNumber( reportParamsDTO.calledNumber );
            if( numberIDs.isEmpty() ) {
                numberIDs.add( String.valueOf( Long.MIN_VALUE ) );
            }
            sql.append( " AND dnhDIDNumberID IN (" ).append( String.join( ", ", numberIDs ) ).append( ")" );
        }
        if ( reportParamsDTO.numberType != 0 &&  reportParamsDTO.numberType != -1 ) {
            sql.append( " AND dnhNumberType = " ).append( reportParamsDTO.numberType ).append( " " );
        }
        // countryIDList is checked for -1L because it holds Long values.
        if (reportParamsDTO.countryIDList != null && !reportParamsDTO.countryIDList.isEmpty() && !reportParamsDTO.countryIDList.contains(-1L))
            sql.append(" AND dnhCountryID IN (").append( reportParamsDTO.countryIDList.stream()
                            .map(String::valueOf)
                            .collect(Collectors.joining(", "))).append(")");
        return sql.toString();
    }


    /**
     * Reads one cost column into buyerTotalPurchaseCost and keys each row by the dash-joined date,
     * hour, client and coverage-or-number values for the flags that are set; a later row with the
     * same key replaces the earlier one.
     */
    public HashMap<String, DIDPurchaseOrRenewCostDTO> readQueryResultForDIDPurchase(String costColumnLabel,String accountColumnLabelClient, String accountColumnLabelCoverageOrNumberID, ResultSet rs, boolean groupByDate, boolean groupByHour, boolean groupByClient, boolean groupByCoverageOrNumberID)
    {
        HashMap<String, DIDPurchaseOrRenewCostDTO> costMap = new HashMap<>();
        try {
            while (rs.next()) {
                DIDPurchaseOrRenewCostDTO costDTO = new DIDPurchaseOrRenewCostDTO();
                costDTO.buyerTotalPurchaseCost = rs.getDouble(costColumnLabel);

                StringBuilder key = new StringBuilder();
                if (groupByDate) key.append(rs.getString("orderDate")).append("-");
                if (groupByHour) key.append(rs.getString("orderHourDate")).append("-");
                if (groupByClient) key.append(rs.getString(accountColumnLabelClient)).append("-");
                if (groupByCoverageOrNumberID) key.append(rs.getString(accountColumnLabelCoverageOrNumberID)).append("-");

                // Drops the trailing dash. With no flag set the builder is empty and setLength(-1)
                // throws StringIndexOutOfBoundsException, which the SQLException handler does not
                // catch.
                key.setLength(key.length() - 1);
                costMap.put(String.valueOf(key), costDTO);
            }
            return costMap;
        }
        catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the cost report rows into DTOs holding both buyer and supplier sums, building each key
     * in the fixed order date, hour, client IDs, number type, country, number ID.
     */
    public HashMap<String, DIDPurchaseOrRenewCostDTO> readQueryResultForDIDPurchaseForProfitLoss(int reportType, String revenueColumnLabel,String costColumnLabel,String buyerAccountColumnLabel, String supplierAccountColumnLabel, String numberTypeColumnLabel, String accountColumnLabelCoverageOrNumberID, String countryIDColumnLabel, ResultSet rs, boolean groupByDate, boolean groupByHour, boolean groupByClient, boolean groupByNumberType, boolean groupByCoverageOrNumberID, boolean groupByCountry, boolean isBuyerSupplierBoth)
    {
        HashMap<String, DIDPurchaseOrRenewCostDTO> costMap = new HashMap<>();

        try {
            while (rs.next()) {
                DIDPurchaseOrRenewCostDTO didPurchaseOrRenewCostDTO = new DIDPurchaseOrRenewCostDTO();
                // The revenue column fills the buyer sum and the cost column fills the supplier
                // sum.
                didPurchaseOrRenewCostDTO.buyerTotalPurchaseCost = rs.getDouble(revenueColumnLabel);
                didPurchaseOrRenewCostDTO.supplierTotalPurchaseCost = rs.getDouble(costColumnLabel);

                StringBuilder key = new StringBuilder();
                if (groupByDate) key.append(rs.getString("orderDate")).append("-");
                if (groupByHour) key.append(rs.getString("orderHourDate")).append("-");
                // Type 1 adds the buyer, type 2 the supplier, and type 3 or the both-filter adds
                // buyer then supplier, matching the columns the query selects for those types.
                if (groupByClient){
                    if(!isBuyerSupplierBoth) {
                        switch ( reportType ){
                            case 1:
                                key.append(rs.getString(buyerAccountColumnLabel)).append("-");
                                break;
                            case 2:
                                key.append(rs.getString(supplierAccountColumnLabel)).append("-");
                                break;
                            case 3:
                                key.append(rs.getString(buyerAccountColumnLabel)).append("-").append(rs.getString(supplierAccountColumnLabel)).append("-");
                                break;
                        }
                    }
                    else{
                        key.append(rs.getString(buyerAccountColumnLabel)).append("-").append(rs.getString(supplierAccountColumnLabel)).append("-");
                    }
                }
                if(groupByNumberType) key.append(rs.getInt(numberTypeColumnLabel)).append("-");
                if(groupByCountry) key.append(rs.getLong(countryIDColumnLabel)).append("-");
                if (groupByCoverageOrNumberID) key.append(rs.getString(accountColumnLabelCoverageOrNumberID)).append("-");

                // The date already holds two dashes, so date plus buyer and supplier join as
                // DD-MM-YYYY-17-42, five parts when split.
                key.setLength(key.length() - 1);
                costMap.put(String.valueOf(key), didPurchaseOrRenewCostDTO);
            }
            return costMap;
        }
        catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * Merges a second result set into an existing map, setting only supplierTotalPurchaseCost. It
     * must use the same flags as the reader that filled the map, or the keys will not line up. The
     * passed map is mutated and returned.
     */
    public HashMap<String, DIDPurchaseOrRenewCostDTO> readQueryResultForDIDPurchaseWithExistingData(String costColumnLabel,String accountColumnLabelClient, String accountColumnLabelCoverageOrNumberID, ResultSet rs, boolean groupByDate, boolean groupByHour, boolean groupByClient, boolean groupByCoverageOrNumberID, HashMap<String, DIDPurchaseOrRenewCostDTO> costMap)
    {
        try {
            while (rs.next()) {

                StringBuilder key = new StringBuilder();
                if (groupByDate) key.append(rs.getString("orderDate")).append("-");
                if (groupByHour) key.append(rs.getString("orderHourDate")).append("-");
                if (groupByClient) key.append(rs.getString(accountColumnLabelClient)).append("-");
                if (groupByCoverageOrNumberID) key.append(rs.getString(accountColumnLabelCoverageOrNumberID)).append("-");

                key.setLength(key.length() - 1);

                // A matching key keeps its buyer cost, and its supplier cost is replaced, not
                // added to.
                if(costMap.containsKey(String.valueOf(key))){
                    DIDPurchaseOrRenewCostDTO didPurchaseOrRenewCostDTO = costMap.get(String.valueOf(key));
                    didPurchaseOrRenewCostDTO.supplierTotalPurchaseCost = rs.getDouble(costColumnLabel);
                }
                else {
                    DIDPurchaseOrRenewCostDTO costDTO = new DIDPurchaseOrRenewCostDTO();
                    costDTO.supplierTotalPurchaseCost = rs.getDouble(costColumnLabel);
                    costMap.put(String.valueOf(key), costDTO);
                }
            }
            return costMap;
        }
        catch (SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * Fills dataList with day-by-day call amounts, then adds purchase and renewal costs where the
     * client is buyer or supplier, using type 3 keys that carry both account IDs.
     */
    @Override
    public void getTotalUsageContent(long accountID, Long startTimeInMillis, Long endTimeInMillis, HashMap<String, UsageContent> dataMap, List<UsageContent> dataList)
    {
        getUsageSummaryFromSummaryAndDetailsTable( accountID, startTimeInMillis, endTimeInMillis, dataMap, dataList );

        ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
        reportParamsDTO.psFrom = startTimeInMillis;
        reportParamsDTO.psTo = endTimeInMillis;
        reportParamsDTO.psReportType = 3;

        // For an accountID of 0 or below both lists stay null, so the cost query covers every
        // account.
        if( accountID > 0 ) {
            reportParamsDTO.psOrgClientIDs = new ArrayList<>();
            reportParamsDTO.psOrgClientIDs.add( Math.toIntExact(accountID) );
            reportParamsDTO.psTerClientIDs = new ArrayList<>();
            reportParamsDTO.psTerClientIDs.add( Math.toIntExact(accountID) );
        }

        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = getDIDPurchaseOrRenewReportFromNumberHistory( reportParamsDTO, true, false, true, false, false, false, true, false );
        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = getDIDPurchaseOrRenewReportFromNumberHistory( reportParamsDTO, true, false, true, false, false, false, false, false );

        // Every entry in dataList receives matching costs, including any entries the caller passed
        // in before this call.
        for( UsageContent usageContent : dataList ){
            prepareDIDUsageDTOForPurchaseRenew(didPurchaseCostMap, usageContent);
            prepareDIDUsageDTOForPurchaseRenew(didRenewCostMap, usageContent);
        }
    }


    /**
     * Adds each cost whose date prefix matches the entry's dateStr2: the buyer cost goes to
     * outgoing when the entry's client is the buyer, and the supplier cost goes to incoming when
     * it is the supplier.
     */
    private void prepareDIDUsageDTOForPurchaseRenew(HashMap<String, DIDPurchaseOrRenewCostDTO> costMap, UsageContent usageContent )
    {
        // keys look like dd-MM-yyyy-buyerAccountID-supplierAccountID
        for( String dateBuyerSupplierAccountID : costMap.keySet() ){
            // split part 4 exists only for keys carrying both account IDs, which the type 3 query
            // in getTotalUsageContent produces.
            long buyerAccountID = Long.parseLong( dateBuyerSupplierAccountID.split("-")[3] );
            long supplierAccountID = Long.parseLong( dateBuyerSupplierAccountID.split("-")[4] );

            if( buyerAccountID == usageContent.clientAccountID && dateBuyerSupplierAccountID.startsWith( usageContent.getDateStr2() ) && usageContent.getProductWiseUsage() != null && usageContent.getProductWiseUsage().containsKey( ServiceType.DID.str ) ) {
                ProductUsageDTO productUsageDTO = usageContent.getProductWiseUsage().get( ServiceType.DID.str );
                productUsageDTO.setOutgoingAmount( productUsageDTO.getOutgoingAmount() + costMap.get( dateBuyerSupplierAccountID ).buyerTotalPurchaseCost );
                productUsageDTO.setTotalAmount( Math.abs( productUsageDTO.getIncomingAmount() - productUsageDTO.getOutgoingAmount() ) );
            }
            // When the client is both buyer and supplier on one key, both amounts grow, and the
            // total is recomputed after each addition.
            if( supplierAccountID == usageContent.clientAccountID && dateBuyerSupplierAccountID.startsWith( usageContent.getDateStr2() ) && usageContent.getProductWiseUsage() != null && usageContent.getProductWiseUsage().containsKey( ServiceType.DID.str ) ) {
                ProductUsageDTO productUsageDTO = usageContent.getProductWiseUsage().get( ServiceType.DID.str );
                productUsageDTO.setIncomingAmount( productUsageDTO.getIncomingAmount() + costMap.get( dateBuyerSupplierAccountID ).supplierTotalPurchaseCost );
                productUsageDTO.setTotalAmount( Math.abs( productUsageDTO.getIncomingAmount() - productUsageDTO.getOutgoingAmount() ) );
            }
        }
    }
}
