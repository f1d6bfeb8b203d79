/*
 * An eagerly created singleton that reads trunks by id or by optional filters. The filter query
 * always constrains the name prefix and adds account and type clauses only for positive values,
 * keeping the bound parameters in the same order as the placeholders.
 */
package didtrunk;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.RepoUtils;

public class DIDTrunkRepository {
    private static final DIDTrunkRepository instance = new DIDTrunkRepository();
    private static final String SELECT = "select id, trunkType, trunkName from didTrunk";

    public static DIDTrunkRepository getInstance() {
        return instance;
    }

    public DIDTrunkDTO getDIDTrunkByID(long id) {
        return RepoUtils.queryOne(SELECT + " where id = ?", DIDTrunkRepository::map, id);
    }

    /**
     * The trunks of the account whose name starts with the prefix and whose type matches; an
     * account or type below 1 and an empty prefix match any.
     */
    public ArrayList<DIDTrunkDTO> getDIDTrunksByAccountIDOrPrefixOrType(long accountID, String trunkNamePrefix, int trunkType) {
        StringBuilder sql = new StringBuilder(SELECT + " where trunkName like concat(?, '%')");
        List<Object> params = new ArrayList<>();
        // A null prefix becomes empty, so concat yields only % and matches every name.
        params.add(trunkNamePrefix == null ? "" : trunkNamePrefix);
        if (accountID > 0) {
            sql.append(" and accountID = ?");
            params.add(accountID);
        }
        if (trunkType > 0) {
            sql.append(" and trunkType = ?");
            params.add(trunkType);
        }
        // For example, account 5, prefix "ab" and type 0 add only the account clause and bind
        // ["ab", 5].
        return new ArrayList<>(RepoUtils.queryList(sql.toString(), DIDTrunkRepository::map, params.toArray()));
    }

    private static DIDTrunkDTO map(ResultSet resultSet) throws SQLException {
        DIDTrunkDTO dto = new DIDTrunkDTO();
        dto.setId(resultSet.getLong("id"));
        dto.setTrunkType(resultSet.getInt("trunkType"));
        dto.setTrunkName(resultSet.getString("trunkName"));
        return dto;
    }
}
