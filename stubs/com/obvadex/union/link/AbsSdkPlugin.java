package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the union SDK, the host that loads the plug-ins.
 * The base of an SDK plug-in: what the union would tell the game is one log line under tag
 * "union", and tokenVerify stands in for the union's server.
 */
public abstract class AbsSdkPlugin {
	private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();
	private static Application application;

	protected Context mContext;

	public AbsSdkPlugin(Context context) {
		mContext = context;
		attach(context);
	}

	/**
	 * Keeps the application, and from then on tracks its activities for finishAllActivitys.
	 */
	static synchronized void attach(Context context) {
		Application app = (Application) context.getApplicationContext();
		if (app == application) {
			return;
		}
		application = app;
		ACTIVITIES.clear();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				ACTIVITIES.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				ACTIVITIES.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		});
	}

	static void log(String msg) {
		Log.i("union", msg);
	}

	public abstract void onApplicationCreate(Application application);

	public abstract void login(Activity activity);

	public void logout(Activity activity) {
		log("logout");
	}

	public abstract void pay(Activity activity, PayInfo payInfo);

	public abstract void onEnterGame(RoleInfo roleInfo);

	public abstract void onRoleInfoChange(RoleInfo roleInfo);

	public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

	protected void notifyLoginSuccess(UserInfo user) {
		log("login success: " + user.userId);
	}

	protected void notifyLoginFailed(String msg) {
		log("login failed: " + msg);
	}

	protected void notifyPaySuccess() {
		log("pay success");
	}

	protected void notifyPayFailed(String msg) {
		log("pay failed: " + msg);
	}

	protected void notifyPayCancel() {
		log("pay cancel");
	}

	protected void setCurrentUser(UserInfo user) {
		log("current user: " + (user == null ? null : user.userId));
	}

	/**
	 * @return the union's key for a user of this plug-in's SDK
	 */
	protected String createUniqueKey(String sdkUserId) {
		return getClass().getSimpleName() + "_" + sdkUserId;
	}

	/**
	 * Stands in for the union server's check of the SDK's login: a non-empty user_token passes.
	 */
	protected TokenVerifyResponse tokenVerify(Context context, String userId,
			Hashtable<String, Object> params) {
		Object token = params.get("user_token");
		return new TokenVerifyResponse(userId,
				token == null || TextUtils.isEmpty(token.toString()) ? "登录令牌无效" : null);
	}

	protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
		return new UserInfo(response.userId);
	}

	public static void showMsg(final String msg) {
		runOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
			}
		}, 0L);
	}

	protected void runOnUiThread(Runnable runnable) {
		runOnUiThreadDelayed(runnable, 0L);
	}

	public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	/**
	 * Starts the game anew from its launcher activity, in a new process.
	 */
	protected void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		log("restart");
		finishAllActivitys();
		killProcess();
	}

	public static synchronized void finishAllActivitys() {
		for (Activity activity : new ArrayList<Activity>(ACTIVITIES)) {
			activity.finish();
		}
	}

	public static void killProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The union server's answer to tokenVerify.
	 */
	public static class TokenVerifyResponse {
		final String userId;
		private final String respMsg;

		TokenVerifyResponse(String userId, String respMsg) {
			this.userId = userId;
			this.respMsg = respMsg;
		}

		public boolean isSuccess() {
			return respMsg == null;
		}

		public String getRespMsg() {
			return respMsg;
		}
	}
}
