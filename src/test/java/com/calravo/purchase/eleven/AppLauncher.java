package com.calravo.purchase.eleven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, with Robolectric as the host: launches the manifest's launcher
 * activity, lets it come up and prints what the screen holds. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("Started " + launcher.getName());
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.tv_title)).getText());
		for (int id : new int[] { R.id.iv_back, R.id.ll_refresh, R.id.iv_share }) {
			View control = activity.findViewById(id);
			System.out.println("Top bar: " + activity.getResources().getResourceEntryName(id) + " \""
					+ control.getContentDescription() + "\""
					+ (control.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
		}
		PostingWebViewShadow page = Shadow.extract(activity.findViewById(R.id.webview));
		System.out.println("Page posted to: " + page.postedUrl);
		System.out.println("Post body: " + page.postedBody);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TPush")) {
			System.out.println("Push: " + item.msg);
		}
	}
}
