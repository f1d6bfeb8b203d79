package analytics;

/**
 * A product's usage on the dashboard; the same figures as ProductUsageDTO.
 */
public class UsageDTO extends ProductUsageDTO {
}
