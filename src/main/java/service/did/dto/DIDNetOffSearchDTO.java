/*
 * Holds search input: one account and a pair of from and to date strings.
 */
package service.did.dto;

import lombok.Data;

@Data
public class DIDNetOffSearchDTO {
    private long accountID;
    private String fromDate;
    private String toDate;
}
