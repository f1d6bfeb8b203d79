/*
 * Gathers call-record figures and DID purchase and renew costs into Content rows for analytics
 * reports, keyed by client account ID, country name, number type name or time bucket. The
 * set*Content methods are called once per record: each adds that record's durations and amounts to
 * a row in a HashMap the caller owns, and creates the row with a company or country label the
 * first time its key appears. The *CombineCdrAndPurchaseRenew methods run after that. They fetch a
 * purchase map and a renew map from DIDDayWiseReportServiceImpl and add the buyer and supplier
 * costs into matching rows, or into new rows. All methods are static and hold no state, so every
 * result lands in the maps and lists passed in. getReportParamsDTO and the two condition builders
 * produce the query filters these steps depend on.
 */
package service.did.analytics;

import analytics.Content;
import analytics.ReportParamsDTO;

import client.enums.ClientType;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import com.radius.utils.IPConvert;

import common.constants.ReportConstants;
import common.util.TimeConverterUtil;

import country.CountryDTO;
import country.CountryRepository;

import didCoverage.DIDCoverageDTO;
import didCoverage.DIDCoverageRepository;

import didNumber.DIDNumberDTO;
import didNumber.DIDNumberRepository;

import didNumberType.DIDNumberTypeRepository;

import didclient.DIDClientDTO;
import didclient.DIDClientRepository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import service.did.dto.DIDAnalyticsForm;
import service.did.dto.DIDPurchaseOrRenewCostDTO;
import service.did.report.impl.DIDDayWiseReportServiceImpl;

/**
 * Holds static methods only and has no fields, so callers own every map and list that gets
 * changed.
 */
public class DIDAnalyticsServiceHelper {

    /**
     * Adds one record's counts, duration and billed amount to the row keyed by the account ID as a
     * decimal string; for example, account 42 uses key "42". Two calls for that account with
     * totalCall 3 and 5 leave totalCalls at 8. Nothing is reset between calls, so passing the same
     * record twice counts it twice.
     */
    public static void setCompanyWiseAsrContent(HashMap<String, Content> companyWiseAsrMap, long accountID, double billedAmount,
                                                long callDurationInSec, int totalCompletedCall, int totalCall) {
        // The lookup runs on every call, before the map is checked, even though its result is only
        // used when a new row is created.
        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(accountID);
        Content companyWiseAsrContent = companyWiseAsrMap.get(String.valueOf(accountID));

        if (companyWiseAsrContent == null) {
            companyWiseAsrContent = new Content();

            companyWiseAsrContent.setClientAccountID(accountID);
            // A missing client, or a client with no company name, gets the label "UNKNOWN", so
            // every row created here has a non-null company.
            if (clientInfoDTO != null && clientInfoDTO.getCompanyName() != null) {
                companyWiseAsrContent.setClientCompany(clientInfoDTO.getCompanyName());
            } else {
                companyWiseAsrContent.setClientCompany("UNKNOWN");
            }

            companyWiseAsrMap.put(String.valueOf(accountID), companyWiseAsrContent);
        }

        // Each field is a running sum of all the records passed for this account.
        companyWiseAsrContent.setSuccessfulCalls(companyWiseAsrContent.getSuccessfulCalls() + totalCompletedCall);
        companyWiseAsrContent.setTotalCallDurationInSec(companyWiseAsrContent.getTotalCallDurationInSec() + callDurationInSec);
        companyWiseAsrContent.setTotalCalls(companyWiseAsrContent.getTotalCalls() + totalCall);
        companyWiseAsrContent.setTotalBilledAmount(companyWiseAsrContent.getTotalBilledAmount() + billedAmount);
        companyWiseAsrContent.setAsr(companyWiseAsrContent.getAsr());
    }

    /**
     * Keys the row by the country name of the record's coverage. Records whose coverage is not
     * found all go into a single "UNDEFINED" row. Two coverages in the same country share one row,
     * so their durations and both billed amounts add together.
     */
    public static void setCountryOperatorWiseContent(HashMap<String, Content> countryContentMap, double orgBilledAmount,
                                                     double terBilledAmount, long callDurationInSec, long orgBilledDuration,
                                                     long terBilledDuration, long coverageID) {
        DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(coverageID);
        String countryName = "UNDEFINED";
        if (didCoverageDTO != null) {
            countryName = didCoverageDTO.getCountryName();
        }

        Content content = countryContentMap.get(countryName);
        if (content == null) {
            content = new Content();
            content.setCountryName(countryName);

            countryContentMap.put(countryName, content);
        } else {
            content = countryContentMap.get(countryName);
        }

        content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + orgBilledDuration);
        content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + terBilledDuration);
        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + callDurationInSec);
        content.setOrgBilledAmount(content.getOrgBilledAmount() + orgBilledAmount);
        content.setTerBilledAmount(content.getTerBilledAmount() + terBilledAmount);
        // totalBilledAmount is assigned, not added to, and takes the running originating amount.
        // After each call it equals the org sum, and terminating amounts never enter it.
        content.setTotalBilledAmount(content.getOrgBilledAmount());
    }

    /**
     * Only clients of type 3 take part. Records for any other client, or an unknown one, are
     * dropped and create no row. Rows are keyed by the account ID string and carry no call count
     * or total duration.
     */
    public static void setBilateralWiseRevContent(HashMap<String, Content> bilateralTrafficMap, long clientAccountID,
                                                  double billedAmount, long billedDuration,
                                                  int trafficType) {
        DIDClientDTO didClientDTO = DIDClientRepository.getInstance().getDIDClient(clientAccountID);

        // client type 3: bilateral client (both buyer and supplier)
        if (didClientDTO != null && didClientDTO.getClientType() == 3) {
            Content bilateralContent = bilateralTrafficMap.get(String.valueOf(clientAccountID));

            if (bilateralContent == null) {
                bilateralContent = new Content();
                if (didClientDTO.getClientCompany() != null) {
                    bilateralContent.setClientCompany(didClientDTO.getClientCompany());
                } else {
                    bilateralContent.setClientCompany("UNKNOWN");
                }
                bilateralTrafficMap.put(String.valueOf(clientAccountID), bilateralContent);
            }

            // Any trafficType other than 1 counts as terminating, so 2 and -1 both add to the ter
            // fields.
            if (trafficType == 1) {
                bilateralContent.setOrgBilledDurationInSec(bilateralContent.getOrgBilledDurationInSec() + billedDuration);
                bilateralContent.setOrgBilledAmount(bilateralContent.getOrgBilledAmount() + billedAmount);
            } else {
                bilateralContent.setTerBilledDurationInSec(bilateralContent.getTerBilledDurationInSec() + billedDuration);
                bilateralContent.setTerBilledAmount(bilateralContent.getTerBilledAmount() + billedAmount);
            }
        }
    }

    /**
     * Works like setCompanyWiseAsrContent for the row key and company label, but splits the amount
     * and billed duration by direction through setContent.
     */
    public static void setClientRevenueOrCostContent(HashMap<String, Content> contentMap, long clientAccountID,
                                                     double billedAmount, long callDurationInSec, long billedDuration, int trafficType) {
        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(clientAccountID);

        String clientRevenueKey = String.valueOf(clientAccountID);
        Content content = contentMap.get(clientRevenueKey);

        if (content == null) {
            content = new Content();

            content.setClientAccountID(clientAccountID);
            if (clientInfoDTO != null && clientInfoDTO.getCompanyName() != null) {
                content.setClientCompany(clientInfoDTO.getCompanyName());
            } else {
                content.setClientCompany("UNKNOWN");
            }

            contentMap.put(clientRevenueKey, content);
        }

        // This shared step adds the total call duration for every record and the billed figures
        // for one side only.
        setContent(billedAmount, callDurationInSec, billedDuration, trafficType, content);
    }

    /**
     * With trafficType 1, billedDuration 60 and amount 0.5, the org fields grow by 60 and 0.5 and
     * the ter fields stay unchanged; totalCallDurationInSec grows in both cases.
     */
    private static void setContent(double billedAmount, long callDurationInSec, long billedDuration, int trafficType, Content content) {
        content.setTotalCallDurationInSec(content.getTotalCallDurationInSec() + callDurationInSec);

        // traffic type 1: originating, otherwise terminating
        if (trafficType == 1) {
            content.setOrgBilledDurationInSec(content.getOrgBilledDurationInSec() + billedDuration);
            content.setOrgBilledAmount(content.getOrgBilledAmount() + billedAmount);
        } else {
            content.setTerBilledDurationInSec(content.getTerBilledDurationInSec() + billedDuration);
            content.setTerBilledAmount(content.getTerBilledAmount() + billedAmount);
        }
    }

    /**
     * Groups records by the number type string of their coverage, with "UNKNOWN_COVERAGE" when the
     * coverage is not found. coverageID and numberID are written only when the row is created, so
     * they reflect the first record of that type. Later records with other numbers only add to the
     * sums.
     */
    public static void setNumberTypeRevenueOrCostContent(HashMap<String, Content> contentMap, long coverageID, String didNumber,
                                                         double billedAmount, long callDurationInSec, long billedDuration,
                                                         int trafficType) {
        DIDCoverageDTO didCoverageDTO = DIDCoverageRepository.getInstance().getDIDCoverage(coverageID);
        String numberTypeRevenueKey;
        if (didCoverageDTO != null) {
            numberTypeRevenueKey = String.valueOf(didCoverageDTO.getNumberTypeStr());
        } else {
            numberTypeRevenueKey = "UNKNOWN_COVERAGE";
        }

        // Stays -1 when the dialled number is not in DIDNumberRepository.
        long numberID = -1;

        DIDNumberDTO didNumberDTO = DIDNumberRepository.getInstance().getDIDNumberByNumber(didNumber);
        if (didNumberDTO != null) {
            numberID = didNumberDTO.getId();
        }

        Content content = contentMap.get(numberTypeRevenueKey);

        if (content == null) {
            content = new Content();
            content.setCoverageID(coverageID);
            content.setNumberID(numberID);
            content.setNumberTypeStr(numberTypeRevenueKey);
            contentMap.put(numberTypeRevenueKey, content);
        }

        setContent(billedAmount, callDurationInSec, billedDuration, trafficType, content);
    }

    /**
     * Appends a filter on dcsNasIP, using the numeric form from IPConvert.stringToLong, to an
     * existing condition. The clause starts with " and", so conditionStr must already hold a
     * condition. A null or empty IP returns conditionStr unchanged.
     */
    public static String getOriginatingCondition(String signallingIP, String conditionStr) {
        if (signallingIP != null && !signallingIP.isEmpty()) {
            conditionStr += " and dcsNasIP = " + IPConvert.stringToLong(signallingIP);
        }

        return conditionStr;
    }

    /**
     * Delegates in full, so both directions filter on the same dcsNasIP column.
     */
    public static String getTerminatingCondition(String signallingIP, String conditionStr) {
        return getOriginatingCondition(signallingIP, conditionStr);
    }

    /**
     * Adds purchase and renew costs to time-bucket rows. The list must be in order, with one
     * element per day (or per hour for reportType 1) starting at inputStartTime and no gaps,
     * because element i is matched to the key for inputStartTime plus i days or hours. For
     * example, in a day-wise report the third element gets the key for inputStartTime plus two
     * days. A missing bucket shifts every later element onto the wrong key.
     */
    public static void combineCdrWithPurchaseRenewCost(DIDAnalyticsForm form, List<Content> list, long inputStartTime, long endTime, int reportType) {
        ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
        reportParamsDTO.psFrom = inputStartTime;
        reportParamsDTO.psTo = endTime;
        reportParamsDTO.calledNumber = form.getDidNumber();
        reportParamsDTO.numberType = form.numberType;
        // The null check comes first so unboxing never meets null. Zero or negative IDs leave
        // countryIDList unset and mean no country filter.
        if (form.countryID != null && form.countryID > 0) {
            reportParamsDTO.countryIDList = new ArrayList<>(Collections.singletonList(form.countryID));
        }
        if (form.buyerAccountID > 0) {
            // Math.toIntExact throws ArithmeticException when an account ID is outside the int
            // range, instead of silently truncating it.
            reportParamsDTO.psOrgClientIDs = new ArrayList<>(Collections.singletonList(Math.toIntExact(form.buyerAccountID)));
        }
        if (form.supplierAccountID > 0) {
            reportParamsDTO.psTerClientIDs = new ArrayList<>(Collections.singletonList(Math.toIntExact(form.supplierAccountID)));
        }

        // report type 1: hourly, otherwise day-wise
        boolean isHourlyReport = (reportType == 1);

        // The first two flags are exact opposites, so exactly one of day-wise or hourly grouping
        // is requested. The two calls differ only in the eighth flag; the first result is used as
        // purchase costs and the second as renew costs, with the same reportParamsDTO.
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, !isHourlyReport, isHourlyReport, false, false, false, false, true, true);
        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, !isHourlyReport, isHourlyReport, false, false, false, false, false, true);

        int currentDayCount = 0;
        int currentHourCount = 0;
        for (Content content : list) {
            // The key is built before the counter moves, so the first element uses an offset of
            // zero.
            String key = getPurchaseRenewMapKey(inputStartTime, currentDayCount, currentHourCount, isHourlyReport);
            if (!isHourlyReport) {
                currentDayCount++;
            }
            if (isHourlyReport) {
                currentHourCount++;
            }

            // A key may be in both maps, and then both costs add. Elements with no matching key
            // stay unchanged, and this overload never touches totalBilledAmount.
            if (didPurchaseCostMap.containsKey(key)) {
                content.setOrgBilledAmount(content.getOrgBilledAmount() + didPurchaseCostMap.get(key).buyerTotalPurchaseCost);
                content.setTerBilledAmount(content.getTerBilledAmount() + didPurchaseCostMap.get(key).supplierTotalPurchaseCost);
            }

            if (didRenewCostMap.containsKey(key)) {
                content.setOrgBilledAmount(content.getOrgBilledAmount() + didRenewCostMap.get(key).buyerTotalPurchaseCost);
                content.setTerBilledAmount(content.getTerBilledAmount() + didRenewCostMap.get(key).supplierTotalPurchaseCost);
            }
        }
    }

    /**
     * Chooses psReportType and the client filter from trafficType. Trace: 1 skips the first block
     * and sets type 2 with terminating clients. 2 sets type 1 with originating clients and skips
     * the second block. -1 runs both blocks, so both client lists are set, and then ends at type
     * 3. Any other value, such as 0, also sets both lists but ends at type 2.
     */
    public static ReportParamsDTO getReportParamsDTO(DIDAnalyticsForm form, long accountID, long fromTime, long toTime, int trafficType) {
        ReportParamsDTO reportParamsDTO = new ReportParamsDTO();
        reportParamsDTO.psFrom = fromTime;
        reportParamsDTO.psTo = toTime;

        if (trafficType != 1) {
            reportParamsDTO.psReportType = 1;
            // A non-positive accountID applies no client filter for that side.
            if (accountID > 0) {
                reportParamsDTO.psOrgClientIDs = new ArrayList<>();
                reportParamsDTO.psOrgClientIDs.add(Math.toIntExact(accountID));
            }
        }

        if (trafficType != 2) {
            reportParamsDTO.psReportType = 2;
            if (accountID > 0) {
                reportParamsDTO.psTerClientIDs = new ArrayList<>();
                reportParamsDTO.psTerClientIDs.add(Math.toIntExact(accountID));
            }
        }

        // traffic type -1: both directions
        if (trafficType == -1) {
            reportParamsDTO.psReportType = 3;
        }

        // Unlike the form-based overload, number type, number and country are copied only when
        // set, so zero, empty and null leave the filters off.
        if (form.numberType > 0) {
            reportParamsDTO.numberType = form.numberType;
        }
        if (form.didNumber != null && !form.didNumber.isEmpty()) {
            reportParamsDTO.calledNumber = form.didNumber;
        }
        if (form.countryID != null && form.countryID > 0) {
            reportParamsDTO.countryIDList = new ArrayList<>(Collections.singletonList(form.countryID));
        }

        return reportParamsDTO;
    }

    /**
     * Like the form-based overload, but filters follow getReportParamsDTO and trafficType, the
     * last fetch flag is false, and totalBilledAmount is also raised through the shared helper.
     */
    public static void combineCdrWithPurchaseRenewCost(DIDAnalyticsForm form, long accountID, List<Content> list, long inputStartTime, long endTime, int reportType, int trafficType) {
        ReportParamsDTO reportParamsDTO = getReportParamsDTO(form, accountID, inputStartTime, endTime, trafficType);

        boolean isHourlyReport = (reportType == 1);

        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, !isHourlyReport, isHourlyReport, false, false, false, false, true, false);
        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, !isHourlyReport, isHourlyReport, false, false, false, false, false, false);

        int currentDayCount = 0;
        int currentHourCount = 0;

        for (Content content : list) {
            String key = getPurchaseRenewMapKey(inputStartTime, currentDayCount, currentHourCount, isHourlyReport);

            if (!isHourlyReport) {
                currentDayCount++;
            }
            if (isHourlyReport) {
                currentHourCount++;
            }

            // Purchase cost is added first and renew cost second; both go into the same element,
            // so each sum is the total of the two.
            combineCdrContentWithPurchaseRenew(trafficType, didPurchaseCostMap, content, key);
            combineCdrContentWithPurchaseRenew(trafficType, didRenewCostMap, content, key);
        }
    }

    /**
     * Both the org and ter amounts always grow. The total takes the buyer cost only for
     * trafficType 2 and the supplier cost for any other value. For example, with buyer 10,
     * supplier 4 and trafficType 2, org grows by 10, ter by 4 and total by 10.
     */
    private static void combineCdrContentWithPurchaseRenew(int trafficType, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap, Content content, String key) {
        if (didPurchaseCostMap.containsKey(key)) {
            double buyerCost = didPurchaseCostMap.get(key).buyerTotalPurchaseCost;
            double supplierCost = didPurchaseCostMap.get(key).supplierTotalPurchaseCost;

            content.setOrgBilledAmount(content.getOrgBilledAmount() + buyerCost);
            content.setTerBilledAmount(content.getTerBilledAmount() + supplierCost);

            if (trafficType == 2) {
                content.setTotalBilledAmount(content.getTotalBilledAmount() + buyerCost);
            } else {
                content.setTotalBilledAmount(content.getTotalBilledAmount() + supplierCost);
            }
        }
    }

    // Key is "dd-MM-yyyy" for day-wise reports and "dd-MM-yyyy HH" for hourly reports
    @NotNull
    private static String getPurchaseRenewMapKey(long inputStartTime, int currentDayCount, int currentHourCount, boolean isHourlyReport) {
        // A new formatter on every call means no SimpleDateFormat instance is shared, because that
        // class is not thread-safe. Formatting uses the JVM default time zone.
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        // Only one counter advances in a given mode, so one of these offsets is always zero.
        long additionalDayMillis = currentDayCount * ReportConstants.MILLIS_IN_A_DAY;
        long additionalHourMillis = currentHourCount * ReportConstants.MILLIS_IN_A_HOUR;

        String key = "";
        if (!isHourlyReport) {
            key = formatter.format(inputStartTime + additionalDayMillis);
        }
        if (isHourlyReport) {
            // The hour is padded to two digits below, so 7 becomes "07" and 14 stays "14".
            int hourOfDay = TimeConverterUtil.getHourOfDay(inputStartTime + additionalHourMillis);
            // The date and the hour both come from the row's hour. For example, the third row of a
            // report starting at 23:00 gets the next date plus " 01".
            key = formatter.format(inputStartTime + additionalHourMillis) + " " + (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay);
        }
        return key;
    }

    /**
     * The fourth flag groups costs by number type ID. Purchase costs are merged in first and renew
     * costs second, each through the same merge, so one type's two costs add together.
     */
    public static void numberTypeWiseCombineCdrAndPurchaseRenew(ReportParamsDTO reportParamsDTO, HashMap<String, Content> numberTypeRevenue) {
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, false, true, false, false, true, true);
        combineNumberTypeWiseCdrAndPurchaseRenewContent(reportParamsDTO, numberTypeRevenue, didPurchaseCostMap);

        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, false, true, false, false, false, true);
        combineNumberTypeWiseCdrAndPurchaseRenewContent(reportParamsDTO, numberTypeRevenue, didRenewCostMap);
    }

    /**
     * Each key must parse as an int or Integer.parseInt throws NumberFormatException. The ID
     * becomes a name through DIDNumberTypeRepository, and rows are matched by that name. A cost
     * joins a record row only when this name equals the number type string used as the key in
     * setNumberTypeRevenueOrCostContent.
     */
    private static void combineNumberTypeWiseCdrAndPurchaseRenewContent(ReportParamsDTO reportParamsDTO, HashMap<String, Content> numberTypeRevenue, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap) {
        for (String numberTypeIDStr : didPurchaseCostMap.keySet()) {
            double buyerCost = didPurchaseCostMap.get(numberTypeIDStr).buyerTotalPurchaseCost;
            double supplierCost = didPurchaseCostMap.get(numberTypeIDStr).supplierTotalPurchaseCost;

            int numberType = Integer.parseInt(numberTypeIDStr);
            String numberTypeStr = DIDNumberTypeRepository.getInstance().getNameById(numberType);

            if (numberTypeRevenue.containsKey(numberTypeStr)) {
                Content content = numberTypeRevenue.get(numberTypeStr);
                content.setOrgBilledAmount(content.getOrgBilledAmount() + buyerCost);
                content.setTerBilledAmount(content.getTerBilledAmount() + supplierCost);
                // psReportType 1 takes the buyer cost into the total and any other type takes the
                // supplier cost. This matches trafficType 2 elsewhere, because getReportParamsDTO
                // turns trafficType 2 into psReportType 1.
                if (reportParamsDTO.psReportType == 1) {
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + buyerCost);
                } else {
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + supplierCost);
                }
            } else {
                // A row made here carries only the cost amounts and the name; this step adds no
                // call counts or durations.
                Content content = new Content();
                content.setOrgBilledAmount(buyerCost);
                content.setTerBilledAmount(supplierCost);

                if (reportParamsDTO.psReportType == 1) {
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + buyerCost);
                } else {
                    content.setTotalBilledAmount(content.getTotalBilledAmount() + supplierCost);
                }
                content.setNumberTypeStr(numberTypeStr);

                numberTypeRevenue.put(numberTypeStr, content);
            }
        }
    }

    /**
     * The sixth flag groups costs by country ID, and the last flag is false as in the trafficType
     * overload. Purchase costs are merged before renew costs.
     */
    public static void countryWiseCombineCdrAndPurchaseRenew(ReportParamsDTO reportParamsDTO, HashMap<String, Content> contentHashMap, int trafficType) {
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, false, false, false, true, true, false);
        combineCountryWiseCdrAndPurchaseRenewContent(contentHashMap, trafficType, didPurchaseCostMap);

        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, false, false, false, true, false, false);
        combineCountryWiseCdrAndPurchaseRenewContent(contentHashMap, trafficType, didRenewCostMap);
    }

    /**
     * Keys are parsed as long country IDs. IDs unknown to CountryRepository are skipped, so their
     * costs appear in no row. Rows are matched on the country name, the same key
     * setCountryOperatorWiseContent uses.
     */
    private static void combineCountryWiseCdrAndPurchaseRenewContent(HashMap<String, Content> contentHashMap, int trafficType, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap) {
        for (String countryID : didPurchaseCostMap.keySet()) {
            CountryDTO countryDTO = CountryRepository.getInstance().getCountryDTO(Long.parseLong(countryID));
            if (countryDTO != null) {
                String countryName = countryDTO.getM_countryName();

                double buyerCost = didPurchaseCostMap.get(countryID).buyerTotalPurchaseCost;
                double supplierCost = didPurchaseCostMap.get(countryID).supplierTotalPurchaseCost;

                if (contentHashMap.containsKey(countryName)) {
                    Content content = contentHashMap.get(countryName);
                    content.setOrgBilledAmount(content.getOrgBilledAmount() + buyerCost);
                    content.setTerBilledAmount(content.getTerBilledAmount() + supplierCost);

                    // trafficType 2 adds the buyer cost to the total and any other value adds the
                    // supplier cost, as in combineCdrContentWithPurchaseRenew.
                    if (trafficType == 2) {
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + buyerCost);
                    } else {
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + supplierCost);
                    }
                } else {
                    Content content = new Content();
                    content.setOrgBilledAmount(buyerCost);
                    content.setTerBilledAmount(content.getTerBilledAmount() + supplierCost);

                    if (trafficType == 2) {
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + buyerCost);
                    } else {
                        content.setTotalBilledAmount(content.getTotalBilledAmount() + supplierCost);
                    }
                    content.setCountryName(countryName);

                    contentHashMap.put(countryName, content);
                }
            }
        }
    }

    /**
     * The third flag groups costs by account pair. The keys are read as "buyer-supplier" by the
     * merge below.
     */
    public static void buyerWiseCombineCdrAndPurchaseRenew(ReportParamsDTO reportParamsDTO, HashMap<String, Content> contentMap) {
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, true, false, false, false, true, true);
        combineBuyerWiseCdrAndPurchaseRenew(contentMap, didPurchaseCostMap);

        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, true, false, false, false, false, true);
        combineBuyerWiseCdrAndPurchaseRenew(contentMap, didRenewCostMap);
    }

    /**
     * The buyer is the part before the first "-". Several keys with the same buyer add into one
     * row. An existing row gets only its orgBilledAmount raised; its total is left unchanged.
     */
    private static void combineBuyerWiseCdrAndPurchaseRenew(HashMap<String, Content> contentMap, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap) {
        for (String buyerSupplierAccountID : didPurchaseCostMap.keySet()) {
            String buyerAccountID = buyerSupplierAccountID.split("-")[0];

            if (contentMap.containsKey(buyerAccountID)) {
                Content content = contentMap.get(buyerAccountID);
                content.setOrgBilledAmount(content.getOrgBilledAmount() + didPurchaseCostMap.get(buyerSupplierAccountID).buyerTotalPurchaseCost);
            } else {
                // The whole pair key is passed on, and createNewContent cuts it down to the buyer
                // part.
                createNewContent(contentMap, buyerSupplierAccountID, didPurchaseCostMap, ClientType.Buyer.value);
            }
        }
    }

    /**
     * Uses the same fetch flags as buyerWiseCombineCdrAndPurchaseRenew; only the merge below
     * differs.
     */
    public static void supplierWiseCombineCdrAndPurchaseRenew(ReportParamsDTO reportParamsDTO, HashMap<String, Content> contentMap) {
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, true, false, false, false, true, true);
        combineSupplierWiseCdrAndPurchaseRenew(contentMap, didPurchaseCostMap);

        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, true, false, false, false, false, true);
        combineSupplierWiseCdrAndPurchaseRenew(contentMap, didRenewCostMap);
    }

    private static void combineSupplierWiseCdrAndPurchaseRenew(HashMap<String, Content> contentMap, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap) {
        for (String buyerSupplierAccountID : didPurchaseCostMap.keySet()) {
            // Index 1 needs a "-" in the key; a key without one throws
            // ArrayIndexOutOfBoundsException.
            String supplierAccountID = buyerSupplierAccountID.split("-")[1];

            if (contentMap.containsKey(supplierAccountID)) {
                Content content = contentMap.get(supplierAccountID);
                content.setTerBilledAmount(content.getTerBilledAmount() + didPurchaseCostMap.get(buyerSupplierAccountID).supplierTotalPurchaseCost);
            } else {
                createNewContent(contentMap, buyerSupplierAccountID, didPurchaseCostMap, ClientType.Supplier.value);
            }
        }
    }

    /**
     * Adds a row only when the cost for the chosen side is positive; with a zero cost nothing is
     * stored. For example, type Buyer with key "7-9" and buyer cost 5 stores row "7" with
     * orgBilledAmount 5 and the company of account 7.
     */
    private static void createNewContent(HashMap<String, Content> contentMap, String accountID, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseOrRenewMap, int clientType) {
        Content content = null;

        if (clientType != ClientType.Supplier.value) {
            if (didPurchaseOrRenewMap.get(accountID).buyerTotalPurchaseCost > 0) {
                content = new Content();
                content.setOrgBilledAmount(content.getOrgBilledAmount() + didPurchaseOrRenewMap.get(accountID).buyerTotalPurchaseCost);
            }
        }

        if (clientType != ClientType.Buyer.value) {
            if (didPurchaseOrRenewMap.get(accountID).supplierTotalPurchaseCost > 0) {
                content = new Content();
                content.setTerBilledAmount(content.getTerBilledAmount() + didPurchaseOrRenewMap.get(accountID).supplierTotalPurchaseCost);
            }
        }

        // content is still null when no positive cost was found, and then the map is left
        // untouched.
        if (content != null) {
            // accountID has the form "buyerAccountID-supplierAccountID"
            String accountIDFinal;
            if (clientType == ClientType.Buyer.value) {
                accountIDFinal = accountID.split("-")[0];
            } else {
                accountIDFinal = accountID.split("-")[1];
            }

            // The row goes into the map before its label is set; it is the same object, so the
            // label still shows in the map.
            contentMap.put(accountIDFinal, content);

            // Long.parseLong throws NumberFormatException when the account part is not numeric.
            ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(Long.parseLong(accountIDFinal));
            if (clientInfoDTO != null && clientInfoDTO.getCompanyName() != null) {
                content.setClientCompany(clientInfoDTO.getCompanyName());
            } else {
                content.setClientCompany("UNKNOWN");
            }
        }
    }

    /**
     * Fetches with the same flags as the buyer and supplier versions; only type-3 clients are kept
     * in the merge.
     */
    public static void bilateralWiseCombineCdrAndPurchaseRenew(ReportParamsDTO reportParamsDTO, HashMap<String, Content> contentMap) {
        HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, true, false, false, false, true, true);
        combineBilateralWiseCdrAndPurchaseRenew(contentMap, didPurchaseCostMap);

        HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(reportParamsDTO, false, false, true, false, false, false, false, true);
        combineBilateralWiseCdrAndPurchaseRenew(contentMap, didRenewCostMap);
    }

    /**
     * The buyer half and the supplier half of each key are checked on their own, and each counts
     * only when that account is a type-3 client. For example, with key "4-6", both type 3, buyer
     * cost 2 and supplier cost 3, row "4" gains 2 on the org side and row "6" gains 3 on the ter
     * side. An account that is buyer in one key and supplier in another gathers both in one row.
     */
    public static void combineBilateralWiseCdrAndPurchaseRenew(HashMap<String, Content> contentMap, HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap) {
        for (String buyerSupplierAccountID : didPurchaseCostMap.keySet()) {
            String buyerAccountID = buyerSupplierAccountID.split("-")[0];

            DIDClientDTO didClientDTO = DIDClientRepository.getInstance().getDIDClient(Long.parseLong(buyerAccountID));
            if (didClientDTO != null && didClientDTO.getClientType() == 3) {
                if (contentMap.containsKey(buyerAccountID)) {
                    Content content = contentMap.get(buyerAccountID);
                    content.setOrgBilledAmount(content.getOrgBilledAmount() + didPurchaseCostMap.get(buyerSupplierAccountID).buyerTotalPurchaseCost);
                } else {
                    Content content = new Content();
                    content.setOrgBilledAmount(didPurchaseCostMap.get(buyerSupplierAccountID).buyerTotalPurchaseCost);

                    contentMap.put(buyerAccountID, content);
                    ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(Long.parseLong(buyerAccountID));

                    if (clientInfoDTO != null && clientInfoDTO.getCompanyName() != null) {
                        content.setClientCompany(clientInfoDTO.getCompanyName());
                    } else {
                        content.setClientCompany("UNKNOWN");
                    }
                }
            }

            // The supplier half is looked up whatever the buyer half found, and didClientDTO is
            // reused for that lookup.
            String supplierAccountID = buyerSupplierAccountID.split("-")[1];
            didClientDTO = DIDClientRepository.getInstance().getDIDClient(Long.parseLong(supplierAccountID));
            if (didClientDTO != null && didClientDTO.getClientType() == 3) {
                if (contentMap.containsKey(supplierAccountID)) {
                    Content content = contentMap.get(supplierAccountID);
                    content.setTerBilledAmount(content.getTerBilledAmount() + didPurchaseCostMap.get(buyerSupplierAccountID).supplierTotalPurchaseCost);
                } else {
                    Content content = new Content();
                    content.setTerBilledAmount(didPurchaseCostMap.get(buyerSupplierAccountID).supplierTotalPurchaseCost);

                    contentMap.put(supplierAccountID, content);

                    ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(Long.parseLong(supplierAccountID));

                    if (clientInfoDTO != null && clientInfoDTO.getCompanyName() != null) {
                        content.setClientCompany(clientInfoDTO.getCompanyName());
                    } else {
                        content.setClientCompany("UNKNOWN");
                    }
                }
            }
        }
    }
}
