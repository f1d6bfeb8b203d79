package analytics;

import lombok.Data;

@Data
public class UsageDTO {
    private String productName;
    private double outgoingAmount;
    private double incomingAmount;
    private double totalAmount;
}
