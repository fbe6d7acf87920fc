/*
 * Reads the package's signatures through PackageManager and hashes the bytes of the first one with
 * PubUtils.md5Hex.
 */
package com.jallatro.pay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 应用签名的 MD5
 */
public class CheckMd5 {
	/**
	 * @return 第一个签名的 MD5（小写十六进制），取不到时为 ""
	 */
	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// The empty result is used both here and on any exception, so callers see the same
			// value for no signature and for a failed lookup.
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			return PubUtils.md5Hex(signatures[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
