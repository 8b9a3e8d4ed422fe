/*
 * Runs one session end to end, with splash, login, entering and updating a role, a paid order,
 * logout and exit, while Robolectric's log streams to standard output; nothing is asserted.
 */
package com.obvadex.union.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.c3733.sdk.GameSDKTest;
import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the union SDK's and the game's part with the two plug-ins, printing the log as it goes:
 * {@code mvn -B test -Dtest=UnionHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionHostExample {

	@Test
	public void run() throws Exception {
		// Set before anything logs, so every line, the union's included, is printed.
		ShadowLog.stream = System.out;
		GameSDKTest.prepare(GameSDKTest.CORE_URL);
		Context app = RuntimeEnvironment.getApplication();
		EGame3733SplashPlugin splash = new EGame3733SplashPlugin(app);
		EGame3733SDKPlugin plugin = new EGame3733SDKPlugin(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		splash.showSplash(activity);
		// Both the start and the login finish off the calling thread, so each is awaited through
		// the log before the next step.
		EGame3733PluginsTest.awaitUnion("game started");
		plugin.login(activity);
		EGame3733PluginsTest.awaitUnion("login success");
		plugin.onEnterGame(new RoleInfo("3", "三区", "r1001", "剑客", "12"));
		plugin.onRoleInfoChange(new RoleInfo("3", "三区", "r1001", "剑圣", "13"));
		// prepare cleared SdkCore's paying flag, so this order is logged as failed.
		plugin.pay(activity, new PayInfo("礼包",
				"{\"money\":\"30\",\"productname\":\"月卡\",\"productdesc\":\"30天月卡\",\"attach\":\"order-88\"}"));
		plugin.logout(activity);
		plugin.exit(activity, null, new OnExitListener() {
			@Override
			public void onSdkExit() {
				System.out.println("game: onSdkExit");
			}
		});
		// Runs what the plug-ins posted to the main looper, such as toasts, before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
