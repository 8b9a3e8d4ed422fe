package com.obvadex.union.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the union SDK, the host that loads the plug-ins.
 * The base of a splash plug-in, which shows first and then starts the game.
 */
public abstract class AbsSplashPlugin {
	protected Context mContext;

	public AbsSplashPlugin(Context context) {
		mContext = context;
		AbsSdkPlugin.attach(context);
	}

	public abstract void showSplash(Activity activity);

	/**
	 * Starts the game's launcher activity on the main thread.
	 */
	protected void startGameLaunchActivity(final Activity activity) {
		AbsSdkPlugin.runOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = mContext.getPackageManager()
						.getLaunchIntentForPackage(mContext.getPackageName());
				activity.startActivity(intent);
				AbsSdkPlugin.log("game started");
			}
		}, 0L);
	}
}
