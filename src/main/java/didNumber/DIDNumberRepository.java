/*
 * An eagerly created singleton that reads DID numbers by id or exact number, joined to their type
 * name. It also returns the id lists of numbers, or of their distinct coverages, whose number
 * starts with a given prefix. The prefix lookups skip the join and return ids as strings.
 */
package didNumber;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import util.RepoUtils;

public class DIDNumberRepository {
    private static final DIDNumberRepository instance = new DIDNumberRepository();
    private static final String SELECT = "select n.id, n.coverageID, n.didNumber, n.numberType, t.name from didNumber n left join didNumberType t on t.id = n.numberType";

    public static DIDNumberRepository getInstance() {
        return instance;
    }

    public DIDNumberDTO getDIDNumber(long id) {
        return RepoUtils.queryOne(SELECT + " where n.id = ?", DIDNumberRepository::map, id);
    }

    public DIDNumberDTO getDIDNumberByNumber(String didNumber) {
        return RepoUtils.queryOne(SELECT + " where n.didNumber = ?", DIDNumberRepository::map, didNumber);
    }

    public List<String> getNumberIDsStartsWithDIDNumber(String didNumberPrefix) {
        // The prefix is bound and followed by %, so "44" matches "4412" and "44", and an empty
        // prefix matches every non-null number.
        return RepoUtils.queryList("select id from didNumber where didNumber like concat(?, '%')", resultSet -> resultSet.getString(1), didNumberPrefix);
    }

    public List<String> getCoverageIDsStartsWithDIDNumber(String didNumberPrefix) {
        // distinct keeps each coverage once, even when many of its numbers share the prefix.
        return RepoUtils.queryList("select distinct coverageID from didNumber where didNumber like concat(?, '%')", resultSet -> resultSet.getString(1), didNumberPrefix);
    }

    /**
     * A number type without a matching type row leaves numberTypeStr null.
     */
    private static DIDNumberDTO map(ResultSet resultSet) throws SQLException {
        DIDNumberDTO dto = new DIDNumberDTO();
        dto.setId(resultSet.getLong("id"));
        dto.setCoverageID(resultSet.getLong("coverageID"));
        dto.setDidNumber(resultSet.getString("didNumber"));
        dto.setNumberType(resultSet.getInt("numberType"));
        dto.setNumberTypeStr(resultSet.getString("name"));
        return dto;
    }
}
