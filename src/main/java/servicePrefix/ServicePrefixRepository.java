/*
 * Looks up the numeric ID of a service prefix row by its service name through one shared instance,
 * and reports a missing name as a checked exception.
 */
package servicePrefix;

import util.RepoUtils;

public class ServicePrefixRepository {
    private static final ServicePrefixRepository instance = new ServicePrefixRepository();

    public static ServicePrefixRepository getInstance() {
        return instance;
    }

    public long getServiceIDByName(String serviceName) throws Exception {
        Long serviceID = RepoUtils.queryOne("select id from servicePrefix where serviceName = ?", resultSet -> resultSet.getLong("id"), serviceName);
        // Checking for null before the return matters, because unboxing a null Long into the long
        // result would throw a NullPointerException.
        if (serviceID == null) {
            throw new Exception("Service not found: " + serviceName);
        }
        return serviceID;
    }
}
