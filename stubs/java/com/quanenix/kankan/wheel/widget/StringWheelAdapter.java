// Replacement for the relocated kankan wheel library: shows DateObjects by their text; length is the longest text expected.
package com.quanenix.kankan.wheel.widget;

import java.util.ArrayList;

public class StringWheelAdapter implements WheelAdapter {
    private final ArrayList<DateObject> items;
    private final int length;

    public StringWheelAdapter(ArrayList<DateObject> items, int length) {
        this.items = items;
        this.length = length;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        return index < 0 || index >= items.size() ? null : items.get(index).getListItem();
    }

    public int getMaximumLength() {
        return length;
    }
}
