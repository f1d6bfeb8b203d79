/*
 * Holds DID analytics filter input on top of the base form, with Lombok generating accessors,
 * equality and text output.
 */
package service.did.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import service.base.dto.BaseAnalyticsForm;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class DIDAnalyticsForm extends BaseAnalyticsForm {
    public String didNumber = "";
    public int numberType;
    public int callType;
    /**
     * Static, non-final codes, so any caller can change them for every instance.
     */
    public static int VOICE_INBOUND = 1;
    public static int VOICE_OUTBOUND = 2;
}
