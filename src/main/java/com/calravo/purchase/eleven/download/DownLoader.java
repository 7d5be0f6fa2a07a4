/*
 * Decides, for a package and download URL, whether to launch the installed app, start a
 * DownloadManager download after user confirmation, or act on a download already recorded. The
 * download id for each package is kept in the app's preference helper under packName + "_downId",
 * with -1 meaning none. loadApk reads that key, the confirm dialog writes it after enqueue, and
 * each failure path resets it to -1 and calls loadApk again, so the flow restarts at the confirm
 * dialog. A stored packName + "versionCode" value is compared with the installed version code to
 * decide whether the installed copy is new enough. installApk checks that the downloaded file
 * still opens before handing it to an installer activity.
 */
package com.calravo.purchase.eleven.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.calravo.purchase.eleven.MyApplication;
import com.calravo.purchase.eleven.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("NewApi")
public class DownLoader {

	private static final String TAG = "DownLoader";

	@SuppressLint("NewApi")
	public static void loadApk(final Context context, final String url,
			final String packName, final String apkDes,
			final DownloadManager downlodManager) {

		// A null or empty url or package name stops here with a toast, before any preference key
		// is built from the package name.
		if ((null == url || "".equals(url))
				|| (null == packName || "".equals(packName))) {
			Toast.makeText(context, "无法获取下载地址", Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断是否存在SD卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "sd 不可用，无法下载", Toast.LENGTH_SHORT).show();
		} else {
			// sd卡可用
			final long downId = MyApplication.getInstance().getSputil(null)
					.getValue(packName + "_downId", -1L);

			Log.i("TTT", "Util.getVersionCode(context, packName):  "
					+ MyApplication.getInstance()
							.getSputil(null)
							.getValue(
									packName + "versionCode",
									0));
			int versionCode = Util.getVersionCode(context, packName);
			// The app counts as current when it is installed and its version code is at least the
			// stored target; the target defaults to the installed code itself, so with no stored
			// target any installed copy passes. Example: installed 5, stored 7 gives 5 >= 7,
			// false, so the download branch runs; stored 3 launches the app.
			if (isPackageExists(context, packName.trim())
					&& versionCode >= MyApplication
							.getInstance()
							.getSputil(null)
							.getValue(packName + "versionCode",
									versionCode)) {
				// 应用存在，直接启动应用
				DownLoader.startApp(context, packName.trim());
				// Removing by the stored id clears any leftover download entry once the app is
				// present.
				downlodManager.remove(downId);
			} else {
				// Zero or below means no download is recorded for this package; -1 is both the
				// default and the reset value used in this class.
				if (downId <= 0) {
					// 应用不存在，下载应用
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("确认下载吗？");
					builder.setTitle("下载提示");

					// On confirm the request is queued and its id saved, so the next loadApk call
					// finds the id and checks its status instead of asking again.
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("AAA", "DialogInterface 11 ");
									// If building or queuing the request throws, the exception is
									// only logged and no id is stored, so the next call shows the
									// dialog again.
									try {

										// 创建下载任务,url就是下载链接
										Uri uri = Uri.parse(url);
										// 指定下载路径和下载文件名
										DownloadManager.Request request = new DownloadManager.Request(
												uri);

										// Android 10起只能放在标准目录下
										request.setDestinationInExternalPublicDir(
												Environment.DIRECTORY_DOWNLOADS, "purchase/" + packName + ".apk");
										// 设置下载链接文件类型
										request.setMimeType("application/vnd.android.package-archive");
										// 设置下载Title,也可设置SetDescription()描述文字
										request.setTitle(apkDes);
										// 下载中及下载完成后都显示通知
										if (android.os.Build.VERSION.SDK_INT > 10) {
											// Keeps the notification during the download and after
											// it completes; the SDK check skips this call on API
											// 10 and below.
											request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
										}
										// 不显示在下载界面中
										request.setVisibleInDownloadsUi(false);
										// 将下载请求放入队列, 返回值是下载ID,通过下载ID可以查询下载状态,取消下载任务等
										final long id = downlodManager
												.enqueue(request);
										MyApplication
												.getInstance()
												.getSputil(null)
												.setValue(
														packName + "_downId",
														id);
									} catch (SecurityException s) {
										s.printStackTrace();
									} catch (IllegalStateException e) {
										Log.e(TAG,
												e.getMessage());
									}

								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// A recorded id is looked up in DownloadManager to see how far that download
					// got.
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downId);
					Cursor cursor = downlodManager.query(query);
					// moveToFirst is false when DownloadManager has no row for this id, which the
					// else branch treats as a stale id.
					if (cursor.moveToFirst()) {
						// 如果数据库中存在
						final String column_local_uri = cursor
								.getString(cursor
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						final String column_media_type = cursor
								.getString(cursor
										.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

						Log.i("AAA", "下载成功  column_local_uri111 "
								+ column_local_uri);
						Log.i("AAA", "下载成功  column_media_type "
								+ column_media_type);

						int status = cursor.getInt(cursor
								.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
						// Pending and running only show a toast, success installs, and failure
						// removes the entry, resets the key to -1 and recurses into the downId <=
						// 0 branch. Statuses not listed, such as paused, fall through with no
						// action.
						switch (status) {
						case DownloadManager.STATUS_PENDING:
						case DownloadManager.STATUS_RUNNING:
							// 正在下载，提示用户
							Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT)
									.show();
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
							// 下载完成安装APK
							installApk(context, column_local_uri,
									column_media_type, downId, packName, url,
									apkDes, downlodManager);
							break;
						case DownloadManager.STATUS_FAILED:
							// 下载失败重新下载
							downlodManager.remove(downId);
							MyApplication
									.getInstance()
									.getSputil(null)
									.setValue(packName + "_downId", -1L);

							DownLoader.loadApk(context, url, packName, apkDes,
									downlodManager);
							break;
						}
					} else {
						// 数据库中不存在，重新下载
						Log.i("AAA", "数据库中不存在");
						// Clearing the stale id before recursing makes the next pass take the
						// dialog branch rather than query again.
						MyApplication.getInstance().getSputil(null)
								.setValue(packName + "_downId", -1L);

						DownLoader.loadApk(context, url, packName, apkDes,
								downlodManager);
					}
				}
			}

		}
	}

	// 安装apk
	private static void installApk(Context context,
			final String column_local_uri, final String column_media_type,
			final long downId, final String packName, final String url,
			final String apkDes, final DownloadManager downlodManager) {
		// A null or empty local URI skips installation entirely.
		if ((null != column_local_uri) && (!"".equals(column_local_uri))) {
			// 已经下载好的
			Uri localUri = Uri.parse(column_local_uri);
			// Opening and closing a read descriptor only checks that the file exists.
			// FileNotFoundException means it is gone, so the entry is removed, the key reset and
			// the download flow restarted. Other IOExceptions are ignored and installation goes
			// ahead.
			try {
				// 检查下载文件是否仍然存在
				context.getContentResolver().openFileDescriptor(localUri,
						"r").close();
			} catch (FileNotFoundException e) {
				// 将下载请求从DownloadManager中删除
				downlodManager.remove(downId);
				MyApplication.getInstance().getSputil(null)
						.setValue(packName + "_downId", -1L);

				DownLoader.loadApk(context, url, packName, apkDes,
						downlodManager);
				return;
			} catch (IOException e) {

			}

			Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
			handlerIntent.setDataAndType(localUri, column_media_type);

			// NEW_TASK is required because context need not be an Activity; the read grant lets
			// the installer open the content URI.
			handlerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// If no activity handles this media type, the exception is swallowed and nothing
			// happens.
			try {
				context.startActivity(handlerIntent);
			} catch (ActivityNotFoundException e) {

			}
		}

	}

	/**
	 * 判断应用是否存在
	 * 
	 * @param packageName
	 * @return 应用存在返回true
	 */
	public static boolean isPackageExists(Context context, String packageName) {
		// This throws rather than returning false for an empty name; loadApk calls it only after
		// its own empty check.
		if (packageName == null || "".equals(packageName)) {
			throw new IllegalArgumentException(
					"Package name cannot be null or empty !");
		}
		ApplicationInfo info = null;
		try {
			// NameNotFoundException leaves info null, which returns false.
			// GET_UNINSTALLED_PACKAGES also matches packages whose data directory remains.
			info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info == null) {
			return false;
		}

		return true;
	}

	/**
	 * 启动应用
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void startApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent localIntent = packageManager
				.getLaunchIntentForPackage(packageName);
		// A package with no launcher activity yields null and is simply not started.
		if (localIntent == null)
			return;
		context.startActivity(localIntent);

	}

}
