/*
 * An eagerly created singleton that reads a DID client's role code and company by account through
 * RepoUtils.queryOne, building a new DIDClientDTO from the row.
 */
package didclient;

import util.RepoUtils;

public class DIDClientRepository {
    private static final DIDClientRepository instance = new DIDClientRepository();

    public static DIDClientRepository getInstance() {
        return instance;
    }

    public DIDClientDTO getDIDClient(long accountID) {
        // The row is matched on accountID but only clientType and clientCompany are selected.
        return RepoUtils.queryOne("select clientType, clientCompany from didClient where accountID = ?", resultSet -> {
            DIDClientDTO dto = new DIDClientDTO();
            dto.setClientType(resultSet.getInt("clientType"));
            dto.setClientCompany(resultSet.getString("clientCompany"));
            return dto;
        }, accountID);
    }
}
