/*
 * Holds one coverage entry: its country and number type, each with its display name.
 */
package didCoverage;

import lombok.Data;

@Data
public class DIDCoverageDTO {
    private long id;
    private long countryID;
    private String countryName;
    private int numberType;
    private String numberTypeStr;
}
