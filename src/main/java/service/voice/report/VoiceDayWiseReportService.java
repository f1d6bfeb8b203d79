/*
 * Day-wise voice report service type, adding nothing to the base report service.
 */
package service.voice.report;

import service.base.BaseReportService;

public interface VoiceDayWiseReportService extends BaseReportService {

}
