/*
 * Lays children out left to right in rows, starting a new row when the next child, margins
 * included, would pass the inner width, and onLayout repeats the same wrapping rule so both passes
 * agree. onMeasure adds the tallest child of each row into a total height. It then compares that
 * total with the limit given to setMaxHeightCallback and posts the result to the callback whenever
 * it differs from the last value reported. Children need MarginLayoutParams, which the
 * generateLayoutParams overrides supply.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping to the next row when one is full. When the rows grow past the
 * height given to setMaxHeightCallback, the callback is told that height (and WRAP_CONTENT again below it).
 */
public class FlowLayout extends ViewGroup {
    /**
     * With the default of Integer.MAX_VALUE no content height can exceed it, so until a limit is
     * set the callback can only be told WRAP_CONTENT.
     */
    private int maxHeight = Integer.MAX_VALUE;
    private MaxHeightCallback maxHeightCallback;
    /**
     * Last value passed to the callback; MIN_VALUE differs from WRAP_CONTENT and from any
     * non-negative limit, so the first measure with a callback always reports.
     */
    private int reported = Integer.MIN_VALUE;

    public interface MaxHeightCallback {
        void maxHeightCallback(int height);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing here requests a layout, so the new limit and callback take effect at the next
     * measure pass.
     */
    public void setMaxHeightCallback(int maxHeightPx, MaxHeightCallback callback) {
        maxHeight = maxHeightPx;
        maxHeightCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no wrap limit and every child stays in one row.
        int limit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : width - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test keeps a child wider than the limit alone on its row instead of
            // opening an empty row first. Example: limit 100 and widths 60 then 50 give 60 + 50 =
            // 110 > 100, so the first row's height is banked and the second row starts at x = 50.
            if (x > 0 && x + w > limit) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            widest = Math.max(widest, x);
        }
        // The loop adds a row's height only when the next row starts, so the last row's height is
        // added here.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
        // Compares the raw content height, padding included, not the height resolved against the
        // spec.
        final int target = height > maxHeight ? maxHeight : LayoutParams.WRAP_CONTENT;
        if (maxHeightCallback != null && target != reported) {
            reported = target;
            // Posted, so the callback runs after this measure pass returns rather than during it.
            post(() -> maxHeightCallback.maxHeightCallback(target));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children start after the left padding, so this right limit leaves the same usable width
        // as onMeasure's limit whenever the final width equals the spec's size.
        int limit = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > limit) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Uses the sizes from onMeasure and places each child inside its own margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps the MarginLayoutParams casts in onMeasure and onLayout valid; any other params are
        // converted by generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Only the width and height come from the source params; the margins start at zero.
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
