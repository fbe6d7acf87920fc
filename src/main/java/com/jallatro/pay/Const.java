/*
 * A serializable holder of billing settings: game id and name, per-method disable switches, a
 * debug switch, a signing key and two code tables keyed by price. Fields are public and read
 * directly by the getters. Both code lookups share findCode, which prefers a price-and-type key
 * and falls back to the bare price, so one table can hold a default code plus per-type overrides.
 */
package com.jallatro.pay;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 计费配置，由 assets/xo.const.bin2 反序列化得到（见 Payment.initConfig）
 */
public class Const implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** 游戏id */
	public String GameId;
	/** 游戏名称 */
	public String gameName;

	/** 是否禁用各计费方式 */
	public boolean closeMM;
	public boolean closeCmcc;
	public boolean closeCT189;
	public boolean closeUnicomWo;
	public boolean closeAlipay;
	public boolean closeWeiXin;
	/** 是否开启调试日志 */
	public boolean debug;

	/** 移动计费签名用的 app key */
	public String cmccPayAppKey;
	/** 移动计费代码表：键为金额（分），或 金额_codeType */
	public HashMap<String, String> cmccProductCodes = new HashMap<String, String>();
	/** 电信计费代码表：键同上 */
	public HashMap<String, String> ct189ProductCodes = new HashMap<String, String>();

	public String getGameName() {
		return gameName;
	}

	public boolean isCloseMM() {
		return closeMM;
	}

	public boolean isCloseCmcc() {
		return closeCmcc;
	}

	public boolean isCloseCT189() {
		return closeCT189;
	}

	public boolean isCloseUnicomWo() {
		return closeUnicomWo;
	}

	public boolean isCloseAlipay() {
		return closeAlipay;
	}

	public boolean isCloseWeiXin() {
		return closeWeiXin;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getCmccPayAppKey() {
		return cmccPayAppKey;
	}

	/**
	 * @return 移动计费代码，没有时为 null
	 */
	public String getCmccProductCode(int rmb, String codeType) {
		return findCode(cmccProductCodes, rmb, codeType);
	}

	/**
	 * @return 电信计费代码，没有时为 null
	 */
	public String getCT189ProductCode(int rmb, String codeType) {
		return findCode(ct189ProductCodes, rmb, codeType);
	}

	/**
	 * codeType 非空时先查 "金额_codeType"，再查 "金额"
	 */
	private static String findCode(HashMap<String, String> codes, int rmb, String codeType) {
		// Deserialization does not run field initializers, so a table absent from the serialized
		// data arrives here as null.
		if (codes == null) {
			return null;
		}
		if (codeType != null && codeType.length() > 0) {
			// Example: rmb 600 with codeType "vip" looks up "600_vip" first and, if that is
			// absent, "600"; a null or empty codeType goes straight to "600".
			String code = codes.get(rmb + "_" + codeType);
			if (code != null) {
				return code;
			}
		}
		return codes.get(String.valueOf(rmb));
	}
}
