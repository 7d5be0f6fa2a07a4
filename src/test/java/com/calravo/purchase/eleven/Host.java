package com.calravo.purchase.eleven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;

/** The Android host's part in the tests: the page, other apps on the phone. */
class Host {

	static WebView page(Activity activity) {
		return (WebView) ((ViewFlipper) activity.findViewById(R.id.ViewFlipper)).getCurrentView();
	}

	static PostingWebViewShadow pageShadow(Activity activity) {
		return Shadow.extract(page(activity));
	}

	/** The page starting to load url. */
	static void startLoading(Activity activity, String url) {
		pageShadow(activity).getWebViewClient().onPageStarted(page(activity), url, null);
	}

	/** The page opening a window (window.open): WebView asks the chrome client for one. */
	static WebView openWindow(Activity activity) {
		WebView.WebViewTransport transport = page(activity).new WebViewTransport();
		Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		pageShadow(activity).getWebChromeClient().onCreateWindow(page(activity), false, true, resultMsg);
		return transport.getWebView();
	}

	/** The page calling the app's "calravo" JavaScript interface. */
	static void js(Activity activity, String method, Object... args) throws Exception {
		Object bridge = pageShadow(activity).getJavascriptInterface("calravo");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Installs an app with one activity that answers the given action. */
	static void install(String packageName, int versionCode, String action, String category) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		pm.installPackage(info);
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		pm.addIntentFilterForActivity(activity, filter);
	}

	static void installWeChat() {
		install("com.tencent.mm", 1, "com.tencent.mm.sdk.openapi.SEND_MESSAGE", Intent.CATEGORY_DEFAULT);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
