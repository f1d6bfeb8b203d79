/*
 * Produces DID revenue and usage rankings. The admin path asks the analytics service for five maps
 * of aggregated Content, keyed by name. Each map becomes a list sorted by one metric and cut to
 * the requested top count, then all are rounded together. The customer path checks its parameters,
 * time window and account, then fetches the top entries for one grouping. It maps each to a
 * response row with a group label, minutes, ASR, billed amount and call count. For service
 * grouping it also gives each row's share of total duration and amount.
 */
package service.did.report.impl;

import analytics.Content;

import common.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.dto.BaseAnalyticsRequestDTO;
import service.base.dto.BaseAnalyticsResponseDTO;
import service.base.impl.BaseAnalyticsReportServiceImpl;
import service.did.analytics.DIDAnalyticsService;
import service.did.analytics.impl.DIDAnalyticsServiceImpl;
import service.did.dto.DIDAnalyticsForm;
import service.did.dto.DIDAnalyticsRequestDTO;
import service.did.dto.DIDAnalyticsResponseDTO;
import service.did.dto.DIDAnalyticsResponseData;
import service.did.report.DIDAnalyticsReportService;

import util.DisplayFormat;
import util.MD5;
import util.TimeConverter;

public class DIDClientCountryOperatorWiseRevenueAnalyticsReportServiceImpl extends BaseAnalyticsReportServiceImpl implements DIDAnalyticsReportService {
    private static final Logger log = LoggerFactory.getLogger(DIDClientCountryOperatorWiseRevenueAnalyticsReportServiceImpl.class);

    /**
     * Each instance creates its own service object, and both paths query through it.
     */
    DIDAnalyticsService didAnalyticsService = new DIDAnalyticsServiceImpl();

    @Override
    public HashMap<String, Object> getAnalyticsForAdmin(Object formObj, long fromTime, long toTime, int DATA_SIZE, Calendar cal) {
        DIDAnalyticsForm form = (DIDAnalyticsForm) formObj;

        // The traffic type is set before the query, since the form is passed to the service.
        setTrafficTypeInForm(form);

        HashMap<String, HashMap<String, Content>> hashMap = didAnalyticsService.getClientCountryOperatorWiseRevenueData(form,
                form.getBuyerAccountID(), form.getSupplierAccountID(), fromTime, toTime, form.getCountryCode(), form.getOperatorCode(),
                form.getServiceID(), form.getSignallingIP(), false);

        // All five keys must be present in the returned map, since values() is called on each map
        // below.
        HashMap<String, Content> clientRevenueMap = hashMap.get("clientRevenue");
        HashMap<String, Content> supplierCostMap = hashMap.get("supplierCost");
        HashMap<String, Content> numberTypeRevenueMap = hashMap.get("numberTypeRevenue");
        HashMap<String, Content> bilateralTrafficMap = hashMap.get("bilateralTraffic");
        HashMap<String, Content> countryMinuteMap = hashMap.get("countryMinute");

        // Client revenue, number-type revenue and bilateral traffic rank by originating billed
        // amount. Supplier cost ranks by terminating billed amount, and country minutes by
        // originating billed duration. All use the form's sort order and top count.
        List<Content> clientRevenueList = getSortedTopList(clientRevenueMap.values(), Comparator.comparingDouble(Content::getOrgBilledAmount),
                form.getSortOrder(), form.getTopCount());
        List<Content> supplierCostList = getSortedTopList(supplierCostMap.values(), Comparator.comparingDouble(Content::getTerBilledAmount),
                form.getSortOrder(), form.getTopCount());
        List<Content> numberTypeRevenueList = getSortedTopList(numberTypeRevenueMap.values(), Comparator.comparingDouble(Content::getOrgBilledAmount),
                form.getSortOrder(), form.getTopCount());
        List<Content> bilateralTrafficList = getSortedTopList(bilateralTrafficMap.values(), Comparator.comparingDouble(Content::getOrgBilledAmount),
                form.getSortOrder(), form.getTopCount());
        List<Content> countryMinuteList = getSortedTopList(countryMinuteMap.values(), Comparator.comparingLong(Content::getOrgBilledDurationInSec),
                form.getSortOrder(), form.getTopCount());

        // Decimal cut-off is applied to all five lists in one call, after sorting and trimming.
        Utils.setCutOffDecimalPoints(Arrays.asList(clientRevenueList, supplierCostList, numberTypeRevenueList, bilateralTrafficList, countryMinuteList));

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("clientRevenueData", clientRevenueList);
        dataMap.put("supplierCostData", supplierCostList);
        dataMap.put("numberTypeRevenueData", numberTypeRevenueList);
        dataMap.put("bilateralTrafficData", bilateralTrafficList);
        dataMap.put("countryMinuteData", countryMinuteList);

        return dataMap;
    }

    @Override
    public BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO baseRequestDTO) {
        DIDAnalyticsRequestDTO requestDTO = (DIDAnalyticsRequestDTO) baseRequestDTO;
        return getParameterWiseRevenueAnalytics(requestDTO);
    }

    private DIDAnalyticsResponseDTO getParameterWiseRevenueAnalytics(DIDAnalyticsRequestDTO requestDto) {
        DIDAnalyticsResponseDTO responseDTO = new DIDAnalyticsResponseDTO();
        try {
            String groupTypeStr = requestDto.getGroupBy();
            String country = requestDto.getCountry(); String operator = requestDto.getOperator();
            String trafficTypeStr = requestDto.getTrafficType();
            String reportTime = requestDto.getReportType();
            String stringCallTypeId = requestDto.getCallType();

            // Defaults to 5 rows, and a topCount that cannot be parsed as an integer keeps that
            // default.
            int topCount = 5;
            String topDataCount = requestDto.getTopCount();
            if (topDataCount != null) {
                try {
                    topCount = Integer.parseInt(topDataCount);
                } catch (Exception e) {}
            }

            // Traffic type and group-by are required; a null or empty value for either returns the
            // bad-request code before any time or account check.
            if (trafficTypeStr == null || trafficTypeStr.isEmpty() || groupTypeStr == null || groupTypeStr.isEmpty()) {
                log.info("INSUFFICIENT PARAMETER");

                responseDTO.setResCode(String.valueOf(MD5.BAD_REQUEST));
                responseDTO.setMessage("INSUFFICIENT PARAMETER");
                return responseDTO;
            }

            long accountID = requestDto.getAccountID();

            Calendar cal = Calendar.getInstance();
            // The report type string yields the window bounds that the next check validates.
            HashMap<String, Object> resultMap = TimeConverter.setParamValue(reportTime, cal, 0, 0);
            long fromTime = (long) resultMap.get("fromTime");
            long toTime = (long) resultMap.get("toTime");

            if (!isValidFromTimeToTime(fromTime, toTime, responseDTO)) {
                return responseDTO;
            }

            // The return keeps whatever didClientExists wrote into the response.
            if (!didClientExists(accountID, responseDTO)) {
                return responseDTO;
            }

            int trafficType = getTrafficType(trafficTypeStr);

            int grpTypeInt = getGroupType(groupTypeStr);

            DIDAnalyticsForm form = new DIDAnalyticsForm();
            if (!(stringCallTypeId == null || stringCallTypeId.isEmpty())) {
                // Here the "voice_inbound" match ignores case; any other non-empty call type gives
                // 4.
                form.callType = requestDto.getCallType().equalsIgnoreCase("voice_inbound") ? 1 : 4;
            }
            form.didNumber = requestDto.getDidNumber();
            // A null or non-numeric country makes Long.valueOf throw, and the outer catch reports
            // it as an internal error.
            form.countryID = Long.valueOf(requestDto.getCountry());
            form.numberType = requestDto.getNumberType() == null ? 0 : requestDto.getNumberType();

            // The service applies the top count and the requested sort, so row order here follows
            // its result.
            List<Content> list = didAnalyticsService.getTopThingsData(form, accountID, fromTime, toTime, topCount,
                    grpTypeInt, trafficType, country, operator, requestDto.getSortBy());

            // For a null or empty result, the response goes back with no data and no result code
            // set.
            if (list != null && !list.isEmpty()) {
                log.info("\n\nvoice content list size: {}\n\n", list.size());

                List<DIDAnalyticsResponseData> data = new ArrayList<>();

                // group types: 1 country, 2 operator, 3 service, 4 DID trunk, 5 number type
                long totalUsageSecs = 0; double totalUsageAmounts = 0;
                // Totals are summed in a first pass so each service row can show its share. For
                // example, rows of 120 s and 360 s give duration shares of 25% and 75%.
                if (grpTypeInt == 3) {
                    for (Content value : list) {
                        totalUsageSecs += value.getTotalCallDurationInSec();
                        totalUsageAmounts += value.getTotalBilledAmount();
                    }
                }

                for (Content value : list) {
                    DIDAnalyticsResponseData rowData = new DIDAnalyticsResponseData();

                    if (grpTypeInt == 1) {
                        rowData.setCountry(value.getCountryName());
                    } else if (grpTypeInt == 2) {
                        rowData.setOperator(value.getOperatorName());
                    } else if (grpTypeInt == 3) {
                        rowData.setService(value.getServiceName());

                        // A zero total gives a 0% share, which avoids division by zero; the
                        // duration share is not cut to fewer decimals, while the amount share is.
                        if (totalUsageSecs > 0) {
                            rowData.setDurationPercentage(value.getTotalCallDurationInSec() * 100.0 / totalUsageSecs);
                        } else {
                            rowData.setDurationPercentage(0);
                        }

                        if (totalUsageAmounts > 0) {
                            rowData.setAmountPercentage(DisplayFormat.getDefaultCutOffDecimalDouble(value.getTotalBilledAmount() * 100.0 / totalUsageAmounts));
                        } else {
                            rowData.setAmountPercentage(0);
                        }
                    } else if (grpTypeInt == 4) {
                        rowData.setDidTrunkName(value.getDidTrunkName());
                    } else if (grpTypeInt == 5) {
                        rowData.setNumberTypeStr(value.getNumberTypeStr());
                    }

                    // Seconds become minutes without rounding; for example, 90 s gives 1.5.
                    double minutes = value.getTotalCallDurationInSec() * 1.0 / 60;
                    rowData.setMinutes(minutes);
                    rowData.setAsr(value.getAsr());
                    rowData.setBilledAmount(DisplayFormat.getDefaultCutOffDecimalDouble(value.getTotalBilledAmount()));
                    rowData.setTotalCall(value.getTotalCalls());

                    data.add(rowData);
                }

                responseDTO.setData(data);
                responseDTO.setResCode(String.valueOf(MD5.SUCCESSFUL_RESPONSE));
            }

            return responseDTO;
        } catch (Exception e) {
            log.error("Exception, ", e);

            responseDTO.setResCode(String.valueOf(MD5.INTERNAL_SERVER_ERROR));
            responseDTO.setMessage(e.getMessage());
        }

        return responseDTO;
    }
}
