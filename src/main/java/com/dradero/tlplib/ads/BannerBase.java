package com.dradero.tlplib.ads;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.tlplib.fns.Fn1;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A banner laid over the game's activity at the top or bottom, centred. Calls from Unity arrive on
 * its own thread, so every view and SDK call is posted to the activity's UI thread.
 */
public abstract class BannerBase<A extends View> {
    /**
     * Tag used for this banner's log lines.
     */
    protected abstract String TAG();

    protected abstract void loadRunsOnUiThread();

    /**
     * Runs on the UI thread after the view's visibility has been set; does nothing by default.
     */
    protected void setVisibilityRunsOnUiThread(boolean visible) {}

    /**
     * Runs on the UI thread after the view has been removed from its parent.
     */
    protected void afterDestroyRunsOnUiThread() {}

    final Activity activity;

    /** The SDK view; set by the time the constructor returns. */
    protected A banner;

    /**
     * Creates the view with factory on the UI thread and adds it to the activity. Called from
     * another thread, it waits for that. It neither loads nor changes visibility.
     */
    protected BannerBase(
            final Activity activity, final boolean top, final BannerMode mode, final Fn1<A> factory
    ) {
        this.activity = activity;
        Runnable create = new Runnable() {
            @Override public void run() {
                banner = factory.run();
                // For example, top gives TOP | CENTER_HORIZONTAL, which centres the banner along
                // the top edge.
                int gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(banner, mode.layoutParams(activity, gravity));
            }
        };
        // On the UI thread the factory runs directly, so banner is set before the constructor
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            create.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<Void>(create, null);
        activity.runOnUiThread(task);
        try {
            // Blocks the calling thread until the view exists, so the work that load,
            // setVisibility and destroy post always sees banner set.
            task.get();
        } catch (InterruptedException e) {
            // Restore the interrupt flag before turning the wait into an unchecked failure.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while creating the banner", e);
        } catch (ExecutionException e) {
            // The factory's own exception becomes the cause, not the ExecutionException that wraps
            // it.
            throw new IllegalStateException("creating the banner failed", e.getCause());
        }
    }

    public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG(), "load");
                loadRunsOnUiThread();
            }
        });
    }

    public void setVisibility(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG(), "setVisibility " + visible);
                // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
                banner.setVisibility(visible ? View.VISIBLE : View.GONE);
                setVisibilityRunsOnUiThread(visible);
            }
        });
    }

    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG(), "destroy");
                // parent is null once the view has been removed, so a second destroy removes
                // nothing but runs the hook again.
                ViewGroup parent = (ViewGroup) banner.getParent();
                if (parent != null) parent.removeView(banner);
                afterDestroyRunsOnUiThread();
            }
        });
    }
}
