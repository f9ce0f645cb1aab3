/*
 * Adapts a RecyclerView.Adapter to AdapterWrapper. View-type answers come from scanning each
 * item's type, since that adapter has no view type count.
 */
package com.nornera.android.private_;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.R;

import java.util.HashSet;
import java.util.Set;

public class RecyclerAdapterWrapper implements AdapterWrapper
{

	private RecyclerView.Adapter adapter;

	public RecyclerAdapterWrapper(RecyclerView.Adapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int getCount()
	{
		return adapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position)
	{
		return adapter.getItemViewType(position);
	}

	/**
	 * Counts distinct types over every item, so the cost grows with the item count. An empty
	 * adapter gives 0.
	 */
	@Override
	public int getViewTypeCount()
	{
		Set<Integer> viewTypes = getDistinctViewTypes();

		return viewTypes.size();
	}

	/**
	 * Starts from the resource id and steps up past any type already in use. If the id and the id
	 * plus 1 are both taken, the id plus 2 is returned.
	 */
	@Override
	public int getNextUnusedViewType()
	{
		int nextViewType = R.id.ilm_native_ad;

        /*
         * Check if there is already a view type created with this identifier
         */

		Set<Integer> viewTypes = getDistinctViewTypes();
		while(viewTypes.contains(nextViewType))
		{
			nextViewType++;
		}

		return nextViewType;
	}

	/**
	 * Always returns null, because RecyclerView.Adapter offers no item accessor.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return adapter.getItemId(position);
	}

	/**
	 * Calls getItemViewType for every position from 0 to itemCount-1 and collects the results in a
	 * set.
	 */
	private Set<Integer> getDistinctViewTypes()
	{
		Set<Integer> viewTypes = new HashSet<>();
		int itemCount = adapter.getItemCount();
		for(int i = 0; i < itemCount; ++i)
		{
			viewTypes.add(adapter.getItemViewType(i));
		}

		return viewTypes;
	}
}
