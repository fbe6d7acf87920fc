// Stand-in for the game server behind com.pxiaoao.GameClient (not shipped here), kept in memory in
// this process. Players are keyed by mac; their charges and zombie points per day make the ranks.
// Exchange codes it seeds (each usable once, by anyone):
//   TT2GIFT   -> "1&5000", "2&20"
//   TT2NEWBIE -> "1&1000"
//   TT2VIP    -> "3&1", "1&8888"
// Activities it answers (start today, end in 30 days): 42 (g1 today yyyy-MM-dd), 60 (start items
// 3, auto-buy 1, relive price 2, hp by level 1), 74 (auto pay 0), 69 and 73 (rank activities 1).
package com.pxiaoao;

import com.pxiaoao.pojo.activity.GameActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StandInServer {
	static final int MISSION_MAX_TIMES = 3;

	static class Player {
		long id;
		String mac;
		String name;
		final Map<String, Integer> charges = new HashMap<String, Integer>();
		final Map<String, Integer> points = new HashMap<String, Integer>();
		String awardedOn;
		int missionTimes;
		int missionsDone;
	}

	/** A player's place on one board: rank 0 when not on it. */
	static class Place {
		int rank;
		int value;
	}

	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, List<String>> codes = new HashMap<String, List<String>>();
	private final Set<String> usedCodes = new HashSet<String>();
	private long nextId = 10001;

	StandInServer() {
		codes.put("TT2GIFT", Arrays.asList("1&5000", "2&20"));
		codes.put("TT2NEWBIE", Arrays.asList("1&1000"));
		codes.put("TT2VIP", Arrays.asList("3&1", "1&8888"));
	}

	static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	synchronized Player login(String mac) {
		Player p = players.get(mac);
		if (p == null) {
			p = new Player();
			p.id = nextId++;
			p.mac = mac;
			p.name = "玩家" + p.id;
			players.put(mac, p);
		}
		return p;
	}

	synchronized void setName(Player p, String name) {
		p.name = name;
	}

	synchronized void add(Map<String, Integer> ledger, int value) {
		String today = day(0);
		Integer old = ledger.get(today);
		ledger.put(today, (old == null ? 0 : old) + value);
	}

	/** A ledger's value for one day, or the sum of all days when day is null. */
	private static int value(Map<String, Integer> ledger, String day) {
		if (day != null) {
			Integer v = ledger.get(day);
			return v == null ? 0 : v;
		}
		int sum = 0;
		for (int v : ledger.values()) {
			sum += v;
		}
		return sum;
	}

	/** Players with a value above 0 on the board, best first. */
	private List<Player> board(final boolean charges, final String day) {
		List<Player> list = new ArrayList<Player>();
		for (Player p : players.values()) {
			if (value(charges ? p.charges : p.points, day) > 0) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Player>() {
			@Override
			public int compare(Player a, Player b) {
				return value(charges ? b.charges : b.points, day) - value(charges ? a.charges : a.points, day);
			}
		});
		return list;
	}

	/** "name&value#name&value…" of the first count players. */
	synchronized String top(boolean charges, String day, int count) {
		StringBuilder sb = new StringBuilder();
		List<Player> list = board(charges, day);
		for (int i = 0; i < list.size() && i < count; i++) {
			Player p = list.get(i);
			if (i > 0)
				sb.append('#');
			sb.append(p.name).append('&').append(value(charges ? p.charges : p.points, day));
		}
		return sb.toString();
	}

	synchronized Place place(Player p, boolean charges, String day) {
		Place place = new Place();
		place.value = value(charges ? p.charges : p.points, day);
		place.rank = board(charges, day).indexOf(p) + 1;
		return place;
	}

	/** "yyyy-MM-dd&rank&charge#…" for each of the last 15 days the player charged, oldest first. */
	synchronized String chargeHistory(Player p) {
		StringBuilder sb = new StringBuilder();
		for (int i = 14; i >= 0; i--) {
			String d = day(i);
			Place place = place(p, true, d);
			if (place.rank > 0) {
				if (sb.length() > 0)
					sb.append('#');
				sb.append(d).append('&').append(place.rank).append('&').append(place.value);
			}
		}
		return sb.toString();
	}

	/** @return 0 awarded now, 1 already awarded today */
	synchronized int award(Player p) {
		String today = day(0);
		if (today.equals(p.awardedOn)) {
			return 1;
		}
		p.awardedOn = today;
		return 0;
	}

	synchronized boolean awardedToday(Player p) {
		return day(0).equals(p.awardedOn);
	}

	/**
	 * @return the rewards, or null with why in error[0]
	 */
	synchronized List<String> exchange(String code, String[] error) {
		String key = code == null ? "" : code.trim().toUpperCase();
		List<String> rewards = codes.get(key);
		if (rewards == null) {
			error[0] = "兑换码不存在";
			return null;
		}
		if (!usedCodes.add(key)) {
			error[0] = "兑换码已被使用";
			return null;
		}
		return rewards;
	}

	/** Applies a mission request (2 reset, 3 enter, 4 settle; 1 only reads). */
	synchronized void mission(Player p, int type) {
		if (type == 2) {
			p.missionTimes = 0;
		} else if (type == 3 && p.missionTimes < MISSION_MAX_TIMES) {
			p.missionTimes++;
		} else if (type == 4) {
			p.missionsDone++;
		}
	}

	/** Difficulty grows by one every three missions done, up to 5. */
	static int missionDifficulty(Player p) {
		return Math.min(1 + p.missionsDone / 3, 5);
	}

	List<GameActivity> activities() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date start = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, 30);
		Date end = c.getTime();
		List<GameActivity> list = new ArrayList<GameActivity>();
		list.add(new GameActivity(42, start, end, day(0), "", "", "", ""));
		list.add(new GameActivity(60, start, end, "3", "1", "2", "1", ""));
		list.add(new GameActivity(74, start, end, "0", "", "", "", ""));
		list.add(new GameActivity(69, start, end, "1", "", "", "", ""));
		list.add(new GameActivity(73, start, end, "1", "", "", "", ""));
		return list;
	}
}
