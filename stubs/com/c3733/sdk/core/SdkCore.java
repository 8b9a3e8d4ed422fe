package com.c3733.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.c3733.sdk.SDKInterface;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.LightBroadcastManager;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the SDK core that DexLoader downloads and loads, the SDK's sign-in and billing
 * service; not rebuilt here. Guests sign in at once, and pay answers unpaid unless a test's own
 * call to setPaying says otherwise.
 */
public final class SdkCore implements SDKInterface {
	private static boolean paying;
	private static RoleInfo role;
	private static String memId;

	/** For tests only: whether pay succeeds. */
	public static void setPaying(boolean paying) {
		SdkCore.paying = paying;
	}

	/** @return the role last submitted */
	public static RoleInfo getRole() {
		return role;
	}

	/** @return the signed-in guest, or null once logged out */
	public static String getMemId() {
		return memId;
	}

	@Override
	public void init() {
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.success"));
	}

	@Override
	public void onInitComplete() {}

	@Override
	public void login(Activity activity, OnLoginListener listener) {
		LoginCallback callback = new LoginCallback();
		callback.user_token = UUID.randomUUID().toString();
		callback.mem_id = memId = "guest" + callback.user_token.substring(0, 8);
		listener.loginSuccess(callback);
	}

	@Override
	public void logout() {
		memId = null;
	}

	@Override
	public void pay(Activity activity, PayParams params, OnPaymentListener listener) {
		if (!paying) {
			listener.payError("未支付");
			return;
		}
		PaymentInfo info = new PaymentInfo();
		info.msg = params.productName + " " + params.amount;
		listener.paySuccess(info);
	}

	@Override
	public void submitRoleInfo(RoleInfo params) {
		role = params;
	}

	@Override
	public void exit(Activity activity, OnExitListener listener) {
		listener.onExit();
	}

	@Override
	public Object extend(String name, Object... objs) {
		return name + Arrays.toString(objs);
	}
}
