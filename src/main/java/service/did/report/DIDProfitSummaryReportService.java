package service.did.report;

import java.util.List;

import login.LoginDTO;

import service.base.BaseReportService;
import service.did.dto.DIDProfitSummaryGrandDTO;

public interface DIDProfitSummaryReportService extends BaseReportService {

    /**
     * Rows are grouped by the groupBy names, after the client and country filters are applied;
     * isLossyOnly 1 keeps only the groups with a loss.
     */
    DIDProfitSummaryGrandDTO getProfitSummaryReport(int reportType, List<Integer> clientAccountIDs, long[] countryIDs, long dateFrom, long dateTo, int isLossyOnly, String serviceType, String[] groupBy, LoginDTO loginDTO);

}
