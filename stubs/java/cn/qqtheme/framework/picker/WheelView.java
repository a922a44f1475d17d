package cn.qqtheme.framework.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of AndroidPicker (cn.qqtheme.framework, WheelPicker 1.5.x), which no registry serves:
 * one wheel of text items. Drag it up or down; it stops on whole items, and the item between the
 * two divider lines is the selected one.
 */
class WheelView extends View {

    interface OnSelectListener {
        void onSelected(int index);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private int selected;
    private float dragOffset;
    private float lastY;
    private OnSelectListener listener;

    private float lineSpaceMultiplier = 2.5f;
    private int offset = 2;
    private int textPadding;
    private float dividerRatio;
    private int textColor = 0xFF0288CE;

    WheelView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFF83CDE6);
        dividerPaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    void setItems(List<String> items, int selected) {
        this.items = items;
        this.selected = Math.max(0, Math.min(selected, items.size() - 1));
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    int getSelectedIndex() {
        return selected;
    }

    String getSelectedItem() {
        return items.isEmpty() ? "" : items.get(selected);
    }

    void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    void setStyle(float textSizePx, int textColor, int dividerColor, float lineSpaceMultiplier,
                  int offset, int textPadding, float dividerRatio) {
        textPaint.setTextSize(textSizePx);
        this.textColor = textColor;
        dividerPaint.setColor(dividerColor);
        this.lineSpaceMultiplier = lineSpaceMultiplier;
        this.offset = offset;
        this.textPadding = textPadding;
        this.dividerRatio = dividerRatio;
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int width = (int) widest + textPadding * 2 + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * (offset * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = -offset - 1; i <= offset + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * h + dragOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (h * (offset + 1)));
            textPaint.setColor(textColor);
            textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            canvas.drawText(items.get(index), centerX, y + baseline, textPaint);
        }
        // The ratio is the part of the width that the divider lines leave out, half on each side.
        float inset = getWidth() * dividerRatio / 2f;
        canvas.drawLine(inset, centerY - h / 2, getWidth() - inset, centerY - h / 2, dividerPaint);
        canvas.drawLine(inset, centerY + h / 2, getWidth() - inset, centerY + h / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones; the ends hold.
                while (dragOffset > h / 2 && selected > 0) {
                    selected--;
                    dragOffset -= h;
                }
                while (dragOffset < -h / 2 && selected < items.size() - 1) {
                    selected++;
                    dragOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight back to the current item with no fling or scroll
                // animation, unlike the AndroidPicker wheel, which keeps scrolling after a fling.
                dragOffset = 0;
                invalidate();
                if (listener != null) {
                    // The listener is called on every release or cancel, even when the drag ended
                    // on the item it started from.
                    listener.onSelected(selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
