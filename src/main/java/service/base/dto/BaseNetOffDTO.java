/*
 * Carries one client's originating and terminating call totals with profit and net-off figures;
 * Lombok @Data supplies the accessors and equality.
 */
package service.base.dto;

import lombok.Data;

@Data
public class BaseNetOffDTO{

    private String callDate,
            clientName,
            oracleID,
            currency;

    private Long callDateUnix;

    private int orgCalls;
    private double orgDuration,
            orgAmount;

    private int terCalls;
    private double terDuration,
            terAmount,
            profit,
            nettOffAmount,
            netOffDuration;

    public BaseNetOffDTO() {

    }
}
