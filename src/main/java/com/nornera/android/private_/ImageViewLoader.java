/*
 * Loads a remote image into an ImageView. It serves the image from a shared bitmap cache when
 * possible, and otherwise starts a download whose result is applied on the main thread. All
 * per-view state lives in view tags, so the state follows the view and no maps are kept here.
 * loadImage cancels any earlier request for the view, records the URL as pending and backs up the
 * view's current drawable once. It then either shows the cached bitmap or hands an
 * ImageLoadCallback to ImageDownloader. That callback checks that the view still wants the same
 * URL before caching and showing the bitmap. On failure it restores the backup drawable, or hides
 * the view when none was saved, and reports to the caller's callback on the main thread.
 */
package com.nornera.android.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.R;
import com.nornera.android.core.communication.Request;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.android.resources.exception.LocationAccessException;

import java.lang.ref.WeakReference;

/**
 * Helper to asynchronously load an ImageView using a provided URL.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ImageViewLoader
{

  private static final String TAG = LogTags.getTag(ImageViewLoader.class);

  // Tags
  private static final int imageTagKey;
  private static final int backupTakenTagKey;
  private static final int backupStateTagKey;
  private static final int loadCallbackTagKey;
  private static final int requestTagKey;
  private static final int callbackTagKey;

  static {
    // Per-view state kept in view tags: the pending URL, the marker that a backup was taken, the
    // backed-up ConstantState, the Request, the ImageLoadCallback and the caller's callback.
    imageTagKey = R.id.ilm_image;
    backupTakenTagKey = R.id.ilm_icon;
    backupStateTagKey = R.id.ilm_highlight;
    requestTagKey = R.id.ilm_call_to_action;
    loadCallbackTagKey = R.id.ilm_expiration;
    callbackTagKey = R.id.ilm_description;
  }

  private ImageViewLoader() {
  }

  /**
   * Load an ImageView with dynamic content.
   *
   * @param imageView The target image view.
   * @param imageUrl  The location of the image to be downloaded.
   * @return True if the ImageView is now loading, False if the image was already requested, was found in the cache or
   * the loading could not be started.
   */
  public static boolean loadImage(@NonNull ImageView imageView,
                                  @NonNull String imageUrl) {
    return loadImage(imageView, imageUrl, null);
  }

  /**
   * Returns true only when a download was started. A URL equal to the one still pending, a cache
   * hit, or any thrown error returns false. The caller's callback hears success or failure only on
   * the download path; a cache hit sets the bitmap without calling it.
   */
  public static boolean loadImage(@NonNull ImageView imageView,
                                  @NonNull String imageUrl,
                                  ConfigCallback<Void> callback) {

    boolean loading = false;

    try {
      // The pending-URL tag is cleared when a load finishes or fails. So this skips only a repeat
      // request for a URL still in flight; once that load is done, the same URL goes through the
      // cache lookup again.
      if (!imageUrl.equals(imageView.getTag(imageTagKey))) {

        // Cancel before overwriting the tags, because cancelPendingLoad reads the old request and
        // callback from them.
        cancelPendingLoad(imageView);

        setRequestedUrl(imageView, imageUrl);
        setCallback(imageView, callback);
        // Keeps what the view showed before its first load, so a later failure can put it back.
        saveDrawableState(imageView);

        final String cacheKey = buildCacheKey(imageView, imageUrl);
        final Bitmap cachedBitmap = BitmapCache.getInstance().get(cacheKey);

        if (cachedBitmap != null) {

          imageView.setImageBitmap(cachedBitmap);
          // A cache hit shows at once with full alpha, which undoes an earlier fadeOut that hid
          // the view.
          fadeIn(imageView, false);

        }
        else {

          final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(imageView, imageUrl);

          // Both tags are kept so that a later loadImage on the same view can cancel this download
          // and mute its callback.
          imageView.setTag(loadCallbackTagKey, imageLoadCallback);
          imageView.setTag(requestTagKey,
                           ImageDownloader.download(imageView.getContext(), imageUrl, cacheKey, imageLoadCallback));

          loading = true;

        }

      }
    }
    catch (Throwable e) {
      // Any failure during setup is reported and leaves loading false. Tags set before the failure
      // stay on the view.
      ErrorReporter.notifyError(TAG, e, SdkSettings.Feature.SDK, true);
    }

    return loading;

  }

  /**
   * Errors here are swallowed so that a problem cancelling never blocks the new load.
   */
  private static void cancelPendingLoad(@NonNull ImageView imageView) {
    try {

      // Cancel active image download request
      Request request = (Request) imageView.getTag(requestTagKey);
      if (request != null) {
        request.cancel();
      }

      // Cancel processing of any pending request result
      ImageLoadCallback imageLoadCallback = (ImageLoadCallback) imageView.getTag(loadCallbackTagKey);
      if (imageLoadCallback != null) {
        imageLoadCallback.cancel();
      }

    }
    catch (Throwable ignored) {
    }
  }

  private static void setCallback(@NonNull ImageView imageView,
                                  @NonNull ConfigCallback<Void> callback) {
    imageView.setTag(callbackTagKey, callback);
  }

  private static void setRequestedUrl(@NonNull ImageView imageView,
                                      @NonNull String imageUrl) {
    imageView.setTag(imageTagKey, imageUrl);
  }

  private static void saveDrawableState(@NonNull ImageView imageView) {
    try {
      // A separate boolean marker is used because a view with no drawable stores no state, yet its
      // backup still counts as taken.
      final boolean backupTaken = imageView.getTag(backupTakenTagKey) != null;

      // Only take the backup once to avoid overwrites caused by successive loads of the same ImageView
      if (!backupTaken) {
        imageView.setTag(backupTakenTagKey, true);
        final Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
          // Storing the ConstantState lets getSavedDrawable build a fresh drawable later, instead
          // of reusing the instance that the loaded bitmap replaced.
          imageView.setTag(backupStateTagKey, drawable.getConstantState());
        }
      }
    }
    catch (Throwable ignored) {
    }
  }

  /**
   * Posted to the main thread so it can be called from the download callback whatever thread that
   * runs on. With no saved drawable, the view is hidden at once by setting alpha to 0.
   */
  private static void restoreDrawableAsync(@NonNull final ImageView imageView) {
    ThreadUtils.runOnMainThread(new Runnable()
    {
      @Override
      public void run() {
        try {
          Drawable drawable = getSavedDrawable(imageView);
          if (drawable != null) {
            imageView.setImageDrawable(drawable);
            fadeIn(imageView, true);
          }
          else {
            fadeOut(imageView, false);
          }
        }
        catch (Throwable ignored) {
        }
      }
    });
  }

  @Nullable
  private static Drawable getSavedDrawable(@NonNull ImageView imageView) {

    try {
      final Drawable.ConstantState savedState = (Drawable.ConstantState) imageView.getTag(backupStateTagKey);
      if (savedState != null) {
        return savedState.newDrawable();
      }
    }
    catch (Throwable ignored) {
    }

    return null;
  }

  private static String buildCacheKey(ImageView imageView, String imageUrl) {
    final int viewId = imageView.getId();
    // For example, view id 42 and URL img.png give 42_img.png. Views without an id share
    // View.NO_ID (-1), so they share cache entries for the same URL.
    return String.format("%d_%s", viewId, imageUrl);
  }

  /**
   * When animated, any running animation is cancelled and alpha animates from 0 to 1. Otherwise
   * alpha is set to 1 at once.
   */
  private static void fadeIn(@NonNull ImageView imageView, boolean animated) {
    if (animated) {
      ViewPropertyAnimator animator = imageView.animate();
      animator.cancel();
      imageView.setAlpha(0.0F);
      animator.alpha(1).start();
    }
    else {
      imageView.setAlpha(1f);
    }
  }

  /**
   * When not animated, alpha goes straight to 0; this hides the view without changing its
   * visibility.
   */
  private static void fadeOut(final ImageView imageView, boolean animated) {
    if (animated) {
      ViewPropertyAnimator animator = imageView.animate();
      animator.cancel();
      animator.alpha(0).start();
    }
    else {
      imageView.setAlpha(0f);
    }
  }

  /**
   * The callback tag is read when the runnable runs on the main thread. It therefore reports to
   * whatever callback the view holds then, which may belong to a newer loadImage call.
   */
  private static void notifyError(@NonNull final ImageView imageView, final NorneRaException reason) {
    ThreadUtils.runOnMainThread(new Runnable()
    {
      @Override
      public void run() {
        ConfigCallback<Void> callback = (ConfigCallback<Void>) imageView.getTag(callbackTagKey);
        if (callback != null) {
          callback.onFailure(reason);
        }
      }
    });
  }

  private static void notifySuccess(@Nullable final ImageView imageView) {
    ThreadUtils.runOnMainThread(new Runnable()
    {
      @Override
      public void run() {
        ConfigCallback<Void> callback = (ConfigCallback<Void>) imageView.getTag(callbackTagKey);
        if (callback != null) {
          callback.onSuccess(null);
        }
      }
    });
  }

  /**
   * Internal callback implementation used to propagate completion of image loads.
   */
  private static class ImageLoadCallback
      implements ConfigCallback<Bitmap>
  {
    /**
     * Held weakly so that a pending download does not keep a discarded view, or the context it
     * holds, in memory.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final String url;

    /**
     * Checked both on entry and again inside the main-thread runnable. A cancel that lands between
     * those two points still stops the bitmap from being shown.
     */
    private boolean cancelled;

    public ImageLoadCallback(ImageView imageView, String imageUrl) {
      imageViewRef = new WeakReference<>(imageView);
      url = imageUrl;
      cancelled = false;
    }

    @Override
    public void onSuccess(Bitmap result) {

      if (!cancelled) {
        try {
          final ImageView imageView = imageViewRef.get();
          if (imageView != null) {
            // Drops results for a URL the view no longer wants, for example when the view was
            // reused for another image before this callback ran.
            if (imageView.getTag(imageTagKey) != null && imageView.getTag(imageTagKey).equals(url)) {
              // Signals that the ImageLoad operation is done and caches the bitmap
              imageView.setTag(imageTagKey, null);
              // Adjusting and caching happen in this callback before posting, so the main thread
              // only sets the bitmap.
              final Bitmap processed = BitmapUtils.adjustToView(result, imageView);
              BitmapCache.getInstance().put(buildCacheKey(imageView, url), processed);

              ThreadUtils.runOnMainThread(new Runnable()
              {
                public void run() {
                  if (!cancelled) {
                    final ImageView view = imageViewRef.get();
                    if (view != null) {
                      try {
                        view.setImageBitmap(processed);
                        // A view hidden by an earlier failed load shows again.
                        fadeIn(view, false);
                        notifySuccess(view);
                      }
                      catch (Throwable e) {
                        Log.w(TAG,
                                 "Cannot set bitmap. ThreadUtils.runOnMainThread() has failed: " +
                                     NorneRaException.getFormattedMessage(e));
                        // Setting the bitmap failed, so the backup drawable comes back and the
                        // caller hears failure instead of success.
                        restoreDrawableAsync(view);
                        notifyError(view, new NorneRaException("Cannot set bitmap", e));
                      }
                    }
                  }
                }
              });

            }

          }
        }
        catch (Throwable t) {

          // An error before posting, such as in adjustToView or the cache, also takes the failure
          // path. It is handled only while the view is still reachable.
          final ImageView view = imageViewRef.get();
          if (view != null) {
            restoreDrawableAsync(view);
            notifyError(view, new NorneRaException("Unhandled error in ImageView loading", t));
            ErrorReporter.notifyError(TAG, t, SdkSettings.Feature.SDK, true);
          }

        }
      }

    }

    @Override
    public void onFailure(NorneRaException e) {

      if (!cancelled) {

        // LocationAccessException is the only failure type forwarded to ErrorReporter, and only
        // while the view still exists. Other failures go only to the caller's callback.
        if (e instanceof LocationAccessException && imageViewRef.get() != null) {
          ErrorReporter.notifyError(TAG, e, SdkSettings.Feature.SDK, true);
        }

        final ImageView view = imageViewRef.get();
        if (view != null) {
          // The URL is no longer pending, so a retry of the same URL loads again.
          view.setTag(imageTagKey, null);
          restoreDrawableAsync(imageViewRef.get());
          notifyError(view, e);
        }

      }

    }

    /**
     * Called by cancelPendingLoad. Once set, a later result is neither applied nor reported.
     */
    public void cancel() {
      cancelled = true;
    }

  }

}
