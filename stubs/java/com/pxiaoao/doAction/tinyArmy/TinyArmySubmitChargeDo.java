// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmy;

public interface TinyArmySubmitChargeDo {
	void tinyArmySubmitCharge(String mac, int charge);
}
