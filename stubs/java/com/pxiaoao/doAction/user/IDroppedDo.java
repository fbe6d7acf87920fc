// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.user;

public interface IDroppedDo {
	void doDropped();
}
