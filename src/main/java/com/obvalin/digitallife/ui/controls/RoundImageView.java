/*
 * Clips its image to a rounded rectangle the size of the view, with a fixed corner radius
 * converted from dp to pixels once, at construction.
 */
package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn with rounded corners.
 */
public class RoundImageView extends ImageView {

    /**
     * Corner radius in dp.
     */
    private static final float RADIUS_DP = 6;

    private final Path _path = new Path();
    private final RectF _rect = new RectF();
    private float _radius;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Example: on a screen with density 3, 6 dp becomes an 18-pixel radius.
        _radius = RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so that it follows the current size, while the same
        // Path and RectF objects are reused.
        _path.reset();
        _rect.set(0, 0, getWidth(), getHeight());
        _path.addRoundRect(_rect, _radius, _radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(_path);
        super.onDraw(canvas);
        // Restoring the saved state keeps the clip from applying to anything drawn after this
        // view's content.
        canvas.restoreToCount(save);
    }
}
