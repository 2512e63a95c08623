/*
 * Clickable text span that paints its range in one given colour and does nothing when tapped.
 */
package com.mirotec.client.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {
    private int color = 0xFF00A175;

    public ColorClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the colour is set, so the superclass's link colour and underline are not applied.
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {

    }
}
