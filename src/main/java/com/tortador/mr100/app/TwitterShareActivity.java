/*
 * Lets the user connect a Twitter account through TwitterClient and post a tweet with a video
 * attached. Button taps go through onClick: login calls toggleLogin, share builds a TweetContent
 * and runs ShareTask, and logout logs out directly. Login outcomes come back through loginListener
 * as toasts. ShareTask shows progressDialog, uploads on a background thread with the access token
 * TwitterSession saved, and dismisses the dialog when it reports the result.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tortador.mr100.model.MediaModel;
import com.tortador.mr100.twitter.TweetContent;
import com.tortador.mr100.twitter.TwitterClient;
import com.tortador.mr100.twitter.TwitterClient.LoginListener;
import com.tortador.mr100.twitter.TwitterSession;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Created by each ShareTask in onPreExecute and dismissed in its showResult, so it holds the
	 * latest share's dialog.
	 */
	private ProgressDialog progressDialog;
	
	private TwitterClient twitterClient;

	private Button loginButton;
	private Button shareButton;

	private Button logoutButton;

	
	/**
	 * Must run after setContentView, since the lookups read the inflated layout; all three buttons
	 * share this activity as their click listener.
	 */
	private void bindViews() {
		loginButton = (Button) findViewById(R.id.twitter_login);

		shareButton = (Button) findViewById(R.id.twitter_share);
		logoutButton = (Button) findViewById(R.id.twitter_login_out);

		loginButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	private void shareTweet(TweetContent[] params) {
		new ShareTask().execute(params);
	}

	/**
	 * When already logged in, a confirmation dialog guards the logout and No only cancels it;
	 * otherwise a fresh login starts.
	 */
	private void toggleLogin() {
		if (twitterClient.isLoggedIn()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Delete current Twitter connection?")
					.setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int id) {
							twitterClient.logout();
						}
					})
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			twitterClient.login();
		}
	}
	/**
	 * Unlike toggleLogin, the logout button logs out with no confirmation.
	 */
	private void logout(){
		twitterClient.logout();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.twitter_login:
			toggleLogin();
			break;
		case R.id.twitter_share:
			// Sharing needs a session; without one the tap goes to the login path instead of
			// starting a task.
			if(twitterClient.isLoggedIn()){
				MediaModel mediaModel = MediaModel.getInstance(this);
				String file = mediaModel.getAvailablePath(true)+"/"+mediaModel.getModelName()+"/"+"20161115_132330.mp4";
				TweetContent[] tweetLists = new TweetContent[]{new TweetContent("Oh,you are my hero,too!!come on xxx!",file)};
				shareTweet(tweetLists);
			}else{
				toggleLogin();
			}
			break;
		case R.id.twitter_login_out:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_twitter_share);

		bindViews();

		twitterClient = new TwitterClient(this, "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		twitterClient.setLoginListener(loginListener);



	}
	
	private final LoginListener loginListener = new LoginListener() {
		@Override
		public void onLoginError(final String error) {
			Toast.makeText(
					TwitterShareActivity.this,
					"Twitter login:username or password is wrong" + error,
					Toast.LENGTH_LONG
			).show();
		}
		
		@Override
		public void onError(final String error) {
			Toast.makeText(
					TwitterShareActivity.this,
					"Twitter connection failed:" + error,
					Toast.LENGTH_LONG
			).show();
		}
		
		// Reached after a login redirect; an empty username is shown as No Name.
		@Override
		public void onRedirect(final String url,final boolean isDenied) {
			String username = twitterClient.getUsername();
			if (username.equals("")) {
				username = "No Name";
			}
			// The token the login saved stays out of sight.
			Toast.makeText(
					TwitterShareActivity.this,
					"Connected to Twitter as: "
							.concat(username),
					Toast.LENGTH_LONG
			).show();
		}

		@Override
		public void onLogout() {
			Toast.makeText(
					TwitterShareActivity.this,
					"Twitter loginOut",
					Toast.LENGTH_LONG
			).show();
		}
	};
	
	
	/**
	 * Only one TweetContent is read; status stays null unless updateStatus returns, and showResult
	 * reports that null as Fail.
	 */
	class ShareTask extends AsyncTask<TweetContent, Void, String> {
		private String status = null;

		@Override
		protected String doInBackground(final TweetContent... params) {
			return publishTweet(params);
		}


		/**
		 * Expects at least one element, since params[0] is read before the try block. Only the
		 * content's text goes into the StatusUpdate; the attached media is read from the path
		 * CacheStore returns. Any exception inside the try is logged and leaves status null.
		 */
		protected String publishTweet(final TweetContent... params) {
			Logger.info("TwitterShareActivity","> "+ params[0]);

			TweetContent content = params[0];


			StatusUpdate updater = new StatusUpdate(content.getText());
			InputStream in = null;
			try {
				// The same consumer key and secret given to TwitterClient in onCreate are paired
				// here with the token TwitterSession saved at login.
				ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
				configurationBuilder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
				configurationBuilder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
				TwitterSession twitterSession = new TwitterSession(TwitterShareActivity.this);
				AccessToken accessToken = twitterSession.getAccessToken();
				//保存的是token和SecretToken
				// Rebuilds the token from its two saved strings before handing it to twitter4j.
				accessToken = new AccessToken(accessToken.getToken(),accessToken.getTokenSecret());
				Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance(accessToken);
				String mediaPath = CacheStore.getPictureSharePath(TwitterShareActivity.this);
				Logger.debug("SharedPreferencesUtil",mediaPath);
				in = new FileInputStream(new File(mediaPath));
				// The stream is read while updateStatus uploads, so it stays open until the
				// finally block.
				updater.setMedia("a.mp4",in);
				twitter4j.Status response = twitter.updateStatus(updater);
				// Set only after updateStatus returns without throwing.
				status = "suc";
				Logger.info("TwitterShareActivity","> "+ response.getText());
			} catch (Exception e) {
				Logger.info("TwitterShareActivity",e.getMessage());
			} finally {
				// The stream opened above is closed on either path.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Logger.info("TwitterShareActivity",e.getMessage());
					}
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			showResult(status);
		}
		/**
		 * Reads the task's status field rather than the parameter; both hold the same value
		 * because doInBackground returns that field.
		 */
		protected void showResult(String status){
			progressDialog.dismiss();
			Toast.makeText(
					TwitterShareActivity.this,
					this.status == null ? 
							"Fail" :
								"Status tweeted successfully",
								Toast.LENGTH_LONG
			).show();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread before doInBackground; the dialog cannot be cancelled, so it
			// covers the screen until showResult dismisses it.
			progressDialog = new ProgressDialog(TwitterShareActivity.this);

			progressDialog.setMessage("Updating to twitter...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

	}
}
