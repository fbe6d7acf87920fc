/*
 * Bridges the game's U3d layer and a remote game server through one shared GameClient. getInstance
 * must run first: it builds the client, starts a MAC login, registers every server callback in
 * initAction and then asks for the activity list. Callbacks turn server replies into delimited
 * strings and push them to U3d objects through
 * UnityPlayerNativeActivity.s_Activity.sendMessageToU3d. The activity-list reply rebuilds
 * activityMap, which sendMessageToSvr later reads to answer the game's numeric message ids or
 * turns into server requests.
 */
package com.jallatro.singlegamepay;

import android.content.Context;
import android.util.Log;

import com.pxiaoao.GameClient;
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
import com.jallatro.tinytroopers2.qihu.UnityPlayerNativeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsManager {
	/**
	 * Read only once, in the first getInstance call, when the client is initialised; changing it
	 * has no effect on a client that already exists.
	 */
	private static final String URL = "http://gameserver.example:86/client/index.jsp";
	/**
	 * Static and set only by the first getInstance call; every instance method dereferences it, so
	 * getInstance must run before any other method is used.
	 */
	private static GameClient client;
	private static CsManager instance = null;
	/**
	 * Get_* values are activity types, used as keys into activityMap and matched against
	 * GameActivity.getType(). They are a separate numbering from the MSG_ID_* ids, so
	 * Get_SystemDate 42 and MSG_ID_ResetBonusModeCount 42 do not collide.
	 */
	private final int Get_SystemDate = 42;
	private final int Get_MissionStartItem = 60;
	private final int Get_TsInGameDebrief = 64;
	private final int Get_ReliveNotice = 65;
	private final int Get_UniformTsInMap = 66;
	private final int Get_FailCountToRecommend = 70;
	private final int Get_RechargeRank = 69;// 累计充值
	private final int Get_ZombieRank = 73;
	private final int Get_AutoPayMoney = 74;
	private final int Get_IsShowFuli = 75;
	private final int Get_SpecialChrage = 76;
	/**
	 * Distinct from Get_EquipmentPrice (82): type 77 is forwarded as OnGetEquipmentPrice, type 82
	 * as OnGetAllEquipmentPrice.
	 */
	private final int Get_equipmentPrice = 77;
	private final int Get_Sevenbuytime = 79;//七天抢购时间
	private final int  Get_ChannelTag= 80;//获取渠道采集情况
	private final int  Get_SkinPrice= 81;//皮肤价格
	private final int  Get_EquipmentPrice= 82;//装备价格
	private final int  Get_ZombieUnlockBullet= 83;//僵尸解锁子弹数
	private final int  Get_UseSdkBuyItem= 84;//使用计费点购买游戏内物品
	private final int  Get_ControlGiftShow= 85;//游戏内展示大礼包购买计费点
	private final int  Get_ControlDoubleRewards= 87;
	/**
	 * activitys
	 */
	private Map<Integer, GameActivity> activityMap = new HashMap<Integer, GameActivity>();
	/**
	 * MSG_ID_* are the ids the game passes to sendMessageToSvr. They are final with literal
	 * initialisers, which makes them compile-time constants; the switch there needs that to use
	 * them as case labels.
	 */
	public static final int MSG_ID_UpdateAllActivitis = 3;

	private final int MSG_ID_GetStartItemNum = 2;
	private final int MSG_ID_GetUniformTS = 4;
	private final int MSG_ID_GetEndTS = 5;
	private final int MSG_ID_IsShowEndTsRechargeBox = 6;
	private final int MSG_ID_IsShowReliveFeeTips = 7;
	private final int MSG_ID_GetTopTenDay = 8;//当日排行
	private final int  MSG_ID_GetTopTenAll= 9;//总排行
	private final int MSG_ID_GetPlayerSelfRankDay = 10;//是自己的当日排名
	private final int MSG_ID_GetPlayerSelfRankAll = 11;//自己总排名
	private final int MSG_ID_GetPlayer15DayRank = 12;//最近15日的排名
	private final int MSG_ID_SendPayMoneyToSever = 13;// sdk付费成功后提交充值金额
	/**
	 * Zombie-ranking, bonus-mode and misc ids; 35 and 40 to 43 are not consecutive with the rest.
	 */
	public final int MSG_ID_DailyRanking = 21;
	public final int MSG_ID_TotalRanking = 22;
	public final int MSG_ID_PlayerDailyRanking =23;
	public final int MSG_ID_PlayerTotalRanking =24;
	public final int MSG_ID_PlayerAyerRanking =25;
	public final int MSG_ID_AllRankingData =26;
	public final int MSG_ID_ZombieSubmitPoint = 27;
	public final int MSG_ID_ZombieUpdateName = 28;
	public final int MSG_ID_ZombieUpdateAward = 29;
	public final int MSG_ID_FailCountToRecommend = 30;
	public final int MSG_ID_IsGetItemAtOnce = 31;
	public final int MSG_ID_GetAPPMD5KEY = 35;
	public final int MSG_ID_GetBonusModeData = 40;// 请求赏金关卡
	public final int MSG_ID_GoBonusModeGame = 41;// 进入赏金关卡
	public final int MSG_ID_ResetBonusModeCount = 42;// 重置次数
	public final int MSG_ID_OutputBonusModeGame = 43;// 结算产出

	/**
	 * Does no setup of its own; the client is initialised only in getInstance.
	 */
	public CsManager() {

	}

	/**
	 * Later calls ignore the context argument and return the same instance. On the first call the
	 * order is init, loginMac, callback registration, then the activity-list request, so the
	 * handlers already exist when getAllActivityList is issued.
	 */
	public static CsManager getInstance(Context activity) {
		if (instance == null) {
			instance = new CsManager();
			client = GameClient.getInstance().init(URL, activity);
		     client.loginMac();
			instance.initAction();
			instance.getAllActivityList();// 获取活动信息
		}
		
		return instance;
	}

	/**
	 * Can be null until login has produced a user; tinyArmyChargeRanks relies on that to decide
	 * whether to log in first.
	 */
	public User getUser() {
		return client.getUser();
	}

	/**
	 * Only the nickname varies; the remaining arguments are fixed literals.
	 */
	public void changeNickName(String nickName) {
		client.completeInfo(nickName, 0, 18, "", "");
	}

	/**
	 * The reply comes back through the doGameActities handler registered in initAction, which
	 * rebuilds activityMap.
	 */
	public void getAllActivityList() {
		client.getAllActivityList();
	}

	/**
	 * Returns null for a type the server did not send, and for every type before the first
	 * activity-list reply arrives.
	 */
	public GameActivity getGameActivity(int gameType) {
		return activityMap.get(gameType);
	}

	/**
	 * Each handler is the only consumer of its server reply. It formats the result as a string and
	 * calls sendMessageToU3d with a U3d object name, a method name and that payload.
	 */
	public void initAction() {
		client.callBack_LoginMac(new ILoginMacDo(){
			@Override
			public void doLoginMac(long userId) {
				System.out.println(userId);
				// Only a positive userId counts as a successful login, and onLoginSuc goes to the
				// MMSDK object only if the activity exists.
				if (userId > 0) {
					System.out.println("登陆成功");
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("MMSDK", "onLoginSuc", "");
					}
				}

			}
		});
		client.callBack_AllActivityList(new GameActivityHolidayDo() {

			@Override
			public void doGameActities(List<GameActivity> gameActivities) {
				// Clearing first means types missing from the new list do not survive a refresh.
				// If the list holds two entries of the same type, put keeps the later one.
				activityMap.clear();
				String str = "";
				String allType = "";
				for (GameActivity activity : gameActivities) {
					activityMap.put(activity.getType(), activity);
					System.out.println("> 11111111111:"+activity);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Each activity adds a record "type*start*end*g1*g2*g3*g4*g5$" with yyyy-MM-dd
					// dates, so U3d splits first on '$' and then on '*'. An empty list yields an
					// empty string.
					allType += activity.getType() + "*";
					allType += sdf.format(activity.getStartDate()) + "*";
					allType += sdf.format(activity.getEndDate()) + "*";
					allType += (activity.getG1()) + "*";
					allType += (activity.getG2()) + "*";
					allType += (activity.getG3()) + "*";
					allType += (activity.getG4()) + "*";
					allType += (activity.getG5()) + "$";
					// Only the two rank activities (69 recharge, 73 zombie) go into str, each as
					// "type|g1|startDate#".
					if (activity.getType() == Get_ZombieRank || activity.getType() == Get_RechargeRank) {
						
						str += activity.getType() + "" + "|" + activity.getG1() + "|" + sdf.format(activity.getStartDate())+"#";
					}
				}
				System.out.println("> 11111111111:"+ "str" +str);
				// Both strings are sent on every reply, even when empty, so U3d always learns that
				// the list was refreshed.
				UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetAllActivityList", str);
				UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "OnGetAllActivityType",
						allType);

				// Runs after the map is rebuilt, because sendMessageToSvr reads activityMap to
				// push the start-item values to MMSDK.
				sendMessageToSvr(MSG_ID_GetStartItemNum, "");

				// 系统时间
				GameActivity act = getGameActivity(CsManager.this.Get_SystemDate);
				// G1 holds a yyyy-MM-dd date that is parsed into epoch milliseconds in DateTime.
				// Any parse error is swallowed, which leaves DateTime at its previous value.
				if (act != null) {
					String date = act.getG1();

					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date d = sdf.parse(date);
						if (UnityPlayerNativeActivity.s_Activity != null)
							UnityPlayerNativeActivity.s_Activity.DateTime = d
									.getTime();
					} catch (Exception e) {
					}
				}

				// 自动扣费
				GameActivity AutoPay = getGameActivity(Get_AutoPayMoney);
				// This and the similar blocks below forward the activity's raw G1 to a named U3d
				// method only when that type is present; absent types send nothing.
				if (AutoPay != null) {
					if (UnityPlayerNativeActivity.s_Activity != null)
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"setAutoPay", AutoPay.getG1());
				}
				// 特殊计费点
				GameActivity SpecialCharge = getGameActivity(Get_SpecialChrage);
				if (SpecialCharge != null) {
					SpecialCharge.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"SetSpecialCharge", SpecialCharge.getG1());
				}
				// 展示兵种/装备/装备位价格情况
				GameActivity equipmentPrice = getGameActivity(Get_equipmentPrice);
				if (equipmentPrice != null) {
					equipmentPrice.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnGetEquipmentPrice", equipmentPrice.getG1());
				}
				
				
				//展示七天时间活动时间
				GameActivity Sevenbuytime = getGameActivity(Get_Sevenbuytime);//获取
				if (Sevenbuytime != null) {
					Sevenbuytime.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						// Unlike the other blocks, this one sends the activity's own start and end
						// dates as "start#end" in yyyy-MM-dd HH:mm:ss format, not G1.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						System.out.println("sevenday:"+sdf.format(Sevenbuytime.getStartDate())+"#"+sdf.format(Sevenbuytime.getEndDate()));
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnGetSeventBuyactivityTime",sdf.format(Sevenbuytime.getStartDate())+"#"+sdf.format(Sevenbuytime.getEndDate()));
					}
				}
				
				//展示渠道采集接口        
				GameActivity ChannelTag = getGameActivity(Get_ChannelTag);//获取
				if (ChannelTag != null) {
					ChannelTag.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnGetChannelTag",ChannelTag.getG1());
						System.out.println("ChannelTag:" + ChannelTag);
					}
			
				}
				
				//皮肤价格信息
				GameActivity SkinPrice = getGameActivity(Get_SkinPrice);//获取
				if (SkinPrice != null) {
					SkinPrice.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnGetSkinPrice",SkinPrice.getG1());
						System.out.println("SkinPrice:" + SkinPrice);
					}
			
				}
				//装备位价格
				GameActivity EquipmentPrice = getGameActivity(Get_EquipmentPrice);//获取
				if (EquipmentPrice != null) {
					EquipmentPrice.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnGetAllEquipmentPrice",EquipmentPrice.getG1());
						System.out.println("EquipmentPrice:" + EquipmentPrice);
					}
			
				}
				
				//僵尸解锁子弹数
				GameActivity ZombieUnlock = getGameActivity(Get_ZombieUnlockBullet);//获取
				if (ZombieUnlock != null) {
					ZombieUnlock.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnGetZombieUnlockBullet",ZombieUnlock.getG1());
						System.out.println("ZombieUnlock:" + ZombieUnlock);
					}
			
				}
				
				
				GameActivity UseSdkBuyItem = getGameActivity(Get_UseSdkBuyItem);//获取
				if (UseSdkBuyItem != null) {
					UseSdkBuyItem.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnUseSdkBuyItem",UseSdkBuyItem.getG1());
						System.out.println("UseSdkBuyItem:" + UseSdkBuyItem);
					}
			
				}
				
				//大礼包购买计费点开关接口
				GameActivity ControlGiftShow = getGameActivity(Get_ControlGiftShow);//获取        
				if (ControlGiftShow != null) {
					ControlGiftShow.getG1();
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnControlGiftShow",ControlGiftShow.getG1());
						System.out.println("ControlGiftShow:" + ControlGiftShow);
					}
			
				}
				
				GameActivity ControlDoubleRewards = getGameActivity(Get_ControlDoubleRewards);//获取        
				// The payload is "G1|endDate", with the end date in yyyy-MM-dd HH:mm:ss; the
				// inline note gives G1 as the item type.
				if (ControlDoubleRewards != null) {
					// 道具类型|结束时间
					if (UnityPlayerNativeActivity.s_Activity != null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("AndroidToU3DMsg",
										"OnControlDoubleRewards",ControlDoubleRewards.getG1()+"|"+sdf.format(ControlDoubleRewards.getEndDate()));
						System.out.println("ControlDoubleRewards:" + ControlDoubleRewards+"<>"+sdf.format(ControlDoubleRewards.getEndDate()));
					}
			
				}
				
				
			}

		});
		// The network-error and dropped handlers are empty, so neither event reaches U3d.
		client.doNetWorkError(new INetworkErrorDo() {

			@Override
			public void doNetworkError(int errorId) {
			}
		});
		client.callBack_Dropped(new IDroppedDo() {

			@Override
			public void doDropped() {

			}
		});
		
		client.callBack_exchangeCode(new IExchangeDo() {
			@Override
			public void doExchange(int m_Type, String m_ErrorStr, ExchangeCode exchangeCode) {
				// m_Type 0 is passed as success, together with the reward list and the error text.
				if (UnityPlayerNativeActivity.s_Activity != null)
					UnityPlayerNativeActivity.s_Activity.getChangeCodeResult( exchangeCode.getRewardList(),(m_Type==0),m_ErrorStr);
			}
		});
		
		//木乃伊累计充值提交接口
		client.doTinyArmyChargeSubmit(new TinyArmySubmitChargeDo() {
			
			@Override
			public void tinyArmySubmitCharge(String mac, int charge) {
				// The submit reply is only logged; nothing is forwarded to U3d.
				System.out.println("玩家mac:"+mac);
				System.out.println("玩家充值金额："+charge);
				Log.v("充值成功",charge+"");
				
				
			}
		});
		
		//木乃伊累计充值排行榜
				client.doTinyArmyChargeRanks(new TinyArmyChargeRanksDo() {
					
					@Override
					public void tinyArmyChargeRanks(int type, String ranks) {
						
						// Type 1 is the daily list and type 2 the overall list. Any other type is
						// only logged.
						if(type==1)
						{
							if (UnityPlayerNativeActivity.s_Activity != null)
								UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetTopTenDay",ranks);
						}
						else if(type==2)
						{
							if (UnityPlayerNativeActivity.s_Activity != null)
								UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetTopTenAll",ranks);
						}
						
						System.out.println("请求类型（1日排行，2总排行）："+type);
						System.out.println("排行榜字符串:"+ranks);
						
						
					}
				});
	
				//木乃伊自己的当日,总排行
				client.doTinyArmyChargeRanksSelf(new TinyArmyChargeRanksSelfDo() {
					
					@Override
					public void tinyArmyChargeRanksSelf(int type, String mac, int rank, int charge, String name) {
						
						if(type==1)
						{
							if (UnityPlayerNativeActivity.s_Activity != null)
							{
								// rank+"" forces string concatenation; without it rank+'&' would
								// add the char code as an int. With rank 3, name "abc" and charge
								// 30 the payload is "3&abc&30".
								UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetSelfRankDay",rank+""+'&'+name+'&'+String.valueOf(charge));
							}
						}
						else if(type==2)
						{
							if (UnityPlayerNativeActivity.s_Activity != null)
							{
								UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetSelfRankAll",rank+""+'&'+name+'&'+String.valueOf(charge));
							}
						}
						
						System.out.println("请求类型（1日排行，2总排行）："+type);
						System.out.println("玩家mac:"+mac);
						System.out.println("玩家排名:"+rank);
						System.out.println("玩家金额:"+charge);
						System.out.println("玩家名字:"+name);
						
						
					}
				});
				//木乃伊最近15天内每天的排名信息
				client.doTinyArmyChargeRanksInfo(new TinyArmyChargeRanksInfoDo() {
					
					@Override
					public void tinyArmyChargeRanksInfo(String mac, String chargeRanksInfo) {
						// The 15-day info string is forwarded unparsed.
						if (UnityPlayerNativeActivity.s_Activity != null)
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetSelf15Rank",chargeRanksInfo);
						
						System.out.println("玩家mac:"+mac);
						System.out.println("玩家每天排名信息:"+chargeRanksInfo);
						
					}
				});
				client.doTinyArmyZombieGetAward(new TinyArmyZombieGetAwardDo(){

					
					@Override
					public void tinyArmyZombieGetAward(String mac, int rank,
							int result) {
						System.out.println("领取结果(0成功，1失败)："+result);	
						// The payload is "result|rank"; the log text gives result 0 as success and
						// 1 as failure.
						UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetZombieCheckAward", result+"|"+rank);	
					}
					
				});
				client.doTinyArmyZombieRanks(new TinyArmyZombieRanksDo(){

					@Override
					public void tinyArmyZombieRanks(int type, String ranks) {
						// Type 1 goes to onGetDaily5Rank and type 2 to onGetTotal5Rank; the ranks
						// string is passed through as received.
						if(type == 1)
						{
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetDaily5Rank", ranks);
						}
						else if(type == 2)
						{
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetTotal5Rank", ranks);
						}
						System.out.println("11111111111 返回类型（1当日排行榜，2总榜）："+type);	
						System.out.println("11111111111 返回类型 排行榜信息："+ranks);	
					}
				});
				client.doTinyArmyZombieRanksSelf( new TinyArmyZombieRanksSelfDo(){

					@Override
					public void tinyArmyZombieRanksSelf(int type, String mac,
							int rank, String name, int score, int isFeet) {
						// These payloads use '|', unlike the '&' of the charge self-rank. Only
						// type 3 (yesterday) appends isFeet, as in "rank|name|score|isFeet".
						if(type == 1)
						{
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetSelfDailyRank", rank+"|"+name+"|"+score);
						}
						else if(type == 2)
						{
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetSelfTotalRank", rank+"|"+name+"|"+score);
						}
						else if(type == 3)
						{
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetSelfAyerRank", rank+"|"+name+"|"+score+"|"+isFeet);
						}
						System.out.println("11111111111 返回类型（1，当日；2，总榜；3昨天排行及领奖信息）："+type);	
						System.out.println("11111111111 返回类型 排名："+rank);	
						
					}
				});
				client.doTinyArmyZombieSubmitPoint(new TinyArmyZombieSubmitPointDo(){

					@Override
					public void tinyArmyZombieSubmitPoint(String mac, int score) {
						// The score returned by the server is sent as a decimal string.
						UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetZombieSubmitPoint",Integer.toString(score));
						System.out.println("积分："+score);
					
						
					}
				});
				client.doTinyArmyZombieUpdateName(new TinyArmyZombieUpdateNameDo(){

					@Override
					public void tinyArmyZombieUpdateName(String mac, String name) {
						UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetZombieUpdateName",name);
						System.out.println("修改之后的name:"+name);
					
						
					}
				});
				client.doTinyArmyZombieAllRanks(new TinyArmyZombieAllRanksDo(){

					@Override
					public void tinyArmyZombieAllRanks(String mac,
							int yesterdayrank, int todayrank, int allrank,
							int yesterdaypoint, int todaypoint, int allpoint,
							int isgetaward, String todaynames,
							String allnames, String name) {
						// Ten comma-separated fields in a fixed order: yesterday, today and total
						// rank, then the same three points, the award flag, today's and total name
						// lists, and the player name.
						UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "onGetAllZombieScoreRank",
								yesterdayrank+","+todayrank+","+allrank+","+yesterdaypoint+","+todaypoint+","+allpoint+","+isgetaward+","+todaynames+","+allnames+","+name);	
						 System.out.println("11111111111 返回类型  手机识别码mac："+mac);	
						 System.out.println("11111111111 返回类型 玩家昨日排名rank："+yesterdayrank);	
						 System.out.println("11111111111 返回类型 玩家日排名rankday："+todayrank);	
						 System.out.println("11111111111 返回类型 玩家总排名ranksum："+allrank);	
						 System.out.println("11111111111 返回类型 玩家昨天积分point："+yesterdaypoint);	
						 System.out.println("11111111111 返回类型 玩家日积分pointday："+todaypoint);	
						 System.out.println("11111111111 返回类型 玩家总积分pointsum："+allpoint);	
						 System.out.println("11111111111 返回类型 0：未领；1：已经领奖award："+isgetaward);	
						 System.out.println("11111111111 返回类型 日排行 ranksDay："+todaynames);	
						 System.out.println("11111111111 返回类型 总排行 ranksSum："+allnames);	
						 System.out.println("11111111111 返回类型 玩家昵称name："+name);	
						
					}
				});
				
				//赏金
				client.doTinyArmyMission(new TinyArmyMissionDo(){

					@Override
					public void tinyArmyMission(int type, String mac,
							int channelId, int mission_type, int m_times_num,
							int m_times_maxNum, int m_cur_diff, int m_need_star,
							int m_prod_type1, int m_prod_num1, int m_prod_type2, int m_prod_num2,
							int exp, String datetime, String str, int need_award) {    
						System.out.println("newLevel------返回类型---"+type); 
						// The prefix reverses the mapping in sendMessageToSvr: type 1 gives 40,
						// type 2 gives 42, type 3 gives 41 and type 4 gives 43, so U3d sees its
						// own message id. For example, type 3 with 2 of 5 tries sends "41:2|5".
						// Other types send nothing.
						switch(type){
						case 1:
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "ReceiveServerData",
									40+":"+mission_type+"|"+m_times_num+"|"+m_times_maxNum+"|"+m_cur_diff+"|"+m_need_star
									+"|"+m_prod_type1+"|"+m_prod_num1+"|"+m_prod_type2
									+"|"+m_prod_num2+"|"+exp+"|"+datetime+"|"+str+"|"+need_award);	
							
							break;
						case 2:
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "ReceiveServerData",
									42+":"+m_times_num+"|"+m_times_maxNum+"|"+need_award);
							break;
						case 3:
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "ReceiveServerData",
									41+":"+m_times_num+"|"+m_times_maxNum);
							break;
						case 4:
							UnityPlayerNativeActivity.s_Activity.sendMessageToU3d("AndroidToU3DMsg", "ReceiveServerData",
									43+":"+m_prod_type1+"|"+m_prod_num1+"|"+m_prod_type2+"|"+m_prod_num2+"|"+exp);
							break;
						}
						
					}
					
				});
		
		
	}

	/**
	 * The result comes back through the doExchange handler.
	 */
	public void exchangeCode(String exchangeCode) {
		client.exchangeCode(exchangeCode);
	}
	
	public void tinyArmyChargeSubmit(int charge){
		
		client.tinyArmyChargeSubmit(charge);
	}
	/**
	 * With no user yet, this only starts a MAC login and drops the rank request; the game has to
	 * ask again after onLoginSuc.
	 */
	public void tinyArmyChargeRanks(int type){
		if(client.getUser() == null)
		{
			client.loginMac();
		}else
		{
			client.tinyArmyChargeRanks(type);
		}
		
	}
	/**
	 * Unlike tinyArmyChargeRanks, this does not check for a logged-in user first.
	 */
	public void tinyArmyChargeRanksSelf(int type){
		
		
			client.tinyArmyChargeRanksSelf(type);
		
	}
	public void tinyArmyChargeRanksInfo(){
			client.tinyArmyChargeRanksInfo();
	}
	public void tinyArmyZombieGetAward(int rank){
		client.tinyArmyZombieGetAward(rank);
		
	}
	public void tinyArmyZombieRanks(int type){
		System.out.println("11111111111 请求类型（1当日排行榜，2总榜）*************************:"+type);	
		client.tinyArmyZombieRanks(type);
	}
	public void tinyArmyZombieRanksSelf(int type){
		System.out.println("11111111111 请求类型（1，当日；2，总榜；3昨天排行及领奖信息*************************:"+type);	
		client.tinyArmyZombieRanksSelf(type);
	}
	public void tinyArmyZombieSubmitPoint(int point){
		System.out.println("11111111111 提交僵尸积分*************************:"+point);	
		client.tinyArmyZombieSubmitPoint(point);
	}
	public void tinyArmyZombieUpdateName(String name){
		
		System.out.println("11111111111 提交僵尸昵称*************************:"+name);	
		client.tinyArmyZombieUpdateName(name);
	}
	public void tinyArmyZombieAllRanks(){
		System.out.println("11111111111 请求类型所有*************************:");	
		client.tinyArmyZombieAllRanks();
	}

	/**
	 * Codes 1 to 4 are the ones listed in the log text. The reply arrives through the
	 * doTinyArmyMission handler.
	 */
	public void tinyArmyMission(int newLevel){
		System.out.println("newLevel 请求赏金关卡********:"+newLevel+"\t(1:所有信息、2：重置次数、3：进入赏金、4：结算产出)");	
	
		client.tinyArmyMission(newLevel);
	}

	/**
	 * Query ids return a value read from activityMap; request ids start a server call and return
	 * "". An unknown id, or a query whose activity is missing and has no default, also returns "".
	 */
	public String sendMessageToSvr(int m_ID, String message) {
			GameActivity act;
			String ret = "";
			switch (m_ID) {
			// Pushes G1 to G4 of the start-item activity to four MMSDK methods and returns G1. If
			// the activity is absent it returns "" and pushes nothing.
			case MSG_ID_GetStartItemNum:

				act = getGameActivity(Get_MissionStartItem);
				if (act != null) {
					ret = act.getG1();// 道具数量
					if (UnityPlayerNativeActivity.s_Activity != null) {
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("MMSDK", "onGetGameItemNum",
										ret);
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("MMSDK", "setAutoBuyItemNum",
										act.getG2());
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("MMSDK", "setRelivePrice",
										act.getG3());
						UnityPlayerNativeActivity.s_Activity
								.sendMessageToU3d("MMSDK",
										"setHpRelatedToLevel", act.getG4());
					}
				}
				break;
			case MSG_ID_GetEndTS:
				// The same debrief activity (64) serves two ids: G2 here and G1 for
				// MSG_ID_IsShowEndTsRechargeBox.
				act = getGameActivity(Get_TsInGameDebrief);
				if (act != null)
					ret = act.getG2();
				break;
			case MSG_ID_GetUniformTS:
				act = getGameActivity(Get_UniformTsInMap);
				if (act != null)
					ret = act.getG1();
				break;
			// Defaults to "1" when the activity is absent. A pay config of 2 forces "0" whatever
			// the activity says.
			case MSG_ID_IsShowEndTsRechargeBox:
				act = getGameActivity(Get_TsInGameDebrief);
				if (act != null)
					ret = act.getG1();
				else
					ret = "1";
				if (UnityPlayerNativeActivity.s_Activity.getPayConfig() == 2) {
					ret = "0";
				}
				break;
			case MSG_ID_IsShowReliveFeeTips:
				// Defaults to "1" when the activity is absent.
				act = getGameActivity(Get_ReliveNotice);
				if (act != null)
					ret = act.getG1();
				else
					ret = "1";

				break;
			case MSG_ID_UpdateAllActivitis:
				getAllActivityList();
				break;
			case MSG_ID_GetTopTenDay:
				Log.v("MSG_ID_GetTopTenDay","接收到U3D指令");
				tinyArmyChargeRanks(1);
				break;
			case MSG_ID_GetTopTenAll:
				Log.v("MSG_ID_GetTopTenAll","接收到U3D指令");
				tinyArmyChargeRanks(2);
				break;
			case MSG_ID_GetPlayerSelfRankDay:
				Log.v("MSG_ID_GetPlayerSelfRankDay","接收到U3D指令");
				tinyArmyChargeRanksSelf(1);
				break;
			case MSG_ID_GetPlayerSelfRankAll:
				Log.v("MSG_ID_GetPlayerSelfRankAll","接收到U3D指令");
				tinyArmyChargeRanksSelf(2);
				break;
			case MSG_ID_GetPlayer15DayRank:
				Log.v("MSG_ID_GetPlayer15DayRank","接收到U3D指令");
				tinyArmyChargeRanksInfo();
				break;
			case MSG_ID_SendPayMoneyToSever:
				// Integer.valueOf throws NumberFormatException for a non-numeric or empty message,
				// and the exception reaches the caller; the same holds for the zombie point and
				// award ids.
				tinyArmyChargeSubmit(Integer.valueOf(message));
				break;
				
				
			case MSG_ID_DailyRanking:
				tinyArmyZombieRanks(1);
				break;
			case MSG_ID_TotalRanking:
				tinyArmyZombieRanks(2);
				break;
			case MSG_ID_PlayerDailyRanking:
				tinyArmyZombieRanksSelf(1);
				break;
			case MSG_ID_PlayerTotalRanking:
				tinyArmyZombieRanksSelf(2);
				break;
			case MSG_ID_PlayerAyerRanking:
				tinyArmyZombieRanksSelf(3);
				break;
			case MSG_ID_AllRankingData:
				tinyArmyZombieAllRanks();
				break;
			case MSG_ID_ZombieSubmitPoint:
				tinyArmyZombieSubmitPoint(Integer.valueOf(message));
				break;
			case MSG_ID_ZombieUpdateName:
				tinyArmyZombieUpdateName(message);
				break;
			case MSG_ID_ZombieUpdateAward:
				tinyArmyZombieGetAward(Integer.valueOf(message));
				break;

			case MSG_ID_FailCountToRecommend:
				act = getGameActivity(Get_FailCountToRecommend);
				if (act != null)
					ret = act.getG1();
				break;
			case MSG_ID_IsGetItemAtOnce:
				// Always "1", without consulting the server or activityMap.
				ret = "1";
				break;
			case MSG_ID_GetAPPMD5KEY:

				// Pushes the key to U3d instead of returning it, so the call itself returns "".
				UnityPlayerNativeActivity.s_Activity.sendMessageToU3d(
						"AndroidToU3DMsg", "Getappmdk5key",
						UnityPlayerNativeActivity.MD5key);
				break;
			// The bonus ids do not map in order: 40 maps to 1, 41 to 3, 42 to 2 and 43 to 4,
			// matching the codes listed in tinyArmyMission's log.
			case MSG_ID_GetBonusModeData:
				tinyArmyMission(1);
				break;
			case MSG_ID_GoBonusModeGame:
				tinyArmyMission(3);
				break;
			case MSG_ID_ResetBonusModeCount:
				tinyArmyMission(2);
				break;
			case MSG_ID_OutputBonusModeGame:
				tinyArmyMission(4);
				break;
			}
			return ret;
	}
}
