/*
 * Holds one dashboard point: a dateUnix value and a per-key UsageDTO map that starts empty.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class DashboardResponseData {
    private long dateUnix;
    private Map<String, UsageDTO> productWiseUsage = new HashMap<>();
}
