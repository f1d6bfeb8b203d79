/*
 * Form fields shared by analytics requests. Lombok's @Data generates accessors, equals, hashCode
 * and toString, and the fields are public as well. The date, reportTime, signallingIP and
 * sortOrder strings start empty; the other reference fields start null.
 */
package service.base.dto;

import lombok.Data;

@Data
public class BaseAnalyticsForm {
    public long buyerAccountID;
    public long supplierAccountID;
    public String fromDate = "";
    public String toDate = "";
    public String countryCode;
    public Long countryID;
    public String operatorCode;
    public int serviceID;
    public int trafficType;
    public int reportType;
    public String reportTime = "";
    public String signallingIP = "";
    public String sortOrder = "";
    public int topCount;
    public String RECORDS_PER_PAGE;
    public String pageNumber;
    public String orderBy;
    public String groupBy;
}
