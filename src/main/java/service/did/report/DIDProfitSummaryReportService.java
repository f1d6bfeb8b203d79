package service.did.report;

import java.util.List;

import login.LoginDTO;

import service.base.BaseReportService;
import service.did.dto.DIDProfitSummaryGrandDTO;

public interface DIDProfitSummaryReportService extends BaseReportService {

    /**
     * Results are limited by topCount and ordered by sortOrder, after the account and traffic
     * filters are applied.
     */
    DIDProfitSummaryGrandDTO getProfitSummaryReport(int reportType, List<Integer> didReportTypes, long[] accountIds, long fromTime, long toTime, int topCount, String sortOrder, String[] trafficTypes, LoginDTO loginDTO);

}
