// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is another app on the phone.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
