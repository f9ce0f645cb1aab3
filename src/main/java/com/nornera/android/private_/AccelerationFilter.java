/*
 * Low-pass filters accelerometer axes, trusting a new sample more the longer the gap since the
 * last one, and keeps the filtered magnitude; its change goes to a static field shared by all
 * instances.
 */
package com.nornera.android.private_;

public class AccelerationFilter {

  private float x, y, z;
  private double magnitude;
  private long timestamp;
  private static double lastDelta = 0;

  public void update(float newX, float newY, float newZ, long newTimestamp) {
    double prevMag = Math.sqrt(x*x + y*y + z*z);
    // A 23 ms gap gives alpha 0.5, and no gap gives 0.
    float alpha = 1 - 1 / (((newTimestamp - timestamp)/23f) + 1);

    x = (newX *alpha + ((1-alpha) * x));
    y = (newY *alpha + ((1-alpha) * y));
    z = (newZ *alpha + ((1-alpha) * z));

    magnitude = Math.sqrt(x*x + y*y + z*z);
    lastDelta = magnitude - prevMag;

    timestamp = newTimestamp;
  }

  public static double getLastDelta() {
    return lastDelta;
  }

  public double getMagnitude() {
    return magnitude;
  }

  public float getZ() { return z; }

  public long getTimestamp() { return timestamp; }

}
