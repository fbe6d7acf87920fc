// Stand-in for the game server client library (com.pxiaoao, not shipped here): an exchange code and
// the rewards it gives (empty when the exchange failed).
package com.pxiaoao.pojo.exchange;

import java.util.List;

public class ExchangeCode {
	private List<String> rewardList;

	public ExchangeCode(List<String> rewardList) {
		this.rewardList = rewardList;
	}

	public List<String> getRewardList() {
		return rewardList;
	}
}
