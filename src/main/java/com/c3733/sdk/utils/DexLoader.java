/*
 * Keeps the core library as two files in the app's private "libs" directory: checkSDKUpdate
 * downloads update.jar on a worker thread and then broadcasts "action.update.done", initCore
 * promotes update.jar to core.jar, and loadCoreApi builds a DexClassLoader over core.jar and
 * instantiates the core class. init must run first because initCore reads the stored context.
 * initCore must run before loadCoreApi for a fresh download to be the one loaded.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.c3733.sdk.SDKInterface;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载并加载SDK核心库：更新包为update.jar，在用的核心库为core.jar
 */
public final class DexLoader {
	/** core.jar中实现SDKInterface的核心类 */
	private static final String CORE_CLASS = "com.c3733.sdk.core.SdkCore";

	private static DexLoader instance = null;

	private Context context;

	private DexLoader() {}

	public static synchronized DexLoader getInstance() {
		if (instance == null) {
			instance = new DexLoader();
		}
		return instance;
	}

	/**
	 * @return core.jar和update.jar所在的应用私有目录
	 */
	public static String getLibsDir(Context context) {
		return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public final DexLoader init(Context context) {
		// The application context, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
		return this;
	}

	/**
	 * 在工作线程下载更新地址的文件为update.jar，之后发送"action.update.done"广播；
	 * 下载失败时也发送，继续使用已有的core.jar
	 */
	public final void checkSDKUpdate(final Context context) {
		final String url = SdkEnvironment.getInstance().getUpdateUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a URL nothing downloads, but the broadcast still goes out and any
				// existing core.jar stays in use.
				if (url != null) {
					download(url, new File(getLibsDir(context), "update.jar"));
				}
				// Receivers run on this worker thread, since LightBroadcastManager delivers on the
				// sender's thread.
				LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.update.done"));
			}
		}).start();
	}

	private static void download(String url, File target) {
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial file so initCore does not promote it.
			target.delete();
		}
	}

	/**
	 * 有update.jar时用它替换core.jar
	 */
	public final DexLoader initCore() {
		File update = new File(getLibsDir(context), "update.jar");
		if (update.exists()) {
			File core = new File(getLibsDir(context), "core.jar");
			// Deleted first because File.renameTo need not overwrite an existing target.
			core.delete();
			update.renameTo(core);
		}
		return this;
	}

	/**
	 * @return 从core.jar加载的核心类的新实例，没有core.jar或加载失败时为null
	 */
	public final SDKInterface loadCoreApi(Context context) {
		File core = new File(getLibsDir(context), "core.jar");
		if (!core.exists()) {
			return null;
		}
		try {
			DexClassLoader loader = new DexClassLoader(core.getAbsolutePath(),
					AppUtil.getDexCacheDir(context).getAbsolutePath(), null,
					DexLoader.class.getClassLoader());
			// Needs an accessible no-argument constructor; any exception, a failed cast included,
			// gives null.
			return (SDKInterface) loader.loadClass(CORE_CLASS).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
