/*
 * Draws two on-screen joysticks above other content and turns multi-touch drags into stick offsets
 * for a RudderListener. Knob and base positions are static Points shared with other classes. A
 * draw thread started in surfaceCreated redraws both knobs every 25 ms until surfaceDestroyed sets
 * the stop flag. Each stick belongs to the pointer id that first lands in its zone, and its knob
 * follows that finger's drag, clamped to a square of ±range around the base. The offset is
 * reported after each move and again as zero when the finger lifts.
 */
package com.ralretia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortador.mr100.TachApplication;
import com.ralretia.gd145.R;

public class Rudder extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/** Rudder Listener */
	public interface RudderListener {
		public void onRightStickMove(int x, int y, int range);

		public void onLeftStickMove(int x, int y, int range);
	}

	public static Point leftKnob;
	public static Point leftBase;
	private int knobRadius = 200;
	public static Point rightBase;
	/**
	 * Static, so code outside this view can read them or move the right knob; the draw thread
	 * reads them on every frame.
	 */
	public static Point rightKnob;

	/** Left knob y position at touch down */
	float knobStartY;

	/** Touch down x of right joystick */
	float rightTouchX;
	/** Touch down y of right joystick */
	float rightTouchY;

	/** Stick touch down point x */
	float touchDownX;

	/** Stick touch down point y */
	float touchDownY;

	/** User Event Listener */
	private RudderListener listener = null;

	/**
	 * Pointer ids, not indices, that own each stick; INVALID_POINTER_ID means the stick is free.
	 */
	private int leftPointerId = MotionEvent.INVALID_POINTER_ID;
	private int rightPointerId = MotionEvent.INVALID_POINTER_ID;

	/**
	 * Bounds for each knob centre, set in the constructor to the base ± range.
	 */
	private int leftMaxY = 0, leftMinX = 0, leftMaxX = 0, leftMinY = 0;
	private int rightMaxY = 0, rightMinX = 0, rightMaxX = 0, rightMinY = 0;
	private volatile boolean stopped = false;
	private Thread drawThread;
	private SurfaceHolder holder;
	private Paint paint;
	private Bitmap knobBitmap;
	private int screenWidth, screenHeight;
	private int range;

	public TachApplication app;

	/**
	 * Only the two-argument constructor sets up the geometry, the bitmap and the surface callback.
	 */
	public Rudder(Context context) {
		super(context);
	}

	public Rudder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		holder = getHolder();
		holder.addCallback(this);

		paint = new Paint();
		paint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);

		// Sizes scale with screen width on a 960-pixel basis: at 1920 wide, baseRadius is 560,
		// knobRadius 230 and range 200.
		int baseRadius = screenWidth * 280 / 960;
		knobRadius = screenWidth * 115 / 960;
		range = screenWidth * 100 / 960;

		leftBase = new Point();

		// At 1920 by 1080, this puts the left base at x 424, y 565; the right base shares that y
		// and sits at x 1500.
		leftBase.x = ((screenWidth * 72 / 960)) + (baseRadius / 2);
		leftBase.y = ((screenHeight - baseRadius + 50) / 2) + (baseRadius / 2);
		leftKnob = new Point(leftBase);

		rightBase = new Point(leftBase);
		rightBase.x = ((screenWidth * 610 / 960)) + (baseRadius / 2);
		rightKnob = new Point(rightBase);

		leftKnob.y = leftBase.y;
		knobBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rd_rocker);

		// Scales the knob bitmap so its width is one fourteenth of the screen width, about 137
		// pixels at 1920.
		float percent = (float) screenWidth / (knobBitmap.getWidth() * 14);
		Matrix matrix = new Matrix();
		matrix.setScale(percent, percent);
		knobBitmap = Bitmap.createBitmap(knobBitmap, 0, 0,
				knobBitmap.getWidth(), knobBitmap.getHeight(), matrix, true);
		// Each knob may move range pixels either way on each axis, so its limit is a square rather
		// than a circle.
		leftMinY = leftBase.y - range;
		leftMaxY = leftBase.y + range;
		leftMinX = leftBase.x - range;
		leftMaxX = leftBase.x + range;

		rightMinY = rightBase.y - range;
		rightMaxY = rightBase.y + range;
		rightMinX = rightBase.x - range;
		rightMaxX = rightBase.x + range;
		app = TachApplication.getInstance();
	}

	private void handleTouchDown(float x, float y, int idx) {
		// A touch zone is the movement square widened by half the knob bitmap on each side. A
		// pointer claims a stick only while it is free, so a second finger in the same zone is
		// ignored.
		if (inLeftZone(x, y, knobBitmap.getWidth() / 2)) {
			if (leftPointerId == MotionEvent.INVALID_POINTER_ID) {
				leftPointerId = idx;
				// Movement is measured from where the finger landed, not from the knob, so
				// touching off-centre does not make the knob jump.
				touchDownX = x;
				touchDownY = y;
				knobStartY = leftKnob.y;
			}

		}
		if (inRightZone(x, y, knobBitmap.getWidth() / 2)) {
			if (rightPointerId == MotionEvent.INVALID_POINTER_ID) {
				rightPointerId = idx;

				rightTouchX = x;
				rightTouchY = y;

			}

		}
	}

	private void handleTouchUp(int id, float x, float y) {

		// Only the stick owned by this pointer is released and recentred, and the listener then
		// receives a zero offset.
		if (id == leftPointerId) {
			leftPointerId = MotionEvent.INVALID_POINTER_ID;

			leftKnob.y = leftBase.y;
			leftKnob.x = leftBase.x;
			notifyListener(false);
		} else if (id == rightPointerId) {

			rightPointerId = MotionEvent.INVALID_POINTER_ID;
			rightKnob = new Point(rightBase);
			notifyListener(true);
		}
	}

	private void notifyListener(boolean isRight) {
		if (listener != null) {
			if (isRight) {
				// Offsets are knob minus base, so after moveKnob's clamp each lies within ±range;
				// y grows downward.
				int x = rightKnob.x - rightBase.x;
				int y = rightKnob.y - rightBase.y;
				listener.onRightStickMove(x, y, range);
			} else {
				int x = leftKnob.x - leftBase.x;
				int y = leftKnob.y - leftBase.y;
				listener.onLeftStickMove(x, y, range);
			}
		}
	}

	private boolean moveKnob(int id, float x, float y, Point base, Point knob) {
		// The bounds are chosen by comparing references with the static rightBase, and any other
		// base uses the left bounds.
		if (base == rightBase) {
			if (x < rightMinX) {
				x = rightMinX;
			} else if (x > rightMaxX) {
				x = rightMaxX;
			}
			if (y > rightMaxY) {
				y = rightMaxY;
			} else if (y < rightMinY) {
				y = rightMinY;
			}

		} else {
			if (x < leftMinX) {
				x = leftMinX;
			} else if (x > leftMaxX) {
				x = leftMaxX;
			}
			if (y > leftMaxY) {
				y = leftMaxY;
			} else if (y < leftMinY) {
				y = leftMinY;
			}
		}
		// The clamped point is rounded into the knob in place, and the method always returns true.
		knob.set(Math.round(x), Math.round(y));
		return true;
	}

	private boolean inLeftZone(float x, float y, int size) {
		if ((x >= (leftMinX - size) && x <= (leftMaxX + size))
				&& (y >= (leftMinY - size) && y <= (leftMaxY + size))) {
			return true;
		}
		return false;
	}

	private boolean inRightZone(float x, float y, int size) {
		if ((x >= (rightMinX - size) && x <= (rightMaxX + size))
				&& (y >= (rightMinY - size) && y <= (rightMaxY + size))) {
			return true;
		}
		return false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// For POINTER_DOWN and POINTER_UP, the action carries the index of the pointer that
		// changed.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Sticks keep the pointer's id, which stays with the finger when others lift.
			handleTouchDown(event.getX(pointerIndex), event.getY(pointerIndex),
					event.getPointerId(pointerIndex));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A final UP, or a gesture taken over by a parent, releases whichever sticks are still
			// held.
			if (leftPointerId != MotionEvent.INVALID_POINTER_ID) {
				handleTouchUp(leftPointerId, event.getX(), event.getY());
			}
			if (rightPointerId != MotionEvent.INVALID_POINTER_ID) {
				handleTouchUp(rightPointerId, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			handleTouchUp(event.getPointerId(pointerIndex), event.getX(pointerIndex),
					event.getY(pointerIndex));
			break;
		case MotionEvent.ACTION_MOVE:
			if ((leftPointerId == MotionEvent.INVALID_POINTER_ID)
					&& (rightPointerId == MotionEvent.INVALID_POINTER_ID)) {
				break;
			}

			// A MOVE event carries every pointer, so each one is matched to a stick by id.
			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);
				if (leftPointerId == event.getPointerId(i)) {
					// The knob goes to the base plus the drag since touch-down. With leftBase.x at
					// 424, landing at 430 and dragging to 730 gives 724, which is clamped to 624
					// when range is 200.
					y = (int) (leftBase.y + y - touchDownY);
					x = (int) (leftBase.x + x - touchDownX);
					moveKnob(event.getAction(), x, y, leftBase, leftKnob);
					notifyListener(false);
				} else if (rightPointerId == event.getPointerId(i)) {
					// In debug mode the right pointer stays assigned, but it neither moves the
					// knob nor notifies the listener.
					if (app.debugMode == false) {
						x = (int) (rightBase.x + x - rightTouchX);
						y = (int) (rightBase.y + y - rightTouchY);
						moveKnob(event.getAction(), x, y, rightBase, rightKnob);
						notifyListener(true);
					}
				}
			}
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;

	}

	@Override
	public void run() {
		Canvas canvas = null;
		while (!stopped) {
			try {
				// Clears to transparent so the knobs draw over whatever lies beneath this
				// top-ordered surface; each bitmap is centred on its knob point.
				canvas = holder.lockCanvas();
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				paint.setColor(Color.BLUE);
				canvas.drawBitmap(knobBitmap, leftKnob.x
						- (knobBitmap.getWidth() / 2), leftKnob.y
						- (knobBitmap.getHeight() / 2), paint);
				canvas.drawBitmap(knobBitmap, rightKnob.x
						- (knobBitmap.getWidth() / 2), rightKnob.y
						- (knobBitmap.getHeight() / 2), paint);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The canvas is posted only if it was locked; a failed frame is printed and the
				// loop goes on after the sleep.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setRudderListener(RudderListener listener) {
		this.listener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Resetting the flag lets a recreated surface start a new draw thread. surfaceDestroyed
		// only sets the flag, so the old thread exits after its current frame.
		stopped = false;
		drawThread = new Thread(this);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopped = true;
	}
}
