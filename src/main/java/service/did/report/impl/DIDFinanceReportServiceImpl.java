/*
 * Builds day-by-day DID net-off rows for one client account in two views. The customer view parses
 * day-month-year date strings, checks and clamps the range, and then builds rows. The admin view
 * takes millisecond bounds and leaves every check to its builder. Each builder walks the range in
 * one-day windows. For each day it asks the summary service for call totals (type 2 filled into
 * org fields, type 1 into ter fields) and adds purchase and renew costs from the day-wise report
 * service. It then nets the figures: org minus ter in seconds with running totals for admin, and
 * ter minus org in minutes for customers.
 */
package service.did.report.impl;

import analytics.Content;
import analytics.ReportParamsDTO;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import common.constants.ReportConstants;
import common.util.TimeConverterUtil;

import didclient.DIDClientDTO;
import didclient.DIDClientRepository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.dto.BaseNetOffResponseDTO;
import service.base.impl.BaseFinanceReportServiceImpl;
import service.did.dto.DIDNetOffDTO;
import service.did.dto.DIDNetOffSearchDTO;
import service.did.dto.DIDPurchaseOrRenewCostDTO;
import service.did.report.DIDDayWiseReportService;
import service.did.report.DIDFinanceReportService;
import service.did.summary.DIDSummaryService;
import service.did.summary.impl.DIDSummaryServiceImpl;

import util.DisplayFormat;
import util.MD5;
import util.TimeConverter;

/**
 * Holds no per-request state: each call builds its own DTOs, so the only fields are the logger and
 * the two services every row is filled from.
 */
public class DIDFinanceReportServiceImpl extends BaseFinanceReportServiceImpl<DIDNetOffDTO, DIDNetOffSearchDTO> implements
        DIDFinanceReportService {
    private static final Logger log = LoggerFactory.getLogger(DIDFinanceReportServiceImpl.class);
    /**
     * Both service instances are created once per report object and reused for every day window of
     * every request.
     */
    private final DIDSummaryService didSummaryService = new DIDSummaryServiceImpl();
    private final DIDDayWiseReportService didDayWiseReportService = new DIDDayWiseReportServiceImpl();

    /**
     * Checks run in a fixed order: null dates give BAD_REQUEST; empty dates, bad parsing, a
     * reversed range, a span over 31 days or a missing client give METHOD_NOT_ALLOWED. A failed
     * build gives INTERNAL_SERVER_ERROR, and success gives OK with one row per day.
     */
    @Override
    public BaseNetOffResponseDTO<DIDNetOffDTO> getNetOffReportForCustomerPanel(DIDNetOffSearchDTO netOffSearchDTO, int cutOffPoints) {
        BaseNetOffResponseDTO<DIDNetOffDTO> responseDTO = new BaseNetOffResponseDTO<>();
        try {
            long accountID = netOffSearchDTO.getAccountID();
            String fromDateStr = netOffSearchDTO.getFromDate();
            String toDateStr = netOffSearchDTO.getToDate();
            if (fromDateStr == null || toDateStr == null) {
                log.info("INSUFFICIENT PARAMETER");
                responseDTO.setResCode(String.valueOf(MD5.BAD_REQUEST));
                responseDTO.setResMessage("INSUFFICIENT PARAMETER");
                return responseDTO;
            } else if (fromDateStr.isEmpty() || toDateStr.isEmpty()) {
                log.info("INVALID INPUT");
                responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                responseDTO.setResMessage("INVALID INPUT");
                return responseDTO;
            }
            DateFormat formatter;
            Date date;
            // A new formatter is made on each call, so nothing parsed here is shared between
            // requests.
            formatter = new SimpleDateFormat("dd-MM-yyyy");
            Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            long fromDate, toDate;
            try {
                date = formatter.parse(fromDateStr);
                calendar.setTimeInMillis(date.getTime());
                // Parsing yields midnight of the given day, so zeroing the fields keeps fromDate
                // at the first millisecond of that day.
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                fromDate = calendar.getTimeInMillis();
                date = formatter.parse(toDateStr);
                calendar.setTimeInMillis(date.getTime());
                // On the default lenient calendar, HOUR 23 counted from the parsed midnight lands
                // on 23:00, so toDate becomes the last millisecond of the to-day.
                calendar.set(Calendar.HOUR, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                toDate = calendar.getTimeInMillis();
            } catch (Exception e) {
                log.error("Exception in parsing" + e);
                responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                responseDTO.setResMessage("error in parsing" + e);
                return responseDTO;
            }
            // A range starting after now returns at once with no result code, message or data set.
            if (fromDate > currentTimeMillis) {
                return responseDTO;
            }
            // The to-bound is capped at the value setEndTimeOfDayInCalendar gives for the current
            // time, so rows are never built past today.
            calendar.setTimeInMillis(currentTimeMillis);
            TimeConverterUtil.setEndTimeOfDayInCalendar(calendar);
            if (toDate > calendar.getTimeInMillis()) {
                toDate = calendar.getTimeInMillis();
            }
            // This runs after the cap, so a from-date of today with any later to-date still
            // passes.
            if (fromDate > toDate) {
                log.info("from date con not be greater than to date.");
                responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                responseDTO.setResMessage("from date con not be greater than to date.");
                return responseDTO;
            }
            // The 31-day limit uses the customer variant of the day-difference helper; the admin
            // path uses the plain one.
            if (TimeConverter.getDayDifferenceCustomer(fromDate, toDate) > 31) {
                log.info("Days difference is greater than 31 days");
                responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                responseDTO.setResMessage("Days difference is greater than 31 days");
                return responseDTO;
            }

            // Both records must exist before any row is built; the builder looks them up again for
            // each day.
            ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(accountID);
            DIDClientDTO didClientDTO = DIDClientRepository.getInstance().getDIDClient(accountID);
            if (didClientDTO == null || clientInfoDTO == null) {
                log.info("DID CLIENT NOT FOUND");
                responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
                responseDTO.setResMessage("DID CLIENT NOT FOUND");
                return responseDTO;
            }
            // A builder exception is only logged, leaving the list null so the branch below
            // reports INTERNAL_SERVER_ERROR.
            ArrayList<DIDNetOffDTO> netOffDTOs = null;
            try {
                netOffDTOs = getNetOffDTOsForCustomerPanel(accountID, fromDate, toDate, cutOffPoints);
            } catch (Exception e) {
                log.error("Exception: " + e);
            }
            if (netOffDTOs != null) {
                responseDTO.setResCode(String.valueOf(MD5.OK));
                responseDTO.setData(netOffDTOs);
            } else {
                responseDTO.setResCode(String.valueOf(MD5.INTERNAL_SERVER_ERROR));
                log.info(responseDTO.toString());
            }
        } catch (Exception e) {
            // An unexpected failure is logged and the response is returned with whatever code and
            // data were already set.
            log.error("Exception: ", e);
        }
        return responseDTO;
    }

    /**
     * Any validation failure in the builder surfaces here only as INTERNAL_SERVER_ERROR with no
     * message text.
     */
    @Override
    public BaseNetOffResponseDTO<DIDNetOffDTO> getNetOffReportForAdminPanel(long clAccountID, long p_dateFrom, long p_dateTo) {
        BaseNetOffResponseDTO<DIDNetOffDTO> responseDTO = new BaseNetOffResponseDTO<>();
        ArrayList<DIDNetOffDTO> netOffDTOs = null;
        try {
            netOffDTOs = getNetOffDTOsForAdminPanel(clAccountID, p_dateFrom, p_dateTo);
        } catch (Exception e) {
            log.error("Exception: " + e);
        }
        if (netOffDTOs != null) {
            responseDTO.setResCode(String.valueOf(MD5.OK));
            responseDTO.setData(netOffDTOs);
        } else {
            responseDTO.setResCode(String.valueOf(MD5.INTERNAL_SERVER_ERROR));
            log.info(responseDTO.toString());
        }
        return responseDTO;
    }

    /**
     * The client records are read once before the loop and copied onto every row. A clAccountID of
     * -1 (all clients) or a span over 31 days is rejected by throwing.
     */
    private ArrayList<DIDNetOffDTO> getNetOffDTOsForAdminPanel(long clAccountID, long p_dateFrom, long p_dateTo) throws Exception {
        log.info("getNetOffDTOsForAdminPanel");
        ArrayList<DIDNetOffDTO> dayWiseNetOffList = new ArrayList<>();
        DIDClientDTO didClientDTO = DIDClientRepository.getInstance().getDIDClient(clAccountID);
        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(clAccountID);
        try {
            if (clAccountID == -1) {
                String message = "All Client Not Supported";
                log.info(message);
                throw new Exception(message);
            }
            if (TimeConverter.getDayDifference(p_dateFrom, p_dateTo) > 31) {
                String message = "Days difference is greater than 31 days";
                log.info(message);
                throw new Exception(message);
            }

            long dateFrom, dateTo;
            ReportParamsDTO paramDTO = new ReportParamsDTO();
            dateFrom = p_dateFrom;
            // Running totals carried from one day window to the next.
            double cumulativeNettOffAmount = 0.0;
            long cumulativeNetOffDuration = 0;
            // Windows are one MILLIS_IN_A_DAY long, and the last is clipped to p_dateTo. With D as
            // a day, from 0 and to 2.5D give windows [0, D-1], [D, 2D-1] and [2D, 2.5D]. Equal
            // bounds give an empty list.
            while (dateFrom < p_dateTo) {
                dateTo = dateFrom + ReportConstants.MILLIS_IN_A_DAY - 1;
                if (dateTo > p_dateTo) {
                    dateTo = p_dateTo;
                }
                // The same params object is reused, and each pass overwrites both bounds before
                // querying.
                paramDTO.psFrom = dateFrom;
                paramDTO.psTo = dateTo;
                DIDNetOffDTO dto = new DIDNetOffDTO();
                dto.setCallDate(TimeConverter.getDateString_dd_MON_yy(dateFrom));


                // Type 2 supplies the org-side calls, duration and amount. When the map has no
                // entry for this account, those fields keep the DTO's initial values.
                HashMap<Long, Content> contentMap = didSummaryService.getTotalCallOfClient(paramDTO, clAccountID, null, false, 2);
                Content content;
                content = contentMap.get(clAccountID);
                if (content != null) {
                    dto.setOrgCalls(content.getSuccessfulCalls());
                    dto.setOrgDuration(content.getOrgBilledDurationInSec());
                    dto.setOrgAmount(content.getOrgBilledAmount());
                }
                contentMap = didSummaryService.getTotalCallOfClient(paramDTO, clAccountID, null, false, 1);
                content = contentMap.get(clAccountID);
                if (content != null) {
                    dto.setTerCalls(content.getSuccessfulCalls());
                    dto.setTerDuration(content.getTerBilledDurationInSec());
                    dto.setTerAmount(content.getTerBilledAmount());
                }


                // Purchase and renew amounts are added only when a DID client record exists; its
                // client type is passed along.
                if (didClientDTO != null) {
                    setPurchaseAndRenewForNetOff(dto, clAccountID, dateFrom, dateTo, didClientDTO.getClientType());
                }
                // Example: org 10, ter 4, buyer purchase 3, supplier purchase 1, buyer renew 2,
                // supplier renew 0.5 gives 6, then 8, then 9.5.
                dto.setNetOffDuration(dto.getOrgDuration() - dto.getTerDuration());
                dto.setNettOffAmount(dto.getOrgAmount() - dto.getTerAmount());
                dto.setNettOffAmount(dto.getNettOffAmount() + dto.getBuyerPurchaseAmount() - dto.getSupplierPurchaseAmount());
                dto.setNettOffAmount(dto.getNettOffAmount() + dto.getBuyerRenewAmount() - dto.getSupplierRenewAmount());
                assert didClientDTO != null;
                // Client name, oracle ID and currency come from the records read before the loop,
                // so every row of one report carries the same values.
                dto.setClientName(didClientDTO.getClientCompany());
                dto.setOracleID(clientInfoDTO.getDidOracleID());
                dto.setCurrency(clientInfoDTO.getCurrencyName());
                // Each cumulative value includes the current day. Daily nets of 5, -2 and 3 give
                // cumulative 5, 3 and 6.
                dto.setCumulativeNettOffAmount(dto.getNettOffAmount() + cumulativeNettOffAmount);
                dto.setCumulativeNetOffDuration(dto.getNetOffDuration() + cumulativeNetOffDuration);

                cumulativeNettOffAmount += dto.getNettOffAmount();
                cumulativeNetOffDuration += dto.getNetOffDuration();
                dayWiseNetOffList.add(dto);
                dateFrom += ReportConstants.MILLIS_IN_A_DAY;
            }
        } catch (Throwable th) {
            // Any Throwable, including the validation exceptions above, is logged and rethrown
            // wrapped in a checked Exception for the public method to catch.
            log.error("Exception: ", th);
            throw new Exception(th);
        }
        return dayWiseNetOffList;
    }

    /**
     * Uses the same windowing as the admin builder. Durations become minutes (90 seconds gives
     * 1.5), and amounts pass through the default decimal cut-off before netting.
     */
    private ArrayList<DIDNetOffDTO> getNetOffDTOsForCustomerPanel(long clAccountID, long p_dateFrom, long p_dateTo, int cutOffPoints) throws Exception {
        log.info("getDIDNetOffDTOsForCustomerPanel");
        ArrayList<DIDNetOffDTO> dayWiseNetOffList = new ArrayList<>();
        try {
            long dateFrom, dateTo;
            ReportParamsDTO paramDTO = new ReportParamsDTO();
            dateFrom = p_dateFrom;
            while (dateFrom < p_dateTo) {
                dateTo = dateFrom + ReportConstants.MILLIS_IN_A_DAY - 1;
                if (dateTo > p_dateTo) {
                    dateTo = p_dateTo;
                }
                paramDTO.psFrom = dateFrom;
                paramDTO.psTo = dateTo;
                DIDNetOffDTO dto = new DIDNetOffDTO();
                dto.setCallDate(TimeConverter.getDateString_dd_MON_yy(dateFrom));

                HashMap<Long, Content> contentMap;
                Content content;
                // Type 2 again fills the org fields and type 1 the ter fields, so the signs below
                // are the reverse of the admin view.
                contentMap = didSummaryService.getTotalCallOfClient(paramDTO, clAccountID, null, false, 2);
                content = contentMap.get(clAccountID);
                if (content != null) {
                    dto.setOrgCalls(content.getSuccessfulCalls());
                    dto.setOrgDuration(content.getOrgBilledDurationInSec() * 1.0 / 60);
                    dto.setOrgAmount(DisplayFormat.getDefaultCutOffDecimalDouble(content.getOrgBilledAmount()));
                }
                contentMap = didSummaryService.getTotalCallOfClient(paramDTO, clAccountID, null, false, 1);
                content = contentMap.get(clAccountID);
                if (content != null) {
                    dto.setTerCalls(content.getSuccessfulCalls());
                    dto.setTerDuration(content.getTerBilledDurationInSec() * 1.0 / 60);
                    dto.setTerAmount(DisplayFormat.getDefaultCutOffDecimalDouble(content.getTerBilledAmount()));
                }

                ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(clAccountID);
                // These lookups repeat on every day window rather than once per report.
                DIDClientDTO didClientDTO = DIDClientRepository.getInstance().getDIDClient(clAccountID);
                if (didClientDTO != null) {
                    setPurchaseAndRenewForNetOff(dto, clAccountID, dateFrom, dateTo, didClientDTO.getClientType());
                }
                // Netting runs from the customer side: ter 4 and org 10 give -6, then supplier
                // costs are added and buyer costs subtracted.
                dto.setNetOffDuration(dto.getTerDuration() - dto.getOrgDuration());
                dto.setNettOffAmount(dto.getTerAmount() - dto.getOrgAmount());
                dto.setNettOffAmount(dto.getNettOffAmount() + dto.getSupplierPurchaseAmount() - dto.getBuyerPurchaseAmount());
                dto.setNettOffAmount(dto.getNettOffAmount() + dto.getSupplierRenewAmount() - dto.getBuyerRenewAmount());
                dayWiseNetOffList.add(dto);
                dateFrom += ReportConstants.MILLIS_IN_A_DAY;
            }
        } catch (Throwable th) {
            log.error("Exception: ", th);
            throw new Exception(th);
        }
        return dayWiseNetOffList;
    }


    /**
     * Queries the same day window with report type 3 and the account as both org and ter ID. The
     * two calls differ only in the seventh flag: true gives the map treated as purchase, false the
     * one treated as renew. Math.toIntExact throws ArithmeticException for an ID outside int
     * range, which the calling builder wraps.
     */
    private void setPurchaseAndRenewForNetOff(DIDNetOffDTO didNetOffDTO, long accountID, long p_dateFrom, long p_dateTo, int clientType) {
        ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
        reportParamsDTO.psFrom = p_dateFrom;
        reportParamsDTO.psTo = p_dateTo;
        reportParamsDTO.psReportType = 3;
        reportParamsDTO.psOrgClientIDs = new ArrayList<>();
        reportParamsDTO.psOrgClientIDs.add(Math.toIntExact(accountID));
        reportParamsDTO.psTerClientIDs = new ArrayList<>();
        reportParamsDTO.psTerClientIDs.add(Math.toIntExact(accountID));
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = didDayWiseReportService.getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, true, false, true, false, false, false, true, false);
        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = didDayWiseReportService.getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, true, false, true, false, false, false, false, false);
        setNetOffDTOForPurchaseRenew(didNetOffDTO, accountID, didPurchaseCostMap, true);
        setNetOffDTOForPurchaseRenew(didNetOffDTO, accountID, didRenewCostMap, false);
    }

    /**
     * Each key is split on dashes: part 3 is read as the buyer ID and part 4 as the supplier ID,
     * so a key such as a-b-c-12-34 gives buyer 12 and supplier 34. A key with fewer parts or a
     * non-numeric ID throws. A key naming this account on both sides adds to both the buyer and
     * the supplier amount.
     */
    private void setNetOffDTOForPurchaseRenew(DIDNetOffDTO didNetOffDTO, long accountID, HashMap<String, DIDPurchaseOrRenewCostDTO> costMap, boolean isPurchase) {
        for (String dateBuyerSupplierAccountID : costMap.keySet()) {
            long buyerAccountID = Long.parseLong(dateBuyerSupplierAccountID.split("-")[3]);
            long supplierAccountID = Long.parseLong(dateBuyerSupplierAccountID.split("-")[4]);
            // Each matching key (one per counterpart) adds to the purchase or the renew amount.
            if (buyerAccountID == accountID) {
                double buyerCost = costMap.get(dateBuyerSupplierAccountID).buyerTotalPurchaseCost;
                if (isPurchase) {
                    didNetOffDTO.setBuyerPurchaseAmount(didNetOffDTO.getBuyerPurchaseAmount() + buyerCost);
                } else {
                    didNetOffDTO.setBuyerRenewAmount(didNetOffDTO.getBuyerRenewAmount() + buyerCost);
                }
            }
            if (supplierAccountID == accountID) {
                // The purchase-cost fields are read for both maps; isPurchase only picks which DTO
                // total receives the cost.
                double supplierCost = costMap.get(dateBuyerSupplierAccountID).supplierTotalPurchaseCost;
                if (isPurchase) {
                    didNetOffDTO.setSupplierPurchaseAmount(didNetOffDTO.getSupplierPurchaseAmount() + supplierCost);
                } else {
                    didNetOffDTO.setSupplierRenewAmount(didNetOffDTO.getSupplierRenewAmount() + supplierCost);
                }
            }
        }
    }


}
