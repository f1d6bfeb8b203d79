/*
 * Adds no members to the base analytics response, giving DID results their own type.
 */
package service.did.dto;

import service.base.dto.BaseAnalyticsResponseDTO;

public class DIDAnalyticsResponseDTO extends BaseAnalyticsResponseDTO {
}
