/*
 * Hosts a stack of web views that load a remote page, posted with device and install details, and
 * lets that page drive WeChat sharing and APK downloads through a script bridge named calravo.
 * onCreate registers for push messages and with WeChat, builds the form body, then opens the first
 * tab. Pages that open new windows get a new web view inserted after the displayed one. mWebViews
 * and the ViewFlipper children are kept in the same order, so the back icon and back key can pop
 * the last tab and reselect by the displayed index.
 */
package com.calravo.purchase.eleven;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calravo.purchase.eleve.web.CustomWebView;
import com.calravo.purchase.eleven.download.DownLoader;
import com.calravo.purchase.eleven.download.MyDownLoadBroadcast;
import com.calravo.purchase.eleven.util.Util;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity implements View.OnClickListener {

	private CustomWebView mCurrentWebView;
	private ViewFlipper mViewFlipper;
	private ImageView iv_back, iv_share;
	private TextView tv_title;
	private LinearLayout ll_refresh;
	private MyDownLoadBroadcast myBrocast;
	/**
	 * Start page, default share link, and the host that download requests in load must come from.
	 */
	private static String URL = "https://res.example/pages/1111.php";
	/**
	 * 微信开放平台ID
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI wxApi;
	private final String share_url_default = URL;

	private ProgressBar pb;
	/**
	 * Form body for the first page load; stays null if building it throws.
	 */
	private String postData;
	/**
	 * Script URLs loaded on resume after a share: newString when the application's share flag is
	 * set, failString otherwise.
	 */
	private String newString = null, failString = null;
	private String share_url = null, share_title = null, share_des = null;
	/**
	 * Single message taken from the handler in onCreate; the push registration callback fills and
	 * sends it.
	 */
	Message m = null;
	
	/**
	 * Same order as mViewFlipper's children, so one index picks the matching entry in both.
	 */
	private List<CustomWebView> mWebViews;
	protected LayoutInflater mInflater = null;
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// 打开debug开关
		XGPushConfig.enableDebug(this, true);
		XGPushManager.registerPush(getApplicationContext());

		// Created in onCreate, so registration results are logged on the main thread.
		final Handler handler = new HandlerExtension();
		m = handler.obtainMessage();

		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:" + data);

						m.obj = "+++ register push sucess. token:" + data;
						m.sendToTarget();
						CacheManager.getRegisterInfo(getApplicationContext());
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode
								+ ",msg:" + msg);
						m.obj = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;
						m.sendToTarget();
					}
				});

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将该app注册到微信
		wxApi.registerApp(APP_ID);

		// Added to the shared list so the exit dialog can finish every tracked activity; removed
		// again in onDestroy.
		MyApplication.getInstance().activitys.add(this);

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);

		iv_share.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_refresh.setOnClickListener(this);
		mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);

		iv_back.setVisibility(View.GONE);

		// On first start, stores the current version code and adds a home-screen shortcut if none
		// exists yet.
		if (Util.isFristStart()) {
			MyApplication
					.getInstance()
					.getSputil(null)
					.setValue("versionCode",
							Util.getVersionCode(getApplicationContext()));
			if (!Util.hasShortcut(getApplicationContext())) {
				Util.addShortCut(getApplicationContext());
			}
		}

		try {
			// Channel, IMEI, package name and brand are URL-encoded; the version code is appended
			// as is; pairs are joined with &.
			postData = "channel="
					+ URLEncoder.encode(Util
							.getChannel(getApplicationContext()))
					+ "&versionCode="
					+ Util.getVersionCode(getApplicationContext())
					+ "&imei="
					+ URLEncoder.encode(Util.getImei(getApplicationContext()))
					+ "&packageName="
					+ URLEncoder.encode(getPackageName())
					+ "&phoneType="
					+ URLEncoder.encode(Util.getBrand(getApplicationContext()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mWebViews = new ArrayList<CustomWebView>();
		addTab();
		// addTab has just made the new view current, so this load goes to the first tab.
		mCurrentWebView.postUrl(URL, EncodingUtils.getBytes(postData, "BASE64"));


	}

	/**
	 * Gives the current web view a fresh bridge object that its WebViewClient also holds, so the
	 * client can record each page's URL for the check in load. The download-complete receiver is
	 * registered once, on API above 8, and unregistered in onDestroy.
	 */
	private void initWebView() {

		try {

			MyObject calravo = new MyObject();
			mCurrentWebView.setWebViewClient(new MyWebViewClient(calravo));
			mCurrentWebView.setWebChromeClient(new MyChromeClient());
			mCurrentWebView.addJavascriptInterface(calravo, "calravo");

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT > 8 && myBrocast == null) {
			myBrocast = new MyDownLoadBroadcast();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(myBrocast, intentFilter);
		}
	}
	
	public void addTab() {
		addTab(-1);
	}

	/**
	 * Inflates a new web view, makes it current, and inserts it right after parentIndex, or at the
	 * end for -1, in both mWebViews and the flipper, then shows it. Example: with tabs 0 and 1 and
	 * tab 0 shown, addTab(0) puts the new view at 1 and the old tab 1 moves to 2.
	 */
	private void addTab(int parentIndex) {
		Log.e("WEB", "mViewFlipper.addTab---");

		View view = mInflater.inflate(R.layout.webview, mViewFlipper, false);
		mCurrentWebView = (CustomWebView) view
				.findViewById(R.id.webview);

		initWebView();

		synchronized (mViewFlipper) {
			if (parentIndex != -1) {
				mWebViews.add(parentIndex + 1, mCurrentWebView);
				mViewFlipper.addView(view, parentIndex + 1);
			} else {
				mWebViews.add(mCurrentWebView);
				mViewFlipper.addView(view);

			}
			mViewFlipper.setDisplayedChild(mViewFlipper.indexOfChild(view));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().activitys.remove(this);
		if (myBrocast != null) {
			unregisterReceiver(myBrocast);
		}
	}

	/**
	 * Back steps through page history first, then closes the newest tab, and on the last tab asks
	 * before finishing every tracked activity. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (mCurrentWebView != null && mCurrentWebView.canGoBack()) {
				Log.e("WEB", "mCurrentWebView.goBack()---");
				mCurrentWebView.goBack();
			} else {

				if (mViewFlipper.getChildCount() > 1) {
					Log.e("WEB", "mViewFlipper.goBack()--mViewFlipper-");
					mCurrentWebView.doOnPause();
					// The previous child is shown first, then the last child removed; the new
					// child count equals the removed index. Example: three tabs showing 2, after
					// showPrevious 1 is shown, child 2 is removed, count is 2, so
					// mWebViews.remove(2) is destroyed.
					mViewFlipper.showPrevious();
					mViewFlipper.removeViewAt(mViewFlipper
							.getChildCount() - 1);
					mWebViews.remove(mViewFlipper.getChildCount()).destroy();
					// Picking by displayed index works because both lists share order.
					mCurrentWebView = mWebViews.get(mViewFlipper
							.getDisplayedChild());
					mCurrentWebView.doOnResume();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("确定退出吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									List<Activity> activitys = MyApplication
											.getInstance().activitys;
									// With an empty list only this activity is finished.
									if (activitys.size() > 0) {
										for (Activity activity : activitys) {
											activity.finish();
										}
									} else {
										MainActivity.this.finish();
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});

					builder.create().show();

				}

			}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Records each started URL into the bridge, hides the current web view until MyChromeClient
	 * sees progress 100, and shows the back icon only when there is history or more than one tab.
	 */
	private class MyWebViewClient extends WebViewClient {
		private final MyObject calravo;

		MyWebViewClient(MyObject calravo) {
			this.calravo = calravo;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			calravo.pageUrl = url;
			Log.e("WEB", "mCurrentWebView.onPageStarted()---");
			mCurrentWebView.setVisibility(View.GONE);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mViewFlipper.getChildCount()<=1&&!mCurrentWebView.canGoBack()){
				iv_back.setVisibility(View.GONE);
			}else{
				iv_back.setVisibility(View.VISIBLE);	
			}
		}

	}

	/**
	 * At progress 100 the current web view is shown again and the bar hidden; below 100 the bar
	 * stays visible.
	 */
	private class MyChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				mCurrentWebView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * A page opening a new window gets a tab inserted after the displayed one; its web view
		 * goes back through the transport message, and returning true reports the window as
		 * created.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

			Log.e("WEB", "onCreateWindow--");
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

			addTab(mViewFlipper.getDisplayedChild());
			transport.setWebView(mCurrentWebView);
			resultMsg.sendToTarget();

			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCurrentWebView != null) {
			mCurrentWebView.doOnPause();
		}
	}

	@Override
	protected void onResume() {
		if (mCurrentWebView != null) {
			mCurrentWebView.doOnResume();
		}

		super.onResume();
		Log.i("TTT", "onResume");
		// If the share flag is set, loads the success callback and clears the flag; otherwise
		// loads the failure callback once and clears it.
		if (MyApplication.getInstance().isShareOk) {
			Log.i("TTT", "onResum share is ok newString " + newString);
			if (newString != null) {
				mCurrentWebView.loadUrl(newString);
			}
			MyApplication.getInstance().isShareOk = false;
		} else {
			Log.i("TTT", "onResum share is ok failString " + failString);
			if (failString != null) {
				mCurrentWebView.loadUrl(failString);
				failString = null;
			}
		}

	}

	/**
	 * The back icon mirrors the back key, except that with one tab and no history it finishes only
	 * this activity without asking.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:

			if (mCurrentWebView != null && mCurrentWebView.canGoBack()) {
				Log.e("WEB", "mCurrentWebView.goBack()---");
				mCurrentWebView.goBack();
			}else{
				
				if (mViewFlipper.getChildCount() > 1) {
					Log.e("WEB", "mViewFlipper.goBack()--mViewFlipper-");
					mCurrentWebView.doOnPause();
					mViewFlipper.showPrevious();
					mViewFlipper.removeViewAt(mViewFlipper
							.getChildCount() - 1);
					mWebViews.remove(mViewFlipper.getChildCount()).destroy();
					mCurrentWebView = mWebViews.get(mViewFlipper
							.getDisplayedChild());
					mCurrentWebView.doOnResume();
				} else {
					
					finish();

				}
			}

			break;

		case R.id.ll_refresh:
			// Progress is reset to 0 before reloading so the bar restarts.
			pb.setMax(100);
			pb.setProgress(0);
			if (mCurrentWebView != null) {
				Log.i("TTT", "wwww");
				mCurrentWebView.removeAllViews();
				mCurrentWebView.reload();
			}
			break;

		case R.id.iv_share:
			shareWeiXin();
			break;
		}

	}

	/**
	 * Sends a web page to the WeChat timeline scene using the link, title and description last set
	 * by script, or defaults, with the app icon as thumbnail; shows a toast if WeChat is missing
	 * or unsupported.
	 */
	private void shareWeiXin() {

		if (Util.isWXAppInstalledAndSupported(getApplicationContext(), wxApi)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = share_url == null ? share_url_default
					: share_url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = share_title == null ? "3000w人正在用双11抢购神器抢购宝贝，再不下载就迟啦!"
					: share_title;
			msg.description = share_des == null ? "3000w人正在用双11抢购神器抢购宝贝，再不下载就迟啦!"
					: share_des;

			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage";
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} else {
			Toast.makeText(getApplicationContext(), "未安装微信客户端，请确认",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Methods exposed to page script as calravo run on a WebView background thread; pageUrl is
	 * volatile because the client writes it from the UI thread.
	 */
	private class MyObject {
		// 页面地址：只有本站的https页面可以下载应用
		private volatile String pageUrl;

		@JavascriptInterface
		public void share(String url, String title, String desc,
				String succ_callback, String fail_callback) {
			Log.i("TTT", "share url " + url);
			Log.i("TTT", "share title " + title);
			Log.i("TTT", "share desc " + desc);
			Log.i("TTT", "share succ_callback " + succ_callback);
			Log.i("TTT", "share fail_callback " + fail_callback);
			share_url = url;
			share_title = title;
			share_des = desc;

			newString = succ_callback;
			failString = fail_callback;

			shareWeiXin();

		}

		@JavascriptInterface
		public void setShareLink(String uri, String title, String des) {

			Log.i("TTT", "uri::" + uri + "  title::" + title + "  des::" + des);
			share_url = uri;
			share_title = title;
			share_des = des;
		}

		// 版本和下载
		@JavascriptInterface
		public void load(String uri, String packageName, int version, String des) {
			Log.i("TTT", "uri::" + uri);
			Log.i("TTT", "packageName::" + packageName);
			Log.i("TTT", "version::" + version);
			Log.i("TTT", "des::" + des);
			// A null pageUrl becomes "null", which parses with no scheme and fails the https
			// check.
			Uri page = Uri.parse(String.valueOf(pageUrl));
			if (uri != null && "https".equals(page.getScheme())
					&& Uri.parse(URL).getHost().equals(page.getHost())) {
				if (Build.VERSION.SDK_INT > 8) {
					try {
						MyApplication
								.getInstance()
								.getSputil(null)
								.setValue(packageName + "versionCode", version);
						DownloadManager downlodManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						DownLoader
								.loadApk(
										MainActivity.this,
										uri,
										packageName == null ? "com.calravo.purchase"
												: packageName.trim(),
										des == null ? "九块九包邮" : des,
										downlodManager);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				} else {
					Uri ur = Uri.parse(uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, ur);
					startActivity(intent);
				}

			}

		}
	}

	/**
	 * Logs the registration result text carried in msg.obj.
	 */
	private static class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	
			if (msg != null) {
				Log.w("TPush", msg.obj.toString());

			}
		}
	
	}

}
