/*
 * Holds one row of DID profit figures: the buyer and supplier accounts, the number and its
 * country, separate call and DID cost amounts for each side, and a profit amount. Values go in
 * only through the setters and come out through the getters. The class does no arithmetic, so the
 * totals and the profit hold whatever the caller stored. The only behaviour beyond storage is the
 * pair of Oracle ID getters, which look up an account in the ClientInfoRepository singleton on
 * every call and do not cache the result. equals, hashCode and toString cover every stored field
 * but leave out the looked-up Oracle IDs.
 */
package service.did.dto;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

public class DIDProfitSummaryDTO {

    /**
     * Stored, compared and hashed as a plain long; nothing in this class converts it to or from
     * any other form.
     */
    private long nasIP;

    /**
     * This ID also drives getBuyerOracleID: a value of 0 or below makes that getter return an
     * empty string without querying the repository.
     */
    private long buyerAccountID;

    private String buyerCompanyName;

    /**
     * Drives getSupplierOracleID in the same way as the buyer ID: 0 or a negative value yields an
     * empty string with no lookup.
     */
    private long supplierAccountID;

    private String supplierCompanyName;

    /**
     * Kept next to numberTypeStr, but nothing here derives one from the other, so a caller that
     * sets only one leaves the pair out of step.
     */
    private int numberType;

    private String numberTypeStr;

    /**
     * Held separately from didNumber, and equals checks both, so two rows with the same ID but
     * different number text are not equal.
     */
    private long didNumberID;

    private String didNumber;

    private long coverageID;

    /**
     * countryID and countryName are independent fields: both take part in equality, and neither is
     * filled in from the other.
     */
    private long countryID;

    private String countryName;

    /**
     * Buyer-side amounts start here. Each of the seven buyer and seven supplier doubles is stored
     * exactly as set, with no rounding or summing in this class.
     */
    private double buyerDIDCallCost;

    private double buyerCallTerminationCost;

    private double buyerTotalCallCost;

    private double buyerPurchaseAmount;

    private double buyerRenewAmount;

    private double buyerTotalDIDCost;

    private double buyerTotalCost;

    private double supplierDIDCallCost;

    /**
     * Sits among the supplier figures and is compared, hashed and printed in that position under
     * this name.
     */
    private double terCallTerminationCost;

    private double supplierTotalCallCost;

    private double supplierPurchaseAmount;

    private double supplierRenewAmount;

    private double supplierTotalDIDCost;

    private double supplierTotalCost;

    /**
     * Only a stored value: nothing here computes it from the buyer and supplier totals, and
     * setting the totals does not update it.
     */
    private double profitAmount;

    /**
     * Leaves every number at 0 and every string at null, so both Oracle ID getters return empty
     * strings until the account IDs are set.
     */
    public DIDProfitSummaryDTO() {

    }

    /**
     * Delegates to getOracleID with the buyer account. Each call queries the repository again, so
     * reading it in a loop repeats the lookup.
     */
    public String getBuyerOracleID() {
        return getOracleID(buyerAccountID);
    }

    /**
     * The supplier counterpart of getBuyerOracleID, with the same empty-string results for an
     * unset or unknown account.
     */
    public String getSupplierOracleID() {
        return getOracleID(supplierAccountID);
    }

    /**
     * Resolves an account to its DID Oracle ID through the shared repository instance. Two cases
     * short-circuit to an empty string: an ID of 0 or below, which is treated as unset, and an ID
     * the repository returns no record for. Otherwise the method passes the record's value through
     * unchanged.
     */
    private String getOracleID(long accountID) {
        // Checked before the lookup, so unset IDs, such as the 0 a new object starts with, never
        // reach the repository.
        if (accountID <= 0) {
            return "";
        }
        ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(accountID);
        // Covers accounts the repository returns no record for; without this check the next line
        // would throw a NullPointerException.
        if (clientInfoDTO == null) {
            return "";
        }
        return clientInfoDTO.getDidOracleID();
    }

    public long getNasIP() {
        return nasIP;
    }

    public long getBuyerAccountID() {
        return buyerAccountID;
    }

    public String getBuyerCompanyName() {
        return buyerCompanyName;
    }

    public long getSupplierAccountID() {
        return supplierAccountID;
    }

    public String getSupplierCompanyName() {
        return supplierCompanyName;
    }

    public int getNumberType() {
        return numberType;
    }

    public String getNumberTypeStr() {
        return numberTypeStr;
    }

    public long getDidNumberID() {
        return didNumberID;
    }

    public String getDidNumber() {
        return didNumber;
    }

    public long getCoverageID() {
        return coverageID;
    }

    public long getCountryID() {
        return countryID;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getBuyerDIDCallCost() {
        return buyerDIDCallCost;
    }

    public double getBuyerCallTerminationCost() {
        return buyerCallTerminationCost;
    }

    public double getBuyerTotalCallCost() {
        return buyerTotalCallCost;
    }

    public double getBuyerPurchaseAmount() {
        return buyerPurchaseAmount;
    }

    public double getBuyerRenewAmount() {
        return buyerRenewAmount;
    }

    public double getBuyerTotalDIDCost() {
        return buyerTotalDIDCost;
    }

    public double getBuyerTotalCost() {
        return buyerTotalCost;
    }

    public double getSupplierDIDCallCost() {
        return supplierDIDCallCost;
    }

    public double getTerCallTerminationCost() {
        return terCallTerminationCost;
    }

    public double getSupplierTotalCallCost() {
        return supplierTotalCallCost;
    }

    public double getSupplierPurchaseAmount() {
        return supplierPurchaseAmount;
    }

    public double getSupplierRenewAmount() {
        return supplierRenewAmount;
    }

    public double getSupplierTotalDIDCost() {
        return supplierTotalDIDCost;
    }

    public double getSupplierTotalCost() {
        return supplierTotalCost;
    }

    public double getProfitAmount() {
        return profitAmount;
    }

    /**
     * The setters store their arguments as given and do no validation, so negative IDs or amounts
     * are accepted.
     */
    public void setNasIP(long nasIP) {
        this.nasIP = nasIP;
    }

    public void setBuyerAccountID(long buyerAccountID) {
        this.buyerAccountID = buyerAccountID;
    }

    public void setBuyerCompanyName(String buyerCompanyName) {
        this.buyerCompanyName = buyerCompanyName;
    }

    public void setSupplierAccountID(long supplierAccountID) {
        this.supplierAccountID = supplierAccountID;
    }

    public void setSupplierCompanyName(String supplierCompanyName) {
        this.supplierCompanyName = supplierCompanyName;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public void setNumberTypeStr(String numberTypeStr) {
        this.numberTypeStr = numberTypeStr;
    }

    public void setDidNumberID(long didNumberID) {
        this.didNumberID = didNumberID;
    }

    public void setDidNumber(String didNumber) {
        this.didNumber = didNumber;
    }

    public void setCoverageID(long coverageID) {
        this.coverageID = coverageID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setBuyerDIDCallCost(double buyerDIDCallCost) {
        this.buyerDIDCallCost = buyerDIDCallCost;
    }

    public void setBuyerCallTerminationCost(double buyerCallTerminationCost) {
        this.buyerCallTerminationCost = buyerCallTerminationCost;
    }

    public void setBuyerTotalCallCost(double buyerTotalCallCost) {
        this.buyerTotalCallCost = buyerTotalCallCost;
    }

    public void setBuyerPurchaseAmount(double buyerPurchaseAmount) {
        this.buyerPurchaseAmount = buyerPurchaseAmount;
    }

    public void setBuyerRenewAmount(double buyerRenewAmount) {
        this.buyerRenewAmount = buyerRenewAmount;
    }

    public void setBuyerTotalDIDCost(double buyerTotalDIDCost) {
        this.buyerTotalDIDCost = buyerTotalDIDCost;
    }

    public void setBuyerTotalCost(double buyerTotalCost) {
        this.buyerTotalCost = buyerTotalCost;
    }

    public void setSupplierDIDCallCost(double supplierDIDCallCost) {
        this.supplierDIDCallCost = supplierDIDCallCost;
    }

    public void setTerCallTerminationCost(double terCallTerminationCost) {
        this.terCallTerminationCost = terCallTerminationCost;
    }

    public void setSupplierTotalCallCost(double supplierTotalCallCost) {
        this.supplierTotalCallCost = supplierTotalCallCost;
    }

    public void setSupplierPurchaseAmount(double supplierPurchaseAmount) {
        this.supplierPurchaseAmount = supplierPurchaseAmount;
    }

    public void setSupplierRenewAmount(double supplierRenewAmount) {
        this.supplierRenewAmount = supplierRenewAmount;
    }

    public void setSupplierTotalDIDCost(double supplierTotalDIDCost) {
        this.supplierTotalDIDCost = supplierTotalDIDCost;
    }

    public void setSupplierTotalCost(double supplierTotalCost) {
        this.supplierTotalCost = supplierTotalCost;
    }

    public void setProfitAmount(double profitAmount) {
        this.profitAmount = profitAmount;
    }

    /**
     * Compares every stored field in four steps: identity and type first, then the long and int
     * fields with ==, then the doubles with Double.compare, then the strings null-safely. The
     * derived Oracle IDs are not part of equality, so two objects can stay equal even when the
     * repository maps their accounts to different IDs.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DIDProfitSummaryDTO)) return false;
        DIDProfitSummaryDTO other = (DIDProfitSummaryDTO) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance, which
        // keeps the relation symmetric when only one side is a subclass.
        if (!other.canEqual(this)) return false;
        if (this.getNasIP() != other.getNasIP()) return false;
        if (this.getBuyerAccountID() != other.getBuyerAccountID()) return false;
        if (this.getSupplierAccountID() != other.getSupplierAccountID()) return false;
        if (this.getNumberType() != other.getNumberType()) return false;
        if (this.getDidNumberID() != other.getDidNumberID()) return false;
        if (this.getCoverageID() != other.getCoverageID()) return false;
        if (this.getCountryID() != other.getCountryID()) return false;
        // Unlike ==, Double.compare treats two NaN values as equal and treats 0.0 and -0.0 as
        // different. This matches how hashCode hashes the bit patterns further down.
        if (Double.compare(this.getBuyerDIDCallCost(), other.getBuyerDIDCallCost()) != 0) return false;
        if (Double.compare(this.getBuyerCallTerminationCost(), other.getBuyerCallTerminationCost()) != 0) return false;
        if (Double.compare(this.getBuyerTotalCallCost(), other.getBuyerTotalCallCost()) != 0) return false;
        if (Double.compare(this.getBuyerPurchaseAmount(), other.getBuyerPurchaseAmount()) != 0) return false;
        if (Double.compare(this.getBuyerRenewAmount(), other.getBuyerRenewAmount()) != 0) return false;
        if (Double.compare(this.getBuyerTotalDIDCost(), other.getBuyerTotalDIDCost()) != 0) return false;
        if (Double.compare(this.getBuyerTotalCost(), other.getBuyerTotalCost()) != 0) return false;
        if (Double.compare(this.getSupplierDIDCallCost(), other.getSupplierDIDCallCost()) != 0) return false;
        if (Double.compare(this.getTerCallTerminationCost(), other.getTerCallTerminationCost()) != 0) return false;
        if (Double.compare(this.getSupplierTotalCallCost(), other.getSupplierTotalCallCost()) != 0) return false;
        if (Double.compare(this.getSupplierPurchaseAmount(), other.getSupplierPurchaseAmount()) != 0) return false;
        if (Double.compare(this.getSupplierRenewAmount(), other.getSupplierRenewAmount()) != 0) return false;
        if (Double.compare(this.getSupplierTotalDIDCost(), other.getSupplierTotalDIDCost()) != 0) return false;
        if (Double.compare(this.getSupplierTotalCost(), other.getSupplierTotalCost()) != 0) return false;
        if (Double.compare(this.getProfitAmount(), other.getProfitAmount()) != 0) return false;
        final java.lang.Object this$buyerCompanyName = this.getBuyerCompanyName();
        final java.lang.Object other$buyerCompanyName = other.getBuyerCompanyName();
        // A null name equals only another null name. A non-null name uses String.equals, so
        // differences in case or whitespace make the objects unequal.
        if (this$buyerCompanyName == null ? other$buyerCompanyName != null : !this$buyerCompanyName.equals(other$buyerCompanyName))
            return false;
        final java.lang.Object this$supplierCompanyName = this.getSupplierCompanyName();
        final java.lang.Object other$supplierCompanyName = other.getSupplierCompanyName();
        if (this$supplierCompanyName == null ? other$supplierCompanyName != null : !this$supplierCompanyName.equals(other$supplierCompanyName))
            return false;
        final java.lang.Object this$numberTypeStr = this.getNumberTypeStr();
        final java.lang.Object other$numberTypeStr = other.getNumberTypeStr();
        if (this$numberTypeStr == null ? other$numberTypeStr != null : !this$numberTypeStr.equals(other$numberTypeStr))
            return false;
        final java.lang.Object this$didNumber = this.getDidNumber();
        final java.lang.Object other$didNumber = other.getDidNumber();
        if (this$didNumber == null ? other$didNumber != null : !this$didNumber.equals(other$didNumber)) return false;
        final java.lang.Object this$countryName = this.getCountryName();
        final java.lang.Object other$countryName = other.getCountryName();
        if (this$countryName == null ? other$countryName != null : !this$countryName.equals(other$countryName))
            return false;
        // Reached only when all 27 stored fields matched.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass can override it to accept only its
     * own type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DIDProfitSummaryDTO;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and visits the fields in the same order as equals. For each field it
        // multiplies by 59 and adds that field's int value, letting int overflow wrap.
        final int PRIME = 59;
        int result = 1;
        final long $nasIP = this.getNasIP();
        // Folds a long into an int by XORing its high 32 bits into its low 32 bits and keeping the
        // low half. For example, nasIP 0x0000000100000002 becomes 0x0000000100000003 after the
        // XOR, and the cast keeps 3.
        result = result * PRIME + (int) ($nasIP >>> 32 ^ $nasIP);
        final long $buyerAccountID = this.getBuyerAccountID();
        result = result * PRIME + (int) ($buyerAccountID >>> 32 ^ $buyerAccountID);
        final long $supplierAccountID = this.getSupplierAccountID();
        result = result * PRIME + (int) ($supplierAccountID >>> 32 ^ $supplierAccountID);
        // The int field needs no folding and is added directly.
        result = result * PRIME + this.getNumberType();
        final long $didNumberID = this.getDidNumberID();
        result = result * PRIME + (int) ($didNumberID >>> 32 ^ $didNumberID);
        final long $coverageID = this.getCoverageID();
        result = result * PRIME + (int) ($coverageID >>> 32 ^ $coverageID);
        final long $countryID = this.getCountryID();
        result = result * PRIME + (int) ($countryID >>> 32 ^ $countryID);
        // Doubles go through doubleToLongBits and are then folded the same way. Using the raw bits
        // keeps the hash consistent with Double.compare, so 0.0 and -0.0 hash differently just as
        // they compare differently.
        final long $buyerDIDCallCost = Double.doubleToLongBits(this.getBuyerDIDCallCost());
        result = result * PRIME + (int) ($buyerDIDCallCost >>> 32 ^ $buyerDIDCallCost);
        final long $buyerCallTerminationCost = Double.doubleToLongBits(this.getBuyerCallTerminationCost());
        result = result * PRIME + (int) ($buyerCallTerminationCost >>> 32 ^ $buyerCallTerminationCost);
        final long $buyerTotalCallCost = Double.doubleToLongBits(this.getBuyerTotalCallCost());
        result = result * PRIME + (int) ($buyerTotalCallCost >>> 32 ^ $buyerTotalCallCost);
        final long $buyerPurchaseAmount = Double.doubleToLongBits(this.getBuyerPurchaseAmount());
        result = result * PRIME + (int) ($buyerPurchaseAmount >>> 32 ^ $buyerPurchaseAmount);
        final long $buyerRenewAmount = Double.doubleToLongBits(this.getBuyerRenewAmount());
        result = result * PRIME + (int) ($buyerRenewAmount >>> 32 ^ $buyerRenewAmount);
        final long $buyerTotalDIDCost = Double.doubleToLongBits(this.getBuyerTotalDIDCost());
        result = result * PRIME + (int) ($buyerTotalDIDCost >>> 32 ^ $buyerTotalDIDCost);
        final long $buyerTotalCost = Double.doubleToLongBits(this.getBuyerTotalCost());
        result = result * PRIME + (int) ($buyerTotalCost >>> 32 ^ $buyerTotalCost);
        final long $supplierDIDCallCost = Double.doubleToLongBits(this.getSupplierDIDCallCost());
        result = result * PRIME + (int) ($supplierDIDCallCost >>> 32 ^ $supplierDIDCallCost);
        final long $terCallTerminationCost = Double.doubleToLongBits(this.getTerCallTerminationCost());
        result = result * PRIME + (int) ($terCallTerminationCost >>> 32 ^ $terCallTerminationCost);
        final long $supplierTotalCallCost = Double.doubleToLongBits(this.getSupplierTotalCallCost());
        result = result * PRIME + (int) ($supplierTotalCallCost >>> 32 ^ $supplierTotalCallCost);
        final long $supplierPurchaseAmount = Double.doubleToLongBits(this.getSupplierPurchaseAmount());
        result = result * PRIME + (int) ($supplierPurchaseAmount >>> 32 ^ $supplierPurchaseAmount);
        final long $supplierRenewAmount = Double.doubleToLongBits(this.getSupplierRenewAmount());
        result = result * PRIME + (int) ($supplierRenewAmount >>> 32 ^ $supplierRenewAmount);
        final long $supplierTotalDIDCost = Double.doubleToLongBits(this.getSupplierTotalDIDCost());
        result = result * PRIME + (int) ($supplierTotalDIDCost >>> 32 ^ $supplierTotalDIDCost);
        final long $supplierTotalCost = Double.doubleToLongBits(this.getSupplierTotalCost());
        result = result * PRIME + (int) ($supplierTotalCost >>> 32 ^ $supplierTotalCost);
        final long $profitAmount = Double.doubleToLongBits(this.getProfitAmount());
        result = result * PRIME + (int) ($profitAmount >>> 32 ^ $profitAmount);
        final java.lang.Object $buyerCompanyName = this.getBuyerCompanyName();
        // A null string contributes the fixed value 43 instead of calling hashCode, so null fields
        // hash without throwing and two nulls hash the same.
        result = result * PRIME + ($buyerCompanyName == null ? 43 : $buyerCompanyName.hashCode());
        final java.lang.Object $supplierCompanyName = this.getSupplierCompanyName();
        result = result * PRIME + ($supplierCompanyName == null ? 43 : $supplierCompanyName.hashCode());
        final java.lang.Object $numberTypeStr = this.getNumberTypeStr();
        result = result * PRIME + ($numberTypeStr == null ? 43 : $numberTypeStr.hashCode());
        final java.lang.Object $didNumber = this.getDidNumber();
        result = result * PRIME + ($didNumber == null ? 43 : $didNumber.hashCode());
        final java.lang.Object $countryName = this.getCountryName();
        result = result * PRIME + ($countryName == null ? 43 : $countryName.hashCode());
        return result;
    }

    /**
     * Lists all 27 stored fields in declaration order, printing null strings as "null" and doubles
     * in Double.toString form. The Oracle IDs are left out, so printing never triggers a
     * repository lookup.
     */
    public String toString() {
        return "DIDProfitSummaryDTO(nasIP=" + this.getNasIP() + ", buyerAccountID=" + this.getBuyerAccountID() + ", buyerCompanyName=" + this.getBuyerCompanyName() + ", supplierAccountID=" + this.getSupplierAccountID() + ", supplierCompanyName=" + this.getSupplierCompanyName() + ", numberType=" + this.getNumberType() + ", numberTypeStr=" + this.getNumberTypeStr() + ", didNumberID=" + this.getDidNumberID() + ", didNumber=" + this.getDidNumber() + ", coverageID=" + this.getCoverageID() + ", countryID=" + this.getCountryID() + ", countryName=" + this.getCountryName() + ", buyerDIDCallCost=" + this.getBuyerDIDCallCost() + ", buyerCallTerminationCost=" + this.getBuyerCallTerminationCost() + ", buyerTotalCallCost=" + this.getBuyerTotalCallCost() + ", buyerPurchaseAmount=" + this.getBuyerPurchaseAmount() + ", buyerRenewAmount=" + this.getBuyerRenewAmount() + ", buyerTotalDIDCost=" + this.getBuyerTotalDIDCost() + ", buyerTotalCost=" + this.getBuyerTotalCost() + ", supplierDIDCallCost=" + this.getSupplierDIDCallCost() + ", terCallTerminationCost=" + this.getTerCallTerminationCost() + ", supplierTotalCallCost=" + this.getSupplierTotalCallCost() + ", supplierPurchaseAmount=" + this.getSupplierPurchaseAmount() + ", supplierRenewAmount=" + this.getSupplierRenewAmount() + ", supplierTotalDIDCost=" + this.getSupplierTotalDIDCost() + ", supplierTotalCost=" + this.getSupplierTotalCost() + ", profitAmount=" + this.getProfitAmount() + ")";
    }
}
