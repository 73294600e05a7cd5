// Stand-in for BaseRecyclerViewAdapterHelper's OnItemLongClickListener, written for this app from its callers.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

/**
 * The item touch listener type that BaseRecyclerMoreFragment adds with
 * RecyclerView.addOnItemTouchListener; no screen of the app gives one yet.
 */
public abstract class OnItemLongClickListener implements RecyclerView.OnItemTouchListener {
}
