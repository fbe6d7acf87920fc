// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyZombie;

public interface TinyArmyZombieGetAwardDo {
	/** result 0 awarded, 1 already awarded */
	void tinyArmyZombieGetAward(String mac, int rank, int result);
}
