/*
 * Abstract base for report services that supplies client lookups from ClientInfoRepository. Its
 * two usage-summary methods throw NotImplementedException unless a subclass overrides them.
 */
package service.base.impl;

import analytics.DashboardResponseData;
import analytics.UsageContent;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

import service.base.BaseReportService;

public abstract class BaseReportServiceImpl implements BaseReportService {

    /**
     * Never returns null; an unknown account or a null repository list gives an empty list.
     */
    public List<ClientInfoDTO> getClientInfoDTOList(long accountID) {
        List<ClientInfoDTO> clientInfoDTOS = new ArrayList<>();
        // A positive ID selects one client; zero or a negative ID means every client, so callers
        // cannot ask for "none".
        if (accountID > 0) {
            ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(accountID);
            if (clientInfoDTO != null)
                clientInfoDTOS.add(clientInfoDTO);
        } else {
            List<ClientInfoDTO> allClients = ClientInfoRepository.getInstance().getAllClientInfo();
            if (allClients != null)
                clientInfoDTOS.addAll(allClients);
        }
        return clientInfoDTOS;
    }

    /**
     * Fills the caller's map in place rather than returning a result; without an override it
     * throws.
     */
    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis, int trafficType, HashMap<String, DashboardResponseData> dataMap) {
        throw new NotImplementedException("Implement this method (If Needed");
    }

    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis, HashMap<String, UsageContent> dataMap, List<UsageContent> dataList) {
        throw new NotImplementedException("Implement this method (If Needed");
    }
}
