/*
 * An eagerly created singleton that looks up a client's customerID by account through
 * RepoUtils.queryOne, building a new ClientDTO from each row.
 */
package client;

import util.RepoUtils;

public class ClientRepository {
    private static final ClientRepository instance = new ClientRepository();

    public static ClientRepository getInstance() {
        return instance;
    }

    public ClientDTO getClient(long accountID) {
        return RepoUtils.queryOne("select customerID from client where accountID = ?", resultSet -> {
            ClientDTO dto = new ClientDTO();
            dto.setCustomerID(resultSet.getString("customerID"));
            return dto;
        }, accountID);
    }
}
