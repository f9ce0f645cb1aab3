/*
 * Runs an unbound Android service that passes each start intent to a ServiceHandler built by
 * LocationServiceFactory, choosing the handler method by the intent's action. onCreate builds the
 * handler and tells LocationServiceController the service exists, and onDestroy tells it the
 * service is gone. If the location feature is unavailable, or any step throws, the controller is
 * told the service is disabled and the handler cleans up with a null intent. The handler is set in
 * onCreate and read by onStartCommand and uncaughtException.
 */
package com.nornera.android;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nornera.android.location.LocationServiceController;
import com.nornera.android.location.LocationServiceFactory;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.SdkSettings;

@SuppressLint("Registered")
public final class NorneRaService
    extends Service
{
  private static final String TAG = LogTags.getTag(NorneRaService.class);

  /**
   * Stays null if createServiceHandler throws; later calls on it then throw, and the surrounding
   * catch blocks absorb that.
   */
  private ServiceHandler mServiceHandler;

  @Override
  public void onCreate()
  {
    super.onCreate();

    try
    {
      mServiceHandler = LocationServiceFactory.createServiceHandler(this);

      LocationServiceController.INSTANCE.onServiceCreated(getApplicationContext());
    }
    catch (Throwable e)
    {
      uncaughtException(e);
    }
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId)
  {
    try
    {
      if (SdkSettings.Feature.LOCATION.isAvailable())
      {
        // Intents with no action are dropped without reaching the handler.
        if (intent != null && intent.getAction() != null)
        {
          switch (intent.getAction())
          {
            case "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B":
              mServiceHandler.handleRequest(intent);
              break;

            case "com.nornera.android.0C8IAB1C6YVYJBPGX6HF":
              mServiceHandler.handleCleanup(intent);
              break;

            case "com.nornera.android.2G1GEB4D7GUFPH704NUF":
              mServiceHandler.handleRefresh(intent);
              break;

            case "com.nornera.android.B1WVN2AD032A3OKFH8J8":
              mServiceHandler.handleLocation(intent);
              break;

            // These actions are ignored
            case "com.nornera.android.3RAFT3OOHPGW7N4D1MNS":
            case "com.nornera.android.CK0FT6WJHDF2NZK49P4D":
              break;

            // Any action not listed above goes to handleUnknown instead of being ignored.
            default:
              mServiceHandler.handleUnknown(intent);
              break;
          }
        }
      }
      else
      {
        // Location feature unavailable
        LocationServiceController.INSTANCE.onServiceDisabled(this);

        // No request intent applies here, so cleanup receives null; handlers must accept it.
        mServiceHandler.handleCleanup(null);
      }
    }
    catch (Throwable e)
    {
      uncaughtException(e);
    }

    // The system will not recreate this service after killing it unless new start requests are
    // pending.
    return Service.START_NOT_STICKY;
  }

  @Override
  public void onDestroy()
  {
    try
    {
      LocationServiceController.INSTANCE.onServiceDestroyed(getApplicationContext());
    }
    catch (Throwable e)
    {
      uncaughtException(e);
    }

    super.onDestroy();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding yields no interface, so the service is driven only through start intents.
    return null;
  }

  /**
   * Reports the error under the location feature, then disables the service; errors during that
   * shutdown are swallowed so this method does not throw.
   */
  public void uncaughtException(Throwable e)
  {
    ErrorReporter.notifyError(TAG, e, SdkSettings.Feature.LOCATION);

    try
    {
      LocationServiceController.INSTANCE.onServiceDisabled(this);

      mServiceHandler.handleCleanup(null);
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Each method receives the start intent whose action matched, except that handleCleanup may
   * receive null.
   */
  public interface ServiceHandler
  {
    void handleRequest(Intent intent);

    void handleCleanup(Intent intent);

    void handleRefresh(Intent intent);

    void handleLocation(Intent intent);

    void handleUnknown(Intent intent);
  }
}
