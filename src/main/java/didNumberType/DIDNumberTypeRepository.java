/*
 * An eagerly created singleton that returns a number type's name by id; whatever queryOne yields
 * for a missing id is passed on unchanged.
 */
package didNumberType;

import util.RepoUtils;

public class DIDNumberTypeRepository {
    private static final DIDNumberTypeRepository instance = new DIDNumberTypeRepository();

    public static DIDNumberTypeRepository getInstance() {
        return instance;
    }

    public String getNameById(int id) {
        return RepoUtils.queryOne("select name from didNumberType where id = ?", resultSet -> resultSet.getString("name"), id);
    }
}
