/*
 * Shows a recording indicator overlay with a blinking circle, a running seconds count and a stop
 * area, all placed relative to a rectangle passed in the fragment arguments. onCreateView reads
 * the four ints, finds the views and lays them out, then submits two background loops to the
 * shared UdpControlClient executor. Both loops hand their UI changes to the host activity. They
 * run until onDestroyView sets the volatile stopped flag, which initThreads clears again so that a
 * recreated view starts live loops.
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

public class RecordFragment extends DialogFragment {

	private LinearLayout rootLayout;

	private View rootView;
	/**
	 * Copied from the arguments in onCreateView; Bundle.getInt yields 0 for any missing key.
	 */
	private int left=0,bottom=0,right=0,height=0;

	private H264Activity activity;

	/** Set when the overlay's view goes, which ends both worker loops. */
	private volatile boolean stopped = false;

	private LinearLayout stopRecordLayout;

	public static boolean recording = false;

	private ImageView redCircle;

	private TextView recordTime;


	private void findViews() {
		redCircle = (ImageView) rootView.findViewById(R.id.iv_red_circle);
		recordTime = (TextView) rootView.findViewById(R.id.tv_record_time);
		stopRecordLayout = (LinearLayout) rootView.findViewById(R.id.ll_stop_record);
		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
	}

	private void setStates() {
	}

	/**
	 * The flag is cleared before submitting so that loops for a new view do not exit at once after
	 * an earlier onDestroyView. Both tasks extend Thread but are only submitted as Runnables and
	 * never started as threads.
	 */
	private void initThreads() {
		stopped = false;
		CircleBlinkThread circleThread = new CircleBlinkThread(redCircle);
    	RecordTimerThread timerThread = new RecordTimerThread(recordTime);
    	UdpControlClient.executor.submit(circleThread);
    	UdpControlClient.executor.submit(timerThread);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.record_red, container, false);
		// The arguments Bundle must be set by the caller, or the reads below throw.
		Bundle arguments = getArguments();
	
	     left = arguments.getInt("left");
		 bottom = arguments.getInt("bottom");
		 right = arguments.getInt("right");
		 height = arguments.getInt("height");
	
		findViews();
		setStates();
		// activity must be set before layoutViews, which passes it to dpToPx, and before the loops
		// call back into it.
		activity = (H264Activity) this.getActivity();
		layoutViews(this.getActivity(), left, bottom, right,height);
		
		initThreads();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		stopped = true;
		super.onDestroyView();
	}

	public void layoutViews(Context context, int left, int bottom, int right, int height) {
		
		Logger.log("Activity:" + this.getActivity());


		// Shifts left by half the rectangle width so that a block twice as wide is centred on it;
		// for example, left=100 and right=300 give a width of 200, newLeft 0 and a block spanning
		// 0..400, centred on 200.
		int newLeft = left-(right-left)/2;
		
		Logger.log("left:"+left+" bottom:"+bottom +"  right:"+right);
		
		// set up top layout dimensions
		
		LayoutMargins.setMargins(rootLayout, newLeft, bottom, (right - left)*2, height/4 +height);

		// set up ll stop record layout
		int stopLayoutTop = bottom + height/4 + height + DensityUtil.dpToPx(activity, 5f);

		// Centres the 40dp stop square in the root block's width and puts it 5dp below bottom +
		// height*1.25; for example, with newLeft 0, a width of 400 and 40dp = 120px, the left edge
		// is (400-120)/2 = 140.
		int stopLayoutLeft = newLeft + ((right - left)*2 - DensityUtil.dpToPx(activity, 40f)) / 2;

		LayoutMargins.setMargins(stopRecordLayout, stopLayoutLeft, stopLayoutTop,
				DensityUtil.dpToPx(activity, 40f), DensityUtil.dpToPx(activity, 40f));

	}

	/**
	 * Toggles the circle's visibility every 800 ms through the activity, starting with visible;
	 * nothing notifies this monitor, so the timed wait acts as a sleep.
	 */
	private class CircleBlinkThread extends Thread {
		private ImageView circleView;

		public CircleBlinkThread(ImageView circleView) {
			this.circleView = circleView;
		}

		@Override
		public void run() {
			boolean imageOn = true;
			do {
				try {
					synchronized (this) {
						this.wait(800);
					}
					activity.setViewVisible(circleView, imageOn);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// In a do-while, continue jumps to the condition, so an interrupt skips the
					// toggle but still lets stopped end the loop.
					continue;
				}

				if (imageOn) {
					imageOn = false;
				} else {
					imageOn = true;
				}

			} while (!stopped);

		}

	};

	/**
	 * Counts seconds starting at 1 and passes each value to the activity once per second. The
	 * count is local to this loop, so a new view restarts it, and an interrupted wait skips both
	 * the increment and the update.
	 */
	private class RecordTimerThread extends Thread {
		private TextView timeView;

		public RecordTimerThread(TextView timeView) {
			this.timeView = timeView;
		}

		@Override
		public void run() {
			int count = 0;
			do {
				try {
					synchronized (this) {
						this.wait(1000);
						count++;
					}
					activity.updateRecordTime(timeView, count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!stopped);
		}
	}


}
