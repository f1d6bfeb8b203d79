/*
 * One DID analytics result row, adding number, trunk name and two call cost figures to the base
 * data.
 */
package service.did.dto;

import lombok.Data;
import service.base.dto.BaseAnalyticsResponseData;

@Data
public class DIDAnalyticsResponseData extends BaseAnalyticsResponseData {
    private String numberTypeStr;
    private String didNumber;
    private String didTrunkName;
    private double incomingCallCost;
    private double pstnTerminationCallCost;
}
