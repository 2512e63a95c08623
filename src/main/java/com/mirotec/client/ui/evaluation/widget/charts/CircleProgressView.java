/*
 * Draws a progress ring in a square area: a gray full circle, then a colored arc whose sweep is
 * progress over maxProgress, a rank label picked from progress in the center, and up to two
 * optional hint lines. One Paint and one RectF are reused, and onDraw changes their settings step
 * by step.
 */
package com.mirotec.client.ui.evaluation.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final int ringStrokeWidth = 8;
    private int maxProgress = 100;

    /**
     * 当前进度参数值
     */
    private int progress = 30;

    private String hintText1;
    private String hintText2;

    private final RectF arcBounds;

    private final Paint paint;

    private final int textStrokeWidth = 2;

    private final Context context;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // A non-square view draws in a square of the shorter side, anchored at the top-left, so a
        // 300x200 view uses 200x200.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        // 设置画笔相关属性
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the ring inside the view; at side 200 with stroke 8
        // the bounds run from 4 to 196.
        arcBounds.left = ringStrokeWidth / 2;
        arcBounds.top = ringStrokeWidth / 2;
        arcBounds.right = width - ringStrokeWidth / 2;
        arcBounds.bottom = height - ringStrokeWidth / 2;

        // 绘制环背景
        canvas.drawArc(arcBounds, -90, 360, false, paint);
        // The sweep starts at -90 degrees (the top); progress 30 of 100 covers 108 degrees.
        String txtRank = "";

        // The ranges overlap at 95, 85 and 75, so the later check wins: progress 85 ends with the
        // 75 to 85 label and color. Values below 60, negatives included, take the last branch.
        if (progress >= 95)
        {
            txtRank = "学霸";
            paint.setColor(0xFFF36464);

        }
        if (progress >= 85 && progress <= 95)
        {
            txtRank = "高手";
            paint.setColor(0xFFFFAF1B);
        }

        if (progress >= 75 && progress <= 85)
        {
            txtRank = "优秀";
            paint.setColor(0xFFF3D218);
        }

        if (progress >= 60 && progress <= 75)
        {
            txtRank = "中等";
            paint.setColor(0xFF65CA00);
        }

        if (progress < 60)
        {
            txtRank = "普通";
            paint.setColor(0xFF9572E5);
        }

        // 绘制环
        canvas.drawArc(arcBounds, -90, ((float) progress / maxProgress) * 360,
                false, paint);

        // 绘制文本
        paint.setStrokeWidth(textStrokeWidth);

        // Text size is a quarter of the side and the baseline sits half a size below center; at
        // side 200 that is size 50, baseline 125.
        int textSize = height / 4;
        paint.setTextSize(textSize);
        int textWidth = (int) paint.measureText(txtRank, 0, txtRank.length());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(txtRank, width / 2 - textWidth / 2, height / 2
                + textSize / 2, paint);

        // Null or empty hints are skipped; a hint uses an eighth of the side, so at side 200 the
        // size is 25 with baseline 62.
        if (!TextUtils.isEmpty(hintText1)) {
            paint.setStrokeWidth(textStrokeWidth);

            String txtHint1 = hintText1;
            int textSize2 = height / 8;
            paint.setTextSize(textSize2);
            int textWidth2 = (int) paint.measureText(txtHint1, 0,
                    txtHint1.length());
            paint.setStyle(Paint.Style.FILL);

            canvas.drawText(txtHint1, width / 2 - textWidth2 / 2, height / 4
                    + textSize2 / 2, paint);
        }

        if (!TextUtils.isEmpty(hintText2)) {
            paint.setStrokeWidth(textStrokeWidth);

            String txtHint2 = hintText2;
            int textSize3 = height / 8;
            paint.setTextSize(textSize3);
            int textWidth3 = (int) paint.measureText(txtHint2, 0,
                    txtHint2.length());
            paint.setStyle(Paint.Style.FILL);

            // At side 200 the second hint's baseline is 150 + 12 = 162.
            canvas.drawText(txtHint2, width / 2 - textWidth3 / 2, height * 3
                    / 4 + textSize3 / 2, paint);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * No redraw is requested; the new maximum shows on the next invalidate.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 从非ui线程设置当前进度
     *
     * @param progress
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public String getmTxtHint1() {
        return hintText1;
    }

    /**
     * Like the second hint setter, this does not request a redraw.
     */
    public void setmTxtHint1(String txtHint1) {
        this.hintText1 = txtHint1;
    }

    public String getmTxtHint2() {
        return hintText2;
    }

    public void setmTxtHint2(String txtHint2) {
        this.hintText2 = txtHint2;
    }

}
