// Stand-in for the push SDK (com.tencent.android.tpush): no push server runs here. Registering gives
// this install a token of its own, kept in its preferences; a notification click is an Intent that
// opens the app's activity with the push's custom content (a JSON string) as the extra "custom_content".
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context) {
		register(context);
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(register(context), 0);
	}

	private static String register(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tpush_register", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		if (XGPushConfig.debug) {
			Log.d("XGPush", "registered, token " + token);
		}
		return token;
	}

	/** The click that opened this activity, or null where no push opened it. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		if (activity.getIntent() == null || !activity.getIntent().hasExtra("custom_content")) {
			return null;
		}
		return new XGPushClickedResult(activity.getIntent().getStringExtra("custom_content"));
	}
}
