/*
 * Callback for scroll changes of an ObservableScrollView, given both the new and the old offsets.
 */
package com.obvalin.digitallife.ui.controls;

public interface ScrollViewListener {
	void onScrollChanged(
			ObservableScrollView scrollView,
			int x,
			int y,
			int oldx,
			int oldy);
}
