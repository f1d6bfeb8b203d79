/*
 * Holds one trunk's id, type code and name.
 */
package didtrunk;

import lombok.Data;

@Data
public class DIDTrunkDTO {
    private long id;
    private int trunkType;
    private String trunkName;
}
