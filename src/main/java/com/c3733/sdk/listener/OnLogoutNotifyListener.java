/*
 * Called when the SDK announces that the user has logged out.
 */
package com.c3733.sdk.listener;

/**
 * 退出登录回调接口
 */
public interface OnLogoutNotifyListener {

	void onLogout();
}
