// Replacement for the support library's android.support.v7.widget.RecyclerView (no registry serves it as
// a jar): a list view that lays out its children in a line, reuses their holders, scrolls and tells its
// scroll listeners; only the members the project and an app using its list helpers call.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private LayoutManager mLayout;
    private Adapter mAdapter;
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    /** The holders of the children, in child order. */
    private final List<ViewHolder> mHolders = new ArrayList<>();
    /** The adapter position of the first child, and its start less the start after padding (0 or less). */
    private int mFirstPosition;
    private int mFirstOffset;

    public RecyclerView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mFirstPosition = 0;
        mFirstOffset = 0;
        requestLayout();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /**
     * The adapter position of a child view, or NO_POSITION.
     */
    public int getChildAdapterPosition(View child) {
        int index = indexOfChild(child);
        return index < 0 ? NO_POSITION : mFirstPosition + index;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int first = mFirstPosition;
        int count = getChildCount();
        layoutChildren();
        if (first != mFirstPosition || count != getChildCount()) {
            dispatchOnScrolled(0, 0);
        }
    }

    /**
     * Moves the content by the given pixels along the list's axis (positive: towards the last item), no
     * further than its ends, and tells the scroll listeners how far it moved.
     */
    public void scrollBy(int x, int y) {
        if (mLayout == null || mAdapter == null) {
            return;
        }
        // A layout manager that cannot scroll vertically is scrolled horizontally here; in the
        // support library the base LayoutManager also answers false to canScrollHorizontally, so
        // such a manager would not scroll at all.
        boolean vertical = mLayout.canScrollVertically();
        OrientationHelper helper = helper();
        int delta = vertical ? y : x;
        int start = helper.getStartAfterPadding();
        int consumed = 0;
        while (consumed != delta) {
            layoutChildren();
            int n = getChildCount();
            if (n == 0) {
                break;
            }
            if (delta > 0) {
                int firstEnd = helper.getDecoratedEnd(getChildAt(0));
                int room = mFirstPosition + n == mAdapter.getItemCount()
                        ? helper.getDecoratedEnd(getChildAt(n - 1)) - helper.getEndAfterPadding()
                        : Integer.MAX_VALUE;
                int step = Math.min(delta - consumed, Math.min(room, firstEnd - start));
                if (step <= 0) {
                    break;
                }
                consumed += step;
                mFirstOffset -= step;
                if (firstEnd - step == start) {
                    mFirstPosition++;
                    mFirstOffset = 0;
                }
            } else if (mFirstOffset < 0) {
                int step = Math.min(consumed - delta, -mFirstOffset);
                consumed -= step;
                mFirstOffset += step;
            } else if (mFirstPosition > 0) {
                mFirstPosition--;
                layoutChildren();
                mFirstOffset = start - helper.getDecoratedEnd(getChildAt(0));
            } else {
                break;
            }
        }
        layoutChildren();
        if (consumed != 0) {
            dispatchOnScrolled(vertical ? 0 : consumed, vertical ? consumed : 0);
        }
    }

    private void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private OrientationHelper helper() {
        return mLayout.canScrollVertically() ? OrientationHelper.createVerticalHelper(mLayout)
                : OrientationHelper.createHorizontalHelper(mLayout);
    }

    /**
     * Fills the space after padding with the items from the first position on, reusing the holders of the
     * previous children by view type.
     */
    @SuppressWarnings("unchecked")
    private void layoutChildren() {
        // Every pass places the children itself, end to end from mFirstPosition along the axis,
        // whatever LayoutManager subclass is set; in the support library the layout manager's
        // onLayoutChildren decides where children go.
        List<ViewHolder> scrap = new ArrayList<>(mHolders);
        mHolders.clear();
        removeAllViewsInLayout();
        if (mLayout == null || mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        if (mFirstPosition >= count) {
            mFirstPosition = Math.max(0, count - 1);
            mFirstOffset = 0;
        }
        boolean vertical = mLayout.canScrollVertically();
        OrientationHelper helper = helper();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int at = helper.getStartAfterPadding() + mFirstOffset;
        for (int position = mFirstPosition; position < count && at < helper.getEndAfterPadding(); position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < scrap.size() && holder == null; i++) {
                if (scrap.get(i).mItemViewType == type) {
                    holder = scrap.remove(i);
                }
            }
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            // Each child is bound again on every pass, and so on every step of scrollBy; the
            // support library rebinds a reused view only when it comes into view or its data
            // changes.
            mAdapter.onBindViewHolder(holder, position);
            View child = holder.itemView;
            LayoutParams params = child.getLayoutParams() != null ? child.getLayoutParams()
                    : generateDefaultLayoutParams();
            addViewInLayout(child, -1, params, true);
            mHolders.add(holder);
            child.measure(
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(vertical ? width : 0,
                            vertical ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(vertical ? 0 : height,
                            vertical ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY), 0, params.height));
            int left = vertical ? getPaddingLeft() : at;
            int top = vertical ? at : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            at = helper.getDecoratedEnd(child);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return View.NO_ID;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;

        /**
         * The adapter's item count.
         */
        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0
                    : mRecyclerView.mAdapter.getItemCount();
        }

        /**
         * The laid-out children.
         */
        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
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
