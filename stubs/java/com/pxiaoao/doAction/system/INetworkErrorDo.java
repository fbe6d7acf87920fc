// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.system;

public interface INetworkErrorDo {
	void doNetworkError(int errorId);
}
