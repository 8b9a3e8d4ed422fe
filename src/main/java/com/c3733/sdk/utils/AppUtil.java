/*
 * Static helpers over PackageManager and the app's private "dex" directory: one checks a
 * permission against the manifest's requested list, the other empties the optimized-dex cache that
 * DexLoader's class loader writes into.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Arrays;

/**
 * 应用相关工具
 */
public final class AppUtil {

	private AppUtil() {}

	/**
	 * @return 应用的AndroidManifest.xml是否声明了该权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		try {
			String[] requested = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			// requestedPermissions is null when the manifest requests none; matching is exact
			// string equality.
			return requested != null && Arrays.asList(requested).contains(permission);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return 应用能否联网检查核心库更新
	 */
	public static boolean canCheckUpdate(Context context) {
		return hasPermission(context, "android.permission.INTERNET");
	}

	/**
	 * 清空DexLoader加载核心库时的dex优化目录
	 */
	public static void clearDexCache(Context context) {
		// listFiles gives null when the directory can't be listed; only its direct entries are
		// deleted.
		File[] files = getDexCacheDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	static File getDexCacheDir(Context context) {
		return context.getDir("dex", Context.MODE_PRIVATE);
	}
}
