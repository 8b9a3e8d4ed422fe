/*
 * Holds each receiver with its IntentFilter and hands a broadcast synchronously to those whose
 * filter lists the intent's action; categories, data and extras play no part in matching.
 */
package com.c3733.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程内广播：sendBroadcast在发送方线程上立即交给action匹配的接收者
 */
public final class LightBroadcastManager {
	private static LightBroadcastManager instance = null;

	/**
	 * Insertion order fixes delivery order; re-registering keeps a receiver's first place.
	 */
	private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();
	private Context context;

	private LightBroadcastManager() {}

	public static synchronized LightBroadcastManager getInstance() {
		if (instance == null) {
			instance = new LightBroadcastManager();
		}
		return instance;
	}

	/**
	 * @param context
	 *            交给接收者onReceive的执行环境
	 */
	public final void init(Context context) {
		// Unsynchronized; whatever is set here, null before any call, is what receivers get.
		this.context = context;
	}

	/**
	 * 注册接收者，再次注册同一接收者只替换其过滤条件
	 */
	public final synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	public final void sendBroadcast(Intent intent) {
		List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		// Matches are copied under the lock and delivered outside it, so a receiver can register
		// others, while anyone holding this lock stalls every broadcast.
		synchronized (this) {
			for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
				if (entry.getValue().hasAction(intent.getAction())) {
					matched.add(entry.getKey());
				}
			}
		}
		for (BroadcastReceiver receiver : matched) {
			receiver.onReceive(context, intent);
		}
	}
}
