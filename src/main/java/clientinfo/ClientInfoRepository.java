/*
 * An eagerly created singleton that reads clientInfo rows, either one by account or all of them.
 * Both queries share one column list and one row mapper, so a column added to SELECT must also be
 * read in map, and the reverse.
 */
package clientinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import util.RepoUtils;

public class ClientInfoRepository {
    private static final ClientInfoRepository instance = new ClientInfoRepository();
    /**
     * Both methods append their own where or order clause to this base query, so it must stay free
     * of any trailing clause.
     */
    private static final String SELECT = "select accountID, currencyID, companyName, currencyName, voiceOracleID, smsOracleID, didOracleID, voiceMergedNOPID from clientInfo";

    public static ClientInfoRepository getInstance() {
        return instance;
    }

    public ClientInfoDTO getClientInfoByAccountID(long accountID) {
        return RepoUtils.queryOne(SELECT + " where accountID = ?", ClientInfoRepository::map, accountID);
    }

    public List<ClientInfoDTO> getAllClientInfo() {
        // Returns every client in ascending accountID order.
        return RepoUtils.queryList(SELECT + " order by accountID", ClientInfoRepository::map);
    }

    /**
     * Reads columns by label. A SQL NULL in currencyID or accountID becomes 0, and in a text
     * column it becomes null.
     */
    private static ClientInfoDTO map(ResultSet resultSet) throws SQLException {
        ClientInfoDTO dto = new ClientInfoDTO();
        dto.setAccountID(resultSet.getLong("accountID"));
        dto.setCurrencyID(resultSet.getInt("currencyID"));
        dto.setCompanyName(resultSet.getString("companyName"));
        dto.setCurrencyName(resultSet.getString("currencyName"));
        dto.setVoiceOracleID(resultSet.getString("voiceOracleID"));
        dto.setSmsOracleID(resultSet.getString("smsOracleID"));
        dto.setDidOracleID(resultSet.getString("didOracleID"));
        dto.setVoiceMergedNOPID(resultSet.getString("voiceMergedNOPID"));
        return dto;
    }
}
