/*
 * Builds a day-by-day usage report of voice billed amounts per client. The requested range is cut
 * into day windows; for each window the outgoing and incoming totals per account are fetched, then
 * every client of the account is looked up in both. Clients with billed amounts on either side get
 * one UsageContent per day, held in the caller's map for lookup and appended to the caller's list,
 * with the amounts added into its Voice product entry.
 */
package service.voice.report.impl;

import analytics.Content;
import analytics.ProductUsageDTO;
import analytics.ReportParamsDTO;
import analytics.UsageContent;

import clientinfo.ClientInfoDTO;

import common.constants.ReportConstants;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.impl.BaseReportServiceImpl;
import service.voice.report.VoiceDayWiseReportService;
import service.voice.summary.impl.VoiceSummaryServiceImpl;

import util.TimeConverter;

public class VoiceDayWiseReportServiceImpl extends BaseReportServiceImpl implements VoiceDayWiseReportService {
    private final static Logger log = LoggerFactory.getLogger(VoiceDayWiseReportServiceImpl.class);

    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis,
                                                          HashMap<String, UsageContent> dataMap, List<UsageContent> dataList) {

        // Any Throwable, including unboxing a null start or end, is logged and rethrown, so a
        // failure does not pass for a complete report.
        try {
            List<ClientInfoDTO> clientInfoDTOS = super.getClientInfoDTOList(accountID);

            // With no clients found, returns leaving dataMap and dataList as they were.
            if(clientInfoDTOS == null || clientInfoDTOS.isEmpty()) return;

            // One params object is reused; its psFrom and psTo are overwritten for each day before
            // the totals are fetched.
            ReportParamsDTO paramDTO = new ReportParamsDTO();

            // Windows run from dateFrom to one millisecond before the next day, clipped to the
            // end: with start 0 and end 2.5 days they are [0, D-1], [D, 2D-1] and [2D, 2.5D], D
            // being MILLIS_IN_A_DAY. A start not below the end yields no windows.
            for(long dateFrom = startTimeInMillis; dateFrom < endTimeInMillis; dateFrom += ReportConstants.MILLIS_IN_A_DAY) {
                long dateTo = dateFrom + ReportConstants.MILLIS_IN_A_DAY - 1L;
                if(dateTo > endTimeInMillis) dateTo = endTimeInMillis;

                paramDTO.psFrom = dateFrom;
                paramDTO.psTo = dateTo;

                String              dateKey;
                HashMap<Long, Content> outgoingContentMap, incomingContentMap;
                dateKey = TimeConverter.getDateString_dd_MON_yy(dateFrom);

                // traffic type 2: outgoing, 1: incoming
                if(accountID > 0) {
                    outgoingContentMap  = new VoiceSummaryServiceImpl().getTotalCallOfClient(paramDTO, accountID, null, false, 2);
                    incomingContentMap  = new VoiceSummaryServiceImpl().getTotalCallOfClient(paramDTO, accountID, null, false, 1);
                } else {
                    // Any non-positive accountID is passed on as -1.
                    outgoingContentMap  = new VoiceSummaryServiceImpl().getTotalCallOfClient(paramDTO, -1L, null, false, 2);
                    incomingContentMap  = new VoiceSummaryServiceImpl().getTotalCallOfClient(paramDTO, -1L, null, false, 1);
                }

                for(ClientInfoDTO clientDTO : clientInfoDTOS) {
                    // An account absent from a map gets a fresh Content, so the checks below need
                    // no null test.
                    Content contentOutgoing = outgoingContentMap.get(clientDTO.getAccountID());
                    if(contentOutgoing == null) {
                        contentOutgoing = new Content();
                    }
                    Content contentIncoming = incomingContentMap.get(clientDTO.getAccountID());
                    if(contentIncoming == null) {
                        contentIncoming = new Content();
                    }


                    // A client with no positive outgoing and no positive incoming billed amount
                    // that day gets no row.
                    if(contentOutgoing.getOrgBilledAmount() <= 0 && contentIncoming.getTerBilledAmount() <= 0) {
                        continue;
                    }

                    // The key joins the date string and the absolute account id, so each client
                    // has at most one row per day, and rows already in the caller's map are added
                    // to.
                    UsageContent usageContent = dataMap.get(dateKey + Math.abs(clientDTO.getAccountID()));

                    if(usageContent == null) {
                        usageContent = new UsageContent();
                        dataMap.put(dateKey + Math.abs(clientDTO.getAccountID()), usageContent);
                        // The list receives rows in the order first created: by day, then by
                        // client order within the day.
                        dataList.add(usageContent);


                        usageContent.setDateStr(dateKey);
                        usageContent.setDateUnix(dateFrom);
                        usageContent.setClientAccountID(clientDTO.getAccountID());
                        usageContent.setVoiceOracleID(clientDTO.getVoiceOracleID());
                        usageContent.setClientCompany(clientDTO.getCompanyName());
                        usageContent.setSmsOracleID(clientDTO.getSmsOracleID());
                        usageContent.setDidOracleID(clientDTO.getDidOracleID());
                        usageContent.setNopID(clientDTO.getVoiceMergedNOPID());
                        usageContent.setCurrency(clientDTO.getCurrencyName());

                        ProductUsageDTO productUsageDTO = new ProductUsageDTO();
                        productUsageDTO.setProductName("Voice");

                        usageContent.setProductWiseUsage(new HashMap<>());
                        usageContent.getProductWiseUsage().put("Voice", productUsageDTO);
                    }

                    ProductUsageDTO productUsageDTO = usageContent.getProductWiseUsage().get("Voice");
                    productUsageDTO.setOutgoingAmount(productUsageDTO.getOutgoingAmount() + contentOutgoing.getOrgBilledAmount());
                    productUsageDTO.setIncomingAmount(productUsageDTO.getIncomingAmount() + contentIncoming.getTerBilledAmount());
                    // The total is recomputed from the running sums each time: incoming 30 and
                    // outgoing 50 give 20.
                    productUsageDTO.setTotalAmount(Math.abs(productUsageDTO.getIncomingAmount() - productUsageDTO.getOutgoingAmount()));
                }
            }
        } catch (Throwable th) {
            log.error("Exception: ", th);
            throw new RuntimeException(th);
        }
    }
}
