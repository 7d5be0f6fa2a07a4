package com.calravo.purchase.eleven.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calravo.purchase.eleven.MainActivity;
import com.calravo.purchase.eleven.MyApplication;
import com.calravo.purchase.eleven.R;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 当前版本第一次启动：保存的versionCode低于安装的版本
	 */
	public static boolean isFristStart() {
		MyApplication app = MyApplication.getInstance();
		return app.getSputil(null).getValue("versionCode", 0) < getVersionCode(app);
	}

	public static int getVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	/**
	 * 已安装应用的versionCode，未安装返回0
	 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 桌面是否已有本应用的快捷方式
	 */
	public static boolean hasShortcut(Context context) {
		ShortcutManager manager = context.getSystemService(ShortcutManager.class);
		for (ShortcutInfo info : manager.getPinnedShortcuts()) {
			if (info.getId().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 请求桌面添加快捷方式
	 */
	public static void addShortCut(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, MainActivity.class);
		ShortcutInfo shortcut = new ShortcutInfo.Builder(context, context.getPackageName())
				.setShortLabel(context.getString(R.string.app_name))
				.setIcon(Icon.createWithResource(context, R.drawable.icon))
				.setIntent(intent).build();
		context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
	}

	/**
	 * 清单文件meta-data中的渠道
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getBrand(Context context) {
		return Build.BRAND;
	}

	/**
	 * 微信已安装并支持分享
	 */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
