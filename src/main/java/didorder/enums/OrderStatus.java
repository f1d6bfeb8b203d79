/*
 * Lists the order states with their stored codes; only Completed, 1, is defined.
 */
package didorder.enums;

public enum OrderStatus {
    Completed(1);

    public final int value;

    OrderStatus(int value) {
        this.value = value;
    }
}
