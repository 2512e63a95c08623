// Replacement for the relocated kankan wheel library: told when the wheel's current item changes.
package com.quanenix.kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
