/*
 * Builds the message handed on from an "action.init.failure" broadcast's extras.
 */
package com.c3733.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * SDK工具
 */
public final class SDKUtil {

	private SDKUtil() {}

	/**
	 * @return "action.init.failure"广播的"msg"，缺少时为默认提示
	 */
	public static String getInitFailureMessage(Bundle extras) {
		String msg = extras == null ? null : extras.getString("msg");
		// An empty "msg" counts as missing.
		return TextUtils.isEmpty(msg) ? "初始化失败" : msg;
	}
}
