// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyZombie;

public interface TinyArmyZombieRanksSelfDo {
	/** type 1 today, 2 all time, 3 yesterday; isFeet 1 when today's award was taken */
	void tinyArmyZombieRanksSelf(int type, String mac, int rank, String name, int score, int isFeet);
}
