/*
 * Holds a client's customerID, as filled by ClientRepository.getClient.
 */
package client;

import lombok.Data;

@Data
public class ClientDTO {
    private String customerID;
}
