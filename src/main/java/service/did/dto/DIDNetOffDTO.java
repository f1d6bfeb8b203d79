/*
 * DID net-off figures holding buyer and supplier purchase and renew amounts, with Lombok equality
 * that also compares base fields.
 */
package service.did.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import service.base.dto.BaseNetOffDTO;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class DIDNetOffDTO extends BaseNetOffDTO {


    private double buyerPurchaseAmount;

    private double buyerRenewAmount;

    private double supplierPurchaseAmount;

    private double supplierRenewAmount;

    /**
     * Public and starting at zero, so callers can add into them directly; Lombok still generates
     * accessors.
     */
    public double cumulativeNettOffAmount = .0;
    public double cumulativeNetOffDuration = .0;

}
