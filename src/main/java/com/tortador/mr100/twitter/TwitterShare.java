/*
 * Signs in to Twitter and posts every item in RecentHistory as a tweet with the cached title text,
 * one background task per item. login builds a new TwitterClient and either shares at once or
 * starts sign-in, and the listener's onRedirect calls shareAll when sign-in returns. Each
 * TweetTask rebuilds a twitter4j client from the token saved by TwitterSession. It posts the text
 * with optional media. Completion is counted in static state, and H264Activity is signalled once
 * the count matches the history size, or on the first completion in shareAllMode.
 */
package com.tortador.mr100.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortador.common.recent.RecentHistory;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.Logger;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShare {

	/**
	 * Counts finished tasks, failures included; reset to 0 once it reaches RecentHistory.size().
	 */
	static int completedShares = 0;

	private static TwitterClient auth;

	
	private static final TwitterClient.LoginListener loginListener = new TwitterClient.LoginListener() {
		
		@Override
		public void onRedirect(String url, boolean isDenied) {
			String name = auth.getUsername();
			// An empty username is shown as "No Name".
			String displayName = (name.equals("")) ? "No Name" : name;
			Toast.makeText(H264Activity.instance, "Connected to Twitter as: " + displayName, Toast.LENGTH_LONG).show();
			
			shareAll();
		
		}
		
		@Override
		public void onLogout() {
			Toast.makeText(H264Activity.instance, "Twitter loginOut", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onLoginError(String error) {
			Toast.makeText(H264Activity.instance, "Twitter login:username or password is wrong" + error, Toast.LENGTH_LONG).show();
			
		}
		
		@Override
		public void onError(String error) {
			Toast.makeText(H264Activity.instance, "Twitter connection failed:" + error, Toast.LENGTH_LONG).show();
		}
	};
	
	public static void login()
	{
		// Each call replaces auth with a new client. The listener reads it through this static
		// field.
		auth = new TwitterClient(H264Activity.instance, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		auth.setLoginListener(TwitterShare.loginListener);
		// When not logged in, toggleConnection takes its auth.login() branch, and sharing waits
		// for onRedirect.
		if(!auth.isLoggedIn())
		{
			toggleConnection();
		}
		else {
			shareAll();
		}
	}
	
	public static void share(TweetContent[] tweets) {
		(new TweetTask()).execute(tweets);
	}

	/**
	 * One task per history entry, each with a one-element array. Three entries start three tasks
	 * sharing the same text.
	 */
	private static void shareAll() {
		String text = CacheStore.getTextTitle(H264Activity.instance);
		for (int i = 0; i < RecentHistory.size(); ++i) {
			String filePath = RecentHistory.getItems().get(i);
			share(new TweetContent[] { new TweetContent(text, filePath) });
		}
		
	}
	
	/**
	 * When logged in, this asks before calling auth.logout(). Otherwise it starts login.
	 */
	private static void toggleConnection() {
        if (auth.isLoggedIn()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(H264Activity.instance);
            builder.setMessage("Delete current Twitter connection?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	auth.logout();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
        	auth.login();
        }
    }

	public static class TweetTask extends AsyncTask<TweetContent, Void, String> {
		
		private String result = null;

		/**
		 * Only tweets[0] is posted. result stays null when updateStatus throws TwitterException,
		 * which onTweetDone shows as "Fail".
		 */
		protected String postTweet(TweetContent... tweets) {
			Logger.error("TwitterShareActivity", "> " + tweets[0]);
			TweetContent tweet = tweets[0];
				try {
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
					builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
					
					TwitterSession session = new TwitterSession(H264Activity.instance);
					AccessToken savedToken = session.getAccessToken();
					String token = savedToken.getToken();
					String tokenSecret = savedToken.getTokenSecret();
					
					// only the presence of the credentials is logged
					Logger.error("TwitterShareActivity", (token == null ? "xxx" : "***") + "> " + (tokenSecret == null ? "yyy" : "***"));
					
					AccessToken accessToken = new AccessToken(token, tokenSecret);
					Configuration conf = builder.build();
					TwitterFactory tf = new TwitterFactory(conf);
					Twitter twitter = tf.getInstance(accessToken);
					StatusUpdate status = new StatusUpdate(tweet.getText());
					if(tweet.getMediaPath() != null)
					{
						status.setMedia(new File(tweet.getMediaPath()));
						Logger.debug("twitterInfo绝对路径里面", tweet.getMediaPath());
					}
					twitter4j.Status response = twitter.updateStatus(status);
					result = "suc";
					Logger.debug("twitterInfo", "" + response.getText());
				} catch (TwitterException e) {
					Logger.error("TwitterShareActivity", e.getMessage());
				}

			return result;
		}

		protected void onTweetDone(String result) {
			Logger.debug("twitterInfo","Execute");
			// Runs on the UI thread through onPostExecute, so the counter is only changed there.
			// With three items, the third completion makes 3 == 3, signals success, reconnects
			// Wi-Fi and resets the count.
			if (!H264Activity.shareAllMode) {
				completedShares++;
				if (completedShares == RecentHistory.size()) {
					H264Activity.sendShareSuccess();
					H264Activity.isSharing = false;
					H264Activity.connectWifi();
					completedShares = 0;
				}
			} else {
				H264Activity.sendShareSuccess();
				H264Activity.isSharing = false;
				H264Activity.shareAllMode = false;
				H264Activity.connectWifi();
			}
			Toast.makeText(H264Activity.instance, result==null?"Fail":"Status tweeted successfully", Toast.LENGTH_LONG).show();
		}

		@Override
		protected String doInBackground(TweetContent... params) {
			return postTweet(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onTweetDone(result);
		}
	}

}
