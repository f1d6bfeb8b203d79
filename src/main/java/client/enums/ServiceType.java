/*
 * Lists the service kinds, each with its display string; only DID exists.
 */
package client.enums;

public enum ServiceType {
    DID("DID");

    public final String str;

    ServiceType(String str) {
        this.str = str;
    }
}
