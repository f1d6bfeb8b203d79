/*
 * Builds the performance and usage report for one DID customer account. getAnalyticsForCustomer
 * casts the request and hands it to getPerformanceAndUsageAnalytics. That method validates the
 * parameters and turns the report type into a millisecond window and a category. It resolves the
 * service, account and traffic type, then queries the analytics service. Each returned Content
 * becomes a response row, labelled by group, hour, day or month. Every failure is returned as a
 * response carrying a result code and message rather than as an exception.
 */
package service.did.report.impl;

import analytics.Content;

import common.constants.ReportConstants;
import common.util.TimeConverterUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.dto.BaseAnalyticsRequestDTO;
import service.base.dto.BaseAnalyticsResponseDTO;
import service.base.impl.BaseAnalyticsReportServiceImpl;
import service.did.analytics.DIDAnalyticsService;
import service.did.analytics.impl.DIDAnalyticsServiceImpl;
import service.did.dto.DIDAnalyticsForm;
import service.did.dto.DIDAnalyticsRequestDTO;
import service.did.dto.DIDAnalyticsResponseDTO;
import service.did.dto.DIDAnalyticsResponseData;
import service.did.report.DIDAnalyticsReportService;

import servicePrefix.ServicePrefixRepository;

import util.DisplayFormat;
import util.MD5;
import util.TimeConverter;

public class DIDPerformanceAndUsageAnalyticsReportServiceImpl extends BaseAnalyticsReportServiceImpl implements DIDAnalyticsReportService {

	private final static Logger log = LoggerFactory.getLogger(DIDPerformanceAndUsageAnalyticsReportServiceImpl.class);


	/**
	 * One analytics service instance is created per report service and used for every request this
	 * object handles.
	 */
	DIDAnalyticsService didAnalyticsService = new DIDAnalyticsServiceImpl();
	
	@Override
	public BaseAnalyticsResponseDTO getAnalyticsForCustomer(BaseAnalyticsRequestDTO baseRequestDTO) {
		
		// The cast assumes callers always pass a DIDAnalyticsRequestDTO; any other subtype throws
		// ClassCastException here, before the method's own error handling.
		DIDAnalyticsRequestDTO requestDTO = (DIDAnalyticsRequestDTO)baseRequestDTO;
		return getPerformanceAndUsageAnalytics(requestDTO);
	}	
	

	private BaseAnalyticsResponseDTO getPerformanceAndUsageAnalytics(DIDAnalyticsRequestDTO requestDto){

		DIDAnalyticsResponseDTO responseDTO = new DIDAnalyticsResponseDTO();
		// A new formatter per call, since SimpleDateFormat keeps internal state. Dates are read
		// with second precision in the JVM's default time zone.
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		try {

			String fromDateStr = requestDto.getFromDate();
			String toDateStr = requestDto.getToDate();
			String reportType = requestDto.getReportType();
			String country = requestDto.getCountry();
			String operator = requestDto.getOperator();
			String serviceType = requestDto.getService();
			String trafficTypeStr = requestDto.getTrafficType();
			
			// The flags stay false when a value is absent or not "true", because
			// Boolean.parseBoolean returns false for null and for any other text.
			boolean groupByCountry = false;
			boolean groupByOperator = false;
			boolean groupByService = false;
			try {
				groupByCountry = Boolean.parseBoolean(requestDto.getGroupByCountry()); 
				groupByOperator = Boolean.parseBoolean(requestDto.getGroupByOperator()); 
				groupByService = Boolean.parseBoolean(requestDto.getGroupByService()); 
				
			}catch (Exception e) {
				log.info("got exception on parse group by: {}",String.valueOf(e));

			}
			
			
			// Only from-date, traffic type and report type are mandatory here; to-date is needed
			// only for custom reports, which is checked further down.
			if(fromDateStr == null || fromDateStr.isEmpty() ||trafficTypeStr == null || trafficTypeStr.isEmpty()
					|| reportType == null || reportType.isEmpty()) {
				
				log.info("INSUFFICIENT PARAMETER");
				responseDTO.setResCode(String.valueOf(MD5.BAD_REQUEST));
				responseDTO.setMessage("INSUFFICIENT PARAMETER");
				return responseDTO;
			}

			long accountID = requestDto.getAccountID();
			long fromDate, toDate = 0;
			// reportCategory picks the row label below: 0 custom, 1 hourly, 2 daily, 3 monthly.
			// Custom and any unrecognised report type both stay 0.
			int reportCategory = 0;
			
			long currentTime = System.currentTimeMillis();
			Calendar cal = Calendar.getInstance();
			try {
				Date date = formatter.parse(fromDateStr);
				if (reportType.equalsIgnoreCase("custom")) {
					if(toDateStr== null || toDateStr.isEmpty()) {
						log.info("INSUFFICIENT PARAMETER TO Date MISSING");
						responseDTO.setResCode(String.valueOf(MD5.BAD_REQUEST));
						responseDTO.setMessage("INSUFFICIENT PARAMETER TO Date MISSING");
						return responseDTO;
					}
					Date dateTo = formatter.parse(toDateStr);
					// Adding 999 ms makes the window include the whole final second, because the
					// formatter drops milliseconds: a to-date at ...:59 covers up to ...:59.999.
					toDate = dateTo.getTime() + 999;
				}
				//for these reportType toDateStr value need not to set
				else if (reportType.equalsIgnoreCase("hourly")) {
					cal.setTime(date);
					// Hourly reports cover the single day of the from-date, so toDate is derived
					// from that same day through TimeConverterUtil.
					TimeConverterUtil.setEndTimeOfDayInCalendar(cal);
					toDate = cal.getTimeInMillis();
					reportCategory = 1;
				} else if (reportType.equalsIgnoreCase("daily")) {
					cal.setTime(date);
					// Daily reports run to the last day of the from-date's month: a from-date in a
					// 30-day month sets day 30, and in a 31-day month day 31.
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

					TimeConverterUtil.setEndTimeOfDayInCalendar(cal);
					toDate = cal.getTimeInMillis();
					reportCategory = 2;
				} else if (reportType.equalsIgnoreCase("monthly")) {
					cal.setTime(date);
					// Monthly reports run to the end of December of the from-date's year. The day
					// is then set to December's maximum, 31.
					cal.set(Calendar.MONTH, Calendar.DECEMBER);
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
					TimeConverterUtil.setEndTimeOfDayInCalendar(cal);
					toDate = cal.getTimeInMillis();
					reportCategory = 3;
				}
				fromDate = date.getTime();

				// futureTime validation
				if (fromDate > currentTime) {
					log.info("from time can not be greater than current server time");
					responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
					responseDTO.setMessage("from time can not be greater than current server time");
					return responseDTO;
				}
				if (toDate> currentTime) {
					toDate = currentTime;
				}
				if(fromDate>toDate) {
					log.info("from time can not be greater than to time");
					responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
					responseDTO.setMessage("from time can not be greater than to time");
					return responseDTO;
				}
			} catch (Exception e) {
				log.error("Exception in parsing date");
				responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
				responseDTO.setMessage("error in parsing date");
				return responseDTO;
			}
			
			
			// -1 stands for "no service filter" when no service name was supplied; a name that
			// cannot be resolved ends the request instead.
			int serviceId =-1;
			if(serviceType!=null && !serviceType.isEmpty()) {
				try {
					serviceId = (int) ServicePrefixRepository.getInstance().getServiceIDByName(serviceType);

				}catch (Exception e) {
					log.info("service name not found:{}",String.valueOf(e));
					responseDTO.setResCode(String.valueOf(MD5.METHOD_NOT_ALLOWED));
					responseDTO.setMessage("service name not found:"+e);
					return responseDTO;
				}
			}
			
			// validate client existence
			if(!didClientExists(accountID, responseDTO))
				return responseDTO;
			
			
			int trafficType = getTrafficType(trafficTypeStr);
			
			
			
			
			DIDAnalyticsForm form = new DIDAnalyticsForm();
			form.didNumber = requestDto.getDidNumber();
			if(requestDto.getCountry()!=null && !requestDto.getCountry().isEmpty()) {
				// A non-numeric country throws NumberFormatException, which the outer catch turns
				// into an INTERNAL_SERVER_ERROR carrying the exception message.
				form.countryID = Long.valueOf(requestDto.getCountry());
			}
			form.numberType = requestDto.getNumberType()==null?0:requestDto.getNumberType().intValue();
			
			form.setGroupBy(requestDto.getGroupBy());
			
			//call type
			if(requestDto.getCallType()!=null && !requestDto.getCallType().isEmpty()) {
				// An explicit call type wins: "voice_inbound" gives 1, "voice_outbound" gives 4,
				// and any other non-empty value gives 0. Without one, the call type is inferred
				// from the group-by trunk direction.
				form.callType = Objects.equals(requestDto.getCallType(), "voice_inbound")?1:
					(Objects.equals(requestDto.getCallType(), "voice_outbound")?4:0);
			}else {
				if(form.getGroupBy().equalsIgnoreCase("voice_in_trunk")) {
					form.callType = 1;
				}else if(form.getGroupBy().equalsIgnoreCase("voice_out_trunk")) {
					form.callType = 4;
				}
			}
			
			List<Content> list = didAnalyticsService.getPerformanceAndUsageUsageReport(
					form,  
					accountID, 
					fromDate, 
					toDate, 
					groupByCountry,
					groupByOperator,
					groupByService,
					trafficType, 
					reportCategory, 
					country,
					operator,
					serviceId
					);
			// When the query returns null or no rows, the response goes back with neither data nor
			// a result code set.
			if (list!= null && !list.isEmpty()) {
				
				log.info("\n\nvoice content list size: {}\n\n",list.size());
				
				List<DIDAnalyticsResponseData> data = new ArrayList<DIDAnalyticsResponseData>();
				// Rows are labelled by their list position. For hourly reports index i is hour i,
				// for daily reports day i+1 of the from-date's month, and for monthly reports
				// ReportConstants.months[i].
				for (int i = 0; i < list.size(); i++) {
					DIDAnalyticsResponseData row = new DIDAnalyticsResponseData();
					
					Content content = list.get(i);
					if(reportCategory == 0) {
						if(groupByCountry) {
							row.setCountry(content.getCountryName());
						}
						if(groupByOperator) {
							row.setOperator(content.getOperatorName());
						}
						if(groupByService) {
							row.setService(content.getServiceName());
						}
					}
					
					else if (reportCategory == 1) {
						row.setHour(i);
					} 
					
					else if (reportCategory == 2) {
						// The calendar is reset to fromDate on every iteration, because it is
						// shared with the date logic above and mutated here.
						cal.setTimeInMillis(fromDate);
						cal.set(Calendar.DATE, i+1);
						row.setDay(TimeConverter.getDateString_dd_MON_yy(cal.getTimeInMillis()));
					} 
					
					else {
						row.setMonth(ReportConstants.months[i]);
					}
					
					
					// Seconds become fractional minutes, so 150 seconds gives 2.5.
					double minutes = content.getTotalCallDurationInSec() * 1.0 / 60d;
					row.setDidNumber(content.getDidNumber());
					row.setCountry(content.getCountryName());
					row.setDidTrunkName(content.getDidTrunkName());
					row.setMinutes(minutes);
					row.setMinutes_sec(TimeConverter.formatDuration(content.getTotalCallDurationInSec()));
					row.setTotalDurationHHMMSS(TimeConverterUtil.convertLongSecondsToHHMMSSFormat(content.getTotalCallDurationInSec()));

					row.setAsr(content.getAsr());
					row.setBilledAmount(DisplayFormat.getDefaultCutOffDecimalDouble(content.getTotalBilledAmount()));
					row.setTotalCall(content.getTotalCalls());
					row.setTotalSuccessfulCall(content.getSuccessfulCalls());
					// Failed calls are derived rather than read: 10 total with 7 successful gives
					// 3.
					row.setTotalFailedCall(content.getTotalCalls()-content.getSuccessfulCalls());
					row.setAcd(content.getAcd());
					row.setAcdMMSS(TimeConverterUtil.convertDoubleSecondsToMMSSFormat(row.getAcd()));
					row.setPdd(content.getPdd());
					row.setNer(content.getNer());
					
					row.setIncomingCallCost(content.getIncomingCallCost());
					row.setPstnTerminationCallCost(content.getPstnTerminationCallCost());
					data.add(row);
				}
				
				responseDTO.setData(data);
				responseDTO.setResCode(String.valueOf(MD5.SUCCESSFUL_RESPONSE));
				
			}
			
			return responseDTO;
		} catch (Exception e) {
			log.error("Exception, ", e);
			responseDTO.setResCode(String.valueOf(MD5.INTERNAL_SERVER_ERROR));
			responseDTO.setMessage(e.getMessage());
			return responseDTO;
		}

	}


	
	
}
