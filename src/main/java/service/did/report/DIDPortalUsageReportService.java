package service.did.report;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.util.HashMap;

import service.base.BaseReportService;

public interface DIDPortalUsageReportService extends BaseReportService {

    /**
     * Returns Content keyed by Long; accountIds is a single String, separate from accountId.
     */
    HashMap<Long, Content> getContentMap(ReportParamsDTO reportParamsDTO, long accountId, String accountIds, boolean isCreateTimeFilter, int reportType);

}
