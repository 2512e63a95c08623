/*
 * Draws a crop guide over its area: a translucent black shade on all four sides and a white
 * stroked rectangle around the clear middle. The caller sets the horizontal margin before the
 * first draw. If no vertical margin was set, onDraw derives one so the frame is square and centred
 * vertically.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class CropOverlayView extends View {

    /** horizontalEdge */
    private int horizontalEdge = -1;
    /** verticalEdge */
    private int verticalEdge = -1;
    /** frameColor */
    private int frameColor = Color.parseColor("#FFFFFF");
    /** stroke width */
    private int strokeWidth = 1;
    private Paint paint;

    private DisplayMetrics metrics;

    private int cropWidth;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the 1 dp default to pixels, for example 3 px at a density of 3.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cropWidth = getWidth() - (horizontalEdge * 2);
        if (verticalEdge == -1) {
            // Centres a square frame: a 1080x1920 view with edge 40 gives a width of 1000 and a
            // vertical margin of (1920-1000)/2 = 460, the same formula ZoomableImageView uses when
            // its vertical edge is 0.
            verticalEdge = (getHeight() - cropWidth) / 2;
        }
        // draw dimmed shade around the frame
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        // The left strip uses the display height; anything drawn below the view is clipped.
        canvas.drawRect(0, 0, horizontalEdge, metrics.heightPixels, paint);
        canvas.drawRect(this.getWidth() - horizontalEdge, 0, getWidth(), getHeight(), paint);
        // The top and bottom strips span only between the side strips, so no area is shaded twice.
        canvas.drawRect(horizontalEdge, 0, this.getWidth() - horizontalEdge, verticalEdge, paint);
        canvas.drawRect(horizontalEdge, getHeight() - verticalEdge, this.getWidth() - horizontalEdge, getHeight(), paint);

        // draw frame
        paint.setColor(frameColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rectangle's edges, so half of it falls on the shade.
        canvas.drawRect(horizontalEdge, verticalEdge, this.getWidth() - horizontalEdge, getHeight() - verticalEdge, paint);
    }

    public void setHorizontalEdge(int horizontalEdge) {
        this.horizontalEdge = horizontalEdge;

    }

    public void setVerticalEdge(int verticalEdge) {
        this.verticalEdge = verticalEdge;
    }

}
