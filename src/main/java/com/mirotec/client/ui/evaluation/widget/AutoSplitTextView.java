/*
 * Rewraps a TextView's text by inserting line breaks wherever the measured characters would pass
 * the view's inner width, keeping any breaks already in the text. onMeasure starts this only while
 * autoSplit is on, when both measure specs are EXACTLY and the view already has a nonzero width
 * and height from an earlier layout. The result replaces the text through setText, so later passes
 * measure text that already holds the inserted breaks.
 */
package com.mirotec.client.ui.evaluation.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {

    /**
     * On by default; when false, onMeasure behaves like a plain TextView.
     */
    private boolean autoSplit = true;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置是否自动折行
     */
    public void setAutoSplitEnabled(boolean autoSplit) {
        this.autoSplit = autoSplit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //如果不是长度已经确定的情况，直接按照原生的TextView来处理
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                && getWidth() > 0 && getHeight() > 0) {
            if (autoSplit) {
                String splittedText = splitText(this);
                // An empty result, as from empty text, leaves the text unchanged.
                if (!TextUtils.isEmpty(splittedText)) {
                    setText(splittedText);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 根据TextView的宽度重新拆分文本
     */
    private String splitText(TextView textView) {
        String oldText = textView.getText().toString();
        Paint paint = textView.getPaint();
        // Available width excludes horizontal padding, e.g. width 300 with padding 10 on each side
        // gives 280.
        float textDisplayWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        //原有的按照换行分割字符串，存在的话要保持原有的换行设置
        //原有换行取得的字符串数组
        String[] oldLines = oldText.replaceAll("\r", "").split("\n");
        StringBuilder finalText = new StringBuilder();

        for (String oldLine : oldLines) {
            // Lines that fit are kept whole; only wider lines are broken character by character.
            float lineWidth = paint.measureText(oldLine);
            if (lineWidth <= textDisplayWidth) {
                finalText.append(oldLine);
            } else {
                float newLineWidth = 0;
                // Character widths are summed. On overflow a break is added, the sum is reset, and
                // i is stepped back so the same character starts the new line; a character that
                // overflows at the start of a line is kept on that line.
                for (int i = 0; i != oldLine.length(); ++i) {
                    char ch = oldLine.charAt(i);
                    boolean lineStart = newLineWidth == 0;
                    // e.g. width 280 with characters 100 wide: "ABCD" gives A 100 and B 200, then
                    // C reaches 300 and overflows, so a break is added and C is retried at line
                    // start, giving "AB\nCD".
                    newLineWidth += paint.measureText(String.valueOf(ch));
                    if (newLineWidth <= textDisplayWidth || lineStart) {
                        finalText.append(ch);
                    } else {
                        finalText.append("\n");
                        newLineWidth = 0;
                        --i;
                    }
                }
            }
            // Each source line gets a break after it, restoring the breaks that split removed.
            finalText.append("\n");
        }
        //去掉多余的回车符
        if (!oldText.endsWith("\n")) {
            // split drops trailing empty strings, so text ending in \n keeps the final break while
            // other text loses the extra one, e.g. "ab" becomes "ab\n" and then "ab".
            finalText.deleteCharAt(finalText.length() - 1);
        }
        return finalText.toString();
    }

}
