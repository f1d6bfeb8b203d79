/*
 * Voice portal usage report whose usage-summary method has an empty body, so the caller's map and
 * list come back exactly as passed.
 */
package service.voice.report.impl;

import analytics.UsageContent;

import java.util.HashMap;
import java.util.List;

import service.base.impl.BaseReportServiceImpl;
import service.voice.report.VoicePortalUsageReportService;

public class VoicePortalUsageReportServiceImpl extends BaseReportServiceImpl implements VoicePortalUsageReportService {
    @Override
    public void getUsageSummaryFromSummaryAndDetailsTable(long accountID, Long startTimeInMillis, Long endTimeInMillis, HashMap<String, UsageContent> dataMap, List<UsageContent> dataList) {

    }
}
