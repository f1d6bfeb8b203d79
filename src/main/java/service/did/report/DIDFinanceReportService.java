/*
 * Finance report contract for DID, typed to DID net-off results and net-off search criteria.
 */
package service.did.report;

import service.base.BaseFinanceReportService;
import service.did.dto.DIDNetOffDTO;
import service.did.dto.DIDNetOffSearchDTO;

public interface DIDFinanceReportService extends BaseFinanceReportService<DIDNetOffDTO, DIDNetOffSearchDTO> {
}
