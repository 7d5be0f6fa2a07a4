package com.calravo.purchase.eleven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calravo.purchase.eleven.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final String DEFAULT_TEXT = "3000w人正在用双11抢购神器抢购宝贝，再不下载就迟啦!";

	private final ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class);

	private Intent sentToWeChat() {
		Intent sent = Host.nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(1, sent.getIntExtra("scene", -1));
		assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
		return sent;
	}

	private void assertMessage(Intent sent, String url, String title, String description) {
		assertArrayEquals(new String[] { url, title, description }, new String[] {
				sent.getStringExtra("url"), sent.getStringExtra("title"), sent.getStringExtra("description") });
	}

	@Test
	public void shareButtonSendsDefaultPageToTimeline() {
		Host.installWeChat();
		page.setup().get().findViewById(R.id.iv_share).performClick();
		assertMessage(sentToWeChat(), "https://res.example/pages/1111.php", DEFAULT_TEXT, DEFAULT_TEXT);
	}

	@Test
	public void pageShareAndShareLinkSendWhatThePageGave() throws Exception {
		Host.installWeChat();
		MainActivity activity = page.setup().get();
		Host.js(activity, "share", "http://res.example/a", "标题", "描述", "javascript:ok()", "javascript:fail()");
		assertMessage(sentToWeChat(), "http://res.example/a", "标题", "描述");

		Host.js(activity, "setShareLink", "http://res.example/b", "新标题", "新描述");
		activity.findViewById(R.id.iv_share).performClick();
		assertMessage(sentToWeChat(), "http://res.example/b", "新标题", "新描述");
	}

	@Test
	public void withoutWeChatShareToasts() {
		page.setup().get().findViewById(R.id.iv_share).performClick();
		assertNull(Host.nextStarted());
		assertEquals("未安装微信客户端，请确认", ShadowToast.getTextOfLatestToast());
	}

	private void weChatAnswers(int errCode) throws Exception {
		Host.installWeChat();
		Host.js(page.setup().get(), "share", "http://res.example/a", "t", "d", "javascript:ok()", "javascript:fail()");
		page.pause();
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer.putExtra("errCode", errCode))
				.setup().get();
		assertTrue(entry.isFinishing());
		page.resume();
	}

	@Test
	public void sharedOkToastsAndPageLoadsSuccessCallback() throws Exception {
		weChatAnswers(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ok()", Host.pageShadow(page.get()).getLastLoadedUrl());
	}

	@Test
	public void cancelledShareToastsAndPageLoadsFailCallback() throws Exception {
		weChatAnswers(-2);
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:fail()", Host.pageShadow(page.get()).getLastLoadedUrl());
	}
}
