package com.dradero.tlplib.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * How big a banner is laid out: as big as its content, or a fixed width and height in dp.
 */
public abstract class BannerMode {
    /**
     * gravity places the view inside the activity's content frame.
     */
    abstract FrameLayout.LayoutParams layoutParams(Context context, int gravity);

    public static class WrapContent extends BannerMode {
        /**
         * Holds no state, so one shared instance is enough; the private constructor keeps it the
         * only one.
         */
        public static final WrapContent instance = new WrapContent();

        private WrapContent() {}

        @Override FrameLayout.LayoutParams layoutParams(Context context, int gravity) {
            return new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity
            );
        }
    }

    public static class FixedSize extends BannerMode {
        /** Width and height in dp, e.g. 320x50. */
        public final int width, height;

        public FixedSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override FrameLayout.LayoutParams layoutParams(Context context, int gravity) {
            // dp to px: 320x50 at density 2.0 gives 640x100 px, and Math.round takes the nearest
            // pixel.
            float density = context.getResources().getDisplayMetrics().density;
            return new FrameLayout.LayoutParams(
                    Math.round(width * density), Math.round(height * density), gravity
            );
        }
    }
}
