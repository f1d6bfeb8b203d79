/*
 * Builds a per-account map of DID usage totals for the portal usage report. It starts from call
 * totals given by DIDSummaryServiceImpl. It then narrows the shared ReportParamsDTO to the account
 * and its side of the traffic. Purchase and renewal costs from number history are added onto the
 * billed amounts of the same map.
 */
package service.did.report.impl;

import analytics.Content;
import analytics.ReportParamsDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiConsumer;

import service.base.impl.BaseReportServiceImpl;
import service.did.dto.DIDPurchaseOrRenewCostDTO;
import service.did.report.DIDPortalUsageReportService;
import service.did.summary.impl.DIDSummaryServiceImpl;

public class DIDPortalUsageReportServiceImpl extends BaseReportServiceImpl implements DIDPortalUsageReportService{

	@Override
	public HashMap<Long, Content> getContentMap(ReportParamsDTO  paramDTO, long accountID, String countryCode, boolean genSpecific, int trafficType) {
		
		
	
			HashMap<Long, Content> contentMap = new DIDSummaryServiceImpl().getTotalCallOfClient(paramDTO, accountID, null, false, trafficType);
			
			
			// paramDTO is changed in place, so the caller's object keeps the report type and
			// client filter set here. Math.toIntExact throws ArithmeticException for an account ID
			// beyond int range.
			if(trafficType == 2) {
				paramDTO.psReportType = 1;
				if(accountID > 0) {
					paramDTO.psOrgClientIDs = new ArrayList<>();
					paramDTO.psOrgClientIDs.add(Math.toIntExact(accountID));
				}
			}
			else if(trafficType == 1) {
				paramDTO.psReportType = 2;
				if(accountID > 0) {
					paramDTO.psTerClientIDs = new ArrayList<>();
					paramDTO.psTerClientIDs.add(Math.toIntExact(accountID));
				}
			}
			

			
			
			combineCdrAndPurchaseRenew(paramDTO, contentMap, trafficType);
			
			
			return contentMap;
	}

	private void combineCdrAndPurchaseRenew(ReportParamsDTO  paramDTO, HashMap<Long, Content> contentMap, int trafficType) {
		// The purchase and renew lookups differ only in the eighth flag; both are read with the
		// parameters narrowed above.
		HashMap<String, DIDPurchaseOrRenewCostDTO> didPurchaseCostMap = (new DIDDayWiseReportServiceImpl()).getDIDPurchaseOrRenewReportFromNumberHistory(
				paramDTO, 
				false, 
				false, 
				true, 
				false, 
				false, 
				false, 
				true, 
				false);
		HashMap<String, DIDPurchaseOrRenewCostDTO> didRenewCostMap = (new DIDDayWiseReportServiceImpl()).getDIDPurchaseOrRenewReportFromNumberHistory(
				paramDTO, 
				false, 
				false, 
				true, 
				false, 
				false, 
				false, 
				false, 
				false);
		
		// Traffic type 2 adds the buyer purchase cost to the org billed amount, and type 1 adds
		// the supplier cost to the ter billed amount. Any other type adds nothing, though the map
		// entries are still created.
		BiConsumer<Content, DIDPurchaseOrRenewCostDTO> costAdder = (content, purchaseOrRenewCostDTO) -> {
			if(trafficType == 2) {
				content.setOrgBilledAmount(content.getOrgBilledAmount() + purchaseOrRenewCostDTO.buyerTotalPurchaseCost);
			}
			else if(trafficType == 1) {
				content.setTerBilledAmount(content.getTerBilledAmount() + purchaseOrRenewCostDTO.supplierTotalPurchaseCost);
			}
		};
		
		for(String accountID: didPurchaseCostMap.keySet()) {
			// Keys are account IDs as strings; a non-numeric key throws NumberFormatException.
			// Accounts with cost but no calls get an empty Content, and an account in both maps
			// gets both costs added.
			Content content = contentMap.computeIfAbsent(Long.parseLong(accountID), k -> new Content());
			costAdder.accept(content, didPurchaseCostMap.get(accountID));
		}
		
		for(String accountID: didRenewCostMap.keySet()) {
			Content content = contentMap.computeIfAbsent(Long.parseLong(accountID), k -> new Content());
			costAdder.accept(content, didRenewCostMap.get(accountID));
		}
	}
}
