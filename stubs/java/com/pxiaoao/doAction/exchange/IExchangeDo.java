// Stand-in for the game server client library (com.pxiaoao, not shipped here): callback interface.
package com.pxiaoao.doAction.exchange;

import com.pxiaoao.pojo.exchange.ExchangeCode;

public interface IExchangeDo {
	/** type 0: exchanged; otherwise errorStr says why not. */
	void doExchange(int type, String errorStr, ExchangeCode exchangeCode);
}
