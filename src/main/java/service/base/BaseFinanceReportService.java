/*
 * Generic net-off report contract returning BaseNetOffResponseDTO of DTO rows. Customers pass a
 * SearchDTO and a cut-off count; admins pass an account and a millisecond range.
 */
package service.base;

import service.base.dto.BaseNetOffResponseDTO;

public interface BaseFinanceReportService<DTO, SearchDTO> {
    BaseNetOffResponseDTO<DTO> getNetOffReportForCustomerPanel(SearchDTO searchDTO, int cutOffPoints);
    BaseNetOffResponseDTO<DTO> getNetOffReportForAdminPanel(long clAccountID, long p_dateFrom, long p_dateTo) throws Exception;
}
