/*
 * Has public fields and no accessors, so callers read and write them directly. The list fields,
 * calledNumber, selectConditions and loginDTO stay null until set. The group and customer flags
 * default to false and the numbers to 0.
 */
package analytics;

import java.util.List;

import login.LoginDTO;

/**
 * Filters and groupings of one report request.
 */
public class ReportParamsDTO {
    public long psFrom;
    public long psTo;
    public long psOrgClientID;
    public long psTerClientID;
    public long psOrgCountry;
    public long nasIPLong;
    public int psReportType;
    public int psDetailType;
    public int numberType;
    public List<Integer> psOrgClientIDs;
    public List<Integer> psTerClientIDs;
    public List<Long> countryIDList;
    public boolean groupByClient;
    public boolean groupByNumber;
    public boolean groupByCountry;
    public boolean groupByNumberType;
    public boolean orgCustomer;
    public boolean terCustomer;
    public String calledNumber;
    public String selectConditions;
    public LoginDTO loginDTO;
}
