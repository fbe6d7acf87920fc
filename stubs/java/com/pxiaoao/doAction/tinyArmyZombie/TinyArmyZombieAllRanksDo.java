// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyZombie;

public interface TinyArmyZombieAllRanksDo {
	void tinyArmyZombieAllRanks(String mac, int yesterdayrank, int todayrank, int allrank,
			int yesterdaypoint, int todaypoint, int allpoint, int isgetaward,
			String todaynames, String allnames, String name);
}
