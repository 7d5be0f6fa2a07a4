// Stand-in for the push SDK's settings (com.tencent.android.tpush): no push server runs here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
