/*
 * Maps call source codes to constants and labels, falling back rather than failing.
 */
package didreporting.enums;

/**
 * Where a DID call came from, by dcdCallType: 2 fixed, 3 payphone, 4 outbound, others mobile.
 */
public enum CallSourceType {
    MOBILE(1, "Mobile"),
    FIXED(2, "Fixed"),
    PAYPHONE(3, "Payphone"),
    OUTBOUND(4, "Outbound");

    public final int value;
    /**
     * This field differs from Enum.name(): PAYPHONE.name is "Payphone" while PAYPHONE.name() is
     * "PAYPHONE".
     */
    public final String name;

    CallSourceType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static CallSourceType fromValue(int value) {
        for (CallSourceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Unlisted codes such as 0 or 7 give MOBILE, and so does 1.
        return MOBILE;
    }
}
