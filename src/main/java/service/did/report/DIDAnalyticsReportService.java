/*
 * Contract for DID analytics reports; it adds nothing to the base analytics contract.
 */
package service.did.report;

import service.base.BaseAnalyticsReportService;

public interface DIDAnalyticsReportService extends BaseAnalyticsReportService{

}
