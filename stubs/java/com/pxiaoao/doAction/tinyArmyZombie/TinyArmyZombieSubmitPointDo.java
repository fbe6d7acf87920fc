// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyZombie;

public interface TinyArmyZombieSubmitPointDo {
	void tinyArmyZombieSubmitPoint(String mac, int score);
}
