/*
 * Marks the DID summary service as a base summary service with nothing added.
 */
package service.did.summary;

import service.base.BaseSummaryService;

public interface DIDSummaryService extends BaseSummaryService {}
