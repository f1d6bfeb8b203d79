/*
 * Produces a DID profit summary in which, for each group of client, number, country or number
 * type, buyer-side costs are set against supplier-side costs to give a profit and grand totals.
 * getProfitSummaryData gathers call costs from daily summary tables for whole days and from
 * call-details tables for a partial first and last day, merging rows under a colon-separated key
 * in one map. Purchase and renewal amounts from number history are then folded into the same map.
 * getProfitSummaryReport filters that result by country, regroups it under a semicolon-separated
 * key built from the requested groupings, derives totals and profit per group, optionally keeps
 * only losing groups, and sums grand totals. The ReportParamsDTO built from the request drives the
 * SQL filters, the GROUP BY columns and both keys.
 */
package service.did.report.impl;

import analytics.ReportParamsDTO;
import analytics.UsageContent;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import com.reve.db.manager.DBManagerSuccessful;

import common.constants.ReportConstants;

import didCoverage.DIDCoverageDTO;
import didCoverage.DIDCoverageRepository;

import didNumber.DIDNumberDTO;
import didNumber.DIDNumberRepository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import login.LoginDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.impl.BaseReportServiceImpl;
import service.did.dto.DIDProfitSummaryDTO;
import service.did.dto.DIDProfitSummaryGrandDTO;
import service.did.dto.DIDPurchaseOrRenewCostDTO;
import service.did.report.DIDDayWiseReportService;
import service.did.report.DIDProfitSummaryReportService;

import util.Database;
import util.DisplayFormat;
import util.RepoUtils;

/**
 * Keeps no report data in fields: every call builds its own maps and lists and passes them down to
 * the helpers that fill them.
 */
public class DIDProfitSummaryReportServiceImpl extends BaseReportServiceImpl implements DIDProfitSummaryReportService
{
    private static final Logger log = LoggerFactory.getLogger( DIDProfitSummaryReportServiceImpl.class );
    /**
     * Joins the parts of the keys built by both getKeyFromResultSet overloads; the regrouping key
     * in buildGroupingKey uses ';' instead.
     */
    public static final String SEPARATOR = ":";
    /**
     * Supplies the purchase and renewal cost maps read from number history; one instance is
     * created per instance of this service.
     */
    private final DIDDayWiseReportService didDayWiseReportService = new DIDDayWiseReportServiceImpl();

    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable(long accountID,
                                                          Long startTimeInMillis, Long endTimeInMillis, HashMap<String,
            UsageContent> dataMap, List<UsageContent> dataList)
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }


    /**
     * Runs the whole report: fetch merged rows, regroup them by the selected groupings, derive
     * totals and profit, then build grand totals. reportType 1 treats clientAccountIDs as buyer
     * accounts and puts buyer call termination cost into call cost; any other value treats them as
     * supplier accounts.
     */
    @Override
    public DIDProfitSummaryGrandDTO getProfitSummaryReport(int reportType,
                                                           List<Integer> clientAccountIDs,
                                                           long[] countryIDs,
                                                           long dateFrom,
                                                           long dateTo,
                                                           int isLossyOnly,
                                                           String serviceType,
                                                           String[] groupBy,
                                                           LoginDTO loginDTO)
    {
        log.info( "***** getProfitSummaryReport *****" );
        log.info( "Profit Summary Report started" );

        ReportParamsDTO params = buildReportParams( reportType, clientAccountIDs, countryIDs, dateFrom, dateTo, groupBy, loginDTO );

        List<DIDProfitSummaryDTO> rawData = getProfitSummaryData( params );
        if ( rawData == null || rawData.isEmpty() )
        {
            log.warn( "No data found for profit summary report. rawData is null? {}", rawData == null );
            // On this path setProfitSummaryDTOS is never called, so the caller gets the grand DTO
            // exactly as its constructor leaves it.
            return new DIDProfitSummaryGrandDTO();
        }

        // LinkedHashMap keeps groups in the order their key first appears in rawData. The first
        // DTO of each key is stored itself and then mutated by mergeDTOs, so rawData entries
        // change in place.
        Map<String, DIDProfitSummaryDTO> aggregatedMap = new LinkedHashMap<>();
        for ( DIDProfitSummaryDTO dto : rawData )
        {
            if ( !shouldInclude( dto, params ) ) continue;

            // With none of the four groupings chosen the key is the empty string, so every
            // included row collapses into one group.
            String key = buildGroupingKey( reportType, dto, params );
            if ( aggregatedMap.containsKey( key ) )
            {
                DIDProfitSummaryDTO base = aggregatedMap.get( key );
                // Only the eight raw cost fields are summed here; derived totals and profit are
                // computed afterwards, so they reflect the merged sums.
                mergeDTOs( base, dto );
            }
            else
            {
                aggregatedMap.put( key, dto );
            }
        }

        List<DIDProfitSummaryDTO> filteredResults = new ArrayList<>();
        DIDProfitSummaryGrandDTO finalResult = new DIDProfitSummaryGrandDTO();

        for ( DIDProfitSummaryDTO dto : aggregatedMap.values() )
        {
            // Must run before the loss filter and the grand totals, since both read the fields it
            // sets.
            calculateAndSetProfitDetails( reportType, dto );

            // With isLossyOnly 1, only groups whose profit is strictly below zero survive: -0.5 is
            // kept, while 0 and 2.3 are dropped. Any other value keeps every group. A dropped
            // group counts toward neither the list nor the grand totals.
            if ( isLossyOnly == 1 && !( dto.getProfitAmount() < 0d ) ) continue;

            accumulateGrandTotals( finalResult, dto );
            filteredResults.add( dto );
        }

        // Grand profit comes from the summed grand totals rather than from adding row profits. For
        // example, buyer total 120.5 and supplier total 80.25 give 40.25.
        finalResult.setTotalProfitAmount( DisplayFormat.getDefaultCutOffDecimalDouble(
                finalResult.getBuyerTotalCost() - finalResult.getSupplierTotalCost()
        ) );
        finalResult.setProfitSummaryDTOS( filteredResults );

        return finalResult;
    }

    /**
     * Translates the request into a ReportParamsDTO. clientAccountIDs, countryIDs and groupBy must
     * be non-null because each is copied or iterated. Detail type is fixed to successful only and
     * nasIPLong to -1, so getConditionString adds no NasIP filter for these params.
     */
    private ReportParamsDTO buildReportParams(
            int reportType,
            List<Integer> clientAccountIDs,
            long[] countryIDs,
            long dateFrom,
            long dateTo,
            String[] groupBy,
            LoginDTO loginDTO)
    {
        ReportParamsDTO params = new ReportParamsDTO();
        params.psReportType = reportType;
        params.nasIPLong = -1;
        params.psFrom = dateFrom;
        params.psTo = dateTo;
        params.loginDTO = loginDTO;
        params.psDetailType = ReportConstants.DETAIL_TYPE_SUCCESSFUL_ONLY;

        List<Long> countryList = new ArrayList<>();
        // A -1 in countryIDs is kept as is; shouldInclude and getConditionString both read it as
        // all countries.
        for ( long id : countryIDs ) countryList.add( id );
        params.countryIDList = countryList;

        // Unrecognised groupBy values are ignored, and a repeated value only sets the same flag
        // again.
        for ( String g : groupBy )
        {
            if ( "client".equals( g ) )
            {
                params.groupByClient = true;
            }
            else if ( "number".equals( g ) )
            {
                params.groupByNumber = true;
            }
            else if ( "country".equals( g ) )
            {
                params.groupByCountry = true;
            }
            else if ( "numberType".equals( g ) )
            {
                params.groupByNumberType = true;
            }
        }

        // The customer flag on the chosen side follows groupByClient, so client grouping works on
        // buyer accounts for type 1 and on supplier accounts otherwise. The other side's flag is
        // not set here.
        if ( reportType == 1 )
        {
            params.psOrgClientIDs = new ArrayList<>( clientAccountIDs );
            params.orgCustomer = params.groupByClient;
        }
        else
        {
            params.psTerClientIDs = new ArrayList<>( clientAccountIDs );
            params.terCustomer = params.groupByClient;
        }

        return params;
    }

    /**
     * In-memory country filter applied to every fetched row, including those created from purchase
     * and renewal history. A null or empty country list, or one containing -1, lets every row
     * through; otherwise the row's country ID must be in the list. A null row or null params
     * excludes the row.
     */
    private boolean shouldInclude( DIDProfitSummaryDTO dto, ReportParamsDTO params )
    {
        if ( params == null || dto == null ) return false;
        return params.countryIDList == null
            || params.countryIDList.isEmpty()
            || params.countryIDList.contains( -1L )
            || params.countryIDList.contains( dto.getCountryID() );
    }

    /**
     * Adds incoming's raw buyer and supplier amounts into base, leaving incoming and the derived
     * fields of base untouched. For example, a base buyer purchase of 5 and an incoming 3 give 8.
     */
    private void mergeDTOs( DIDProfitSummaryDTO base, DIDProfitSummaryDTO incoming )
    {
        base.setBuyerDIDCallCost( base.getBuyerDIDCallCost() + incoming.getBuyerDIDCallCost() );
        base.setBuyerCallTerminationCost( base.getBuyerCallTerminationCost() + incoming.getBuyerCallTerminationCost() );
        base.setBuyerPurchaseAmount( base.getBuyerPurchaseAmount() + incoming.getBuyerPurchaseAmount() );
        base.setBuyerRenewAmount( base.getBuyerRenewAmount() + incoming.getBuyerRenewAmount() );
        base.setSupplierDIDCallCost( base.getSupplierDIDCallCost() + incoming.getSupplierDIDCallCost() );
        base.setTerCallTerminationCost( base.getTerCallTerminationCost() + incoming.getTerCallTerminationCost() );
        base.setSupplierPurchaseAmount( base.getSupplierPurchaseAmount() + incoming.getSupplierPurchaseAmount() );
        base.setSupplierRenewAmount( base.getSupplierRenewAmount() + incoming.getSupplierRenewAmount() );
    }

    /**
     * Adds one finished group into the grand totals and cuts off the result after every addition.
     * It reads per-row derived totals, so calculateAndSetProfitDetails must already have run on
     * dto.
     */
    private void accumulateGrandTotals( DIDProfitSummaryGrandDTO grand, DIDProfitSummaryDTO dto )
    {
        DoubleUnaryOperator cutOff = DisplayFormat::getDefaultCutOffDecimalDouble;

        grand.setBuyerTotalDIDCost( cutOff.applyAsDouble( grand.getBuyerTotalDIDCost() + dto.getBuyerTotalDIDCost() ) );
        // The buyer termination total is summed for every report type, although only type 1
        // includes that cost in the buyer total cost.
        grand.setBuyerTotalCallTerminationCost( cutOff.applyAsDouble( grand.getBuyerTotalCallTerminationCost() + dto.getBuyerCallTerminationCost() ) );
        grand.setBuyerTotalDIDCallCost( cutOff.applyAsDouble( grand.getBuyerTotalDIDCallCost() + dto.getBuyerDIDCallCost() ) );
        grand.setBuyerTotalCost( cutOff.applyAsDouble( grand.getBuyerTotalCost() + dto.getBuyerTotalCost() ) );
        grand.setSupplierTotalDIDCost( cutOff.applyAsDouble( grand.getSupplierTotalDIDCost() + dto.getSupplierTotalDIDCost() ) );
        grand.setTerTotalCallTerminationCost( cutOff.applyAsDouble( grand.getTerTotalCallTerminationCost() + dto.getTerCallTerminationCost() ) );
        grand.setSupplierTotalDIDCallCost( cutOff.applyAsDouble( grand.getSupplierTotalDIDCallCost() + dto.getSupplierDIDCallCost() ) );
        grand.setSupplierTotalCost( cutOff.applyAsDouble( grand.getSupplierTotalCost() + dto.getSupplierTotalCost() ) );
    }


    /**
     * Derives per-group totals and profit from the summed raw amounts. DID cost is purchase plus
     * renew. Call cost is DID call cost plus termination cost for type 1, and DID call cost alone
     * otherwise. Total cost is DID cost plus call cost, and profit is buyer total minus supplier
     * total. Type 1 example: the buyer side has 5+2=7 and 1.5+0.5=2, giving 9; the supplier side
     * has 3+1=4 and 1+0.5=1.5, giving 5.5; profit is 3.5. For other types the termination parts
     * drop out, giving 8.5 and 5.
     */
    private static void calculateAndSetProfitDetails(int reportType, DIDProfitSummaryDTO dto)
    {
        DoubleUnaryOperator cutOff = DisplayFormat::getDefaultCutOffDecimalDouble;

        double buyerDIDCost = dto.getBuyerPurchaseAmount() + dto.getBuyerRenewAmount();
        double supplierDIDCost = dto.getSupplierPurchaseAmount() + dto.getSupplierRenewAmount();

        dto.setBuyerTotalDIDCost( cutOff.applyAsDouble( buyerDIDCost ) );
        dto.setSupplierTotalDIDCost( cutOff.applyAsDouble( supplierDIDCost ) );

        if ( reportType == 1 )
        {
            dto.setBuyerTotalCallCost( cutOff.applyAsDouble( dto.getBuyerDIDCallCost() + dto.getBuyerCallTerminationCost() ) );
            dto.setSupplierTotalCallCost( cutOff.applyAsDouble( dto.getSupplierDIDCallCost() + dto.getTerCallTerminationCost() ) );
        }
        else
        {
            dto.setBuyerTotalCallCost( cutOff.applyAsDouble( dto.getBuyerDIDCallCost() ) );
            dto.setSupplierTotalCallCost( cutOff.applyAsDouble( dto.getSupplierDIDCallCost() ) );
        }

        // Each total adds two values that were already cut off and is not cut off again.
        dto.setBuyerTotalCost( dto.getBuyerTotalDIDCost() + dto.getBuyerTotalCallCost() );
        dto.setSupplierTotalCost( dto.getSupplierTotalDIDCost() + dto.getSupplierTotalCallCost() );

        // The call totals above were cut off from the unrounded raw fields; only now are the raw
        // fields themselves cut off, and accumulateGrandTotals then reads them.
        dto.setBuyerDIDCallCost( cutOff.applyAsDouble( dto.getBuyerDIDCallCost() ) );
        dto.setBuyerCallTerminationCost( cutOff.applyAsDouble( dto.getBuyerCallTerminationCost() ) );
        dto.setSupplierDIDCallCost( cutOff.applyAsDouble( dto.getSupplierDIDCallCost() ) );
        dto.setTerCallTerminationCost( cutOff.applyAsDouble( dto.getTerCallTerminationCost() ) );

        double profit = dto.getBuyerTotalCost() - dto.getSupplierTotalCost();
        dto.setProfitAmount( cutOff.applyAsDouble( profit ) );
    }


    /**
     * Builds the regrouping key from the flags set in buildReportParams, ending each part with
     * ';'. For example, type 1 grouped by client and number gives '1001;8801234;'. Country and
     * number type come from the coverage looked up by the row's coverage ID. If that coverage is
     * missing, both parts are left out, so such rows key only on client and number.
     */
    private static String buildGroupingKey( int reportType, DIDProfitSummaryDTO dto, ReportParamsDTO params )
    {
        StringBuilder keyBuilder = new StringBuilder();

        // The client part follows the side the report is about: the buyer account for type 1 and
        // the supplier account otherwise, and only when that side's customer flag is on.
        if ( reportType == 1 && params.orgCustomer )
            keyBuilder.append( dto.getBuyerAccountID() ).append( ";" );
        else if ( reportType != 1 && params.terCustomer )
            keyBuilder.append( dto.getSupplierAccountID() ).append( ";" );

        if ( params.groupByNumber )
            keyBuilder.append( dto.getDidNumber() ).append( ";" );

        if ( params.groupByCountry || params.groupByNumberType )
        {
            DIDCoverageDTO coverage = DIDCoverageRepository.getInstance()
                                                           .getDIDCoverage( dto.getCoverageID() );
            if ( coverage != null )
            {
                if ( params.groupByCountry ) keyBuilder.append( coverage.getCountryID() ).append( ";" );
                if ( params.groupByNumberType ) keyBuilder.append( coverage.getNumberType() ).append( ";" );
            }
        }

        return keyBuilder.toString();
    }

    /**
     * Collects call costs and purchase and renewal amounts into one map keyed by
     * getKeyFromResultSet, then returns a new list of its values. Whole days are read from the
     * daily summary tables; a partial first and last day are read from the call-details tables.
     * The result is the empty data list when from ends up after to, and Collections.emptyList()
     * when the map stays empty.
     */
    public List<DIDProfitSummaryDTO> getProfitSummaryData(ReportParamsDTO psDTO)
    {
        long startTime = System.currentTimeMillis();
        log.info( "====== getSummaryData report started ======" );
        List<DIDProfitSummaryDTO> data = new ArrayList<>();

        long pDateFrom = psDTO.psFrom;
        long pDateTo = psDTO.psTo;

        // A range ending after the moment this call started is clamped to that moment before the
        // range is split into days.
        if ( pDateTo > startTime )
        {
            pDateTo = startTime;
        }
        // Checked after clamping, so a range lying wholly in the future also returns here.
        if ( pDateFrom > pDateTo )
        {
            log.warn( "From date is after To date. Returning empty result." );
            return data;
        }

        Map<String,
                DIDProfitSummaryDTO> resultMap = new HashMap<>( ReportConstants.CDR_MAP_INITIAL_SIZE );

        // Added to each call's disconnect-minus-connect time in the details query before the
        // integer division by 1000.
        long adjustmentCeilFloor = RepoUtils.getAdjustmentForCeilFloor();

        try (Connection successful = DBManagerSuccessful.getInstance()
                                                        .getConnection())
        {
            try (Statement stmtSuccessful = successful.createStatement())
            {
                // Builds the same filters twice, with 'dcd' column prefixes for the details table
                // and 'dcs' for the summary table. Only element 0 of each array is read.
                String[] tempConditionStr = getConditionString( psDTO, false );
                String[] tempConditionStrForSummary = getConditionString( psDTO, true );

                String conditionStr = tempConditionStrForSummary[0];
                // Stores the summary-table condition on the params object, which is later passed
                // on to the purchase and renewal lookup.
                psDTO.selectConditions = conditionStr;
                // buildReportParams always sets successful-only, so this yields SUCCESSFUL for
                // reports built there; both values make the details fetch read data.
                int dataType = ( psDTO.psDetailType == ReportConstants.DETAIL_TYPE_SUCCESSFUL_ONLY ) ? ReportConstants.SUCCESSFUL : ReportConstants.All;

                log.info( "Condition Str: {}", conditionStr );
                log.info( "Date From: {}", pDateFrom );
                log.info( "Date To: {}", pDateTo );

                // Must run before the day loop. For a start that is not midnight, it reads the
                // rest of that day from the details table. It returns the time just after that
                // partial window, so the loop never reads the same span from the summary table.
                pDateFrom = handleFractionalStartDay( psDTO, pDateFrom, pDateTo, tempConditionStr, adjustmentCeilFloor, resultMap, data, dataType );

                // Pulls pDateTo back to the end of the previous day when it is not a day end, so
                // the loop covers whole days only; the cut-off remainder is read later from the
                // details table.
                pDateTo = adjustEndDate( pDateFrom, pDateTo );

                log.info( "Adjusted Date From: {}, Date To: {}", pDateFrom, pDateTo );

                Calendar extensionCal = Calendar.getInstance();

                long beforeLoopTime = System.currentTimeMillis();
                // Each step queries one summary slice, chosen by the monthly table extension and
                // the day of month of dateFrom. The query does not use dateTo, so each step reads
                // the whole day's summary rows; dateTo is only logged.
                for ( long dateFrom = pDateFrom; dateFrom < pDateTo; dateFrom += ReportConstants.MONITORING_DURATION_STEP )
                {
                    // End of the current day or pDateTo, whichever is less
                    long dateTo = Math.min( dateFrom + ReportConstants.MONITORING_DURATION_STEP - 1, pDateTo );

                    log.info( "Fetching daily report from: {} to: {}", dateFrom, dateTo );

                    // Get table extension for the current day
                    extensionCal.setTimeInMillis( dateFrom );
                    String tableExtension = "_" + ReportConstants.tableRollingStrategyMonthly
                            .getTableExtension( extensionCal );

                    // Matched against dcsDayInMonth inside the table named by this month's
                    // extension.
                    int dayOfMonth = extensionCal.get( Calendar.DAY_OF_MONTH );

                    readDIDCallSummaryData( psDTO, data, resultMap, stmtSuccessful, conditionStr, tableExtension, dayOfMonth );
                }

                log.info( "Time taken to fetch data from DB: {} seconds", ( System.currentTimeMillis() - beforeLoopTime ) / 1000 );

                // This is the requested end, not the value clamped to now. A range ending in the
                // future therefore has its remainder requested from the details table up to that
                // future time.
                long originalDateTo = psDTO.psTo; // Get the original end timestamp
                // If pDateTo was adjusted, fetch data for the remainder (fractional part of the original end day)
                if ( pDateTo < originalDateTo )
                {
                    log.info( "Fetching fractional report for end of day fraction: {} to: {}", pDateTo + 1, originalDateTo );

                    try
                    {
                        // The remainder starts one millisecond after the last whole day's end,
                        // which is midnight of the final day.
                        getDataForFractionalTimeFromDIDCallDetails( psDTO, pDateTo + 1, originalDateTo, tempConditionStr, adjustmentCeilFloor, resultMap, data, dataType );
                    }
                    catch ( Exception ex )
                    {
                        // A failure here drops only the end fraction, and the rest of the report
                        // is still returned.
                        log.error( "Exception during fractional report fetching:", ex );
                    }
                }

                log.info( "Result data size: {}", resultMap.size() );

                log.info( "Combining purchase and renew data..." );
                // Runs after all call data is in, so purchase and renewal amounts land on the same
                // map entries. Entries it creates go into resultMap but not into data.
                getPurchaseAndRenewData( resultMap, data, psDTO );
                log.info( "Combining purchase and renew data complete." );

                if ( resultMap.isEmpty() )
                {
                    log.warn( "No data found for given parameters." );
                    return Collections.emptyList();
                }
                else
                {
                    log.info( "Total time taken: {} seconds", ( System.currentTimeMillis() - startTime ) / 1000 );
                    // The values of resultMap are returned, not the data list, so entries that
                    // hold only purchase or renewal cost are included.
                    return new ArrayList<>( resultMap.values() );
                }
            }
        }
        catch ( Throwable thr )
        {
            // Any failure here, including one from the purchase and renew lookups, is rethrown
            // rather than shown as a report with no data.
            log.error( "Exception while fetching profit summary data:", thr );
            throw new RuntimeException( thr );
        }

    }

    /**
     * Handle if the start day is a fractional day (e.g. starts at 10:00:00)
     * If the start time is not 00:00:00, fetch that partial day separately.
     *
     * @param psDTO the parameters DTO
     * @param pDateFrom the original from date
     * @param pDateTo the overall to date
     * @param tempConditionStr the condition string array
     * @param adjustmentCeilFloor adjustment for ceil/floor
     * @param resultMap map to store results
     * @param data list to store results
     * @param dataType data type flag
     *
     * @return the new value of pDateFrom (start of the next full day)
     */
    private long handleFractionalStartDay(ReportParamsDTO psDTO,
                                          long pDateFrom,
                                          long pDateTo,
                                          String[] tempConditionStr,
                                          long adjustmentCeilFloor,
                                          Map<String, DIDProfitSummaryDTO> resultMap,
                                          List<DIDProfitSummaryDTO> data,
                                          int dataType)
    {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTimeInMillis( pDateFrom );

        Calendar dayStartCal = Calendar.getInstance();
        // Midnight of the start day in the JVM's default time zone, which decides whether the
        // start counts as a partial day.
        dayStartCal.set( fromCal.get( Calendar.YEAR ), fromCal.get( Calendar.MONTH ), fromCal.get( Calendar.DAY_OF_MONTH ), 0, 0, 0 );
        dayStartCal.set( Calendar.MILLISECOND, 0 );
        long startOfFromDay = dayStartCal.getTimeInMillis();

        Calendar dayEndCal = Calendar.getInstance();
        dayEndCal.set( fromCal.get( Calendar.YEAR ), fromCal.get( Calendar.MONTH ), fromCal.get( Calendar.DAY_OF_MONTH ), 23, 59, 59 );
        dayEndCal.set( Calendar.MILLISECOND, 999 );
        // End of the start day at 23:59:59.999, or pDateTo when the range ends earlier on that
        // same day.
        long currentTo = Math.min( dayEndCal.getTimeInMillis(), pDateTo );

        // A start exactly at midnight skips the details read and returns pDateFrom unchanged.
        if ( startOfFromDay != pDateFrom )
        {
            log.info( "Partial day selected, fetching fractional report from {} to {}", pDateFrom, currentTo );
            try
            {
                getDataForFractionalTimeFromDIDCallDetails( psDTO, pDateFrom, currentTo, tempConditionStr, adjustmentCeilFloor, resultMap, data, dataType );
            }
            catch ( Exception ex )
            {
                log.error( "Exception fetching fractional data for start day:", ex );
            }

            // A start of 10:00 on day D with a later end returns midnight of D+1. From 10:00 to
            // 15:00 on D returns 15:00:00.001, which is past pDateTo, so the summary loop does not
            // run. The start advances even when the read above failed.
            pDateFrom = currentTo + 1;
        }
        return pDateFrom;
    }

    /**
     * Adjust for partial last day
     *
     * @param pDateFrom the start date (used for validation)
     * @param pDateTo the end date
     *
     * @return the adjusted end date
     */
    private long adjustEndDate(long pDateFrom, long pDateTo)
    {
        Calendar toCal = Calendar.getInstance();
        toCal.setTimeInMillis( pDateTo );

        Calendar dayEndCal = Calendar.getInstance();
        dayEndCal.set( toCal.get( Calendar.YEAR ), toCal.get( Calendar.MONTH ), toCal.get( Calendar.DAY_OF_MONTH ), 23, 59, 59 );
        dayEndCal.set( Calendar.MILLISECOND, 999 );
        long currentTo = dayEndCal.getTimeInMillis();

        // Only an end of exactly 23:59:59.999 counts as a whole day. For example, ending at 12:00
        // on D+3 gives 23:59:59.999 on D+2, leaving 00:00 to 12:00 on D+3 to the details read.
        if ( currentTo != pDateTo )
        {
            log.info( "Partial end day detected, adjusting date to previous day end" );
            dayEndCal.add( Calendar.DAY_OF_MONTH, -1 );
            long adjustedDateTo = dayEndCal.getTimeInMillis();
            // The floor of pDateFrom - 1 keeps the end from falling before the start, and with it
            // the day loop runs zero times. For example, pDateFrom 15:00:00.001 and pDateTo 15:00
            // on the same day give back 15:00.
            if ( adjustedDateTo < pDateFrom - 1 )
            {
                log.warn( "Adjusted end date is before from date, correcting..." );
                adjustedDateTo = pDateFrom - 1;
            }
            log.info( "Adjusted Date To: {}", adjustedDateTo );
            return adjustedDateTo;
        }
        return pDateTo;
    }

    /**
     * Fetches two cost maps whose flags differ only in the seventh argument: true for the purchase
     * map and false for the renewal map. It folds purchase first, then renewal, into resultMap.
     */
    public void getPurchaseAndRenewData(Map<String, DIDProfitSummaryDTO> resultMap, List<DIDProfitSummaryDTO> data, ReportParamsDTO reportParamsDTO)
    {
        Map<String, DIDPurchaseOrRenewCostDTO> purchaseMap = didDayWiseReportService.getDIDPurchaseOrRenewReportFromNumberHistory( reportParamsDTO, false, false, true, false, true, false, true, false );
        Map<String, DIDPurchaseOrRenewCostDTO> renewMap = didDayWiseReportService.getDIDPurchaseOrRenewReportFromNumberHistory( reportParamsDTO, false, false, true, false, true, false, false, false );
        processCostMap(purchaseMap, resultMap, data, reportParamsDTO, true);
        processCostMap(renewMap, resultMap, data, reportParamsDTO, false);
    }

    /**
     * Each key must be '<accountID>-<numberID>' with both parts parseable as long, such as
     * '1001-55'. Keys with fewer parts or non-numeric parts are skipped silently, and any parts
     * after the second are ignored.
     */
    private void processCostMap(Map<String, DIDPurchaseOrRenewCostDTO> costMap,
                                Map<String, DIDProfitSummaryDTO> resultMap,
                                List<DIDProfitSummaryDTO> data,
                                ReportParamsDTO reportParamsDTO,
                                boolean isPurchase)
    {
        for (Map.Entry<String, DIDPurchaseOrRenewCostDTO> entry : costMap.entrySet()) {
            String key = entry.getKey();
            DIDPurchaseOrRenewCostDTO costDTO = entry.getValue();
            String[] parts = key.split("-");
            if (parts.length < 2) continue;

            long accountID, numberID;
            try {
                accountID = Long.parseLong(parts[0]);
                numberID = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                continue;
            }

            // A full DTO is built even when the entry only updates an existing one, because its
            // coverage ID and DID number are needed to form the key.
            DIDProfitSummaryDTO dto = buildProfitSummaryDTO(accountID, numberID, reportParamsDTO);
            if (isPurchase) {
                dto.setBuyerPurchaseAmount(costDTO.buyerTotalPurchaseCost);
                dto.setSupplierPurchaseAmount(costDTO.supplierTotalPurchaseCost);
            } else {
                dto.setBuyerRenewAmount(costDTO.buyerTotalPurchaseCost);
                dto.setSupplierRenewAmount(costDTO.supplierTotalPurchaseCost);
            }

            // The key shape ':account:coverage:number' matches the call-data keys only when
            // exactly one of orgCustomer and terCustomer is set. With neither or both flags set,
            // the entry becomes a row of its own.
            String keyString = getKeyFromResultSet(accountID, dto.getCoverageID(), dto.getDidNumber());
            if (!resultMap.containsKey(keyString)) {
                // A new entry goes only into resultMap, not into data.
                resultMap.put(keyString, dto);
            } else {
                DIDProfitSummaryDTO existing = resultMap.get(keyString);
                // Amounts are assigned, not added, so a later cost entry with the same key
                // replaces the amounts set by an earlier one.
                if (isPurchase) {
                    existing.setBuyerPurchaseAmount(costDTO.buyerTotalPurchaseCost);
                    existing.setSupplierPurchaseAmount(costDTO.supplierTotalPurchaseCost);
                } else {
                    existing.setBuyerRenewAmount(costDTO.buyerTotalPurchaseCost);
                    existing.setSupplierRenewAmount(costDTO.supplierTotalPurchaseCost);
                }
            }
        }
    }

    /**
     * Creates a row holding only cost for one account and number. The account fills the buyer side
     * when orgCustomer is set and the supplier side when terCustomer is set. With neither flag
     * set, or no client found, no account is recorded. Coverage, country and number type are
     * filled only when the number, and then its coverage, is found.
     */
    private DIDProfitSummaryDTO buildProfitSummaryDTO(long accountID, long numberID, ReportParamsDTO reportParamsDTO)
    {
        DIDProfitSummaryDTO dto = new DIDProfitSummaryDTO();

        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID( accountID );
        if ( clientInfoDTO != null )
        {
            if ( reportParamsDTO.orgCustomer )
            {
                dto.setBuyerAccountID( accountID );
                dto.setBuyerCompanyName( clientInfoDTO.getCompanyName() );
            }

            if ( reportParamsDTO.terCustomer )
            {
                dto.setSupplierAccountID( accountID );
                dto.setSupplierCompanyName( clientInfoDTO.getCompanyName() );
            }
        }

        dto.setDidNumberID(numberID);
        DIDNumberDTO didNumberDTO = DIDNumberRepository.getInstance().getDIDNumber( numberID );
        if (didNumberDTO != null)
        {
            dto.setCoverageID(didNumberDTO.getCoverageID());
            dto.setDidNumber( didNumberDTO.getDidNumber() );
            dto.setNumberType(didNumberDTO.getNumberType());
            dto.setNumberTypeStr(didNumberDTO.getNumberTypeStr());

            DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage( dto.getCoverageID() );
            if (didCoverageDTO != null)
            {
                dto.setCountryID( didCoverageDTO.getCountryID() );
                dto.setCountryName( didCoverageDTO.getCountryName() );
            }
        }

        return dto;
    }

    /**
     * Turns the client and country filters into SQL fragments, each starting with ' and ', for
     * appending after a WHERE clause. A list is rendered by stripping the brackets from its
     * toString, so [1001, 1002] becomes ' and dcsBuyerAccountID in (1001, 1002)'. A null or empty
     * list, or one containing -1, adds no filter. Both array elements hold the same string.
     */
    public String[] getConditionString( ReportParamsDTO psDTO,
                                        boolean isSummaryTable )
    {
        String tablePrefix = isSummaryTable ? "dcs" : "dcd";
        StringBuilder conditionStr = new StringBuilder();

        if ( ( psDTO.psOrgClientIDs != null )
                && !psDTO.psOrgClientIDs.isEmpty()
                && !psDTO.psOrgClientIDs.contains( -1 ) )
        {
            String orgClientIDList = psDTO.psOrgClientIDs.toString();
            orgClientIDList = orgClientIDList.substring( 1, orgClientIDList.length() - 1 );

            conditionStr.append( " and " )
                        .append( tablePrefix )
                        .append( "BuyerAccountID in (" )
                        .append( orgClientIDList )
                        .append( ")" );
        }

        if ( ( psDTO.psTerClientIDs != null )
                && !psDTO.psTerClientIDs.isEmpty()
                && !psDTO.psTerClientIDs.contains( -1 ) )
        {
            String terClientIDList = psDTO.psTerClientIDs.toString();
            terClientIDList = terClientIDList.substring( 1, terClientIDList.length() - 1 );

            conditionStr.append( " and " )
                        .append( tablePrefix )
                        .append( "SupplierAccountID in (" )
                        .append( terClientIDList )
                        .append( ")" );
        }

        if ( ( psDTO.countryIDList != null )
                && !psDTO.countryIDList.isEmpty()
                && !psDTO.countryIDList.contains( -1L ) )
        {
            String countryIDList = psDTO.countryIDList.toString();
            countryIDList = countryIDList.substring( 1, countryIDList.length() - 1 );

            conditionStr.append( " and " )
                        .append( tablePrefix )
                        .append( "CountryID in (" )
                        .append( countryIDList )
                        .append( ")" );
        }

        // buildReportParams sets -1, so this filter appears only when a caller sets nasIPLong
        // itself.
        if ( psDTO.nasIPLong != -1 )
        {
            conditionStr.append( " and " )
                        .append( tablePrefix )
                        .append( "NasIP = " )
                        .append( psDTO.nasIPLong );
        }

        return new String[]{conditionStr.toString(), conditionStr.toString()};
    }

    /**
     * Reads a window shorter than a day from the call-details tables on its own connection.
     * getExistingTables supplies the monthly tables for the window, and each is queried and merged
     * into resultMap and data in turn. Any failure is logged and not rethrown, so rows merged
     * before it stay and the caller sees no error.
     */
    public void getDataForFractionalTimeFromDIDCallDetails( ReportParamsDTO psDTO,
                                                            long timeFrom,
                                                            long timeTo,
                                                            String[] tempConditionStr,
                                                            long adjustmentCeilFloor,
                                                            Map<String, DIDProfitSummaryDTO> resultMap,
                                                            List<DIDProfitSummaryDTO> data,
                                                            int dataType )
    {
        log.info( "====== get report for fractional time ======" );

        log.info( "Details Report started" );

        String conditionStr = tempConditionStr[0];
        log.info( "Condition Str: {}", conditionStr );

        log.info( "Fractional Date From: {}", timeFrom );
        log.info( "Fractional Date To: {}", timeTo );

        try (Connection successful = DBManagerSuccessful.getInstance()
                                                        .getConnection();)
        {
            boolean checkFromSuccessful = false;

            try (Statement successfulStmt = successful.createStatement())
            {
                // SUCCESSFUL and All both read the same call-details tables; any other dataType
                // reads nothing.
                checkFromSuccessful = ( dataType == ReportConstants.SUCCESSFUL || dataType == ReportConstants.All );
                log.info( "Data type: {}", dataType );

                if ( checkFromSuccessful )
                {
                    List<String> tables = ReportConstants.tableRollingStrategyMonthly.getExistingTables( timeFrom, timeTo, successfulStmt, Database.DID_CALL_DETAILS.tableName );
                    for ( String table : tables )
                    {
                        readSuccessfulDetailsData( psDTO, timeFrom, timeTo, adjustmentCeilFloor, resultMap, data, successfulStmt, conditionStr, table );
                    }
                }
            }
        }
        catch ( Throwable thr )
        {
            log.error( "Exception in getDataForFractionalTimeFromDIDCallDetails: ", thr );
        }
    }

    /**
     * Aggregates completed calls whose disconnect time lies in [timeFrom, timeTo], with both ends
     * included by BETWEEN, grouped as getGroupByForDetailsTableQuery decides. Of the selected
     * columns, only NasIP, the accounts, costs, DID number and coverage ID are read back. An
     * SQLException propagates to getDataForFractionalTimeFromDIDCallDetails.
     */
    private void readSuccessfulDetailsData( ReportParamsDTO psDTO,
                                            long timeFrom,
                                            long timeTo,
                                            long adjustmentCeilFloor,
                                            Map<String, DIDProfitSummaryDTO> resultMap,
                                            List<DIDProfitSummaryDTO> data,
                                            Statement successfulStmt,
                                            String conditionStr,
                                            String table ) throws SQLException
    {
        // Duration example: connect 1000, disconnect 62500 and adjustment 500 give (61500 + 500)
        // DIV 1000 = 62 seconds. The condition string is appended right after BETWEEN, since each
        // fragment starts with ' and '.
        StringBuilder query = new StringBuilder()
                .append( "SELECT " )
                .append( "dcdNasIP, dcdBuyerAccountID, dcdSupplierAccountID, dcdDidNumber, dcdCoverageID, dcdNumberType, dcdCountryID, " )
                .append( "SUM((dcdDisconnectTime - dcdConnectTime + " ).append( adjustmentCeilFloor ).append( ") DIV 1000) AS totalDuration, " )
                .append( "SUM(dcdBuyerBilledDuration) AS orgBilledDuration, SUM(dcdBuyerTotalCost) AS dcdBuyerTotalCost, SUM(dcdBuyerCost) AS dcdBuyerCost, " )
                .append( "SUM(dcdSupplierBilledDuration) AS terBilledDuration, SUM(dcdSupplierCost) AS dcdSupplierCost, SUM(dcdCallTerminationCost) AS dcdCallTerminationCost, " )
                .append( "COUNT(*) AS calls " )
                .append( "FROM " ).append( table )
                .append( " WHERE dcdIsCompleted = 1 " )
                .append( "AND dcdDisconnectTime BETWEEN " ).append( timeFrom ).append( " AND " ).append( timeTo )
                .append( conditionStr )
                .append( " GROUP BY " )
                .append( getGroupByForDetailsTableQuery( psDTO, false ) );

        log.info( "Executing SQL: {}", query );

        try (ResultSet rs = successfulStmt.executeQuery( String.valueOf( query ) ))
        {
            while ( rs.next() )
            {
                DIDProfitSummaryDTO dto = new DIDProfitSummaryDTO();
                // NasIP is set only on rows read from the details table.
                dto.setNasIP( rs.getLong( "dcdNasIP" ) );

                long buyerAccountID = rs.getLong( "dcdBuyerAccountID" );
                dto.setBuyerAccountID( buyerAccountID );
                // Company names are looked up once per row and are null for unknown accounts.
                dto.setBuyerCompanyName( fetchCompanyNameByAccountId( buyerAccountID ) );

                long supplierAccountID = rs.getLong( "dcdSupplierAccountID" );
                dto.setSupplierAccountID( supplierAccountID );
                dto.setSupplierCompanyName( fetchCompanyNameByAccountId( supplierAccountID ) );

                dto.setBuyerDIDCallCost( rs.getDouble( "dcdBuyerCost" ) );
                dto.setBuyerCallTerminationCost( rs.getDouble( "dcdBuyerTotalCost" ) - rs.getDouble( "dcdBuyerCost" ) );                // DIDDetailReport stores buyer total call cost as dcdBuyerTotalCost, also this includes dcdBuyerCost
                dto.setSupplierDIDCallCost( rs.getDouble( "dcdSupplierCost" ) );
                dto.setTerCallTerminationCost( rs.getDouble( "dcdCallTerminationCost" ) );

                String didNumber = rs.getString( "dcdDidNumber" );
                dto.setDidNumber( didNumber );

                // Passed separately so mergeIntoResultMap uses the same value for the coverage
                // lookup and the key.
                long coverageID = rs.getLong( "dcdCoverageID" );

                // Handle merging into resultMap/data
                mergeIntoResultMap( psDTO, data, resultMap, dto, buyerAccountID, supplierAccountID, didNumber, coverageID );
            }
        }
    }

    /**
     * Reads one day of pre-aggregated call costs from the summary table named by tableExtension,
     * filtered by dcsDayInMonth and the condition string, and merges each row. The Statement is
     * shared across all days by the caller. An SQLException is logged and swallowed, so that day
     * adds nothing while the report continues.
     */
    private void readDIDCallSummaryData( ReportParamsDTO psDTO,
                                         List<DIDProfitSummaryDTO> data,
                                         Map<String, DIDProfitSummaryDTO> resultMap,
                                         Statement stmtSuccessful,
                                         String conditionStr,
                                         String tableExtension,
                                         int dayOfMonth )
    {
        StringBuilder sql = new StringBuilder();

        sql.append( "SELECT dcsBuyerAccountID, dcsSupplierAccountID, dcsDIDNumber, dcsCoverageID, dcsNumberType, dcsCountryID, " )
           .append( "SUM(dcsTotalDuration) AS totalDuration, SUM(dcsBuyerBilledDuration) AS orgBilledDuration, " )
           .append( "SUM(dcsBuyerTotalCost) AS dcsBuyerTotalCost, SUM(dcsBuyerCost) AS dcsBuyerCost, " )
           .append( "SUM(dcsSupplierBilledDuration) AS terBilledDuration, SUM(dcsSupplierCost) AS dcsSupplierCost, " )
           .append( "SUM(dcsCallTerminationCost) AS dcsCallTerminationCost, SUM(dcsTotalCall) AS totalCall, " )
           .append( "SUM(dcsTotalCompletedCall) AS totalCompletedCall " )
           .append( "FROM " ).append( Database.DID_CALL_SUMMARY.tableName ).append( tableExtension )
           .append( " WHERE dcsDayInMonth = " ).append( dayOfMonth );

        // An empty condition leaves the day-of-month filter as the only restriction.
        if ( conditionStr != null && !conditionStr.isEmpty() )
        {
            sql.append( conditionStr );
        }

        sql.append( " GROUP BY " )
           .append( getGroupByForDetailsTableQuery( psDTO, true ) );

        String query = sql.toString();
        log.info( "Executing Summary Query: {}", query );

        try (ResultSet rs = stmtSuccessful.executeQuery( query );)
        {
            while ( rs.next() )
            {
                DIDProfitSummaryDTO dto = new DIDProfitSummaryDTO();

                long buyerAccountID = rs.getLong( "dcsBuyerAccountID" );
                dto.setBuyerAccountID( buyerAccountID );
                dto.setBuyerCompanyName( fetchCompanyNameByAccountId( buyerAccountID ) );

                long supplierAccountID = rs.getLong( "dcsSupplierAccountID" );
                dto.setSupplierAccountID( supplierAccountID );
                dto.setSupplierCompanyName( fetchCompanyNameByAccountId( supplierAccountID ) );

                dto.setBuyerDIDCallCost( rs.getDouble( "dcsBuyerCost" ) );
                // Buyer termination cost is the buyer total minus the buyer DID call cost, as in
                // the details read. For example, a total of 3.5 and a buyer cost of 2.0 give 1.5.
                dto.setBuyerCallTerminationCost( rs.getDouble( "dcsBuyerTotalCost" ) - rs.getDouble( "dcsBuyerCost" ) );
                dto.setSupplierDIDCallCost( rs.getDouble( "dcsSupplierCost" ) );
                dto.setTerCallTerminationCost( rs.getDouble( "dcsCallTerminationCost" ) );

                String didNumber = rs.getString( "dcsDIDNumber" );
                dto.setDidNumber( didNumber );

                long coverageID = rs.getLong( "dcsCoverageID" );

                mergeIntoResultMap( psDTO, data, resultMap, dto, buyerAccountID, supplierAccountID, didNumber, coverageID );
            }
        }
        catch ( SQLException e )
        {
            log.error( "Exception retrieving summary from successful summary table", e );
        }
    }

    /**
     * Enriches the row, then either adds it under its key or folds its costs into the row already
     * there. A new row goes into resultMap and data as the same object, so later combines show in
     * both.
     */
    private void mergeIntoResultMap( ReportParamsDTO psDTO,
                                     List<DIDProfitSummaryDTO> data,
                                     Map<String, DIDProfitSummaryDTO> resultMap,
                                     DIDProfitSummaryDTO dto,
                                     long buyerAccountID,
                                     long supplierAccountID,
                                     String didNumber,
                                     long coverageID ) throws SQLException
    {
        // Country and number details are kept from the first row of each key; later rows with that
        // key only add costs.
        setCoverageAndNumberData( coverageID, didNumber, dto );

        String key = getKeyFromResultSet( psDTO, buyerAccountID, supplierAccountID, coverageID, didNumber );

        DIDProfitSummaryDTO existingDTO = resultMap.get( key );

        if ( existingDTO == null )
        {
            resultMap.put( key, dto );
            data.add( dto );
        }
        else
        {
            combineSummaryData( existingDTO, dto );
        }
    }

    /**
     * Adds only the four call cost fields. Rows read from call data carry no purchase or renewal
     * amounts, because processCostMap runs after all call data is merged. Names and coverage on
     * target are kept.
     */
    private void combineSummaryData( DIDProfitSummaryDTO target,
                                     DIDProfitSummaryDTO source )
    {
        // Cost fields
        target.setBuyerDIDCallCost( target.getBuyerDIDCallCost() + source.getBuyerDIDCallCost() );
        target.setBuyerCallTerminationCost( target.getBuyerCallTerminationCost() + source.getBuyerCallTerminationCost() );
        target.setSupplierDIDCallCost( target.getSupplierDIDCallCost() + source.getSupplierDIDCallCost() );
        target.setTerCallTerminationCost( target.getTerCallTerminationCost() + source.getTerCallTerminationCost() );
    }

    /**
     * Key for call data: the accounts on the sides whose customer flag is set, then the coverage
     * ID and DID number, each preceded by ':'. With only orgCustomer set, buyer 1001, coverage 7
     * and number 8801234 give ':1001:7:8801234'. Coverage and number are always part of the key,
     * so different numbers stay apart here even without number grouping; getProfitSummaryReport
     * regroups them later.
     */
    private String getKeyFromResultSet( ReportParamsDTO psDTO,
                                        long orgClientAccountID,
                                        long terClientAccountID,
                                        long coverageID,
                                        String didNumber )
    {
        StringBuilder key = new StringBuilder( 100 );

        if ( psDTO.orgCustomer )
        {
            key.append( SEPARATOR )
               .append( orgClientAccountID );
        }

        if ( psDTO.terCustomer )
        {
            key.append( SEPARATOR )
               .append( terClientAccountID );
        }

        key.append( SEPARATOR )
           .append( coverageID );
        key.append( SEPARATOR )
           .append( didNumber );

        return key.toString();
    }

    /**
     * Key for purchase and renewal entries, which always carries the account, as in
     * ':1001:7:8801234'.
     */
    private String getKeyFromResultSet( long accountID, long coverageID, String didNumber )
    {
        return SEPARATOR + accountID +
                SEPARATOR + coverageID +
                SEPARATOR + didNumber;
    }

    /**
     * Prepares the GROUP BY clause for queries based on the report parameters.
     *
     * Column names are prefixed with "dcs" for the summary table and "dcd" for the details table.
     * The customer and groupBy flags of the parameters decide which columns are added.
     */
    private String getGroupByForDetailsTableQuery( ReportParamsDTO paramsDTO, boolean isSummaryTable ) {
        String tablePrefix = isSummaryTable ? "dcs" : "dcd";

        StringBuilder groupBy = new StringBuilder();
        // NasIP always leads the GROUP BY, so the database returns rows per NasIP; the in-memory
        // keys exclude NasIP and sum those rows back together. With orgCustomer and groupByNumber
        // on the details table the clause is ' dcdNasIP, dcdBuyerAccountID, dcdDidNumber'.
        groupBy.append(" ").append(tablePrefix).append("NasIP");

        if ( paramsDTO.orgCustomer ) {
            groupBy.append(", ").append(tablePrefix).append("BuyerAccountID");
        }

        if ( paramsDTO.terCustomer ) {
            groupBy.append(", ").append(tablePrefix).append("SupplierAccountID");
        }

        if ( paramsDTO.groupByNumber ) {
            groupBy.append(", ").append(tablePrefix).append("DidNumber");
        }

        if ( paramsDTO.groupByCountry ) {
            groupBy.append(", ").append(tablePrefix).append("CountryID");
        }

        if ( paramsDTO.groupByNumberType ) {
            groupBy.append(", ").append(tablePrefix).append("NumberType");
        }

        return groupBy.toString();
    }

    /**
     * Returns the company name for the account, or null when the client repository has no entry
     * for it.
     */
    private String fetchCompanyNameByAccountId( long accountId )
    {
        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance()
                                                          .getClientInfoByAccountID( accountId );
        return ( clientInfoDTO != null ) ? clientInfoDTO.getCompanyName() : null;
    }

    /**
     * Coverage is looked up by ID and the number by its string, so didNumberID is filled only when
     * that string is found. A missing coverage or number leaves the matching fields untouched.
     */
    private void setCoverageAndNumberData( long coverageID,
                                           String didNumber,
                                           DIDProfitSummaryDTO resultDTO )
    {
        resultDTO.setCoverageID( coverageID );
        DIDCoverageDTO coverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage( coverageID );
        if ( coverageDTO != null )
        {
            resultDTO.setCountryID( coverageDTO.getCountryID() );
            resultDTO.setCountryName( coverageDTO.getCountryName() );
        }

        resultDTO.setDidNumber( didNumber );
        DIDNumberDTO numberDTO = DIDNumberRepository.getInstance().getDIDNumberByNumber( didNumber );
        if ( numberDTO != null )
        {
            resultDTO.setNumberType( numberDTO.getNumberType() );
            resultDTO.setNumberTypeStr( numberDTO.getNumberTypeStr() );
            resultDTO.setDidNumberID( numberDTO.getId() );
        }
    }
}
