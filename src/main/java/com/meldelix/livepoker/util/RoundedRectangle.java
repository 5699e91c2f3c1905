package com.meldelix.livepoker.util;

/**
 * The outline of a rectangle with rounded corners, from (left, top) to (right, bottom). getPoints
 * gives its corners as polygon vertices, getTrack the x,y pairs of every pixel step along it,
 * clockwise from the end of the top-left corner.
 */
public class RoundedRectangle {
	private final float[] points;
	private final float[] track;

	public RoundedRectangle(int left, int top, int right, int bottom, int radius, int segments) {
		// Corner centres, clockwise from the top right, and the angle each corner arc starts at.
		float[][] centres = { { right - radius, top + radius }, { right - radius, bottom - radius },
				{ left + radius, bottom - radius }, { left + radius, top + radius } };
		float[] vertices = new float[4 * (segments + 1) * 2];
		int v = 0;
		for (int corner = 0; corner < 4; ++corner) {
			double start = -Math.PI / 2 + corner * Math.PI / 2;
			for (int s = 0; s <= segments; ++s) {
				double angle = start + (Math.PI / 2) * s / segments;
				vertices[v++] = centres[corner][0] + (float) (radius * FastTrig.cos(angle));
				vertices[v++] = centres[corner][1] + (float) (radius * FastTrig.sin(angle));
			}
		}
		points = vertices;

		// Walk the closed polygon from its last vertex (the end of the top-left arc) in steps of
		// about one pixel.
		java.util.List<Float> steps = new java.util.ArrayList<Float>();
		float x = vertices[vertices.length - 2];
		float y = vertices[vertices.length - 1];
		for (int i = 0; i < vertices.length; i += 2) {
			float dx = vertices[i] - x;
			float dy = vertices[i + 1] - y;
			int n = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
			for (int k = 1; k <= n; ++k) {
				steps.add(x + dx * k / n);
				steps.add(y + dy * k / n);
			}
			x = vertices[i];
			y = vertices[i + 1];
		}
		track = new float[steps.size()];
		for (int i = 0; i < track.length; ++i) {
			track[i] = steps.get(i);
		}
	}

	public float[] getPoints() {
		return points;
	}

	public float[] getTrack() {
		return track;
	}
}
