/*
 * Detects hand-held shake gestures from world-frame acceleration. Each sample is smoothed by an
 * AccelerationFilter and gravity is subtracted. A state machine then follows a rise past 0.6 and
 * 1.6, a fall below -0.8, a recovery, and a release above -0.4. Statistics gathered since the 1.6
 * crossing become a LocationEvent on release, once motion has calmed and 300 ms have passed since
 * the last peak and the last event. Events are held in a pending list and sent to the listener
 * together once three are held, or when the previous batch was under a second ago.
 */
package com.nornera.android.private_;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HandMotionDetector implements MotionHandler
{

  /**
   * Start values for the running max and min, so the first sample replaces both.
   */
  private final static double FULL_FORCE = 1000.0;
  private final static double MAX_THRESHOLD = 1.6;
  private final static double MIN_THRESHOLD = 0.6;
  private final static double TRIGGER_THRESHOLD = 0.8;
  /**
   * Both timeouts are in milliseconds, as are the filter timestamps that onSample builds from
   * seconds times 1000.
   */
  private final static double COMMIT_TIMEOUT = 300f;
  private final static double FLUSH_TIMEOUT = 1000f;

  private final static int AVERAGE_WINDOW = 5;
  private final static int RECENT_WINDOW = 3;
  private final static int QUEUE_SIZE = 3;

  private final static int STATE_INITIAL = 0;
  private final static int STATE_MAX = 1;
  private final static int STATE_MIN = 2;
  private final static int STATE_MAX2 = 3;
  private final static int STATE_MIN2 = 4;
  private final static int STATE_RELEASED = 5;

  private int state;
  private final LocationEventListener listener;
  private final List<LocationEvent> pending;
  private final Sampler sampler;
  /**
   * Ring of the last five maxZ values, which updateWindow averages into averagePeak.
   */
  private final double[] window = new double[AVERAGE_WINDOW];
  private int windowPos = 0;
  private double sumAbs, sumDelta, maxValue, minValue, maxZ;
  private double sumMagnitude, averagePeak, meanActivity;
  private Vector2 accumulated;
  private int sampleCount, magnitudeCount;
  private long startTime, lastPeakTime, lastEmitTime;
  /**
   * Ring of recent event times; times[timesPos] is the one written last.
   */
  private final long[] times = new long[RECENT_WINDOW];
  private int timesPos = 0;
  private final AccelerationFilter accelFilter;

  public HandMotionDetector(LocationEventListener listener) {
    sampler = new Sampler(this);
    this.listener = listener;
    this.pending = new ArrayList<LocationEvent>();
    this.accelFilter = new AccelerationFilter();
    reset();
  }

  @Override
  public void onSample(double secs, Vector3 v) {

    double mag = v.length();
    // The sampler gets the raw magnitude before filtering.
    sampler.addMagnitude(secs, mag);

    accelFilter.update((float) v.getX(),(float) v.getY(),(float) v.getZ(), (long)(secs * 1000));

    // A device at rest reads about zero here.
    mag = accelFilter.getMagnitude() - 9.81; // Remove gravity
    accumulate(mag);
    sampleCount++;

    // time to check for state change
    switch (state) {

      case STATE_INITIAL:
        if (mag > MIN_THRESHOLD) {
          state = STATE_MAX;
        }
        break;

      case STATE_MAX:

        // Statistics restart at the upward crossing, so an event covers the motion from here to
        // its release.
        if (mag > MAX_THRESHOLD) {
          // we have hit an upward threshold
          resetState(accelFilter.getTimestamp());
          state = STATE_MIN;
        } else if (mag < MIN_THRESHOLD) {
          // we have gone below minimum threshold without hitting the max
          state = STATE_INITIAL;
        }
        break;

      case STATE_MIN:
        if (mag < -TRIGGER_THRESHOLD) {
          // we have gone below negative threshold
          state = STATE_MAX2;
        }
        break;

      case STATE_MAX2:
        if (mag > -TRIGGER_THRESHOLD) {
          // we have come up above negative threshold
          state = STATE_MIN2;
        }
        break;

      case STATE_MIN2:
        if (mag < -TRIGGER_THRESHOLD) {
          // we have gone back below negative threshold -- therefore, we have hit another shake
          state = STATE_MAX2;
        } else if (mag > -0.4) {
          // we have come above the release threshold -- i.e., we have broken the shake
          state = STATE_RELEASED;
        }
        break;

      case STATE_RELEASED: {
          // Mean absolute change of the filtered magnitude per sample since the crossing. A summed
          // change of 4.0 over 10 samples gives 0.4, which is below 0.8, so the event may be
          // committed.
          double activity = sumDelta / sampleCount;

          // While still too active, the peak time moves forward and held events are dropped.
          if (activity > TRIGGER_THRESHOLD) {
            lastPeakTime = accelFilter.getTimestamp();
            pending.clear();
          }

          // A commit needs calm motion and more than 300 ms since both the last peak and the last
          // event time.
          if ( (activity <= TRIGGER_THRESHOLD) &&
              ((accelFilter.getTimestamp() - lastPeakTime) > COMMIT_TIMEOUT) &&
              ((accelFilter.getTimestamp() - times[timesPos]) > COMMIT_TIMEOUT) ) {

             // If over a second has passed since the last event, earlier pending events are
             // discarded.
             if ((accelFilter.getTimestamp() - times[timesPos]) > FLUSH_TIMEOUT) {
                pending.clear();
             }

            meanActivity = activity;
            updateWindow(accelFilter.getTimestamp());
            timesPos = (timesPos + 1) % QUEUE_SIZE;
            times[timesPos] = accelFilter.getTimestamp();

            // Holds the summed horizontal vector's angle, the start time, the duration in seconds,
            // the extreme magnitudes, the mean absolute magnitude and the mean magnetometer
            // magnitude.
            pending.add(new LocationEvent(Motion.MotionType.HAND, accumulated.getAngle(), startTime,
                (this.accelFilter.getTimestamp() - startTime) / 1000.0, maxValue, minValue,
                sumAbs / sampleCount, sumMagnitude / magnitudeCount));
            // A second event 600 ms after the last batch goes out at once, while a lone event
            // after a long pause waits for more.
            if (pending.size() >= QUEUE_SIZE || (accelFilter.getTimestamp() - lastEmitTime) <= FLUSH_TIMEOUT) {
              lastEmitTime = accelFilter.getTimestamp();

              Iterator<LocationEvent> it = pending.iterator();
              while (it.hasNext()) {
                LocationEvent evt = it.next();
                listener.dispatch(evt);
              }
              pending.clear();
            }
          }

          // Leaving release re-arms straight into STATE_MAX if this sample is already above 0.6.
          if (mag > MIN_THRESHOLD) {
            state = STATE_MAX;
          } else {
            state = STATE_INITIAL;
          }

        break;
      }

      default:
        break;
    }

  }

  @Override
  public void onEvent(MotionEventArgs e) {}


  private void accumulate(double mag)
  {
    sumAbs += Math.abs(mag);
    // Reads the static delta last written by any AccelerationFilter, here the one updated in
    // onSample just before.
    sumDelta += Math.abs(AccelerationFilter.getLastDelta());

    if (mag > maxValue)
      maxValue = mag;

    if (mag < minValue)
      minValue = mag;

    if (accelFilter.getZ() > maxZ)
      maxZ = accelFilter.getZ();

  }

  private void updateWindow(long timestamp) {


    // After more than a second without an event, every slot takes the current peak; otherwise this
    // peak replaces one slot and the five are averaged.
    if ((timestamp - lastEmitTime) > FLUSH_TIMEOUT) {
      averagePeak = maxZ;
      windowPos = 0;
      for (int i = 0; i < AVERAGE_WINDOW; i++)
        window[i] = maxZ;
      timesPos = 0;
    } else {
      window[windowPos] = maxZ;
      windowPos = (windowPos + 1) % AVERAGE_WINDOW;

      averagePeak = 0.0;
      for (int i = 0; i < AVERAGE_WINDOW; i++)
        averagePeak += window[i];

      averagePeak = averagePeak / AVERAGE_WINDOW;
      timesPos = (timesPos + 1) % RECENT_WINDOW;
    }
  }

  public void reset() {
    state = STATE_INITIAL;
    pending.clear();
    // Statistics start from time 0 until the first upward crossing.
    resetState(0l);
  }

  private void resetState(long time) {

    sumDelta = 0;
    sumAbs = 0;
    maxValue = -FULL_FORCE;
    minValue = FULL_FORCE;
    sampleCount = 0;
    magnitudeCount = 0;

    maxZ = 0;
    sumMagnitude = 0;
    accumulated = new Vector2(0,0);

    startTime = time;

  }

  @Override
  public void addPair(double secs, double hz) {
    sampler.addPair(secs, hz);
  }

  @Override
  public void addValue(double value) {
    sampler.addValue(value);
    // These sums give the mean magnetometer magnitude put into each event.
    sumMagnitude += value;
    magnitudeCount++;
  }

  @Override
  public void addVector(Vector3 v) {
    // Only the horizontal x and y parts are summed, and their angle goes into the event.
    Vector2 v2 = Vector2.obtain(v.getX(), v.getY());
    accumulated = accumulated.add(v2);
    v2.recycle();
  }
}
