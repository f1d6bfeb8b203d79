/*
 * Serves DID ASR, ACD, NER and sigar analytics. For admins it fetches four keyed Content maps,
 * turns them into five ranked lists (operator data ranked once by ASR and once by ACD, sigar rows
 * limited by a configured call minimum) and returns them by name. For customers it resolves
 * service and time range, checks the client, fills one Content per time point from the summary
 * table and then the details table, and returns parallel ASR, NER and x-axis lists.
 */
package service.did.report.impl;

import analytics.Content;

import com.radius.utils.RadiusConfiguration;

import common.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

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

import servicePrefix.ServicePrefixRepository;

import util.MD5;
import util.TimeConverter;

public class DIDAsrAcdNerSigarAnalyticsReportServiceImpl extends BaseAnalyticsReportServiceImpl implements DIDAnalyticsReportService {

    private static final Logger log = LoggerFactory.getLogger(DIDAsrAcdNerSigarAnalyticsReportServiceImpl.class);

    /**
     * Each instance creates its own analytics service.
     */
    DIDAnalyticsService didAnalyticsService = new DIDAnalyticsServiceImpl();


    @Override
    public HashMap<String, Object> getAnalyticsForAdmin(Object formObj, long fromTime, long toTime, int DATA_SIZE, Calendar cal) {

        // The form must be a DIDAnalyticsForm; any other type throws ClassCastException.
        DIDAnalyticsForm form = (DIDAnalyticsForm) formObj;

        // The traffic type is set in the form before the form is passed to the query.
        setTrafficTypeInForm(form);

        HashMap<String, HashMap<String, Content>> hashMap = didAnalyticsService.getTopAsrAcdNerData(form, form.getBuyerAccountID(), form.getSupplierAccountID(), fromTime, toTime, form.getCountryCode(), form.getOperatorCode(), form.getServiceID(), form.getSignallingIP());

        // All four keys must be present, as each map's values are read below and a missing map
        // throws NullPointerException.
        HashMap<String, Content> clientWiseAsrMap = hashMap.get("clientAsr");
        HashMap<String, Content> sigarWiseAsrMap = hashMap.get("sigar");
        HashMap<String, Content> operatorWiseAsrAcdMap = hashMap.get("operatorAsrAcd");
        HashMap<String, Content> supplierWiseAsrMap = hashMap.get("supplierAsr");

        // configuration entry holding the minimum total calls for the sigar list
        String totalCallThresholdStr = RadiusConfiguration.getInstance().getConfigurationValue(116L);
        // Stays 0, keeping every sigar row, when the entry is absent or not an integer; a parse
        // failure is only logged.
        int totalCallThreshold = 0;
        if (totalCallThresholdStr != null) {
            try {
                totalCallThreshold = Integer.parseInt(totalCallThresholdStr);
            } catch (Exception exception) {
                log.error("Exception in parsing:{}", String.valueOf(exception));
            }
        }

        List<Content> clientWiseAsrList = getSortedTopList(clientWiseAsrMap.values(), Comparator.comparingDouble(Content::getAsr), form.getSortOrder(), form.getTopCount());
        // A copy is needed because the lambda may only capture an effectively final variable, and
        // totalCallThreshold is reassigned.
        int finalTotalCallThreshold = totalCallThreshold;
        // Only the sigar list is filtered: rows with fewer total calls than the threshold are
        // dropped before sorting.
        List<Content> sigarWiseAsrList = getSortedTopList(sigarWiseAsrMap.values(), Comparator.comparingDouble(Content::getAsr), form.getSortOrder(), form.getTopCount(), content -> content.getTotalCalls() >= finalTotalCallThreshold);
        List<Content> operatorWiseAsrList = getSortedTopList(operatorWiseAsrAcdMap.values(), Comparator.comparingDouble(Content::getAsr), form.getSortOrder(), form.getTopCount());
        List<Content> supplierWiseAsrList = getSortedTopList(supplierWiseAsrMap.values(), Comparator.comparingDouble(Content::getAsr), form.getSortOrder(), form.getTopCount());
        // The operator map is read twice, here ranked by ACD instead of ASR.
        List<Content> operatorWiseAcdList = getSortedTopList(operatorWiseAsrAcdMap.values(), Comparator.comparingDouble(Content::getAcd), form.getSortOrder(), form.getTopCount());

        // Decimal cut-off is applied to all five lists together, before they are put into the
        // result.
        Utils.setCutOffDecimalPoints(Arrays.asList(clientWiseAsrList, sigarWiseAsrList, operatorWiseAsrList, supplierWiseAsrList, operatorWiseAcdList));

        HashMap<String, Object> data = new HashMap<>();
        data.put("clientWiseAsrData", clientWiseAsrList);
        data.put("sigarWiseAsrData", sigarWiseAsrList);
        data.put("operatorWiseAsrData", operatorWiseAsrList);
        data.put("supplierWiseAsrData", supplierWiseAsrList);
        data.put("operatorWiseAcdData", operatorWiseAcdList);
        return data;
    }

    @Override
    public BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO baseRequestDTO) {

        DIDAnalyticsRequestDTO requestDTO = (DIDAnalyticsRequestDTO) baseRequestDTO;

        // Customer requests always produce the ASR and NER graph.
        return getASRNERGraph(requestDTO);
    }

    private DIDAnalyticsResponseDTO getASRNERGraph(DIDAnalyticsRequestDTO requestDTO) {
        DIDAnalyticsResponseDTO responseDTO = new DIDAnalyticsResponseDTO();

        try {

            String country = requestDTO.getCountry();
            String operator = requestDTO.getOperator();
            String serviceTypeStr = requestDTO.getService();
            String trafficTypeStr = requestDTO.getTrafficType();
            String reportTime = requestDTO.getReportType();
            // -1 stands for no service filter when the request names no service.
            int serviceID = -1;

            if (serviceTypeStr != null && !serviceTypeStr.isEmpty()) {

                try {

                    serviceID = (int) ServicePrefixRepository.getInstance().getServiceIDByName(serviceTypeStr);

                } catch (Exception e) {

                    log.info("Service not found with service name: {}", serviceTypeStr);
                    // An unknown service name ends the request with the method-not-allowed code
                    // rather than the server-error code.
                    responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                    responseDTO.setMessage("Service not found with service name: " + serviceTypeStr);
                    return responseDTO;
                }
            }

            long accountID = requestDTO.getAccountID();

            Calendar cal = Calendar.getInstance();

            // The same calendar is used again below to build the x-axis labels.
            HashMap<String, Object> resultMap = TimeConverter.setParamValue(reportTime, cal, 0, 0);
            long fromTime = (long) resultMap.get("fromTime");
            long toTime = (long) resultMap.get("toTime");
            int DATA_SIZE = (int) resultMap.get("DATA_SIZE");
            int reportType = (int) resultMap.get("reportType");


            // When the client check fails, the response is returned as that check left it.
            if (!didClientExists(accountID, responseDTO)) {
                return responseDTO;
            }

            int trafficType = getTrafficType(trafficTypeStr);
            // One Content slot per data point; both fetches below fill this same list.
            List<Content> list = initiateContentList(DATA_SIZE);

            long currentTimeMillis = System.currentTimeMillis();

            // A range ending in the future is cut back to now.
            if (toTime > currentTimeMillis)
                toTime = currentTimeMillis;

            long originalToTime = toTime;

            // The range is split: the summary table covers fromTime to the modified toTime, and
            // the details table covers the rest up to originalToTime. With fromTime 1000, modified
            // toTime 5000 and originalToTime 6000, the summary gives 1000 to 5000 and the details
            // give 5001 to 6000.
            toTime = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toTime, currentTimeMillis);

            DIDAnalyticsForm form = new DIDAnalyticsForm();

            // A non-numeric country throws NumberFormatException, which is reported below as a
            // server error carrying that message.
            form.countryID = Long.valueOf(requestDTO.getCountry());

            form.didNumber = requestDTO.getDidNumber();

            if (requestDTO.getCallType() != null && !requestDTO.getCallType().isEmpty()) {

                // "voice_inbound" gives 1 and any other non-empty value gives 4; a null or empty
                // call type leaves the form's default.
                form.callType = Objects.equals(requestDTO.getCallType(), "voice_inbound") ? 1 : 4;
            }

            form.numberType = requestDTO.getNumberType() == null ? 0 : requestDTO.getNumberType();

            // Skipped when the modified end is not after fromTime; the details query then starts
            // at fromTime and covers the whole range.
            if (toTime > fromTime) {

                boolean found = didAnalyticsService.getPeriodicPerformanceAndUsageReportFromSummaryTable(form, accountID, fromTime, toTime, trafficType, reportType, list, country, operator, serviceID, true);
                log.info("Is found data from clientDashboardDAO.getCallsAndMinutesPointForAnalytics method: {}", found);
            }

            // Math.max keeps the details range from starting before fromTime.
            long currentStartTime = Math.max(fromTime, toTime + 1);

            if (currentStartTime < originalToTime) {

                didAnalyticsService.getPeriodicPerformanceAndUsageReportFromDetailsTable(form, accountID, currentStartTime, originalToTime, trafficType, reportType, list, country, operator, serviceID, true, fromTime);

            }

            List<Double> asrArray = new ArrayList<>();
            List<Double> nerArray = new ArrayList<>();
            List<String> pointArray = new ArrayList<>();

            int i = 0;

            // The calendar is set back to fromTime so the labels are built from the start of the
            // range.
            cal.setTimeInMillis(fromTime);

            for (Content content : list) {

                asrArray.add(content.getAsr());
                nerArray.add(content.getNer());
                // The label for point i comes from the report type, fromTime and the calendar, so
                // all three lists keep the same length and order.
                super.addToPointArray(reportType, pointArray, i, fromTime, cal);
                i++;

            }

            List<DIDAnalyticsResponseData> data = new ArrayList<>();
            // A single row carries the three parallel lists.
            DIDAnalyticsResponseData row = new DIDAnalyticsResponseData();
            row.setNerPoints(nerArray);
            row.setAsrPoints(asrArray);
            row.setXAxisPoints(pointArray);
            data.add(row);
            responseDTO.setData(data);
            responseDTO.setResCode(String.valueOf(MD5.SUCCESSFUL_RESPONSE));

            return responseDTO;

        } catch (Exception e) {

            log.error("Exception, ", e);

            responseDTO.setResCode(String.valueOf(MD5.INTERNAL_SERVER_ERROR));
            // The exception's own message is returned to the caller.
            responseDTO.setMessage(e.getMessage());

            return responseDTO;
        }
    }
}
