package com.example.howl.ddwuyoudriver.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.howl.ddwuyoudriver.activity.TextActivity;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.utils.LogUtil;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			EventBus.getDefault().register(this);
			Bundle bundle = intent.getExtras();
			// printBundle runs before the action is checked, so its sendMessage calls happen for
			// every action, unhandled ones included; null extras make it throw, and the catch logs
			// that.
			LogUtil.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				LogUtil.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
				
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				LogUtil.d(TAG, "[MyReceiver] 用户点击打开了通知");
				Intent i = new Intent(context, TextActivity.class);
				i.putExtras(bundle);
				// NEW_TASK is required when starting an activity from a receiver's context;
				// CLEAR_TOP drops activities above an existing TextActivity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				LogUtil.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
				
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				LogUtil.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				LogUtil.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			LogUtil.e(TAG, "[MyReceiver] " + e);
		}
		// Placed after the try, so it runs even when handling threw.
		EventBus.getDefault().unregister(this);

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Known keys are read with their own types (int notification ID, boolean connection flag,
		// JSON extra); every other key is read as a String.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					LogUtil.i(TAG, "This message has no Extra data");
					// An empty extra adds no line.
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						// Each JSON field gets its own line under the extra's key; for example
						// {"a":"1"} yields one line ending in [a - 1].
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				// Every remaining string value is also checked for notice phrases here, not only
				// logged.
				sendMessage(bundle.getString(key));

			}
		}
		return sb.toString();
	}
	private static void sendMessage(String msg) {

		if (TextUtils.isEmpty(msg)) {
			return;
		}
		// Substring checks tried in order, so a value holding several phrases posts only the first
		// match; text with none, or null or empty text, posts nothing.
		if (msg.contains("制单成功通知")) {
			EventBus.getDefault().post(EventBusEnum.ZDCGTZ);
		}else if (msg.contains("送货单发出通知")) {
			EventBus.getDefault().post(EventBusEnum.SHDFCTZ);
		}else if (msg.contains("送货单签收通知")) {
			EventBus.getDefault().post(EventBusEnum.SHDQSTZ);
		}else if (msg.contains("车辆绑定通知")) {
			EventBus.getDefault().post(EventBusEnum.CLBDTZ);
		}else if (msg.contains("车辆解绑通知")) {
			EventBus.getDefault().post(EventBusEnum.CLJBTZ);
		}
	}

	/**
	 * The body is empty; this method gives the class the subscriber method that register in
	 * onReceive needs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getEventBusData(EventBusEnum messageEvent){}
}
