/*
 * Robolectric tests that drive GameSDK against the SdkCore class loaded from a jar reached through
 * a file URL, recording each callback as a string in a blocking queue. Every test starts from
 * prepare, which resets GameSDK's package-level state and SdkCore's static pay flag, then sets the
 * manifest meta-data and a launcher activity. The loaded core and the SdkCore imported here share
 * static state, because the core's loader asks its parent first. Events that come from DexLoader's
 * worker thread are awaited with next(); synchronous answers are read with a plain poll().
 */
package com.c3733.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.c3733.sdk.core.SdkCore;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.SdkEnvironment;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {
	/** The stand-in core's jar, which the build puts under target/, as the update server's file. */
	public static final String CORE_URL = new File("target/core.jar").toURI().toString();

	/**
	 * Callbacks add from whatever thread they run on, hence a thread-safe queue; add never blocks
	 * on this unbounded queue.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final Recorder recorder = new Recorder();
	/**
	 * One singleton across all tests, which is why prepare has to reset it.
	 */
	private final GameSDK sdk = GameSDK.defaultSDK();
	private Activity activity;

	/**
	 * Drops the core that the SDK keeps from an earlier test, points the game's update URL at the
	 * given URL and gives the game a launcher activity.
	 */
	public static void prepare(String updateUrl) {
		GameSDK sdk = GameSDK.defaultSDK();
		sdk.initialized = false;
		sdk.coreApi = null;
		// SdkCore's flags are static and outlive a test, so pay goes back to answering unpaid.
		SdkCore.setPaying(false);
		Application app = RuntimeEnvironment.getApplication();
		// Edits the package record Robolectric serves, which is where SdkEnvironment.init finds
		// this meta-data and AppUtil.hasPermission finds requestedPermissions.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString(SdkEnvironment.UPDATE_URL, updateUrl);
		// Lets getLaunchIntentForPackage find an activity; the plug-in base's restartApp calls
		// addFlags on that intent, which would throw if it were null.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = app.getPackageName();
		launcher.activityInfo.name = "GameActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
	}

	@Before
	public void setUp() {
		prepare(CORE_URL);
		// A fresh activity for each test, taken through its full start-up lifecycle.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String next() throws InterruptedException {
		// Returns null after five seconds, so a missing event fails the assertion it feeds instead
		// of hanging the test.
		return events.poll(5, TimeUnit.SECONDS);
	}

	private void initCore() throws InterruptedException {
		sdk.init(activity, recorder);
		// init's success arrives from DexLoader's worker thread once the download ends, so this
		// waits rather than polling.
		assertEquals("initSuccess", next());
	}

	private File libsFile(String name) {
		return new File(DexLoader.getLibsDir(activity), name);
	}

	@Test
	public void initDownloadsAndLoadsTheCore() throws Exception {
		// The first init downloads update.jar and promotes it, leaving only core.jar behind.
		initCore();
		assertTrue(libsFile("core.jar").exists());
		assertFalse(libsFile("update.jar").exists());

		// A second init answers at once, read with poll and no wait, since a core is already
		// loaded.
		sdk.init(activity, recorder);
		assertEquals("initSuccess", events.poll());
	}

	@Test
	public void initFailsWithNoCoreOrWithoutRecordAudio() throws Exception {
		// An update URL naming no file makes the download fail and its partial file be deleted, so
		// with no core.jar the load fails with this message.
		prepare(new File("target/missing.jar").toURI().toString());
		sdk.init(activity, recorder);
		assertEquals("initFailure:动态库加载失败", next());
		assertFalse(libsFile("core.jar").exists());
		assertFalse(libsFile("update.jar").exists());

		// The manifest now requests only INTERNET, so the next init is refused synchronously for
		// lacking RECORD_AUDIO.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.requestedPermissions = new String[] {"android.permission.INTERNET"};
		// A second activity and listener show which ones the refused call keeps.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.init(other, new Recorder());
		assertEquals("initFailure:请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限", events.poll());
		// Both Recorders write to the same queue; these asserts show a refused init leaves the
		// activity and listener from the first call in place.
		assertSame(activity, sdk.getActivityContext());
		assertSame(recorder, sdk.initListener);
	}

	@Test
	public void loginBeforeTheCoreIsReplayedOnInit() throws Exception {
		// The update broadcast waits for this lock, so the login comes before the core.
		synchronized (LightBroadcastManager.getInstance()) {
			// Inside the lock, the worker's "action.update.done" broadcast blocks, so login is
			// called while no core is loaded and nothing is reported yet.
			sdk.init(activity, recorder);
			sdk.login(activity, recorder);
			assertTrue(events.isEmpty());
		}
		// Once the lock is released, the held login runs against the new core right after
		// initSuccess, and its member id matches SdkCore's.
		assertEquals("initSuccess", next());
		String login = next();
		assertEquals("loginSuccess:" + SdkCore.getMemId(), login);
	}

	@Test
	public void payNeedsTheCoreWhichAnswersUnpaid() throws Exception {
		sdk.pay(activity, "r1", 6, "s1", "钻石", "60钻石", "o1", recorder);
		// Before any init there is no core, so pay is refused at once.
		assertEquals("payError:SDK尚未初始化完成", events.poll());
		initCore();
		sdk.pay(activity, "r1", 6, "s1", "钻石", "60钻石", "o1", recorder);
		// SdkCore answers unpaid because prepare cleared its paying flag.
		assertEquals("payError:未支付", events.poll());
	}

	@Test
	public void submitRoleInfoReachesTheCoreAndRefusesNull() throws Exception {
		initCore();
		RoleInfo role = new RoleInfo("r1", "勇者", "s1", "一区", 3, 1L);
		sdk.submitRoleInfo(role);
		// assertSame shows the caller's object reaches the core uncopied.
		assertSame(role, SdkCore.getRole());

		sdk.submitRoleInfo(null);
		// A null role is refused with a toast posted to the main looper, so the looper is idled
		// before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("游戏角色信息不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitWithoutCoreKillsTheProcessAndWithCoreAsksIt() throws Exception {
		sdk.exit(activity, recorder);
		// With no core, exit reports onExit, finishes the activity and kills the process, all
		// before returning.
		assertEquals("onExit", events.poll());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Robolectric only records the kill, so the record is cleared before the second half.
		ShadowProcess.clearKilledProcesses();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		initCore();
		sdk.exit(other, recorder);
		// With a core, exit is left to SdkCore, which only calls onExit; the new activity stays
		// open and the process is not killed.
		assertEquals("onExit", events.poll());
		assertFalse(other.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void extendNeedsTheCore() throws Exception {
		// Without a core, extend returns null.
		assertNull(sdk.extend("level", 3));
		initCore();
		// SdkCore joins the name with Arrays.toString of the arguments: "level" and 3 give
		// "level[3]".
		assertEquals("level[3]", sdk.extend("level", 3));
	}

	@Test
	public void broadcastsReachTheListeners() throws Exception {
		initCore();
		sdk.registerOnLogoutNotifyListener(recorder);
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.logout"));
		// The logout broadcast reaches the listener on this thread, so poll finds it at once.
		assertEquals("onLogout", events.poll());

		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.failure").putExtra("msg", "维护中"));
		// A failure broadcast still reaches the init listener after success; its "msg" extra is
		// used, and without one SDKUtil's default text.
		assertEquals("initFailure:维护中", events.poll());
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.failure"));
		assertEquals("initFailure:初始化失败", events.poll());
	}

	/** Records each callback as one event. */
	private class Recorder implements OnInitListener, OnLoginListener, OnPaymentListener,
			OnExitListener, OnLogoutNotifyListener {
		/**
		 * Each callback adds one string in kind:detail form, which the tests compare whole.
		 */
		public void initSuccess() { events.add("initSuccess"); }
		public void initFailure(String errorMsg) { events.add("initFailure:" + errorMsg); }
		/**
		 * Only mem_id is kept, so login checks compare it with SdkCore.getMemId().
		 */
		public void loginSuccess(LoginCallback info) { events.add("loginSuccess:" + info.mem_id); }
		public void loginError(String errorMsg) { events.add("loginError:" + errorMsg); }
		public void loginCancel() { events.add("loginCancel"); }
		public void paySuccess(PaymentInfo info) { events.add("paySuccess:" + info.msg); }
		public void payError(String errorMsg) { events.add("payError:" + errorMsg); }
		public void payCancel() { events.add("payCancel"); }
		public void onExit() { events.add("onExit"); }
		public void onBackGame() { events.add("onBackGame"); }
		public void onLogout() { events.add("onLogout"); }
	}
}
