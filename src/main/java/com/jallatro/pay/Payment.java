package com.jallatro.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.jallatro.pay.ct189.Ct189Pay;
import com.jallatro.pay.unicom.UnionComWoPayChannel;
import com.jallatro.pay.cmcc.CmccPay;
import com.jallatro.pay.sdk.SdkInitializer;
import com.jallatro.pay.util.GetChannel;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.update.UpdateGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;

/**
 * Singleton that routes pay requests to a PayChannel. getInstance builds it once: it runs
 * SdkInitializer, reads a XOR-masked serialized Const from assets into static flags, caches
 * PubUtils.getIMSI, posts InitTask and sets support flags. pay chooses between payInstance and
 * CMCCpayInstance. payByInstance then throttles repeated requests by code, amount and elapsed time
 * before showing a progress dialog and handing the request to the chosen channel. Most state is
 * static and shared by all callers, so getInstance must run before pay or getGameID.
 */
public class Payment {
	public static void chooseResult() {
		// Reports failure code 2 with tag 1 to the static choosepayCallback, which must be
		// assigned first.
		choosepayCallback.payResult(1, 2, "失败", System.currentTimeMillis()  + "", "choose");
	}
	
	private static final String TAG = "XOPayment";
	/**
	 * Support flags start at -1. getSupportBuy sets ydMGSupport, ltSupport or dxSupport to 0
	 * depending on imsi.
	 */
	public static int ydMMSupport = -1;
	public static int ydMGSupport = -1;
	public static int ltSupport = -1;
	public static int dxSupport = -1;
	public static int otherAlipaySupport = -1;
	public static int otherWXSupport = -1;
	/**
	 * Value of PubUtils.getIMSI cached by init. A value of 1 skips both interval checks in
	 * payByInstance.
	 */
	int imsi = 0;
	boolean simCardReady = true;
	public static int ydMMState = -1;
	public static int ydMGState = -1;
	public static int ltState = -1;
	public static int dxState = -1;
	public static int otherAlipayState = -1;
	public static int otherState = -1;
	
	public static final String version = "2.0.4";

	/** 是否禁用mm支付 */
	private static boolean closeMM = false;
	/** 是否禁用cmcc支付 */
	static boolean closeCmcc = false;
	/** 是否禁用ct189支付 */
	static boolean closeCT = false;
	/** 是否禁用UnionComWo支付 */
	static boolean closeUnicomWo = false;
	/** 是否禁用支付宝支付 */
	private static boolean closeAlipay = false;
	/** 是否禁用微信支付 */
	private static boolean closeWeiXin = false;
	/** 是否开启调试日志 */
	private static boolean debug = true;
	public static int internetType=9;
	
	public static String subChannleId = "";  //子渠道号
	private static String uid = null;

	/** 微信类型 */
	public static String wxType = null;

	/**
	 * Channel used by payByInstance. It is set by initCt189 or initUnionComWO, or copied from
	 * CMCCpayInstance in pay.
	 */
	PayChannel payInstance;
	PayChannel CMCCpayInstance;
	public static Payment instance = null;
	public Activity activity;

	/**
	 * 异或运算的密钥 </br>配置文件中的每个字节与KEYVALUE循环异或后得到原始内容
	 */
	private final static byte[] KEYVALUE = "=+@j.&6^)(0-=+6^)@".getBytes();

	/**
	 * Null until initConfig succeeds, and getGameID reads it directly.
	 */
	public static Const config;

	/**
	 * 初始化配置
	 */
	private void initConfig() {
		try {
			// keyValueNo carries over between read chunks, so the key keeps cycling across the
			// whole file instead of restarting every 1024 bytes.
			int keyValueNo = 0;
			int keyValueLen = KEYVALUE.length;
			byte[] buff = new byte[1024];
			int c = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads through the singleton's activity, so getInstance must assign instance.activity
			// before calling this.
			DataInputStream reader = new DataInputStream(instance.activity.getAssets()
					.open("xo.const.bin2"));
			while ((c = reader.read(buff)) != -1) {
				for (int i = 0; i < c; i++) {
					buff[i] ^= KEYVALUE[keyValueNo++];
					if (keyValueNo == keyValueLen) {
						keyValueNo = 0;
					}
					baos.write(buff[i]);
				}
			}
			reader.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			// The unmasked bytes must deserialize to a Const. Any exception skips the remaining
			// assignments, leaving the close flags false and debug true.
			config = (Const) ois.readObject();

			baos.close();
			ois.close();
			// appid comes from PubUtils.getAppID, not from the config file.
			appid = PubUtils.getAppID(activity);
			System.out.println(TAG + "config init getGameName:" + config.getGameName());
			System.out.println(TAG + "config init getAppid:" + appid);
			closeMM = config.isCloseMM();
			closeCmcc = config.isCloseCmcc();
			closeCT = config.isCloseCT189();
			closeUnicomWo = config.isCloseUnicomWo();
			closeAlipay = config.isCloseAlipay();
			closeWeiXin = config.isCloseWeiXin();
			debug = config.isDebug();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 上次计费时间 */
	private long payTimes = 0;
	/** 短计费时间间隔 */
	private long payTimeInterval30s = 1000;
	/** 短计费时间间隔显示用，和payTimeInterval30s对应，单位秒 */
	private String payTimeInterval30sShow = "1秒";
	/** 短计费时间间隔上次计费代码 */
	private String payCode = "";
	/** 短计费时间间隔上次计费金额 */
	private int payRmb = 0;
	/** 长计费时间间隔 */
	private long payTimeInterval5s = 1000;
	/** 长计费时间间隔显示用，和payTimeInterval5s对应，单位秒 */
	private String payTimeInterval5sShow = "1秒";

	public static String appid;

	String productName;

	/**
	 * 设置短时间间隔计费段间隔
	 * 
	 * @param payTimeInterval30s
	 *            毫秒数
	 */
	public void setPayTimeInterval30s(long payTimeInterval30s) {
		this.payTimeInterval30s = payTimeInterval30s;
	}

	/**
	 * 更新计费时间
	 * 
	 * @param payTime
	 *            时间毫秒数
	 */
	public void updatePayTimes(long payTime) {
		payTimes = payTime;
	}

	public static String getAppid() {
		return appid;
	}

	public static String getGameID() {
		return config.GameId;
	}

	/**
	 * 获得唯一实例
	 * 
	 * @param activity
	 */
	public static Payment getInstance(Activity activity, int values) {
		// Later calls return the existing instance and keep the first activity. If an init step
		// throws, the instance is still kept with its later steps skipped.
		if (instance == null) {
			System.out.println(TAG + "null instance...version:" + version);
			instance = new Payment();
			instance.activity = activity;
			try {
				SdkInitializer.init(activity);
				instance.initConfig();
				instance.init();
				subChannleId = new GetChannel().GetChannelCode(activity);
			} catch (Exception e) {
				System.out.println("XOPayment" + "config init error");
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * 获取用户id
	 */
	public static String getUserid() {
		return uid;
	}

	/**
	 * 支付选择回调
	 */
	public static PayCallback choosepayCallback;

	/**
	 * 支付请求
	 * 
	 * @param tag
	 *            自定义标签
	 * @param amountFen
	 *            金额，单位分
	 * @param payCode
	 *            计费代码
	 * @param payParam
	 *            计费参数
	 * @param callback
	 *            支付回调
	 */
	public void pay(final int tag, int amountFen, String payCode,
			String payParam, final PayCallback callback) {

		// A missing user id only shows a warning dialog on the UI thread; the payment request
		// still goes ahead.
		if (Payment.getUserid() == null) {
			try {
				activity.runOnUiThread(new Runnable() {
					public void run() {
				
						new AlertDialog.Builder(activity)
						.setTitle("警告")
						.setMessage(
								"未获取用户id请在接入文档里面查看https://docs.sdk.example:98/app/doc\n 或者空指针")
						.setPositiveButton("好吧",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}).show();
			
						
					}
				});

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		// When getIMSI is 1 and UpdateGame reports chinaMobile above zero, CMCCpayInstance
		// replaces payInstance. Otherwise, with getIMSI 1, it only fills an empty payInstance.
		if (UpdateGame.instance != null && UpdateGame.chinaMobile > 0 && PubUtils.getIMSI(activity)==1) {
			payInstance = CMCCpayInstance;
		} else if (PubUtils.getIMSI(activity) == 1) {
			setCmccUseWhatPayInstance();
		}
		payByInstance(tag, amountFen, payCode, payParam, callback);
	}

	private void payByInstance(final int tag, int amountFen, String payCode,
			String payParam, PayCallback callback) {
		long nowTime = System.currentTimeMillis();

		// Checks run in order. No channel gives code 2. The same code and amount within
		// payTimeInterval30s, or a different request within payTimeInterval5s, gives code 3. With
		// both at 1000 ms and the last pay at t, a request at t+500 is refused and one at t+1000
		// passes.
		if (payInstance == null) {
			callback.payResult(tag, 2, "计费对象获取失败！",
					System.currentTimeMillis() + "", "null");
		} else if (imsi != 1 && this.payCode.equals(payCode)
				&& this.payRmb == amountFen
				&& nowTime - payTimes < payTimeInterval30s) {
			callback.payResult(tag, 3, "计费失败,时间间隔小于" + payTimeInterval30sShow
					+ "！", System.currentTimeMillis() + "", "null");
		} else if (imsi != 1 && (!this.payCode.equals(payCode) || this.payRmb != amountFen)
				&& nowTime - payTimes < payTimeInterval5s) {
			callback.payResult(tag, 3, "计费失败,时间间隔小于" + payTimeInterval5sShow
					+ "！", System.currentTimeMillis() + "", "null");
		} else {
			showProcessDialog();
			// An empty payParam falls back to appid. Otherwise, when getIMSI is 1, it is parsed as
			// an int and converted with PubUtils.toHexString.
			if (payParam.equals("")) {
				payParam = appid;
			}

			else {
				if (PubUtils.getIMSI(activity) == 1) {
					payParam = PubUtils.toHexString(PubUtils.parseInt(payParam));
				}
			}
			// Code, amount and time are recorded before the channel call, so the next request is
			// throttled against this one whatever the channel's outcome.
			this.payCode = payCode;
			this.payRmb = amountFen;
			updatePayTimes(nowTime);
			payInstance.pay(tag, amountFen, payCode, payParam, appid, callback);
		}
	}

	private Payment() {

	}

	private void init() {
		// 判断运营商
		imsi = PubUtils.getIMSI(activity);
		simCardReady = PubUtils.simCardReady(activity);
		// 初始化
		new Handler().post(new InitTask(this));

		getSupportBuy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (payInstance == null) {
			return;
		}
	}

	public ProgressDialog mpDialog;

	/**
	 * Reuses one ProgressDialog until closeProgressDialog clears the field, after which the next
	 * call creates a new one.
	 */
	void showProcessDialog() {
		if (mpDialog == null)
			mpDialog = new ProgressDialog(activity);
		mpDialog.setTitle("等待");
		mpDialog.setMessage("正在支付...");
		mpDialog.setCancelable(false);
		mpDialog.show();
	}

	public void closeProgressDialog() {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		mpDialog = null;
	}

	public void getSupportBuy() {
		// imsi 1 always marks ydMGSupport, while 2 and 3 mark ltSupport and dxSupport only when
		// the config has not disabled them. An UpdateGame is then built with the activity.
		if (imsi == 1) {
			ydMGSupport = 0;
		} else if (imsi == 2) {
			if (!closeUnicomWo) {
				ltSupport = 0;
			}
		} else if (imsi == 3) {
			if (!closeCT) {
				dxSupport = 0;
			}
		}

		new UpdateGame(activity);
	}

	private void setCmccUseWhatPayInstance() {
		// Only fills an empty slot, so a channel set by initCt189 or initUnionComWO is kept.
		if (payInstance == null && CMCCpayInstance != null) {
			payInstance = CMCCpayInstance;
		}
	}

	/**
	 * Stores into CMCCpayInstance, not payInstance; pay copies it over when getIMSI is 1.
	 */
	public void initCmcc() {
		CMCCpayInstance = CmccPay.getInstance(activity, instance);
	}

	public void initCt189() {
		// Overwrites payInstance; whichever of initCt189 and initUnionComWO runs last decides the
		// channel.
		payInstance = new Ct189Pay(activity, instance);
	}
	
	public void initUnionComWO() {
		payInstance = new UnionComWoPayChannel(activity, instance);
	}

	/**
	 * 是否开启调试日志
	 * @param log
	 */
	public static void setDebug(boolean log) {
		debug = log;
	}

	/**
	 * 是否开启调试日志
	 * @return
	 */
	public static boolean isDebug() {
		return debug;
	}
	//无效果，仅保留接口。
	public static void setCloseAlipay(boolean setCloseAlipay) {
	}
	
	/**
	 * Should be called before pay, which otherwise shows the missing-user-id warning.
	 */
	public static void setUerId(String userId) {
		uid = userId;
		}
}
