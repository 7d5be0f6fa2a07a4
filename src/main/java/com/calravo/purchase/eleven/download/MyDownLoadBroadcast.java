/*
 * Receives DownloadManager completion broadcasts, looks up the finished download by its id, and on
 * success opens the downloaded APK with an installer activity; on failure it removes the entry. It
 * never touches the per-package ids that DownLoader stores. After a removal, DownLoader's next
 * query finds no row and resets the id itself.
 */
package com.calravo.purchase.eleven.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MyDownLoadBroadcast extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		DownloadManager downlodManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

			// A missing extra gives 0, which is passed to the query unchanged.
			long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			Cursor c = downlodManager.query(query);

			// With no row for this id the broadcast is ignored.
			if (c.moveToFirst()) {
				final String column_local_uri = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				final String column_media_type = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
				
				int status = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				// Pending and running are only logged. A status not listed, such as paused, does
				// nothing.
				switch (status) {
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					// 正在下载，只记录日志
					Log.i("AAA", "111正在下载");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					// 下载完成安装APK
					
					Log.i("AAA", "111下载成功  column_local_uri " + column_local_uri);
					installApk(context,column_local_uri,column_media_type);
					break;
				case DownloadManager.STATUS_FAILED:
					downlodManager.remove(downId);
					break;
				}

			}
		}
	}
	
	private void installApk(Context context,final String column_local_uri, final String column_media_type){
		if ((null != column_local_uri) && (!"".equals(column_local_uri))) {
			// 已经下载好的
			Uri localUri = Uri.parse(column_local_uri);
			Log.i("AAA", "localUri "+localUri);
			// A missing file returns silently here, whereas DownLoader's installApk restarts the
			// download in that case.
			try {
				// 检查下载文件是否仍然存在
				context.getContentResolver().openFileDescriptor(localUri,
						"r").close();
			} catch (FileNotFoundException e) {
				return;
			} catch (IOException e) {

			}

			Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
			handlerIntent.setDataAndType(localUri, column_media_type);

			// Same flags as DownLoader: a new task for a non-Activity context and read access to
			// the content URI. The finally block logs even when no installer activity is found.
			handlerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				context.startActivity(handlerIntent);
			} catch (ActivityNotFoundException e) {

			} finally {
				Log.i("AAA", "安装完成 " );
			}
		}
		
	}
}
