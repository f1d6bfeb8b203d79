/*
 * Holds one client's usage for a date, with identifier strings and currency. productWiseUsage maps
 * string keys to ProductUsageDTO and stays null until set.
 */
package analytics;

import java.util.HashMap;

import lombok.Data;

@Data
public class UsageContent {
    public long clientAccountID;
    private String dateStr;
    private String dateStr2;
    private long dateUnix;
    private String voiceOracleID;
    private String smsOracleID;
    private String didOracleID;
    private String nopID;
    private String clientCompany;
    private String currency;
    private HashMap<String, ProductUsageDTO> productWiseUsage;
}
