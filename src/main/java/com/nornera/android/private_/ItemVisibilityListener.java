package com.nornera.android.private_;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Implement {@link RecyclerView.OnScrollListener} to listen to the items that
 * are currently visible on a {@link RecyclerView}
 */
public abstract class ItemVisibilityListener extends RecyclerView.OnScrollListener
{

	/*
	 * Stores the view visibility. Use a WeakHashMap to avoid any problem in case the
	 * RecyclerView is discarded; the helper holds its view, so it is held weakly too
	 */
	private WeakHashMap<RecyclerView, WeakReference<LayoutPositionHelper>> viewStates =
			new WeakHashMap<>();

	/**
	 * Final, so subclasses react through onVisibleItemsChanged. start and end are
	 * RecyclerView.NO_POSITION when no child is visible.
	 */
	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		LayoutPositionHelper layoutPositionHelper = this.getPositionHelper(recyclerView);

		onVisibleItemsChanged(recyclerView,
				layoutPositionHelper.findFirstVisiblePosition(),
				layoutPositionHelper.findLastVisiblePosition(),
				layoutPositionHelper.getItemCount());
	}

	/**
	 * Called when the {@link RecyclerView} is scrolled.
	 *
	 * @param recyclerView The view who's visibility has changed
	 * @param start The number of the first visible row
	 * @param end The number of the last visible row
	 * @param count The total count of rows
	 */
	public void onVisibleItemsChanged(RecyclerView recyclerView, int start, int end, int count)
	{

	}


	/**
	 * Gets the visibility state given a {@link RecyclerView}
	 *
	 * @param recyclerView The {@link RecyclerView} in question.
	 * @return {@link LayoutPositionHelper} representing the visibility
	 * state.
	 */
	private LayoutPositionHelper getPositionHelper(RecyclerView recyclerView)
	{
		// One helper is cached per RecyclerView and made again when the view's layout manager
		// changes. Weak keys let the entry go once the view is collected.
		WeakReference<LayoutPositionHelper> cached = viewStates.get(recyclerView);
		LayoutPositionHelper visibilityState = cached != null ? cached.get() : null;

		if(visibilityState == null || visibilityState.layoutManager != recyclerView.getLayoutManager())
		{
			visibilityState = new LayoutPositionHelper(recyclerView);

			viewStates.put(recyclerView, new WeakReference<>(visibilityState));
		}

		return visibilityState;
	}
}
