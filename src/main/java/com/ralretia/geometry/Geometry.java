package com.ralretia.geometry;

import android.graphics.Point;

/**
 * Integer-point helpers used to position the rudder knobs.
 */
public class Geometry {
	/**
	 * Angle between Point 1 and Point 2.
	 */
	public static float angle(int x1, int y1, int x2, int y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float hy = (float) Math.sqrt((dx * dx) + (dy * dy));
		// The result is in radians in [-π, π], with the sign taken from the y direction. Identical
		// points give hy = 0, so the result is NaN.
		float dg = (float) Math.acos(dx / hy);
		dg *= (y2 < y1) ? -1 : 1;
		return dg;
	}

	/**
	 * distance between two points (Pythagorus' theorem...)
	 */
	public static int distance(float p1x, float p1y, float p2x, float p2y) {
		// The result is truncated toward zero, so 4.9 becomes 4.
		return (int) Math.sqrt(Math.pow(p1x - p2x, 2) + Math.pow(p1y - p2y, 2));
	}

	/**
	 * Vector between Point 1 and Point 2 of given distance
	 * 
	 * @return vector Point2 at distance & angle to Point1
	 */
	public static Point pointAt(int x1, int y1, int x2, int y2, int distance) {
		Point point = new Point();

		// Step back from point 2 towards point 1 by the given distance.
		double angle = Geometry.angle(x1, y1, x2, y2);
		point.x = (int) Math.abs((x2 - distance * Math.cos(angle)));
		point.y = (int) Math.abs((y2 - distance * Math.sin(angle)));

		return point;
	}
}
