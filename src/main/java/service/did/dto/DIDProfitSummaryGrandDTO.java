/*
 * Carries buyer and supplier cost grand totals and a total profit beside per-item profit
 * summaries; Lombok supplies accessors, equality and toString.
 */
package service.did.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DIDProfitSummaryGrandDTO {
    private double buyerTotalDIDCost;
    private double buyerTotalDIDCallCost;
    private double buyerTotalCallTerminationCost;
    private double buyerTotalCost;

    private double supplierTotalDIDCost;
    private double supplierTotalDIDCallCost;
    private double terTotalCallTerminationCost;
    private double supplierTotalCost;

    private double totalProfitAmount;

    /**
     * Starts empty, not null, so callers can add summaries directly.
     */
    List<DIDProfitSummaryDTO> profitSummaryDTOS = new ArrayList<>();

}
