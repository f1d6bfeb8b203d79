/*
 * Rounds totalBilledAmount, orgBilledAmount and terBilledAmount of each Content in a list of lists
 * in place, using DisplayFormat's default cut-off. A null outer list returns at once, and null
 * inner lists are skipped.
 */
package common.util;

import analytics.Content;

import java.util.List;

import util.DisplayFormat;

public class Utils {
	public static void setCutOffDecimalPoints(List<List<Content>> responseDataList) {

		if (responseDataList == null) {
			return;
		}

		for (List<Content> list : responseDataList) {

			if (list == null) {
				continue;
			}

			for (Content respContent : list) {
				respContent.setTotalBilledAmount(DisplayFormat.getDefaultCutOffDecimalDouble(respContent.getTotalBilledAmount()));
				respContent.setOrgBilledAmount(DisplayFormat.getDefaultCutOffDecimalDouble(respContent.getOrgBilledAmount()));
				respContent.setTerBilledAmount(DisplayFormat.getDefaultCutOffDecimalDouble(respContent.getTerBilledAmount()));
			}
		}
	}
}
