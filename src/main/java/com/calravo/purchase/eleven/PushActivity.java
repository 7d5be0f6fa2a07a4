package com.calravo.purchase.eleven;

import android.annotation.SuppressLint;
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
import com.tencent.android.tpush.XGPushClickedResult;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity implements
		android.view.View.OnClickListener {
	private String URL = "https://res.shop.example/pages/1111.php";
	private final String share_url_default = "https://res.shop.example/pages/1111.php";
	private  ProgressBar pb;
	private  LinearLayout ll_refresh;
	private  ImageView iv_back;
	private  ImageView iv_share;
	private  TextView tv_title;
	private  String newString = null;
	private  String failString = null;
	private  String postData;
	private  List<CustomWebView> mWebViews;

	private CustomWebView mCurrentWebView;
	private ViewFlipper mViewFlipper;
	private MyDownLoadBroadcast myBrocast;
	// 微信
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI wxApi;
	private String share_url = null;
	private String share_title = null;
	private String share_des = null;
	
	
    private Bundle extras ;
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// ===消息推送===
		XGPushConfig.enableDebug(this, true);
		// 注册push服务，注册后才能收到推送
		XGPushManager.registerPush(getApplicationContext());

		final Handler handler = new HandlerExtension();
		m = handler.obtainMessage();
		// 注册接口
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:"
								+ data);
						m
								.obj = "+++ register push sucess. token:"
								+ data;
						m.sendToTarget();
						// 取得cache的RegisterInfo
						CacheManager.getRegisterInfo(getApplicationContext());
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush",
								"+++ register push fail. token:" + data
										+ ", errCode:" + errCode + ",msg:"
										+ msg);
						m
								.obj = "+++ register push fail. token:"
								+ data + ", errCode:" + errCode + ",msg:"
								+ msg;
						m.sendToTarget();
					}
				});
		
		// 获取自定义key-value
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click!=null){
			String custom = click.getCustomContent();
			if (custom != null && custom.length() != 0) {
				try {
					JSONObject obj = new JSONObject(custom);
					// key为前台配置的key
					String myurl = obj.getString("key");
					if (myurl!=null && !myurl.equals("")) {
						URL = myurl;
						Log.i("TTT", "zidingyi value :"+myurl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将应用的appId注册到微信
		wxApi.registerApp(APP_ID);
		

		MyApplication.activitys.add(this);
		
		pb = (ProgressBar) this.findViewById(R.id.pb);
		pb.setMax(100);
		iv_share = (ImageView) this.findViewById(R.id.iv_share);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		ll_refresh = (LinearLayout) this.findViewById(R.id.ll_refresh);

		iv_share.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_refresh.setOnClickListener(this);
		
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		iv_back.setVisibility(View.GONE);
		
		if(Util.isFristStart()){
			MyApplication.getInstance().getSputil(null)
			.setValue("versionCode", Util.getVersionCode(getApplicationContext()));
			//添加桌面快捷方式
			if(!Util.hasShortcut(this.getApplicationContext())){
				Util.addShortCut(this.getApplicationContext());
			}
		}

		try {
			postData  = "channel=" + URLEncoder.encode(Util.getChannel(this.getApplicationContext()))
					+ "&versionCode=" + Util.getVersionCode(this.getApplicationContext()) 
					+ "&imei=" + URLEncoder.encode(Util.getImei(this.getApplicationContext())) 
					+ "&packageName=" + URLEncoder.encode(this.getPackageName()) 
					+ "&phoneType=" + URLEncoder.encode(Util.getBrand(this.getApplicationContext()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mWebViews = new ArrayList<CustomWebView>();
		addTab();
		
		mCurrentWebView.postUrl(URL, EncodingUtils.getBytes(postData, "BASE64"));
	}

	private void initWebView() {
		try {
			MyObject calravo = new MyObject();
			mCurrentWebView.setWebViewClient(new MyWebViewClient(calravo));
			mCurrentWebView.setWebChromeClient(new MyChromeClient());
			mCurrentWebView.addJavascriptInterface(calravo, "calravo");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 下载完成的广播接收器只注册一次
		if (Build.VERSION.SDK_INT > 8 && myBrocast == null) {
			myBrocast = new MyDownLoadBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(myBrocast, filter);
		}
	}
	protected LayoutInflater mInflater;
	public void addTab() {
		addTab(-1);
	}

	private void addTab(int parentIndex) {
		Log.e("WEB", "mViewFlipper.addTab---");
		final View v = mInflater.inflate(R.layout.webview, mViewFlipper, false);
		mCurrentWebView = (CustomWebView) v.findViewById(R.id.webview);
		initWebView();
		synchronized (mViewFlipper) {
			if (parentIndex != -1) {
				mWebViews.add(parentIndex+1,mCurrentWebView);
				mViewFlipper.addView(v, parentIndex+1);
			} else {
				mWebViews.add(mCurrentWebView);
				mViewFlipper.addView(v);
			}
			mViewFlipper.setDisplayedChild(mViewFlipper.indexOfChild(v));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.activitys.remove(this);
		if (myBrocast != null) {
			unregisterReceiver(myBrocast);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(mCurrentWebView!=null && mCurrentWebView.canGoBack()){
				Log.e("WEB", "mCurrentWebView.goBack()---");
				mCurrentWebView.goBack();
			}else{
				if (mViewFlipper.getChildCount()>1) {
					Log.e("WEB", "mViewFlipper.goBack()--mViewFlipper-");
					mCurrentWebView.doOnPause();
					mViewFlipper.showPrevious();
					mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
					mWebViews.remove(mViewFlipper.getChildCount()).destroy();
					mCurrentWebView = mWebViews.get(mViewFlipper.getDisplayedChild());
					mCurrentWebView.doOnResume();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							PushActivity.this);
					builder.setTitle("确定退出吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									List<Activity> activitys = MyApplication
											.getInstance().activitys;
									if (activitys.size() > 0) {
										for (Activity activity : activitys) {
											activity.finish();
										}
									} else {
										finish();
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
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
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	  @Override
	    protected void onPause() {
	        super.onPause();
	        if(mCurrentWebView!=null){
	        	 mCurrentWebView.doOnPause();
	        }
	    }
	  @Override
		protected void onResume() {
			if(mCurrentWebView!=null){
				mCurrentWebView.doOnResume();
			}
			super.onResume();
			Log.i("TTT", "onResume");
			if (MyApplication.getInstance().isShareOk) {
				Log.i("TTT", "onResum share is ok newString "+newString);
				if(newString!=null){
					mCurrentWebView.loadUrl(newString);
				}
				MyApplication.getInstance().isShareOk = false;
			}else{
				Log.i("TTT", "onResum share is ok failString "+failString);
				if(failString!=null){
					mCurrentWebView.loadUrl(failString);
					failString = null;
				}
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if(mCurrentWebView!=null && mCurrentWebView.canGoBack()){
				Log.e("WEB", "mCurrentWebView.goBack()---");
				mCurrentWebView.goBack();
			}else{
				if (mViewFlipper.getChildCount()>1) {
					Log.e("WEB", "mViewFlipper.goBack()--mViewFlipper-");
					mCurrentWebView.doOnPause();
					mViewFlipper.showPrevious();
					mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
					mWebViews.remove(mViewFlipper.getChildCount()).destroy();
					mCurrentWebView = mWebViews.get(mViewFlipper.getDisplayedChild());
					mCurrentWebView.doOnResume();
				} else {
					finish();
				}
			}
			break;
		case R.id.ll_refresh:
			pb.setMax(100);
			pb.setProgress(0);
			if (mCurrentWebView != null) {
				Log.i("TTT", "wwww");
				// 重新刷新取得所有的view，然后重新设置listener
				mCurrentWebView.removeAllViews();
				mCurrentWebView.reload();
			}

			break;

		case R.id.iv_share:
				shareWeiXin();
			break;

		default:
			break;
		}
	}
	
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
			if (mViewFlipper.getChildCount()>1 || mCurrentWebView.canGoBack()) {
				iv_back.setVisibility(View.VISIBLE);
			}else{
				iv_back.setVisibility(View.GONE);
			}
			
			
		}

	}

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

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			Log.e("WEB", "onCreateWindow--");
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			addTab(mViewFlipper.getDisplayedChild());
			transport.setWebView(mCurrentWebView);
			resultMsg.sendToTarget();
			return true;
		}

	}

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
			Log.i("TTT", "uri::" + uri + "  title::" + title + "  des::"
					+ des);
			share_url = uri;
			share_title = title;
			share_des = des;

		}
          
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void load(String uri, String packageName, int version,
				String des) {
			Log.i("TTT", "uri::" + uri);
			Log.i("TTT", "packageName::" + packageName);
			Log.i("TTT", "version::" + version);
			Log.i("TTT", "des::" + des);
			Uri page = Uri.parse(String.valueOf(pageUrl));
			if(uri!=null && "https".equals(page.getScheme())
					&& Uri.parse(URL).getHost().equals(page.getHost())){
				if (Build.VERSION.SDK_INT > 8) {
					try {
						MyApplication.getInstance().getSputil(null).setValue(packageName+"versionCode",
								version);
						DownloadManager downlodManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						DownLoader.loadApk(
								PushActivity.this,
								uri,
								packageName == null ? "com.calravo.purchase"
										: packageName.trim(),
								des == null ? "九块九包邮" : des,
								downlodManager);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				} else {

					Uri parseUri = Uri.parse(uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, parseUri);
					startActivity(intent);
				}
			}

		}

	}

	Message m = null;

	private static class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				Log.w("TPush", msg.obj.toString());
			}
		}
	}

	// =======分享到微信=======
	private void shareWeiXin() {
		if (!Util.isWXAppInstalledAndSupported(PushActivity.this
				.getApplicationContext(), wxApi)) {
			Toast.makeText(PushActivity.this.getApplicationContext(),
					"未安装微信客户端，请确认", Toast.LENGTH_LONG).show();
			return;
		}

		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_url == null?share_url_default:share_url;

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share_title == null?"3000w人正在用双11抢购神器抢购宝贝，再不下载就迟啦!":share_title;
		msg.description = share_des == null?"3000w人正在用双11抢购神器抢购宝贝，再不下载就迟啦!":share_des;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage";
		req.message = msg;
		// 0 好友界面 1朋友圈 2收藏
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}
}
