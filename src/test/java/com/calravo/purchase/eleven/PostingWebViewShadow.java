package com.calravo.purchase.eleven;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow, also recording postUrl, which the host's own shadow drops. */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {

	public String postedUrl;
	public String postedBody;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedBody = new String(postData);
	}
}
