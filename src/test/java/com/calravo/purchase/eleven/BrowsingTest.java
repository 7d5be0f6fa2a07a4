package com.calravo.purchase.eleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	private MainActivity activity;
	private WebView first;

	@Before
	public void startPage() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		first = Host.page(activity);
	}

	private ViewFlipper tabs() {
		return (ViewFlipper) activity.findViewById(R.id.ViewFlipper);
	}

	private View back() {
		return activity.findViewById(R.id.iv_back);
	}

	@Test
	public void backGoesBackInPageThenClosesOpenedWindow() {
		shadowOf(first).setCanGoBack(true);
		back().performClick();
		assertEquals(1, shadowOf(first).getGoBackInvocations());

		WebView window = Host.openWindow(activity);
		WebView nested = Host.openWindow(activity);
		assertEquals(3, tabs().getChildCount());
		assertSame(nested, Host.page(activity));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, tabs().getChildCount());
		assertSame(window, Host.page(activity));
		assertTrue(shadowOf(nested).wasDestroyCalled());
		back().performClick();
		assertEquals(1, tabs().getChildCount());
		assertSame(first, Host.page(activity));
	}

	@Test
	public void backKeyOnLastPageAsksThenFinishesAllActivities() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyedActivityLeavesTheActivityList() {
		MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
		assertFalse(MyApplication.activitys.contains(closed));
	}

	@Test
	public void backButtonOnLastPageFinishes() {
		back().performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refreshReloadsAndProgressBarFollowsLoading() {
		activity.findViewById(R.id.ll_refresh).performClick();
		assertEquals(1, shadowOf(first).getReloadInvocations());

		View pb = activity.findViewById(R.id.pb);
		shadowOf(first).getWebChromeClient().onProgressChanged(first, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		shadowOf(first).getWebChromeClient().onProgressChanged(first, 100);
		assertEquals(View.GONE, pb.getVisibility());
		assertEquals(View.VISIBLE, first.getVisibility());
	}

	@Test
	public void backButtonShowsOnlyWithSomewhereToGoBack() {
		shadowOf(first).getWebViewClient().onPageFinished(first, "http://res.example/pages/1111.php");
		assertEquals(View.GONE, back().getVisibility());
		shadowOf(first).setCanGoBack(true);
		shadowOf(first).getWebViewClient().onPageFinished(first, "http://res.example/pages/2.php");
		assertEquals(View.VISIBLE, back().getVisibility());
	}
}
