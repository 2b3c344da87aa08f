/*
 * Holds a private TwitterClient built from the given context, consumer key and consumer secret.
 */
package com.tortador.mr100.twitter;

import android.content.Context;

public class TwitterUtil {
	

	private TwitterClient auth;

    public TwitterUtil(Context context) {
        auth = new TwitterClient(context, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    }
	

}
