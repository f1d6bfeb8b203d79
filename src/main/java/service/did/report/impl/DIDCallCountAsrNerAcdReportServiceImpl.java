/*
 * Builds DID call-count and quality time series: an admin variant returning a map of named point
 * lists, and a customer variant returning a response DTO. Both fill a list of DATA_SIZE time
 * buckets through the DID analytics service, then walk it once, pushing each bucket's values into
 * parallel lists and an x-axis label, so index i means the same bucket in every list. The customer
 * path splits its time range: the part the summary table covers is read from it, and the remainder
 * up to now from the details table. Purchase and renew costs are then merged into the same
 * buckets.
 */
package service.did.report.impl;

import analytics.Content;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.dto.BaseAnalyticsRequestDTO;
import service.base.dto.BaseAnalyticsResponseDTO;
import service.base.impl.BaseAnalyticsReportServiceImpl;
import service.did.analytics.DIDAnalyticsService;
import service.did.analytics.DIDAnalyticsServiceHelper;
import service.did.analytics.impl.DIDAnalyticsServiceImpl;
import service.did.dto.DIDAnalyticsForm;
import service.did.dto.DIDAnalyticsRequestDTO;
import service.did.dto.DIDAnalyticsResponseDTO;
import service.did.dto.DIDAnalyticsResponseData;
import service.did.report.DIDAnalyticsReportService;

import servicePrefix.ServicePrefixRepository;

import util.DisplayFormat;
import util.MD5;
import util.TimeConverter;

public class DIDCallCountAsrNerAcdReportServiceImpl extends BaseAnalyticsReportServiceImpl implements DIDAnalyticsReportService {
    private static final Logger log = LoggerFactory.getLogger(DIDCallCountAsrNerAcdReportServiceImpl.class);

    /**
     * Each instance builds its own service object, and both report paths query through it.
     */
    DIDAnalyticsService didAnalyticsService = new DIDAnalyticsServiceImpl();

    @Override
    public HashMap<String, Object> getAnalyticsForAdmin(Object formObj, long fromTime, long toTime, int DATA_SIZE, Calendar cal) {
        DIDAnalyticsForm form = (DIDAnalyticsForm) formObj;

        // The traffic type is set on the form before the query, because the form itself is passed
        // to the service below.
        setTrafficTypeInForm(form);

        // The service fills these buckets in place, so their order sets the order of every point
        // list and of the x-axis labels.
        List<Content> list = initiateContentList(DATA_SIZE);

        didAnalyticsService.getCallCountFlowAsrNerPddAcdData(list, form.getReportType(), form, form.getBuyerAccountID(), form.getSupplierAccountID(), fromTime, toTime,
                form.getCountryCode(), form.getOperatorCode(), form.getServiceID(), form.getSignallingIP());

        List<Integer> totalCallPoints = new ArrayList<>(); List<Integer> totalSuccessfulCallPoints = new ArrayList<>();
        List<Double> asrGraphPoints = new ArrayList<>(); List<Double> nerGraphPoints = new ArrayList<>();
        List<Double> pddGraphPoints = new ArrayList<>(); List<Double> acdGraphPoints = new ArrayList<>();
        List<String> pointArray = new ArrayList<>();

        int i = 0;
        // The calendar is reset to fromTime so the label step below starts at the beginning of the
        // range, not at whatever time the caller left in it.
        cal.setTimeInMillis(fromTime);
        for (Content content : list) {
            totalCallPoints.add(content.getTotalCalls()); totalSuccessfulCallPoints.add(content.getSuccessfulCalls());
            asrGraphPoints.add(content.getAsr()); nerGraphPoints.add(content.getNer());
            // ACD is divided by 60 before cutting decimals; for example, 90 becomes 1.5.
            pddGraphPoints.add(content.getPdd()); acdGraphPoints.add(DisplayFormat.getDefaultCutOffDecimalDouble(content.getAcd() / 60.0));

            // Adds the x-axis label for bucket i, which keeps pointArray the same length as the
            // value lists.
            super.addToPointArray(form, pointArray, i, fromTime, cal);

            i++;
        }

        // Every list here has one entry per bucket, in the same order.
        HashMap<String, Object> data = new HashMap<>();
        data.put("totalCallPoints", totalCallPoints); data.put("totalSuccessfulCallPoints", totalSuccessfulCallPoints);
        data.put("asrGraphPoints", asrGraphPoints); data.put("nerGraphPoints", nerGraphPoints);
        data.put("pddGraphPoints", pddGraphPoints); data.put("acdGraphPoints", acdGraphPoints);
        data.put("xAxisPoints", pointArray);

        return data;
    }

    @Override
    public BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO baseRequestDTO) {
        DIDAnalyticsRequestDTO requestDTO = (DIDAnalyticsRequestDTO) baseRequestDTO;
        return getCallCountFlow(requestDTO);
    }

    private DIDAnalyticsResponseDTO getCallCountFlow(DIDAnalyticsRequestDTO requestDTO) {
        DIDAnalyticsResponseDTO responseDTO = new DIDAnalyticsResponseDTO();

        try {
            String country = requestDTO.getCountry();
            String operator = requestDTO.getOperator();
            String serviceTypeStr = requestDTO.getService();
            String trafficTypeStr = requestDTO.getTrafficType();
            String reportTime = requestDTO.getReportType();

            // Stays -1 when no service name is given. An unknown service name ends the request
            // with code 405.
            int serviceID = -1;
            if (serviceTypeStr != null && !serviceTypeStr.isEmpty()) {
                try {
                    serviceID = (int) ServicePrefixRepository.getInstance().getServiceIDByName(serviceTypeStr);
                } catch (Exception ex) {
                    log.info("Service not found with service name: {}", serviceTypeStr);
                    responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                    responseDTO.setMessage("Service not found with service name: " + serviceTypeStr);
                    return responseDTO;
                }
            }

            long accountID = requestDTO.getAccountID();

            Calendar cal = Calendar.getInstance();
            // The report type string yields the window bounds, the bucket count and the integer
            // report type that the queries below use.
            HashMap<String, Object> resultMap = TimeConverter.setParamValue(reportTime, cal, 0, 0);
            long fromTime = (long) resultMap.get("fromTime");
            long toTime = (long) resultMap.get("toTime");

            int DATA_SIZE = (int) resultMap.get("DATA_SIZE");
            int reportType = (int) resultMap.get("reportType");

            // Ends the request early, with whatever didClientExists wrote into the response.
            if (!didClientExists(accountID, responseDTO)) {
                return responseDTO;
            }

            int trafficType = getTrafficType(trafficTypeStr);

            List<Content> list = initiateContentList(DATA_SIZE);

            long currentTimeMillis = System.currentTimeMillis();

            // The end is clamped to the current time so no future period is queried.
            if (toTime > currentTimeMillis) {
                toTime = currentTimeMillis;
            }

            // Keeps the clamped end, because the details query and the cost merge both need the
            // full range.
            long originalToTime = toTime;

            // After this, toTime marks the last moment the summary table is read for; anything
            // later comes from the details table.
            toTime = TimeConverter.getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(toTime, currentTimeMillis);

            DIDAnalyticsForm form = new DIDAnalyticsForm();
            if (!(requestDTO.getCallType() == null || requestDTO.getCallType().isEmpty())) {
                // A matching "voice_inbound" (case-sensitive here) gives 1, and any other
                // non-empty value gives 4; a null or empty call type leaves the form's default.
                form.callType = Objects.equals(requestDTO.getCallType(), "voice_inbound") ? 1 : 4;
            }
            form.didNumber = requestDTO.getDidNumber();
            // Long.valueOf throws on a null or non-numeric country, and the outer catch turns that
            // into an internal-server-error response.
            form.countryID = Long.valueOf(requestDTO.getCountry());
            form.numberType = requestDTO.getNumberType() == null ? 0 : requestDTO.getNumberType();

            //voice
            if (toTime > fromTime) {
                boolean found = didAnalyticsService.getPeriodicPerformanceAndUsageReportFromSummaryTable(form, accountID, fromTime, toTime,
                        trafficType, reportType, list, country, operator, serviceID, true);

                log.info("Is found data from summary acd asr table for call count flow api of voice: {}", found);
            }


            // The details range starts just after the summary range, but never before fromTime; if
            // the adjusted toTime fell before fromTime, the details query covers the whole window.
            long currentStartTime = Math.max(fromTime, toTime + 1);

            if (currentStartTime < originalToTime) {
                didAnalyticsService.getPeriodicPerformanceAndUsageReportFromDetailsTable(form, accountID, currentStartTime,
                        originalToTime, trafficType, reportType, list, country, operator, serviceID, true,
                        fromTime);
            }

            log.info("Start - Getting Purchase and Renew Cost");

            // Costs are merged over the full range up to originalToTime, into the same bucket
            // list.
            DIDAnalyticsServiceHelper.combineCdrWithPurchaseRenewCost(form, accountID, list, fromTime, originalToTime,
                    reportType, trafficType);

            log.info("End - Getting Purchase and Renew Cost");

            List<Integer> totalCallPoints = new ArrayList<>();
            List<Integer> totalSuccessfulCallPoints = new ArrayList<>();
            List<Double> totalMinutePoints = new ArrayList<>();
            List<Double> totalUsagePoints = new ArrayList<>();
            List<String> pointArray = new ArrayList<>();

            int i = 0;
            cal.setTimeInMillis(fromTime);
            for (Content content : list) {
                totalCallPoints.add(content.getTotalCalls()); totalSuccessfulCallPoints.add(content.getSuccessfulCalls());
                // Seconds become minutes without rounding; for example, 150 s gives 2.5.
                totalMinutePoints.add(content.getTotalCallDurationInSec() * 1.0 / 60);
                totalUsagePoints.add(DisplayFormat.getDefaultCutOffDecimalDouble(content.getTotalBilledAmount()));
                // i is post-incremented here, so each label matches its bucket's index.
                super.addToPointArray(reportType, pointArray, i++, fromTime, cal);
            }

            // All series go into one row, and the response data list holds only that row.
            List<DIDAnalyticsResponseData> data = new ArrayList<>();
            DIDAnalyticsResponseData row = new DIDAnalyticsResponseData();
            row.setTotalCallPoints(totalCallPoints); row.setTotalSuccessfulCallPoints(totalSuccessfulCallPoints);
            row.setTotalMinutePoints(totalMinutePoints); row.setTotalUsagePoints(totalUsagePoints);
            row.setXAxisPoints(pointArray);
            data.add(row);

            responseDTO.setData(data);
            responseDTO.setResCode(String.valueOf(MD5.SUCCESSFUL_RESPONSE));
        } catch (Exception e) {
            log.error("Exception, ", e);

            responseDTO.setResCode(String.valueOf(MD5.INTERNAL_SERVER_ERROR));
            responseDTO.setMessage(e.getMessage());
        }

        return responseDTO;
    }
}
