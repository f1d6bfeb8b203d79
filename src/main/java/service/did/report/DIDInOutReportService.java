/*
 * Reporting contract for DID inbound and outbound calls, offering detailed and summary rows, a
 * summary block and per-call voice rows.
 */
package service.did.report;

import didApiDto.request.DIDReportRequestDTO;

import didreporting.DIDReportDTO;
import didreporting.DIDReportSummaryDTO;
import didreporting.DIDVoiceDTO;

import java.util.List;

public interface DIDInOutReportService {

    /**
     * Fills the given summary object in place; callers attach it to their response beforehand.
     */
    void setSummaryData(DIDReportRequestDTO requestDTO, DIDReportSummaryDTO summaryDTO) throws Exception;

    /**
     * The disconnect-time paging bounds are separate from the request's dates; MonitoringReportResponse
     * passes 0 for both.
     */
    List<DIDReportDTO> getDetailedReport(DIDReportRequestDTO requestDTO, long firstDisconnectTime, long lastDisconnectTime) throws Exception;

    /**
     * Returns summary rows, which callers page through themselves.
     */
    List<DIDReportDTO> getSummaryReport(DIDReportRequestDTO requestDTO);

    /**
     * Returns the voice rows of one call, found by its call-details ID and disconnect time.
     */
    List<DIDVoiceDTO> getDIDVoiceDataByCallDetailsID(long callDetailsID, long disconnectTime, boolean isApiRequest);
}
