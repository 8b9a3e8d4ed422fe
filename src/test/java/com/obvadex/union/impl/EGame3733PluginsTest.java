/*
 * Robolectric tests that drive the splash and SDK plug-ins as the union would, judging them by the
 * "union" log lines the plug-in base writes, the "egsdk" log of pay parameters, toasts, and
 * SdkCore's static state. Each test resets through GameSDKTest.prepare and builds fresh plug-ins
 * and an activity. Work that finishes on DexLoader's worker thread or on the main looper is
 * awaited with awaitUnion, which alternately scans the log and idles the looper.
 */
package com.obvadex.union.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.c3733.sdk.GameSDKTest;
import com.c3733.sdk.core.SdkCore;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EGame3733PluginsTest {
	private EGame3733SplashPlugin splash;
	private EGame3733SDKPlugin plugin;
	private Activity activity;

	@Before
	public void setUp() {
		GameSDKTest.prepare(GameSDKTest.CORE_URL);
		Context app = RuntimeEnvironment.getApplication();
		splash = new EGame3733SplashPlugin(app);
		plugin = new EGame3733SDKPlugin(app);
		// Built after the plug-ins, so the lifecycle callbacks the base registers on construction
		// track it for finishAllActivitys.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static List<String> logs(String tag) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			logs.add(item.msg);
		}
		return logs;
	}

	private static String lastUnion() {
		List<String> logs = logs("union");
		// The newest union line; throws if none has been logged.
		return logs.get(logs.size() - 1);
	}

	/** Runs the main looper until the union logs a line that starts with prefix, as worker threads finish. */
	static String awaitUnion(String prefix) throws InterruptedException {
		// At most 500 rounds with a 10 ms sleep each, about five seconds plus idling time, before
		// failing.
		for (int i = 0; i < 500; i++) {
			for (String line : logs("union")) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			// Idling runs what the worker posted to the main looper, which may be what logs the
			// awaited line.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		throw new AssertionError("union never logged " + prefix);
	}

	private static String submittedRole() {
		RoleInfo role = SdkCore.getRole();
		// Joins five fields with spaces, so one string checks them all; createTime is left out.
		return role.roleId + " " + role.roleName + " " + role.serverId + " " + role.serverName + " " + role.roleLevel;
	}

	private void startGame() throws InterruptedException {
		splash.showSplash(activity);
		awaitUnion("game started");
	}

	@Test
	public void splashStartsTheGameAndRestartsItOnLogout() throws Exception {
		startGame();
		// The splash launched the game's activity.
		assertNotNull(shadowOf(activity).getNextStartedActivity());

		// Logout schedules a restart one second later: at 999 ms the process is alive, at 1000 ms
		// it is killed, and the relaunch intent carries FLAG_ACTIVITY_CLEAR_TOP.
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.logout"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void splashShowsAFailedInitAndStillStartsTheGame() throws Exception {
		// Even when the core fails to load, the splash shows the init error as a toast and the
		// game still starts.
		GameSDKTest.prepare(new File("target/missing.jar").toURI().toString());
		startGame();
		assertEquals("动态库加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOnAFreshStartInitsTheSdkAndNotifiesTheVerifiedUser() throws Exception {
		plugin.login(activity);
		String line = awaitUnion("login success");
		// The union key is the plug-in class's simple name, an underscore and SdkCore's member id.
		assertEquals("login success: EGame3733SDKPlugin_" + SdkCore.getMemId(), line);
		// A logout broadcast after login makes the plug-in restart the game.
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.logout"));
		assertEquals("restart", lastUnion());
	}

	@Test
	public void payHandsTheServerDataWithItsDefaultsToTheCore() throws Exception {
		startGame();
		plugin.pay(activity, new PayInfo("礼包",
				"{\"money\":\"6\",\"productname\":\"钻石\",\"productdesc\":\"60钻石\",\"attach\":\"o1\"}"));
		// Money "6" becomes amount 6.0, and with no role entered yet, roleId and serverId default
		// to 1.
		assertTrue(logs("egsdk").contains("PayParams{roleId=1, amount=6.0, serverId=1, productName=钻石, productDesc=60钻石, attach=o1}"));
		assertEquals("pay failed: 未支付", lastUnion());

		SdkCore.setPaying(true);
		plugin.pay(activity, new PayInfo("礼包", "{}"));
		// With empty JSON, amount defaults to 0.01, name and description to the PayInfo product
		// name, and attach to empty.
		assertTrue(logs("egsdk").contains("PayParams{roleId=1, amount=0.01, serverId=1, productName=礼包, productDesc=礼包, attach=}"));
		assertEquals("pay success", lastUnion());
		plugin.pay(activity, new PayInfo(null, "{}"));
		// A null product name falls back to one fixed default text for both fields.
		assertTrue(logs("egsdk").contains("PayParams{roleId=1, amount=0.01, serverId=1, productName=充值, productDesc=充值, attach=}"));

		plugin.pay(activity, new PayInfo("礼包", "{\"money\":\"six\"}"));
		// Money that is not a number makes pay fail with the plug-in's generic message.
		assertEquals("pay failed: 支付失败.", lastUnion());
		int logged = logs("union").size();
		// Empty pay data is dropped without logging any union line.
		plugin.pay(activity, new PayInfo("礼包", ""));
		assertEquals(logged, logs("union").size());
	}

	@Test
	public void roleInfoReachesTheCoreWithFallbacks() throws Exception {
		startGame();
		plugin.onEnterGame(new com.obvadex.union.api.RoleInfo("12", "", "r7", "", "5"));
		// Empty server and role names fall back to "1"; "12" and "r7" pass through and level "5"
		// becomes 5.
		assertEquals("r7 1 12 1 5", submittedRole());

		plugin.onRoleInfoChange(new com.obvadex.union.api.RoleInfo("12", "一区", "", "勇者", ""));
		// Empty roleId and level keep the earlier r7 and 5 rather than taking defaults.
		assertEquals("r7 勇者 12 一区 5", submittedRole());
	}

	@Test
	public void logoutEndsTheSessionAndClearsTheUser() throws Exception {
		startGame();
		plugin.login(activity);
		awaitUnion("login success");
		plugin.logout(activity);
		assertNull(SdkCore.getMemId());
		// Logout clears SdkCore's member id and sets the union's current user to null.
		assertEquals("current user: null", lastUnion());
	}

	@Test
	public void exitFinishesTheActivitiesBeforeTheGameAndKillsTheProcess() throws Exception {
		startGame();
		// A one-element array lets the anonymous listener record a value; it must see the activity
		// already finishing, so finishAllActivitys ran before onSdkExit.
		final boolean[] finishedFirst = new boolean[1];
		plugin.exit(activity, null, new OnExitListener() {
			@Override
			public void onSdkExit() {
				finishedFirst[0] = activity.isFinishing();
			}
		});
		assertTrue(finishedFirst[0]);
		// The process is killed as well.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
