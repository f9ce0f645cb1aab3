/*
 * Finds the adapter positions of the first and last children that are at least partly visible
 * inside a RecyclerView's padded area. It works with vertical and horizontal layout managers
 * alike.
 */
package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LayoutPositionHelper
{

	@VisibleForTesting
	final RecyclerView recyclerView;

	@VisibleForTesting
	final RecyclerView.LayoutManager layoutManager;

	/**
	 * Captures the layout manager once, so a helper built before setLayoutManager keeps the old
	 * one. Callers should compare this field with the view's current manager.
	 */
	public LayoutPositionHelper(RecyclerView recyclerView)
	{
		if(recyclerView == null)
			throw new NullPointerException("Recycler View is null");

		this.recyclerView = recyclerView;
		layoutManager = recyclerView.getLayoutManager();
	}

	/**
	 * Reports 0 when the view had no layout manager at construction.
	 */
	public int getItemCount()
	{
		return layoutManager == null ? 0 : layoutManager.getItemCount();
	}


	/**
	 * Needs a non-null layoutManager. Returns NO_POSITION when no child overlaps the visible area.
	 */
	public int findFirstVisiblePosition()
	{
		// Find the first child from head to tail that is at least partially visible.
		View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
		return (child == null) ?
				RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
	}

	/**
	 * Scans the children in reverse, from the last child down to index 0. The bound -1 is
	 * exclusive, so index 0 is still checked.
	 */
	public int findLastVisiblePosition()
	{
		// Find the first child from tail to head that is at least partially visible.
		View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1,
				false, true);

		return (child != null) ? recyclerView.getChildAdapterPosition(child) :
				RecyclerView.NO_POSITION;
	}

	/**
	 * Scans from fromIndex toward the exclusive toIndex. With completelyVisible false, it returns
	 * the first child that overlaps the area. Otherwise it prefers a fully contained child and
	 * falls back to the first partial one. It returns null if nothing overlaps.
	 */
	private View findOneVisibleChild(int fromIndex, int toIndex,
									 boolean completelyVisible, boolean acceptPartiallyVisible)
	{

		OrientationHelper helper;
		if(layoutManager.canScrollVertically())
		{
			helper = OrientationHelper.createVerticalHelper(layoutManager);
		}
		else
		{
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}

		int start = helper.getStartAfterPadding();
		int end = helper.getEndAfterPadding();
		// The step is +1 or -1. fromIndex must move toward toIndex, or the loop never ends.
		int next = toIndex > fromIndex ? 1 : -1;
		View partiallyVisible = null;
		for(int i = fromIndex; i != toIndex; i += next)
		{
			View child = layoutManager.getChildAt(i);
			int childStart = helper.getDecoratedStart(child);
			int childEnd = helper.getDecoratedEnd(child);
			// This is the overlap test. With start 0 and end 1000, a child spanning 990..1200
			// passes, since 990 < 1000 and 1200 > 0. A child spanning 1000..1200 fails.
			if(childStart < end && childEnd > start)
			{
				if(completelyVisible)
				{
					if(childStart >= start && childEnd <= end)
					{
						return child;
					}
					else if(acceptPartiallyVisible && partiallyVisible == null)
					{
						partiallyVisible = child;
					}
				}
				else
				{
					return child;
				}
			}
		}
		return partiallyVisible;
	}
}
