/*
 * Draws a vertical column of section labels, A to Z and # by default, centred in the view, and
 * turns touches on the column into the label under the finger. onDraw lays the labels out in 14 dp
 * rows and stores the row height and top offset. dispatchTouchEvent then uses those two values to
 * map a touch y to an index in mSections. While a finger is down, the chosen label is reported to
 * the listener, shown in the optional mTextDialog and highlighted. Lifting the finger resets the
 * choice and calls onThouchFinish.
 */
package com.evrerel.moudleapp.moudlevoip.demo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.utils.ScreenUtils;

/**
 * SideBar
 */
public class VSideBar extends View {

    public static final String TAG = "SideBar";

    /**
     * Replaceable through setmSections; each entry gets one row, and the index computed from
     * touches indexes straight into this array.
     */
    public String[] mSections = { "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted section, or -1 when nothing is touched; any negative value draws
     * the idle colours and no background.
     */
    private int mChoose = -1;
    private Paint paint = new Paint();
    float mScaledDensity = 1f;
    private TextView mTextDialog;
    private boolean mIsIndexing = false;

    private RectF mIndexbarRect;
    private final float mDensity;
    private final float mIndexbarWidth;
    private final float mIndexbarMargin;

    private int mViewWidth;
    private int mViewHeight;
    /**
     * 标题的高度
     */
    private int sectionHeight;

    /**
     * 第一部分的偏移
     */
    private int offsetY;

    public VSideBar(Context context) {
        super(context);
        this.mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.mDensity = context.getResources().getDisplayMetrics().density;
        this.mIndexbarWidth = 15 * this.mDensity;
        this.mIndexbarMargin = 0 * this.mDensity;
    }

    public VSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.mDensity = context.getResources().getDisplayMetrics().density;
        this.mIndexbarWidth = 15 * this.mDensity;
        this.mIndexbarMargin = 0 * this.mDensity;
    }

    public VSideBar(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        this.mDensity = context.getResources().getDisplayMetrics().density;
        this.mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.mIndexbarWidth = 15 * this.mDensity;
        this.mIndexbarMargin = 0 * this.mDensity;
    }

    /**
     * Set data
     */
    public void setmSections(String[] newSections) {
        this.mSections = newSections;
        invalidate();
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public TextView getTextView() {
        return mTextDialog;
    }

    /**
     * 按字母（'A' 起）选中对应索引
     */
    public void setChoose(char c) {
        // Subtracting 'A' (65) gives the index, so 'C' becomes 2. char arithmetic is unsigned, so
        // a character below 'A' such as '#' wraps to a large value and is ignored, as is anything
        // past the array end. No redraw is requested here.
        final char select = (char) (c - 65);
        if (select < mSections.length)
            mChoose = select;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;

        // Margins are 0 dp, so this covers the whole view; onDraw fills it as a faint grey
        // background while a section is chosen.
        mIndexbarRect = new RectF(mIndexbarMargin, 0, mViewWidth - mIndexbarMargin, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paintI = new Paint();
        paintI.setColor(0xff333333);
        paintI.setAlpha(30);

        if (mChoose >= 0) { // 触摸到索引条目时绘制索引指示背景
            canvas.drawRect(mIndexbarRect, paintI);
        }

        paintI.setAntiAlias(true);

        Paint idx_paint = new Paint();
        idx_paint.setAlpha(255);
        idx_paint.setAntiAlias(true);
        idx_paint.setTextSize(10 * mScaledDensity);
        idx_paint.setFakeBoldText(false);

        // dispatchTouchEvent reads sectionHeight and offsetY, so touches are only mapped to rows
        // after the view has been drawn once.
        sectionHeight = ScreenUtils.dip2px(getContext(), 14);
        // Centres the label column. With a height of 1200 px, 27 sections and 42 px rows, the
        // column takes 1134 px and starts 33 px down. A column taller than the view gives a
        // negative offset and is clipped at both ends.
        offsetY = (getHeight() - sectionHeight * mSections.length) / 2;
        float xOffset = (sectionHeight - (idx_paint.descent() - idx_paint.ascent())) / 2;

        for (int i = 0; i < mSections.length; i++) {
            // Vertical baseline at the middle of row i, despite the name; with the numbers above,
            // row 0 sits at 33 + 21 = 54 px.
            float xPos = offsetY + sectionHeight * (i + 0.5f);
            // 根据Choose的状态来改变颜色
            if (mChoose >= 0) {
                if (mChoose == i) {
                    idx_paint.setColor(0xff004488);
                } else {
                    idx_paint.setColor(0xffffffff);
                }
            } else {
                idx_paint.setColor(0xff333333);
            }
            // Horizontally centred by subtracting half the measured text width from the view's
            // centre.
            canvas.drawText(mSections[i], mViewWidth / 2 - idx_paint.measureText(mSections[i]) / 2, xPos, idx_paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        // The int cast truncates toward zero. With offset 33 and 42 px rows, y = 100 gives (100 -
        // 33) / 42 = 1.59, so index 1, which is B. A touch less than one row above the column also
        // gives 0. Out-of-range values are kept but skipped below.
        mChoose = (int) ((y - offsetY) / sectionHeight);

        final int action = event.getAction();
        // The listener is called without a null check on down, move and up, so it must be set
        // before the bar receives touches.
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsIndexing = true;
                if (mChoose >= 0 && mChoose < mSections.length) {
                    listener.onTouchingLetterChanged(mSections[mChoose]);
                }
                if (mTextDialog != null && mChoose >= 0 && mChoose < mSections.length) {
                    mTextDialog.setText(mSections[mChoose]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                invalidate();
                // Returning true on ACTION_DOWN claims the gesture, so the following move and up
                // events reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    if (mChoose >= 0 && mChoose < mSections.length) {
                        listener.onTouchingLetterChanged(mSections[mChoose]);
                    }
                    if (mTextDialog != null && mChoose >= 0 && mChoose < mSections.length) {
                        mTextDialog.setText(mSections[mChoose]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    mChoose = -1;
                    invalidate();
                    if (mTextDialog != null) {
                        mTextDialog.setVisibility(View.INVISIBLE);
                    }
                    listener.onThouchFinish();
                    return true;
                }
                break;
            // Cancel clears the highlight and hides the dialog, but leaves mIsIndexing unchanged
            // and does not call onThouchFinish.
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return false;
    }

    /**
     * 根据触控位置获取索引
     */
    private int getIndexByPoint(float y) {
        // Divides the bar height minus both margins into equal slots. With 0 margins, a 540 px bar
        // and 27 sections, each slot is 20 px, so y = 45 gives 2. Points at or below the bottom
        // edge clamp to the last section.
        if (y >= (mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin)) {
            return mSections.length - 1; // 拖到底部处理
        } else {
            return (int) ((y - (mIndexbarRect.top + mIndexbarMargin))
                    / ((mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length)
            );
        }
    }

    /**
     * Listener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
        void onThouchFinish();
    }

}
