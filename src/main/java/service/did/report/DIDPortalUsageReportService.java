/*
 * Portal usage report contract for DID, returning usage content per key for one account and
 * country.
 */
package service.did.report;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.util.HashMap;

import service.base.BaseReportService;

/**
 * Adds a content map to the base report contract.
 */
public interface DIDPortalUsageReportService extends BaseReportService {

    /**
     * Returns Content keyed by Long.
     */
    HashMap<Long, Content> getContentMap(ReportParamsDTO paramDTO, long accountID, String countryCode, boolean genSpecific, int trafficType);

}
