/*
 * An eagerly created singleton that answers two questions about a disconnect code, its cause text
 * and its NER flag, with one separate query for each.
 */
package report.monitoring;

import util.RepoUtils;

public class DisconnectCodeRepository {
    private static final DisconnectCodeRepository instance = new DisconnectCodeRepository();

    public static DisconnectCodeRepository getInstance() {
        return instance;
    }

    public String getDisconnectCauseTextByCode(int code) {
        return RepoUtils.queryOne("select causeText from disconnectCode where code = ?", resultSet -> resultSet.getString("causeText"), code);
    }

    /**
     * Whether a call that ended with this code counts for NER (the network delivered it).
     */
    public boolean isNERCode(int code) {
        Boolean isNER = RepoUtils.queryOne("select isNER from disconnectCode where code = ?", resultSet -> resultSet.getBoolean("isNER"), code);
        // A null query result counts as false, so an unknown code is never NER.
        return isNER != null && isNER;
    }
}
