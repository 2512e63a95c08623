/*
 * Custom view that draws a numbered badge as a fixed circle at its center and, once a target point
 * is set, a moving circle there, joined by a stretched shape that thins as the distance grows.
 * configure sets the geometry and label, setTarget moves the target and recomputes the scale, and
 * tap decides whether to spring back or explode. Springing back plays a short move animation,
 * shows the linked RoundNumber again and hides this view. Exploding plays five bitmap frames, one
 * per draw, then hides the view, frees the bitmaps and reports the RoundNumber's position to the
 * finish listener; both paths re-enable touches through RoundNumber.setTouchableState(true).
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.DisplayUtil;

public class BounceCircle extends View {

	// element
	private Context context = null;
	private Paint paint = null;
	private Path path = null;
	private TextPaint textPaint = null;
	private Paint.FontMetrics fontMetrics = null;
	private RoundNumber roundNumber = null;
	private OnFinishListener finishListener = null;

	// all frames of explosion
	private boolean exploding = false;
	private Bitmap[] explosionFrames = null;
	private int frameIndex = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;

	// state data
	private float scale = 1;
	/**
	 * At or above this scale the fixed circle and joining shape are drawn, and tap springs back
	 * only when scale is strictly greater.
	 */
	private float minScale = 0.2f;
	/**
	 * Given in dp and converted to pixels in initPaints; it is the distance at which scale reaches
	 * 0.
	 */
	private int maxRadius = 100;
	private int animDuration = 200; // ms
	private int pendingBounce = 1;
	private boolean active = true;

	// circle view
	private int radius = 0;
	private float centerX = 0;
	private float centerY = 0;
	private float targetX = 0;
	private float targetY = 0;
	private String label = "1";
	private float textSize = 0;
	private float textOffset = 0;

	// explosion view
	private int frameCount = 5;
	private int frameDelay = 100;

	public BounceCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	private void initPaints() {
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		maxRadius = DisplayUtil.dipToPx(context, maxRadius);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		path = new Path();
	}

	private void loadExplosionFrames() {
		if (explosionFrames == null) {
			explosionFrames = new Bitmap[frameCount];
			explosionFrames[0] = BitmapFactory.decodeResource(getResources(), R.drawable.explosion_one);
			explosionFrames[1] = BitmapFactory.decodeResource(getResources(), R.drawable.explosion_two);
			explosionFrames[2] = BitmapFactory.decodeResource(getResources(), R.drawable.explosion_three);
			explosionFrames[3] = BitmapFactory.decodeResource(getResources(), R.drawable.explosion_four);
			explosionFrames[4] = BitmapFactory.decodeResource(getResources(), R.drawable.explosion_five);
			// The frame size comes from the first bitmap and is used to center every frame on the
			// target point.
			imageWidth = explosionFrames[0].getWidth();
			imageHeight = explosionFrames[0].getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (active) {
			// fixed circle
			if (scale >= minScale) {
				canvas.drawCircle(centerX, centerY, radius * scale, paint);
			}

			// moving circle & bounce
			if (targetX != 0 && targetY != 0) {
				canvas.drawCircle(targetX, targetY, radius, paint);
				if (scale >= minScale) {
					drawBounce(canvas);
				}
			}

			// 1,2,3,... from each circle
			if (targetX != 0 && targetY != 0) {
				// The label follows the moving circle when there is one, and otherwise stays on
				// the fixed circle.
				canvas.drawText(label, targetX, targetY + textOffset, textPaint);
			} else {
				canvas.drawText(label, centerX, centerY + textOffset, textPaint);
			}
		}

		// play explode animator
		if (exploding) {
			// Each draw shows one frame and schedules the next: frame 0 is replaced at once by
			// frame 1, frames 1 to 4 each stay for frameDelay, and the draw after the last one
			// runs the cleanup below.
			if (frameIndex < frameCount) {
				canvas.drawBitmap(explosionFrames[frameIndex], targetX - imageWidth / 2, targetY - imageHeight / 2, null);
				++frameIndex;
				if (frameIndex == 1) {
					// immediately invalidate for the first time
					invalidate();
				} else {
					postInvalidateDelayed(frameDelay);
				}
			} else {
				exploding = false;
				frameIndex = 0;
				recycleFrames();

				// cleanup
				setVisibility(View.INVISIBLE);
				targetX = 0;
				targetY = 0;
				RoundNumber.setTouchableState(true);
				if (finishListener != null) {
					finishListener.onFinished(roundNumber.getPosition());
				}
			}
		}
	}

	private void recycleFrames() {

		// Frames are also set to null after recycling, so the next explosion decodes a fresh set
		// in loadExplosionFrames.
		if (explosionFrames == null || explosionFrames.length == 0) {
			return;
		}
		for (int i = 0; i < explosionFrames.length; i++) {
			if (explosionFrames[i] != null && !explosionFrames[i].isRecycled()) {
				explosionFrames[i].recycle();
				explosionFrames[i] = null;
			}
		}
		explosionFrames = null;
	}

	/**
	 * Draw the bouncing shape between the two circles
	 */
	private void drawBounce(Canvas canvas) {

		path.reset();
		// (sin, cos) is perpendicular to the line from the center to the target, so stepping
		// radius along it gives each circle's two edge points; a target straight to the right
		// gives (0, -1), with the edges directly above and below each center.
		float dist = (float) DisplayUtil.getDistanceBetween(centerX, centerY, targetX, targetY);
		float sin = (targetY - centerY) / dist;
		float cos = (centerX - targetX) / dist;

		// top side of shape
		path.moveTo(centerX - radius * sin * scale, centerY - radius * cos * scale);
		path.lineTo(centerX + radius * sin * scale, centerY + radius * cos * scale);
		// top quadratic
		path.quadTo((centerX + targetX) / 2, (centerY + targetY) / 2, targetX + radius * sin, targetY + radius * cos);

		// bottom side of shape
		path.lineTo(targetX - radius * sin, targetY - radius * cos);
		// bottom quadratic
		path.quadTo((centerX + targetX) / 2, (centerY + targetY) / 2, centerX - sin * radius * scale, centerY - cos * radius * scale);

		canvas.drawPath(path, paint);
	}

	private void updateScale(float distance) {

		// With maxRadius 300 px and distance 240 px the scale is 0.2; past maxRadius it becomes
		// negative.
		scale = (maxRadius - distance) / maxRadius;
	}

	/**
	 * Animate the target circle move back to origin
	 */
	public void animateBack(final int bounceType) {

		// Starts offset by one eighth of the target-to-center offset and ends at the view's own
		// position.
		Animation moveAnimation = new TranslateAnimation((centerX - targetX) / 8, 0, (centerY - targetY) / 8, 0);
		moveAnimation.setDuration(animDuration);
		startAnimation(moveAnimation);

		moveAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (roundNumber != null) {
					roundNumber.setVisibility(VISIBLE);
				}
				setVisibility(View.INVISIBLE);
				// Touches are re-enabled only after the spring-back animation has ended.
				RoundNumber.setTouchableState(true);
			}
		});
	}

	public void setFinishListener(OnFinishListener listener) {
		this.finishListener = listener;
	}

	/**
	 * Set the moving circle target point
	 */
	public void setTarget(float x, float y) {
		targetX = x;
		targetY = y;
		// and update target size.
		updateScale((float) DisplayUtil.getDistanceBetween(x, y, centerX, centerY));
		invalidate();
	}

	public void tap() {
		// Above minScale the view springs back and resets to the plain badge; otherwise drawing
		// switches to the explosion frames, which are decoded here.
		if (scale > minScale) {
			animateBack(pendingBounce);
			targetX = 0;
			targetY = 0;
			scale = 1;
		} else {
			active = false;
			exploding = true;
			loadExplosionFrames();
		}
		invalidate();
	}

	public void configure(int radius, float centerX, float centerY, String label) {
		active = true;
		scale = 1;
		this.radius = radius;
		this.centerX = centerX;
		this.centerY = centerY;
		this.label = label;

		textSize = (float) (radius * 1.5);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		fontMetrics = textPaint.getFontMetrics();
		// Baseline offset that centers the text vertically on y: with ascent -30 and descent 8 it
		// gives 30 - 19 = 11.
		textOffset = -fontMetrics.ascent - (-fontMetrics.ascent + fontMetrics.descent) / 2;

		invalidate();
	}

	public void setOrginView(RoundNumber roundNumber) {
		this.roundNumber = roundNumber;
	}
	
	public interface OnFinishListener {
		/**
		 * viewIndex is the position reported by the linked RoundNumber once the explosion has
		 * finished.
		 */
		void onFinished(int viewIndex);
	}
}
