/*
 * An eagerly created singleton that loads one inbound rate by id through RepoUtils.queryOne. It
 * copies the three rate columns and the two interval columns into a new DIDInboundRateDTO.
 */
package didinboundrate;

import util.RepoUtils;

public class DIDInboundRateRepository {
    private static final DIDInboundRateRepository instance = new DIDInboundRateRepository();

    public static DIDInboundRateRepository getInstance() {
        return instance;
    }

    public DIDInboundRateDTO getDIDInboundRateByID(long id) {
        // getDouble and getInt turn a SQL NULL into 0, so a missing rate reads as 0 rather than
        // failing.
        return RepoUtils.queryOne("select fixedRPM, mobileRPM, payphoneRPM, firstInterval, incrementInterval from didInboundRate where id = ?", resultSet -> {
            DIDInboundRateDTO dto = new DIDInboundRateDTO();
            dto.setFixedRPM(resultSet.getDouble("fixedRPM"));
            dto.setMobileRPM(resultSet.getDouble("mobileRPM"));
            dto.setPayphoneRPM(resultSet.getDouble("payphoneRPM"));
            dto.setFirstInterval(resultSet.getInt("firstInterval"));
            dto.setIncrementInterval(resultSet.getInt("incrementInterval"));
            return dto;
        }, id);
    }
}
