/*
 * Holds a response code, a message and a list of any BaseAnalyticsResponseData subtype.
 */
package service.base.dto;

import java.util.List;

import lombok.Data;

@Data
public class BaseAnalyticsResponseDTO {
    private String resCode;
    private String message;
    private List<? extends BaseAnalyticsResponseData> data;
}
