/*
 * An eagerly created singleton that looks up a destination by its code string through
 * RepoUtils.queryOne. The lookup is an exact match, and a new DestinationDTO carries both columns.
 */
package destination;

import util.RepoUtils;

public class DestinationRepository {
    private static final DestinationRepository instance = new DestinationRepository();

    public static DestinationRepository getInstance() {
        return instance;
    }

    public DestinationDTO getDestination(String destinationCode) {
        // The code is bound as a parameter, not concatenated into the SQL.
        return RepoUtils.queryOne("select destinationCode, destinationName from destination where destinationCode = ?", resultSet -> {
            DestinationDTO dto = new DestinationDTO();
            dto.setDestinationCode(resultSet.getString("destinationCode"));
            dto.setDestinationName(resultSet.getString("destinationName"));
            return dto;
        }, destinationCode);
    }
}
