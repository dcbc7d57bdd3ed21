/*
 * Keeps a segment type with its own copy of a coordinate array. The constructor and getPoints both
 * copy the array, so callers never share it, and a null array passed to the constructor throws
 * NullPointerException.
 */
package com.fendatec.Visio.Shape;

class ShapeSegment {
	int type;
	private float points[];
	public ShapeSegment(int type, float points[]) {
		this.type = type;
		int n = points.length;
		this.points = new float[n];
		for (int i=0;i<n;i++) {
			this.points[i] = points[i];
		}
	}

	public float[] getPoints() {
		if (points == null) {
			return null;
		}
		int n = points.length;
		float p[] = new float[n];
		for (int i=0;i<n;i++) {
			p[i] = points[i];
		}
		return p;
	}
}
