/*
 * Builds graph series for the admin DID revenue flow view. A list of DATA_SIZE Content slots is
 * created and handed to the analytics service together with the form's filters and the time
 * window. Afterwards it is read back into parallel per-slot lists of org and ter billed amounts
 * and durations. Those lists are returned with x-axis labels in a map keyed by series name.
 */
package service.did.report.impl;

import analytics.Content;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import service.base.impl.BaseAnalyticsReportServiceImpl;
import service.did.analytics.DIDAnalyticsService;
import service.did.analytics.impl.DIDAnalyticsServiceImpl;
import service.did.dto.DIDAnalyticsForm;
import service.did.report.DIDAnalyticsReportService;

import util.DisplayFormat;

public class DIDRevenueAnalyticsReportServiceImpl extends BaseAnalyticsReportServiceImpl implements DIDAnalyticsReportService {

	DIDAnalyticsService didAnalyticsService = new DIDAnalyticsServiceImpl();
	
	

	@Override
	public HashMap<String, Object> getAnalyticsForAdmin(Object formObj, long fromTime, long toTime, int DATA_SIZE, Calendar cal) {
		
		// The cast assumes a DIDAnalyticsForm; traffic type is written into the form before the
		// query uses it.
		DIDAnalyticsForm form = (DIDAnalyticsForm) formObj;
		setTrafficTypeInForm(form);
		
		List<Content> list = initiateContentList(DATA_SIZE);
		
		// The same list object is passed in and read afterwards, so the points come from whatever
		// this call leaves in it.
		didAnalyticsService.getRevenueFlowGraphData(form, list, form.getReportType(), form.getBuyerAccountID(), form.getSupplierAccountID(), fromTime, toTime, form.getCountryCode(), form.getOperatorCode(), form.getServiceID(), form.getSignallingIP());

		
		List<Long> orgBilledDurationPoints = new ArrayList<>();
		List<Long> terBilledDurationPoints = new ArrayList<>();
		
		List<Double> orgBilledAmountPoints = new ArrayList<>();
		List<Double> terBilledAmountPoints = new ArrayList<>();

		List<String> pointArray = new ArrayList<>();
		
		int i = 0;
		// The calendar starts at fromTime and is passed with the index to addToPointArray. The
		// label list therefore grows in step with the four data series, index i matching slot i.
		cal.setTimeInMillis(fromTime);
		for(Content content: list) {
			
			orgBilledAmountPoints.add(DisplayFormat.getDefaultCutOffDecimalDouble(content.getOrgBilledAmount()));
			terBilledAmountPoints.add(DisplayFormat.getDefaultCutOffDecimalDouble(content.getTerBilledAmount()));
			orgBilledDurationPoints.add(content.getOrgBilledDurationInSec());
			terBilledDurationPoints.add(content.getTerBilledDurationInSec());
			super.addToPointArray(form, pointArray, i, fromTime, cal);

			i++;
		}
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("orgBilledAmountPoints", orgBilledAmountPoints);
		data.put("terBilledAmountPoints", terBilledAmountPoints);
		data.put("orgBilledDurationPoints", orgBilledDurationPoints);
		data.put("terBilledDurationPoints", terBilledDurationPoints);
		data.put("xAxisPoints", pointArray);
		
		return data;
	}
	
}
