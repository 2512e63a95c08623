/*
 * Forwards getX and getY for a pointer index straight to the wrapped MotionEvent, so indexes
 * follow MotionEvent's rules.
 */
package com.mirotec.client.ui.widget;

import android.view.MotionEvent;

public class TouchEventWrapper extends MotionEventWrapper {

    protected TouchEventWrapper(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

}
