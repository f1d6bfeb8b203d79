/*
 * Holds a country's name, as read by CountryRepository.
 */
package country;

import lombok.Data;

@Data
public class CountryDTO {
    private String m_countryName;
}
