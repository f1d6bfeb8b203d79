package service.base;

import java.util.Calendar;
import java.util.HashMap;

import service.base.dto.BaseAnalyticsRequestDTO;
import service.base.dto.BaseAnalyticsResponseDTO;

public interface BaseAnalyticsReportService {
    /**
     * This overload also takes the number of data points and the calendar that labels them, which
     * the shorter one omits.
     */
    HashMap<String, Object> getAnalyticsForAdmin(Object form, long fromTime, long toTime, int DATA_SIZE, Calendar cal);
    HashMap<String, Object> getAnalyticsForAdmin(Object form, long fromTime, long toTime);
    BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO requestDTO);
}
