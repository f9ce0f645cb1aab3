/*
 * Runs crowdsourced location collection from one shared listener. Passive location requests are
 * the default, and during a session they switch to active requests under a timed partial wake
 * lock. Location and geofence callbacks call scheduleStop, which opens a session only once the
 * configured interval has passed since the start time kept in preferences, and schedules its stop
 * after the configured timeout; a third location error or an elapsed timeout ends it sooner.
 * Stopping frees the lock and returns to passive requests. Throwables in these paths go to
 * uncaughtException, which reports them, clears this listener's requests and frees the lock.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.geofencing.GeofenceListener;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class CrowdSourcingLocationListener implements
    GeofenceListener,
    LocationListener,
    Thread.UncaughtExceptionHandler
{
  private static final String TAG = LogTags.getTag(CrowdSourcingLocationListener.class);
  /**
   * Built on the first getInstance call; the context given to later calls is ignored.
   */
  private static CrowdSourcingLocationListener instance;

  private final PowerManager powerManager;
  /**
   * Both permissions are read once here, so a grant made later is not seen by this instance.
   */
  private final boolean wakeLockPermitted;
  private final boolean locationPermitted;
  private CrowdsourcingStore crowdsourcingStore;

  private PowerManager.WakeLock wakeLock;
  private boolean started;
  /**
   * Location errors in the current session; start sets it to zero, and three of them end the
   * session.
   */
  private int failureCount;

  //region Initialization

  @VisibleForTesting
  protected CrowdSourcingLocationListener(Context context)
  {
    AppContextHolder.setContext(context);
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wakeLockPermitted = PermissionChecker.hasPermission(context, Manifest.permission.WAKE_LOCK);
    locationPermitted = PermissionUtils.isGranted(context, PermissionUtils.LOCATION);
    crowdsourcingStore = new CrowdsourcingStore();
  }

  public static CrowdSourcingLocationListener getInstance(Context context)
  {
    if (instance == null)
      synchronized (CrowdSourcingLocationListener.class)
      {
        // Checked again inside the lock so that two threads racing on first use build one
        // instance.
        if (instance == null)
          instance = new CrowdSourcingLocationListener(context);
      }

    return instance;
  }

  //endregion

  //region Passive

  public static void startPassive(Context context)
  {
    getInstance(context).requestPassiveUpdates();
  }

  private void requestPassiveUpdates()
  {
    // Does nothing unless the feature is available and both permissions were granted at
    // construction.
    if (SdkSettings.Feature.CROWDSOURCING.isAvailable() && isPermitted())
      LocationRequests.requestUpdates(AppContextHolder.getContext(), this, this.crowdsourcingStore,
          LocationRequests.RequestType.PASSIVE);
  }

  //endregion

  //region Active

  private void requestActiveUpdates()
  {
    if (SdkSettings.Feature.CROWDSOURCING.isAvailable() && isPermitted())
      LocationRequests.requestUpdates(AppContextHolder.getContext(), this, crowdsourcingStore,
          LocationRequests.RequestType.ACTIVE);
  }

  public static boolean isEnabled(Context context)
  {
    return getInstance(context).isPermitted() && SdkSettings.Feature.CROWDSOURCING.isAvailable();
  }

  @VisibleForTesting
  public void start()
  {
    try
    {
      synchronized (this)
      {
        // Only the first call of a session acts; further calls while started change nothing.
        if (!started)
        {
          started = true;
          failureCount = 0;

          // This stored start time drives both isRefreshDue and isTimeoutElapsed.
          saveTimestamp(AppContextHolder.getContext(), System.currentTimeMillis());
          acquireWakeLock();
          requestActiveUpdates();
        }
      }
    }
    catch (Throwable e)
    {
      // Throwables are not rethrown; they are reported, and requests and the wake lock are
      // dropped.
      uncaughtException(Thread.currentThread(), e);
    }
  }

  @VisibleForTesting
  public synchronized void stop()
  {
    try
    {
      if (started)
      {
        started = false;

        releaseWakeLock();
        // Stopping falls back to passive requests rather than removing them.
        requestPassiveUpdates();
      }
    }
    catch (Throwable e)
    {
      uncaughtException(Thread.currentThread(), e);
    }
  }

  //endregion

  //region Permission

  private boolean isPermitted()
  {
    return locationPermitted && wakeLockPermitted;
  }

  private synchronized void releaseWakeLock()
  {
    // Only a held lock is released, and any failure to release is ignored.
    if (this.wakeLock != null && this.wakeLock.isHeld())
    {
      try
      {
        this.wakeLock.release();
      }
      catch (Throwable ignored)
      {
      }
    }
  }

  private synchronized void acquireWakeLock()
  {
    if (isPermitted())
    {
      // An earlier lock is freed before a new one replaces it.
      releaseWakeLock();

      long timeout = ConfigManager.getCrowdSourcingConfig(AppContextHolder.getContext()).getTimeout();
      this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      // Without reference counting, one release frees the lock however often it was acquired.
      this.wakeLock.setReferenceCounted(false);

      try
      {
        // The lock expires by itself after the configured timeout, even if stop never runs.
        this.wakeLock.acquire(timeout);
      }
      catch (Throwable ignored)
      {
      }
    }
  }

  //endregion

  //region Listeners

  @Override
  public synchronized void onLocation(LocationResult location, LocationMeta locationMeta)
  {
    try
    {
      // Only an accurate fix reaches scheduleStop, which either opens a session or ends one that
      // failed or ran too long.
      if (SdkSettings.Feature.CROWDSOURCING.isAvailable() && location.isAccurate())
        scheduleStop();
    }
    catch (Throwable e)
    {
      uncaughtException(Thread.currentThread(), e);
    }
  }

  @Override
  public synchronized void onLocationError(LocationError error, LocationMeta locationMeta)
  {
    // Errors outside a session are ignored. Inside one, an elapsed timeout stops at once;
    // otherwise counts 1 and 2 keep going and the third error stops.
    if (started)
    {
      failureCount++;

      if (isTimeoutElapsed())
      {
        stop();
      }
      else if (failureCount >= 3)
      {
        stop();
      }
    }
  }

  @Override
  public synchronized void onGeofenceStatus(int status, Collection<SimpleGeofence> claimed, LocationResult location)
  {
    try
    {
      if (SdkSettings.Feature.CROWDSOURCING.isAvailable())
      {
        // Status 1 or 4 may open a session when none runs, status 2 ends a running one, and other
        // values do nothing.
        if (status == 1
            || status == 4)
        {
          if (!started)
          {
            scheduleStop();
          }
        }
        else
        if (started)
        {
          if (status == 2 && started)
          {
            stop();
          }
        }
      }
    }
    catch (Throwable e)
    {
      uncaughtException(Thread.currentThread(), e);
    }
  }

  public synchronized void scheduleStop()
  {
    // A session opens only when none runs and more than the interval has passed since the stored
    // start. The timeout read here also bounds the wake lock.
    if (!started && isRefreshDue())
    {
      final long delay = ConfigManager.getCrowdSourcingConfig(AppContextHolder.getContext()).getTimeout();

      start();

      // The delayed stop does nothing if the session has already ended.
      ThreadUtils.schedule(new Runnable()
      {
        @Override
        public void run()
        {
          if (started)
            try
            {
              stop();
            }
            catch (Throwable e)
            {
              uncaughtException(Thread.currentThread(), e);
            }
        }
      }, delay, TimeUnit.MILLISECONDS);
    }
    else
    if (started && failureCount >= 3)
    {
      // A running session ends early after three errors, or once the timeout has passed since its
      // start.
      stop();
    }
    else
    if (started && isTimeoutElapsed())
    {
      stop();
    }
  }

  //endregion

  //region Source

  public String getName()
  {
    return "crowdsourcing";
  }

  @Override
  public String toString()
  {
    return "CrowdSourcingLocationListener";
  }

  //endregion

  //region Timestamp

  protected boolean isRefreshDue()
  {
    // With no stored time loadTimestamp gives 0, so the first check is always due. With an
    // interval of 3,600,000 ms and a start 3,700,000 ms ago, it is also due.
    return (System.currentTimeMillis() - loadTimestamp(AppContextHolder.getContext())) >
        ConfigManager.getCrowdSourcingConfig(AppContextHolder.getContext()).getInterval();
  }

  protected boolean isTimeoutElapsed()
  {
    // The timeout is measured from the same stored start time as the interval.
    return (System.currentTimeMillis() - loadTimestamp(AppContextHolder.getContext())) >
        ConfigManager.getCrowdSourcingConfig(AppContextHolder.getContext()).getTimeout();
  }

  public void saveTimestamp(Context context, long time)
  {
    getPrefs(context).putLong("timestamp", time).save();
  }

  protected long loadTimestamp(Context context)
  {
    return getPrefs(context).getLong("timestamp", 0L);
  }

  private static PreferencesManager.PrefsEditor getPrefs(Context context)
  {
    return PreferencesManager.getInstance(context).getEditor("com.nornera.android.location.CSLocationListener");
  }

  //endregion

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // After reporting, this listener's requests are dropped and the lock is freed, so a failure
    // never leaves active updates or a held lock behind.
    ErrorReporter.notifyError(TAG, ex, SdkSettings.Feature.CROWDSOURCING);
    LocationRequests.cleanupRequests(AppContextHolder.getContext(), this);
    releaseWakeLock();
  }
}
