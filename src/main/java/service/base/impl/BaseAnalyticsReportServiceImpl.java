/*
 * Shared helpers for analytics report services. The admin and customer entry points throw
 * NotImplementedException unless a subclass overrides them. Request strings are turned into
 * numeric traffic and group codes. Two validators write an error code and message into the
 * caller's response and return false on failure. Builders produce chart X-axis labels and sorted
 * top-N content lists. No fields are kept; the only state changed is in the response DTO, point
 * list and Calendar that the caller passes in.
 */
package service.base.impl;

import analytics.Content;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import common.constants.ReportConstants;

import didclient.DIDClientDTO;
import didclient.DIDClientRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.BaseAnalyticsReportService;
import service.base.dto.BaseAnalyticsForm;
import service.base.dto.BaseAnalyticsRequestDTO;
import service.base.dto.BaseAnalyticsResponseDTO;

import util.MD5;

public class BaseAnalyticsReportServiceImpl implements BaseAnalyticsReportService {
    private static final Logger log = LoggerFactory.getLogger(BaseAnalyticsReportServiceImpl.class);

    @Override
    public HashMap<String, Object> getAnalyticsForAdmin(Object form, long fromTime, long toTime, int DATA_SIZE, Calendar cal) {
        throw new NotImplementedException("Implement this method (If Needed)");
    }

    @Override
    public HashMap<String, Object> getAnalyticsForAdmin(Object form, long fromTime, long toTime) {
        return getAnalyticsForAdmin(form, fromTime, toTime, -1, null);
    }

    @Override
    public BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO requestDTO) {
        throw new NotImplementedException("Implement this method (If Needed)");
    }


    /**
     * Any string other than "incoming" (in any case) maps to 2, including unknown values; a null
     * string throws NullPointerException.
     */
    protected int getTrafficType(String trafficTypeStr) {
        //1 = Incoming, 2 = Outgoing
        int trafficType;
        if (trafficTypeStr.equalsIgnoreCase("incoming"))
            trafficType = 1;
        else
            trafficType = 2;

        return trafficType;
    }

    protected void setTrafficTypeInForm(BaseAnalyticsForm form) {
        // Starts at -1 so that when neither account ID is positive the form is left with no
        // traffic direction, the same as when both are set.
        form.setTrafficType(-1);
        if (form.getBuyerAccountID() > 0 && form.getSupplierAccountID() > 0)
            form.setTrafficType(-1);
        else if (form.getBuyerAccountID() > 0)
            form.setTrafficType(2); //Outgoing
        else if (form.getSupplierAccountID() > 0)
            form.setTrafficType(1); //Incoming
    }

    /**
     * Matching ignores case, so "Country" and "NUMBERTYPE" are both accepted; any unmatched name
     * returns -1.
     */
    protected int getGroupType(String groupTypeStr) {
        int grpTypeInt = -1;
        if (groupTypeStr.equalsIgnoreCase("country"))
            grpTypeInt = 1; //Country
        else if (groupTypeStr.equalsIgnoreCase("operator"))
            grpTypeInt = 2; //Operator
        else if (groupTypeStr.equalsIgnoreCase("service"))
            grpTypeInt = 3; //Service
        else if (groupTypeStr.equalsIgnoreCase("trunk"))
            grpTypeInt = 4; //Trunk
        else if (groupTypeStr.equalsIgnoreCase("numberType"))
            grpTypeInt = 5; //Number Type
        return grpTypeInt;
    }

    /**
     * Both the client-info lookup and the DID-client lookup must succeed; if either is null the
     * response is given an error code and message and false is returned, so callers should stop on
     * false.
     */
    protected boolean didClientExists(long accountID, BaseAnalyticsResponseDTO responseDTO) {
        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(accountID);
        DIDClientDTO clientDTO = DIDClientRepository.getInstance().getDIDClient(accountID);
        if (clientDTO == null || clientInfoDTO == null) {
            log.info("DID CLIENT NOT FOUND");
            responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
            responseDTO.setMessage("DID CLIENT NOT FOUND");
            return false;
        }
        return true;
    }

    /**
     * Equal from and to times pass; only a start after the end is rejected, with the error written
     * into the response.
     */
    protected boolean isValidFromTimeToTime(long fromTime, long toTime, BaseAnalyticsResponseDTO responseDTO) {
        //If from time is greater than to time
        if (fromTime > toTime) {
            log.info("from date con not be greater than to date.");
            responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
            responseDTO.setMessage("from date con not be greater than to date.");
            return false;
        }
        return true;
    }

    /**
     * Returns DATA_SIZE separate empty Content objects so callers can fill slots by index; zero or
     * a negative size gives an empty list.
     */
    protected List<Content> initiateContentList(int DATA_SIZE) {
        List<Content> list = new ArrayList<>();
        for (int i = 0; i < DATA_SIZE; i++) {
            list.add(new Content());
        }
        return list;
    }


    //Method for adding the X axis points in graphs
    protected void addToPointArray(BaseAnalyticsForm form, List<String> pointArray, int index, long fromTime, Calendar cal) {
        addToPointArray(form.getReportType(), pointArray, index, fromTime, cal);
    }

    /**
     * Report type 1 labels points by hour index, type 2 by date; any other type adds nothing, so
     * the point list stays shorter than the data.
     */
    protected void addToPointArray(int reportType, List<String> pointArray, int index, long fromTime, Calendar cal) {
        if (reportType == 1) {
            pointArray.add(String.valueOf(index)); //hours
        } else if (reportType == 2) {
            // Each index adds a fixed 24 hours, e.g. index 3 adds 259,200,000 ms.
            long time = fromTime + (index * ReportConstants.MILLIS_IN_A_DAY);
            // Overwrites the caller's Calendar, so it must be non-null for daily reports and its
            // previous time is lost.
            cal.setTimeInMillis(time);
            // With fromTime on 5 March and index 3, the label is "08-Mar", formatted in the JVM
            // default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM"); //Add days to X-axis for daily report
            String points = dateFormat.format(cal.getTime());
            pointArray.add(points);
        }
    }

    /**
     * A null filter keeps every item; "desc" in any case reverses the comparator, and any other
     * order sorts ascending. For values 5, 9, 2, 7 with "desc" and topCount 2 the result is 9, 7;
     * a negative topCount makes limit throw IllegalArgumentException.
     */
    protected List<Content> getSortedTopList(Collection<Content> collection, Comparator<Content> comparator,
                                             String sortOrder, int topCount, Predicate<Content> filter) {
        return collection.stream()
                .filter(filter != null ? filter : content -> true)
                .sorted(sortOrder.equalsIgnoreCase("desc") ? comparator.reversed() : comparator)
                .limit(topCount)
                .collect(Collectors.toList());
    }

    protected List<Content> getSortedTopList(Collection<Content> source, Comparator<Content> comparator, String sortOrder,
                                             int topCount) {
        return getSortedTopList(source, comparator, sortOrder, topCount, null);
    }
}
