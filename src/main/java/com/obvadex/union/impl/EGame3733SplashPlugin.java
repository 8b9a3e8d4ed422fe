/*
 * Starts GameSDK init while the splash shows and opens the game's launch activity whether init
 * succeeds or fails, showing the error message on failure. It also registers a logout listener
 * that waits one second, then relaunches the app with FLAG_ACTIVITY_CLEAR_TOP, finishes all
 * activities and kills the process.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.link.AbsSplashPlugin;

/**
 * Splash plugin
 *
 */
public class EGame3733SplashPlugin extends AbsSplashPlugin {

	public EGame3733SplashPlugin(Context context) {
		super(context);
	}
	@Override
	public void showSplash(final Activity activity) {
		//init sdk
		GameSDK.defaultSDK().init(activity, new OnInitListener() {
			@Override
			public void initSuccess() {
				// Called either from the init-success broadcast or at once on a repeat init, so
				// launch waits for one of these.
				startGameLaunchActivity(activity);
			}
			
			@Override
			public void initFailure(String errorMsg) {
				AbsSdkPlugin.showMsg(errorMsg);
				startGameLaunchActivity(activity);
			}
		});
		// GameSDK keeps one logout listener, so a later doInitSDK in the SDK plugin replaces this
		// one.
		GameSDK.defaultSDK().registerOnLogoutNotifyListener(new OnLogoutNotifyListener() {
			@Override
			public void onLogout() {
				// 用户点击注销后回调
				// 重新启动应用，重新走登录流程
				AbsSdkPlugin.runOnUiThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// Started from the activity given to showSplash, before every activity is
						// finished and the process is killed.
						Intent intent =mContext.getPackageManager()
								.getLaunchIntentForPackage(mContext.getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						AbsSdkPlugin.finishAllActivitys();
						AbsSdkPlugin.killProcess();
					}
				},1000L);
			}
		});
	}
	
}
