package com.calravo.purchase.eleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static final String APK = "http://res.example/apps/game.apk";
	private static final String GAME = "com.example.game";

	private MainActivity activity;
	private DownloadManager downloads;

	@Before
	public void startPage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Robolectric's download service numbers from 0, Android's from 1: take 0 away.
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://res.example/other.apk")));
		Host.startLoading(activity, "https://res.example/pages/1111.php");
	}

	private void load(String uri) throws Exception {
		Host.js(activity, "load", uri, GAME, 2, "游戏");
	}

	/** load() of a missing app, confirmed in the dialog: the download's id. */
	private long loadConfirmed() throws Exception {
		load(APK);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认下载吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return MyApplication.getInstance().getSputil(null).getValue(GAME + "_downId", -1L);
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		return shadowOf(shadowOf(downloads).getRequest(id));
	}

	/** The download service finishing: the file where it said it would be. */
	private Uri finish(long id) throws Exception {
		request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Uri file = request(id).getDestination();
		new File(file.getPath()).getParentFile().mkdirs();
		new File(file.getPath()).createNewFile();
		return file;
	}

	@Test
	public void installedCurrentAppIsLaunched() throws Exception {
		Host.install(GAME, 2, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		load(APK);
		assertEquals(GAME, Host.nextStarted().getComponent().getPackageName());
	}

	@Test
	public void missingAppDownloadsAfterConfirmThenInstallsWhenAskedAgain() throws Exception {
		long id = loadConfirmed();
		assertEquals(Uri.parse(APK), request(id).getUri());
		assertTrue(request(id).getDestination().getPath().endsWith("/purchase/" + GAME + ".apk"));

		request(id).setStatus(DownloadManager.STATUS_RUNNING);
		load(APK);
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

		Uri apk = finish(id);
		load(APK);
		Intent install = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk, install.getData());
	}

	@Test
	public void failedDownloadIsDroppedAndDownloadedAgain() throws Exception {
		long id = loadConfirmed();
		request(id).setStatus(DownloadManager.STATUS_FAILED);
		long again = loadConfirmed();
		assertNull(shadowOf(downloads).getRequest(id));
		assertNotNull(shadowOf(downloads).getRequest(again));
	}

	@Test
	public void loadWithoutUriOrStorageToasts() throws Exception {
		load("");
		assertEquals("无法获取下载地址", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		load(APK);
		assertEquals("sd 不可用，无法下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageOfOtherSiteOrOverHttpGetsNoDownload() throws Exception {
		for (String page : new String[] { "https://other.example/pages/1111.php", "http://res.example/pages/1111.php" }) {
			Host.startLoading(activity, page);
			load(APK);
			assertNull(ShadowAlertDialog.getLatestDialog());
		}
	}

	private void downloadComplete(long id) {
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishedDownloadIsInstalledOnceWithTwoTabsOpen() throws Exception {
		Host.openWindow(activity);
		Host.startLoading(activity, "https://res.example/pages/2.php");

		long id = loadConfirmed();
		Uri apk = finish(id);
		downloadComplete(id);
		assertEquals(apk, Host.nextStarted().getData());
		assertNull(Host.nextStarted());
	}

	@Test
	public void failedDownloadIsDroppedWhenReported() throws Exception {
		long id = loadConfirmed();
		request(id).setStatus(DownloadManager.STATUS_FAILED);
		downloadComplete(id);
		assertNull(shadowOf(downloads).getRequest(id));
	}
}
