/*
 * Abstract base for finance report services. Both net-off report methods throw
 * NotImplementedException, so a concrete subclass must override each one its callers use.
 */
package service.base.impl;

import org.apache.commons.lang3.NotImplementedException;

import service.base.BaseFinanceReportService;
import service.base.dto.BaseNetOffResponseDTO;

public abstract class BaseFinanceReportServiceImpl<DTO, SearchDTO> implements BaseFinanceReportService<DTO, SearchDTO> {
    /**
     * Report For Net-Off Rows
     */
    @Override
    public BaseNetOffResponseDTO<DTO> getNetOffReportForCustomerPanel(SearchDTO searchDTO, int cutOffPoints) {

        throw new NotImplementedException("Not implemented Here. Override this method if needed");
    }

    /**
     * The admin form takes an account ID and a date range in place of a search DTO; without an
     * override, every call throws.
     */
    @Override
    public BaseNetOffResponseDTO<DTO> getNetOffReportForAdminPanel(long clAccountID, long p_dateFrom, long p_dateTo) {
        throw new NotImplementedException("Not implemented Here. Override this method if needed");
    }
}
