/*
 * Builds the JSON response for the DID in/out monitoring report. A modal request gets the voice
 * rows of one call; other requests fetch detailed rows (report type 1) or summary rows, fill the
 * summary block, work out paging metadata and copy the requested page of rows, with trimmed costs,
 * into the response. Any failure sets status 500, and serialization with Jackson is attempted in a
 * finally block.
 */
package service.did.report;

import com.fasterxml.jackson.databind.ObjectMapper;

import didApiDto.request.DIDReportRequestDTO;

import didreporting.DIDReportDTO;
import didreporting.DIDReportResponseDTO;
import didreporting.DIDReportSummaryDTO;
import didreporting.DIDVoiceDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.did.report.impl.DIDInOutReportServiceImpl;
import service.did.report.impl.VoiceCdrHelper;

import util.DisplayFormat;
import util.MD5;

public class MonitoringReportResponse {

    private static final Logger log = LoggerFactory.getLogger(MonitoringReportResponse.class);

    /**
     * Each instance builds its own service, with a new VoiceCdrHelper.
     */
    private final DIDInOutReportService inOutReportService = new DIDInOutReportServiceImpl(new VoiceCdrHelper());

    public String getMonitoringReport(DIDReportRequestDTO requestDTO) {

        DIDReportResponseDTO responseDTO = new DIDReportResponseDTO();
        // Status OK and the success message are set first and are only replaced if an exception is
        // caught.
        responseDTO.setStatus(MD5.OK);
        DIDReportSummaryDTO summaryDTO = new DIDReportSummaryDTO();
        // The summary object is attached now and filled later by setSummaryData.
        responseDTO.setSummaryData(summaryDTO);
        responseDTO.setMessage("Data Fetched successfully");
        String output = "";

        try {

            if (requestDTO.isModalRequest()) {
                // The true flag marks this as an API request.
                List<DIDVoiceDTO> data = inOutReportService.getDIDVoiceDataByCallDetailsID(requestDTO.getCallDetailedID(), requestDTO.getDisconnectTime(),true);

                responseDTO.setVoiceRows(data);

            } else {

                long firstDisconnectTime = 0;
                long lastDisconnectTime = 0;

                List<DIDReportDTO> data;
                int totalRecords;
                if (requestDTO.getReportType() == 1) {
                    data = inOutReportService.getDetailedReport(requestDTO, firstDisconnectTime, lastDisconnectTime);
                    totalRecords = data.size();
                } else {
                    data = inOutReportService.getSummaryReport(requestDTO);
                    totalRecords = data.size();
                }
                // Runs after the rows are fetched, whether or not any rows came back.
                inOutReportService.setSummaryData(requestDTO, summaryDTO);

                if (!data.isEmpty()) {
                    // Rounds up: 20 records at 10 per page gives 2, 21 gives 3. Zero records per
                    // page throws ArithmeticException, which is reported as status 500.
                    int totalPages = (totalRecords + requestDTO.getRecordsPerPage() - 1) / requestDTO.getRecordsPerPage();
                    prepareMetaData(responseDTO, totalRecords, totalPages, requestDTO.getCurrentPage(), requestDTO.getRecordsPerPage(), requestDTO.getReportType());
                    // Page 2 at 10 per page of 25 records copies rows 10 to 19, and page 3 copies
                    // rows 20 to 24; a page past the last leaves the loop empty.
                    int startIdx = (requestDTO.getCurrentPage() - 1) * requestDTO.getRecordsPerPage();
                    int endingIdx = Math.min(data.size(), startIdx + requestDTO.getRecordsPerPage());
                    // if download request then get all records
                    if (requestDTO.isDownloadRequest()) {
                        startIdx = 0;
                        endingIdx = data.size();
                    }
                    for (int i = startIdx; i < endingIdx; i++) {
                        DIDReportDTO row = data.get(i);
                        // Ids count across the whole list, so page 2 at 10 per page starts at 11.
                        row.setId(i + 1);
                        row.setBuyerCost(DisplayFormat.getDefaultCutOffDecimalDouble(row.getBuyerCost()));
                        // The buyer cost is already trimmed here while the total is not yet, so
                        // the PSTN part is the raw total minus the trimmed buyer cost, trimmed
                        // afterwards.
                        row.setBuyerPSTNCost(DisplayFormat.getDefaultCutOffDecimalDouble(row.getTotalBuyerCost() - row.getBuyerCost()));
                        row.setTotalBuyerCost(DisplayFormat.getDefaultCutOffDecimalDouble(row.getTotalBuyerCost()));
                        row.setSupplierCost(DisplayFormat.getDefaultCutOffDecimalDouble(row.getSupplierCost()));
                        // Rows are changed in place in the list the service returned.
                        responseDTO.getSearchRows().add(row);
                    }
                } else {
                    // No data still gives metadata: zero records and pages on page 1.
                    prepareMetaData(responseDTO, 0, 0, 1, requestDTO.getRecordsPerPage(), requestDTO.getReportType());
                }
            }


        } catch (Exception e) {
            log.error("Exception: ", e);
            // A partly filled summary may still appear in the output.
            responseDTO.setStatus(MD5.INTERNAL_SERVER_ERROR);
            responseDTO.setMessage("Internal Server Error");
        } finally {
            try {
                output = new ObjectMapper().writeValueAsString(responseDTO);

            } catch (Exception e) {
                // When serialization fails the method returns an empty string.
                log.error("Response mapping Exception: ", e);
            }
        }
        return output;
    }

    /**
     * Copies the paging values into the response; the response type echoes the request's report
     * type.
     */
    public static void prepareMetaData(DIDReportResponseDTO responseDTO, int totalRecords, int totalPages, int pageNo, int recordsPerPage, int reportResponseType) {
        responseDTO.setTotalRecords(totalRecords);
        responseDTO.setTotalPages(totalPages);
        responseDTO.setCurrentPage(pageNo);
        responseDTO.setRecordsPerPage(recordsPerPage);
        responseDTO.setReportResponseType(reportResponseType);
    }
}
