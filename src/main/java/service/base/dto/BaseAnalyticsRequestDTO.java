/*
 * Holds analytics request filters, mostly as strings, including dates, topCount and the group
 * flags, so users must parse them; accountID defaults to 0.
 */
package service.base.dto;

import lombok.Data;

@Data
public class BaseAnalyticsRequestDTO {
    private long accountID;
    private String country;
    private String operator;
    private String service;
    private String trafficType;
    private String reportType;
    private String groupBy;
    private String topCount;
    private String sortBy;
    private String fromDate;
    private String toDate;
    private String groupByCountry;
    private String groupByOperator;
    private String groupByService;
}
