/*
 * Posts a short toast to the main looper so any thread may call it, using GameSDK's context as it
 * stands when the post runs.
 */
package com.c3733.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.c3733.sdk.GameSDK;

/**
 * 在主线程显示提示
 */
public final class ToastUtil {

	private ToastUtil() {}

	public static void showShortToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameSDK.defaultSDK().getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
