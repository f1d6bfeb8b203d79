/*
 * Generic paged response for profit reports: one page of rows, a grand-summary object, paging
 * counters and a result code with message.
 */
package service.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ProfitSummaryResponseDTO<DATA, SummaryDTO> {

    /**
     * Only the result code is bound to the capitalised JSON key; the other fields use Jackson's
     * default names.
     */
    @JsonProperty("ResCode")
    private String resCode;
    private String resMessage;


    private List<DATA> data;
    private SummaryDTO grandSummary;
    private Integer totalPages;
    private Integer recordsPerPage;
    private Integer currentPage;
    private Integer totalRecords;
}
