package com.mirotec.client.framework.im.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.mirotec.client.family.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat emoticons: each is a drawable and a text tag ("[微笑]") that travels in the message.
 * Text with tags is shown with the pictures in their place. The pictures are placeholders.
 */
public class ExpressionUtils {

	public static final List<Integer> expressionIds = new ArrayList<Integer>(Arrays.asList(
			R.drawable.expression_1, R.drawable.expression_2, R.drawable.expression_3, R.drawable.expression_4,
			R.drawable.expression_5, R.drawable.expression_6, R.drawable.expression_7, R.drawable.expression_8));

	private static final String[] names = {"微笑", "大笑", "流泪", "生气", "惊讶", "害羞", "点赞", "爱心"};
	private static final Pattern TAG = Pattern.compile("\\[([^\\[\\]]+)\\]");

	public static String getExpressionName(int resId) {
		int i = expressionIds.indexOf(resId);
		return i < 0 ? "" : names[i];
	}

	public static CharSequence getExpressionText(int resId) {
		return "[" + getExpressionName(resId) + "]";
	}

	/** The drawable of a tag ("[微笑]"), 0 for text that is not one. */
	public static int getExpressionResId(String text) {
		Matcher m = TAG.matcher(text == null ? "" : text);
		if (m.matches()) {
			int i = Arrays.asList(names).indexOf(m.group(1));
			if (i >= 0)
				return expressionIds.get(i);
		}
		return 0;
	}

	/** The text with each known tag drawn as its picture, sized to the text. */
	public static Spannable buildExpressionText(Context context, String text) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		Matcher m = TAG.matcher(span);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (m.find()) {
			int resId = getExpressionResId(m.group());
			if (resId != 0) {
				Drawable d = context.getResources().getDrawable(resId);
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	public static Spannable buildExpression(Context context, CharSequence text) {
		return buildExpressionText(context, text == null ? null : text.toString());
	}

	public static Spannable getExpressionSpannable(Context context, String text) {
		return buildExpressionText(context, text);
	}
}
