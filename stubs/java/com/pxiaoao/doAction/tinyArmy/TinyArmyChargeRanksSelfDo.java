// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmy;

public interface TinyArmyChargeRanksSelfDo {
	void tinyArmyChargeRanksSelf(int type, String mac, int rank, int charge, String name);
}
