/*
 * Fuses device sensors into motion events for location listeners. Readings come in through
 * onSensorData into a bounded queue, which a worker thread drains. Each reading updates the
 * HeadingTracker, and world-frame accelerometer and magnetometer data go to the current motion
 * handler. That handler is the hand detector when the device's z axis points mostly up, the pocket
 * detector when proximity reads near, and the idle state otherwise. Detector events return through
 * dispatch and go to active and passive listeners. Sensors register with the first active listener
 * and unregister with the last.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.hardware.Sensor;

import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationSource;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;

import java.util.HashSet;
import java.util.Set;

public class SensorFusionManager implements LocationSource, LocationEventListener, LocationCallback, SensorDataListener {

  static final String TAG = LogTags.getTag(SensorFusionManager.class);

  /**
   * Shared by every instance and read-only, used as device-frame axes for toWorldFrame.
   */
  private static final Vector3 UP_AXIS = Vector3.obtain(0, 0, 1);
  private static final Vector3 FORWARD_AXIS = Vector3.obtain(0, 1, 0);


  /**
   * Gates both the worker loop and the queueing of readings in onSensorData.
   */
  private boolean running;
  private final LocationService locationService;
  private HandMotionDetector handDetector;
  private PocketDetector pocketDetector;
  private IdleState idleState;
  private final HeadingTracker orientation;
  private final Set<LocationEventListener> listeners;
  private final Set<LocationEventListener> passiveListeners;
  private MotionHandler currentState;
  private final BoundedQueue<SensorReading> sensorQueue;
  private boolean inHand;
  private boolean nearFace;
  private Thread worker;

  public SensorFusionManager(final LocationService locationService) {
    this.locationService = locationService;
    this.handDetector = new HandMotionDetector(this);
    this.pocketDetector = new PocketDetector(this);
    this.idleState = new IdleState();
    this.currentState = idleState;
    this.orientation = new HeadingTracker();
    this.listeners = new HashSet<LocationEventListener>();
    this.passiveListeners = new HashSet<LocationEventListener>();
    // Holds at most 400 readings between the sensor callbacks and the worker.
    this.sensorQueue = new BoundedQueue<SensorReading>(400);
    this.inHand = false;
    // Proximity is taken as near until a proximity reading says otherwise.
    this.nearFace = true;
    // worker thread that drains the sensor queue
    this.worker = new Thread() {
      @Override
      public void run() {
        // Polls until running is cleared, sleeping 10 ms whenever the queue is empty.
        while (running) {

          if (sensorQueue.size() > 0) {
            SensorReading reading = sensorQueue.poll();
            processEvent(reading);
          } else {
            try {
              sleep(10);
            } catch (InterruptedException e) { }
          }
        }
        // Once the loop ends, removal from the source registry is posted to the service handler,
        // and happens only if this source is still registered.
        locationService.getHandler().post(new Runnable() {
          @Override
          public void run() {
            if (locationService.getSourceRegistry().isRegistered(SensorFusionManager.this)) {
              locationService.getSourceRegistry().unregister(SensorFusionManager.this);
            }
          }
        });
      }
    };
    // A throwable on the worker goes to the location service through uncaughtException.
    worker.setUncaughtExceptionHandler(this);
  }

  @Override
  public void start() {
    // Only enables pocket detection per location permission and subscribes to location updates;
    // sensors wait for the first listener.
    pocketDetector.setEnabled(hasPermission(locationService.getContext()));

    locationService.getLocationRequestManager().addListener(this);
  }

  private void registerSensors() {
    if (!running) {
        running = true;
        // A thread starts once: after a stop, a new thread runs the worker's loop. A worker that
        // has not yet ended goes on looping.
        if (worker.getState() == Thread.State.TERMINATED) {
          // A Thread is itself a Runnable, so the new thread runs the same loop.
          worker = new Thread(worker);
          worker.setUncaughtExceptionHandler(this);
        }
        if (!worker.isAlive())
          worker.start();
    }
    // Registration repeats on each call, even when already running.
    locationService.getSensorHub().register(this, Sensor.TYPE_ACCELEROMETER);
    locationService.getSensorHub().register(this, Sensor.TYPE_MAGNETIC_FIELD);
    locationService.getSensorHub().register(this, Sensor.TYPE_GYROSCOPE);
    locationService.getSensorHub().register(this, Sensor.TYPE_PROXIMITY);

  }

  private void unregisterSensors() {
    locationService.getSensorHub().unregister(this, Sensor.TYPE_ACCELEROMETER);
    locationService.getSensorHub().unregister(this, Sensor.TYPE_MAGNETIC_FIELD);
    locationService.getSensorHub().unregister(this, Sensor.TYPE_GYROSCOPE);
    locationService.getSensorHub().unregister(this, Sensor.TYPE_PROXIMITY);
  }

  @Override
  public void stop() {
    // Clearing running ends the loop, and interrupt cuts a 10 ms sleep short. With no live worker,
    // the source is unregistered here directly.
    unregisterSensors();
    running = false;
    if (worker.isAlive()) {
      worker.interrupt();
    } else {
      locationService.getSourceRegistry().unregister(this);
    }
  }

  private boolean hasPermission(Context context) {
    return PermissionUtils.isGranted(context, PermissionUtils.LOCATION);
  }

  @Override
  public void onSensorData(SensorReading reading) {
    // Readings that arrive while stopped are dropped.
    if (running)
      sensorQueue.add(reading);
  }

  @Override
  public void onLocationUpdate(LocationResult locationResult, LocationData locationData, LocationMeta locationMeta) {
          if (locationResult.hasLatLng()) {
            // Only latitude and longitude matter, for the magnetic declination correction;
            // altitude is passed as 0.
            orientation.setLocation(locationResult.getLatitude(), locationResult.getLongitude(), 0);
          }
  }

  private void processEvent(SensorReading reading) {

      // The tracker sees every reading, including ones the handlers skip.
      orientation.onSensorEvent(reading);

      if (reading.getSensorType() == Sensor.TYPE_ACCELEROMETER) {

        if (reading.isValid()) {
          Vector3 accel = reading.toVector();
              Vector3 worldAccel = orientation.toWorldFrame(accel);
              currentState.onSample(reading.getTimestamp(), worldAccel);
              // The world-frame x and y parts go through addPair's two parameters as they are.
              currentState.addPair(worldAccel.getX(), worldAccel.getY());
              worldAccel.recycle();
          accel.recycle();
          Vector3 upVector = orientation.toWorldFrame(UP_AXIS);
          // The device's up axis in the world frame counts as in hand when its vertical part
          // exceeds 0.7 of unit length.
          inHand = upVector.dot(UP_AXIS) > 0.7;
              upVector.recycle();
        }

      } else if (reading.getSensorType() == Sensor.TYPE_MAGNETIC_FIELD) {

          Vector3 vec = reading.toVector();
          currentState.addValue(vec.length());

          Vector3 magVector = getForwardVector();
          currentState.addVector(magVector);
          magVector.recycle();

        vec.recycle();
      } else if (reading.getSensorType() == Sensor.TYPE_PROXIMITY) {
        // A reading at or near zero counts as near.
        nearFace = reading.getValueX() < 0.000001;
      }

      // The reading is not used after this.
      reading.recycle();

      // The handler is chosen after the reading is handled, so a change applies from the next
      // reading. Hand wins over near, and idle is the fallback.
      if (inHand) {
        currentState = handDetector;
      } else if (nearFace) {
        currentState = pocketDetector;
      } else {
          currentState = idleState;
      }

  }

  @Override
  public synchronized void dispatch(LocationEvent evt) {
    // Passive listeners get each event after the active ones but never keep the sensors
    // registered.
    for (LocationEventListener listener : listeners) {
      listener.dispatch(evt);
    }
    for(LocationEventListener listener : passiveListeners)
    {
      listener.dispatch(evt);
    }
  }

  public synchronized void addListener(LocationEventListener listener) {
    // The first active listener starts the worker and registers sensors; a repeated add of the
    // same listener does neither.
    if(listeners.isEmpty())
    {
      registerSensors();
    }
    listeners.add(listener);
  }

  public synchronized void addPassiveListener(LocationEventListener listener) {
    passiveListeners.add(listener);
  }

  public synchronized void removeListener(LocationEventListener listener) {
    if(listeners.contains(listener))
    {
      listeners.remove(listener);
      // Removing the last active listener unregisters sensors but leaves the worker polling.
      if(listeners.isEmpty())
      {
        unregisterSensors();
      }
    }

    if(passiveListeners.contains(listener))
    {
      passiveListeners.remove(listener);
    }
  }

  public Vector3 getForwardVector() {
    return orientation.toWorldFrame(FORWARD_AXIS);
  }

  public double getMagnitude() {
    Vector3 v = getForwardVector();
    // Length of the horizontal part of the forward direction; near 0 when the device's y axis
    // points straight up or down.
    Vector2 v2 = Vector2.obtain(v.getX(), v.getY());
    double mag = v2.length();
    v2.recycle();
    v.recycle();
    return mag;
  }

  @Override
  public void shutdown() {
    // not used
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    locationService.handleUncaughtException(thread, throwable, this);
  }


  /**
   * Whether step events can come: some active listener has the sensors registered.
   */
  public synchronized boolean isEnabled()
  {
    // True only while running and while at least one active listener remains.
    return running && !listeners.isEmpty();
  }

  /**
   * The device's heading in the world frame, radians: the compass bearing of its forward axis,
   * clockwise from north, as the map bearing that LocationMonitor subtracts from it.
   */
  public double getHeading()
  {
    Vector3 forward = getForwardVector();
    // atan2 of east over north: forward along east gives pi/2.
    double heading = Math.atan2(forward.getX(), forward.getY());
    forward.recycle();
    return heading;
  }

  public boolean isRunning()
  {
    // Reflects the worker thread, not the running flag, so it stays true until the loop has
    // finished.
    return worker.isAlive();
  }
}
