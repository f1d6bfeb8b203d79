package service.did.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class FinancialReportDTO {
    private static final Logger log = LoggerFactory.getLogger(FinancialReportDTO.class);

    private String fromDate;
    private String toDate;
    private long accountManagerID;
    private long companyID;
    private int recordsPerPage;
    private int reportType;
    private List<Integer> clientIDList = new ArrayList<>();
    private long[] countryIDList = new long[0];
    /**
     * Unlike the list and array above, this has no default and stays null when absent.
     */
    private String[] groupBy;
    private int isLossyOnly;

    private String serviceType;
    private int currentPage;
}
