/*
 * Image view for cropping that lets the user pinch, double-tap and drag a loaded picture inside a
 * fixed frame, then cut out the framed pixels. All movement goes through one matrix: pinch and
 * animated double-tap zoom scale it around a focus point, and drags translate it. After each
 * change, clampToBounds shifts the matrix so the image never leaves a gap inside the frame, and
 * only then is it applied. Loading a path resets the matrix; the next global layout fits the image
 * width to the frame and sets the minimum, medium and maximum scales. captureVisibleBitmap returns
 * the framed region.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZoomableImageView extends NetworkImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = ZoomableImageView.class.getSimpleName();

    /** Maximum zoom scale. */
    public float maxScale = 4f;
    /** Medium zoom scale. */
    private float mediumScale = 2f;
    /** Minimum zoom scale. */
    private float minScale = 1f;
    private Context context;
    /** Initial matrix not yet applied. */
    private boolean layoutPending = true;
    /** image loaded. */
    private boolean imageLoaded = false;
    /** Gesture detector. */
    private GestureDetector gestureDetector;
    /** Matrix values. */
    private final float[] matrixValues = new float[9];
    /** Last touched center x. */
    private float lastFocusX;
    /** Last touched center y. */
    private float lastFocusY;
    /** Dragging flag. */
    private boolean dragging;
    /** Scaling flag. */
    private boolean animating;
    /** Last touched pointer count. */
    private int lastPointerCount;
    /** Touch slop. */
    private int touchSlop;
    /** Multi touch support. */
    private ScaleGestureDetector scaleDetector = null;
    /** Image matrix. */
    private final Matrix suppMatrix = new Matrix();
    /** horizontalEdge */
    private int horizontalEdge = 0;
    /** verticalEdge */
    private int verticalEdge = 0;
    private DisplayMetrics displayMetrics;

    public ZoomableImageView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        // The matrix scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Zoom in or back out with an animation unless one is running.
                if (!animating) {
                    float focusX = event.getX();
                    float focusY = event.getY();
                    float scale = getScale();
                    // Below medium, the image zooms to medium; otherwise it goes back to the
                    // minimum. With a fitted scale of 2, a double tap at scale 3 goes to 4, and
                    // one at 5 goes to 2.
                    if (scale < mediumScale) {
                        // 16 ms is about one frame at 60 Hz, so each zoom step runs on a later
                        // frame.
                        postDelayed(new AnimatedZoomRunnable(mediumScale, focusX, focusY), 16);
                        animating = true;
                    } else {
                        postDelayed(new AnimatedZoomRunnable(minScale, focusX, focusY), 16);
                        animating = true;
                    }
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
        displayMetrics = this.context.getResources().getDisplayMetrics();
    }

    public ZoomableImageView(Context context) {
        this(context, null);
        this.context = context;
    }

    // ///////////////////////////////////////////////////////////////////
    // ScaleGestureListener Methods
    // ///////////////////////////////////////////////////////////////////
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        // Only scale while the scale can still move toward its limit.
        boolean scalingOut = scaleFactor > 1;
        boolean scalingIn = scaleFactor < 1;
        // Scales only when a drawable exists and the gesture moves toward a limit not yet reached,
        // so pinching out at the maximum or in at the minimum does nothing.
        if (getDrawable() != null && (scale < maxScale && scalingOut || scale > minScale && scalingIn)) {
            // Adjust the scaling if the scaling exceeds boundaries.
            if (scaleFactor * scale < minScale) {
                // 如果比最小尺寸还小
                scaleFactor = minScale / scale;
            }
            // 如果比最大尺寸还大.
            if (scaleFactor * scale > maxScale)
                scaleFactor = maxScale / scale;

            // By now the factor is trimmed so the result lands exactly on a limit: at scale 3.5
            // with a maximum of 4, a factor of 1.2 would give 4.2 and becomes 4 / 3.5, about
            // 1.143. Scaling about the pinch focus keeps the point under the fingers still.
            suppMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Clamping runs before the matrix is applied, so no frame with a gap is drawn.
            clampToBounds();
            setImageMatrix(suppMatrix);
        }
        return true;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix, giving where the image sits in the
     * view. With no drawable it returns an empty rect at 0,0.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = suppMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {}

    // ///////////////////////////////////////////////////////////////////
    // OnTouchListener Methods
    // ///////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Call gesture detector first. If double tap was detected, no need for
        // scale detector.
        if (!gestureDetector.onTouchEvent(event)) {
            // Reached only when the gesture detector did not consume the event, for example not on
            // a double tap.
            scaleDetector.onTouchEvent(event);
            // Drag image
            // Compute the focus point as the average of pointers position.
            float xSum = 0f;
            float ySum = 0f;
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                xSum += event.getX(i);
                ySum += event.getY(i);
            }
            // The average of all pointers, so adding or lifting a finger moves the focus; the
            // reset below stops that jump from becoming a pan.
            float focusX = xSum / pointerCount;
            float focusY = ySum / pointerCount;

            // If the pointer count changes, reset dragging.
            if (pointerCount != lastPointerCount) {
                dragging = false;
                // New baseline: lifting one of two fingers moves the average, and without this the
                // next move would pan by that jump.
                lastFocusX = focusX;
                lastFocusY = focusY;
            }
            lastPointerCount = pointerCount;

            switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Zero makes the next touch, which has at least one pointer, start from a fresh
                // baseline.
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = focusX - lastFocusX;
                float deltaY = focusY - lastFocusY;
                // Once past slop, dragging stays on until the pointer count changes.
                if (!dragging)
                    dragging = exceedsTouchSlop(deltaX, deltaY);
                if (dragging) {
                    if (getDrawable() != null) {
                        RectF rect = getMatrixRectF();
                        // On an axis where the image is no larger than the frame, the delta is
                        // zeroed, since panning would open a gap.
                        if (rect.width() <= getWidth() - horizontalEdge * 2) {
                            deltaX = 0;
                        }
                        if (rect.height() <= getHeight() - verticalEdge * 2) {
                            deltaY = 0;
                        }
                        suppMatrix.postTranslate(deltaX, deltaY);
                        clampToBounds();
                        setImageMatrix(suppMatrix);
                    }
                }
                // The baseline updates on every move, even below slop, so the slop test compares
                // each step rather than the total distance from the first touch.
                lastFocusX = focusX;
                lastFocusY = focusY;
            }
                break;
            }
        }
        // Always consumes the touch, so the view's own onTouchEvent is not called.
        return true;
    }

    /**
     * Gets the current scale
     */
    public final float getScale() {
        // Every scale applied here is uniform, so the x scale entry stands for both axes;
        // translations do not change it.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    // ///////////////////////////////////////////////////////////////////
    // Other methods
    // ///////////////////////////////////////////////////////////////////
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so onGlobalLayout can fit a newly loaded image once the
        // view has been laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Runs after every layout pass, but fits only after a load completes and only once per
        // loaded image, when the view size is known.
        if (layoutPending && imageLoaded) {

            // Calculate Min, Mid and Max scale
            final Drawable d = getDrawable();
            Log.w(TAG, "d = " + d);
            if (d != null) {
                if (verticalEdge == 0) {
                    // Square frame: a 1080x1920 view with edge 40 gives a frame width of 1000 and
                    // a vertical edge of 460.
                    verticalEdge = (getHeight() - (getWidth() - horizontalEdge * 2)) / 2;
                }
                final int viewWidth = getWidth();
                // Vertical centring uses the view height.
                final int viewheight = getHeight();
                final int drawableWidth = d.getIntrinsicWidth();
                final int drawableHeight = d.getIntrinsicHeight();
                // The scale that makes the image exactly as wide as the frame. With that frame and
                // a 500x800 image it is 2, giving a minimum of 2, a medium of 4 and a maximum of
                // 8.
                final float suitableValue = (getWidth() - horizontalEdge * 2) * 1.0f / drawableWidth;
                minScale = suitableValue;
                mediumScale = minScale * 2;
                maxScale = minScale * 4;

                // Move the image to the center of the view.
                suppMatrix.postTranslate((viewWidth - drawableWidth) / 2, (viewheight - drawableHeight) / 2);
                // The matrix was reset on load, so the translate centres the unscaled image and
                // this scales it about the view centre. The 500x800 image moves to 290,560 to
                // 790,1360, then to 40,160 to 1040,1760, exactly filling the frame's width.
                suppMatrix.postScale(suitableValue, suitableValue,
                // x, y
                        (getWidth()) / 2, getHeight() / 2);
                setImageMatrix(suppMatrix);
                // Cleared only when a drawable exists; otherwise a later layout pass tries again.
                layoutPending = false;
            }
        }
    }

    /**
     * Draws the whole view, then crops to the frame rectangle. Bitmap.createBitmap throws unless
     * the frame lies within the view.
     */
    public Bitmap captureVisibleBitmap() {
        // Renders the view as displayed, including the current matrix, before the frame area is
        // cut out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        this.draw(c);

        bitmap = Bitmap.createBitmap(bitmap, horizontalEdge, verticalEdge, getWidth() - horizontalEdge * 2,
                getHeight() - verticalEdge * 2);

        return bitmap;
    }

    /**
     * Steps the scale by 7% per frame toward a target and snaps to it exactly at the end. From
     * scale 1 to 2 it takes 11 steps (1.07^11 is about 2.105), then a final factor of 2 / 2.105,
     * about 0.95.
     */
    private class AnimatedZoomRunnable implements Runnable {
        /** Target scale. */
        private float targetScale;
        /** Zoom focus point. */
        private float focusX;
        private float focusY;
        /** Zooming in or out. */
        private float deltaScale;

        public AnimatedZoomRunnable(final float targetScale, final float focusX, final float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // See if we are scaling in or out.
            if (getScale() < this.targetScale) {
                deltaScale = 1.07f;
            } else {
                deltaScale = 0.93f;
            }
        }

        @Override
        public void run() {
            suppMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
            // Clamping on every step keeps the image covering the frame throughout the animation.
            clampToBounds();
            setImageMatrix(suppMatrix);
            // Check if we need to scale or finish here.
            float currentScale = getScale();
            if (deltaScale > 1 && currentScale < targetScale || deltaScale < 1 && targetScale < currentScale) {
                // Not finished zooming, keep it up.
                postDelayed(this, 16);
            } else {
                // Finished scaling, adjust to target scale.
                float lastScale = targetScale / currentScale;
                suppMatrix.postScale(lastScale, lastScale, focusX, focusY);
                clampToBounds();
                setImageMatrix(suppMatrix);
                // Lets the next double tap start a new animation.
                animating = false;
            }
        }
    }

    /**
     * Shifts the matrix so that, on each axis where the image is at least as large as the frame,
     * no frame edge shows empty space; axes where the image is smaller are left alone. The 0.01
     * allows for float error when the image was fitted exactly to the frame. With a view width of
     * 1080 and an edge of 40, an image spanning 100 to 1300 gets an xDelta of -60, moving it to 40
     * to 1240.
     */
    private void clampToBounds() {
        float xDelta = 0f;
        float yDelta = 0f;

        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        // The view height is used, matching onGlobalLayout and
        // captureVisibleBitmap.
        int viewHeight = getHeight();
        Log.e(TAG, "rect.width() =  " + rect.width() + " , width - 2 * mHorizontalPadding =" + (viewWidth - 2
                * horizontalEdge));
        // 水平方向
        if (rect.width() + .01 >= (viewWidth - 2 * horizontalEdge)) {
            // 左边过多
            if (rect.left > horizontalEdge) {
                xDelta = -rect.left + horizontalEdge;
            }

            // 右边过多
            if (rect.right < viewWidth - horizontalEdge) {
                xDelta = viewWidth - horizontalEdge - rect.right;
            }
        }

        // 垂直方向
        if (rect.height() + .01 >= (viewHeight - 2 * verticalEdge)) {
            // 上边过多
            if (rect.top > verticalEdge) {
                yDelta = -rect.top + verticalEdge;
            }

            // 下边过多
            if (rect.bottom < viewHeight - verticalEdge) {
                yDelta = viewHeight - verticalEdge - rect.bottom;
            }
        }

        suppMatrix.postTranslate(xDelta, yDelta);
    }

    /**
     * Check if the pointer movement qualify for dragging.
     */
    private boolean exceedsTouchSlop(float deltaX, float deltaY) {
        // Compares the straight-line length of the step with the system touch slop in pixels.
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY) >= touchSlop;
    }

    public void setHorizontalEdge(int horizontalEdge) {
        // The fit, the drag lock, clamping and capture all read this value, so it should be set
        // before the image is laid out.
        this.horizontalEdge = horizontalEdge;
    }

    public void setVerticalEdge(int verticalEdge) {
        this.verticalEdge = verticalEdge;
    }

    @Override
    public void setImagePath(String path) {
        // Loads through the inherited loadImage with its own listener; only completion changes
        // state, while failures and cancels leave it as it was.
        super.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A fresh identity matrix and the two flags make the next onGlobalLayout fit this
                // image from scratch.
                suppMatrix.reset();
                layoutPending = true;
                imageLoaded = true;
                // A bitmap of the same size as the last one requests no layout by itself.
                requestLayout();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }
}
