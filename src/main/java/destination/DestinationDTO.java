/*
 * Holds a destination's code and display name.
 */
package destination;

import lombok.Data;

@Data
public class DestinationDTO {
    private String destinationCode;
    private String destinationName;
}
