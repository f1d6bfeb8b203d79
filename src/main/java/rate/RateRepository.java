/*
 * An eagerly created singleton that loads one rate by id through RepoUtils.queryOne, copying the
 * flat rate and the two intervals into a new RateDTO.
 */
package rate;

import util.RepoUtils;

public class RateRepository {
    private static final RateRepository instance = new RateRepository();

    public static RateRepository getInstance() {
        return instance;
    }

    public RateDTO getRate(long id) {
        // A SQL NULL in any column reads as 0.
        return RepoUtils.queryOne("select flatRate, firstInterval, incrementInterval from rate where id = ?", resultSet -> {
            RateDTO dto = new RateDTO();
            dto.setFlatRate(resultSet.getDouble("flatRate"));
            dto.setFirstInterval(resultSet.getInt("firstInterval"));
            dto.setIncrementInterval(resultSet.getInt("incrementInterval"));
            return dto;
        }, id);
    }
}
