package com.calravo.purchase.eleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.tencent.android.tpush.service.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String SHOP = "https://res.example/pages/1111.php";
	private static final String PUSH_DEFAULT = "https://res.shop.example/pages/1111.php";

	@Test
	public void firstStartStoresVersionAddsShortcutRegistersPushAndPostsShopPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(1, MyApplication.getInstance().getSputil(null).getValue("versionCode", 0));
		List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals(MainActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
		assertNotNull(CacheManager.getRegisterInfo(activity));
		assertEquals(SHOP, Host.pageShadow(activity).postedUrl);
		assertEquals("channel=calravo&versionCode=1&imei=&packageName=com.calravo.purchase.eleven&phoneType="
				+ Build.BRAND, Host.pageShadow(activity).postedBody);
	}

	@Test
	public void laterStartOfSameVersionAddsNoShortcut() {
		MyApplication.getInstance().getSputil(null).setValue("versionCode", 1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
	}

	private PushActivity openPush(String customContent) {
		Intent click = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class);
		if (customContent != null) {
			click.putExtra("custom_content", customContent);
		}
		return Robolectric.buildActivity(PushActivity.class, click).setup().get();
	}

	@Test
	public void pushClickOpensPageOfItsKey() {
		PushActivity activity = openPush("{\"key\":\"http://res.shop.example/pages/sale.php\"}");
		assertEquals("http://res.shop.example/pages/sale.php", Host.pageShadow(activity).postedUrl);
		assertTrue(Host.pageShadow(activity).postedBody.startsWith("channel=calravo&versionCode=1&"));
	}

	@Test
	public void pushWithoutCustomContentOrKeyOpensDefaultPage() {
		openPush("{\"key\":\"http://res.shop.example/pages/sale.php\"}");
		assertEquals(PUSH_DEFAULT, Host.pageShadow(openPush("{\"id\":7}")).postedUrl);
		assertEquals(PUSH_DEFAULT, Host.pageShadow(openPush(null)).postedUrl);
	}
}
