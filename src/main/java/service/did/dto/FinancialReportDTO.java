/*
 * Holds report filter and paging parameters; Lombok adds accessors, equality and toString, and
 * Jackson skips unknown JSON properties when binding.
 */
package service.did.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class FinancialReportDTO {
    private String fromDate;
    private String toDate;
    private long accountManagerID;
    private long companyID;
    private int recordsPerPage;
    private int reportType;
    /**
     * Client and country lists default to empty, not null, while groupBy stays null unless set.
     */
    private List<Integer> clientIDList = new ArrayList<>();
    private long[] countryIDList = new long[0];
    private String[] groupBy;
    private int isLossyOnly;

    private String serviceType;
    private int currentPage;
}
