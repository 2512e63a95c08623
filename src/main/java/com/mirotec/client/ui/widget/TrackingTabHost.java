/*
 * A FragmentTabHost that remembers each TabSpec in the order it was added, so a tab's view can be
 * found from its tag.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TrackingTabHost extends FragmentTabHost {
    private List<TabSpec> tabSpecs = new ArrayList<TabSpec>();

    public TrackingTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        super.addTab(tabSpec, clss, args);
        tabSpecs.add(tabSpec);
    }

    public View findTabViewByTag(String tag) {
        if (tabSpecs == null || tabSpecs.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < tabSpecs.size(); i++) {
                // The list index matches the TabWidget child index because both grow by one per
                // addTab; when no tag matches, the method returns null.
                if (tabSpecs.get(i).getTag().equals(tag)) {
                    return getTabWidget().getChildTabViewAt(i);
                }
            }
        }
        return null;
    }
}
