/*
 * Replacement of BaseRecyclerViewAdapterHelper 2.9 (com.chad.library.adapter.base), written from its callers:
 * an item that says which row layout it uses.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
