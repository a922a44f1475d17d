/*
 * Callbacks for a tap, a long press and a child-view click, each passing the item.
 */
package com.evrerel.moudleapp.moudlevoip.manager;

import android.view.View;

public interface OnAdapterClickListener<T> {
    void onItemClick(T data);

    void onItemLongClick(T data);

    void onViewClick(T data, View view);
}
