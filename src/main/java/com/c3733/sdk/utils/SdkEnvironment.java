/*
 * Singleton holding the update URL read from the application's meta-data on each init;
 * DexLoader.checkSDKUpdate reads it, so until init runs it is null.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK运行环境，读取游戏AndroidManifest.xml中application的meta-data配置
 */
public final class SdkEnvironment {
	/** 核心库更新地址的meta-data名称 */
	public static final String UPDATE_URL = "C3733_UPDATE_URL";

	private static SdkEnvironment instance = null;

	private String updateUrl;

	private SdkEnvironment() {}

	public static synchronized SdkEnvironment getInstance() {
		if (instance == null) {
			instance = new SdkEnvironment();
		}
		return instance;
	}

	public final void init(Context context) {
		// Cleared first, so a failed lookup or a removed key leaves null rather than an older URL.
		updateUrl = null;
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				// Bundle.getString gives null when the key is absent.
				updateUrl = metaData.getString(UPDATE_URL);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 核心库更新地址，未配置时为null
	 */
	public final String getUpdateUrl() {
		return updateUrl;
	}
}
