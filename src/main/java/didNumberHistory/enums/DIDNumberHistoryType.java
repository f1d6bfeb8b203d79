/*
 * Lists the kinds of DID number history entries with their stored codes.
 */
package didNumberHistory.enums;

public enum DIDNumberHistoryType {
    PURCHASED(1),
    RENEWED(2);

    public final int value;

    DIDNumberHistoryType(int value) {
        this.value = value;
    }
}
