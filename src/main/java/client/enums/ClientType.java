/*
 * Lists the client roles with their stored integer codes: Buyer 1, Supplier 2.
 */
package client.enums;

public enum ClientType {
    Buyer(1),
    Supplier(2);

    public final int value;

    ClientType(int value) {
        this.value = value;
    }
}
