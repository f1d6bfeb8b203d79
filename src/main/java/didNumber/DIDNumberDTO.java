/*
 * Holds one DID number with its coverage id and its number type code and name.
 */
package didNumber;

import lombok.Data;

@Data
public class DIDNumberDTO {
    private long id;
    private long coverageID;
    private String didNumber;
    private int numberType;
    private String numberTypeStr;
}
