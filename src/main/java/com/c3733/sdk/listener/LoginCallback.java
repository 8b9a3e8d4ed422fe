package com.c3733.sdk.listener;

/**
 * 登陆成功返回的账号信息
 */
public class LoginCallback {
	/** 用户ID */
	public String mem_id;
	/** 用于服务端校验的登陆令牌 */
	public String user_token;
}
