// Stand-in for the push SDK's notification click (com.tencent.android.tpush): no push server runs here.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	/** The push's custom content, a JSON string, or null. */
	public String getCustomContent() {
		return customContent;
	}
}
