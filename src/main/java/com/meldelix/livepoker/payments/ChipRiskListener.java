package com.meldelix.livepoker.payments;

/**
 * A rejected check is still reported through notifyChipRiskRequestSuccess. The failure method
 * means the HTTP request itself failed, and it carries no pid.
 */
public interface ChipRiskListener {
	
	public enum RiskCheckResult {
		ACCEPT, REJECT
	}
	
	//========================================================================
	// Method : notifyChipRiskRequestSuccess
	// Purpose: Notifies the controller of the result of chip risk check
	// INPUTS: riskResult - whether the transaction has passed or failed
	//		   pid - the pid of the transaction passed in
	//========================================================================	
	public void notifyChipRiskRequestSuccess(RiskCheckResult riskResult, String pid);
	
	//========================================================================
	// Method : notifyChipRiskRequestFailure
	// Purpose: Notifies the controller that an error has occured
	//========================================================================
	public void notifyChipRiskRequestFailure();

}
