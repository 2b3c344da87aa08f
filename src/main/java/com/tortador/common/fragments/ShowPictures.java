/*
 * Plays the camera shutter sound through the host activity and holds a dialog fragment that
 * decodes a captured image file. The constructor stores the activity in a static field and keeps
 * it cast to H264Activity. playCameraSound creates the shared static MediaPlayer from the camera1
 * raw resource on first use, then hands playback and the callback to the host's playShutterSound.
 */
package com.tortador.common.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortador.common.helper.Logger;
import com.tortador.mr100.app.H264Activity;
import com.ralretia.gd145.R;

@SuppressWarnings("deprecation")
public class ShowPictures {

	/**
	 * Static, so each new ShowPictures replaces the activity that every instance uses when
	 * creating the player.
	 */
	private static FragmentActivity activity;
	private H264Activity host;
	private static AudioManager audioManager;
	public static MediaPlayer mediaPlayer = null;

	public interface ShowPicturesCallback {
		public void onFinished();
	}

	public static class ShowPicturesFragment extends DialogFragment {

		private View rootView;

		private ImageView imageView;
		private Bitmap bitmap = null;
		private String imagePath;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.show_pictures, container,
					false);
			imageView = (ImageView) rootView
					.findViewById(R.id.iv_captured_pic);
			// BitmapFactory returns null when the file cannot be decoded; any decoded bitmap is
			// held here until onDestroyView recycles it.
			bitmap = BitmapFactory.decodeFile(imagePath);

			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Recycling frees the pixel memory, and nulling keeps the freed bitmap from being
			// recycled or used again if the view is rebuilt.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	public ShowPictures(FragmentActivity activity) {
		ShowPictures.activity = activity;
		// Throws ClassCastException unless the activity is an H264Activity.
		host = (H264Activity) activity;
	}

	public void playCameraSound(String path, ShowPicturesCallback callback) {
		// The player and audio manager are created once and reused, since mediaPlayer is only
		// assigned while it is null.
		if (mediaPlayer == null) {
			audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = MediaPlayer.create(activity, R.raw.camera1);
		}
		Logger.log("mediaPlayer:" + mediaPlayer);
		host.playShutterSound(callback);
	}

}
