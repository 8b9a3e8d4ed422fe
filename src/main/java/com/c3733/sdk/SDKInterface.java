/*
 * Outcomes reach the game through the listener given to login, pay or exit, or through broadcasts
 * for init, so every method here returns nothing except extend.
 */
package com.c3733.sdk;

import android.app.Activity;

import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

/**
 * SDK核心接口，由运行时加载的核心库实现，GameSDK把各项调用转交给它
 */
public interface SDKInterface {

	/**
	 * 初始化核心，结果以 "action.init.success" 或 "action.init.failure" 广播通知
	 */
	void init();

	/**
	 * 初始化成功的广播到达后调用
	 */
	void onInitComplete();

	void login(Activity activity, OnLoginListener listener);

	void logout();

	void pay(Activity activity, PayParams params, OnPaymentListener listener);

	void submitRoleInfo(RoleInfo params);

	void exit(Activity activity, OnExitListener listener);

	/**
	 * Open-ended call: the core interprets the name and arguments and chooses what to return.
	 */
	Object extend(String name, Object... objs);
}
