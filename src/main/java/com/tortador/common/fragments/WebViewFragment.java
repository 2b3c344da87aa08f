/*
 * Hosts a sign-in page in a WebView and takes the access token from its redirect. The view is
 * published through two static fields so that the host can hide it. A redirect to localhost:8080
 * ends the flow: the token is parsed if present, RecentStack is peeked and the view is hidden.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortador.common.helper.YoutubeAuth;
import com.tortador.common.recent.RecentStack;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.util.LogUtil;
import com.ralretia.gd145.R;

public class WebViewFragment  extends DialogFragment{

	private View rootView;
	public static WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.web_view_fragment, container, false);
		webView = (WebView) rootView.findViewById(R.id.wv_net);
		H264Activity.webView = webView;

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 监听网页跳转URL,截取关键参数
				if (url.contains("localhost:8080")&&!url.contains("accounts.google.com")) {
					// 取得权限后返回的token; a refusal comes back with no fragment and no token
					if (url.contains("#")) {
						YoutubeAuth.accessToken = url.split("#")[1].split("&")[0].split("=")[1];
						LogUtil.log("testaaaa", "获取到token");
						RecentStack.peekFirst();
					}

					// 隐藏显示的页面, once the sign-in has come back
					H264Activity.instance.setViewVisible(WebViewFragment.webView, false);
				}
				// Returns the default decision, so the WebView still loads the redirect URL after
				// it is handled.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		return rootView;
	}

}
