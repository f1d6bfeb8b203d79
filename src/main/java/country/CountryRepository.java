/*
 * An eagerly created singleton that looks up a country's name by id through RepoUtils.queryOne,
 * building a new CountryDTO from the countryName column.
 */
package country;

import util.RepoUtils;

public class CountryRepository {
    private static final CountryRepository instance = new CountryRepository();

    public static CountryRepository getInstance() {
        return instance;
    }

    public CountryDTO getCountryDTO(long id) {
        return RepoUtils.queryOne("select countryName from country where id = ?", resultSet -> {
            CountryDTO dto = new CountryDTO();
            dto.setM_countryName(resultSet.getString("countryName"));
            return dto;
        }, id);
    }
}
