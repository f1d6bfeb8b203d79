package service.base;

import java.util.Calendar;
import java.util.HashMap;

import service.base.dto.BaseAnalyticsRequestDTO;
import service.base.dto.BaseAnalyticsResponseDTO;

public interface BaseAnalyticsReportService {
    /**
     * This overload also takes a report list type and a current floor day, which the shorter one
     * omits.
     */
    HashMap<String, Object> getAnalyticsForAdmin(Object decodedObject, long accountId, long cReqId1, int reportListType, Calendar currentFloorDay);
    HashMap<String, Object> getAnalyticsForAdmin(Object decodedObject, long accountId, long cReqId1);
    BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO baseCompleteAnalyticsForm);
}
