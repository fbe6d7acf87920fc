// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmy;

public interface TinyArmyChargeRanksInfoDo {
	/** chargeRanksInfo "yyyy-MM-dd&rank&charge#…" for the last 15 days with a charge */
	void tinyArmyChargeRanksInfo(String mac, String chargeRanksInfo);
}
