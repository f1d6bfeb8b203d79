/*
 * Request-side DID analytics filter on top of the base request; unlike the form, callType is a
 * String and numberType a nullable Integer.
 */
package service.did.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import service.base.dto.BaseAnalyticsRequestDTO;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class DIDAnalyticsRequestDTO extends BaseAnalyticsRequestDTO {
    private String callType;
    private String didNumber;
    // compared and hashed before the other fields
    @EqualsAndHashCode.Include(rank = 1)
    private Integer numberType;
}
