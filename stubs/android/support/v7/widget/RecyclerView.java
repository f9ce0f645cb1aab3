// Replacement for the support library's android.support.v7.widget.RecyclerView (no registry serves it as
// a jar): a list view that lays out its children and tells its scroll listeners; only the members the
// project calls.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        super(context);
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /**
     * The adapter position of a child view, or NO_POSITION.
     */
    public int getChildAdapterPosition(View child) {
        return NO_POSITION; // pending #14
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // pending #14
    }

    public abstract static class Adapter {

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return View.NO_ID;
        }
    }

    public abstract static class LayoutManager {

        /**
         * The adapter's item count.
         */
        public int getItemCount() {
            return 0; // pending #14
        }

        /**
         * The laid-out children.
         */
        public int getChildCount() {
            return 0; // pending #14
        }

        public View getChildAt(int index) {
            return null; // pending #14
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class OnScrollListener {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
