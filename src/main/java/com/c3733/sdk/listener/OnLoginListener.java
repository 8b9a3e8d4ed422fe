/*
 * Reports a login's end: account data, an error message, or cancellation.
 */
package com.c3733.sdk.listener;

/**
 * 账号登陆结果回调接口
 */
public interface OnLoginListener {

	void loginSuccess(LoginCallback callbackInfo);

	void loginError(String errorMsg);

	void loginCancel();
}
