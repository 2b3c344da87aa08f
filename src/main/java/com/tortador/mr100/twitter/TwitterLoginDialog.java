package com.tortador.mr100.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.mr100.util.Logger;

public class TwitterLoginDialog extends Dialog {
	
	/**
	 * Width then height in density-independent pixels; onCreate multiplies the chosen pair by
	 * display density.
	 */
	static final float[] landscapeSize = { 460, 260 };
    static final float[] portraitSize = { 280, 420 };
 
	private TwitterClient.LoginListener listener;
	
	private TextView titleView;
	private WebView webView;
	private ProgressDialog progressDialog;
	private String url;
	private LinearLayout container;
	
	private String authorizeUrlPrefix = "https://api.twitter.com/oauth/authorize?";
	/**
	 * logoutUrl and loginUrl are matched with equals, so a query string or trailing slash on the
	 * loaded URL will not match them.
	 */
	private String logoutUrl = "https://twitter.com/logout";
	private String loginErrorUrl = "https://api.twitter.com/login/error";
	private String loginUrl = "https://twitter.com/login";
	private String authorizeUrl = "https://api.twitter.com/oauth/authorize";
	private String signupUrl = " https://twitter.com/signup?";
	
	static final FrameLayout.LayoutParams fillLayoutParams = new FrameLayout.LayoutParams(
	            android.view.ViewGroup.LayoutParams.FILL_PARENT,
	            android.view.ViewGroup.LayoutParams.FILL_PARENT);
	
	public TwitterLoginDialog(Context context, String url, TwitterClient.LoginListener loginListener) {
		super(context);
		this.url = url;
		this.listener = loginListener;
	}
	
	/**
	 * container must already exist. requestWindowFeature has to run before addContentView in
	 * onCreate, or Android throws because content was already added.
	 */
	private void setupTitleView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		titleView = new TextView(getContext());
		titleView.setText("Twitter");
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);			
		titleView.setBackgroundColor(0xFFBBD7E9);        		
		titleView.setPadding(6, 4, 4, 4);
		titleView.setCompoundDrawablePadding(6);
		
		container.addView(titleView);
	}
	
	private void setupWebView() {
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);        
        webView.setWebViewClient(new TwitterWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setLayoutParams(fillLayoutParams);

        container.addView(webView);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the web view starts loading, because the client's callbacks show and
		// dismiss it.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");

		container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        
        setupTitleView();
        // The title is added first, so it sits above the web view in the vertical container.
        setupWebView();
        
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        float scale = getContext().getResources().getDisplayMetrics().density;
        // A square screen (equal width and height) gets the landscape size.
        float[] dimensions = display.getWidth() < display.getHeight() ? portraitSize: landscapeSize;
        		
        // Adding 0.5 before the int cast rounds to the nearest pixel: portrait at density 1.5
        // gives 280*1.5+0.5 = 420.5, so 420, and 420*1.5+0.5 = 630.5, so 630.
        addContentView(container, new FrameLayout.LayoutParams(
        		(int) (dimensions[0] * scale + 0.5f), 
        		(int) (dimensions[1] * scale + 0.5f)));
    	
	}


    public class TwitterWebViewClient extends WebViewClient {

    	/**
    	 * Set when the logout page starts loading. The next shouldOverrideUrlLoading call clears
    	 * it and returns false without checking the URL.
    	 */
    	private Bitmap favicon;
    	private boolean loggingOut = false;
    	
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.error("TwitterWebViewClient", "onPageFinished URL: " + url);
            
            // Reads the outer webView field. An empty or null title leaves the previous text,
            // which starts as "Twitter".
            String title = webView.getTitle();
            if(title != null && title.length() > 0)
            	titleView.setText(title);
            
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	this.favicon = favicon;
            Logger.error("TwitterWebViewClient", "onPageStarted URL: " + url);
            // Here super is not called. The client reports the logout, flags it and navigates back
            // to the previous page, with the progress dialog shown until that page finishes.
            if(url.equals(logoutUrl) && TwitterLoginDialog.this.url != null)
            {
            	Logger.info("TwitterWebViewClient", "onPageStarted:mUrl："+TwitterLoginDialog.this.url);
            	 listener.onLogout();
            	 loggingOut = true;
            	 progressDialog.show();
             	 webView.goBack();
            }
            else
            {
            	 super.onPageStarted(view, url, favicon);
                 progressDialog.show();
            }
           
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	Logger.info("TwitterWebViewClient", "Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(!description.equals("net::ERR_UNKNOWN_URL_SCHEME")){
            	Logger.debug("TwitterWebViewClient", "Page error: " + description);
        		listener.onError(description);
        	}
            // The dialog closes on every load error, whether or not the listener was told.
            dismiss();
        }
      
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Logger.info("TwitterWebViewClient", "Redirecting URL  :" + url);
        	
        	boolean res = false;
        	if(loggingOut){
        		Logger.info("TwitterWebViewClient", "Redirecting URL  :isLoginOut");
        		loggingOut = false;
        	}
        	else if(url.startsWith("twitterapp://connect?denied")){
        		Logger.error("TwitterWebViewClient", "Redirecting URL twitterapp://connect?denied \n" + url);
        		listener.onRedirect(url, true);
        		dismiss();
        	}else if(url.startsWith("twitterapp://connect?oauth")){
        		Logger.error("TwitterWebViewClient", "Redirecting URL twitterapp://connect?oauth \n" + url);
        		listener.onRedirect(url, false);
        		dismiss();
        	}else if(url.contains("https://api.twitter.com/login/error?")){
        		Logger.debug("TwitterWebViewClient", "Redirecting  error ");
        		listener.onLoginError(url);
        		res = true;
        	}else if(url.equals(loginUrl)){
        		Logger.debug("TwitterWebViewClient", "URL_LOGIN");
        		// Shows the progress dialog and lets the web view load the login page, whose
        		// onPageFinished closes the dialog again.
        		onPageStarted(view, TwitterLoginDialog.this.url, favicon);
        	}
        	else{
        		// Returning true keeps the WebView from loading the URL. Only the logout, login and
        		// twitterapp branches return false.
        		res = true;
        		Logger.debug("TwitterWebViewClient", "Redirecting end");
        	}
        	return res;
        }
    }
	
	
}
