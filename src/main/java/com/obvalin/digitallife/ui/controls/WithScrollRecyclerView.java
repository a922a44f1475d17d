package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView placed inside a ScrollView: it measures all of its rows and leaves the scrolling to
 * the outer view.
 */
public class WithScrollRecyclerView extends RecyclerView {

    public WithScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    public WithScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WithScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setNestedScrollingEnabled(false);
        setFocusable(false);
    }

    /**
     * 纵向列表，不自己滚动
     */
    public void setLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(llm);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Unbounded height, so every row is laid out and the outer ScrollView scrolls them.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
