/*
 * Reads counts, maximum score, colours and stroke widths from styled attributes, and setScores may
 * later replace the maximum and the corner count. onDraw draws concentric ring polygons and
 * spokes, then a filled score polygon with an optional outline, every point placed by corner from
 * an index and a radius.
 */
package com.mirotec.client.ui.evaluation.widget.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mirotec.client.ResourceIds;

/**
 * A radar chart: hierarchyCount rings of angleCount corners, and the scores (0..maxScore, one per
 * corner, first at the top, clockwise) joined as a filled polygon.
 */
public class SpiderWebScoreView extends View {

	/**
	 * Starts from the attribute, default 5, and follows the score count whenever setScores gets
	 * three or more scores.
	 */
	private int angleCount;
	private int hierarchyCount;
	private float maxScore;
	private float[] scores = new float[0];
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean scoreStroke;

	public SpiderWebScoreView(Context context) {
		this(context, null);
	}

	public SpiderWebScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SpiderWebScoreView);
		angleCount = a.getInt(ResourceIds.Styleable.SpiderWebScoreView_angleCount, 5);
		hierarchyCount = a.getInt(ResourceIds.Styleable.SpiderWebScoreView_hierarchyCount, 5);
		// Read as an int attribute, so the styled maximum is always a whole number until setScores
		// replaces it.
		maxScore = a.getInt(ResourceIds.Styleable.SpiderWebScoreView_maxScore, 10);
		linePaint.setColor(a.getColor(ResourceIds.Styleable.SpiderWebScoreView_lineColor, 0xffcccccc));
		linePaint.setStrokeWidth(a.getDimension(ResourceIds.Styleable.SpiderWebScoreView_lineWidth, 1));
		scorePaint.setColor(a.getColor(ResourceIds.Styleable.SpiderWebScoreView_scoreColor, 0x804cd964));
		strokePaint.setColor(a.getColor(ResourceIds.Styleable.SpiderWebScoreView_scoreStrokeColor, 0xff4cd964));
		strokePaint.setStrokeWidth(a.getDimension(ResourceIds.Styleable.SpiderWebScoreView_scoreStrokeWidth, 2));
		// The attribute disables the outline, so the flag is its negation.
		scoreStroke = !a.getBoolean(ResourceIds.Styleable.SpiderWebScoreView_disableScoreStroke, false);
		a.recycle();
		// Only the line and outline paints stroke; scorePaint keeps the default fill style for the
		// polygon.
		linePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/** One score per corner; the corner count follows the scores. */
	public void setScores(float maxScore, float[] scores) {
		this.maxScore = maxScore;
		// The caller's array is kept, not copied, so later changes to it show on the next redraw.
		this.scores = scores;
		// With fewer than three scores the corner count stays as it was, and the score loop stops
		// at whichever count is smaller.
		if (scores.length >= 3)
			angleCount = scores.length;
		invalidate();
	}

	private float[] corner(int i, float radius, float cx, float cy) {
		// Index 0 sits at the top (minus a quarter turn), and each next corner lies a clockwise
		// step further, 72 degrees apart when there are 5 corners.
		double angle = 2 * Math.PI * i / angleCount - Math.PI / 2;
		return new float[]{(float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle))};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
		for (int h = 1; h <= hierarchyCount; h++) {
			Path ring = new Path();
			for (int i = 0; i < angleCount; i++) {
				// Ring h of 5 has radius*h/5, so the outermost ring touches the spoke ends.
				float[] p = corner(i, radius * h / hierarchyCount, cx, cy);
				if (i == 0) ring.moveTo(p[0], p[1]); else ring.lineTo(p[0], p[1]);
			}
			ring.close();
			canvas.drawPath(ring, linePaint);
		}
		for (int i = 0; i < angleCount; i++) {
			float[] p = corner(i, radius, cx, cy);
			canvas.drawLine(cx, cy, p[0], p[1], linePaint);
		}
		// No scores or a non-positive maximum skips the polygon, which also avoids dividing by
		// zero below.
		if (scores.length == 0 || maxScore <= 0)
			return;
		Path shape = new Path();
		for (int i = 0; i < angleCount && i < scores.length; i++) {
			// Scores above the maximum are capped; e.g. score 7 of 10 at radius 100 puts the point
			// 70 pixels from the centre.
			float[] p = corner(i, radius * Math.min(scores[i], maxScore) / maxScore, cx, cy);
			if (i == 0) shape.moveTo(p[0], p[1]); else shape.lineTo(p[0], p[1]);
		}
		shape.close();
		canvas.drawPath(shape, scorePaint);
		if (scoreStroke)
			canvas.drawPath(shape, strokePaint);
	}
}
