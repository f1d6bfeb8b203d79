/*
 * Marker interface giving voice call summaries the shared summary-service contract.
 */
package service.voice.summary;

import service.base.BaseSummaryService;

public interface VoiceSummaryService extends BaseSummaryService {

}
