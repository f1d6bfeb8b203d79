/*
 * Holds a flat rate with its first and increment intervals.
 */
package rate;

import lombok.Data;

@Data
public class RateDTO {
    private double flatRate;
    private int firstInterval;
    private int incrementInterval;
}
