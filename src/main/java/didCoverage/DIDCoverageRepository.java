/*
 * An eagerly created singleton that reads coverage rows joined to their country and number type
 * names. It looks them up by id, by country or by number type, and every query shares one base
 * select and one mapper.
 */
package didCoverage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

import util.RepoUtils;

public class DIDCoverageRepository {
    private static final DIDCoverageRepository instance = new DIDCoverageRepository();
    /**
     * The left joins keep coverage rows whose country or number type has no match; those names
     * come back null.
     */
    private static final String SELECT = "select c.id, c.countryID, co.countryName, c.numberType, t.name from didCoverage c"
            + " left join country co on co.id = c.countryID left join didNumberType t on t.id = c.numberType";

    public static DIDCoverageRepository getInstance() {
        return instance;
    }

    public DIDCoverageDTO getDIDCoverage(long id) {
        return RepoUtils.queryOne(SELECT + " where c.id = ?", DIDCoverageRepository::map, id);
    }

    public HashSet<DIDCoverageDTO> getDidCoverageByCountryId(long countryID) {
        // Copies the list into a HashSet. Lombok equals covers every field, so only fully
        // identical rows collapse.
        return new HashSet<>(RepoUtils.queryList(SELECT + " where c.countryID = ?", DIDCoverageRepository::map, countryID));
    }

    public Collection<DIDCoverageDTO> getDidCoverageByNumberType(int numberType) {
        return RepoUtils.queryList(SELECT + " where c.numberType = ?", DIDCoverageRepository::map, numberType);
    }

    /**
     * Reads the type's name from the joined column labelled name into numberTypeStr.
     */
    private static DIDCoverageDTO map(ResultSet resultSet) throws SQLException {
        DIDCoverageDTO dto = new DIDCoverageDTO();
        dto.setId(resultSet.getLong("id"));
        dto.setCountryID(resultSet.getLong("countryID"));
        dto.setCountryName(resultSet.getString("countryName"));
        dto.setNumberType(resultSet.getInt("numberType"));
        dto.setNumberTypeStr(resultSet.getString("name"));
        return dto;
    }
}
