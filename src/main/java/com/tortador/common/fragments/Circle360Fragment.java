/*
 * Shows a recording overlay: a red circle that blinks and a counter of elapsed seconds. Its
 * placement comes from four pixel values in the arguments bundle. onCreateView reads the "left",
 * "bottom", "right" and "height" keys, lays out the root and the stop-record box, and submits two
 * loops to UdpControlClient's shared executor. The loops change views through the host activity,
 * which must be an H264Activity or the cast in onCreateView throws. They stop by reading the
 * stopped flag that onDestroyView sets.
 */
package com.tortador.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.common.helper.DensityUtil;
import com.tortador.common.helper.LayoutMargins;
import com.tortador.common.helper.Logger;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.control.UdpControlClient;
import com.ralretia.gd145.R;

public class Circle360Fragment extends DialogFragment {

	public static boolean visible = false;

	private View rootView;

	private ImageView redCircle;

	private TextView recordTimeView;

	private LinearLayout stopRecordLayout;

	private LinearLayout rootLayout;

	private int left = 0;

	private int bottom = 0;

	private int right = 0;

	private int height = 0;

	private H264Activity activity;

	/**
	 * Both worker loops exit only once this flag turns true, which happens when the overlay's view
	 * goes; they check it after each wait, so a loop may run one more tick after it is set.
	 */
	private volatile boolean stopped = false;

	private void bindViews() {
		redCircle = (ImageView) rootView.findViewById(R.id.iv_red_circle);
		recordTimeView = (TextView) rootView.findViewById(R.id.tv_record_time);
		stopRecordLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_stop_record);
		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
	}

	private void setupListeners() {
	}
	
	
	private void startAnimations() {
		// Resetting the flag here lets a recreated view start its loops again.
		stopped = false;
		BlinkThread blinkThread = new BlinkThread(redCircle);
		TimerThread timerThread = new TimerThread(recordTimeView);
		// These Thread subclasses are submitted as Runnables, so run() executes on a pool thread
		// and the Thread objects are never started.
		UdpControlClient.executor.submit(blinkThread);
		UdpControlClient.executor.submit(timerThread);
	}

	private class TimerThread extends Thread {

		private TextView timeView;

		public TimerThread(TextView timeView) {
			this.timeView = timeView;
		}

		@Override
		public void run() {
			// Each tick waits 1000 ms on the loop's own monitor, and nothing notifies it, so the
			// wait simply times out. The first update shows 1 after one second, then 2, and so on.
			// An interrupt skips that tick's increment.
			int second = 0;
			do {
				try {
					synchronized (this) {
						wait(1000);
						second ++;
					}
					activity.updateRecordTime(timeView, second);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!stopped);
		}

	}

	private class BlinkThread extends Thread {

		private ImageView circleView;

		public BlinkThread(ImageView circleView) {
			this.circleView = circleView;
		}

		@Override
		public void run() {
			// The visibility flips every 800 ms, so the circle is shown, then hidden, and one full
			// cycle takes 1600 ms. On an interrupt, continue jumps to the stop check without
			// flipping the flag.
			boolean visible = true;
			do {
				try {
					synchronized (this) {
						wait(800);
					}
					activity.setViewVisible(circleView, visible);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				if (visible) {
					visible = false;
				} else {
					visible = true;
				}
			} while (!stopped);
		}

	}

	public void layoutViews(Context context, int left, int bottom, int right,
			int height) {
		Logger.log("Activity:" + getActivity());
		// For example, with left=100, right=200, bottom=50 and height=80, the span is 100 and
		// newLeft=50. The root then gets 50, 50, a doubled span of 200 and 80+20=100, which
		// centres it on the original span. Integer division truncates height/4 and the half span.
		int newLeft = left - (right - left) / 2;
		Logger.log("left:" + left + " bottom:" + bottom + "  right:" + right);
		LayoutMargins.setMargins(rootLayout, newLeft, bottom,
				(right - left) * 2, height + height / 4);

		// Using the same numbers, newTop is 50+20+80 plus 5 dp, and the 40 dp stop box is centred
		// inside the doubled span: 50 + (200 - 40 dp)/2.
		int newTop = bottom + height / 4 + height + DensityUtil.dpToPx(context, 5.0F);
		int stopLayoutLeft = newLeft
				+ ((right - left) * 2 - DensityUtil.dpToPx(context, 40.0F)) / 2;
		LayoutMargins
				.setMargins(stopRecordLayout, stopLayoutLeft,
						newTop,
						DensityUtil.dpToPx(context, 40.0F),
						DensityUtil.dpToPx(context, 40.0F));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.record_red, container, false);
		// The fragment must be given an arguments bundle; any missing key reads as 0.
		Bundle args = getArguments();
		left = args.getInt("left");
		bottom = args.getInt("bottom");
		right = args.getInt("right");
		height = args.getInt("height");
		bindViews();
		setupListeners();
		activity = (H264Activity) getActivity();
		layoutViews(getActivity(), left, bottom, right, height);
		startAnimations();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		stopped = true;
		super.onDestroyView();
	}
}
