/*
 * Maps the stored trunk type codes to constants and display labels.
 */
package didtrunk.enums;

public enum TrunkType {
    SIP(1, "SIP"),
    PSTN(2, "PSTN");

    public final int value;
    public final String displayStr;

    TrunkType(int value, String displayStr) {
        this.value = value;
        this.displayStr = displayStr;
    }

    public static TrunkType fromValue(int value) {
        for (TrunkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // 0 or any unlisted code throws, because there is no fallback constant.
        throw new IllegalArgumentException("Unknown trunk type: " + value);
    }
}
