/*
 * Adapts a BaseAdapter to AdapterWrapper by forwarding each call unchanged.
 */
package com.nornera.android.private_;

import android.widget.BaseAdapter;

public class ListAdapterWrapper implements AdapterWrapper
{

	private BaseAdapter adapter;

	public ListAdapterWrapper(BaseAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int getCount()
	{
		return adapter.getCount();
	}

	@Override
	public int getItemViewType(int position)
	{
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return adapter.getViewTypeCount();
	}

	/**
	 * A BaseAdapter's view types run from 0 to getViewTypeCount()-1. So the count itself is the
	 * first free type: with 3 types in use, this returns 3.
	 */
	@Override
	public int getNextUnusedViewType()
	{
		return adapter.getViewTypeCount();
	}

	@Override
	public Object getItem(int i)
	{
		return adapter.getItem(i);
	}

	@Override
	public long getItemId(int i)
	{
		return adapter.getItemId(i);
	}
}
