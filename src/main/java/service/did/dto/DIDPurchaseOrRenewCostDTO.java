/*
 * Pairs buyer and supplier total purchase costs in public fields.
 */
package service.did.dto;

public class DIDPurchaseOrRenewCostDTO {
    public double buyerTotalPurchaseCost;
    public double supplierTotalPurchaseCost;
}
