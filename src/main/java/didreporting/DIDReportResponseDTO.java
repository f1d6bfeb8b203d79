/*
 * Carries the status, message, summary, rows and paging of one monitoring report response.
 */
package didreporting;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The monitoring report response, written as JSON by Jackson.
 */
@Data
public class DIDReportResponseDTO {
    private int status;
    private String message;
    private DIDReportSummaryDTO summaryData;
    private List<DIDVoiceDTO> voiceRows;
    /**
     * Starts as an empty list, so a response without rows carries an empty array; summaryData and
     * voiceRows stay null unless set.
     */
    private List<DIDReportDTO> searchRows = new ArrayList<>();
    private int totalRecords;
    private int totalPages;
    private int currentPage;
    private int recordsPerPage;
    private int reportResponseType;
}
