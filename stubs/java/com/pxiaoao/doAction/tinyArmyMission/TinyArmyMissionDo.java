// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.tinyArmyMission;

public interface TinyArmyMissionDo {
	/** type 1 info, 2 reset count, 3 enter, 4 settle */
	void tinyArmyMission(int type, String mac, int channelId, int mission_type, int m_times_num,
			int m_times_maxNum, int m_cur_diff, int m_need_star, int m_prod_type1, int m_prod_num1,
			int m_prod_type2, int m_prod_num2, int exp, String datetime, String str, int need_award);
}
