/*
 * Common interface over list and recycler adapters for counts, items and view types.
 */
package com.nornera.android.private_;

public interface AdapterWrapper
{

	int getCount();

	int getItemViewType(int position);

	int getViewTypeCount();

	Object getItem(int position);

	long getItemId(int position);

	int getNextUnusedViewType();
}
