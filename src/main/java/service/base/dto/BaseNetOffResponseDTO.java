/*
 * A generic response envelope holding a code, a message and a list of T.
 */
package service.base.dto;

import java.util.List;

import lombok.Data;

@Data
public class BaseNetOffResponseDTO<T> {
    private String resCode;
    private String resMessage;
    private List<T> data;
}
