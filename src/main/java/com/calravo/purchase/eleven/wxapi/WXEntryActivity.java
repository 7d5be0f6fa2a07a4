/*
 * Receives WeChat SDK results for this app. onCreate builds the API with the app id and passes the
 * launching intent to handleIntent, which calls back onReq or onResp on this activity. onResp
 * stores whether sharing succeeded in the application-wide isShareOk flag, shows a toast for the
 * outcome, then finishes.
 */
package com.calravo.purchase.eleven.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.calravo.purchase.eleven.MyApplication;
import com.calravo.purchase.eleven.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享结果回调
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Incoming requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Only ERR_OK sets isShareOk to true; every other code, including unlisted ones, sets it
		// to false, so the flag reflects the latest response.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			MyApplication.getInstance().isShareOk = true;
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			MyApplication.getInstance().isShareOk = false;
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			MyApplication.getInstance().isShareOk = false;
			result = R.string.errcode_deny;
			break;
		default:
			MyApplication.getInstance().isShareOk = false;
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// No layout is set, so finishing right away leaves nothing on screen but the toast.
		finish();
	}
}
