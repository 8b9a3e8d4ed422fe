/*
 * Receives the outcome of an SDK init, with a message on failure.
 */
package com.c3733.sdk.listener;

/**
 * 初始化SDK回调接口
 */
public interface OnInitListener {

	void initSuccess();

	void initFailure(String errorMsg);
}
