package com.nornera.android.private_;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;

import com.nornera.android.log.LogTags;

/**
 * Estimates device orientation as a 3x3 rotation Matrix3 by fusing
 * gyroscope, accelerometer, and magnetometer data using a complementary filter
 * Accelerometer and magnetometer samples are averaged to initialize the estimate,
 * and afterwards used as correction terms for the gyroscope estimate
 *
 */
public class HeadingTracker
{

  static final String TAG = LogTags.getTag(HeadingTracker.class);
  private Matrix3 attitude = null;
  private Matrix3 prevAttitude = null;
  private Matrix3 gyroBias = null;
  private Matrix3 referenceFrame = null;
  private double lastAccelTime;
  private double lastMagnetTime;
  private double lastGyroTime;
  private double yawReference;
  private boolean initialized;
  private boolean hasEstimate;
  private Averager accelAverager;
  private Averager magnetAverager;
  private int accelSampleCount;
  private int magnetSampleCount;
  private GeomagneticField declinationField;

  public HeadingTracker() {
    reset();
  }

  /**
   * Put tracker into a clean state as if starting up for the first time
   */
  public void reset() {
    // resetState keeps the reference frame, the declination and initialized; reset also clears those.
    resetState();
    initialized = false;
    declinationField = null;
    if (referenceFrame != null)
      referenceFrame.recycle();

    // by default, we don't know a world reference frame
    // setLocation() must be called to set this to something meaningful
    referenceFrame = Matrix3.identity();

  }

  /**
   * Reset internal state but leave everything else unchanged
   */
  public void resetState()
  {
    // Also zeroes the three stored sample times. A gap in one sensor therefore restarts the gap
    // checks of all three, and the estimate is rebuilt from 20 fresh accelerometer and
    // magnetometer samples.
    if (attitude != null)
      attitude.recycle();

    attitude = Matrix3.identity();
    if (prevAttitude != null)
      prevAttitude.recycle();

    prevAttitude = Matrix3.identity();
    if (gyroBias != null)
      gyroBias.recycle();

    gyroBias = Matrix3.identity();

    lastAccelTime = 0f;
    lastMagnetTime = 0f;
    lastGyroTime = 0f;
    yawReference = 0f;

    hasEstimate = false;
    accelAverager = new Averager(1);
    magnetAverager = new Averager(0.1);
    accelSampleCount = 0;
    magnetSampleCount = 0;

  }

  /**
   * Present a new sensor event
   */
  public synchronized void onSensorEvent(SensorReading event)
  {

    // Each vector comes from a pool and is recycled right after its update, so the update methods
    // must not keep a reference to it.
    switch (event.getSensorType())
    {
      case Sensor.TYPE_ACCELEROMETER:
        Vector3 accel = Vector3.obtain(event.getValueX(), event.getValueY(), event.getValueZ());
        updateAccelerometer(accel, event.getTimestamp());
        accel.recycle();
        break;

      case Sensor.TYPE_MAGNETIC_FIELD:
        Vector3 magnet = Vector3.obtain(event.getValueX(), event.getValueY(), event.getValueZ());
        updateMagnetometer(magnet, event.getTimestamp());
        magnet.recycle();
        break;

      case Sensor.TYPE_GYROSCOPE:
        Vector3 gyro = Vector3.obtain(event.getValueX(), event.getValueY(), event.getValueZ());
        updateGyro(gyro, event.getTimestamp());
        gyro.recycle();
        break;

      default:
        return;
    }

  }

  /**
   * Transform a 3-vector from the device frame to the common world frame
   * World frame is defined with z-axis normal to the ground, y-axis toward North and x-axis toward East
   *
   * @param v device frame vector
   * @return world frame vector
   */
  public synchronized Vector3 toWorldFrame(Vector3 v)
  {
    // The caller owns the returned vector and must recycle it.
    Matrix3 m = attitude.multiply(referenceFrame);
    double[] mArray = m.toArray();
    Vector3 result = MatrixUtils.transform(mArray, v);
    MatrixUtils.releaseMatrix(mArray);
    m.recycle();
    return result;
  }

  /**
   * Set device location. This position information is used to calculate
   * an offset between true north and magnetic north
   *
   * @param lat  WGS 84 latitude
   * @param lng  WGS 84 longitude
   * @param alt  Altitude above sea level, in meters
   */
  public synchronized void setLocation(double lat, double lng, double alt) {

    long millis = System.currentTimeMillis();
    // The declination depends on the current time; altitude is narrowed to float along with the
    // coordinates.
    declinationField = new GeomagneticField((float)lat, (float)lng, (float)alt, millis);
    double decl = Math.toRadians(declinationField.getDeclination());

    Vector3 up = Vector3.obtain(0, 0, 1);

    if (referenceFrame != null)
      referenceFrame.recycle();

    // Rotation about world up by the declination, converted from degrees to radians.
    referenceFrame = Matrix3.fromAxisAngle(up, decl);
    up.recycle();

  }

  /**
   * Use angular rates to update attitude
   */
  private void updateGyro(Vector3 rates, double sec) {

    // lastGyroTime holds the previous gyroscope sample time; a gap over 2 s discards the
    // estimate.
    double dt = sec - lastGyroTime;
    if ( (lastGyroTime != 0) && (dt > 2) ) {
      resetState();
    }
    // Integration is skipped when samples are over 0.1 s apart or before initialize has run. The
    // first sample after a reset always skips because dt equals its full timestamp.
    lastGyroTime = sec;

    // sanity check
    if ( (dt > 0.1) || !hasEstimate ) {
      return;
    }

    // compute deltas
    Matrix3 deltaRotationMatrix;
    if (initialized) {

      // we have long-term drift information--correct yaw
      if (sec - yawReference > 2) {
        // check for time delta and orientation change

        double sincePeriod = sec - yawReference;
        yawReference = sec;

        if (sincePeriod < 4) { // update requests are not too far apart

          // at long periods must compare orientations vs. time to get rate
          double alpha = 1 - Math.exp(-sincePeriod / 60);

          Matrix3 dAtt3 = prevAttitude.inverse();
          Matrix3 attDelta3 = attitude.multiply(dAtt3);
          Matrix3 rate3 = attDelta3.scale(sincePeriod);

          Matrix3 prevGyroBias3 = gyroBias;
          Matrix3 newWTilde3 = rate3.scale(alpha);
          gyroBias = gyroBias.multiply(newWTilde3);

          // release temporaries
          dAtt3.recycle();
          attDelta3.recycle();
          rate3.recycle();
          prevGyroBias3.recycle();
          newWTilde3.recycle();
        }

        // update reference
        prevAttitude.recycle();
        prevAttitude = attitude.copy();
      }

      // apply drift correction from bias estimate
      deltaRotationMatrix = Matrix3.fromRotationVector(-rates.getX()*dt, -rates.getY()*dt, -rates.getZ()*dt);
      Matrix3 scaledBias = gyroBias.scale(dt);
      Matrix3 correction = deltaRotationMatrix.multiply(scaledBias);
      deltaRotationMatrix.recycle();
      scaledBias.recycle();
      deltaRotationMatrix = correction;
      Matrix3 prevValue = prevAttitude;
      prevAttitude = deltaRotationMatrix.multiply(prevAttitude);
      prevValue.recycle();
    } else {
      // One integration step: a rate of 1.0 rad/s over dt 0.01 s rotates by 0.01 rad, sign
      // negated, premultiplied onto attitude.
      deltaRotationMatrix = Matrix3.fromRotationVector(
                                      -rates.getX()*dt,
                                      -rates.getY()*dt,
                                      -rates.getZ()*dt
                                    );
    }

    // apply deltas
    Matrix3 prevValue = attitude;
    attitude = deltaRotationMatrix.multiply(attitude);
    prevValue.recycle();
    deltaRotationMatrix.recycle();
  }


  /**
   * Used to initialize the tracker with accelerometer and magnetometer values
   */
  private void tryInitialize() {
    // Both counts restart when their samples come more than 0.2 s apart, so 20 closely spaced
    // samples of each are needed.
    if ((accelSampleCount >= 20) && (magnetSampleCount >= 20))
    {
      initialize(accelAverager.getAverage(), magnetAverager.getAverage());
    }
  }



  /**
   * Initialize orientation estimate with averaged accelerometer and magnetometer values
   */
  public void initialize(Vector3 accel, Vector3 magnet) {
    // Accel must be nonzero and magnet must not be parallel to it; otherwise the cross product is
    // zero and the axes are undefined.
    Vector3 up = accel.normalize();
    Vector3 magUp = magnet.cross(up);
    Vector3 magUpHat = magUp.normalize();
    Vector3 east = up.cross(magUpHat);

    double[] modelValues = MatrixUtils.fromRows(magUpHat, east, up);

    Matrix3 oldAttitude = attitude;
    Matrix3 oldPrevAttitude = prevAttitude;
    // The new matrices are assigned before the old ones are recycled, so attitude never refers to
    // a recycled matrix.
    attitude = Matrix3.fromArray(modelValues);
    prevAttitude = attitude.copy();

    oldAttitude.recycle();
    oldPrevAttitude.recycle();

    magUp.recycle();
    magUpHat.recycle();
    east.recycle();
    up.recycle();
    MatrixUtils.releaseMatrix(modelValues);
    // Set last; gyro integration and the correction branches only run once this is true. From the
    // first estimate on, the gyro's drift is learnt as well.
    hasEstimate = true;
    initialized = true;
  }

  /**
   * Use magnetometer values to correct yaw and pitch
   */
  private void updateMagnetometer(Vector3 magUp, double sec) {
    // lastMagnetTime holds the previous magnetometer sample time; a gap over 2 s resets the whole
    // estimate.
    double dt = sec - lastMagnetTime;
    if ( (lastMagnetTime != 0) && (dt > 2) ) {
      resetState();
    }
    lastMagnetTime = sec;

    if (!hasEstimate) {
      if (dt > 0.2) {
        // if magnetometer samples are far apart, discard magnetometer data
        magnetSampleCount = 0;
      }
      // Only the count restarts on a gap; samples already in the averager stay.
      magnetAverager.add(magUp, sec);
      magnetSampleCount++;
      tryInitialize();
    } else {

      // Compare world-frame z-axis estimate to magnetometer values
      // Zero out east-west component and use north-south as error estimate
      // NOTE: This compares what is expected to happen with what has happened

      Vector3 expectedDown = attitude.getZAxis();

      // This vector is "north" from perspective of arbitrary gravity vector "downAccel"
      // Provides yaw error signal
      Vector3 gHat = magUp.projectOnto(expectedDown);

      //  Rotate normalized magnetometer readings to reference frame of gravity vector
      // Provides pitch error signal
      Vector3 downWandHat = magUp.minus(gHat);

      // Get world-frame y-axis estimate
      Vector3 expectedNorth = attitude.getYAxis();

      // Expected magnetometer y-component should be 1 in an ideal sensor
      // The projection onto actual magnetometer y-axis should be the error signal
      double yError = expectedNorth.angleTo(downWandHat);

      // Create a rotation using error and gravity vector as axis
      // Set gain proportional to elapsed time
      double alpha = 1 - Math.exp(-dt / 0.1); // time constant = 0.1 secs

      // determine normal vector of rotation axis
      Vector3 magCross = expectedNorth.cross(downWandHat);

      // create corrective rotation Matrix3
      Matrix3 qAlign = Matrix3.fromAxisAngle(magCross, alpha * yError);

      // apply correction
      Matrix3 prevValue = attitude;
      // Only a share alpha of the heading error is corrected per sample; with dt 0.02 s, alpha = 1
      // - e^-0.2 ≈ 0.18.
      attitude = qAlign.multiply(attitude);
      prevValue.recycle();
      qAlign.recycle();

      magCross.recycle();
      expectedNorth.recycle();
      downWandHat.recycle();
      gHat.recycle();
      expectedDown.recycle();
    }
  }

  /**
   * Use accelerometer values to correct roll and pitch
   */
  private void updateAccelerometer(Vector3 downAccel, double sec) {
    // lastAccelTime holds the previous accelerometer sample time; a gap over 2 s resets the whole
    // estimate.
    double dt = sec - lastAccelTime;
    if ( (lastAccelTime != 0) && (dt > 2) ) {
      resetState();
    }
    lastAccelTime = sec;

    if (!hasEstimate) {
      if (dt > 0.2) {
        // if accelerometer samples are far apart, discard accelerometer data
        accelSampleCount = 0;
      }
      accelAverager.add(downAccel, sec);
      accelSampleCount++;
      tryInitialize();
    } else {

      // Compare world-frame z-axis estimate to accelerometer values
      // NOTE: This compares what is expected to happen with what has happened

      // Get world-frame z-axis estimate
      Vector3 expectedDown = attitude.getZAxis();

      // Gravity is expressed in m/sec^2 -- i.e., 9.8
      double zError = expectedDown.angleTo(downAccel);

      double accelMag = downAccel.length();
      // gamma = exp(-(|a| - 9.81)^2) weakens the correction while the device accelerates: 9.81
      // gives 1, 10.81 about 0.37, 11.81 about 0.018.
      double deviation = accelMag - 9.81;
      double deviationSq = deviation*deviation;

      // Favor deviations near zero; de-emphasize close to < 0 or > 1
      double gamma = Math.exp(-deviationSq);

      // Create a rotation using error and gravity vector as axis
      // Set gain proportional to elapsed time
      double alpha = 1 - Math.exp(-dt / 1); // time constant = 1 sec
      // With dt 0.02 s the base gain 1 - e^-0.02 ≈ 0.0198 is then scaled by gamma.
      alpha *= gamma;

      // determine normal vector of rotation axis
      Vector3 accelCross = expectedDown.cross(downAccel);

      // create corrective rotation Matrix3
      Matrix3 qAlign = Matrix3.fromAxisAngle(accelCross, alpha * zError);

      // apply correction
      Matrix3 prevValue = attitude;
      attitude = qAlign.multiply(attitude);
      prevValue.recycle();
      qAlign.recycle();

      accelCross.recycle();
      expectedDown.recycle();
    }
  }

}
