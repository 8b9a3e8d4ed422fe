/*
 * Adapts GameSDK to AbsSdkPlugin. The first login starts GameSDK init, and the login continues
 * once init succeeds. The member id and token that come back are verified on a background thread
 * before the user is reported as logged in. Payment turns server-supplied JSON into PayParams,
 * taking role and server ids from fields kept up to date by onEnterGame and onRoleInfoChange. The
 * flags isIniting, isInited and isDoLoginOperate make init run at most once at a time.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * SDK plugin
 *
 */
public class EGame3733SDKPlugin extends AbsSdkPlugin {

	private static final String TAG = "egsdk";
	/**
	 * Each starts as "1". Pay reads roleId and serverId from here, so paying before any role call
	 * uses "1" for both.
	 */
	private String serverId = "1",
			roleLevel = "1",
			roleId = "1",
			roleName = "1",
			serverName = "1";
	
	//初始化sdk中
	private boolean isIniting;
	//初始化sdk完成
	private boolean isInited;
	
	//正在登录
	private boolean isLogining;
	
	//正在执行登录操作
	private boolean isDoLoginOperate;
	
	public EGame3733SDKPlugin(Context context) {
		super(context);
	}

	@Override
	public void onApplicationCreate(Application application) {
		
	}

	@Override
	public void login(Activity activity) {
		// The flag is never cleared, so every later init success goes on to login; before init,
		// this call only starts init.
		isDoLoginOperate = true;
		if(!isInited){
			doInitSDK(activity);
			return;
		}
		doSDKLogin(activity);
	}

	/**
	 * SDK登录
	 * @param activity
	 */
	private void doSDKLogin(final Activity activity) {
		GameSDK.defaultSDK().login(activity, new OnLoginListener() {
			@Override
			public void loginSuccess(LoginCallback callbackInfo) {
				// The user counts as logged in only after tokenCheck verifies the member id and
				// token.
				isLogining = false;
				String userid = callbackInfo.mem_id;
				String usertoken = callbackInfo.user_token;
				Log.i(TAG,"userid = "+userid);
				//检查token
				tokenCheck(activity,userid,usertoken);
			}

			@Override
			public void loginError(String errorMsg) {
				Log.i(TAG,"登录失败："+errorMsg);
				isLogining = false;
				notifyLoginFailed(errorMsg);
			}

			@Override
			public void loginCancel() {
				// Cancelling goes straight back into login.
				isLogining = false;
				login(activity);
			}
		});
	}
	
	
	/**
	 * 初始化sdk
	 * @param activity
	 */
	private void doInitSDK(final Activity activity) {
		// Blocks a second init while one is running or done; a failed init clears isIniting, so a
		// later login can retry.
		if(isInited || isIniting){
			//已经初始化或者正在初始化过程中了...
			return;
		}
		isIniting = true;
		GameSDK.defaultSDK().init(activity, new OnInitListener() {
			@Override
			public void initSuccess() {
				isIniting = false;
				isInited = true;

				Log.i(TAG,"初始化成功");
				if(isDoLoginOperate){
					// Continues a login that was requested before init finished.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doSDKLogin(activity);
						}
					});
				}
			}
			@Override
			public void initFailure(String errorMsg) {
				isIniting = false;
				Log.i(TAG,"初始化失败:"+errorMsg);
			}
		});
		// Replaces any logout listener registered earlier, such as the splash plugin's, because
		// GameSDK keeps only one.
		GameSDK.defaultSDK().registerOnLogoutNotifyListener(new OnLogoutNotifyListener() {
			@Override
			public void onLogout() {
				// 用户点击注销后回调
				// 重启应用，重新走登录流程
				restartApp(mContext);
			}
		});
	}
	
	@Override
	public void pay(final Activity activity, PayInfo payInfo) {
		// Empty pay data ends the call with no pay callback.
		final String payData = payInfo.getServerPayData();
		if(TextUtils.isEmpty(payData))
			return;
		Log.i(TAG,payData);
		try{
			JSONObject job = new JSONObject(payData);
			// Missing keys fall back: money defaults to "0.01", an empty productname takes the
			// PayInfo name or "充值", and an empty productdesc copies productname. For example,
			// {"money":"6"} with an empty PayInfo name gives amount 6.0 and both strings "充值". A
			// money value that Double.valueOf cannot parse ends in notifyPayFailed.
			String money = job.optString("money","0.01");
			String productname = job.optString("productname","");
			String productdesc = job.optString("productdesc","");
			String attach = job.optString("attach","");
			if(TextUtils.isEmpty(productname)){
				productname = TextUtils.isEmpty(payInfo.getProductName())?"充值":payInfo.getProductName();
			}
			if(TextUtils.isEmpty(productdesc)){
				productdesc = productname;
			}
			
			PayParams params = new PayParams(roleId, Double.valueOf(money), serverId, productname, productdesc, attach);
			Log.i(TAG,params.toString());
			GameSDK.defaultSDK().pay(activity, params, new OnPaymentListener() {
				@Override
				public void paySuccess(PaymentInfo param) {
					Log.i(TAG,"支付成功"+param.msg);
					notifyPaySuccess();
				}
				@Override
				public void payError(String errorMsg) {
					Log.i(TAG,"支付失败："+errorMsg);
					notifyPayFailed(errorMsg);
				}
				@Override
				public void payCancel() {
					Log.i(TAG,"支付取消：");
					notifyPayCancel();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			notifyPayFailed("支付失败.");
		}
	}
	
	
	/**
	 * Notify calls come from the new thread. A null response or any exception gives a generic
	 * failure. A rejected token shows the server's message and reports it. Success sets the
	 * current user before notifying.
	 */
	private void tokenCheck(final Activity activity,final String memId,final String userToken){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					String userid = createUniqueKey(memId);
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("mem_id", memId);
					params.put("user_token", userToken);
					
					// user_token验证
					TokenVerifyResponse respData = tokenVerify(activity,userid, params);
					if(respData!=null){
						if(respData.isSuccess()){
							UserInfo userInfo = createUsdkUserInfo(respData);
							setCurrentUser(userInfo);
							notifyLoginSuccess(userInfo);
						}else{//校验不通过，显示失败提示信息
							showMsg(respData.getRespMsg());
							notifyLoginFailed(respData.getRespMsg());
						}
					}else{
						notifyLoginFailed("登录失败.");
					}
				}catch(Exception e){
					e.printStackTrace();
					notifyLoginFailed("登录失败.");
					Log.i(TAG,"异常"+e.getMessage());
				}
			}
		}).start();
	}
	/**
	 * 退出登录
	 */
	@Override
	public void logout(Activity cb){
		// GameSDK ignores the logout request when its core is not loaded, but the current user is
		// cleared here anyway.
		super.logout(cb);
		GameSDK.defaultSDK().logout();
		setCurrentUser(null);
		showMsg("账号已注销，请重新登录.");
	}

	@Override
	public void onEnterGame(RoleInfo pGameInfo) {
		try{
			// A getter that throws keeps the earlier value. Empty role values keep the stored
			// ones, and an empty stored name falls back to roleId or serverId. roleLevel is parsed
			// by Integer.valueOf below, so non-numeric text throws there.
			serverId = pGameInfo.getServerId();
		}catch(Exception e){}
		try{
			roleLevel = TextUtils.isEmpty(pGameInfo.getRoleLevel())?roleLevel:pGameInfo.getRoleLevel();
		}catch(Exception e){}
		roleId = TextUtils.isEmpty(pGameInfo.getRoleId())?roleId:pGameInfo.getRoleId();
		roleName = TextUtils.isEmpty(pGameInfo.getRoleName())?TextUtils.isEmpty(roleName)?roleId:roleName:pGameInfo.getRoleName();
		serverName = TextUtils.isEmpty(pGameInfo.getServerName())?TextUtils.isEmpty(serverName)?(""+serverId):serverName:pGameInfo.getServerName();
		
		Log.i(TAG, "提交角色信息：serverId = "+serverId+",roleId = "+roleId+",roleName="+roleName+",serverName="+serverName+",roleLevel="+roleLevel);
		// The last argument is always 1L.
		GameSDK.defaultSDK().submitRoleInfo(new com.c3733.sdk.params.RoleInfo(roleId,roleName, serverId, 
				serverName, Integer.valueOf(roleLevel), 1L));
	}

	@Override
	public void onRoleInfoChange(RoleInfo pGameInfo) {
		try{
			// Same field update and submission as onEnterGame.
			serverId = pGameInfo.getServerId();
		}catch(Exception e){}
		try{
			roleLevel = TextUtils.isEmpty(pGameInfo.getRoleLevel())?roleLevel:pGameInfo.getRoleLevel();
		}catch(Exception e){}
		roleId = TextUtils.isEmpty(pGameInfo.getRoleId())?roleId:pGameInfo.getRoleId();
		roleName = TextUtils.isEmpty(pGameInfo.getRoleName())?TextUtils.isEmpty(roleName)?roleId:roleName:pGameInfo.getRoleName();
		serverName = TextUtils.isEmpty(pGameInfo.getServerName())?TextUtils.isEmpty(serverName)?(""+serverId):serverName:pGameInfo.getServerName();
		
		Log.i(TAG, "提交角色信息：serverId = "+serverId+",roleId = "+roleId+",roleName="+roleName+",serverName="+serverName+",roleLevel="+roleLevel);
		GameSDK.defaultSDK().submitRoleInfo(new com.c3733.sdk.params.RoleInfo(roleId,roleName, serverId, 
				serverName, Integer.valueOf(roleLevel), 1L));
	}

	@Override
	public void exit(Activity activity, RoleInfo pGameInfo,
					 final OnExitListener listener) {
		// Cleanup runs only through onExit: all activities are finished, the listener is told,
		// then the process is killed. onBackGame does nothing.
		GameSDK.defaultSDK().exit(activity, new com.c3733.sdk.listener.OnExitListener() {
			@Override
			public void onExit() {
				finishAllActivitys();
				if(listener!=null){
					listener.onSdkExit();
				}
				killProcess();
			}

			@Override
			public void onBackGame() {

			}
		});

	}


}
