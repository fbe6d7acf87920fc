// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyZombie;

public interface TinyArmyZombieRanksDo {
	/** type 1 today, 2 all time; ranks "name&points#…" */
	void tinyArmyZombieRanks(int type, String ranks);
}
