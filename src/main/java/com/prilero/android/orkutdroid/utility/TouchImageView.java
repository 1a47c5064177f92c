/*
 * Shows a drawable through one image matrix, which fitImage resets to a centred fit whenever the
 * drawable or the view size changes. Each touch event goes to a scale detector and then to a
 * gesture detector. A pinch scales the matrix about the focus point, between fitScale and four
 * times it. A drag pans the picture only while it is zoomed, and a horizontal fling becomes a
 * photo slide. After every pan or zoom, keepInView shifts the matrix so the picture stays placed.
 * matrix, scale and fitScale are shared state that every path keeps in step.
 */
package com.prilero.android.orkutdroid.utility;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture starts fitted and centred and can be pinched to zoom and dragged
 * while zoomed. A tap is a click. A sideways swipe, when the picture is not zoomed or is already
 * at that edge, asks the slide listener for the previous (-1) or next (+1) photo.
 */
public class TouchImageView extends ImageView {

    public interface PhotoSlideGestureListener {
        boolean onPhotoSlide(int offset);
    }

    /** Zoom limit, as a multiple of the fitted scale. */
    private static final float MAX_ZOOM = 4f;

    /**
     * Changed in place by every gesture, and passed to setImageMatrix after each change so the
     * view redraws with it.
     */
    private final Matrix matrix = new Matrix();
    private float fitScale = 1f;
    /**
     * Current absolute scale of the matrix. fitScale is its floor, so scale / fitScale is the zoom
     * level.
     */
    private float scale = 1f;
    private PhotoSlideGestureListener photoSlideListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down event makes the detector receive the rest of the
                        // gesture, which onScroll and onFling need.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return performClick();
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // A picture that is not zoomed does not pan, but the drag is still
                        // consumed.
                        if (isZoomed()) {
                            matrix.postTranslate(-dx, -dy);
                            keepInView();
                        }
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        // Flings that are more vertical than horizontal, or that happen while no
                        // listener is set, are left unhandled.
                        if (photoSlideListener == null || Math.abs(vx) <= Math.abs(vy)) {
                            return false;
                        }
                        // A finger moving right brings the previous photo in from the left.
                        int offset = vx > 0 ? -1 : 1;
                        // While zoomed, a swipe changes photo only once the matching edge is
                        // showing, so panning across a large picture does not jump to another
                        // photo.
                        if (isZoomed() && !atEdge(offset)) {
                            return false;
                        }
                        return photoSlideListener.onPhotoSlide(offset);
                    }
                });
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Clamps the target scale. For example, fitScale 0.5 with scale 1.9 and
                        // factor 1.2 gives 2.28, which is cut to 2.0. The matrix then gets only
                        // the relative factor 2.0 / 1.9, because it already holds 1.9.
                        float newScale = Math.max(fitScale,
                                Math.min(scale * detector.getScaleFactor(), fitScale * MAX_ZOOM));
                        float factor = newScale / scale;
                        scale = newScale;
                        matrix.postScale(factor, factor, detector.getFocusX(),
                                detector.getFocusY());
                        keepInView();
                        return true;
                    }
                });
    }

    public void setPhotoSlideListener(PhotoSlideGestureListener listener) {
        photoSlideListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the event stream
        // coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Scales the picture to fit the view and centres it. */
    private void fitImage() {
        Drawable d = getDrawable();
        // With no drawable or no laid-out size there is nothing to fit. onSizeChanged calls this
        // again once the view has a size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes both sides fit. For example, a 1000x500 picture in a 500x500
        // view gets 0.5 and shows 500x250; the translate below then moves it 125 down to centre
        // it.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        scale = fitScale;
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private boolean isZoomed() {
        // A one percent margin, so float drift after pinching back to the minimum does not count
        // as zoomed.
        return scale > fitScale * 1.01f;
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        // Maps the drawable bounds through the matrix to get the picture's rectangle on screen.
        // With no drawable the rectangle is empty.
        RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(),
                d == null ? 0 : d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** True when the picture shows its right edge (offset 1) or its left edge (offset -1). */
    private boolean atEdge(int offset) {
        RectF rect = imageRect();
        // One pixel of slack absorbs rounding once keepInView has pinned that edge to the view.
        return offset > 0 ? rect.right <= getWidth() + 1 : rect.left >= -1;
    }

    /** Centres a side smaller than the view, and keeps a larger one covering it. */
    private void keepInView() {
        RectF rect = imageRect();
        float dx = 0;
        float dy = 0;
        // Example: a picture 300 wide in a 500-wide view with its left at 50 gets dx = 100 - 50 =
        // 50, which centres it.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
