// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmy;

public interface TinyArmyChargeRanksDo {
	/** type 1 today, 2 all time; ranks "name&charge#name&charge…" */
	void tinyArmyChargeRanks(int type, String ranks);
}
