// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is another app on the phone
// (package com.tencent.mm). A message goes to it as an Intent with the action SEND_ACTION; WeChat
// answers by opening the app's wxapi.WXEntryActivity with the extra "errCode".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	static final String WECHAT_PACKAGE = "com.tencent.mm";
	static final String SEND_ACTION = "com.tencent.mm.sdk.openapi.SEND_MESSAGE";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return context.getPackageManager().resolveActivity(sendIntent(), 0) != null;
		}

		private Intent sendIntent() {
			return new Intent(SEND_ACTION).setPackage(WECHAT_PACKAGE);
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppSupportAPI()) {
				return false;
			}
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			Intent intent = sendIntent()
					.putExtra("appId", appId)
					.putExtra("transaction", send.transaction)
					.putExtra("scene", send.scene)
					.putExtra("url", send.message.mediaObject.webpageUrl)
					.putExtra("title", send.message.title)
					.putExtra("description", send.message.description)
					.putExtra("thumbData", send.message.thumbData)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("errCode")) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("errCode", 0);
			handler.onResp(resp);
			return true;
		}
	}
}
