// Stand-in for the game server client library's client (com.pxiaoao, not shipped here). It talks
// to StandInServer in this process instead of the network. As a network client, it answers later:
// each request reaches the server at once, and its answer is posted to the main looper, where it
// goes to the callback registered by then (no callback registered then: the answer is dropped).
// The player's mac is the device's ANDROID_ID, or a random one.
package com.pxiaoao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pxiaoao.doAction.activity.GameActivityHolidayDo;
import com.pxiaoao.doAction.exchange.IExchangeDo;
import com.pxiaoao.doAction.system.INetworkErrorDo;
import com.pxiaoao.doAction.tinyArmy.TinyArmyChargeRanksDo;
import com.pxiaoao.doAction.tinyArmy.TinyArmyChargeRanksInfoDo;
import com.pxiaoao.doAction.tinyArmy.TinyArmyChargeRanksSelfDo;
import com.pxiaoao.doAction.tinyArmy.TinyArmySubmitChargeDo;
import com.pxiaoao.doAction.tinyArmyMission.TinyArmyMissionDo;
import com.pxiaoao.doAction.tinyArmyZombie.TinyArmyZombieAllRanksDo;
import com.pxiaoao.doAction.tinyArmyZombie.TinyArmyZombieGetAwardDo;
import com.pxiaoao.doAction.tinyArmyZombie.TinyArmyZombieRanksDo;
import com.pxiaoao.doAction.tinyArmyZombie.TinyArmyZombieRanksSelfDo;
import com.pxiaoao.doAction.tinyArmyZombie.TinyArmyZombieSubmitPointDo;
import com.pxiaoao.doAction.tinyArmyZombie.TinyArmyZombieUpdateNameDo;
import com.pxiaoao.doAction.user.IDroppedDo;
import com.pxiaoao.doAction.user.ILoginMacDo;
import com.pxiaoao.pojo.User;
import com.pxiaoao.pojo.activity.GameActivity;
import com.pxiaoao.pojo.exchange.ExchangeCode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameClient {
	private static GameClient instance;
	private final StandInServer server = new StandInServer();
	private final Handler answers = new Handler(Looper.getMainLooper());
	private Context context;
	private String mac;
	private StandInServer.Player player;
	private User user;

	private ILoginMacDo loginMacDo;
	private GameActivityHolidayDo activityDo;
	private IExchangeDo exchangeDo;
	private TinyArmySubmitChargeDo submitChargeDo;
	private TinyArmyChargeRanksDo chargeRanksDo;
	private TinyArmyChargeRanksSelfDo chargeRanksSelfDo;
	private TinyArmyChargeRanksInfoDo chargeRanksInfoDo;
	private TinyArmyZombieGetAwardDo zombieGetAwardDo;
	private TinyArmyZombieRanksDo zombieRanksDo;
	private TinyArmyZombieRanksSelfDo zombieRanksSelfDo;
	private TinyArmyZombieSubmitPointDo zombieSubmitPointDo;
	private TinyArmyZombieUpdateNameDo zombieUpdateNameDo;
	private TinyArmyZombieAllRanksDo zombieAllRanksDo;
	private TinyArmyMissionDo missionDo;

	public static synchronized GameClient getInstance() {
		if (instance == null) {
			instance = new GameClient();
		}
		return instance;
	}

	public GameClient init(String url, Context context) {
		this.context = context;
		System.out.println("GameClient.init " + url + " (in-process stand-in server)");
		return this;
	}

	private String mac() {
		if (mac == null) {
			String id = context == null ? null
					: Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			mac = id == null || id.length() == 0 ? UUID.randomUUID().toString() : id;
		}
		return mac;
	}

	/** The logged-in player; logs in first if needed. */
	private StandInServer.Player player() {
		if (player == null) {
			loginMac();
		}
		return player;
	}

	/** The day a board request's type names: 1 today, 3 yesterday, else all time (null). */
	private static String boardDay(int type) {
		return type == 1 ? StandInServer.day(0) : type == 3 ? StandInServer.day(1) : null;
	}

	/** Delivers an answer later on the main looper, as one coming back from the network. */
	private void answer(Runnable delivery) {
		answers.post(delivery);
	}

	public void loginMac() {
		final StandInServer.Player p = server.login(mac());
		player = p;
		user = new User(p.id, p.mac, p.name);
		answer(new Runnable() {
			public void run() {
				if (loginMacDo != null)
					loginMacDo.doLoginMac(p.id);
			}
		});
	}

	public User getUser() {
		return user;
	}

	public void completeInfo(String nickName, int gender, int age, String extra1, String extra2) {
		server.setName(player(), nickName);
		user.setName(nickName);
	}

	public void getAllActivityList() {
		final List<GameActivity> activities = server.activities();
		answer(new Runnable() {
			public void run() {
				if (activityDo != null)
					activityDo.doGameActities(activities);
			}
		});
	}

	public void exchangeCode(String code) {
		final String[] error = new String[1];
		final List<String> rewards = server.exchange(code, error);
		answer(new Runnable() {
			public void run() {
				if (exchangeDo == null)
					return;
				if (rewards == null)
					exchangeDo.doExchange(1, error[0], new ExchangeCode(new ArrayList<String>()));
				else
					exchangeDo.doExchange(0, "", new ExchangeCode(new ArrayList<String>(rewards)));
			}
		});
	}

	public void tinyArmyChargeSubmit(final int charge) {
		final StandInServer.Player p = player();
		server.add(p.charges, charge);
		answer(new Runnable() {
			public void run() {
				if (submitChargeDo != null)
					submitChargeDo.tinyArmySubmitCharge(p.mac, charge);
			}
		});
	}

	/** type 1 today, 2 all time */
	public void tinyArmyChargeRanks(final int type) {
		final String ranks = server.top(true, boardDay(type), 10);
		answer(new Runnable() {
			public void run() {
				if (chargeRanksDo != null)
					chargeRanksDo.tinyArmyChargeRanks(type, ranks);
			}
		});
	}

	public void tinyArmyChargeRanksSelf(final int type) {
		final StandInServer.Player p = player();
		final StandInServer.Place place = server.place(p, true, boardDay(type));
		final String name = p.name;
		answer(new Runnable() {
			public void run() {
				if (chargeRanksSelfDo != null)
					chargeRanksSelfDo.tinyArmyChargeRanksSelf(type, p.mac, place.rank, place.value, name);
			}
		});
	}

	public void tinyArmyChargeRanksInfo() {
		final StandInServer.Player p = player();
		final String history = server.chargeHistory(p);
		answer(new Runnable() {
			public void run() {
				if (chargeRanksInfoDo != null)
					chargeRanksInfoDo.tinyArmyChargeRanksInfo(p.mac, history);
			}
		});
	}

	public void tinyArmyZombieGetAward(final int rank) {
		final StandInServer.Player p = player();
		final int result = server.award(p);
		answer(new Runnable() {
			public void run() {
				if (zombieGetAwardDo != null)
					zombieGetAwardDo.tinyArmyZombieGetAward(p.mac, rank, result);
			}
		});
	}

	/** type 1 today, 2 all time: the first five */
	public void tinyArmyZombieRanks(final int type) {
		final String ranks = server.top(false, boardDay(type), 5);
		answer(new Runnable() {
			public void run() {
				if (zombieRanksDo != null)
					zombieRanksDo.tinyArmyZombieRanks(type, ranks);
			}
		});
	}

	/** type 1 today, 2 all time, 3 yesterday */
	public void tinyArmyZombieRanksSelf(final int type) {
		final StandInServer.Player p = player();
		final StandInServer.Place place = server.place(p, false, boardDay(type));
		final String name = p.name;
		final int awarded = server.awardedToday(p) ? 1 : 0;
		answer(new Runnable() {
			public void run() {
				if (zombieRanksSelfDo != null)
					zombieRanksSelfDo.tinyArmyZombieRanksSelf(type, p.mac, place.rank, name, place.value, awarded);
			}
		});
	}

	/** Adds the points to today's; answers today's total. */
	public void tinyArmyZombieSubmitPoint(int point) {
		final StandInServer.Player p = player();
		server.add(p.points, point);
		final int today = server.place(p, false, StandInServer.day(0)).value;
		answer(new Runnable() {
			public void run() {
				if (zombieSubmitPointDo != null)
					zombieSubmitPointDo.tinyArmyZombieSubmitPoint(p.mac, today);
			}
		});
	}

	public void tinyArmyZombieUpdateName(final String name) {
		final StandInServer.Player p = player();
		server.setName(p, name);
		user.setName(name);
		answer(new Runnable() {
			public void run() {
				if (zombieUpdateNameDo != null)
					zombieUpdateNameDo.tinyArmyZombieUpdateName(p.mac, name);
			}
		});
	}

	public void tinyArmyZombieAllRanks() {
		final StandInServer.Player p = player();
		final StandInServer.Place yesterday = server.place(p, false, StandInServer.day(1));
		final StandInServer.Place today = server.place(p, false, StandInServer.day(0));
		final StandInServer.Place all = server.place(p, false, null);
		final int awarded = server.awardedToday(p) ? 1 : 0;
		final String todayNames = server.top(false, StandInServer.day(0), 5);
		final String allNames = server.top(false, null, 5);
		final String name = p.name;
		answer(new Runnable() {
			public void run() {
				if (zombieAllRanksDo != null)
					zombieAllRanksDo.tinyArmyZombieAllRanks(p.mac, yesterday.rank, today.rank, all.rank,
							yesterday.value, today.value, all.value, awarded, todayNames, allNames, name);
			}
		});
	}

	/** type 1 info, 2 reset count, 3 enter, 4 settle */
	public void tinyArmyMission(final int type) {
		final StandInServer.Player p = player();
		server.mission(p, type);
		final int diff = StandInServer.missionDifficulty(p);
		final int max = StandInServer.MISSION_MAX_TIMES;
		final int times = p.missionTimes;
		final int needAward = times >= max ? 1 : 0;
		final String today = StandInServer.day(0);
		answer(new Runnable() {
			public void run() {
				if (missionDo != null)
					missionDo.tinyArmyMission(type, p.mac, 0, 1, times, max, diff, diff,
							1, 100 * diff, 2, diff, 20 * diff, today, "", needAward);
			}
		});
	}

	public void callBack_LoginMac(ILoginMacDo loginMacDo) {
		this.loginMacDo = loginMacDo;
	}

	public void callBack_AllActivityList(GameActivityHolidayDo activityDo) {
		this.activityDo = activityDo;
	}

	/** No network here, so no network error is ever reported. */
	public void doNetWorkError(INetworkErrorDo networkErrorDo) {
	}

	/** No connection here, so it is never dropped. */
	public void callBack_Dropped(IDroppedDo droppedDo) {
	}

	public void callBack_exchangeCode(IExchangeDo exchangeDo) {
		this.exchangeDo = exchangeDo;
	}

	public void doTinyArmyChargeSubmit(TinyArmySubmitChargeDo submitChargeDo) {
		this.submitChargeDo = submitChargeDo;
	}

	public void doTinyArmyChargeRanks(TinyArmyChargeRanksDo chargeRanksDo) {
		this.chargeRanksDo = chargeRanksDo;
	}

	public void doTinyArmyChargeRanksSelf(TinyArmyChargeRanksSelfDo chargeRanksSelfDo) {
		this.chargeRanksSelfDo = chargeRanksSelfDo;
	}

	public void doTinyArmyChargeRanksInfo(TinyArmyChargeRanksInfoDo chargeRanksInfoDo) {
		this.chargeRanksInfoDo = chargeRanksInfoDo;
	}

	public void doTinyArmyZombieGetAward(TinyArmyZombieGetAwardDo zombieGetAwardDo) {
		this.zombieGetAwardDo = zombieGetAwardDo;
	}

	public void doTinyArmyZombieRanks(TinyArmyZombieRanksDo zombieRanksDo) {
		this.zombieRanksDo = zombieRanksDo;
	}

	public void doTinyArmyZombieRanksSelf(TinyArmyZombieRanksSelfDo zombieRanksSelfDo) {
		this.zombieRanksSelfDo = zombieRanksSelfDo;
	}

	public void doTinyArmyZombieSubmitPoint(TinyArmyZombieSubmitPointDo zombieSubmitPointDo) {
		this.zombieSubmitPointDo = zombieSubmitPointDo;
	}

	public void doTinyArmyZombieUpdateName(TinyArmyZombieUpdateNameDo zombieUpdateNameDo) {
		this.zombieUpdateNameDo = zombieUpdateNameDo;
	}

	public void doTinyArmyZombieAllRanks(TinyArmyZombieAllRanksDo zombieAllRanksDo) {
		this.zombieAllRanksDo = zombieAllRanksDo;
	}

	public void doTinyArmyMission(TinyArmyMissionDo missionDo) {
		this.missionDo = missionDo;
	}
}
