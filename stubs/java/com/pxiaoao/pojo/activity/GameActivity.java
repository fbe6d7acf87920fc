// Stand-in for the game server client library (com.pxiaoao, not shipped here): one configured
// activity (type, dates, settings g1..g5).
package com.pxiaoao.pojo.activity;

import java.util.Date;

public class GameActivity {
	private int type;
	private Date startDate;
	private Date endDate;
	private String g1, g2, g3, g4, g5;

	public GameActivity(int type, Date startDate, Date endDate, String g1, String g2, String g3,
			String g4, String g5) {
		this.type = type;
		this.startDate = startDate;
		this.endDate = endDate;
		this.g1 = g1;
		this.g2 = g2;
		this.g3 = g3;
		this.g4 = g4;
		this.g5 = g5;
	}

	public int getType() {
		return type;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getG1() {
		return g1;
	}

	public String getG2() {
		return g2;
	}

	public String getG3() {
		return g3;
	}

	public String getG4() {
		return g4;
	}

	public String getG5() {
		return g5;
	}

	@Override
	public String toString() {
		return "GameActivity[" + type + " " + g1 + "|" + g2 + "|" + g3 + "|" + g4 + "|" + g5 + "]";
	}
}
