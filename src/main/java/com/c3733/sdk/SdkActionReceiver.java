/*
 * Handles the four broadcasts registered by GameSDK.init by changing that GameSDK's
 * package-private state. Init success marks it initialized, informs the core and the init
 * listener, and replays any queued login. Init failure forwards the extracted message, update-done
 * triggers core loading, and logout notifies the registered logout listener.
 */
package com.c3733.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.c3733.sdk.utils.SDKUtil;

final class SdkActionReceiver extends BroadcastReceiver {
	private GameSDK gameSdk;

	SdkActionReceiver(GameSDK gameSdk) {
		this.gameSdk = gameSdk;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("action.init.success".equals(action)) {
			gameSdk.initialized = true;
			if (gameSdk.coreApi != null) {
				try {
					gameSdk.coreApi.onInitComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (gameSdk.initListener != null) {
				gameSdk.initListener.initSuccess();
			}

			// Replays login with the activity context and listener saved by the earlier login
			// call; the flag is cleared after login returns.
			if (gameSdk.loginPending) {
				gameSdk.login((Activity)gameSdk.activityContext, gameSdk.loginListener);
				gameSdk.loginPending = false;
			}
		} else if ("action.init.failure".equals(action)) {
			String msg = SDKUtil.getInitFailureMessage(intent.getExtras());
			Log.i("sdkcore", "init failure:" + msg);
			if (gameSdk.initListener != null) {
				gameSdk.initListener.initFailure(msg);
			}
		} else if ("action.update.done".equals(action)) { // 更新完成，开始加载引擎并初始化
			gameSdk.loadCoreAndInit();
		} else if ("action.logout".equals(action)) {
			if (gameSdk.logoutNotifyListener != null) {
				gameSdk.logoutNotifyListener.onLogout();
			}
		}
	}

}
