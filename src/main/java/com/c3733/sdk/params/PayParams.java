/*
 * Holds one payment request for SDKInterface.pay; the constructor stores every value as given, and
 * the fields stay public.
 */
package com.c3733.sdk.params;

/**
 * 支付请求参数
 */
public class PayParams {
	public String roleId;
	public double amount;
	public String serverId;
	public String productName;
	public String productDesc;
	/** 游戏CP方自定义参数 */
	public String attach;

	public PayParams(String roleId, double amount, String serverId,
			String productName, String productDesc, String attach) {
		this.roleId = roleId;
		this.amount = amount;
		this.serverId = serverId;
		this.productName = productName;
		this.productDesc = productDesc;
		this.attach = attach;
	}

	@Override
	public String toString() {
		// Doubles print in Java's form, so an amount of 6 shows as amount=6.0.
		return "PayParams{roleId=" + roleId + ", amount=" + amount + ", serverId=" + serverId
				+ ", productName=" + productName + ", productDesc=" + productDesc
				+ ", attach=" + attach + "}";
	}
}
