/*
 * Holds three per-kind rates and the first and increment intervals of one inbound rate.
 */
package didinboundrate;

import lombok.Data;

@Data
public class DIDInboundRateDTO {
    private double fixedRPM;
    private double mobileRPM;
    private double payphoneRPM;
    private int firstInterval;
    private int incrementInterval;
}
