/*
 * Rounds half up to 4 decimals from the double's decimal text, so 2.00005 gives 2.0001.
 */
package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DisplayFormat {
    private static final int DEFAULT_DECIMALS = 4;

    public static double getDefaultCutOffDecimalDouble(double value) {
        return BigDecimal.valueOf(value).setScale(DEFAULT_DECIMALS, RoundingMode.HALF_UP).doubleValue();
    }
}
