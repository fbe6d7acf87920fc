// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyZombie;

public interface TinyArmyZombieUpdateNameDo {
	void tinyArmyZombieUpdateName(String mac, String name);
}
