// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.activity;

import com.pxiaoao.pojo.activity.GameActivity;

import java.util.List;

public interface GameActivityHolidayDo {
	void doGameActities(List<GameActivity> gameActivities);
}
