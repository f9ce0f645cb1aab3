package com.nornera.android.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

/**
 * Accessor to obtain the User-Agent used by the SDK implicitly.
 */
public final class UserAgent
{

  /**
   * Cached for the lifetime of the process once any branch sets it. All access goes through the
   * synchronized getter.
   */
  private static String userAgent;

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  static class UserAgentApi17
  {
    static String getDefaultUserAgent(Context context) {
      return WebSettings.getDefaultUserAgent(context);
    }
  }

  /**
   * Returns the default User-Agent String which matches the one sent implicitly when accessing web pages through a
   * webview.
   *
   * @param context A context object.
   * @return The User-Agent string.
   */
  public synchronized static String getUserAgent(Context context) {
    if (userAgent == null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        userAgent = UserAgentApi17.getDefaultUserAgent(context);
      }
      else {
        try {

          // Below API 17 there is no public accessor, so the hidden WebSettings(Context, WebView)
          // constructor is called by reflection. Any failure falls through to the WebView path
          // below.
          Constructor<WebSettings> c = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
          c.setAccessible(true);
          try {
            userAgent = c.newInstance(context, null).getUserAgentString();
          }
          finally {
            // Restores accessibility even when newInstance throws.
            c.setAccessible(false);
          }

        }
        catch (Exception e) {

          // Fall back to creating a WebView on the main queue and wait until it has been read
          final ValueHolder<Boolean> lock = new ValueHolder<>(true);
          final Context appContext = context;

          ThreadUtils.runOnMainThread(new Runnable()
          {
            public void run() {
              // This write happens before the lock update below, so the waiting caller sees it
              // once it reacquires the lock.
              userAgent = new WebView(appContext).getSettings().getUserAgentString();
              synchronized (lock) {
                lock.set(false);
                lock.notifyAll();
              }
            }
          });

          boolean interrupted = false;
          synchronized (lock) {
            while (lock.get()) {
              try {
                lock.wait();
              }
              catch (InterruptedException ie) {
                interrupted = true;
              }
            }
          }
          // The wait goes on for the value, and the interrupt is kept for the caller.
          if (interrupted) Thread.currentThread().interrupt();

        }
      }
    }
    return userAgent;
  }

}
