// Replacement for the relocated kankan wheel library: the items a wheel shows.
package com.quanenix.kankan.wheel.widget;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
