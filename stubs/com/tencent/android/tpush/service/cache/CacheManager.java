// Stand-in for the push SDK's cache (com.tencent.android.tpush): no push server runs here.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {

	/** The token that registerPush gave this install, or null before it registered. */
	public static String getRegisterInfo(Context context) {
		return context.getSharedPreferences("tpush_register", Context.MODE_PRIVATE).getString("token", null);
	}
}
