/*
 * Static checks on request input that return nothing on success and signal failure by throwing a
 * plain Exception whose message names the problem. validateDateRange parses two dd-MM-yyyy dates
 * and checks their order and span. validateAccount looks the account up in two repositories.
 */
package common.util;

import client.ClientDTO;
import client.ClientRepository;

import clientinfo.ClientInfoDTO;
import clientinfo.ClientInfoRepository;

import com.reve.utils.time.TimeParser;

import common.constants.ReportConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.TimeConverter;

public abstract class ValidationUtil{

	private static final Logger log = LoggerFactory.getLogger(ValidationUtil.class);

	private static final TimeParser timeParser = new TimeParser();

	/**
	 * Checks run in this order: presence, parsing, order, span. The first one that fails decides
	 * the message.
	 */
	public static void validateDateRange(String fromDateStr, String toDateStr) throws Exception {

		if(fromDateStr == null || fromDateStr.isEmpty() || toDateStr == null || toDateStr.isEmpty()) {
			log.info("Parameter null or missing");
			throw new Exception("Parameter null or missing");
		}

		long fromDate;
		long toDate;

		try {
			// Only the first ten characters are parsed, so a trailing time part is ignored. A
			// shorter string makes substring throw, which the catch reports as a parsing error.
			fromDate = timeParser.getLongTime(fromDateStr.substring(0, 10), "dd-MM-yyyy");
			toDate = timeParser.getLongTime(toDateStr.substring(0, 10), "dd-MM-yyyy");
			// toDate becomes the last millisecond of its day, so two equal dates form a one-day
			// range and pass the order check.
			toDate += ReportConstants.MILLIS_IN_A_DAY - 1;
		}catch(Exception e){
			log.error("Exception in date parsing");
			throw new Exception("Error in date parsing");
		}

		if(fromDate > toDate) {
			log.info("From date cannot be greater than to date.");
			throw new Exception("From date cannot be greater than to date.");
		}

		// The span is measured by TimeConverter.getDayDifference; anything over 31 is rejected.
		if (TimeConverter.getDayDifference(fromDate, toDate) > 31) {
			log.info("Days difference is greater than 31 days");
			throw new Exception("Days difference is greater than 31 days");
		}

	}

	public static void validateAccount(long accountID) throws Exception {

		// IDs of zero or below skip both lookups and pass without error. A positive ID must be
		// found in both repositories.
		if(accountID > 0) {
			ClientInfoDTO clientInfoDTO = ClientInfoRepository.getInstance().getClientInfoByAccountID(accountID);
			ClientDTO clientDTO = ClientRepository.getInstance().getClient(accountID);

			if(clientDTO == null || clientInfoDTO == null){
				log.info("CLIENT NOT FOUND");
				throw new Exception("CLIENT NOT FOUND");
			}
		}
	}
}
