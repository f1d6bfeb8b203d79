/*
 * Maps the stored number type codes to constants and display labels. Only the listed codes
 * convert.
 */
package didNumberType.enums;

public enum DIDNumberType {
    NONE(0, ""), // a call or coverage with no number type (the column default)
    LOCAL(1, "Local"),
    NATIONAL(2, "National"),
    MOBILE(3, "Mobile"),
    TOLL_FREE(4, "Toll Free");

    public final int value;
    public final String displayStr;

    DIDNumberType(int value, String displayStr) {
        this.value = value;
        this.displayStr = displayStr;
    }

    public static DIDNumberType fromValue(int value) {
        for (DIDNumberType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Any code outside 0 to 4, such as 5, throws instead of falling back to NONE.
        throw new IllegalArgumentException("Unknown DID number type: " + value);
    }
}
