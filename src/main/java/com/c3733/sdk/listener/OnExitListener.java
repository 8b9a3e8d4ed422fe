package com.c3733.sdk.listener;

/**
 * 退出SDK游戏接口回调
 */
public interface OnExitListener {

	/** 确认退出游戏 */
	void onExit();

	/** 取消退出，回到游戏 */
	void onBackGame();
}
