/*
 * Holds a DID client's company and role code.
 */
package didclient;

import lombok.Data;

/**
 * clientType: 1 buyer, 2 supplier, 3 both.
 */
@Data
public class DIDClientDTO {
    private int clientType;
    private String clientCompany;
}
