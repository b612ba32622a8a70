/*
 * Draws its image through a matrix that fit rebuilds, fitted and centred and then multiplied by
 * mZoom, whenever the drawable, size or zoom changes. Pinch steps are composed onto the current
 * matrix. fit reads mZoom, onScale updates it, and setZoom resets it and drops any pinch offset.
 */
package com.commonsware.cwac.cam2.playground;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted to the view and centred; a pinch zooms around the fingers, between the
 * fitted size and MAX_ZOOM times it.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the target zoom to 1..MAX_ZOOM and turns it into a step from the current
                // zoom: at mZoom 2.5 and a detector factor of 1.5, the target 3.75 clamps to 3,
                // giving a step of 1.2. From below 1, any step is raised to reach at least 1.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor())) / mZoom;
                mZoom *= factor;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Shows the image at zoom times its fitted size, centred.
     */
    public void setZoom(float zoom) {
        mZoom = zoom;
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // With no drawable, or before layout, there is nothing to fit; setImageDrawable and
        // onSizeChanged call it again later.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit: a 2000 by 1000 image in a 1080 by 1920 view
        // gets 0.54, so it is 1080 by 540 on screen and moves down 690 to be centred.
        float scale = Math.min(getWidth() / width, getHeight() / height) * mZoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }
}
