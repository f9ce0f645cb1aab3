// Replacement for the support library's android.support.v7.widget.OrientationHelper (no registry serves it
// as a jar): the bounds of a RecyclerView's children along its scroll axis; only the members the project
// calls.
package android.support.v7.widget;

import android.view.View;

public abstract class OrientationHelper {

    /**
     * Top padding to height less bottom padding; a child's top and bottom.
     */
    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        return create(layoutManager, true);
    }

    /**
     * Left padding to width less right padding; a child's left and right.
     */
    public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        return create(layoutManager, false);
    }

    private static OrientationHelper create(final RecyclerView.LayoutManager layoutManager, final boolean vertical) {
        return new OrientationHelper() {
            @Override
            public int getStartAfterPadding() {
                RecyclerView view = layoutManager.mRecyclerView;
                return vertical ? view.getPaddingTop() : view.getPaddingLeft();
            }

            @Override
            public int getEndAfterPadding() {
                RecyclerView view = layoutManager.mRecyclerView;
                return vertical ? view.getHeight() - view.getPaddingBottom() : view.getWidth() - view.getPaddingRight();
            }

            @Override
            public int getDecoratedStart(View child) {
                // Raw child bounds here; the library widens them by margins and item decorations.
                return vertical ? child.getTop() : child.getLeft();
            }

            @Override
            public int getDecoratedEnd(View child) {
                return vertical ? child.getBottom() : child.getRight();
            }
        };
    }

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);
}
