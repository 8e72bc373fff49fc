package com.w.argps2;

import java.util.ArrayDeque;

/**
 * Smooths compass angles: the circular mean of the most recent values, in radians, so that angles
 * on either side of the ±π wrap average to a value near π, not near 0.
 */
public class AngleLowpassFilter {
	private static final int LENGTH = 10;
	private final ArrayDeque<float[]> queue = new ArrayDeque<float[]>();
	private float sumSin, sumCos;

	/**
	 * Keeps running sums over the last 10 samples; an 11th sample subtracts the oldest one's sine
	 * and cosine.
	 */
	public void add(float radians) {
		float[] sinCos = {(float) Math.sin(radians), (float) Math.cos(radians)};
		sumSin += sinCos[0];
		sumCos += sinCos[1];
		queue.add(sinCos);
		if (queue.size() > LENGTH) {
			float[] old = queue.poll();
			sumSin -= old[0];
			sumCos -= old[1];
		}
	}

	/**
	 * Before any sample, atan2(0, 0) gives 0. Samples 3.1 and -3.1 average to π, not to 0.
	 */
	public float average() {
		return (float) Math.atan2(sumSin, sumCos);
	}
}
