/*
 * Singleton front door that game code calls to initialize, log in, pay, submit role info, exit and
 * make extension calls. Each call is forwarded to an SDKInterface that DexLoader loads at runtime.
 * Most calls do nothing, or report an error, while that interface is null. init registers
 * SdkActionReceiver on LightBroadcastManager. That receiver later loads the core and marks the SDK
 * initialized, and it reads and writes the package-private fields here. A login made before the
 * core exists is queued and replayed after the init-success broadcast.
 */
package com.c3733.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.c3733.sdk.entity.MetaData;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.AppUtil;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.SdkEnvironment;
import com.c3733.sdk.utils.ToastUtil;

import java.io.File;

/**
 * SDK核心类
 * 
 */
public final class GameSDK {
	/**
	 * Created lazily by the synchronized defaultSDK, so all callers share one instance and its
	 * state.
	 */
	private static GameSDK instance = null;

	private MetaData metaData;

	/**
	 * One receiver per GameSDK; every init call that passes the initialized check registers this
	 * same object again.
	 */
	private BroadcastReceiver actionReceiver = new SdkActionReceiver(this);
	private Context appContext;
	/** 当前等待登陆的activity执行上下文 */
	Context activityContext;
	/**
	 * Stored only when login is called before the core is loaded; SdkActionReceiver hands it back
	 * to login after init succeeds.
	 */
	OnLoginListener loginListener;
	OnInitListener initListener;
	// 是否等待登陆操作
	boolean loginPending;
	/**
	 * Set true only by SdkActionReceiver on the init-success broadcast, never inside init.
	 */
	boolean initialized = false;

	/**
	 * Null until loadCoreAndInit loads it; each full init resets it to null, and every public call
	 * checks it before forwarding.
	 */
	SDKInterface coreApi = null;
	OnLogoutNotifyListener logoutNotifyListener;

	
	/**
	 * Needs appContext, so init must run first. On a failed load, update.jar and core.jar are
	 * deleted from the libs directory and the dex cache is cleared, so those files are not loaded
	 * again; then initListener is told. If an exception comes from the core's init(), initListener
	 * is also told. Success is not reported here; it arrives later through the init-success
	 * broadcast.
	 */
	final void loadCoreAndInit() {
		coreApi = DexLoader.getInstance().initCore().loadCoreApi(appContext);
		if (coreApi == null) {
			// 加载失败，删除已下载的库文件
			File updateJar = new File(DexLoader.getLibsDir(appContext) + File.separator + "update.jar");
			File coreJar = new File(DexLoader.getLibsDir(appContext) + File.separator + "core.jar");
			if (updateJar.exists()) {
				updateJar.delete();
			}
			if (coreJar.exists()) {
				coreJar.delete();
			}
			AppUtil.clearDexCache(appContext);
			initFail();
		} else {
			try {
				coreApi.init();
			} catch (Exception e) {
				e.printStackTrace();
				initFail();
			}
		}
	}

	/**
	 * Reports a fixed message, and does nothing when no init listener is set.
	 */
	private void initFail() {
		if (initListener != null) {
			initListener.initFailure("动态库加载失败");
		}
	}

	private GameSDK() {}

	public static synchronized GameSDK defaultSDK() {
		if (instance == null) {
			instance = new GameSDK();
		}
		return instance;
	}

	/**
	 * 初始化sdk
	 * 
	 * @param context
	 *            当前Activity执行环境
	 * @param listener
	 *            初始化SDK回调接口
	 */
	public final void init(Activity context, OnInitListener listener) {
		// A repeat call either retries loading a null core or reports success to the new listener
		// at once. The new listener is not stored, so a failed retry is reported to the earlier
		// listener.
		if (initialized) {
			if (coreApi == null) {
				loadCoreAndInit();
			} else {
				if (listener != null) {
					listener.initSuccess();
				}
			}
			return;
		}

		// Stops before anything is stored or registered when AppUtil says RECORD_AUDIO is not
		// granted.
		if (!AppUtil.hasPermission(context, "android.permission.RECORD_AUDIO")) {
			if (listener != null) {
				listener.initFailure("请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限");
			}
			return;
		}
		
		activityContext = context;
		appContext = context.getApplicationContext();
		this.initListener = listener;
		// Any queued login and any earlier core are dropped on a full re-init.
		loginPending = false;
		coreApi = null;

		SdkEnvironment.getInstance().init(appContext);
		
		// 注册广播
		LightBroadcastManager.getInstance().init(context);
		// These are the four actions SdkActionReceiver handles.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.update.done");
		intentFilter.addAction("action.init.success");
		intentFilter.addAction("action.init.failure");
		intentFilter.addAction("action.logout");
		LightBroadcastManager.getInstance().registerReceiver(actionReceiver,
				intentFilter);
		
		AppUtil.clearDexCache(context);

		// The update check starts only when AppUtil allows it; the core itself is loaded later, on
		// the update-done broadcast.
		if (AppUtil.canCheckUpdate(context)) {
			DexLoader.getInstance().init(context).checkSDKUpdate(context);
		}
	}

	/**
	 * 账号登陆
	 * 
	 * @param context
	 *            当前Activity Activity执行环境
	 * @param listener
	 *            账号登陆结果回调接口
	 */
	public final void login(Activity context, OnLoginListener listener) {
		// The activity is saved first so that a queued login can be replayed with it. A second
		// early call replaces the queued listener. Exceptions from the core become loginError.
		activityContext = context;
		if (coreApi == null) {
			loginPending = true;
			loginListener = listener;
			return;
		}

		try {
			coreApi.login(context, listener);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.loginError("动态库加载失败");
			}
		}
	}

	/**
	 * 注销登陆
	 */
	public final void logout() {
		// Does nothing before the core loads, and swallows exceptions from the core.
		if (coreApi == null)
			return;

		try {
			coreApi.logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通用充值接口
	 * 
	 * @param context
	 *            当前Activity Activity执行环境
	 * @param params
	 *            支付请求参数
	 * @param listener
	 *            充值操作回调接口
	 */
	public final void pay(Activity context, PayParams params,
			OnPaymentListener listener) {
		// An unloaded core is reported to the listener as payError, and nothing is forwarded.
		if (coreApi == null && listener != null) {
			listener.payError("SDK尚未初始化完成");
			return;
		}

		try {
			coreApi.pay(context, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.payError("动态库加载失败");
			}
		}
	}

	/**
	 * 通用充值接口
	 * 
	 * @param context
	 *            当前Activity Activity执行环境
	 * @param roleId
	 *            玩家角色ID
	 * @param productName
	 *            充值的产品名称
	 * @param productDesc
	 *            充值的产品描述
	 * @param amount
	 *            充值金额
	 * @param server
	 *            游戏服务区
	 * @param attach
	 *            游戏CP方自定义参数
	 * @param listener
	 *            充值操作回调接口
	 */
	public final void pay(Activity context, String roleId,
			double amount, String server, String productName,
			String productDesc, String attach, OnPaymentListener listener) {
		// PayParams takes roleId, amount, server, name, description and attach, in that order.
		pay(context, new PayParams(roleId, amount, server,
				productName, productDesc, attach), listener);

	}

	/**
	 * 上传用户游戏角色信息
	 * 
	 * @param params
	 *            游戏角色信息
	 */
	public final void submitRoleInfo(RoleInfo params) {
		// Dropped silently before the core loads; a null params only shows a toast.
		if (coreApi == null)
			return;

		if (params != null) {
			try {
				coreApi.submitRoleInfo(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShortToast("游戏角色信息不能为空");
		}
	}

	/**
	 * 退出游戏
	 * 
	 * @param activity
	 *            当前Activity执行环境
	 * @param listener
	 *            退出SDK游戏接口回调
	 */
	public final void exit(Activity activity, OnExitListener listener) {
		// With no core, or when the core's exit throws, onExit is called and the activity
		// finished; the process is killed only if the activity was not already finishing.
		if (coreApi == null) {
			if (listener != null) {
				listener.onExit();
			}
			if (!activity.isFinishing()) {
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return;
		}
		try {
			coreApi.exit(activity, listener);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onExit();
			}
			if (!activity.isFinishing()) {
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Null until init has passed the permission check.
	 */
	public final Context getContext() {
		return this.appContext;
	}

	public final Context getActivityContext() {
		return this.activityContext;
	}

	/**
	 * 获取MetaData
	 * 
	 * @return
	 */
	public final MetaData getMetaData() {
		return metaData;
	}

	public final void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	/**
	 * 扩展接口
	 * 
	 * @param name
	 *            调用主控key
	 * @param objs
	 *            参数数组
	 * @return 返回值
	 */
	public final Object extend(String name, Object... objs) {
		// Returns null both before the core loads and when the core throws.
		if (coreApi == null)
			return null;

		try {
			return coreApi.extend(name, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注册退出登录监听
	 * 
	 * @param listener
	 *            退出登录回调接口
	 */
	public final void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener) {
		// Only one listener is kept, so a later registration replaces the earlier one.
		logoutNotifyListener = listener;
	}

}
