/*
 * Holds one clientInfo row: the account, the currency, the company and the per-service identifier
 * strings, as filled by ClientInfoRepository.
 */
package clientinfo;

import lombok.Data;

@Data
public class ClientInfoDTO {
    private long accountID;
    private int currencyID;
    private String companyName;
    private String currencyName;
    private String voiceOracleID;
    private String smsOracleID;
    private String didOracleID;
    private String voiceMergedNOPID;
}
