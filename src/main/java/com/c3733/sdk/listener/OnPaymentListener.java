/*
 * Reports a payment's end: details, an error message, or cancellation.
 */
package com.c3733.sdk.listener;

/**
 * 充值操作回调接口
 */
public interface OnPaymentListener {

	void paySuccess(PaymentInfo param);

	void payError(String errorMsg);

	void payCancel();
}
